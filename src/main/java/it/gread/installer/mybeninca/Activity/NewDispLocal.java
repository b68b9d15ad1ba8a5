/*
 * Screen for adding a device to the hub last picked in the hub list, with one tab per channel (1
 * and 2), each holding a name, a category, a communication type and, for the first type, a delay
 * value. onCreate reads the hub serial from the list and its PIN from preferences, then builds a
 * custom action bar and a two-page ViewPager whose pages are PlaceholderFragment instances. Each
 * fragment stores its tab's views in the activity's static fields, so validation and the save
 * handler can read both tabs at once. A per-tab test button sends that channel's settings to the
 * hub through MySocket.testLocal. The check icon in the action bar validates both tabs and saves
 * the valid channels through MySocket or, in demo mode, adds them to the local device list, then
 * finishes with RESULT_OK.
 */
package it.gread.installer.mybeninca.Activity;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import mellebex.benincaInstaller.R;

import it.gread.installer.mybeninca.Commands.Cmd;
import it.gread.installer.mybeninca.Commands.MySocket;
import it.gread.installer.mybeninca.List.ExpandableListDataHubHome;
import it.gread.installer.mybeninca.Pojo.DispoObj;
import it.gread.installer.mybeninca.Pojo.HubObj;
import it.gread.installer.mybeninca.Utils.Constants;
import it.gread.installer.shell.Utils.ConstantsGlobal;
import it.gread.installer.shell.Utils.Functions;
import it.gread.installer.shell.Utils.SavePreferences;
import it.gread.installer.shell.Utils.Validation;

/**
 * Owns the state shared with the nested fragments, which reach its static fields directly, so
 * those fields must be assigned (in onCreate, then in each tab's onCreateView) before any listener
 * uses them.
 */
public class NewDispLocal extends BaseActivity {

