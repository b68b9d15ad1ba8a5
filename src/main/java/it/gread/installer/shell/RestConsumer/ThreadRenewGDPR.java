/*
 * Runs one POST off the UI thread and hands the outcome back to GDPRActivity. The token falls back
 * to a fixed default unless a session token is held in ConstantsGlobal, in which case
 * Functions.calcNewToken derives a fresh one from the saved preferences.
 */
package it.gread.installer.shell.RestConsumer;

import android.content.res.Resources;
import android.util.Log;

import mellebex.benincaInstaller.R;

import it.gread.installer.mybeninca.Activity.GDPRActivity;
import it.gread.installer.mybeninca.Pojo.Response;
import it.gread.installer.shell.Utils.ConstantsGlobal;
import it.gread.installer.shell.Utils.Functions;
import it.gread.installer.shell.Utils.SavePreferences;

/**
 * Posts the renewed consent flags with the session token, showing the screen's loading panel
 * meanwhile, and hands the reply (null if the call threw) to parseResponce on the UI thread.
 */
public class ThreadRenewGDPR extends Thread {

    GDPRActivity activity;
    String url, payload;

    public ThreadRenewGDPR(GDPRActivity activity, String url, String payload) {
        this.activity = activity;
        this.url = url;
        this.payload = payload;
    }

    @Override
    public void run() {
        // showloading and hideloading are called directly on this worker thread, unlike
        // parseResponce, which is posted to the UI thread.
        activity.showloading();
        Response resp = null;
        try {
            Resources res = activity.getResources();
            SavePreferences pref = new SavePreferences(activity, activity.getString(R.string.PrefsName));
            String token = "YOUR_DEFAULT_TOKEN";
            if (ConstantsGlobal.token != null && !ConstantsGlobal.token.isEmpty()) {
                token = Functions.calcNewToken(pref, res);
            }
            resp = WebClientDevWrapper.getNewHttpClient(activity, url, payload, "POST", token, ConstantsGlobal.user, 0, 0);
        } catch (Exception e) {
            if (ConstantsGlobal._LOG) {
                Log.d("GDPR", e.toString());
            }
        }
        // Reached after success and failure alike, so the panel is hidden even when parseResponce
        // then receives a null reply.
        activity.hideloading();
        // Copied into a final local so the anonymous Runnable can capture it; resp itself is
        // reassigned and cannot be.
        final Response response = resp;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.parseResponce(response);
            }
        });
    }
}
