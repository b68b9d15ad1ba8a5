/*
 * Shows one configuration item whose value is picked from a list of options in a spinner. The view
 * is built with an empty spinner. getItems then asks the TabActivity, on a new thread, to load the
 * options, and the answer comes back through setItems, which fills the spinner, the joined
 * descriptions and the default label on the UI thread. setActivity must run before the view is
 * built, because the adapter and getItems both use activity. saveData turns the spinner choice
 * into a Conf_Menu carrying the item id, and saveRes or error then leave the page through
 * onBackPressed.
 */
package it.gread.installer.mybeninca.Activity.MiniGW;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Nullable;

import mellebex.benincaInstaller.R;

import it.gread.installer.mybeninca.Pojo.StatoMG;
import it.gread.installer.shell.Pojo.Conf_Menu;
import it.gread.installer.shell.Utils.Functions;

import java.util.ArrayList;
import java.util.List;

public class MultiFragment extends BaseFragment{
    List<String> nameList;
    Conf_Menu cm;
    TextView lblDesc;
    Spinner spinner;

    /**
     * Index in the option list of the item's current value, set by setItems; it keeps its earlier
     * value (0 at first) when no option matches.
     */
    int selected;
    TextView lblDef;
    /**
     * Index of the option whose def equals the item's def; the default button moves the spinner
     * here.
     */
    int defVal;
    String defDescr;
    TabActivity activity;

    Button btnDef;
    ArrayAdapter<String> adapterAcc;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View provideYourFragmentView(LayoutInflater inflater, @Nullable ViewGroup parent, @Nullable Bundle savedInstanceState){
        View v=inflater.inflate(R.layout.fragment_multi,parent,false);

        List<View> elementList = Functions.getAllChildren(v);
        Typeface font_awesome = Typeface.createFromAsset(getActivity().getAssets(),"fonts/fa_solid_900.ttf");
        Typeface bold_font = Typeface.createFromAsset( getActivity().getAssets(), "fonts/AvenirNextBold.ttf" );
        // Each TextView's font, Buttons included since they extend TextView, is picked by its
        // resource entry name in this order: "icon", then "bold", else the base font. For example,
        // btnIconDef gets the icon font and lblDefValBold gets the bold one.
        for(int i = 0; i < elementList.size(); ++i) {
            Object view = elementList.get(i);
            if (view instanceof TextView) {
                TextView et = (TextView) view;
                String name = getResources().getResourceEntryName(et.getId());
                if (name.toLowerCase().contains("icon")) {
                    TextView et_g = v.findViewById(et.getId());
                    et_g.setTypeface(font_awesome);
                } else if(name.toLowerCase().contains("bold")){
                    TextView et_g = v.findViewById(et.getId());
                    et_g.setTypeface(bold_font);
                }
                else {
                    TextView et_g = v.findViewById(et.getId());
                    et_g.setTypeface(custom_font);
                }
            }
        }

        Bundle bundle = this.getArguments();

        // The item comes from the arguments under ProgFragment.itemBundle, and islogic is cleared
        // on it before it is passed to getmenu.
        try {
            cm = (Conf_Menu) bundle.getSerializable(ProgFragment.itemBundle);
            cm.setIslogic(false);
        } catch (Exception e) {

        }
        TextView lblName = v.findViewById(R.id.lblName);
        lblName.setText(""+cm.getName());
        lblName.setTypeface(crystal);

        lblDesc = v.findViewById(R.id.lbldesc);
        lblDesc.setText(cm.getLdesc());
        lblDesc.setTypeface(custom_font);
        lblDesc.setMovementMethod(new ScrollingMovementMethod());

        nameList= new ArrayList<>();
        // The adapter is built on nameList while that list is still empty, and ArrayAdapter keeps
        // that list instance as its backing data.
        adapterAcc = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item,
                nameList) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                View v = super.getView(position, convertView, parent);

