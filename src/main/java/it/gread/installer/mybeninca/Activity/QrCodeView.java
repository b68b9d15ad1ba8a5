/*
 * Lets the user type or scan a hub serial, join that hub's Wi-Fi network and query it before
 * opening its settings screen. The text watcher on the serial field enables the confirm button,
 * and scanner results (request 5) fill the same field. Confirm picks one of two flows by isMg:
 * connectToProUp talks through MGMySocket, and connectToHoop talks through MySocket. Each flow
 * checks that the reported serial matches the typed one, shows a PIN dialog when the hub reports
 * state 2, then reads the device list, writes a log record and starts NewHubSettings for request
 * 7. Data is shared through static Constants fields (pin, ip, port, serialToSetUp,
 * lastSerialClicked) and the inherited toConnSid.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import mellebex.benincaInstaller.R;

import it.gread.installer.mybeninca.Activity.MiniGW.ConnectWifiActivity;
import it.gread.installer.mybeninca.Activity.MiniGW.MGAuth;
import it.gread.installer.mybeninca.Activity.MiniGW.TabActivity;
import it.gread.installer.mybeninca.Commands.Cmd;
import it.gread.installer.mybeninca.Commands.MGCmd;
import it.gread.installer.mybeninca.Commands.MGMySocket;
import it.gread.installer.mybeninca.Commands.MySocket;
import it.gread.installer.mybeninca.Commands.Protocols;
import it.gread.installer.mybeninca.Pojo.LogsObj;
import it.gread.installer.mybeninca.Pojo.PlantContact;
import it.gread.installer.mybeninca.Utils.Constants;
import it.gread.installer.mybeninca.Utils.UtilFunctions;
import it.gread.installer.shell.Database.SqliteDelegate;
import it.gread.installer.shell.Utils.ConstantsGlobal;
import it.gread.installer.shell.Utils.Functions;
import it.gread.installer.shell.Utils.Logger;
import it.gread.installer.shell.Utils.SavePreferences;

import java.util.Date;

/**
 * Both connection flows set the inherited toConnSid just before calling the inherited
 * connectToWifi with a Runnable that does the hub query.
 */
public class QrCodeView extends ConnectWifiActivity {

    TextView lblAction;
    TextView backicon;
    EditText inputSeriale;
    TextView btnConferma;
    TextView btnReadQrcode, iconSeriale;
    Typeface icon;
    Activity activity;
    /**
     * True while the serial field holds text or right after a scan; only the non-isMg confirm flow
     * checks it.
     */
    boolean confirmActive = false;
    /**
     * Both flags come from the launching intent and default to false; goToBoot is only forwarded
     * to TabActivity.
     */
    private boolean isMg;
    private boolean goToBoot;
    /**
     * Static, but rebuilt on every onCreate; holds each serial's PIN under the key "<SERIAL
     * uppercased>PIN" and the last serial set up.
     */
    private static SavePreferences pref;

