/*
 * Screen for creating or editing one task record: a name, a contact and an installation, a start
 * date and time, a duration in minutes, a type, a state, a priority and notes. onCreate reads two
 * intent extras. index_intervento picks an existing entry from InterventiActivity.interventi and
 * fills the form from it. PLINST_ID locks the contact and installation fields, and for a new task
 * it loads both from the local database on worker threads. Saving validates with checkInput,
 * copies the form into intervento and posts it through ThreadGenealWebApi; deleting sends a
 * DELETE. resApi gets both replies by request id. selectedUserId, selectedInst, plant, stardate
 * and cal_StartDate are shared between the UI thread and the worker threads.
 */
package it.gread.installer.mybeninca.Activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.ActionBar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.gson.Gson;

import mellebex.benincaInstaller.R;

import it.gread.installer.mybeninca.Pojo.Intervento;
import it.gread.installer.mybeninca.Pojo.Plant;
import it.gread.installer.mybeninca.Pojo.PlantInstallation;
import it.gread.installer.mybeninca.Pojo.Response;
import it.gread.installer.mybeninca.Utils.UtilFunctions;
import it.gread.installer.shell.Activity.Rubrica;
import it.gread.installer.shell.Database.SqliteDelegate;
import it.gread.installer.shell.RestConsumer.ThreadGenealWebApi;
import it.gread.installer.shell.Utils.Functions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class InterventoDetailActivity extends BaseActivity{

    /**
     * Regular and bold faces loaded in setUpGui; the regular one is reused by the spinner adapters
     * and the delete dialog.
     */
    Typeface custom_font,bold;
    /**
     * Self-reference used as the Context inside anonymous listeners and Runnables, where this
     * would mean the inner object.
     */
    InterventoDetailActivity activity ;
    TextView lblAction,backicon,checkOk,txtDataInstrop,txtNameProp,txtNameInst,lblEmail,lblPhone,lblSystem,txtFine,lblAddr;
    Spinner spinnerTipo,spinnerStato,spinnerPrio;
    EditText txtIntName,txtDurata,txtNote;
    /**
     * The record the form edits. For an existing task it is the very object held in
     * InterventiActivity.interventi, so the setters in saveOnDB change that list entry as well.
     */
    Intervento intervento;
    /**
     * Position in InterventiActivity.interventi, or -1 for a new task; saveOnDB uses it to choose
     * the add or the update URL.
     */
    int indexIntervento;
    /**
     * Spinner labels. Index 0 is always a prompt hint, so spinner position p maps to index p-1 of
     * the matching static list on Intervento.
     */
    List<String> stati,types,prior;
    SqliteDelegate db;
    /**
     * Local database ids of the chosen contact and installation; -1 means nothing has been chosen
     * yet.
     */
    long selectedUserId=-1,selectedInst=-1;
    SimpleDateFormat formatter;
    /**
     * Backs both pickers: the date picker replaces only year, month and day, and the time picker
     * then sets hour and minute on the same instance.
     */
    Calendar cal_StartDate;
    /**
     * Chosen start instant; it stays null until a date is loaded or picked, and calc_fine shows no
     * end time while it is null.
     */
    Date stardate;
    /**
     * Plant of the chosen installation, written on worker threads and read to fill the system and
     * address labels.
     */
    Plant plant;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intervento_detail);
        activity=this;
        // One day/month/year 24-hour hour:minute pattern, used for both the start field and the
        // computed end field.
        formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        db = new SqliteDelegate(activity);
        // Must run before the extras are handled, because the branches below write into views that
        // setUpGui looks up and into adapters that it builds.
        setUpGui();
        // Server-side id of an installation. When it is present, the contact and the installation
        // are fixed and their picker icons are hidden.
        final long plinstsel=getIntent().getLongExtra("PLINST_ID",-1);
        if(plinstsel != -1){
            txtNameProp.setEnabled(false);
            txtNameInst.setEnabled(false);
            findViewById(R.id.btnRubricaIcon).setVisibility(View.GONE);
            findViewById(R.id.btnNameInstIcon).setVisibility(View.GONE);
            // With the icon buttons gone, each field's end margin is set equal to its start
            // margin.
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) txtNameProp.getLayoutParams();
            params.setMarginEnd(params.getMarginStart());
            txtNameProp.setLayoutParams(params);
            params = (ConstraintLayout.LayoutParams) txtNameInst.getLayoutParams();
            params.setMarginEnd(params.getMarginStart());
            txtNameInst.setLayoutParams(params);
        }
        // -1 is both the default and the marker for a new task.
        indexIntervento=getIntent().getIntExtra("index_intervento",-1);
        if(indexIntervento>=0){
            // Delete is only offered for a task that already exists.
            findViewById(R.id.btnIconDelete).setVisibility(View.VISIBLE);
            intervento=InterventiActivity.interventi.get(indexIntervento);
            txtIntName.setText(intervento.getTKAN_Name());
            txtNameProp.setText(intervento.getPlantContact().getPLCN_NameProp());
            txtNameInst.setText(intervento.getPlantInstallation().getPLIN_Name());
            String contate=getResources().getString(R.string.customerDetails_txEdit_hintEmailCliente) + ": " + intervento.getPlantContact().getPLCN_Mail();
            lblEmail.setText(contate);
            contate=getResources().getString(R.string.customerDetails_txEdit_hintTelefonoCliente) + ": " + intervento.getPlantContact().getPLCN_Phone();
            lblPhone.setText(contate);
            lblPhone.setVisibility(View.VISIBLE);
            lblEmail.setVisibility(View.VISIBLE);

            String sys=getResources().getString(R.string.AddTaskList_NomeImpHint)+ ": "+intervento.getPlant().getPLAN_Name();
            lblSystem.setText(sys);
            String addr=getResources().getString(R.string.mgw_config_hint_Indirizzo)+ ": "+intervento.getPlant().getPLAN_Address();
            lblAddr.setText(addr);
            lblAddr.setVisibility(View.VISIBLE);
            lblSystem.setVisibility(View.VISIBLE);
            // If the date is missing or cannot be formatted, the raw date string is shown instead.
            // stardate and cal_StartDate then stay null, so no end time is shown until the user
            // picks a date.
            try {
                txtDataInstrop.setText(formatter.format(intervento.getTKAN_Date()));
                stardate=intervento.getTKAN_Date();
                cal_StartDate=Calendar.getInstance();
                cal_StartDate.setTime(stardate);
            }
            catch (Exception e){
                txtDataInstrop.setText(intervento.getTKAN_DateStr());
            }
            // The duration watcher installed in setUpGui fires here and calls calc_fine, which
            // fills the end-time field from stardate.
            txtDurata.setText(""+intervento.getTKAN_Minutes());

            // Finds the list entry with the task's type id and selects it, shifted by one for the
            // hint row. With no match the spinner stays on the hint, and checkInput will then
            // reject a save.
            if(Intervento.listType!=null) {
                for (int i = 0; i < Intervento.listType.size(); i++) {
                    if (Intervento.listType.get(i).getTKTP_Id() == intervento.getTKAN_TKTP_Id()) {
                        spinnerTipo.setSelection(i+1);
                        break;
                    }
                }
            }

            if(Intervento.listState!=null) {
                for (int i = 0; i < Intervento.listState.size(); i++) {
                    if (Intervento.listState.get(i).getTKST_Id() == intervento.getTKLG_TKST_Id()) {
                        spinnerStato.setSelection(i + 1);
                        break;
                    }
                }
            }

            if(Intervento.listPriority!=null) {
                for(int i=0;i< Intervento.listPriority.size();i++){
                    if(Intervento.listPriority.get(i).getTKPR_Id()==intervento.getTKAN_TKPR_Id()){
                        spinnerPrio.setSelection(i+1);
                        break;
                    }
                }
            }
            txtNote.setText(intervento.getTKAN_Note());
        }
        else{
            // A fresh task with no contact or installation; checkInput rejects a save until both
            // are set.
            intervento= new Intervento();
            if(plinstsel != -1){
                try {
                    // Worker thread that turns the server installation id into local ids. It then
                    // calls getDataContactFromDb(true), which clears the installation when it
                    // swaps the contact and only afterwards chains getDataImpFromDb, so the
                    // installation survives.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            SqliteDelegate db= new SqliteDelegate(activity);
                            PlantInstallation plantInstallation=db.getPlantInstByIdServer(plinstsel);
                            if(plantInstallation!=null) {
                                selectedInst = plantInstallation.getPLIN_IdLocal();
                                plant = db.getPlant(plantInstallation.getPLIN_PLAN_IdLocal());
                                selectedUserId = plant.getPLAN_PLCN_IdLocal();
                                getDataContactFromDb(true);
                            }
                        }
                    }).start();
                }
                catch (Exception e){}
            }
        }
    }

    /**
     * Opens the address book in pick mode with its add button hidden. The reply arrives in
     * onActivityResult under request code 15.
     */
    public void getUser(View v) {
        Intent intent = new Intent(activity, Rubrica.class);
        intent.putExtra("intent_contact", true);
        intent.putExtra(Rubrica.INTENT_HIDE_PLUS, true);
        activity.startActivityForResult(intent, 15);
    }

    /**
     * An installation can only be picked after a contact, because the list is filtered by the
     * contact's local id. The reply arrives under request code 17.
     */
    public void getImpianti(View v) {
        if(intervento.getPlantContact()!=null){
            Intent intent = new Intent(activity, ImpInstActivity.class);
            intent.putExtra("intent_ret_inst", true);
            intent.putExtra("EXTRA_SESSION_IDCUSTOMER", intervento.getPlantContact().getPLCN_IdLocal());
            activity.startActivityForResult(intent, 17);
        }else{
            Functions.sendToastError(this,getResources().getString(R.string.error_OpenPlantList));
        }
    }

    /**
     * End time equals stardate with the duration handed to UtilFunctions.addMinutes. An empty or
     * non-numeric duration counts as 0 minutes.
     */
    public void calc_fine(){
            int minutes= 0;
            try{minutes=Integer.parseInt(txtDurata.getText().toString());}
            catch (Exception e){}
            if(stardate!=null){
                txtFine.setText(formatter.format(UtilFunctions.addMinutes(stardate,minutes)));
            }
    }

    /**
     * Confirmation dialog. Only the positive button deletes; the negative button only closes the
     * dialog.
     */
    public  void deleteBtn(View v){
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(getResources().getString(R.string.messageDeleteTaskDialog));
        builder.setPositiveButton(getResources().getString(android.R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteIntervento(intervento.getTKAN_Id());
            }
        });
        builder.setNegativeButton(getResources().getString(android.R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        AlertDialog alert = builder.create();
        alert.show();
        // The dialog's views exist only after show(), so the custom font is applied here. button1
        // and button2 are the positive and negative buttons.
        TextView messageText = (TextView) alert.getWindow().findViewById(android.R.id.message);
        Button pos=(Button) alert.getWindow().findViewById(android.R.id.button1);
        Button neg=(Button) alert.getWindow().findViewById(android.R.id.button2);
        messageText.setTypeface(custom_font);
        pos.setTypeface(custom_font);
        neg.setTypeface(custom_font);
    }

    /**
     * The worker thread only posts back to the UI thread. There it shows the loading panel and
     * starts the DELETE request, with the task id as the key query parameter. Request id 3 routes
     * the reply to the delete branch of resApi.
     */
    public void deleteIntervento(final long idInt) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
                        String url = activity.getResources().getString(R.string.uriWebService) + activity.getResources().getString(R.string.uri_DeleteTask)+"?key="+idInt;
                        ThreadGenealWebApi t = new ThreadGenealWebApi(activity, url, null, 3,"DELETE");
                        t.start();
                    }
                });
            }
        }).start();

    }

    /**
     * Runs every check instead of stopping at the first failure, so all invalid fields are marked
     * at once, and returns false if any check fails.
     */
    private boolean checkInput() {
        boolean ret = true;
        if (txtIntName.getText().toString().isEmpty()) {
            txtIntName.setError(getResources().getString(R.string.errorEmpty));
            ret = false;
        }
        if (intervento.getPlantContact() == null) {
            txtNameProp.setError(getResources().getString(R.string.errorEmpty));
            ret = false;
        }
        if (intervento.getPlantInstallation() == null) {
            txtNameInst.setError(getResources().getString(R.string.errorEmpty));
            ret = false;
        }
        if (txtDataInstrop.getText().toString().isEmpty()) {
            txtDataInstrop.setError(getResources().getString(R.string.errorEmpty));
            ret = false;
        }
        if (txtDurata.getText().toString().isEmpty()) {
            txtDurata.setError(getResources().getString(R.string.errorEmpty));
            ret = false;
        }
        // Ensures the duration parses as an int, so the parseInt in saveOnDB cannot throw; for
        // example, "1.5" or "abc" fails here.
        try{
            Integer.parseInt(txtDurata.getText().toString());
        }
        catch (Exception e){
            txtDurata.setError("");
            ret=false;
        }
        // Position 0 is the hint row. The error marks sit on separate labels beside the spinners,
        // and the spinners' selection listeners clear them again.
        if(spinnerTipo.getSelectedItemPosition()==0){
            ((TextView)findViewById(R.id.lblErrType)).setError("");
            ret = false;
        }
        if(spinnerStato.getSelectedItemPosition()==0){
            ((TextView)findViewById(R.id.lblErrStato)).setError("");
            ret = false;
        }
        if(spinnerPrio.getSelectedItemPosition()==0){
            ((TextView)findViewById(R.id.lblErrPrio)).setError("");
            ret = false;
        }
        return ret;
    }

    /**
     * Builds the custom action bar with back and confirm icons, wires the duration watcher and the
     * date and time pickers, fills the three spinners with a hint row followed by labels from the
     * static lists, and then sets the font of every text view in the layout.
     */
    public void setUpGui() {
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.actionbar);
        actionBar.setHomeAsUpIndicator(R.drawable.arrowbackbeninca);
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));
        lblAction = (TextView)findViewById(R.id.action_bar_title);
        lblAction.setText(R.string.AddTaskListTitle);
        backicon = (TextView)findViewById(R.id.back);
        checkOk = (TextView)findViewById(R.id.checkOk);
        checkOk.setVisibility(View.VISIBLE);
        custom_font = Typeface.createFromAsset(activity.getAssets(),  "fonts/AvenirNextRegular.ttf");
        lblAction.setTypeface(custom_font);
        Typeface fontawesome = Typeface.createFromAsset(activity.getAssets(),  "fonts/fontawesome-webfont.ttf");
        bold = Typeface.createFromAsset(getAssets(),"fonts/AvenirNextBold.ttf");
        backicon.setTypeface(fontawesome);
        backicon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        checkOk.setTypeface(fontawesome);
        // The confirm icon is the only path to saveOnDB.
        checkOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveOnDB();
            }
        });

        txtIntName=findViewById(R.id.txtIntName);
        txtDurata=findViewById(R.id.txtDurata);
        txtNote=findViewById(R.id.txtNote);
        txtNameProp=(TextView) findViewById(R.id.txtNameProp);
        txtNameInst = (TextView) findViewById(R.id.txtNameInst);
        txtDataInstrop = (TextView) findViewById(R.id.txtDataInstrop);
        txtFine = (TextView) findViewById(R.id.txtFine);
        // Recomputes the end time after every edit of the duration.
        txtDurata.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                    calc_fine();
            }
        });
        txtDataInstrop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first time the field is opened without a loaded date, the pickers start at
                // the current moment.
                if(cal_StartDate==null){
                    cal_StartDate=Calendar.getInstance();
                }
                new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        // Keeps the previous hour and minute. Both DatePicker and Calendar use
                        // zero-based months, so the month passes through unchanged. stardate is
                        // updated here, so a date is kept even if the time dialog is dismissed.
                        cal_StartDate.set(year, month, day);
                        stardate = cal_StartDate.getTime();
                        txtDataInstrop.setText(formatter.format(stardate));
                        txtDataInstrop.setError(null);
                        calc_fine();
                        // The time dialog opens right after a date is chosen and starts at the
                        // calendar's current hour and minute. The last argument false asks for the
                        // 12-hour clock layout.
                        new TimePickerDialog(activity, new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                                cal_StartDate.set(Calendar.HOUR_OF_DAY, hourOfDay);
                                cal_StartDate.set(Calendar.MINUTE, minute);
                                stardate = cal_StartDate.getTime();
                                txtDataInstrop.setText(formatter.format(stardate));
                                txtDataInstrop.setError(null);
                                calc_fine();
                            }
                        }, cal_StartDate.get(Calendar.HOUR_OF_DAY), cal_StartDate.get(Calendar.MINUTE), false).show();

                    }
                }, cal_StartDate.get(Calendar.YEAR), cal_StartDate.get(Calendar.MONTH), cal_StartDate.get(Calendar.DAY_OF_MONTH)).show();

            }
        });
        spinnerTipo = (Spinner) findViewById(R.id.spinnerTipo);
        types = new ArrayList<String>();
        // The hint sits at index 0 and the type labels follow in list order. For example, position
        // 3 in the spinner stands for Intervento.listType.get(2).
        types.add(getResources().getString(R.string.AddTaskList_TipoHint));

        if(Intervento.listType!=null) {
            for (int i = 0; i < Intervento.listType.size(); i++) {
                types.add(Intervento.listType.get(i).getLGTR_Text());
            }
        }
        // An anonymous adapter subclass, so that both the closed spinner row and the drop-down
        // rows use the custom font.
        final ArrayAdapter<String> dataAdapterplant = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, types) {
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                ((TextView) v).setTypeface(custom_font);
                return v;
            }

            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View v = super.getDropDownView(position, convertView, parent);
                ((TextView) v).setTypeface(custom_font);
                return v;
            }
        };
        // Choosing a real entry clears the type error mark; going back to the hint leaves any mark
        // in place.
        spinnerTipo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if(position>0) {
                    ((TextView) findViewById(R.id.lblErrType)).setError(null);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        dataAdapterplant.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerTipo.setAdapter(dataAdapterplant);

        // Same hint-plus-labels scheme for the state, mapped to Intervento.listState.
        spinnerStato = (Spinner) findViewById(R.id.spinnerStato);
        stati = new ArrayList<String>();
        stati.add(getResources().getString(R.string.AddTaskList_StatoHint));

        if(Intervento.listState!=null) {
            for (int i = 0; i < Intervento.listState.size(); i++) {
                stati.add(Intervento.listState.get(i).getLGTR_Text());
            }
        }
        final ArrayAdapter<String> dataAdapterplant2 = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, stati) {
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                ((TextView) v).setTypeface(custom_font);
                return v;
            }

            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View v = super.getDropDownView(position, convertView, parent);
                ((TextView) v).setTypeface(custom_font);
                return v;
            }
        };
        spinnerStato.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if(position>0) {
                    ((TextView) findViewById(R.id.lblErrStato)).setError(null);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        dataAdapterplant2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerStato.setAdapter(dataAdapterplant2);

        // Same scheme for the priority, mapped to Intervento.listPriority.
        spinnerPrio = (Spinner) findViewById(R.id.spinnerPriority);
        prior = new ArrayList<String>();
        prior.add(getResources().getString(R.string.AddTaskList_PrioritaHint));

        if(Intervento.listPriority!=null) {
            for (int i = 0; i < Intervento.listPriority.size(); i++) {
                prior.add(Intervento.listPriority.get(i).getLGTR_Text());
            }
        }
        final ArrayAdapter<String> dataAdapterplant3 = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, prior) {
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                ((TextView) v).setTypeface(custom_font);
                return v;
            }

            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View v = super.getDropDownView(position, convertView, parent);
                ((TextView) v).setTypeface(custom_font);
                return v;
            }
        };
        spinnerPrio.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if(position>0) {
                    ((TextView) findViewById(R.id.lblErrPrio)).setError(null);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        dataAdapterplant3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerPrio.setAdapter(dataAdapterplant3);
        // Fonts are chosen by resource entry name. A name containing "icon" in any case gets the
        // icon font, a name containing "Bold" with that exact case gets the bold face, and every
        // other name gets the regular face. Each TextView under ly_taskdetail therefore needs an
        // id, since getResourceEntryName throws for views that have none.
        View rootView=findViewById(R.id.ly_taskdetail);
        List<View> listGuiElement=Functions.getAllChildren(rootView);
        for(int i=0;i<listGuiElement.size();i++){
            View v=listGuiElement.get(i);
            if(v instanceof TextView){
                TextView editText=(TextView) v;
                String idEntry=getResources().getResourceEntryName(editText.getId());
                if(idEntry.toLowerCase().contains("icon")){
                    ((TextView)rootView.findViewById(editText.getId())).setTypeface(fontawesome);
                }
                else if (idEntry.contains("Bold")){
                    ((TextView)rootView.findViewById(editText.getId())).setTypeface(bold);
                }
                else{
                    ((TextView)rootView.findViewById(editText.getId())).setTypeface(custom_font);
                }
            }
        }
        lblEmail = (TextView) findViewById(R.id.lblEmail);
        lblPhone = (TextView) findViewById(R.id.lblPhone);
        lblSystem = (TextView) findViewById(R.id.lblSystem);
        lblAddr = (TextView) findViewById(R.id.lblAddr);
    }

    /**
     * Does nothing unless selectedInst is positive, so a -1 from an empty pick is ignored.
     * Otherwise it loads the installation by local id, copies the installation's server id into
     * TKAN_PLIN_Id, loads its plant, and then updates the labels on the UI thread.
     */
    private void getDataImpFromDb( ) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if(selectedInst>0){
                    intervento.setPlantInstallation(db.getPlantInst(selectedInst));
                    intervento.setTKAN_PLIN_Id(intervento.getPlantInstallation().getPLIN_Id());
                    plant = db.getPlant(intervento.getPlantInstallation().getPLIN_PLAN_IdLocal());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            txtNameInst.setText(intervento.getPlantInstallation().getPLIN_Name());
                            String sys=getResources().getString(R.string.AddTaskList_NomeImpHint)+ ": "+plant.getPLAN_Name();
                            lblSystem.setText(sys);
                            String addr=getResources().getString(R.string.mgw_config_hint_Indirizzo)+ ": "+plant.getPLAN_Address();
                            lblAddr.setText(addr);
                            lblAddr.setVisibility(View.VISIBLE);
                            lblSystem.setVisibility(View.VISIBLE);
                            txtNameInst.setError(null);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Validation comes first: the parseInt and the position-minus-one lookups below rely on
     * checkInput having passed.
     */
    public void saveOnDB( ){
        if(!checkInput()){
            return;
        }
        intervento.setTKAN_Name(txtIntName.getText().toString());
        // When stardate is null, for example when only the raw date string could be shown, the
        // task keeps the date it already had.
        if(stardate!=null) {
            intervento.setTKAN_DateDateTime(stardate);
        }
        intervento.setTKAN_Minutes(Integer.parseInt(txtDurata.getText().toString()));
        // Converts the spinner position back to the list entry's id, skipping the hint row.
        intervento.setTKAN_TKTP_Id(Intervento.listType.get(spinnerTipo.getSelectedItemPosition()-1).getTKTP_Id());
        intervento.setTKLG_TKST_Id(Intervento.listState.get(spinnerStato.getSelectedItemPosition()-1).getTKST_Id());
        intervento.setTKAN_TKPR_Id(Intervento.listPriority.get(spinnerPrio.getSelectedItemPosition()-1).getTKPR_Id());
        intervento.setTKAN_Note(txtNote.getText().toString());

        activity.findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
        Gson gson =new Gson();
        String url;
        // A new task posts to the add URL and an edited one to the update URL. Request id 1 routes
        // the reply to resApi.
        if(indexIntervento<0) {
            url = activity.getResources().getString(R.string.uriWebService) + activity.getResources().getString(R.string.uri_AddTask);
        }
        else{
            url = activity.getResources().getString(R.string.uriWebService) + activity.getResources().getString(R.string.uri_UpdateTask);
        }
        ThreadGenealWebApi t = new ThreadGenealWebApi(activity, url, intervento.getJsonForServer(), 1,"POST");
        t.start();
    }

    /**
     * Default form, used after a contact is picked from the address book; it does not go on to
     * load an installation.
     */
    private void getDataContactFromDb() {
        getDataContactFromDb(false);
    }
    /**
     * If the selected contact is already attached, it returns early and keeps the current
     * installation. Otherwise it swaps the contact, clears the installation on the task and in the
     * UI, because an installation is picked per contact, and, when otherData is true, loads the
     * installation only after that clearing has happened.
     */
    private void getDataContactFromDb(final boolean otherData) {
        // get customer data
        new Thread(new Runnable() {
            @Override
            public void run() {
                if(intervento.getPlantContact()!= null && intervento.getPlantContact().getPLCN_IdLocal()==selectedUserId){
                    return;
                }
                intervento.setPlantContact(db.getContatto(selectedUserId));
                intervento.setTKAN_PLIN_Id(-1);
                intervento.setPlantInstallation(null);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        txtNameInst.setText("");
                        txtNameProp.setText(intervento.getPlantContact().getPLCN_NameProp());
                        String contate=getResources().getString(R.string.customerDetails_txEdit_hintEmailCliente) + ": " +intervento.getPlantContact().getPLCN_Mail();
                        lblEmail.setText(contate);
                        contate=getResources().getString(R.string.customerDetails_txEdit_hintTelefonoCliente) + ": " +intervento.getPlantContact().getPLCN_Phone();
                        lblPhone.setText(contate);
                        lblPhone.setVisibility(View.VISIBLE);
                        lblEmail.setVisibility(View.VISIBLE);
                        txtNameProp.setError(null);
                        if(otherData){
                            getDataImpFromDb();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Hides the loading panel, then dispatches on the request id: 1 and 2 are save replies, and 3
     * is a delete reply. Success means the payload parses as JSON whose ResCode is 0. A missing or
     * non-zero code, or a payload that cannot be parsed, falls through to the error toast.
     */
    @Override
    public void resApi(Response res, int id) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {  activity.findViewById(R.id.loadingPanel).setVisibility(View.GONE); }
                catch (Exception e) { }
            }
        });
           switch(id){
               case 1 :
               case 2:
                   try{
                       JSONObject result=new JSONObject(res.getHttpResponsePayload());
                       if(result.has("ResCode") && result.getInt("ResCode") == 0) {
                           // After a successful save, a confirmation toast is shown and the screen
                           // closes on the UI thread. The early return skips the error toast.
                           Functions.sendToastNormal(activity,getResources().getString(R.string.msg_saved));
                           runOnUiThread(new Runnable() {
                               @Override
                               public void run() {
                                   finish();
                               }
                           });
                           return;
                       }
                   }
                   catch (Exception e ) { }
                   Functions.sendToastError(activity,getResources().getString(R.string.error_Save));
                   break;
               // A successful delete closes the screen without a toast; any other outcome shows
               // the delete error.
               case 3 :
                   try{
                       JSONObject result=new JSONObject(res.getHttpResponsePayload());
                       if(result.has("ResCode") && result.getInt("ResCode") == 0) {
                           runOnUiThread(new Runnable() {
                               @Override
                               public void run() {
                                   finish();
                               }
                           });
                           return;
                       }
                   }
                   catch (Exception e ) { }
                   Functions.sendToastError(activity,getResources().getString(R.string.error_DeleteTask));
                   break;
           }
    }

    /**
     * Request code 15 brings back a contact and 17 an installation. If no Intent comes back,
     * getLongExtra throws, and the catch leaves the earlier choice unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode==15){
            try {
                // The chosen contact's local id; -1 if the extra is absent.
                selectedUserId=data.getLongExtra("EXTRA_SESSION_IDCUSTOMER",-1);
                getDataContactFromDb();
            }catch (Exception ex) {}
        }
        if(requestCode==17){
            try {
                // The chosen installation's local id, which getDataImpFromDb loads on a worker
                // thread.
                selectedInst=data.getLongExtra("intent_id_int",-1);
                getDataImpFromDb();
            }catch (Exception ex) {}
        }
    }
}
