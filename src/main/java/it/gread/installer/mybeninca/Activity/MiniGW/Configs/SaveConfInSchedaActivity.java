/*
 * Pushes a saved configuration onto a connected gateway board. Menu lines and telephone lines come
 * either from a file under the app's ConfDir folder or, when a radio-list id is passed in, from a
 * web service, and are then written one at a time with "008D" commands. Each command goes through
 * the bridge URL via ThreadMG when TabActivity.miniGW is online, otherwise straight over
 * MGMySocket, and every reply reaches a matching parse method that picks the next step. The chain
 * runs: capacity check, optional overwrite prompt, "0007" check against the file's cmd7 line and
 * menu writes, optional wipe of stored entries with a polled two-step "0086" exchange, then
 * telephone writes, ending in fineSetConf or errorConf. Progress lives in shared fields (nmenu,
 * ntel, times, time2 and the 86 codes), so the steps rely on running one after another rather than
 * in parallel.
 */
package it.gread.installer.mybeninca.Activity.MiniGW.Configs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import mellebex.benincaInstaller.R;

import it.gread.installer.mybeninca.Activity.MiniGW.ConnectWifiActivity;
import it.gread.installer.mybeninca.Activity.MiniGW.TabActivity;
import it.gread.installer.mybeninca.Commands.MGMySocket;
import it.gread.installer.mybeninca.Pojo.MGConfig;
import it.gread.installer.mybeninca.Pojo.MiniGWCmd;
import it.gread.installer.mybeninca.Pojo.Response;
import it.gread.installer.mybeninca.Utils.Constants;
import it.gread.installer.shell.RestConsumer.ThreadGenealWebApi;
import it.gread.installer.shell.RestConsumer.ThreadMG;
import it.gread.installer.shell.Utils.ConstantsGlobal;
import it.gread.installer.shell.Utils.Functions;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs in one of two modes chosen by the fromListaRadio extra. Local mode restores the file named
 * by the MGConfig extra and stays open afterwards. Radio-list mode downloads the lines, writes
 * only telephones, and closes itself when it finishes or fails.
 */