    Button btnQrc;
    /**
     * Extra key for fromHome: when true the proUP flow queries the hub, otherwise it jumps
     * straight to TabActivity.
     */
    public static String INTENT_FROMHOME = "fromhome";
    boolean fromHome;
    Resources res;
    Logger logger;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_qr_code_view);

        // Extras must be read before setUpGui, because setUpGui chooses the title from isMg.
        isMg = this.getIntent().getBooleanExtra(NewCompExpList.INTENT_ISMG, false);
        goToBoot = this.getIntent().getBooleanExtra(NewCompExpList.INTENT_GOTOBOOT, false);
        fromHome = this.getIntent().getBooleanExtra(INTENT_FROMHOME, false);
        activity = this;
        res = getResources();
        pref = new SavePreferences(this, getString(R.string.PrefsName));
        // Binds every view field, so it has to run before any listener below is attached.
        setUpGui();

        // The isMg case swaps the illustration shown on the screen.
        if (isMg){
            findViewById(R.id.imgToShow).setVisibility(View.GONE);
            findViewById(R.id.imgToShowProUp).setVisibility(View.VISIBLE);
        }

        btnConferma.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The isMg path ignores confirmActive; connectToProUp does its own empty-text
                // check instead. Demo mode skips the hardware and opens Wireless under request 7,
                // the same code that onActivityResult watches.
                if (isMg){

                    if (ConstantsGlobal.demo) {
                        Intent goToAddHub = new Intent(QrCodeView.this, Wireless.class);
                        startActivityForResult(goToAddHub ,7);
                    }else connectToProUp();

                }else{
                    // Taps are ignored until the field has text, so an empty serial never starts a
                    // HOOP connection.
                    if (confirmActive) {
                        if (ConstantsGlobal.demo) {
                            Intent goToAddHub = new Intent(QrCodeView.this, Wireless.class);
                            startActivityForResult(goToAddHub, 7);
                        } else connectToHoop();
                    }
                }
            }
        });

        // Opens the scanner under request 5; the scanned text comes back through onActivityResult.
        btnReadQrcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent goToQrCode = new Intent(QrCodeView.this, QrCodeScanner.class);
                startActivityForResult(goToQrCode, 5);
            }
        });

        backicon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Second scan button with the same request code, so both scan buttons feed the same result
        // handling.
        btnQrc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent goToQrCode = new Intent(QrCodeView.this, QrCodeScanner.class);
                startActivityForResult(goToQrCode, 5);
            }
        });

        // Runs the proUP flow directly, whatever isMg and demo mode are set to.
        Button btnConnAp = (Button)findViewById(R.id.btnConnAp);
        btnConnAp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                connectToProUp();
            }
        });

        inputSeriale.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Tests the whole field rather than the change, so clearing it disables confirm
                // and any character enables it.
                if (inputSeriale.getText().length() == 0) {
                    deactiveConfirm();
                } else {
                    activeConfirm();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        Button btnAsk = findViewById(R.id.btnAskAuth);
        btnAsk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent goToAuth = new Intent(activity, MGAuth.class);
                // The serial is passed in upper case under the extra "serialint", whatever case
                // was typed.
                goToAuth.putExtra("serialint", inputSeriale.getText().toString().toUpperCase());
                activity.startActivity(goToAuth);
            }
        });
    }

    /**
     * The network name uses the raw text, so typing "ab12" gives "HOOP_ab12" (no upper-casing,
     * unlike the proUP flow).
     */
    private void connectToHoop() {
        toConnSid = "HOOP_" + inputSeriale.getText().toString();
        connectToWifi(new Runnable() {
            @Override
            public void run() {
                // Queries the hub with -1 and the global pin, ip and port; a null result or null
                // serial falls through to the socket error toast.
                Cmd.RInfo info = MySocket.getInfo(inputSeriale.getText().toString(), -1, Constants.pin, Constants.ip, Constants.port);
                if (info != null && info.seriale != null) {
                    // This comparison is case-sensitive, so "ab12" typed against a hub reporting
                    // "AB12" fails with the mismatch toast.
                    if (info.seriale.equals(inputSeriale.getText().toString())) {//controllo sull'effettiva correttezza del seriale
                        Constants.serialToSetUp = info.seriale;
                        if (info.state == 2) {//pin required
                            confirmPin(info, activity);
                        } else {//hub ok
                            // Stores an empty PIN for a hub that needs none; for serial "ab12" the
                            // key is "AB12PIN".
                            pref.save(inputSeriale.getText().toString().toUpperCase() + "PIN", "");
                            Constants.lastSerialClicked = info.seriale;
                            // Passes null as the third argument; loadHub picks which object
                            // reaches readDevList by testing the serial with UtilFunctions.isMG.
                            loadHub(info.seriale, info, null);
                            saveLog(info);
                        }
                    } else {
                        Functions.sendToastNormal(QrCodeView.this, getResources().getString(R.string.qrcode_message_errorSerialNotEqual));
                        logger.addRecordToLog(new Date().toString() + " - QRCodeView, seriale non corrispondente");
                    }
                } else {
                    Functions.sendToastNormal(QrCodeView.this, getResources().getString(R.string.error_Socket));
                    logger.addRecordToLog(new Date().toString() + " - QRCodeView, info = null");
                }
            }
        });
    }


    private void connectToProUp() {

        // An empty field stops here with no message.
        if (inputSeriale.getText().toString().isEmpty()) {
            return;
        }

        // Only the exact lowercase "minigw" is used as the network name unchanged; "ab12" becomes
        // "proUP_AB12".
        if (inputSeriale.getText().toString().equals("minigw"))
            toConnSid = "minigw";
        else
            toConnSid = "proUP_" + inputSeriale.getText().toString().toUpperCase();
        connectToWifi(new Runnable() {
            @Override
            public void run() {
                // Returns without a toast, so the user gets no message from this screen when the
                // connection flag is set.
                if (Functions.errorcollegamento)//se ho problemi di collegamento wifi
                    return;
                // The rest goes to the UI thread because it shows dialogs and toasts and starts
                // activities.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (fromHome) {//recupero la lista device
                            MGCmd.Info info = MGMySocket.getInfo();
                            if (info != null && info.seriale != null) {
                                // Both sides are upper-cased, so a hub reporting "AB12" matches a
                                // typed "ab12".
                                if (info.seriale.toUpperCase().equals(inputSeriale.getText().toString().toUpperCase())) {//controllo sull'effettiva correttezza del seriale
                                    Constants.serialToSetUp = info.seriale;
                                    if (info.state == 2) {//pin required
                                        confirmPin(info, activity);
                                    } else {//hub ok
                                        pref.save(inputSeriale.getText().toString().toUpperCase() + "PIN", "");
                                        Constants.lastSerialClicked = info.seriale;
                                        // The one-argument loadHub does not store the lastSerial
                                        // preference, unlike the HOOP flow.
                                        loadHub(info);
                                        saveLog(info);
                                    }

                                } else {
                                    Functions.sendToastNormal(QrCodeView.this, getResources().getString(R.string.qrcode_message_errorSerialNotEqual));
                                    logger.addRecordToLog(new Date().toString() + " - QRCodeView, seriale non corrispondente");
                                }
                            } else {
                                Functions.sendToastNormal(QrCodeView.this, getResources().getString(R.string.error_Socket));
                                logger.addRecordToLog(new Date().toString() + " - QRCodeView, info = null");
                            }
                        } else {//vado alla home esistente
                            // When not launched from home, no query is made: TabActivity opens
                            // with goToBoot and this screen closes, so Back will not return here.
                            Intent mgDetail = new Intent(activity, TabActivity.class);
                            mgDetail.putExtra(NewCompExpList.INTENT_GOTOBOOT, goToBoot);
                            activity.startActivity(mgDetail);
                            activity.finish();
                        }
                    }
                });
            }
        });
    }

    /**
     * Looks up the current user's contact for the hub serial and returns its id, or -1 when there
     * is none.
     */
    private long inRubrica(String serial) {
        SqliteDelegate delegate = new SqliteDelegate(activity);
        PlantContact pc = delegate.getContactByHubSerial(serial, ConstantsGlobal.userId);

        return pc == null ? -1 : pc.getPLCN_Id();
    }


    /**
     * Pin, device list and settings screen all use Constants.pin, so callers must set that PIN
     * before calling this.
     */
    private void loadHub(String serial, Cmd.RInfo info, MGCmd.Info mgOnject) {
        if (UtilFunctions.isMG(serial))
            Protocols.readDevList(mgOnject, Constants.pin);
        else
            Protocols.readDevList(info, Constants.pin);
        // Saves the serial that the caller put in Constants.serialToSetUp just before.
        pref.save(res.getString(R.string.lastSerial), Constants.serialToSetUp);
        goToHubSettings(serial, null);
    }

    /**
     * Uses the hub's own reported serial, not the typed text, for the settings screen.
     */
    private void loadHub(MGCmd.Info info) {
        Protocols.readDevList(info, Constants.pin);
        goToHubSettings(info.seriale, null);
    }




    /**
     * Modal PIN prompt for the HOOP flow; setCancelable(false) means only the two buttons close
     * it.
     */
    private void confirmPin(final Cmd.RInfo info, final Activity activity) {
        LayoutInflater li = LayoutInflater.from(activity);
        View promptsView = li.inflate(R.layout.dialog_pin_confirm, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        alertDialogBuilder.setView(promptsView);

        final EditText pinCode = (EditText) promptsView.findViewById(R.id.etxtPin);
        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // An empty or missing PIN skips the check entirely, so no socket
                                // call is made.
                                if (pinCode != null && pinCode.getText() != null && !pinCode.getText().toString().isEmpty()) {
                                    // Result codes: 2 means wrong PIN, 8 means hub blocked, 1
                                    // means accepted; any other value just closes the dialog with
                                    // no message.
                                    Integer pinCode1 = MySocket.checkPin(-1, pinCode.getText().toString(), Constants.ip, Constants.port);
                                    if (pinCode1 == 2)
                                        Functions.sendToastError(activity, getResources().getString(R.string.error_PinError));
                                    else if (pinCode1 == 8)
                                        Functions.sendToastError(activity, getResources().getString(R.string.error_HubBLocked));//Hub blocked
                                    else if (pinCode1 == 1) {
                                        // The PIN is saved per serial and copied into
                                        // Constants.pin before loadHub, because loadHub sends
                                        // Constants.pin to readDevList.
                                        pref.save(inputSeriale.getText().toString().toUpperCase() + "PIN", pinCode.getText().toString());
                                        Constants.pin = pinCode.getText().toString();
                                        loadHub(info.seriale, info, null);
                                        Functions.sendToastNormal(activity, res.getString(R.string.add_hub_ok));
                                        saveLog(info);
                                    }
                                    dialog.cancel();
                                }
                            }
                        })
                .setNegativeButton("Close",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        }).setTitle(res.getString(R.string.title_popUp_pinRequest));
        TextView iconAdditivoLiquido = (TextView) promptsView.findViewById(R.id.txVIconLock);
        // Uses the icon typeface loaded in setUpGui, so this dialog can only open after setUpGui
        // has run.
        iconAdditivoLiquido.setTypeface(icon);
        AlertDialog alert = alertDialogBuilder.create();
        alert.show();
        // Sized after show() so the wrap-content size applies to the shown window.
        alert.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Same dialog as the HOOP version, but the PIN is checked through MGMySocket with the current
     * user id, and success uses the one-argument loadHub.
     */
    private void confirmPin(MGCmd.Info info, Activity activity) {
        LayoutInflater li = LayoutInflater.from(activity);
        View promptsView = li.inflate(R.layout.dialog_pin_confirm, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        alertDialogBuilder.setView(promptsView);

        final EditText pinCode = (EditText) promptsView.findViewById(R.id.etxtPin);
        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                if (pinCode != null && pinCode.getText() != null && !pinCode.getText().toString().isEmpty()) {

                                    // Read with the same meanings as the HOOP dialog: 2 wrong PIN,
                                    // 8 blocked, 1 accepted.
                                    Integer pinCode1 = MGMySocket.checkPin(ConstantsGlobal.userId, pinCode.getText().toString());
                                    if (pinCode1 == 2)
                                        Functions.sendToastError(activity, getResources().getString(R.string.error_PinError));
                                    else if (pinCode1 == 8)
                                        Functions.sendToastError(activity, getResources().getString(R.string.error_HubBLocked));//Hub blocked
                                    else if (pinCode1 == 1) {
                                        pref.save(inputSeriale.getText().toString().toUpperCase() + "PIN", pinCode.getText().toString());
                                        Constants.pin = pinCode.getText().toString();
                                        loadHub(info);
                                        Functions.sendToastNormal(activity, res.getString(R.string.add_hub_ok));
                                        saveLog(info);
                                    }
                                    dialog.cancel();
                                }
                            }
                        })
                .setNegativeButton("Close",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        }).setTitle(res.getString(R.string.title_popUp_pinRequest));
        TextView iconAdditivoLiquido = (TextView) promptsView.findViewById(R.id.txVIconLock);
        iconAdditivoLiquido.setTypeface(icon);
        AlertDialog alert = alertDialogBuilder.create();
        alert.show();
        alert.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Writes a type-11 log row for a proUP hub; the serial gets an "MG" prefix only if it lacks
     * one, so "1234" is stored as "MG1234" and "MG1234" stays as it is.
     */
    private void saveLog(MGCmd.Info info) {
        LogsObj log = new LogsObj();
        log.setType(info.type);
        log.setTypeLog(11);
        log.setFirmware(info.versione);
        log.setHubName(info.name);
        if (info.seriale.startsWith("MG"))
            log.setSerial(info.seriale);
        else
            log.setSerial("MG" + info.seriale);
        log.setState(info.state);
        // The debug line prints only when the save reports success and ConstantsGlobal._LOG is on;
        // a failed save is silent.
        if (new SqliteDelegate(activity).saveLogs(log)) {
            if (ConstantsGlobal._LOG)
                Log.d("beninca", "Log saved");
        }
    }

    /**
     * Same type-11 record for a HOOP hub, with the serial stored exactly as the hub reported it.
     */
    private void saveLog(Cmd.RInfo info) {
        LogsObj log = new LogsObj();
        log.setType(info.type);
        log.setTypeLog(11);
        log.setFirmware(info.versione);
        log.setHubName(info.name);
        log.setSerial(info.seriale);
        log.setState(info.state);
        if (new SqliteDelegate(activity).saveLogs(log)) {
            if (ConstantsGlobal._LOG)
                Log.d("beninca", "Log saved");
        }
    }

    @Override
    protected void onActivityResult(int requestCode,int resultCode,Intent intent) {
        // The result code is not checked for scans; a null intent or an empty scan leaves the
        // field as it was.
        if(requestCode == 5)
        {
            String scanResult = intent != null ? intent.getStringExtra("QRCODE_RESULT") : null;
            if (scanResult != null && !scanResult.isEmpty()){
                // setText also fires the text watcher, so the confirm button turns on before
                // activeConfirm runs again.
                inputSeriale.setText(scanResult);
                activeConfirm();
            }

        }
        // Request 7 covers both Wireless and NewHubSettings; RESULT_OK from either is passed back
        // to this screen's caller, and this screen closes.
        if(requestCode == 7 && resultCode == RESULT_OK)	{
            setResult(RESULT_OK, null);
            finish();
        }
    }

    /**
     * Each extra is added only when it is non-null; every call here passes a null name, so only
     * the serial and isMg are sent.
     */
    private void goToHubSettings(String serialHub, String extraHubName) {
        Intent goHubSett = new Intent(QrCodeView.this, NewHubSettings.class);
        if (serialHub!=null)
            goHubSett.putExtra("EXTRA_SESSION_SERIALHUB", serialHub);
        if (extraHubName!=null)
            goHubSett.putExtra("EXTRA_SESSION_HUBNAME", extraHubName);
        goHubSett.putExtra(NewCompExpList.INTENT_ISMG, isMg);
        startActivityForResult(goHubSett, 7);
    }


    // settings ui
    private void setUpGui() {
        // Sets up the custom action bar view that holds the title and back views found below.
        ActionBar bar = getSupportActionBar();
        bar.setHomeButtonEnabled(true);
        bar.setDisplayHomeAsUpEnabled(true);
        bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        bar.setCustomView(R.layout.actionbar);
        bar.setHomeAsUpIndicator(R.drawable.arrowbackbeninca);
        bar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));

        lblAction = (TextView) findViewById(R.id.action_bar_title);
        lblAction.setText(R.string.title_activity_qrcode);
        // Set after the default title, so isMg replaces it.
        if (isMg)
            lblAction.setText(R.string.title_activity_qrcode_mg);

        backicon = (TextView) findViewById(R.id.back);

        // Text views use the Avenir font, and the icon views use the Font Awesome font for their
        // glyphs.
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/AvenirNextRegular.ttf");
        icon = Typeface.createFromAsset(getAssets(),
                "fonts/fontawesome-webfont.ttf");

        iconSeriale = (TextView) findViewById(R.id.iconSeriale);
        inputSeriale = (EditText) findViewById(R.id.editSeriale);

        btnConferma = (TextView) findViewById(R.id.btnSeriale);
        btnReadQrcode = (TextView) findViewById(R.id.btnReadQrcode);

        iconSeriale.setTypeface(icon);
        backicon.setTypeface(icon);
        inputSeriale.setTypeface(tf);
        btnConferma.setTypeface(tf);
        lblAction.setTypeface(tf);
        btnReadQrcode.setTypeface(tf);


        // This scan button gets no custom font, unlike the other buttons.
        btnQrc = (Button)findViewById(R.id.btnQrc);
    }

    /**
     * Gives the confirm button its normal look and opens the confirmActive gate used by the HOOP
     * flow.
     */
    private void activeConfirm() {
        btnConferma.setBackgroundResource(R.drawable.btn_selector);
        btnConferma.setTextColor(res.getColor(R.color.colorBlackBeninca));
        confirmActive = true;
    }

    /**
     * Greys the confirm button out and closes the gate; only the text watcher calls this.
     */
    private void deactiveConfirm() {
        btnConferma.setBackgroundColor(res.getColor(R.color.colorDisabled));
        btnConferma.setTextColor(res.getColor(R.color.colorTextDisabled));
        confirmActive = false;
    }
}
