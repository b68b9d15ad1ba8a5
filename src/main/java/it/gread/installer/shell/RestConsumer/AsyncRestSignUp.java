/*
 * Sends either a sign-up request or a profile update on a worker thread, chosen by the public
 * isinfo flag, and reacts to the code the server returns. The caller sets isinfo and fromlogin
 * after construction and before execute. A sign-up uses the fixed key and no user. A profile
 * update refreshes the token through Functions.calcNewToken when one is held and sends
 * ConstantsGlobal.user. On code 0 a profile update copies the edited fields into
 * Constants.infouser, and when fromlogin is set it also opens Products, sends one pending log,
 * starts the firmware download and closes the screen.
 */
package it.gread.installer.shell.RestConsumer;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;

import mellebex.benincaInstaller.R;

import it.gread.installer.mybeninca.Pojo.LogsObj;
import it.gread.installer.mybeninca.Pojo.Response;
import it.gread.installer.mybeninca.Pojo.User;
import it.gread.installer.mybeninca.Utils.Constants;
import it.gread.installer.shell.Activity.InfoUtenteActivity;
import it.gread.installer.shell.Activity.Products;
import it.gread.installer.shell.Database.SqliteDelegate;
import it.gread.installer.shell.Utils.ConstantsGlobal;
import it.gread.installer.shell.Utils.Functions;
import it.gread.installer.shell.Utils.SavePreferences;

public class AsyncRestSignUp extends AsyncTask<String, Void, String>
{
    private Resources res;
    private Activity activity;
    /**
     * Stays -1 when the response is not HTTP 200 or the body cannot be read, which shows the
     * resCodeError toast.
     */
    private int resCode = -1;
    public boolean isinfo,fromlogin;
    public AsyncRestSignUp(Activity activity)
    {
        this.activity = activity;
        this.isinfo = false;
        fromlogin=false;
    }

    @Override
    protected String doInBackground(String[] params)
    {
        res=activity.getResources();
        String url=params[0];
        String payload=params[1];
        String method=params[2];
        SavePreferences pref = new SavePreferences(activity, activity.getString(R.string.PrefsName));
        String cuser=null;
        // The fixed key string is the default. It is replaced only for a profile update while a
        // non-empty token is held.
        String ctoken="YOUR_API_KEY";
        if (isinfo){
            if(ConstantsGlobal.token!=null&&!ConstantsGlobal.token.isEmpty())
                ctoken=Functions.calcNewToken(pref,res);
            cuser=ConstantsGlobal.user;
        }
        // The request runs synchronously here, and the HTTP code is returned even though
        // onPostExecute does not read it.
        Response tmp=WebClientDevWrapper.getNewHttpClient(activity,url,payload, method, ctoken,  cuser,0,0);
        if (tmp.getHttpCode()==200){
            try {
                this.resCode = tmp.getOutputBody().getCode();
            }
            catch (Exception e){
                this.resCode=-1;
            }
        }
        return String.valueOf(tmp.getHttpCode());
    }

    @Override
    protected void onPostExecute(String result)
    {
        activity.findViewById(R.id.loadingPanel).setVisibility(View.GONE);
        if(resCode==0){
            if (isinfo) {
                Toast.makeText(activity, res.getString(R.string.profilo_msg_save), Toast.LENGTH_LONG).show();
                // The cast requires the launching activity to be an InfoUtenteActivity whenever
                // isinfo is true, and otherwise throws ClassCastException.
                User user=((InfoUtenteActivity)activity).user;
                Constants.infouser.setCountry(user.getCountry());
                Constants.infouser.setPostalCode(user.getPostalCode());
                Constants.infouser.setCompany(user.getCompany());
                Constants.infouser.setVAT(user.getVAT());
                Constants.infouser.setName(user.getName());
                Constants.infouser.setSurname(user.getSurname());
                Constants.infouser.setJob(user.getJob());
                Constants.infouser.setCompanyAddress(user.getCompanyAddress());
                Constants.infouser.setCity(user.getCity());
                Constants.infouser.setPhone(user.getPhone());
                // Company type and role are parsed from their text form, so a non-numeric value
                // throws NumberFormatException before the navigation below.
                Constants.infouser.setCompanyType(Integer.parseInt(user.getCompanyType().toString()));
                Constants.infouser.setCompanyRole(Integer.parseInt(user.getCompanyRole().toString()));
                if (fromlogin){
                    fromlogin=false;
                    isinfo=false;
                    Intent intent = new Intent(activity,Products.class);
                    // FLAG_ACTIVITY_CLEAR_TOP clears the activities above an existing Products
                    // instance in the back stack.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    activity.startActivity(intent);
                    SqliteDelegate sql=new SqliteDelegate(activity.getBaseContext());

                    //Invio i log marcati
                    String payload,url;
                    AsyncRestAddLog taskAddLog = new AsyncRestAddLog(activity);
                    LogsObj log =null;
                    log = sql.getLogFIFO();
                    // Only one pending log is sent. The firmware download below starts whether or
                    // not a log was pending, unlike in AsyncRestLogin.
                    if(log!=null){
                        payload=new Gson().toJson(log);
                        url= res.getString(R.string.uriWebService) + res.getString(R.string.uri_AddLogHub);
                        taskAddLog.execute(url,payload,log.getId());
                    }
                    ThreadDowloadFirmWare t=new ThreadDowloadFirmWare(activity,activity.getResources().getString(R.string.uriWebService)+res.getString(R.string.uri_FW));
                    try {
                        t.start();
                    }
                    catch (Exception ex){}
                    activity.finish();
                }


            }
            else {
                // A successful sign-up only shows the check-email message and closes the screen,
                // without logging in.
                Toast.makeText(activity, res.getString(R.string.checkEmail), Toast.LENGTH_LONG).show();
                activity.finish();
            }

        }else
        if (resCode == 8){

        }else
        if (resCode==-1){
            Toast.makeText(activity, res.getString(R.string.resCodeError),
                    Toast.LENGTH_LONG).show();
        }
    }
}
