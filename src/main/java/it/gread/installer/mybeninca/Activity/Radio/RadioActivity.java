/*
 * Shows the radios of one radio list, passed in as the serializable extra "RadioList". getRadios
 * shows the spinner and starts a ThreadMG read for the list's id. It runs from onCreate and again
 * from every onResume, so a first launch issues two reads and returning from another screen
 * reloads the list. parseRadios turns the JSON reply into the RecyclerView adapter and the radios
 * field. The radios field is the list that the swipe-to-delete button indexes into. Tapping the
 * plus icon opens AddRadioActivity for the same list, and clicketItem opens RadioInfoActivity for
 * one radio together with the list's encoding.
 */
package it.gread.installer.mybeninca.Activity.Radio;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import mellebex.benincaInstaller.R;

import it.gread.installer.mybeninca.Activity.BaseActivity;
import it.gread.installer.mybeninca.Pojo.RadioFull;
import it.gread.installer.mybeninca.Pojo.RadioList;
import it.gread.installer.mybeninca.Pojo.Response;
import it.gread.installer.mybeninca.Utils.RadioListAdapter;
import it.gread.installer.mybeninca.Utils.SwipeHelper;
import it.gread.installer.shell.RestConsumer.ThreadMG;
import it.gread.installer.shell.Utils.Functions;

import java.lang.reflect.Type;
import java.util.List;

public class RadioActivity extends BaseActivity {

    RadioActivity activity;
    RecyclerView lsRadio;
    /**
     * Same list object as the current adapter's data, so a swipe position maps directly to an item
     * here; it stays null until the first successful parse.
     */
    List<RadioFull> radios;
    RadioList radioList;
    RadioListAdapter adapterRadioList;

    ActionBar actionBar;
    TextView backicon;
    TextView lblAction;
    TextView plus;

    Typeface custom_font;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_radio);
        activity =this;
        // Must be non-null: setUpGui, getRadios and clicketItem all dereference it.
        radioList=(RadioList) getIntent().getSerializableExtra("RadioList");
        // setUpGui runs first so lsRadio is assigned before any reply reaches parseRadios.
        setUpGui();
        getRadios();
    }

    public void getRadios(){
        showloading();
        String url = getResources().getString(R.string.uriWebService) + getResources().getString(R.string.uri_GetRadioInfoList);
        // The list id is appended as a query parameter, e.g. id 12 gives ".../path?idRadio=12".
        url = url + "?idRadio=" + radioList.getMGRL_Id();
        // 274: request type for reading the radios of a list
        ThreadMG thread = new ThreadMG(RadioActivity.this, url, 274, null);
        thread.start();
    }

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
     * Sends the list encoding, which parseRadios may have filled in from the first radio.
     */
    public void clicketItem(RadioFull item){
        Intent intent = new Intent(activity,RadioInfoActivity.class);
        intent.putExtra("RadioFull", item);
        intent.putExtra("EncodingLista", radioList.getMGRL_Encoding());
        startActivity(intent);
    }


    /**
     * The spinner is hidden whatever the outcome; on failure nothing else changes and the previous
     * rows stay on screen.
     */
    public void parseRadios(Response response){
        hideloading();
        if(response !=null && response.getHttpCode() == 200 && response.getOutputBody().getCode() == 0) {
            Type listType = new TypeToken<List<RadioFull>>() {}.getType();
            Gson gson = new Gson();
            // The reply's desc field holds a JSON array of RadioFull, parsed through a TypeToken
            // because generic list types are erased at runtime.
            final List<RadioFull> parsed = gson.fromJson(response.getOutputBody().getDesc(),listType);
            // A negative list encoding is treated as unset and takes the first radio's value: with
            // list encoding -1 and first radio encoding 2, the list becomes 2. An empty or null
            // result leaves it unchanged.
            if(parsed!=null && parsed.size()>0 && radioList.getMGRL_Encoding()<0){
                radioList.setMGRL_Encoding(parsed.get(0).getMGRD_Encoding());
            }
            final RadioListAdapter adapter = new RadioListAdapter(activity,parsed);
            // The adapter is built here but attached on the UI thread, where radios and
            // adapterRadioList are swapped together so swipe positions and rows stay in step.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // One span, so the grid lays out as a single column.
                    lsRadio.setLayoutManager(new GridLayoutManager(activity, 1));
                    radios = parsed;
                    adapterRadioList = adapter;
                    lsRadio.setAdapter(adapterRadioList);
                }
            });
        }
    }


    private void setUpGui(){
        lsRadio = findViewById(R.id.lv_Radios);

        // Adds one red trash button under each swiped row.
        SwipeHelper rbox = new SwipeHelper(this,lsRadio) {
            @Override
            public void instantiateUnderlayButton(
                    RecyclerView.ViewHolder viewHolder,
                    List<SwipeHelper.UnderlayButton> underlayButtons)
            {
                underlayButtons.add(new SwipeHelper.UnderlayButton(
                        activity,
                        getResources().getString(R.string.icon_fa_trash),
                        0,
                        Color.parseColor("#FF3C30"),
                        new SwipeHelper.UnderlayButtonClickListener() {
                            @Override
                            public void onClick(int pos) {
                                // Resets the helper's swiped position before the row is deleted.
                                SwipeHelper.setswipedPos(-1);
                                // pos indexes radios, which matches the rows shown because
                                // parseRadios assigns both together.
                                RadioFull item = radios.get(pos);
                                long key =item.getMGRI_Id();
                                showloading();
                                // The radio's MGRI_Id is sent as the key query parameter.
                                String url = getResources().getString(R.string.uriWebService) + getResources().getString(R.string.uri_DeleteRadioInfo) + "?key=" + key;
                                // 276: request type for deleting a radio
                                ThreadMG thread = new ThreadMG(activity, url, 276, null);
                                thread.start();
                            }
                        }
                ));
            }
        };

        View view = findViewById(R.id.lyRadioAct);
        Typeface boldfont = Typeface.createFromAsset(getAssets(), "fonts/AvenirNextBold.ttf");
        custom_font = Typeface.createFromAsset(getAssets(), "fonts/AvenirNextRegular.ttf");
        Typeface icon_fonts = Typeface.createFromAsset(getAssets(), "fonts/fa_solid_900_2.ttf");

        List<View> tVlist = Functions.getAllChildren(view);
        for(int i = 0;i < tVlist.size();i ++){
            View v = tVlist.get(i);
            if(v instanceof TextView) {
                TextView txt = (TextView) v;
                String name = getResources().getResourceEntryName(txt.getId());
                // Same font rule as elsewhere: "icon" in the id name wins over "bold", and every
                // other TextView gets the regular font.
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
        lblAction = (TextView) findViewById(R.id.action_bar_title);
        // The title shows the list's own name rather than a fixed string.
        lblAction.setText(radioList.getMGRL_Name());
        backicon = (TextView) findViewById(R.id.back);
        lblAction.setTypeface(custom_font);
        backicon.setTypeface(icon_fonts);
        plus = (TextView) findViewById(R.id.txPlus);
        // The plus icon keeps the text from its layout and only gets the icon font here.
        plus.setVisibility(View.VISIBLE);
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
                // The same RadioList object is passed on; the new radio shows up because onResume
                // reloads on return.
                Intent intent = new Intent(activity,AddRadioActivity.class);
                intent.putExtra("RadioList", radioList);
                startActivity(intent);
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        getRadios();
    }
}
