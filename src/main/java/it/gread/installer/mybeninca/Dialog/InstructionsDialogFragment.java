/*
 * Shows the shared instructions layout with a title and a web page, and sets up a connect button
 * whose look and action depend on a position code and on whether a URL was given. newInstance
 * stores the host activity, the URL, the position and a go-to-boot flag in static fields, so all
 * instances share them. onCreateView loads the given URL, or if there is none, a bundled page: the
 * ProUP page for position 1 and the hub page for any other position. It then enables the button,
 * starts a bootloader search, or hides the button. A click either opens another activity or
 * reports the choice back to the host, which must then be Home or NewCompExpList. onDismiss clears
 * the stored activity and raises Constants.requestInterrupt.
 */
package it.gread.installer.mybeninca.Dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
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
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import mellebex.benincaInstaller.R;

import it.gread.installer.mybeninca.Activity.Home;
import it.gread.installer.mybeninca.Activity.MiniGW.ConnectWifiActivity;
import it.gread.installer.mybeninca.Activity.MiniGW.TabActivity;
import it.gread.installer.mybeninca.Activity.NewCompExpList;
import it.gread.installer.mybeninca.Activity.QrCodeView;
import it.gread.installer.mybeninca.Activity.Wireless;
import it.gread.installer.mybeninca.Commands.DiscoverBootloader;
import it.gread.installer.mybeninca.Commands.DiscoverHub;
import it.gread.installer.mybeninca.Utils.Constants;
import it.gread.installer.shell.Utils.Logger;

import java.util.Date;

public class InstructionsDialogFragment extends DialogFragment {
    static Activity mcontext;
    View mview;
    Resources res;
    Typeface custom_font;
    TextView exit;
    TextView title;
    TextView connect;
    private static int positionNewComp;
    private static String url;
    TextView instruction;
    WebView wv;
    DiscoverHub searchHub;
    DiscoverBootloader searchBootloader;
    private static final int FROMHUB = 0;
    /**
     * FROMHUBCONFIGURED and FROMPROUP share the value 1, so position 1 always takes the FROMPROUP
     * branches.
     */
    private static final int FROMHUBCONFIGURED = 1;
    private static final int FROMPROUP = 1;
    private static final int FROMBOOTLOADER = 2;
    private static final int FROMGIGIOLINO = 3;
    private static final int FROMGIGIOLINO_TABACT = 4;
    LinearLayout lyConnect;

    /**
     * Set only in newInstance and read only when the FROMGIGIOLINO click passes it on to
     * QrCodeView.
     */
    private static boolean gotoboot = false;
    /*In this static method we must pass all elements for initialize dialog */
    public static InstructionsDialogFragment newInstance(String title, Activity activity, String URL, int itemPosition) {
        InstructionsDialogFragment frag = new InstructionsDialogFragment();
        mcontext = activity;
        url = URL;
        Bundle args = new Bundle();
        args.putString("title", title);
        frag.setArguments(args);
        //Check if it must go to boot fragment
        if(itemPosition<0){
            positionNewComp = Math.abs(itemPosition);
            gotoboot = true;
        }else{
            positionNewComp = itemPosition;
            gotoboot = false;
        }
        return frag;
    }

