/*
 * Sends a check with strings = {url, body, httpMethod} and a fixed token, and returns the body
 * description, or null when there is no body. A 200 reply with body code 9 triggers
 * publishProgress, whose handler here only reads the activity's resources.
 */
package it.gread.installer.shell.RestConsumer;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.EditText;

import it.gread.installer.mybeninca.Pojo.Response;

public class AsyncRestCheckPiva extends AsyncTask<String,String,String> {

    EditText piva ;

    private Activity activity;



    public AsyncRestCheckPiva(Activity activity, EditText piva) {
        this.activity = activity;
        this.piva        = piva;

    }


    @Override
    protected String doInBackground(String[] arg0) {

        String url = arg0[0];
        String body = arg0[1];
        String method = arg0[2];

        Response response = WebClientDevWrapper.getNewHttpClient(activity, url, body, method, "YOUR_API_TOKEN", null, 0,0);
       // The body is checked for null before its code is read, so a 200 reply with no body skips
       // the progress call.
       if (response.getHttpCode() == 200 && response.getOutputBody() != null) {
           if (response.getOutputBody().getCode() == 9) {
               publishProgress();
           }
       }

        return  response.getOutputBody() != null ? response.getOutputBody().getDesc() : null;

    }

    @Override
    protected void onProgressUpdate(String... params) {
        super.onProgressUpdate();
        activity.getResources();

    }

    @Override
    protected void onPostExecute(String s) {

    }
}
