/*
 * Runs a login request on a worker thread and then sends the user on according to the result code
 * the server returns. doInBackground shows the loading panel, reads six positional string
 * parameters and calls WebClientDevWrapper. On HTTP 200 it copies the token, user id, country,
 * headquarter, installer data, redirect flag and wait time into ConstantsGlobal, Constants, saved
 * preferences and its own fields. onPostExecute hides the panel and branches on codRes. Code 0
 * opens a profile dialog or the Products screen, 6 opens ChangePwd, 10 and 11 offer the GDPR
 * screen, and most other codes show a toast.
 */
package it.gread.installer.shell.RestConsumer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import mellebex.benincaInstaller.R;

import it.gread.installer.mybeninca.Activity.GDPRActivity;
import it.gread.installer.mybeninca.Pojo.LogsObj;
import it.gread.installer.mybeninca.Pojo.Response;
import it.gread.installer.mybeninca.Utils.Constants;
import it.gread.installer.shell.Activity.ChangePwd;
import it.gread.installer.shell.Activity.InfoUtenteActivity;
import it.gread.installer.shell.Activity.Products;
import it.gread.installer.shell.Activity.Signup;
import it.gread.installer.shell.Database.SqliteDelegate;
import it.gread.installer.shell.Utils.ConstantsGlobal;
import it.gread.installer.shell.Utils.Functions;
import it.gread.installer.shell.Utils.SavePreferences;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;

public class AsyncRestLogin extends AsyncTask<String, Void, String>
{
    private Resources res;
    private Activity activity;
    /**
     * Set true for result codes 0 and 6. Any non-200 response leaves it false.
     */
    private boolean loginOk = false;
    /**
     * Starts at -1 and only changes on HTTP 200, so a failed request reaches the -1 branch of
     * onPostExecute and shows the generic login error.
     */
    private int codRes = -1;
    private int idUtente = -1;
    /**
     * Static, but rebuilt on each doInBackground call from the activity and the PrefsName string.
     */
    private static SavePreferences pref;
    /**
     * usr, oldPwd and oldUsr come from the parameters and are only used later in onPostExecute,
     * for the code 0, 6, 10 and 11 branches.
     */
    private String usr,oldPwd,oldUsr,payload;
    String url;
    /**
     * Set from the login body. When true, a code 0 login shows the profile dialog instead of
     * opening Products.
     */
    boolean isToredirect=false;
    /**
     * Server-supplied wait, read only by the code 13 branch.
     */
    double minToWait;
    public AsyncRestLogin(Activity activity)
    {
        this.activity = activity;
    }

