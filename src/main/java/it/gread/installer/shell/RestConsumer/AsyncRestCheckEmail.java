/*
 * Checks an email with strings = {url, body, httpMethod} and marks the EditText with an error when
 * the server answers 200 with body code 9. The task returns the body description, or null when
 * there is no body.
 */
package it.gread.installer.shell.RestConsumer;

import android.app.Activity;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.widget.EditText;

import mellebex.benincaInstaller.R;

import it.gread.installer.mybeninca.Pojo.Response;

public class AsyncRestCheckEmail extends AsyncTask<String,String,String> {

    EditText mail ;

    private Activity activity;


    public AsyncRestCheckEmail(Activity activity, EditText mail) {
        this.activity = activity;
        this.mail  = mail;
    }


    @Override
    protected String doInBackground(String[] arg0) {

        String url = arg0[0];
        String body = arg0[1];
        String method = arg0[2];

        Response response = WebClientDevWrapper.getNewHttpClient(activity, url, body, method, "YOUR_API_TOKEN", null, 0,0);


        if (response.getHttpCode() == 200) {
            // publishProgress hands off to the UI thread, where onProgressUpdate sets the error on
            // the field, since the field cannot be changed from doInBackground.
            if (response.getOutputBody() != null && response.getOutputBody().getCode() == 9)
                publishProgress();
        }

        return  response.getOutputBody() != null ? response.getOutputBody().getDesc() : null;

    }

    @Override
    protected void onProgressUpdate(String... params) {
        super.onProgressUpdate();
        Resources resources = activity.getResources();
        mail.setError(resources.getString(R.string.newhub_message_emailFounded));
    }


    @Override
    protected void onPostExecute(String s) {

    }
}