    /**
     * Static and set in onCreateView: false when a URL was loaded, true when a bundled page was
     * loaded; only the FROMHUB branch reads it.
     */
    private static boolean showConnect;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_instructions, container);
        // The activity is taken again from the fragment, so a dialog that the system recreates
        // uses its current host instead of the one passed to newInstance.
        mcontext = getActivity();
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams lp = getDialog().getWindow().getAttributes();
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
        instruction.setTypeface(custom_font);
        instruction.setText("");
        ProgressBar progress = (ProgressBar) v.findViewById(R.id.progressBar);
        Drawable drawable = progress.getIndeterminateDrawable();
        // Tints the indeterminate spinner with the accent colour.
        drawable.setColorFilter(getContext().getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_IN);

        wv = (WebView) v.findViewById(R.id.webview);
        WebSettings webSettings = wv.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // LOAD_NO_CACHE makes the WebView fetch the page again on each load instead of using a
        // cached copy.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        instruction.setVisibility(View.GONE);
        wv.setWebViewClient(new WebViewClient());
        // A given URL overrides the position when choosing the page, but positions 1 to 4 still
        // set up the button as usual; only position 0 depends on showConnect.
        if (url != null) {
            wv.loadUrl(url);
            showConnect = false;
        } else {
            if(positionNewComp==FROMPROUP){
                wv.loadUrl("file:///android_asset/htmlpages/" + getString(R.string.pupUpInstrucProUP));
            }else{
                wv.loadUrl("file:///android_asset/htmlpages/" + getString(R.string.popUpPageHub));
            }

            showConnect = true;
        }


        res = getResources();

        exit.setTypeface(iconFont);
        connect.setTypeface(custom_font);
        // The button starts disabled; every branch below enables it except FROMBOOTLOADER, which
        // leaves it disabled here and passes it to DiscoverBootloader.
        connect.setEnabled(false);
        title.setTypeface(custom_font);
        if(showConnect && positionNewComp==FROMHUB){
            connect.setBackgroundResource(R.drawable.btn_selector);
            connect.setTextColor(getResources().getColor(R.color.colorBlackBeninca));
            connect.setEnabled(true);
        }else if(positionNewComp==FROMPROUP){
            connect.setBackgroundResource(R.drawable.btn_selector);
            connect.setTextColor(getResources().getColor(R.color.colorBlackBeninca));
            connect.setEnabled(true);
        }else if(positionNewComp==FROMBOOTLOADER){
            // Cleared before the search starts; onDismiss sets it back to true when the dialog
            // closes.
            Constants.requestInterrupt = false;
            searchBootloader = new DiscoverBootloader(mcontext,connect);
            searchBootloader.execute();
        }else if(positionNewComp==FROMGIGIOLINO){
            connect.setEnabled(true);
            connect.setBackgroundResource(R.drawable.btn_selector);
            connect.setTextColor(getResources().getColor(R.color.colorBlackBeninca));

        }else if(positionNewComp==FROMGIGIOLINO_TABACT){
            connect.setEnabled(true);
            connect.setBackgroundResource(R.drawable.btn_selector);
            connect.setTextColor(getResources().getColor(R.color.colorBlackBeninca));
            connect.setText(getResources().getString(R.string.btnConnect_popUp_miniGW_online));
        }
        else{
            // Reached for position 0 when a URL was given and for any position above 4, for
            // example 5.
            connect.setVisibility(View.GONE);
        }

        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                InstructionsDialogFragment.this.dismiss();
            }
        });
        final InstructionsDialogFragment window = this;
        connect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // FROMGIGIOLINO_TABACT opens Wireless and sets TabActivity.stop_richiesta_stato
                // before closing the dialog.
                if(positionNewComp==FROMGIGIOLINO_TABACT){
                    Intent toWireless = new Intent(mcontext,Wireless.class);
                    mcontext.startActivity(toWireless);
                    TabActivity.stop_richiesta_stato = true;
                    window.dismiss();
                }
                else if(positionNewComp == FROMGIGIOLINO){
                    // Sets ConnectWifiActivity.startingconn, then opens QrCodeView with the MG
                    // flag and the gotoboot value stored by newInstance.
                    ConnectWifiActivity.startingconn = true;
                    Intent i = new Intent(getActivity(), QrCodeView.class);

                    i.putExtra(NewCompExpList.INTENT_ISMG, true);
                    i.putExtra(NewCompExpList.INTENT_GOTOBOOT,gotoboot);
                    startActivity(i);
                    window.dismiss();
                }
                else{
                    // The casts require the host to be Home for the bootloader position and
                    // NewCompExpList for positions 0 and 1; any other host throws
                    // ClassCastException. The second argument is true only for ProUP.
                    if(positionNewComp==FROMBOOTLOADER){
                        ((Home)getActivity()).onUserSelectValue(true);
                    }
                    else {
                        ((NewCompExpList)getActivity()).onUserSelectValue(true,positionNewComp==FROMPROUP);
                        logger.addRecordToLog(new Date().toString() + " - Click ON CONNECT BUTTON");
                    }
                    window.dismiss();
                }

            }
        });
        return v;
    }
    @Override
    public void onResume() {

        super.onResume();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Clears the static activity reference so it is not kept after the dialog closes, and
        // raises requestInterrupt, which was cleared when the bootloader search started.
        mcontext = null;
        Constants.requestInterrupt = true;
    }

    Logger logger;
}
