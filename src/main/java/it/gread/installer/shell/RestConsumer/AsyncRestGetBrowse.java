/*
 * Fetches a listing with strings = {url, httpMethod, title, nodenum} and opens
 * DocumentazioneActivity with the raw payload. The request is sent with an empty token and no
 * body. Four failure cases stop before the activity starts: no response, a status other than 200,
 * a null payload and an empty payload. Each hides the loading panel on the UI thread and shows the
 * same error toast. On success the Response is returned; on failure the result is null.
 */
package it.gread.installer.shell.RestConsumer;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.view.View;

import mellebex.benincaInstaller.R;

import it.gread.installer.mybeninca.Activity.DocumentazioneActivity;
import it.gread.installer.mybeninca.Pojo.Response;
import it.gread.installer.shell.Activity.Products;
import it.gread.installer.shell.Utils.ConstantsGlobal;
import it.gread.installer.shell.Utils.Functions;
import it.gread.installer.shell.Utils.SavePreferences;

public class AsyncRestGetBrowse extends AsyncTask<String,Void ,Response> {

    private Resources res;


    private Activity activity;
    /**
     * Being static, this field is shared by all instances and reassigned on each run.
     */
    private static SavePreferences pref;

    public AsyncRestGetBrowse(Activity activity) {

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


        response = WebClientDevWrapper.getNewHttpClient(activity, url, null, httpMethod, token, ConstantsGlobal.user, 7,0);


        Intent intent = new Intent(activity, DocumentazioneActivity.class);

        // The checks run in this order so that each guards the next: the null response test comes
        // before getHttpCode, and the null payload test before isEmpty.
        if (response == null) {
            activity.runOnUiThread(new Runnable() {
                public void run() {

                    // The panel id depends on the host: a Products activity uses loadingPanel and
                    // any other uses ad_loadingPanel. runOnUiThread is needed because views cannot
                    // be changed from doInBackground.
                    if(AsyncRestGetBrowse.this.activity instanceof Products)
                        AsyncRestGetBrowse.this.activity.findViewById(R.id.loadingPanel).setVisibility(View.GONE);
                    else
                        AsyncRestGetBrowse.this.activity.findViewById(R.id.ad_loadingPanel).setVisibility(View.GONE);
                }});
            Functions.sendToastError(activity,activity.getResources().getString(R.string.prodotti_ErroreGetFTPNode));

            return  null;
        }else if(response.getHttpCode() != 200){
            activity.runOnUiThread(new Runnable() {
                public void run() {

                    if(AsyncRestGetBrowse.this.activity instanceof Products)
                        AsyncRestGetBrowse.this.activity.findViewById(R.id.loadingPanel).setVisibility(View.GONE);
                    else
                        AsyncRestGetBrowse.this.activity.findViewById(R.id.ad_loadingPanel).setVisibility(View.GONE);
                }});
            Functions.sendToastError(activity,activity.getResources().getString(R.string.prodotti_ErroreGetFTPNode));
            return null;
        }else if (response.getHttpResponsePayload() == null){
            activity.runOnUiThread(new Runnable() {
                public void run() {

                    if(AsyncRestGetBrowse.this.activity instanceof Products)
                        AsyncRestGetBrowse.this.activity.findViewById(R.id.loadingPanel).setVisibility(View.GONE);
                    else
                        AsyncRestGetBrowse.this.activity.findViewById(R.id.ad_loadingPanel).setVisibility(View.GONE);
                }});
            Functions.sendToastError(activity,activity.getResources().getString(R.string.prodotti_ErroreGetFTPNode));


            return  null;
        }else if (response.getHttpResponsePayload().isEmpty()){
            activity.runOnUiThread(new Runnable() {
                public void run() {

                    if(AsyncRestGetBrowse.this.activity instanceof Products)
                        AsyncRestGetBrowse.this.activity.findViewById(R.id.loadingPanel).setVisibility(View.GONE);
                    else
                        AsyncRestGetBrowse.this.activity.findViewById(R.id.ad_loadingPanel).setVisibility(View.GONE);
                }});
            Functions.sendToastError(activity,activity.getResources().getString(R.string.prodotti_ErroreGetFTPNode));
            return  null;
        }


        intent.putExtra("title", strings[2]);
        intent.putExtra("nodenum", strings[3]);
        // The whole payload string is passed as an extra under the key "responce" and is not
        // parsed here.
        intent.putExtra("responce", response.getHttpResponsePayload());
        activity.startActivity(intent);

        // Non-null only when the activity was started.
        return response;
    }
}
