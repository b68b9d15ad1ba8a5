/*
 * Shows the event log of a MiniGW controller: it fetches fixed-width hex records, turns each into
 * a StatoMG, keeps running totals per input and error, shows the first record in a top row and the
 * rest in a horizontal RecyclerView, and can export everything as a shared CSV file. When
 * TabActivity.miniGW reports online, onCreate sends an upload_log command to a web service,
 * parseUpdLog starts the download request, and parseDowloadLG parses a download Response.
 * Otherwise initgetlogsoffline reads the log over a direct socket in chunks on a background
 * thread. Both parsers use the same 42-character record layout and the same marker handling, which
 * adds a clock correction to earlier records through TimeStampLog. They share the fields firstLog,
 * listStato, indexTimestamps and lgvaldict. View changes go to the main thread through
 * runOnUiThread or uiHandler, and savefile builds the CSV off the main thread before shareFile
 * opens a chooser.
 */
package it.gread.installer.mybeninca.Activity.MiniGW;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import mellebex.benincaInstaller.R;

import it.gread.installer.mybeninca.Commands.MGCmd;
import it.gread.installer.mybeninca.Commands.MGMySocket;
import it.gread.installer.mybeninca.Commands.MySocketBootloader;
import it.gread.installer.mybeninca.Pojo.MiniGWCmd;
import it.gread.installer.mybeninca.Pojo.Response;
import it.gread.installer.mybeninca.Pojo.StatoMG;
import it.gread.installer.mybeninca.Utils.Constants;
import it.gread.installer.mybeninca.Utils.MyRecyclerViewAdapter;
import it.gread.installer.shell.RestConsumer.ThreadMG;
import it.gread.installer.shell.Utils.ConstantsGlobal;
import it.gread.installer.shell.Utils.Functions;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;

/**
 * Extends ConnectWifiActivity and registers itself as the adapter's ItemClickListener; all parsing
 * state lives in instance fields, so one instance handles one log load, and the offline path
 * replaces listStato with a fresh list when it starts.
 */
