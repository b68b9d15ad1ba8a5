/*
 * Runs a password-reset request. In onPostExecute, on the UI thread, it turns the body code into a
 * toast and then hides loadingPanel.
 */
package it.gread.installer.shell.RestConsumer;

import android.app.Activity;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import mellebex.benincaInstaller.R;

import it.gread.installer.mybeninca.Pojo.Response;

/**
 * Requests a password reset with strings = {url, body, httpMethod, unused, user}. codRes is set from the
 * body only on HTTP 200. Any other status leaves it at -1, and no toast is shown.
 */
public class AsyncRestForgotPwd extends AsyncTask<String,Void, String>
{

    private int codRes = -1;
    private Resources res;

    private Activity activity;

    public AsyncRestForgotPwd(Activity activity) {
        this.activity = activity;
    }


    @Override
    protected String doInBackground(String[] strings) {

        String url = strings[0];
        String body = strings[1];
        String httpMethod = strings[2];
        // strings must hold at least five entries, or this index throws.
        String user = strings[4];

        res = activity.getResources();

        Response response = WebClientDevWrapper.getNewHttpClient(activity, url, body, httpMethod, "YOUR_API_TOKEN", user, 0,0);


        if (response.getHttpCode() == 200 && response.getOutputBody() != null) {
            codRes = response.getOutputBody().getCode();
        }
        return String.valueOf(response.getHttpCode());

    }

    @Override
    protected void onPostExecute(String s) {
        // Code mapping: 0 shows checkEmail and 6 shows pwdForgo, both long; 1 shows userNotFound;
        // 2, 3, 4, 5 and 7 all show userToConfirm. Any other value, including the -1 kept after a
        // failed request, shows no toast.
        if (codRes == 0) {
            Toast.makeText(activity, res.getString(R.string.checkEmail), Toast.LENGTH_LONG).show();
        }
        if (codRes == 1) {
            Toast.makeText(activity, res.getString(R.string.userNotFound), Toast.LENGTH_SHORT).show();
        }
        if (codRes == 2) {
            Toast.makeText(activity, res.getString(R.string.userToConfirm), Toast.LENGTH_SHORT).show();
        }
        if (codRes == 3) {
            Toast.makeText(activity, res.getString(R.string.userToConfirm), Toast.LENGTH_SHORT).show();
        }
        if (codRes == 4) {
            Toast.makeText(activity, res.getString(R.string.userToConfirm), Toast.LENGTH_SHORT).show();
        }
        if (codRes == 5) {
            Toast.makeText(activity, res.getString(R.string.userToConfirm), Toast.LENGTH_SHORT).show();
        }
        if (codRes == 6) {
            Toast.makeText(activity, res.getString(R.string.pwdForgo), Toast.LENGTH_LONG).show();
        }
        if (codRes == 7) {
            Toast.makeText(activity, res.getString(R.string.userToConfirm), Toast.LENGTH_SHORT).show();
        }

        // The panel is hidden last and for every code, so it is cleared whether or not a toast was
        // shown.
        activity.findViewById(R.id.loadingPanel).setVisibility(View.GONE);
    }
}
