/*
 * Screen for adding a 433 device to the hub last clicked in the hub list. The user enters a name
 * and picks a category, a coding and a pairing time, and can then start pairing, send a test or
 * save. onCreate builds the views and spinners and then wires the listeners. Each hub call gets
 * the hub serial from Constants.lastHubClicked, reads the PIN stored in preferences under that
 * serial plus "PIN", and asks the list for the next free 433 serial. When ConstantsGlobal.demo is
 * set, save only adds a DispoObj to the local list and the pairing and test buttons are disabled.
 */
package it.gread.installer.mybeninca.Activity;

import android.app.Activity;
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
import it.gread.installer.mybeninca.Utils.Constants;
import it.gread.installer.shell.Utils.ConstantsGlobal;
import it.gread.installer.shell.Utils.SavePreferences;
import it.gread.installer.shell.Utils.Validation;

public class NewDisp433 extends BaseActivity {
    TextView lblAction;
    TextView checkOkicon;
    TextView backicon;
    TextView txPlus;
    TextView iconCat;
    TextView arrowSpinCat;
    TextView iconNomeDisp;
    TextView iconComm;
    TextView arrowSpinnerComm;
    TextView iconTempAcc;
    TextView arrowSpinnerTempAcc;
    TextView btnAccoppia;
    TextView btnTest;
    EditText etxtNomeDisp;
    TextView txtExplain;
    /**
     * Serial sent with pairing and save; it is -1 until the pairing button or addLocalDevice
     * assigns the hub's next free 433 serial.
     */
    int seriale=-1;
    /**
     * Device id passed to save433; addLocalDevice sets it to -1 on every call before sending.
     */
    int dev_id=-1;
    String serialHub;
    String pinHub;

