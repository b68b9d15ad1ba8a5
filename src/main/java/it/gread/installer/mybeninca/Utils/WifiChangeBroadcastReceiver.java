/*
 * Adapts a BroadcastReceiver to a plain callback: the listener is fixed at construction, and
 * onReceive forwards the untouched context and intent to it only when the filter below passes.
 */
package it.gread.installer.mybeninca.Utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

/**
 * Passes Wi-Fi network state changes (NETWORK_STATE_CHANGED_ACTION) on to its listener. Other
 * actions are ignored.
 */
public class WifiChangeBroadcastReceiver extends BroadcastReceiver {

    public interface WifiChangeBroadcastListener {
        void onWifiChangeBroadcastReceived(Context context, Intent intent);
    }

    private WifiChangeBroadcastListener listener;

    public WifiChangeBroadcastReceiver(WifiChangeBroadcastListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The null checks allow a receiver built with a null listener and drop null intents; only
        // the action string decides, so no extra is inspected here.
        if (listener != null && intent != null && WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
            listener.onWifiChangeBroadcastReceived(context, intent);
        }
    }
}