    /**
     * Views of channel 1 and channel 2 (suffix 1 or 2) are static so that either tab's fragment
     * and the shared validation can read the other tab's inputs; each onCreateView overwrites the
     * set for its own channel.
     */
    static EditText nomeDispF1;
    static EditText etxtTemporized1;
    static EditText etxtTemporized2;
    static Spinner spinCom1;
    static Spinner spinCom2;
    static TextView btnTest1;
    static TextView btnTest2;
    static TextView btnAccoppia;
    static TextView btnAccoppia2;
    static TextView txPlus;
    static  Spinner spinCat1;
    static  EditText nomeDispF2;
    static Spinner spinCat2;
    /**
     * Pager and adapter belong to the instance; only setUpGui assigns them.
     */
    private SectionsPagerAdapter mSectionsPagerAdapter;
    private ViewPager mViewPager;
    /**
     * Action bar views; the check and back icons get their fonts and click listeners from the
     * fragments, not from the activity.
     */
    static TextView backicon;
    static TextView checkOkicon;
    /**
     * Kept statically for the static fragment class, which uses them for toasts and strings;
     * onCreate reassigns them each time the screen opens.
     */
    static Activity activity;
    static Resources res;
    static TabLayout tabLayout;
    private static SavePreferences pref;
    static TextView lblAction;
    /**
     * -1 means no serial is set; in this class it is only reset to -1 after a successful save, and
     * the check icon picks its error message from it.
     */
    static long seriale = -1;
    /**
     * Hub identity passed to every command: serial from the clicked list row, PIN from
     * preferences.
     */
    static String pinHub;
    static String serialHub;
    /**
     * Set from the device list when the check icon finds at least one valid channel.
     */
    static HubObj hub;
    /**
     * Outcome of the latest test per channel: true only when testLocal returned result 1.
     */
    private static boolean resTest1;
    private static boolean resTest2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_disp868);
        res = getResources();
        activity = this;
        // Preferences file named by the PrefsName string; this screen reads only the hub PIN from
        // it.
        pref = new SavePreferences(this,getString(R.string.PrefsName));
        // The serial is looked up by the list position stored in Constants.lastHubClicked; the PIN
        // key is that serial followed by "PIN", so serial 1234 gives key 1234PIN.
        serialHub = ExpandableListDataHubHome.getDataFromPosition(Constants.lastHubClicked);
        pinHub = pref.getString(serialHub + "PIN");
        // Called last so that activity, res and the hub values are set before the pager creates
        // the fragments and tab titles that read them.
        setUpGui();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle item selection
        // Consumed with no action. Everything else goes to the default handling, including the
        // up arrow.
        if (item.getItemId() == R.id.action_settings) {
                return true;
        }
                return super.onOptionsItemSelected(item);
    }
    private void setUpGui() {

        // Replaces the standard title with the custom actionbar layout; the title, check, plus and
        // back views looked up below come from that layout, so the lookups must follow
        // setCustomView.
        ActionBar bar = getSupportActionBar();
        bar.setHomeButtonEnabled(true);
        bar.setDisplayHomeAsUpEnabled(true);
        bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        bar.setCustomView(R.layout.actionbar);
        bar.setHomeAsUpIndicator(R.drawable.arrowbackbeninca);
        bar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));
        lblAction = (TextView) findViewById(R.id.action_bar_title);
        lblAction.setText(R.string.title_activity_newdisp);
        checkOkicon=(TextView)findViewById(R.id.checkOk);
        // The check icon is this screen's save action; the plus icon of the shared action bar
        // layout is hidden.
        checkOkicon.setVisibility(View.VISIBLE);
        txPlus=(TextView)findViewById(R.id.txPlus);
        txPlus.setVisibility(View.GONE);
        backicon=(TextView)findViewById(R.id.back);
        // Zero elevation removes the shadow between the action bar and the tabs.
        getSupportActionBar().setElevation(0);
        // Pager and tabs are linked last: setupWithViewPager takes the tab titles from
        // getPageTitle, which reads res set in onCreate.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        mViewPager = (ViewPager) findViewById(R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        tabLayout=(TabLayout)findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(mViewPager);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating any menu resource.
        return true;
    }



    /**
     * Fixed two-page adapter; it builds its pages through the static
     * PlaceholderFragment.newInstance.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Pages are numbered from 1: position 0 gives section 1 (channel 1 layout) and
            // position 1 gives section 2.
            return PlaceholderFragment.newInstance(position + 1);
        }
        @Override
        public CharSequence getPageTitle(int position) {
            // Titles of the two tabs; any other position returns null, which a count of 2 never
            // requests.
            switch (position) {
                case 0:
                    return res.getString(R.string.title_tab1_newdisp);
                case 1:
                    return res.getString(R.string.title_tab2_newdisp);
            }
            return null;
        }


        @Override
        public int getCount() {
            return 2;
        }
    }

    /**
     * One class serves both channels and picks its layout and static fields from the section
     * number in its arguments.
     */
    public static class PlaceholderFragment extends Fragment {

        private static final String ARG_SECTION_NUMBER = "section_number";

        public PlaceholderFragment() {
        }

        /**
         * The section number travels in the arguments bundle, which the framework restores with
         * the fragment, rather than in a field.
         */
        public static PlaceholderFragment newInstance(int sectionNumber) {
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {

            View rootView;
            // Section 1 builds the channel 1 page; every other value falls to the else branch and
            // builds channel 2.
            int lastTab = getArguments().getInt(ARG_SECTION_NUMBER);
            if(lastTab==1) {
                rootView = inflater.inflate(R.layout.fragment_canale1, container, false);
                // Fonts are loaded from assets each time the view is created; custom_font is final
                // because the adapters and listeners below use it.
                final Typeface custom_font = Typeface.createFromAsset(rootView.getContext().getAssets(), "fonts/AvenirNextRegular.ttf");

                // Final because the spinner listeners change their text after this method returns.
                final TextView iconCategory = (TextView) rootView.findViewById(R.id.iconCategory);
                final TextView iconComm = (TextView) rootView.findViewById(R.id.iconComm);
                // The fragment also styles the activity's action bar title and icons, since those
                // views are shared static fields.
                lblAction.setTypeface(custom_font);

                Typeface fontAwesomeFont = Typeface.createFromAsset(rootView.getContext().getAssets(), "fonts/fontawesome-webfont.ttf");
                Typeface icon_font = Typeface.createFromAsset(rootView.getContext().getAssets(), "fonts/iconFont.ttf");
                TextView arrowspinnerCategory = (TextView) rootView.findViewById(R.id.arrowSpinnerCat);
                TextView arrowspinnerComm = (TextView) rootView.findViewById(R.id.arrowSpinnerComm);
                TextView icoNomeDisp = (TextView) rootView.findViewById(R.id.iconNomeDisp);
                TextView iconTypeComm = (TextView) rootView.findViewById(R.id.iconComm);
                btnTest1 = (TextView) rootView.findViewById(R.id.btnTest);
                final TextView iconTemporized = (TextView) rootView.findViewById(R.id.iconTemporized);

                iconCategory.setTypeface(icon_font);
                iconComm.setTypeface(icon_font);
                arrowspinnerCategory.setTypeface(fontAwesomeFont);
                arrowspinnerComm.setTypeface(fontAwesomeFont);
                icoNomeDisp.setTypeface(fontAwesomeFont);
                iconTypeComm.setTypeface(fontAwesomeFont);

                checkOkicon.setTypeface(fontAwesomeFont);
                backicon.setTypeface(fontAwesomeFont);

                btnTest1.setTypeface(custom_font);

                btnAccoppia = (TextView) rootView.findViewById(R.id.btnAccoppia);
                btnAccoppia.setTypeface(custom_font);

                btnTest1 = (TextView) rootView.findViewById(R.id.btnTest);
                btnTest1.setTypeface(custom_font);

                nomeDispF1 = (EditText) rootView.findViewById(R.id.etxtNomeDispF1);
                nomeDispF1.setTypeface(custom_font);

                spinCat1 = (Spinner) rootView.findViewById(R.id.spinnerCat1);
                spinCom1 = (Spinner) rootView.findViewById(R.id.spinnerComm1);
                etxtTemporized1 = (EditText) rootView.findViewById(R.id.etxtTemporized1);
                etxtTemporized1.setTypeface(custom_font);
                final View currentView = rootView;
                // The pairing button starts disabled and greyed; in demo mode the test button is
                // greyed too, and its click handler checks the demo flag again.
                btnAccoppia.setEnabled(false);
                btnAccoppia.setBackgroundColor(getResources().getColor(R.color.colorDisabled));
                btnAccoppia.setTextColor(getResources().getColor(R.color.colorTextDisabled));
                if (ConstantsGlobal.demo) {
                    btnAccoppia.setEnabled(false);
                    btnTest1.setEnabled(false);
                    btnTest1.setBackgroundColor(getResources().getColor(R.color.colorDisabled));
                    btnTest1.setTextColor(getResources().getColor(R.color.colorTextDisabled));
                }
                // Subclassed only to apply custom_font to both the closed spinner item and the
                // drop-down rows; the casts rely on the two android.R layouts being TextViews.
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.device_categories)) {
                    public View getView(int position, View convertView, ViewGroup parent) {
                        View v = super.getView(position, convertView, parent);
                        TextView typeface = (TextView) v;
                        typeface.setTypeface(custom_font);
                        return v;
                    }

                    public View getDropDownView(int position, View convertView, ViewGroup parent) {
                        View v = super.getDropDownView(position, convertView, parent);
                        TextView typeface = (TextView) v;
                        typeface.setTypeface(custom_font);
                        return v;
                    }
                };
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinCat1.setAdapter(adapter);
                spinCat1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {

                        // The category icon comes from device_categories_icons at the same index,
                        // so that array needs at least as many entries as device_categories or
                        // this lookup fails.
                        iconCategory.setText(getResources().getStringArray(R.array.device_categories_icons)[pos]);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                    }
                });
                // Communication types come from type_868; the same array supplies both the spinner
                // labels and the text of iconComm.
                ArrayAdapter<String> adapterType = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.type_868)) {
                    public View getView(int position, View convertView, ViewGroup parent) {
                        View v = super.getView(position, convertView, parent);
                        TextView typeface = (TextView) v;
                        typeface.setTypeface(custom_font);
                        return v;
                    }

                    public View getDropDownView(int position, View convertView, ViewGroup parent) {
                        View v = super.getDropDownView(position, convertView, parent);
                        TextView typeface = (TextView) v;
                        typeface.setTypeface(custom_font);
                        return v;
                    }
                };
                adapterType.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinCom1.setAdapter(adapterType);
                spinCom1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {

                        iconComm.setText(getResources().getStringArray(R.array.type_868)[pos]);
                        // Position 0 is the only type that uses the delay field: selecting it
                        // shows the delay rows, and checkTab1 requires a value for it.
                        if(pos==0) {
                            showLyTemp(true,currentView);
                            // The delay icon and field fonts are applied again each time type 0 is
                            // selected.
                            iconTemporized.setTypeface(fontAwesomeFont);
                            etxtTemporized1.setTypeface(custom_font);
                        }
                        else
                            showLyTemp(false,currentView);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
                // Starts on category 0, which validateInput rejects, so a save or test needs
                // another category to be chosen.
                spinCat1.setSelection(0);
                nomeDispF1.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        // Clears the error mark as soon as the user edits the field, before the
                        // new text is applied.
                        nomeDispF1.setError(null);
                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {

                    }
                });
                etxtTemporized1.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        etxtTemporized1.setError(null);
                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {

                    }
                });
                btnTest1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // In demo mode the click does nothing; the button was also greyed above.
                        if(!ConstantsGlobal.demo) {
                            // validateInput(1) also checks tab 2 when its name is filled, so an
                            // incomplete tab 2 blocks this test.
                            if (validateInput(1)) {
                                int temp;
                                Cmd.BaseResponseCommand rBase = null;
                                // A delay is sent only for type position 0 with text present: type
                                // 0 with "30" gives 30, while type 0 with empty text, or any other
                                // type, gives -1. The text must parse as an int.
                                if (spinCom1.getSelectedItemPosition() == 0 && !etxtTemporized1.getText().toString().isEmpty())
                                    temp = Integer.parseInt(etxtTemporized1.getText().toString());
                                else
                                    temp = -1;
                                // Arguments as passed: hub serial, -1, PIN, type position plus one
                                // (position 0 becomes 1), delay, and channel 1.
                                rBase = MySocket.testLocal(serialHub, -1, pinHub, spinCom1.getSelectedItemPosition() + 1, temp,1);
                                // Only result 1 counts as success; a null response or any other
                                // result shows the test error and clears resTest1.
                                if (rBase != null && rBase.result == 1) {
                                    resTest1 = true;
                                    // The toast uses the activity stored statically in onCreate.
                                    Functions.sendToastNormal(activity, getString(R.string.ok_Test868));
                                } else {
                                    Functions.sendToastNormal(activity, getString(R.string.error_Test));
                                    resTest1 = false;
                                }
                            } else
                                Toast.makeText(view.getContext(), getString(R.string.error_EmptyAccOrField), Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                }
            else {
                // Channel 2 page: the same setup as channel 1, with channel 2's layout, views and
                // static fields.
                rootView = inflater.inflate(R.layout.fragment_canale2, container, false);
                final Typeface custom_font = Typeface.createFromAsset(rootView.getContext().getAssets(), "fonts/AvenirNextRegular.ttf");

                final TextView iconCategory = (TextView) rootView.findViewById(R.id.iconCategory);
                final TextView iconComm = (TextView) rootView.findViewById(R.id.iconComm);
                lblAction.setTypeface(custom_font);

                Typeface fontAwesomeFont = Typeface.createFromAsset(rootView.getContext().getAssets(), "fonts/fontawesome-webfont.ttf");
                Typeface icon_font = Typeface.createFromAsset(rootView.getContext().getAssets(), "fonts/iconFont.ttf");
                TextView arrowspinnerCategory = (TextView) rootView.findViewById(R.id.arrowSpinnerCat);
                TextView arrowspinnerComm = (TextView) rootView.findViewById(R.id.arrowSpinnerComm);
                TextView icoNomeDisp = (TextView) rootView.findViewById(R.id.iconNomeDisp);
                TextView iconTypeComm = (TextView) rootView.findViewById(R.id.iconComm);
                btnTest2 = (TextView) rootView.findViewById(R.id.btnTest);
                final TextView iconTemporized = (TextView) rootView.findViewById(R.id.iconTemporized);

                btnAccoppia2 = (TextView) rootView.findViewById(R.id.btnAccoppia2);
                btnAccoppia2.setTypeface(custom_font);

                iconCategory.setTypeface(icon_font);
                iconComm.setTypeface(icon_font);
                arrowspinnerCategory.setTypeface(fontAwesomeFont);
                arrowspinnerComm.setTypeface(fontAwesomeFont);
                icoNomeDisp.setTypeface(fontAwesomeFont);
                iconTypeComm.setTypeface(fontAwesomeFont);

                checkOkicon.setTypeface(fontAwesomeFont);
                backicon.setTypeface(fontAwesomeFont);

                btnTest2.setTypeface(custom_font);


                nomeDispF2 = (EditText) rootView.findViewById(R.id.etxtNomeDispF2);
                nomeDispF2.setTypeface(custom_font);

                spinCat2 = (Spinner) rootView.findViewById(R.id.spinnerCat2);
                spinCom2 = (Spinner) rootView.findViewById(R.id.spinnerComm2);
                etxtTemporized2 = (EditText) rootView.findViewById(R.id.etxtTemporized2);
                etxtTemporized2.setTypeface(custom_font);
                final View currentView = rootView;
                // As on tab 1, pairing starts disabled and the test button is greyed in demo mode.
                btnAccoppia2.setEnabled(false);
                btnAccoppia2.setBackgroundColor(getResources().getColor(R.color.colorDisabled));
                btnAccoppia2.setTextColor(getResources().getColor(R.color.colorTextDisabled));
                if (ConstantsGlobal.demo) {
                    btnTest2.setEnabled(false);
                    btnTest2.setBackgroundColor(getResources().getColor(R.color.colorDisabled));
                    btnTest2.setTextColor(getResources().getColor(R.color.colorTextDisabled));
                }
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.device_categories)) {
                    public View getView(int position, View convertView, ViewGroup parent) {
                        View v = super.getView(position, convertView, parent);
                        TextView typeface = (TextView) v;
                        typeface.setTypeface(custom_font);
                        return v;
                    }

                    public View getDropDownView(int position, View convertView, ViewGroup parent) {
                        View v = super.getDropDownView(position, convertView, parent);
                        TextView typeface = (TextView) v;
                        typeface.setTypeface(custom_font);
                        return v;
                    }
                };
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinCat2.setAdapter(adapter);
                spinCat2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
                        iconCategory.setText(getResources().getStringArray(R.array.device_categories_icons)[pos]);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
                ArrayAdapter<String> adapterType = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.type_868)) {
                    public View getView(int position, View convertView, ViewGroup parent) {
                        View v = super.getView(position, convertView, parent);
                        TextView typeface = (TextView) v;
                        typeface.setTypeface(custom_font);
                        return v;
                    }

                    public View getDropDownView(int position, View convertView, ViewGroup parent) {
                        View v = super.getDropDownView(position, convertView, parent);
                        TextView typeface = (TextView) v;
                        typeface.setTypeface(custom_font);
                        return v;
                    }
                };
                adapterType.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinCom2.setAdapter(adapterType);
                spinCom2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
                        iconComm.setText(getResources().getStringArray(R.array.type_868)[pos]);
                        if(pos==0) {
                            showLyTemp(true,currentView);
                            iconTemporized.setTypeface(fontAwesomeFont);
                            etxtTemporized2.setTypeface(custom_font);
                        }
                        else
                            showLyTemp(false,currentView);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
                spinCat2.setSelection(0);
                etxtTemporized2.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        etxtTemporized2.setError(null);
                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {

                    }
                });
                nomeDispF2.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        nomeDispF2.setError(null);
                    }
                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    }
                    @Override
                    public void afterTextChanged(Editable editable) {
                    }
                });
                btnTest2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(!ConstantsGlobal.demo) {
                            // Tab 1 is checked too when its name is filled; see validateInput.
                            if (validateInput(2)) {
                                int temp;
                                Cmd.BaseResponseCommand rBase = null;
                                // Same delay rule as channel 1: a value only for type position 0
                                // with text present, else -1.
                                if (spinCom2.getSelectedItemPosition() == 0 && !etxtTemporized2.getText().toString().isEmpty())
                                    temp = Integer.parseInt(etxtTemporized2.getText().toString());
                                else
                                    temp = -1;
                                // Channel number 2 goes as the last argument; the type is the
                                // spinner position plus one.
                                rBase = MySocket.testLocal(serialHub, -1, pinHub, spinCom2.getSelectedItemPosition() + 1, temp,2);
                                if (rBase != null && rBase.result == 1) {
                                    resTest2 = true;
                                    Functions.sendToastNormal(activity, getString(R.string.ok_Test868));
                                } else {
                                    resTest2 = false;
                                    Functions.sendToastNormal(activity, getString(R.string.error_Test));
                                }
                            } else
                                Toast.makeText(view.getContext(), getString(R.string.error_EmptyAccOrField), Toast.LENGTH_SHORT).show();

                        }
                    }
                });
            }
                // Back closes the screen without setting a result. Both tabs run this code, so
                // each new fragment view replaces the back and check listeners set earlier.
                backicon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getActivity().finish();
                    }
                });
                // The replaced and replacing save listeners read the same static fields of both
                // tabs, so which tab set it last does not change the checks.
                checkOkicon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        boolean checktab1 = false;
                        boolean checktab2 = false;
                        // Both tabs are validated without short-circuit so all error marks appear.
                        // Each call also checks the other tab when its name is filled, so a named
                        // but incomplete tab fails both: tab 1 complete plus tab 2 named with type
                        // 0 and no delay gives false and false, and nothing is saved.
                        checktab1 = validateInput(1);
                        checktab2 = validateInput(2);
                        if (checktab1 || checktab2) {
                            hub = ExpandableListDataHubHome.getHub(serialHub);
                            if (!ConstantsGlobal.demo) {
                                Cmd.RSaveLocal rSave = null;
                                // Unlike the test button, the save sends a delay whenever its text
                                // is non-empty, whatever the type; empty text becomes -1.
                                String temp1 = etxtTemporized1.getText().toString();
                                String temp2 = etxtTemporized2.getText().toString();
                                // With both tabs valid, a single saveLocal call covers both
                                // channels; the trailing 50 and 51 pair with channels 1 and 2, the
                                // same literals the single-channel calls pass.
                                if (checktab1 && checktab2)
                                    rSave = MySocket.saveLocal(serialHub, -1, pinHub, nomeDispF1.getText().toString(), nomeDispF2.getText().toString(), spinCom1.getSelectedItemPosition() + 1, spinCom2.getSelectedItemPosition() + 1, temp1.isEmpty() ? -1 : Integer.parseInt(temp1), temp2.isEmpty() ? -1 : Integer.parseInt(temp2), spinCat1.getSelectedItemPosition(), spinCat2.getSelectedItemPosition(), 50, 51);
                                else if (checktab1 && !checktab2)
                                    rSave = MySocket.saveLocal_single(serialHub, 1, -1, pinHub, nomeDispF1.getText().toString(), spinCom1.getSelectedItemPosition() + 1, temp1.isEmpty() ? -1 : Integer.parseInt(temp1), spinCat1.getSelectedItemPosition(), 50);
                                else if (!checktab1 && checktab2)
                                    rSave = MySocket.saveLocal_single(serialHub, 2, -1, pinHub, nomeDispF2.getText().toString(), spinCom2.getSelectedItemPosition() + 1, temp2.isEmpty() ? -1 : Integer.parseInt(temp2), spinCat2.getSelectedItemPosition(), 51);
                                // On result 1 the caller gets RESULT_OK; otherwise the screen
                                // stays open with a save error toast, including when rSave is
                                // null.
                                if (rSave != null && rSave.result == 1) {
                                    getActivity().setResult(RESULT_OK, null);
                                    getActivity().finish();
                                    // finish only schedules the close, so this reset still runs.
                                    seriale = -1;
                                } else
                                    Toast.makeText(view.getContext(), getString(R.string.error_Save), Toast.LENGTH_SHORT).show();
                            } else {
                                // Demo mode skips the hub and adds devices to the local list. One
                                // free id is fetched, so with both tabs valid both objects get the
                                // same id and differ in the literal 1 or 2 and their tab's values.
                                // The type is stored as the raw spinner position, without the plus
                                // one sent to the hub.
                                int idDisp = ExpandableListDataHubHome.getFreeDevId(serialHub);
                                DispoObj dev;
                                if (checktab1) {
                                    String temp1 = etxtTemporized1.getText().toString();
                                    dev = new DispoObj(idDisp, nomeDispF1.getText().toString(), idDisp, 1, spinCat1.getSelectedItemPosition(), 2, spinCom1.getSelectedItemPosition(), temp1.isEmpty() ? -1 : Integer.parseInt(temp1), 1);
                                    ExpandableListDataHubHome.addDispositivo(dev, serialHub);
                                }
                                if (checktab2) {
                                    String temp2 = etxtTemporized2.getText().toString();
                                    dev = new DispoObj(idDisp, nomeDispF2.getText().toString(), idDisp, 2, spinCat2.getSelectedItemPosition(), 2, spinCom2.getSelectedItemPosition(), temp2.isEmpty() ? -1 : Integer.parseInt(temp2), 1);
                                    ExpandableListDataHubHome.addDispositivo(dev, serialHub);
                                }
                                // The demo save always ends with RESULT_OK.
                                getActivity().setResult(RESULT_OK, null);
                                getActivity().finish();
                            }
                        }
                        else if (seriale == -1&&!ConstantsGlobal.demo) {
                            Toast.makeText(getContext(), res.getString(R.string.newdisp_message_errorEmptyAcc), Toast.LENGTH_SHORT).show();
                        }
                        else if(seriale!=-1){
                                Toast.makeText(getContext(), res.getString(R.string.error_empty868), Toast.LENGTH_SHORT).show();
                            }
                    }
                });

            return rootView;
        }
        /**
         * Shows or hides both delay rows of the given page together; if either row is missing from
         * that view, nothing changes.
         */
        private void showLyTemp(boolean show,View view) {
            LinearLayout ly = (LinearLayout)view.findViewById(R.id.lyTemporized);
            LinearLayout ly2 = (LinearLayout)view.findViewById(R.id.lyTemporized2);
            if(ly!=null&&ly2!=null) {
                if (show) {
                    ly.setVisibility(View.VISIBLE);
                    ly2.setVisibility(View.VISIBLE);
                } else {
                    ly.setVisibility(View.GONE);
                    ly2.setVisibility(View.GONE);
                }
            }
        }
        // Validates the given channel; when the other channel has a name, it must be valid as well.
        public boolean validateInput( int channel) {
            // The tab's own fields are checked first, then the other tab when its name is filled,
            // then the category. It reads views of both tabs, so both pages' views must exist.
            // Channels other than 1 or 2 return true.
            boolean check = false;
            switch (channel) {
                case 1:
                    check=checkTab1();
                    if (check) {
                        if (nomeDispF2.getText().toString() != null && !nomeDispF2.getText().toString().isEmpty()) {
                            check = checktab2();
                        }
                    }
                    // Runs even when check is already false, so the category error is marked along
                    // with the field errors, and category 0 fails the tab even when its fields
                    // pass.
                    if (spinCat1.getSelectedItemPosition() == 0) {
                        Validation.setSpinnerError(spinCat1, res.getString(R.string.error_EmptyCategory));
                        return false;
                    }
                    break;
                case 2:
                    check=checktab2();
                    if (check) {
                        if (nomeDispF1.getText().toString() != null && !nomeDispF1.getText().toString().isEmpty()) {
                            check = check && checkTab1();
                        }
                    }
                    if (spinCat2.getSelectedItemPosition() == 0) {
                        Validation.setSpinnerError(spinCat2, res.getString(R.string.error_EmptyCategory));
                        return false;
                    }
                    break;
                default:
                    return true;
                }
                return check;
            }
        /**
         * Both rules run without an early return, so an empty name and a missing delay are marked
         * together: an empty name with type 0 and an empty delay sets two errors and returns
         * false. Types other than position 0 need only the name.
         */
        private boolean checkTab1() {
            boolean check = true;
            if (nomeDispF1.getText().toString() == null || nomeDispF1.getText().toString().equals("")) {
                nomeDispF1.setError(res.getString(R.string.errorEmpty));
                check = false;
            }
            if (spinCom1.getSelectedItemPosition() == 0) {
                if (etxtTemporized1.getText().toString().isEmpty()) {
                    etxtTemporized1.setError(res.getString(R.string.errorEmpty));
                    check = false;
                }
            }
            return check;
        }
        /**
         * Same rules as checkTab1, applied to the channel 2 fields.
         */
        private boolean checktab2() {
            boolean check = true;
            if (nomeDispF2.getText().toString() == null || nomeDispF2.getText().toString().equals("")) {
                nomeDispF2.setError(res.getString(R.string.errorEmpty));
                check = false;
            }
            if (spinCom2.getSelectedItemPosition() == 0) {
                if (etxtTemporized2.getText().toString().isEmpty()) {
                    etxtTemporized2.setError(res.getString(R.string.errorEmpty));
                    check = false;
                }
            }
            return check;
        }
        }
    }
