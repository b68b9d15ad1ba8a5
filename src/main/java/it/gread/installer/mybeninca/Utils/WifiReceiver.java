/*
 * On each broadcast it reads the active network. When that network is Wi-Fi and
 * ConstantsGlobal.token is non-empty, it calls UtilFunctions.netBinding; otherwise it only logs.
 * Every exception is caught, and logging happens only when ConstantsGlobal._LOG is set.
 */
package it.gread.installer.mybeninca.Utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import it.gread.installer.shell.Utils.ConstantsGlobal;

public class WifiReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {


        try {
            ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mWifi = connManager.getActiveNetworkInfo();

            // A null token makes isEmpty throw; the outer catch then logs the same no-Wi-Fi
            // message as the else branch.
            if (mWifi != null && mWifi.getType() == ConnectivityManager.TYPE_WIFI && !ConstantsGlobal.token.isEmpty()) {

               if(ConstantsGlobal._LOG)
                Log.d("WifiReceiver", "Have Wifi Connection");
            try {

                    UtilFunctions.netBinding(context);

                }catch(Exception ee){
                   if(ConstantsGlobal._LOG)
                    Log.d("WifiReceiver", ee.toString());
                }

            }
            else {
                if(ConstantsGlobal._LOG)
                Log.d("WifiReceiver", "Don't have Wifi Connection");
            }
        } catch (Exception e) {
            if(ConstantsGlobal._LOG)
                Log.d("WifiReceiver", "Don't have Wifi Connection");
        }


    }
}
