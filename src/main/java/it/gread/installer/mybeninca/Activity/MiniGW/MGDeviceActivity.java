/*
 * Runs the screen that adds a new device to a mini gateway hub, or edits or deletes an existing
 * one. onCreate finds the hub and, when a device id is passed, the device, then calls setUpGui to
 * build the form. For serial devices it asks the hub for its supported inputs on a worker thread,
 * and parseComandoA fills the device type spinner from the reply. The check icon saves through
 * MGMySocket.saveLocal, testDisp runs a test command, and deleteBtn removes the device. Each
 * network call runs on its own thread and goes back to the UI thread through runOnUiThread. The
 * hub and the spinners are static fields, written during setup and read later by those threads.
 */
package it.gread.installer.mybeninca.Activity.MiniGW;

import android.app.Activity;
import android.content.DialogInterface;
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
import androidx.appcompat.app.AlertDialog;

import mellebex.benincaInstaller.R;

import it.gread.installer.mybeninca.Activity.BaseActivity;
import it.gread.installer.mybeninca.Commands.Cmd;
import it.gread.installer.mybeninca.Commands.MGMySocket;
import it.gread.installer.mybeninca.List.ExpandableListDataHubHome;
import it.gread.installer.mybeninca.Pojo.DispoObj;
import it.gread.installer.mybeninca.Pojo.HubObj;
import it.gread.installer.mybeninca.Utils.Constants;
import it.gread.installer.shell.Utils.ConstantsGlobal;
import it.gread.installer.shell.Utils.Functions;
import it.gread.installer.shell.Utils.SavePreferences;
import it.gread.installer.shell.Utils.Validation;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MGDeviceActivity extends BaseActivity {
    /**
     * Intent extra key for the serial flag; onCreate reads it only when no device id is passed, so
     * new devices only.
     */
    public static String IS_SERIALE_INTENT = "isSerial";
    ActionBar actionBar;
    Activity activity;
    TextView lblAction;
    TextView checkOkicon;

    TextView backicon;
    TextView txPlus;
    TextView icontype;
    TextView iconCat;
    EditText txtNome;
    EditText etxtTemporized;
    static Spinner spinCat1;
    static Spinner spinCom;
    static Spinner spinTypeDev;
    static HubObj hub;
    static private SavePreferences pref;
    Typeface custom_font;
    DispoObj dd;
    /**
     * Chooses the serial flow (type spinner filled from the hub, saveLocal with the chosen type
     * code) or the local flow (communication spinner plus optional timer, fixed type 0x32).
     */
    boolean isSeriale;
    boolean oncreating;
    boolean testOk = false;
    String statotag;
    /**
     * Type codes that run parallel to the entries of the type spinner, so entry position i maps to
     * code valueTypeDev.get(i), a value from 1 to 5.
     */
    List<Integer> valueTypeDev;
    /**
     * Stays -1 for a new device; otherwise holds the id from EXTRA_SESSION_DEVID and decides which
     * of the test and delete buttons is shown.
     */
    int devid;
    TextView icoTypedev;

    /**
     * Indexed by type code minus one. For example, code 0x03 (close) shows devico[2], which is
     * "C".
     */
    String[] devico = {"PP", "O", "C", "P", "S"}; // array of device types icons

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mgdevice); //layout of miniGW devices activity
        oncreating = true;

        activity = this;
        pref = new SavePreferences(activity, getString(R.string.PrefsName));

        devid = -1;
        // The hub is looked up from the last clicked serial and stored in a static field, so later
        // calls in this class use whichever hub the most recent onCreate loaded.
        hub = ExpandableListDataHubHome.getHub(Constants.lastSerialClicked); //gets hub where the device is in

        if (getIntent().hasExtra("EXTRA_SESSION_DEVID")) { //if editing existing device
            devid = getIntent().getIntExtra("EXTRA_SESSION_DEVID", -1);
            dd = ExpandableListDataHubHome.getDispositivoFromDevId(Constants.lastSerialClicked, devid); //gets device object from its id
            // An id that matches no cached device closes the screen before setUpGui runs, so no
            // form is built.
            if (dd == null) {
                finish();
                return;
            }

            // For an existing device, type 4 alone marks it as serial; the intent flag is ignored.
            isSeriale = dd.getType() == 4;
            statotag = hub.getMGSerial() + dd.getIdDevice() + "_DEV";
            testOk = true;

        } else { // else let's create new device
            isSeriale = getIntent().getBooleanExtra(IS_SERIALE_INTENT, false);
        }
        // existing device: hide test button and show delete button
        if (devid >= 0) {
            findViewById(R.id.btnTest).setVisibility(View.INVISIBLE);
            findViewById(R.id.btnIconDelete).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.btnTest).setVisibility(View.VISIBLE);
            findViewById(R.id.btnIconDelete).setVisibility(View.GONE);
        }
        // Must run before the serial request starts, because parseComandoA builds its adapter with
        // custom_font, which is assigned here.
        setUpGui(); //set UI

        // Only serial devices need the hub round trip. The loading panel stays visible until
        // parseComandoA hides it, whatever the outcome.
        if (isSeriale) { //if serial device we get its info
            showLoading();
            Thread tread = new Thread(new Runnable() {
                @Override public void run() {
                    String serialResp = MGMySocket.getIngressiDisp(hub.getPin()); //getting serial info
                    parseComandoA(serialResp); //fills the device type spinner from the response

                }
            });
            tread.start();
        }

        oncreating = false;
    }

    private void showLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);


            }
        });
    }

    private void hideLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.loadingPanel).setVisibility(View.GONE);

            }
        });
    }

    /**
     * Runs on the worker thread that started in onCreate. It expects JSON with "res" and a hex
     * payload "p". A null or empty reply, missing keys, a payload shorter than 8 hex characters,
     * or a "res" other than the OK string all reach the error toast, and the screen then closes.
     */
    public void parseComandoA(String response) {
        // Hides the panel first, so both the success path and the failure path clear it.
        hideLoading();


        try {

            if (response == null || response.isEmpty())
                throw new Exception();
            JSONObject obj = new JSONObject(response);

            String risposta = obj.getString("res");
            if (risposta.equals(Constants.proUpOKstring)) {//ok
                valueTypeDev = new ArrayList<>();
                List<String> devList = new ArrayList<>();
                String payload = obj.getString("p");
                int[] b = new int[4];
                // Splits the first 8 hex characters into four byte values. For example, "A0" at
                // the start gives b[0] = 160. Only b[0] and b[2] are read below.
                for (int i = 0; i < 4; i++) {
                    b[i] = Integer.parseInt(payload.substring(i * 2, i * 2 + 2), 16);
                }


                // Each listed flag adds one spinner entry and its code in the same order, which
                // keeps devList and valueTypeDev aligned by position. Flags from b[0] give codes 1
                // to 4, and one flag from b[2] gives stop (5).
                boolean[] bytF = Functions.FromIntToBoolArray(b[0], 8);
                boolean[] bytR = Functions.FromIntToBoolArray(b[2], 8);

                //pp
                if (bytF[5]) {
                    devList.add(getResources().getString(R.string.TYPESERIAL_PP));
                    valueTypeDev.add(0x01);
                }
                //open
                if (bytF[7]) {
                    devList.add(getResources().getString(R.string.TYPESERIAL_OPEN));
                    valueTypeDev.add(0x02);
                }

                //close
                if (bytF[6]) {
                    devList.add(getResources().getString(R.string.TYPESERIAL_CLOSE));
                    valueTypeDev.add(0x03);
                }

                //pedonal
                if (bytF[4]) {
                    devList.add(getResources().getString(R.string.TYPESERIAL_PEDONALE));
                    valueTypeDev.add(0x04);
                }

                //stop
                if(bytR[7]){
                    devList.add(getResources().getString(R.string.TYPESERIAL_STOP));
                    valueTypeDev.add(0x05);
                }

                final ArrayAdapter<String> adapterDev = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, devList) {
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
                icoTypedev = (TextView) this.findViewById(R.id.lblTypeDev);
                spinTypeDev = (Spinner) this.findViewById(R.id.spin_typedev);
                spinTypeDev.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                        // Maps the chosen position to its type code, then to the icon letter
                        // through devico.
                        icoTypedev.setText(devico[valueTypeDev.get(position) - 1]);
                    }

                    public void onNothingSelected(AdapterView<?> parentView) {
                    }

                });
                adapterDev.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                // The adapter is attached on the UI thread because this method runs on a worker
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        spinTypeDev.setAdapter(adapterDev);

                        // For an existing device, the initial position is taken from its id minus
                        // one.
                        if(dd!=null)
                            spinTypeDev.setSelection(dd.getIdDevice()-1);
                    }
                });

                // Returning here skips the shared error path below, which every failure reaches
                // either through the catch or by falling through.
                return;
            }

        } catch (Exception e) {

        }
        Functions.sendToastError(activity, getResources().getString(R.string.commandKo));
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }

    /**
     * Assigns the fonts, the action bar, the category spinner and, depending on isSeriale, either
     * the serial section or the local communication section. It also attaches the save handler,
     * which reads the spinners and fields at click time.
     */
    void setUpGui() {

        View hv = findViewById(R.id.lymgserialdev);

        Typeface custom_font_Black = Typeface.createFromAsset(getAssets(), "fonts/AvenirNextBold.ttf");
        custom_font = Typeface.createFromAsset(getAssets(), "fonts/AvenirNextRegular.ttf");
        Typeface custom_fontFA = Typeface.createFromAsset(getAssets(), "fonts/fontawesome-webfont.ttf");
        Typeface custom_fontIco = Typeface.createFromAsset(getAssets(), "fonts/iconFont.ttf");

        // Sets each TextView's font from its resource entry name, so every TextView under this
        // layout needs an id, or getResourceEntryName throws. The checks run in order: "icon" in
        // any case gets FontAwesome, then "cico" gets the icon font, and only then is the
        // case-sensitive "Bold" checked.
        List<View> allViews = Functions.getAllChildren(hv);
        for (int i = 0; i < allViews.size(); i++) {
            View view = allViews.get(i);
            if (view instanceof TextView) {
                TextView tv = (TextView) view;
                int id = tv.getId();
                String name = getResources().getResourceEntryName(id);
                if (name.toLowerCase().contains("icon")) {
                    ((TextView) hv.findViewById(id)).setTypeface(custom_fontFA);
                } else if (name.toLowerCase().contains("cico")) {
                    ((TextView) hv.findViewById(id)).setTypeface(custom_fontIco);
                } else if (name.contains("Bold")) {
                    ((TextView) hv.findViewById(id)).setTypeface(custom_font_Black);
                } else {
                    ((TextView) hv.findViewById(id)).setTypeface(custom_font);
                }

            }
        }

        actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        actionBar.setCustomView(R.layout.actionbar);
        actionBar.setHomeAsUpIndicator(R.drawable.arrowbackbeninca);
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(
                "#000000")));

        lblAction = (TextView) findViewById(R.id.action_bar_title);
        etxtTemporized = (EditText) findViewById(R.id.etxtTemporized);

        // dd is already set here for an existing device, because onCreate loads it before calling
        // this method.
        if (dd == null) {
            lblAction.setText(getResources().getString(R.string.title_activity_newdisp));
        } else {
            lblAction.setText(getResources().getString(R.string.title_activity_settings868));
        }
        backicon = (TextView) findViewById(R.id.back);
        lblAction.setTypeface(custom_font);
        backicon.setTypeface(custom_fontFA);
        backicon.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                finish();

            }
        });


        checkOkicon = (TextView) findViewById(R.id.checkOk);
        checkOkicon.setVisibility(View.VISIBLE);
        checkOkicon.setTypeface(custom_fontFA);
        txPlus = (TextView) findViewById(R.id.txPlus);
        txPlus.setVisibility(View.GONE);

        txtNome = (EditText) findViewById(R.id.etxtNomeDisp);
        iconCat = (TextView) findViewById(R.id.cicoCategory);
        spinCat1 = (Spinner) this.findViewById(R.id.spin_cat);

        // Position 0 of the category list counts as "none chosen" in validateIput, so a real
        // category is always at position 1 or higher.
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.device_categories)) {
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
        spinCat1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // The icon array is indexed by the same position as the category array, so the two
                // resource arrays must have matching lengths.
                iconCat.setText(getResources().getStringArray(R.array.device_categories_icons)[position]);
            }

            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinCat1.setAdapter(adapter);
        if (dd != null) {
            // The saved category is the spinner position itself, which is the same value the save
            // handler sends.
            spinCat1.setSelection(dd.getCategory());
            txtNome.setText(dd.getName());
        }
        // The serial type section is shown only while creating. When editing a serial device it
        // stays hidden, and its spinner is filled only by parseComandoA.
        if (isSeriale) {
            if (devid < 0)
                findViewById(R.id.lySerialDev).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.lyLocalDev).setVisibility(View.VISIBLE);
            icontype = (TextView) findViewById(R.id.lblComm);
            spinCom = (Spinner) findViewById(R.id.spinnerComm);
            ArrayAdapter<String> adapterCom = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.type_868)) {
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
            adapterCom.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinCom.setAdapter(adapterCom);
            spinCom.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                    icontype.setText(getResources().getStringArray(R.array.type_868)[position]);
                    // Only the first communication type shows the timer field; selecting any other
                    // type hides it.
                    if (position == 0)
                        showLyTemp(true);
                    else
                        showLyTemp(false);
                }

                public void onNothingSelected(AdapterView<?> parentView) {
                }

            });
            if (dd != null) {
                // The stored param1 is the spinner position plus one, matching comtype in the save
                // handler. For example, param1 1 selects position 0 and shows the timer.
                spinCom.setSelection(dd.getParam1() - 1);
                etxtTemporized.setText(dd.getParam2() + "");
            }
        }
        checkOkicon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent until a category is chosen and the name is filled in.
                if (!validateIput())
                    return;
                int devtype;
                int comtype;
                int mindef;
                // Serial saves send the chosen type code, with -1 for both the communication type
                // and the timer. Local saves send position + 1 and the fixed type 0x32.
                if (isSeriale) {
                    devtype = valueTypeDev.get(spinTypeDev.getSelectedItemPosition());
                    comtype = -1;
                    mindef = -1;
                } else {
                    comtype = spinCom.getSelectedItemPosition() + 1;
                    // Only type 1 carries a timer value. For example, "5" sends 5, while empty or
                    // non-numeric text sends 0. Other types send -1.
                    if (comtype == 1) {
                        try {
                            mindef = Integer.parseInt(etxtTemporized.getText().toString());
                        } catch (NumberFormatException e) {
                            mindef = 0;
                        }
                    } else {
                        mindef = -1;
                    }
                    devtype = 0x32;
                }


                final String name = txtNome.getText().toString();
                etxtTemporized.getText().toString();
                final int category = spinCat1.getSelectedItemPosition();
                // Final copies let the worker thread read values taken on the UI thread at click
                // time.
                final int fComtype = comtype, fMindef = mindef, fDevtype = devtype;
                new Thread(new Runnable() {
                    @Override public void run() {
                        final Cmd.RSaveLocal ret = MGMySocket.saveLocal(hub.getSerial(), ConstantsGlobal.userId, hub.getPin(), name, "", fComtype, -1, fMindef, -1,
                                category, 0, fDevtype, -1);
                        runOnUiThread(new Runnable() {
                            @Override public void run() {
                                // Result 1 means saved, and RESULT_OK tells the caller to refresh.
                                // Result 9 means the device is unsupported. A null reply or any
                                // other code shows the generic save error.
                                if (ret != null && ret.result == 1) {
                                    setResult(RESULT_OK, null);
                                    finish();
                                } else {
                                    if (ret != null)
                                        if (ret.result == 9) {
                                            Functions.sendToastError(activity, getResources().getString(R.string.error_deviceUnsupported));
                                        } else
                                            Functions.sendToastError(activity, getString(R.string.error_Save));
                                    else
                                        Functions.sendToastError(activity, getString(R.string.error_Save));
                                }
                            }
                        });
                    }
                }).start();

            }
        });
    }

    /**
     * Shows or hides the timer field together with view8, so both always have the same visibility.
     */
    private void showLyTemp(boolean b) {
        etxtTemporized.setVisibility(b ? View.VISIBLE : View.GONE);
        findViewById(R.id.view8).setVisibility(b ? View.VISIBLE : View.GONE);

    }

    /**
     * Checks every field rather than stopping at the first problem, so all error markers appear at
     * once.
     */
    private boolean validateIput() {
        boolean isValid = true;
        if (spinCat1.getSelectedItemPosition() == 0) {
            isValid = false;
            Validation.setSpinnerError(spinCat1, getResources().getString(R.string.error_EmptyCategory));
        }
        if (txtNome.getText().toString() == null || txtNome.getText().toString().equals("")) {
            isValid = false;
            txtNome.setError(getResources().getString(R.string.signup_message_errorEmpty));
        }
        return isValid;
    }

    /**
     * Reads the spinners and the timer field on a worker thread. Unlike saving, it sends 0 instead
     * of -1 when there is no timer.
     */
    public void testDisp(View view) {
        if (!validateIput())
            return;
        Thread tread = new Thread(new Runnable() {
            @Override public void run() {
                int comtype;
                int mindef;
                if (isSeriale) {
                    // For serial devices, the value passed as comtype to testSerial is the
                    // selected type code (1 to 5).
                    comtype = valueTypeDev.get(spinTypeDev.getSelectedItemPosition());
                    mindef = 0;
                } else {
                    comtype = 0x32;//50
                    // Position 0 is communication type 1, the only type with a timer. Any parse
                    // failure there sends 0.
                    if (spinCom.getSelectedItemPosition() + 1 == 1) {
                        try {
                            mindef = Integer.parseInt(etxtTemporized.getText().toString());
                        } catch (Exception e) {
                            mindef = 0;
                        }
                    } else {
                        mindef = 0;
                    }

                }

                //serial Call
                Cmd.BaseResponseCommand resp;
                // Serial devices are tested by type code. Local devices are tested by
                // communication type, timer, and a fixed 1.
                if (isSeriale)
                    resp = MGMySocket.testSerial(hub.getSerial(), ConstantsGlobal.userId, hub.getPin(), comtype);
                else
                    resp = MGMySocket.testLocal(hub.getSerial(), ConstantsGlobal.userId, hub.getPin(), spinCom.getSelectedItemPosition() + 1, mindef, 1,activity);


                // Result 1 shows the success toast and sets testOk. Result 9 shows the
                // unsupported-device toast, and a null reply or any other code shows the test
                // error.
                if (resp != null && resp.result == 1) {
                    Functions.sendToastNormal(activity, getString(R.string.ok_Test868));
                    testOk = true;
                } else {
                    if (resp != null)
                        if (resp.result == 9) {
                            Functions.sendToastError(activity, getResources().getString(R.string.error_deviceUnsupported));
                        } else
                            Functions.sendToastError(activity, getString(R.string.error_Test));
                    else
                        Functions.sendToastError(activity, getString(R.string.error_Test));

                }
            }
        });
        tread.start();

    }

    /**
     * In demo mode no dialog or server call happens: the screen reports RESULT_OK and closes right
     * away.
     */
    public void deleteBtn(View view) {
        if (!ConstantsGlobal.demo)
            new AlertDialog.Builder(view.getContext())
                    .setTitle(getString(R.string.titleDeleteDispDialog))
                    .setMessage(getString(R.string.messageDeleteDispDialog))
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            new Thread(new Runnable() {
                                @Override public void run() {
                                    // Runs off the UI thread and uses the device id loaded in
                                    // onCreate, so this path applies only to existing devices.
                                    final Cmd.BaseResponseCommand resp = MGMySocket.deleteDev(hub.getSerial(), ConstantsGlobal.userId, hub.getPin(), dd.getIdDevice());
                                    runOnUiThread(new Runnable() {
                                        @Override public void run() {
                                            if (resp != null && resp.result == 1) {
                                                // The cached device list is updated only after the
                                                // hub confirms with result 1, so a failed delete
                                                // leaves the cache and the screen as they were.
                                                ExpandableListDataHubHome.removeDisp(hub.getSerial(), dd.getIdDevice());
                                                setResult(RESULT_OK, null);
                                                finish();
                                            } else {
                                                Functions.sendToastError(activity, getString(R.string.error_Delete433));
                                            }
                                        }
                                    });
                                }
                            }).start();
                            // The dialog closes at once while the delete request keeps running on
                            // its own thread.
                            dialog.dismiss();

                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create()
                    .show();


        else {
            Toast.makeText(activity, R.string.demoVersion, Toast.LENGTH_SHORT).show();
            setResult(RESULT_OK, null);
            finish();
        }
    }

}
