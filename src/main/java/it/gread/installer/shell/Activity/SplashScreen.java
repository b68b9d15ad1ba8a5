/*
 * Shows the splash layout and registers a network callback that calls UtilFunctions.netBinding
 * each time a matching network becomes available. It stores the device's ANDROID_ID in
 * ConstantsGlobal.android_id, which Login uses to build its encryption keys. After a fixed delay
 * it opens BaseActivity.ActivityToOpen, or Home when that is null, with a FROMSPLASH extra, and
 * then finishes. onDestroy unregisters the callback.
 */
package it.gread.installer.shell.Activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;

import mellebex.benincaInstaller.R;

import it.gread.installer.mybeninca.Activity.BaseActivity;
import it.gread.installer.mybeninca.Activity.Home;
import it.gread.installer.mybeninca.Utils.UtilFunctions;
import it.gread.installer.shell.Utils.ConstantsGlobal;

public class SplashScreen extends Activity {

    /**
     * The delay in milliseconds before the next screen opens.
     */
    private static int SPLASH_TIME_OUT = 3000;

    private ConnectivityManager.NetworkCallback registeredNetworkCallback;

    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        try {

            NetworkRequest.Builder builder = new NetworkRequest.Builder();
            builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            // Transport types added to one request are alternatives, so a network carried by any
            // of these three matches.
            builder.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
            builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
            builder.addTransportType(NetworkCapabilities.TRANSPORT_VPN);

            ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    super.onAvailable(network);

                    try {
                        // Runs each time a matching network becomes available. Failures are only
                        // logged.
                        UtilFunctions.netBinding(getApplicationContext());
                    } catch (Exception ex) {
                        Log.d("err", ex.toString());
                    }

                }

                @Override
                public void onLost(Network network) {
                    super.onLost(network);
                }
            };


            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            connectivityManager.registerNetworkCallback(builder.build(), networkCallback);
            // Stored only after registration succeeds. If registration throws, the field stays
            // null and onDestroy has nothing to unregister.
            registeredNetworkCallback = networkCallback;
        } catch (Exception ex) {

        }

        // The handler is bound to the main thread, so the runnable cannot run before onCreate
        // returns.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent i;
                // A set ActivityToOpen takes precedence over Home.
                if(BaseActivity.ActivityToOpen == null)
                    i = new Intent(SplashScreen.this, Home.class);
                else
                {
                    i = new Intent(SplashScreen.this, BaseActivity.ActivityToOpen);
                }
                i.putExtra("FROMSPLASH", true);
                startActivity(i);
                finish();
            }
        }, SPLASH_TIME_OUT);

        // Set after scheduling but before the delayed runnable can run, so the next screen always
        // sees the device id.
        ConstantsGlobal.android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

    }

    @Override
    protected void onDestroy() {
        // Unregistering here stops the callback from outliving this activity.
        if (registeredNetworkCallback != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            connectivityManager.unregisterNetworkCallback(registeredNetworkCallback);
            registeredNetworkCallback = null;
        }
        super.onDestroy();
    }
}
