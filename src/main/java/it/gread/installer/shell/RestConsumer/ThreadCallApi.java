/*
 * Runs one of two API calls on its own thread, chosen by cmd. CMD_DEL_USER sends a DELETE with the
 * current user and a token refreshed when one is held. It toasts the outcome and on code 0 returns
 * to Login. CMD_CHECK_IVA sends a GET with the fixed key and hands the response, or null if the
 * call threw, to Signup.resultCHeckVat. Each branch casts the activity, so it must be an
 * InfoUtenteActivity for deletion and a Signup for the VAT check.
 */
package it.gread.installer.shell.RestConsumer;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;

import mellebex.benincaInstaller.R;

import it.gread.installer.mybeninca.Pojo.Response;
import it.gread.installer.shell.Activity.InfoUtenteActivity;
import it.gread.installer.shell.Activity.Login;
import it.gread.installer.shell.Activity.Signup;
import it.gread.installer.shell.Utils.ConstantsGlobal;
import it.gread.installer.shell.Utils.Functions;
import it.gread.installer.shell.Utils.SavePreferences;

public class ThreadCallApi extends Thread{
    /**
     * Command codes are chosen by the caller and compared in run(). Any other value makes the
     * thread do nothing.
     */
    public final static int CMD_DEL_USER = 1001;
    public final static int CMD_CHECK_IVA = 1002;

    Activity activity;
    int cmd;
    String payload,url;

    public ThreadCallApi(Activity activity_, int cmd_, String payload_,String url_) {
        activity = activity_;
        cmd = cmd_;
        payload = payload_;
        url=url_;
    }

    @Override
    public void run() {
        Resources res=activity.getResources();
        SavePreferences pref = new SavePreferences(activity, activity.getString(R.string.PrefsName));
        switch (cmd){
            case CMD_DEL_USER:
                Response res1=null;
                ((InfoUtenteActivity)activity).hideLoading();
                String ctoken="YOUR_API_KEY";
                // The refreshed token replaces the fixed key only when a non-empty token is held.
                if(ConstantsGlobal.token!=null&&!ConstantsGlobal.token.isEmpty())
                    ctoken=Functions.calcNewToken(pref,res);
                res1=WebClientDevWrapper.getNewHttpClient(activity,url,payload, "DELETE", ctoken,  ConstantsGlobal.user,0,0);
                if (res1==null){
                    Functions.sendToastError(activity,res.getString(R.string.resCodeError));
                    return;
                }else{
                    // A null response, a non-200 status, a missing body, a non-zero code or an
                    // exception while reading the body all end in the same resCodeError toast.
                    if (res1.getHttpCode() !=  200){
                        Functions.sendToastError(activity,res.getString(R.string.resCodeError));
                        return;
                    }
                    try {
                        if (res1.getOutputBody() != null && res1.getOutputBody().getCode() == 0) {
                            Functions.sendToastNormal(activity, res.getString(R.string.profilo_msg_delete));
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent = new Intent(activity, Login.class);
                                    // The Login screen is opened with FLAG_ACTIVITY_CLEAR_TOP, so
                                    // the activities above an existing Login in the stack are
                                    // cleared.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    activity.startActivity(intent);

                                }
                            });
                            // Returning here skips the error toast that follows the try block.
                            return;
                        }
                    }catch (Exception ex){}
                    Functions.sendToastError(activity,res.getString(R.string.resCodeError));
                }
                break;
            case CMD_CHECK_IVA:
                res1=null;
                try {
                    res1 = WebClientDevWrapper.getNewHttpClient(activity, url, payload, "GET", "YOUR_API_KEY", null,0,0);
                }catch (Exception ex){}
                ((Signup)activity).resultCHeckVat(res1);
        }
    }
}
