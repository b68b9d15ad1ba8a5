/*
 * Shows a consent screen with two mandatory checkboxes (terms of use, privacy) and three optional
 * ones (marketing, newsletter, profiling), and copies each toggle into the static Signup flags so
 * the choices outlive the screen. onCreate reads the launch extras and applies fonts according to
 * view-id naming; init then wires the views and restores the boxes from Signup. btnOk checks the
 * mandatory boxes. When the screen was opened from login, btnOk posts the choices as JSON through
 * ThreadRenewGDPR; otherwise it just closes. parseResponce turns a web-service Response into
 * either a close with a success toast or an error toast.
 */
package it.gread.installer.mybeninca.Activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.google.gson.Gson;

import mellebex.benincaInstaller.R;

import it.gread.installer.mybeninca.Dialog.InstructionsDialogFragment;
import it.gread.installer.mybeninca.Pojo.Response;
import it.gread.installer.mybeninca.Pojo.User;
import it.gread.installer.shell.Activity.Signup;
import it.gread.installer.shell.RestConsumer.ThreadRenewGDPR;
import it.gread.installer.shell.Utils.Functions;

import java.util.List;

public class GDPRActivity extends AppCompatActivity {

    TextView backicon, lbltof, lblAcctof, lblprivacy, lblAccpolicy, lblMarket, lblNewsletter, lblProfiling, lblAction;
    CheckBox cbTof, cbPrivacy, cbMarket, cbNewsLetter, cbProfiling;
    /**
     * Self-reference used inside the UI-thread runnables and passed to the dialogs and
     * ThreadRenewGDPR; onCreate assigns it before init runs.
     */
    GDPRActivity activity;
    /**
     * Set from the "fromlogin" extra and decides in btnOk whether confirming sends a renewal
     * request or just closes; nomeUtente is read from the "username" extra only when this is true,
     * so otherwise it stays null.
     */
    boolean fromlogin = false;
    String nomeUtente;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gdpr);
        View parent = this.findViewById(R.id.ly_gdpr);
        Typeface.createFromAsset(getAssets(), "fonts/fa_solid_900_2.ttf");
        Typeface fontIconFS = Typeface.createFromAsset(getAssets(), "fonts/fa_solid_900.ttf");
        Typeface fontBold = Typeface.createFromAsset(getAssets(), "fonts/AvenirNextBold.ttf");
        Typeface fontNormal = Typeface.createFromAsset(getAssets(), "fonts/AvenirNextRegular.ttf");
        Intent intent = getIntent();
        fromlogin = intent.getBooleanExtra("fromlogin", false);
        if (fromlogin) {
            nomeUtente = intent.getStringExtra("username");
        }

        int i = 0;
        // Fonts are picked from the resource entry name of each TextView's id. A name containing
        // "Icon" gets the icon font and one containing "Bold" gets the bold font; Icon is tested
        // first, so a name with both counts as an icon. Every other TextView gets the regular
        // font, and an id named lbl_BoldTOF would end up bold.
        List<View> allViews = Functions.getAllChildren(parent);
        for (i = 0; i < allViews.size(); i++) {
            View currentView = allViews.get(i);
            if (currentView instanceof TextView) {
                TextView v = (TextView) currentView;
                String id = this.getResources().getResourceEntryName(v.getId());
                if (id.contains("Icon")) {
                    TextView t = (TextView) parent.findViewById(v.getId());
                    t.setTypeface(fontIconFS);
                } else if (id.contains("Bold")) {
                    TextView t = (TextView) parent.findViewById(v.getId());
                    t.setTypeface(fontBold);
                } else {
                    TextView t = (TextView) parent.findViewById(v.getId());
                    t.setTypeface(fontNormal);
                }
            }
        }

        // Must be assigned before init, because init calls hideloading, whose runnable
        // dereferences this field.
        activity = this;
        init();
    }

    /**
     * Shows the lyloading overlay by posting to the UI thread, so it can be called from any
     * thread; hideloading below is the matching GONE call.
     */
    public void showloading() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.findViewById(R.id.lyloading).setVisibility(View.VISIBLE);
            }
        });
    }

    public void hideloading() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.findViewById(R.id.lyloading).setVisibility(View.GONE);
            }
        });
    }

    public void btnOk(View v) {
        String msg_error;
        // The box states go into the shared Signup flags before validation, so they are stored
        // even when the check fails; PARTNER is always cleared.
        Signup.PRIVACY = cbPrivacy.isChecked();
        Signup.TOU = cbTof.isChecked();
        Signup.MARKETING = cbMarket.isChecked();
        Signup.NEWSLETTER = cbNewsLetter.isChecked();
        Signup.PROFILING = cbProfiling.isChecked();
        Signup.PARTNER = false;
        // stays true only when both mandatory boxes are checked
        boolean error = true;

        // Each mandatory box is tested on its own, so every unchecked one gets its own error mark;
        // when both are unchecked, the privacy box is handled last and keeps the focus.
        if (!cbTof.isChecked()) {
            msg_error = getResources().getString(R.string.signup_message_errorTermOfUse);
            cbTof.setError(msg_error);
            cbTof.requestFocus();
            error = false;
        } else {
            cbTof.setError(null);
        }

        if (!cbPrivacy.isChecked()) {
            msg_error = getResources().getString(R.string.signup_message_errorTermOfUse);
            cbPrivacy.setError(msg_error);
            cbPrivacy.requestFocus();
            error = false;
        } else {
            cbPrivacy.setError(null);
        }
        if (error) {

            // From login, only the username and the three optional flags (partner forced false)
            // are serialized with Gson and sent on a separate thread to the web-service base URI
            // plus the renew path. The screen then stays open until parseResponce closes it. Any
            // other caller gets the screen closed here, with the choices held only in the Signup
            // flags.
            if (fromlogin) {
                Gson gson = new Gson();
                User user = new User();
                user.setUsername(nomeUtente);
                user.setFlagMarketing(cbMarket.isChecked());
                user.setFlagNewslwtter(cbNewsLetter.isChecked());
                user.setFlagProfiliazione(cbProfiling.isChecked());
                user.setFlagParter(false);
                String pay = gson.toJson(user);
                ThreadRenewGDPR thread = new ThreadRenewGDPR(activity, this.getResources().getString(R.string.uriWebService) + this.getResources().getString(R.string.uri_RenewGDPR), pay);
                thread.start();
            } else {
                this.finish();
            }
        }
    }

    /**
     * Builds an outcome code: -1 when the response is null, its HTTP code is not 200, or reading
     * the output body code throws; otherwise the body's code. Code 0 closes the screen and shows
     * the success toast. -1 or any other code, e.g. 3, shows the error toast and leaves the screen
     * open.
     */
    public void parseResponce(Response resp) {
        int id = -1;
        if ((resp != null) && (resp.getHttpCode() == 200)) {

            try {
                id = resp.getOutputBody().getCode();
            } catch (Exception ex) {

            }
        }
        if (id == -1) {
            Functions.sendToastError(this, this.getResources().getString(R.string.GDPR_Errore));
        } else if (id == 0) {
            this.finish();
            Functions.sendToastNormal(this, this.getResources().getString(R.string.GDPR_OK));
        } else {
            Functions.sendToastError(this, this.getResources().getString(R.string.GDPR_Errore));
        }
    }

    /**
     * Builds the black custom action bar and binds the labels and boxes. All listeners are
     * registered before the boxes are set from Signup at the end, so that restore also runs
     * through the listeners, which write the same values back.
     */
    private void init() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.actionbar);
        actionBar.setHomeAsUpIndicator(R.drawable.arrowbackbeninca);
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));
        lblAction = (TextView) findViewById(R.id.action_bar_title);
        lblAction.setText(R.string.GDPR_Title);
        backicon = (TextView) findViewById(R.id.back);

        Typeface fontCustom = Typeface.createFromAsset(getAssets(), "fonts/AvenirNextRegular.ttf");
        lblAction.setTypeface(fontCustom);

        Typeface fontAweso = Typeface.createFromAsset(getAssets(), "fonts/fontawesome-webfont.ttf");
        backicon.setTypeface(fontAweso);
        // The custom back label only closes the screen; whatever the box listeners already wrote
        // to Signup stays.
        backicon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GDPRActivity.this.finish();

            }
        });
        lbltof = (TextView) findViewById(R.id.lbl_BoldTOF);
        lblAcctof = (TextView) findViewById(R.id.lblTof);
        cbTof = (CheckBox) findViewById(R.id.chB_TermService);
        lblprivacy = (TextView) findViewById(R.id.lblBoldPrivacy);
        lblAccpolicy = (TextView) findViewById(R.id.lblPrivacy);
        cbPrivacy = (CheckBox) findViewById(R.id.chB_Privacy);
        lblMarket = (TextView) findViewById(R.id.lblMarket);
        cbMarket = (CheckBox) findViewById(R.id.chB_Maket);
        lblNewsletter = (TextView) findViewById(R.id.lblNewsLetter);
        cbNewsLetter = (CheckBox) findViewById(R.id.chB_NewsLetter);
        lblProfiling = (TextView) findViewById(R.id.lblProfiling);
        cbProfiling = (CheckBox) findViewById(R.id.chB_Profiling);

        hideloading();
        lbltof.setTextColor(getResources().getColorStateList(R.color.hover_from_white));
        lblprivacy.setTextColor(getResources().getColorStateList(R.color.hover_from_white));

        // Each box writes its new state to the matching Signup flag as soon as it changes, so the
        // flags follow the screen even when it is left without pressing OK.
        cbTof.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Signup.TOU = cbTof.isChecked();

            }
        });
        cbPrivacy.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Signup.PRIVACY = cbPrivacy.isChecked();

            }
        });

        cbMarket.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Signup.MARKETING = cbMarket.isChecked();

            }
        });
        cbProfiling.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Signup.PROFILING = cbProfiling.isChecked();
            }
        });
        cbNewsLetter.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Signup.NEWSLETTER = cbNewsLetter.isChecked();
            }
        });
        // Tapping a plain label toggles its box through changeCB, and that toggle fires the box's
        // listener above.
        lblAcctof.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeCB(cbTof);
            }
        });
        lblAccpolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeCB(cbPrivacy);
            }
        });
        lblMarket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeCB(cbMarket);
            }
        });


        lblNewsletter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeCB(cbNewsLetter);
            }
        });
        lblProfiling.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeCB(cbProfiling);
            }
        });
        // The bold terms and privacy labels instead open InstructionsDialogFragment on the page at
        // the web-service base URI plus the matching path; both dialogs use the tag
        // fragment_instructions.
        lbltof.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fm = getSupportFragmentManager();
                String title = getResources().getString(R.string.title_popUp_termOfUse);
                InstructionsDialogFragment tofDialog = InstructionsDialogFragment.newInstance(title, activity, getString(R.string.uriWebService) + getString(R.string.uri_termofuse_page), 0);
                tofDialog.show(fm, "fragment_instructions");
            }
        });

        lblprivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fm = getSupportFragmentManager();
                String title = getResources().getString(R.string.title_popUp_privacy);
                InstructionsDialogFragment privacy = InstructionsDialogFragment.newInstance(title, activity, getString(R.string.uriWebService) + getString(R.string.uri_gdpr_page), 0);
                privacy.show(fm, "fragment_instructions");
            }
        });

        // Because the Signup flags are static, returning to this screen after ticking privacy
        // shows it ticked again.
        cbPrivacy.setChecked(Signup.PRIVACY);
        cbTof.setChecked(Signup.TOU);
        cbMarket.setChecked(Signup.MARKETING);
        cbNewsLetter.setChecked(Signup.NEWSLETTER);
        cbProfiling.setChecked(Signup.PROFILING);
    }

    /**
     * Inverts the box's checked state on the UI thread; the label click handlers already run on
     * that thread, so the toggle happens immediately.
     */
    private void changeCB(final CheckBox cb) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                cb.setChecked(!cb.isChecked());
            }
        });
    }
}
