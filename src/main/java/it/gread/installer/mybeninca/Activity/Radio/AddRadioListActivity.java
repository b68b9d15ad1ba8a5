/*
 * Lets the user name a new radio list and save it. setUpGui assigns fonts, builds a custom black
 * action bar and wires two buttons: the back icon closes the screen, and the check icon serializes
 * a RadioList carrying the typed name and starts a ThreadMG with that JSON. donePost handles a
 * Response: it closes the activity only on HTTP 200 with body code 0, and otherwise hides the
 * spinner and shows an error toast.
 */
package it.gread.installer.mybeninca.Activity.Radio;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.google.gson.Gson;

import mellebex.benincaInstaller.R;

import it.gread.installer.mybeninca.Activity.BaseActivity;
import it.gread.installer.mybeninca.Pojo.RadioList;
import it.gread.installer.mybeninca.Pojo.Response;
import it.gread.installer.shell.RestConsumer.ThreadMG;
import it.gread.installer.shell.Utils.Functions;

import java.util.List;

public class AddRadioListActivity extends BaseActivity {

    /**
     * Holds this activity so the anonymous listeners can pass it to ThreadMG and to the toast
     * helper.
     */
    AddRadioListActivity activity;
    ActionBar actionBar;
    TextView backicon;
    TextView lblAction;
    TextView plus;

    /**
     * Kept as a field because setUpGui applies it again to the action bar title after the font
     * loop.
     */
    Typeface custom_font;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_radio_list);
        activity =this;

        setUpGui();
    }


    /**
     * Posts to the UI thread, so it can be called from any thread; the layout must contain a view
     * with id loadingPanel.
     */
    public void showloading(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
            }
        });
    }

    public void hideloading(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.loadingPanel).setVisibility(View.GONE);
            }
        });
    }


    /**
     * The && chain short-circuits, so a null response never reaches getHttpCode. On success the
     * spinner is left visible because finish closes the screen anyway.
     */
    public void donePost(Response response){
        if(response !=null && response.getHttpCode() == 200 && response.getOutputBody().getCode() == 0) {
           finish();
        }else{
            hideloading();
            Functions.sendToastError(activity, getResources().getString(R.string.miniGW_error_Save));
        }
    }


    private void setUpGui(){
        View view = findViewById(R.id.lyAddRadiolist);
        Typeface boldfont = Typeface.createFromAsset(getAssets(), "fonts/AvenirNextBold.ttf");
        custom_font = Typeface.createFromAsset(getAssets(), "fonts/AvenirNextRegular.ttf");
        Typeface icon_fonts = Typeface.createFromAsset(getAssets(), "fonts/fa_solid_900_2.ttf");

        // Each TextView gets a font by substring of its id entry name, lowercased, and "icon" is
        // tested first: an id like txtIconBack gets the icon font, lblBoldTitle the bold font,
        // anything else the regular one. A TextView with no id would make getResourceEntryName
        // throw Resources.NotFoundException.
        List<View> tVlist = Functions.getAllChildren(view);
        for(int i = 0;i < tVlist.size();i ++){
            View v = tVlist.get(i);
            if(v instanceof TextView) {
                TextView txt = (TextView) v;
                String name = getResources().getResourceEntryName(txt.getId());
                if (name.toLowerCase().contains("icon"))
                    ((TextView) view.findViewById(txt.getId())).setTypeface(icon_fonts);
                else if (name.toLowerCase().contains("bold"))
                    ((TextView) view.findViewById(txt.getId())).setTypeface(boldfont);
                else
                    ((TextView) view.findViewById(txt.getId())).setTypeface(custom_font);

            }
        }
        actionBar = getSupportActionBar();

        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.actionbar);
        actionBar.setHomeAsUpIndicator(R.drawable.arrowbackbeninca);
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));
        // The title and back views come from the actionbar layout set as the custom view above, so
        // they can only be found after setCustomView.
        lblAction = (TextView) findViewById(R.id.action_bar_title);
        lblAction.setText(getResources().getString(R.string.AddRadioListTitle));
        backicon = (TextView) findViewById(R.id.back);
        lblAction.setTypeface(custom_font);
        backicon.setTypeface(icon_fonts);
        // txPlus is reused here as the save button, relabelled with the check icon.
        plus = (TextView) findViewById(R.id.txPlus);
        plus.setVisibility(View.VISIBLE);
        plus.setText(getResources().getString(R.string.icon_fa_check));
        plus.setTypeface(icon_fonts);
        backicon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name is sent as typed; an empty field still produces a request.
                String name = ((TextView)findViewById(R.id.txtNameRadio2)).getText().toString();
                RadioList radioList = new RadioList();
                radioList.setMGRL_Name(name);
                // The JSON carries only the name set here; the other RadioList fields stay at
                // their defaults.
                Gson gson = new Gson();
                String json =gson.toJson(radioList);
                // The spinner is shown before the request starts and is hidden only by donePost on
                // failure.
                showloading();
                String url = getResources().getString(R.string.uriWebService) + getResources().getString(R.string.uri_PostRadioList);
                // 275: request type for posting a radio list
                ThreadMG thread = new ThreadMG(activity, url, 275, json);
                thread.start();

            }
        });
    }
}
