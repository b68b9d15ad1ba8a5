/*
 * An Android screen that creates or edits a hub's settings along with the customer contact, plant
 * and plant installation linked to it. In demo mode it works only on the in-memory hub list from
 * ExpandableListDataHubHome. Otherwise setUpInfoHub loads the hub's linked records from the local
 * SQLite database on a worker thread, and the address-book and plant pickers (request codes 15 and
 * 16) can replace them. The confirm button then runs validation, checkUTente,
 * saveInformationInstaller and finishSaveInfo in that order. The plantContact, plant and
 * plantInstallation fields are shared between worker threads and the UI thread; on save, a null
 * one is created and a non-null one is updated in place.
 */
package it.gread.installer.mybeninca.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import mellebex.benincaInstaller.R;

import it.gread.installer.mybeninca.List.ExpandableListDataHubHome;
import it.gread.installer.mybeninca.Pojo.HubObj;
import it.gread.installer.mybeninca.Pojo.Plant;
import it.gread.installer.mybeninca.Pojo.PlantContact;
import it.gread.installer.mybeninca.Pojo.PlantInstallation;
import it.gread.installer.mybeninca.Pojo.PlantWithInst;
import it.gread.installer.mybeninca.Utils.Constants;
import it.gread.installer.shell.Activity.Rubrica;
import it.gread.installer.shell.Database.SqliteDelegate;
import it.gread.installer.shell.RestConsumer.AsyncRestCheckEmail;
import it.gread.installer.shell.StaticStructureList.RubricaStructure;
import it.gread.installer.shell.Utils.ConstantsGlobal;
import it.gread.installer.shell.Utils.Functions;
import it.gread.installer.shell.Utils.Logger;
import it.gread.installer.shell.Utils.SavePreferences;
import it.gread.installer.shell.Utils.Validation;

import java.util.ArrayList;
import java.util.HashMap;

public class NewHubSettings extends BaseActivity {


    /**
     * PIN text shown when the screen opened, captured at the end of onCreate when the field is
     * non-empty.
     */
    String oldPin = null;
    /**
     * Static, so it is replaced each time an instance runs onCreate; the non-demo edit path reads
     * the stored PIN under the key serialHub + "PIN".
     */
    private static SavePreferences pref;
    String position = null;
    Handler handler;
    Context mcontext;
    Logger logger;
    /**
     * Set by the customer-name focus listener; the confirm button re-validates through
     * validateNameCustomer rather than reading this flag.
     */
    boolean nameOk = false;
    /**
     * Written by both the plant-name and installation-name focus listeners, so it reflects
     * whichever of the two fields lost focus last.
     */
    boolean addressOk = false;
    /**
     * Set to true only when a demo hub is opened for editing (a hub name extra is present); it
     * picks the confirm branch and the finishSaveInfo branch.
     */
    boolean settingState = false;
    Activity activity;
    ProgressDialog mWaitingDialog;
    TextView backicon, iconDelete, iconHome, iconInfo, iconPin,
            iconRubrica, checkOk, iconAddress, iconPhone, iconEmail, iconArrowSpinner;
    TextView etxtPin;
    Typeface custom_font;
    Typeface icon;
    EditText tedNomeHub, tedNomeCliente, tedPhone, tedEmail, tedPLINName, tedPLANName;
    Resources res;
    LinearLayout lyuserconctact, lyhubsetting, lyFwVer;
    TextView lblAction, lblFWver, lblBootVer;
    TextView btnRubrica, btnImpianto;
    String serialHub = "";
    /**
     * Local contact id returned by the address book (request 15); -1 means nothing has been
     * picked.
     */
    long selectedUserId = -1;
    long selectedInst = -1;
    /**
     * Local plant id returned by the plant picker (request 16); getDataImpFromDb loads only when
     * it is greater than 0.
     */
    long selectedImp = -1;
    Spinner spin;
    public boolean found;
    SqliteDelegate db;
    HubObj hub;
    /**
     * Result-extra keys the plant picker uses to return the chosen installation and plant ids to
     * onActivityResult.
     */
    public static final String INTENT_ID_INST = "intent_id_int";
    public static final String INTENT_ID_IMP = "intent_id_imp";
    /**
     * plantContact is the contact linked to this hub; tmpCtn holds an existing contact that
     * checkUTente found by the typed email.
     */
    PlantContact plantContact, tmpCtn;
    Plant plant;
    PlantInstallation plantInstallation;
    /**
     * Read from the launching intent; it selects the title and the installation type id, 2 when
     * true and 1 when false.
     */
    boolean isMg;
    String oldNameHub;
    String fuso;
    /**
     * The three create flags are captured before the save thread starts: a null record is created,
     * a non-null one is updated.
     */
    boolean createContact;
    boolean createPlant;
    boolean createPlantInst;
    /**
     * Guarded by synchronized(this) in saveInformationInstaller and never reset, so at most one
     * save runs per screen instance.
     */
    boolean saveStarted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // setUpGui must run before the spinner adapter is built because it assigns spin and
        // custom_font, which the adapter and listeners use.
        setContentView(R.layout.activity_new_hub_settings);

