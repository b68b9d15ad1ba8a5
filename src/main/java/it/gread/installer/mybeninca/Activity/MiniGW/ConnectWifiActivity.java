/*
 * Abstract base activity that gets the device onto the Wi-Fi network named by toConnSid and then
 * runs a caller-supplied Runnable. connectToWifi first requires fine-location permission and GPS,
 * asking for them if missing. If already on the SSID it runs the Runnable at once; otherwise it
 * connects by scan plus WifiNetworkSpecifier request on Android 10+, or by a saved
 * WifiConfiguration and a network-state broadcast on older versions. On success the chosen
 * network's socket factory goes into MGMySocket.tobindnet and MySocket.tobindnet; any failure goes
 * to errorcollWifi, which shows a dialog with the network name and password. Static flags and
 * networkCallback are shared by every subclass, and onResume repeats the connection after the
 * activity returns from the background.
 */
package it.gread.installer.mybeninca.Activity.MiniGW;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.thanosfisherman.wifiutils.WifiConnectorBuilder;
import com.thanosfisherman.wifiutils.WifiUtils;
import com.thanosfisherman.wifiutils.wifiConnect.ConnectionErrorCode;
import com.thanosfisherman.wifiutils.wifiConnect.ConnectionSuccessListener;
import com.thanosfisherman.wifiutils.wifiDisconnect.DisconnectionErrorCode;
import com.thanosfisherman.wifiutils.wifiDisconnect.DisconnectionSuccessListener;
import com.thanosfisherman.wifiutils.wifiRemove.RemoveErrorCode;
import com.thanosfisherman.wifiutils.wifiRemove.RemoveSuccessListener;

import mellebex.benincaInstaller.R;

import it.gread.installer.mybeninca.Activity.BaseActivity;
import it.gread.installer.mybeninca.Activity.MiniGW.Configs.ConfigListActivity;
import it.gread.installer.mybeninca.Activity.QrCodeView;
import it.gread.installer.mybeninca.Commands.MGMySocket;
import it.gread.installer.mybeninca.Commands.MySocket;
import it.gread.installer.mybeninca.Utils.WifiChangeBroadcastReceiver;
import it.gread.installer.shell.Utils.Functions;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements the listener so that, on versions before Android 10, the WifiChangeBroadcastReceiver
 * registered in connectToWifi reports network-state changes to onWifiChangeBroadcastReceived.
 */
public abstract class ConnectWifiActivity extends BaseActivity implements WifiChangeBroadcastReceiver.WifiChangeBroadcastListener {

    WifiManager wifiManager;
    /**
     * Static so that unbidNetwork in any subclass instance can unregister the callback that
     * continuaCOnnesione registered, even from a different activity.
     */
    public static ConnectivityManager.NetworkCallback networkCallback;
    ConnectivityManager connectivityManager;
    boolean asckedpermissionGps=false;
    boolean asckedGpsOn=false;
    boolean asckedWifiOn=false;
    Activity activity;
    /**
     * Target SSID, public and static, so any assignment elsewhere changes the target for every
     * instance; errorcollWifi picks a different message when it starts with "proUP_".
     */
    public static String toConnSid =  "minigw";
    /**
     * WPA2 passphrase for the target network, used by the specifier, the saved configuration and
     * the WifiUtils connection, and also printed in the error dialog.
     */
    public static String toConnPwd =  "Be123456";

