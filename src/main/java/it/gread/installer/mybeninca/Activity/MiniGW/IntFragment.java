/*
 * Lets the user edit one integer parameter, read from the fragment arguments as a Conf_Menu,
 * through a SeekBar and a text field that are kept in step with each other. The bar counts whole
 * increments from min, so progress i stands for i*increment+min. Confirming a typed value moves
 * the bar, and moving the bar rewrites the text and the shared field val. In isMaci mode the
 * lowest step reads as an off state and extra labels show the value. isMaci(boolean) must be
 * called before provideYourFragmentView, which reads the flag to build the view; saveData later
 * turns the text into a Conf_Menu carrying only the id and the value.
 */
package it.gread.installer.mybeninca.Activity.MiniGW;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import mellebex.benincaInstaller.R;

import it.gread.installer.mybeninca.Pojo.StatoMG;
import it.gread.installer.mybeninca.Utils.UtilFunctions;
import it.gread.installer.shell.Pojo.Conf_Menu;
import it.gread.installer.shell.Utils.Functions;

import java.util.List;

/**
 * Registers itself with the hosting TabActivity on resume, and goes back through it after a save
 * or an error.
 */
public class IntFragment extends BaseFragment {
    TextView txtVal;
    SeekBar bar;
    /**
     * Parameter being edited, with its min, max, increment, default and stored value; it is read
     * from the arguments while the view is built, so it is null before that.
     */
    Conf_Menu cm;
    TextView lblDesc,lblDef,lblNMan,lblMaci;
    Button btnDef;
    /**
     * Latest value in real units, taken from the text or the bar, except in the isMaci branch of
     * saveData, where it ends as a step index.
     */
    long val;
    TabActivity activity;
    /**
     * Set on every bar progress change made by the user, cleared by bar changes made by this
     * class and by the next editor action.
     */
    boolean fromUser;
    /**
     * Picks the off-state layout and the step-index save; it is read while the view is built, so
     * it must be set before that.
     */
    private boolean isMaci=false;
    /**
     * Accepts only text that parses as an int within min and max, both ends included. Empty,
     * non-numeric or out-of-int-range text and out-of-range numbers all put an error on the field
     * and return false; with min 10 and max 50, "50" passes while "51" and "abc" fail.
     */
    private boolean checknum(String s)
    {
        try {
            long valueInt = Integer.parseInt(s);
            if(valueInt>cm.getMax())
            {
                txtVal.setError("Error");
                return false;
            }
            if(valueInt<cm.getMin()) {
                txtVal.setError("Error");
                return false;
            }
            return true;
        }
        catch (Exception e)
        {
            txtVal.setError("Error");
            return false;
        }
    }
    public void isMaci(boolean val)
    {
        isMaci=val;
    }
    @Override
    public void onResume() {
        super.onResume();
        // Each time the fragment returns to the front it becomes ProgFragment's current fragment
        // and puts the activity in non-slider mode with the save action shown.
        ProgFragment.currFragment=this;
        activity.modeslider=false; activity.modeNonSlider();
        activity.setFrg(this);
        activity.showsave=true; activity.modeShowsave();
    }

    @Override
    public void setActivity(TabActivity actv) {
        activity=actv;
    }

