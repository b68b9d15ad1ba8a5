/*
 * Shows an information screen with three collapsible sections that describe the open, security and
 * offline modes, using texts from resources. onCreate builds the black custom action bar and
 * fonts, then fills an expandable list. The order of the groups comes from a list of titles, and
 * each group's child text is looked up by its title in a map. Only one section stays open at a
 * time, and the first opens at start. When a screen started with request code 7 returns RESULT_OK
 * or 10, that code is passed back to this screen's caller before it closes.
 */
package it.gread.installer.mybeninca.Activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import mellebex.benincaInstaller.R;

import it.gread.installer.mybeninca.List.CustomExpandableListAdapterModalita;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class Modality extends BaseActivity {
    TextView lblAction, backicon;
    Context mcon;
    CustomExpandableListAdapterModalita expandableListAdapter;
    ExpandableListView expandableListView;
    List<String> expandableListTitle;
    /**
     * Maps each group title to its child texts; the order shown comes from expandableListTitle,
     * not from this map.
     */
    HashMap<String, List<String>> expandableListDetail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modality);
        mcon = this;
        // setUpGui must run before the listener below is attached, because it is what assigns
        // backicon.
        setUpGui();
        expandableViewSetUp();

        backicon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }
    private void setUpGui(){


        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.actionbar);
        actionBar.setHomeAsUpIndicator(R.drawable.arrowbackbeninca);
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));
        lblAction = (TextView) findViewById(R.id.action_bar_title);
        lblAction.setText(R.string.title_activity_modality);
        backicon = (TextView) findViewById(R.id.back);

        Typeface fontAwesomeFont = Typeface.createFromAsset(mcon.getAssets(), "fonts/fontawesome-webfont.ttf");
        Typeface myTypefaceR = Typeface.createFromAsset(mcon.getAssets(), "fonts/AvenirNextRegular.ttf");
        backicon.setTypeface(fontAwesomeFont);
        lblAction.setTypeface(myTypefaceR);

    }

    public void expandableViewSetUp(){
        String groupTitle1 = getResources().getString(R.string.title_items_openMode);
        String groupTitle2 = getResources().getString(R.string.title_items_securityMode);
        String groupTitle3 = getResources().getString(R.string.title_items_offlineMode);
        expandableListView = (ExpandableListView) findViewById(R.id.expandableListView);
        expandableListDetail = new HashMap<>();

        List<String> openMode = new ArrayList<>();
        openMode.add(getResources().getString(R.string.modality_txView_infoOpenMode));
        List<String> securityMode = new ArrayList<>();
        securityMode.add(getResources().getString(R.string.modality_txView_infoSecurityMode));
        List<String> offlineMode = new ArrayList<>();
        offlineMode.add(getResources().getString(R.string.modality_txView_infoOfflineMode));

        // A HashMap keeps no order, so the order of these puts has no effect. Two titles with the
        // same text would share one entry.
        expandableListDetail.put(groupTitle3,offlineMode);
        expandableListDetail.put(groupTitle2, securityMode);
        expandableListDetail.put(groupTitle1, openMode);

        expandableListTitle = new ArrayList<>(Arrays.asList(groupTitle1,groupTitle2,groupTitle3));
        expandableListAdapter = new CustomExpandableListAdapterModalita(this, expandableListTitle,expandableListDetail);
        expandableListView.setAdapter(expandableListAdapter);
        // Hides the default expand indicator next to each group.
        expandableListView.setGroupIndicator(null);
        expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            // Remembers the last expanded group; it is -1 until the first group opens.
            int previousItem = -1;

            @Override
            public void onGroupExpand(int groupPosition) {
                // Collapses the group that was open before, so only one stays open; for example,
                // opening group 2 while group 0 is open closes group 0.
                if (groupPosition != previousItem)
                    expandableListView.collapseGroup(previousItem);
                previousItem = groupPosition;


            }
        });

        // With at least one group present, the first group is opened when the screen starts.
        if(expandableListView.getCount()>0){
            expandableListView.expandGroup(0);
        }
    }

    /**
     * Only request code 7 is handled. RESULT_OK, or the custom code 10, is passed back to this
     * screen's caller and the screen closes; any other result leaves it open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 7) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK, null);
                finish();
            } else  if (resultCode == 10) {
                setResult(10, null);
                finish();
            }
        }
    }
}
