/*
 * Lets the user rename, recategorize or delete one 433 device that belongs to a hub. onCreate
 * builds the views and spinner, attaches the click handlers, then uses the intent extras to find
 * the device in ExpandableListDataHubHome and fills the form from it. Saving sends the name,
 * category and stored encoding to the hub through MySocket.save433. Deleting asks for
 * confirmation, calls MySocket.deleteDev and removes the device from the cached list. In demo mode
 * neither action contacts the hub. A successful result finishes with RESULT_OK.
 */
package it.gread.installer.mybeninca.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import mellebex.benincaInstaller.R;

import it.gread.installer.mybeninca.Commands.Cmd;
import it.gread.installer.mybeninca.Commands.MySocket;
import it.gread.installer.mybeninca.List.ExpandableListDataHubHome;
import it.gread.installer.mybeninca.Pojo.DispoObj;
import it.gread.installer.mybeninca.Pojo.HubObj;
import it.gread.installer.shell.Utils.ConstantsGlobal;
import it.gread.installer.shell.Utils.Functions;
import it.gread.installer.shell.Utils.SavePreferences;
import it.gread.installer.shell.Utils.Validation;

public class Settings433 extends BaseActivity {

    Activity activity;
    Resources res;
    /**
     * Static, so every instance shares it. Each onCreate replaces it before it is read for the hub
     * PIN.
     */
    private static SavePreferences pref;

    /**
     * Read from preferences once the device has been found. It is sent with every save and delete
     * command.
     */
    String pinHub;

    Spinner spinnerCat;
    TextView iconNomeDisp, iconComm, checkOkicon;
    TextView txPlus,iconCategory,arrowSpinnerCat,iconDelete;
    EditText etxtNomeDisp;
    TextView txVCod;

    HubObj hub;
    /**
     * Filled from the cached hub data near the end of onCreate. The save and delete handlers read
     * it only when clicked, after onCreate has finished.
     */
    DispoObj dispositivo;

    TextView backicon, lblAction;
    Typeface icon, custom_font,iconB;

