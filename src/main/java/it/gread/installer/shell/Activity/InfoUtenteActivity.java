/*
 * Shows and edits the installer's profile. It fills the form from Constants.infouser, lets the
 * user pick a country, a company type and a role that depends on the type, validates the fields
 * and posts the profile as JSON through AsyncRestSignUp. It also offers account deletion through
 * ThreadCallApi. onCreate calls setUpGui first because it binds the views and fonts and reads the
 * location country that the spinner setup and loadDati rely on. The company-type listener rebuilds
 * the role spinner from Constants.companyRoles, and the starting and job2ToTake fields set by
 * loadDati let the first rebuild restore the saved role.
 */
package it.gread.installer.shell.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;

import mellebex.benincaInstaller.R;

import it.gread.installer.mybeninca.Pojo.User;
import it.gread.installer.mybeninca.Utils.Constants;
import it.gread.installer.mybeninca.Utils.PositionManager;
import it.gread.installer.mybeninca.Utils.UtilFunctions;
import it.gread.installer.shell.RestConsumer.AsyncRestSignUp;
import it.gread.installer.shell.RestConsumer.ThreadCallApi;
import it.gread.installer.shell.Utils.ConstantsGlobal;
import it.gread.installer.shell.Utils.Functions;
import it.gread.installer.shell.Utils.Validation;

import java.util.List;

public class InfoUtenteActivity extends AppCompatActivity {

    /**
     * Set to this in onCreate before any setup runs; used as the Context for dialogs, adapters,
     * started activities and the background calls.
     */
    Activity activity;

    TextInputLayout textInput1, textInput2;

    /**
     * Country name from the last known location, read in setUpGui so setUpSpinner can preselect it
     * with indexOf; loadDati then overrides it if the stored profile names a country found in the
     * list.
     */
    String country;
    TextView txPlus, lblAction, iconState, iconPiva, iconRsocial, iconCap, iconBack, btnGruppo, sup;
    //viene usato sia nella pagina di login per il completamento della registrazione che nella activity di completamento profilo
    //Parametro per capire se sono nella pagina di login o nella pagine del profilo
    boolean fromlogin;

    /**
     * Replaced by a new User each time saveUser passes validation, then serialized with Gson as
     * the request body.
     */
    public User user;


    Typeface custom_font, icon, custom_font_bold;
    EditText name, surname, piva, r_social, cap, City, CompanyAddress, phone;
    LinearLayout lyPiva, lyPivaRow, lyRsocial, lyRsocialRow;

    TextView iconName, iconSurname, iconJob, iconJob2, iconAddress, iconCity, iconPhone;



    Resources res;

    Spinner state,spinnerJobs,spinnerJobs2;

    /**
     * Parallel lists from UtilFunctions.getLocale: index 0 holds the names shown in the state
     * spinner and index 1 is read at the same position to get the country code, so both lists must
     * keep the same order.
     */
    List<List<String>> spinnerArrayPairs;

