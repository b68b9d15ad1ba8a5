/*
 * Shows a filterable list of contacts read from SQLite through SqliteDelegate.getRubrica. Each
 * query runs on a worker thread, and its result is handed to the adapter on the UI thread. A
 * generation counter discards results that a newer query has overtaken. Two boolean intent extras
 * set the mode: one makes a tap return the contact's local id to the caller instead of opening
 * CustomerDetails, and the other hides the add button.
 */
package it.gread.installer.shell.Activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import mellebex.benincaInstaller.R;

import it.gread.installer.mybeninca.Activity.BaseActivity;
import it.gread.installer.mybeninca.Pojo.PlantContact;
import it.gread.installer.shell.AdapterList.AdapterRubrica;
import it.gread.installer.shell.Database.SqliteDelegate;
import it.gread.installer.shell.Utils.Functions;

import java.util.ArrayList;
import java.util.List;

public class Rubrica extends BaseActivity {

    /**
     * When this extra is true, tapping a contact ends the screen with its id as the result instead
     * of opening details.
     */
    public final static String INTENT_RETURN_CONTACT_ID = "intent_contact";
    public final static String INTENT_HIDE_PLUS = "intent_hide_plus";

    Activity activity;
    ListView listView;
    EditText txtFiltro;
    TextView lblAction;
    TextView backicon, plus;
    Resources res;
    boolean return_contact_id;

    AdapterRubrica adapter;
    SqliteDelegate db;
    List<PlantContact> listContatcs;
    boolean hideplus;
    /**
     * Read and written only on the UI thread; each query takes the next value.
     */
    int queryGeneration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rubrica);
        activity = this;
        return_contact_id = getIntent().getBooleanExtra(INTENT_RETURN_CONTACT_ID, false);
        hideplus = getIntent().getBooleanExtra(INTENT_HIDE_PLUS, false);
        res = getResources();

        db = new SqliteDelegate(activity);
        init();
    }


    /**
     * runOnUiThread runs the update at once when called from the UI thread, as it is from getData.
     */
    public void refreshData() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.refreshCustomers(listContatcs);
            }
        });
    }

    /**
     * Starts a query for the current filter. Only the most recently started query may replace
     * listContatcs.
     */
    public void getData() {
        final int gen = ++queryGeneration;
        // The filter text is read here, on the UI thread, so the worker thread never touches the
        // view.
        final String filtro = txtFiltro.getText().toString();
        new Thread(new Runnable() {
            public void run() {
                final List<PlantContact> result = db.getRubrica(filtro);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // For example, tapping filter twice starts generations 1 and 2. If query 1
                        // finishes last, 1 does not equal 2, so its result is dropped and the
                        // newer list stays.
                        if (gen == queryGeneration) {
                            listContatcs = result;
                            refreshData();
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every return, so changes made in CustomerDetails show up here.
        getData();
    }


    /**
     * Public, with a single View parameter, for use as a layout onClick handler.
     */
    public void btnFiltra(View v) {
        getData();
    }

    private void init() {
        ActionBar actionbar = getSupportActionBar();
        actionbar.setHomeButtonEnabled(true);
        actionbar.setDisplayHomeAsUpEnabled(true);
        actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionbar.setCustomView(R.layout.actionbar);
        actionbar.setHomeAsUpIndicator(R.drawable.arrowbackbeninca);
        actionbar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));

        lblAction = (TextView) findViewById(R.id.action_bar_title);
        lblAction.setText(R.string.title_activity_rubrica);

        backicon = (TextView) findViewById(R.id.back);
        plus = (TextView) findViewById(R.id.txPlus);

        // The add button is hidden only when the caller asks for it.
        if (hideplus)
            plus.setVisibility(View.GONE);
        else
            plus.setVisibility(View.VISIBLE);

        txtFiltro = (EditText) findViewById(R.id.txtFiltro);

        Typeface nameFont = Typeface.createFromAsset(activity.getAssets(), "fonts/AvenirNextRegular.ttf");
        lblAction.setTypeface(nameFont);

        Typeface awsm = Typeface.createFromAsset(activity.getAssets(), "fonts/fontawesome-webfont.ttf");
        Typeface fontBold = Typeface.createFromAsset(getAssets(), "fonts/AvenirNextBold.ttf");

        backicon.setTypeface(awsm);
        backicon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        plus.setTypeface(awsm);
        plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(activity, CustomerDetails.class);
                startActivity(i);
            }
        });

        TextView txtCustomer = (TextView) findViewById(R.id.textView31);
        txtCustomer.setTypeface(nameFont);

        listView = (ListView) findViewById(R.id.list_view_customer);

        listContatcs = new ArrayList<>();

        // Starts with an empty list; getData replaces it through refreshCustomers.
        adapter = new AdapterRubrica(activity.getBaseContext(), R.layout.list_customer, listContatcs);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PlantContact contact = (PlantContact) parent.getItemAtPosition(position);
                // In return mode, the caller gets the local id under EXTRA_SESSION_IDCUSTOMER with
                // RESULT_OK, the same key the details screen receives.
                if (return_contact_id) {
                    Intent result = new Intent();
                    result.putExtra("EXTRA_SESSION_IDCUSTOMER", contact.getPLCN_IdLocal());
                    setResult(RESULT_OK, result);
                    finish();
                } else {
                    Intent i = new Intent(activity, CustomerDetails.class);
                    i.putExtra("EXTRA_SESSION_IDCUSTOMER", contact.getPLCN_IdLocal());
                    startActivity(i);
                }
            }
        });

        // pick the font of each text view from its resource name
        View myLayout = findViewById(R.id.ly_rubrica);
        // Every TextView in this layout needs an id resource, because getResourceEntryName throws
        // for a view without one.
        List<View> allViews = Functions.getAllChildren(myLayout);

        for (int k = 0; k < allViews.size(); k++) {

            View current = allViews.get(k);
            if (current instanceof TextView) {
                TextView tv = (TextView) current;
                String val = getResources().getResourceEntryName(tv.getId());
                // Icon is tested before Bold, so a name containing both gets the icon font.
                if (val.contains("Icon")) {
                    TextView tx = (TextView) myLayout.findViewById(tv.getId());
                    tx.setTypeface(awsm);
                } else {
                    if (val.contains("Bold")) {
                        TextView tx = (TextView) myLayout.findViewById(tv.getId());
                        tx.setTypeface(fontBold);
                    } else {
                        TextView tx = (TextView) myLayout.findViewById(tv.getId());
                        tx.setTypeface(nameFont);
                    }
                }
            }
        }

    }


}
