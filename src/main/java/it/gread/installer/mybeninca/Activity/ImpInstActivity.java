/*
 * Lists a customer's plants with their installations, read from the local SQLite store. The user
 * can swipe rows away to delete them or, when the screen is launched with one of the return
 * extras, pick a row and hand its local ids back to the caller. onCreate reads the extras and
 * builds the action bar and list, then loadlist fills the adapter on a background thread. Deleting
 * a row whose server id is 0 or more sends a DELETE web call and leaves removal of the local
 * record to resApi; other rows are removed from SQLite directly. Each delete path ends with
 * loadlist refreshing the list.
 */
package it.gread.installer.mybeninca.Activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.hudomju.swipe.SwipeToDismissTouchListener;
import com.hudomju.swipe.adapter.ListViewAdapter;

import mellebex.benincaInstaller.R;

import it.gread.installer.mybeninca.List.ImpInstAdapter;
import it.gread.installer.mybeninca.Pojo.Plant;
import it.gread.installer.mybeninca.Pojo.PlantContact;
import it.gread.installer.mybeninca.Pojo.PlantInstallation;
import it.gread.installer.mybeninca.Pojo.PlantWithInst;
import it.gread.installer.mybeninca.Pojo.Response;
import it.gread.installer.mybeninca.Utils.Constants;
import it.gread.installer.shell.Database.SqliteDelegate;
import it.gread.installer.shell.RestConsumer.ThreadGenealWebApi;
import it.gread.installer.shell.Utils.Functions;

import java.util.List;

import org.json.JSONObject;

public class ImpInstActivity extends BaseActivity {

