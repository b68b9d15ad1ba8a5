/*
 * Shows a full-width dialog with a title and a bundled HTML instructions page, plus an OK button
 * that opens the screen for adding the matching kind of device. The page and the target screen are
 * both chosen by the same position code that newInstance stores in a static field. Codes 2, 3, 4
 * and 5 pick the 868, 433, local and 485 pages, and the bare codes 6 and 7 pick the serial and
 * cable pages. The button starts the chosen activity for result from the stored host activity and
 * then closes the dialog. With any other code, no page loads and the button only closes the
 * dialog.
 */
package it.gread.installer.mybeninca.Dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import mellebex.benincaInstaller.R;

import it.gread.installer.mybeninca.Activity.MiniGW.MGDeviceActivity;
import it.gread.installer.mybeninca.Activity.NewDisp433;
import it.gread.installer.mybeninca.Activity.NewDisp868;
import it.gread.installer.mybeninca.Activity.NewDispLocal;

public class InstructionsDeviceFragment extends DialogFragment {

    /**
     * Position codes that are checked in both if-chains in onCreateView: once to pick the page and
     * once to pick the activity.
     */
    public static final int POS868=2;
    public static final int POS433=3;
    public static final int POSGENERALDEV=4;
    public static final int POS485 = 5;

    /**
     * Request code for startActivityForResult; the call is made on the host activity, so the
     * result goes to that activity's onActivityResult and not to this fragment.
     */
    static final int REQUEST_EXIT = 1;
    static Activity activity;
    View mview;
    Resources res;
    static Context mcontext;
    Typeface custom_font;
    TextView exit;
    TextView title;
    TextView connect;
    private static String url;
    TextView instruction;
    WebView wv;
    /**
     * Boxed, so it is null until newInstance runs; every comparison checks for null first, because
     * unboxing null against an int would throw NullPointerException.
     */
    private static Integer selectPos;
    LinearLayout lyConnect;

    /**
     * Only title and text go into the arguments bundle. The activity, context and position are
     * kept in static fields, so every instance shares them and the latest call decides what any
     * open dialog loads and launches. The activity and context are taken again when the view is
     * made, so a dialog that the system makes again (after a rotation or a restored process)
     * uses the activity that holds it now.
     */
    public static InstructionsDeviceFragment newInstance(String title, String url, Activity activityCall, int selectValPos) {
        InstructionsDeviceFragment frag = new InstructionsDeviceFragment();
        activity = activityCall;
        mcontext= activityCall.getBaseContext();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("text", url);
        selectPos = selectValPos;
        frag.setArguments(args);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_instructions, container);
        activity = getActivity();
        mcontext = activity.getBaseContext();
        // The no-title feature must be requested before the dialog's content is set, and
        // onCreateView runs before that point.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams lp = getDialog().getWindow().getAttributes();
        // Asks for the dialog window to fill the screen width with no side margin.
        lp.gravity = Gravity.FILL_HORIZONTAL;
        lp.horizontalMargin = 0;
        mview = v;
        custom_font = Typeface.createFromAsset(mcontext.getAssets(), "fonts/AvenirNextRegular.ttf");
        Typeface custom_font_Bold = Typeface.createFromAsset(mcontext.getAssets(), "fonts/AvenirNextBold.ttf");
        Typeface iconFont = Typeface.createFromAsset(mcontext.getAssets(), "fonts/fontawesome-webfont.ttf");
        exit = (TextView) v.findViewById(R.id.exit);
        connect = (TextView)v.findViewById(R.id.connect);
        lyConnect = (LinearLayout) v.findViewById(R.id.lyConnect);



