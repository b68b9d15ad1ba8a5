/*
 * Polls for the bootloader access point on a background thread, then on the UI thread shows a menu
 * item or re-enables a connect button if a connection succeeded. Each attempt waits one second and
 * calls MySocketBootloader.tryConnectWithAP. The loop ends on success, when the shared
 * Constants.requestInterrupt flag is set, or when the attempt budget runs out.
 */
package it.gread.installer.mybeninca.Commands;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import mellebex.benincaInstaller.R;

import it.gread.installer.mybeninca.Activity.Home;
import it.gread.installer.mybeninca.Utils.Constants;
import it.gread.installer.shell.Utils.ConstantsGlobal;

import java.io.IOException;

public class DiscoverBootloader extends AsyncTask<Void, Void, Boolean> {

    Context ctx;
    MenuItem menu;
    TextView buttonConnect;
    View mview;
    boolean res;
    int tentativi;
   Home home;

    public DiscoverBootloader(Context context,TextView buttonConnect)
    {
        this.ctx=context;
        this.buttonConnect=buttonConnect;
        this.mview=mview;
        // Button mode retries up to 100000 times, one second apart, so it can keep polling for
        // about 27 hours unless interrupted.
        tentativi=100000;
    }

    public DiscoverBootloader(Context applicationContext, MenuItem menu, Home home) {
        this.ctx=applicationContext;
        this.menu=menu;
        // Menu mode makes a single attempt, about one second after execution starts.
        tentativi=1;
        this.home=home;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
    }

    @Override
    protected void onCancelled() {
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        setEnableConnect();
    }

    private void setEnableConnect() {

        // Acts only on success; home must be non-null here, which the menu constructor provides.
        if(menu!=null && res)
        {
            menu.setVisible(res);
            home.isAlreadyConnected=true;
        }
        if(this.buttonConnect!=null && res)
        {
            this.buttonConnect.setEnabled(true);
            this.buttonConnect.setBackgroundResource(R.drawable.btn_selector);
            // API 23 added the theme-aware getColor overload; older versions use the
            // single-argument form.
            if(Build.VERSION.SDK_INT >=23)
                buttonConnect.setTextColor(ctx.getResources().getColor(R.color.colorBlackBeninca, ctx.getTheme()));
            else
                buttonConnect.setTextColor(ctx.getResources().getColor(R.color.colorBlackBeninca));

        }
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        res=false;
        while(!res && !Constants.requestInterrupt && tentativi>0) {
            SystemClock.sleep(1000);
            try {
                res= MySocketBootloader.tryConnectWithAP();
            } catch (IOException e) {
                if(ConstantsGlobal._LOG) Log.e("BOOTLOADER",e.toString());
            }
            tentativi--;
        }
        // Runs setEnableConnect once on the UI thread after the loop, since views must not be
        // touched from the background thread.
        publishProgress();
        // Returns true whatever the outcome; the real result is kept in res, which
        // setEnableConnect reads.
        return true;  //fine connessione
    }

}
