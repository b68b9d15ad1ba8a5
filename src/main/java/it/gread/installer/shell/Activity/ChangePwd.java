/*
 * Changes an account password. It checks the form, encrypts the old and new passwords, and posts
 * them as JSON to the change-password web service with AsyncRestLogin. When the intent carries
 * OLD_PWD, the old-password and user rows are hidden, and the intent's OLD_PWD and OLD_USR values
 * are used in place of the typed ones. onCreate reads these extras once and passes them to every
 * click of the send button.
 */
package it.gread.installer.shell.Activity;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;

import mellebex.benincaInstaller.R;

import it.gread.installer.shell.Pojo.ChangePwdPojo;
import it.gread.installer.shell.RestConsumer.AsyncRestLogin;
import it.gread.installer.shell.Utils.AESAlgorithm;
import it.gread.installer.shell.Utils.AESCrypt;
import it.gread.installer.shell.Utils.ConstantsGlobal;
import it.gread.installer.shell.Utils.SavePreferences;
import it.gread.installer.shell.Utils.Validation;

public class ChangePwd extends AppCompatActivity{

    Typeface custom_font;
    Typeface icon;

    Activity activity;
    Resources res;

    /**
     * A static field reassigned on every onCreate, so the instance created last is the one every
     * ChangePwd instance uses.
     */
    private static SavePreferences pref;

    TextView iconEmail;
    TextView iconPwd;
    TextView iconPwdOld;
    TextView iconPwdConfirm;
    TextView btnInvia;
    TextView iconBack;
    TextView lblAction;

    EditText pswd,oldPwswd;
    EditText confirmPswd;
    EditText usrusr;

    LinearLayout lyOldPwd;
    LinearLayout lyLineOldPwd;

