/*
 * Sends locally stored logs to the server oldest first, deleting each one from SQLite once the
 * server answers 200, then starts a firmware download thread. doInBackground takes strings =
 * {url}. It returns the last HTTP status seen, or -1 when no log was queued or the last response
 * could not be read.
 */
package it.gread.installer.shell.RestConsumer;

import android.app.Activity;
import android.content.res.Resources;
import android.os.AsyncTask;

import com.google.gson.Gson;

import mellebex.benincaInstaller.R;

import it.gread.installer.mybeninca.Pojo.LogsObj;
import it.gread.installer.mybeninca.Pojo.Response;
import it.gread.installer.shell.Database.SqliteDelegate;
import it.gread.installer.shell.Utils.ConstantsGlobal;
import it.gread.installer.shell.Utils.Functions;
import it.gread.installer.shell.Utils.SavePreferences;

public class AsyncRestAddLog extends AsyncTask<String,Void, String> {

    private int codRes = -1;
    private String idRecord;
    private static SavePreferences pref;
    private Resources res;

    private Activity activity;

    public AsyncRestAddLog(Activity activity) {
        this.activity = activity;
    }

    @Override
    protected String doInBackground(String[] arg0) {

        String url = arg0[0];

        //log principale
        Response response = null;

        SqliteDelegate sqliteDelegate = new SqliteDelegate(activity.getBaseContext());
        LogsObj logFIFO = sqliteDelegate.getLogFIFO();

        Gson gson = new Gson();

        // invia i log in ordine FIFO; dopo ogni invio riuscito il contatore dei tentativi riparte
        for (int logTry = 5; logFIFO != null && logTry > 0; logTry--) {

            String json = gson.toJson(logFIFO);
            idRecord = logFIFO.getId();

            res = activity.getResources();
            // A token is computed for every send, not once per run.
            pref = new SavePreferences(activity, activity.getString(R.string.PrefsName));

            String token = "";
            if (ConstantsGlobal.token != null &&  !ConstantsGlobal.token.isEmpty()) {
                token = Functions.calcNewToken(pref, res);
            }
            else
                token = "YOUR_API_TOKEN";


            response = WebClientDevWrapper.getNewHttpClient(activity, url, json, "POST", token, ConstantsGlobal.user, 1,0);

            try {
                // A null response throws here and counts as -1, a failed attempt.
                codRes = response.getHttpCode();

            } catch (Exception e) {

                codRes = -1;

            }

            if (codRes > 0 && codRes == 200) {
                // A record is removed only after a 200, so a log whose send fails stays queued for
                // a later run.
                sqliteDelegate.deleteLogFromId(idRecord);
                logFIFO = sqliteDelegate.getLogFIFO();


                // Worked count: the first log gets up to 5 attempts. After a success the counter
                // is set to 5 and the loop update lowers it to 4, so each later log gets up to 4
                // failed attempts before the loop stops with logs still queued.
                logTry = 5;

            }

        }
        //download FW
        ThreadDowloadFirmWare threadDowloadFirmWare =  new ThreadDowloadFirmWare(activity,activity.getResources().getString(R.string.uriWebService) + activity.getResources().getString(R.string.uri_FW));
        // The firmware thread starts whatever the log sending achieved. An exception from start is
        // swallowed, so the status is still returned.
        try {
            threadDowloadFirmWare.start();
        }catch (Exception e){

        }

        return String.valueOf(codRes);
    }




}
