/*
 * Sends a request with strings = {url, body, httpMethod} and a fixed token. onPostExecute then
 * hides loadingPanel and picks a toast from the body code: 0 asks the user to check their email,
 * and -1 reports an error.
 */
package it.gread.installer.shell.RestConsumer;

import android.app.Activity;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import mellebex.benincaInstaller.R;

import it.gread.installer.mybeninca.Pojo.Response;

public class AsyncRestChangeDevId extends AsyncTask<String,Void,String> {

    private Activity activity;
    private Resources res;
    private int resCode = -1;

    public AsyncRestChangeDevId(Activity activity) {
       this.activity = activity;

    }

    @Override
    protected String doInBackground(String[] arg0) {
        res = activity.getResources();
        String url = arg0[0];
        String body = arg0[1];
        String method = arg0[2];

        Response response = WebClientDevWrapper.getNewHttpClient(activity, url, body, method, "YOUR_API_TOKEN", null, 0,0);

        // The body code is read only on a 200. Any other status, or a body that cannot be read,
        // leaves resCode at -1 and so shows the error toast.
        if (response.getHttpCode() == 200) {

            try {
                resCode = response.getOutputBody().getCode();
            } catch (Exception e) {
                resCode = -1;
            }
        }
        return String.valueOf(response.getHttpCode());
    }

    @Override
    protected void onPostExecute(String s) {
        activity.findViewById(R.id.loadingPanel).setVisibility(View.GONE);
        // Codes other than 0 and -1 show no toast; only the panel is hidden.
        if (resCode == 0) {
            Toast.makeText(activity, res.getString(R.string.checkEmail), Toast.LENGTH_LONG).show();
        }
        if (resCode == -1) {
            Toast.makeText(activity, res.getString(R.string.resCodeError), Toast.LENGTH_LONG).show();
        }


    }
}
