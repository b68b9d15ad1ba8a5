/*
 * Sends an authorization request for the serial passed in the "serialint" extra, for a duration
 * picked from a spinner. onCreate builds the action bar and fonts, fills the spinner, and then
 * shows the serial in a disabled field. btnAuth shows a loading panel and starts a ThreadMG
 * request from a background thread. ParseRespWrap moves a reply to the UI thread, where ParseResp
 * hides the panel and reports by code, closing the screen only on success.
 */
package it.gread.installer.mybeninca.Activity.MiniGW;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import mellebex.benincaInstaller.R;

import it.gread.installer.mybeninca.Pojo.Response;
import it.gread.installer.shell.RestConsumer.ThreadMG;
import it.gread.installer.shell.Utils.Functions;

import java.util.ArrayList;
import java.util.List;

public class MGAuth extends AppCompatActivity {
    EditText txtSeriale;
    ActionBar actionBar;
    TextView lblAction;
    TextView backicon;
    Spinner spinner_period;
    String seriale;
    /**
     * Regular font set in setUpGUI and used by the spinner adapter, so setUpGUI must run before
     * populateSpinnerPeriods.
     */
    Typeface custom_font;

    MGAuth activity;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity=this;
        setContentView(R.layout.activity_mgauth);
        // setUpGUI also binds txtSeriale, which the lines below use.
        setUpGUI();
        populateSpinnerPeriods();
        seriale=getIntent().getStringExtra("serialint");
        txtSeriale.setEnabled(false);
        txtSeriale.setText(seriale);
    }

    private void populateSpinnerPeriods() {

        // The order matters: the selected position, 0 to 9, is sent as idAuthDuration.
        List<String> list = new ArrayList<>();
        list.add(getResources().getString(R.string.Auth_1ora));
        list.add(getResources().getString(R.string.Auth_2ore));
        list.add(getResources().getString(R.string.Auth_6ore));
        list.add(getResources().getString(R.string.Auth_12ore));
        list.add(getResources().getString(R.string.Auth_24ore));
        list.add(getResources().getString(R.string.Auth_48ore));
        list.add(getResources().getString(R.string.Auth_1settimana));
        list.add(getResources().getString(R.string.Auth_1mese));
        list.add(getResources().getString(R.string.Auth_6mesi));
        list.add(getResources().getString(R.string.Auth_permanente));

        // The adapter applies custom_font both to the closed spinner and to its dropdown rows.
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list){
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                ((TextView) view).setTypeface(custom_font);
                return view;
            }
            public View getDropDownView(int position, View convertView, ViewGroup parent) {

                View view = super.getDropDownView(position, convertView, parent);
                ((TextView) view).setTypeface(custom_font);
                return view;
            }
        };

        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_period = (Spinner) findViewById(R.id.spin_auth);
        spinner_period.setAdapter(dataAdapter);
        spinner_period.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

    }

    public void btnAuth(View v)
    {
        showLoading();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The query carries the serial from the intent and the spinner position as the
                // duration id.
                String uri=getResources().getString(R.string.uriWebService)+getResources().getString(R.string.uriAuthMGBeMove)+"?serial="+
                        seriale+"&idAuthDuration="+spinner_period.getSelectedItemPosition();
                new ThreadMG(activity,uri,267,null).start();
            }
        }).start();
    }
    public void ParseRespWrap(final Response response) {
        // Any exception while posting is swallowed.
        try{runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ParseResp(response);
            }
        });
        }catch (Exception e)
        {
        }
    }
    public void ParseResp(Response response)
    {
        try{
            // Hides the panel first and then maps the reply code. 0 shows the returned description
            // and closes the screen, 5 and 14 show their own errors, and any other code shows a
            // generic failure. Exceptions, such as a missing output body, are swallowed and leave
            // the screen open.
            hideLoading();
        if(response.getOutputBody().getCode()==0)
        {
            Functions.sendToastNormal(this,getResources().getString(R.string.MGAuth_reqSent)+" "+response.getOutputBody().getDesc());
            finish();
        }
        else if(response.getOutputBody().getCode()==5)
        {
            Functions.sendToastError(this,getResources().getString(R.string.MGAuth_invalidMail));
        }
        else if(response.getOutputBody().getCode()==14)
        {
            Functions.sendToastError(this,getResources().getString(R.string.Auth_ErrorNotInBeMOVE));
        }
        else
            Functions.sendToastError(this,getResources().getString(R.string.commandKo));
        }catch (Exception e){}
    }
    public void showLoading()
    {
        // Both loading helpers post to the UI thread, so they can be called from any thread,
        // including the request thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
            }
        });
    }
    public void  hideLoading()
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.loadingPanel).setVisibility(View.GONE);
            }
        });

    }
    public void setUpGUI()
    {

        actionBar=getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayOptions(androidx.appcompat.app.ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.actionbar);
        actionBar.setHomeAsUpIndicator(R.drawable.arrowbackbeninca);
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));
        lblAction=(TextView)findViewById(R.id.action_bar_title);
        lblAction.setText(getResources().getString(R.string.MGAuthTitle));
        backicon=(TextView)findViewById(R.id.back);

        View v= findViewById(R.id.lyMGAuth);
        List<View> allChildren= Functions.getAllChildren(v);
        Typeface iconFont6 = Typeface.createFromAsset(getAssets(), "fonts/fa_solid_900.ttf");
        Typeface boldFont = Typeface.createFromAsset(getAssets(), "fonts/AvenirNextBold.ttf");

        custom_font=Typeface.createFromAsset(getAssets(),"fonts/AvenirNextRegular.ttf");
        // Unlike in IntFragment, name matching here is case-sensitive: entry names containing
        // "Icon" get the icon font, names containing "Bold" get the bold font, and all others get
        // the regular one.
        for(int i=0;i<allChildren.size();i++) {
            if(allChildren.get(i) instanceof TextView)
            {
                TextView tv = (TextView) allChildren.get(i);
                String idd=getResources().getResourceEntryName(tv.getId());
                if(idd.contains("Icon"))
                {
                    ((TextView) v.findViewById(tv.getId())).setTypeface(iconFont6);
                }
                else if(idd.contains("Bold")){
                    ((TextView) v.findViewById(tv.getId())).setTypeface(boldFont);
                }
                else
                    ((TextView) v.findViewById(tv.getId())).setTypeface(custom_font);
            }
        }
        // The back label uses the icon font and closes the screen when tapped.
        backicon.setTypeface(iconFont6);
        backicon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        txtSeriale=(EditText)findViewById(R.id.txtSeriale);

    }
}