    Spinner spinnerCat;
    Spinner spinnerCod;
    Spinner spinnerAcc;
    Resources res;
    Typeface custom_font;
    /**
     * Static, so every instance shares it; each onCreate replaces it with a fresh SavePreferences
     * for the named preferences file.
     */
    private static SavePreferences pref;
    Activity activity;
    HubObj hub;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_disp433);
        activity=this;
        res = getResources();
        // Must be set before any listener runs, since each hub call reads the hub PIN from these
        // preferences.
        pref = new SavePreferences(this,getString(R.string.PrefsName));
        // Both setup calls must come before the listener wiring below, because they look up the
        // views the listeners attach to and the spinners the listeners read.
        setUpGui();
        setUpSpinner();
        checkOkicon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View premuto) {

                   // Stops on an empty name or on category position 0; validateInput also marks
                   // the bad fields for the user.
                   if(!(validateInput()))
                       return;
                    // Hub serial and PIN go into fields rather than locals because addLocalDevice
                    // reads them from there.
                    serialHub= ExpandableListDataHubHome.getDataFromPosition(Constants.lastHubClicked);


                    // The PIN key is the hub serial with "PIN" appended, so a hub serial "S" reads
                    // the key "SPIN".
                    pinHub=pref.getString(serialHub+"PIN");
                   hub=ExpandableListDataHubHome.getHub(serialHub);
                    // Demo mode sends nothing to a hub. The new DispoObj takes the list's next
                    // free 433 serial and dev id for this hub, the category position as is and the
                    // coding position plus one. The screen then closes with RESULT_OK.
                    if (ConstantsGlobal.demo) {
                        String serialeHub = ExpandableListDataHubHome.getDataFromPosition(Constants.lastHubClicked);
                        int serial=ExpandableListDataHubHome.getFreeSerial433(serialeHub);
                        int dev_id= ExpandableListDataHubHome.getFreeDevId(serialeHub);
                        ExpandableListDataHubHome.addDispositivo(new DispoObj(dev_id, etxtNomeDisp.getText().toString(), serial, 0, spinnerCat.getSelectedItemPosition(), 1, spinnerCod.getSelectedItemPosition() + 1, 0, 0),serialeHub);
                        setResult(RESULT_OK,null);
                        finish();
                    } else {
                        Cmd.BaseResponseCommand bsc = addLocalDevice();
                        // Only result 1 counts as success; a null response or any other result
                        // keeps the screen open and shows a save error toast.
                        if (bsc != null && bsc.result == 1) {
                            // Raises Home's forcerefresh flag before returning RESULT_OK to the
                            // caller.
                            Home.forcerefresh=true;
                            setResult(RESULT_OK,null);
                            finish();
                        } else {
                            Toast.makeText(premuto.getContext(), getString(R.string.error_Save), Toast.LENGTH_SHORT).show();
                        }
                    }

            }
        });
        btnAccoppia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ConstantsGlobal.demo)
                {
                    // In demo mode only the serial field is set and no pairing request goes out;
                    // setUpGui also disables this button in demo mode.
                    seriale=1;
                }
                else {
                    String serialeHub = ExpandableListDataHubHome.getDataFromPosition(Constants.lastHubClicked);
                    seriale = ExpandableListDataHubHome.getFreeSerial433(serialeHub);

                    pinHub=pref.getString(serialeHub+"PIN");
                    // The pairing time is the spinner text with the " minuti" or " minuto" suffix
                    // removed, so "5 minuti" becomes 5. Entries must be a number followed by one
                    // of those suffixes, or parseInt throws NumberFormatException. The coding sent
                    // is the spinner position plus one, so the first entry sends 1.
                    Cmd.BaseResponseCommand bsc = MySocket.accoppia433(serialeHub, -1, pinHub, seriale,
                            Integer.parseInt(spinnerAcc.getSelectedItem().toString().replace(" minuti","").replace(" minuto","")),
                            spinnerCod.getSelectedItemPosition() + 1);

                    // Success again means a non-null response with result 1; the outcome is only
                    // shown as a toast.
                    if (bsc != null && bsc.result == 1) {
                        Toast.makeText(v.getContext(), getString(R.string.ok_StartAcc433), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(v.getContext(), getString(R.string.error_StartAcc), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        btnTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing at all in demo mode.
                if (!ConstantsGlobal.demo){
                    String serialeHub = ExpandableListDataHubHome.getDataFromPosition(Constants.lastHubClicked);
                    // Local variable that hides the seriale field, so a test does not change the
                    // serial later used by pairing or save.
                    int seriale = ExpandableListDataHubHome.getFreeSerial433(serialeHub);

                    pinHub=pref.getString(serialeHub+"PIN");
                    // Uses the same serial and coding rules as pairing but sends no pairing time.
                    Cmd.BaseResponseCommand bsc = MySocket.test433(serialeHub,-1,pinHub,seriale,spinnerCod.getSelectedItemPosition()+1);

                    if(bsc!=null && bsc.result==1) {
                        Toast.makeText(v.getContext(), getString(R.string.ok_Test433), Toast.LENGTH_SHORT).show();
                    }else {
                        Toast.makeText(v.getContext(), getString(R.string.error_Test), Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });
        // Validating when the name loses focus shows the name and category errors before the user
        // taps save.
        etxtNomeDisp.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus)
                    validateInput();
            }
        });

        // The back icon in the custom bar closes the screen without setting a result.
        backicon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    /**
     * Saves the new device on the hub through save433. The hub serial and PIN come from the
     * serialHub and pinHub fields, so the save listener must assign them first. It returns the hub
     * response for the caller to check.
     */
    private Cmd.BaseResponseCommand addLocalDevice() {
        seriale = 1;
        // The serial actually sent is the next free 433 serial the list reports for serialHub.
        seriale = ExpandableListDataHubHome.getFreeSerial433(serialHub);
        dev_id = -1;

        return MySocket.save433(serialHub,-1,pinHub,seriale,
                    etxtNomeDisp.getText().toString(),
                    spinnerCod.getSelectedItemPosition() + 1,
                    spinnerCat.getSelectedItemPosition(),
                dev_id);
    }

    /**
     * Returns false if the name is empty or the category is at position 0. Both checks always run,
     * so every bad field is marked at once.
     */
    public boolean validateInput(){
        boolean isValid = true;

        if(etxtNomeDisp.getText().toString() == null || etxtNomeDisp.getText().toString().equals("")){
            //Name not valid - set error
            etxtNomeDisp.setError(res.getString(R.string.errorEmpty));
            isValid = false;
        }else{
            //Name valid - remove old error
            etxtNomeDisp.setError(null);
        }

        // Position 0 of the category list counts as no category chosen.
        if(spinnerCat.getSelectedItemPosition() == 0){
            Validation.setSpinnerError(spinnerCat, res.getString(R.string.error_EmptyCategory));
            isValid = false;
        }
        return isValid;
    }
    /**
     * Configures the custom black action bar, looks up every view and assigns text and icon fonts.
     * In demo mode it also disables the pairing and test buttons and greys them out.
     */
    private void setUpGui(){
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.actionbar);
        actionBar.setHomeAsUpIndicator(R.drawable.arrowbackbeninca);
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));


        lblAction = (TextView)findViewById(R.id.action_bar_title);
        lblAction.setText(R.string.title_activity_newdisp);
        checkOkicon = (TextView)findViewById(R.id.checkOk);
        // This screen shows the save tick and hides the plus icon.
        checkOkicon.setVisibility(View.VISIBLE);
        backicon=(TextView)findViewById(R.id.back);
        txPlus = (TextView)findViewById(R.id.txPlus);
        txPlus.setVisibility(View.GONE);

        // The label icons are glyphs from the two icon fonts, so the text set on them displays as
        // intended only with those typefaces applied.
        custom_font = Typeface.createFromAsset(getAssets(), "fonts/AvenirNextRegular.ttf");
        Typeface fontawesome = Typeface.createFromAsset(getAssets(), "fonts/fontawesome-webfont.ttf");
        Typeface iconseton = Typeface.createFromAsset(getAssets(), "fonts/iconFont.ttf");

        iconCat = (TextView)findViewById(R.id.iconCategory);
        arrowSpinCat = (TextView)findViewById(R.id.arrowSpinnerCat);
        iconNomeDisp = (TextView)findViewById(R.id.iconNomeDisp);
        iconComm = (TextView)findViewById(R.id.iconComm);
        arrowSpinnerComm = (TextView)findViewById(R.id.arrowSpinnerComm);
        iconTempAcc = (TextView)findViewById(R.id.iconTempAcc);
        arrowSpinnerTempAcc = (TextView)findViewById(R.id.arrowSpinnerTempAcc);
        btnAccoppia = (TextView) findViewById(R.id.btnAccoppia);
        btnTest = (TextView) findViewById(R.id.btnTest);
        etxtNomeDisp=(EditText) findViewById(R.id.etxtNomeDisp);
        txtExplain = (TextView)findViewById(R.id.txtExplain);

        lblAction.setTypeface(custom_font);
        iconCat.setTypeface(iconseton);
        iconCat.setText(R.string.icon_scorrevoli);
        arrowSpinCat.setTypeface(fontawesome);
        iconNomeDisp.setTypeface(fontawesome);
        iconComm.setTypeface(fontawesome);
        arrowSpinnerComm.setTypeface(fontawesome);
        iconTempAcc.setTypeface(fontawesome);
        arrowSpinnerTempAcc.setTypeface(fontawesome);
        checkOkicon.setTypeface(fontawesome);
        backicon.setTypeface(fontawesome);
        btnAccoppia.setTypeface(custom_font);
        btnTest.setTypeface(custom_font);
        etxtNomeDisp.setTypeface(custom_font);
        txtExplain.setTypeface(custom_font);

        if(ConstantsGlobal.demo){
            btnAccoppia.setEnabled(false);
            btnTest.setEnabled(false);
            btnAccoppia.setBackgroundColor(getResources().getColor(R.color.colorDisabled));
            btnAccoppia.setTextColor(getResources().getColor(R.color.colorTextDisabled));
            btnTest.setBackgroundColor(getResources().getColor(R.color.colorDisabled));
            btnTest.setTextColor(getResources().getColor(R.color.colorTextDisabled));
        }


    }
    //region setUpSpinner
    private  void setUpSpinner(){
        // Fills the category, coding and pairing-time spinners from string arrays. Each adapter
        // applies custom_font to both the closed view and the dropdown rows, so setUpGui must have
        // set custom_font first.
        spinnerCat = (Spinner) findViewById(R.id.spinnerCat);
        spinnerCod=(Spinner) findViewById(R.id.spinnerComm);
        spinnerAcc=(Spinner) findViewById(R.id.spinnerTempAcc);

        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
                this, android.R.layout.simple_spinner_item,
                getResources().getStringArray(R.array.device_categories)){
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                ((TextView) v).setTypeface(custom_font);
                return v;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View v =super.getDropDownView(position, convertView, parent);
                ((TextView) v).setTypeface(custom_font);
                return v;
            }
        };

        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerCat.setAdapter(spinnerArrayAdapter);
        // Keeps the category icon in step with the selection. device_categories_icons is indexed
        // by the same position, so it needs at least as many entries as device_categories.
        spinnerCat.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                String[] icons = getResources().getStringArray(R.array.device_categories_icons);
                iconCat.setText(icons[position]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Coding list; the save, pairing and test calls all send its position plus one.
        ArrayAdapter<String> spinnerArrayAdapterCod = new ArrayAdapter<String>(
                this, android.R.layout.simple_spinner_item,
                getResources().getStringArray(R.array.codifica_433)){
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                ((TextView) v).setTypeface(custom_font);
                return v;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View v =super.getDropDownView(position, convertView, parent);
                ((TextView) v).setTypeface(custom_font);
                return v;
            }
        };
        spinnerArrayAdapterCod .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerCod.setAdapter(spinnerArrayAdapterCod);
        spinnerCod.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Pairing-time list; the pairing button parses its text into a number of minutes.
        ArrayAdapter<String> spinnerArrayAdapterTempAcc= new ArrayAdapter<String>(
                this, android.R.layout.simple_spinner_item,
                getResources().getStringArray(R.array.minutesAccoppiamento)){
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                ((TextView) v).setTypeface(custom_font);
                return v;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View v =super.getDropDownView(position, convertView, parent);
                ((TextView) v).setTypeface(custom_font);
                return v;
            }
        };
        spinnerArrayAdapterTempAcc .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerAcc.setAdapter(spinnerArrayAdapterTempAcc);
        spinnerAcc.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }
    //endregion

}
