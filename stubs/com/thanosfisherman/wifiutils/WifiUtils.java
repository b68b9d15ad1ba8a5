// Stand-in for the wifiutils library, which no registry serves: switches Wi-Fi on, scans, joins a
// network (WifiNetworkSpecifier + requestNetwork on Android 10 and later, a saved WifiConfiguration
// below), disconnects and forgets networks through WifiManager / ConnectivityManager, and reports to
// the callers' listeners on the main thread.
package com.thanosfisherman.wifiutils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.thanosfisherman.wifiutils.wifiConnect.ConnectionErrorCode;
import com.thanosfisherman.wifiutils.wifiConnect.ConnectionScanResultsListener;
import com.thanosfisherman.wifiutils.wifiConnect.ConnectionSuccessListener;
import com.thanosfisherman.wifiutils.wifiDisconnect.DisconnectionErrorCode;
import com.thanosfisherman.wifiutils.wifiDisconnect.DisconnectionSuccessListener;
import com.thanosfisherman.wifiutils.wifiRemove.RemoveErrorCode;
import com.thanosfisherman.wifiutils.wifiRemove.RemoveSuccessListener;
import com.thanosfisherman.wifiutils.wifiScan.ScanResultsListener;
import com.thanosfisherman.wifiutils.wifiState.WifiStateListener;

import java.util.ArrayList;
import java.util.List;