        activity = this;
        mcontext = getBaseContext();
        res = getResources();
        pref = new SavePreferences(this, getString(R.string.PrefsName));
        isMg = getIntent().getBooleanExtra(NewCompExpList.INTENT_ISMG, false);
        db = new SqliteDelegate(activity.getBaseContext());
        setUpGui();
        // The anonymous adapter applies the Avenir font both to the closed spinner row and to each
        // row of the dropdown.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.hub_categories_string)) {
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
        spin.setAdapter(adapter);

        spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The icon array is indexed with the same position as the category string array,
                // so the two resources must list items in the same order.
                iconHome.setText(getResources().getStringArray(R.array.hub_categories_icons)[position]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        backicon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        checkOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Four branches, chosen by demo mode and by whether an existing hub is being
                // edited.
                if (settingState && ConstantsGlobal.demo) {
                    if (!validateNameHub()) {
                        return;
                    }
                    Toast.makeText(activity, R.string.demoVersion, Toast.LENGTH_SHORT).show();
                    finish();
                } else if (!settingState && ConstantsGlobal.demo) {

                    // A new demo hub also needs a PIN; the && chain stops at the first failing
                    // check, so only that field shows its error.
                    if (validateNameHub() && validatePin() && validationEmail() && validatePhoneCustomer()) {
                        HashMap dataList = ExpandableListDataHubHome.getData();
                        HubObj hub = new HubObj();
                        hub.setNameHub(tedNomeHub.getText().toString());
                        // The serial is the hub count plus one, for example "4" when three hubs
                        // already exist.
                        hub.setSerial("" + (dataList.size() + 1));
                        hub.setDispositivi(new ArrayList<>());
                        hub.setIconHub(spin.getSelectedItemPosition());
                        hub.setPin(etxtPin.getText().toString());
                        hub.setPinVerified(true);
                        // Demo hubs get fixed firmware and boot version strings and are marked
                        // PIN-verified without any device check.
                        hub.setFw_ver("1000.1000.1000");
                        hub.setBoot_ver("1000.1000.1000");
                        ExpandableListDataHubHome.addHub(hub);
                        setResult(Activity.RESULT_OK, null);
                        finish();
                    }

                } else if (settingState && !ConstantsGlobal.demo) {

                    // The real-mode checks skip the PIN. Calling validationEmail here also starts
                    // a remote email check on each press, and a failed check stops the chain
                    // before later fields are checked.
                    if (validateNameHub() && validationEmail() && validatePhoneCustomer() && validateNameCustomer() && validateImpName() && validateInstName()) {
                        checkUTente();
                    }
                } else if (!settingState && !ConstantsGlobal.demo) {

                    // Same checks as the edit branch; both branches go on to checkUTente, which
                    // saves asynchronously.
                    if (validateNameHub() && validationEmail() && validatePhoneCustomer() && validateNameCustomer() && validateImpName() && validateInstName()) {
                        checkUTente();

                    }
                }
            }
        });
        tedNomeCliente.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Validation runs only when focus leaves the field, and the error is cleared only
                // by a later successful validate call.
                if (!hasFocus) {
                    if (tedNomeCliente.getText().toString().isEmpty()) {
                        String errorMessage = res.getString(R.string.errorEmpty);
                        tedNomeCliente.setError(errorMessage);
                        nameOk = false;
                    } else {
                        nameOk = true;
                    }
                }
            }
        });
        tedPLANName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (tedPLANName.getText().toString().isEmpty()) {
                        String errorMessage = res.getString(R.string.errorEmpty);
                        tedPLANName.setError(errorMessage);
                        addressOk = false;
                    } else {
                        addressOk = true;
                    }
                }
            }
        });
        tedPLINName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (tedPLINName.getText().toString().isEmpty()) {
                        String errorMessage = res.getString(R.string.errorEmpty);
                        tedPLINName.setError(errorMessage);
                        addressOk = false;
                    } else {
                        addressOk = true;
                    }
                }
            }
        });
        tedPhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    String tele = tedPhone.getText().toString();
                    // An empty phone is accepted; only a non-empty number that fails
                    // Validation.isValidPhone is flagged.
                    if (!tele.isEmpty()) {
                        if (!Validation.isValidPhone(tele)) {
                            String errorMessage = res.getString(R.string.errorPhone);
                            tedPhone.setError(errorMessage);
                        }
                    }
                }
            }
        });
        tedEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (!hasFocus) {

                    // Runs the full email check, including the remote request, each time the field
                    // loses focus.
                    validationEmail();
                }
            }
        });
        tedNomeHub.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (!hasFocus) {

                    validateNameHub();

                }
            }
        });
        tedNomeHub.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Clears any error before each edit so a stale "empty" marker does not stay while
                // the user types.
                tedNomeHub.setError(null);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        Intent in = getIntent();
        // A hub name extra marks a demo edit of an existing hub; without it the screen creates a
        // new demo hub.
        String hubname = in.getStringExtra("EXTRA_SESSION_HUBNAME");
        serialHub = getIntent().getStringExtra("EXTRA_SESSION_SERIALHUB");
        fuso = getIntent().getStringExtra("EXTRA_SESSION_FUSO");
        if (ConstantsGlobal.demo) {
            tedNomeHub.setFocusable(true);
            tedNomeHub.setFocusableInTouchMode(true);
            btnRubrica.setVisibility(View.GONE);
            btnImpianto.setVisibility(View.GONE);
            if (hubname != null) {
                tedNomeHub.setText(hubname);
                // The demo hub is found in the in-memory list by the serial extra and is then read
                // for its icon and PIN.
                HubObj hub = ExpandableListDataHubHome.getHub(serialHub);
                lblAction.setText(R.string.title_activity_hubsettings);
                spin.setSelection(hub.getIconHub());
                etxtPin.setText(hub.getPin());
                lyFwVer.setVisibility(View.VISIBLE);
                // Demo mode shows fixed version labels, firmware 1.0 and boot 1.2, instead of the
                // hub's stored values.
                String fw = getResources().getString(R.string.newhub_versioneFw) + ": 1.0";
                String bl = getResources().getString(R.string.newhub_versioneBl) + ": 1.2";

                lblFWver.setText(fw);
                lblBootVer.setText(bl);
                lblFWver.setVisibility(View.VISIBLE);
                lblBootVer.setVisibility(View.VISIBLE);
                settingState = true;
                oldNameHub = hubname;
                checkPermission(hub);
            } else {
                lblAction.setText(R.string.title_activity_hubsettingsNew);
                tedNomeHub.setFocusable(true);
                tedNomeHub.setFocusableInTouchMode(true);
                iconDelete.setVisibility(View.GONE);
            }
            // Demo mode hides the customer contact section, so only hub name, icon and PIN are
            // edited.
            lyuserconctact.setVisibility(View.GONE);
            lyhubsetting.setVisibility(View.VISIBLE);
            iconPin = (TextView) findViewById(R.id.iconPin);
            iconPin.setTypeface(icon);
        } else {
            // setUpInfoHub fills the fields from a worker thread, so they can still be empty when
            // onCreate reaches the checks below.
            setUpInfoHub();
            iconDelete.setVisibility(View.GONE);
            // The name field shows the serial in gray here, because setUpInfoHub writes the serial
            // into it.
            tedNomeHub.setTextColor(getResources().getColor(R.color.colorTextDisabled));
        }
        // Looked up for both modes; the edit path below dereferences it, so it assumes the serial
        // is present in the list.
        hub = ExpandableListDataHubHome.getHub(serialHub);
        if(settingState && !ConstantsGlobal.demo){

            tedNomeHub.setText(hub.getNameHub());
            etxtPin.setText(pref.getString(serialHub+"PIN"));
            spin.setSelection(hub.getIconHub());
            // An edit with no customer name, email or phone is refused: an error toast is shown
            // and the screen closes.
            if(tedNomeCliente.getText().toString().isEmpty() && tedEmail.getText().toString().isEmpty() && tedPhone.getText().toString().isEmpty()){
                Functions.sendToastError(activity, res.getString(R.string.newhub_message_userNotFound));
                finish();
            }
        }

        if (!etxtPin.getText().toString().isEmpty()) {
            oldPin = etxtPin.getText().toString();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Each validateX method sets the error marker on failure and clears it on success, so calling
     * one also refreshes the field's visual state.
     */
    private boolean validateInstName() {
        if (tedPLINName.getText().toString().isEmpty()) {
            String errorMessage = res.getString(R.string.errorEmpty);
            tedPLINName.setError(errorMessage);

            return false;
        } else {
            tedPLINName.setError(null);
        }

        return true;
    }

    /**
     * Checks only that the plant name is non-empty; there are no length or format rules.
     */
    private boolean validateImpName() {
        if (tedPLANName.getText().toString().isEmpty()) {
            String errorMessage = res.getString(R.string.errorEmpty);
            tedPLANName.setError(errorMessage);

            return false;
        } else {
            tedPLANName.setError(null);
        }

        return true;
    }

    private boolean validateNameHub() {
        if (tedNomeHub.getText().toString().isEmpty()) {
            String errorMessage = res.getString(R.string.errorEmpty);
            tedNomeHub.setError(errorMessage);

            return false;
        } else {
            tedNomeHub.setError(null);
        }

        return true;
    }

    /**
     * Used only in the demo new-hub branch.
     */
    private boolean validatePin() {
        if (etxtPin.getText().toString().isEmpty()) {
            String errorMessage = res.getString(R.string.errorEmpty);
            etxtPin.setError(errorMessage);
            return false;
        } else {
            etxtPin.setError(null);
        }

        return true;
    }

    private boolean validateNameCustomer() {
        if (tedNomeCliente.getText().toString().isEmpty()) {
            String errorMessage = res.getString(R.string.errorEmpty);
            tedNomeCliente.setError(errorMessage);

            return false;
        } else {
            tedNomeCliente.setError(null);
        }

        return true;
    }

    /**
     * An empty number counts as valid; a non-empty one must pass Validation.isValidPhone.
     */
    private boolean validatePhoneCustomer() {
        String tele = tedPhone.getText().toString();
        boolean result = true;
        if (!tele.isEmpty()) {
            if (!Validation.isValidPhone(tele)) {
                String errorMessage = res.getString(R.string.errorPhone);
                tedPhone.setError(errorMessage);
                result = false;
            }
        }

        if (result) {
            tedPhone.setError(null);
        }
        return result;
    }

    /**
     * The return value depends only on the local address book. It is true only when the address is
     * empty or well-formed and no book entry has it, it belongs to the linked contact, or no contact
     * is linked yet.
     */
    private boolean validationEmail() {
        String emailNew = tedEmail.getText().toString();
        boolean result = false;
        if (emailNew.isEmpty() || Validation.isValidEmail(emailNew)) {
            new AsyncRestCheckEmail(activity, tedEmail).execute(res.getString(R.string.uriWebService) +
                    res.getString(R.string.uri_CheckEmailCustomer) +
                    "?email=" +
                    Uri.encode(emailNew), null, "GET");

            // the address must not already belong to another contact in the address book
            if(RubricaStructure.getData(emailNew)==null || (plantContact != null && emailNew.equals(plantContact.getPLCN_Mail()))){
                tedEmail.setError(null);
                result = true;
            }else{
                tedEmail.setError(res.getString(R.string.newhub_message_emailFounded));
                // with no contact linked yet, saving asks whether to reuse the existing one
                result = plantContact == null;
            }
        } else {
            // A non-empty, malformed address fails before any lookup or remote call.
            String errorMessage = res.getString(R.string.errorEmail);
            tedEmail.setError(errorMessage);
        }
        return result;
    }

    /**
     * Context.getColor(int) exists only from API 23, so on older devices only the enabled state
     * changes and the text keeps its color.
     */
    private void disableView(View v) {
        v.setEnabled(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (v instanceof EditText) {
                ((EditText) v).setTextColor(getColor(R.color.colorTabDisabled));
            }
        }
    }

    /**
     * Mirror of disableView; from API 23 it also restores the primary text color.
     */
    private void enableView(View v) {
        v.setEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (v instanceof EditText) {
                ((EditText) v).setTextColor(getColor(R.color.colorPrimary));
            }
        }
    }

    /**
     * The serial goes into the name field at once; the database reads run on a worker thread and
     * UI changes are posted back with runOnUiThread.
     */
    private void setUpInfoHub() {
        tedNomeHub.setText(serialHub);
        new Thread(new Runnable() {
            @Override
            public void run() {

                // Looks up the plant and installation linked to this hub serial for the current
                // user; when nothing is found the contact fields stay empty.
                PlantWithInst plantWithInst = db.getPlantAndInstByHubSerial(serialHub, ConstantsGlobal.userId);
                if (plantWithInst != null) {
                    plantContact = db.getContatto(plantWithInst.getPLAN_PLCN_IdLocal());
                    plant = db.getPlant(plantWithInst.getPLAN_IdLocal());
                    plantInstallation = db.getPlantInst(plantWithInst.getPLIN_IdLocal());


                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A contact whose name ends with Constants.suffNotMio has all contact
                            // and plant fields locked.
                            if (plantContact != null && plantContact.getPLCN_NameProp() != null && plantContact.getPLCN_NameProp().endsWith(Constants.suffNotMio)) {
                                disableView(tedNomeCliente);
                                disableView(tedEmail);
                                disableView(tedPhone);
                                disableView(tedPLINName);
                                disableView(tedPLANName);
                            }

                            // The fields are filled only when all three records exist, and both
                            // picker buttons are hidden, so this hub's links cannot be changed
                            // here.
                            if (plant != null && plantInstallation != null && plantContact != null) {
                                btnImpianto.setVisibility(View.GONE);
                                btnRubrica.setVisibility(View.GONE);
                                tedPLANName.setText(plant.getPLAN_Name());
                                tedPLINName.setText(plantInstallation.getPLIN_Name());
                                tedEmail.setText(plantContact.getPLCN_Mail());
                                tedNomeCliente.setText(plantContact.getPLCN_NameProp());
                                tedPhone.setText(plantContact.getPLCN_Phone());
                                tedNomeCliente.setError(null);
                                tedPLANName.setError(null);
                                tedPLINName.setError(null);
                                tedEmail.setError(null);
                                tedPhone.setError(null);
                            }
                        }
                    });
                }


            }
        }).start();
    }


    /**
     * Called from the save worker thread, so it posts to the UI thread before touching the
     * activity; both paths return RESULT_OK.
     */
    public void finishSaveInfo() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (settingState) {
                    setResult(RESULT_OK);
                    finish();

                } else {
                    Functions.sendToastNormal(activity, res.getString(R.string.msg_saved));
                    setResult(RESULT_OK);
                    // A new hub also resets Constants.lastSerialClicked and shows a "saved" toast
                    // before closing.
                    Constants.lastSerialClicked="";
                    finish();
                }
            }
        });

    }


    /**
     * Runs on a worker thread. When no contact is linked, it looks for an existing contact with
     * the typed email and, if one is found, asks the user before saving.
     */
    private void checkUTente() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                tmpCtn = null;
                if (plantContact == null) {
                    // This lookup takes the email string, while setUpInfoHub and
                    // getDataContactFromDb use the local id overload.
                    tmpCtn = db.getContatto(tedEmail.getText().toString());
                }
                if (tmpCtn == null) {
                    saveInformationInstaller();
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);


                            builder.setMessage(getResources().getString(R.string.newhub_dialog_contactAlreadyExist));

                            // reuse the existing contact
                            builder.setPositiveButton(R.string.newhub_dialog_contactAlreadyExist_buttonUseIt, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Links the found contact, so saveInformationInstaller updates
                                    // it instead of creating a new one.
                                    plantContact = tmpCtn;
                                    saveInformationInstaller();
                                }
                            });

                            // create a new contact
                            builder.setNegativeButton(R.string.newhub_dialog_contactAlreadyExist_buttonCreateNew, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Leaves plantContact null, so a second contact with the same
                                    // email is created. If the dialog is dismissed, nothing is
                                    // saved and confirm can be pressed again.
                                    saveInformationInstaller();
                                }
                            });

                            builder.create().show();
                        }
                    });
                }
            }
        }).start();

    }

    private void saveInformationInstaller() {
        // The check-and-set is atomic, so a second call, for example from a double tap, returns
        // before starting another save.
        synchronized (this) {
            if (saveStarted) {
                return;
            }
            saveStarted = true;
        }

        createContact = plantContact == null;
        createPlant = plant == null;
        createPlantInst = plantInstallation == null;
        new Thread(new Runnable() {
            @Override
            public void run() {
                long phl;
                // A new contact gets server id -1 and is inserted below; an existing contact is
                // changed in place.
                if (createContact) {
                    plantContact = new PlantContact();
                    plantContact.setPLCN_Id(-1);
                }
                // Sync is 1 only when phone, email and name all match the stored contact. A new
                // contact starts with null fields, so the equals checks fail and its sync is
                // always 0.
                boolean moveAll = true;
                if (!tedPhone.getText().toString().equals(plantContact.getPLCN_Phone())) {
                    plantContact.setPLCN_Phone(tedPhone.getText().toString());
                    moveAll = false;
                }
                if (!tedEmail.getText().toString().equals(plantContact.getPLCN_Mail())) {
                    plantContact.setPLCN_Mail(tedEmail.getText().toString());
                    moveAll = false;
                }
                if (!tedNomeCliente.getText().toString().equals(plantContact.getPLCN_NameProp())) {

                    plantContact.setPLCN_NameProp(tedNomeCliente.getText().toString());
                    moveAll = false;
                }
                plantContact.setSync(moveAll ? 1 : 0);
                if (createContact) {
                    // phl carries the contact's local id into the plant link below, then is
                    // reassigned to the plant's local id for the installation link.
                    phl = db.saveCustomer(plantContact, 0);
                } else {
                    phl = plantContact.getPLCN_IdLocal();
                    // Only a changed contact is written; inside this branch the sync argument is
                    // always 0.
                    if (!moveAll)
                        db.updateCustomer(plantContact, moveAll ? 1 : 0, plantContact.getPLCN_Id());
                }


                if (createPlant) {
                    plant = new Plant();
                    plant.setPLAN_Name(tedPLANName.getText().toString());
                    plant.setPLAN_Id(-1);
                    // A new plant is linked to the contact through phl. An existing plant keeps
                    // its current contact link and only its name can change.
                    plant.setPLAN_PLCN_IdLocal(phl);
                    phl = db.savePlant(plant, 0);
                } else {
                    phl = plant.getPLAN_IdLocal();
                    if (!tedPLANName.getText().toString().equals(plant.getPLAN_Name())) {
                        plant.setSync(0);
                        plant.setPLAN_Name(tedPLANName.getText().toString());
                        db.updatePlant(plant);
                    }
                }


                boolean modified = false;
                if (createPlantInst) {
                    plantInstallation = new PlantInstallation();
                    // A new installation gets type 2 or 1 from isMg, this hub's serial, and the
                    // plant's local id as parent.
                    plantInstallation.setPLIN_PLIT_Id(isMg ? 2 : 1);
                    plantInstallation.setPLIN_PLAN_IdLocal(phl);
                    plantInstallation.setPLIN_Serial(serialHub);
                    plantInstallation.setPLIN_Name(tedPLINName.getText().toString());
                    plantInstallation.setPLIN_Id(-1);
                    db.savePlantInst(plantInstallation, 0);
                } else {
                    phl = plantInstallation.getPLIN_IdLocal();
                    // An existing installation with type id 3 is switched to 2 or 1 according to
                    // isMg, which marks it as modified.
                    if (plantInstallation.getPLIN_PLIT_Id() == 3) {
                        plantInstallation.setPLIN_PLIT_Id(isMg ? 2 : 1);
                        modified = true;
                    }
                    if (!tedPLINName.getText().toString().equals(plantInstallation.getPLIN_Name())) {
                        plantInstallation.setPLIN_Name(tedPLINName.getText().toString());
                        modified = true;
                    }
                    // Rebinds an existing installation to this hub if it was linked to a different
                    // serial.
                    if (!serialHub.equals(plantInstallation.getPLIN_Serial())) {
                        plantInstallation.setPLIN_Serial(serialHub);
                        modified = true;
                    }
                    // The installation is written, with sync 0, only when one of the three checks
                    // above changed it.
                    if (modified) {
                        plantInstallation.setSync(0);
                        db.updatePlantInst(plantInstallation);
                    }
                }
                // Runs whatever the database calls returned, so the screen always closes with
                // RESULT_OK once a save thread has started.
                finishSaveInfo();
            }
        }).start();

    }

    /**
     * Loads the plant and installation chosen in the picker on a worker thread; it does nothing
     * when no plant id greater than 0 was returned.
     */
    private void getDataImpFromDb() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (selectedImp > 0) {
                    plant = db.getPlant(selectedImp);
                    plantInstallation = db.getPlantInst(selectedInst);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tedPLANName.setText("");
                            tedPLINName.setText("");
                            tedPLANName.setText(plant.getPLAN_Name());
                            // Without an installation the name field is cleared and left editable,
                            // so save will create a new installation under the chosen plant.
                            if (plantInstallation != null) {
                                tedPLINName.setText(plantInstallation.getPLIN_Name());
                                // The installation name stays locked only when the linked
                                // contact's name ends with Constants.suffNotMio.
                                if (plantContact == null || plantContact.getPLCN_NameProp() == null || !plantContact.getPLCN_NameProp().endsWith(Constants.suffNotMio)) {
                                    enableView(tedPLINName);
                                } else {
                                    disableView(tedPLINName);
                                }
                            } else {
                                enableView(tedPLINName);
                            }

                        }
                    });
                }
            }
        }).start();

    }

    private void getDataContactFromDb() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Choosing the contact that is already linked changes nothing, so the current
                // plant and installation stay linked.
                if(plantContact!= null && plantContact.getPLCN_IdLocal()==selectedUserId){
                } else {

                    plantContact = db.getContatto(selectedUserId);
                    // A different contact drops the linked plant and installation, so save creates
                    // new ones unless the plant picker is used afterwards.
                    plant = null;
                    plantInstallation = null;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tedPLANName.setText("");
                            tedPLINName.setText("");
                            tedEmail.setText(plantContact.getPLCN_Mail());
                            tedNomeCliente.setText(plantContact.getPLCN_NameProp());

                            tedPhone.setText(plantContact.getPLCN_Phone());
                            tedNomeCliente.setError(null);
                            tedEmail.setError(null);
                            tedPhone.setError(null);
                            // Unlocks every field for an ordinary contact; for a contact marked
                            // with Constants.suffNotMio it locks all fields except the
                            // installation name, which keeps its current state.
                            if (plantContact == null || plantContact.getPLCN_NameProp() == null || !plantContact.getPLCN_NameProp().endsWith(Constants.suffNotMio)) {
                                enableView(tedNomeCliente);
                                enableView(tedEmail);
                                enableView(tedPhone);
                                enableView(tedPLANName);
                                enableView(tedPLINName);
                            } else {
                                disableView(tedNomeCliente);
                                disableView(tedEmail);
                                disableView(tedPhone);
                                disableView(tedPLANName);
                            }
                        }
                    });
                }
            }
        }).start();

    }

    /**
     * Opens the address book in contact-pick mode with its add button hidden; the choice comes
     * back in onActivityResult under request code 15.
     */
    public void getUsers(View view) {
        Intent i = new Intent(activity, Rubrica.class);
        i.putExtra("intent_contact", true);
        i.putExtra(Rubrica.INTENT_HIDE_PLUS, true);
        activity.startActivityForResult(i, 15);
    }

    public void getImpianti(View view) {
        // The plant picker needs a linked contact with a local id of at least 0 and filters by
        // that contact and by installation type 2 or 1.
        if (plantContact != null && plantContact.getPLCN_IdLocal() >= 0) {


            Intent i = new Intent(activity, ImpInstActivity.class);
            i.putExtra("intent_ret_impinst", true);
            i.putExtra("EXTRA_SESSION_IDCUSTOMER", plantContact.getPLCN_IdLocal());
            i.putExtra("EXTRA_SESSION_IDTYPE", isMg ? 2 : 1);
            activity.startActivityForResult(i, 16);
        } else {
            Functions.sendToastError(this, getResources().getString(R.string.error_OpenPlantList));
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // resultCode is not checked. A cancelled picker usually returns null data, and the
        // NullPointerException is swallowed by the catch, so the current selection stays.
        if (requestCode == 15) {
            try {
                selectedUserId = data.getLongExtra("EXTRA_SESSION_IDCUSTOMER", -1);
                getDataContactFromDb();
            } catch (Exception e) {
            }

        }
        if (requestCode == 16) {
            try {
                // A missing extra reads as -1, and getDataImpFromDb then skips loading because the
                // plant id is not above 0.
                selectedInst = data.getLongExtra(INTENT_ID_INST, -1);
                selectedImp = data.getLongExtra(INTENT_ID_IMP, -1);
                getDataImpFromDb();
            } catch (Exception e) {
            }

        }

    }

    private void checkPermission(HubObj currHub) {

        // Hub types 0, 1 and 2 all make the PIN and name fields focusable; any other type leaves
        // their focus settings unchanged.
        if (currHub.getTypeHub() == 0) {

            etxtPin.setFocusable(true);
            etxtPin.setFocusableInTouchMode(true);

            tedNomeHub.setFocusable(true);
            tedNomeHub.setFocusableInTouchMode(true);

        } else if (currHub.getTypeHub() == 1) {
            etxtPin.setFocusable(true);
            etxtPin.setFocusableInTouchMode(true);

            tedNomeHub.setFocusable(true);
            tedNomeHub.setFocusableInTouchMode(true);
        } else if (currHub.getTypeHub() == 2) {

            etxtPin.setFocusable(true);
            etxtPin.setFocusableInTouchMode(true);

            tedNomeHub.setFocusable(true);
            tedNomeHub.setFocusableInTouchMode(true);
        }

    }

    private void setUpGui() {
        ActionBar actionbar = getSupportActionBar();
        // Replaces the standard action bar with a custom layout on a black background; lblAction
        // is its title view.
        actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionbar.setCustomView(R.layout.actionbar);
        actionbar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));
        lblAction = (TextView) findViewById(R.id.action_bar_title);
        // The title chosen here is set again in onCreate when a demo hub is created or edited.
        if (isMg) {
            lblAction.setText(getResources().getString(R.string.title_activity_hubsettingsNewproUP));
        } else {
            lblAction.setText(getResources().getString(R.string.title_activity_hubsettingsNew));
        }
        spin = (Spinner) findViewById(R.id.spinner2);
        iconHome = (TextView) findViewById(R.id.iconHub);
        iconInfo = (TextView) findViewById(R.id.iconNomeHub);
        iconRubrica = (TextView) findViewById(R.id.iconRubCliente);
        iconAddress = (TextView) findViewById(R.id.iconIndirizzo);
        iconPhone = (TextView) findViewById(R.id.iconPhone);
        iconEmail = (TextView) findViewById(R.id.iconEmailUser);
        iconArrowSpinner = (TextView) findViewById(R.id.arrowSpinner);
        iconDelete = (TextView) findViewById(R.id.iconDelete);
        etxtPin = (TextView) findViewById(R.id.etxtPin);
        btnRubrica = (TextView) findViewById(R.id.btnRubrica);
        btnImpianto = (TextView) findViewById(R.id.btnImpianto);
        checkOk = (TextView) findViewById(R.id.checkOk);
        checkOk.setVisibility(View.VISIBLE);
        backicon = (TextView) findViewById(R.id.back);
        lyFwVer = (LinearLayout) findViewById(R.id.lyhubsettingfwv);
        lblFWver = (TextView) findViewById(R.id.lblFwVer);
        lblBootVer = (TextView) findViewById(R.id.lblBootVer);

        tedNomeHub = (EditText) findViewById(R.id.txtName);
        tedNomeCliente = (EditText) findViewById(R.id.etxtNomeCliente);
        tedPhone = (EditText) findViewById(R.id.etxtPhone);
        tedEmail = (EditText) findViewById(R.id.etxtEmailUser);
        tedPLINName = (EditText) findViewById(R.id.etxtPLINName);
        tedPLANName = (EditText) findViewById(R.id.etxtPLANName);
        lyuserconctact = (LinearLayout) findViewById(R.id.lyuserconctact);
        lyhubsetting = (LinearLayout) findViewById(R.id.lyhubsetting);

        // Icon views draw glyphs from the Font Awesome font in assets, and text fields use the
        // Avenir font loaded just below.
        icon = Typeface.createFromAsset(getAssets(), "fonts/fontawesome-webfont.ttf");
        iconHome.setTypeface(icon);
        iconInfo.setTypeface(icon);
        iconRubrica.setTypeface(icon);
        iconAddress.setTypeface(icon);
        iconPhone.setTypeface(icon);
        iconEmail.setTypeface(icon);
        iconArrowSpinner.setTypeface(icon);
        checkOk.setTypeface(icon);
        backicon.setTypeface(icon);
        iconDelete.setTypeface(icon);
        btnRubrica.setTypeface(icon);
        btnImpianto.setTypeface(icon);
        ((TextView) findViewById(R.id.iconPLINName)).setTypeface(icon);

        custom_font = Typeface.createFromAsset(getAssets(), "fonts/AvenirNextRegular.ttf");

        tedNomeHub.setTypeface(custom_font);
        tedNomeCliente.setTypeface(custom_font);
        tedPhone.setTypeface(custom_font);
        tedEmail.setTypeface(custom_font);
        tedPLANName.setTypeface(custom_font);
        tedPLINName.setTypeface(custom_font);
        lblAction.setTypeface(custom_font);
        etxtPin.setTypeface(custom_font);
        lblFWver.setTypeface(custom_font);
        lblBootVer.setTypeface(custom_font);

        // The category spinner is disabled, so the user cannot change it here; the icon changes
        // only through programmatic setSelection calls.
        spin.setEnabled(false);
    }
}