    @Override
    protected String doInBackground(String[] params)
    {
        // doInBackground runs off the UI thread, so the loading panel can only be shown by posting
        // back to the activity's UI thread.
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                activity.findViewById(R.id.loadingPanel).setVisibility( View.VISIBLE);

            }
        });
        // Parameter order is url, payload, method, oldPwd, oldUsr, usr. Passing fewer than six
        // values throws ArrayIndexOutOfBoundsException before the request is made.
        this.url=params[0];
        this.payload=params[1];
        String method=params[2];
        this.oldPwd=params[3];
        this.oldUsr=params[4];
        this.usr=params[5];
        res=activity.getResources();
        pref = new SavePreferences(activity, activity.getString(R.string.PrefsName));
        // The request runs synchronously on this worker thread. It passes the fixed key string and
        // no user, and the returned Response carries both the HTTP code and the parsed login body.
        Response tmp=WebClientDevWrapper.getNewHttpClient(activity,url,payload, method, "YOUR_API_KEY",  null,0,0);
        if (tmp.getHttpCode()==200){
            // Codes 0 and 6 both count as a successful login. Code 6 is routed to ChangePwd below
            // instead of Products.
            if((tmp.getOutBodyLogin().getResCode()==0)||(tmp.getOutBodyLogin().getResCode()==6))
                this.loginOk=true;

            this.codRes=tmp.getOutBodyLogin().getResCode();
            this.idUtente=tmp.getOutBodyLogin().getId();
            // The token is held globally and also persisted together with the current time in
            // epoch milliseconds, stored as a decimal string.
            ConstantsGlobal.token=tmp.getOutBodyLogin().getToken();
            pref.save("TOKENVALUE", ConstantsGlobal.token);
            pref.save("TOKENDATE",String.valueOf(new Date(System.currentTimeMillis()).getTime()));
            ConstantsGlobal.userId=tmp.getOutBodyLogin().getId();
            pref.save("USERID", ConstantsGlobal.userId);

            // Country and headquarter are read inside their own try, so an exception here leaves
            // the earlier global values in place and does not stop the remaining fields from being
            // read.
            try {
                ConstantsGlobal.country=tmp.getOutBodyLogin().getCountry();
                ConstantsGlobal.sede=tmp.getOutBodyLogin().getHeadquarter();
            }catch (Exception e){

            }
            try {
                isToredirect=tmp.getOutBodyLogin().isToRedirect();
            }catch (Exception e){

            }

            // The installer profile goes into Constants.infouser. AsyncRestSignUp later updates
            // this same object after a profile save.
            try {
                Constants.infouser=tmp.getOutBodyLogin().getInstaller();
            }catch (Exception e){

            }


            // Unlike the fields above, this read is not guarded.
            minToWait=tmp.getOutBodyLogin().getMinToWait();
        }else
            loginOk=false;


        // The HTTP status is returned as text, for example "200". The outcome that matters travels
        // through the fields set above.
        return String.valueOf(tmp.getHttpCode());
    }

    @Override
    protected void onPostExecute(String result)
    {
        // The panel is hidden before any branch runs, so it disappears on every result code.
        activity.findViewById(R.id.loadingPanel).setVisibility(View.GONE);
        // Only code 0 takes this path. Code 6 also sets loginOk, but it goes to the
        // password-change branch.
        if(codRes==0){
            ConstantsGlobal.user=usr;
            // Keeps the literal text "null" if hashing throws, so ConstantsGlobal.cUser is always
            // assigned.
            String cUser = "null";
            try {
                // Hashes the UTF-8 bytes of the username with SHA-256 and turns the 32-byte digest
                // into hex text with Functions.bytesToHex.
                MessageDigest digest = MessageDigest.getInstance("SHA-256");
                digest.update(ConstantsGlobal.user.getBytes("UTF-8"));
                cUser = Functions.bytesToHex(digest.digest());
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            ConstantsGlobal.cUser=cUser;
            // The server asked for the profile to be completed. The dialog offers
            // InfoUtenteActivity, and in this branch Products is not opened and no logs or
            // firmware are sent.
            if (isToredirect) {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
                Typeface typeface2 = Typeface.createFromAsset(activity.getAssets(), "fonts/AvenirNextBold.ttf");
                Typeface typeface = Typeface.createFromAsset(activity.getAssets(), "fonts/AvenirNextRegular.ttf");

                TextView title = new TextView(activity);
                title.setText(res.getString(R.string.profilo_title_emptyField));
                title.setTypeface(typeface2);
                title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                // Padding values are in pixels, while the text size above is in scaled sp units.
                title.setPadding(60, 20, 0, 10);

                title.setTextColor(res.getColor(R.color.btn_text_black));
                dialogBuilder.setCustomTitle(title);

                dialogBuilder.setMessage(res.getString(R.string.profilo_text_emptyField));
                dialogBuilder.setPositiveButton(res.getString(R.string.profilo_emptyField_Procedi), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {


                        Intent intent = new Intent(activity, InfoUtenteActivity.class);
                        // Opens the profile screen with the boolean extra fromlogin set to true.
                        intent.putExtra("fromlogin",true);
                        activity.startActivity(intent);
                    }
                });
                // The negative button does nothing beyond the default dialog dismissal.
                dialogBuilder.setNegativeButton(res.getString(R.string.profilo_emptyField_Annulla)
                        , new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });

                AlertDialog b = dialogBuilder.create();
                b.show();

                // Fonts are applied only after show(), because the message and button views are
                // looked up in the shown dialog's window. Any failure is ignored and the dialog
                // keeps its default fonts.
                TextView myTextViewM = null;
                Button btnk = null;
                Button btnc = null;
                try {
                    myTextViewM = (TextView) b.getWindow().findViewById(android.R.id.message);
                    btnk = (Button) b.getWindow().findViewById(android.R.id.button1);
                    btnc = (Button) b.getWindow().findViewById(android.R.id.button2);
                    myTextViewM.setTypeface(typeface);
                    btnk.setTypeface(typeface);
                    btnc.setTypeface(typeface);
                } catch (Exception e) {

                }

            }else {
                // Products is started first. The log upload or firmware download below then runs
                // from this activity in the background.
                activity.startActivity(new Intent(activity, Products.class));
                SqliteDelegate sql=new SqliteDelegate(activity.getBaseContext());

                //Invio i log marcati
                String payload;
                String url;
                AsyncRestAddLog taskAddLog = new AsyncRestAddLog(activity);
                LogsObj log =null;
                // getLogFIFO yields one stored log entry or null. Only that one entry is sent
                // here.
                log=sql.getLogFIFO();
                if(log==null){
                        /*Se non c'è niente nel LOG procedo con il download del FW*/
                    if(this.url.equals(res.getString(R.string.uriWebService)+res.getString(R.string.uri_Login))){
                        ThreadDowloadFirmWare t=new ThreadDowloadFirmWare(activity,activity.getResources().getString(R.string.uriWebService)+res.getString(R.string.uri_FW));
                        try {
                            t.start();
                        }
                        catch (Exception ex){
                        }
                    }

                }else {
                    // The log is sent as Gson JSON to the AddLogHub endpoint, with its id as the
                    // third task parameter.
                    payload=new Gson().toJson(log);
                    url=res.getString(R.string.uriWebService) + res.getString(R.string.uri_AddLogHub);
                    taskAddLog.execute(url,payload,log.getId());
                }
            }
        }
        else
        if (codRes==1){
            // Codes 1 and 4 show the same userNotFound message, and codes 2 and 7 both show
            // userToConfirm.
            Toast.makeText(activity,res.getString(R.string.userNotFound),Toast.LENGTH_SHORT ).show();
        }else
        if (codRes==2)
            Toast.makeText(activity,res.getString(R.string.userToConfirm),Toast.LENGTH_SHORT ).show();
        else
        if (codRes==3)
            Toast.makeText(activity,res.getString(R.string.userBlocked),Toast.LENGTH_SHORT ).show();
        else
        if (codRes==4)
            Toast.makeText(activity,res.getString(R.string.userNotFound),Toast.LENGTH_SHORT ).show();
        else
        if (codRes==5){
            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    switch (which){
                        case DialogInterface.BUTTON_POSITIVE:
                            AsyncRestChangeDevId taskChangeDevId = new AsyncRestChangeDevId(activity);
                            taskChangeDevId.execute(res.getString(R.string.uriWebService) + res.getString(R.string.uri_ChangeDevId), payload , "POST",null);
                            break;
                        case DialogInterface.BUTTON_NEGATIVE:
                            break;
                    }
                }
            };
        }else
        if (codRes==6){
            // Passes the username and password entered at login to ChangePwd as OLD_USR and
            // OLD_PWD.
            activity.startActivity(new Intent(activity, ChangePwd.class)
                    .putExtra("OLD_PWD",oldPwd)
                    .putExtra("OLD_USR",oldUsr));
        }else
        if (codRes==7)
            Toast.makeText(activity,res.getString(R.string.userToConfirm),Toast.LENGTH_SHORT ).show();
        else
        if(codRes==10){

            // Code 10 asks the user whether to review the new conditions. Only the positive button
            // acts, and both buttons share this listener.
            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    //Yes button clicked
                    if(which==DialogInterface.BUTTON_POSITIVE) {
                        // The new thread does nothing but post back to the UI thread, so the flag
                        // resets and startActivity run on the UI thread.
                        new Thread(new Runnable() {
                            public void run() {
                                activity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        // All six Signup consent flags are cleared before
                                        // GDPRActivity opens, so they must be given again there.
                                        Signup.TOU=false;
                                        Signup.PRIVACY=false;
                                        Signup.PARTNER=false;
                                        Signup.PROFILING=false;
                                        Signup.NEWSLETTER=false;
                                        Signup.MARKETING=false;

                                        Intent infor=new Intent(activity,GDPRActivity.class);
                                        infor.putExtra("fromlogin",true);
                                        // The username typed at login (oldUsr) is passed, not the
                                        // usr parameter.
                                        infor.putExtra("username",oldUsr);
                                        activity.startActivity(infor);

                                    }
                                });

                            }
                        }).start();
                    }
                }
            };

            AlertDialog sd=new AlertDialog.Builder(activity)
                    .setMessage(activity.getResources().getString(R.string.GDPR_newCond))
                    .setPositiveButton(activity.getResources().getString(R.string.diagnostica_LogsAttenzioneYes),dialogClickListener)
                    .setNegativeButton(activity.getResources().getString(R.string.diagnostica_LogsAttenzioneNo),dialogClickListener).show();

            // The message font is set after show(), since the message view is looked up in the
            // shown dialog.
            TextView messageText = (TextView)sd.findViewById(android.R.id.message);
            messageText.setTypeface( Typeface.createFromAsset(activity.getAssets(), "fonts/AvenirNextRegular.ttf"));

        }else
        if(codRes==11){
            // Code 11 follows the same steps as code 10 and differs only in showing the
            // GDPR_expired message.
            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    //Yes button clicked
                    if(which==DialogInterface.BUTTON_POSITIVE) {
                        new Thread(new Runnable() {
                            public void run() {
                                activity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        Signup.TOU=false;
                                        Signup.PRIVACY=false;
                                        Signup.PARTNER=false;
                                        Signup.PROFILING=false;
                                        Signup.NEWSLETTER=false;
                                        Signup.MARKETING=false;

                                        Intent infor=new Intent(activity,GDPRActivity.class);
                                        infor.putExtra("fromlogin",true);
                                        infor.putExtra("username",oldUsr);
                                        activity.startActivity(infor);

                                    }
                                });

                            }
                        }).start();
                    }
                }
            };
            AlertDialog sd=new AlertDialog.Builder(activity)
                    .setMessage(activity.getResources().getString(R.string.GDPR_expired))
                    .setPositiveButton(activity.getResources().getString(R.string.diagnostica_LogsAttenzioneYes),dialogClickListener)
                    .setNegativeButton(activity.getResources().getString(R.string.diagnostica_LogsAttenzioneNo),dialogClickListener).show();
            TextView messageText = (TextView)sd.findViewById(android.R.id.message);
            messageText.setTypeface( Typeface.createFromAsset(activity.getAssets(), "fonts/AvenirNextRegular.ttf"));
        }else
         if (codRes==12)
        {
            // Code 12 shows the aggiornareapp message through Functions.sendToastError.
            Functions.sendToastError(activity, res.getString(R.string.aggiornareapp));
        }
        else
        if (codRes==13) {
            // Code 13 picks the minutes message, or the hours message when the wait is over 60
            // minutes, and formats the wait into it as a whole number.
            String msgres = activity.getResources().getString(R.string.login_wait_minutes);
                double timeToWait = minToWait;
                if (minToWait > 60) {
                    timeToWait = minToWait / 60;
                    msgres = activity.getResources().getString(R.string.login_wait_hours);
                }
                // Truncates, then adds 1. For example, 90 minutes becomes 1.5 hours, which gives 2
                // hours, 30 minutes gives 31 minutes, and exactly 60 stays in minutes and gives
                // 61.
                int intTimeToW = ((int) timeToWait) + 1;
            Functions.sendToastError(activity, String.format(msgres,intTimeToW+""));

        }
        else
        if (codRes==-1)
            Functions.sendToastError(activity, res.getString(R.string.login_message_errorlogin));
    }
}