public final class WifiUtils implements WifiConnectorBuilder, WifiConnectorBuilder.WifiUtilsBuilder,
        WifiConnectorBuilder.ConnectionRequest {

    private static final long ENABLE_TIMEOUT_MS = 10000;
    private static final long SCAN_TIMEOUT_MS = 15000;
    /**
     * Fixed for every attempt in this stub; the library lets a caller change the connection
     * timeout with setTimeout before onConnectionResult.
     */
    private static final long CONNECT_TIMEOUT_MS = 30000;

    // On Android 10 and later the joined network lasts as long as the process keeps its request;
    // disconnect and remove release it, whichever builder made it.
    private static ConnectivityManager.NetworkCallback requestCallback;
    private static String requestedSsid;
    private static Network requestedNetwork;

    private final Context context;
    private final WifiManager wifiManager;
    private final ConnectivityManager connectivityManager;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private ScanResultsListener scanResultsListener;
    private String ssid;
    private String password;
    private ConnectionScanResultsListener connectionScanResultsListener;
    private ConnectionSuccessListener connectionSuccessListener;

    private BroadcastReceiver receiver;
    private Runnable timeout;
    private ConnectivityManager.NetworkCallback attemptCallback;
    private boolean finished;

    private interface Step {
        void onReceive(Intent intent);
    }

    private WifiUtils(Context context) {
        Context app = context.getApplicationContext();
        this.context = app != null ? app : context;
        this.wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
        this.connectivityManager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @NonNull
    public static WifiUtilsBuilder withContext(@NonNull Context context) {
        return new WifiUtils(context);
    }

    /* ---------------------------------- Wi-Fi on ---------------------------------- */

    @Override
    public void enableWifi(final WifiStateListener wifiStateListener) {
        if (wifiManager == null) {
            wifiStateListener.isSuccess(false);
            return;
        }
        if (wifiManager.isWifiEnabled()) {
            wifiStateListener.isSuccess(true);
            return;
        }
        boolean asked;
        try {
            // Refused (false) for apps targeting Android 10 and later.
            asked = wifiManager.setWifiEnabled(true);
        } catch (Exception e) {
            asked = false;
        }
        if (!asked) {
            wifiStateListener.isSuccess(false);
            return;
        }
        if (wifiManager.isWifiEnabled()) {
            wifiStateListener.isSuccess(true);
            return;
        }
        await(ENABLE_TIMEOUT_MS, new Runnable() {
            @Override
            public void run() {
                wifiStateListener.isSuccess(wifiManager.isWifiEnabled());
            }
        }, new Step() {
            @Override
            public void onReceive(Intent intent) {
                int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
                if (state == WifiManager.WIFI_STATE_ENABLED) {
                    stopWaiting();
                    wifiStateListener.isSuccess(true);
                }
            }
        }, WifiManager.WIFI_STATE_CHANGED_ACTION);
    }

    /* ---------------------------------- scan ---------------------------------- */

    @NonNull
    @Override
    public WifiConnectorBuilder scanWifi(ScanResultsListener scanResultsListener) {
        this.scanResultsListener = scanResultsListener;
        return this;
    }

    private void scan(final ScanResultsListener listener) {
        if (wifiManager == null) {
            listener.onScanResults(new ArrayList<ScanResult>());
            return;
        }
        final Runnable deliver = new Runnable() {
            @Override
            public void run() {
                stopWaiting();
                listener.onScanResults(scanResults());
            }
        };
        await(SCAN_TIMEOUT_MS, deliver, new Step() {
            @Override
            public void onReceive(Intent intent) {
                deliver.run();
            }
        }, WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        boolean started;
        try {
            started = wifiManager.startScan();
        } catch (Exception e) {
            started = false;
        }
        // A throttled or refused scan still leaves the last results.
        if (!started)
            deliver.run();
    }

    private List<ScanResult> scanResults() {
        List<ScanResult> results = null;
        try {
            results = wifiManager.getScanResults();
        } catch (SecurityException e) {
            // no location permission: nothing visible
        }
        return results != null ? results : new ArrayList<ScanResult>();
    }

    /* ---------------------------------- connect ---------------------------------- */

    @NonNull
    @Override
    public ConnectionRequest connectWith(@NonNull String ssid, @NonNull String password) {
        this.ssid = ssid;
        this.password = password;
        return this;
    }

    @NonNull
    @Override
    public ConnectionRequest connectWithScanResult(@NonNull String password, @NonNull ConnectionScanResultsListener connectionScanResultsListener) {
        this.password = password;
        this.connectionScanResultsListener = connectionScanResultsListener;
        return this;
    }

    @NonNull
    @Override
    public WifiConnectorBuilder onConnectionResult(@NonNull ConnectionSuccessListener successListener) {
        this.connectionSuccessListener = successListener;
        return this;
    }

    @Override
    public void start() {
        if (connectionSuccessListener != null) {
            finished = false;
            startConnection();
        } else if (scanResultsListener != null) {
            scan(scanResultsListener);
        }
    }

    private void startConnection() {
        if (wifiManager == null) {
            fail(ConnectionErrorCode.COULD_NOT_CONNECT);
            return;
        }
        enableWifi(new WifiStateListener() {
            @Override
            public void isSuccess(boolean isSuccess) {
                if (finished)
                    return;
                if (!isSuccess) {
                    fail(ConnectionErrorCode.COULD_NOT_ENABLE_WIFI);
                } else if (connectionScanResultsListener != null) {
                    scan(new ScanResultsListener() {
                        @Override
                        public void onScanResults(@NonNull List<ScanResult> scanResults) {
                            if (finished)
                                return;
                            ScanResult chosen = connectionScanResultsListener.onConnectWithScanResult(scanResults);
                            if (chosen == null || chosen.SSID == null)
                                fail(ConnectionErrorCode.DID_NOT_FIND_NETWORK_BY_SCANNING);
                            else
                                connect(chosen.SSID);
                        }
                    });
                } else {
                    connect(ssid);
                }
            }
        });
    }

    private void connect(String target) {
        if (password == null)
            password = "";
        if (target.equals(currentSsid())) {
            succeed();
            return;
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                requestNetwork(target);
            else
                joinSavedNetwork(target);
        } catch (Exception e) {
            if (attemptCallback != null && attemptCallback == requestCallback)
                releaseRequest();
            fail(ConnectionErrorCode.COULD_NOT_CONNECT);
        }
    }

    private void requestNetwork(final String target) {
        WifiNetworkSpecifier.Builder specifier = new WifiNetworkSpecifier.Builder().setSsid(target);
        if (!password.isEmpty())
            specifier.setWpa2Passphrase(password);
        NetworkRequest request = new NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .setNetworkSpecifier(specifier.build())
                .build();
        releaseRequest();
        attemptCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(@NonNull Network network) {
                if (finished || requestCallback != this)
                    return;
                requestedNetwork = network;
                // The app's sockets go out through the joined network.
                connectivityManager.bindProcessToNetwork(network);
                succeed();
            }

            @Override
            public void onUnavailable() {
                if (finished || requestCallback != this)
                    return;
                releaseRequest();
                fail(ConnectionErrorCode.COULD_NOT_CONNECT);
            }
        };
        requestCallback = attemptCallback;
        requestedSsid = target;
        final ConnectivityManager.NetworkCallback callback = attemptCallback;
        stopWaiting();
        timeout = new Runnable() {
            @Override
            public void run() {
                timeout = null;
                if (requestCallback == callback)
                    releaseRequest();
                fail(ConnectionErrorCode.TIMEOUT_OCCURRED);
            }
        };
        handler.postDelayed(timeout, CONNECT_TIMEOUT_MS);
        connectivityManager.requestNetwork(request, attemptCallback, handler);
    }

    private void joinSavedNetwork(final String target) {
        WifiConfiguration saved = null;
        for (WifiConfiguration c : configuredNetworks()) {
            if (quoted(target).equals(c.SSID)) {
                saved = c;
                break;
            }
        }
        WifiConfiguration config = saved != null ? saved : new WifiConfiguration();
        config.SSID = quoted(target);
        config.allowedKeyManagement.clear();
        if (password.isEmpty()) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            config.preSharedKey = quoted(password);
        }
        int id = saved != null ? wifiManager.updateNetwork(config) : wifiManager.addNetwork(config);
        // A network saved by another app cannot be updated, but it can still be joined.
        if (id == -1 && saved != null)
            id = saved.networkId;
        if (id == -1) {
            fail(ConnectionErrorCode.COULD_NOT_CONNECT);
            return;
        }
        await(CONNECT_TIMEOUT_MS, new Runnable() {
            @Override
            public void run() {
                fail(ConnectionErrorCode.TIMEOUT_OCCURRED);
            }
        }, new Step() {
            @Override
            public void onReceive(Intent intent) {
                if (WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                    if (intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, -1) == WifiManager.ERROR_AUTHENTICATING)
                        fail(ConnectionErrorCode.AUTHENTICATION_ERROR_OCCURRED);
                    return;
                }
                NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (info != null && info.isConnected() && target.equals(currentSsid()))
                    succeed();
            }
        }, WifiManager.NETWORK_STATE_CHANGED_ACTION, WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        wifiManager.disconnect();
        if (!wifiManager.enableNetwork(id, true)) {
            fail(ConnectionErrorCode.COULD_NOT_CONNECT);
            return;
        }
        wifiManager.reconnect();
    }

    @Override
    public void cancelAutoConnect() {
        if (finished)
            return;
        finished = true;
        stopWaiting();
        if (attemptCallback != null && attemptCallback == requestCallback)
            releaseRequest();
    }

    private void succeed() {
        if (finished)
            return;
        finished = true;
        stopWaiting();
        connectionSuccessListener.success();
    }

    private void fail(ConnectionErrorCode errorCode) {
        if (finished)
            return;
        finished = true;
        stopWaiting();
        connectionSuccessListener.failed(errorCode);
    }

    /* ---------------------------------- disconnect / remove ---------------------------------- */

    @Override
    public void disconnect(@NonNull DisconnectionSuccessListener disconnectionSuccessListener) {
        if (requestCallback != null) {
            releaseRequest();
            disconnectionSuccessListener.success();
            return;
        }
        if (wifiManager == null) {
            disconnectionSuccessListener.failed(DisconnectionErrorCode.COULD_NOT_GET_WIFI_MANAGER);
            return;
        }
        boolean done;
        try {
            done = wifiManager.disconnect();
        } catch (Exception e) {
            done = false;
        }
        if (done)
            disconnectionSuccessListener.success();
        else
            disconnectionSuccessListener.failed(DisconnectionErrorCode.COULD_NOT_DISCONNECT);
    }

    @Override
    public void remove(@NonNull String ssid, @NonNull RemoveSuccessListener removeSuccessListener) {
        if (wifiManager == null) {
            removeSuccessListener.failed(RemoveErrorCode.COULD_NOT_GET_WIFI_MANAGER);
            return;
        }
        boolean found = false;
        boolean removed = true;
        if (requestCallback != null && ssid.equals(requestedSsid)) {
            releaseRequest();
            found = true;
        }
        for (WifiConfiguration c : configuredNetworks()) {
            if (quoted(ssid).equals(c.SSID)) {
                found = true;
                try {
                    removed &= wifiManager.removeNetwork(c.networkId);
                } catch (Exception e) {
                    removed = false;
                }
            }
        }
        if (!found) {
            removeSuccessListener.failed(RemoveErrorCode.NETWORK_NOT_FOUND);
        } else if (!removed) {
            removeSuccessListener.failed(RemoveErrorCode.COULD_NOT_REMOVE);
        } else {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
                wifiManager.saveConfiguration();
            removeSuccessListener.success();
        }
    }

    /* ---------------------------------- helpers ---------------------------------- */

    private void await(long timeoutMs, final Runnable onTimeout, final Step step, String... actions) {
        stopWaiting();
        IntentFilter filter = new IntentFilter();
        for (String action : actions)
            filter.addAction(action);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                step.onReceive(intent);
            }
        };
        context.registerReceiver(receiver, filter);
        timeout = new Runnable() {
            @Override
            public void run() {
                stopWaiting();
                onTimeout.run();
            }
        };
        handler.postDelayed(timeout, timeoutMs);
    }

    private void stopWaiting() {
        if (receiver != null) {
            try {
                context.unregisterReceiver(receiver);
            } catch (IllegalArgumentException e) {
                // already gone
            }
            receiver = null;
        }
        if (timeout != null) {
            handler.removeCallbacks(timeout);
            timeout = null;
        }
    }

    private void releaseRequest() {
        if (requestCallback == null)
            return;
        try {
            connectivityManager.unregisterNetworkCallback(requestCallback);
        } catch (Exception e) {
            // never registered
        }
        if (requestedNetwork != null && requestedNetwork.equals(connectivityManager.getBoundNetworkForProcess()))
            connectivityManager.bindProcessToNetwork(null);
        requestCallback = null;
        requestedSsid = null;
        requestedNetwork = null;
    }

    private List<WifiConfiguration> configuredNetworks() {
        List<WifiConfiguration> list = null;
        try {
            list = wifiManager.getConfiguredNetworks();
        } catch (SecurityException e) {
            // no location permission: nothing visible
        }
        return list != null ? list : new ArrayList<WifiConfiguration>();
    }

    private String currentSsid() {
        if (wifiManager == null)
            return null;
        WifiInfo info = wifiManager.getConnectionInfo();
        if (info == null || info.getSSID() == null)
            return null;
        String name = info.getSSID();
        if (name.length() > 1 && name.startsWith("\"") && name.endsWith("\""))
            name = name.substring(1, name.length() - 1);
        return name;
    }

    private static String quoted(String s) {
        return "\"" + s + "\"";
    }
}
