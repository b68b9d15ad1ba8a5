package it.gread.installer.shell.RestConsumer;

import android.app.Activity;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.util.Log;

import mellebex.benincaInstaller.R;

import it.gread.installer.mybeninca.Pojo.Response;
import it.gread.installer.shell.Utils.ConstantsGlobal;
import it.gread.installer.shell.Utils.Functions;
import it.gread.installer.shell.Utils.SavePreferences;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches the firmware list (ResDescr: JSON array of {Version, Path, IsMG}) and downloads every
 * file not yet present into the private FWDir folder, under its Path, from url?path=Path. The list
 * is then stored as the "json" entry of the default shared preferences, which the firmware
 * screens read.
 */
public class ThreadDowloadFirmWare extends Thread {

    Activity activity;
    String url;

    public ThreadDowloadFirmWare(Activity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public void run() {
        try {
            Response resp = WebClientDevWrapper.getNewHttpClient(activity, url, null, "GET", getToken(), ConstantsGlobal.user, 0, 0);
            if (resp.getHttpCode() != 200)
                return;
            JSONObject obj = new JSONObject(resp.getHttpResponsePayload());
            if (!obj.has("ResCode") || obj.getInt("ResCode") != 0)
                return;
            JSONArray list = new JSONArray(obj.getString("ResDescr"));

            File fwDir = activity.getBaseContext().getFileStreamPath("FWDir");
            fwDir.mkdir();
            for (int i = 0; i < list.length(); i++) {
                String path = list.getJSONObject(i).getString("Path");
                File file = new File(fwDir, path);
                if (file.exists())
                    continue;
                Response fw = WebClientDevWrapper.getNewHttpClient(activity, url + "?path=" + URLEncoder.encode(path, "UTF-8"), null, "GET", getToken(), ConstantsGlobal.user, 0, 0);
                if (fw.getHttpCode() != 200 || fw.getHttpByteResponsePayload() == null)
                    continue;
                try {
                    file.getParentFile().mkdirs();
                    FileOutputStream out = new FileOutputStream(file);
                    out.write(fw.getHttpByteResponsePayload());
                    out.close();
                } catch (Exception e) {
                    file.delete();
                }
            }

            PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("json", list.toString()).apply();
        } catch (Exception e) {
            if (ConstantsGlobal._LOG) {
                Log.d("FW", e.toString());
            }
        }
    }

    private String getToken() {
        Resources res = activity.getResources();
        SavePreferences pref = new SavePreferences(activity, activity.getString(R.string.PrefsName));
        String token = "YOUR_DEFAULT_TOKEN";
        if (ConstantsGlobal.token != null && !ConstantsGlobal.token.isEmpty()) {
            token = Functions.calcNewToken(pref, res);
        }
        return token;
    }
}