    private WifiChangeBroadcastReceiver wifiStateChangeReceiver;
    /**
     * When true, connectToWifi skips connecting and just runs the Runnable; most connection
     * outcomes reset it to false.
     */
    public boolean manualconn;
    boolean connected;
    Runnable runnable;
    /**
     * Set in onStop and cleared in onResume; while true, errorcollWifi shows no dialog.
     */
    boolean background;
    /**
     * Set in onCreate and onStop and cleared when onResume starts a reconnection, so each return
     * to the foreground triggers at most one attempt.
     */
    boolean reconnect;
    /**
     * Set when the permission dialog is launched, so the onResume that follows that dialog does
     * not start a reconnection.
     */
    boolean askposition;
    public static boolean firsttime;
    boolean redhome;
    /**
     * Becomes true once connectToWifi passes its permission and GPS checks; onResume reconnects on
     * Android 10+ only when it is set.
     */
    public static boolean connectToWifi;
    /**
     * Guards against running the Runnable twice, with opposite meanings per path:
     * continuaCOnnesione sets it true and onAvailable runs only while it is true, whereas
     * onWifiChangeBroadcastReceived runs only while it is false and then sets it.
     */
    boolean donerun;
    /**
     * True while a connection attempt is pending; onUnavailable and onLost show the error only
     * once, clearing it first.
     */
    public static boolean startingconn;
    /**
     * When true, errorcollWifi swallows exactly one error and clears the flag; connectToWifi
     * resets it to false at the start of every attempt.
     */
    public static boolean manualdisc;

 
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The anonymous listeners and callbacks below reach the activity through this field.
        activity=this;
        reconnect=true;
        // firsttime is static, so creating any subclass resets it for all of them.
        firsttime=false;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Matches the request code used in connectToWifi. The connection is not retried here;
            // only a toast appears if the permission was denied.
            case 12345: {
                // Leaves the progress indicator up through the next onResume, which then sets
                // hideloading back to true.
                hideloading=false;
                if (ActivityCompat.checkSelfPermission(this,  ACCESS_FINE_LOCATION ) != PackageManager.PERMISSION_GRANTED) {
                    Functions.sendToastNormal(this,getResources().getString(R.string.mgw_config_error_noGPSPermission));
                }
            }
        }
    }

    /**
     * One-shot flag read by onResume: when false, that onResume keeps the progress visible and
     * re-arms the flag.
     */
    boolean hideloading=true;
    /**
     * Returns the current SSID, usually wrapped in double quotes, or an empty string when it
     * cannot be read; connectToWifi strips the quotes before comparing.
     */
    public String getCurretWifiName(){
        if (Build.VERSION.SDK_INT>Build.VERSION_CODES.Q) {
            WifiManager wifiManager_ = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager_.getConnectionInfo();
            return wifiInfo.getSSID();
        }else {
            ConnectivityManager connManager=(ConnectivityManager) getApplicationContext().getSystemService(CONNECTIVITY_SERVICE);
            NetworkInfo mWifi = connManager.getActiveNetworkInfo();
            // Covers API 28 and 29, where the WifiManager lookup is wrapped so that any exception
            // falls through to the empty string.
            if (Build.VERSION.SDK_INT>27){
                try {
                    WifiManager wifiManager_ = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
                    WifiInfo wifiInfo = wifiManager_.getConnectionInfo();
                    wifiInfo.getSSID();
                    return wifiInfo.getSSID();
                }catch (Exception e){

                }
            }else{
                // Below API 28 the extra info of the active network is used as the SSID; with no
                // active network the result is the empty string.
                if (mWifi!=null && mWifi.getExtraInfo()!=null) {
                    return mWifi.getExtraInfo();
                }
            }
            return "";
        }
    }

    /**
     * True only when a LocationManager exists and lists the GPS provider among all providers,
     * whether or not that provider is enabled.
     */
    private boolean hasGPSDevice(Context context) {
        final LocationManager mgr = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        if (mgr == null)
            return false;
        final List<String> providers = mgr.getAllProviders();
        if (providers == null)
            return false;
        return providers.contains(LocationManager.GPS_PROVIDER);
    }

    /**
     * WifiUtils scan callback. An empty list, or no result whose SSID equals toConnSid exactly,
     * leads to the error dialog. Otherwise a WifiUtils connection starts for the first match, and
     * its outcome either runs the Runnable or cleans up and shows the error.
     */
    private void getScanResults(List<ScanResult> results) {
        if (results.isEmpty()) {
            errorcollWifi();
            return;
        }
        for (int i=0;i<results.size();i++) {
            if (toConnSid.equals(results.get(i).SSID)) {
                // Copies the index into a final local so the lambda below can capture it; the
                // lambda ignores the scan list it receives and returns the matched result.
                final int n=i;
                final WifiConnectorBuilder.WifiUtilsBuilder builder=WifiUtils.withContext(activity.getApplicationContext());
                builder.connectWithScanResult(toConnPwd, scanResults -> results.get(n))
                        .onConnectionResult(new ConnectionSuccessListener() {
                    @Override
                    public void success() {
                        Functions.errorcollegamento=false;
                        manualconn=false;
                        // Runs on whatever thread WifiUtils uses for its listener, and the
                        // Runnable is not null-checked here.
                        runnable.run();
                    }

                    @Override
                    public void failed(@NonNull ConnectionErrorCode errorCode) {
                        // While Functions.CHOOSING is set, a failure only clears that flag and
                        // shows no dialog.
                        if (Functions.CHOOSING){
                            Functions.CHOOSING=false;
                            return;
                        }
                        // Cancelling, disconnecting and removing the saved network are all started
                        // asynchronously with empty listeners, so the error dialog below does not
                        // wait for them.
                        builder.cancelAutoConnect();
                        WifiUtils.withContext(activity.getApplicationContext())
                                .disconnect(new DisconnectionSuccessListener() {
                                    @Override
                                    public void success() {
                                    }

                                    @Override
                                    public void failed(@NonNull DisconnectionErrorCode errorCode) {

                                    }
                                });
                        WifiUtils.withContext(activity.getApplicationContext())
                                .remove(toConnSid, new RemoveSuccessListener() {
                                    @Override
                                    public void success() {
                                    }

                                    @Override
                                    public void failed(@NonNull RemoveErrorCode errorCode) {
                                    }
                                });
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                errorcollWifi();
                            }
                        });
                    }
                }).start();
                // Stops at the first matching result, so only one connection attempt is started
                // per scan.
                return;
            }
        }
        errorcollWifi();
    }

    private void startScan(){
        WifiUtils.withContext(activity.getApplicationContext())
                .scanWifi(this::getScanResults).start();
    }

    /**
     * On success, the saved entry for toConnSid is removed and the scan starts whether or not the
     * removal succeeds, since both listener branches call startScan. On failure, the error dialog
     * is shown directly.
     */
    private void  checkResult(boolean ok){
        if (ok){
            RemoveSuccessListener listener=new RemoveSuccessListener() {
                @Override
                public void success() {
                    startScan();
                }

                @Override
                public void failed(@NonNull RemoveErrorCode errorCode) {
                    startScan();
                }
            };
            WifiUtils.withContext(activity.getApplicationContext())
                    .remove(toConnSid,listener);
        }else {
            manualconn=false;
            errorcollWifi();
        }
    }

    /**
     * Asks Google Play Services whether high-accuracy location settings are satisfied. If they
     * are, the connection continues; if not and the problem can be resolved, the system dialog
     * opens with request code 100.
     */
    private void enableLocation() {
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        LocationSettingsRequest.Builder builder =
                new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        SettingsClient client = LocationServices.getSettingsClient(this);
        Task<LocationSettingsResponse> task = client.checkLocationSettings(builder.build());
        task.addOnCompleteListener(new OnCompleteListener<LocationSettingsResponse>() {
            @Override
            public void onComplete(Task<LocationSettingsResponse> task) {
                try {
                    // Satisfied settings continue with fromlocation true, which skips the GPS
                    // check that would otherwise route straight back here.
                    LocationSettingsResponse response = task.getResult(ApiException.class);
                    // All location settings are satisfied. The client can initialize location
                    // requests here.
                    connectToWifi(runnable,true);
                } catch (ApiException exception) {
                    switch (exception.getStatusCode()) {
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            // Location settings are not satisfied. But could be fixed by showing the
                            // user a dialog.
                            try {
                                // Cast to a resolvable exception.
                                ResolvableApiException resolvable = (ResolvableApiException) exception;
                                // Show the dialog by calling startResolutionForResult().
                                resolvable.startResolutionForResult(
                                        activity,
                                        100);
                            } catch (IntentSender.SendIntentException e) {
                                // Ignore the error.
                            } catch (ClassCastException e) {
                                // Ignore, should be an impossible error.
                            }
                            break;
                        // No dialog and no error message appear in this case, so the attempt
                        // simply stops.
                        case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                            // Location settings are not satisfied. However, we have no way to fix the
                            // settings so we won't show the dialog.
                            break;
                    }
                }
            }
        });
    }

     /**
      * Convenience overload that always runs the GPS check.
      */
     public void connectToWifi(Runnable runnable){
         connectToWifi(runnable,false);
     }
    /**
     * Entry point for connecting. The checks run in a fixed order: permission, GPS, manual mode,
     * already connected, and finally the version-specific connection. Each early exit returns
     * before any connection work starts. With fromlocation true, the attempt proceeds even if the
     * GPS provider still reports disabled.
     */
    public void connectToWifi(Runnable runnable,boolean fromlocation){
        try {
            askposition=false;
            manualdisc=false;
            if (ActivityCompat.checkSelfPermission(this,  ACCESS_FINE_LOCATION ) != PackageManager.PERMISSION_GRANTED) {
                askposition=true;
                manualconn=false;
                // Requests with code 12345, which onRequestPermissionsResult handles, but does not
                // store the Runnable.
                ActivityCompat.requestPermissions(this, new String[]{ACCESS_FINE_LOCATION},12345);
                return;
            }
            LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
            boolean gps_enabled=locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            if (!gps_enabled && !fromlocation){
                // Stores the Runnable first because enableLocation calls back into connectToWifi
                // using this field.
                this.runnable=runnable;
                enableLocation();
                return;
            }
            // From here the progress indicator is shown; each later exit hides it, either directly
            // or through errorcollWifi or onUnavailable.
            donerun=false;
            connectToWifi=true;
            startingconn=true;
            Functions.showProgress(this,null);
            this.runnable=runnable;
            redhome=redhome;

            if (manualconn){
                try {
                    Functions.hideProgress(this, null);
                }catch (Exception e){

                }
                if (runnable!=null) {
                    runnable.run();
                }
                manualconn=false;
                return;
            }
            String wifiname=getCurretWifiName();
            // Strips quotes so the comparison works, e.g. "\"NetA\"" becomes NetA; the empty
            // string returned on failure never matches a non-empty SSID.
            wifiname=wifiname.replace("\"","");
            Log.d("WIFICON",toConnSid);
            if (wifiname.equals(toConnSid)){
                Functions.hideProgress(this,null);
                Functions.errorcollegamento=false;
                ConnectivityManager connectivityManager1 = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                // Only MGListActivity binds the process and socket factories to the active network
                // when already connected; a null active network throws, the exception is
                // swallowed, and the Runnable still runs.
                if (activity instanceof MGListActivity && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    try {
                        connectivityManager1.bindProcessToNetwork(connectivityManager1.getActiveNetwork());
                        MGMySocket.tobindnet=connectivityManager1.getActiveNetwork().getSocketFactory();
                        MySocket.tobindnet=connectivityManager1.getActiveNetwork().getSocketFactory();
                    }catch (Exception e){

                    }

                }
                if (runnable!=null) {
                    runnable.run();
                }
                manualconn=false;
                return;
            }

            connected=false;
            wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // From Android 10 apps cannot turn Wi-Fi on themselves, so the system Wi-Fi panel
                // opens instead and the attempt ends.
                if (!wifiManager.isWifiEnabled()) {
                    manualconn=false;
                    Intent panelIntent = new Intent(Settings.Panel.ACTION_WIFI);
                    startActivity(panelIntent);
                    Functions.hideProgress(this,null);
                    return;
                }
                // The receiver only signals that scan results arrived; the polling thread below
                // waits on that signal.
                BroadcastReceiver receiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context c, Intent intent) {
                        finishedscan=true;
                    }
                };

