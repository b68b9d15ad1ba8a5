/*
 * Sends a request with strings = {url, httpMethod}, an empty token and no body, and returns the
 * Response as received. No status or payload check is done here, so code reading the result must
 * handle a failed request itself.
 */
package it.gread.installer.shell.RestConsumer;

import android.app.Activity;
import android.content.res.Resources;
import android.os.AsyncTask;

import mellebex.benincaInstaller.R;

import it.gread.installer.mybeninca.Pojo.Response;
import it.gread.installer.shell.Utils.ConstantsGlobal;
import it.gread.installer.shell.Utils.SavePreferences;

public class AsyncRestGetNews extends AsyncTask<String,Void ,Response> {

    private Resources res;


    private Activity activity;
    /**
     * Being static, this field is shared across instances and reassigned on each run.
     */
    private static SavePreferences pref;

    public AsyncRestGetNews(Activity activity) {

        this.activity = activity;
    }


    @Override
    protected Response doInBackground(String[] strings) {

        Response response = null;

        String url = strings[0];
        String httpMethod = strings[1];

        res = activity.getResources();
        pref = new SavePreferences(activity, activity.getString(R.string.PrefsName));

        String token = "";


        response = WebClientDevWrapper.getNewHttpClient(activity, url, null, httpMethod, token, ConstantsGlobal.user, 9,0);


        return  response;
    }
}
