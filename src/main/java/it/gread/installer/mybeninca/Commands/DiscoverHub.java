/*
 * Retries a socket connection to the hub at Constants.ip and Constants.port once a second on a
 * background thread, logging each step. When it stops, it enables the connect button on the UI
 * thread if the connection succeeded. Unlike the bootloader poller it has no attempt limit: only
 * success, demo mode or the shared Constants.requestInterrupt flag ends the loop.
 */
package it.gread.installer.mybeninca.Commands;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import mellebex.benincaInstaller.R;

import it.gread.installer.mybeninca.Utils.Constants;
import it.gread.installer.shell.Utils.ConstantsGlobal;
import it.gread.installer.shell.Utils.Logger;

import java.io.IOException;
import java.util.Date;

public class DiscoverHub extends AsyncTask<Void, Void, Boolean> {

    Context ctx;
    TextView buttonConnect;
    View mview;
    boolean res;
    Logger logger;


    public DiscoverHub(Context context,TextView buttonConnect,View view)
    {
        this.ctx=context;
        this.buttonConnect=buttonConnect;
        this.mview=view;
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


    /**
     * Runs on the UI thread through onProgressUpdate and leaves the button untouched when res is
     * false, as after an interrupt.
     */
    private void setEnableConnect() {
        Logger.addRecordToLog(new Date().toString()+" - DiscoverHub, in setEnableConnect");
        if(this.buttonConnect!=null && res)
        {
            Logger.addRecordToLog(new Date().toString()+" - DiscoverHub, in setEnableConnect -> enabled!");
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
        Logger.addRecordToLog(new Date().toString()+" - DiscoverHub, in backgroundProcess");
        res = false;
        // requestInterrupt is read on every pass, so setting it elsewhere stops the loop after the
        // current attempt, within about a second.
        while(!res && !Constants.requestInterrupt) {
            SystemClock.sleep(1000);
            // Demo mode succeeds after the first one-second wait without opening any socket.
            if(ConstantsGlobal.demo ){
                res=true;
                publishProgress();
                return true;
            }
            else {
                Logger.addRecordToLog(new Date().toString()+" - DiscoverHub, starting tryConnectWithSocket. ip:port ("+Constants.ip+" : "+Constants.port+" )");
                try {
                    res = MySocket.tryConnectWithSocket(Constants.ip,Constants.port);
                    // Written whenever the call returns without throwing, so it also appears when
                    // res comes back false.
                    Logger.addRecordToLog(new Date().toString()+" - DiscoverHub, Connection successfully");
                } catch (IOException e) {
                    // The failure is logged only when _LOG is on; the loop then tries again.
                    if(ConstantsGlobal._LOG) Log.d("beninca",e.toString());
                }



            }
        }
        // Reached only when res is true or an interrupt was requested; the single publishProgress
        // hands control to setEnableConnect.
        publishProgress();
        // Returns true either way; the outcome is in res.
        return true;  //fine connessione
    }
}
