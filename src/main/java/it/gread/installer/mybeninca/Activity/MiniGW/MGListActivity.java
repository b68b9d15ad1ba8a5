/*
 * Loads a list of gateways from a web service, shows it in a filterable, swipeable list, and keeps
 * a folder of configuration files in step with the server. Requests go out on ThreadMG threads,
 * each given a URL and a numeric code (262 for the gateway list, 269 for the configuration list,
 * 272 for downloads); getMGW, getConfigs and dwnloadConfigs take Response objects or downloaded
 * lists. getMGW ends by calling startgetdnfs, so every gateway list response is followed by a
 * configuration list request. getConfigs rebuilds the static ConfigListActivity.lsConfigs, and the
 * static gotcnfs turns true once no downloads are left pending.
 */
package it.gread.installer.mybeninca.Activity.MiniGW;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hudomju.swipe.SwipeToDismissTouchListener;
import com.hudomju.swipe.adapter.ListViewAdapter;

import mellebex.benincaInstaller.R;

import it.gread.installer.mybeninca.Activity.MiniGW.Configs.ConfigListActivity;
import it.gread.installer.mybeninca.Dialog.InstructionsDialogFragment;
import it.gread.installer.mybeninca.Pojo.MGConfig;
import it.gread.installer.mybeninca.Pojo.Response;
import it.gread.installer.mybeninca.Utils.Constants;
import it.gread.installer.mybeninca.Utils.MGWAdapter;
import it.gread.installer.shell.Database.SqliteDelegate;
import it.gread.installer.shell.RestConsumer.ThreadMG;
import it.gread.installer.shell.Utils.ConstantsGlobal;
import it.gread.installer.shell.Utils.Functions;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.json.JSONArray;

public class MGListActivity extends ConnectWifiActivity {

    /**
     * Checked in onResume: when true, the instructions dialog is shown with choice -3 instead of
     * reloading the list, and the flag is cleared. Being static, it outlives any one instance of
     * the activity.
     */
    static public boolean GOTOBOOT=false;
    /**
     * Set true at the start of getMGW and back to false at its end; no other reads or writes
     * appear in this class.
     */
    boolean responded=false;
    public RelativeLayout loading;
    ListView lvMgw;
    MGWAdapter mgwAdapter;
    Activity activity;
    List<MiniGW> lsMGW;
    SqliteDelegate db;
    ActionBar actionBar;
    Timer myTimer;
    Runnable run;