                ((TextView) v).setTypeface(custom_font);
                return v;

            }

            // The drop-down rows get the same font as the closed spinner; both casts hold for the
            // two android.R layouts used here.
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {

                View v = super.getDropDownView(position, convertView, parent);

                ((TextView) v).setTypeface(custom_font);
                return v;

            }

        };
        spinner = v.findViewById(R.id.spinner_Val);
        TextView arw = v.findViewById(R.id.arrowSpinner_Val);
        arw.setTypeface(font_awesome);
        adapterAcc.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapterAcc);


        spinner.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {


            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        btnDef = v.findViewById(R.id.btnIconDef);

        btnDef.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only moves the spinner to the default option; nothing is stored until saveData
                // is called.
                spinner.setSelection(defVal);
            }
        });

        lblDef=v.findViewById(R.id.lblDefValBold);

        // Loading starts only after lblDef, lblDesc, the spinner and the adapter exist, because
        // setItems writes to all of them.
        getItems();
        return v;
    }

    /**
     * Registers this page as activity.frtMul and calls getmenu off the UI thread, passing the
     * field fragment because this inside the Runnable would be the Runnable. The progress shown
     * here is hidden at the end of setItems.
     */
    public void getItems() {
        Functions.showProgress(activity , null);
        activity.frtMul = this;
        Runnable run = new Runnable() {
            @Override
            public void run() {
                activity.getmenu(cm, fragment, true);
            }
        };
        new Thread(run).start();
    }

    @Override
    public void onResume() {
        super.onResume();
        ProgFragment.currFragment = this;
        // On every tab but position 3, the activity is switched to its non-slider mode with the
        // save action shown, and this page becomes its current fragment.
        if (activity.positiontab != 3) {
            activity.modeslider = false;
            activity.modeNonSlider();
            activity.setFrg(this);
            activity.showsave = true;
            activity.modeShowsave();
            activity.frtMul = this;
        }
    }



    /**
     * For options (id 5, def 0, "Off") and (id 6, def 1, "On") with item value 6, the names become
     * "0 - Off" and "1 - On", and selected becomes 1. When several options match, the last one
     * wins, as neither loop stops early.
     */
    public void setItems(List<Conf_Menu> list) {
        cm.setListMulti(list);
        nameList = new ArrayList<>();

        String desc= cm.getLdesc();
        for(int i=0;i<cm.getListMulti().size();i++){
            nameList.add(cm.getListMulti().get(i).getDef() + " - " + cm.getListMulti().get(i).getSdesc());
            desc=desc+"\n\n"+cm.getListMulti().get(i).getLdesc();
        }
        for(int i=0;i<cm.getListMulti().size();i++){
            if(cm.getListMulti().get(i).getId()==cm.getValue()){
                selected=i;
            }
            if(cm.getListMulti().get(i).getDef()==cm.getDef()){
                defVal=i;
                defDescr=cm.getListMulti().get(i).getDef() + " - " + cm.getListMulti().get(i).getSdesc();
            }
        }
        // A final copy is needed so the anonymous Runnable can capture the joined text.
        String finalDesc = desc;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                lblDef.setText(defDescr);
                // The adapter still holds the list it was built with, so its rows are replaced
                // through clear and addAll; the new nameList only supplies them.
                adapterAcc.clear();
                adapterAcc.addAll(nameList);

                adapterAcc.notifyDataSetChanged();
                lblDesc.setText(finalDesc);
                spinner.setSelection(selected);
            }
        });
        // Runs on the calling thread right after the UI work is queued, so it can come before the
        // spinner is updated.
        Functions.hideProgress(activity,null);
    }

    @Override
    public void setValues(StatoMG st) {

    }

    @Override
    public void setActivity(TabActivity ac) {
        activity = ac;
    }

    /**
     * For an ArrayAdapter the selected item id equals its position, so the cast gives the list
     * index. The stored value is that option's def, so picking "1 - On" stores 1; the list must
     * already be filled by setItems.
     */
    @Override
    public Conf_Menu saveData() {
        Conf_Menu configuration = new Conf_Menu();
        configuration.setId(cm.getId());
        configuration.setValue(cm.getListMulti().get((int)spinner.getSelectedItemId()).getDef());
        return configuration;
    }

    @Override
    public void saveRes(String response) {
        // Only a response accepted by okrSave marks the element saved and goes back; any other
        // response leaves the page open.
        if (okrSave(response)) {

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
        // A failed load or save closes the page, always on the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.onBackPressed();
            }
        });

    }

    /**
     * Holds the outer instance for the Runnable in getItems; it is set when the fragment is
     * constructed.
     */
    MultiFragment fragment = this;

}
