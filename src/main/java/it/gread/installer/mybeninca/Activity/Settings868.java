/*
 * Edits one 868 device on a hub and either saves or deletes it. It reads the hub serial, list
 * position, device id and channel from the launching intent, looks the device up in
 * ExpandableListDataHubHome, and fills the name field, the category spinner, the command-mode
 * spinner and the timed-value field. Saving validates the form, then sends a single-device save or
 * a paired save that also carries the sibling device's stored values, with channel 1 data in the
 * first slots. On success it updates the in-memory device and closes with -1 (Activity.RESULT_OK).
 * Delete asks for confirmation before calling MySocket.deleteDev. In demo mode both actions only
 * show a toast and close with that same result.
 */
package it.gread.installer.mybeninca.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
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

public class Settings868 extends BaseActivity {
    /**
     * Static, but reassigned on every onCreate; it supplies the hub PIN stored under the key
     * serialHub + "PIN".
     */
    private static SavePreferences pref;
    TextView backicon, iconCategory, arrowSpinnerCat, iconDelete, iconNomeDisp, iconComm, arrowSpinnerComm, iconTemporized, txPlus;
    TextView checkOkicon, lblAction;
    EditText etxtNomeDisp;
    EditText etxtTemporized;
    Spinner spinnerCat,spinnerComm;
    Typeface custom_font;
    Typeface icon;
    Typeface iconB;
    Resources res;
    Activity activity;
    DispoObj dispositivo;
    HubObj hub;
    /**
     * expListPos is -1 when the intent lacks it, which aborts the screen; -99 switches the lookup
     * to session_devId and session_canale instead of a list index.
     */
    int expListPos,session_devId, session_canale;
    /**
     * pinHub stays null when no hub is found for serialHub; it is passed unchanged to every
     * MySocket call.
     */
    String serialHub,pinHub;
    LinearLayout lyTemporized, lyTemporized2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings868);

        activity=this;
        res = getResources();
        pref = new SavePreferences(this, getString(R.string.PrefsName));

        // Both setup calls assign the views and spinners that the listeners below and
        // settingDevValues use, so they must run first.
        setUpGui();

        setUpSpinner();

        checkOkicon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                save();
            }
        });
        backicon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        iconDelete.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if(ConstantsGlobal.demo){
                    Toast.makeText(activity, R.string.demoVersion, Toast.LENGTH_SHORT).show();
                    // The demo path never contacts the hub and still reports success to the
                    // caller.
                    setResult(-1,null);
                    finish();
                }
                else {
                    final AlertDialog.Builder dialog = new AlertDialog.Builder(v.getContext());
                    dialog.setTitle(res.getString(R.string.titleDeleteDispDialog));
                    dialog.setMessage(res.getString(R.string.messageDeleteDispDialog));
                    dialog.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogg, int which) {
                            // Deletion counts as done only for a non-null response whose result is
                            // 1. The device is then also removed from the shared in-memory list,
                            // so the calling screen no longer shows it.
                            Cmd.BaseResponseCommand result = MySocket.deleteDev(serialHub, -1, pinHub,dispositivo.getIdDevice());
                            if (result != null && result.result == 1) {
                                ExpandableListDataHubHome.removeDisp(serialHub, dispositivo.getIdDevice());

                                setResult(-1, null);
                                finish();
                            }else
                            {
                                Toast.makeText(activity, getString(R.string.error_Delete433), Toast.LENGTH_SHORT).show();
                            }
                            // The dialog is dismissed on both outcomes; after a failure the
                            // activity stays open so the user can retry.
                            dialogg.dismiss();
                        }
                    });

                    dialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                        }
                    });
                    final AlertDialog diag = dialog.create();
                    diag.show();
                }
            }
        });

        Intent intent = getIntent();

        expListPos = intent.getIntExtra("EXTRA_SESSION_EXPLISTPOS",-1);
        serialHub = intent.getStringExtra("EXTRA_SESSION_SERIALHUB");
        session_devId = intent.getIntExtra("EXTRA_SESSION_DEVID",-1);
        session_canale = intent.getIntExtra("EXTRA_SESSION_CANALE",-1);
        try {
            hub = ExpandableListDataHubHome.getHub(serialHub);
            if(hub!=null)pinHub = pref.getString(serialHub+"PIN");

            // Demo data uses param1 directly as the command spinner position and shows param2 only
            // when it is non-negative. Real data subtracts 1 because save sends position + 1. The
            // timed value is shown only when the mode maps to position 0. Example: param1 = 1,
            // param2 = 30 gives position 0 and field "30"; param1 = 2 gives position 1 and an
            // empty field.
            if(serialHub!=null && expListPos!=-1 && ConstantsGlobal.demo) {
                dispositivo = getDispFromSession();
                settingDevValues(dispositivo.getName(), dispositivo.getCategory(),dispositivo.getParam1(), dispositivo.getParam2()<0?null:String.valueOf(dispositivo.getParam2()));
            }else if(serialHub!=null && expListPos!=-1){
                dispositivo = getDispFromSession();
                settingDevValues(dispositivo.getName(), dispositivo.getCategory(),dispositivo.getParam1()-1, dispositivo.getParam1()-1==0 ? String.valueOf(dispositivo.getParam2()):"");
            } else {
                // Reached when serialHub or the list position is missing; the screen cannot edit
                // anything, so it closes.
                Functions.sendToastError(activity, res.getString(R.string.error_Read868));
                finish();
            }
        } catch (Exception e) {
            Toast.makeText(activity, getString(R.string.error_Read868), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private DispoObj getDispFromSession(){
        //-99: il dispositivo si cerca per devId e canale
        if(expListPos==-99)return ExpandableListDataHubHome.getDispositivoFromDevId(serialHub,session_devId,session_canale);
        // A direct index into the hub's device list; it needs a non-null hub and a valid index,
        // otherwise it throws to onCreate's catch.
        return hub.getDispositivi().get(expListPos);
    }

    /**
     * Shows or hides both timed-value layouts together; the command spinner calls it with true
     * only for position 0.
     */
    public void setTemporizzato(boolean value)
    {
            if (value)
            {
                lyTemporized.setVisibility(View.VISIBLE);
                lyTemporized2.setVisibility(View.VISIBLE);
            }
            else
            {
                lyTemporized.setVisibility(View.GONE);
                lyTemporized2.setVisibility(View.GONE);
            }
    }

    public void save(){

        // Demo mode skips validation and the hub call and closes as a success.
        if(ConstantsGlobal.demo){
            Toast.makeText(activity, R.string.demoVersion, Toast.LENGTH_SHORT).show();
            setResult(-1,null);
            finish();
        }
        else if(validateInput())
        {

            Cmd.BaseResponseCommand result;

            // Asks the shared list for a sibling of this device (same serial, excluding this
            // device's id); null means the device is saved on its own.
            DispoObj sibling = ExpandableListDataHubHome.getSibling(serialHub, dispositivo.getSerial(),dispositivo.getIdDevice());
            if(sibling==null) {
                //se sono solo io salvo e mappo sul mio id
                result = MySocket.save868_single(serialHub,dispositivo.getCanale(), -1, pinHub,
                        dispositivo.getSerial(), etxtNomeDisp.getText().toString(),
                        spinnerComm.getSelectedItemPosition() + 1,
                        spinnerComm.getSelectedItemPosition() == 0 ? Integer.valueOf(etxtTemporized.getText().toString()) : -1,

                        spinnerCat.getSelectedItemPosition(),dispositivo.getIdDevice()
                );
            }else {
                // The paired save takes names, modes, timed values, categories and ids as ordered
                // pairs. When the sibling is channel 1, its stored values fill the first slot of
                // each pair and this form's values the second. Example: this device on channel 2
                // sends names (sibling name, edited name).
                if(sibling.getCanale()==1) {
                    //il fratello è il canale 1, quindi va per primo
                    result = MySocket.save868(serialHub, -1, pinHub,
                            dispositivo.getSerial(),
                            sibling.getName(),
                            etxtNomeDisp.getText().toString(),
                            sibling.getParam1(),
                            spinnerComm.getSelectedItemPosition() + 1,
                            sibling.getParam2(),
                            spinnerComm.getSelectedItemPosition() == 0 ? Integer.valueOf(etxtTemporized.getText().toString()) : -1,
                            sibling.getCategory(),
                            spinnerCat.getSelectedItemPosition(),sibling.getIdDevice(),dispositivo.getIdDevice()
                    );
                }else
                {
                    // The sibling is not channel 1, so this form's values take the first slot of
                    // every pair and the sibling's stored values the second.
                    result = MySocket.save868(serialHub, -1, pinHub,
                            dispositivo.getSerial(),
                            etxtNomeDisp.getText().toString(),
                            sibling.getName(),
                            spinnerComm.getSelectedItemPosition() + 1,
                            sibling.getParam1(),
                            spinnerComm.getSelectedItemPosition() == 0 ? Integer.valueOf(etxtTemporized.getText().toString()) : -1,
                            sibling.getParam2(),
                            spinnerCat.getSelectedItemPosition(),
                            sibling.getCategory(),dispositivo.getIdDevice(),sibling.getIdDevice()
                    );
                }
            }


            // The in-memory device is updated only after the hub confirms with result 1, so a
            // failed save leaves the cached name and category unchanged.
            if (result != null && result.result == 1) {
                dispositivo.setName(etxtNomeDisp.getText().toString());
                // ArrayAdapter item ids equal positions, so this is the same value sent as the
                // category above.
                dispositivo.setCategory((int)spinnerCat.getSelectedItemId());
                setResult(-1,null);
                finish();
            } else {
                // On failure the activity stays open with the user's edits intact.
                Toast.makeText(activity, getString(R.string.error_Save), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Loads the three typefaces and installs the shared custom action bar layout. It shows the
     * confirm icon, hides the plus icon, and binds the form views with their fonts.
     */
    private void setUpGui() {
        custom_font = Typeface.createFromAsset(getAssets(), "fonts/AvenirNextRegular.ttf");
        icon = Typeface.createFromAsset(getAssets(), "fonts/fontawesome-webfont.ttf");
        iconB = Typeface.createFromAsset(getAssets(), "fonts/iconFont.ttf");

        ActionBar abar = getSupportActionBar();
        abar.setHomeButtonEnabled(true);
        abar.setDisplayHomeAsUpEnabled(true);
        abar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        abar.setCustomView(R.layout.actionbar);
        abar.setHomeAsUpIndicator(R.drawable.arrowbackbeninca);
        abar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));
        lblAction = findViewById(R.id.action_bar_title);
        lblAction.setText(R.string.title_activity_settings868);
        checkOkicon = findViewById(R.id.checkOk);
        checkOkicon.setVisibility(View.VISIBLE);
        txPlus = findViewById(R.id.txPlus);
        txPlus.setVisibility(View.GONE);
        backicon = findViewById(R.id.back);

        lblAction.setTypeface(custom_font);
        checkOkicon.setTypeface(icon);
        backicon.setTypeface(icon);

        iconCategory = findViewById(R.id.iconCategory);
        arrowSpinnerCat = findViewById(R.id.arrowSpinnerCat);
        iconNomeDisp = findViewById(R.id.iconNomeDisp);
        iconComm = findViewById(R.id.iconComm);
        arrowSpinnerComm = findViewById(R.id.arrowSpinnerComm);

        lyTemporized = findViewById(R.id.lyTemporized);
        lyTemporized2 = findViewById(R.id.lyTemporized2);
        iconTemporized = findViewById(R.id.iconTemporized);
        etxtTemporized = findViewById(R.id.etxtTemporized);

        iconCategory.setTypeface(iconB);
        arrowSpinnerCat.setTypeface(icon);
        iconNomeDisp.setTypeface(icon);
        iconComm.setTypeface(icon);
        iconComm.setTypeface(icon);

        iconTemporized.setTypeface(icon);
        arrowSpinnerComm.setTypeface(icon);
        iconDelete = findViewById(R.id.iconDelete);
        etxtNomeDisp = findViewById(R.id.etxtNomeDisp);
        iconDelete.setTypeface(icon);
        etxtNomeDisp.setTypeface(custom_font);
        etxtTemporized.setTypeface(custom_font);
    }

    /**
     * Fills the form from stored values; selecting spMod fires the command spinner listener, which
     * shows or hides the timed layouts to match.
     */
    private void settingDevValues(String nome, int categoria, int spMod, String tempi)
    {
            etxtNomeDisp.setText(nome);
            // The stored category is used directly as a spinner position, the same value save
            // sends from getSelectedItemPosition.
            spinnerCat.setSelection(categoria);
            spinnerComm.setSelection(spMod);
            etxtTemporized.setText(tempi==null?"":tempi);
    }

    /**
     * Builds both spinners from string arrays, overriding the row views so that the collapsed and
     * drop-down items use custom_font.
     */
    private void setUpSpinner()
    {
        spinnerCat = findViewById(R.id.spinnerCat);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
                getResources().getStringArray(R.array.device_categories)) {
            @Override
            public View getView(int position, View convertView, android.view.ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                    ((TextView) v).setTypeface(custom_font);
                return v;
            }

            public View getDropDownView(int position, View convertView, android.view.ViewGroup parent) {
                View v = super.getDropDownView(position, convertView, parent);
                    ((TextView) v).setTypeface(custom_font);
                return v;
            }
        };
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerCat.setAdapter(adapter);
        spinnerCat.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // device_categories_icons is indexed by the same position as device_categories, so
                // the two arrays must stay the same length and order.
                iconCategory.setText(getResources().getStringArray(R.array.device_categories_icons)[position]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        spinnerComm = findViewById(R.id.spinnerComm);
        ArrayAdapter<String> adapterComm = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
                getResources().getStringArray(R.array.type_868)) {
            @Override
            public View getView(int position, View convertView, android.view.ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                ((TextView) v).setTypeface(custom_font);
                return v;
            }

            public View getDropDownView(int position, View convertView, android.view.ViewGroup parent) {
                View v = super.getDropDownView(position, convertView, parent);
                ((TextView) v).setTypeface(custom_font);
                return v;
            }
        };
        adapterComm.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerComm.setAdapter(adapterComm);
        spinnerComm.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // The icon view shows the type_868 label itself for the chosen position.
                iconComm.setText(getResources().getStringArray(R.array.type_868)[position]);
                // Position 0 is the timed mode, the only one that needs a duration.
                if(position==0)setTemporizzato(true);
                else setTemporizzato(false);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });
    }

    /**
     * Every check runs without stopping early, so all invalid fields show their errors at once; it
     * returns false if any check fails.
     */
    public boolean validateInput() {
        boolean ris = true;
        if (etxtNomeDisp.getText() == null || etxtNomeDisp.getText().toString().equals("")) {
            etxtNomeDisp.setError(res.getString(R.string.signup_message_errorEmpty));
            ris = false;
        }
        // The timed field is required only in timed mode; in other modes any earlier error on it
        // is cleared.
        if(spinnerComm.getSelectedItemPosition()==0 && etxtTemporized.getText().toString().isEmpty()){
            etxtTemporized.setError(res.getString(R.string.signup_message_errorEmpty));
            ris = false;
        }
        else{
            etxtTemporized.setError(null);
        }
        // Position 0 of the category list is rejected, so it acts as the "no category chosen"
        // entry.
        if (spinnerCat.getSelectedItemPosition()==0) {
            ris = false;
            Validation.setSpinnerError(spinnerCat, res.getString(R.string.error_EmptyCategory));
        }

        return ris;
    }



}
