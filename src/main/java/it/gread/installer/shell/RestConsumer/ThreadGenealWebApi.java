package it.gread.installer.shell.RestConsumer;

import android.content.res.Resources;
import android.util.Log;

import mellebex.benincaInstaller.R;

import it.gread.installer.mybeninca.Activity.BaseActivity;
import it.gread.installer.mybeninca.Pojo.Response;
import it.gread.installer.shell.Utils.ConstantsGlobal;
import it.gread.installer.shell.Utils.Functions;
import it.gread.installer.shell.Utils.SavePreferences;

/**
 * Runs one web call with the session token and hands the reply to activity.resApi(response, msgId)
 * on this worker thread; the screens post their own view changes to the UI thread. The response
 * is null only if the call itself threw.
 */
public class ThreadGenealWebApi extends Thread {

    BaseActivity activity;
    String url, json, method;
    int msgId;

    public ThreadGenealWebApi(BaseActivity activity, String url, String json, int msgId, String method) {
        this.activity = activity;
        this.url = url;
        this.json = json;
        this.msgId = msgId;
        this.method = method;
    }

    @Override
    public void run() {
        Response resp = null;
        try {
            Resources res = activity.getResources();
            SavePreferences pref = new SavePreferences(activity, activity.getString(R.string.PrefsName));
            String token = "YOUR_DEFAULT_TOKEN";
            if (ConstantsGlobal.token != null && !ConstantsGlobal.token.isEmpty()) {
                token = Functions.calcNewToken(pref, res);
            }
            resp = WebClientDevWrapper.getNewHttpClient(activity, url, json, method, token, ConstantsGlobal.user, 0, 0);
        } catch (Exception e) {
            if (ConstantsGlobal._LOG) {
                Log.d("WS", e.toString());
            }
        }
        activity.resApi(resp, msgId);
    }
}