    /**
     * Role labels indexed by role id, with the prompt at 0; entries of Constants.companyRoles are
     * indexes into this array.
     */
    String[] jobs2;
    /**
     * True from loadDati until the first company-type selection callback consumes it; job2ToTake
     * is the stored role id that callback tries to reselect.
     */
    boolean starting;
    int job2ToTake;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_info_utente);

        activity = this;

        //setto la barra con pulsante indietro e stile
        setUpGui();
        // Order matters: setUpSpinner needs state and country from setUpGui, and loadDati sets
        // selections on adapters that must already be attached.
        setUpSpinner();
        setUpSpinnerJobs();
        loadDati(Constants.infouser);




        //nel caso riceva un intent con questo valore
        fromlogin = getIntent().getBooleanExtra("fromlogin", false);
    }


    /**
     * Posts to the UI thread, so it can be called from any thread; views may only change on the
     * main thread.
     */
    public void showLoading(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Same thread rule as showLoading; hides the panel with GONE so it takes no layout space.
     */
    public void hideLoading(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.loadingPanel).setVisibility(View.GONE);
            }
        });
    }

    //setto la barra in alto con vettore indietro
    private void setUpGui() {
        custom_font= Typeface.createFromAsset(getAssets(), "fonts/AvenirNextRegular.ttf");
        custom_font_bold= Typeface.createFromAsset(getAssets(), "fonts/AvenirNextBold.ttf");
        icon= Typeface.createFromAsset( getAssets(), "fonts/fontawesome-webfont.ttf" );

        //setto l'actionBar scelto per questa activity
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        // The custom action bar layout must be set before the lookups below, since
        // action_bar_title and txPlus come from it.
        actionBar.setCustomView(R.layout.actionbar);
        // set the icon
        actionBar.setHomeAsUpIndicator(R.drawable.arrowbackbeninca);
        // change the color
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));
        lblAction = (TextView) findViewById(R.id.action_bar_title);
        lblAction.setText(R.string.title_activity_profilo);
        txPlus = (TextView) findViewById(R.id.txPlus);
        txPlus.setVisibility(View.VISIBLE);
        // txPlus shows a check glyph from the icon font, and tapping it submits the form through
        // saveUser.
        txPlus.setText(getResources().getString(R.string.icon_fa_check));
        txPlus.setTypeface(icon);

        txPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveUser();
            }
        });

        iconBack = (TextView) findViewById(R.id.back);
        //setup action back button in actionBar (gestire su activity madre)
        iconBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });




        // Must run before setUpSpinner, which uses this value to choose the initial country.
        country= PositionManager.getLastKnownLoaction(this);

        res = this.getResources();


        //asseggno le variabili di sistema al testo del TextView nella activity
        sup = (TextView) findViewById(R.id.sup);
        iconBack = (TextView) findViewById(R.id.back);
        term = (TextView) findViewById(R.id.txV_TermService);
        state = (Spinner) findViewById(R.id.state);
        spinnerJobs= (Spinner) findViewById(R.id.spinnerJobs);
        spinnerJobs2= (Spinner) findViewById(R.id.spinnerJobs2);
        textInput1 = (TextInputLayout) findViewById(R.id.textInput1);
        textInput2 = (TextInputLayout) findViewById(R.id.textInput2);


        piva = (EditText) findViewById(R.id.piva);
        name = (EditText) findViewById(R.id.name);
        surname = (EditText) findViewById(R.id.surname);
        CompanyAddress = (EditText) findViewById(R.id.CompanyAddress);
        City = (EditText) findViewById(R.id.City);
        phone = (EditText) findViewById(R.id.phone);
        r_social = (EditText) findViewById(R.id.r_sociale);
        cap = (EditText) findViewById(R.id.cap);
        lyPiva = (LinearLayout) findViewById(R.id.lyPiva);
        lyPivaRow = (LinearLayout) findViewById(R.id.lyPivaRow);
        lyRsocial = (LinearLayout) findViewById(R.id.lyRsocial);
        lyRsocialRow = (LinearLayout) findViewById(R.id.lyRsocialRow);

        iconCap = (TextView) findViewById(R.id.txVCap);
        iconRsocial = (TextView) findViewById(R.id.txVRsocial);
        iconState = (TextView) findViewById(R.id.txVCountry);
        iconPiva = (TextView) findViewById(R.id.txVPiva);

        iconName  = (TextView) findViewById(R.id.txVName);
        iconSurname  = (TextView) findViewById(R.id.txVSurname);
        iconJob  = (TextView) findViewById(R.id.txVJob);
        iconJob2  = (TextView) findViewById(R.id.txVJob2);
        iconAddress  = (TextView) findViewById(R.id.txVCompanyAddress);
        iconCity  = (TextView) findViewById(R.id.txVCity);
        iconPhone  = (TextView) findViewById(R.id.txVPhone);
        btnGruppo = (TextView) findViewById(R.id.btnGruppo);


        //setto il tipo di font
        sup.setTypeface(custom_font);
        piva.setTypeface(custom_font);
        r_social.setTypeface(custom_font);
        cap.setTypeface(custom_font);
        name.setTypeface(custom_font);
        surname.setTypeface(custom_font);
        CompanyAddress.setTypeface(custom_font);
        City.setTypeface(custom_font);
        phone.setTypeface(custom_font);

        iconCap.setTypeface(icon);
        iconRsocial.setTypeface(icon);
        iconState.setTypeface(icon);
        iconPiva.setTypeface(icon);
        lblAction.setTypeface(custom_font);
        iconBack.setTypeface(icon);

        iconName.setTypeface(icon);
        iconSurname.setTypeface(icon);
        iconJob.setTypeface(icon);
        iconJob2.setTypeface(icon);
        iconAddress.setTypeface(icon);
        iconCity.setTypeface(icon);
        iconPhone.setTypeface(icon);

        btnGruppo.setTypeface(custom_font);

        // Tapping sup opens the delete confirmation instead of deleting at once.
        sup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteUser();
            }
        });

        btnGruppo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                startActivity(new Intent(activity, GroupsActivity.class));

            }
        });


    }

    /**
     * Builds a cancelable confirmation dialog. Only the positive button acts: it builds the delete
     * URI with instId set to ConstantsGlobal.userId, shows the loading panel and starts a
     * ThreadCallApi with code 1001 and no body. The negative button just closes the dialog.
     */
    public void deleteUser(){

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        Typeface custom_font= Typeface.createFromAsset(activity.getAssets(), "fonts/AvenirNextBold.ttf");
        Typeface custom_font2= Typeface.createFromAsset( activity.getAssets(), "fonts/AvenirNextRegular.ttf");

        TextView title = new TextView(activity);

        title.setText(res.getString(R.string.profilo_title_deleteUser));
        title.setTypeface(custom_font);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        // Padding values are raw pixels, not dp.
        title.setPadding(60, 20, 0, 10);
        title.setTextColor(res.getColor(R.color.btn_text_black));
        builder.setCustomTitle(title);
        builder.setCancelable(true);
        builder.setMessage(res.getString(R.string.profilo_text_deleteUser));

        builder.setPositiveButton(res.getString(R.string.profilo_btn_deleteUser), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                //cancellazione utente

                final String uri = getResources().getString(R.string.uriWebService)
                        + getResources().getString(R.string.uri_DelInstaller) + "?instId="+ConstantsGlobal.userId;

                ThreadCallApi myThread = new ThreadCallApi(activity, 1001, null, uri);
                showLoading();
                myThread.start();

            }
        });

        builder.setNegativeButton(res.getString(R.string.MGConfigList_dialogCancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        AlertDialog alert = builder.create();
        alert.show();

        // The message and button views exist only once show() has built the dialog window; the
        // catch swallows any lookup failure, which leaves the default fonts.
        try {
            TextView messageText = (TextView) alert.getWindow().findViewById(android.R.id.message);
            Button yes = (Button) alert.getWindow().findViewById(android.R.id.button1);
            Button no = (Button) alert.getWindow().findViewById(android.R.id.button2);
            messageText.setTypeface(custom_font2);
            yes.setTypeface(custom_font2);
            no.setTypeface(custom_font2);
        }
        catch (Exception e) {
        }

    }

    TextView term;
    /**
     * Sends the data from the view to the web service
     * There is a double check for data format validation (EditText and Webserver (in onPostExecute of AsyncRestSignUp))
     */
    private void saveUser() {

        String countries = state.getSelectedItem().toString();
        String pIva = piva.getText().toString();
        String r_Social = r_social.getText().toString();
        String postal = cap.getText().toString();
        String names = name.getText().toString();
        String surnames = surname.getText().toString();
        String address = CompanyAddress.getText().toString();
        String citY = City.getText().toString();
        String phones = phone.getText().toString();

        // Every validator runs up front, so one failed attempt refreshes the error state of all
        // fields together.
        boolean isvalidPiva = Validation.isValidPiva(pIva);
        boolean isValidPosta = Validation.isValidCap(postal);
        boolean isValidRS = Validation.isValidRSocial(r_Social);
        boolean isValidName = Validation.isValidName(name.getText().toString());
        boolean isValidSurname = Validation.isValidSurname(surname.getText().toString());
        boolean isValidPhone = Validation.isValidPhone(phone.getText().toString());

        boolean isValidJobs=false;
        // Position 0 counts as no choice in both job spinners; for the company type it is the
        // prompt string.
        if (spinnerJobs.getSelectedItemPosition()>0 && spinnerJobs2.getSelectedItemPosition()>0){
            isValidJobs=true;
        }

        if (isValidRS && isValidPosta  && isvalidPiva && isValidName && isValidSurname && isValidPhone && isValidJobs) {
            // Setting visibility directly is fine here because saveUser runs from a click on the
            // UI thread.
            findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);

            user=new User();
            user.setId(ConstantsGlobal.userId);
            user.setCountry(countries);
            user.setPostalCode(postal);
            user.setCompany(r_Social);
            user.setVAT(pIva);
            user.setName(names);
            user.setSurname(surnames);
            user.setJob(0);
            user.setCompanyAddress(address);

            user.setCity(citY);
            user.setPhone(phones);
            // Reads index 1 at the spinner position; for example, with the fourth country selected
            // (position 3) the code is spinnerArrayPairs.get(1).get(3).
            user.setCountryCode(spinnerArrayPairs.get(1).get(state.getSelectedItemPosition()));
            try{
                // The type is sent as its spinner position, which is also its index into
                // Constants.companyRoles. The role is sent as a role id, not a position: if
                // companyRoles[2] were {0,4,7} and the second role position were chosen, 7 would
                // be sent. Any exception here leaves type and role unset, and the request is still
                // sent.
                user.setCompanyType(spinnerJobs.getSelectedItemPosition());
            int[] comTemp = Constants.companyRoles[(spinnerJobs.getSelectedItemPosition())];
                user.setCompanyRole(comTemp[spinnerJobs2.getSelectedItemPosition()]);
            } catch (Exception ee) {
            }


            // Parameters for the task are the URL, the JSON body and the HTTP method, in that
            // order.
            String[] myTaskParams = { res.getString( R.string.uriWebService ) + res.getString( R.string.uri_PostInstaller ),
                    new Gson().toJson(user), "POST" };

            AsyncRestSignUp rsignup = new AsyncRestSignUp( activity );
            // These flags are set before execute so the task sees them when it runs.
            rsignup.isinfo = true;
            rsignup.fromlogin = fromlogin;
            rsignup.execute( myTaskParams );



        } else {

            // The error text replaces only the label in the displayed view; the adapter item is
            // unchanged, so the prompt returns when the view is redrawn.
            if (!isValidJobs){
                if (spinnerJobs2.getSelectedItemPosition()==0){
                    TextView errorText = (TextView)spinnerJobs2.getSelectedView();
                    errorText.setError("");
                    errorText.setTextColor(Color.RED);//just to highlight that this is an error
                    errorText.setText(res.getString(R.string.errorEmpty));
                }
                if (spinnerJobs.getSelectedItemPosition()==0){
                    TextView errorText = (TextView)spinnerJobs.getSelectedView();
                    errorText.setError("");
                    errorText.setTextColor(Color.RED);//just to highlight that this is an error
                    errorText.setText(res.getString(R.string.errorEmpty));
                }

            }


            // Each failing field calls requestFocus and the last call wins; the checks run phone,
            // piva, cap, r_social, surname, name, so when phone and name both fail, name gets
            // focus.
            if (!isValidPhone) {
                String message = res.getString(R.string.signup_message_errorPhone);
                phone.setError(message);
                phone.requestFocus();
            } else {
                // Clearing with null removes an error left over from an earlier attempt.
                phone.setError(null);
            }


            if (!isvalidPiva) {
                String message = res.getString(R.string.signup_message_errorPiva);
                piva.setError(message);
                piva.requestFocus();
            } else {
                piva.setError(null);
            }


            if (!isValidPosta) {
                String message = res.getString(R.string.errorEmpty);
                cap.setError(message);
                cap.requestFocus();
            } else {
                cap.setError(null);
            }

            if (!isValidRS) {
                String message = res.getString(R.string.errorEmpty);
                r_social.setError(message);
                r_social.requestFocus();
            } else {
                r_social.setError(null);
            }


            if (!isValidSurname) {
                String message = res.getString(R.string.signup_message_errorEmpty);
                surname.setError( message );
                surname.requestFocus();
            } else {
                surname.setError( null );
            }



            if (!isValidName) {
                String message = res.getString(R.string.signup_message_errorEmpty);
                name.setError( message );
                name.requestFocus();
            } else {
                name.setError( null );
            }


        }
    }

    private void setUpSpinner(){

        // The state spinner lists index 0 of the pairs; the same object is kept in
        // spinnerArrayPairs so saveUser reads codes from the matching list.
        spinnerArrayPairs = UtilFunctions.getLocale();
        List<String> spinnerArray =  spinnerArrayPairs.get(0);
        // indexOf returns -1 when country is null or not in the list.
        int selectedIndex = spinnerArray.indexOf(country);

        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
                this, android.R.layout.simple_spinner_item, spinnerArray) {

            // Both overrides apply the regular font, one to the closed spinner and one to the
            // dropdown rows; the cast relies on the simple_spinner layouts being TextViews.
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                ((TextView) v).setTypeface(custom_font);
                return v;
            }

            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View v =super.getDropDownView(position, convertView,parent);
                ((TextView) v).setTypeface(custom_font);
                return v;
            }
        };



        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        state.setAdapter(spinnerArrayAdapter);

        state.setSelection(selectedIndex, true);
    }

    private void setUpSpinnerJobs(){

        // A position in this array is the company type id: 0 is the prompt and 1 to 11 are the
        // types. The selection listener indexes Constants.companyRoles by this position, including
        // 0 on the first callback.
        String[] jobs = {getResources().getString(R.string.signup_txEdit_CompanyType) ,
                getResources().getString(R.string.COMPANYTYPE1) , getResources().getString(R.string.COMPANYTYPE2), getResources().getString(R.string.COMPANYTYPE3), getResources().getString(R.string.COMPANYTYPE4),
                getResources().getString(R.string.COMPANYTYPE5), getResources().getString(R.string.COMPANYTYPE6), getResources().getString(R.string.COMPANYTYPE7), getResources().getString(R.string.COMPANYTYPE8),
                getResources().getString(R.string.COMPANYTYPE9), getResources().getString(R.string.COMPANYTYPE10), getResources().getString(R.string.COMPANYTYPE11)};

        // Thirteen labels, so the role ids in Constants.companyRoles may range from 0 to 12.
        jobs2 = new String[13];
        jobs2[0] =  getResources().getString(R.string.signup_txEdit_CompanyRole);
        jobs2[1] =  getResources().getString(R.string.COMPANYROLE1);
        jobs2[2] =  getResources().getString(R.string.COMPANYROLE2);
        jobs2[3] =  getResources().getString(R.string.COMPANYROLE3);
        jobs2[4] =  getResources().getString(R.string.COMPANYROLE4);
        jobs2[5] =  getResources().getString(R.string.COMPANYROLE5);
        jobs2[6] =  getResources().getString(R.string.COMPANYROLE6);
        jobs2[7] =  getResources().getString(R.string.COMPANYROLE7);
        jobs2[8] =  getResources().getString(R.string.COMPANYROLE8);
        jobs2[9] =  getResources().getString(R.string.COMPANYROLE9);
        jobs2[10] =  getResources().getString(R.string.COMPANYROLE10);
        jobs2[11] =  getResources().getString(R.string.COMPANYROLE11);
        jobs2[12] =  getResources().getString(R.string.COMPANYROLE12);

        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
                this, android.R.layout.simple_spinner_item, jobs) {

            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                ((TextView) v).setTypeface(custom_font);
                return v;
            }

            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View v =super.getDropDownView(position, convertView,parent);
                ((TextView) v).setTypeface(custom_font);
                return v;
            }
        };


        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerJobs.setAdapter(spinnerArrayAdapter);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        // the role can only be chosen after a company type has been selected
        spinnerJobs2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN){
                    if (spinnerJobs.getSelectedItemPosition()==0){
                        Functions.sendToastError(activity, getResources().getString(R.string.signup_txEdit_CompanyRole_error));
                        return true;
                    }
                }
                return false;
            }
        });


        spinnerJobs.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            // Runs on both user and programmatic selection. It rebuilds the role list by mapping
            // the type's role ids to labels: for example, ids {0,3,5} give the prompt,
            // COMPANYROLE3 and COMPANYROLE5. Setting a new adapter puts the role spinner back at
            // its first entry.
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                String[] jobs3 = new String[Constants.companyRoles[position].length];
                for (int iii=0; iii<Constants.companyRoles[position].length; iii=iii+1){
                    jobs3[iii] = jobs2[Constants.companyRoles[position][iii]];

                }


                ArrayAdapter<String> spinnerArrayAdapter2 = new ArrayAdapter<String>(
                        activity, android.R.layout.simple_spinner_item, jobs3) {

                    public View getView(int position, View convertView, ViewGroup parent) {
                        View v = super.getView(position, convertView, parent);
                        ((TextView) v).setTypeface(custom_font);
                        return v;
                    }

                    public View getDropDownView(int position, View convertView, ViewGroup parent) {
                        View v =super.getDropDownView(position, convertView,parent);
                        ((TextView) v).setTypeface(custom_font);
                        return v;
                    }
                };

                spinnerArrayAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinnerJobs2.setAdapter(spinnerArrayAdapter2);

                // on the first load, restore the role saved in the user profile
                if (starting){
                    starting=false;
                    int sss=0;
                    int[] roles = Constants.companyRoles[position];
                    for (sss=0;sss<roles.length;sss=sss+1){
                        if (roles[sss]==job2ToTake){
                            spinnerJobs2.setSelection(sss);
                            break;
                        }
                    }
                }


            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

    }

    /**
     * Copies the stored profile into the text fields, then selects the country whose name matches
     * exactly, then selects the company type, which triggers the role restore through the
     * listener.
     */
    private void loadDati(User userTemp) {
        name.setText(userTemp.getName());
        surname.setText(userTemp.getSurname());
        piva.setText(userTemp.getVAT());
        r_social.setText(userTemp.getCompany());
        cap.setText(userTemp.getPostalCode());
        City.setText(userTemp.getCity());
        phone.setText(userTemp.getPhone());
        CompanyAddress.setText(userTemp.getCompanyAddress());

        // getLocale is called again here, so this relies on it returning the names in the same
        // order as the list given to the adapter.
        List<String> spinnerArray =  UtilFunctions.getLocale().get(0);

        for (int m = 0; m < spinnerArray.size(); m++) {
            if (spinnerArray.get(m).equals(userTemp.getCountry())) {
                state.setSelection(m);
                break;
            }
        }

        // The role restore is armed only when a company type is stored; with no type the spinners
        // keep their default selections.
        starting = true;
        if (userTemp.getCompanyType()==null) {
            starting=false;
        } else {
            if (userTemp.getCompanyRole()!=null){
                // Converting through toString and Double.parseDouble accepts both 3 and 3.0 and
                // truncates to an int, so "3.0" gives 3; a non-numeric value throws
                // NumberFormatException.
                job2ToTake = (int)Double.parseDouble(userTemp.getCompanyRole().toString());
            } else {
                job2ToTake = 0;
            }
            // The stored type is used directly as the spinner position, the same mapping saveUser
            // uses when it sends the position as the type, so a saved profile reloads to the same
            // choice.
            spinnerJobs.setSelection((int)Double.parseDouble(userTemp.getCompanyType().toString()));
        }
    }

}