    /**
     * expListPos keeps -1 when the extra is missing, and that counts as a read error. A value of
     * -99 switches the lookup from list position to device id, using session_devId.
     */
    int expListPos, session_devId;
    String serialHub;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings433);

        activity = this;
        res = getResources();

        // The order matters here. setUpGui must run before setUpSpinnerCat, because the spinner's
        // selection listener writes to iconCategory, which setUpGui looks up.
        pref = new SavePreferences(this, getString(R.string.PrefsName));
        setUpGui();

        setUpSpinnerCat();

        checkOkicon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Demo mode skips validation and the hub command. It still returns RESULT_OK, so
                // the caller treats the edit as done.
                if (ConstantsGlobal.demo) {
                    Toast.makeText(activity, R.string.demoVersion, Toast.LENGTH_SHORT).show();
                    setResult(Activity.RESULT_OK, null);
                    finish();//return a risultato
                } else{

                    // The name and category are copied into the cached device object only if both
                    // pass validation. Nothing is sent when validation fails.
                    if (validateInput()) {
                        dispositivo.setName(etxtNomeDisp.getText().toString());
                        // ArrayAdapter reports each item's id as its position. This value is
                        // therefore the same index that save433 receives as the category below.
                        dispositivo.setCategory((int) spinnerCat.getSelectedItemId());


                        // The encoding is sent back unchanged as the device's param1; this screen
                        // does not edit it. The serial is narrowed to an int for the command.
                        Cmd.RSave433 cmd = MySocket.save433(serialHub, -1, pinHub, (int) dispositivo.getSerial(), etxtNomeDisp.getText().toString(), dispositivo.getParam1(), spinnerCat.getSelectedItemPosition(),dispositivo.getIdDevice());
                        // Only a response whose result equals 1 counts as success. A null
                        // response, such as no reply, gets the same error toast, and the activity
                        // stays open.
                        if (cmd == null || cmd.result != 1){
                            //Mostro errore
                            Functions.sendToastError(activity, getString(R.string.error_Save));
                        }else{
                          setResult(Activity.RESULT_OK, null);
                          finish();//return a risultato
                        }
                    }
                }
            }
        });
        backicon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        iconDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // As with save, demo mode finishes with RESULT_OK without asking for confirmation
                // or contacting the hub.
                if (ConstantsGlobal.demo) {
                    Toast.makeText(activity, R.string.demoVersion, Toast.LENGTH_SHORT).show();
                    setResult(Activity.RESULT_OK, null);
                    finish();//return a risultato
                }else{
                    AlertDialog.Builder alert = new AlertDialog.Builder(view.getContext());
                    alert.setTitle(res.getString(R.string.titleDeleteDispDialog));
                    alert.setMessage(res.getString(R.string.messageDeleteDispDialog));

                    alert.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // The device is identified to the hub by its device id, not by its
                            // list position.
                            Cmd.BaseResponseCommand cmd = MySocket.deleteDev(serialHub, -1, pinHub,dispositivo.getIdDevice());
                            if (cmd == null || cmd.result != 1) {
                                Toast.makeText(activity, getString(R.string.error_Delete433), Toast.LENGTH_SHORT).show();
                            } else {
                                // The cached list is updated only after the hub confirms. A failed
                                // delete leaves the cache unchanged.
                                ExpandableListDataHubHome.removeDisp(serialHub, dispositivo.getIdDevice());
                                setResult(Activity.RESULT_OK, null);
                                finish();//return a risultato
                            }
                            // Dismisses the dialog whether the delete succeeded or failed.
                            dialog.dismiss();
                        }
                    });

                    alert.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    });

                    alert.create().show();
                }
            }
        });

        expListPos = getIntent().getIntExtra("EXTRA_SESSION_EXPLISTPOS", -1);
        session_devId = getIntent().getIntExtra("EXTRA_SESSION_DEVID", -1);
        serialHub = getIntent().getStringExtra("EXTRA_SESSION_SERIALHUB");

        ExpandableListDataHubHome.getData();
        // Both the hub serial and a list position other than -1 are needed. Otherwise the screen
        // shows a read error and closes.
        if (serialHub != null && expListPos != -1) {
            hub = ExpandableListDataHubHome.getHub(serialHub);
            try {
                // With -99 the device is found by id inside the hub. Any other value indexes the
                // hub's device list directly.
                if(expListPos==-99){
                    dispositivo=ExpandableListDataHubHome.getDispositivoFromDevId(serialHub,session_devId);
                }else
                dispositivo = hub.getDispositivi().get(expListPos);
                // The PIN is stored under the hub serial plus "PIN". For example, serial "ABC"
                // reads the key "ABCPIN".
                pinHub = pref.getString(serialHub + "PIN");
                etxtNomeDisp.setText(dispositivo.getName());
                // Changing the selection triggers onItemSelected, which also sets the category
                // icon for that index.
                spinnerCat.setSelection(dispositivo.getCategory());
                lblAction.setText(R.string.title_activity_settings433);
                // param1 is 1-based. A value of 1 shows the first entry of codifica_433, while 0
                // or an out-of-range value throws and is caught below.
                txVCod.setText(getResources().getStringArray(R.array.codifica_433)[dispositivo.getParam1()-1]);
            }catch (Exception e){
                // Any failure while loading, such as a missing hub or a bad index, ends in the
                // read-error toast and finish().
                Toast.makeText(activity, getString(R.string.error_Read433), Toast.LENGTH_SHORT).show();
                finish();
            }

        } else {
            Toast.makeText(activity, getString(R.string.error_Read433), Toast.LENGTH_SHORT).show();
            finish();
        }

        etxtNomeDisp.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Validates when the name field loses focus, so the error marks show early. The
                // return value is ignored here.
                if (!hasFocus) {
                    validateInput();
                }

            }
        });
    }

    private void setUpGui() {

        custom_font = Typeface.createFromAsset(getAssets(), "fonts/AvenirNextRegular.ttf");
        icon = Typeface.createFromAsset(getAssets(), "fonts/fontawesome-webfont.ttf");
        iconB=Typeface.createFromAsset(getAssets(), "fonts/iconFont.ttf");


        // Replaces the default title with the custom actionbar layout, which holds the title, back
        // and confirm views.
        ActionBar mActionBar = getSupportActionBar();
        mActionBar.setHomeButtonEnabled(true);
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        mActionBar.setCustomView(R.layout.actionbar);

        mActionBar.setHomeAsUpIndicator(R.drawable.arrowbackbeninca);
        mActionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));

        // This lookup works only after setCustomView has inflated the bar layout into the window.
        lblAction = (TextView) findViewById(R.id.action_bar_title);
        lblAction.setText(R.string.title_activity_settings433);


        checkOkicon = (TextView) findViewById(R.id.checkOk);
        checkOkicon.setVisibility(View.VISIBLE);

        txPlus = (TextView) findViewById(R.id.txPlus);
        txPlus.setVisibility(View.GONE);

        backicon = (TextView) findViewById(R.id.back);


        lblAction.setTypeface(custom_font);
        checkOkicon.setTypeface(icon);
        backicon.setTypeface(icon);

        iconCategory= (TextView)findViewById(R.id.iconCategory);
        arrowSpinnerCat= (TextView)findViewById(R.id.arrowSpinnerCat);

        iconNomeDisp = (TextView) findViewById(R.id.iconNomeDisp);
        iconComm = (TextView) findViewById(R.id.iconComm);
        txVCod = (TextView) findViewById(R.id.txVCod);

        iconDelete=(TextView) findViewById(R.id.iconDelete);

        iconCategory.setTypeface(iconB);
        arrowSpinnerCat.setTypeface(icon);

        iconNomeDisp.setTypeface(icon);
        iconComm.setTypeface(icon);
        iconDelete.setTypeface(icon);



        txVCod.setTypeface(custom_font);

        etxtNomeDisp = (EditText) findViewById(R.id.etxtNomeDisp);

        etxtNomeDisp.setTypeface(custom_font);
    }

    private void setUpSpinnerCat() {

        spinnerCat = (Spinner) findViewById(R.id.spinnerCat);

        // Creating adapter for spinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,getResources().getStringArray(R.array.device_categories)){
            // The cast holds because simple_spinner_item inflates a bare TextView. The same is
            // true of the dropdown layout used below.
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                ((TextView) v).setTypeface(custom_font);
                return v;
            }

            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View v = super.getDropDownView(position, convertView, parent);
                ((TextView) v).setTypeface(custom_font);
                return v;
            }
        };

        // Drop down layout style - list view with radio button
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // attaching data adapter to spinner
        spinnerCat.setAdapter(dataAdapter);

        spinnerCat.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedView,
                                       int position, long id) {

                // device_categories_icons is indexed by the same position as device_categories, so
                // both arrays must stay in the same order.
                iconCategory.setText(getResources().getStringArray(R.array.device_categories_icons)[position]);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });
    }

    //Metodo che serve per validare quello che si inserisce
    public boolean validateInput() {
        // The name check alone decides flag. The category check can only turn it back to false.
        boolean flag = false;
        if (etxtNomeDisp.getText().toString() == null || etxtNomeDisp.getText().toString().equals("")) {
            etxtNomeDisp.setError(res.getString(R.string.errorEmpty));
        } else {
            etxtNomeDisp.setError(null);
            flag = true;
        }
        // Position 0 is treated as "no category chosen". For example, the name "Gate" with
        // position 0 still returns false and puts an error on the spinner.
        if(spinnerCat.getSelectedItemPosition()==0){
            Validation.setSpinnerError(spinnerCat, res.getString(R.string.error_EmptyCategory));
            flag = false;
        }
        return flag;
    }



}