    /**
     * Local id of the plant or installation being deleted. deletePlant or deleteInstallazione
     * writes it, their background thread reads it, and resApi reads it later, so resApi removes
     * whichever id was set last.
     */
    long iddelete;
    /**
     * Contact of idCustomer, loaded by loadlist; in onDismiss its owner name decides whether
     * swiping may delete.
     */
    PlantContact plantContact;
    /**
     * Boolean extras that put the screen into picking mode: the first returns a plant, plus its
     * installation when present; the second returns only an installation.
     */
    public static final String INTENT_RETURN_IMPINST_ID = "intent_ret_impinst";
    public static final String INTENT_RETURN_INST_ID = "intent_ret_inst";
    long idCustomer;
    long idType;
    SqliteDelegate sqliteDelegate;
    List<PlantWithInst> listelems;
    ListView listView;
    ImpInstAdapter adapter;
    /**
     * Static reference to the current instance, assigned first in onCreate because init reads
     * assets through it.
     */
    static ImpInstActivity activity;
    TextView lblAction, backicon, btnrubrica, iconIndicator, iconRubrica;
    boolean return_impinst_id, return_inst_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imp_inst);
        activity = this;
        Intent i = getIntent();
        return_impinst_id = i.getBooleanExtra(INTENT_RETURN_IMPINST_ID, false);
        return_inst_id = i.getBooleanExtra(INTENT_RETURN_INST_ID, false);
        init();
        setUpListView();
        // The delegate and both ids must be set before loadlist, whose background thread reads all
        // three. The type id is read as an int with -1 as default and widened to long.
        sqliteDelegate = new SqliteDelegate(this);
        idCustomer = i.getLongExtra("EXTRA_SESSION_IDCUSTOMER", -1);
        idType = i.getIntExtra("EXTRA_SESSION_IDTYPE", -1);
        loadlist();

    }


    /**
     * Reads the contact and the plant-with-installation rows off the UI thread and builds the
     * adapter there as well; only setAdapter runs on the UI thread. Any exception is dropped,
     * leaving the ListView on its previous adapter.
     */
    public void loadlist() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    plantContact = sqliteDelegate.getContatto(idCustomer);
                    listelems = sqliteDelegate.getPlantByIdCustomerWithInst(idCustomer, idType);
                    adapter = new ImpInstAdapter(activity, listelems);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listView.setAdapter(adapter);
                        }
                    });

                } catch (Exception e) {

                }
            }
        });
        thread.start();
    }

    /**
     * Looks up the local plant and does nothing if it is null. If PLAN_Id is 0 or more, it shows
     * loadingPanel and sends DELETE tagged 1 to the plant endpoint; for example, PLAN_Id 57 gives
     * base URI + path + "?key=57". A negative PLAN_Id skips the server: the SQLite row is deleted
     * and the list reloaded at once.
     */
    public void deletePlant(long id) {
        iddelete = id;
        Thread threadPlant = new Thread(new Runnable() {
            @Override
            public void run() {
                final Plant todelPlant = sqliteDelegate.getPlant(iddelete);
                if (todelPlant != null) {
                    if (todelPlant.getPLAN_Id() >= 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                activity.findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
                                String uri = activity.getResources().getString(R.string.uriWebService) + activity.getResources().getString(R.string.uri_DeletePlant) + "?key=" + todelPlant.getPLAN_Id();
                                ThreadGenealWebApi threadDelete = new ThreadGenealWebApi(activity, uri, null, 1, "DELETE");
                                threadDelete.start();
                            }
                        });
                    } else {
                        sqliteDelegate.deletePlant(iddelete);
                        loadlist();
                    }
                }
            }
        });
        threadPlant.start();
    }

    /**
     * Same flow as deletePlant for an installation, using PLIN_Id, the installation delete
     * endpoint and tag 2.
     */
    public void deleteInstallazione(long id) {
        iddelete = id;
        Thread threadPlantInst = new Thread(new Runnable() {
            @Override
            public void run() {
                final PlantInstallation todelInst = sqliteDelegate.getPlantInst(iddelete);
                if (todelInst != null) {
                    if (todelInst.getPLIN_Id() >= 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                activity.findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
                                String uri = activity.getResources().getString(R.string.uriWebService) + activity.getResources().getString(R.string.uri_DeletePlantInst) + "?key=" + todelInst.getPLIN_Id();
                                ThreadGenealWebApi threadDelete = new ThreadGenealWebApi(activity, uri, null, 2, "DELETE");
                                threadDelete.start();
                            }
                        });
                    } else {
                        sqliteDelegate.deletePlantInst(iddelete);
                        loadlist();
                    }
                }
            }
        });
        threadPlantInst.start();
    }


    /**
     * First hides loadingPanel on the UI thread, ignoring a failure to find it. For tags 1 and 2,
     * the row in iddelete is deleted locally only when the payload parses as JSON with ResCode 0.
     * A missing ResCode, any other code, unparsable text, or a null response (caught as an
     * exception) falls through to the error toast. Both paths reload the list, and other tags are
     * ignored.
     */
    @Override
    public void resApi(final Response resp, int whichCall) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    activity.findViewById(R.id.loadingPanel).setVisibility(View.GONE);
                } catch (Exception e) {

                }
            }
        });

        if ((whichCall == 1) || (whichCall == 2)) {

            try {
                JSONObject obj = new JSONObject(resp.getHttpResponsePayload());
                if (obj.has("ResCode")) {
                    int resCode = obj.getInt("ResCode");

                    if (resCode == 0) {
                        if (whichCall == 1)
                            sqliteDelegate.deletePlant(iddelete);
                        if (whichCall == 2)
                            sqliteDelegate.deletePlantInst(iddelete);
                        loadlist();
                        return;
                    }

                }
            } catch (Exception ex) {

            }
            // any other outcome is reported as a failed delete
            Functions.sendToastError(activity, getResources().getString(R.string.Error_DeleteProduct));
            loadlist();
        }
    }


    /*********************************
     * Method Utility to LIST VIEW
     *********************************/
    private void setUpListView() {
        listView = (ListView) findViewById(R.id.list_view);
        // Every row may be dismissed; the swipe touch listener is attached only outside picking
        // mode, while its scroll listener is attached in every mode.
        SwipeToDismissTouchListener<ListViewAdapter> touchListener =
                new SwipeToDismissTouchListener<>(
                        new ListViewAdapter(listView),
                        new SwipeToDismissTouchListener.DismissCallbacks<ListViewAdapter>() {
                            @Override
                            public boolean canDismiss(int position) {
                                return true;
                            }

                            @Override
                            public void onDismiss(ListViewAdapter view, int position) {
                                // When the contact's owner name ends with Constants.suffNotMio,
                                // deletion is refused: a fresh adapter over the unchanged
                                // listelems is set so the swiped row shows again, and a toast
                                // explains why. Otherwise the adapter's remove handles the row.
                                if ((plantContact != null) && (plantContact.getPLCN_NameProp() != null) && (plantContact.getPLCN_NameProp().endsWith(Constants.suffNotMio))) {
                                    adapter = new ImpInstAdapter(activity, listelems);
                                    listView.setAdapter(adapter);
                                    Functions.sendToastNormal(activity, getResources().getString(R.string.delete_notPermitted));
                                } else {
                                    adapter.remove(position);
                                }
                            }
                        });
        if ((!return_impinst_id) && (!return_inst_id))
            listView.setOnTouchListener(touchListener);
        listView.setOnScrollListener((AbsListView.OnScrollListener) touchListener.makeScrollListener());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
                // In plant-picking mode the plant's local id is always returned, and intent_id_int
                // is added only when the installation's local id is 0 or more. In
                // installation-picking mode a row with a negative installation id is ignored and
                // the screen stays open.
                if (return_impinst_id) {
                    PlantWithInst item = (PlantWithInst) adapter.getItemAtPosition(position);
                    Intent intent = new Intent();
                    intent.putExtra("intent_id_imp", item.getPLAN_IdLocal());
                    if (item.getPLIN_IdLocal() >= 0) {
                        intent.putExtra("intent_id_int", item.getPLIN_IdLocal());
                    }
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    if (return_inst_id) {
                        PlantWithInst item = (PlantWithInst) adapter.getItemAtPosition(position);
                        Intent intent = new Intent();
                        if (item.getPLIN_IdLocal() >= 0) {
                            intent.putExtra("intent_id_int", item.getPLIN_IdLocal());
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    }
                }
            }
        });
    }


    /**
     * Sets up the black custom action bar, with the title in the regular Avenir font and the back
     * label in the Font Awesome font; activity.getAssets() depends on activity being assigned
     * before init in onCreate.
     */
    private void init() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        Typeface fontawesome = Typeface.createFromAsset(getAssets(), "fonts/AvenirNextRegular.ttf");
        Typeface fontawesomeIcon = Typeface.createFromAsset(activity.getAssets(), "fonts/fontawesome-webfont.ttf");
        actionBar.setCustomView(R.layout.actionbar);
        lblAction = (TextView) findViewById(R.id.action_bar_title);
        lblAction.setText(R.string.title_activity_impianti);
        lblAction.setTypeface(fontawesome);
        actionBar.setHomeAsUpIndicator(R.drawable.arrowbackbeninca);
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));
        backicon = (TextView) findViewById(R.id.back);
        btnrubrica = (TextView) findViewById(R.id.btnrubrica);
        iconIndicator = (TextView) findViewById(R.id.iconIndicator);
        iconRubrica = (TextView) findViewById(R.id.iconRubrica);
        backicon.setTypeface(fontawesomeIcon);
        // The back label behaves like the system back key.
        backicon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImpInstActivity.this.onBackPressed();
            }
        });
    }
}
