/*
 * Runs the sign-in screen. On start it fills the fields from the PrefsName preferences. A tap on
 * the sign-in view checks the email and a non-empty password, encrypts the password with a key
 * built from ConstantsGlobal.android_id, and posts a Gson-serialised LoginPojo through
 * AsyncRestLogin. The remember-me checkbox decides whether the password is kept in preferences.
 * The forgot link opens a dialog that posts a LoginPojo with an empty password through
 * AsyncRestForgotPwd. ConstantsGlobal.android_id has to be set before a sign-in; SplashScreen sets
 * it, and restartApp sends the user back there when encryption fails.
 */
package it.gread.installer.shell.Activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.app.ActivityCompat;

import com.google.gson.Gson;

import mellebex.benincaInstaller.R;

import it.gread.installer.mybeninca.Activity.BaseActivity;
import it.gread.installer.mybeninca.Activity.YouTubePalyerActivity;
import it.gread.installer.mybeninca.Activity.pdfReaderActivity;
import it.gread.installer.mybeninca.Utils.Constants;
import it.gread.installer.shell.Pojo.LoginPojo;
import it.gread.installer.shell.RestConsumer.AsyncRestForgotPwd;
import it.gread.installer.shell.RestConsumer.AsyncRestLogin;
import it.gread.installer.shell.Utils.AESAlgorithm;
import it.gread.installer.shell.Utils.AESCrypt;
import it.gread.installer.shell.Utils.ConstantsGlobal;
import it.gread.installer.shell.Utils.SavePreferences;
import it.gread.installer.shell.Utils.Validation;

import java.io.File;
import java.util.Calendar;

public class Login extends BaseActivity {

    TextView lin, sup, iconEmail, iconPwd, lblNewUSer;
    TextView forgot, txvRemember;
    EditText usrusr;
    EditText pswd;
    boolean nor = false;
    /**
     * Static, and rebuilt in both onCreate and onResume over the same PrefsName store, so every
     * read and write in this class goes through the latest instance.
     */
    private static SavePreferences pref;

    CheckBox chB_remember;

