/*
 * Screen for adding one radio device by serial number, which is typed or read from a scanned QR
 * code, with an encoding picked from a spinner. setUpGui must run first because it binds the views
 * that validation, scanning and saving read. The check button validates input and builds newRadio.
 * With a RadioList it asks the web service to check the serial and then posts the radio. Without
 * one it first sends an add-radio bridge command to the mini gateway and posts only after
 * checkResp accepts the reply. The static newRadio and the lsplants/lsinst strings are shared
 * between these steps and the confirmation dialogs.
 */
package it.gread.installer.mybeninca.Activity.Radio;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;

import mellebex.benincaInstaller.R;

import it.gread.installer.mybeninca.Activity.MiniGW.TabActivity;
import it.gread.installer.mybeninca.Activity.QrCodeScanner;
import it.gread.installer.mybeninca.Commands.MGMySocket;
import it.gread.installer.mybeninca.Pojo.MiniGWCmd;
import it.gread.installer.mybeninca.Pojo.RadioFull;
import it.gread.installer.mybeninca.Pojo.RadioList;
import it.gread.installer.mybeninca.Pojo.Response;
import it.gread.installer.mybeninca.Utils.Constants;
import it.gread.installer.shell.RestConsumer.ThreadMG;
import it.gread.installer.shell.Utils.ConstantsGlobal;
import it.gread.installer.shell.Utils.Functions;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class AddRadioActivity extends AppCompatActivity {

    AddRadioActivity activity;

    ActionBar actionBar;
    TextView backicon;
    TextView lblAction;
    TextView plus;
    EditText txtSeriale;
    EditText txtQta;
    Spinner spinCod;
    /**
     * Static, so it outlives a single instance of this screen; onCreate and each QR scan clear it
     * so that a stale radio is not reused.
     */
    public static RadioFull newRadio;
    /**
     * Spinner position used as the radio encoding; -1 means no list fixed it and the user may
     * choose.
     */
    int curretnCod;
    RadioList radioList;
    Typeface custom_font;
    /**
     * Encoding text from the last QR scan, or null when the scan carried none.
     */
    String encoding=null;
    /**
     * Radio type from the last QR scan; it falls back to 1 when the scan has no type or the type
     * is not an integer.
     */
    int qrcType=1;
    /**
     * Serial conflict lists taken from the description of a check reply, one for other plants and
     * one for other installers, read later by the confirmation dialogs.
     */
    String lsplants;
    String lsinst;
    /**
     * Accepts one or more hexadecimal digits and nothing else.
     */
    Pattern patern = Pattern.compile("^\\p{XDigit}+$");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_radio);
        activity = this;
        // The list is optional; a null extra means the radio is added straight to the gateway
        // rather than to a radio list.
        radioList=(RadioList)getIntent().getSerializableExtra("RadioList");
        // curretnCod must be set before setUpGui, which enables the spinner only when it is still
        // -1.
        curretnCod=-1;
        if (radioList!=null)
            curretnCod= radioList.getMGRL_Encoding();
        setUpGui();
        // Cleared so a radio left over from an earlier visit is not reused by creaRadio.
        newRadio=null;
        if (radioList==null) {
            findViewById(R.id.linearLayout11).setVisibility(View.GONE);
            findViewById(R.id.iconInfo7).setVisibility(View.GONE);
            findViewById(R.id.txtQta).setVisibility(View.GONE);
        }
    }

    /**
     * Both loading helpers post to the UI thread, so they can be called from worker callbacks as
     * well as from click handlers.
     */
    public void showloading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
            }
        });
    }

    public void hideloading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.loadingPanel).setVisibility(View.GONE);
            }
        });
    }

    /**
     * Builds the radio from the form and opens the channel info screen with it, passing the list
     * encoding too when a list exists; nothing is sent to the server here.
     */
    public void assCanali(View view) {
        if (validateInput()) {
            creaRadio();
            Intent intent=new Intent(this,RadioInfoActivity.class);
            intent.putExtra("RadioFull",newRadio);
            if (radioList!=null)
                intent.putExtra("EncodingLista",radioList.getMGRL_Encoding());
            startActivity(intent);
        }

    }

    /**
     * Closes the screen only for HTTP 200 with body code 0; any other reply, or null, shows the
     * save error toast.
     */
    public void donePost(Response response) {
        if (response != null && response.getHttpCode() == 200) {
            if (response.getOutputBody().getCode()==0) {
                finish();
                return;
            }
        }
        Functions.sendToastError(activity, getResources().getString(R.string
                .miniGW_error_Save));
    }

    /**
     * Checks the serial first, then the quantity, and stops at the first error so only one field
     * is flagged. For example "1A2B3C" passes (6 hex digits), "0A1B2C3D" passes (8 digits starting
     * with 0), "1A1B2C3D" fails (8 digits not starting with 0) and "12G4" fails the hex pattern.
     */
    public boolean validateInput() {
        if (txtSeriale.getText().toString().isEmpty()) {
            txtSeriale.setError(getResources().getString(R.string.errorEmpty));
            return false;
        }
        try {
            if(!patern.matcher(String.valueOf(txtSeriale.getText().toString()) ).matches()){
                txtSeriale.setError(getResources().getString(R.string.AddRadioInfo_ErrorSerialFormat));
                return false;
            }
            if ((txtSeriale.getText().toString().length()>=8) &&
                    (txtSeriale.getText().toString().charAt(0)!='0')) {
                txtSeriale.setError(getResources().getString(R.string.AddRadioInfo_ErrorSerialFormat));
                return false;
            }
        } catch (Exception e) {
            txtSeriale.setError(getResources().getString(R.string.AddRadioInfo_ErrorSerialFormat));
            return false;
        }

        if (txtQta.getText().toString().isEmpty()) {
            txtQta.setError(getResources().getString(R.string.errorEmpty));
            return false;
        }
        try {
            // Only checks that the quantity parses as a long; the value is still sent as the raw
            // text.
            Long.parseLong(txtQta.getText().toString());
        }catch (Exception e){
            txtQta.setError(" ");
            return false;
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 5 is the one btnQrcode uses to start the scanner.
        if (requestCode == 5) {
            String newResult = null;
            if (data != null) {
                newResult = data.getStringExtra("QRCODE_RESULT");
            }
            // Resets the results of the previous scan before parsing, so a scan without encoding
            // or type does not inherit old values.
            encoding=null;
            qrcType=1;
            newRadio=null;
            if (newResult != null && !newResult.isEmpty()) {
                String serial;
                try {
                    // Reads the scan as a URI with query keys, e.g. "...?SN=0A1B2C3D&e=1&t=2"
                    // gives serial "0A1B2C3D", encoding "1" and qrcType 2; each value is looked up
                    // under several alternative key spellings.
                    Uri uri = Uri.parse(newResult);
                    if (uri != null) {
                        serial = uri.getQueryParameter("SN");
                        if (serial == null) serial = uri.getQueryParameter("S");
                        if (serial == null) serial = uri.getQueryParameter("s");

                        String lenc = null;
                        try {
                            lenc = uri.getQueryParameter("encoding");
                            if (lenc == null) lenc = uri.getQueryParameter("e");
                            if (lenc == null) lenc = uri.getQueryParameter("E");
                            encoding = lenc;
                            String type = null;
                            try {
                                type = uri.getQueryParameter("type");
                                if (type == null) type = uri.getQueryParameter("t");
                                if (type == null) type = uri.getQueryParameter("T");
                                qrcType = Integer.parseInt(type);
                            } catch (Exception e) {
                                qrcType = 1;
                            }
                        } catch (Exception e) {
                        }

                        // A disabled spinner means the list already fixed the encoding, so the
                        // scanned encoding is ignored; text that does not parse selects position
                        // 0.
                        if (spinCod.isEnabled() && encoding != null && !encoding.isEmpty()) {
                            try {
                                spinCod.setSelection(Integer.parseInt(encoding));
                            } catch (Exception e) {
                                spinCod.setSelection(0);
                            }
                        }

                        if (serial != null && !serial.isEmpty()) {
                            txtSeriale.setText(serial);
                            return;
                        }
                    }
                }catch(Exception e){}
                // When the URI has no serial parameter, or parsing throws, the whole scanned text
                // is used as the serial.
                txtSeriale.setText(newResult);
            }
        }
    }

    /**
     * Runs on every resume, so a radio still held in the static newRadio shows its encoding again;
     * negative encodings leave the spinner unchanged.
     */
    public void showRadio() {
        if (newRadio!=null){
            if (newRadio.getMGRD_Encoding()>=0)
                spinCod.setSelection(newRadio.getMGRD_Encoding());
        }
    }

    public void btnQrcode(View view) {
        startActivityForResult(new Intent(this, QrCodeScanner.class), 5);
    }

    @Override
    protected void onResume() {
        super.onResume();
        showRadio();
    }

    /**
     * Body code 0 means the serial is free and the radio is posted at once. Code -1 carries
     * conflicts in the description as "plants#installers": for "P1,P2#I1" the plants list is
     * "P1,P2" and the installers list is "I1". For "#I1" split yields an empty first part, so only
     * the installer dialog is shown. A description that is empty, or has no non-empty part, posts
     * directly. Any other reply shows the save error.
     */
    public void parseCheckRadio(Response out) {
        // Hides the spinner before any branch, because the dialogs and postRadio each manage the
        // loading state themselves.
        hideloading();
        if (out != null && out.getHttpCode() == 200) {
            if (out.getOutputBody().getCode()==0) {
                postRadio();
                return;
            }
            if (out.getOutputBody().getCode()==-1) {
                String msg = out.getOutputBody().getDesc();
                if ((msg==null) ||(msg.isEmpty())){
                    postRadio();
                    return;
                }
                lsplants = null;
                lsinst=null;
                String[] sl = msg.split("#");
                if ((sl != null) && (sl.length>0)) {
                    if (sl.length==1){
                        if(msg.startsWith("#"))
                            lsinst=sl[0];
                        else
                            lsplants = sl[0];
                    } else {
                        lsplants = sl[0];
                        lsinst=sl[1];
                    }
                    if ((lsplants != null) && (!lsplants.isEmpty())) {
                        showSerials_other_plants();
                        return;
                    }
                    if ((lsinst != null) && (!lsinst.isEmpty())) {
                        showSerials_other_installer();
                        return;
                    }
                }
                postRadio();
                return;
            }
        }
        Functions.sendToastError(activity, getResources().getString(R.string
                .miniGW_error_Save));
    }

    /**
     * Asks the user to confirm a serial already used in other plants. Continuing chains to the
     * installer warning when one is pending, so both conflicts are shown before posting.
     */
    private void showSerials_other_plants() {
        String msg = getResources().getString(R.string
                .AddRadioInfo_PopupotherPlant) + ":\n" + lsplants;
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder
                .setMessage(msg)
                .setPositiveButton(getResources().getString(R.string
                        .AddRadioInfo_PopupContinuare), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        //continue
                        if ((lsinst!=null) && (!lsinst.isEmpty()))
                            showSerials_other_installer();
                        else
                            postRadio();
                    }
                })
                .setNegativeButton(getResources().getString(R.string.MGConfigList_dialogCancel), new DialogInterface
                        .OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        //cancel
                        dialog.dismiss();
                    }
                });
        // The message and button views exist only after show(), so the font is applied after
        // showing the dialog.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog b = builder.create();
                b.show();
                TextView messageView = (TextView) b.getWindow().findViewById(android.R.id.message);

                Button button1 = (Button) b.getWindow().findViewById(android.R.id.button1);
                Button button2 = (Button) b.getWindow().findViewById(android.R.id.button2);
                messageView.setTypeface(custom_font);
                button1.setTypeface(custom_font);
                button2.setTypeface(custom_font);
            }
        });
    }

    /**
     * Second confirmation step, for serials used by other installers; continuing posts the radio
     * and cancelling only closes the dialog.
     */
    private void showSerials_other_installer() {

        String msg= getResources().getString(R.string.AddRadioInfo_PopupotherInst)+"\n"+lsinst;
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder
                .setMessage(msg)
                .setPositiveButton(getResources().getString(R.string
                        .AddRadioInfo_PopupContinuare), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        //continue
                        postRadio();
                    }
                })
                .setNegativeButton(getResources().getString(R.string.MGConfigList_dialogCancel), new DialogInterface
                        .OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        //cancel
                        dialog.dismiss();
                    }
                });
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog b = builder.create();
                b.show();
                TextView messageView = (TextView) b.getWindow().findViewById(android.R.id.message);

                Button button1 = (Button) b.getWindow().findViewById(android.R.id.button1);
                Button button2 = (Button) b.getWindow().findViewById(android.R.id.button2);
                messageView.setTypeface(custom_font);
                button1.setTypeface(custom_font);
                button2.setTypeface(custom_font);
            }
        });
    }

    /**
     * Sends newRadio as Gson JSON to the add-serial endpoint with the quantity and a proup
     * parameter. proup carries the gateway serial only when no list is present and is left empty
     * otherwise. newRadio must already be built by creaRadio.
     */
    public void postRadio() {
        showloading();
        String url =getResources().getString(R.string.uriWebService)+getResources().getString(R.string.uri_AddRadioSerial);
        url+="?qty="+txtQta.getText().toString()+"&proup=";
        if (radioList==null)
            url+=TabActivity.miniGW.getSeriale();
        String json =new Gson().toJson(newRadio);
        ThreadMG threadMG = new ThreadMG
                (activity,url,278, json);
        threadMG.start();
    }

    /**
     * Finishes on the UI thread only on HTTP 200 with body code 0; everything else shows the save
     * error.
     */
    public void doneUpdate(Response out) {
        hideloading();
        if (out != null && out.getHttpCode() == 200) {
            if (out.getOutputBody().getCode()==0) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                });
                return;
            }
        }
        Functions.sendToastError(activity,getResources().getString(R.string.miniGW_error_Save));
    }

    /**
     * Sends the add-radio command made of a fixed hex prefix plus the radio's own command bytes.
     * An online gateway is reached through the web service bridge on a worker thread. Otherwise
     * the socket call runs here and its reply is parsed at once. Any exception hides the loading
     * panel and shows the save error.
     */
    public void richiestaComandoSetMenu() {
        try {
            String cmd = "008D0209"+newRadio.getCmdAddRadio();
            String outs = null;
            if (TabActivity.miniGW.isOnline()) {
                String cmdString = MGMySocket.makeBridgeCommand(cmd,true);
                String url = getResources().getString(R.string.uriWebService)+getResources().getString(R.string.uri_Bridge);
                MiniGWCmd minigw = new MiniGWCmd(cmdString);
                ThreadMG threadMG = new ThreadMG(activity, url, 141, minigw.getJson());
                threadMG.start();
            } else {
                outs = MGMySocket.sendBridge(MGMySocket.ip, MGMySocket.porta,cmd, activity);
                parseComandoSetMenu(outs);
            }
        }catch (Exception e){
            hideloading();
            Functions.sendToastError(activity,getResources().getString(R.string.miniGW_error_Save));
        }
    }

    /**
     * Posts the radio only after the gateway accepted the command, so the server record follows a
     * successful device write; rejections are reported by checkResp.
     */
    public void parseComandoSetMenu(String out) {
        hideloading();
        try{
            if (checkResp(out)) {
                postRadio();
            }
        }catch (Exception e){
        }
    }

    /**
     * Expects JSON with "res" and, when res equals the success constant, a payload "p" whose last
     * byte is the device status. For example a payload ending in the OK byte or "03" returns true,
     * one ending in "04" reports full memory, and any other ending reports a failed command. res
     * "2" reports active logging. Null, empty or unparseable text, or an unknown res, falls
     * through to the generic failure toast.
     */
    public boolean checkResp(String out) {
        try {
            if (ConstantsGlobal._LOG) Log.d("RespMGW", out);
        }catch (Exception e){}
        try {
            if (out != null && !out.isEmpty()) {
                JSONObject js = new JSONObject(out);
                if (js.has("res")) {
                    if (js.getString("res").equals(Constants.proUpOKstring)) {
                        String ris = js.getString("p");
                        if (ris.endsWith(TabActivity.byteOk)
                                || (ris.endsWith("03"))
                                )
                            return true;
                        if (ris.endsWith("04")){
                            Functions.sendToastError(activity, getResources()
                                    .getString(R.string.MGError_FullMemory));
                        }
                        else
                            Functions.sendToastError(activity, getResources()
                                .getString(R.string.commandKo));
                        return false;
                    }
                    else if (js.getString("res").equals("2")) {

                         activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Functions.sendToastError(activity, getResources()
                                            .getString(R.string.miniGW_error_LogAttivo));
                                }
                            });
                        return false;
                    }
                }
            }
        }catch (Exception e) {
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Functions.sendToastError(activity, getResources().getString(R.string.commandKo));
            }
        });
        return false;
    }

    /**
     * Reuses an existing newRadio, such as one built by assCanali, so only encoding and serial are
     * refreshed. A new radio gets the current encoding, the scanned type and id -1.
     */
    private void creaRadio() {
    if (newRadio==null)
        {
            newRadio = new RadioFull(curretnCod,qrcType);
            newRadio.setMGRI_Id(-1L);
    }
    newRadio.setMGRD_Encoding(curretnCod);
    newRadio.setMGRD_Serial_Str(txtSeriale.getText().toString());
                // Writes the stored serial back into the field on the UI thread.
                runOnUiThread(new Runnable() {
        @Override
        public void run() {
            txtSeriale.setText(newRadio.getMGRD_Serial_Str());
        }
        });
    }

    /**
     * Assigns fonts by the resource id name of each text view in the layout: names containing
     * "icon" get the icon font, names containing "bold" get the bold font, and all others get the
     * regular font.
     */
    private void setUpGui() {
        View view=findViewById(R.id.lyAddRadio);
        Typeface medium_font = Typeface.createFromAsset(getAssets(), "fonts/AvenirNextBold.ttf");
        custom_font = Typeface.createFromAsset(getAssets(), "fonts/AvenirNextRegular.ttf");
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/fa_solid_900_2.ttf");
        List<View> allviews = Functions.getAllChildren(view);
        for (int i=0;i<allviews.size();i++) {
            View v=allviews.get(i);
            if (v instanceof TextView) {
                TextView tt2=(TextView)v;
                String resourceEntryName = getResources().getResourceEntryName(tt2.getId());
                if  (resourceEntryName.toLowerCase().contains("icon"))
                    ((TextView) view.findViewById(tt2.getId())).setTypeface(font);
                else if  (resourceEntryName.toLowerCase().contains("bold"))
                    ((TextView) view.findViewById(tt2.getId())).setTypeface(medium_font);
                else
                    ((TextView) view.findViewById(tt2.getId())).setTypeface(custom_font);
            }

        }
        actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Only the custom action bar view is shown, so the back and check icons come from that
        // layout rather than the default home button.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.actionbar);

        actionBar.setHomeAsUpIndicator(R.drawable.arrowbackbeninca);
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));
        lblAction = (TextView) findViewById(R.id.action_bar_title);
        lblAction.setText(getResources().getString(R.string.AddRadioInfoTitle));
        backicon = (TextView) findViewById(R.id.back);
        lblAction.setTypeface(custom_font);
        backicon.setTypeface(font);
        plus = (TextView) findViewById(R.id.txPlus);
        plus.setVisibility(View.VISIBLE);
        plus.setText(getResources().getString(R.string.icon_fa_check));
        plus.setTypeface(font);

        backicon.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            finish();
                                        }
                                    });
        // The check icon saves. With a list it sets the list id on the radio and asks the server
        // to check the serial first. Without a list it sets list id -1 and writes the radio to the
        // gateway before anything is posted.
        plus.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            if (validateInput()) {
                                                showloading();
                                                creaRadio();
                                                if (radioList!=null) {
                                                    newRadio.setMGRI_MGRL_Id(radioList.getMGRL_Id());
                                                    String url =getResources().getString(R.string.
                                                            uriWebService)+getResources().getString
                                                            (R.string.uri_CheckRadioSerial);
                                                    String params="?serial="+newRadio.getMGRD_Serial_Str()+
                                                            "&qty="+txtQta.getText().toString();

                                                    url+=params;
                                                    if (radioList==null)
                                                        url+="&MGRL_ID=-1&proup="+TabActivity.miniGW.getSeriale();
                                                    else
                                                        url+="&MGRL_ID="+radioList.getMGRL_Id()+"&proup=";

                                                    ThreadMG threadMG = new
                                                            ThreadMG(activity, url,
                                                            279, null);
                                                    threadMG.start();
                                                } else {
                                                    newRadio.setMGRI_MGRL_Id(-1L);
                                                    richiestaComandoSetMenu();
                                                }
                                            }
                                        };
        });


        spinCod= findViewById(R.id.spinnerCod);
        txtSeriale=findViewById(R.id.txtSeriale);
        txtQta=findViewById(R.id.txtQta);

        // The order of these entries matters, because the selected position is stored as the
        // encoding number and restored with setSelection.
        List<String> data = new ArrayList<String>();
        data.add( getResources().getString(R.string.ENCODING_ARC) );
        data.add( getResources().getString(R.string.ENCODING_HCS) );
        data.add( getResources().getString(R.string.ENCODING_CodiceFisso));
        // Converts 5dp to pixels with rounding, e.g. density 2.0 gives 5*2+0.5 = 10.5, truncated
        // to 10 px of dropdown padding.
        int i = (int) (5*getResources().getDisplayMetrics().density + 0.5f);
        ArrayAdapter<String> mAdapterSpinner = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, data) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                ((TextView) v).setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
                ((TextView) v).setTypeface(custom_font);
                return v;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View v = super.getDropDownView(position, convertView, parent);
                ((TextView) v).setTypeface(custom_font);
                ((TextView) v).setPadding(i, i, i, i);
                ((TextView) v).setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
                return v;
            }
        };
        spinCod.setAdapter(mAdapterSpinner);
        spinCod.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Keeps curretnCod in step with the spinner, including the selection made in code
                // below and after a QR scan.
                curretnCod= spinCod.getSelectedItemPosition();
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }

        });
        // With no list the user chooses the encoding; with a list the spinner is locked to the
        // list's encoding.
        if (curretnCod<0) {
            spinCod.setEnabled(true);
        }else
        {
            spinCod.setEnabled(false);
            spinCod.setSelection(curretnCod);
        }
    }
}
