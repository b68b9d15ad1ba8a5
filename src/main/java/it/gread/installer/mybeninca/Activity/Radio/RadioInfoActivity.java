/*
 * Lets the user edit one radio's name, reference, type, encoding, sync/enable flags and its
 * mapping of up to four buttons onto four channels, then save it. onCreate builds the widgets and
 * loads the radio's values. If the shared static RadioType.listTypes is not yet filled, it first
 * requests the type list and waits for parseTypeRadio. The channel mapping lives in two inverse
 * arrays: arrChs is read from and written back to the radio, and arrBtn drives the eight channel
 * spinners. updateRadio either posts the radio as JSON to the server, whose result comes to
 * doneUpdate, or hands a new radio back through AddRadioActivity.newRadio.
 */
package it.gread.installer.mybeninca.Activity.Radio;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Base64;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import mellebex.benincaInstaller.R;

import it.gread.installer.mybeninca.Activity.BaseActivity;
import it.gread.installer.mybeninca.Pojo.RadioFull;
import it.gread.installer.mybeninca.Pojo.RadioType;
import it.gread.installer.mybeninca.Pojo.Response;
import it.gread.installer.shell.RestConsumer.ThreadMG;
import it.gread.installer.shell.Utils.Functions;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RadioInfoActivity extends BaseActivity {

    /**
     * Radio being edited, read from the "RadioFull" intent extra; showDeviceData and setUpGui
     * dereference it with no null check.
     */
    RadioFull radio;
    RadioInfoActivity activity;

    //Font Style
    Typeface custom_font, custobold;
    ActionBar actionBar;

    //Gui
    TextView lblAction, backicon, plus;
    Spinner spinCod, spinType;
    ImageView ivRadio;
    /**
     * Eight channel spinners, of which the selected type shows at most four; each one's position
     * is a channel number, with 0 meaning none.
     */
    Spinner[] spinnerChs;
    EditText txtName, txtRif;
    CheckBox ckEnable,ckSync;
    /**
     * Index into RadioType.listTypes of the selected type; channel listeners reset it to 0 if it
     * is past the end of the list.
     */
    int seltype;
    /**
     * True while the type listener rewrites the channel spinners, and from start-up until the
     * first type is selected; channel listeners do nothing while it is set.
     */
    boolean changedType=true;
    List<String> chs;

    float scale;
    int dpPad;
    /**
     * Encoding index passed in by the caller, or -1 when absent; any value of 0 or more locks the
     * encoding spinner to it.
     */
    int encodingLista;
    /**
     * Indexed by channel (0..3), holding the button number 1..4 assigned to it, or -1 for none.
     */
    int[] arrChs;
    /**
     * Indexed by button (0..3), holding the channel number 1..4 it drives, or 0 for none; this is
     * the inverse of arrChs.
     */
    int[] arrBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_radio_info);

        activity=this;
        //Recupero Dispositivo
        radio = (RadioFull) getIntent().getSerializableExtra("RadioFull");

        encodingLista=getIntent().getIntExtra("EncodingLista",-1);

        // Both arrays must be reset before showDeviceData, which only writes the slots of assigned
        // channels and buttons.
        arrBtn=new int[4];
        arrChs=new int[4];
        Arrays.fill(arrChs,-1);
        Arrays.fill(arrBtn,0);

        //Setup GUI
        setUpGui();

        //Mostro Dati
        showDeviceData();

        //**************************************************************************************************************
        if (RadioType.listTypes != null){
            // Type list is already cached statically from an earlier load, so no request is
            // needed.
            setUpRadioType();
            showRadioTypes();
        }else{
            //Not Found Lista radio Type
            showloading();
            //Richiesta Lista radio Type
            String url = getResources().getString(R.string.uriWebService) +
                    getResources().getString(R.string.uri_GetRadioTypeList);

            // Request code 277 tags the type-list request; the loading panel stays visible until
            // parseTypeRadio hides it.
            new ThreadMG(RadioInfoActivity.this, url, 277, null).start();
        }
    }

    /**
     * Hides the loading panel and, on HTTP 200 with body code 0, parses the body's desc field as a
     * JSON list of RadioType into the shared static cache. UI work is posted with runOnUiThread,
     * so it can be called from a worker thread. On any other code it shows a toast and closes the
     * activity; a null response only hides the loader.
     */
    public void parseTypeRadio(Response response){
        hideloading();
        if (response != null){
            if (response.getHttpCode()==200 && response.getOutputBody().getCode()==0){
                //Parsare Lista radio Type
                Type type = new TypeToken<List<RadioType>>(){}.getType();
                // Stores the list statically, so later openings of this screen skip the request.
                RadioType.listTypes = new Gson().fromJson(response.getOutputBody().getDesc(), type);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setUpRadioType();
                        showRadioTypes();
                    }
                });

            }else {
                //ERRORE
                Functions.sendToastError(activity,getResources().getString(R.string.resCodeError));

                //ERRORE
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //Torno ad indietro
                        finish();
                    }
                });
            }
        }
    }

    //Thread Result
    public void doneUpdate(Response response){
        hideloading();
        if (response != null) {
            if (response.getHttpCode()==200 && response.getOutputBody().getCode()==0){
                finish();
            }else{
                Functions.sendToastError(activity,getResources().getString(R.string.miniGW_error_Save));
            }
        }else{
            Functions.sendToastError(activity,getResources().getString(R.string.miniGW_error_Save));
        }
    }

    /**
     * Fills the type spinner with each type's text, in list order, so spinner positions equal list
     * indexes. Its listener swaps the picture and shows or hides the channel spinners to match the
     * type.
     */
    private void setUpRadioType(){
        List<String> typesTexts= new ArrayList<>();
        for (int i = 0; i < RadioType.listTypes.size(); i++) {
            typesTexts.add(RadioType.listTypes.get(i).getLGTR_Text());
        }

        spinType= (Spinner) findViewById(R.id.spinnerType);
        ivRadio=findViewById(R.id.ivRadio);

        // Adapter that applies the regular font at 16sp and gives dropdown rows dpPad padding;
        // dpPad must already be set by setUpGui.
        ArrayAdapter adapterType = new ArrayAdapter<String>(RadioInfoActivity.this, android.R.layout.simple_spinner_item, typesTexts){
            @NonNull
            @Override
            public View getView(final int position, final View convertView, final ViewGroup parent) {
                final View result = super.getView(position, convertView, parent);
                TextView tv= (TextView) result;
                tv.setTypeface(custom_font);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,16f);
                return result;
            }

            @Override
            public View getDropDownView(final int position, final View convertView, final ViewGroup parent) {
                final View result = super.getDropDownView(position, convertView, parent);
                TextView tv= (TextView) result;
                tv.setTypeface(custom_font);
                tv.setPadding(dpPad,dpPad,dpPad,dpPad);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,16f);
                return result;
            }

        };

        spinType.setAdapter(adapterType);
        // The listener raises changedType first, so selections it sets on channel spinners are not
        // read back into arrBtn while it runs.
        spinType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                //Set the Image
                changedType=true;
                // Type image arrives as a Base64 string and is decoded into a bitmap for the
                // preview.
                byte[] imageBA = Base64.decode(RadioType.listTypes.get(position).getMGRT_Image(), Base64.DEFAULT);
                Bitmap decodedImage = BitmapFactory.decodeByteArray(imageBA, 0, imageBA.length);
                ivRadio.setImageBitmap(decodedImage);
                seltype=position;
                //Check the type
                int numButton = RadioType.listTypes.get(position).getMGRT_NumKey();
                // Layout by type: for type id 4, buttons 1-4 map to spinners 0, 2, 4, 6; for other
                // ids, to spinners 2, 3, 4, 5, the last two shown only when the type has four
                // keys. Spinners 1 and 7 stay hidden in every case.
                long idBtn = RadioType.listTypes.get(position).getMGRT_Id();
                //Gestione Visualizzazione
                //h
                spinnerChs[0].setVisibility(idBtn==4?View.VISIBLE:View.INVISIBLE);
                spinnerChs[1].setVisibility(View.INVISIBLE);
                //base
                spinnerChs[2].setVisibility(View.VISIBLE);
                spinnerChs[3].setVisibility(idBtn!=4?View.VISIBLE:View.INVISIBLE);
                spinnerChs[4].setVisibility(numButton==4?View.VISIBLE:View.INVISIBLE);
                spinnerChs[5].setVisibility((numButton==4 && idBtn!=4)?View.VISIBLE:View.INVISIBLE);
                spinnerChs[6].setVisibility((idBtn==4)?View.VISIBLE:View.INVISIBLE);
                spinnerChs[7].setVisibility(View.INVISIBLE);

                //Adattamento
                if (numButton==2){
                    // A two-key type shows only buttons 1 and 2, so buttons 3 and 4 are cleared in
                    // arrBtn and are saved as unassigned.
                    spinnerChs[2].setSelection(arrBtn[0]);
                    spinnerChs[3].setSelection(arrBtn[1]);
                    //reset
                    arrBtn[2]=0;
                    arrBtn[3]=0;
                }else{
                    // Four-key types push all four arrBtn entries into the spinners that match the
                    // layout chosen above.
                    if (idBtn==4){
                        spinnerChs[0].setSelection(arrBtn[0]);
                        spinnerChs[2].setSelection(arrBtn[1]);
                        spinnerChs[4].setSelection(arrBtn[2]);
                        spinnerChs[6].setSelection(arrBtn[3]);
                    }else{
                        spinnerChs[2].setSelection(arrBtn[0]);
                        spinnerChs[3].setSelection(arrBtn[1]);
                        spinnerChs[4].setSelection(arrBtn[2]);
                        spinnerChs[5].setSelection(arrBtn[3]);
                    }
                }

                // Channel listeners react to user changes again from here on.
                changedType=false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * MGRD_Type is treated as a 1-based list position: type 3 selects position 2, and a type past
     * the end of the list falls back to position 0, as does a missing radio.
     */
    public void showRadioTypes(){
        if (radio != null){
            if((radio.getMGRD_Type()-1) >= RadioType.listTypes.size()){
                spinType.setSelection(0);
            }else{
                spinType.setSelection(radio.getMGRD_Type()-1);
            }
        }else{
            spinType.setSelection(0);
        }
    }

    /**
     * Copies the radio into the widgets and builds arrBtn from the channel values; it needs
     * setUpGui to have run and both arrays to be reset.
     */
    public void showDeviceData(){
        txtName.setText(radio.getMGRD_Name());
        txtRif.setText(radio.getMGRD_Rif());
        //Aggiorna Spinner Encoding
        spinCod.setSelection(encodingLista < 0 ? Math.max(radio.getMGRD_Encoding(), 0) : encodingLista);
        //Aggiorna Check
        ckSync.setChecked(radio.isMGRI_Sync());
        ckEnable.setChecked(radio.isMGRI_Enable());

        //Aggiornamento Valori
        arrChs[0]=radio.getInt_Channel1();
        // Each channel holds the button number driving it; 0 or negative means unassigned.
        arrChs[1]=radio.getInt_Channel2();
        arrChs[2]=radio.getInt_Channel3();
        arrChs[3]=radio.getInt_Channel4();

        //Aggiorno Reverse per Visualizzare in GUI
        if (arrChs[0]-1 >= 0)
            arrBtn[arrChs[0]-1]=1;

        // Inverts channel to button: if channel n holds button b, arrBtn[b-1] becomes n. For
        // example, Channel1=3 and Channel2=1 give arrBtn = {2, 0, 1, 0}.
        if (arrChs[1]-1 >= 0)
            arrBtn[arrChs[1]-1]=2;

        if (arrChs[2]-1 >= 0)
            arrBtn[arrChs[2]-1]=3;

        if (arrChs[3]-1 >= 0)
            arrBtn[arrChs[3]-1]=4;

    }

    /**
     * Copies the widgets back into the radio, rebuilds arrChs from arrBtn and serializes the radio
     * to JSON. A radio with a server id above 0 is sent to the update endpoint. Otherwise the
     * encoding is stored, the radio is handed to AddRadioActivity and the screen closes.
     */
    public void updateRadio(){
        //Aggiorno i dati dell'oggetto Radio
        //Aggiorno Nome
        radio.setMGRD_Name(txtName.getText().toString());
        radio.setMGRD_Rif(txtRif.getText().toString());

        //Aggiornamento Type
        RadioType rt=RadioType.listTypes.get(spinType.getSelectedItemPosition());
        // Stores the selected type's id, not its spinner position.
        radio.setMGRD_Type((int) rt.getMGRT_Id());


        //Aggiornamento Canali
        //Reset Array
        Arrays.fill(arrChs,-1);
        // Reverses the mapping in arrBtn: button i+1 driving channel k+1 sets arrChs[k]=i+1. With
        // arrBtn = {2, 0, 1, 0}, this gives arrChs = {3, 1, -1, -1}. Channels no button drives
        // stay -1.
        for (int i = 0; i < arrBtn.length; i++) {
            int k=arrBtn[i]-1;
            if (k>=0){
                //Aggiorno il canale con:
                //id canale => numero Pulsante
                arrChs[k]=i+1;
            }
        }

        // The four setters take the rebuilt arrChs in channel order.
        radio.setMGRI_Channel1(arrChs[0]);
        radio.setMGRI_Channel2(arrChs[1]);
        radio.setMGRI_Channel3(arrChs[2]);
        radio.setMGRI_Channel4(arrChs[3]);

        //Aggiornamento Switch
        radio.setMGRI_Sync(ckSync.isChecked());
        radio.setMGRI_Enable(ckEnable.isChecked());
        //Do Serialize
        final String jsnStr = new Gson().toJson(radio);

        // For an existing radio, doneUpdate hides this panel; in the other branch the activity
        // finishes instead.
        showloading();

        // Request code 278 tags the save request; the JSON is built above, before the encoding is
        // written in the other branch.
        if (radio.getMGRI_Id() > 0) {
            //Aggiornamento Radio sul server
            String url = getResources().getString(R.string.uriWebService) +
                    getResources().getString(R.string.uri_UpdateRadioSerial);

            new ThreadMG(RadioInfoActivity.this, url, 278, jsnStr).start();
        }else{
            //Aggiornare Encoding della Lista
            radio.setMGRD_Encoding(spinCod.getSelectedItemPosition());
            //Tornare Indietro
            AddRadioActivity.newRadio=radio;
            // New radios go back to AddRadioActivity through its static field rather than to the
            // server.
            finish();
        }
    }

    /**
     * Shows the loading overlay; posted to the UI thread so worker-thread callbacks can call it.
     */
    public void showloading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Hides the overlay with GONE, posted to the UI thread like showloading.
     */
    public void hideloading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.loadingPanel).setVisibility(View.GONE);
            }
        });
    }

    /**
     * Loads the fonts and styles every TextView, sets up the custom action bar with back and save
     * icons, and binds the edit fields. It also builds the encoding spinner and gives all eight
     * channel spinners one adapter and a listener that keeps each channel used by at most one
     * button. It must run before showDeviceData and setUpRadioType, which use the views, fonts and
     * dpPad it sets.
     */
    private void setUpGui(){
        View view = findViewById(R.id.lyRadioInfo);

        //font style and typeface
        custobold = Typeface.createFromAsset(getAssets(), "fonts/AvenirNextBold.ttf");
        custom_font=Typeface.createFromAsset(getAssets(),"fonts/AvenirNextRegular.ttf");
        final Typeface typIcon = Typeface.createFromAsset(getAssets(), "fonts/fa_solid_900_2.ttf");

        //Recupero tutte le View
        List<View> allViews = Functions.getAllChildren(view);

        //Setting TypeFace
        for (int i = 0; i < allViews.size(); i++) {
            // The font is chosen from the view's resource id name: names containing "icon" get the
            // icon font, names containing "bold" get the bold font, and all others get the regular
            // font.
            if (allViews.get(i) instanceof TextView){
                TextView txt = (TextView) allViews.get(i);
                String idName = getResources().getResourceEntryName(txt.getId());
                if(idName.toLowerCase().contains("icon")){
                    view.<TextView>findViewById(txt.getId()).setTypeface(typIcon);
                }else if (idName.toLowerCase().contains("bold")){
                    view.<TextView>findViewById(txt.getId()).setTypeface(custobold);
                }else {
                    view.<TextView>findViewById(txt.getId()).setTypeface(custom_font);
                }
            }
        }

        // Action bar is replaced by a custom layout whose title, back arrow and save icon are
        // looked up below.
        actionBar = getSupportActionBar();

        //Modifica Action Bar
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.actionbar);
        actionBar.setHomeAsUpIndicator(R.drawable.arrowbackbeninca);
        // The title built next left-pads the serial string with zeros to eight characters: "%8s"
        // pads with spaces, which then become zeros, so "1A2" shows as "000001A2".
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));

        //Recupero i View per la Action Bar
        lblAction=findViewById(R.id.action_bar_title);
        //Set TitleText
        lblAction.setText(getResources().getString(R.string.UpdateRadioInfoTitle) + ": " + String.format("%8s", radio.getMGRD_Serial_Str()).replace(' ', '0'));

        backicon = findViewById(R.id.back);
        lblAction.setTypeface(custom_font);
        backicon.setTypeface(typIcon);

        //ActionBar Plus
        plus = findViewById(R.id.txPlus);
        //Set Icon Check
        plus.setText(getResources().getString(R.string.icon_fa_check));
        //Set Visibile
        plus.setVisibility(View.VISIBLE);
        //Set Fonts Type
        plus.setTypeface(typIcon);

        //OnClic Listener Back Arrow
        backicon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Torno indietro
                finish();
            }
        });

        //TextClick for Plus Icon
        plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The check icon saves; updateRadio decides between a server update and returning
                // a new radio.
                updateRadio();
            }
        });

        //Istanzia i vari Widget
        txtName=findViewById(R.id.txtNameRadio);
        txtRif=findViewById(R.id.txtRif);

        ckEnable=findViewById(R.id.ckEnable);
        ckSync=findViewById(R.id.ckSync);

        //Spinner di Codifica
        spinCod = (Spinner) findViewById(R.id.spinnerCod);

        // Encoding is stored as the spinner position: 0 ARC, 1 HCS, 2 fixed code.
        List<String> categories = new ArrayList<>();
        categories.add(getResources().getString(R.string.ENCODING_ARC));
        categories.add(getResources().getString(R.string.ENCODING_HCS));
        categories.add(getResources().getString(R.string.ENCODING_CodiceFisso));

        //Utilizzate per Definire il padding degli Spinner
        scale = getResources().getDisplayMetrics().density;
        // Converts 5dp to pixels, rounding to nearest: density 2.0 gives 10.5, which truncates to
        // 10.
        dpPad = (int) (5 * scale + 0.5f);

        ArrayAdapter adaptercod = new ArrayAdapter<String>(RadioInfoActivity.this, android.R.layout.simple_spinner_item, categories){
            @NonNull
            @Override
            public View getView(final int position, final View convertView, final ViewGroup parent) {
                final View result = super.getView(position, convertView, parent);
                TextView tv= (TextView) result;
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,16f);
                tv.setTypeface(custom_font);

                return result;
            }

            @Override
            public View getDropDownView(final int position, final View convertView, final ViewGroup parent) {
                final View result = super.getDropDownView(position, convertView, parent);
                TextView tv= (TextView) result;
                tv.setTypeface(custom_font);
                tv.setPadding(dpPad,dpPad,dpPad,dpPad);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,16f);
                return result;
            }

        };

        spinCod.setAdapter(adaptercod);
        // When the caller supplies an encoding, the spinner is locked to it; otherwise the radio's
        // own encoding is shown, with a negative value clamped to position 0.
        if (encodingLista<0){
            spinCod.setEnabled(true);
            //Aggiornamento spinner Codifica
            spinCod.setSelection(Math.max(radio.getMGRD_Encoding(), 0));
        }else{
            spinCod.setEnabled(false);
            //Aggiornamento spinner Codifica
            spinCod.setSelection(encodingLista);
        }

        // Index order here sets the layout map used by both the type listener and the channel
        // listener.
        spinnerChs= new Spinner[8];
        spinnerChs[0]=findViewById(R.id.spinnerCH1);
        spinnerChs[1]=findViewById(R.id.spinnerCH2);
        spinnerChs[2]=findViewById(R.id.spinnerCH3);
        spinnerChs[3]=findViewById(R.id.spinnerCH4);
        spinnerChs[4]=findViewById(R.id.spinnerCH5);
        spinnerChs[5]=findViewById(R.id.spinnerCH6);
        spinnerChs[6]=findViewById(R.id.spinnerCH7);
        spinnerChs[7]=findViewById(R.id.spinnerCH8);

        //Item List per i Canali
        chs = new ArrayList<>();
        //Adding Item Selezione
        chs.add(getResources().getString(R.string.ch_empty));
        // Position 0 is the empty entry and positions 1 to 4 are channels 1 to 4, so a spinner
        // position equals the channel number stored in arrBtn.
        for (int i = 1; i < 5; i++) {
            chs.add(getResources().getString(R.string.ch_name) + i);
        }

        //Array SpinnerCh
        //Utilizzate per Definire il padding degli Spinner dei Canali
        final int dp2= (int) (2*scale + 0.5f);
        // Channel padding in pixels; at density 3.0, 2dp gives 6 and 10dp gives 30.
        final int dp10= (int) (10*scale + 0.5f);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(RadioInfoActivity.this, android.R.layout.simple_spinner_item,chs) {
            @NonNull
            @Override
            public View getView(final int position, final View convertView, final ViewGroup parent) {
                final View result = super.getView(position, convertView, parent);
                TextView tv= (TextView) result;
                tv.setTypeface(custom_font);
                tv.setGravity(Gravity.CENTER);
                tv.setPadding(dp10,dp2,dp10,dp2);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
                return result;
            }

            @Override
            public View getDropDownView(final int position, final View convertView, final ViewGroup parent) {
                final View result = super.getDropDownView(position, convertView, parent);
                TextView tv= (TextView) result;
                tv.setTypeface(custom_font);
                tv.setGravity(Gravity.CENTER);
                tv.setPadding(dp10,dp2,dp10,dp2);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
                return result;
            }
        };


        // Sets the dropdown row layout; its rows still go through the styled getDropDownView
        // below.
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);


        // All eight spinners share one adapter and one listener, which tells them apart through
        // parent.getId().
        for (int i = 0; i < spinnerChs.length; i++) {
            spinnerChs[i].setAdapter(adapter);
            spinnerChs[i].setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long viewId) {
                    // Ignored while the type listener is rewriting selections or before any type
                    // is chosen.
                    if (!changedType){
                        // Guards against a stale index if the cached type list is shorter than
                        // seltype.
                        if (seltype >= RadioType.listTypes.size()){
                            seltype=0;
                        }

                        // Rebuilds all of arrBtn from the visible spinners using the same layout
                        // map as the type listener, so arrBtn always matches what the user sees.
                        int numButton = RadioType.listTypes.get(seltype).getMGRT_NumKey();
                        long idBtn = RadioType.listTypes.get(seltype).getMGRT_Id();

                        //Dalle view recupero i valori e riaggiorno l'array local
                        if (numButton==2){
                            //Aggiorno Solo i primi 2
                            arrBtn[0]=spinnerChs[2].getSelectedItemPosition();
                            arrBtn[1]=spinnerChs[3].getSelectedItemPosition();

                            //Aggiorno le altre con 0
                            arrBtn[2]=0;
                            arrBtn[3]=0;
                        }else{
                            // Type id 4 reads spinners 0, 2, 4, 6; other four-key types read
                            // spinners 2, 3, 4, 5.
                            if (idBtn==4){
                                //Aggiorno i canali
                                arrBtn[0]=spinnerChs[0].getSelectedItemPosition();
                                arrBtn[1]=spinnerChs[2].getSelectedItemPosition();
                                arrBtn[2]=spinnerChs[4].getSelectedItemPosition();
                                arrBtn[3]=spinnerChs[6].getSelectedItemPosition();
                            }else{
                                //Aggiorno i canali
                                arrBtn[0]=spinnerChs[2].getSelectedItemPosition();
                                arrBtn[1]=spinnerChs[3].getSelectedItemPosition();
                                arrBtn[2]=spinnerChs[4].getSelectedItemPosition();
                                arrBtn[3]=spinnerChs[5].getSelectedItemPosition();
                            }
                        }

                        // Keeps each channel used by at most one button: picking channel 2 on one
                        // spinner resets any other spinner showing channel 2 to empty. Picking
                        // empty (position 0) clears nothing.
                        if (position!=0){
                            //Poisizone valida fa i Controlli
                            for (int i = 0; i < spinnerChs.length; i++) {
                                //Se un altro Spinner ha uguale la stessa posizione, lo resetta
                                if (spinnerChs[i].getSelectedItemPosition()==position && (parent.getId()!=spinnerChs[i].getId())){
                                    // The reset can fire this listener again for the cleared
                                    // spinner, which then rereads arrBtn with that button empty.
                                    spinnerChs[i].setSelection(0);
                                }
                            }
                        }

                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }
    }

}
