/*
 * Shows the Wi-Fi networks reported by a gateway so the user can pick one, or Ethernet, for
 * configuration. onCreate initialises MGMySocket, builds the UI and an empty expandable list, then
 * fetches networks with askWifi on a background thread; askWifi posts every view change back
 * through runOnUiThread. Expanding a group stores its SSID in
 * MGMySocket.configurationsMgw.wifiSSID and its position in Constants.lastWifiClicked. Tapping the
 * Ethernet row sets configurationsMgw.eth to 1 and opens MGConfigActivity. eth is reset to 0 on
 * resume and before each fetch. In demo mode the list comes from a string resource and the
 * Ethernet row opens Modality, whose result this screen forwards.
 */
package it.gread.installer.mybeninca.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import mellebex.benincaInstaller.R;

import it.gread.installer.mybeninca.Activity.MiniGW.MGConfigActivity;
import it.gread.installer.mybeninca.Commands.MGCmd;
import it.gread.installer.mybeninca.Commands.MGMySocket;
import it.gread.installer.mybeninca.List.CustomExpandableListAdapterWifi;
import it.gread.installer.mybeninca.Utils.Constants;
import it.gread.installer.shell.Utils.ConstantsGlobal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Wireless extends BaseActivity {

    Typeface icon, custom_font;
    TextView lblAction, lblEth, lblFrecciaeth;
    TextView backicon, refreshicon, lblIconTh;
    LinearLayout ethly;
    Context mcon;

    ExpandableListView expandableListView;
    CustomExpandableListAdapterWifi expandableListAdapter;
    List<String> expandableListTitle;
    HashMap<String, List<String>> expandableListDetail;
    Activity activity;
    WifiManager wifi;


    /**
     * The gateway's address and port (MGMySocket's) for every getWifi request on this screen.
     */
    public static final String ip = MGMySocket.ip;
    public static final int porta = MGMySocket.porta;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wireless);

        activity=this;
        mcon = this;

        // The socket helper and its configuration object must be ready before askWifi uses getWifi
        // and configurationsMgw.
        MGMySocket.initInstance(this,false);
        MGMySocket.setUpConfHub();


        setUpGui();
        // The loading panel stays visible until askWifi's last posted runnable hides it.
        runOnUiThread( (new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
            }
        } ) );


        // The adapter must exist before the fetch thread starts, because askWifi's posted update
        // calls updateAdapter on it.
        setUpExpandableListView();
        new Thread(new Runnable() {
            public void run() {
                askWifi();
            }
        }).start();

        backicon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Back returns result code 8 to the caller instead of a standard code.
                setResult(8,null);
                finish();
            }
        });

        // Each refresh tap shows the loading panel again and starts a new fetch thread.
        refreshicon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                runOnUiThread( (new Runnable() {
                    @Override
                    public void run() {findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);}
                } ) );
                new Thread(new Runnable() {
                    public void run() {
                        askWifi();
                    }
                }).start();
            }
        });

        ethly.setVisibility(View.GONE);

    }

    /**
     * Runs off the UI thread and builds a fresh map in which each SSID maps to a one-element list:
     * "1" in demo mode, otherwise the access point's sec value. Duplicate SSIDs collapse into one
     * entry, and the last one wins. Group order follows HashMap key order, not the gateway's
     * order.
     */
    public void askWifi(){

        final HashMap<String, List<String>> detail = new HashMap<String, List<String>>();
        expandableListDetail = detail;
        if(ConstantsGlobal.demo){
            String[] wifiArray = getResources().getStringArray(R.array.wifiList);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {ethly.setVisibility(View.VISIBLE);}
            });
            for (String ssid : wifiArray) {
                List<String> wifiIDs = new ArrayList<String>();
                wifiIDs.add("1");
                detail.put(ssid, wifiIDs);
            }
        } else {

            // Clears any earlier Ethernet choice before asking the gateway again.
            MGMySocket.configurationsMgw.eth = 0;

            // A blocking network request, kept off the UI thread; a null result leaves the
            // Ethernet row hidden and the list empty.
            MGCmd.RGetWifi apsList = MGMySocket.getWifi(ip, porta);

            runOnUiThread( (new Runnable() {
                @Override
                public void run() {
                    // The Ethernet row is shown only when the response carries eth equal to "1".
                    if(apsList == null)ethly.setVisibility(View.GONE);
                    else if(apsList.eth != null) {
                        if (apsList.eth.equals("1")) {
                            ethly.setVisibility(View.VISIBLE);
                        }else ethly.setVisibility(View.GONE);
                    }else ethly.setVisibility(View.GONE);
                } } ) );

            if (apsList != null && apsList.aps!=null) {
                for (MGCmd.ApsElem ap : apsList.aps) {
                    List<String> wifiIDs = new ArrayList<String>();
                    wifiIDs.add(String.valueOf(ap.sec));
                    detail.put(ap.id, wifiIDs);
                }
            }
        }
        runOnUiThread( (new Runnable() {
            @Override
            public void run() {
                // The titles list is rebuilt together with the adapter data because the
                // group-expand listener maps a position to its SSID through expandableListTitle.
                expandableListTitle = new ArrayList<String>(detail.keySet());
                expandableListAdapter.updateAdapter((ArrayList<String>) expandableListTitle, detail);
                expandableListAdapter.notifyDataSetChanged();
                // Expanding the first group fires onGroupExpand, which preselects that SSID in
                // configurationsMgw.
                if (expandableListView.getCount() > 0) expandableListView.expandGroup(0); }
        } ) );

        // Posted after the list update, so the panel is hidden only once the new data has been
        // applied.
        runOnUiThread( (new Runnable() {
            @Override
            public void run() {findViewById(R.id.loadingPanel).setVisibility(View.GONE);}
        } ) );
    }


    @Override
    public void onResume()
    {
        super.onResume();
        //resetto l'indicazione che ho cliccato sull'ethernet
        MGMySocket.configurationsMgw.eth = 0;

    }

    private void setUpGui() {
        ActionBar abar = getSupportActionBar();
        abar.setHomeButtonEnabled(true);
        abar.setDisplayHomeAsUpEnabled(true);
        abar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        abar.setCustomView(R.layout.actionbar);
        abar.setHomeAsUpIndicator(R.drawable.arrowbackbeninca);
        abar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));
        lblAction = findViewById(R.id.action_bar_title);
        lblAction.setText(R.string.title_activity_wireless);
        backicon = findViewById(R.id.back);
        refreshicon = findViewById(R.id.txPlus);
        refreshicon.setText(getString(R.string.fa_refresh));
        refreshicon.setVisibility(View.VISIBLE);
        icon = Typeface.createFromAsset(mcon.getAssets(), "fonts/fontawesome-webfont.ttf");
        Typeface icon2 = Typeface.createFromAsset(mcon.getAssets(), "fonts/fa_solid_900.ttf");
        custom_font = Typeface.createFromAsset(mcon.getAssets(), "fonts/AvenirNextRegular.ttf");

        backicon.setTypeface(icon);
        lblAction.setTypeface(custom_font);
        refreshicon.setTypeface(icon);

        lblEth = findViewById(R.id.lblEth);
        lblIconTh = findViewById(R.id.iconEth);
        lblFrecciaeth = findViewById(R.id.iconIndicator);

        lblEth.setTypeface(custom_font);
        lblIconTh.setTypeface(icon2);
        lblFrecciaeth.setTypeface(icon);


        ethly = findViewById(R.id.lyethernet);
        // Demo mode opens Modality with request code 7, which onActivityResult handles. Otherwise
        // the Ethernet choice is flagged and the configuration screen opens without a result.
        ethly.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if(ConstantsGlobal.demo){
                            Intent i2 = new Intent(activity, Modality.class);
                            activity.startActivityForResult(i2, 7);
                        } else {
                            MGMySocket.configurationsMgw.eth = 1;
                            Intent i = new Intent(activity, MGConfigActivity.class);
                            activity.startActivity(i);
                        }
                    }
                });


    }

    private void setUpExpandableListView() {


        expandableListView = findViewById(R.id.expandableListView);

        expandableListDetail = new HashMap<String, List<String>>();
        expandableListTitle = new ArrayList<String>(expandableListDetail.keySet());
        expandableListAdapter = new CustomExpandableListAdapterWifi(this, expandableListTitle, expandableListDetail);
        expandableListView.setAdapter(expandableListAdapter);
        expandableListView.setGroupIndicator(null);

        // previousItem remembers the open group so that expanding another collapses it, keeping at
        // most one network expanded.
        expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            int previousItem = -1;

            @Override
            public void onGroupExpand(int groupPosition) {
                if (groupPosition != previousItem)
                    expandableListView.collapseGroup(previousItem);
                previousItem = groupPosition;
                Constants.lastWifiClicked = groupPosition;
                MGMySocket.configurationsMgw.wifiSSID = expandableListTitle.get(groupPosition);
            }
        });


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only request 7 (Modality) is handled: RESULT_OK closes this screen with -1, code 10 is
        // passed on unchanged, and any other code keeps the screen open.
        if (requestCode == 7) {
            if(resultCode == RESULT_OK){
                setResult(-1,null);
                finish();
            }
            else if(resultCode == 10) {
                setResult(10, null);
                finish();
            }

        }
    }

}
