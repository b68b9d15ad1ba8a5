/*
 * Shows the installer's main screen, a drawer plus an expandable list with one group per hub and
 * one child per device, all backed by the static ExpandableListDataHubHome store. On start it
 * looks up a hub by serial on a background thread and reads its device list. A 3-second Handler
 * loop then polls device states for the hub named in Constants.lastSerialClicked and writes them
 * back into the store and the list. Tapping a device sends a move command, and opening the drawer
 * compares stored firmware versions to decide which update items to show. The static fields
 * mainActivity, pref and Constants.lastHubClicked/lastSerialClicked are shared by these paths and
 * must be set before the threads and listeners read them.
 */
package it.gread.installer.mybeninca.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.navigation.NavigationView;
import com.thanosfisherman.wifiutils.WifiUtils;
import com.thanosfisherman.wifiutils.wifiDisconnect.DisconnectionErrorCode;
import com.thanosfisherman.wifiutils.wifiDisconnect.DisconnectionSuccessListener;

import mellebex.benincaInstaller.R;

import it.gread.installer.mybeninca.Activity.MiniGW.ConnectWifiActivity;
import it.gread.installer.mybeninca.Activity.MiniGW.MGBootloaderActivity;
import it.gread.installer.mybeninca.Commands.Cmd;
import it.gread.installer.mybeninca.Commands.DiscoverBootloader;
import it.gread.installer.mybeninca.Commands.MGCmd;
import it.gread.installer.mybeninca.Commands.MGMySocket;
import it.gread.installer.mybeninca.Commands.MySocket;
import it.gread.installer.mybeninca.Commands.Protocols;
import it.gread.installer.mybeninca.Dialog.InstructionsDialogFragment;
import it.gread.installer.mybeninca.List.CustomExpandableListAdapterHome;
import it.gread.installer.mybeninca.List.ExpandableListDataHubHome;
import it.gread.installer.mybeninca.Pojo.DispoObj;
import it.gread.installer.mybeninca.Pojo.HubObj;
import it.gread.installer.mybeninca.Utils.Constants;
import it.gread.installer.mybeninca.Utils.UtilFunctions;
import it.gread.installer.mybeninca.Utils.WifiReceiver;
import it.gread.installer.shell.Activity.Bootloader;
import it.gread.installer.shell.RestConsumer.ThreadDispMoving;
import it.gread.installer.shell.Utils.ConstantsGlobal;
import it.gread.installer.shell.Utils.Functions;
import it.gread.installer.shell.Utils.SavePreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class Home extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener {
    private static final String TAG = "MainActivity_home";
    Context mcon;
    Resources res;
    private DrawerLayout drawer;
    /**
     * Set in onCreate; click handlers, dialogs and background threads use it to start activities
     * and show toasts.
     */
    public static Home mainActivity;
    /**
     * Created in onCreate; getStates and the child click handler read each hub's PIN from it under
     * the key serial + "PIN".
     */
    public static SavePreferences pref;
    /**
     * Serial of the hub being searched; empty until cercahub sets it. The drawer checks it to
     * decide whether to start bootloader discovery.
     */
    String seriale = "";
    /**
     * Built when the activity is constructed, on the main thread, so everything it posts runs on
     * the UI thread.
     */
    Handler handlerRequestState = new Handler();
    Activity activity;
    /**
     * Pairs of (hub key, hub name) whose order matches the adapter's group positions; openGroup
     * looks up indices here.
     */
    public List<Pair<String, String>> expandableListTitle;
    HashMap<String, HubObj> expandableListDetail;
    CustomExpandableListAdapterHome expandableListAdapter;
    public ExpandableListView expandableListView;
    /**
     * True between onStart/onResume and onPause/onStop.
     */
    public static Boolean isVisible = false;
    /**
     * When true on the result of request 9, a full hub search runs instead of a plain refresh; it
     * is cleared once consumed.
     */
    public static boolean forcerefresh = false;
    /**
     * Reset to false on each drawer open. While false, the firmware item shows the instructions
     * dialog instead of opening Bootloader directly.
     */
    public boolean isAlreadyConnected = false;

    private MenuItem itemFW;
    private MenuItem itemFWMG;
    TextView plus, barmenu;
    NavigationView navigationView;
    WifiReceiver receiver;
    IntentFilter intentFilter;

    /**
     * Parallel to idList: the thread at index i blinks the icon of the device whose id is at index
     * i of idList.
     */
    List<ThreadDispMoving> blinkThreads;
    List<Long> idList;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        mcon = this;
        res = getResources();
        // Must come before any poll or click handler, since those read PINs from pref.
        pref = new SavePreferences(this, getString(R.string.PrefsName));
        MySocket.initInstance(getApplicationContext(), false);
        setUpGui();
        expandableViewSetUp();
        // Clearing the selection makes openGroup pick the first hub.
        Constants.lastHubClicked = 0;
        Constants.lastSerialClicked = "";
        Menu navMenu = navigationView.getMenu();
        itemFW = navMenu.findItem(R.id.nav_fw);
        itemFWMG = navMenu.findItem(R.id.nav_fwMG);
        if (ConstantsGlobal.demo) {
            itemFW.setVisible(false);
            itemFWMG.setVisible(false);
        }
        // If the package info cannot be read, the version item keeps its layout title.
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(this.getPackageName(), 0);
            String version = pInfo.versionName;
            navMenu.findItem(R.id.nav_versione).setTitle("Version - " + version);
        } catch (PackageManager.NameNotFoundException e) {
            if (ConstantsGlobal._LOG)
                Log.d("gatectl", e.toString());
        }

        plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Home.this, NewCompExpList.class);
                mainActivity.startActivityForResult(intent, 9);
            }
        });
        mainActivity = this;

        blinkThreads = new ArrayList<>();
        // Empties the static hub store after expandableViewSetUp has already built the adapter
        // from it.
        ExpandableListDataHubHome.clean();

        // The receiver is registered with this filter in onResume.
        intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");

        receiver = new WifiReceiver();

        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Added alongside the toggle that setUpGui installs with setDrawerListener, so both
        // listeners receive drawer events.
        drawer.addDrawerListener(
                new DrawerLayout.DrawerListener() {
                    @Override
                    public void onDrawerSlide(View drawerView, float slideOffset) {
                        // Any drag hides both firmware items; onDrawerOpened shows again only the
                        // ones that apply.
                        itemFW.setVisible(false);
                        itemFWMG.setVisible(false);
                    }

                    @Override
                    public void onDrawerOpened(View drawerView) {
                        isAlreadyConnected = false;
                        if (!ConstantsGlobal.demo) {
                            try {
                                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(Home.mainActivity);
                                // The "json" preference holds an array of objects with a "Version"
                                // field; an absent key yields an empty array.
                                JSONArray jsonArray = new JSONArray(sharedPreferences.getString("json", "[]"));

                                if (ExpandableListDataHubHome.getData().size() > 0) {
                                    //compare fw
                                    if (UtilFunctions.isMG(Constants.lastSerialClicked)) {
                                        itemFWMG.setVisible(true);
                                    } else {
                                        // The version is taken from the hub that was last
                                        // expanded.
                                        String currVer = ExpandableListDataHubHome.getHub(ExpandableListDataHubHome.getDataFromPosition(Constants.lastHubClicked)).getFw_ver();
                                        List<String> list = new ArrayList<>();
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            list.add(jsonArray.getJSONObject(i).getString("Version"));
                                        }
                                        // The item is shown if any listed version is newer, for
                                        // example "1.10" against an installed "1.9", since 10 > 9
                                        // gives 1.
                                        for (String s : list) {
                                            if (compareString(s, currVer) > 0) {
                                                itemFW.setVisible(true);
                                            }
                                        }
                                        itemFW.isVisible();
                                    }
                                }
                                // Bootloader discovery runs only when some versions are stored and
                                // the searched hub is an MG. requestInterrupt is cleared just
                                // before it starts.
                                if (jsonArray.length() > 0) {
                                    if (UtilFunctions.isMG(seriale)) {
                                        Constants.requestInterrupt = false;
                                        new DiscoverBootloader(getApplicationContext(), itemFW, mainActivity).execute();
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    }

                    @Override
                    public void onDrawerClosed(View drawerView) {

                    }

                    @Override
                    public void onDrawerStateChanged(int newState) {

                    }
                });
    }

    /**
     * Returns a positive value when version s1 is newer than s2, negative when older and 0 when
     * equal.
     */
    public int compareString(String s1, String s2) {
        // A null or empty s2 counts as older than anything, so any stored version is offered.
        if (s2 == null)
            return 1;
        if (s2.length() == 0)
            return 1;
        try {
            String sp1[] = s1.split("\\.");
            String sp2[] = s2.split("\\.");
            int ret = 0;
            int i = 0;
            // Segments are compared as integers and the first difference decides. For example
            // "2.3.1" vs "2.10" gives -1 because 3 < 10.
            for (i = 0; i < sp1.length && i < sp2.length; i++) {
                if (Integer.parseInt(sp1[i]) < Integer.parseInt(sp2[i])) {
                    ret = -1;
                    break;
                } else if (Integer.parseInt(sp1[i]) > Integer.parseInt(sp2[i])) {
                    ret = 1;
                    break;
                }
            }
            // With an equal common prefix the longer version wins by the length difference:
            // "2.1.0" vs "2.1" gives 1.
            if (ret == 0) {
                ret = sp1.length - sp2.length;
            }
            return ret;
        } catch (Exception e) {
            return 1;
        }
    }

    /**
     * Answer callback: true opens Bootloader, false does nothing.
     */
    public void onUserSelectValue(boolean result) {
        if (result) {//SI bootloader
            Intent intent = new Intent(mainActivity, Bootloader.class);
            mainActivity.startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops polling first, so no state request is scheduled against a torn-down activity.
        handlerRequestState.removeCallbacks(getStatesDevsLoop);
        UtilFunctions.netUnbinding(mcon);
        try {
            disconnect();
            // unregisterReceiver throws if the receiver is not registered; the catch swallows
            // that.
            unregisterReceiver(receiver);
        } catch (Exception e) {
            if (ConstantsGlobal._LOG)
                Log.d("gatectl", e.toString());
        }
    }

    /**
     * Each step has its own catch, so a failed Wi-Fi disconnect still lets the network unbinding
     * run.
     */
    private void disconnect() {
        try {
            // The WifiUtils disconnect is attempted only on Android 10; its success and failure
            // callbacks are empty.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
                WifiUtils.withContext(this).disconnect(new DisconnectionSuccessListener() {
                    @Override
                    public void success() {

                    }

                    @Override
                    public void failed(@NonNull DisconnectionErrorCode errorCode) {

                    }
                });
            }
        } catch (Exception e) {
        }

        try {
            unbidNetwork();
        } catch (Exception e1) {
        }
    }

    public void unbidNetwork() {
        try {
            final ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            // Unregistering fails if that callback was never registered or is null; this is
            // ignored, so the process binding is still cleared.
            try {
                connectivityManager.unregisterNetworkCallback(ConnectWifiActivity.networkCallback);
            } catch (Exception e) {
            }
            // Passing null removes the process-wide network binding: bindProcessToNetwork on API
            // 23+, setProcessDefaultNetwork before that.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                connectivityManager.bindProcessToNetwork(null);
            } else {
                ConnectivityManager.setProcessDefaultNetwork(null);
            }
        } catch (Exception e) {
            Log.d("TAG", e.toString());
        }
    }

    @Override
    public void onBackPressed() {
        // In demo mode the static store is emptied before the activity finishes.
        if (ConstantsGlobal.demo)
            ExpandableListDataHubHome.clean();
        finish();
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        if (id == R.id.nav_logout) {
            if (ConstantsGlobal.demo)
                ExpandableListDataHubHome.clean();
            finish();
        } else if (id == R.id.nav_fw) {
            // When a connection is already flagged, Bootloader opens directly; otherwise an
            // instructions page from the app's assets is shown first.
            if (isAlreadyConnected) {
                Intent intent = new Intent(this, Bootloader.class);
                mainActivity.startActivity(intent);
            } else {
                FragmentManager fragmentManager = getSupportFragmentManager();
                String title = getResources().getString(R.string.title_popUp_bootloader);

                // The page name comes from a string resource, so each locale can point to its own
                // HTML file.
                String url = "file:///android_asset/htmlpages/" + getResources().getString(R.string.lblInstrucBootloader).toString();

                InstructionsDialogFragment dialogFragment = InstructionsDialogFragment.newInstance(title, mainActivity, url, 2);
                dialogFragment.show(fragmentManager, "fragment_bootloader");
            }
        } else if (id == R.id.nav_fwMG) {
            Intent intent = new Intent(this, MGBootloaderActivity.class);
            mainActivity.startActivity(intent);
        } else if (id == R.id.nav_prod) {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://products.example "));
            // NEW_TASK lets the browser open in its own task.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        // The drawer closes after every item. Returning false leaves no item marked as selected.
        return false;
    }


    @Override
    protected void onStart() {
        super.onStart();
        isVisible = true;
        try {
            // Demo mode fills the list from canned data with no network traffic; otherwise
            // cercahub(null) searches for the last saved serial.
            if (ConstantsGlobal.demo) {
                findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
                expandableListDetail = ExpandableListDataHubHome.getDemo();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        RefreshData(true);
                        openGroup();
                        findViewById(R.id.loadingPanel).setVisibility(View.GONE);
                    }
                });
            } else {
                cercahub(null);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Connects to a hub by serial and, if the hub answers with that same serial, loads its device
     * list and restarts state polling.
     */
    public void cercahub(String seriale) {
        SavePreferences preferences = new SavePreferences(Home.this, getString(R.string.PrefsName));

        // A null or empty argument falls back to the serial saved under the lastSerial preference.
        if (seriale == null) {
            this.seriale = preferences.getString(res.getString(R.string.lastSerial));
        } else {
            if (seriale.isEmpty()) {
                this.seriale = preferences.getString(res.getString(R.string.lastSerial));
            } else {
                this.seriale = seriale;
            }
        }

        // With no serial at all nothing happens, and the spinner is never shown.
        if (!this.seriale.equals("")) {
            findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
            // The PIN stored under serial + "PIN" is also published in Constants.pin, which the
            // non-MG request below reads.
            final String pin = Constants.pin = preferences.getString(this.seriale + "PIN");
            new Thread(new Runnable() {
                public void run() {
                    try {
                        Cmd.RInfo info = null;
                        MGCmd.Info mgInfo = null;
                        // The MG request takes no serial or address; the other path passes serial,
                        // PIN and Constants.ip/port.
                        if (UtilFunctions.isMG(Home.this.seriale)) mgInfo = MGMySocket.getInfo();
                        else
                            info = MySocket.getInfo(Home.this.seriale, -1, Constants.pin, Constants.ip, Constants.port);
                        String serialOk = "";
                        if (UtilFunctions.isMG(Home.this.seriale)) {
                            serialOk = mgInfo != null ? mgInfo.seriale : null;
                        } else {
                            serialOk = info != null ? info.seriale : null;
                        }
                        // The reply is accepted only when its serial matches the one requested. A
                        // mismatch or no reply just hides the spinner.
                        if (serialOk != null && serialOk.equals(Home.this.seriale)) {
                            if (UtilFunctions.isMG(Home.this.seriale)) {
                                Protocols.readDevList(mgInfo, pin);
                            } else {
                                Protocols.readDevList(info, pin);
                            }
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    RefreshData(true);
                                    openGroup();
                                    getStates();
                                    findViewById(R.id.loadingPanel).setVisibility(View.GONE);
                                    // Removing before posting keeps a single scheduled loop. Its
                                    // first run is immediate, right after the getStates call
                                    // above.
                                    handlerRequestState.removeCallbacks(getStatesDevsLoop);
                                    handlerRequestState.post(getStatesDevsLoop);
                                }
                            });
                        } else {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    findViewById(R.id.loadingPanel).setVisibility(View.GONE);
                                }
                            });
                        }
                    } catch (Exception e) {
                        if (ConstantsGlobal._LOG)
                            Log.d("gatectl", e.toString());
                        runOnUiThread(new Runnable() {
                            public void run() {
                                findViewById(R.id.loadingPanel).setVisibility(View.GONE);
                            }
                        });
                    }
                }
            }).start();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        handlerRequestState.removeCallbacks(getStatesDevsLoop);
        isVisible = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        UtilFunctions.netBinding(mcon);
        // idList is created once and then survives pause/resume, so blink bookkeeping carries
        // over.
        if (idList == null)
            idList = new ArrayList<>();
        getDataAndRefresh();
        handlerRequestState.removeCallbacks(getStatesDevsLoop);
        handlerRequestState.post(getStatesDevsLoop);
        isVisible = true;
        // Registered on each resume; it is unregistered only in onDestroy.
        registerReceiver(receiver, intentFilter);
        try {
            UtilFunctions.netUnbinding(this);
        } catch (Exception e) {
        }
    }

    public void getDataAndRefresh() {
        RefreshData(true);
        openGroup();
    }

    @Override
    protected void onStop() {
        super.onStop();
        handlerRequestState.removeCallbacks(getStatesDevsLoop);
        isVisible = false;
    }

    /**
     * With refresh true and a map already present, rebuilds titles and children from the static
     * store and redraws the list.
     */
    public void RefreshData(boolean refresh) {
        if (refresh && expandableListDetail != null) {
            if (ConstantsGlobal.demo) {
                expandableListDetail = ExpandableListDataHubHome.getDemo();
            } else
                expandableListDetail = ExpandableListDataHubHome.getData();
            // Group order follows the map's key iteration order; only the devices inside each hub
            // are sorted.
            final List<String> expandableListTitleStd = new ArrayList<>(expandableListDetail.keySet());
            expandableListTitle = new ArrayList<>();
            for (String titleItem : expandableListTitleStd) {
                if (expandableListDetail.get(titleItem).getDispositivi() != null) {
                    // Sorts each hub's device list in place by name. A comparison that throws,
                    // such as on a null name, counts as equal.
                    Collections.sort(expandableListDetail.get(titleItem).getDispositivi(), new Comparator<DispoObj>() {
                        @Override
                        public int compare(DispoObj dispoObj, DispoObj dispoObj2) {
                            try {
                                return dispoObj.getName().compareTo(dispoObj2.getName());
                            } catch (Exception e) {
                                return 0;
                            }
                        }
                    });
                }

                expandableListTitle.add(new Pair<String, String>(titleItem, expandableListDetail.get(titleItem).getNameHub()));
            }
            expandableListAdapter.updateAdapter(expandableListTitle, expandableListDetail);
            // The notify is posted to the UI thread because refreshState and the result handlers
            // call this method from different contexts.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    expandableListAdapter.notifyDataSetChanged();
                }
            });

            // With no selected item (-1), openGroup re-expands the remembered hub.
            if (expandableListView.getSelectedItemPosition() == -1) openGroup();
        }
    }

    /**
     * Starts a blink thread for an icon keyed by device id, or stops and forgets it when remove is
     * true.
     */
    public void blinkIcon(final TextView icon, final long id, boolean remove, final boolean turnOff) {
        try {
            // A second start for an id already tracked is ignored, as is a remove for an untracked
            // id.
            if (!idList.contains(id) && !remove) {
                ThreadDispMoving newThreadDisp;
                newThreadDisp = new ThreadDispMoving(this, icon);
                idList.add(Long.valueOf(id));
                newThreadDisp.start();
                blinkThreads.add(newThreadDisp);
            }
            if (idList.contains(id) && remove) {
                // intIndex is an int, so the remove calls below drop by position and keep both
                // lists aligned.
                int intIndex = idList.indexOf(id);

                try {
                    blinkThreads.get(intIndex).stopThread(turnOff);
                } catch (Exception ex) {
                }
                blinkThreads.remove(intIndex);
                idList.remove(intIndex);
            }
        } catch (Exception e) {
            Log.d("blink", e.toString());
            return;
        }
    }


    /**
     * Polls device states every 3000 ms on the main-thread handler. It is removed in onPause,
     * onStop, onDestroy and refreshState.
     */
    private final Runnable getStatesDevsLoop = new Runnable() {
        @Override
        public void run() {
            try {
                // Rescheduling happens before the poll, so an exception in getStates does not end
                // the loop.
                handlerRequestState.postDelayed(this, 3000);
                getStates();
            } catch (Exception e) {
                if (ConstantsGlobal._LOG)
                    Log.d("gatectl", e.toString());
            }
        }
    };

    /**
     * Requests the states of all devices of the selected hub on a worker thread, then applies them
     * on the UI thread.
     */
    private void getStates() {
        final String serial = Constants.lastSerialClicked;
        // Skipped when no hub is selected or in demo mode.
        if (!serial.isEmpty() && !ConstantsGlobal.demo) {
            final String pin = pref.getString(serial + "PIN");
            final String ip = Constants.ip;
            final int port = Constants.port;

            // The stored PIN is pushed into the hub store before the request.
            ExpandableListDataHubHome.setPin(serial, pin);

            final HubObj hub = ExpandableListDataHubHome.getHub(serial);
            new Thread(new Runnable() {
                public void run() {
                    Cmd.RGetStateDev stateDev = null;
                    try {
                        // A null hub throws here and is caught, which leaves result null so
                        // nothing is applied.
                        if (hub.isMG()) {
                            stateDev = MGMySocket.getStatesDev(serial, -1, pin);
                        } else {
                            stateDev = MySocket.getStatesDev(-1, pin, ip, port);
                        }
                    } catch (Exception e) {
                        if (ConstantsGlobal._LOG)
                            Log.d("gatectl", e.toString());
                    }
                    final Cmd.RGetStateDev result = stateDev;
                    runOnUiThread(new Runnable() {
                        public void run() {
                            // Result code 2 is handled below; any other non-null result applies
                            // each returned state.
                            if (result != null && result.result != 2) {
                                if (result.states != null) {
                                    Log.d("sockgatectl", "leng" + result.states.length);
                                    for (Cmd.StateDev stato : result.states) {
                                        try {
                                            refreshState(serial, stato.idDev, stato.state);
                                        } catch (Exception e) {
                                            if (ConstantsGlobal._LOG)
                                                Log.d("gatectl", e.toString());
                                        }
                                    }
                                }
                            } else if (result != null && result.result == 2) {
                                hub.setPinVerified(false);
                                pref.save(serial + "PIN", null);
                                hub.setDispositivi(new ArrayList<DispoObj>());
                                ExpandableListDataHubHome.addHub(hub);
                                RefreshData(true);
                            }
                        }
                    });
                }
            }).start();

        }
    }

    /**
     * Applies one polled state to its device and redraws the whole list, so a poll with n states
     * causes n redraws.
     */
    public void refreshState(final String hubSerial, final int idDev, final int state) {
        DispoObj dispoObj = ExpandableListDataHubHome.getDeviceFromDevId(hubSerial, idDev);
        // An unknown device id means the local list is stale: polling stops and a full search
        // reloads this hub, restarting polling if it succeeds.
        if (dispoObj == null) {
            handlerRequestState.removeCallbacks(getStatesDevsLoop);
            cercahub(hubSerial);
            return;
        }
        dispoObj.setStateOpenClose(state);
        ExpandableListDataHubHome.addHubData(hubSerial, dispoObj);
        RefreshData(true);
    }

    /**
     * Expands the remembered hub and keeps Constants.lastHubClicked consistent with
     * lastSerialClicked.
     */
    public void openGroup() {
        if (expandableListView.getCount() > 0) {
            // With no remembered serial, group 0 and its key become the selection.
            if (Constants.lastSerialClicked.equals("")) {
                Constants.lastHubClicked = 0;
                if (expandableListTitle.size() > 0)
                    Constants.lastSerialClicked = expandableListTitle.get(0).first;
            } else {
                // If the serial is not found, lastHubClicked keeps its previous value; if it
                // appears twice, the last match wins.
                for (int jkl = 0; jkl < expandableListTitle.size(); jkl++) {
                    if (expandableListTitle.get(jkl).first.equals(Constants.lastSerialClicked)) {
                        Constants.lastHubClicked = jkl;
                    }
                }
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    expandableListView.expandGroup(Constants.lastHubClicked);
                }
            });
        }
    }


    /**
     * Builds the adapter from the store's current contents, unsorted, and wires the group and
     * child listeners.
     */
    public void expandableViewSetUp() {
        expandableListView = (ExpandableListView) findViewById(R.id.expandableListViewHome);
        expandableListDetail = ExpandableListDataHubHome.getData();
        final List<String> expandableListTitleStd = new ArrayList<>(expandableListDetail.keySet());
        expandableListTitle = new ArrayList<>();
        for (String titleItem : expandableListTitleStd) {
            expandableListTitle.add(new Pair<String, String>(titleItem, expandableListDetail.get(titleItem).getNameHub()));
        }
        expandableListAdapter = new CustomExpandableListAdapterHome(this, expandableListTitle, expandableListDetail);
        expandableListView.setAdapter(expandableListAdapter);

        expandableListView.setGroupIndicator(null);
        expandableListView.bringToFront();
        expandableListView.setClickable(true);

        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(final ExpandableListView parent, View v, final int groupPosition, long id) {
                // Clicking the already-selected group is consumed, so it stays expanded; other
                // groups get the default expand handling.
                if (Constants.lastHubClicked != groupPosition) {

                    return false;
                } else {

                    return true;
                }
            }
        });

        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, final int groupPosition, final int childPosition, long id) {
                // In demo mode a tap toggles the icon between accent and disabled colors and
                // always reports success.
                if (ConstantsGlobal.demo) {
                    TextView icon = ((TextView) v.findViewById(R.id.iconStateDisp));
                    if (icon.getCurrentTextColor() == getResources().getColor(R.color.colorAccent))
                        icon.setTextColor(getResources().getColor(R.color.colorDisabled));
                    else
                        icon.setTextColor(getResources().getColor(R.color.colorAccent));
                    Functions.sendToastNormal(mainActivity, res.getString(R.string.commandOk));
                } else {
                    // The same store key is used for the hub lookup and for its PIN preference
                    // key.
                    final String nameHub = ExpandableListDataHubHome.getDataFromPosition(groupPosition);
                    final HubObj h = ExpandableListDataHubHome.getData().get(nameHub);
                    // A child position beyond the device list, such as a placeholder row, sends
                    // nothing.
                    if (childPosition >= h.getDispositivi().size()) return false;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            DispoObj device = h.getDispositivi().get(childPosition);

                            String pin = pref.getString(nameHub + "PIN");
                            Cmd.BaseResponseCommand response = null;
                            if (UtilFunctions.isMG(h.getSerial())) {
                                response = MGMySocket.moveDev(h.getSerial(), -1, pin, device.getIdDevice(), 0);
                            } else {
                                response = MySocket.moveDev(h.getSerial(), -1, pin, device.getIdDevice(), 0);
                            }
                            // Only result code 1 is reported as success; a null response or any
                            // other code shows the error toast.
                            if (response != null && response.result == 1) {
                                Functions.sendToastNormal(mainActivity, res.getString(R.string.commandOk));
                            } else Functions.sendToastError(mainActivity, res.getString(R.string.commandKo));
                        }
                    }).start();
                }
                return false;
            }
        });
        expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            // Starts at -1, so the first expand has no real previous group.
            int previousItem = -1;

            @Override
            public void onGroupExpand(int groupPosition) {
                // Expanding a new group collapses the previous one, so at most one hub is open at
                // a time.
                if (groupPosition != previousItem)
                    // Collapse the expanded group
                    expandableListView.collapseGroup(previousItem);
                previousItem = groupPosition;
                Constants.lastHubClicked = groupPosition;
                try {
                    // If the group cannot be read as a Pair, the serial is cleared, and the next
                    // openGroup falls back to group 0.
                    Constants.lastSerialClicked = ((Pair<String, String>) expandableListAdapter.getGroup(groupPosition)).first.toString();
                } catch (Exception e) {
                    Constants.lastSerialClicked = "";
                }
            }
        });

        if (ConstantsGlobal.demo)
            openGroup();
    }


    private void setUpGui() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar();

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // When the drawer opens it is brought to front and laid out again, so it draws above the
        // list that expandableViewSetUp also brings to front.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            public void onDrawerClosed(View view) {
            }

            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                drawerView.bringToFront();
                drawerView.requestLayout();
            }
        };

        drawer.setDrawerListener(toggle);
        toggle.syncState();

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // The plus button and the drawer header use this icon font, so their text renders as
        // glyphs.
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/fontawesome-webfont.ttf");
        plus = (TextView) findViewById(R.id.txPlus);
        plus.setTypeface(font);
        barmenu = navigationView.getHeaderView(0).findViewById(R.id.barmenu);
        barmenu.setTypeface(font);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 9 comes from the plus button: with forcerefresh set, a full search starts from
        // the first hub's key; otherwise the list is redrawn and polling restarted.
        if (requestCode == 9) {
            if (forcerefresh) {
                forcerefresh = false;
                cercahub(ExpandableListDataHubHome.getDataFromPosition(0));
            } else {
                RefreshData(true);
                handlerRequestState.removeCallbacks(getStatesDevsLoop);
                handlerRequestState.post(getStatesDevsLoop);
            }
        } else if (requestCode == 11) {
            cercahub(ExpandableListDataHubHome.getDataFromPosition(0));
        }
    }
}
