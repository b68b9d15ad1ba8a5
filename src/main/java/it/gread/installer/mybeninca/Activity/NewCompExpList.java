/*
 * Shows the component types that can be added to the hub selected in Constants.lastSerialClicked,
 * as an expandable list with one description per group, and opens the matching instruction dialog
 * for a chosen type. expandableViewSetUp picks the groups: an MG hub gets hub, ProUP, serial and
 * local ProUP, while other hubs get hub, ProUP, 868, 433 and a general-device group, plus a 485
 * group when the firmware is recent enough. doAction turns a group position into a dialog and uses
 * the shared isMg and addDisabled flags to remap or block entries. onUserSelectValue starts the QR
 * scanner for a result, and onActivityResult either closes this screen or re-enables adding.
 */
package it.gread.installer.mybeninca.Activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentManager;

import mellebex.benincaInstaller.R;

import it.gread.installer.mybeninca.Commands.Cmd;
import it.gread.installer.mybeninca.Commands.MySocket;
import it.gread.installer.mybeninca.Dialog.InstructionsDeviceFragment;
import it.gread.installer.mybeninca.Dialog.InstructionsDialogFragment;
import it.gread.installer.mybeninca.List.CustomExpandableListAdapterNewComp;
import it.gread.installer.mybeninca.List.ExpandableListDataHubHome;
import it.gread.installer.mybeninca.Pojo.DispoObj;
import it.gread.installer.mybeninca.Pojo.HubObj;
import it.gread.installer.mybeninca.Utils.Constants;
import it.gread.installer.mybeninca.Utils.UtilFunctions;
import it.gread.installer.shell.Utils.ConstantsGlobal;
import it.gread.installer.shell.Utils.Functions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class NewCompExpList extends BaseActivity {

    /**
     * Intent extra keys; onUserSelectValue stores its isBoot argument under INTENT_ISMG.
     */
    public static String INTENT_GOTOBOOT="gotoboot";
    public static String INTENT_ISMG="ismg";
    /**
     * Group positions in the non-MG list order built by expandableViewSetUp: hub, ProUP, 868, 433,
     * general, 485. POSSERIALPRO and POSLOCALPRO are dialog types only, which doAction reaches
     * from positions 2 and 3 on an MG hub.
     */
    public static final int POSHUB=0,POSPROUP=1,POS868=2, POS433=3, POSGENRALDISP=4;
    public static final int POS485=5;
    public static final int POSSERIALPRO=6;
    public static final int POSLOCALPRO=7;

    /**
     * Request code for the QR scanner activity, checked in onActivityResult.
     */
    static final int REQUEST_EXIT = 1;

    Activity activity;
    ExpandableListView expandableListView;
    CustomExpandableListAdapterNewComp expandableListAdapter;
    List<String> expandableListTitle;
    HashMap<String, List<String>> expandableListDetail;
    Resources res;

    TextView backicon, lblAction;
    HubObj h;
    /**
     * Blocks the device dialogs in doAction and is passed to the adapter. It is set when no hubs
     * are loaded or the hub's pin is unverified, and cleared for MG hubs or on result code 9.
     */
    Boolean addDisabled=false;
    boolean isMg;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newcomp_list);
        activity=this;

        res=getResources();
        setUpGui();
        expandableViewSetUp();

        backicon.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        Constants.lastSerialClicked.isEmpty();
    }

    private void setUpGui() {

        ActionBar mActionBar = getSupportActionBar();

        mActionBar.setHomeButtonEnabled(true);
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        mActionBar.setCustomView(R.layout.actionbar);
        mActionBar.setHomeAsUpIndicator(R.drawable.arrowbackbeninca);
        mActionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));
        lblAction=(TextView)findViewById(R.id.action_bar_title);
        lblAction.setText(R.string.title_activity_newcomp);
        backicon=(TextView)findViewById(R.id.back);
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/fontawesome-webfont.ttf");
        Typeface font1 = Typeface.createFromAsset(getAssets(), "fonts/AvenirNextRegular.ttf");
        backicon.setTypeface(font);
        lblAction.setTypeface(font1);

        // When the hub map is empty, the short-circuit skips the getHub call.
        if(ExpandableListDataHubHome.getData().keySet().size()==0 || !ExpandableListDataHubHome.getHub(Constants.lastSerialClicked).isPinVerified())
        {
            addDisabled=true;
        }
    }

    public void expandableViewSetUp()
    {
        // If isMG throws, for example because no hub matches the serial, the catch leaves isMg
        // false.
        h= ExpandableListDataHubHome.getHub(Constants.lastSerialClicked);
        isMg=false;
        try{
            isMg=h.isMG();
        }
        catch (Exception e){}


        //SHOW SUB PAGE TO SELECT TYPE OF DEVICE
        boolean isMultiC=false;


        // the hub firmware version decides whether the extra device entry is shown
        try{
            // The hub is found here through the lastHubClicked position, not the serial. Any
            // failure, such as a missing hub or a null entry, leaves isMultiC false.
            String hubsn= ExpandableListDataHubHome.getDataFromPosition(Constants.lastHubClicked);
            String version= ExpandableListDataHubHome.getData().get(hubsn).getFw_ver();
            if(version!= null)
            {
                String[] values = version.split("\\.");
                // Any one test suffices: major > 0, minor > 11, or minor 11 with patch > 0.
                // "0.12.0" and "0.11.1" turn isMultiC on, "0.11.0" does not. A
                // non-numeric part reached before a match throws, and isMultiC stays false.
                if(values.length>0 && Integer.parseInt(values[0])>0 || values.length>1 && (Integer.parseInt(values[1])>11 || Integer.parseInt(values[1])==11 && values.length>2 && Integer.parseInt(values[2])>0))
                    isMultiC=true;
            }


        }
        catch (Exception ex)
        {

        }

        // The list code reads indexes 0 to 4 of newCompElements and of newCompElementsDescr, and
        // the two arrays are matched by hand below, not by index: title 1 gets description 1,
        // title 2 gets 2, title 3 gets 3, and title 4 gets description 4.
        String[] newCompElements = activity.getResources().getStringArray(R.array.newCompElements);
        String[] newCompElementsDescr = activity.getResources().getStringArray(R.array.newCompElementsDescr);


        expandableListView = (ExpandableListView) findViewById(R.id.expandableListView);

        // Each group title maps to a one-item list holding its description, so every group has
        // exactly one child.
        expandableListDetail = new HashMap<String, List<String>>();

        List<String> hub = new ArrayList<String>();
        hub.add(newCompElementsDescr[0]);
        List<String> x433 = new ArrayList<String>();
        x433.add(newCompElementsDescr[2]);
        List<String> x868 = new ArrayList<String>();
        x868.add(newCompElementsDescr[1]);
        List<String> x485 = new ArrayList<String>();
        x485.add(newCompElementsDescr[4]);
        List<String> xmulti = new ArrayList<String>();
        xmulti.add(newCompElementsDescr[3]);
        List<String> pr0up = new ArrayList<String>();
        pr0up.add(getResources().getString(R.string.lblDescrProUP));
        List<String> serial = new ArrayList<String>();
        serial.add(getResources().getString(R.string.lblDescrSerial));
        List<String> localProUP= new ArrayList<String>();
        localProUP.add(getResources().getString(R.string.lblDescrLocalProUP));


        // Hub and ProUP are always groups 0 and 1. The title list's order fixes the group
        // positions that doAction receives, which is why the MG list puts serial at 2 and local
        // ProUP at 3.
        expandableListDetail.put(newCompElements[0], hub);
        expandableListDetail.put(getResources().getString(R.string.lblProUP), pr0up);
        if(isMg) {
            expandableListDetail.put(getResources().getString(R.string.lblSerial), serial);
            // The local ProUP group reuses newCompElements[3] as its title key. On MG hubs that
            // title carries the local ProUP description instead of the multi one.
            expandableListDetail.put(newCompElements[3], localProUP);
            expandableListTitle = new ArrayList<String>(Arrays.asList(newCompElements[0], getResources().getString(R.string.lblProUP), getResources().getString(R.string.lblSerial), newCompElements[3]));
            // MG hubs allow adding even when setUpGui disabled it for an unverified pin.
            addDisabled=false;
        }
        else {
            expandableListDetail.put(newCompElements[1], x868);
            expandableListDetail.put(newCompElements[2], x433);
            expandableListDetail.put(newCompElements[3], xmulti);
            if (isMultiC) {
                expandableListDetail.put(newCompElements[4], x485);
                expandableListTitle = new ArrayList<String>(Arrays.asList(newCompElements[0], getResources().getString(R.string.lblProUP),newCompElements[1], newCompElements[2], newCompElements[3], newCompElements[4]));
            } else
                expandableListTitle = new ArrayList<String>(Arrays.asList(newCompElements[0], getResources().getString(R.string.lblProUP), newCompElements[1], newCompElements[2], newCompElements[3]));
        }
        // The adapter gets a copy of addDisabled, so onActivityResult updates the adapter's field
        // as well.
        expandableListAdapter = new CustomExpandableListAdapterNewComp(this, expandableListTitle, expandableListDetail, addDisabled, isMg );

        expandableListView.setAdapter(expandableListAdapter);

        expandableListView.setGroupIndicator(null);

        // A group click only reveals the loading panel. Returning false keeps the list's default
        // expand and collapse.
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
                    }
                });

                return false;
            }
        });
        // Keeps a single group open by collapsing the previously expanded one. previousItem starts
        // at -1 before any expansion.
        expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            int previousItem = -1;

            @Override
            public void onGroupExpand(int groupPosition) {
                if (groupPosition != previousItem) {
                    expandableListView.collapseGroup(previousItem);
                }
                previousItem = groupPosition;
            }
        });

        // Child clicks are not consumed.
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {

                return false;

            }
        });

        // The first group starts expanded, which also records it as previousItem.
        if(expandableListView.getCount()>0)
            expandableListView.expandGroup(0);
    }

    /**
     * ProUP and hub positions open the generic dialog with types 1 and 0. Device positions open
     * the device dialog, but only when adding is allowed, except on MG hubs.
     */
    public void doAction(int position)
    {
        switch (position)
        {
            case NewCompExpList.POSPROUP:
                showEditDialog(1);
                break;
            case NewCompExpList.POSHUB:
                showEditDialog(0);
                break;
            case NewCompExpList.POS868:
                // On an MG hub, position 2 is the serial group, and it opens regardless of
                // addDisabled.
                if(isMg)
                    showEditDialogDevice(NewCompExpList.POSSERIALPRO);
                else if(!addDisabled)
                    showEditDialogDevice(NewCompExpList.POS868);
                break;
            case NewCompExpList.POS433:

                if(isMg)
                {
                    showEditDialogDevice(NewCompExpList.POSLOCALPRO);
                }
                else
                {

                    // Outside demo mode, asks the hub which 433 channels are in use, passing the
                    // stored pin or an empty one.
                    if(!addDisabled && !ConstantsGlobal.demo)
                    {
                        ExpandableListDataHubHome.getHub(Constants.lastSerialClicked);
                        Cmd.RGet433ChUsed client_433_pair1;
                        String pin="";
                        if(Constants.pin!=null && !Constants.pin.isEmpty() )
                            pin=Constants.pin;


                        client_433_pair1= MySocket.getChannelUsed(Constants.lastSerialClicked,-1, pin );

                        // The dialog opens when a reply arrives and either the result is not 1 or
                        // the array does not hold 8 entries. With result 1 and 8 entries, or with
                        // no reply at all, only the end-of-channels toast shows.
                        if(client_433_pair1 != null && (client_433_pair1.result != 1 || client_433_pair1.channelsUsed.length != 8))
                        {
                            showEditDialogDevice(NewCompExpList.POS433);
                            // The returned channel array is stored for the device dialog when
                            // present.
                            if(client_433_pair1!=null && client_433_pair1.channelsUsed!=null)
                                ExpandableListDataHubHome.setFreeChannels(client_433_pair1.channelsUsed);
                        }
                        else {
                            Functions.sendToastError(activity, getResources().getString(R.string.endChannels));

                        }

                    }
                    // Demo mode skips the hub query and checks the local device count instead.
                    if(ConstantsGlobal.demo)
                    {
                        if(create433())
                            showEditDialogDevice(NewCompExpList.POS433);
                    }
                }

                break;
            case NewCompExpList.POSGENRALDISP:

                if(!addDisabled)
                    showEditDialogDevice(NewCompExpList.POSGENRALDISP);
                break;
            case NewCompExpList.POS485:

                if(!addDisabled)
                    showEditDialogDevice(NewCompExpList.POS485);
                break;
        }
    }


    //SHOW POPUP
    private void showEditDialog(int type) {
        // Type 0 gets the add-hub title and type 1 the add-ProUP title. Any other type would get
        // an empty title.
        FragmentManager fm = getSupportFragmentManager();
        String tit="";
        switch (type)
        {
            case 0:
                tit=getString(R.string.title_popUp_addHub);
                break;
            case 1:
                tit=getString(R.string.title_popUp_addProUP);
                break;
        }
        InstructionsDialogFragment instructionsFragmentFragment = InstructionsDialogFragment.newInstance(tit,activity,null, type);
        instructionsFragmentFragment.show(fm, "fragment_instructions");
    }


    private void showEditDialogDevice(int type) {
        FragmentManager fm = getSupportFragmentManager();
        String tit="";
        // The default branch covers both POSLOCALPRO and POSGENRALDISP, so both get the add-local
        // title.
        switch (type)
        {
            case NewCompExpList.POS868:
                tit=res.getString(R.string.title_popUp_add868);
                break;
            case NewCompExpList.POS433:
                tit=res.getString(R.string.title_popUp_add433);
                break;
            case NewCompExpList.POS485:
                tit=res.getString(R.string.title_popUp_add485);
                break;
            case NewCompExpList.POSSERIALPRO:
                tit=res.getString(R.string.title_popUp_addSerial);
                break;
            default:
                tit=res.getString(R.string.title_popUp_addLocal);
        }

        // Runs before the dialog is shown.
        UtilFunctions.netBinding(activity);


        InstructionsDeviceFragment instructionsFragmentFragment = InstructionsDeviceFragment.newInstance(tit, "", activity, type);
        instructionsFragmentFragment.show(fm, "fragment_instructions");
    }

    /**
     * Nothing happens unless scanqr is true. isBoot travels to the scanner under INTENT_ISMG.
     */
    public void onUserSelectValue(boolean scanqr, boolean isBoot) {

        if(scanqr) {
            Intent intent = new Intent(activity, QrCodeView.class);
            intent.putExtra(QrCodeView.INTENT_FROMHOME, true);
            intent.putExtra(INTENT_ISMG,isBoot);

            activity.startActivityForResult(intent, REQUEST_EXIT);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent dataIntent) {

        switch (requestCode) {
            case REQUEST_EXIT:

                // A result of -1 (Activity.RESULT_OK) is passed on to the caller and closes this
                // screen. A result of 9 re-enables adding in both this activity and its adapter
                // without rebuilding the list.
                if(resultCode==-1) {
                    setResult(-1, null);
                    finish();
                }
                else if(resultCode==9)
                {
                    expandableListAdapter.addDisabled = false;
                    addDisabled=false;
                }
        }
    }

    /**
     * Counts the selected hub's devices whose type is 1 and allows another while fewer than 8
     * exist. For example, 7 such devices returns true, while 8 shows the end-of-channels toast and
     * returns false.
     */
    private boolean create433()
    {
        int count=0;

        for(DispoObj d: ExpandableListDataHubHome.getDispositivi(Constants.lastSerialClicked))
        {
            if(d.getType()==1)
                count++;
        }
        if(count<8)
            return true;

        Functions.sendToastError(activity, getResources().getString(R.string.endChannels));
        return false;
    }
}
