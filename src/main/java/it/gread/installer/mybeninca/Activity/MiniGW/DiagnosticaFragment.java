/*
 * Shows a live diagnostic panel for a gate controller reached through a TabActivity: the gate
 * state, five command inputs, the sensor inputs, an opening percentage and the device name,
 * firmware and serial labels. The activity comes in through setActivity. setValues and setIcons do
 * nothing while it is null, and the click handlers call it directly. Status snapshots arrive
 * through setValues, which remembers the last one so the command-icon click handlers and their
 * timers can redraw from it. Tapping a command icon sends it through send81 and raises a shared
 * flag in Constants, and that flag keeps the icon drawn as pressed until a timer clears it.
 */
package it.gread.installer.mybeninca.Activity.MiniGW;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import mellebex.benincaInstaller.R;

import it.gread.installer.mybeninca.Pojo.StatoMG;
import it.gread.installer.mybeninca.Utils.Constants;
import it.gread.installer.shell.Pojo.Conf_Menu;
import it.gread.installer.shell.Utils.ConstantsGlobal;
import it.gread.installer.shell.Utils.Functions;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class DiagnosticaFragment extends BaseFragment {

    /**
     * Status glyph views, bound in provideYourFragmentView. iconPP, iconOpen, iconClose, iconPed
     * and iconStop show the command inputs and also act as buttons, while the rest are gate and
     * sensor indicators.
     */
    TextView iconCancello,iconPP,iconOpen,iconClose,iconPed,iconStop,
            iconSwo1,iconSwo2,iconPhc,iconBar,iconSwc1,iconSwc2,iconPho,iconBlocco;
    TextView lblErr;
    TextView lblNomeCU,lblvercU,lblSeriale,lblNomeProUp;
    EditText txtApertura;
    ProgressBar pbApertura;
    Button btnErr;
    Button btnSSLog,btnApertura;
    TabActivity activity;
    Typeface icon3;

    /**
     * Most recent snapshot passed to setValues, stored even when null, so the click handlers and
     * their timer callbacks can redraw without waiting for a new one.
     */
    StatoMG lastStatoMG;

    /**
     * Delay in milliseconds before a command's pressed flag is cleared and its icon is redrawn
     * from the real state, so a tap shows as pressed for 1.7 seconds.
     */
    int wait=1700;

    /**
     * Command codes passed to activity.send81 by the matching icon click handlers.
     */
    public static final int OpenClick = 0;
    public static final int CloseClick = 1;
    public static final int StartClick = 2;
    public static final int PedClick = 3;
    public static final int StopClick = 4;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Resets every indicator to an unknown look. The gate and sensor icons get the exclamation
     * glyph, the command icons get the crossed-square glyph, and all are coloured as inactive.
     * setIcons later swaps the glyph only for items the snapshot marks as active.
     */
    public void setTuttoPuntoEscalmativo(){
        String pp = activity.getResources().getString(R.string.icon_fa_exclamation);
        String
                wrong=activity.getResources().getString(R.string.icon_sqarex);



        iconCancello.setText(pp);
        iconPP.setText(wrong);
        iconOpen.setText(wrong);
        iconClose.setText(wrong);
        iconPed.setText(wrong);
        iconStop.setText(wrong);
        iconSwo1.setText(pp);
        iconSwo2.setText(pp);
        iconPhc.setText(pp);
        iconBar.setText(pp);
        iconSwc1.setText(pp);
        iconSwc2.setText(pp);
        iconPho.setText(pp);
        iconBlocco.setText(pp);

        // Command icons use ColorIconPress while the other indicators use ColorIcon, the same two
        // colour schemes setValues applies to them.
        Functions.ColorIcon(getContext(),iconCancello,false );
        Functions.ColorIconPress(getContext(),iconPP,false );
        Functions.ColorIconPress(getContext(),iconOpen,false );
        Functions.ColorIconPress(getContext(),iconClose,false );
        Functions.ColorIconPress(getContext(),iconPed,false );
        Functions.ColorIconPress(getContext(),iconStop,false );
        Functions.ColorIcon(getContext(),iconSwo1,false );
        Functions.ColorIcon(getContext(),iconSwo2,false );
        Functions.ColorIcon(getContext(),iconPhc,false );
        Functions.ColorIcon(getContext(),iconBar,false );
        Functions.ColorIcon(getContext(),iconSwc1,false );
        Functions.ColorIcon(getContext(),iconSwc2,false );
        Functions.ColorIcon(getContext(),iconPho,false );
        Functions.ColorIcon(getContext(),iconBlocco,false );
    }

    @Override
    public View provideYourFragmentView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_diagnostica, parent, false);
        List<View> views=Functions.getAllChildren(v);
        Typeface iconTypeFace = Typeface.createFromAsset(getActivity().getAssets(), "fonts/fa_solid_900.ttf");
        Typeface normalTypeFace = Typeface.createFromAsset(getActivity().getAssets(), "fonts/AvenirNextBold.ttf");
        // icon3 is kept as a field because setValues switches the gate icon to it for its moving
        // states.
        icon3 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/iconFont.ttf");
        // Assigns fonts by resource id name. Names containing Icon get the fa_solid_900 face,
        // names containing Bold get the bold text face, and any other TextView gets custom_font.
        // Icon is tested first, so an id such as lblIconBold gets the icon face.
        for(int i=0;i<views.size();i++){
            View vt=views.get(i);
            if(vt instanceof TextView){
                String name= this.getResources().getResourceEntryName(((TextView) vt).getId());
                if(name.contains("Icon")){
                   ((TextView)v.findViewById(((TextView) vt).getId())).setTypeface(iconTypeFace);
                }else if(name.contains("Bold")){
                    ((TextView)v.findViewById(((TextView) vt).getId())).setTypeface(normalTypeFace);
                }else{
                    ((TextView)v.findViewById(((TextView) vt).getId())).setTypeface(custom_font);
                }
            }
        }
        iconCancello=(TextView) v.findViewById(R.id.lblIconStatoCVlaue);
        iconPP=(TextView) v.findViewById(R.id.lblIconPP);
        iconOpen=(TextView) v.findViewById(R.id.lblIconOpen);
        iconClose=(TextView) v.findViewById(R.id.lblIconClose);
        iconPed=(TextView) v.findViewById(R.id.lblIconPed);
        iconStop=(TextView) v.findViewById(R.id.lblIconStop);
        iconSwo1=(TextView) v.findViewById(R.id.lblIconSwo1);
        iconSwo2=(TextView) v.findViewById(R.id.lblIconSwo2);
        iconPhc=(TextView) v.findViewById(R.id.lblIconPhc);
        iconBar=(TextView) v.findViewById(R.id.lblIconBar);
        iconSwc1=(TextView) v.findViewById(R.id.lblIconSwc1);
        iconSwc2=(TextView) v.findViewById(R.id.lblIconSwc2);
        iconPho=(TextView) v.findViewById(R.id.lblIconPho);
        iconBlocco=(TextView) v.findViewById(R.id.lblIconBloc);
        btnErr = (Button) v.findViewById(R.id.btnIconErr);
        lblErr=(TextView) v.findViewById(R.id.lblErr);

        btnSSLog=(Button) v.findViewById(R.id.btnSSLog);
        // Reapplies the remembered log state to the newly inflated button, because changeBtnLogs
        // may have run before the view existed and then only stored the flag.
        changeBtnLogs(islogon);

        lblNomeCU=(TextView)v.findViewById(R.id.lblNomeCValueBold);
        lblvercU=(TextView)v.findViewById(R.id.lblVersFWValueBold);
        lblSeriale=(TextView)v.findViewById(R.id.lblSerialeProUpValueBold);
        lblNomeProUp=(TextView)v.findViewById(R.id.lblNomeProUpValueBold);

        txtApertura=(EditText) v.findViewById(R.id.txtApertura);
        pbApertura=(ProgressBar) v.findViewById(R.id.pbApertura);

        btnApertura=(Button) v.findViewById(R.id.btnIconApertura);

        btnErr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.exeErr();
            }
        });
        // Each command icon follows the same sequence. It sends its command code, raises its
        // Constants flag and redraws so the icon shows pressed at once. After wait ms it clears
        // the flag and redraws from lastStatoMG to show the controller's real state.
        iconPP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.send81(StartClick);
                Constants.FLAGPP=true;
                setValues(lastStatoMG);
                // A new Timer is made per tap and cancelled inside its own task, so its thread
                // ends after the single run. Repeated taps start independent timers, and the first
                // one to fire clears the shared flag.
                final Timer t=new Timer();
                t.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        try{
                            Constants.FLAGPP=false;
                            t.cancel();
                            // The TimerTask runs on the timer's background thread, so the redraw
                            // is posted to the UI thread, where views may be touched.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    setValues(lastStatoMG);
                                }
                            });

                        }catch (Exception ex){}
                    }
                },wait);
            }
        });
        // Same press-and-release sequence as iconPP, using PedClick and Constants.FLAGPED.
        iconPed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.send81(PedClick);
                Constants.FLAGPED=true;
                setValues(lastStatoMG);
                final Timer t=new Timer();
                t.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        try{
                            Constants.FLAGPED=false;
                            t.cancel();
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    setValues(lastStatoMG);
                                }
                            });

                        }catch (Exception ex){}
                    }
                },wait);

            }
        });
        // Same press-and-release sequence, using OpenClick and Constants.FLAGOPEN.
        iconOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.send81(OpenClick);
                Constants.FLAGOPEN=true;
                setValues(lastStatoMG);
                final Timer t=new Timer();
                t.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        try{
                            Constants.FLAGOPEN=false;
                            t.cancel();
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    setValues(lastStatoMG);
                                }
                            });

                        }catch (Exception ex){}
                    }
                },wait);
            }
        });
        // Same press-and-release sequence, using CloseClick and Constants.FLAGCLOSE.
        iconClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.send81(CloseClick);
                Constants.FLAGCLOSE=true;
                setValues(lastStatoMG);
                final Timer t=new Timer();
                t.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        try{
                            Constants.FLAGCLOSE=false;
                            t.cancel();
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    setValues(lastStatoMG);
                                }
                            });

                        }catch (Exception ex){}
                    }
                },wait);
            }
        });
        // Same press-and-release sequence, using StopClick and Constants.FLAGSTOP.
        iconStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.send81(StopClick);
                Constants.FLAGSTOP=true;
                setValues(lastStatoMG);
                final Timer t=new Timer();
                t.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        try{
                            Constants.FLAGSTOP=false;
                            t.cancel();
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    setValues(lastStatoMG);
                                }
                            });

                        }catch (Exception ex){}
                    }
                },wait);
            }
        });

        // Asks the activity for its info only if the activity is already set. Otherwise nothing is
        // requested here.
        if(activity!=null)
            activity.richiestaInfo();

        // While the field has focus, startWriteApertura stops setValues from overwriting what the
        // user types, and red text marks the value as pending.
        txtApertura.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    txtApertura.setText("");
                    startWriteApertura=true;
                    txtApertura.setTextColor(Color.RED);
                }else {
                    try {
                        String v1=txtApertura.getText().toString();
                        // Leaving an empty field hands the text back to setValues. A non-empty
                        // value keeps startWriteApertura set until btnApertura is pressed.
                        if(v1.isEmpty()){
                            txtApertura.setTextColor(Color.BLACK);
                            startWriteApertura=false;
                            return;
                        }
                        // Only the shown text is clamped: 150 becomes 100 and -5 becomes 0. Text
                        // that does not parse as an int throws, and the catch leaves it unchanged.
                        int app=Integer.parseInt(txtApertura.getText().toString());
                        if(app>100) txtApertura.setText("100");
                        if(app<0) txtApertura.setText("0");

                    }catch (Exception ex){}


                }
            }
        });
        btnApertura.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // app starts at 0, so empty or unparseable text sends 0. For example, "150" is
                // clamped to 100, written back to the field, and 100 is passed to send83.
                int app=0;
                try {
                    app=Integer.parseInt(txtApertura.getText().toString());
                    if(app>100) { app=100; txtApertura.setText("100"); }
                    if(app<0) { app=0; txtApertura.setText("0"); }
                }catch (Exception ex){}
                activity.send83(app);
                // Restores the normal colour and clears startWriteApertura, so the next setValues
                // shows the reported percentage again.
                txtApertura.setTextColor(Color.BLACK);
                startWriteApertura=false;
            }
        });

        // When the device is online but log access is not granted, the button2 view is disabled.
        // While offline it keeps its layout state.
        if(TabActivity.miniGW.isOnline()) {
            if (!TabActivity.miniGW.isLogAccess()) {
                v.findViewById(R.id.button2).setEnabled(false);
            }
        }
        return v;
    }


    /**
     * lblErr is bound only in provideYourFragmentView, so showErr, hideErr and chageErrText need
     * the view to exist.
     */
    public void showErr(){
        lblErr.setVisibility(View.VISIBLE);

    }
    public void hideErr(){
        lblErr.setVisibility(View.GONE);
    }
    public void chageErrText(String t) {
        lblErr.setText(t);
    }

    /**
     * Sets glyphs only for items the snapshot marks as active: a filled circle for gate and sensor
     * indicators and a square for command icons. Inactive items keep their current glyph, such as
     * the placeholders from setTuttoPuntoEscalmativo. Nothing changes if the activity is unset,
     * the snapshot is null or get_isauth is false.
     */
    public void setIcons(StatoMG ms){
        if(activity==null){ return;}
        if(ms==null){
            return;
        }
        if(!activity.get_isauth()) return;
        String circle = activity.getResources().getString(R.string.icon_fa_circle);
        String
                wrong=activity.getResources().getString(R.string.icon_sqare);

        if (ms.isStatoCancelloActive()) iconCancello.setText(circle);

        if (ms.isStartActive()) iconPP.setText(wrong);
        if (ms.isOpenActive()) iconOpen.setText(wrong);
        if (ms.isCloseActive()) iconClose.setText(wrong);
        if (ms.isPedonaleActive()) iconPed.setText(wrong);
        if (ms.isStopActive()) iconStop.setText(wrong);
        if (ms.isFineCorsaAM1Active()) iconSwo1.setText(circle);
        if (ms.isFineCorsaAM2Active()) iconSwo2.setText(circle);
        if (ms.isFotoChiusaActive()) iconPhc.setText(circle);
        if (ms.isBarActive()) iconBar.setText(circle);
        if (ms.isFineCorsaCM1Active()) iconSwc1.setText(circle);
        if (ms.isFineCorsaCM2Active()) iconSwc2.setText(circle);
        if (ms.isFotoApertaActive()) iconPho.setText(circle);
        if (ms.isBloccoActive()) iconBlocco.setText(circle);


    }

    /**
     * True while the user is editing txtApertura. setValues then updates only the progress bar and
     * leaves the text alone.
     */
    boolean startWriteApertura=false;

    /**
     * Synchronized on the fragment, so calls from the click handlers, timer redraws and outside
     * callers do not interleave. Any exception inside is swallowed, which can leave the views
     * partly updated.
     */
    @Override
    public synchronized void setValues(StatoMG ms) {
        try {

            // Stored before the guards, so a later click redraw uses this snapshot even if this
            // call draws nothing.
            lastStatoMG=ms;
            if(activity==null){ return;}
            if(ms==null){
                return;
            }
            if(!activity.get_isauth()){ return;}

            // Closed shows a circle coloured inactive, and open shows a circle coloured active,
            // both in the icon face at 24sp. Opening uses the icon_mov glyph, and any other state
            // uses icon_mov_ruotata, both in icon3 at 20.5sp, each case with its own blinkIcon
            // arguments.
            if(ms.isStatoCancelloActive()) {
                if (ms.isChiuso()) {
                    iconCancello.setTypeface(icon);
                    iconCancello.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
                    iconCancello.setText(activity.getResources().getString(R.string.icon_fa_circle));
                    activity.blinkIcon(iconCancello, 1, true, false);
                    Functions.ColorIcon(getContext(), iconCancello, false);
                } else if (ms.isAperto()) {
                    iconCancello.setTypeface(icon);
                    iconCancello.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
                    iconCancello.setText(activity.getResources().getString(R.string.icon_fa_circle));
                    activity.blinkIcon(iconCancello, 1, true, true);
                    Functions.ColorIcon(getContext(), iconCancello, true);
                } else if (ms.isApertura()) {
                    iconCancello.setTypeface(icon3);
                    iconCancello.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.5f);
                    iconCancello.setText(activity.getResources().getString(R.string.icon_mov));
                    activity.blinkIcon(iconCancello, 1, false, true);
                } else {
                    iconCancello.setTypeface(icon3);
                    iconCancello.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.5f);
                    iconCancello.setText(activity.getResources().getString(R.string.icon_mov_ruotata));
                    activity.blinkIcon(iconCancello, 1, false, true);
                }
            }

            // A raised command flag forces the pressed colour whatever the reported input is. For
            // example, FLAGPP true with isStart false still shows iconPP pressed until the timer
            // clears the flag.
            if (ms.isStartActive()) {
                if(ConstantsGlobal._LOG) Log.d("flagpp",ms.isStart()+"");
                if (Constants.FLAGPP) Functions.ColorIconPress(getContext(), iconPP, true);
                else Functions.ColorIconPress(getContext(), iconPP, ms.isStart());
            }
            if (ms.isOpenActive()) {
                if (Constants.FLAGOPEN) Functions.ColorIconPress(getContext(), iconOpen, true);
                else Functions.ColorIconPress(getContext(), iconOpen, ms.isOpen());
            }
            if (ms.isCloseActive()) {
                if (Constants.FLAGCLOSE)
                    Functions.ColorIconPress(getContext(), iconClose, true);
                else
                    Functions.ColorIconPress(getContext(), iconClose, ms.isClose());
            }
            if (ms.isPedonaleActive()) {
                if (Constants.FLAGPED) Functions.ColorIconPress(getContext(), iconPed, true);
                else Functions.ColorIconPress(getContext(), iconPed, ms.isPedonale());
            }
            if (ms.isStopActive()) {
                if (Constants.FLAGSTOP) Functions.ColorIconPress(getContext(), iconStop, true);
                else Functions.ColorIconPress(getContext(), iconStop, ms.isStop());
            }
            // The FineCorsa and Foto indicators are lit only when their input is on and isBlocco
            // is false. Bar and blocco use their own input directly.
            if (ms.isFineCorsaAM1Active())
                Functions.ColorIcon(getContext(), iconSwo1, ms.isFineCorsaAM1() && !ms.isBlocco());
            if (ms.isFineCorsaAM2Active())
                Functions.ColorIcon(getContext(), iconSwo2, ms.isFineCorsaAM2() && !ms.isBlocco());
            if (ms.isFotoChiusaActive())
                Functions.ColorIcon(getContext(), iconPhc, ms.isFotoChiusa() && !ms.isBlocco());
            if (ms.isBarActive()) Functions.ColorIcon(getContext(), iconBar, ms.isBar());
            if (ms.isFineCorsaCM1Active())
                Functions.ColorIcon(getContext(), iconSwc1, ms.isFineCorsaCM1() && !ms.isBlocco());
            if (ms.isFineCorsaCM2Active())
                Functions.ColorIcon(getContext(), iconSwc2, ms.isFineCorsaCM2() && !ms.isBlocco());
            if (ms.isFotoApertaActive())
                Functions.ColorIcon(getContext(), iconPho, ms.isFotoAperta() && !ms.isBlocco());
            if (ms.isBloccoActive()) Functions.ColorIcon(getContext(), iconBlocco, ms.isBlocco());

            // pbApertura is null until the view is built. The text mirrors getPercApertura only
            // while the user is not editing it.
            if(pbApertura!=null) {
                pbApertura.setProgress(ms.getPercApertura());
                if (!startWriteApertura) txtApertura.setText("" + ms.getPercApertura());

            }
        }catch (Exception ex){}

    }

    /**
     * Remembered log on/off state, held separately so it survives until btnSSLog exists.
     */
    boolean islogon=false;


    /**
     * Stores the state first, then styles the button. On shows the stop-log label with
     * btn_selector, and off shows the start-log label with btn_selector_green. Before the view is
     * built btnSSLog is null, so the exception is swallowed and only islogon is set.
     */
    public void changeBtnLogs(boolean onoff){
        islogon=onoff;
        try {
            if(ConstantsGlobal._LOG) Log.d("RES_GETLOG", "" + onoff);
            if (onoff) {
                btnSSLog.setText(getResources().getString(R.string.diagnostica_StopLog));
                btnSSLog.setBackground(getResources().getDrawable(R.drawable.btn_selector));
            } else {
                btnSSLog.setText(getResources().getString(R.string.diagnostica_StartLog));
                btnSSLog.setBackground(getResources().getDrawable(R.drawable.btn_selector_green));
            }
            btnSSLog.invalidate();
        }catch (Exception ex){}
    }
    /**
     * setValues, setIcons and the click handlers reach the activity only through the reference set
     * here.
     */
    @Override
    public void setActivity(TabActivity a) {
        activity=a;
    }

    /**
     * This tab keeps no result, error handling or saved configuration: saveRes and error are
     * empty, and saveData returns null.
     */
    @Override
    public void saveRes(String res) {

    }

    @Override
    public void error() {

    }

    @Override
    public Conf_Menu saveData() {
        return null;
    }

    /**
     * Online, the product name and serial come from TabActivity.miniGW, with the first two
     * characters of the serial dropped, so AB12345 shows 12345. Offline, the name shows --- and
     * the serial comes from ConstantsGlobal.mginfo if present, otherwise keeping its previous
     * text.
     */
    public void CambiaNomeVers(String name,String versione) {
        lblvercU.setText(versione);
        lblNomeCU.setText(name);
        if(TabActivity.miniGW.isOnline()) {
            lblNomeProUp.setText(TabActivity.miniGW.getName());
            lblSeriale.setText(TabActivity.miniGW.getSeriale().substring(2));
        }else{
            // Siamo offline
            lblNomeProUp.setText("---");
            if(ConstantsGlobal.mginfo!=null)
            lblSeriale.setText(ConstantsGlobal.mginfo.seriale);
        }

    }
}