public class LogActivity extends ConnectWifiActivity implements MyRecyclerViewAdapter.ItemClickListener {
    /**
     * Running totals per event, keyed by the string resource id of the event's label; updateNumber
     * and updateNumberUI add to a total and rewrite the label as text plus the total in brackets.
     * It starts empty in onCreate, so totals cover only the current load.
     */
    Map<Integer, Integer> lgvaldict;
    /**
     * Label text cached once in onCreate for the 25 event ids and read by updateNumberUI, so the
     * main-thread batch loop needs no getString call per record.
     */
    Map<Integer, String> dizTrad;
    /**
     * Comes from the ISLOGON Intent extra and is false when the extra is absent; stoptimerbtntext
     * disables the pause button when it is false.
     */
    boolean islogon;
    /**
     * Every parsed record after the first, in parse order; its positions are what TimeStampLog
     * index0 and indexF point at. The adapter gets this list in onCreate, and the final refresh
     * calls adapter.updateList because initgetlogsoffline assigns a new list to the field.
     */
    List<StatoMG> listStato;
    /**
     * Top-row views that updateFirstLabels fills from firstLog: time, lost count, opening
     * percentage and the state icon.
     */
    TextView lblLogtime, lblLogPersi, lblLogPerc, lblIconLogStato;
    /**
     * Icon views for each input and error in the top row; updateFirstLabels colours them, gives an
     * exclamation icon to inputs the live controller state marks inactive, and hides error icons
     * whose value is not 1.
     */
    TextView lblIconLogPP, lblIconLogOPEN, lblIconLogCLOSE, lblIconLogPED, lblIconLogSTOP;
    TextView lblIconLogSWO1, lblIconLogSWC1, lblIconLogSWO2, lblIconLogSWC2;
    TextView lblIconLogPHO, lblIconLogPHC;
    TextView lblIconLogBAR, lblIconLogBLOCK;
    TextView lblIconLogERR1, lblIconLogERR2, lblIconLogERR3, lblIconLogERR4, lblIconLogERR5, lblIconLogERR6, lblIconLogERR7;
    TextView lblIconLogERR8, lblIconLogERR9, lblIconLogERR10, lblIconLogERR11, lblIconLogERR12;
    TextView lblStartTime;
    //TEXT UP
    public TextView lblLogPersiH, lblLogPercH, lblStatoH, lblPPH, lblOPENH, lblCLOSEH, lblPEDH, lblSTOPH;
    /**
     * Header labels showing each event name with its running total; updateNumber writes them from
     * any thread through runOnUiThread, while updateNumberUI writes them directly and so runs on
     * the main thread.
     */
    public TextView lblSWO1H, lblSWC1H, lblSWO2H, lblSWC2H, lblPHOH, lblPHCH, lblBARH, lblRELEASEH;
    public TextView lblErr1H, lblErr2H, lblErr3H, lblErr4H, lblErr5H, lblErr6H, lblErr7H, lblErr8H;
    public TextView lblErr9H, lblErr10H, lblErr11H, lblErr12H;
    private MyRecyclerViewAdapter adapter;
    /**
     * Equals the 25 label ids placed in allText in onCreate: 13 inputs plus 12 errors.
     */
    static final int NUMVAR=25;
    static final String FIRST="first";
    /**
     * JSON key for a record payload: read from each socket reply in initgetlogsoffline and written
     * into the small JSON object given to StatoMG.updateFromGetStato in both parsers.
     */
    static final String DATALOG="p";
    /**
     * Keys read from the JSON returned by MGMySocket.getLogInfo: the total record count and the
     * start time.
     */
    static final String INFONUMREC="records";
    static final String INFOSTARTTIME="start_time";
    LogActivity activity;
    //logsoffline
    Button btnPause;
    /**
     * Socket address and port copied from MGMySocket's static fields when the class loads;
     * getLogInfo and getLogs both use them.
     */
    public static final String ip = MGMySocket.ip;
    public static final int porta = MGMySocket.porta;
    /**
     * Record count from the info reply; when it stays 0 initgetlogsoffline shows the no-log
     * message and closes the activity.
     */
    long numlogs;
    /**
     * Characters per record: 16 hex digits of timestamp followed by 26 characters of state
     * payload. The parse loops run length / loglen times, so a trailing fragment is dropped; a
     * 130-character string yields 3 records and 4 ignored characters.
     */
    int loglen=42;
    /**
     * Records asked for in each getLogs call and the step by which the offline offset advances.
     */
    static final int MAXCHUNK=97;
    /**
     * Raw payload strings, one per chunk whose reply had a p key; cleared once every record is
     * parsed.
     */
    List<String> offlinelogs;
    /**
     * Bound to the main looper; initgetlogsoffline posts batches through it to
     * updateNUmberFromList.
     */
    Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * Start time read from the first ';' field of the download payload, or from start_time in the
     * info reply.
     */
    long start;
    /**
     * Retry budget for the download: onCreate sets onlinetimes to onlinemaxtimes, and each reply
     * with ResCode 11 spends one retry, scheduled 5000 ms later. With 12 retries the delays add up
     * to at most 60 seconds before the error branch takes over.
     */
    int onlinetimes;
    int onlinemaxtimes=12;
    /**
     * Flipped by btnPauseMethod, set true when a load finishes and in onDestroy; stoptimerbtntext
     * reads it to choose the play or pause icon.
     */
    boolean stoptimer;
    /**
     * Closed correction ranges collected while parsing; each one shifts the records in its range
     * by timeS minus timeL once all records are read.
     */
    List<TimeStampLog> indexTimestamps;
    /**
     * First parsed record; updateFirstLabels shows it in the top row and createfile writes it
     * first, and it is kept out of listStato.
     */
    StatoMG firstLog;
    Uri selecteddir;
    CountDownLatch latch = new CountDownLatch(1);
    /**
     * Builds the label cache, binds the views, applies fonts, sets up the action bar and list,
     * then starts loading: through the web service when TabActivity.miniGW reports online,
     * otherwise by the socket reader on a new thread, since initgetlogsoffline waits on every
     * socket reply.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log);
        activity = this;
        Intent intent = getIntent();
        islogon = intent.getBooleanExtra("ISLOGON", false);
        // Restores the full download retry budget for this activity.
        onlinetimes=onlinemaxtimes;
        // data
        lgvaldict = new HashMap<>();
        dizTrad= new HashMap<>();
        // The 25 event labels in display order; the loop below stores each one's text in dizTrad
        // under its resource id.
        List<Integer> allText= new ArrayList<>();
        allText.add(R.string.mgwLog_PP);
        allText.add(R.string.mgwLog_OPEN);
        allText.add(R.string.mgwLog_CLOSE);
        allText.add(R.string.mgwLog_PED);
        allText.add(R.string.mgwLog_STOP);
        allText.add(R.string.mgwLog_SWO1);
        allText.add(R.string.mgwLog_SWC1);
        allText.add(R.string.mgwLog_SWO2);
        allText.add(R.string.mgwLog_SWC2);
        allText.add(R.string.mgwLog_PHO);
        allText.add(R.string.mgwLog_PHC);
        allText.add(R.string.mgwLog_BAR);
        allText.add(R.string.mgwLog_BLOCK);
        allText.add(R.string.mgwLog_ERR1);
        allText.add(R.string.mgwLog_ERR2);
        allText.add(R.string.mgwLog_ERR3);
        allText.add(R.string.mgwLog_ERR4);
        allText.add(R.string.mgwLog_ERR5);
        allText.add(R.string.mgwLog_ERR6);
        allText.add(R.string.mgwLog_ERR7);
        allText.add(R.string.mgwLog_ERR8);
        allText.add(R.string.mgwLog_ERR9);
        allText.add(R.string.mgwLog_ERR10);
        allText.add(R.string.mgwLog_ERR11);
        allText.add(R.string.mgwLog_ERR12);
        for(int a=0;a<allText.size();a++)
        {
            dizTrad.put(allText.get(a),getString(allText.get(a)));
        }
        View log_lyod = findViewById(R.id.log_lyod);
        Typeface iconFont = Typeface.createFromAsset(this.getAssets(), "fonts/fa_solid_900_2.ttf");
        iconFont = Typeface.createFromAsset(this.getAssets(), "fonts/fa_solid_900.ttf");
        Typeface fontBold = Typeface.createFromAsset(this.getAssets(), "fonts/AvenirNextBold.ttf");
        Typeface fontRegular = Typeface.createFromAsset(this.getAssets(), "fonts/AvenirNextRegular.ttf");
        lblLogtime = findViewById(R.id.lblLogTime);
        lblLogPersi = findViewById(R.id.lblLogPersi);
        lblLogPerc = findViewById(R.id.lblLogPerc);
        lblIconLogStato = findViewById(R.id.lblIconLogStato);
        lblIconLogPP = findViewById(R.id.lblIconLogPP);
        lblIconLogOPEN = findViewById(R.id.lblIconLogOPEN);
        lblIconLogCLOSE = findViewById(R.id.lblIconLogCLOSE);
        lblIconLogPED = findViewById(R.id.lblIconLogPED);
        lblIconLogSTOP = findViewById(R.id.lblIconLogSTOP);
        lblIconLogSWO1 = findViewById(R.id.lblIconLogSWO1);
        lblIconLogSWC1 = findViewById(R.id.lblIconLogSWC1);
        lblIconLogSWO2 = findViewById(R.id.lblIconLogSWO2);
        lblIconLogSWC2 = findViewById(R.id.lblIconLogSWC2);
        lblIconLogPHO = findViewById(R.id.lblIconLogPHO);
        lblIconLogPHC = findViewById(R.id.lblIconLogPHC);
        lblIconLogBAR = findViewById(R.id.lblIconLogBAR);
        lblIconLogBLOCK = findViewById(R.id.lblIconLogBLOCK);
        lblIconLogERR1 = findViewById(R.id.lblIconLogERR1);
        lblIconLogERR2 = findViewById(R.id.lblIconLogERR2);
        lblIconLogERR3 = findViewById(R.id.lblIconLogERR3);
        lblIconLogERR4 = findViewById(R.id.lblIconLogERR4);
        lblIconLogERR5 = findViewById(R.id.lblIconLogERR5);
        lblIconLogERR6 = findViewById(R.id.lblIconLogERR6);
        lblIconLogERR7 = findViewById(R.id.lblIconLogERR7);
        lblIconLogERR8 = findViewById(R.id.lblIconLogERR8);
        lblIconLogERR9 = findViewById(R.id.lblIconLogERR9);
        lblIconLogERR10 = findViewById(R.id.lblIconLogERR10);
        lblIconLogERR11 = findViewById(R.id.lblIconLogERR11);
        lblIconLogERR12 = findViewById(R.id.lblIconLogERR12);
        lblStartTime = findViewById(R.id.lblStartTime);
        //TEXT UP
        lblLogPersiH = findViewById(R.id.lblLogPersiH);
        lblLogPercH = findViewById(R.id.lblLogPercH);
        lblStatoH = findViewById(R.id.lblStatoH);
        lblPPH = findViewById(R.id.lblPPH);
        lblOPENH = findViewById(R.id.lblOPENH);
        lblCLOSEH = findViewById(R.id.lblCLOSEH);
        lblPEDH = findViewById(R.id.lblPEDH);
        lblSTOPH = findViewById(R.id.lblSTOPH);

        lblSWO1H = findViewById(R.id.lblSWO1H);
        lblSWC1H = findViewById(R.id.lblSWC1H);
        lblSWO2H = findViewById(R.id.lblSWO2H);
        lblSWC2H = findViewById(R.id.lblSWC2H);
        lblPHOH = findViewById(R.id.lblPHOH);
        lblPHCH = findViewById(R.id.lblPHCH);
        lblBARH = findViewById(R.id.lblBARH);
        lblRELEASEH = findViewById(R.id.lblRELEASEH);

        lblErr1H = findViewById(R.id.lblErr1H);
        lblErr2H = findViewById(R.id.lblErr2H);
        lblErr3H = findViewById(R.id.lblErr3H);
        lblErr4H = findViewById(R.id.lblErr4H);
        lblErr5H = findViewById(R.id.lblErr5H);
        lblErr6H = findViewById(R.id.lblErr6H);
        lblErr7H = findViewById(R.id.lblErr7H);
        lblErr8H = findViewById(R.id.lblErr8H);
        lblErr9H = findViewById(R.id.lblErr9H);
        lblErr10H = findViewById(R.id.lblErr10H);
        lblErr11H = findViewById(R.id.lblErr11H);
        lblErr12H = findViewById(R.id.lblErr12H);
        btnPause= findViewById(R.id.btnIconPause);
        List<String> animalNames = new ArrayList<>();
        for (int i = 0; i < 100; i++) {
            animalNames.add(i+"");
        }
// set up the RecyclerView
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        RecyclerView recyclerView = findViewById(R.id.recView);
        recyclerView.setLayoutManager(linearLayoutManager);
        listStato=new ArrayList<>();
        indexTimestamps=new ArrayList<>();
        adapter = new MyRecyclerViewAdapter(this, listStato);
        adapter.setClickListener(this);
        recyclerView.setAdapter(adapter);
//creo la lista delle celle leggibili
        List<View> elems= Functions.getAllChildren(log_lyod);
        for(int a=0; a<elems.size();a++)
        {
            if(elems.get(a) instanceof TextView) {
                TextView item = (TextView) elems.get(a);
                String name = getResources().getResourceEntryName(item.getId());
                if (name.contains("Icon")) {
                    TextView lblView = log_lyod.findViewById(item.getId());
                    lblView.setTypeface(iconFont);
                } else{
                    if(name.contains("Bold")) {
                        TextView lblView = (TextView) log_lyod.findViewById(item.getId());
                        lblView.setTypeface(fontBold);
                    }
                    else {
                        TextView lblView = (TextView) log_lyod.findViewById(item.getId());
                        lblView.setTypeface(fontRegular);
                    }
                }
            }
        }
          // Action bar first, then the pause button text from islogon and stoptimer; btnPause is
          // already bound above, which stoptimerbtntext needs.
          init();
        stoptimerbtntext();

        // Online: shows the overlay and sends a BaseCmd whose command is upload_log, turned into
        // JSON by Gson and wrapped in MiniGWCmd, to the upload URL with request code 263.
        if (TabActivity.miniGW.isOnline()) {
            MGCmd mgCmd= new MGCmd();
            MGCmd.BaseCmd base=mgCmd.new BaseCmd();
            base.command="upload_log";
            Gson gson=new Gson();
            showloading();
            new ThreadMG(this, getResources().getString(R.string.uriWebService) + getResources().getString(R.string.uri_UploadMgLog),263, new MiniGWCmd(gson.toJson(base)).getJson()).start();
        } else {
            // Offline: the socket reader runs on its own thread, and every view change it makes
            // goes through runOnUiThread or uiHandler.
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    initgetlogsoffline();
                }
            });
            t.start();
        }

    }


/**
 * Shows the loading overlay through runOnUiThread, so the main thread and worker threads can both
 * call it; hideloading below is its counterpart.
 */
public void showloading()
{

    activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
            findViewById(R.id.log_loading).setVisibility(View.VISIBLE);
        }
    });
}
    /**
     * Hides the overlay the same way; savefile calls it after its try block, so the overlay goes
     * away even when the export fails.
     */
    public void hideloading()
    {

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.log_loading).setVisibility(View.GONE);
            }
        });
    }

    /**
     * Handles the upload reply: with output code 0 the desc string is parsed as JSON, and a res
     * equal to Constants.proUpOKint starts the download with request code 260 for serial MG plus
     * ConstantsGlobal.mginfo.seriale. Output code 15 shows the no-log message and closes. A null
     * Response, a missing or different res, another output code or any exception all fall through
     * to the generic download error, which also closes the activity.
     */
    public void parseUpdLog(Response resp) {
        try {
            if (resp != null) {
                if (resp.getOutputBody().getCode() == 0) {
                    JSONObject jsonObject = new JSONObject(resp.getOutputBody().getDesc());
                    if (jsonObject.has("res")) {
                        int res = jsonObject.getInt("res");
                        if (res == Constants.proUpOKint) {
                            new ThreadMG(this, getResources().getString(R.string.uriWebService) + getResources().getString(R.string.uri_DownloadLog)+"?Serial=MG"+ConstantsGlobal.mginfo.seriale, 260, "").start();
                            return;
                        }
                    }
                } else if(resp.getOutputBody().getCode() == 15)
                {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Functions.sendToastError(activity, getResources().getString(R.string.miniGW_error_NoLog));
                            finish();
                        }
                    });
                    return;
                }
            }
        } catch (Exception e) {
        }
        // Reached only when no branch above returned; runOnUiThread lets the toast and finish run
        // whatever thread calls this method.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Functions.sendToastError(activity, getResources().getString(R.string.log_dwnloaderr));
                finish();
            }
        });
    }
    /**
     * Adds one batch of records to the totals on the main thread: each true input flag counts 1
     * and each error adds its value cast to int, through updateNumberUI. The lost-count label is
     * not updated here, unlike in the online parser. Error index 11 feeds ERR11 and index 10 feeds
     * ERR12, the same pairing used by updateFirstLabels and the CSV.
     */
    public void updateNUmberFromList(List<StatoMG> final_listStato) {
        Log.d("AggiornaUI","INIZIO");
        // Each record needs at least 12 entries in getListErr, since indexes 0 to 11 are read.
        for (int i = 0; i < final_listStato.size(); i++) {
            int pp=0;
            if(final_listStato.get(i).isStart())
            {
                pp=1;
            }
            updateNumberUI(lblPPH, R.string.mgwLog_PP, pp);
            int open=0;
            if(final_listStato.get(i).isOpen())
            {
                open=1;
            }
            updateNumberUI(lblOPENH, R.string.mgwLog_OPEN, open);
            int close=0;
            if(final_listStato.get(i).isClose())
            {
                close=1;
            }
            updateNumberUI(lblCLOSEH, R.string.mgwLog_CLOSE, close);
            int pedonale=0;
            if(final_listStato.get(i).isPedonale())
            {
                pedonale=1;
            }
            updateNumberUI(lblPEDH, R.string.mgwLog_PED, pedonale);
            int stop=0;
            if(final_listStato.get(i).isStop())
            {
                stop=1;
            }
            updateNumberUI(lblSTOPH, R.string.mgwLog_STOP, stop);
            int am1=0;
            if(final_listStato.get(i).isFineCorsaAM1())
            {
                am1=1;
            }
            updateNumberUI(lblSWO1H, R.string.mgwLog_SWO1, am1);
            int cm1=0;
            if(final_listStato.get(i).isFineCorsaCM1())
            {
                cm1=1;
            }
            updateNumberUI(lblSWC1H, R.string.mgwLog_SWC1, cm1);
            int am2=0;
            if(final_listStato.get(i).isFineCorsaAM2())
            {
                am2=1;
            }
            updateNumberUI(lblSWO2H, R.string.mgwLog_SWO2, am2);
            int cm2=0;
            if(final_listStato.get(i).isFineCorsaCM2())
            {
                cm2=1;
            }
            updateNumberUI(lblSWC2H, R.string.mgwLog_SWC2, cm2);
            int fotoa=0;
            if(final_listStato.get(i).isFotoAperta())
            {
                fotoa=1;
            }
            updateNumberUI(lblPHOH, R.string.mgwLog_PHO, fotoa);
            int fotoc=0;
            if(final_listStato.get(i).isFotoChiusa())
            {
                fotoc=1;
            }
            updateNumberUI(lblPHCH, R.string.mgwLog_PHC, fotoc);
            int bar=0;
            if(final_listStato.get(i).isBar())
            {
                bar=1;
            }
            updateNumberUI(lblBARH, R.string.mgwLog_BAR, bar);
            int blocco=0;
            if(final_listStato.get(i).isBlocco())
            {
                blocco=1;
            }
            updateNumberUI(lblRELEASEH, R.string.mgwLog_BLOCK, blocco);
            updateNumberUI(lblErr1H, R.string.mgwLog_ERR1, (int) final_listStato.get(i).getListErr().get(0).getValue());
            updateNumberUI(lblErr2H, R.string.mgwLog_ERR2, (int) final_listStato.get(i).getListErr().get(1).getValue());
            updateNumberUI(lblErr3H, R.string.mgwLog_ERR3, (int) final_listStato.get(i).getListErr().get(2).getValue());
            updateNumberUI(lblErr4H, R.string.mgwLog_ERR4, (int) final_listStato.get(i).getListErr().get(3).getValue());
            updateNumberUI(lblErr5H, R.string.mgwLog_ERR5, (int) final_listStato.get(i).getListErr().get(4).getValue());
            updateNumberUI(lblErr6H, R.string.mgwLog_ERR6, (int) final_listStato.get(i).getListErr().get(5).getValue());
            updateNumberUI(lblErr7H, R.string.mgwLog_ERR7, (int) final_listStato.get(i).getListErr().get(6).getValue());
            updateNumberUI(lblErr8H, R.string.mgwLog_ERR8, (int) final_listStato.get(i).getListErr().get(7).getValue());
            updateNumberUI(lblErr9H, R.string.mgwLog_ERR9, (int) final_listStato.get(i).getListErr().get(8).getValue());
            updateNumberUI(lblErr10H, R.string.mgwLog_ERR10, (int) final_listStato.get(i).getListErr().get(9).getValue());
            updateNumberUI(lblErr11H, R.string.mgwLog_ERR11, (int) final_listStato.get(i).getListErr().get(11).getValue());
            updateNumberUI(lblErr12H, R.string.mgwLog_ERR12, (int) final_listStato.get(i).getListErr().get(10).getValue());
        }
        Log.d("AggiornaUI","FINITO");
    }

    /**
     * Adds val to the total for key, starting from val when the key is new, then sets the label to
     * the cached text plus the total in brackets; a total of 4 with val 1 gives the text followed
     * by (5). setText is called directly, so this must run on the main thread, and synchronized
     * serialises calls to this method.
     */
    public synchronized void updateNumberUI(TextView lblView, int key, int val) {
        if (lgvaldict.containsKey(key)) {
            lgvaldict.put(key, lgvaldict.get(key) + val);
        } else {
            lgvaldict.put(key, val);
        }
        String result = dizTrad.get(key) + " (" + String.valueOf(lgvaldict.get(key)) + ")";
        lblView.setText(result);
    }
    /**
     * Parses the download reply. A 200 response is first tried as JSON for ResCode; when the
     * payload is not JSON that parse throws, res stays 0, and the payload is read as records: the
     * text before the first ';' is the start time and everything after it is a run of 42-character
     * records. Records are counted, queued for display and corrected by the marker ranges, then
     * the UI is refreshed and the method returns. Any other outcome reaches the retry, no-log or
     * error branch at the end.
     */
    public void parseDowloadLG(Response resp) {
        int res = 0;

            if (resp != null) {
                if (resp.getHttpCode() == 200) {
                    if (resp.getHttpResponsePayload() != null) {
                        try {
                            JSONObject jsonpayload = new JSONObject(resp.getHttpResponsePayload());
                            // A JSON payload carries only a result code; 11 leads to the delayed
                            // retry and 15 to the no-log message below.
                            res = jsonpayload.getInt("ResCode");
                        } catch (Exception e) {
                        }
                        if (res == 0) {
                            try {
                                boolean why=false;
                                // payloads[0] is the start time, and the record text begins one
                                // character after it, skipping the ';'; for a payload of 5;ABCD,
                                // start is 5 and the record text is ABCD.
                                String[] payloads = resp.getHttpResponsePayload().split(";");
                                start = Long.parseLong(payloads[0]);
                                StringBuilder mystringlog = new StringBuilder(resp.getHttpResponsePayload().substring(payloads[0].length() + 1));
                                String recsplit = "";
                                // Tracks the range of records waiting for a clock correction:
                                // index0 is -2 while none is open, -1 when the range begins at
                                // firstLog, or otherwise a listStato position; indexF, timeL and
                                // timeS are set when a marker record closes it.
                                TimeStampLog timestamp = new TimeStampLog();
                                timestamp.setIndex0(-2);

                                for (int a = 0; a < mystringlog.length() / loglen; a++) {
                                    if(ConstantsGlobal._LOG) {
                                        Log.d("LOGS", a + " - " + mystringlog.length() / loglen);
                                    }
                                    // Record a spans characters a*42 to a*42+41; the first 16 are
                                    // the timestamp in hex and the remaining 26 are the state
                                    // payload passed to StatoMG under key p.
                                    StringBuilder log = new StringBuilder(mystringlog.substring(a * loglen, a * loglen + loglen));
                                    recsplit = log.substring(16);

                                    String timestampdec = log.substring(0, 16);

                                    StatoMG statoMG = new StatoMG(activity);
                                    statoMG.setToShow(true);
                                    JSONObject subjo = new JSONObject();
                                    subjo.put(DATALOG, recsplit);
                                    // A timestamp of sixteen zero digits turns why on and opens or
                                    // moves the correction range; the record's own time is set to
                                    // 0, and a later marker range that covers it adds the
                                    // difference.
                                    if(timestampdec.toUpperCase().equals("0000000000000000"))
                                    {
                                        why=true;
                                        // Record 0 becomes firstLog rather than a listStato entry,
                                        // so -1 stands for it; later records store
                                        // listStato.size(), the position they are about to take.
                                        if(a==0) {
                                            timestamp.setIndex0(-1);
                                        }
                                        else
                                        {
                                            timestamp.setIndex0(listStato.size());
                                        }
                                        statoMG.setTimestampLong(0);

                                    }
                                    else {
                                        // A timestamp starting with fourteen F digits is a marker,
                                        // not a record: an open range is closed at the current
                                        // listStato size, and two seven-byte times are read from
                                        // characters 14 to 27 and 28 to 41. The marker also clears
                                        // why, starts a fresh range and is skipped by continue, so
                                        // it never reaches listStato or the totals.
                                        if(timestampdec.toUpperCase().startsWith("FFFFFFFFFFFFFF"))
                                        {
                                            why=false;
                                            if(timestamp.getIndex0()>-2)
                                            {
                                                timestamp.setIndexF(listStato.size());
                                                timestamp.setTimeL(getTime(log.substring(14,28)));
                                                timestamp.setTimeS(getTime(log.substring(28)));
                                                indexTimestamps.add(timestamp);

                                            }

                                            timestamp = new TimeStampLog();
                                            timestamp.setIndex0(-2);
                                            continue;
                                        }
                                        // Ordinary records get their time from getTime, which
                                        // reads the 16 hex digits with the last byte most
                                        // significant.
                                        statoMG.setTimestampLong(getTime(timestampdec));
                                    }
                                    statoMG.updateFromGetStato(subjo.toString());
                                    // why carries over from record to record, so every record
                                    // after a zero-timestamp record is marked red until a marker
                                    // clears it.
                                    statoMG.setPrintRed(why);
                                    // Here firstLog is always record 0; the records added to
                                    // listStato get toShow false, while firstLog keeps the true
                                    // set above.
                                    if (a==0) {
                                        firstLog=statoMG;
                                    } else {
                                        statoMG.setToShow(false);
                                        listStato.add(statoMG);
                                    }
                                    // Totals include firstLog as well as the listStato entries;
                                    // updateNumber posts each label change through runOnUiThread,
                                    // so this loop never touches views itself.
                                    updateNumber(lblPPH, R.string.mgwLog_PP, statoMG.isStart() ? 1 : 0);
                                    updateNumber(lblLogPersiH, R.string.mgwLog_Persi, statoMG.getNpersi());
                                    updateNumber(lblOPENH, R.string.mgwLog_OPEN, statoMG.isOpen() ? 1 : 0);
                                    updateNumber(lblCLOSEH, R.string.mgwLog_CLOSE, statoMG.isClose() ? 1 : 0);
                                    updateNumber(lblPEDH, R.string.mgwLog_PED, statoMG.isPedonale() ? 1 : 0);
                                    updateNumber(lblSTOPH, R.string.mgwLog_STOP, statoMG.isStop() ? 1 : 0);

                                    updateNumber(lblSWO1H, R.string.mgwLog_SWO1, statoMG.isFineCorsaAM1() ? 1 : 0);
                                    updateNumber(lblSWC1H, R.string.mgwLog_SWC1, statoMG.isFineCorsaCM1() ? 1 : 0);
                                    updateNumber(lblSWO2H, R.string.mgwLog_SWO2, statoMG.isFineCorsaAM2() ? 1 : 0);
                                    updateNumber(lblSWC2H, R.string.mgwLog_SWC2, statoMG.isFineCorsaCM2() ? 1 : 0);
                                    updateNumber(lblPHOH, R.string.mgwLog_PHO, statoMG.isFotoAperta() ? 1 : 0);
                                    updateNumber(lblPHCH, R.string.mgwLog_PHC, statoMG.isFotoChiusa() ? 1 : 0);
                                    updateNumber(lblBARH, R.string.mgwLog_BAR, statoMG.isBar() ? 1 : 0);
                                    updateNumber(lblRELEASEH, R.string.mgwLog_BLOCK, statoMG.isBlocco() ? 1 : 0);
                                    updateNumber(lblErr1H, R.string.mgwLog_ERR1, (int) statoMG.getListErr().get(0).getValue());
                                    updateNumber(lblErr2H, R.string.mgwLog_ERR2, (int) statoMG.getListErr().get(1).getValue());
                                    updateNumber(lblErr3H, R.string.mgwLog_ERR3, (int) statoMG.getListErr().get(2).getValue());
                                    updateNumber(lblErr4H, R.string.mgwLog_ERR4, (int) statoMG.getListErr().get(3).getValue());
                                    updateNumber(lblErr5H, R.string.mgwLog_ERR5, (int) statoMG.getListErr().get(4).getValue());
                                    updateNumber(lblErr6H, R.string.mgwLog_ERR6, (int) statoMG.getListErr().get(5).getValue());
                                    updateNumber(lblErr7H, R.string.mgwLog_ERR7, (int) statoMG.getListErr().get(6).getValue());
                                    updateNumber(lblErr8H, R.string.mgwLog_ERR8, (int) statoMG.getListErr().get(7).getValue());
                                    updateNumber(lblErr9H, R.string.mgwLog_ERR9, (int) statoMG.getListErr().get(8).getValue());
                                    updateNumber(lblErr10H, R.string.mgwLog_ERR10, (int) statoMG.getListErr().get(9).getValue());
                                    updateNumber(lblErr11H, R.string.mgwLog_ERR11, (int) statoMG.getListErr().get(11).getValue());
                                    updateNumber(lblErr12H, R.string.mgwLog_ERR12, (int) statoMG.getListErr().get(10).getValue());
                                }
                                // Applies each closed range once all records exist: diff is timeS
                                // minus timeL, and every listStato record from index0 up to but
                                // not including indexF gets diff added and loses its red mark. A
                                // range that opened at firstLog also shifts firstLog and then
                                // starts from 0. Example: index0 3, indexF 7, timeL 1000 and timeS
                                // 1600 add 600 to records 3, 4, 5 and 6.
                                for(int i=0; i< indexTimestamps.size();i++)
                                {
                                    long diff=indexTimestamps.get(i).getTimeS()-indexTimestamps.get(i).getTimeL();
                                    if(indexTimestamps.get(i).getIndex0()<0)
                                    {
                                        firstLog.addToTimestamp(diff);
                                        indexTimestamps.get(i).setIndex0(0);
                                        firstLog.setPrintRed(false);
                                    }
                                    for(int a=indexTimestamps.get(i).getIndex0(); a<indexTimestamps.get(i).getIndexF();a++)
                                    {
                                        listStato.get(a).addToTimestamp(diff);
                                        listStato.get(a).setPrintRed(false);
                                    }
                                }
                                // Refresh on the UI thread: the top row only when a first record
                                // exists, then the list, then stoptimer and the overlay; the
                                // return after it skips the retry and error branches.
                                activity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        if(firstLog!=null) {
                                            updateFirstLabels();
                                        }
                                        adapter.updateList(listStato);
                                        adapter.notifyDataSetChanged();
                                        stoptimer=true;
                                        hideloading();
                                    }
                                });
                                return;
                            } catch (Exception e) {
                            }
                        }
                    }
                }
            }
            // Retry only for ResCode 11 while the budget lasts: a java.util.Timer fires after 5000
            // ms on its own thread and repeats the download request with code 260. A parsing
            // exception leaves res at 0 and so ends in the generic error branch.
            if (onlinetimes > 0 && res == 11) {
                onlinetimes--;
                Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        new ThreadMG(activity, getResources().getString(R.string.uriWebService) + getResources().getString(R.string.uri_DownloadLog) + "?Serial=MG" + ConstantsGlobal.mginfo.seriale, 260, "").start();

                    }
                }, 5000);
            } else if(res == 15)
            {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Functions.sendToastError(activity, getResources().getString(R.string.miniGW_error_NoLog));
                        finish();
                    }
                });
            }
                else {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Functions.sendToastError(activity, getResources().getString(R.string.log_dwnloaderr));
                        finish();
                    }
                });
            }
    }

    /**
     * Turns hex into a number with the last byte most significant: the loop walks the bytes from
     * the end, shifting the result left by 8 before adding each byte as unsigned. For bytes 0x01
     * then 0x02 the result goes 0x02, then 0x0201, which is 513.
     */
    private long getTime(String substring) {
        byte[] decodedHex = MySocketBootloader.hexStringToByteArray(substring);
        long result = 0;
        for (int i = decodedHex.length - 1; i >= 0; i--) {
            result = result << 8;
            result += (decodedHex[i] & 0xFF);
        }
        return result;
    }

    /**
     * Sets stoptimer so the pause button would show play; onDestroy calls it.
     */
    private void stopRichiestaStato() {
        try {
            stoptimer=true;
        } catch (Exception e) {
        }
    }


    /**
     * Reads the whole log over the socket on the calling thread; onCreate runs it on a new thread.
     * It resets listStato, offlinelogs, numlogs and firstLog, gets the record count and start
     * time, downloads the records in chunks of MAXCHUNK, parses them as parseDowloadLG does, posts
     * totals in batches, applies the marker corrections and refreshes the list. Any exception
     * shows the download error and closes the activity.
     */
    public void initgetlogsoffline() {
        try {
            listStato=new ArrayList<>();
            offlinelogs = new ArrayList<>();
            long offset = 0;
            numlogs=0;
            firstLog=null;
            long previousoffset=offset;
            String infofile = MGMySocket.getLogInfo(ip, porta);
            if(ConstantsGlobal._LOG) {
                Log.d("LogMG", infofile);
            }
            // A null info reply leaves numlogs at 0, which takes the no-log branch below.
            if (infofile != null) {
                JSONObject subjo = new JSONObject(infofile);
                if (subjo.has(INFONUMREC)) {
                    numlogs = subjo.getLong(INFONUMREC);
                }
                if (subjo.has(INFOSTARTTIME)) {
                    start = subjo.getLong(INFOSTARTTIME);
                }
            }
            // No records: the toast and finish close the activity, and this return skips the
            // hideloading call at the end of the method.
            if (numlogs == 0) {
                Functions.sendToastNormal(activity, getResources().getString(R.string.miniGW_error_NoLog));
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        activity.finish();
                    }
                });
                return;

            } else {
                // Each outer pass fetches one chunk: previousoffset is the record offset sent to
                // getLogs and offset the next one, and when 97 or fewer records remain ready turns
                // false and the request is the last. Example with 200 records: requests start at
                // 0, 97 and 194, and the third sets ready false.
                boolean ready = true;
                while (ready) {
                    int trials = 0;
                    // after four failed attempts the next chunk is requested
                    while (ready) {
                        if (trials > 3) {
                            trials = 0;
                        }
                        if (trials == 0) {
                            if (numlogs - offset > MAXCHUNK) {
                                previousoffset = offset;
                                offset += MAXCHUNK;
                            } else {
                                previousoffset = offset;
                                offset = numlogs - offset;
                                ready = false;
                            }

                        }
                        // Always asks for MAXCHUNK records from previousoffset, the last chunk
                        // included; a null reply or one without p counts as a failed trial and
                        // repeats the same offset, up to four attempts in all.
                        String log = MGMySocket.getLogs(ip, porta, previousoffset, MAXCHUNK);
                        if (log != null) {
                            JSONObject subjo = new JSONObject(log);
                            if (subjo.has(DATALOG)) {
                                offlinelogs.add(subjo.getString(DATALOG));
                                break;
                            }
                        }
                        trials++;
                    }



                }

                // final_listStato holds the records whose totals are not yet posted, firstLog
                // included; why keeps its value across chunks.
                List<StatoMG> final_listStato=new ArrayList<>();
                String recsplit = "";
                boolean why=false;
                for(int k=0;k<offlinelogs.size();k++) {
                    String mystringlog=offlinelogs.get(k);
                    if(ConstantsGlobal._LOG) {
                        Log.d("LogMG", mystringlog);
                    }
                    // A new TimeStampLog per chunk, so a range still open at the end of one chunk
                    // does not carry into the next.
                    TimeStampLog timestamp = new TimeStampLog();
                    timestamp.setIndex0(-2);
                    for (int a = 0; a < mystringlog.length() / loglen; a++) {


                        StringBuilder log = new StringBuilder(mystringlog.substring(a * loglen, a * loglen + loglen));
                        recsplit = log.substring(16);
                        String timestampdec = log.substring(0, 16);
                        StatoMG statoMG = new StatoMG(activity);
                        JSONObject subjo = new JSONObject();
                        subjo.put(DATALOG, recsplit);

                        if(timestampdec.toUpperCase().equals("0000000000000000"))
                        {
                            why=true;
                            if(a==0) {
                                timestamp.setIndex0(-1);
                            }
                            else
                            {
                                timestamp.setIndex0(listStato.size());
                            }
                            statoMG.setTimestampLong(0);

                        }
                        else {
                            if(timestampdec.toUpperCase().startsWith("FFFFFFFFFFFFFF"))
                            {
                                why=false;
                                if(timestamp.getIndex0()>-2)
                                {
                                    timestamp.setIndexF(listStato.size());
                                    timestamp.setTimeL(getTime(log.substring(14,28)));
                                    timestamp.setTimeS(getTime(log.substring(28)));
                                    indexTimestamps.add(timestamp);

                                }

                                timestamp = new TimeStampLog();
                                timestamp.setIndex0(-2);
                                continue;
                            }
                              statoMG.setTimestampLong(getTime(timestampdec));
                        }



                         statoMG.updateFromGetStato(subjo.toString());
                         statoMG.setPrintRed(why);
                        // Here firstLog is the first record that passes the marker check, so a
                        // marker at the very start does not leave firstLog null.
                        if (firstLog==null) {
                            firstLog=statoMG;
                        } else {

                            listStato.add(statoMG);
                        }
                        final_listStato.add(statoMG);
                        // A batch goes to the main thread once it passes 1000 records, so each
                        // full batch holds 1001; the list is passed through a final local for the
                        // lambda and then replaced, so later adds never touch the posted list.
                        if (final_listStato.size() > 1000) {
                            //poi aggiorno
                            final List<StatoMG> finalListStato = final_listStato;
                            uiHandler.post(() -> {

                                updateNUmberFromList(finalListStato);
                            });
                            final_listStato = new ArrayList<>();

                        }

                }
                }
                // Posts what remains after the last full batch; with 2500 records the batches hold
                // 1001, 1001 and 498.
                if (final_listStato.size()> 0) {
                    //poi aggiorno
                    final List<StatoMG> finalListStato1 = final_listStato;
                    uiHandler.post(() -> {

                        updateNUmberFromList(finalListStato1);
                    });
                }
                // The raw chunk strings are no longer needed once every record is parsed.
                offlinelogs.clear();
                // Same correction as in parseDowloadLG, run after every chunk is parsed so each
                // indexF is a listStato size that exists.
                for(int i=0; i< indexTimestamps.size();i++)
                {
                    long diff=indexTimestamps.get(i).getTimeS()-indexTimestamps.get(i).getTimeL();
                    if(indexTimestamps.get(i).getIndex0()<0)
                    {
                        firstLog.addToTimestamp(diff);
                        firstLog.setPrintRed(false);
                        indexTimestamps.get(i).setIndex0(0);
                    }
                    for(int a=indexTimestamps.get(i).getIndex0(); a<indexTimestamps.get(i).getIndexF();a++)
                    {

                        listStato.get(a).addToTimestamp(diff);
                        listStato.get(a).setPrintRed(false);

                    }
                }
                // Final refresh on the UI thread; the adapter is handed the new listStato object
                // because the field was reassigned at the start of this method, and hideloading
                // after the try block then removes the overlay.
                activity.runOnUiThread(new Runnable() {
                        public void run () {
                            if(firstLog!=null) {
                                updateFirstLabels();
                            }
                            adapter.updateList(listStato);
                            adapter.notifyDataSetChanged();
                            stoptimer=true;
                        }
                });
            }



        } catch (Exception e) {
            // Any failure, such as a JSON error, a bad hex string or an index out of range, ends
            // with the download error toast and closes the activity.
            if(ConstantsGlobal._LOG) {
                Log.d("datetimelong", e.toString());
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Functions.sendToastError(activity, getResources().getString(R.string.log_dwnloaderr));
                    finish();
                }
            });
        }
        hideloading();
    }
    /**
     * Takes a View as Android click handlers do; flips stoptimer and redraws the button to match.
     */
    public void btnPauseMethod(View v)
    {
        stoptimer=!stoptimer;
        stoptimerbtntext();
    }
    /**
     * Without ISLOGON the button is fixed to the play icon, disabled and coloured with
     * colorDisabled; otherwise it shows play while stoptimer is true and pause while it is false.
     */
    public void stoptimerbtntext() {
        if(!islogon)
        {
            btnPause.setText(getResources().getString(R.string.icon_fa_PLay));
            btnPause.setEnabled(false);
            btnPause.setBackgroundColor(getResources().getColor(R.color.colorDisabled));
        }
        else {
            if (stoptimer) {
                btnPause.setText(getResources().getString(R.string.icon_fa_PLay));
            } else {
                btnPause.setText(getResources().getString(R.string.icon_fa_Pause));
            }
        }
    }

    /**
     * Fills the top row from firstLog and must run on the main thread with firstLog set, as both
     * callers check. Inputs that the live controller state in TabActivity.miniGW reports inactive
     * get an exclamation icon, then every input icon is coloured by firstLog's flags. Error icons
     * show in colorUser when their value is 1 and become invisible otherwise.
     */
    public void updateFirstLabels() {
        if(!TabActivity.miniGW.getStatoMG().isStartActive()) {
            lblIconLogPP.setText(activity.getResources().getString(R.string.icon_fa_exclamation));
        }
        if(!TabActivity.miniGW.getStatoMG().isOpenActive()) {
            lblIconLogOPEN.setText(activity.getResources().getString(R.string.icon_fa_exclamation));
        }
        if(!TabActivity.miniGW.getStatoMG().isCloseActive()) {
            lblIconLogCLOSE.setText(activity.getResources().getString(R.string.icon_fa_exclamation));
        }
        if(!TabActivity.miniGW.getStatoMG().isPedonaleActive()) {
            lblIconLogPED.setText(activity.getResources().getString(R.string.icon_fa_exclamation));
        }
        if(!TabActivity.miniGW.getStatoMG().isStopActive()) {
            lblIconLogSTOP.setText(activity.getResources().getString(R.string.icon_fa_exclamation));
        }
        if(!TabActivity.miniGW.getStatoMG().isFineCorsaAM1Active()) {
            lblIconLogSWO1.setText(activity.getResources().getString(R.string.icon_fa_exclamation));
        }
        if(!TabActivity.miniGW.getStatoMG().isFineCorsaAM2Active()) {
            lblIconLogSWO2.setText(activity.getResources().getString(R.string.icon_fa_exclamation));
        }
        if(!TabActivity.miniGW.getStatoMG().isFotoChiusaActive()) {
            lblIconLogPHC.setText(activity.getResources().getString(R.string.icon_fa_exclamation));
        }
        if(!TabActivity.miniGW.getStatoMG().isBarActive()) {
            lblIconLogBAR.setText(activity.getResources().getString(R.string.icon_fa_exclamation));
        }
        if(!TabActivity.miniGW.getStatoMG().isFineCorsaCM1Active()) {
            lblIconLogSWC1.setText(activity.getResources().getString(R.string.icon_fa_exclamation));
        }
        if(!TabActivity.miniGW.getStatoMG().isFineCorsaCM2Active()) {
            lblIconLogSWC2.setText(activity.getResources().getString(R.string.icon_fa_exclamation));
        }
        if(!TabActivity.miniGW.getStatoMG().isFotoApertaActive()) {
            lblIconLogPHO.setText(activity.getResources().getString(R.string.icon_fa_exclamation));
        }
        if(!TabActivity.miniGW.getStatoMG().isBloccoActive()) {
            lblIconLogBLOCK.setText(activity.getResources().getString(R.string.icon_fa_exclamation));
        }
        // All 13 input icons are coloured, including those just given the exclamation icon.
        Functions.ColorIcon(this, lblIconLogPP, firstLog.isStart());
        Functions.ColorIcon(this, lblIconLogOPEN, firstLog.isOpen());
        Functions.ColorIcon(this, lblIconLogCLOSE, firstLog.isClose());
        Functions.ColorIcon(this, lblIconLogPED, firstLog.isPedonale());
        Functions.ColorIcon(this, lblIconLogSTOP, firstLog.isStop());
        Functions.ColorIcon(this, lblIconLogSWO1, firstLog.isFineCorsaAM1());
        Functions.ColorIcon(this, lblIconLogSWC1, firstLog.isFineCorsaCM1());
        Functions.ColorIcon(this, lblIconLogSWO2, firstLog.isFineCorsaAM2());
        Functions.ColorIcon(this, lblIconLogSWC2, firstLog.isFineCorsaCM2());
        Functions.ColorIcon(this, lblIconLogPHO, firstLog.isFotoAperta());
        Functions.ColorIcon(this, lblIconLogPHC, firstLog.isFotoChiusa());
        Functions.ColorIcon(this, lblIconLogBAR, firstLog.isBar());
        Functions.ColorIcon(this, lblIconLogBLOCK, firstLog.isBlocco());
        if(firstLog.getListErr().get(0).getValue()==1) {
            //ERR
            lblIconLogERR1.setVisibility(View.VISIBLE);
            lblIconLogERR1.setTextColor(getResources().getColor(R.color.colorUser));
        }
        else
        {
            lblIconLogERR1.setVisibility(View.INVISIBLE);
        }
        if(firstLog.getListErr().get(1).getValue()==1) {
            //ERR
            lblIconLogERR2.setVisibility(View.VISIBLE);
            lblIconLogERR2.setTextColor(getResources().getColor(R.color.colorUser));
        }
        else
        {
            lblIconLogERR2.setVisibility(View.INVISIBLE);
        }
        if(firstLog.getListErr().get(2).getValue()==1) {
            //ERR
            lblIconLogERR3.setVisibility(View.VISIBLE);
            lblIconLogERR3.setTextColor(getResources().getColor(R.color.colorUser));
        }
        else
        {
            lblIconLogERR3.setVisibility(View.INVISIBLE);
        }
        if(firstLog.getListErr().get(3).getValue()==1) {
            //ERR
            lblIconLogERR4.setVisibility(View.VISIBLE);
            lblIconLogERR4.setTextColor(getResources().getColor(R.color.colorUser));
        }
        else
        {
            lblIconLogERR4.setVisibility(View.INVISIBLE);
        }
        if(firstLog.getListErr().get(4).getValue()==1) {
            //ERR
            lblIconLogERR5.setVisibility(View.VISIBLE);
            lblIconLogERR5.setTextColor(getResources().getColor(R.color.colorUser));
        }
        else
        {
            lblIconLogERR5.setVisibility(View.INVISIBLE);
        }
        if(firstLog.getListErr().get(5).getValue()==1) {
            //ERR
            lblIconLogERR6.setVisibility(View.VISIBLE);
            lblIconLogERR6.setTextColor(getResources().getColor(R.color.colorUser));
        }
        else
        {
            lblIconLogERR6.setVisibility(View.INVISIBLE);
        }
        if(firstLog.getListErr().get(6).getValue()==1) {
            //ERR
            lblIconLogERR7.setVisibility(View.VISIBLE);
            lblIconLogERR7.setTextColor(getResources().getColor(R.color.colorUser));
        }
        else
        {
            lblIconLogERR7.setVisibility(View.INVISIBLE);
        }
        if(firstLog.getListErr().get(7).getValue()==1) {
            //ERR
            lblIconLogERR8.setVisibility(View.VISIBLE);
            lblIconLogERR8.setTextColor(getResources().getColor(R.color.colorUser));
        }
        else
        {
            lblIconLogERR8.setVisibility(View.INVISIBLE);
        }
        if(firstLog.getListErr().get(8).getValue()==1) {
            //ERR
            lblIconLogERR9.setVisibility(View.VISIBLE);
            lblIconLogERR9.setTextColor(getResources().getColor(R.color.colorUser));
        }
        else
        {
            lblIconLogERR9.setVisibility(View.INVISIBLE);
        }
        if(firstLog.getListErr().get(9).getValue()==1) {
            //ERR
            lblIconLogERR10.setVisibility(View.VISIBLE);
            lblIconLogERR10.setTextColor(getResources().getColor(R.color.colorUser));
        }
        else
        {
            lblIconLogERR10.setVisibility(View.INVISIBLE);
        }
        // Error index 10 drives the ERR12 icon and index 11 the ERR11 icon, matching the totals
        // and the CSV.
        if(firstLog.getListErr().get(10).getValue()==1) {
            //ERR
            lblIconLogERR12.setVisibility(View.VISIBLE);
            lblIconLogERR12.setTextColor(getResources().getColor(R.color.colorUser));
        }
        else
        {
            lblIconLogERR12.setVisibility(View.INVISIBLE);
        }
        if(firstLog.getListErr().get(11).getValue()==1) {
            //ERR
            lblIconLogERR11.setVisibility(View.VISIBLE);
            lblIconLogERR11.setTextColor(getResources().getColor(R.color.colorUser));
        }
        else
        {
            lblIconLogERR11.setVisibility(View.INVISIBLE);
        }
        // java.util.Date reads the timestamp as milliseconds since the epoch, and SimpleDateFormat
        // formats it in the device time zone: time with seconds and milliseconds on two lines,
        // date on two lines.
        SimpleDateFormat sfd = new SimpleDateFormat("HH:mm\nss.SS");
        lblLogtime.setText(sfd.format(new Date(firstLog.getTimestampLong())));
        sfd = new SimpleDateFormat("dd/MM\nyyyy");
        lblStartTime.setText(sfd.format(new Date(firstLog.getTimestampLong())));

        // Only sets the red colour when the record is still marked; nothing here sets it back.
        if(firstLog.isPrintRed())
        {
            lblLogtime.setTextColor(getResources().getColor(R.color.colorUser));
            lblStartTime.setTextColor(getResources().getColor(R.color.colorUser));

        }
        // The lost count shows only when above zero; zero leaves the label empty.
        if (firstLog.getNpersi() > 0) {
            lblLogPersi.setText(firstLog.getNpersi()+"");
        } else {
            lblLogPersi.setText("");
        }
        Typeface iconFont2 = Typeface.createFromAsset(this.getAssets(), "fonts/fa_solid_900_2.ttf");
        Typeface iconFont3 = Typeface.createFromAsset(this.getAssets(), "fonts/fa-regular-400.ttf");
        Typeface iconFont4 = Typeface.createFromAsset(this.getAssets(), "fonts/iconFont.ttf");
        // State icon, checked in order: closed gives an uncoloured circle, open a coloured circle
        // plus the opening percentage, otherwise a movement icon, the plain one when isApertura is
        // true and the rotated one when it is false. Only the open case writes lblLogPerc.
        if (firstLog.isChiuso()) {
            lblIconLogStato.setText(getResources().getString(R.string.icon_fa_circle));
            Functions.ColorIcon(this, lblIconLogStato, false);
            lblIconLogStato.setTypeface(iconFont2);
        } else {
            if (firstLog.isAperto()) {//cerchio verde
                lblIconLogStato.setText(getResources().getString(R.string.icon_fa_circle));
                Functions.ColorIcon(this, lblIconLogStato, true);
                lblIconLogStato.setTypeface(iconFont2);
                lblLogPerc.setText(firstLog.getPercApertura()+"");

            } else {
                if (firstLog.isApertura()) {
                    lblIconLogStato.setText(getResources().getString(R.string.icon_mov));
                    Functions.ColorIcon(this, lblIconLogStato, true);
                    lblIconLogStato.setTypeface(iconFont4);

                } else {
                    lblIconLogStato.setText(getResources().getString(R.string.icon_mov_ruotata));
                    Functions.ColorIcon(this, lblIconLogStato, true);
                    lblIconLogStato.setTypeface(iconFont4);

                }
            }
        }
    }
    /**
     * Counterpart of updateNumberUI for any thread: the total changes on the calling thread and
     * only setText is posted through runOnUiThread. The text comes from getString on each call
     * instead of dizTrad, so it also serves mgwLog_Persi, which dizTrad does not hold.
     */
    public void updateNumber(final TextView lblView, final int key, final int val) {
        if (lgvaldict.containsKey(key)) {
            lgvaldict.put(key, lgvaldict.get(key) + val);
        } else {
            lgvaldict.put(key, val);
        }
        String result = getString(key) + " (" + String.valueOf(lgvaldict.get(key)) + ")";
        activity.runOnUiThread(new Runnable() {
            public void run() {
                lblView.setText(result);
            }
        });
    }

    // Metodi per l'action bar
    private void init() {
        // Replaces the action bar with the custom R.layout.actionbar on black, sets the title,
        // wires the back icon to finish and turns the txPlus view into a CSV icon that starts
        // savefile. getSupportActionBar returns null when the theme has no action bar, which would
        // make the first call throw.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.actionbar);
        actionBar.setHomeAsUpIndicator(R.drawable.arrowbackbeninca);
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));
        lblAction=findViewById(R.id.action_bar_title);
        lblAction.setText(R.string.mgwLog_Title);
        backicon=findViewById(R.id.back);
        final Typeface fontBold = Typeface.createFromAsset(activity.getAssets(), "fonts/AvenirNextRegular.ttf");
        lblAction.setTypeface(fontBold);
        final Typeface iconFont2 = Typeface.createFromAsset(activity.getAssets(), "fonts/fa_solid_900.ttf");
        backicon.setTypeface(iconFont2);
        backicon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        plus=findViewById(R.id.txPlus);
        plus.setVisibility(View.VISIBLE);
        plus.setText(getResources().getString(R.string.icon_fa_csv));
        plus.setTypeface(iconFont2);
        plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            savefile();

            }
        });
    }
    /**
     * Action bar views bound in init.
     */
    TextView lblAction;
    TextView backicon;
    TextView plus;

    /**
     * Exports the log without blocking the main thread: shows the overlay, builds the CSV text on
     * a new thread, writes it under files/Logs with a name made from log_filename and the
     * controller name with spaces removed, replaces any file of that name, then hands it to
     * shareFile. hideloading runs after the try block, so the overlay goes away even when an
     * exception is swallowed.
     */
    private void savefile() {
        showloading();
        Thread t= new Thread(new Runnable() {
            @Override
            public void run() {

                try
                {

                    File sdcard_location=commonDocumentDirPath("Logs");
                    if(!sdcard_location.exists())
                    {
                        sdcard_location.mkdirs();
                    }
                    //get file content
                    String strCSV=createfile();
                    //set the file name
                    String filename=getResources().getString(R.string.log_filename)+ TabActivity.miniGW.getNomeCentrale().replace(" ", "")+".csv";
                    //instantiates
                    File file=new File(sdcard_location,filename);
                    if(file.exists())
                    {
                        file.delete();
                    }
                    // A write failure is only printed; shareFile still runs with the file as it
                    // stands.
                    try(FileOutputStream f=new FileOutputStream(file)){
                        f.write(strCSV.getBytes());
                        f.flush();
                        f.close();

                    }
                    catch(Exception ex)
                    {
                        ex.printStackTrace();
                    }
                    shareFile(file);
                }catch (Exception e)
                {

                }
                hideloading();
            }
        });
        t.start();

    }
    /**
     * Returns the folder under the app's private files directory, creating it and its parents when
     * missing, or null when mkdirs fails; in savefile a null makes the exists call throw, and its
     * catch swallows that.
     */
    public File commonDocumentDirPath(String FolderName) {
        File dir = new File(getFilesDir() + "/" + FolderName );
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                return null;
            }
        }
        return dir;
    }
    /**
     * Builds the CSV text: five header lines (controller name, controller firmware, product name
     * or --- when the name is null or empty, product firmware, serial without MG), a row of 29
     * column titles joined by ';', then one line for firstLog and one per listStato record, each
     * ending in a newline. The title order must stay in step with getLineaFile.
     */
    public String createfile() {
        StringBuilder filecontent=new StringBuilder();
        filecontent.append(getResources().getString(R.string.log_NomeCentrale)+TabActivity.miniGW.getNomeCentrale()+"\n");
        filecontent.append(getResources().getString(R.string.log_FWCentrale));
        filecontent.append(TabActivity.miniGW.getFwCentrale());
        filecontent.append("\n");
        String nomeprodotto="---";
        if(TabActivity.miniGW.getName()!=null&&!TabActivity.miniGW.getName().isEmpty()) {
            nomeprodotto=TabActivity.miniGW.getName();
        }
        filecontent.append(getResources().getString(R.string.log_NomePro));
        filecontent.append(nomeprodotto);
        filecontent.append("\n");
        filecontent.append(getResources().getString(R.string.log_FWPro));
        filecontent.append(TabActivity.miniGW.getFWVersion());
        filecontent.append("\n");
        filecontent.append(getResources().getString(R.string.log_SerialePro));
        // replace removes every MG in the serial, not only a leading one; MG12 becomes 12.
        filecontent.append(TabActivity.miniGW.getSeriale().replace("MG",""));
        filecontent.append("\n");
        filecontent.append(getResources().getString(R.string.log_TIME));
        String separator=";";
        filecontent.append(separator);
        filecontent.append(getResources().getString(R.string.mgwLog_Persi));
        filecontent.append(separator);
        filecontent.append(getResources().getString(R.string.mgwLog_Stato));
        filecontent.append(separator);
        filecontent.append(getResources().getString(R.string.mgwLog_Apertura));
        filecontent.append(separator);
        filecontent.append(getResources().getString(R.string.mgwLog_PP));
        filecontent.append(separator);
        filecontent.append(getResources().getString(R.string.mgwLog_OPEN));
        filecontent.append(separator);
        filecontent.append(getResources().getString(R.string.mgwLog_CLOSE));
        filecontent.append(separator);
        filecontent.append(getResources().getString(R.string.mgwLog_PED));
        filecontent.append(separator);
        filecontent.append(getResources().getString(R.string.mgwLog_STOP));
        filecontent.append(separator);
        filecontent.append(getResources().getString(R.string.mgwLog_SWO1));
        filecontent.append(separator);
        filecontent.append(getResources().getString(R.string.mgwLog_SWC1));
        filecontent.append(separator);
        filecontent.append(getResources().getString(R.string.mgwLog_SWO2));
        filecontent.append(separator);
        filecontent.append(getResources().getString(R.string.mgwLog_SWC2));
        filecontent.append(separator);
        filecontent.append(getResources().getString(R.string.mgwLog_PHO));
        filecontent.append(separator);
        filecontent.append(getResources().getString(R.string.mgwLog_PHC));
        filecontent.append(separator);
        filecontent.append(getResources().getString(R.string.mgwLog_BAR));
        filecontent.append(separator);
        filecontent.append(getResources().getString(R.string.mgwLog_BLOCK));
        filecontent.append(separator);
        filecontent.append(getResources().getString(R.string.mgwLog_ERR1));
        filecontent.append(separator);
        filecontent.append(getResources().getString(R.string.mgwLog_ERR2));
        filecontent.append(separator);
        filecontent.append(getResources().getString(R.string.mgwLog_ERR3));
        filecontent.append(separator);
        filecontent.append(getResources().getString(R.string.mgwLog_ERR4));
        filecontent.append(separator);
        filecontent.append(getResources().getString(R.string.mgwLog_ERR5));
        filecontent.append(separator);
        filecontent.append(getResources().getString(R.string.mgwLog_ERR6));
        filecontent.append(separator);
        filecontent.append(getResources().getString(R.string.mgwLog_ERR7));
        filecontent.append(separator);
        filecontent.append(getResources().getString(R.string.mgwLog_ERR8));
        filecontent.append(separator);
        filecontent.append(getResources().getString(R.string.mgwLog_ERR9));
        filecontent.append(separator);
        filecontent.append(getResources().getString(R.string.mgwLog_ERR10));
        filecontent.append(separator);
        filecontent.append(getResources().getString(R.string.mgwLog_ERR11));
        filecontent.append(separator);
        filecontent.append(getResources().getString(R.string.mgwLog_ERR12));

        filecontent.append("\n");
        filecontent.append(getLineaFile(firstLog,separator));
        filecontent.append("\n");
        for(int i=0; i<listStato.size();i++)
        {
            filecontent.append(getLineaFile(listStato.get(i),separator));
            filecontent.append("\n");
            if(ConstantsGlobal._LOG) {
                Log.d("CSV", "creating file " + i + " :" + listStato.size());
            }
        }

        return filecontent.toString();
    }

    /**
     * Formats one record as 29 ';'-separated cells: time, lost count (empty at zero), state word,
     * opening percentage (only when open), 13 input cells and 12 error cells. An input cell is the
     * yes text when the record has the event; otherwise it is the no text when the live controller
     * state reports that input active, or the not-active text when it does not. Error cells are
     * yes for a value of 1 and the no-error text otherwise.
     */
    public String getLineaFile(StatoMG statoMG, String separator) {

        StringBuilder linea = new StringBuilder() ;
        // Date and time down to seconds and milliseconds, in the device time zone.
        SimpleDateFormat sfd = new SimpleDateFormat("dd/MM/yyyy HH:mm ss.SS");
        linea.append(sfd.format(new Date(statoMG.getTimestampLong()))+separator);
        if (statoMG.getNpersi() > 0) {
            linea.append(statoMG.getNpersi());
        }
        linea.append(separator);
        // The state word comes from the first true flag among aperto, chiuso, apertura and
        // chiusura; with none true the cell stays empty.
        if (statoMG.isAperto()) {
            linea.append(getResources().getString(R.string.log_Aperto));
        } else if (statoMG.isChiuso()) {
            linea.append(getResources().getString(R.string.log_Chiuso));
        } else if (statoMG.isApertura()) {
            linea.append(getResources().getString(R.string.log_Apertura));
        } else if (statoMG.isChiusura()) {
            linea.append(getResources().getString(R.string.log_Chiusura));
        }
        linea.append(separator);
        if (statoMG.isAperto()) {
            linea.append(statoMG.getPercApertura());
        }
        linea.append(separator);
        linea.append(statoMG.isStart() ? getResources().getString(R.string.log_EventoSI) : TabActivity.miniGW.getStatoMG().isStartActive() ? getResources().getString(R.string.log_EventoNO) : getResources().getString(R.string.log_EventoNoActive));
        linea.append(separator);
        linea.append(statoMG.isOpen() ? getResources().getString(R.string.log_EventoSI) : TabActivity.miniGW.getStatoMG().isOpenActive() ? getResources().getString(R.string.log_EventoNO) : getResources().getString(R.string.log_EventoNoActive));
        linea.append(separator);
        linea.append(statoMG.isClose() ? getResources().getString(R.string.log_EventoSI) : TabActivity.miniGW.getStatoMG().isCloseActive() ? getResources().getString(R.string.log_EventoNO) : getResources().getString(R.string.log_EventoNoActive));
        linea.append(separator);
        linea.append(statoMG.isPedonale() ? getResources().getString(R.string.log_EventoSI) : TabActivity.miniGW.getStatoMG().isPedonaleActive() ? getResources().getString(R.string.log_EventoNO) : getResources().getString(R.string.log_EventoNoActive));
        linea.append(separator);
        linea.append(statoMG.isStop() ? getResources().getString(R.string.log_EventoSI) : TabActivity.miniGW.getStatoMG().isStopActive() ? getResources().getString(R.string.log_EventoNO) : getResources().getString(R.string.log_EventoNoActive));
        linea.append(separator);
        linea.append(statoMG.isFineCorsaAM1() ? getResources().getString(R.string.log_EventoSI) : TabActivity.miniGW.getStatoMG().isFineCorsaAM1Active() ? getResources().getString(R.string.log_EventoNO) : getResources().getString(R.string.log_EventoNoActive));
        linea.append(separator);
        linea.append(statoMG.isFineCorsaCM1() ? getResources().getString(R.string.log_EventoSI) : TabActivity.miniGW.getStatoMG().isFineCorsaCM1Active() ? getResources().getString(R.string.log_EventoNO) : getResources().getString(R.string.log_EventoNoActive));
        linea.append(separator);
        linea.append(statoMG.isFineCorsaAM2() ? getResources().getString(R.string.log_EventoSI) : TabActivity.miniGW.getStatoMG().isFineCorsaAM2Active() ? getResources().getString(R.string.log_EventoNO) : getResources().getString(R.string.log_EventoNoActive));
        linea.append(separator);
        linea.append(statoMG.isFineCorsaCM2() ? getResources().getString(R.string.log_EventoSI) : TabActivity.miniGW.getStatoMG().isFineCorsaCM2Active() ? getResources().getString(R.string.log_EventoNO) : getResources().getString(R.string.log_EventoNoActive));
        linea.append(separator);
        linea.append(statoMG.isFotoAperta() ? getResources().getString(R.string.log_EventoSI) : TabActivity.miniGW.getStatoMG().isFotoApertaActive() ? getResources().getString(R.string.log_EventoNO) : getResources().getString(R.string.log_EventoNoActive));
        linea.append(separator);
        linea.append(statoMG.isFotoChiusa() ? getResources().getString(R.string.log_EventoSI) : TabActivity.miniGW.getStatoMG().isFotoChiusaActive() ? getResources().getString(R.string.log_EventoNO) : getResources().getString(R.string.log_EventoNoActive));
        linea.append(separator);
        linea.append(statoMG.isBar() ? getResources().getString(R.string.log_EventoSI) : TabActivity.miniGW.getStatoMG().isBarActive() ? getResources().getString(R.string.log_EventoNO) : getResources().getString(R.string.log_EventoNoActive));
        linea.append(separator);
        linea.append(statoMG.isBlocco() ? getResources().getString(R.string.log_EventoSI) : TabActivity.miniGW.getStatoMG().isBloccoActive() ? getResources().getString(R.string.log_EventoNO) : getResources().getString(R.string.log_EventoNoActive));

        // Errors 0 to 9 fill the ERR1 to ERR10 columns; the two appends below put index 11 under
        // ERR11 and index 10 under ERR12, in the column order of the title row.
        for (int i = 0; i < 10; i++) {
            linea.append(separator);
            linea.append(statoMG.getListErr().get(i).getValue() == 1 ? getResources().getString(R.string.log_EventoSI) : getResources().getString(R.string.log_EventoNOErr));
        }
        linea.append(separator);
        linea.append(statoMG.getListErr().get(11).getValue() == 1 ? getResources().getString(R.string.log_EventoSI) :  getResources().getString(R.string.log_EventoNOErr));
        linea.append(separator);
        linea.append(statoMG.getListErr().get(10).getValue() == 1 ? getResources().getString(R.string.log_EventoSI) : getResources().getString(R.string.log_EventoNOErr));

        return linea.toString();
    }

    /**
     * Opens a chooser for an ACTION_SEND of the CSV as text/csv, with the file turned into a
     * content URI by FileProvider under the app's provider authority and the subject in
     * EXTRA_TEXT. Read and write permission on that URI goes to every package that can handle the
     * intent, found with MATCH_DEFAULT_ONLY, before the chooser starts. It runs on the UI thread
     * because savefile calls it from a worker, and getUriForFile throws IllegalArgumentException
     * for a file outside the paths set up for that authority.
     */
    private void shareFile(final File file) {

        runOnUiThread(new Runnable() {
            public void run() {

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/csv");
                String subject = getResources().getString(R.string.log_sharingsubject) + TabActivity.miniGW.getNomeCentrale();
                Uri uri = FileProvider.getUriForFile(activity, "mellebex.benincaInstaller.provider", file);
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                shareIntent.putExtra(Intent.EXTRA_TEXT, subject);
                Functions.CHOOSING = true;
                List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);

                for (ResolveInfo resolveInfo : resInfoList) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }
                startActivity(Intent.createChooser(shareIntent, ""));
            }
        });

    }

    /**
     * Marks the timer as stopped after the superclass teardown.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        stopRichiestaStato();
    }

    /**
     * Taps on list items do nothing; the method is needed because the class is the adapter's
     * ItemClickListener.
     */
    @Override
    public void onItemClick(View view, int position) {

    }

    /**
     * One correction range found while parsing: the listStato records from index0 up to but not
     * including indexF get timeS minus timeL added once parsing ends. index0 is -2 while no range
     * is open and -1 when the range begins at firstLog, which the correction loops then change to
     * 0.
     */
    class TimeStampLog {
        private int index0;
        private int indexF;
        /**
         * Time decoded from characters 14 to 27 of the marker record; timeS, from characters 28 to
         * 41, minus this value is the shift applied to the range.
         */
        private long timeL;

        public int getIndex0() {
            return index0;
        }

        public void setIndex0(int index0) {
            this.index0 = index0;
        }

        public int getIndexF() {
            return indexF;
        }

        public void setIndexF(int indexF) {
            this.indexF = indexF;
        }

        public long getTimeL() {
            return timeL;
        }

        public void setTimeL(long timeL) {
            this.timeL = timeL;
        }

        private long timeS;

        public long getTimeS() {
            return timeS;
        }

        public void setTimeS(long timeS) {
            this.timeS = timeS;
        }
    }
}