    View.OnClickListener signupClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(Login.this, Signup.class);
            startActivity(intent);
        }
    };

    View.OnClickListener loginClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The demo flag is cleared on every sign-in attempt, even one that fails validation.
            ConstantsGlobal.demo = false;
            String user = usrusr.getText().toString();
            String password = pswd.getText().toString();
            boolean emailIsValid = Validation.isValidEmail(user);
            boolean passIsUpdated = !password.isEmpty();

            // The two checks are independent, so an invalid email and an empty password are
            // flagged at the same time. The request goes out only when both pass.
            if (!emailIsValid) {
                String message = res.getString(R.string.errorUser);
                usrusr.setError(message);

            }
            if (!passIsUpdated) {
                String message = res.getString(R.string.errorEmpty);
                pswd.setError(message);
            }
            if (emailIsValid && passIsUpdated) {
                LoginPojo pojoLogin = new LoginPojo();
                try {
                    // The key is the first eight characters of android_id followed by a fixed
                    // suffix. substring throws if android_id is null or shorter than eight
                    // characters. That, or any AESCrypt failure, is caught here, the process
                    // restarts through restartApp, and the return keeps the request from being
                    // sent.
                    pojoLogin.setPwd(new AESCrypt(ConstantsGlobal.android_id.substring(0, 8) + "KEY_PART").encrypt(password));
                } catch (Exception e) {
                    restartApp();
                    return;
                }

                pojoLogin.setUser(user);
                pojoLogin.setDeviceId(ConstantsGlobal.android_id);

                Gson gson = new Gson();
                String postMsg = gson.toJson(pojoLogin);

                AsyncRestLogin asyncTask = new AsyncRestLogin(activity);
                // The slots are the endpoint URL, the JSON body, the HTTP method, the plain
                // password, and then the user twice, in slots 4 and 5.
                String[] params = new String[6];
                params[0] = res.getString(R.string.uriWebService) + res.getString(R.string.uri_Login);
                params[1] = postMsg;
                params[2] = "POST";
                params[3] = password;
                params[4] = user;
                params[5] = user;
                asyncTask.execute(params);

                // The user, and the password only when remember-me is set, are saved as soon as the
                // request starts, before any reply arrives. The password uses a different cipher
                // keyed on the full device id, which onCreate and onResume decrypt.
                pref.save(res.getString(R.string.user), user);

                if (chB_remember.isChecked()) {
                    pref.save(res.getString(R.string.password), AESAlgorithm.Encrypt(ConstantsGlobal.android_id, password));
                    pref.save(res.getString(R.string.rememberme), true);

                } else {
                    pref.save(res.getString(R.string.password), "");
                    pref.save(res.getString(R.string.rememberme), false);

                }
                // This is the default shared preferences, not the PrefsName store that pref writes
                // to.
                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);

                Calendar today = Calendar.getInstance();
                // Each part of the date is compared on its own, so the test passes if year, month
                // (zero-based, as Calendar returns it) or day of month is greater than its stored
                // value. For example, a stored day of 10 and today being the 12th passes even when
                // the month is unchanged. With nothing stored, the -1 defaults make it pass.
                if (today.get(today.YEAR) > sharedPref.getInt("pdf_anno", -1)
                        || (today.get(today.MONTH) > sharedPref.getInt("pdf_mese", -1))
                        || (today.get(today.DAY_OF_MONTH) > sharedPref.getInt("pdf_giorno", -1))) {

                    // The argument is ignored; the work runs off the UI thread.
                    new DeleteFile().execute("");

                }

            }
        }
    };
    /**
     * Assigned in onCreate before any listener is attached, so click handlers can use it freely.
     */
    Resources res;
    TextView backicon;
    Activity activity;
    View.OnClickListener forgotClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            confirmEmail();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Kept so the listeners, the dialog and DeleteFile can reach the activity context.
        activity = this;
        Constants.actFroBrodcastReceiver = this;
        ConstantsGlobal.demo = false;
        pref = new SavePreferences(this, getString(R.string.PrefsName));
        res = getResources();
        // Must run before the preference restore below, because it binds usrusr, pswd and
        // chB_remember.
        setUpGui();

        String user = pref.getString(res.getString(R.string.user));

        String password = "";
        try {
            // If decryption throws, for example because nothing is stored, the password field
            // stays empty.
            password = AESAlgorithm.Decrypt(ConstantsGlobal.android_id, pref.getString(res.getString(R.string.password)));
        } catch (Exception e) {

        }

        // Only when remember-me is set are USERID and the user name copied into ConstantsGlobal.
        // onResume runs right after and rewrites these fields; with remember-me off it clears
        // them.
        if (pref.getBoolean(res.getString(R.string.rememberme))) {

            ConstantsGlobal.userId = pref.getInt("USERID");
            ConstantsGlobal.user = user;
            usrusr.setText(user);
            pswd.setText(password);
            chB_remember.setChecked(true);

        } else {
            usrusr.setText(user);
            pswd.setText(password);
        }
        // Request code 1. This class handles no permission result.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);

        sup.setOnClickListener(signupClick);
        lin.setOnClickListener(loginClick);
        forgot.setOnClickListener(forgotClick);

    }

    @Override
    public void onBackPressed() {
        // Ends the whole process instead of just finishing this activity.
        System.exit(0);
    }

    /**
     * Public, with a single View parameter: the signature a layout onClick attribute needs.
     */
    public void btnpdf(View v) {
        Intent intent = new Intent(this, pdfReaderActivity.class);
        startActivity(intent);
    }

    public void btnyout(View v) {
        Intent intent = new Intent(this, YouTubePalyerActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears the six static Signup flags, so choices from an earlier visit to Signup don't
        // carry over.
        Signup.MARKETING = false;
        Signup.NEWSLETTER = false;
        Signup.PROFILING = false;
        Signup.PARTNER = false;
        Signup.TOU = false;
        Signup.PRIVACY = false;
        pref = new SavePreferences(this, getString(R.string.PrefsName));

        // Runs again every time the screen returns to the foreground, so the fields always match
        // the stored remember-me state.
        if (pref.getBoolean(res.getString(R.string.rememberme))) {

            String user = pref.getString(res.getString(R.string.user));

            String password = "";
            try {
                password = AESAlgorithm.Decrypt(ConstantsGlobal.android_id, pref.getString(res.getString(R.string.password)));
            } catch (Exception e) {

            }

            ConstantsGlobal.userId = pref.getInt("USERID");
            ConstantsGlobal.user = user;
            usrusr.setText(user);
            pswd.setText(password);
            chB_remember.setChecked(true);

        } else {
            usrusr.setText("");
            pswd.setText("");
        }
        // Hides the loading panel every time the screen is resumed.
        findViewById(R.id.loadingPanel).setVisibility(View.GONE);
    }

    /**
     * Builds and shows the forgot-password dialog. OK checks the typed address and sends a reset
     * request; Close only cancels.
     */
    private void confirmEmail() {

        LayoutInflater inflater = LayoutInflater.from(activity);
        View subView = inflater.inflate(R.layout.dialog_email_confirm, null);
        AlertDialog.Builder mDialog = new AlertDialog.Builder(activity);
        mDialog.setView(subView);
        final EditText email = (EditText) subView.findViewById(R.id.etxtEmail);
        // Because the dialog is not cancelable, back and outside touches are ignored. OK always
        // dismisses it, even when the address is invalid.
        mDialog.setCancelable(false).setPositiveButton("OK",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        String user = email.getText().toString();
                        boolean emailIsValid = Validation.isValidEmail(user);
                        if (!emailIsValid) {
                            String message = res.getString(R.string.errorUser);
                            // The error appears on the main screen's user field, because the
                            // dialog is already closing.
                            usrusr.setError(message);

                        } else {
                            LoginPojo loginPojo = new LoginPojo();
                            loginPojo.setUser(user);
                            // The reset request sends an empty password, and args[3] is null where
                            // the sign-in passes the plain password.
                            loginPojo.setPwd("");
                            loginPojo.setDeviceId(ConstantsGlobal.android_id);

                            Gson gson = new Gson();
                            String postMsg = gson.toJson(loginPojo);

                            AsyncRestForgotPwd asyncTask = new AsyncRestForgotPwd(activity);
                            String[] args = new String[5];
                            args[0] = res.getString(R.string.uriWebService) + res.getString(R.string.uri_ForgotPwd);
                            args[1] = postMsg;
                            args[2] = "POST";
                            args[3] = null;
                            args[4] = user;
                            asyncTask.execute(args);
                        }
                    }
                }).setNegativeButton("Close",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).setTitle(res.getString(R.string.title_dialog_forgot));

        Typeface nameFont = Typeface.createFromAsset(getAssets(), "fonts/fontawesome-webfont.ttf");
        TextView iconEmail = (TextView) subView.findViewById(R.id.txVIconLock);
        iconEmail.setTypeface(nameFont);
        AlertDialog ad = mDialog.create();
        ad.show();
        // Applied after show() so the dialog window wraps its content.
        ad.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);

    }

    private void setUpGui() {
        ActionBar actionbar = getSupportActionBar();

        // Only the custom view is shown, which replaces the default title.
        actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionbar.setCustomView(R.layout.actionbarlogin);
        actionbar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));

        lin = (TextView) findViewById(R.id.lin);
        usrusr = (EditText) findViewById(R.id.usrusr);
        pswd = (EditText) findViewById(R.id.pswrdd);
        sup = (TextView) findViewById(R.id.sup);
        forgot = (TextView) findViewById(R.id.forgot);
        iconEmail = (TextView) findViewById(R.id.txVloginEmail);
        iconPwd = (TextView) findViewById(R.id.txVloginPwd);
        txvRemember = (TextView) findViewById(R.id.remember);
        chB_remember = (CheckBox) findViewById(R.id.chB_rememberme);
        lblNewUSer = (TextView) findViewById(R.id.lblNewUSer);

        backicon = (TextView) findViewById(R.id.back);
        backicon.setVisibility(View.INVISIBLE);
        Typeface nameFont = Typeface.createFromAsset(getAssets(), "fonts/AvenirNextRegular.ttf");
        Typeface fontBold = Typeface.createFromAsset(getAssets(), "fonts/AvenirNextBold.ttf");
        Typeface awsm = Typeface.createFromAsset(getAssets(), "fonts/fontawesome-webfont.ttf");

        lin.setTypeface(nameFont);
        sup.setTypeface(fontBold);
        forgot.setTypeface(fontBold);
        usrusr.setTypeface(nameFont);
        pswd.setTypeface(nameFont);
        txvRemember.setTypeface(nameFont);
        lblNewUSer.setTypeface(nameFont);
        iconEmail.setTypeface(awsm);
        iconPwd.setTypeface(awsm);
    }

    /**
     * Starts SplashScreen as the root of a fresh, cleared task and then kills this process. The
     * app comes back up through SplashScreen, which sets ConstantsGlobal.android_id again.
     */
    private void restartApp() {
        activity = this;
        activity.runOnUiThread(new Runnable() {
            public void run() {
                Intent nextpage = new Intent(activity, SplashScreen.class);
                nextpage.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                activity.startActivity(nextpage);
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            }
        });
    }

    /**
     * Empties the private PDFDir folder off the UI thread.
     */
    private class DeleteFile extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... files) {

            // getFileStreamPath resolves the name inside the app's private files directory.
            File directoryPDF = activity.getBaseContext().getFileStreamPath("PDFDir");
            if (directoryPDF != null && directoryPDF.exists()) {
                File[] listFiles = directoryPDF.listFiles();
                // Only direct entries are removed. A subdirectory that still has files stays,
                // because File.delete returns false on it and the result is ignored.
                for (File file : listFiles) {
                    file.delete();
                }
            }
            return null;
        }
    }

}
