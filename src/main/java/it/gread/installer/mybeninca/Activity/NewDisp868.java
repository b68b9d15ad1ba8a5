/*
 * An Android screen that adds devices on the two channels of the hub chosen in the previous list,
 * with one tab and one form per channel. The two forms keep their views, the hub serial and PIN,
 * and the pairing and test state in static fields of the activity, so each tab's handlers can read
 * and check the other tab's inputs. The pairing button starts pairing on the hub. The test button
 * first gets the device serial if none is known, then tests the selected channel and records
 * whether it passed. The confirm icon validates both channels, then either stores DispoObj entries
 * locally in demo mode or sends one save command to the hub, and on success finishes with
 * RESULT_OK.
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
 * The activity only builds the action bar and the two-page pager. All form logic lives in
 * PlaceholderFragment and uses the static fields declared below.
 */
public class NewDisp868 extends BaseActivity {

    private SectionsPagerAdapter mSectionsPagerAdapter;
    private ViewPager mViewPager;
    /**
     * Filled only when the confirm icon is pressed, from
     * ExpandableListDataHubHome.getHub(serialHub). Nothing else in this file reads it.
     */
    static HubObj hub;
    /**
     * These action-bar and button views are static so both fragments, and their click listeners,
     * reach the same instances. Each one points at the most recently inflated view.
     */
    static TextView lblAction, txPlus, checkOkicon, backicon, btnAccoppia,btnAccoppia2,btnTest1,btnTest2;
    static Spinner spinCat1,spinCom1,spinCat2,spinCom2;
    static EditText nomeDispF1,nomeDispF2,etxtTemporized1,etxtTemporized2;
    /**
     * Created in onCreate before setUpGui, because pinHub is read from it right away.
     */
    private static SavePreferences pref;
    static String serialHub, pinHub; //per accoppiamento
    /**
     * Set by each channel's test button: true after a test passes, false after it fails. The
     * confirm icon needs at least one of them true before it saves outside demo mode.
     */
    private static boolean resTest1,resTest2;