public class SaveConfInSchedaActivity extends ConnectWifiActivity {
    Typeface bold, custom_font;
    ActionBar actionBar;
    TextView lblName, lblAction, backicon, lbllblProgresstel;
    SaveConfInSchedaActivity activity;
    MGConfig mgConfig;
    List<String> menlist;
    List<String> tellist;
    int nmenu, ntel;
    /**
     * changechecked is true except while code unchecks ckTel itself, so the ckTel listener does
     * not switch ckMenu back on. deletetel is set only by the overwrite prompt's Yes answer and
     * makes iniziaTel wipe stored entries first.
     */
    boolean avMen, avTel, changechecked, deletetel;
    CheckBox ckMenu, ckTel;
    /**
     * cmd7 holds the third line of the local file and is compared with the device's "0007" reply.
     * cmd86, operazioneOK, secondCmd86 and operazioneInCorso are written by send8601 and read by
     * parse8601, send8602 and parse8602. lastTell keeps the part of the current telephone line
     * that is recorded if that line fails.
     */
    String cmd7, toget = "", numtel, cmd86, operazioneOK, operazioneInCorso, secondCmd86, lastTell;
    EditText txtName;
    String fileS;
    /**
     * times counts transport retries (at most ten, 500 ms apart) and is shared by the menu and
     * telephone phases; it is reset after each good reply. time2 counts rejected answers for the
     * current telephone line, up to three.
     */
    int times = 0, time2 = 0;
    /**
     * Holds -1 when the extra is absent, which selects local file mode; any value of zero or more
     * is sent to the web service as idRadio.
     */
    long radioLinstId;
    /**
     * Collects lastTell for each telephone line that still failed after its resends. fineSetConf
     * lists these entries, and radio-list mode reports -1 instead of the id when the list is
     * non-empty.
     */
    List<String> errAddTel;
    ProgressBar progressTel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save_conf_in_scheda);
        activity = this;
        mgConfig = (MGConfig) getIntent().getSerializableExtra("configintet");
        radioLinstId = getIntent().getLongExtra("fromListaRadio",-1);
        changechecked = true;

        // Local mode parses the file before setUpGui because setUpGui reads avMen and avTel to
        // lock the checkboxes. Radio-list mode needs setUpGui first, because the web reply writes
        // into lblName and starts saveConfig, which reads the checkboxes.
        if(radioLinstId < 0){
            readFile();
        }

        setUpGui();

        if(radioLinstId>=0){
            // The loading panel stays visible until the download and the whole write chain end in
            // fineSetConf or errorConf.
            findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
            readFile();
        }
    }

    /**
     * Rebuilds menlist and tellist from scratch on each call. In radio-list mode it only starts
     * the GET with request code 1, and the lines arrive later in resApi. In local mode it reads
     * the file synchronously on the calling thread. Any exception, including a line shorter than
     * two characters, ends in the file-error toast and finish.
     */
    public void readFile() {
        menlist = new ArrayList<String>();
        tellist = new ArrayList<String>();
        try {
            if(radioLinstId>=0){
                String url = activity.getResources().getString(R.string.uriWebService) + activity.getResources().getString(R.string.uri_GetConfByRadioList)+"?idRadio="+radioLinstId;
                ThreadGenealWebApi t = new ThreadGenealWebApi(activity, url, null, 1, "GET");
                t.start();
            }else {

                File f = new File(getFilesDir(), "ConfDir");
                File ledFile = new File(f.getPath() + File.separator + mgConfig.getPath());
                if (ledFile.exists()) {
                    try (FileInputStream stream = new FileInputStream(ledFile);
                         BufferedReader inreader = new BufferedReader(new InputStreamReader(stream))) {
                    // The file layout is fixed. The first line is read only to enter the loop, the
                    // second goes to toget and the third to cmd7. Every later line is sorted by
                    // its two-character prefix: "01" goes to menlist, "02" to tellist, "03"
                    // replaces numtel, "04" is skipped, and anything else is a file error. For
                    // example, three header lines followed by "01…", "02…", "02…" give one menu
                    // line and two telephone lines.
                    String line = inreader.readLine();
                    toget = inreader.readLine();
                    toget = toget.replace("\r", "");
                    cmd7 = inreader.readLine();

                    while (line != null) {
                        line = inreader.readLine();
                        if (line != null) {
                            line = line.replace("\r", "");
                            if (line.substring(0, 2).equals("01")) {
                                menlist.add(line);
                            } else if (line.substring(0, 2).equals("02")) {
                                tellist.add(line);
                            } else if (line.substring(0, 2).equals("03")) {
                                numtel = line;
                            }else if(line.substring(0, 2).equals("04")){

                            }else{
                                Functions.sendToastError(activity,getResources().getString(R.string.MGRestoreConfig_file_error));
                                // finish only schedules closing, so the loop keeps reading the
                                // remaining lines.
                                finish();
                            }
                        }
                    }
                    }
                }

                // A missing file reaches this point with both lists empty and takes the error
                // branch below.
                avMen = menlist.size() > 0;
                avTel = tellist.size() > 0;


                if (!avTel && !avMen) {
                    Functions.sendToastError(activity,getResources().getString(R.string.MGRestoreConfig_file_error));
                    finish();
                }
            }
        } catch (Exception e) {
            Functions.sendToastError(activity,getResources().getString(R.string.MGRestoreConfig_file_error));
            finish();
        }
    }

    /**
     * Button handler from the layout. It shows the loading panel and starts the same chain that
     * the radio-list download starts.
     */
    public void btnImport(View view) {
        findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
        saveConfig();
    }

    /**
     * Entry point to the write chain. With telephones checked, it first checks capacity on a
     * worker thread. With only menus checked, it goes straight to the "0007" comparison. With
     * nothing checked, it just hides the loading panel. deletetel is cleared so that an earlier
     * Yes answer does not carry over.
     */
    public void saveConfig() {
        hideProgressTel();
        findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
        deletetel = false;

        if (ckTel.isChecked()) {
            new Thread(new Runnable() {
                @Override
                public void run() {

                    richiestaComandoQtaTel();

                }
            }).start();
        } else if (ckMenu.isChecked()) {
            richiestaComando7();
        } else {
            findViewById(R.id.loadingPanel).setVisibility(View.GONE);
        }
    }

    /**
     * Asks the board for telephone slot counts with the fixed "000D82FFFF" bridge command. Online,
     * ThreadMG posts it to the bridge URL tagged with request code 211 and the reply comes back
     * asynchronously. Offline, the socket reply is parsed right here on this worker thread, and
     * any exception ends in errorConf(true).
     */
    public void richiestaComandoQtaTel() {

        try {
            if (TabActivity.miniGW.isOnline()) {
                String cmd = "000D82FFFF";
                String cmdus = MGMySocket.makeBridgeCommand(cmd, true);
                ThreadMG tws = new ThreadMG(activity,
                        getResources().getString(R.string.uriWebService) + getResources().getString(R.string.uri_Bridge), 211, new MiniGWCmd(cmdus).getJson());
                tws.start();
            } else {
                String resp = MGMySocket.sendBridge(MGMySocket.ip, MGMySocket.porta,"000D82FFFF",activity);
                parseComandoQtaTel(resp);
            }
        } catch (Exception e) {
            errorConf(true);
        }
    }

    /**
     * Reads two big-endian 16-bit numbers from the first eight hex characters of payload "p"; for
     * example, "00030010" gives 3 and then 16. If the second number is smaller than
     * tellist.size(), the write stops with a memory toast. If the first is above zero, the user is
     * asked whether to overwrite. If the first is zero, the upload starts at once.
     */
    public void parseComandoQtaTel(String resp) {
        try {
            if (checkResp(resp)) {

                JSONObject jsonRespone = new JSONObject(resp);
                String res = jsonRespone.getString("p");
                if (res != null && res.length() > 5) {

                    int[] TelStaus = new int[2];
                    TelStaus[0] = Integer.parseInt(res.substring(0, 2), 16);
                    TelStaus[1] = Integer.parseInt(res.substring(2, 4), 16);
                    int occupate = (TelStaus[0] & 0xff) << 8 | (TelStaus[1] & 0xff);
                    TelStaus[0] = Integer.parseInt(res.substring(4, 6), 16);
                    TelStaus[1] = Integer.parseInt(res.substring(6, 8), 16);
                    int libere = (TelStaus[0] & 0xff) << 8 | (TelStaus[1] & 0xff);

                    // errorConf(false) is used because the memory toast already explains the stop.
                    if (libere < tellist.size()) {
                        Functions.sendToastError(activity,getResources().getString(R.string.miniGW_error_MemoriaNonSuff));
                        errorConf(false);
                    }else{
                        if(occupate>0){
                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                            builder.setMessage(getResources().getString(R.string.miniGW_error_SovrascrivereTel));
                            // Yes sets deletetel, so iniziaTel wipes the stored entries before
                            // writing.
                            builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, int id) {
                                    deletetel = true;
                                    startUploadToSCheda();
                                    dialog.dismiss();
                                }
                            });
                            // No turns telephones off for this run. changechecked is lowered
                            // around setChecked so the ckTel listener does not switch ckMenu on.
                            // If menus were not checked either, startUploadToSCheda sees both
                            // boxes off and only restores ckTel.
                            builder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, int id) {
                                    changechecked = false;
                                    ckTel.setChecked(false);
                                    changechecked = true;
                                    startUploadToSCheda();
                                    dialog.dismiss();
                                }
                            });
                            // This method runs on a worker thread, so the dialog is created and
                            // shown on the UI thread. The message and buttons are looked up after
                            // show(), when the dialog's views exist.
                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    findViewById(R.id.loadingPanel).setVisibility(View.GONE);
                                    final AlertDialog alert = builder.create();
                                    alert.show();
                                    TextView messageText = (TextView) alert.getWindow().findViewById(android.R.id.message);

                                    Button yes = (Button) alert.getWindow().findViewById(android.R.id.button1);
                                    Button no = (Button) alert.getWindow().findViewById(android.R.id.button2);

                                    messageText.setTypeface(custom_font);
                                    yes.setTypeface(custom_font);
                                    no.setTypeface(custom_font);


                                }
                            });
                        }else{
                            startUploadToSCheda();
                        }

                    }
                }
            } else {
                errorConf(true);
            }
        } catch (Exception e) {
            errorConf(true);
        }
    }

    /**
     * Starts the writes after the capacity step. Menus go first when checked, and
     * parseComandoSetMenu moves on to telephones after the last menu line; otherwise telephones
     * start directly. Both boxes off follows the No answer when menus were unchecked; ckTel is
     * then re-checked and nothing is sent.
     */
    public void startUploadToSCheda(){

        activity.runOnUiThread(new Runnable() {
            public void run() {
                findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
            }
        });

        if (ckMenu.isChecked()) {
            richiestaComando7();
        } else if (ckTel.isChecked()) {
            iniziaTel();
        } else {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    findViewById(R.id.loadingPanel).setVisibility(View.GONE);
                    ckTel.setChecked(true);
                }
            });
        }
    }

    /**
     * Resets the telephone index and the failure list for a new run. With deletetel, the wipe runs
     * first: "0086"+"06" is sent, then "0086"+"86" is polled while replies start with 8605, and a
     * reply starting with 8604 leads on to richiestaComandoSetTel.
     */
    private void iniziaTel() {
        ntel = 0;
        errAddTel = new ArrayList<>();
        if(deletetel){
            //cancella tutti i contatti presenti
            send8601( "06", "04", "86", "05");
        }else {
            richiestaComandoSetTel();
        }
    }

    /**
     * Sends "0007" from a new thread. Online, the reply returns with request code 7; offline,
     * getCUInfo's result is passed to parseCOmando7. Any exception ends in errorConf(true).
     */
    public void richiestaComando7() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (TabActivity.miniGW.isOnline()) {
                        String cmd = "0007";
                        String cmdus = MGMySocket.makeBridgeCommand(cmd, true);
                        ThreadMG tws = new ThreadMG(activity,
                                getResources().getString(R.string.uriWebService) + getResources().getString(R.string.uri_Bridge), 7, new MiniGWCmd(cmdus).getJson());
                        tws.start();
                    } else {
                        String resp = MGMySocket.getCUInfo(MGMySocket.ip, MGMySocket.porta, false);
                        parseCOmando7(resp);

                    }
                } catch (Exception e) {
                    errorConf(true);
                }
            }
        }).start();
    }

    /**
     * Stores the four codes in fields before starting the thread, because parse8601, send8602 and
     * parse8602 read them later from other threads. Status forms the first command "0086"+Status,
     * and online replies come back with request code 2145.
     */
    public void send8601(String Status, String operazioneOKP, String secondCmd86P, String operazioneInCorsoP) {

        operazioneInCorso = operazioneInCorsoP;
        secondCmd86 = secondCmd86P;
        operazioneOK = operazioneOKP;
        cmd86 = Status;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String socketCmd = "0086" + Status;
                    if (TabActivity.miniGW.isOnline()) {
                        String cmdus = MGMySocket.makeBridgeCommand(socketCmd, false);
                        ThreadMG tws = new ThreadMG(activity,
                                getResources().getString(R.string.uriWebService) + getResources().getString(R.string.uri_Bridge), 2145, new MiniGWCmd(cmdus).getJson());
                        tws.start();
                    } else {
                        String resp = MGMySocket.send8B(MGMySocket.ip, MGMySocket.porta, socketCmd,activity);
                        parse8601(resp);
                    }
                } catch (Exception e) {
                    errorConf(true);
                }
            }
        }).start();

    }

    /**
     * Accepts the reply only when three things hold: the text after its first four characters is
     * not TabActivity.byteErr, it starts with "86" plus the in-progress or OK code, and it ends in
     * "01". It then moves on to send8602. Every other outcome, including a failed checkResp or bad
     * JSON, reaches errorConf(true).
     */
    public void parse8601(String resp) {
        if (checkResp(resp)) {
            try {
                JSONObject jsonRespone = new JSONObject(resp);
                final String res = jsonRespone.getString("p");

                if (res.substring(4).equals(TabActivity.byteErr)) {
                    errorConf(true);
                    return;
                } else {

                    if ((res.substring(0, 4).equals("86" + operazioneInCorso) || res.substring(0, 4).equals("86" + operazioneOK))
                            && res.substring(res.length() - 2).equals("01")) {
                        send8602();
                        return;
                    }
                }
            } catch (Exception e) {
                errorConf(true);
                return;
            }
        }
        errorConf(true);
    }

    /**
     * Waits before each poll: TabActivity.waitcmd normally, or TabActivity.longwaitcmd when the
     * second code is "86", as in the wipe. A one-shot Timer runs the send and cancels itself
     * inside the task, so its timer thread ends after that single run. Online replies carry
     * request code 2146.
     */
    public void send8602() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                int time = TabActivity.waitcmd;
                if (secondCmd86.equals("86")){
                    time =  TabActivity.longwaitcmd;
                }

                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        timer.cancel();

                        try {
                            String socketCmd = "0086" + secondCmd86;
                            if (TabActivity.miniGW.isOnline()) {
                                String cmdus = MGMySocket.makeBridgeCommand(socketCmd, false);
                                ThreadMG tws = new ThreadMG(activity,
                                        getResources().getString(R.string.uriWebService) + getResources().getString(R.string.uri_Bridge), 2146, new MiniGWCmd(cmdus).getJson());
                                tws.start();
                            } else {
                                String resp = MGMySocket.send8B(MGMySocket.ip, MGMySocket.porta, socketCmd,activity);
                                parse8602(resp);
                            }
                        } catch (Exception e) {
                            errorConf(true);
                        }
                    }
                }, time);
            }
        }).start();
    }

    /**
     * Loops through send8602 while the reply carries the in-progress code, so each poll adds one
     * wait. The OK code with "01" starts the telephone writes, and any other reply ends the chain.
     * With the wipe codes, replies 8605…01, 8605…01, 8604…01 give two more polls and then the
     * first telephone write. After a parse exception, the commandKo toast is shown and then
     * errorConf(true) also runs.
     */
    public void parse8602(String resp) {
        if (checkResp(resp)) {
            try {
                JSONObject jsonRespone = new JSONObject(resp);
                final String res = jsonRespone.getString("p");
                if (res.substring(4).equals(TabActivity.byteErr)) {
                    errorConf(true);
                    return;
                } else {
                    if (res.substring(0, 4).equals("86" + operazioneInCorso) && res.substring(res.length() - 2).equals("01")) {
                        send8602();
                        return;
                    } else if ((res.substring(0, 4).equals("86" + operazioneOK) && res.substring(res.length() - 2).equals("01"))) {
                        richiestaComandoSetTel();
                        return;
                    } else {

                        errorConf(true);
                        return;
                    }
                }
            } catch (Exception e) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        Functions.sendToastError(activity, getResources().getString(R.string.commandKo));
                    }
                });
            }
        }
        errorConf(true);
    }

    /**
     * Compares the "0007" reply with cmd7 from the file. If the first 32 characters differ, the
     * board is rejected. A full match starts the menu writes, and a match on the first 32
     * characters only asks the user first. cmd7 is set only by the local file path, and radio-list
     * mode keeps menus unchecked, so that mode does not reach this method.
     */
    public void parseCOmando7(String resp) throws JSONException {
        try {
            if (checkResp(resp)) {
                JSONObject jsonRespone = new JSONObject(resp);
                final String res = jsonRespone.getString("p");
                if (res.substring(0, 32).equals(cmd7.substring(0, 32))) {
                    if (res.equals(cmd7)) {
                        nmenu = 0;
                        ntel = 0;

                        richiestaComandoSetMenu();
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setMessage(getResources().getString(R.string.miniGW_error_FWNonComp));
                        // onClick runs on the UI thread, so the menu writes are moved to a new
                        // thread; the counters are reset before the first write.
                        builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, int id) {
                                nmenu = 0;
                                ntel = 0;
                                dialog.dismiss();

                                findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        richiestaComandoSetMenu();
                                    }
                                }).start();

                            }
                        });
                        // No only closes the dialog. The loading panel was already hidden when the
                        // dialog was shown, so the screen stays open for another attempt.
                        builder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                findViewById(R.id.loadingPanel).setVisibility(View.GONE);
                                final AlertDialog alert = builder.create();
                                alert.show();
                                TextView messageText = (TextView) alert.getWindow().findViewById(android.R.id.message);

                                Button yes = (Button) alert.getWindow().findViewById(android.R.id.button1);
                                Button no = (Button) alert.getWindow().findViewById(android.R.id.button2);

                                try {
                                    messageText.setTypeface(custom_font);
                                    yes.setTypeface(custom_font);
                                    no.setTypeface(custom_font);
                                } catch (Exception ex) {
                                }

                            }
                        });


                    }
                } else {
                    // errorConf(false) is used because this toast already gives the reason.
                    Functions.sendToastError(this, getResources().getString(R.string.miniGW_error_SchedaNonComp));
                    errorConf(false);
                }
                return;
            } else {
                errorConf(true);
            }
        } catch (Exception e) {
            errorConf(true);
        }
    }


    /**
     * Common stop for every failure. It blocks the calling thread for one second, then hides the
     * loading panel on the UI thread. Radio-list mode then closes; local mode stays open so the
     * user can start again.
     */
    public void errorConf(boolean toaster) {
        if (toaster)
            Functions.sendToastError(this, getResources().getString(R.string.miniGW_error_Restore));
        try {
            Thread.sleep(1000);
        } catch (Exception ex) {
        }
        activity.runOnUiThread(new Runnable() {
            public void run() {
                activity.findViewById(R.id.loadingPanel).setVisibility(View.GONE);

                if (radioLinstId >= 0) {
                    activity.finish();
                }
            }
        });
    }

    /**
     * Writes menlist[nmenu] with the "008D" prefix. Online, replies come back with request code
     * 141. Offline, the reply is parsed here, and parseComandoSetMenu starts the next write or a
     * retry.
     */
    public void richiestaComandoSetMenu() {
        try {
            String cmd = "008D" + menlist.get(nmenu);
            if (TabActivity.miniGW.isOnline()) {
                String cmdus = MGMySocket.makeBridgeCommand(cmd, true);
                ThreadMG tws = new ThreadMG(activity,
                        getResources().getString(R.string.uriWebService) + getResources().getString(R.string.uri_Bridge), 141, new MiniGWCmd(cmdus).getJson());
                tws.start();
            } else {
                String resp = MGMySocket.sendBridge(MGMySocket.ip, MGMySocket.porta, cmd,activity);
                parseComandoSetMenu(resp);
            }
        } catch (Exception e) {
            errorConf(true);
        }
    }

    /**
     * Shows the bar if it is hidden, then sets its maximum to the telephone count and its progress
     * to ntel. It is called right after ntel is advanced, so after the first of ten lines succeeds
     * the label reads "1/10".
     */
    private void setProgressTelProgress() {
        if (progressTel.getVisibility() != View.VISIBLE)
            showProgressTel();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressTel.setMax(tellist.size());
                progressTel.setProgress(ntel);
                lbllblProgresstel.setText(ntel+"/"+tellist.size());

            }

        });
    }

    /**
     * checkResp stays silent until the retry count reaches ten, so only the final failure toasts.
     * A valid reply resets times and either writes the next menu line or, after the last one, goes
     * on to telephones or fineSetConf. Any other outcome retries the same line after 500 ms. Once
     * times is already 10, it calls errorConf(true) instead, so each line gets at most eleven
     * sends.
     */
    public void parseComandoSetMenu(String resp) {
        try {
            if (checkResp(resp,times>=10)) {
                JSONObject jsonRespone = new JSONObject(resp);
                String res = jsonRespone.getString("p");
                if (res != null) {
                    times = 0;
                    // nmenu < size-1 means more lines remain; with three menu lines, the writes
                    // use indexes 0, 1 and 2 in that order.
                    if (nmenu < menlist.size() - 1) {
                        nmenu++;
                        richiestaComandoSetMenu();
                    } else {
                        if (ckTel.isChecked()) {
                            iniziaTel();
                        } else {
                            fineSetConf();
                        }
                    }
                    return;
                }
            }
        } catch (Exception e) {
        }

        if (times < 10) {
            times++;
            try {
                Thread.sleep(500);
            } catch (Exception e) {
            }
            richiestaComandoSetMenu();
        } else {
            errorConf(true);
        }
    }

    /**
     * lastTell takes characters 4 to 11 of the line and goes into errAddTel if the line is
     * rejected. The whole line is sent after "008D", and online replies come back with request
     * code 2258.
     */
    public void richiestaComandoSetTel() {
        try {
            String telDati = tellist.get(ntel);
            lastTell = telDati.substring(4, 12);
            String cmd = "008D" + telDati;
            if (TabActivity.miniGW.isOnline()) {
                String cmdus = MGMySocket.makeBridgeCommand(cmd,true);
                ThreadMG tws = new ThreadMG(activity,
                        getResources().getString(R.string.uriWebService) + getResources().getString(R.string.uri_Bridge), 2258, new MiniGWCmd(cmdus).getJson());
                tws.start();
            } else {
                String resp = MGMySocket.sendBridge(MGMySocket.ip, MGMySocket.porta, cmd,activity);
                parseComandoSetTel(resp);
            }
        } catch (Exception e) {
            errorConf(true);
        }
    }

    /**
     * Visibility changes go through runOnUiThread because callers include worker threads.
     */
    private void showProgressTel() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressTel.setVisibility(View.VISIBLE);
            }
        });
    }


    /**
     * Called at the start of saveConfig and after the last telephone line, always through the UI
     * thread.
     */
    private void hideProgressTel() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressTel.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Transport failures are retried as in the menu writes, up to ten times, 500 ms apart. A
     * parsed reply that ends in neither TabActivity.byteOk nor "03" counts as a rejection. That
     * line is resent through time2, then its lastTell is recorded and the run moves on to the next
     * line instead of stopping. One rejected line therefore costs four sends when the transport
     * works.
     */
    public void parseComandoSetTel(String resp) {
        try {
            if (checkResp(resp,times>=10)) {
                JSONObject jsonRespone = new JSONObject(resp);
                String res = jsonRespone.getString("p");
                if (res != null) {
                    times = 0;
                    if (!res.endsWith(TabActivity.byteOk) && !res.endsWith("03")) {
                        // retry the same number up to 3 times before marking it as not added
                        if (time2 < 3) {
                            time2 ++;
                            richiestaComandoSetTel();
                            if (ConstantsGlobal._LOG)
                                Log.d("parseComandoSetTel", res);
                            return;
                        }
                        errAddTel.add(lastTell);
                    }
                    // time2 is cleared before the next line, so each line gets its own three
                    // resends.
                    time2=0;
                    if (ntel < tellist.size() - 1) {
                        ntel++;
                        setProgressTelProgress();
                        richiestaComandoSetTel();
                    } else {
                        hideProgressTel();
                        // In radio-list mode, the result is reported with request code 2. idRadio
                        // is sent only when every line was accepted; otherwise -1 is sent. The
                        // serial gets an "MG" prefix when it is missing, so "1234" becomes
                        // "MG1234" while "MG1234" is unchanged. The thread then pauses one second
                        // before calling fineSetConf.
                        if(radioLinstId >=0 ){

                            long idRadio = radioLinstId;
                            if(errAddTel.size()>0)
                                idRadio = -1;

                            String serial = TabActivity.miniGW.getSeriale();
                            if(!serial.startsWith("MG"))
                                serial = "MG"+serial;
                            String url = activity.getResources().getString(R.string.uriWebService) + activity.getResources().getString(R.string.uriLinkRadioList)+
                                    "?mgserial="+serial+"&idRadio="+idRadio;
                            ThreadGenealWebApi t = new ThreadGenealWebApi(activity, url, null, 2, "GET");
                            t.start();
                            Thread.sleep(1000);
                        }

                        fineSetConf();
                    }
                    return;
                }
            }
        } catch (Exception e) {
        }

        if (times < 10) {
            times++;
            try {
                Thread.sleep(500);
            } catch (Exception e) {
            }
            richiestaComandoSetTel();
        } else {
            errorConf(true);
        }
    }

    /**
     * Runs on the UI thread and shows the success toast in every case. It then either lists the
     * failed telephone entries or, in radio-list mode with no failures, returns result code 12 and
     * closes. Local mode with no failures stays open.
     */
    public void fineSetConf() {

        activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    Functions.sendToastNormal(activity,getResources().getString(R.string.MGRestoreConfig_ok));
                } catch (Exception ex) {
                }

                findViewById(R.id.loadingPanel).setVisibility(View.GONE);
                if(errAddTel!=null && errAddTel.size() > 0){
                    // Joins the failed entries with ";", so entries A, B and C give "A;B;C" under
                    // the error message.
                    StringBuilder numTelnotAdd = new StringBuilder(errAddTel.get(0));
                    for(int i = 1 ; i < errAddTel.size() ;i ++){
                        numTelnotAdd.append(";");
                        numTelnotAdd.append(errAddTel.get(i));
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setMessage(activity.getResources().getString(R.string.MGRestoreConfig_errorTelNotAdd)+"\n"+numTelnotAdd);
                    builder.setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, int id) {
                            // With failures, radio-list mode closes only after the user
                            // acknowledges the list, and it does not set result 12.
                            if(radioLinstId >=0 ){
                                activity.finish();
                            }
                        }
                    });
                    final AlertDialog alert = builder.create();
                    alert.show();
                    TextView messageText = (TextView) alert.getWindow().findViewById(android.R.id.message);

                    Button okBtn = (Button) alert.getWindow().findViewById(android.R.id.button1);
                    try{
                        messageText.setTypeface(custom_font);
                        okBtn.setTypeface(custom_font);
                    }catch (Exception ex){}

                } else{
                    if(radioLinstId >=0 ){
                        setResult(12);
                        activity.finish();
                    }
                }
            }
        });
    }

    /**
     * Shorthand that shows the generic error toast on failure.
     */
    public boolean checkResp(String resp) {
        return checkResp(resp, true);
    }

    /**
     * Returns true only when the reply is JSON with "res" equal to Constants.proUpOKstring. A
     * "res" of "2" hides the loading panel and shows the miniGW_error_LogAttivo message instead of
     * the generic one. Everything else falls through to false: a null, empty or non-JSON reply, a
     * reply without "res", or any other value. In that case the generic toast appears and the
     * panel is hidden only when toastErr is set.
     */
    public boolean checkResp(String resp, boolean toastErr) {
        try {
            if (ConstantsGlobal._LOG)
                Log.d("RespMGW", resp);
        } catch (Exception ex) {
        }
        try {
            if (resp != null && !resp.isEmpty()) {
                JSONObject json = new JSONObject(resp);
                if (json.has("res")) {
                    if (json.getString("res").equals(Constants.proUpOKstring)) {
                        return true;
                    } else if (json.getString("res").equals("2")) {
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                findViewById(R.id.loadingPanel).setVisibility(View.GONE);
                                Functions.sendToastError(activity, getResources().getString(R.string.miniGW_error_LogAttivo));
                            }
                        });

                        return false;
                    }
                }
            }
        } catch (Exception ex) {
        }
        if (toastErr) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    findViewById(R.id.loadingPanel).setVisibility(View.GONE);
                    Functions.sendToastError(activity, getResources().getString(R.string.commandKo));
                }
            });
        }
        return false;
    }

    /**
     * Applies fonts by resource entry name: names containing "Icon" get the icon font, names
     * containing "Bold" get the bold font, and all others get custom_font. custom_font is also
     * used by every dialog in this class, so this method must run before any reply handler shows
     * one.
     */
    void setUpGui() {
        View layout = findViewById(R.id.lySaveConfScehda);
        bold =
                Typeface.createFromAsset(getAssets(), "fonts/AvenirNextBold.ttf");
        custom_font =
                Typeface.createFromAsset(getAssets(), "fonts/AvenirNextRegular.ttf");

        Typeface iconFont =
                Typeface.createFromAsset(getAssets(), "fonts/fontawesome-webfont.ttf");

        List<View> list = Functions.getAllChildren(layout);
        for (int i = 0; i < list.size(); i++) {
            View child = list.get(i);
            if (child instanceof TextView) {
                String vName = getResources().getResourceEntryName(((TextView) child).getId());
                if (vName.contains("Icon")) {
                    ((TextView) layout.findViewById(child.getId())).setTypeface(iconFont);
                } else {
                    if (vName.contains("Bold")) {
                        ((TextView) layout.findViewById(child.getId())).setTypeface(bold);
                    } else {
                        ((TextView) layout.findViewById(child.getId())).setTypeface(custom_font);
                    }
                }
            }
        }

        actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);//action bar used as button
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.actionbar);
        actionBar.setHomeAsUpIndicator(R.drawable.arrowbackbeninca);
        ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor("#000000"));
        actionBar.setBackgroundDrawable(colorDrawable);

        lblAction = (TextView) findViewById(R.id.action_bar_title);
        lblAction.setText(getResources().getString(R.string.MGRestoreConfigTitle));

        if(radioLinstId >= 0){
            lblAction.setText("Lista Radio");
        }

        backicon = (TextView) findViewById(R.id.back);
        lblAction.setTypeface(custom_font);
        backicon.setTypeface(iconFont);
        backicon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        ckMenu = (CheckBox) findViewById(R.id.ckMenu);
        ckTel = (CheckBox) findViewById(R.id.ckTel);
        lbllblProgresstel = (TextView) findViewById(R.id.lblProgresstel);
        progressTel = (ProgressBar) findViewById(R.id.progressTel);
        // Locks the boxes when one list is empty: no menus forces telephones only, and no
        // telephones forces menus only. In radio-list mode both lists are still empty here, so
        // both blocks run and ckTel ends unchecked until the radio-list block below resets it.
        if (!avMen) {
            ckMenu.setEnabled(false);
            ckTel.setEnabled(false);
            ckMenu.setChecked(false);
            ckTel.setChecked(true);
        }
        if (!avTel) {
            ckMenu.setEnabled(false);
            ckTel.setEnabled(false);
            ckMenu.setChecked(true);
            ckTel.setChecked(false);
        }
        // Keeps at least one box checked: clearing menus while telephones are off checks
        // telephones again.
        ckMenu.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (!ckMenu.isChecked() && !ckTel.isChecked()) {
                    ckTel.setChecked(true);
                }
            }
        });

        // The mirror rule for telephones. It is skipped while changechecked is false, so the No
        // answer can turn telephones off without turning menus on.
        ckTel.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (!ckTel.isChecked() && !ckMenu.isChecked() && changechecked) {
                    ckMenu.setChecked(true);

                }

            }
        });

        lblName = (TextView) findViewById(R.id.lblNameBold);
        // Hides the choice and forces telephones only. Unchecking ckMenu here, with ckTel still
        // off from the block above, fires the ckMenu listener, which checks ckTel; the next line
        // then changes nothing.
        if(radioLinstId >= 0){

            ckMenu.setVisibility(View.GONE);
            ckTel.setVisibility(View.GONE);
            ckMenu.setChecked(false);
            ckTel.setChecked(true);

            TextView lblInfo = (TextView) findViewById(R.id.lblInfo);
            lblInfo.setText(getResources().getString(R.string.MGRestoreConfig_lblRestoreRadioList));

            findViewById(R.id.btnFw3).setVisibility(View.GONE);

        }else{
            lblName.setText(mgConfig.getName());
        }


    }

    /**
     * Handles web API results; only request code 1, the radio-list download, is acted on here.
     */
    @Override
    public void resApi(Response response, int reqCode) {

        switch (reqCode) {
            case 1:
                // A 200 response with ResCode 0 carries the configuration text in ResDescr. Other
                // ResCode values or unreadable JSON fall to the toast-and-finish block below. A
                // non-200 status shows the toast without closing.
                if (response.getHttpCode() == 200) {

                    try {
                        JSONObject json = new JSONObject(response.getHttpResponsePayload());
                        if (json.has("ResCode") && json.getInt("ResCode") == 0) {
                            fileS = json.getString("ResDescr");

                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Mirrors the file layout: entry 0 is the name shown in
                                    // lblName, entry 1 is skipped, and parsing starts at index 2
                                    // with the same prefix rules as readFile. No cmd7 is taken,
                                    // which matches radio-list mode writing telephones only. avMen
                                    // and avTel are not recomputed, and saveConfig starts right
                                    // after parsing.
                                    String[] righe = fileS.split("\n");
                                    if(righe.length<2){
                                        Functions.sendToastError(activity,getResources().getString(R.string.MGRestoreConfig_file_error));
                                        finish();
                                        return;
                                    }
                                    lblName.setText(righe[0]);
                                    for (int i = 2; i < righe.length; i++) {
                                        String line = righe[i];

                                        if (line != null) {
                                            line = line.replace("\r", "");
                                            if (line.substring(0, 2).equals("01")) {
                                                menlist.add(line);
                                            } else if (line.substring(0, 2).equals("02")) {
                                                tellist.add(line);
                                            } else if (line.substring(0, 2).equals("03")) {
                                                numtel = line;
                                            }else if(line.substring(0, 2).equals("04")){

                                            }else{
                                                Functions.sendToastError(activity,getResources().getString(R.string.MGRestoreConfig_file_error));
                                                finish();
                                                return;
                                            }
                                        }
                                    }

                                    saveConfig();
                                }
                            });
                            // break skips the error block, because parsing continues inside the
                            // UI-thread task.
                            break;
                        }
                    } catch (Exception e) {

                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Functions.sendToastError(activity, getResources().getString(R.string.resCodeError));
                            finish();
                        }
                    });
                } else {
                    Functions.sendToastError(activity, getResources().getString(R.string.resCodeError));
                }

                break;
        }

    }

}