    @Override
    public Conf_Menu saveData() {
        // Unreadable text, such as the off label, counts as 0. The number is truncated to a step,
        // shown, and then replaced by its step index, which is floored at 0. With min 10 and
        // increment 5, 27 shows as 25 and saves as 3, while 0 gives index -2 and saves as 0.
        if(isMaci){
            try {
                val = Integer.parseInt(txtVal.getText().toString());
            } catch (Exception e) {
                val=0;
            }
            val = ((int) ((val - cm.getMin()) / cm.getIncremento())) * cm.getIncremento() + cm.getMin();
            txtVal.setText(val + "");
            val = (val - cm.getMin())/cm.getIncremento();
            if(val<0)
                val=0;
        }else
        {
            // Out-of-range or unreadable text returns null and builds no Conf_Menu.
            if(!checknum(txtVal.getText().toString()))
                return null;
            else {
                val = Integer.parseInt(txtVal.getText().toString());
                // Like the slider, this snaps to the step grid counted from min.
                val = controlNumBar((int) val);
                // Shows the snapped value by posting a text update to the UI thread from a new
                // thread; the posted task reads val at the moment it runs.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                txtVal.setText("" + val);
                            }
                        });
                    }
                }).start();
            }
        }
        // Only the id and the value are set on the returned Conf_Menu.
        Conf_Menu menu=new Conf_Menu();
        menu.setId(cm.getId());
        menu.setValue(val);
        return menu;
    }

    public View provideYourFragmentView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_int, parent, false);
        List<View> allChildren= Functions.getAllChildren(v);
        Typeface iconFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/fa_solid_900.ttf");
        Typeface boldFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/AvenirNextBold.ttf");
        // Picks fonts by resource entry name, ignoring case: names containing "icon" get the icon
        // font, then names containing "bold" get the bold font, and all others get custom_font.
        for(int i=0;i<allChildren.size();i++) {
            if(allChildren.get(i) instanceof TextView)
            {
                TextView tv = (TextView) allChildren.get(i);
                String idd=getResources().getResourceEntryName(tv.getId());
                if(idd.toLowerCase().contains("icon")) {
                    ((TextView) v.findViewById(tv.getId())).setTypeface(iconFont);
                }
                else if(idd.toLowerCase().contains("bold")){
                    ((TextView) v.findViewById(tv.getId())).setTypeface(boldFont);
                }
                else
                    ((TextView) v.findViewById(tv.getId())).setTypeface(custom_font);
            }
        }
        txtVal=(TextView)v.findViewById(R.id.txtVal);
        bar=(SeekBar)v.findViewById(R.id.seekBar);
        TextView lblMax=(TextView)v.findViewById(R.id.lblMax);
        TextView lblMin=(TextView)v.findViewById(R.id.lblMIn);
        TextView lblName=(TextView)v.findViewById(R.id.lblName);
        lblMaci=(TextView)v.findViewById(R.id.lblMaci);
        btnDef=(Button)v.findViewById(R.id.btnIconDef);
        lblDef=(TextView)v.findViewById(R.id.lblDefValBold);
        lblNMan=(TextView)v.findViewById(R.id.lblNManTot);
        btnDef.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Moves the bar to the default's step index; the bar listener then updates val and
                // the text as it does for any change not made by the user.
                int mValue=(int)((cm.getDef()-cm.getMin())/cm.getIncremento());
                bar.setProgress(mValue);
            }
        });
        Bundle bundle=getArguments();
        try {
            // Reads the parameter from the "menuConfB" argument and clears its logic flag; a
            // failure here is only logged.
            cm = (Conf_Menu) bundle.getSerializable("menuConfB");
            cm.setIslogic(false);
        }catch (Exception e){Log.d("Test",e.toString());}
        lblDesc=(TextView)v.findViewById(R.id.lbldesc);
         lblDesc.setText(cm.getLdesc());
        lblDesc.setMovementMethod(new ScrollingMovementMethod());
        fromUser=false;
        lblMax.setText(getResources().getString(R.string.param_int_max)+cm.getMax());
        lblMin.setText(getResources().getString(R.string.param_int_min)+cm.getMin());
        lblName.setText(""+cm.getName());
        lblName.setTypeface(crystal);

        // In isMaci mode the min label shows the off text, and the default row and button are
        // hidden in favour of lblNMan; otherwise the reverse.
        if(isMaci)
        {
            lblMin.setText(getResources().getString(R.string.tab_bool_off));
            lblDef.setVisibility(View.GONE);
            v.findViewById(R.id.lblDef).setVisibility(View.GONE);
            btnDef.setVisibility(View.GONE);
            lblNMan.setVisibility(View.VISIBLE);
        }else{
            lblDef.setVisibility(View.VISIBLE);
            v.findViewById(R.id.lblDef).setVisibility(View.VISIBLE);
            btnDef.setVisibility(View.VISIBLE);
            lblNMan.setVisibility(View.GONE);
        }

        txtVal.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Acts on the search or done IME action, or on an Enter key-down; Shift+Enter
                // falls through to return false, so that event is not consumed.
                if (i == EditorInfo.IME_ACTION_SEARCH ||
                        i == EditorInfo.IME_ACTION_DONE ||
                        keyEvent != null && keyEvent.getAction() == KeyEvent.ACTION_DOWN &&
                                keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) {

                    if (keyEvent == null || !keyEvent.isShiftPressed()) {
                        // Right after a user drag the bar has already written the text, so the
                        // first confirm only clears the flag and any error.
                        if(fromUser){
                            fromUser=false;
                            txtVal.setError(null);
                        }else {
                            // Empty text is consumed without touching val or the bar.
                            if(txtVal.getText().toString().isEmpty())
                                return true;
                            if (!checknum(txtVal.getText().toString())) {
                                // Invalid text is always consumed; only in isMaci mode, and only
                                // when the text equals the off label, does val become min and the
                                // bar go to step 0.
                                if(isMaci && txtVal.getText().toString().equals(getResources().getString(R.string.param_int_macioff)))
                                {
                                    val=cm.getMin();
                                    bar.setProgress(0);
                                    lblMaci.setText(getResources().getString(R.string.param_int_maciNo));
                                }
                                return true;
                            }
                            else
                            {
                                txtVal.setError(null);
                                val=Long.parseLong(txtVal.getText().toString());
                                // Converts the typed number to a step index, and setting the bar
                                // runs the bar listener, which snaps val and the text to that
                                // step. With min 10 and increment 5, typing 27 gives index 3 and
                                // the text becomes 25; the listener runs only when the index
                                // actually changes.
                                int mValue=(int)((val-cm.getMin())/cm.getIncremento());
                                bar.setProgress(mValue);
                                // Once a valid value is applied, the keyboard is hidden and the
                                // field loses focus.
                                InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
                                txtVal.clearFocus();
                            }
                        }
                        return true;
                    }
                }
                return false;
            }
        });
        txtVal.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }
            @Override
            public void afterTextChanged(Editable editable) {
            }

        });
        // The bar range is the number of whole steps between min and max, so min 10, max 50 and
        // increment 5 give 8. It must be set before the first setProgress below, or the initial
        // progress could be capped by the bar's previous maximum.
        bar.setMax((int)((cm.getMax()-cm.getMin())/cm.getIncremento()));
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Records whether the user moved the bar, which the editor action checks. val
                // turns the step back into real units: i=3 with min 10 and increment 5 gives 25.
                fromUser=b;
                val=i*cm.getIncremento()+cm.getMin();
                // In isMaci mode step 0 is shown as the off state instead of a number.
                if(isMaci && i==0)
                {
                    txtVal.setText(getResources().getString(R.string.param_int_macioff));
                    lblMaci.setText(getResources().getString(R.string.param_int_maciNo));
                    lblNMan.setText(getResources().getString(R.string.param_int_nmanMaci)+"---");
                }
                else {
                    txtVal.setText("" + val);
                    if(isMaci)
                    {
                        // maci_a is the offset from min, i*increment, so lblNMan shows maci_a+min,
                        // which equals val: 15 and 25 in the example above.
                        long maci_a=val-cm.getMin();
                        lblMaci.setText(String.format(getResources().getString(R.string.param_int_macival), maci_a+""));
                        lblNMan.setText(getResources().getString(R.string.param_int_nmanMaci)+(maci_a+cm.getMin()));
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Places the bar on the stored value's step, which can rewrite the text through the
        // listener, so the text is set again below.
        int mValue=(int)((cm.getValue()-cm.getMin())/cm.getIncremento());
        bar.setProgress(mValue);
        ShapeDrawable shapedrawable = new ShapeDrawable(new OvalShape());
        shapedrawable.getPaint().setColor(getResources().getColor(R.color.colorAccent));
        shapedrawable.setIntrinsicHeight(UtilFunctions.dpToPx(22,activity));
        shapedrawable.setIntrinsicWidth(UtilFunctions.dpToPx(22,activity));
        bar.setThumb(shapedrawable);
        lblDef.setText(cm.getDef() + "");
        // Shows the stored value exactly as saved, not snapped to a step.
        txtVal.setText(cm.getValue()+"");
        if(isMaci)
        {
            lblMaci.setVisibility(View.VISIBLE);
            // The offset of the stored value from min picks the isMaci state. Below min shows off
            // when the default is 0, and otherwise the maciexp label with empty text; exactly min
            // shows off; above min shows the offset and the value.
            long maci_a=cm.getValue()-cm.getMin();
            lblNMan.setText(getResources().getString(R.string.param_int_nmanMaci)+(maci_a+cm.getMin()));
            if(maci_a<0) {
                if (cm.getDef() == 0) {
                    lblMaci.setText(getResources().getString(R.string.param_int_maciNo));
                    txtVal.setText(getResources().getString(R.string.param_int_macioff));
                    lblNMan.setText(getResources().getString(R.string.param_int_nmanMaci) + "---");
                } else {
                    lblMaci.setText(getResources().getString(R.string.param_int_maciexp));
                    txtVal.setText("");
                    lblNMan.setText(getResources().getString(R.string.param_int_nmanMaci) + (maci_a + cm.getMin()));
                }
            }
            else if(maci_a==0) //set a 0
            {
                lblMaci.setText(getResources().getString(R.string.param_int_maciNo));
                txtVal.setText(getResources().getString(R.string.param_int_macioff));
            }
            else {
                lblMaci.setText(String.format(getResources().getString(R.string.param_int_macival), maci_a+""));
                lblNMan.setText(getResources().getString(R.string.param_int_nmanMaci)+(maci_a+cm.getMin()));
            }
        }
        else {
            lblMaci.setVisibility(View.GONE);
        }
        return v;
    }

    /**
     * Truncates to a step of the increment counted from min. With min 10 and increment 5, 27
     * becomes 25; with min 3, it becomes 23.
     */
    public int controlNumBar(int val)
    {
        val=(int)((val-cm.getMin())/cm.getIncremento());
        val=(int)(val* cm.getIncremento()+cm.getMin());
        return val;
    }

    public  void saveRes(String response) {
        // When okrSave accepts the response, it marks SAVEDELEMENT and leaves the screen, both on
        // the UI thread.
        if(okrSave(response)) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SAVEDELEMENT=true;
                    activity.onBackPressed();
                }
            });
        }
    }

    @Override
    public void setValues(StatoMG statoMG) {

    }

    @Override
    public void error() {
        // An error just leaves the screen, also posted to the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.onBackPressed();
            }
        });
    }
}