        title = (TextView) v.findViewById(R.id.lblTitleFragment);
        title.setText(getArguments().getString("title"));
        title.setTypeface(custom_font_Bold);
        instruction = (TextView) v.findViewById(R.id.lbl_instruct);
        // The text argument goes into this label, but the label is hidden a few lines below, so
        // only the web view is visible.
        instruction.setText(getArguments().getString("text"));
        instruction.setTypeface(custom_font);
        wv = (WebView) v.findViewById(R.id.webview);
        WebSettings webSettings = wv.getSettings();
        // Lets the bundled pages run scripts and use DOM storage.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        instruction.setVisibility(View.GONE);
        // A plain WebViewClient keeps link clicks inside this WebView instead of passing them to
        // an external browser.
        wv.setWebViewClient(new WebViewClient());
        // The file name inside htmlpages comes from a string resource; for example, selectPos 3
        // loads htmlpages/ plus the popUpPage433 name.
        if(selectPos!=null && selectPos == POS868){
            wv.loadUrl("file:///android_asset/htmlpages/" + getString(R.string.popUpPage868));
        }else if(selectPos!=null && selectPos == POS433){
            wv.loadUrl("file:///android_asset/htmlpages/" + getString(R.string.popUpPage433));
        }else if(selectPos!=null && selectPos == POSGENERALDEV){
            wv.loadUrl("file:///android_asset/htmlpages/" + getString(R.string.popUpPageLocal));
        }else if(selectPos!=null && selectPos == POS485){
            wv.loadUrl("file:///android_asset/htmlpages/" + getString(R.string.popUpPage485));
        }
        //For serial
        else if(selectPos!=null && selectPos == 6){
            wv.loadUrl("file:///android_asset/htmlpages/" + getString(R.string.pupUpInstrucSerial));
        }//For cable
        else if(selectPos!=null && selectPos == 7){
            wv.loadUrl("file:///android_asset/htmlpages/" + getString(R.string.pupUpInstrucCAbProUp));
        }


        res = getResources();

        exit.setTypeface(iconFont);
        title.setTypeface(custom_font);
        connect.setTypeface(custom_font);
        // The button is enabled with the OK label for every position code, including codes that
        // match no branch.
        connect.setEnabled(true);
        connect.setBackgroundResource(R.drawable.btn_selector);
        connect.setTextColor(getResources().getColor(R.color.colorBlackBeninca));
        connect.setText(getResources().getString(R.string.newcomp_btn_okPopUp));


        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                InstructionsDeviceFragment.this.dismiss();
            }
        });
        // The listener uses this reference to dismiss the dialog after it starts the chosen
        // activity.
        final InstructionsDeviceFragment window = this;
        connect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if(selectPos != null && selectPos == POS868){
                    Intent it = new Intent(activity, NewDisp868.class);
                    activity.startActivityForResult(it, REQUEST_EXIT);
                }else if(selectPos!=null && selectPos == POS433){
                    Intent it = new Intent(activity, NewDisp433.class);
                    activity.startActivityForResult(it, REQUEST_EXIT);
                }else if(selectPos!=null && selectPos == POSGENERALDEV){
                    Intent it = new Intent(activity, NewDispLocal.class);
                    activity.startActivityForResult(it, REQUEST_EXIT);
                }else if(selectPos!=null && selectPos == POS485){
                    // Code 5 reuses the 868 screen and only adds ISWIRED set to true.
                    Intent it = new Intent(activity, NewDisp868.class);
                    it.putExtra("ISWIRED",true);
                    activity.startActivityForResult(it, REQUEST_EXIT);
                }
                //For serial
                else if(selectPos!=null && selectPos == 6){
                    // Codes 6 and 7 open the same MGDeviceActivity and differ only in whether
                    // IS_SERIALE_INTENT is true or false.
                    Intent i = new Intent(activity,MGDeviceActivity.class);
                    i.putExtra(MGDeviceActivity.IS_SERIALE_INTENT,true);
                    activity.startActivityForResult(i, REQUEST_EXIT);
                }//For cable
                else if(selectPos!=null && selectPos == 7){
                    Intent i = new Intent(activity,MGDeviceActivity.class);
                    i.putExtra(MGDeviceActivity.IS_SERIALE_INTENT,false);
                    activity.startActivityForResult(i, REQUEST_EXIT);
                }
                // Runs after every branch, so for an unmatched code the button just closes the
                // dialog.
                window.dismiss();

            }
        });
        return v;
    }



}
