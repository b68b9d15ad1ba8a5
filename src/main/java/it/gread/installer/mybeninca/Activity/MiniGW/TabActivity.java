/*
 * Runs the diagnostic, configuration, error and firmware tabs for one miniGW and sends its hex
 * commands in one of two modes. Online, each command is wrapped for a web service through ThreadMG
 * with a numeric request code. Offline, MGMySocket is called on ip and porta from a worker thread
 * and its reply goes straight to the matching parse method. Startup is a chain: richiestaInfo,
 * parseIfo1, parseIfo2, command 7, command B, command A, then richiestaAuth and status polling,
 * with statoChiamate recording the step so exeErr can retry it. The static activity, miniGW,
 * richiesta_stato and stop_richiesta_stato fields share state beyond the instance.
 */
package it.gread.installer.mybeninca.Activity.MiniGW;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.thanosfisherman.wifiutils.WifiUtils;
import com.thanosfisherman.wifiutils.wifiDisconnect.DisconnectionErrorCode;
import com.thanosfisherman.wifiutils.wifiDisconnect.DisconnectionSuccessListener;

import mellebex.benincaInstaller.R;

import it.gread.installer.mybeninca.Activity.InterventiActivity;
import it.gread.installer.mybeninca.Activity.MiniGW.Configs.ConfigListActivity;
import it.gread.installer.mybeninca.Activity.NewCompExpList;
import it.gread.installer.mybeninca.Activity.Radio.AddRadioActivity;
import it.gread.installer.mybeninca.Activity.Radio.RadioListActivity;
import it.gread.installer.mybeninca.Activity.Wireless;
import it.gread.installer.mybeninca.Commands.MGCmd;
import it.gread.installer.mybeninca.Commands.MGMySocket;
import it.gread.installer.mybeninca.Commands.WebSocket;
import it.gread.installer.mybeninca.Dialog.InstructionsDialogFragment;
import it.gread.installer.mybeninca.Pojo.CriticalId;
import it.gread.installer.mybeninca.Pojo.LogsObj;
import it.gread.installer.mybeninca.Pojo.MiniGWCmd;
import it.gread.installer.mybeninca.Pojo.Response;
import it.gread.installer.mybeninca.Utils.Constants;
import it.gread.installer.mybeninca.Utils.TabAdapter;
import it.gread.installer.shell.Database.SqliteDelegate;
import it.gread.installer.shell.Pojo.Conf_Menu;
import it.gread.installer.shell.RestConsumer.ThreadDispMoving;
import it.gread.installer.shell.RestConsumer.ThreadMG;
import it.gread.installer.shell.Utils.ConstantsGlobal;
import it.gread.installer.shell.Utils.CustomTFSpan;
import it.gread.installer.shell.Utils.Functions;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TabActivity extends ConnectWifiActivity implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * SACTIV and activity are both set to the new instance in onCreate. Being static, they let
     * code outside the instance reach the running screen, and the worker-thread callbacks below
     * use activity for runOnUiThread and ThreadMG.
     */
    static TabActivity SACTIV;
    public static  TabActivity activity;
    /**
     * Static, so it can outlive one instance: when the intent carries FROMSPLASH, onCreate does
     * not assign it and keeps the value already held here.
     */
    public static  MiniGW miniGW;
    /**
     * Offline address and port, copied from MGMySocket once when the class loads; every direct
     * socket call below passes these two values.
     */
    public static final String ip = MGMySocket.ip;
    public static final int porta = MGMySocket.porta;
    /**
     * Tab positions as laid out by insTabs and stored in positiontab; getmenu compares against
     * TABCONF to refuse menu reads coming from other tabs.
     */
    public static final int TABDIGN = 0;
    public static final int TABCONF = 1;
    public static final int TABERR = 2;
    public static final int TABFW = 3;
    /**
     * Error kinds passed to showDiaErr, which records the kind in errorShow, and to hideDiaErr.
     */
    public int errAuth = 1;
    public int err7 = 2;
    public int errB = 3;
    public int errA = 4;
    public int errPin = 5;
    public int errStato = 6;
    boolean _isauth;
    /**
     * Current step of the startup chain: 0 info, 1 command 7, 2 command B, 3 command A, 4 status
     * stream, 5 auth. exeErr switches on it to repeat the step that failed.
     */
    int statoChiamate = 0;
    /**
     * cmd86, operazioneInCorso, secondCmd86 and operazioneOK are filled by send8601 and read later
     * by send8602, parse8601 and parse8602. A new send8601 overwrites the state of a procedure
     * still running.
     */
    String cmd86 = "";
    String operazioneInCorso = "";
    String secondCmd86 = "";
    String operazioneOK = "";
    /**
     * Shared polling timer created by startCicloRichiestaAuth. In online mode, parseGetStato
     * treats a null timer as polling stopped and skips its UI updates.
     */
    static Timer richiesta_stato;
    boolean islogon = false;
    /**
     * Delays in milliseconds. send8C sleeps waitcmd before sending, and send8602 waits waitcmd, or
     * longwaitcmd when its follow-up command is "86".
     */
    public static int waitcmd = 500;
    public static int longwaitcmd = 2000;
    public boolean modeslider;
    boolean visibleslider;
    boolean popup;
    public boolean showsave;
    /**
     * True while the loading panel is shown; onBackPressed returns at once while it is set.
     */
    public boolean stopback = false;
    private boolean fromFW = false;
    Typeface custom_font;
    Typeface icon;
    /**
     * Attempts left for command 7 after a firmware update; parseCOmando7 counts it down and puts
     * it back to 5 when it reaches zero.
     */
    int times7 = 5;
    int positiontab;
    /**
     * Cleared by the first parse09 call, so the first menu read passes showerror false to
     * checkResp.
     */
    boolean firstmenu = true;
    /**
     * doingrichiesta tracks whether the offline status stream is believed to be on, so
     * stopRichiestaStato sends its stop once. doneonce is set by richiestaAuth and lets
     * startRichiestaStato open the offline stream.
     */
    boolean doingrichiesta = true;
    boolean doneonce = false;
    boolean showingsave;
    boolean firstauth = true;
    /**
     * Pause flag read by the polling timer. It is set before leaving for other screens and cleared
     * in onResume and startCicloRichiestaAuth.
     */
    public static boolean stop_richiesta_stato;
    /**
     * Start of the radio-list sync wait, used by doneCheckSync to give up after five minutes.
     */
    Date startCheckStatoSync;

    /**
     * Online status channel, created for the gateway serial by startRichiestaStato and closed by
     * chiudisocket.
     */
    WebSocket wbSocket;
    /**
     * True until parseIfo1 first runs, so the offline connection log is written once per activity
     * instance.
     */
    boolean savelog;
    int errorShow;

    private boolean firstresume;
    TextView plus;
    TextView barmenu;
    Toolbar toolbar;
    TextView backicon;
    TabLayout tabLayout;
    ViewPager viewPager;

    ConstraintLayout actionloading;
    TextView lblActLoading;
    TextView lblMsgCentr;
    Button btnStopAutoset;

    TextView lblAction;
    TabAdapter adapter;
    NavigationView navigationView;
    DrawerLayout drawer;
    BaseFragment menuFrt;
    BaseFragment frgToSave;
    public MultiFragment frtMul;
    /**
     * Request code for the bootloader activity, started from richiestaInfo and from the firmware
     * menu item.
     */
    final int BOOTLACT = 1598;
    /**
     * Read from the intent; when true, richiestaInfo opens the bootloader instead of reading
     * gateway info.
     */
    Boolean goToBoot;
    boolean bootl = false;

    ProgFragment frtProg;
    ErrFragment frtError;
    DiagnosticaFragment frtDiagnostica;
    FwFragment frtFW;
    Menu nav_Menu;

    TextView badgeErr;
    View badcont;
    AlertDialog dialogss;

    private MenuItem itemAuth;
    /**
     * Static list, reset to empty in every onCreate.
     */
    public static List<CriticalId> criticalsId;
    private MenuItem itemTx;
    private MenuItem itemListaTX;
    private MenuItem itemConfList;
    private MenuItem itemInt;
    private MenuItem itemFW;
    /**
     * Two-hex-digit byte strings compared with the tail of reply payloads; byteErr "00" marks a
     * failed step in the 86, 89 and 8C replies.
     */
    public static String byteOk = "01";
    public static String byteErr = "00";
    /**
     * Whether parseIfo1 found a newer gateway firmware in preferences; the drawer listener reads
     * it to show the firmware item online.
     */
    boolean showItemFW;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prog_dign_err);
        // Clears the PIN, the saved-element flag and the cached gateway info so nothing from an
        // earlier session carries over. checkVersioneLog reads ConstantsGlobal.mginfo, which stays
        // null until parseIfo1 stores new info.
        MGCmd.pinToUse = "";
        activity = this;
        SACTIV = this;
        modeslider = true;
        popup = false;
        BaseFragment.SAVEDELEMENT = false;
        ConstantsGlobal.mginfo = null;
        criticalsId = new ArrayList<>();
        savelog = true;
        _isauth = false;
        // The four fragments are created once and handed to TabAdapter in insTabs. The parse
        // methods update them directly, so they must exist before any reply arrives.
        frtDiagnostica = new DiagnosticaFragment();
        frtError = new ErrFragment();
        frtProg = new ProgFragment();
        frtFW = new FwFragment();

        frtDiagnostica.setActivity(this);
        frtProg.setActivity(this);
        frtError.setActivity(this);
        frtFW.setActivity(this);

        goToBoot = getIntent().getBooleanExtra(NewCompExpList.INTENT_GOTOBOOT, false);

        Intent intent = getIntent();

        // A launch from the splash screen skips this block and reuses the static miniGW from
        // before. Otherwise a new MiniGW is built, replaced by a serialized one when the intent
        // carries mgwint, and then given its serial and online state from the extras.
        if(!intent.getBooleanExtra("FROMSPLASH", false)) {
            miniGW = new MiniGW(this);
            if (getIntent().hasExtra("mgwint"))
                miniGW = (MiniGW) getIntent().getSerializableExtra("mgwint");

            // Online is forced off first, so a missing MGW_ISONLINE extra means offline mode, even
            // for a serialized gateway that was online.
            miniGW.setOnline(false);

            if (intent.hasExtra("MGW_SERIAL"))
                try {
                    miniGW.setSeriale(intent.getStringExtra("MGW_SERIAL"));
                } catch (Exception e) {
                }

            if (intent.hasExtra("MGW_ISONLINE"))
                try {
                    miniGW.setOnline(intent.getBooleanExtra("MGW_ISONLINE", false));
                } catch (Exception e) {
                }
        }

        // Requests carry the user id in online mode only; offline they use -1.
        if (miniGW.isOnline())
            ConstantsGlobal.userIdForReq = ConstantsGlobal.userId;
        else
            ConstantsGlobal.userIdForReq = -1;


        icon = Typeface.createFromAsset(getAssets(), "fonts/fontawesome-webfont.ttf");
        custom_font = Typeface.createFromAsset(getAssets(), "fonts/AvenirNextRegular.ttf");
        Typeface liquidcrystal = Typeface.createFromAsset(getAssets(), "fonts/liquidcrystal.ttf");

        actionloading = (ConstraintLayout) findViewById(R.id.actionloadingPanel);
        lblActLoading = (TextView) findViewById(R.id.lblActionLoading);
        lblMsgCentr = (TextView) findViewById(R.id.lblMsgCentr);
        lblMsgCentr.setTypeface(liquidcrystal);

        // blinkIcon works on these two parallel lists, so they are created before the UI that may
        // call it.
        blinkThreads = new ArrayList<>();
        idList = new ArrayList<>();

        ((TextView) findViewById(R.id.txPlus)).setText("");

        // setUpGui binds navigationView, plus and lblAction, which insTabs and the menu lookups
        // below depend on, so it must run first.
        setUpGui();

        insTabs();

        nav_Menu = navigationView.getMenu();
        itemFW = nav_Menu.findItem(R.id.nav_fw);
        // The firmware item starts hidden. parseIfo1 reveals it online when a newer version is
        // stored, and the drawer listener decides again on each opening.
        itemFW.setVisible(false);
        showItemFW = false;
        try {
            // Shows the installed app version in the drawer; if the package lookup fails, the
            // error is logged and the title stays as it was.
            nav_Menu.findItem(R.id.nav_versione).setTitle("Version - " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            if (ConstantsGlobal._LOG && ConstantsGlobal._LOG)
                Log.d("appinstaller", e.toString());
        }

        itemAuth = nav_Menu.findItem(R.id.nav_Auth);
        // The authorisation item is hidden here; when visible, its click opens MGAuth with the
        // gateway serial.
        itemAuth.setVisible(false);
        try {
            itemAuth.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                public boolean onMenuItemClick(MenuItem item) {
                    Intent intent = new Intent(activity, MGAuth.class);
                    intent.putExtra("serialint", miniGW.getSeriale());
                    activity.startActivity(intent);
                    return false;
                }
            });
        } catch (Exception e) {
        }

        itemConfList = nav_Menu.findItem(R.id.nav_Conf_list);
        try {
            itemConfList.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                public boolean onMenuItemClick(MenuItem item) {
                    // Pauses status polling before leaving for the configuration list; onResume
                    // clears the flag when this screen comes back.
                    TabActivity.stop_richiesta_stato = true;
                    Intent intent = new Intent(activity, ConfigListActivity.class);
                    intent.putExtra("fromdig", true);
                    activity.startActivity(intent);
                    return false;
                }
            });
        } catch (Exception e) {
        }

        itemTx = nav_Menu.findItem(R.id.nav_addtx);
        itemListaTX = nav_Menu.findItem(R.id.nav_addListatx);
        itemInt = nav_Menu.findItem(R.id.nav_addInt);

        // The radio add, radio list and sync items follow the online flag.
        itemTx.setVisible(miniGW.isOnline());
        itemListaTX.setVisible(miniGW.isOnline());
        nav_Menu.findItem(R.id.nav_syncListatx).setVisible(miniGW.isOnline());

        boolean vintall = false;
        // Interventions are offered when online and the local database knows this gateway's plant
        // installation.
        if (miniGW.isOnline())
            vintall = new SqliteDelegate(activity).getPlantInstByIdServer(miniGW.getIdPlantInst()) != null;

        itemInt.setVisible(vintall);

        try {
            itemTx.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                public boolean onMenuItemClick(MenuItem item) {
                    Intent intent = new Intent(activity, AddRadioActivity.class);
                    startActivity(intent);
                    return false;
                }
            });
        } catch (Exception e) {
        }

        try {
            itemListaTX.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                public boolean onMenuItemClick(MenuItem item) {
                    Intent intent = new Intent(activity, RadioListActivity.class);
                    intent.putExtra("importListInscheda", true);
                    startActivity(intent);
                    return false;
                }
            });
        } catch (Exception e) {
        }

        try {
            itemInt.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                public boolean onMenuItemClick(MenuItem item) {
                    Intent intent = new Intent(activity, InterventiActivity.class);
                    intent.putExtra("PLINST_ID", miniGW.getIdPlantInst());
                    startActivity(intent);
                    return false;
                }
            });
        } catch (Exception e) {
        }

        showingsave = false;
        // Prepares the offline socket helper before any command is issued.
        MGMySocket.initInstance(this, false);

        modeShowsave();

        // Online, asks the web service for the log state with command stato_log (request code
        // 257). Offline there is no web authorisation step, so _isauth is set true and the gateway
        // configuration item is hidden.
        if (miniGW.isOnline()) {
            MGCmd cmd = new MGCmd();
            MGCmd.BaseCmd baseCmd = cmd.new BaseCmd();
            baseCmd.command = "stato_log";

            Gson gson =new Gson();
            new ThreadMG(this, getResources().getString(R.string.uriWebService) + getResources().getString(R.string.uri_SendMQTTCmd), 257, new MiniGWCmd(gson.toJson(baseCmd)).getJson()).start();
        } else {
            _isauth = true;
            nav_Menu.findItem(R.id.nav_Config).setVisible(false);
        }

    }

    /**
     * Asks for confirmation before syncing the radio list; only the positive button goes on, so
     * the negative one leaves nothing running.
     */
    public void startSyncLista() {


        DialogInterface.OnClickListener listenerAlert = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    continueSyncLista();
                }
            }
        };


        dialogss = new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.MG_menu_SyncListRadioDialogTitle))
                .setMessage(getResources().getString(R.string.MG_menu_SyncListRadioDialogText)).setPositiveButton(getResources().getString(R.string.diagnostica_LogsAttenzioneYes),
                        listenerAlert).setNegativeButton(getResources().getString(R.string.diagnostica_LogsAttenzioneNo), listenerAlert)
                .show();

        ((TextView) dialogss.findViewById(android.R.id.message)).setTypeface(custom_font);
    }

    /**
     * Shows the loading panel without a stop button, which also blocks Back, and posts upload_tel
     * with request code 288; doneStartSync handles the reply.
     */
    public void continueSyncLista(){
        showActionloading(getResources().getString(R.string.MG_SyncRadioList_Starting), false);

        MGCmd cmd = new MGCmd();
        MGCmd.BaseCmd baseCmd = cmd.new BaseCmd();
        baseCmd.command = "upload_tel";

        Gson gson = new Gson();
        new ThreadMG(activity, getResources().getString(R.string.uriWebService) + getResources().getString(R.string.uri_UploadMgRadioList), 288, new MiniGWCmd(gson.toJson(baseCmd)).getJson()).start();
    }

    /**
     * Success needs HTTP 200 and body code 0. A null response, another status, another code or an
     * exception while reading them ends with an error toast and the panel hidden. On success the
     * start time is recorded and the first status check begins.
     */
    public void doneStartSync(Response response){
        boolean ok = false;
        try {
            if (response == null) {
                Functions.sendToastError(this, getResources().getString(R.string.resCodeError));
                hideActionloading();
                return;
            }

            if (response.getHttpCode() == 200) {
                if (response.getOutputBody().getCode() == 0) {
                    ok = true;
                }
            }
        } catch (Exception e) {
        }

        if (ok) {
            startCheckStatoSync = new Date();
            checkStatusSyncLista();
        } else {
            Functions.sendToastError(this, getResources().getString(R.string.MG_SyncRadioList_Error));
            hideActionloading();
        }
    }

    /**
     * Sleeps five seconds on the calling thread, then posts the status request (code 289) with an
     * empty command; doneCheckSync calls back here, so the two form a polling loop.
     */
    public void checkStatusSyncLista() {
        try {
            Thread.sleep(5000);
        } catch (Exception e) {
        }
        new ThreadMG(activity, getResources().getString(R.string.uriWebService) + getResources().getString(R.string.uri_UploadMgRadioListGetStatus), 289, new MiniGWCmd("").getJson()).start();
    }

    /**
     * Reads ResCode from the JSON in the body description. 3 ends the sync with a success toast;
     * any other value keeps polling and shows ResDescr in the loading panel; a missing ResCode or
     * a parse failure ends with an error. Polling also gives up once more than 300000 ms have
     * passed since doneStartSync, e.g. a reply at 301000 ms stops with an error.
     */
    public void doneCheckSync(Response response) {
        boolean ok = false, finished = false;
        try {
            if (response == null) {
                Functions.sendToastError(this, getResources().getString(R.string.resCodeError));
                hideActionloading();
                return;
            }

            if (response.getHttpCode() == 200) {
                if (response.getOutputBody().getCode() == 0) {
                    JSONObject object = new JSONObject(response.getOutputBody().getDesc());
                    if (object.has("ResCode")) {
                        ok = true;
                        if (object.getInt("ResCode") == 3) {
                            finished = true;
                        } else {
                            if (object.has("ResDescr"))
                                showActionloading(object.getString("ResDescr"), false);
                        }
                    }
                }
            }
        } catch (Exception e) {
            ok = false;
        }

        if(ok) {
            if(finished) {
                hideActionloading();
                Functions.sendToastNormal(this, getResources().getString(R.string.MG_SyncRadioList_Done));
            } else {
                Date now = new Date();

                // 1000*60*5 = 300000 ms, measured from startCheckStatoSync.
                if(now.getTime() - startCheckStatoSync.getTime() > 1000*60*5) { //5 min
                    Functions.sendToastError(this, getResources().getString(R.string.MG_SyncRadioList_Error));
                    hideActionloading();
                } else
                    checkStatusSyncLista();
            }
        } else {
            Functions.sendToastError(this, getResources().getString(R.string.MG_SyncRadioList_Error));
            hideActionloading();
        }
    }

    public boolean get_isauth() {
        return _isauth;
    }

    /**
     * Stores the flag at once and updates the UI later on the main thread. A true value refreshes
     * the icons and hides the auth error on a change from false or the first time only. A false
     * value blanks the diagnostics with exclamation marks and shows the auth error on each call.
     */
    public void setIsauth(final boolean bIsauth) {
        // The previous value is captured before the write, so the runnable can detect the change
        // from false to true.
        final boolean oldouth = _isauth;
        _isauth = bIsauth;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (_isauth) {
                    if (!oldouth || firstauth) {
                        firstauth = false;
                        frtDiagnostica.setIcons(miniGW.getStatoMG());
                        hideDiaErr(errAuth);
                    }
                } else {
                    frtDiagnostica.setTuttoPuntoEscalmativo();
                    showDiaErr(getResources().getString(R.string.MGAuth_errorMsg_diagnostica), errAuth);
                }

            }
        });
    }

    /**
     * Parses a JSON reply with is_on: 1 means logging is on, other values mean off. A null or
     * empty reply or a missing key leaves islogon as it was, but the logs button is still redrawn
     * from it.
     */
    public void parseIsLogOn(String res) {
        try {
            if (ConstantsGlobal._LOG)
                Log.d("RES_GETLOG", res);

            if (res != null && !res.isEmpty()) {
                JSONObject object = new JSONObject(res);
                if (object.has("is_on")) {
                    islogon = object.getInt("is_on") == 1;
                }
            }

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    frtDiagnostica.changeBtnLogs(islogon);
                }
            });

        } catch (Exception e) {
            if (ConstantsGlobal._LOG)
                Log.d("RES_GETLOG", e.toString());
        }
    }

    /**
     * Sets stopback before showing the panel, so Back is ignored until hideActionloading. A null
     * text shows the default loading string, and showStop decides whether the stop-autoset button
     * appears.
     */
    public void showActionloading(final String text,final boolean showStop){
        stopback = true;
        // Clears the central display first, so an old message is not left under the new action.
        changemsgChentraleText("");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                btnStopAutoset.setVisibility(showStop?View.VISIBLE:View.GONE);
                if (text != null)
                    lblActLoading.setText(text);
                else
                    lblActLoading.setText(getResources().getString(R.string.loading_screen));
                actionloading.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Updates the central display only when the trimmed text is letters and digits, because
     * matches needs the whole string to fit the pattern: "AB12" and "" pass, while "AB 12" or
     * "A-1" are dropped. The text that is set is the untrimmed one.
     */
    public void changemsgChentraleText(final String text)
    {
        if(text.trim().matches("^[a-zA-Z0-9]*"))
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    lblMsgCentr.setText(text);
                }
            });
    }

    /**
     * Clears stopback so Back works again, then hides the panel on the main thread.
     */
    public void hideActionloading(){
        stopback = false;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                actionloading.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Opens the log screen only for firmware 2.0.23 or later and, online, only when the gateway
     * grants log access. Polling is stopped first and islogon is passed on.
     */
    public void openlog(View view){
        if(!checkVersioneLog()) {
            Functions.sendToastError(activity, getResources().getString(R.string.mgwLog_NotSupported));
            return;
        }

        if (miniGW.isOnline() && !miniGW.isLogAccess())
            return;

        stopRichiestaStato();
        Intent intent = new Intent(this, LogActivity.class);
        intent.putExtra("ISLOGON", islogon);
        stop_richiesta_stato=true;
        startActivity(intent);
    }

    /**
     * Splits the firmware version on dots, taking missing parts as zero, and returns true for
     * 2.0.23 or later: "2.0.22" gives false, "2.0.23" true, "2.1" true, "3" true, "1.9.99" false.
     * Missing gateway info or a non-numeric part ends in the catch and returns false.
     */
    public boolean checkVersioneLog(){
        boolean older=false;
        try{
            int mag,minor,build;
            String version[] = ConstantsGlobal.mginfo.versione.split("\\.");
            if (version!=null && version.length>0){
                mag=Integer.parseInt(version[0]);
                if(version.length>1){
                    minor=Integer.parseInt(version[1]);
                    if(version.length>2) {
                        build = Integer.parseInt(version[2]);
                    }else build =0;
                }else build=minor=0;
            }else mag=minor=build=0;
            if(mag==2){
                if(minor==0){
                    if(build>=23)
                        older=true;
                }else if(minor>0)
                    older=true;
            } else if(mag>2)
                older=true;
        }catch (Exception e){}

        return older;
    }

    /**
     * Toggles gateway logging. Stopping needs no confirmation: online it sends log with inon 0
     * (code 259), offline it calls ssLog with 0 and then parseSSLog with false. Starting asks
     * first, then sends inon 1 with a start time (code 258) online, or ssLog with 1 offline.
     */
    public void StartStopLog(View view){
        if (islogon) {
            if(miniGW.isOnline()){
                MGCmd cmd = new MGCmd();
                MGCmd.StartStopLogCmd baseCmd = cmd.new StartStopLogCmd();
                baseCmd.command = "log";
                baseCmd.inon = 0;
                Gson gson =new Gson();
                new ThreadMG(activity, getResources().getString(R.string.uriWebService) + getResources().getString(R.string.uri_SendMQTTCmd), 259, new MiniGWCmd(gson.toJson(baseCmd)).getJson()).start();
            } else {
                // Offline socket calls block, so they run on a new thread; parseSSLog posts its UI
                // work back to the main thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String res = MGMySocket.ssLog(ip, porta, 0);
                        parseSSLog(res, false);
                    }
                }).start();
            }
        } else {
            DialogInterface.OnClickListener listenerAlert = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        if(miniGW.isOnline()){
                            MGCmd cmd = new MGCmd();
                            MGCmd.StartStopLogCmd baseCmd = cmd.new StartStopLogCmd();
                            baseCmd.command = "log";
                            baseCmd.inon = 1;
                            // Start time is the device clock in milliseconds since the epoch.
                            baseCmd.start_time = System.currentTimeMillis();
                            Gson gson = new Gson();
                            showActionloading(getResources().getString(R.string.diagnostica_LogsCancLogs), false);
                            new ThreadMG(activity, getResources().getString(R.string.uriWebService) + getResources().getString(R.string.uri_StartLog), 258, new MiniGWCmd(gson.toJson(baseCmd)).getJson()).start();
                        } else {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    showActionloading(getResources().getString(R.string.diagnostica_LogsCancLogs), false);
                                    String res = MGMySocket.ssLog(ip, porta, 1);
                                    parseSSLog(res, true);
                                }
                            }).start();
                        }
                    }
                }
            };

            dialogss = new AlertDialog.Builder(this).setMessage(getResources().getString(R.string.diagnostica_LogsAttenzione))
                    .setPositiveButton(getResources().getString(R.string.diagnostica_LogsAttenzioneYes), listenerAlert)
                    .setNegativeButton(getResources().getString(R.string.diagnostica_LogsAttenzioneNo), listenerAlert)
                    .show();

            ((TextView) dialogss.findViewById(android.R.id.message)).setTypeface(custom_font);
        }
    }

    /**
     * islogon changes to the requested state only when checkResp accepts the reply. The loading
     * panel is hidden either way, and the logs button is redrawn on success only.
     */
    public void parseSSLog(final String res, boolean logon) {
        if (checkResp(res)) {
            islogon = logon;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        hideActionloading();
                    } catch (Exception e) {
                    }
                    frtDiagnostica.changeBtnLogs(islogon);
                }
            });
        } else
        {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        hideActionloading();
                    } catch (Exception e) {
                    }
                }
            });

        }
    }

    /**
     * Whether the gateway PIN has been accepted; insTabs reads it to block swipes and taps on the
     * protected tabs.
     */
    boolean okpwd;

    public void setOkpwd(final boolean okpwd) {
        this.okpwd = okpwd;
    }

    public boolean isOkpwd() {
        return this.okpwd;
    }

    /**
     * Hides the diagnostics error box on the main thread, whichever error kind is passed.
     */
    public void hideDiaErr(int type) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                frtDiagnostica.hideErr();
            }
        });
    }

    /**
     * Records the kind, then on the main thread sets the text and shows the box. A null err keeps
     * the previous text; an empty string shows the box with no text.
     */
    public void showDiaErr(final String err, int type) {
        errorShow = type;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (err != null) frtDiagnostica.chageErrText(err);
                frtDiagnostica.showErr();
            }
        });
    }

    /**
     * Clears the list on the error tab; checkRespBidone calls it on the main thread after a
     * successful reset.
     */
    private void resetError(){
        frtError.resetErrors();
    }

    /**
     * Handles the reply to error-clear command 82. The progress dialog is hidden first. Success
     * needs res equal to Constants.proUpOKstring and a second payload byte of "01"; e.g. a p of
     * "8201" gives "01" and clears the error tab. An accepted reply with another byte, a missing p
     * or any other reply ends with the reset error toast and false.
     */
    public boolean checkRespBidone(String res) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Functions.hideProgress(activity, null);
                } catch (Exception e) {
                }
            }
        });
        if (res != null) {
            try {
                if (!res.isEmpty()) {
                    JSONObject object = new JSONObject(res);
                    if (object.has("res")) {
                        if (object.getString("res").equals(Constants.proUpOKstring)) {
                            try {
                                if (object.has("p")) {
                                    String p = object.getString("p");
                                    // Characters 2 to 4 are the second byte of the payload; a p
                                    // shorter than 4 characters throws and is treated as failure.
                                    p = p.substring(2, 4);
                                    if (p.equals("01")) {
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                resetError();
                                            }
                                        });
                                        return true;
                                    }
                                }
                            } catch (Exception e) {
                            }
                            Functions.sendToastError(this, getResources().getString(R.string.miniGW_error_Reset));
                            return false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Functions.sendToastError(activity, getResources().getString(R.string.miniGW_error_Reset));
            }
        });
        return false;
    }

    public boolean checkResp(String res) {
        return checkResp(res, true);
    }

    /**
     * Central reply check, true only for res equal to Constants.proUpOKstring. "2" toasts the
     * log-active error when showerror is set, and "10" opens the busy dialog whatever showerror
     * says. Anything else, including null, empty or non-JSON text, toasts commandKo unless
     * showerror is false or Functions.errorcollegamento is set. Callers chain their next command
     * on true.
     */
    public boolean checkResp(String res, boolean showerror) {
        try {
            if (ConstantsGlobal._LOG)
                Log.d("RespMGW", res);
        } catch (Exception e) {
        }

        try {
            if (res != null) {
                if (!res.isEmpty()) {
                    JSONObject object = new JSONObject(res);
                    if (object.has("res")) {
                        if (object.getString("res").equals(Constants.proUpOKstring)) {
                            return true;
                        } else if (object.getString("res").equals("2")) {
                            if (showerror)
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Functions.sendToastError(activity, getResources().getString(R.string.miniGW_error_LogAttivo));
                                    }
                                });
                            return false;
                        } else if (object.getString("res").equals("10")) {
                            showSchedaOccupata();
                            return false;
                        }
                    }
                }
            }
        } catch (Exception e) {
        }

        if (!Functions.errorcollegamento) {
            if (showerror)
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Functions.sendToastError(activity, getResources().getString(R.string.commandKo));
                    }
                });
        }
        return false;
    }

    /**
     * Shown when the gateway answers with res "10". If the dialog cannot be built or styled, the
     * same message falls back to a toast.
     */
    private void showSchedaOccupata() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
                    dialog.setMessage(getResources().getString(R.string.canc_occ));
                    dialog.setPositiveButton(getResources().getString(android.R.string.ok),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            });
                    AlertDialog diag = dialog.create();
                    diag.show();
                    TextView message = (TextView) diag.getWindow().findViewById(android.R.id.message);
                    Button button1 = (Button) diag.getWindow().findViewById(android.R.id.button1);
                    message.setTypeface(custom_font);
                    button1.setTypeface(custom_font);
                } catch (Exception e) {
                    Functions.sendToastError(activity, getResources().getString(R.string.canc_occ));
                }
            }
        });
    }

    public MiniGW getMiniGW() {
        return miniGW;
    }

    /**
     * Retry entry for the diagnostics error box: hides the error and repeats the step held in
     * statoChiamate. E.g. a failed command B leaves 2 there, so richiestaComandoB runs again.
     * Values outside 0 to 5 do nothing.
     */
    public void exeErr() {
        hideDiaErr(0);
        switch (statoChiamate) {
            case 0:
                richiestaInfo();
                break;
            case 1:
                richiestaComando7(false);
                break;
            case 2:
                richiestaComandoB();
                break;
            case 3:
                richiestaComandoA();
                break;
            case 4:
                startRichiestaStato();
                break;
            case 5:
                richiestaAuth();
                break;
        }
    }

    /**
     * First step of the startup chain. With goToBoot set, it shows the error box empty, keeps the
     * step at 0 and opens the bootloader for a result. Otherwise a worker thread reads gateway
     * info, online with request code 0 or offline through MGMySocket.getInfo. Any exception there
     * closes the activity.
     */
    public void richiestaInfo() {
        if (goToBoot) {

            showDiaErr("", 0);
            statoChiamate = 0;

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(activity, MGBootloaderActivity.class);
                    intent.putExtra("fromDiag", true);
                    bootl = true;
                    activity.startActivityForResult(intent, BOOTLACT);
                }
            });
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if(miniGW.isOnline()){
                            MGCmd cmd = new MGCmd();
                            MGCmd.BaseCmd baseCmd = cmd.new BaseCmd();
                            baseCmd.command = "info";
                            Gson gson = new Gson();
                            String toS = gson.toJson(baseCmd);
                            new ThreadMG(activity, getResources().getString(R.string.uriWebService) + getResources().getString(R.string.uri_MG_GetInfo), 0, new MiniGWCmd(toS).getJson()).start();
                        } else {
                            MGCmd.Info inf = MGMySocket.getInfo();
                            parseIfo1(inf);
                        }
                    } catch (Exception e) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                activity.finish();
                            }
                        });
                    }
                }
            }).start();
        }
    }

    /**
     * A null info means the gateway did not answer: an error toast is shown and the screen closes.
     * Otherwise the info is cached for checkVersioneLog. Offline, a positive state halts the chain
     * until the PIN dialog accepts a PIN, and a zero state clears the stored PIN.
     */
    public void parseIfo1(final MGCmd.Info inf) {
        if (inf != null) {
            ConstantsGlobal.mginfo = inf;
            // Clears startingconn, a parent-class field, once info has arrived.
            startingconn = false;
            if(!miniGW.isOnline()) {
                if (inf.state > 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            confirmPin(inf, activity);
                        }
                    });
                    return;
                }
                MGCmd.pinToUse = "";
            }

            // The connection log is written once per activity instance and only offline, with type
            // 201 and the serial prefixed by MG.
            if (savelog) {
                savelog = false;

                if(!miniGW.isOnline()) {
                    LogsObj logsObj = new LogsObj();
                    logsObj.setType(0);
                    logsObj.setTypeLog(201);
                    logsObj.setFirmware(inf.versione);
                    logsObj.setHubName("");
                    logsObj.setSerial("MG" + inf.seriale);
                    logsObj.setState(0);

                    if (new SqliteDelegate(activity).saveLogs(logsObj)) {
                        if (ConstantsGlobal._LOG)
                            Log.d("appinstaller", "Log saved");
                    }
                }
            }

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        nav_Menu.findItem(R.id.nav_verFW).setTitle(activity.getResources().getString(R.string.menu_vsFW) + " " + inf.versione);
                        miniGW.setFWVersion(inf.versione);

                        if (!miniGW.isOnline()) {
                            miniGW.setSeriale(inf.seriale);
                        }

                        if (miniGW.isOnline()) {
                            showItemFW = false;
                            try {
                                // Online, compares each stored firmware entry marked IsMG with the
                                // gateway version. If any entry is newer by
                                // Functions.compareVersionNames, the firmware item is shown; a
                                // missing or malformed entry is skipped.
                                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
                                String s = sp.getString("json", "[]");
                                JSONArray jsonArray = new JSONArray(s);
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    try {
                                        if (jsonArray.getJSONObject(i).has("IsMG"))
                                            if (jsonArray.getJSONObject(i).getBoolean("IsMG"))
                                                if (Functions.compareVersionNames(jsonArray.getJSONObject(i).getString("Version"), inf.versione) > 0) {
                                                    itemFW.setVisible(true);
                                                    showItemFW = true;
                                                }
                                    } catch (Exception e) {
                                    }
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {}
                }
            });

            // Continues the chain on the same thread while the menu updates are posted to the main
            // thread.
            parseIfo2(inf);
        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Functions.sendToastError(activity, getResources().getString(R.string.error_Socket));
                    activity.finish();
                }
            });
        }
    }

    /**
     * Offline PIN prompt. A non-empty PIN is checked with MGMySocket.checkPin: 2 is a wrong PIN, 8
     * a locked hub, and 1 stores the PIN in MGCmd.pinToUse and resumes the chain with parseIfo2 on
     * a new thread. The dialog closes after any checked PIN, so after a wrong one the chain stays
     * halted; Close halts it as well.
     */
    private void confirmPin(final MGCmd.Info inf, final Activity context) {
        View promptsView = LayoutInflater.from(context).inflate(R.layout.dialog_pin_confirm, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setView(promptsView);
        final EditText pinCode = (EditText) promptsView.findViewById(R.id.etxtPin);
        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, int id) {
                                if (pinCode != null) {
                                    if (pinCode.getText() != null) {
                                        if (!pinCode.getText().toString().isEmpty()) {
                                            Integer irisp = MGMySocket.checkPin(-1, pinCode.getText().toString());
                                            if (irisp == 2)
                                                Functions.sendToastError(activity, getResources().getString(R.string.error_PinError));
                                            else if (irisp == 8) {
                                                Functions.sendToastError(activity, getResources().getString(R.string.error_HubBLocked));
                                            } else if (irisp == 1) {
                                                MGCmd.pinToUse = pinCode.getText().toString();
                                                new Thread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        parseIfo2(inf);
                                                    }
                                                }).start();
                                            }
                                            dialog.cancel();
                                        }
                                    }
                                }
                            }
                        })
                .setNegativeButton("Close", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                }).setTitle(getResources().getString(R.string.title_popUp_pinRequest));
        TextView lblIcon = (TextView) promptsView.findViewById(R.id.txVIconLock);
        lblIcon.setTypeface(icon);
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
        alertDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Offline, asks up to three times for the log state and stops at the first non-empty reply;
     * e.g. replies "", "" and then JSON make three calls. The last reply, even if empty, goes to
     * parseIsLogOn. Both modes then move on to command 7.
     */
    public void parseIfo2(MGCmd.Info info) {
        if (!miniGW.isOnline()) {
            int conta = 0;
            String res = "";
            // The emptiness test comes before the call, so the loop makes at least one call and at
            // most three.
            while (conta < 3) {
                if (!res.isEmpty())
                    break;
                res = MGMySocket.getLogIsOn(ip, porta);
                conta++;
            }

            parseIsLogOn(res);
        }
        richiestaComando7(false);
    }

    /**
     * Online sends bridge command 0004 with request code 4; offline it reads through getNMan and
     * parses on the calling thread.
     */
    public void getNMAN() {
        try {
            if (miniGW.isOnline()) {
                String cmd = MGMySocket.makeBridgeCommand("0004", true);
                new ThreadMG(activity, getResources().getString(R.string.uriWebService) + getResources().getString(R.string.uri_Bridge), 4, new MiniGWCmd(cmd).getJson()).start();
            } else {
                String res = MGMySocket.getNMan(ip, porta);
                parseNMan(res);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Needs an eight-hex-digit payload, read as four bytes and packed most significant first. E.g.
     * "0A000001" gives 10<<24 | 1 = 167772161, which is handed to the menu fragment's startMaci.
     * Other lengths do nothing, and a parse failure toasts commandKo.
     */
    public void parseNMan(String res) {
        if (checkResp(res)) {
            try {
                JSONObject object = new JSONObject(res);
                String p = object.getString("p");
                if (p.length() == 8) {

                    int i0 = Integer.parseInt(p.substring(0, 2), 16);
                    int i1 = Integer.parseInt(p.substring(2, 4), 16);
                    int i2 = Integer.parseInt(p.substring(4, 6), 16);
                    int i3 = Integer.parseInt(p.substring(6, 8), 16);
                    int[] tt = new int[]{i0, i1, i2, i3};
                    long ip = (tt[0] & 0xFF) << 24 |
                            (tt[1] & 0xFF) << 16 |
                            (tt[2] & 0xFF) << 8 |
                            (tt[3] & 0xFF);

                    ((MenuFragment) menuFrt).startMaci(ip);
                }
            } catch (Exception e) {
                Functions.sendToastError(activity, getResources().getString(R.string.commandKo));
            }
        }
    }

    /**
     * Step 1. fromFW is kept in a field because parseCOmando7, which runs later, uses it to choose
     * between continuing the chain and reporting a firmware update result. Online sends bridge
     * command 0007 with request code 7.
     */
    public void richiestaComando7(final boolean fromFW) {
        statoChiamate = 1;
        this.fromFW = fromFW;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if(miniGW.isOnline()) {
                        String cmd = MGMySocket.makeBridgeCommand("0007", true);
                        new ThreadMG(activity, getResources().getString(R.string.uriWebService) + getResources().getString(R.string.uri_Bridge), 7, new MiniGWCmd(cmd).getJson()).start();
                    } else {
                        String res = MGMySocket.getCUInfo(ip, porta, fromFW);
                        parseCOmando7(res);
                    }
                } catch (Exception e) {
                }
            }
        }).start();
    }

    /**
     * The payload holds the control-unit name in its first 32 hex digits (16 bytes) and its
     * firmware text in the rest, both decoded by getStringFromByteString. On success the chain
     * goes on to command B, or after a firmware update frtFW.fineagg(true) runs. After an update a
     * failure is retried every 2 seconds, five attempts in all: times7 goes 5, 4, 3, 2, 1, and the
     * fifth failure calls fineagg(false) and restores 5.
     */
    public void parseCOmando7(final String res) throws JSONException {
        try {
            // Errors are not toasted while waiting for the gateway after a firmware update.
            if (checkResp(res, !fromFW)) {

                JSONObject object = new JSONObject(res);
                String p = object.getString("p");
                String nmcu = getStringFromByteString(p.substring(0, 32));
                String vcu = getStringFromByteString(p.substring(32));

                miniGW.setNomeCentrale(nmcu);
                miniGW.setFwCentrale(vcu);

                // The firmware fragment keeps the raw payload; the failure path below sets it to
                // null.
                frtFW.setCmd7(p);

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        frtDiagnostica.CambiaNomeVers(nmcu, vcu);
                    }
                });


                hideDiaErr(err7);

                if (!fromFW)
                    richiestaComandoB();
                else {
                    frtFW.fineagg(true);
                }
                return;
            } else if (fromFW) {
                times7--;
                if (times7 == 0) {
                    times7 = 5;
                    frtFW.fineagg(false);
                    return;
                }

                try {
                    // The sleep runs on the thread that delivered the reply, before command 7 is
                    // asked again.
                    Thread.sleep(2000);
                } catch (Exception e) {
                }

                richiestaComando7(true);
                return;
            }
        } catch (Exception e) {
        }
        // Reached after a failure outside the firmware retry, or after an exception in any path.
        showDiaErr(getResources().getString(R.string.diagnostica_ErrComando7), err7);
        frtFW.setCmd7(null);
    }


    /**
     * Turns hex pairs into bytes and decodes them as UTF-8, e.g. "414243" becomes "ABC". An odd
     * final digit is ignored because len rounds down, and a non-hex pair returns null.
     */
    public String getStringFromByteString(String values) {
        try {
            int len = values.length() / 2;
            byte[] data = new byte[len];
            for (int i = 0; i < len; i++) {
                int start = i * 2;
                data[i] = (byte) Integer.parseInt(values.substring(start, start + 2), 16);
            }
            return new String(data, "UTF-8");
        } catch (Exception unf) {
            return null;
        }
    }


    /**
     * Step 2, reads the PIN state: online with bridge command 000B and request code 17, offline
     * with getPwd.
     */
    public void richiestaComandoB() {
        statoChiamate = 2;
        new Thread(new Runnable() {
            @Override
            public void run() {
                if(miniGW.isOnline()){
                    String cmd = MGMySocket.makeBridgeCommand("000B", true);
                    new ThreadMG(activity, getResources().getString(R.string.uriWebService) + getResources().getString(R.string.uri_Bridge), 17, new MiniGWCmd(cmd).getJson()).start();
                } else {
                    String res = MGMySocket.getPwd(ip, porta);
                    parseComandoB(res);
                }
            }
        }).start();
    }

    /**
     * A payload of "0000" means no PIN: okpwd becomes true and command A follows. Any other
     * payload is stored as the expected PIN and the PIN dialog opens; the chain then resumes from
     * that dialog.
     */
    public void parseComandoB(String res) {
        try {
            if (checkResp(res)) {
                hideDiaErr(errB);
                JSONObject object = new JSONObject(res);
                String p = object.getString("p");
                if (p.equals("0000")) {
                    setOkpwd(true);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            frtDiagnostica.setIcons(miniGW.getStatoMG());
                        }
                    });
                    richiestaComandoA();
                } else {
                    miniGW.setPwd(p);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setOkpwd(false);
                            confirmPin();
                        }
                    });
                }
                return;
            }
        } catch (Exception e) {
        }

        showDiaErr(getResources().getString(R.string.diagnostica_ErrComandoB), errB);

    }

    /**
     * Step 3, reads the inputs: online with bridge command 000A and request code 16, offline with
     * getIngressi.
     */
    public void richiestaComandoA() {
        statoChiamate = 3;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if(miniGW.isOnline()){
                        String cmd = MGMySocket.makeBridgeCommand("000A", true);
                        new ThreadMG(activity, getResources().getString(R.string.uriWebService) + getResources().getString(R.string.uri_Bridge), 16, new MiniGWCmd(cmd).getJson()).start();
                    } else {
                        String res = MGMySocket.getIngressi(ip, porta);
                        parseComandoA(res);
                    }
                } catch (Exception e) {
                }

            }
        }).start();
    }

    /**
     * Stores the inputs in the gateway status and hides the command A error. Once the reply parses
     * as JSON, richiestaAuth starts, and the icon refresh is posted afterwards.
     */
    public void parseComandoA(String res) {
        try {
            if (checkResp(res)) {
                miniGW.getStatoMG().setActive(res);
                hideDiaErr(errA);
                new JSONObject(res);
                richiestaAuth();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        frtDiagnostica.setIcons(miniGW.getStatoMG());
                    }
                });
                return;
            }
        } catch (Exception e) {
        }
        showDiaErr(getResources().getString(R.string.diagnostica_ErrComandoA), errA);
    }

    /**
     * Sends command 81 with one bit set. icmd 0 to 3 set 0x80, 0x40, 0x20 or 0x10 in the first
     * data byte, 4 sets 0x80 in the second, and other values send zeros. The frame is 0081, byte,
     * 00, byte, 00; e.g. icmd 4 gives "008100008000" and icmd 0 gives "008180000000". The
     * stop-autoset button sends 4.
     */
    public void send81(final int icmd) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    int data0;
                    int data1;
                    switch (icmd) {
                        case 0:
                            data0 = 0x80;
                            data1 = 0;
                            break;
                        case 1:
                            data0 = 0x40;
                            data1 = 0;
                            break;
                        case 2:
                            data0 = 0x20;
                            data1 = 0x00;
                            break;
                        case 3:
                            data0 = 0x10;
                            data1 = 0x00;
                            break;
                        case 4:
                            data0 = 0x00;
                            data1 = 0x80;
                            break;
                        default:
                            data0 = 0;
                            data1 = 0;
                            break;
                    }
                    String res = "0081";
                    res += String.format("%02X", data0);
                    res += "00";
                    res += String.format("%02X", data1);
                    res += "00";

                    // Online uses request code 129; offline the reply is checked here and checked
                    // again inside checkResp81.
                    if(miniGW.isOnline()) {
                        String cmd = MGMySocket.makeBridgeCommand(res, true);
                        new ThreadMG(activity, getResources().getString(R.string.uriWebService) + getResources().getString(R.string.uri_Bridge), 129, new MiniGWCmd(cmd).getJson()).start();
                    } else {

                        String ress = MGMySocket.send81(ip, porta, res);
                        if (checkResp(ress)) {
                            JSONObject object = new JSONObject(ress);
                            checkResp81(object.toString());
                        }
                    }
                } catch (Exception e) {
                }
            }
        }).start();
    }

    /**
     * Hides the progress dialog, then toasts commandOk or commandKo according to checkResp.
     */
    public void checkResp81(final String res) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Functions.hideProgress(activity, null);
                } catch (Exception e) {
                }
            }
        });
        if (checkResp(res)) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Functions.sendToastNormal(activity, getResources().getString(R.string.commandOk));
                }
            });
        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Functions.sendToastError(activity, getResources().getString(R.string.commandKo));
                }
            });
        }
    }

    /**
     * Sends the fixed command 008200FFFF7F behind a progress dialog, online with request code 130.
     * Offline the reply goes to checkRespBidone, which clears the error tab on success. The trash
     * button on the errors tab calls this.
     */
    public void send82() {
        Functions.showProgress(this, null);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if(miniGW.isOnline()) {
                        String cmd = MGMySocket.makeBridgeCommand("008200FFFF7F", false);
                        new ThreadMG(activity, getResources().getString(R.string.uriWebService) + getResources().getString(R.string.uri_Bridge), 130, new MiniGWCmd(cmd).getJson()).start();
                    } else {
                        String r = MGMySocket.send82(ip, porta, "008200FFFF7F", activity);
                        checkRespBidone(r);
                    }
                } catch (Exception e) {
                }
            }
        }).start();
    }

    /**
     * Sends 0083 followed by perc in hex, e.g. 50 gives "008332"; values above 255 produce more
     * than two digits. Online uses request code 131.
     */
    public void send83(final int perc) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String bpe = "0083";
                    bpe += String.format("%02X", perc);
                    if(miniGW.isOnline()) {
                        String cmd = MGMySocket.makeBridgeCommand(bpe, true);
                        new ThreadMG(activity, getResources().getString(R.string.uriWebService) + getResources().getString(R.string.uri_Bridge), 131, new MiniGWCmd(cmd).getJson()).start();
                    } else {
                        // The offline path reuses the send81 socket call.
                        String r = MGMySocket.send81(ip, porta, bpe);
                        if (checkResp(r)) {
                            JSONObject object = new JSONObject(r);
                            checkResp83(object.toString());
                        }
                    }
                } catch (Exception e) {
                }
            }
        }).start();
    }

    /**
     * Success needs checkResp to pass and p to start with 8301; anything else toasts commandKo.
     */
    public void checkResp83(final String res) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Functions.hideProgress(activity, null);
                } catch (Exception e) {
                }
            }
        });

        if (checkResp(res)) {
            try {
                JSONObject object = new JSONObject(res);
                if (object.has("p")) {
                    String p = object.getString("p");
                    if (p.startsWith("8301")) {
                        Functions.sendToastNormal(activity, getResources().getString(R.string.commandOk));
                        return;
                    }
                }
            } catch (Exception e) {
            }
            Functions.sendToastError(activity, getResources().getString(R.string.commandKo));
        } else {
            Functions.sendToastError(activity, getResources().getString(R.string.commandKo));
        }
    }

    /**
     * Builds 0085 followed by the two id bytes, high first, and then the value; e.g. id 291
     * (0x0123) and value 5 give "0085012305". Online uses request code 133. Offline the socket
     * call runs on a new thread, and parse85 hands the reply to the fragment that is saving.
     */
    public void send85(final Conf_Menu cm) {
        Functions.showProgress(this, null);

        try {
            int mask2B = 0xff;
            byte[] valc = new byte[]{(byte) ((int) (cm.getId() >> 8) & mask2B), (byte) ((int) cm.getId() & mask2B)};
            final String data = "0085" + String.format("%02X", valc[0]) + String.format("%02X", valc[1]) + String.format("%02X", cm.getValue());

            if (miniGW.isOnline()) {
                String send0085 = MGMySocket.makeBridgeCommand(data, false);

                new ThreadMG(activity, getResources().getString(R.string.uriWebService) + getResources().getString(R.string.uri_Bridge), 133, new MiniGWCmd(send0085).getJson()).start();
            } else {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String r = MGMySocket.send85(ip, porta, data, activity);
                        parse85(r);
                    }
                }).start();
            }
        } catch (Exception e) {
        }
    }

    /**
     * frgToSave is whatever setFrg last stored, so setFrg must run before a save reply arrives.
     */
    public void parse85(String res) {
        Functions.hideProgress(this, null);
        frgToSave.saveRes(res);
    }

    /**
     * Reads one configuration menu with command 0009 plus the parent id bytes; a null cm gives
     * "00090000". Calls from a tab other than configuration are ignored. With multiple false the
     * reply fills menuFrt (request code 9), otherwise frtMul (code 146). Offline, the multiple
     * case calls the socket on the caller's thread and the single case on a new thread. The method
     * returns null on every path; results arrive through parse09.
     */
    public List<Conf_Menu> getmenu(final Conf_Menu cm, BaseFragment f, final boolean multiple) {
        try {
            if (positiontab != TABCONF)
                return null;

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
                }
            });

            // Single reads remember the requesting fragment; parse09 and the refresh button use
            // it.
            if (!multiple)
                menuFrt = f;

            String id0 = "00", id1 = "00";
            if (cm != null) {
                int mask2B = 0xff;
                byte[] valc = new byte[]{(byte) ((int) (cm.getId() >> 8) & mask2B), (byte) ((int) cm.getId() & mask2B)};
                id0 = String.format("%02X", valc[0]);
                id1 = String.format("%02X", valc[1]);
            }

            final String cmd = "0009" + id0 + id1;
            if (miniGW.isOnline()) {
                String bp = MGMySocket.makeBridgeCommand(cmd, false);
                if (multiple)
                    new ThreadMG(activity, getResources().getString(R.string.uriWebService) + getResources().getString(R.string.uri_Bridge), 146, new MiniGWCmd(bp).getJson()).start();
                else
                    new ThreadMG(activity, getResources().getString(R.string.uriWebService) + getResources().getString(R.string.uri_Bridge), 9, new MiniGWCmd(bp).getJson()).start();
            } else {
                if (multiple) {
                    String r = MGMySocket.getMenu(ip, porta, cmd);
                    parse09(r, true);
                } else {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            String r = MGMySocket.getMenu(ip, porta, cmd);
                            parse09(r, false);
                        }
                    }).start();
                }
            }
        } catch (Exception e) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    findViewById(R.id.loadingPanel).setVisibility(View.GONE);
                }
            });
        }
        return null;
    }

    /**
     * Empties the current menu, strips "|" from the reply, and splits the payload after its first
     * byte into 18-digit entries parsed by Conf_Menu.parseMenu. A p of 38 digits gives (38-2)/18 =
     * 2 entries, and one of 40 digits also gives 2, with the last 2 digits dropped. A failed reply
     * or a parse error calls menuFrt.error().
     */
    public List<Conf_Menu> parse09(String res, boolean multiple) {
        try {
            ((MenuFragment) menuFrt).setMenuList(new ArrayList<Conf_Menu>());
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    findViewById(R.id.loadingPanel).setVisibility(View.GONE);
                }
            });

            String replacee = res.replace("|", "");

            // The first read and multi-item reads pass showerror false; later single reads report
            // errors.
            boolean showerr = !firstmenu && !multiple;

            if (firstmenu)
                firstmenu = false;

            if (checkResp(replacee, showerr)) {

                List<Conf_Menu> list = new ArrayList<>();

                JSONObject object = new JSONObject(replacee);
                String p = object.getString("p");
                String menu = p.substring(2);
                // Each entry is 18 hex digits, that is 9 bytes; the first byte of p is not part of
                // the list.
                int totel = (p.length() - 2) / 18;

                for (int c = 0; c < totel; c++) {
                    Conf_Menu conf_menu = new Conf_Menu();
                    String elemento = menu.substring(c * 18, (c + 1) * 18);
                    conf_menu.parseMenu(elemento, activity);
                    list.add(conf_menu);
                }
                if (multiple)
                    frtMul.setItems(list);
                else
                    ((MenuFragment) menuFrt).setMenuList(list);
            } else {
                menuFrt.error();
            }
        } catch (Exception e) {
            menuFrt.error();
        }
        return null;
    }

    /**
     * PIN dialog for the gateway password read by command B. The positive button's listener is
     * replaced after show, so a wrong or empty PIN keeps the dialog open; the correct one sets
     * okpwd, runs command A and closes the dialog. The negative button leaves okpwd false and
     * shows the PIN error. popup stays true while the dialog is up, which stops tab taps from
     * opening a second one.
     */
    private void confirmPin() {
        popup = true;
        View promptsView = LayoutInflater.from(this).inflate(R.layout.dialog_pin_confirm_mgw, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setView(promptsView);
        final EditText pinCode = (EditText) promptsView.findViewById(R.id.etxtPin);
        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.diagnostica_PopUpPwdOk),
                        new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, int id) {
                            }
                        })
                .setNegativeButton(getResources().getString(R.string.diagnostica_PopUpPwdCancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        setOkpwd(false);
                        popup = false;
                        showDiaErr(getResources().getString(R.string.diagnostica_ErrComandoPIN), errPin);
                    }
                }).setTitle(getResources().getString(R.string.diagnostica_PopUpPwdTitle));
        TextView lblIcon = (TextView) promptsView.findViewById(R.id.txVIconLock);
        lblIcon.setTypeface(icon);

        TextView lblInfo = (TextView) promptsView.findViewById(R.id.lblInfoMgwPin);
        lblInfo.setTypeface(custom_font);
        lblInfo.setMovementMethod(new ScrollingMovementMethod());

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
        alertDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        final AlertDialog finalAlertDialog = alertDialog;
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (pinCode != null) {
                    if (pinCode.getText() != null) {
                        if (!pinCode.getText().toString().isEmpty()) {
                            if (pinCode.getText().toString().equals(miniGW.getPwd())) {
                                setOkpwd(true);
                                richiestaComandoA();
                                finalAlertDialog.cancel();
                                popup = false;
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Online, sets the pause flag, then cancels and drops the polling timer. Offline, sends
     * streamStatus 0 on a new thread, and only while doingrichiesta says the stream is on.
     */
    private void stopRichiestaStato() {
        if (miniGW.isOnline()) {
            try {
                stop_richiesta_stato = true;
                if (richiesta_stato != null) {
                    richiesta_stato.cancel();
                    richiesta_stato.purge();
                    richiesta_stato = null;
                }
            } catch (Exception e) {
            }
        } else {
            if (!doingrichiesta) return;

            doingrichiesta = false;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    MGMySocket.streamStatus(ip, porta, 0);
                }
            }).start();
        }
    }

    /**
     * Waits one second on its own thread. Online it closes any old WebSocket and opens a new one
     * for the serial, recording step 4. Offline it opens the status stream with streamStatus 1,
     * but only after richiestaAuth has set doneonce.
     */
    public void startRichiestaStato() {
        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    Thread.sleep(1000);
                } catch (Exception e) {
                }


                if (miniGW.isOnline()) {
                    statoChiamate = 4;

                    try {
                        // The old channel is closed first, so one WebSocket stays open per screen.
                        if (wbSocket != null)
                            wbSocket.discSocket();
                    } catch (Exception e) {
                    }

                    wbSocket = new WebSocket(activity, miniGW.getSeriale());
                    wbSocket.connectWebSocket();
                } else {
                    if (!doneonce) {
                        return;
                    }

                    doingrichiesta = true;

                    MGMySocket.streamStatus(ip, porta, 1);
                }
            }
        }).start();
    }

    /**
     * Step 5. Offline there is no authorisation check, so doneonce is set and the status stream
     * starts; online the periodic authorisation check starts.
     */
    private void richiestaAuth() {
        statoChiamate = 5;
        if (!miniGW.isOnline()) {
            doneonce = true;
            startRichiestaStato();
            return;
        }
        startCicloRichiestaAuth();
    }

    /**
     * Replaces any running timer with one that fires at once and then every 10000 ms online or
     * 1000 ms offline. A tick posts a CheckAuth request (code 268) only when online, on the
     * diagnostics or errors tab, and with the pause flag clear. stopRichiestaStato sets that flag,
     * so it is cleared right after.
     */
    public synchronized void startCicloRichiestaAuth() {
        int delayr = 1000;
        if (miniGW.isOnline())
            delayr = 10000;

        try {
            richiesta_stato.cancel();
            richiesta_stato = null;
        } catch (Exception e) {
        }

        stopRichiestaStato();
        stop_richiesta_stato = false;
        richiesta_stato = new Timer();
        richiesta_stato.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                try {
                    if (positiontab == 0 || positiontab == 2) {
                        if (!stop_richiesta_stato) {
                            if(miniGW.isOnline()){
                                new ThreadMG(activity, getResources().getString(R.string.uriWebService) + getResources().getString(R.string.uri_CheckAuth) + "?idMG=" + miniGW.getId(), 268, null).start();
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
        }, 0, delayr);
    }

    /**
     * Updates the gateway status from a status reply and shows the state error when the update
     * fails. Online with no polling timer, the method stops there. Otherwise the state error is
     * hidden when authorised and res is not null, the badge shows the error count or hides at
     * zero, and both the diagnostics and errors tabs redraw.
     */
    public void parseGetStato(String res) {
        try {
            if (!miniGW.getStatoMG().updateFromGetStato(res)) {
                showDiaErr(activity.getResources().getString(R.string.diagnostica_ErrComandoState), activity.errStato);
            }

            // Online replies arriving after polling stopped are dropped here, so the screen is not
            // redrawn.
            if (miniGW.isOnline() && richiesta_stato == null) return;

            //altrimenti rimuovo subito
            if (get_isauth() && res != null) {
                hideDiaErr(errStato);
            }

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (miniGW.getStatoMG().getnumerr() > 0) {
                            badgeErr.setText(miniGW.getStatoMG().getnumerr() + "");
                            badcont.setVisibility(View.VISIBLE);
                        } else
                            badcont.setVisibility(View.GONE);

                    } catch (Exception e) {
                    }
                }
            });

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        frtDiagnostica.setValues(miniGW.getStatoMG());
                    } catch (Exception e) {
                    }

                    try {
                        frtError.setValues(miniGW.getStatoMG());
                    } catch (Exception e) {
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Authorised when the body code is 0; a null or unreadable response leaves the flag unchanged.
     * With no WebSocket yet, the status stream starts. Otherwise, on a change to authorised while
     * online, it asks the bridge for state with 0008 (code 8) and repeats the auth check at once.
     */
    public void parseGetAuth(Response res) {
        boolean lastauth = get_isauth();
        try {
            setIsauth(res.getOutputBody().getCode() == 0);
        } catch (Exception e) {
        }

        if (wbSocket == null) {
            startRichiestaStato();
        } else
            //ogni 10 sec se siamo autenticati chiediamo lo stato !
            if (!lastauth && get_isauth() && miniGW.isOnline()) {
                String cmd = MGMySocket.makeBridgeCommand("0008", true);
                ThreadMG queryStatoBridge = new ThreadMG(activity, getResources().getString(R.string.uriWebService) + getResources().getString(R.string.uri_Bridge), 8, new MiniGWCmd(cmd).getJson());
                if (get_isauth())
                    queryStatoBridge.start();

                new ThreadMG(activity, getResources().getString(R.string.uriWebService) + getResources().getString(R.string.uri_CheckAuth) + "?idMG=" + miniGW.getId(), 268, null).start();
            }
    }

    /**
     * Sends 008B followed by Pwd as given, behind a progress dialog; online with request code 139,
     * offline through parse8B.
     */
    public void send8B(String Pwd) {
        Functions.showProgress(this, null);

        new Thread(new Runnable() {
            @Override
            public void run() {
                String res = "008B" + Pwd;
                try {
                    if(miniGW.isOnline()) {
                        String cmd = MGMySocket.makeBridgeCommand(res, false);
                        new ThreadMG(activity, getResources().getString(R.string.uriWebService) + getResources().getString(R.string.uri_Bridge), 139, new MiniGWCmd(cmd).getJson()).start();
                    } else {
                        String r = MGMySocket.send8B(ip, porta, res, activity);
                        parse8B(r);
                    }
                } catch (Exception e) {
                }
            }
        }).start();
    }

    /**
     * Hides the progress dialog and toasts commandOk when the reply is accepted; failures are
     * reported by checkResp.
     */
    public void parse8B(String res) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Functions.hideProgress(activity, null);
                } catch (Exception e) {
                }
            }
        });

        if (checkResp(res))
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Functions.sendToastNormal(activity, getResources().getString(R.string.commandOk));
                }
            });
    }

    /**
     * Starts the automatic procedure with 008901 (online code 2193); offline it uses the send8B
     * socket call and parse8901. An exception ends the procedure in the menu fragment.
     */
    public void send8901() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if(miniGW.isOnline()) {
                        String cmd = "008901";
                        String cmdtobridge = MGMySocket.makeBridgeCommand(cmd, false);
                        new ThreadMG(activity, getResources().getString(R.string.uriWebService) + getResources().getString(R.string.uri_Bridge), 2193, new MiniGWCmd(cmdtobridge).getJson()).start();
                    } else {
                        String r = MGMySocket.send8B(ip, porta, "008901", activity);
                        parse8901(r);
                    }
                } catch (Exception e) {
                    ((MenuFragment) menuFrt).endAuto();
                }
            }
        }).start();
    }

    /**
     * Shows any message bytes between digit 8 and the last byte on the central display. If the
     * payload from digit 6 on is not "00", polling with 8902 begins. An eight-digit payload ending
     * in 00 is an error, and bytes 1 and 2 go to parseerrors; e.g. "89010000" reports error bit 0.
     * After an error or an exception the procedure ends.
     */
    public void parse8901(String res) {
        if (checkResp(res)) {
            try {
                JSONObject object = new JSONObject(res);
                String p = object.getString("p");
                String msg = "";
                if (p.length() > 8) {
                    byte[] aas = Functions.hexToByteArray(p.substring(8, p.length() - 2));
                    msg = new String(aas, "UTF-8");
                }

                changemsgChentraleText(msg);

                // substring(6) takes the rest of p, so it equals "00" only when p is exactly eight
                // digits; a longer payload moves on to 8902.
                if (!p.substring(6).equals(byteErr)) {
                    send8902();
                    return;
                } else {
                    parseerrors(p.substring(2, 4), p.substring(4, 6));
                }
            } catch (Exception e) {
                Functions.sendToastError(activity, getResources().getString(R.string.commandKo));
            }
            ((MenuFragment) menuFrt).endAuto();
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        hideActionloading();
                    } catch (Exception e) {
                    }
                }
            });

        }
    }

    /**
     * Schedules one 8902 poll 500 ms later on a Timer thread, online with code 2194; offline the
     * reply goes to parse8902.
     */
    public void send8902() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                new Timer().schedule(new TimerTask() {

                    @Override
                    public void run() {
                        try {
                            if(miniGW.isOnline()) {
                                String cmd = "008902";
                                String cmdtobridge = MGMySocket.makeBridgeCommand(cmd, false);
                                new ThreadMG(activity, getResources().getString(R.string.uriWebService) + getResources().getString(R.string.uri_Bridge), 2194, new MiniGWCmd(cmdtobridge).getJson()).start();
                            } else {
                                String r = MGMySocket.send8B(ip, porta, "008902", activity);
                                parse8902(r);
                            }
                        } catch (Exception e) {
                            ((MenuFragment) menuFrt).endAuto();
                        }
                    }
                }, 500);
            }
        }).start();
    }

    /**
     * A mutex reason in the raw reply means the gateway was busy, so the poll is repeated.
     * Otherwise the third byte decides. Even marks the final reply: a last byte other than 00
     * saves the curve online (code 280) or toasts success offline. Odd means still running, so a
     * non-00 last byte polls again. A 00 last byte in either case goes to parseerrors. E.g.
     * "8902040001" is final and successful, while "8902030001" polls again.
     */
    public void parse8902(final String res) {
        if (res != null && res.contains("\"_reason\":\"mutex\"")) {
            send8902();
            return;
        }
        if (checkResp(res)) {
            try {
                JSONObject object = new JSONObject(res);
                String p = object.getString("p");
                String msg = "";
                if (p.length() > 8) {
                    byte[] aas = Functions.hexToByteArray(p.substring(8, p.length() - 2));
                    msg = new String(aas, "UTF-8");
                }

                changemsgChentraleText(msg);

                // The parity of the third byte separates a final reply (even) from an intermediate
                // one (odd).
                if (Integer.parseInt(p.substring(4, 6), 16) % 2 == 0) {
                    //pari
                    if (!p.substring(p.length() - 2).equals(byteErr)) {
                        if (miniGW.isOnline()) {
                            new ThreadMG(activity, getResources().getString(R.string.uriWebService) + getResources().getString(R.string.uriSaveCurve) + "?serial=" + miniGW.getSeriale(), 280, null).start();
                            return;
                        } else
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Functions.sendToastNormal(activity, getResources().getString(R.string.commandOk));
                                }
                            });
                    } else {
                        parseerrors(p.substring(2, 4), p.substring(4, 6));
                    }
                } else {
                    if (!p.substring(p.length() - 2).equals(byteErr)) {
                        send8902();
                        return;
                    } else {
                        parseerrors(p.substring(2, 4), p.substring(4, 6));
                    }
                }
            } catch (Exception e) {
                Functions.sendToastError(activity, getResources().getString(R.string.commandKo));
            }
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        hideActionloading();
                    } catch (Exception e) {
                    }
                }
            });

        }

        // Every path that did not return ends the procedure two seconds later on the main thread.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                ((MenuFragment) menuFrt).endAuto();
            }
        }, 2000);
    }

    /**
     * Ends the procedure once the curve save returns, without inspecting the response, and toasts
     * success.
     */
    public void parseSaveCurve(Response res) {
        ((MenuFragment) menuFrt).endAuto();
        Functions.sendToastNormal(activity, getResources().getString(R.string.commandOk));
    }

    /**
     * Starts a two-step 86 procedure. cmd goes out now, comdend is the follow-up command, operinc
     * is the step code meaning still running and opecorrelata the code meaning done. All four are
     * stored in fields before the thread starts, so the parse methods can compare against them.
     * Online uses code 2145.
     */
    public void send8601(final String cmd, final String opecorrelata, final String comdend, final String operinc) {
        operazioneInCorso = operinc;
        secondCmd86 = comdend;
        operazioneOK = opecorrelata;
        cmd86 = cmd;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String cmd = "0086" + cmd86;
                    if(miniGW.isOnline()) {
                        String cmdtobridge = MGMySocket.makeBridgeCommand(cmd, false);
                        new ThreadMG(activity, getResources().getString(R.string.uriWebService) + getResources().getString(R.string.uri_Bridge), 2145, new MiniGWCmd(cmdtobridge).getJson()).start();
                    } else {
                        String r = MGMySocket.send8B(ip, porta, cmd, activity);
                        parse8601(r);
                    }
                } catch (Exception e) {
                    ((MenuFragment) menuFrt).end86();
                }
            }
        }).start();
    }

    /**
     * A payload that is "00" from digit 4 on is a rejection. Otherwise message bytes from digit 6
     * to the last byte go to the central display. A reply whose first four digits are 86 plus the
     * running or done code, and whose last byte is 01, moves on to send8602; e.g. with
     * operazioneInCorso "02" the prefix is "8602". Every other outcome ends the 86 procedure.
     */
    public void parse8601(String res) {
        if (checkResp(res)) {
            try {
                JSONObject object = new JSONObject(res);
                String p = object.getString("p");
                // substring(4) equals "00" only for a six-digit payload ending in 00.
                if (p.substring(4).equals(byteErr)) {
                    Functions.sendToastError(activity, getResources().getString(R.string.commandKo));
                } else {
                    String msg = "";
                    if (p.length() > 8) {
                        byte[] aas = Functions.hexToByteArray(p.substring(6, p.length() - 2));
                        msg = new String(aas, "UTF-8");
                    }
                    changemsgChentraleText(msg);
                    if (p.substring(0, 4).equals("86" + operazioneInCorso) || p.substring(0, 4).equals("86" + operazioneOK)) {
                        if (p.substring(p.length() - 2).equals("01")) {
                            send8602();
                            return;
                        }
                    }
                }
            } catch (Exception e) {
                Functions.sendToastError(activity, getResources().getString(R.string.commandKo));
            }
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        hideActionloading();
                    } catch (Exception e) {
                    }
                }
            });
        }

        ((MenuFragment) menuFrt).end86();
    }

    /**
     * Waits 500 ms, or 2000 ms when the follow-up command is "86", then sends 0086 plus that
     * command (online code 2146).
     */
    public void send8602() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int ctime = waitcmd;
                if (secondCmd86.equals("86"))
                    ctime = longwaitcmd;
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        try {
                            String cmd = "0086" + secondCmd86;
                            if(miniGW.isOnline()) {
                                String cmdtobridge = MGMySocket.makeBridgeCommand(cmd, false);
                                new ThreadMG(activity, getResources().getString(R.string.uriWebService) + getResources().getString(R.string.uri_Bridge), 2146, new MiniGWCmd(cmdtobridge).getJson()).start();
                            } else {
                                String r = MGMySocket.send8B(ip, porta, cmd, activity);
                                parse8602(r);
                            }
                        } catch (Exception e) {
                            ((MenuFragment) menuFrt).end86();
                        }
                    }
                }, ctime);
            }
        }).start();
    }

    /**
     * Same payload checks as parse8601. The running code with last byte 01 polls again; the done
     * code with 01 toasts success and ends; any other accepted reply toasts commandKo. Rejected or
     * unparsable replies also end the procedure.
     */
    public void parse8602(String res) {
        if (checkResp(res)) {
            try {
                JSONObject object = new JSONObject(res);
                String p = object.getString("p");
                if (p.substring(4).equals(byteErr)) {
                    Functions.sendToastError(activity, getResources().getString(R.string.commandKo));
                } else {
                    String msg = "";
                    if (p.length() > 8) {
                        byte[] aas = Functions.hexToByteArray(p.substring(6, p.length() - 2));
                        msg = new String(aas, "UTF-8");
                    }
                    changemsgChentraleText(msg);

                    if (p.substring(0, 4).equals("86" + operazioneInCorso) && p.substring(p.length() - 2).equals("01")) {
                        send8602();
                        return;
                    }

                    if (p.substring(0, 4).equals("86" + operazioneOK) && p.substring(p.length() - 2).equals("01")) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Functions.sendToastNormal(activity, getResources().getString(R.string.commandOk));
                            }
                        });
                        ((MenuFragment) menuFrt).end86();
                        return;
                    }

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Functions.sendToastError(activity, getResources().getString(R.string.commandKo));
                        }
                    });
                }
            } catch (Exception e) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Functions.sendToastError(activity, getResources().getString(R.string.commandKo));
                    }
                });
            }
        }

        ((MenuFragment) menuFrt).end86();
    }

    /**
     * Waits waitcmd milliseconds before sending 008C (online code 140); offline the reply goes to
     * parse8C.
     */
    public void send8C() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(waitcmd);
                } catch (Exception e) {
                }

                try {
                    if(miniGW.isOnline()) {
                        String cmd = MGMySocket.makeBridgeCommand("008C", false);
                        new ThreadMG(activity, getResources().getString(R.string.uriWebService) + getResources().getString(R.string.uri_Bridge), 140, new MiniGWCmd(cmd).getJson()).start();
                    } else {
                        String r = MGMySocket.send8B(ip, porta, "008C", activity);
                        parse8C(r);
                    }
                } catch (Exception e) {
                    ((MenuFragment) menuFrt).endAuto();
                }
            }
        }).start();
    }

    /**
     * In an accepted reply, a payload of "00" after the first byte toasts failure and anything
     * else toasts success; the reset then ends in the menu fragment. For a rejected reply, this
     * method just hides the loading panel.
     */
    public void parse8C(String res) {
        if (checkResp(res)) {
            try {

                JSONObject object = new JSONObject(res);
                if (object.getString("p").substring(2).equals(byteErr)) {
                    Functions.sendToastError(activity, getResources().getString(R.string.commandKo));
                } else {
                    Functions.sendToastNormal(activity, getResources().getString(R.string.commandOk));
                }

            } catch (Exception e) {
                Functions.sendToastError(activity, getResources().getString(R.string.commandKo));
            }
            ((MenuFragment) menuFrt).endReset();
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        hideActionloading();
                    } catch (Exception e) {
                    }
                }
            });

        }
    }

    /**
     * Both arguments are hex bytes. Bit 0x80 of the second opens an alert dialog. Otherwise each
     * set bit of the first appends one of eight messages, e.g. "05" has bits 0x01 and 0x04 and
     * joins CMD89_error0 and CMD89_error2. With no bit set, it falls back to commandKo.
     */
    public void parseerrors(String p1, String p2) {
        int p1i = Integer.parseInt(p1, 16);
        int p2i = Integer.parseInt(p2, 16);
        if ((p2i & 128) == 128) {
            //alert preoccupante!!!
            final AlertDialog.Builder alert = new AlertDialog.Builder(activity);
            alert.setMessage(getResources().getString(R.string.CMD89_error8));
            alert.setCancelable(true);
            alert.setPositiveButton(getResources().getString(R.string.GDPR_OK), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // The menu loading panel is hidden so it does not cover the alert.
                    findViewById(R.id.loadingPanel).setVisibility(View.GONE);
                    AlertDialog dialog = alert.create();
                    dialog.show();
                    TextView message = (TextView) dialog.getWindow().findViewById(android.R.id.message);
                    Button button1 = (Button) dialog.getWindow().findViewById(android.R.id.button1);
                    message.setTypeface(custom_font);
                    button1.setTypeface(custom_font);
                }
            });

        } else {
            String msg = "";
            if ((p1i & 0x01) == 0x01)
                msg += (getResources().getString(R.string.CMD89_error0) + " ");

            if ((p1i & 0x02) == 0x02)
                msg += (getResources().getString(R.string.CMD89_error1) + " ");

            if ((p1i & 0x04) == 0x04)
                msg += (getResources().getString(R.string.CMD89_error2) + " ");

            if ((p1i & 0x08) == 0x08)
                msg += (getResources().getString(R.string.CMD89_error3) + " ");

            if ((p1i & 0x10) == 0x10)
                msg += (getResources().getString(R.string.CMD89_error4) + " ");

            if ((p1i & 0x20) == 0x20)
                msg += (getResources().getString(R.string.CMD89_error5) + " ");

            if ((p1i & 0x40) == 0x40)
                msg += (getResources().getString(R.string.CMD89_error6) + " ");

            if ((p1i & 0x80) == 0x80)
                msg += (getResources().getString(R.string.CMD89_error7) + " ");

            if (msg.isEmpty()) msg = getResources().getString(R.string.commandKo) + " ";
            Functions.sendToastError(activity, msg);
        }
    }

    /**
     * Parallel lists: the thread at an index blinks the item whose id sits at the same index in
     * idList.
     */
    List<ThreadDispMoving> blinkThreads;
    List<Long> idList;

    /**
     * With set false, starts a blinking thread for an id not yet tracked. With set true, stops and
     * removes the thread for a tracked id, passing waitremove to stopThread. Repeating a call with
     * the same id and state does nothing.
     */
    public void blinkIcon(TextView textView, long idInter, boolean set, boolean waitremove) {
        try {
            if (!idList.contains(idInter) && !set) {
                ThreadDispMoving threadDispMoving = new ThreadDispMoving(this, textView);
                idList.add(idInter);
                threadDispMoving.start();
                blinkThreads.add(threadDispMoving);
            }

            if (idList.contains(idInter) && set) {
                int index = idList.indexOf(idInter);
                try {
                    blinkThreads.get(index).stopThread(waitremove);
                } catch (Exception e) {
                }
                blinkThreads.remove(index);
                // index is an int, so List.remove(int) removes by position and keeps the two lists
                // aligned.
                idList.remove(index);
            }
        } catch (Exception e) {

            Log.d("blink", e.toString());
        }
    }

    /**
     * Stops polling, closes the socket and closes the screen when the turn-off is accepted.
     */
    public void parseTurnOff(String res) {
        if (checkResp(res)) {
            stopRichiestaStato();
            chiudisocket();
            finish();
        }
    }

    public void setFrg(BaseFragment f) {
        frgToSave = f;
    }

    /**
     * Builds the four-tab pager, giving each tab a badged custom view, with the error count badge
     * on tab 2. Swipes on the pager and taps on the guarded tabs are swallowed until okpwd is
     * true, and such a tap asks for the PIN again through command B.
     */
    private void insTabs() {
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        adapter = new TabAdapter(getSupportFragmentManager(), this, tabLayout.getTabCount(), frtProg, frtError, frtDiagnostica, frtFW);
        viewPager = (ViewPager) findViewById(R.id.tbViewver);
        viewPager.setAdapter(adapter);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        // Custom views must be set before the badge and font lookups, which read them.
        tabLayout.getTabAt(2).setCustomView(R.layout.badged_tab);
        tabLayout.getTabAt(0).setCustomView(R.layout.badged_tab);
        tabLayout.getTabAt(1).setCustomView(R.layout.badged_tab);
        tabLayout.getTabAt(3).setCustomView(R.layout.badged_tab);

        if (tabLayout.getTabAt(2) != null) {
            if (tabLayout.getTabAt(2).getCustomView() != null) {
                badgeErr = (TextView) tabLayout.getTabAt(2).getCustomView().findViewById(R.id.badge);

                if (badgeErr != null) badgeErr.setText("");

                badcont = tabLayout.getTabAt(2).getCustomView().findViewById(R.id.badgeCotainer);
                if (badcont != null)
                    badcont.setVisibility(View.GONE);
            }
        }

        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        tabLayout.getTabAt(0).getIcon().setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_IN);
        tabLayout.getTabAt(1).getIcon().setColorFilter(getResources().getColor(R.color.colorBlackBeninca), PorterDuff.Mode.SRC_IN);
        tabLayout.getTabAt(2).getIcon().setColorFilter(getResources().getColor(R.color.colorBlackBeninca), PorterDuff.Mode.SRC_IN);
        tabLayout.getTabAt(3).getIcon().setColorFilter(getResources().getColor(R.color.colorBlackBeninca), PorterDuff.Mode.SRC_IN);
        // Selecting a tab stores positiontab, which polling and getmenu read, then sets the
        // toolbar: a trash button on errors, a hidden button on firmware, and on configuration the
        // slider and save modes it had before.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                viewPager.setCurrentItem(tab.getPosition());
                positiontab = tab.getPosition();
                tab.getIcon().setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_IN);


                // Leaving the errors tab restores the default online power or offline wifi action.
                if (positiontab != 2)
                    modeNonBidone();

                if (positiontab == 1) {
                    //conf
                    if (ProgFragment.currFragment != null && ProgFragment.currFragment instanceof MenuFragment)
                        ((MenuFragment) ProgFragment.currFragment).getMenu();

                    // Configuration keeps its own slider and save state across tab changes; other
                    // tabs use the unlocked drawer and a visible button.
                    if (modeslider)
                        modeSlider();
                    else
                        modeNonSlider();

                    if (showsave)
                        modeShowsave();
                    else
                        modeNonShowSave();
                } else {
                    modeSlider();
                    modeShowsave();
                }

                if (positiontab == 2)
                    modeBidone();

                if (positiontab == 3)
                    modeFW();
                else {
                    // Leaving the firmware tab resets that tab's button text.
                    try {
                        frtFW.changebtnFwTextToAgg();
                    } catch (Exception e) {
                    }
                }

                // The title comes from the tab_titles array, so that array must hold at least four
                // entries.
                lblAction.setText(getResources().getStringArray(R.array.tab_titles)[positiontab]);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

                tab.getIcon().setColorFilter(getResources().getColor(R.color.colorBlackBeninca), PorterDuff.Mode.SRC_IN);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        lblAction.setText(getResources().getStringArray(R.array.tab_titles)[0]);

        viewPager.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes the touch, so swiping stays off until the PIN is
                // accepted.
                return !okpwd;
            }
        });

        LinearLayout tabStrip = ((LinearLayout) tabLayout.getChildAt(0));
        // The loop starts at 1 and skips 3, so with four tabs it guards tabs 1 and 2.
        for (int i = 1; i < tabStrip.getChildCount(); i++) {
            if (i != 3) {
                tabStrip.getChildAt(i).setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // popup stops a second PIN request while one is pending.
                        if (!okpwd && !popup) {
                            popup = true;
                            richiestaComandoB();
                        }
                        return !okpwd;
                    }
                });
            }
        }

        changeTabsFont();
    }

    /**
     * Sets the text font on TextViews inside each tab's custom view; insTabs sets those views
     * beforehand.
     */
    private void changeTabsFont() {
        ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
        int tabsCount = vg.getChildCount();
        for (int j = 0; j < tabsCount; j++) {
            ViewGroup vgTab = (ViewGroup) tabLayout.getTabAt(j).getCustomView();
            for (int i = 0; i < vgTab.getChildCount(); i++) {
                View tabViewChild = vgTab.getChildAt(i);
                if (tabViewChild instanceof TextView) {
                    ((TextView) tabViewChild).setTypeface(custom_font);
                }
            }
        }

    }


    /**
     * On the errors tab the toolbar button clears the gateway errors with command 82.
     */
    public void modeBidone() {
        plus.setText(getResources().getString(R.string.icon_fa_trash));
        plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send82();
            }
        });
    }

    /**
     * Online, the button asks before turning the gateway off, then closes the socket, stops
     * polling and posts turn_off with request code 265. Offline, it opens the wifi screen and
     * pauses polling.
     */
    public void modeNonBidone() {
        if (miniGW.isOnline()) {
            plus.setText(getResources().getString(R.string.icon_fa_Off));
            plus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    DialogInterface.OnClickListener listenerAlert = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {

                                chiudisocket();
                                stopRichiestaStato();
                                MGCmd cmd = new MGCmd();
                                MGCmd.BaseCmd baseCmd = cmd.new BaseCmd();
                                baseCmd.command = "turn_off";

                                Gson gson = new Gson();
                                new ThreadMG(activity, getResources().getString(R.string.uriWebService) + getResources().getString(R.string.uri_TurnOffMGW), 265, new MiniGWCmd(gson.toJson(baseCmd)).getJson()).start();
                            }
                        }
                    };

                    AlertDialog dialog = new AlertDialog.Builder(activity).setMessage(getResources().getString(R.string.miniGW_turnoff_msg))
                            .setPositiveButton(getResources().getString(R.string.diagnostica_LogsAttenzioneYes), listenerAlert)
                            .setNegativeButton(getResources().getString(R.string.diagnostica_LogsAttenzioneNo), listenerAlert)
                            .show();

                    ((TextView) dialog.findViewById(android.R.id.message)).setTypeface(custom_font);
                }
            });
        } else {
            plus.setText(getResources().getString(R.string.icon_fa_wifi));
            plus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, Wireless.class);
                    activity.startActivity(intent);
                    TabActivity.stop_richiesta_stato = true;
                }
            });
        }
    }

    /**
     * Marks save mode and makes the button visible; the button keeps its current text and action.
     */
    public void modeShowsave() {
        showingsave = true;
        plus.setVisibility(View.VISIBLE);
    }

    public void modeFW() {
        plus.setVisibility(View.GONE);
    }

    /**
     * Turns the button into a refresh that reloads the current menu; a missing menu fragment is
     * ignored.
     */
    public void modeNonShowSave() {
        showingsave = false;
        plus.setText(getResources().getString(R.string.fa_refresh));
        plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    ((MenuFragment) menuFrt).getMenu();
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Rebuilds the toolbar through setUpGui, which also resets the button to its default action,
     * then hides back and unlocks the drawer.
     */
    public void modeSlider() {
        visibleslider = true;
        setUpGui();
        backicon.setVisibility(View.GONE);
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    /**
     * Editing mode: the drawer is locked closed, the back arrow is shown and the button saves. The
     * fragment's saveData gives the item to save, and a null item does nothing. Otherwise
     * Functions.sendCmdToCheckCritical runs first, and its follow-up runnable sends command 85 on
     * the main thread.
     */
    public void modeNonSlider() {
        visibleslider = false;
        setUpGui();
        toolbar.setNavigationIcon(null);
        backicon.setVisibility(View.VISIBLE);
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        plus.setText(getResources().getString(R.string.icon_fa_check));
        plus.setVisibility(View.VISIBLE);
        plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Conf_Menu cm = frgToSave.saveData();
                if (cm != null) {
                    Runnable afterControll = new Runnable() {
                        @Override
                        public void run() {
                            // la funzione specificata è eseguita su thread principale
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    send85(cm);
                                }
                            });
                        }
                    };
                    Functions.sendCmdToCheckCritical(activity, afterControll, cm.getId());
                }
            }
        });
    }

    /**
     * Binds the toolbar, drawer and buttons and sets the default button action. It is called from
     * onCreate and from each slider mode change, so it runs more than once and rebinds the
     * listeners each time.
     */
    private void setUpGui() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                drawerView.bringToFront();
                drawerView.requestLayout();

                // The firmware item is decided again on each drawer opening: from showItemFW
                // online, and shown offline.
                if (miniGW.isOnline()) {
                    if (showItemFW)
                        itemFW.setVisible(true);
                    else
                        itemFW.setVisible(false);
                } else
                    itemFW.setVisible(true);


            }

            @Override
            public void onDrawerClosed(View drawerView) {
            }
        };
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        plus = (TextView) findViewById(R.id.txPlus);
        plus.setVisibility(View.VISIBLE);
        if (miniGW.isOnline()) {
            plus.setText(getResources().getString(R.string.icon_fa_Off));
            plus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    DialogInterface.OnClickListener listenerAlert = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {

                                chiudisocket();
                                stopRichiestaStato();
                                MGCmd cmd = new MGCmd();
                                MGCmd.BaseCmd baseCmd = cmd.new BaseCmd();
                                baseCmd.command = "turn_off";

                                Gson gson = new Gson();
                                new ThreadMG(activity, getResources().getString(R.string.uriWebService) + getResources().getString(R.string.uri_TurnOffMGW), 265, new MiniGWCmd(gson.toJson(baseCmd)).getJson()).start();
                            }
                        }
                    };

                    AlertDialog dialog = new AlertDialog.Builder(activity).setMessage(getResources().getString(R.string.miniGW_turnoff_msg))
                            .setPositiveButton(getResources().getString(R.string.diagnostica_LogsAttenzioneYes), listenerAlert)
                            .setNegativeButton(getResources().getString(R.string.diagnostica_LogsAttenzioneNo), listenerAlert)
                            .show();

                    ((TextView) dialog.findViewById(android.R.id.message)).setTypeface(custom_font);
                }
            });
        } else {
            plus.setText(getResources().getString(R.string.icon_fa_wifi));
            plus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showEditDialog(4);
                }
            });
        }
        plus.setTypeface(icon);
        lblAction = (TextView) findViewById(R.id.toolbar_title);
        backicon = (TextView) findViewById(R.id.back);
        lblAction.setTypeface(custom_font);
        backicon.setTypeface(icon);
        backicon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        lblAction.setVisibility(View.VISIBLE);
        findViewById(R.id.logoAppBar).setVisibility(View.GONE);
        barmenu = (TextView) navigationView.getHeaderView(0).findViewById(R.id.barmenu);
        barmenu.setTypeface(icon);

        // The stop button on the loading panel sends command 81 with value 4.
        btnStopAutoset = (Button) findViewById(R.id.btnStopAutoset);
        btnStopAutoset.setTypeface(custom_font);
        btnStopAutoset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.send81(4);
            }
        });
    }

    /**
     * Shows the online instructions page from the app assets, passing the given type.
     */
    private void showEditDialog(int type) {
        FragmentManager fm = getSupportFragmentManager();
        InstructionsDialogFragment dialog = InstructionsDialogFragment.newInstance(getString(R.string.title_popUp_miniGW_online), activity, ("file:///android_asset/" + "htmlpages/" + getResources().getString(R.string.instruction_popUp_miniGW_online)), type);
        dialog.show(fm, "fragment_instructions");
    }

    public void fwUplded(String res) {
        frtFW.fwUplded(res);
    }

    public void parseStatoFw(String res) {
        frtFW.parseCheckFwStatusOnline(res);
    }

    /**
     * Closes the channel of the current mode: the WebSocket online, the direct socket offline.
     * Errors are ignored.
     */
    public void chiudisocket() {
        try {
            if (miniGW.isOnline()) {
                if (wbSocket != null)
                    wbSocket.discSocket();
            } else
                MGMySocket.disconnectWithSocket();
        } catch (Exception e) {
        }
    }


    /**
     * Offline drops the wifi link to the gateway; online stops polling.
     */
    private void stopSer() {
        if (!miniGW.isOnline())
            disconnect();
        else
            stopRichiestaStato();
    }

    /**
     * Disconnects wifi with WifiUtils on Android 10 only, then releases the network binding
     * through the parent-class unbidNetwork.
     */
    private void disconnect() {
        try {

            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q)
                WifiUtils.withContext(this).
                        disconnect(new DisconnectionSuccessListener() {
                            @Override
                            public void success() {
                            }

                            @Override
                            public void failed(DisconnectionErrorCode errorCode) {
                            }
                        });

            unbidNetwork();
        } catch (Exception e) {
        }
    }

    /**
     * manualdisc, a parent-class flag, is set before wifi, polling, the socket and the timer are
     * torn down.
     */
    @Override
    public void onDestroy() {
        manualdisc = true;
        stopSer();
        try {
            chiudisocket();
        } catch (Exception e) {
        }
        try {
            richiesta_stato.cancel();
            richiesta_stato = null;
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    /**
     * After returning, redraws the control-unit name and firmware, clears the pause flag so
     * polling resumes, and closes the screen if a link error was flagged meanwhile.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            frtDiagnostica.CambiaNomeVers(miniGW.getNomeCentrale(), miniGW.getFwCentrale());
            nav_Menu.findItem(R.id.nav_verFW).setTitle(activity.getResources().getString(R.string.menu_vsFW) + " " + miniGW.getFWVersion());
        } catch (Exception e) {
        }

        stop_richiesta_stato = false;
        if (Functions.errorcollegamento)
            finish();
    }

    /**
     * Returns false, so the navigation view does not mark the tapped item as selected.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_syncListatx) {
            startSyncLista();
            drawer.close();
        }

        // Online, the firmware update goes through the gateway list: GOTOBOOT is set and this
        // screen closes. Offline, the bootloader opens for a result.
        if (id == R.id.nav_fw) {
            if (miniGW.isOnline()) {
                stopRichiestaStato();
                chiudisocket();
                MGListActivity.GOTOBOOT = true;
                finish();
            } else {
                Intent intent = new Intent(activity, MGBootloaderActivity.class);
                intent.putExtra("fromDiag", true);
                bootl = true;
                activity.startActivityForResult(intent, BOOTLACT);
            }
        }

        if (id == R.id.nav_Config) {
            Intent intent = new Intent(activity, MGConfigActivity.class);
            // The whole gateway object is passed, under the same mgwint key that onCreate reads
            // back with getSerializableExtra.
            intent.putExtra("mgwint", miniGW);
            activity.startActivity(intent);
        }

        // Offline asks before disconnecting; online just closes.
        if (id == R.id.nav_logout) {
            if (!miniGW.isOnline()) {

                DialogInterface.OnClickListener listenerAlert = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            stopRichiestaStato();
                            chiudisocket();
                            finish();
                        }
                    }
                };

                CustomTFSpan typeSpan = new CustomTFSpan(custom_font);
                SpannableString titleS = new SpannableString(getResources().getString(R.string.miniGW_disconnect_title));
                titleS.setSpan(typeSpan, 0, titleS.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                AlertDialog dialog = new AlertDialog.Builder(activity).setMessage(getResources().getString(R.string.miniGW_disconnect_msg))
                        .setPositiveButton(getResources().getString(R.string.diagnostica_LogsAttenzioneYes), listenerAlert)
                        .setNegativeButton(getResources().getString(R.string.diagnostica_LogsAttenzioneNo), listenerAlert)
                        .setTitle(titleS)
                        .show();


                TextView msg = (TextView) dialog.findViewById(android.R.id.message);
                Button nobtn = (Button) dialog.findViewById(android.R.id.button1);
                Button yesbtn = (Button) dialog.findViewById(android.R.id.button2);
                msg.setTypeface(custom_font);
            } else
                finish();
        }

        return false;
    }

    /**
     * Ignored while the loading panel is up. In configuration editing mode the default back
     * handling runs; otherwise offline asks before disconnecting and online closes directly.
     */
    @Override
    public void onBackPressed() {
        if (stopback) return;

        if (positiontab == 1 && !visibleslider) {
            super.onBackPressed();
            return;
        }

        if (!miniGW.isOnline()) {

            DialogInterface.OnClickListener listenerAlert = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        try {
                            stopRichiestaStato();
                            chiudisocket();
                        } catch (Exception e) {
                        }
                        finish();
                    }
                }
            };

            CustomTFSpan typeSpan = new CustomTFSpan(custom_font);
            SpannableString titleS = new SpannableString(getResources().getString(R.string.miniGW_disconnect_title));
            titleS.setSpan(typeSpan, 0, titleS.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            AlertDialog dialog = new AlertDialog.Builder(activity).setMessage(getResources().getString(R.string.miniGW_disconnect_msg))
                    .setPositiveButton(getResources().getString(R.string.diagnostica_LogsAttenzioneYes), listenerAlert)
                    .setNegativeButton(getResources().getString(R.string.diagnostica_LogsAttenzioneNo), listenerAlert)
                    .setTitle(titleS)
                    .show();


            TextView msg = (TextView) dialog.findViewById(android.R.id.message);
            Button nobtn = (Button) dialog.findViewById(android.R.id.button1);
            Button yesbtn = (Button) dialog.findViewById(android.R.id.button2);
            msg.setTypeface(custom_font);
            return;
        } else
            finish();

    }

    /**
     * A touch outside the focused EditText clears its focus and hides the keyboard; the event is
     * then dispatched as usual.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (v instanceof EditText) {
                Rect outRect = new Rect();
                v.getGlobalVisibleRect(outRect);
                if (!outRect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                    v.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