    TextView lblAction;
    TextView backicon;
    TextView plus;
    Typeface custom_font;
    /**
     * False from onCreate until getConfigs finds nothing to download or dwnloadConfigs has added
     * the downloaded configurations.
     */
    public static boolean gotcnfs = false;
    EditText txtFiltro;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mglist);
        // Cleared here so a value left by an earlier instance cannot make the first onResume show
        // the dialog instead of loading the list.
        GOTOBOOT=false;
        // The list view is wired before setUpGui runs. init must also run before onResume, because
        // getMG reads the txtFiltro field that init assigns.
        init((ListView) this.findViewById(R.id.lv_Mgw));
        db= new SqliteDelegate(this);
        activity=this;
        setUpGui();



        // Both permission checks run only on API level 28 and above, and both use request code 1.
        // Each missing permission gets its own requestPermissions call.
        if (Build.VERSION.SDK_INT > 27) {
            // Runtime permission check
            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, 1);
            }
        }
        if (Build.VERSION.SDK_INT > 27) {
            // Runtime permission check
            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.CHANGE_WIFI_STATE ) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{android.Manifest.permission.CHANGE_WIFI_STATE }, 1);
            }
        }

        gotcnfs=false;






    }
    /**
     * Requests the configuration list from the service with code 269. getMGW calls it after every
     * gateway list response.
     */
    public void startgetdnfs(){
        new ThreadMG(this,getResources().getString(R.string.uriWebService)+getResources().getString(R.string.uri_GetConfigList), 269,"").start();
    }

    /**
     * Public with a single View parameter, the signature that layout onClick handlers use. It
     * reruns the list request, so the current filter text is applied.
     */
    public void btnFiltra(View v){
        getMG();
    }

    /**
     * The null check makes a second call do nothing, because the first call clears myTimer.
     */
    public void stoptimer(){
        if(myTimer!=null){
            myTimer.cancel();
            myTimer=null;
        }
    }

    //init components
    private void init(ListView lv){


        // When called from onCreate, lv and lvMgw are the same view, since both come from
        // R.id.lv_Mgw.
        lvMgw= (ListView) findViewById(R.id.lv_Mgw);



         // canDismiss accepts every row, so the decision to keep a row is made in onDismiss after
         // the swipe.
         com.hudomju.swipe.SwipeToDismissTouchListener touchListener = new com.hudomju.swipe.SwipeToDismissTouchListener<>(
                 new com.hudomju.swipe.adapter.ListViewAdapter(lv),
                new com.hudomju.swipe.SwipeToDismissTouchListener.DismissCallbacks<com.hudomju.swipe.adapter.ListViewAdapter>() {
                    @Override
                    public boolean canDismiss(int position) {
                        return true;
                    }

                    @Override
                    public void onDismiss(com.hudomju.swipe.adapter.ListViewAdapter view, int position) {
                        try{
                            // A row whose owner name ends with Constants.suffNotMio is kept: a
                            // toast is shown and a fresh adapter over the unchanged lsMGW redraws
                            // the swiped row. If the lookup throws (for example, lsMGW is null or
                            // the position is out of range), the exception is ignored and the row
                            // is removed.
                            if(lsMGW.get(position)!= null && lsMGW.get(position).getNomeProp()!=null && lsMGW.get(position).getNomeProp().endsWith(Constants.suffNotMio)){
                                Functions.sendToastNormal(activity,getResources().getString(R.string.delete_notPermitted));
                                mgwAdapter = new MGWAdapter(activity, lsMGW);
                                lvMgw.setAdapter(mgwAdapter);
                                return;
                            }

                        }
                        catch (Exception e){

                        }
                        // Removes the row through the adapter only; this callback sends no request
                        // to the server.
                        mgwAdapter.remove(position);
                    }
                });
        lv.setOnTouchListener(touchListener);
        // Gives the swipe listener the list's scroll events as well as its touch events.
        lv.setOnScrollListener((AbsListView.OnScrollListener) touchListener.makeScrollListener());
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                Intent intent_tab_activity = null;
                MiniGW mgw = mgwAdapter.getItem(i);
                // An authorised gateway (isAuth() == 1) opens TabActivity with the whole object,
                // its serial and an online flag, after clearing the inherited connectToWifi. Any
                // other value opens MGAuth with only the serial.
                if(mgw.isAuth()==1){

                    connectToWifi= false;

                    intent_tab_activity = new Intent(activity, TabActivity.class);
                    intent_tab_activity.putExtra("mgwint",mgw);
                    intent_tab_activity.putExtra("MGW_SERIAL",mgw.getSeriale());
                    intent_tab_activity.putExtra("MGW_ISONLINE",true);
                    activity.startActivity(intent_tab_activity);
                }else{
                    intent_tab_activity= new Intent(activity,MGAuth.class);
                    intent_tab_activity.putExtra("serialint",mgw.getSeriale());
                    activity.startActivity(intent_tab_activity);
                }



            }
        });
        txtFiltro= (EditText) findViewById(R.id.txtFiltro);




    }

    /**
     * Only HTTP 200 with body code 0 replaces lsMGW. On any other response the list and adapter
     * stay as they were, but the configuration request below is still sent.
     */
    public void getMGW(Response response){
        responded=true;
        if(ConstantsGlobal._LOG)Log.d("LISTMG",""+response.getHttpCode());
        if(response.getHttpCode()==200
                && response.getOutputBody().getCode()==0
                ){
            try {
                if(ConstantsGlobal._LOG)Log.d("LISTMG",response.getOutputBody().getDesc());
            } catch (Exception e) {
                if(ConstantsGlobal._LOG)Log.d("LISTMG",e.toString());
            }
            lsMGW = new ArrayList<MiniGW>();

            // desc holds a JSON array of gateway objects. A duplicate id keeps the first entry:
            // ids 5, 7, 5 give a list of 5 and 7. A parse error ends the loop but keeps the
            // entries read so far.
            if(response.getOutputBody().getDesc()!=null && !response.getOutputBody().getDesc().isEmpty()) {
                try {
                    JSONArray arr = new JSONArray(response.getOutputBody().getDesc());
                    int i = 0;
                    while (i < arr.length()) {
                        MiniGW mgw = MiniGW.parseFromserver(arr.getJSONObject(i),activity);
                        int e = 0;
                        for (e = 0; e < lsMGW.size(); e++) {
                            if (lsMGW.get(e).getId() == mgw.getId()) {
                                break;
                            }
                        }
                        // e reaches lsMGW.size() only if the inner loop ran to the end without a
                        // match, so the gateway is new.
                        if (e >= lsMGW.size()) {
                            lsMGW.add(mgw);
                        }
                        i++;
                    }
                } catch (Exception e) {
                    if(ConstantsGlobal._LOG)Log.d("ert",e.toString());
                }
            }
                // The adapter is built and attached inside runOnUiThread, so the ListView is only
                // touched on the UI thread, whatever thread getMGW runs on.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mgwAdapter = new MGWAdapter(activity, lsMGW);
                                lvMgw.setAdapter(mgwAdapter);
                            }
                        });
                    }
                }).start();
        }


        // Cleared before the next request, and the configuration sync starts after every response,
        // successful or not.
        responded=false;
        startgetdnfs();
    }

    /**
     * scelta is passed to InstructionsDialogFragment unchanged. The plus button passes 3 and
     * onResume passes -3 when GOTOBOOT is set. The page is an HTML asset named by a string
     * resource.
     */
    private void showEditDialog(int scelta) {
        FragmentManager fm = getSupportFragmentManager();

        InstructionsDialogFragment instructionsDialogFragment;
        String title = getString(R.string.title_popUp_miniGW);
        String uri = "file:///android_asset/htmlpages/" + getResources().getString(R.string.pupUpInstrucProUP );
        instructionsDialogFragment = InstructionsDialogFragment.newInstance(title, activity, uri,scelta);

        instructionsDialogFragment.show(fm, "fragment_instructions");

    }

    //setUpGui
    private void setUpGui() {
        // ------------------------------ SETUP GUI COMPONENTS -------------------------------
        // --- get font types ---
        View view = findViewById(R.id.lymglist);
        // The typeface is picked from each TextView's resource entry name. A name containing
        // "icon" gets the icon font and one containing "bold" gets the bold font; icon is tested
        // first, so a name with both gets icons. All others get the regular font.
        Typeface boldFont = Typeface.createFromAsset(getAssets(), "fonts/AvenirNextBold.ttf");
        custom_font = Typeface.createFromAsset(getAssets(), "fonts/AvenirNextRegular.ttf");
        Typeface icons = Typeface.createFromAsset(getAssets(), "fonts/fontawesome-webfont.ttf");
        List<View> allViews = Functions.getAllChildren(view);
        for (int i = 0; i < allViews.size(); i++) {
            Object v = allViews.get(i);
            if (v instanceof TextView) {
                String idE = getResources().getResourceEntryName((((TextView) v).getId()));
                if (idE.toLowerCase().contains("icon")) {
                    ((TextView) view.findViewById(((TextView) v).getId())).setTypeface(icons);
                } else if (idE.toLowerCase().contains("bold")) {
                    ((TextView) view.findViewById(((TextView) v).getId())).setTypeface(boldFont);
                } else {
                    ((TextView) view.findViewById(((TextView) v).getId())).setTypeface(custom_font);
                }
            }
        }

        // The custom actionbar layout provides the title, back and plus views looked up just
        // below.
        actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.actionbar);
        actionBar.setHomeAsUpIndicator(R.drawable.arrowbackbeninca);
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));
        lblAction = findViewById(R.id.action_bar_title);
        lblAction.setText(getResources().getString(R.string.MGListTitle));

        backicon = findViewById(R.id.back);
        lblAction.setTypeface(custom_font);
        backicon.setTypeface(icons);
        plus = findViewById(R.id.txPlus);
        plus.setVisibility(View.VISIBLE);
        plus.setTypeface(icons);
        backicon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The custom back icon closes this activity.
                finish();
            }
        });

        plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEditDialog(3);
            }
        });


        // ------------------------------ SETUP GUI COMPONENTS -------------------------------
    }


    /**
     * Sends the same gateway list request as getMG (code 262), but never adds the filtro
     * parameter.
     */
    public void parseRemoveUser(){
        new ThreadMG(this,getResources().getString(R.string.uriWebService)+getResources().getString(R.string.uri_GetListMG), 262,"").start();
    }

    public void btnConfigClick(View v){
        Intent intent_confgs_activity = new Intent(this, ConfigListActivity.class);
        startActivity(intent_confgs_activity);
    }




    /**
     * lsConfigs is replaced by an empty list before the response is checked, so a failed response
     * leaves it empty. For each server entry: a matching local file flagged toDelete is removed; a
     * matching file that is up to date is added to the list; a stale or unreadable file is deleted
     * and queued for download; a missing file is queued unless it is flagged toDelete.
     */
    public void getConfigs(Response resp){

        ConfigListActivity.lsConfigs = new ArrayList<MGConfig>();

        if(resp.getHttpCode()==200
                && resp.getOutputBody().getCode()==0){

                if(resp.getOutputBody().getDesc()!=null && !resp.getOutputBody().getDesc().isEmpty()) {
                    try {
                        Gson gson = new Gson();
                        Type listType = new TypeToken<List<MGConfig>>() {}.getType();

                        List<MGConfig> yourList = gson.fromJson(resp.getOutputBody().getDesc(), listType);
                        // Local configuration files live in the ConfDir folder under the app's
                        // files directory. The folder is created on first use.
                        File cnfdir = new File(this.getFilesDir(),"ConfDir");
                        if(!cnfdir.exists()) cnfdir.mkdir();
                        File[] listF= cnfdir.listFiles();
                        boolean found=false;
                        List<MGConfig> toDown=new ArrayList<MGConfig>();
                        if(yourList != null) {
                            for (int i = 0; i < yourList.size(); i++) {
                                found=false;

                                int s = 0;
                                for (s = 0; s < listF.length; s++) {
                                    // A local file matches when its name (the text after the last
                                    // separator) equals the entry's getPath().
                                    if (listF[s].getPath().substring(listF[s].getPath().lastIndexOf(File.separator) + 1).equals(yourList.get(i).getPath())) {
                                        found = true;
                                        break;
                                    }
                                }
                                if (found) {
                                    if (yourList.get(i).isToDelete()) {
                                        listF[s].delete();
                                        // Removes the first list entry whose path equals the
                                        // deleted file's full path.
                                        if (ConfigListActivity.lsConfigs != null) {
                                            for (int r = 0; r < ConfigListActivity.lsConfigs.size(); r++) {
                                                if (ConfigListActivity.lsConfigs.get(r).getPath().equals(listF[s].getPath())) {
                                                    ConfigListActivity.lsConfigs.remove(r);
                                                    break;
                                                }
                                            }
                                        }
                                    } else {

                                        try {
                                            // the last non-empty line holds the local file version
                                            String confversion = "";
                                            FileInputStream fis = new FileInputStream(listF[s]);
                                            BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
                                            String line = null;
                                            while ((line = reader.readLine()) != null) {
                                                if (!line.isEmpty()) confversion = line;
                                            }
                                            reader.close();
                                            // Only a last line starting with "04" is read as a
                                            // version, and the rest must parse as an integer. For
                                            // example, "0410" against a server file version of 12
                                            // gives 10 < 12, so the file is deleted and downloaded
                                            // again. Against version 10 or lower the file is
                                            // kept.
                                            if (confversion.startsWith("04")) {
                                                int vrCor = Integer.parseInt(confversion.substring(2));
                                                if (vrCor < yourList.get(i).getFileVr()) {
                                                    listF[s].delete();
                                                    toDown.add(yourList.get(i));
                                                    continue;
                                                }
                                            } else {
                                                listF[s].delete();
                                                toDown.add(yourList.get(i));
                                                continue;
                                            }


                                        } catch (Exception e) {

                                            // Any failure while reading or parsing the version
                                            // (for example, "04ab") makes the file count as stale,
                                            // so it is deleted and downloaded again.
                                            listF[s].delete();
                                            toDown.add(yourList.get(i));
                                            continue;
                                        }
                                        // Reached only when the local version is at least the
                                        // server's getFileVr(). The configuration is then used as
                                        // it is, without a download.
                                        addOnlineConf(yourList.get(i));
                                    }

                                } else {
                                    // An entry flagged toDelete that has no local file is skipped.
                                    if(!yourList.get(i).isToDelete())toDown.add(yourList.get(i));
                                }
                            }

                        }
                        if(toDown.size()>0) {
                            // All queued entries go in one request with code 272, passed as a new
                            // ArrayList<Object>. gotcnfs stays false until dwnloadConfigs runs.
                            new ThreadMG(this, getResources().getString(R.string.uriWebService) + getResources().getString(R.string.uri_DownloadConfig), 272, "", new ArrayList<Object>(toDown)).start();
                        }
                        else{
                            gotcnfs=true;
                        }
                    } catch (Exception e) {
                        if(ConstantsGlobal._LOG)Log.d("ert", e.toString());
                    }
                }
        }
    }

    /**
     * Adds every downloaded configuration to the shared list before setting gotcnfs, so the list
     * is complete when the flag turns true.
     */
    public void dwnloadConfigs(List<MGConfig> downloadedCofngs){
        for(MGConfig con: downloadedCofngs){
           addOnlineConf(con);
        }
        gotcnfs=true;


    }


    /**
     * Marks the configuration as coming from the server and appends it to the static list. That
     * list must already exist; getConfigs creates it before any call from there.
     */
    public void addOnlineConf(MGConfig con){
        con.setFromserver(true);
        ConfigListActivity.lsConfigs.add(con);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // With GOTOBOOT set, only the dialog is shown and the gateway list is not requested on
        // this resume.
        if(GOTOBOOT){
            GOTOBOOT=false;
            showEditDialog(-3);

        }
        else {
            if(ConstantsGlobal._LOG)Log.d("LISTMG", "onResume");
            // Functions.dorun and the inherited firsttime are set to true before every list
            // reload.
            Functions.dorun=true;
            firsttime=true;
            getMG();


        }
        // Stops TabActivity's status timer on every resume. Any exception is swallowed, including
        // the one thrown when the timer was never created.
        try{
            TabActivity.richiesta_stato.cancel();
            TabActivity.richiesta_stato.purge();
        }
        catch (Exception e){}


    }

    @Override
    protected void onPause() {
        super.onPause();
        if(ConstantsGlobal._LOG)Log.d("LISTMG","onPause");
    }

    /**
     * The filter text is added as the "filtro" query parameter only when it is not empty.
     * Uri.Builder encodes it, so "a b" is sent as filtro=a%20b. The request uses the same code 262
     * as parseRemoveUser.
     */
    public  void getMG(){
        Uri.Builder builder = Uri.parse(getResources().getString(R.string.uriWebService)+getResources().getString(R.string.uri_GetListMG)).buildUpon();


        if(!txtFiltro.getText().toString().isEmpty()){
            builder.appendQueryParameter("filtro",txtFiltro.getText().toString());
        }


        String url = builder.toString();
        new ThreadMG(this,url, 262,"").start();
    }
}