// register the receiver to know the results of a new scan
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
                activity.registerReceiver(receiver, intentFilter);

// start a new scan
                finishedscan=false;
                try {
                    wifiManager.startScan();
                }catch (Exception e){
                    // If the scan cannot start, the flag is set at once so the polling thread goes
                    // ahead without waiting.
                    finishedscan=true;
                }
                // Polls once per second and gives up after the counter passes 15, i.e. about 16
                // seconds. It then continues on the UI thread whether or not the scan finished.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        int secondi=0;
                        try {
                            while (!finishedscan) {
                                secondi++;
                                Thread.sleep(1000);
                                if (secondi>15){
                                    break;
                                }
                            }
                        }catch (Exception e){

                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                continuaCOnnesione();
                            }
                        });
                    }
                }).start();


            }else {

                // Before Android 10, success is detected by the network-state broadcast feeding
                // onWifiChangeBroadcastReceived, not by a callback.
                wifiStateChangeReceiver = new WifiChangeBroadcastReceiver(this);
                registerReceiver(wifiStateChangeReceiver, new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
                if (!wifiManager.isWifiEnabled()) {
                    wifiManager.setWifiEnabled(true);
                }

                WifiConfiguration wifiConfiguration = buildWifiConfig();
                // Reuses an existing saved network ID if one is found; otherwise the configuration
                // from buildWifiConfig is added.
                int wifiNetworkNumber = getIdForConfiguredNetwork(toConnSid);
                if (wifiNetworkNumber == -1) {
                    wifiNetworkNumber = wifiManager.addNetwork(wifiConfiguration);
                }
                // Disconnects, then enables the target with attemptConnect true and reconnects, so
                // the device is pushed onto this network.
                wifiManager.disconnect();
                wifiManager.enableNetwork(wifiNetworkNumber, true);
                wifiManager.reconnect();
                // Gives the broadcast 30000 ms to set connected. The timer is not cancelled on
                // success; it just finds connected true and does nothing, and errorcollWifi itself
                // switches to the UI thread.
                Timer buttonTimer = new Timer();
                buttonTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if (!connected) {
                            errorcollWifi();
                        }
                    }
                }, 30000);
            }

        }catch (Exception e){
            // Any exception during the attempt, including from system services, ends in the error
            // dialog.
            errorcollWifi();
        }


    }
    /**
     * Written by the scan receiver or by connectToWifi, and read by the polling thread.
     */
    boolean finishedscan;

    /**
     * Android 10+ step: requests a Wi-Fi network matching the SSID and WPA2 passphrase. The system
     * then asks the user, and ConnectivityManager reports through networkCallback.
     */
    private void continuaCOnnesione(){
        try {
            WifiNetworkSpecifier.Builder builder = new WifiNetworkSpecifier.Builder();
            builder.setSsid(toConnSid);
            builder.setWpa2Passphrase(toConnPwd);
            WifiNetworkSpecifier wifiNetworkSpecifier = builder.build();
            NetworkRequest.Builder builder1 = new NetworkRequest.Builder();
            builder1.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
            builder1.setNetworkSpecifier(wifiNetworkSpecifier);
            NetworkRequest networkRequest = builder1.build();
            Functions.errorcollegamento=false;
            connectivityManager = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
            // Set before the callback exists so that the first onAvailable runs the Runnable and
            // later ones do not.
            donerun=true;
            networkCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    super.onAvailable(network);
                    try {
                        // The callback does not run on the UI thread, so showing the loading panel
                        // is posted there; a layout without loadingPanel just skips it.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
                                        }catch (Exception e){}
                                    }
                                });
                            }
                        }).start();
                    }catch (Exception e){
                        
                    }
                    // Binding the whole process makes ordinary sockets use this Wi-Fi; the socket
                    // factories are stored as well for MGMySocket and MySocket.
                    connectivityManager.bindProcessToNetwork(network);
                    manualconn=false;
                    MGMySocket.tobindnet = network.getSocketFactory();
                    MySocket.tobindnet=network.getSocketFactory();
                    if (donerun){
                        donerun=false;
                        if(runnable!=null) {
                            try {
                                // The pause and the Runnable both run on the callback thread, not
                                // the UI thread, so the Runnable must post any UI work itself.
                                Thread.sleep(2000);
                            }catch (Exception e){

                            }
                            runnable.run();
                        }
                    }
                    Functions.connected=true;
                }

                @Override
                public void onUnavailable() {
                    super.onUnavailable();
                    Functions.hideProgress(activity, null);
                    Functions.connected=false;
                    if (startingconn) {
                        startingconn = false;
                        errorcollWifi();
                    }
                }

                @Override
                public void onLost(Network network) {
                    super.onLost(network);
                    Functions.connected=false;
                    if (startingconn) {
                        startingconn = false;
                        errorcollWifi();
                    }
                    connectivityManager.bindProcessToNetwork(null);
                    connectivityManager.unregisterNetworkCallback(networkCallback);
                }
            };
            // The 10000 ms timeout is what makes onUnavailable fire when the network is not found.
            connectivityManager.requestNetwork(networkRequest, networkCallback,10000);
        }catch (Exception e){
            errorcollWifi();
        }
    }


    @Override
    protected void onStop(){
        super.onStop();
        background=true;
        reconnect=true;
    }

    /**
     * Wraps SSID and key in double quotes, the form WifiConfiguration uses for text values (e.g.
     * NetA becomes "\"NetA\""). The high priority favours this network among the saved ones.
     */
    public WifiConfiguration buildWifiConfig(){
        WifiConfiguration wifiConfig = new WifiConfiguration();
        wifiConfig.SSID = "\"" + toConnSid + "\"";
        wifiConfig.preSharedKey = "\"" + toConnPwd + "\"";
        wifiConfig.priority=999999;
        return wifiConfig;
    }
    @Override
    public void onWifiChangeBroadcastReceived(Context context, Intent intent) {
        WifiConfiguration tempConfig = buildWifiConfig();
        WifiInfo newWifi = intent.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO);
        if(newWifi != null && newWifi.getSSID() != null && newWifi.getSSID().equals(tempConfig.SSID)) {
            bindProcessToNetwork();
            connected=true;
            manualconn=false;
            if (runnable!=null && !donerun){
                donerun=true;
                runnable.run();
            }
        }
    }
    /**
     * Returns the networkId of the first saved network whose SSID string equals the argument
     * exactly, or -1 when none matches or location permission is missing.
     */
    public int getIdForConfiguredNetwork(String SSID) {
        int selectedNetworkId = -1;
        if (ActivityCompat.checkSelfPermission(this,  ACCESS_FINE_LOCATION ) != PackageManager.PERMISSION_GRANTED) {
            return selectedNetworkId;
        }
        List<WifiConfiguration> currentNetworks = wifiManager.getConfiguredNetworks();
        for(WifiConfiguration network: currentNetworks) {
            if(network.SSID.equals(SSID)) {
                return network.networkId;
            }
        }
        return selectedNetworkId;
    }

    /**
     * Looks up the first Wi-Fi network. On Android 8+ it records lastconn and stores that
     * network's socket factory; below Android 6 it sets the process default network; on 6 and 7 it
     * changes nothing.
     */
    public void bindProcessToNetwork(){
        connectivityManager = (ConnectivityManager)getApplicationContext().getSystemService(CONNECTIVITY_SERVICE);
        Network network = getNetworkObjectForCurrentWifiConnection();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                lastconn=new Date();
                MGMySocket.tobindnet = network.getSocketFactory();
                MySocket.tobindnet=network.getSocketFactory();
            }
        }else {
            ConnectivityManager.setProcessDefaultNetwork(network);
        }
    }
    /**
     * Time of the last socket binding made by bindProcessToNetwork on Android 8+.
     */
    Date lastconn;

    /**
     * Tears the connection down: before Android 10 it removes the saved target network, then
     * clears both socket factories, unregisters the shared callback and unbinds the process. Every
     * exception is swallowed.
     */
    public void unbidNetwork(){
        try {
            try {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    try {
                        WifiManager wifiManager = (WifiManager)  getApplicationContext().getSystemService(WIFI_SERVICE);
                        List<WifiConfiguration> mWifiConfigList = wifiManager.getConfiguredNetworks();
                        for (WifiConfiguration wifiConfig : mWifiConfigList) {
                            String comparableSSID = ('"' + toConnSid + '"'); //Add quotes because wifiConfig.SSID has them
                            if (wifiConfig.SSID.equals(comparableSSID)) {
                                wifiManager.removeNetwork(wifiConfig.networkId);
                                wifiManager.saveConfiguration();
                                break;
                            }
                        }
                    }catch (Exception e){

                    }

                }

                try {
                    MGMySocket.tobindnet=null;
                    MySocket.tobindnet=null;
                }catch (Exception e){

                }

                connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(CONNECTIVITY_SERVICE);
                connectivityManager.unregisterNetworkCallback(networkCallback);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    connectivityManager.bindProcessToNetwork(null);
                } else {
                    ConnectivityManager.setProcessDefaultNetwork(null);
                }
            }catch (Exception e){

            }

        }catch (Exception e){

        }
    }

    /**
     * Returns the first network reporting Wi-Fi transport, or null if there is none. It reads the
     * connectivityManager field, which must be set first, as bindProcessToNetwork does.
     */
    public Network getNetworkObjectForCurrentWifiConnection(){
        Network[] allNets=connectivityManager.getAllNetworks();
        List<Network> nets= Arrays.asList(allNets);
        for (Network allNet : nets) {
            NetworkCapabilities netCap = connectivityManager.getNetworkCapabilities(allNet);
            boolean isWifi = netCap.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
            if (isWifi) {
                return allNet;
            }
        }
        return null;
    }


    @Override
    protected void onResume() {
        super.onResume();
        background=false;
        try {
            // Lets MGMySocket refer to whichever activity is currently in the foreground.
            MGMySocket.setActivity(this);
        }catch (Exception e){

        }
        if (hideloading) {
            Functions.hideProgress(this, null);
        }else{
            hideloading=true;
        }
        // The onResume that follows a permission dialog only clears askposition and skips the
        // reconnection.
        if (askposition){
            askposition=false;
        }else if (reconnect) {
            // These subclasses never reconnect automatically from onResume.
            if ((this instanceof MGListActivity) ||(this instanceof ConfigListActivity) || (this instanceof QrCodeView)){
                return;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && connectToWifi) {
                reconnect=false;
                // TabActivity gets a Runnable that drops the socket connection and, unless
                // firsttime is set (which it then clears), restarts the status requests; every
                // other subclass reconnects with no Runnable.
                connectToWifi(this instanceof TabActivity ? new Runnable() {
                    @Override
                    public void run() {
                        try {
                            MGMySocket.disconnectWithSocket();
                        }catch (Exception e){

                        }

                        if (activity instanceof TabActivity) {
                            if (firsttime){
                                firsttime=false;
                            }else {
                                ((TabActivity) activity).startRichiestaStato();
                            }
                        }
                    }

                } : null);
            }
        }
    }




    /**
     * Callable from any thread because the work is posted to the UI thread. A pending manualdisc
     * swallows one error; while backgrounded, errors are dropped without clearing anything.
     */
    private void errorcollWifi(){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (manualdisc){
                    manualdisc=false;
                    return;
                }
                if (background){
                    return;
                }
                Functions.hideProgress(activity, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);

                String testomessagge=getResources().getString(R.string.error_WiFi);;
                try {
                    if (toConnSid.startsWith("proUP_")) {
                        testomessagge = getResources().getString(R.string.error_WiFiProUp);
                    }
                }catch (Exception e){

                }
                // Appends the network name and password to the message so the user can join
                // manually from the Wi-Fi settings that the positive button opens.
                testomessagge+="\n"+getResources().getString(R.string.wifiname)+ toConnSid + "\n"+ getResources().getString(R.string.wifipwd)+ toConnPwd;



                TextView messageText =  builder.setMessage(testomessagge)
                        .setPositiveButton(activity.getResources().getString(R.string.newcomp_btn_okPopUp), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        startActivity(new  Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
                                    }
                                });
                            }
                        })
                        .setNegativeButton(activity.getResources().getString(R.string.MGConfigList_dialogCancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                            }
                        }).show().findViewById(android.R.id.message);

                // The message TextView can only be found after show() has built the dialog, which
                // is why the font is applied here.
                messageText.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/AvenirNextRegular.ttf"));
            }
        });
    }

}
