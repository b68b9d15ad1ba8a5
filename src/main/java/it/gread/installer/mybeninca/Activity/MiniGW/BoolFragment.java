/*
 * Edits one on/off setting of a menu entry: the entry arrives as a serialized Conf_Menu in the
 * fragment arguments, its value drives a Switch, and a button puts the Switch back to the default.
 * The activity later calls saveData for the id and 0/1 value, then passes the device reply to
 * saveRes or reports failure through error. setActivity must run before the fragment resumes,
 * because onResume, saveRes and error all use that activity.
 */
package it.gread.installer.mybeninca.Activity.MiniGW;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Switch;
import android.widget.TextView;

import mellebex.benincaInstaller.R;

import it.gread.installer.mybeninca.Pojo.StatoMG;
import it.gread.installer.shell.Pojo.Conf_Menu;
import it.gread.installer.shell.Utils.Functions;

import java.util.List;

public class BoolFragment extends BaseFragment {

    /* Context of Activity */
    TabActivity activity;

    /* Object into Fragment */
    Conf_Menu cm;
    TextView lblDesc;
    Switch valb;

    @Override
    public void onResume() {
        super.onResume();

        // On every resume this fragment is published again in ProgFragment.currFragment and given
        // to the activity. The activity's flags are set before the mode calls that follow them, so
        // the non-slider, save-visible layout returns with this fragment.
        ProgFragment.currFragment = this;
        activity.modeslider = false;
        activity.modeNonSlider();
        activity.setFrg(this);
        activity.showsave = true;
        activity.modeShowsave();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The super call loads custom_font and crystal, which provideYourFragmentView applies;
        // without it those typefaces would be null.
        super.onCreate(savedInstanceState);
    }

    @Override
    public View provideYourFragmentView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_bool, parent, false);
        // Each TextView in the inflated tree gets a font chosen by its resource entry name: a name
        // containing "icon" (any case) gets the solid icon font, one containing "bold" the bold
        // font, and any other name custom_font. For example, btnIconDef is a Button, and so a
        // TextView, and gets the icon font.
        List<View> vi = Functions.getAllChildren(view);
        Typeface icon = Typeface.createFromAsset(getActivity().getAssets(),"fonts/fa_solid_900.ttf");
        Typeface custom_font_bold = Typeface.createFromAsset(getActivity().getAssets(),"fonts/AvenirNextBold.ttf");
        for(int i = 0; i < vi.size(); i++){
            if(vi.get(i) instanceof TextView){
                TextView tx = (TextView) vi.get(i);
                String resThumbName = getResources().getResourceEntryName(tx.getId());
                if(resThumbName.toLowerCase().contains("icon")){
                    ((TextView) view.findViewById(tx.getId())).setTypeface(icon);
                }else if(resThumbName.toLowerCase().contains("bold")){
                    ((TextView) view.findViewById(tx.getId())).setTypeface(custom_font_bold);
                }else {
                    ((TextView) view.findViewById(tx.getId())).setTypeface(custom_font);
                }
            }
        }
        // The entry comes from the "menuConfB" argument and is flagged with setIslogic before its
        // fields fill the view.
        Bundle bnd = this.getArguments();
        try {
            cm = (Conf_Menu) bnd.getSerializable("menuConfB");
            cm.setIslogic(true);
        } catch (Exception e) {
        }
        // The default label reads "on" only when getDef() is exactly 1; any other value shows
        // "off".
        String defVal = getResources().getString(R.string.tab_bool_off);
        if(cm.getDef() == 1){
            defVal = getResources().getString(R.string.tab_bool_on);
        }
        Button def = view.findViewById(R.id.btnIconDef);
        // This only moves the switch; nothing is sent until the activity calls saveData.
        def.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                valb.setChecked(cm.getDef() == 1);
            }
        });
        TextView lblDef = (TextView) view.findViewById(R.id.lblDefValBold);
        lblDef.setText(defVal);
        TextView lblName = (TextView) view.findViewById(R.id.lblName);
        lblName.setText("" + cm.getName());
        lblName.setTypeface(crystal);
        lblDesc = (TextView) view.findViewById(R.id.lbldesc);
        lblDesc.setText(cm.getLdesc());
        lblDesc.setTypeface(custom_font);
        lblDesc.setMovementMethod(new ScrollingMovementMethod());
        valb = (Switch) view.findViewById(R.id.swVal);
        valb.setChecked(cm.getValue() == 1);
        return view;
    }

    @Override
    public void setActivity(TabActivity activity) {
        this.activity = activity;
    }

    @Override
    public void setValues(StatoMG stato) {

    }

    @Override
    public Conf_Menu saveData() {
        // The result is a new Conf_Menu holding only the entry id and 1 or 0 taken from the
        // switch.
        Conf_Menu ret = new Conf_Menu();
        ret.setId(cm.getId());
        if(valb.isChecked()){
            ret.setValue(1L);
        }else{
            ret.setValue(0L);
        }

        return ret;
    }

    @Override
    public void saveRes(String res) {
        // Only a reply that okrSave accepts sets SAVEDELEMENT and closes the screen; a rejected
        // reply leaves the fragment open after okrSave's error toast.
        if(okrSave(res)){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SAVEDELEMENT = true;
                    activity.onBackPressed();
                }
            });
        }
    }

    @Override
    public void error() {
        // On failure the screen closes and SAVEDELEMENT is left as it was.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.onBackPressed();
            }
        });
    }
}