    /**
     * -1 means no device serial is known yet. A test fills it from requireServDev, while a pairing
     * start or a successful save sets it back to -1. It is shared by both channels, so one serial
     * covers both tabs.
     */
    static long seriale=-1; //per accoppiamento
    /**
     * False until accoppia868 succeeds. While it is true, a test is sent only if validateInput for
     * that channel passes.
     */
    static boolean inAccoppiamento;
    static TabLayout tabLayout;
    /**
     * Passed as the device ids of channel 1 and channel 2 to the save commands. Within this file
     * they are only ever set to -1, here and whenever a pairing start succeeds.
     */
    static int deviceId=-1, deviceId2=-1;
    /**
     * Static so the fragments can show toasts through Functions.sendToastNormal without holding
     * their own context. It is replaced on every onCreate.
     */
    static Activity activity;
    static Resources res;
    /**
     * Read from the "ISWIRED" intent extra and passed to accoppia868 and test868.
     */
    static boolean is485;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_disp868);
        // res and activity must be set before setUpGui, because the pager adapter's getPageTitle
        // and the fragments use them.
        res=getResources();
        activity=this;
        resTest1=false;
        resTest2=false;
        pref = new SavePreferences(this, getString(R.string.PrefsName));
        // The hub serial is looked up by the position stored in Constants.lastHubClicked. Its PIN
        // is then read from preferences under the serial plus "PIN", so serial "X1" gives the key
        // "X1PIN".
        serialHub= ExpandableListDataHubHome.getDataFromPosition(Constants.lastHubClicked);
        pinHub=pref.getString(serialHub+"PIN");
        ExpandableListDataHubHome.getHub(Constants.lastSerialClicked);
        // If the extra cannot be read, the screen falls back to the non-wired value false.
        try{
            is485=getIntent().getBooleanExtra("ISWIRED", false);
        }catch (Exception ex){
            is485=false;
        }

        // The GUI is built last, so the fragments created by the pager already see the hub serial,
        // PIN and is485.
        setUpGui();
    }

    /**
     * The settings item is consumed, returning true with no action. All other items, including
     * home/up, go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Replaces the standard action bar title with the custom actionbar layout. It then looks up
     * that layout's views into the static fields and connects the two-page pager to the tab strip.
     */
    private void setUpGui(){
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        // With DISPLAY_SHOW_CUSTOM as the only option, the custom view replaces the default title
        // area.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.actionbar);
        actionBar.setHomeAsUpIndicator(R.drawable.arrowbackbeninca);
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));

        lblAction = (TextView)findViewById(R.id.action_bar_title);
        lblAction.setText(R.string.title_activity_newdisp);
        checkOkicon = (TextView)findViewById(R.id.checkOk);
        // The check icon is the confirm action of this screen and the plus icon is not used here.
        // Both live in the shared action-bar layout.
        checkOkicon.setVisibility(View.VISIBLE);
        txPlus = (TextView)findViewById(R.id.txPlus);
        txPlus.setVisibility(View.GONE);
        backicon = (TextView)findViewById(R.id.back);

        // Zero elevation removes the shadow between the action bar and the tab strip.
        getSupportActionBar().setElevation(0);
        // Create the adapter that will return a fragment for each of the two
        // primary sections of the activity.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        mViewPager = (ViewPager) findViewById(R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        // setupWithViewPager builds one tab per page and takes its text from
        // SectionsPagerAdapter.getPageTitle.
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(mViewPager);
    }

    /**
     * Returning true without inflating anything leaves the options menu empty.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Provides exactly two pages: position 0 is channel 1 and position 1 is channel 2.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Section numbers start at 1, so pager position 0 becomes section 1 (the channel 1 form)
         * and position 1 becomes section 2.
         */
        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            // Return a PlaceholderFragment (defined as a static inner class below).
            return PlaceholderFragment.newInstance(position + 1);
        }

        /**
         * Uses the static res set in onCreate, because this inner adapter has no Resources of its
         * own.
         */
        @Override
        public CharSequence getPageTitle(int position) {

            switch (position) {
                case 0:
                    return res.getString(R.string.title_tab1_newdisp);
                case 1:
                    return res.getString(R.string.title_tab2_newdisp);
            }
            // Any position other than 0 or 1 gets no title. getCount keeps positions within those
            // two.
            return null;
        }

        @Override
        public int getCount() {
            // Show 2 total pages.
            return 2;
        }
    }

    /**
     * Fragment holding the form of one channel.
     */
    public static class PlaceholderFragment extends Fragment {
        /**
         * The fragment argument representing the section number for a
         * fragment.
         */
        private static final String ARG_SECTION_NUMBER = "section_number";

        /**
         * The framework recreates fragments through this empty constructor. All per-instance data
         * must therefore go through the arguments bundle set in newInstance.
         */
        public PlaceholderFragment() {
        }

        /**
         * Returns a new instance of this fragment for the given section
         * number.
         */
        public static PlaceholderFragment newInstance(int sectionNumber) {
            // The section number goes into the arguments rather than a field, so the framework
            // keeps it when it recreates the fragment.
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        /**
         * Inflates the channel 1 form when the section number is 1, and the channel 2 form for any
         * other value. It wires that form's spinners, text watchers and buttons. Then, for either
         * channel, it attaches the shared back, confirm and channel 1 pairing listeners, so the
         * fragment created last owns those action-bar listeners.
         */
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView;

            // Section 1 is the channel 1 tab.
            if(getArguments().getInt(ARG_SECTION_NUMBER)==1) { //canale 1
                rootView = inflater.inflate(R.layout.fragment_canale1, container, false);

                // Three typefaces come from assets: a text font, an icon font for the arrows and
                // action-bar icons, and a second icon font for the category and communication
                // icons.
                final Typeface customFont = Typeface.createFromAsset(rootView.getContext().getAssets(), "fonts/AvenirNextRegular.ttf");
                final TextView iconCat = (TextView) rootView.findViewById(R.id.iconCategory);
                final TextView iconType = (TextView) rootView.findViewById(R.id.iconComm);
                // The action-bar title is styled from inside the fragment because the activity
                // does not set its typeface.
                lblAction.setTypeface(customFont);

                final Typeface icon = Typeface.createFromAsset(rootView.getContext().getAssets(), "fonts/fontawesome-webfont.ttf");
                final Typeface iconFont = Typeface.createFromAsset(rootView.getContext().getAssets(), "fonts/iconFont.ttf");

                final TextView arrowCat = (TextView) rootView.findViewById(R.id.arrowSpinnerCat);
                final TextView arrowComm = (TextView) rootView.findViewById(R.id.arrowSpinnerComm);

                final TextView nomeDispIcon = (TextView) rootView.findViewById(R.id.iconNomeDisp);
                final TextView commIcon = (TextView) rootView.findViewById(R.id.iconComm);
                btnTest1 = (TextView) rootView.findViewById(R.id.btnTest);
                final TextView iconTemporized = (TextView) rootView.findViewById(R.id.iconTemporized);


                iconCat.setTypeface(iconFont);
                iconType.setTypeface(iconFont);
                arrowCat.setTypeface(icon);
                arrowComm.setTypeface(icon);
                nomeDispIcon.setTypeface(icon);
                commIcon.setTypeface(icon);
                // The check and back icons sit in the action bar shared by both tabs, so whichever
                // tab is built styles them again.
                checkOkicon.setTypeface(icon);
                backicon.setTypeface(icon);
                btnTest1.setTypeface(customFont);

                // btnTest1 is looked up and styled a second time here. The last assignment is the
                // one the listeners use.
                btnAccoppia = (TextView) rootView.findViewById(R.id.btnAccoppia);
                btnAccoppia.setTypeface(customFont);
                btnTest1 = (TextView) rootView.findViewById(R.id.btnTest);
                btnTest1.setTypeface(customFont);

                nomeDispF1 = (EditText) rootView.findViewById(R.id.etxtNomeDispF1);
                nomeDispF1.setTypeface(customFont);
                spinCat1 = (Spinner) rootView.findViewById(R.id.spinnerCat1);
                spinCom1 = (Spinner) rootView.findViewById(R.id.spinnerComm1);
                etxtTemporized1 = (EditText) rootView.findViewById(R.id.etxtTemporized1);
                etxtTemporized1.setTypeface(customFont);

                // In demo mode the pairing and test buttons are disabled and greyed out. Their
                // click handlers also check the demo flag, so they do nothing even if clicked.
                if(ConstantsGlobal.demo){
                    btnAccoppia.setEnabled(false);
                    btnTest1.setEnabled(false);
                    btnAccoppia.setBackgroundColor(getResources().getColor(R.color.colorDisabled));
                    btnAccoppia.setTextColor(getResources().getColor(R.color.colorTextDisabled));
                    btnTest1.setBackgroundColor(getResources().getColor(R.color.colorDisabled));
                    btnTest1.setTextColor(getResources().getColor(R.color.colorTextDisabled));
                }

                // Created adapter for spinner
                ArrayAdapter<String> dataAdapterCat = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.device_categories)){
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        // Each row, both the closed spinner and every drop-down entry, gets the
                        // text font, because ArrayAdapter's default row views use the system font.
                        View v = super.getView(position, convertView, parent);
                        ((TextView) v).setTypeface(customFont);
                        return v;
                    }
                    @Override
                    public View getDropDownView(int position, View convertView, ViewGroup parent) {
                        View v = super.getDropDownView(position, convertView, parent);
                        ((TextView) v).setTypeface(customFont);
                        return v;
                    }
                };

                // Drop down layout style - list view with radio button
                dataAdapterCat.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                // attaching data adapter to spinner
                spinCat1.setAdapter(dataAdapterCat);

                // The category icon is taken from device_categories_icons at the same index as the
                // selected device_categories entry. The two arrays must therefore be the same
                // length.
                spinCat1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> arg0, View arg1,
                                               int position, long id) {

                        iconCat.setText(getResources().getStringArray(R.array.device_categories_icons)[position]);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {
                    }
                });

                // Created adapter for spinner
                ArrayAdapter<String> dataAdapterComm = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.type_868)){
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        View v = super.getView(position, convertView, parent);
                        ((TextView) v).setTypeface(customFont);
                        return v;
                    }
                    @Override
                    public View getDropDownView(int position, View convertView, ViewGroup parent) {
                        View v = super.getDropDownView(position, convertView, parent);
                        ((TextView) v).setTypeface(customFont);
                        return v;
                    }
                };
                // Drop down layout style - list view with radio button
                dataAdapterComm.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                // attaching data adapter to spinner
                spinCom1.setAdapter(dataAdapterComm);

                final View rView=rootView;
                spinCom1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> arg0, View arg1,
                                               int position, long id) {

                        // iconType and commIcon both point to the iconComm view, so the icon font
                        // set earlier shows the chosen type_868 entry.
                        iconType.setText(getResources().getStringArray(R.array.type_868)[position]);
                        // Only the first communication type uses a time value. Choosing it shows
                        // the time input, and any other type hides it. checkTab1 requires that
                        // value only for position 0.
                        if(position==0) {
                            showLyTemp(true,rView);
                            iconTemporized.setTypeface(icon);
                            etxtTemporized1.setTypeface(customFont);
                        }else
                            showLyTemp(false, rView);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {
                    }
                });

                // Position 0 is the starting category, and validateInput treats it as no category
                // chosen. The user must pick another entry before the channel counts as valid.
                spinCat1.setSelection(0);
                nomeDispF1.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start,
                                                  int count, int after) {
                        // Any edit clears the error shown on the name field by checkTab1.
                        nomeDispF1.setError(null);
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });

                etxtTemporized1.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start,
                                                  int count, int after) {
                        etxtTemporized1.setError(null);
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });
                // Tests channel 1 on the hub. If no device serial is known, it first asks the hub
                // for one, and stores only a result of 1. It then sends test868 with the type as
                // spinner position + 1 (position 0 sends 1). The time is sent as the parsed field
                // when the first type is selected and the field is not empty, otherwise -1.
                // Success is recorded in resTest1 for the confirm icon.
                btnTest1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if (!ConstantsGlobal.demo) {
                            // validateInput runs first, so the error marks on both tabs are
                            // updated even when no pairing is in progress and the input is not
                            // needed.
                            if (validateInput(1) || !inAccoppiamento ) { //se valido l'input o NON sono in accoppiamento
                                // Once a serial is known it is reused for later tests on either
                                // channel, until a pairing start or a save resets it.
                                if (seriale == -1) {
                                    Cmd.RGetDisc868 rGetDisc868 = MySocket.requireServDev(serialHub, -1, pinHub);
                                    if (rGetDisc868 != null && rGetDisc868.result == 1)
                                        seriale = rGetDisc868.serialDevice;
                                }
                                // The serial is still -1 only if requireServDev returned null or a
                                // result other than 1. In that case no test is sent and the test
                                // is marked failed.
                                if(seriale!=-1){
                                    int temporizzato = -1;
                                    if(spinCom1.getSelectedItemPosition()==0 && !etxtTemporized1.getText().toString().isEmpty())
                                        temporizzato =Integer.parseInt(etxtTemporized1.getText().toString());
                                    // Arguments after seriale: the type (position + 1), the time
                                    // or -1, channel number 1, and the wired flag. For example,
                                    // position 0 with "30" typed sends type 1, time 30, channel 1.
                                    Cmd.BaseResponseCommand baseResponseCommand = MySocket.test868(serialHub, -1, pinHub, seriale, spinCom1.getSelectedItemPosition() + 1, temporizzato, 1,is485);
                                    if (baseResponseCommand != null && baseResponseCommand.result == 1) {
                                        resTest1=true;
                                        Functions.sendToastNormal(activity,getString(R.string.ok_Test868));
                                    }else{
                                        Functions.sendToastNormal(activity,getString(R.string.error_Test));
                                        resTest1=false;
                                    }
                                }else{
                                    resTest1=false;
                                    Functions.sendToastNormal(activity,getString(R.string.error_Test));
                                }

                            }else{ //sono in accoppiamento e l'imput non è valido
                                // A failed validation during pairing leaves resTest1 unchanged, so
                                // an earlier passed test still allows saving.
                                Toast.makeText(view.getContext(), getString(R.string.error_EmptyAccOrField), Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                    }
                });
            }
            else{ //canale 2
                // Channel 2 form. It follows the same steps as channel 1, with its own views. It
                // also wires its own pairing button, btnAccoppia2.
                rootView = inflater.inflate(R.layout.fragment_canale2, container, false);

                final Typeface customFont = Typeface.createFromAsset(rootView.getContext().getAssets(), "fonts/AvenirNextRegular.ttf");
                final TextView iconCat = (TextView) rootView.findViewById(R.id.iconCategory);
                final TextView iconType = (TextView) rootView.findViewById(R.id.iconComm);
                lblAction.setTypeface(customFont);

                final Typeface icon = Typeface.createFromAsset(rootView.getContext().getAssets(), "fonts/fontawesome-webfont.ttf");
                final Typeface iconFont = Typeface.createFromAsset(rootView.getContext().getAssets(), "fonts/iconFont.ttf");

                final TextView arrowCat = (TextView) rootView.findViewById(R.id.arrowSpinnerCat);
                final TextView arrowComm = (TextView) rootView.findViewById(R.id.arrowSpinnerComm);

                final TextView nomeDispIcon = (TextView) rootView.findViewById(R.id.iconNomeDisp);
                final TextView commIcon = (TextView) rootView.findViewById(R.id.iconComm);
                btnTest2 = (TextView) rootView.findViewById(R.id.btnTest);
                final TextView iconTemporized = (TextView) rootView.findViewById(R.id.iconTemporized);

                btnAccoppia2 = (TextView) rootView.findViewById(R.id.btnAccoppia2);
                btnAccoppia2.setTypeface(customFont);

                iconCat.setTypeface(iconFont);
                iconType.setTypeface(iconFont);
                arrowCat.setTypeface(icon);
                arrowComm.setTypeface(icon);
                nomeDispIcon.setTypeface(icon);
                commIcon.setTypeface(icon);
                checkOkicon.setTypeface(icon);
                backicon.setTypeface(icon);
                btnTest2.setTypeface(customFont);

                nomeDispF2 = (EditText) rootView.findViewById(R.id.etxtNomeDispF2);
                nomeDispF2.setTypeface(customFont);
                spinCat2 = (Spinner) rootView.findViewById(R.id.spinnerCat2);
                spinCom2 = (Spinner) rootView.findViewById(R.id.spinnerComm2);
                etxtTemporized2 = (EditText) rootView.findViewById(R.id.etxtTemporized2);
                etxtTemporized2.setTypeface(customFont);

                // Demo mode disables and greys out both buttons of this tab, as on channel 1.
                if(ConstantsGlobal.demo){
                    btnTest2.setEnabled(false);
                    btnTest2.setBackgroundColor(getResources().getColor(R.color.colorDisabled));
                    btnTest2.setTextColor(getResources().getColor(R.color.colorTextDisabled));
                    btnAccoppia2.setEnabled(false);
                    btnAccoppia2.setBackgroundColor(getResources().getColor(R.color.colorDisabled));
                    btnAccoppia2.setTextColor(getResources().getColor(R.color.colorTextDisabled));
                }

                // Created adapter for spinner
                ArrayAdapter<String> dataAdapterCat2 = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.device_categories)){
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        View v = super.getView(position, convertView, parent);
                        ((TextView) v).setTypeface(customFont);
                        return v;
                    }
                    @Override
                    public View getDropDownView(int position, View convertView, ViewGroup parent) {
                        View v = super.getDropDownView(position, convertView, parent);
                        ((TextView) v).setTypeface(customFont);
                        return v;
                    }
                };
                // Drop down layout style - list view with radio button
                dataAdapterCat2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                // attaching data adapter to spinner
                spinCat2.setAdapter(dataAdapterCat2);

                // Same parallel-array lookup as channel 1: the icon index equals the category
                // index.
                spinCat2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> arg0, View arg1,
                                               int position, long id) {

                        iconCat.setText(getResources().getStringArray(R.array.device_categories_icons)[position]);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {
                    }
                });

                // Created adapter for spinner
                ArrayAdapter<String> dataAdapterComm2 = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.type_868)){
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        View v = super.getView(position, convertView, parent);
                        ((TextView) v).setTypeface(customFont);
                        return v;
                    }
                    @Override
                    public View getDropDownView(int position, View convertView, ViewGroup parent) {
                        View v = super.getDropDownView(position, convertView, parent);
                        ((TextView) v).setTypeface(customFont);
                        return v;
                    }
                };

                // Drop down layout style - list view with radio button
                dataAdapterComm2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                // attaching data adapter to spinner
                spinCom2.setAdapter(dataAdapterComm2);

                final View rView=rootView;
                spinCom2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> arg0, View arg1,
                                               int position, long id) {

                        iconType.setText(getResources().getStringArray(R.array.type_868)[position]);
                        // As on channel 1, only the first communication type shows the time input
                        // that checkTab2 then requires.
                        if(position==0){
                            showLyTemp(true,rView);
                            iconTemporized.setTypeface(icon);
                            etxtTemporized2.setTypeface(customFont);
                        }else
                            showLyTemp(false,rView);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {
                    }
                });

                // Position 0 counts as no category for validateInput(2).
                spinCat2.setSelection(0);

                etxtTemporized2.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start,
                                                  int count, int after) {
                        etxtTemporized2.setError(null);
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });

                nomeDispF2.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start,
                                                  int count, int after) {
                        nomeDispF2.setError(null);
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });
                // Same flow as the channel 1 test. It shares the same seriale, so a serial found
                // from either tab serves both, and it sends channel number 2 while storing the
                // outcome in resTest2.
                btnTest2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!ConstantsGlobal.demo) {
                            if (validateInput(2) || !inAccoppiamento ) { //se valido l'input o NON sono in accoppiamento
                                if (seriale == -1) {
                                    Cmd.RGetDisc868 rGetDisc868 = MySocket.requireServDev(serialHub, -1, pinHub);
                                    if (rGetDisc868 != null && rGetDisc868.result == 1)
                                        seriale = rGetDisc868.serialDevice;
                                }
                                if(seriale!=-1){
                                    int temporizzato = -1;
                                    if(spinCom2.getSelectedItemPosition()==0 && !etxtTemporized2.getText().toString().isEmpty())
                                        temporizzato =Integer.parseInt(etxtTemporized2.getText().toString());
                                    // Example: position 2 with any time text sends type 3, time
                                    // -1, channel 2, because the time is read only for position 0.
                                    Cmd.BaseResponseCommand baseResponseCommand = MySocket.test868(serialHub, -1, pinHub, seriale, spinCom2.getSelectedItemPosition() + 1, temporizzato, 2,is485);
                                    if (baseResponseCommand != null && baseResponseCommand.result == 1) {
                                        resTest2=true;
                                        Functions.sendToastNormal(activity,getString(R.string.ok_Test868));
                                    }else{
                                        resTest2=false;
                                        Functions.sendToastNormal(activity,getString(R.string.error_Test));
                                    }
                                }else{
                                    resTest2=false;
                                    Functions.sendToastNormal(activity,getString(R.string.error_Test));
                                }

                            }else{ //sono in accoppiamento e l'imput non è valido
                                Toast.makeText(view.getContext(), getString(R.string.error_EmptyAccOrField), Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                    }
                });
                // Starts pairing from the channel 2 tab. It behaves the same as btnAccoppia: the
                // known serial and pairing flag are cleared first, and on success both device ids
                // are reset to -1.
                btnAccoppia2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (!ConstantsGlobal.demo) {
                            // These are cleared before the request, so a failed start leaves no
                            // old serial or pairing state behind. The next test then asks the hub
                            // for a new serial.
                            seriale = -1;
                            inAccoppiamento = false;
                            Cmd.RAcc868 rAcc868 = MySocket.accoppia868(serialHub, -1, pinHub, is485);
                            if (rAcc868 != null && rAcc868.result == 1) {
                                // Only a result of 1 counts as started. A null reply or any other
                                // result shows the error toast.
                                inAccoppiamento = true;
                                Toast.makeText(v.getContext(), getString(R.string.ok_StartAcc868), Toast.LENGTH_SHORT).show();
                                deviceId = -1;
                                deviceId2 = -1;
                            } else {
                                Toast.makeText(v.getContext(), getString(R.string.error_StartAcc), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
            }


            // Closes the screen without setting a result.
            backicon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getActivity().finish();
                }
            });
            // Confirm action. Both channels are validated, then saved locally in demo mode or on
            // the hub otherwise. If neither channel is valid, the message depends on whether a
            // device serial is known. In demo mode with no serial, no message is shown.
            checkOkicon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    boolean fr1,fr2;
                    // Both are evaluated before the check, so error marks appear on both tabs at
                    // once rather than stopping at the first valid one.
                    fr1=validateInput(1);
                    fr2=validateInput(2);
                    // One valid channel is enough. A channel that fails validation is left out of
                    // what gets saved.
                    if(fr1 || fr2) {
                        hub = ExpandableListDataHubHome.getHub(serialHub);
                        if (ConstantsGlobal.demo) {
                            // The demo path stores devices locally with a free id from the hub
                            // list instead of contacting the hub. newId is fetched again for
                            // channel 2 after channel 1 has been added.
                            int newId = ExpandableListDataHubHome.getFreeDevId(serialHub);
                            // The demo device uses newId as both of its id arguments. Its channel
                            // is 1, and its time is -1 when the field is empty.
                            if (fr1)
                                ExpandableListDataHubHome.addDispositivo(new DispoObj(newId, nomeDispF1.getText().toString(), newId, 1, spinCat1.getSelectedItemPosition(),
                                        2, spinCom1.getSelectedItemPosition(), etxtTemporized1.getText().toString().isEmpty() ? -1 : Integer.parseInt(etxtTemporized1.getText().toString()), 1), serialHub);
                            if (fr1)
                                newId = ExpandableListDataHubHome.getFreeDevId(serialHub);
                            if (fr2)
                                ExpandableListDataHubHome.addDispositivo(new DispoObj(newId, nomeDispF2.getText().toString(), newId, 2, spinCat2.getSelectedItemPosition(),
                                        2, spinCom2.getSelectedItemPosition(), etxtTemporized2.getText().toString().isEmpty() ? -1 : Integer.parseInt(etxtTemporized2.getText().toString()), 1),serialHub);
                            // RESULT_OK with no data tells the calling screen that devices were
                            // added.
                            getActivity().setResult(Activity.RESULT_OK, null);
                            getActivity().finish();
                        } else {
                            // Outside demo mode, saving requires at least one successful test
                            // since the screen opened. resTest1 and resTest2 are static, and
                            // onCreate clears them.
                            if (resTest1 || resTest2) {
                                // The call depends on which channels passed validation. With both,
                                // one save868 call carries both names, types (position + 1),
                                // times, categories and device ids. With only one, save868_single
                                // carries the channel number 1 or 2 and that channel's values.
                                Cmd.RSave868 rSave868 = null;
                                if(fr1 && fr2)
                                    rSave868 = MySocket.save868(serialHub, -1, pinHub, seriale, nomeDispF1.getText().toString(), nomeDispF2.getText().toString(),
                                            spinCom1.getSelectedItemPosition() + 1, spinCom2.getSelectedItemPosition() + 1,
                                            etxtTemporized1.getText().toString().isEmpty() ? -1 : Integer.parseInt(etxtTemporized1.getText().toString()),
                                            etxtTemporized2.getText().toString().isEmpty() ? -1 : Integer.parseInt(etxtTemporized2.getText().toString()),
                                            spinCat1.getSelectedItemPosition(), spinCat2.getSelectedItemPosition(),deviceId,deviceId2);
                                else if(fr1)
                                    rSave868 = MySocket.save868_single(serialHub,1,-1,pinHub,seriale,nomeDispF1.getText().toString(),spinCom1.getSelectedItemPosition() + 1,
                                        etxtTemporized1.getText().toString().isEmpty() ? -1 : Integer.parseInt(etxtTemporized1.getText().toString()),
                                            spinCat1.getSelectedItemPosition(),deviceId);
                                else if(fr2)
                                    rSave868 = MySocket.save868_single(serialHub,2,-1,pinHub,seriale,nomeDispF2.getText().toString(),spinCom2.getSelectedItemPosition() + 1,
                                        etxtTemporized2.getText().toString().isEmpty() ? -1 : Integer.parseInt(etxtTemporized2.getText().toString()),
                                            spinCat2.getSelectedItemPosition(),deviceId2);

                                // A null reply, or any result other than 1, keeps the screen open
                                // with an error toast, so the user can try again.
                                if (rSave868 != null && rSave868.result == 1) {
                                    getActivity().setResult(Activity.RESULT_OK, null);
                                    getActivity().finish();
                                    // The serial is cleared after a successful save so another
                                    // screen session does not reuse it, because the field is
                                    // static.
                                    seriale = -1;
                                } else {
                                    Toast.makeText(view.getContext(), getString(R.string.error_Save), Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                // Not in demo mode, and neither test has passed since onCreate.
                                Functions.sendToastNormal(activity,res.getString(R.string.newdisp_message_errorEmptyAcc));
                            }
                        }
                    } else if (seriale == -1 && !ConstantsGlobal.demo) {
                        // No valid channel and no device serial: the message asks for pairing or a
                        // test first.
                        Toast.makeText(getContext(), res.getString(R.string.newdisp_message_errorEmptyAcc), Toast.LENGTH_SHORT).show();
                    }else if(seriale != -1){
                        // No valid channel but a serial is known: the form fields are reported as
                        // incomplete instead.
                        Toast.makeText(getContext(), res.getString(R.string.error_empty868), Toast.LENGTH_SHORT).show();
                    }
                }

            });
            // btnAccoppia is the channel 1 pairing button looked up in the channel 1 branch. Its
            // listener is attached after the channel branch, from whichever fragment runs this
            // code.
            btnAccoppia.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (!ConstantsGlobal.demo) {
                        seriale = -1;
                        inAccoppiamento = false;
                        Cmd.RAcc868 rAcc868 = MySocket.accoppia868(serialHub, -1, pinHub,is485);
                        if (rAcc868 != null && rAcc868.result == 1) {
                            inAccoppiamento = true;
                            Toast.makeText(v.getContext(), getString(R.string.ok_StartAcc868), Toast.LENGTH_SHORT).show();
                            deviceId=-1;
                            deviceId2=-1;
                        } else {
                            Toast.makeText(v.getContext(), getString(R.string.error_StartAcc), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
            // Both branches leave rootView set to the inflated layout of their channel.
            return rootView;
        }

        /**
         * Shows or hides the time rows. It does nothing unless the given view contains both
         * lyTemporized and lyTemporized2, so a layout that lacks either is never changed.
         */
        private void showLyTemp(boolean show, View rootView){
            LinearLayout lyTemp=(LinearLayout)rootView.findViewById(R.id.lyTemporized);
            LinearLayout lyTemp2=(LinearLayout)rootView.findViewById(R.id.lyTemporized2);
            if(lyTemp==null || lyTemp2==null)
                return;
            if(show){
                lyTemp.setVisibility(View.VISIBLE);
                lyTemp2.setVisibility(View.VISIBLE);
            }else{
                lyTemp.setVisibility(View.GONE);
                lyTemp2.setVisibility(View.GONE);
            }
        }
        /**
         *  Metodo condiviso per la validazione per ogni tab
         * @param canale determina la validazione per ogni tab
         * @return true se i dati del canale sono validi
         */
        public boolean validateInput(int canale) {

            // Any channel number other than 1 or 2 counts as valid.
            switch (canale){

                default:
                    return true;

                case 1: //canale 1
                {
                    // For channel 1 the result starts as checkTab1's. If channel 2 also has a
                    // name, channel 2 must pass checkTab2 too. For example, a good channel 1 with
                    // channel 2 named "B" but missing its time returns false. An empty channel 2
                    // name skips that check.
                    boolean fl=checkTab1();
                    if (fl && nomeDispF2.getText().toString() != null && !nomeDispF2.getText().toString().isEmpty()) {
                        if (fl && checkTab2()) { //se ok tab1 e ok tab2
                            fl = true;
                        } else
                            fl = false;
                    }
                    // The category is checked last and overrides everything before it. Position 0
                    // marks the spinner with an error and returns false even when the fields are
                    // fine.
                    if (spinCat1.getSelectedItemPosition() == 0) {
                        Validation.setSpinnerError(spinCat1, res.getString(R.string.error_EmptyCategory));
                        return false;
                    }
                    return fl;
                }
                case 2: //canale 2
                {
                    // The same as case 1 with the tabs swapped. Channel 2 must be valid, and
                    // channel 1 must also pass checkTab1 only when its name is not empty.
                    boolean fl=checkTab2();
                    if (fl && nomeDispF1.getText().toString() != null && !nomeDispF1.getText().toString().isEmpty()) {
                        if (fl && checkTab1()) { //se ok tab 2 e ok tab1
                            fl = true;
                        } else
                            fl = false;
                    }
                    // Position 0 of the channel 2 category is rejected, as for channel 1.
                    if (spinCat2.getSelectedItemPosition() == 0) {
                        Validation.setSpinnerError(spinCat2, res.getString(R.string.error_EmptyCategory));
                        return false;
                    }
                    return fl;
                }
            }
        }

        /**
         * True only when the channel 1 name is not empty and, if the first communication type is
         * selected, the time field is not empty. Each missing value gets an error mark on its
         * field, so both can show at once.
         */
        private boolean checkTab1(){
                boolean fl=false;
                if ((!nomeDispF1.getText().toString().equals("")) && (nomeDispF1.getText() != null))
                    fl = true;
                else {
                    nomeDispF1.setError(res.getString(R.string.errorEmpty));
                }
                // The time is required only for spinner position 0, the one type that shows the
                // time input. Its digits are not checked here.
                if (spinCom1.getSelectedItemPosition() == 0 &&
                        (etxtTemporized1.getText().toString() == null || etxtTemporized1.getText().toString().isEmpty())) {
                    etxtTemporized1.setError(res.getString(R.string.errorEmpty));
                    fl=false;
                }
                return fl;
            }

        /**
         * Same checks as checkTab1, on the channel 2 fields. Both can mark errors in the same
         * call.
         */
        private boolean checkTab2(){
            boolean fl=false;
            if ((!nomeDispF2.getText().toString().equals("")) && (nomeDispF2.getText() != null))
                fl = true;
            else {
                nomeDispF2.setError(res.getString(R.string.errorEmpty));
            }
            if (spinCom2.getSelectedItemPosition() == 0 &&
                    (etxtTemporized2.getText().toString() == null || etxtTemporized2.getText().toString().isEmpty())) {
                etxtTemporized2.setError(res.getString(R.string.errorEmpty));
                fl=false;
            }
            return fl;
        }

    }

}
