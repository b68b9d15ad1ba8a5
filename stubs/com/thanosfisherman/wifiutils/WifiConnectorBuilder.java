// Stand-in for the wifiutils library, which no registry serves: the builder chain callers use,
// WifiUtils.withContext(ctx).connectWith(..)/connectWithScanResult(..).onConnectionResult(..).start(),
// scanWifi(..).start(), enableWifi, disconnect, remove, cancelAutoConnect.
package com.thanosfisherman.wifiutils;

import androidx.annotation.NonNull;

import com.thanosfisherman.wifiutils.wifiConnect.ConnectionScanResultsListener;
import com.thanosfisherman.wifiutils.wifiConnect.ConnectionSuccessListener;
import com.thanosfisherman.wifiutils.wifiDisconnect.DisconnectionSuccessListener;
import com.thanosfisherman.wifiutils.wifiRemove.RemoveSuccessListener;
import com.thanosfisherman.wifiutils.wifiScan.ScanResultsListener;
import com.thanosfisherman.wifiutils.wifiState.WifiStateListener;

public interface WifiConnectorBuilder {
    void start();

    interface WifiUtilsBuilder {
        void enableWifi(WifiStateListener wifiStateListener);

        @NonNull
        WifiConnectorBuilder scanWifi(ScanResultsListener scanResultsListener);

        @NonNull
        ConnectionRequest connectWith(@NonNull String ssid, @NonNull String password);

        @NonNull
        ConnectionRequest connectWithScanResult(@NonNull String password, @NonNull ConnectionScanResultsListener connectionScanResultsListener);

        void cancelAutoConnect();

        void disconnect(@NonNull DisconnectionSuccessListener disconnectionSuccessListener);

        void remove(@NonNull String ssid, @NonNull RemoveSuccessListener removeSuccessListener);
    }

    /**
     * Offers only onConnectionResult in this stub, so the connection timeout is fixed; in the
     * library the object connectWith returns also has setTimeout.
     */
    interface ConnectionRequest {
        @NonNull
        WifiConnectorBuilder onConnectionResult(@NonNull ConnectionSuccessListener successListener);
    }
}
