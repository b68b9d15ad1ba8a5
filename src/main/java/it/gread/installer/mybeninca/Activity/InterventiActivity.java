/*
 * Shows a list of tasks fetched from a web service for a date range and an optional text filter,
 * and opens a detail screen for a chosen task or for the plus button. onCreate reads an optional
 * plant-installation id from the intent, sets the range from now to one month later, builds the UI
 * and wires the list. onResume and the filter button call getInterventi, which starts a GET
 * through ThreadGenealWebApi with task code 1. Replies come back through resApi, which dispatches
 * by task code: code 1 goes to aggiornaDati, which parses tasks and lookup lists and rebuilds the
 * adapter, while code 2 follows the DELETE sent by deleteIntervento and reloads the list. The
 * loaded tasks live in a public static list, and the detail screen is given an index into it.
 */
package it.gread.installer.mybeninca.Activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hudomju.swipe.SwipeToDismissTouchListener;
import com.hudomju.swipe.adapter.ListViewAdapter;

import mellebex.benincaInstaller.R;

import it.gread.installer.mybeninca.Pojo.Intervento;
import it.gread.installer.mybeninca.Pojo.PlantInstallation;
import it.gread.installer.mybeninca.Pojo.Response;
import it.gread.installer.mybeninca.Utils.AdapterInterventi;
import it.gread.installer.shell.Database.SqliteDelegate;
import it.gread.installer.shell.RestConsumer.ThreadGenealWebApi;
import it.gread.installer.shell.Utils.Functions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class InterventiActivity extends BaseActivity {
    /**
     * Intent extra key that carries the position of the selected task in the static interventi
     * list.
     */
    public static final String INTENT_INDEX_INTERVENTO = "index_intervento";
    InterventiActivity activity;
    TextView lblAction,backicon,plus;
    EditText txtFiltro;
    SqliteDelegate sqliteDelegate;
    AdapterInterventi adapterInterventi;
    /**
     * Static, and replaced as a whole by aggiornaDati on each successful load; the index sent to
     * the detail screen refers to this list.
     */
    public static List<Intervento> interventi;
    ListView listView;
    /**
     * Server id of the plant installation passed in as PLINST_ID, or -1 when none was given; it is
     * forwarded to the detail screen on item click and on the plus button.
     */
    long plinstsel;
    TextView lblDa,lblA;
DatePicker picker;
/**
 * Bounds of the date filter, shown in lblDa and lblA and sent as dateStart and dateEnd.
 */
Date filtroDa,filtroA;
/**
 * Display format for the date labels; the request uses its own dd-MM-yyyy format instead.
 */
SimpleDateFormat format;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interventi);
        activity = this;
        sqliteDelegate = new SqliteDelegate(this);
        format=new SimpleDateFormat("dd/MM/yyyy");

        PlantInstallation plantInstallation=null;
        // Any failure reading the extra or querying the local database is swallowed, which leaves
        // plantInstallation null and the filter editable.
        try {
            plinstsel = getIntent().getLongExtra("PLINST_ID", -1);
            if (plinstsel != -1) {
                plantInstallation=new SqliteDelegate(activity).getPlantInstByIdServer(plinstsel);
            }
        } catch (Exception ex) {

        }
        // The default range starts now and ends one calendar month later; Calendar clamps to the
        // last day of a shorter month, so a start on the 31st ends on the 30th, 29th or 28th.
        filtroDa=new Date();

            Calendar cal = Calendar.getInstance();
            cal.setTime(filtroDa);
            cal.add(Calendar.MONTH, 1);

            filtroA=cal.getTime();

        // init must run first so that txtFiltro, lblDa and lblA exist before setDaA writes the
        // labels and before the serial is put in the filter.
        init();
        setUpListView();
        setDaA();
        // With a known installation the filter is fixed to its serial and locked, so every request
        // sends that serial as filtro.
        if (plantInstallation!=null){
            txtFiltro.setText(plantInstallation.getPLIN_Serial());
            txtFiltro.setEnabled(false);
        }
    }

    /**
     * Reloads the list using the current filter text and date range.
     */
    public void btnFiltra(View view) {
        getInterventi();
    }

    /**
     * Posts to the UI thread so that dialog callbacks and other threads can call it; both bounds
     * are formatted as dd/MM/yyyy.
     */
    public void setDaA() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                lblDa.setText(format.format(filtroDa));
                lblA.setText(format.format(filtroA));
            }
        });
    }

    public void getInterventi() {
        // The list is created only on first use, so the field is not null while a request is
        // pending; a successful response replaces it rather than filling it.
        if (interventi == null) {
            interventi=new ArrayList<>();
        }
        // Runs on the UI thread because it reads txtFiltro and shows the loading panel; the
        // request itself runs in the started ThreadGenealWebApi.
        runOnUiThread(new Runnable() {
            public void run() {
                activity.findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
                Uri.Builder builder = Uri.parse(activity.getResources().getString(R.string.uriWebService) +
                        activity.getResources().getString(R.string.uri_GetTasksList)).buildUpon();
                builder.appendQueryParameter("lang", Functions.getLang());
                // The filtro parameter is left out entirely when the box is empty.
                if (!txtFiltro.getText().toString().isEmpty()) {
                    builder.appendQueryParameter("filtro", txtFiltro.getText().toString());
                }

                // Only the day part of each bound is sent, as dd-MM-yyyy, so the time of day
                // stored in filtroDa and filtroA has no effect on the request.
                SimpleDateFormat format1 = new SimpleDateFormat("dd-MM-yyyy");
                builder.appendQueryParameter("dateStart", format1.format(filtroDa));
                builder.appendQueryParameter("dateEnd", format1.format(filtroA));
                Uri uribuild = builder.build();

                String url = uribuild.toString();
                // Task code 1 is the value resApi uses to route this reply to aggiornaDati.
                ThreadGenealWebApi thread = new ThreadGenealWebApi(activity, url, null, 1, "GET");
                thread.start();
            }

        });

    }

    /**
     * Parses the GET reply. The payload must be JSON with ResCode 0, and ResDescr holds a second
     * JSON string with tasks, states, priorities and types arrays. A null response, a parse error
     * or a missing key ends in the error toast, while a missing or non-zero ResCode returns
     * without one.
     */
    public void aggiornaDati(Response res) {
        if (res != null) {
            try {
                JSONObject canali = new JSONObject(res.getHttpResponsePayload());
                if (canali.has("ResCode") && canali.getInt("ResCode") == 0) {
                    // ResDescr is itself a JSON-encoded string, so it is parsed a second time.
                    JSONObject descr = new JSONObject(canali.getString("ResDescr"));
                    interventi = new Gson().fromJson(descr.getString("tasks"), new TypeToken<List<Intervento>>() {
                    }.getType());

                    List<Intervento.StateIntervento> states = new Gson().fromJson(descr.getString("states"), new TypeToken<List<Intervento.StateIntervento>>() {
                    }.getType());
                    List<Intervento.PriorityIntervento> priorities = new Gson().fromJson(descr.getString("priorities"), new TypeToken<List<Intervento.PriorityIntervento>>() {
                    }.getType());
                    List<Intervento.TypeIntervento> types = new Gson().fromJson(descr.getString("types"), new TypeToken<List<Intervento.TypeIntervento>>() {
                    }.getType());
                    // The shared lookup lists on Intervento are replaced only by non-empty
                    // results, so an empty array keeps the values from an earlier load.
                    if(states!=null&&states.size()>0) {
                        Intervento.listState=states;
                    }
                    if(priorities!=null&&priorities.size()>0) {
                        Intervento.listPriority=priorities;
                    }
                    if(types!=null&&types.size()>0) {
                        Intervento.listType=types;
                    }
                    if (interventi != null) {

                        // Each task is linked to local records in a chain: the installation by its
                        // server id, then that installation's plant, then the plant's contact. A
                        // failed lookup for one task is swallowed, which keeps only the links set
                        // before the failure, and the loop moves on to the next task.
                        for (int i = 0; i < interventi.size(); i++) {
                            try {
                            interventi.get(i).setPlantInstallation(sqliteDelegate.getPlantInstByIdServer(interventi.get(i).getTKAN_PLIN_Id()));
                            interventi.get(i).setPlant(sqliteDelegate.getPlant(interventi.get(i).getPlantInstallation().getPLIN_PLAN_IdLocal()));
                            interventi.get(i).setPlantContact(sqliteDelegate.getContatto(interventi.get(i).getPlant().getPLAN_PLCN_IdLocal()));
                            } catch (Exception ex) {

                            }
                        }
                        // A new adapter is built over the freshly parsed list each time; when
                        // called from resApi this already runs on the UI thread, so the post runs
                        // at once.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                adapterInterventi = new AdapterInterventi(activity, R.layout.raw_intervento, interventi);
                                listView.setAdapter(adapterInterventi);
                            }
                        });
                    }
                }
                // Reached after any parse that does not throw, even when ResCode is missing or
                // non-zero, and it skips the toast below.
                return;

            } catch (Exception ex) {

            }
        }
        Functions.sendToastError(activity, getResources().getString(R.string.login_message_errorlogin));
    }

    /**
     * Asks the server to delete the task with the given id. The outer thread only posts to the UI
     * thread, which shows the loading panel and starts a DELETE with task code 2; the id is
     * appended directly as the key query parameter.
     */
    public void deleteIntervento(final long idInt) {
        Thread thread = new Thread(new Runnable() {
            @Override

            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
                        String url = activity.getResources().getString(R.string.uriWebService) +
                                activity.getResources().getString(R.string.uri_DeleteTask) + "?key=" + idInt;
                        ThreadGenealWebApi thread = new ThreadGenealWebApi(activity, url, null, 2, "DELETE");
                        thread.start();
                    }
                });


            }

        });
        thread.start();
    }

    /**
     * Wires swipe-to-dismiss and tap-to-open on the task list; onCreate calls it once, after init.
     */
    private void setUpListView() {
        listView = (ListView) findViewById(R.id.lv_Interventi);
        SwipeToDismissTouchListener<ListViewAdapter> touchListener =
                new SwipeToDismissTouchListener<>(
                        new ListViewAdapter(listView),
                        new SwipeToDismissTouchListener.DismissCallbacks<ListViewAdapter>() {
                            @Override
                            public boolean canDismiss(int position) {
                                // Every row may be swiped away.
                                return true;
                            }

                            @Override
                            public void onDismiss(ListViewAdapter view, int position) {
                                adapterInterventi.remove(position);
                                Log.d("onDismiss", "" + position);
                            }
                        });

        listView.setOnTouchListener(touchListener);
        listView.setOnScrollListener((AbsListView.OnScrollListener) touchListener.makeScrollListener());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intervento intervento = (Intervento) parent
                        .getItemAtPosition(position);
                // The clicked item is mapped back to its index in the static interventi list,
                // which is what the detail screen receives; indexOf gives -1 if the item is not
                // found there.
                int index=interventi.indexOf(intervento);
                Intent openDetail = new Intent(activity, InterventoDetailActivity.class);
                openDetail.putExtra("PLINST_ID",plinstsel);
                openDetail.putExtra(INTENT_INDEX_INTERVENTO, index);
                activity.startActivity(openDetail);
            }
        });
    }

    /**
     * Callback for finished web requests, dispatched by the task code given when the request
     * thread was created.
     */
    @Override
    public void resApi(final Response res, int task) {

        switch (task) {
            case 1:
                // Switches to the UI thread to hide the loading panel before parsing.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.findViewById(R.id.loadingPanel).setVisibility(View.GONE);
                        aggiornaDati(res);
                    }
                });
                break;
            case 2:

                // A DELETE counts as done only with ResCode 0, and then the list just reloads. Any
                // other code, a parse error or a null response shows the delete error toast and
                // still reloads.
                try {

                    JSONObject canali = new JSONObject(res.getHttpResponsePayload());
                    if (canali.has("ResCode") && canali.getInt("ResCode") == 0) {
                        getInterventi();
                        return;
                    }
                } catch (Exception ex) {

                }
                Functions.sendToastError(activity, getResources().getString(R.string.error_DeleteTask));
                getInterventi();
                break;
        }


    }

    /**
     * Reloads the list each time the screen comes to the foreground, which includes the first
     * start and every return from the detail screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getInterventi();
    }

    /**
     * Sets up the black custom action bar, the fonts, the back and plus buttons, and the date
     * labels with their picker dialogs; it relies on activity having already been assigned in
     * onCreate.
     */
    private void init() {

        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.actionbar);
        actionBar.setHomeAsUpIndicator(R.drawable.arrowbackbeninca);
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));
        lblAction = (TextView) findViewById(R.id.action_bar_title);
        lblAction.setText(R.string.TaskListTitle);
        backicon = (TextView) findViewById(R.id.back);
        plus = (TextView) findViewById(R.id.txPlus);
        plus.setVisibility(View.VISIBLE);
        txtFiltro = (EditText) findViewById(R.id.txtFiltro);

        Typeface robotoLight = Typeface.createFromAsset(activity.getAssets(), "fonts/AvenirNextRegular.ttf");

        lblAction.setTypeface(robotoLight);

        Typeface fontAwesomeFont = Typeface.createFromAsset(activity.getAssets(), "fonts/fontawesome-webfont.ttf");
        Typeface fontAwesomeFontBold = Typeface.createFromAsset(getAssets(), "fonts/AvenirNextBold.ttf");

        backicon.setTypeface(fontAwesomeFont);
        backicon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        plus.setTypeface(fontAwesomeFont);
        // Opens the detail screen with only PLINST_ID and no task index.
        plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent openDetail = new Intent(activity, InterventoDetailActivity.class);
                openDetail.putExtra("PLINST_ID",plinstsel);
                activity.startActivity(openDetail);
            }
        });

        // Each TextView under the layout gets a font chosen by its resource id name: names
        // containing Icon get the icon font, those containing Bold get the bold font, and the rest
        // get the regular font. Icon is checked first, so an id containing both words gets the
        // icon font.
        View ly_login = findViewById(R.id.ly_interventi);
        List<View> allChildren = Functions.getAllChildren(ly_login);
        for (int i = 0; i < allChildren.size(); i++) {
            View view = allChildren.get(i);
            if (view instanceof TextView) {
                TextView textView = (TextView) view;
                String idName = getResources().getResourceEntryName(textView.getId());
                if (idName.contains("Icon")) {
                    ((TextView) ly_login.findViewById(textView.getId())).setTypeface(fontAwesomeFont);
                } else if (idName.contains("Bold")) {
                    ((TextView) ly_login.findViewById(textView.getId())).setTypeface(fontAwesomeFontBold);
                } else {
                    ((TextView) ly_login.findViewById(textView.getId())).setTypeface(robotoLight);
                }
            }
        }

        lblDa=(TextView) findViewById(R.id.lblDa);
        lblA=(TextView) findViewById(R.id.lblA);
        // Start-date picker. It opens on the current start date and cannot go past the end date,
        // so this dialog cannot set a start later than the end.
        lblDa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                android.app.AlertDialog.Builder builder=new android.app.AlertDialog.Builder(activity);
                picker=new DatePicker(activity);
                picker.setCalendarViewShown(false);
                Calendar cal=Calendar.getInstance();
                cal.setTime(filtroDa);
                int day=cal.get(Calendar.DAY_OF_MONTH);
                int month=cal.get(Calendar.MONTH);
                int year=cal.get(Calendar.YEAR);
                picker.init(year, month, day, null);
                picker.setMaxDate(filtroA.getTime());
                builder.setView(picker);
                builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {


                        int day = picker.getDayOfMonth();
                        int month = picker.getMonth();
                        int year =  picker.getYear();

                        // Calendar.getInstance starts at the current moment, so only year, month
                        // and day come from the picker, and the time of day is the one at which OK
                        // was pressed.
                        Calendar cal=Calendar.getInstance();
                        cal.set(year, month, day);
                        filtroDa=cal.getTime();

                        // Only the labels change here; the list reloads when the filter button is
                        // pressed or when the screen resumes.
                        setDaA();

                    }
                });

                builder.show();

            }
        });

        // End-date picker, the mirror of the start picker, with the start date as its minimum.
        lblA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                android.app.AlertDialog.Builder builder=new android.app.AlertDialog.Builder(activity);
                picker=new DatePicker(activity);
                picker.setCalendarViewShown(false);
Calendar cal=Calendar.getInstance();
                cal.setTime(filtroA);
                int day=cal.get(Calendar.DAY_OF_MONTH);
                int month=cal.get(Calendar.MONTH);
                int year=cal.get(Calendar.YEAR);
                picker.init(year, month, day, null);
                picker.setMinDate(filtroDa.getTime());
                builder.setView(picker);
                builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {


                    int day = picker.getDayOfMonth();
                    int month = picker.getMonth();
                    int year =  picker.getYear();

                    Calendar cal=Calendar.getInstance();
                    cal.set(year, month, day);
                    filtroA=cal.getTime();

                    setDaA();

                    }
                });

                builder.show();

            }
        });
        txtFiltro = (EditText) findViewById(R.id.txtFiltro);

    }
}
