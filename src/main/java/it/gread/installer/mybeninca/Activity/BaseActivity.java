/*
 * Enforces a one-hour sliding session on every resume unless the app is in demo mode. A stored
 * timestamp is refreshed while the global token was used within the last hour. Otherwise the token
 * and the hub list are cleared and the user is sent to Login. Each resume also records the
 * resuming class in a static field shared by all subclasses, and resApi is an empty hook that
 * subclasses may override.
 */
package it.gread.installer.mybeninca.Activity;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import mellebex.benincaInstaller.R;

import it.gread.installer.mybeninca.List.ExpandableListDataHubHome;
import it.gread.installer.mybeninca.Pojo.Response;
import it.gread.installer.mybeninca.Utils.UtilFunctions;
import it.gread.installer.shell.Activity.Login;
import it.gread.installer.shell.Utils.ConstantsGlobal;
import it.gread.installer.shell.Utils.Functions;
import it.gread.installer.shell.Utils.SavePreferences;

import java.util.Date;

public class BaseActivity extends AppCompatActivity {

    /**
     * Overwritten with the runtime class of whichever subclass resumed most recently.
     */
    public static Class<? extends BaseActivity> ActivityToOpen;
    private static SavePreferences pref;

    public void resApi(Response response, int method) {
    }

    @Override
    protected void onResume() {
        ActivityToOpen = this.getClass();

        if (!ConstantsGlobal.demo) {
            pref = new SavePreferences(this, getString(R.string.PrefsName));
            String tmp = pref.getString("TOKENDATE");
            // An empty stored string leaves 0, which is always older than one hour ago, so the
            // session counts as expired.
            Long oldToken = 0L;
            if (!tmp.isEmpty())
                oldToken = Long.valueOf(tmp);
            Date oneHourAgo = new Date();
            oneHourAgo.setTime(System.currentTimeMillis() - (60 * 60 * 1000));

            // Example: a timestamp saved at 10:00 with a resume at 10:40 passes and moves the
            // timestamp to 10:40; a resume at 11:50 instead falls through and ends the session.
            if (ConstantsGlobal.token != null && !ConstantsGlobal.token.equals("") && oldToken >= oneHourAgo.getTime()) {
                pref.save("TOKENDATE", String.valueOf(new Date(System.currentTimeMillis()).getTime()));
            } else {
                // The expiry toast appears only when a token actually existed; an already empty
                // token is cleared silently.
                if (ConstantsGlobal.token != null && !ConstantsGlobal.token.equals("") ) {
                    Functions.sendToastNormal(this, getResources().getString(R.string.sessioneScaduta));
                }
                ConstantsGlobal.token = "";
                ExpandableListDataHubHome.clean();
                // Login itself is skipped so it does not relaunch and finish itself; CLEAR_TOP
                // removes any activities above an existing Login.
                if (!(this instanceof Login)) {
                    UtilFunctions.netUnbinding(this);
                    Intent intent = new Intent(this, Login.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }

            }
        }
        super.onResume();
    }
}
