/*
 * Registers a hub by POSTing a body with a token to the given url, taking strings = {url, body,
 * serialHub}. doInBackground reads ResCode from the JSON reply into codRes: codRes holds the HTTP
 * status when ResCode is 0, and -1 otherwise or when the reply cannot be parsed. When the status
 * is not 200 and the parsed body code is 2, it calls publishProgress. It returns the HTTP status
 * as text, or null if anything else throws.
 */
package it.gread.installer.shell.RestConsumer;

import android.app.Activity;
import android.content.res.Resources;
import android.os.AsyncTask;

import mellebex.benincaInstaller.R;

import it.gread.installer.mybeninca.Pojo.Response;
import it.gread.installer.shell.Utils.ConstantsGlobal;
import it.gread.installer.shell.Utils.Functions;
import it.gread.installer.shell.Utils.SavePreferences;

import org.json.JSONObject;

public class AsyncRestAddHub extends AsyncTask<String,Integer, String> {
    private boolean loginOk = false;
    private int codRes = -1;
    /**
     * Being static, this field is shared by all instances and overwritten on each run.
     */
    private static SavePreferences pref;
    Response response;
    private Resources res;

    private String serialHub;

    private Activity activity;

    public AsyncRestAddHub(Activity activity) {
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
    }


    @Override
    protected String doInBackground(String[] arg0) {
        try {
            String url = arg0[0];
            String body = arg0[1];
            serialHub = arg0[2];
            response = null;
            res = activity.getResources();
            pref = new SavePreferences(activity, activity.getString(R.string.PrefsName));

            String token = "";
            if (ConstantsGlobal.token != null &&  !ConstantsGlobal.token.isEmpty()) {
                token = Functions.calcNewToken(pref, res);
            }
            else
                token = "YOUR_API_TOKEN";



            response = WebClientDevWrapper.getNewHttpClient(activity, url, body, "POST", token, ConstantsGlobal.user, 13,240000);

            try {
                // Any failure here, such as a null response or a payload that is not JSON, falls
                // to the catch and leaves codRes at -1.
                codRes = response.getHttpCode();
                String responseString = response.getHttpResponsePayload();
                JSONObject responseObj = new JSONObject(responseString);
                if (responseObj.getInt("ResCode") == 0) { //se incluso correttamente
                    codRes = response.getHttpCode();
                } else {
                    codRes = -1;
                }
            } catch (Exception e) {
                codRes = -1;
            }

            if (response.getHttpCode() == 200) {
                response.getOutputBody();
            } else {
                if (response.getOutputBody() != null) {
                    if (response.getOutputBody().getCode() == 2) {
                        publishProgress();
                    }
                }
            }
        }catch (Exception e){
            return null;
        }

        return String.valueOf(response.getHttpCode());
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
    }

    @Override
    protected void onPostExecute(String s) {

    }

}
