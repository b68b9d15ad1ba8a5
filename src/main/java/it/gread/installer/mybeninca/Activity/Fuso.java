/*
 * Lists time zone display names loaded through the local database. Tapping a name opens
 * NewHubSettings with the chosen position and name and waits for its result. A result of RESULT_OK
 * or 10 is passed straight back to the screen that opened this one, and this screen then closes,
 * so the outcome travels back along the chain. As a BaseActivity, it also runs the session check
 * on each resume.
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
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import mellebex.benincaInstaller.R;

import it.gread.installer.mybeninca.List.CustomAdapterListFusi;
import it.gread.installer.mybeninca.Pojo.TimeZoneResponse;
import it.gread.installer.mybeninca.Utils.TimeZoneCollections;
import it.gread.installer.shell.Database.SqliteDelegate;

import java.util.LinkedList;
import java.util.List;

public class Fuso extends BaseActivity {

    /**
     * Kept so the anonymous listeners below can refer to this activity.
     */
    Activity activity;

    Resources res;

    TextView lblAction, backicon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fuso);
        activity = this;
        res = getResources();

        setUpGui();
        //INIZIALIZZAZIONE
        ListView listView = (ListView) findViewById(R.id.listViewFuso);

        // Names are added in the order the array returns them, so a list position matches an index
        // into that array.
        List<String> timeZoneList = new LinkedList<>();

        TimeZoneResponse[] getTimeZones = TimeZoneCollections.getTimezones(new SqliteDelegate(activity.getBaseContext())).getTimeZones();
        for (TimeZoneResponse timeZone : getTimeZones) {
            timeZoneList.add(timeZone.getDisplayName());
        }

        listView.setAdapter(new CustomAdapterListFusi(this, R.layout.list_item_fuso, timeZoneList));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

                TextView text = (TextView) view.findViewById(R.id.lblFuso);
                final Intent back = new Intent(activity, NewHubSettings.class);
                // The position is sent as a string, and the zone name is read back from the tapped
                // row's lblFuso view rather than from the list.
                back.putExtra("EXTRA_SESSION_POSITION", String.valueOf(position));
                back.putExtra("EXTRA_SESSION_FUSO", text.getText());
                // The installer flag is always false from this screen.
                back.putExtra("EXTRA_IS_INSTALLER", false);
                // Request code 7 is matched in onActivityResult.
                startActivityForResult(back, 7);
            }
        });

        backicon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void setUpGui() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.actionbar);
        actionBar.setHomeAsUpIndicator(R.drawable.arrowbackbeninca);
        ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor("#000000"));
        actionBar.setBackgroundDrawable(colorDrawable);
        lblAction = findViewById(R.id.action_bar_title);

        lblAction.setText(R.string.title_activity_fuso);

        backicon = findViewById(R.id.back);

        Typeface font = Typeface.createFromAsset(this.getAssets(), "fonts/fontawesome-webfont.ttf");
        Typeface custom_font = Typeface.createFromAsset(this.getAssets(), "fonts/AvenirNextRegular.ttf");
        backicon.setTypeface(font);

        lblAction.setTypeface(custom_font);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only OK and the custom code 10 are forwarded, each with no data, and this screen then
        // finishes; a cancel or any other code leaves the list open.
        if (requestCode == 7) {
            if (resultCode == RESULT_OK) {

                setResult(Activity.RESULT_OK, null);

                finish();
            } else if (resultCode == 10) {

                setResult(10, null);

                finish();
            }
        }

    }
}
