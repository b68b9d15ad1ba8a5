/*
 * Shows one level of a document browser from a JSON response handed over in the starting intent.
 * Results become folder or file rows, and tapping a row opens a subfolder, downloads a PDF or
 * opens a video player screen. From an ordinary folder the user can also search with at least
 * three characters, sent on a background thread with the current node id. A loading panel is shown
 * before any request and hidden whenever this activity resumes. The intent's nodenum picks the
 * mode: empty means the root list, "ricerca" a search result page, and anything else a searchable
 * folder.
 */
package it.gread.installer.mybeninca.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import mellebex.benincaInstaller.R;

import it.gread.installer.mybeninca.Utils.Constants;
import it.gread.installer.shell.Pojo.BrowserFilePojo;
import it.gread.installer.shell.Pojo.BrowserFolderPojo;
import it.gread.installer.shell.Pojo.BrowserPojo;
import it.gread.installer.shell.RestConsumer.AsyincRestDownloadPDF;
import it.gread.installer.shell.RestConsumer.AsyncRestGetBrowse;
import it.gread.installer.shell.RestConsumer.ThreadSearch;
import it.gread.installer.shell.Utils.ConstantsGlobal;
import it.gread.installer.shell.Utils.Functions;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DocumentazioneActivity extends AppCompatActivity {
    ListView lvDocumenti;

    ActionBar actionBar;
    TextView lblAction, backicon;
    TextView txtLente, lblMesg, searchbutton;
    EditText txtSearch;
    /**
     * title labels the action bar; nodenum is the current node id, which is also inserted into
     * search requests, or it is empty or "ricerca" for the special modes.
     */
    String title, nodenum;
    Typeface custom_font;

    /**
     * Public so the row adapter can show it when a row is tapped.
     */
    public RelativeLayout loadingLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_documentazione);
        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        nodenum = intent.getStringExtra("nodenum");

        // The response JSON is read under the extra key spelled responce, and senders must use the
        // same spelling.
        String response = intent.getStringExtra("responce");
        loadingLayout = findViewById(R.id.ad_loadingPanel);

        // setUpGui must come first, because the mode handling below uses the views it looks up and
        // it puts title on the action bar.
        setUpGui();

        // Root lists and search result pages hide the search field and button and drop their
        // margins so the list takes the space; only a search result page also shows the lens,
        // which closes the screen.
        if (nodenum == null || nodenum.isEmpty() || nodenum.compareTo("ricerca") == 0) {

            ConstraintLayout.LayoutParams layout = (ConstraintLayout.LayoutParams) searchbutton.getLayoutParams();
            layout.setMargins(0, 0, 0, 0);
            searchbutton.setLayoutParams(layout);


            ConstraintLayout.LayoutParams layout1 = (ConstraintLayout.LayoutParams) lvDocumenti.getLayoutParams();
            layout1.setMargins(0, 0, 0, 8);
            lvDocumenti.setLayoutParams(layout1);

            txtSearch.setVisibility(View.GONE);
            searchbutton.setVisibility(View.GONE);
            if (nodenum != null && nodenum.compareTo("ricerca") == 0) {

                txtLente.setVisibility(View.VISIBLE);
            }
        }

        Functions.getLang();
        try {

            JSONObject jsonObject = new JSONObject(response);
            // A response with an error key shows its msg and returns early, leaving the list with
            // no adapter.
            if (jsonObject.has("error")) {
                String errore = jsonObject.getString("msg");
                lblMesg.setText(errore);
                return;
            }

            JSONArray jsonArray = jsonObject.getJSONArray("results");
            List<BrowserPojo> lstDoc = new ArrayList<>();
            // elements_type decides the row class for the whole page: FOLDER builds folder rows,
            // and any other value builds file rows.
            if (jsonObject.getString("elements_type").compareTo("FOLDER") == 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    lstDoc.add(new BrowserFolderPojo(jsonArray.getJSONObject(i)));
                    // At the root, folder ids are blanked, so the id passed on when such a folder
                    // is tapped is empty.
                    if (nodenum == null || nodenum.isEmpty()) {
                        ((BrowserFolderPojo) lstDoc.get(i)).setId("");
                    }


                }

            } else {

                for (int i = 0; i < jsonArray.length(); i++) {
                    lstDoc.add(new BrowserFilePojo(jsonArray.getJSONObject(i)));
                }
            }
            // An empty results array shows the no-results text; otherwise the message label is
            // hidden.
            if (lstDoc.size() == 0) {
                lblMesg.setText(getResources().getString(R.string.ad_cercaNoRes));
            } else {
                lblMesg.setVisibility(View.GONE);
            }
            ListAdampterBrowser adapter = new ListAdampterBrowser(this, lstDoc);
            lvDocumenti.setAdapter(adapter);


        } catch (JSONException e) {
            // A malformed response lands here and shows the same no-results text as an empty list.
            e.printStackTrace();
            lblMesg.setText(getResources().getString(R.string.ad_cercaNoRes));
        }


    }

    /**
     * Hides the loading panel that a search or row tap showed once the screen is back in front; on
     * first start nothing is loading, so this has no visible effect.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadingLayout.setVisibility(View.GONE);
    }


    private void setUpGui() {


        lvDocumenti = (ListView) findViewById(R.id.ad_lvDocumentazione);
        actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.actionbar);
        actionBar.setHomeAsUpIndicator(R.drawable.arrowbackbeninca);
        ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor("#000000"));
        actionBar.setBackgroundDrawable(colorDrawable);
        lblAction = (TextView) findViewById(R.id.action_bar_title);
        lblMesg = findViewById(R.id.ad_lblMsg);
        txtLente = findViewById(R.id.txPlus);

        // title comes from the intent, which onCreate reads before calling this method.
        lblAction.setText(title);

        backicon = findViewById(R.id.back);

        custom_font = Typeface.createFromAsset(this.getAssets(), "fonts/AvenirNextRegular.ttf");
        Typeface font = Typeface.createFromAsset(this.getAssets(), "fonts/fontawesome-webfont.ttf");

        lblAction.setTypeface(custom_font);
        lblMesg.setTypeface(custom_font);
        backicon.setTypeface(font);


        backicon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        txtLente.setText(getResources().getString(R.string.icon_search));
        txtLente.setTypeface(font);
        txtLente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Width is forced to wrap_content so the lens takes only the space of its glyph.
        ViewGroup.LayoutParams lp = txtLente.getLayoutParams();
        lp.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
        txtLente.setLayoutParams(lp);

        // Hidden by default; onCreate shows it only on a search result page.
        txtLente.setVisibility(View.GONE);


        searchbutton = (TextView) findViewById(R.id.ad_btnSearch);
        searchbutton.setTypeface(font);

        txtSearch = (EditText) findViewById(R.id.ad_txtSearch);
        txtSearch.setTypeface(custom_font);
        // The keyboard shows a search action key; pressing it runs the same search as the button
        // and consumes the event, while other actions fall through.
        txtSearch.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        txtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Perform action on key press
                    search(txtSearch.getText().toString());
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Public and taking a View, which is the shape of a click handler; it searches with the
     * field's current text.
     */
    public void btnSearch(View view) {
        search(txtSearch.getText().toString());
    }


    private void search(String value) {

        // Queries shorter than three characters only show an error toast and send nothing.
        if (value.length() < 3) {
            Functions.sendToastError(this, getResources().getString(R.string.ad_cerca3caratteri));

        } else {
            hideKeyboard(txtSearch);
            loadingLayout.setVisibility(View.VISIBLE);
            // The body is built by hand: only the query is escaped with JSONObject.quote, while
            // nodenum goes in unquoted as a bare JSON value. For example, nodenum 42 and query
            // motor give "id" : 42 and "s" : "motor".
            String param = "{\n" +
                    "\"user\" : \"" + ConstantsGlobal.cUser + "\",\n" +
                    "\"lang\" : \"" + Functions.getLang() + "\",\n" +
                    "\"id\" : " + nodenum + ",\n" +
                    "\"s\" : " + JSONObject.quote(value) + "\n" +
                    "}";
            // The request runs on its own thread and is posted to docService plus /search.
            Thread checkUpdate = new ThreadSearch(DocumentazioneActivity.this, Constants.docService + "/search", value, param);
            checkUpdate.start();

        }
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (txtSearch.isFocused()) {
                Rect outRect = new Rect();
                txtSearch.getGlobalVisibleRect(outRect);
                if (!outRect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                    txtSearch.clearFocus();
                    hideKeyboard(txtSearch);

                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    public void hideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * Row adapter over the page's items. It keeps the list for counts and lookups and casts its
     * context to DocumentazioneActivity, so only that activity may create it.
     */
    static class ListAdampterBrowser extends ArrayAdapter<BrowserPojo> {
        List<BrowserPojo> listBrowser;
        DocumentazioneActivity activity;
        Context context;

        public ListAdampterBrowser(Activity context, List<BrowserPojo> People) {
            super(context, R.layout.rigadocumentazione, People);

            this.listBrowser = People;
            this.context = context;
            activity = (DocumentazioneActivity) context;

        }

        /* view holder class */
        static class ViewHolder {
            TextView lblTile;
            TextView lblicon;
            TextView lbliconPr;// aggiungere immagine
            LinearLayout llyItem;

            ViewHolder(View view) {
                lblTile = (TextView) view.findViewById(R.id.listTitleItemDocumentazione);
                lblicon = (TextView) view.findViewById(R.id.iconItemDocumentazione);
                llyItem = (LinearLayout) view.findViewById(R.id.llyItemDocumentazione);
                // Storing the holder as the row's tag lets recycled rows reuse it instead of
                // looking the views up again.
                view.setTag(this);
            }
        }

        @Override
        public int getCount() {

            return listBrowser.size();
        }

        @Override
        public BrowserPojo getItem(int position) {
            return listBrowser.get(position);
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public View getView(int position, final View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            View view = null;
            final BrowserPojo row_pos = getItem(position);

            Typeface customfontItem = Typeface.createFromAsset(parent.getContext().getAssets(), "fonts/AvenirNextRegular.ttf");
            Typeface font = Typeface.createFromAsset(parent.getContext().getAssets(), "fonts/fontawesome-webfont.ttf");
            Typeface fontIcon = Typeface.createFromAsset(parent.getContext().getAssets(), "fonts/iconFont.ttf");


            if (convertView == null) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rigadocumentazione, parent, false);
                holder = new ViewHolder(view);
            } else {

                view = convertView;
                holder = (ViewHolder) view.getTag();
            }

            // Rows are recycled, so visibility, text and fonts are set again for every position.
            holder.lblicon.setVisibility(View.VISIBLE);
            holder.lblTile.setText(row_pos.getName());
            holder.lblTile.setTypeface(customfontItem);
            holder.lblicon.setTypeface(font);

            // The item type picks both the icon and the tap action: 0 is a folder, 1 a PDF and 2 a
            // YouTube video.
            final int type = row_pos.getType();
            if (type == 0) {
                holder.lblicon.setText(context.getResources().getString(R.string.icon_next));
            } else if (type == 1) {
                holder.lblicon.setText(context.getResources().getString(R.string.icon_pdf));
            } else if (type == 2) {
                holder.lblicon.setText(context.getResources().getString(R.string.icon_youtube));
            }
            holder.llyItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The loading panel is shown before the request starts, and the
                            // activity's onResume hides it again.
                            activity.loadingLayout.setVisibility(View.VISIBLE);
                        }
                    });
                    if (type == 0) {

                        // A folder tap fetches the folder's url under docService with the current
                        // language appended, passing the name and folder id along; the cast relies
                        // on type 0 rows being BrowserFolderPojo instances.
                        new AsyncRestGetBrowse(activity).execute(new String[]{Constants.docService + row_pos.getUrl() + "?lang=" + Functions.getLang(), "GET", row_pos.getName(), ((BrowserFolderPojo) row_pos).getId()});
                    } else if (type == 1) {
                        // A PDF tap uses the item url as it is, with no docService prefix or
                        // language.
                        new AsyincRestDownloadPDF(activity).execute(new String[]{row_pos.getUrl(), "GET", row_pos.getName()});
                    } else if (type == 2) {
                        // A video tap opens the player screen directly, and nothing here hides the
                        // loading panel, so that is left to onResume when the user returns.
                        Intent i = new Intent(context, YouTubePalyerActivity.class);
                        i.putExtra("title", row_pos.getName());
                        i.putExtra("url", row_pos.getUrl());
                        context.startActivity(i);
                    }

                }
            });

            return view;
        }

    }
}