    LinearLayout lyUser;
    LinearLayout lyLineaUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changepassword);

        activity = ChangePwd.this;
        res = getResources();
        pref = new SavePreferences(this, getString(R.string.PrefsName));

        setUpGui();

        // Both extras may be null. Only OLD_PWD decides the mode. OLD_USR is used as the user
        // whenever OLD_PWD is present, even if OLD_USR itself is null.
        final String oldPasswd = getIntent().getStringExtra("OLD_PWD");
        final String oldUser = getIntent().getStringExtra("OLD_USR");
        if(oldPasswd != null)
            disableInstallerMode();

        btnInvia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendRequestChangePwd(oldPasswd, oldUser);
            }
        });

        pswd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    String pa = pswd.getText().toString();
                    if (!pswd.getText().toString().equals(pa)) {
                        String error = res.getString(R.string.errorPwd);
                        pswd.setError(error);
                    }
                }
            }
        });
        confirmPswd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    String pa = confirmPswd.getText().toString();
                    if (!confirmPswd.getText().toString().equals(pa)) {
                        String error = res.getString(R.string.errorPwd2);
                        confirmPswd.setError(error);
                    }
                }
            }
        });

        iconBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Hides each row together with its separator line so the layout leaves no gaps. The fields
     * stay in the view tree but are no longer read.
     */
    private void disableInstallerMode() {
        lyOldPwd.setVisibility(View.GONE);
        lyLineOldPwd.setVisibility(View.GONE);

        lyUser.setVisibility(View.GONE);
        lyLineaUser.setVisibility(View.GONE);
    }

    /**
     * A null oldPwd selects the normal mode, where the user and the old password come from the
     * form. Otherwise the values passed in are used as they are.
     */
    private void sendRequestChangePwd(String oldPwd, String oldUser) {
        String user;
        if(oldPwd == null){
            user = usrusr.getText().toString();
            oldPwd = oldPwswd.getText().toString();
        }
        else{
            user = oldUser;
        }
        String pwd = pswd.getText().toString();
        String cnfpwd = confirmPswd.getText().toString();

        // Every check runs before any result is used, so each invalid field shows its own error in
        // a single pass instead of stopping at the first one.
        boolean valid = true;
        boolean user_is_Valid = Validation.isValidEmail(user);
        boolean pwd_is_Valid = Validation.isValidPassword(pwd);
        boolean cf_is_Valid = pwd.equals(cnfpwd);

        if (!user_is_Valid) {
            String errorUser = res.getString(R.string.errorUser);
            usrusr.setError(errorUser);
            valid = false;
        }
        if (!pwd_is_Valid) {
            String errorpwd = res.getString(R.string.errorPwd);
            pswd.setError(errorpwd);
            valid = false;
        }
        if (!cf_is_Valid) {
            String errorpwd2 = res.getString(R.string.errorPwd2);
            confirmPswd.setError(errorpwd2);
            valid = false;
        }
        // Reusing the old password sets an error but leaves valid unchanged. The condition below
        // is what actually blocks the request. For example, an old and new password of "abc" shows
        // the error and sends nothing.
        if(pwd.equals(oldPwd)) {
            String oldPwdError = res.getString(R.string.changepwd_nuovaPwd);
            pswd.setError(oldPwdError);
        }

        if(valid && !pwd.equals(oldPwd)){
            // The loading panel is shown here. Any later hiding happens outside this method.
            findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);

            ChangePwdPojo changePwdPojo = new ChangePwdPojo();
            // The key is the first 8 characters of android_id plus a fixed suffix. An android_id
            // shorter than 8 characters makes substring throw. That exception, like any encryption
            // failure, is logged only when ConstantsGlobal._LOG is set, and the steps below still
            // run.
            try {
                AESCrypt aes = new AESCrypt(ConstantsGlobal.android_id.substring(0,8) + "XXXXXXXX");
                changePwdPojo.setPwd(aes.encrypt(pwd));
                changePwdPojo.setOldPwd(aes.encrypt(oldPwd));
            } catch (Exception e) {
                if(ConstantsGlobal._LOG)Log.i("beninca",e.toString());
            }
            changePwdPojo.setUser(user);
            // The plain android_id goes into the body as the device id, next to the user in plain
            // text.
            changePwdPojo.setDeviceId(ConstantsGlobal.android_id);

            String body = new Gson().toJson(changePwdPojo);
            AsyncRestLogin asyncRestLogin = new AsyncRestLogin(activity);
            // The endpoint is the concatenation of the base uriWebService string and the
            // uri_ChangePwd path. The body, method and user are passed as execute arguments.
            asyncRestLogin.execute(res.getString(R.string.uriWebService) + res.getString(R.string.uri_ChangePwd), body, "POST", null, null, user);
            // overwrite the stored password
            pref.save(res.getString(R.string.password), AESAlgorithm.Encrypt(ConstantsGlobal.android_id,""));
        }
    }

    /**
     * Must run after setContentView, because every field here comes from findViewById. Text fields
     * use Avenir, and the icon labels use the FontAwesome face.
     */
    private void setUpGui(){
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.actionbar);
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));

        lblAction = (TextView) findViewById(R.id.action_bar_title);
        lblAction.setText(R.string.title_activity_changepwd);

        custom_font = Typeface.createFromAsset(getAssets(), "fonts/AvenirNextRegular.ttf");
        lblAction.setTypeface(custom_font);
        
        icon = Typeface.createFromAsset(getAssets(), "fonts/fontawesome-webfont.ttf");

        lyOldPwd = (LinearLayout) findViewById(R.id.lyOldPwd);
        lyLineOldPwd = (LinearLayout) findViewById(R.id.lyLineOldPwd);
        lyUser = (LinearLayout) findViewById(R.id.lyUser);
        lyLineaUser = (LinearLayout) findViewById(R.id.lyLineaUser);

        usrusr = (EditText)findViewById(R.id.usrusr);
        oldPwswd = (EditText)findViewById(R.id.pswrddOld);
        pswd = (EditText)findViewById(R.id.pswrdd);
        confirmPswd = (EditText) findViewById(R.id.pswrddConfirm);

        iconEmail = (TextView) findViewById(R.id.txVloginEmail);
        iconPwd = (TextView) findViewById(R.id.txVloginPwd);
        iconPwdOld = (TextView) findViewById(R.id.txVloginPwdOld);
        iconPwdConfirm = (TextView) findViewById(R.id.txVloginPwdConfirm);

        btnInvia = (TextView) findViewById(R.id.linForgot);
        btnInvia.setTypeface(custom_font);
        usrusr.setTypeface(custom_font);
        oldPwswd.setTypeface(custom_font);
        pswd.setTypeface(custom_font);
        confirmPswd.setTypeface(custom_font);

        iconEmail.setTypeface(icon);
        iconPwd.setTypeface(icon);
        iconPwdOld.setTypeface(icon);
        iconPwdConfirm.setTypeface(icon);

        iconBack= (TextView) findViewById(R.id.back);
        iconBack.setTypeface(icon);
    }
}
