package it.gread.installer.shell.RestConsumer;

import android.app.Activity;
import android.content.Context;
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
 * screens read. The control units' firmware follows the same way: the list of uri_FWListScheda
 * ({Cmd7, Path, FullName}) into the "FWSCheda" entry of the PREF_SCHEDA preferences, the files
 * from uri_FWScheda into the FWScheda folder, as the firmware tab (FwFragment) reads them.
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
        JSONArray list = download(url, url, "FWDir");
        if (list != null)
            PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("json", list.toString()).apply();
        String service = activity.getString(R.string.uriWebService);
        list = download(service + activity.getString(R.string.uri_FWListScheda), service + activity.getString(R.string.uri_FWScheda), "FWScheda");
        if (list != null)
            activity.getSharedPreferences("PREF_SCHEDA", Context.MODE_PRIVATE).edit().putString("FWSCheda", list.toString()).apply();
    }

    /** The list at listUrl, its files not yet in the folder dir fetched from fileUrl?path=Path; null when the list can't be had. */
    private JSONArray download(String listUrl, String fileUrl, String dir) {
        try {
            Response resp = WebClientDevWrapper.getNewHttpClient(activity, listUrl, null, "GET", getToken(), ConstantsGlobal.user, 0, 0);
            if (resp.getHttpCode() != 200)
                return null;
            JSONObject obj = new JSONObject(resp.getHttpResponsePayload());
            if (!obj.has("ResCode") || obj.getInt("ResCode") != 0)
                return null;
            JSONArray list = new JSONArray(obj.getString("ResDescr"));

            File fwDir = activity.getBaseContext().getFileStreamPath(dir);
            fwDir.mkdir();
            for (int i = 0; i < list.length(); i++) {
                String path = list.getJSONObject(i).getString("Path");
                File file = new File(fwDir, path);
                if (file.exists())
                    continue;
                Response fw = WebClientDevWrapper.getNewHttpClient(activity, fileUrl + "?path=" + URLEncoder.encode(path, "UTF-8"), null, "GET", getToken(), ConstantsGlobal.user, 0, 0);
                if (fw.getHttpCode() != 200 || fw.getHttpByteResponsePayload() == null)
                    continue;
                try {
                    file.getParentFile().mkdirs();
                    FileOutputStream out = new FileOutputStream(file);
                    try {
                        out.write(fw.getHttpByteResponsePayload());
                    } finally {
                        out.close();
                    }
                } catch (Exception e) {
                    file.delete();
                }
            }
            return list;
        } catch (Exception e) {
            if (ConstantsGlobal._LOG) {
                Log.d("FW", e.toString());
            }
            return null;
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
