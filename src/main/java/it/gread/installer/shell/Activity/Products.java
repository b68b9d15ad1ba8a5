/*
 * Builds the post-login menu: onCreate first calls setUpGui, which binds the action bar and every
 * menu row to fields, and only then attaches the click listeners that use those fields. Most rows
 * start another activity directly; three call browse, which shows the loading panel and starts an
 * AsyncRestGetBrowse request, and onResume hides that panel again. The hub and demo rows both open
 * Home and differ only in the static ConstantsGlobal.demo flag, which the demo row sets, the hub
 * row clears and onResume resets.
 */
package it.gread.installer.shell.Activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import mellebex.benincaInstaller.R;

import it.gread.installer.mybeninca.Activity.BaseActivity;
import it.gread.installer.mybeninca.Activity.ContactsActivity;
import it.gread.installer.mybeninca.Activity.Home;
import it.gread.installer.mybeninca.Activity.InterventiActivity;
import it.gread.installer.mybeninca.Activity.MiniGW.MGListActivity;
import it.gread.installer.mybeninca.Activity.NewsActivity;
import it.gread.installer.mybeninca.Activity.Radio.RadioListActivity;
import it.gread.installer.mybeninca.Utils.Constants;
import it.gread.installer.shell.RestConsumer.AsyncRestGetBrowse;
import it.gread.installer.shell.Utils.ConstantsGlobal;
import it.gread.installer.shell.Utils.Functions;

/**
 * Main menu opened after login. Each entry opens its section; documentation, catalogues and videos
 * are fetched through AsyncRestGetBrowse, which opens DocumentazioneActivity at the root node.
 */
public class Products extends BaseActivity {

    /**
     * Action-bar views bound in setUpGui; txPlus is hidden on this screen and backicon closes it.
     */
    TextView lblAction, backicon, txPlus;
    /**
     * Menu rows bound in setUpGui; three names differ from their layout ids: llyHub is llyQRCode,
     * llyGateway is llyProgDign and llyRubrica is llygrp.
     */
    LinearLayout llyHub, llyGateway, llyRubrica, llyDocumentazione, llyCataloghi, llyVideo,
            llyNews, llyInterventi, llyRadio, llyContatti, llyGestProf, llyDemo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_products);
        // Must run before the listeners below, because they dereference the row fields it assigns;
        // called later, each setOnClickListener would hit a null field.
        setUpGui();

        llyHub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cleared here as well as in onResume, so the real hub never opens in demo mode
                // because of the shared static flag.
                ConstantsGlobal.demo = false;
                startActivity(new Intent(Products.this, Home.class));
            }
        });
        llyGateway.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Products.this, MGListActivity.class));
            }
        });
        llyRubrica.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Products.this, Rubrica.class));
            }
        });
        llyDocumentazione.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Documentation passes node "1" and catalogues "2"; the title comes from string
                // resources, so it follows the device language like the lang query parameter.
                browse("/documentazione", getResources().getString(R.string.prodotti_title_Documentazione), "1");
            }
        });
        llyCataloghi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                browse("/cataloghi", getResources().getString(R.string.prodotti_title_Cataloghi), "2");
            }
        });
        llyVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The empty node string is passed through as the request's fourth element, the
                // same slot that holds "1" and "2" above.
                browse("/video", getResources().getString(R.string.prodotti_title_Video), "");
            }
        });
        llyNews.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Products.this, NewsActivity.class));
            }
        });
        llyInterventi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Products.this, InterventiActivity.class));
            }
        });
        llyRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Products.this, RadioListActivity.class));
            }
        });
        llyContatti.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Products.this, ContactsActivity.class));
            }
        });
        llyGestProf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Products.this, InfoUtenteActivity.class));
            }
        });
        llyDemo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Home shows the built-in demo hubs while this flag is set.
                ConstantsGlobal.demo = true;
                // Home is the same activity the hub row opens; only the flag set just above tells
                // them apart.
                startActivity(new Intent(Products.this, Home.class));
            }
        });
    }

    @Override
    protected void onResume() {
        // Coming back from the demo leaves demo mode, so the session check below applies again.
        ConstantsGlobal.demo = false;
        super.onResume();
        // AsyncRestGetBrowse leaves the panel visible when it opens the documentation.
        findViewById(R.id.loadingPanel).setVisibility(View.GONE);
    }

    /**
     * Opens the top node of a documentation tree. Documentation and catalogues pass their top
     * node's id, which the search inside them sends; the videos open as the root (empty id), where
     * DocumentazioneActivity offers no search.
     */
    private void browse(String path, String title, String node) {
        // Shown before the request starts; nothing in this class hides it until the screen
        // resumes, for example when the user comes back from the opened documentation.
        findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
        // The URL is built as docService + path + "?lang=" + the current language, e.g. docService
        // + "/cataloghi?lang=" + that code. The array is positional: URL, HTTP method, title,
        // node.
        new AsyncRestGetBrowse(this).execute(new String[]{Constants.docService + path + "?lang=" + Functions.getLang(), "GET", title, node});
    }

    private void setUpGui() {
        // getSupportActionBar returns null when the theme provides no action bar, so the next line
        // needs this screen's theme to supply one.
        ActionBar actionBar = getSupportActionBar();
        // With only DISPLAY_SHOW_CUSTOM set, the standard title and home views are not shown; the
        // custom layout set next fills the bar instead.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.actionbar);
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));

        // These ids come from the actionbar layout set just above, so they resolve only after
        // setCustomView.
        lblAction = (TextView) findViewById(R.id.action_bar_title);
        lblAction.setText(R.string.title_activity_prodotti);
        backicon = (TextView) findViewById(R.id.back);
        txPlus = (TextView) findViewById(R.id.txPlus);
        txPlus.setVisibility(View.GONE);

        llyHub = (LinearLayout) findViewById(R.id.llyQRCode);
        llyGateway = (LinearLayout) findViewById(R.id.llyProgDign);
        llyRubrica = (LinearLayout) findViewById(R.id.llygrp);
        llyDocumentazione = (LinearLayout) findViewById(R.id.llyDocumentazione);
        llyCataloghi = (LinearLayout) findViewById(R.id.llyCataloghi);
        llyVideo = (LinearLayout) findViewById(R.id.llyVideo);
        llyNews = (LinearLayout) findViewById(R.id.llyNews);
        llyInterventi = (LinearLayout) findViewById(R.id.llyInterventi);
        llyRadio = (LinearLayout) findViewById(R.id.llyRadio);
        llyContatti = (LinearLayout) findViewById(R.id.llyContatti);
        llyGestProf = (LinearLayout) findViewById(R.id.llyGestProf);
        llyDemo = (LinearLayout) findViewById(R.id.llyDemo);

        // Three typefaces: a text font for titles, an icon font for most glyphs, and the app's own
        // glyph font for the hub and demo icons.
        Typeface custom_font = Typeface.createFromAsset(getAssets(), "fonts/AvenirNextRegular.ttf");
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/fontawesome-webfont.ttf");
        Typeface fontIcon = Typeface.createFromAsset(getAssets(), "fonts/iconFont.ttf");

        lblAction.setTypeface(custom_font);
        backicon.setTypeface(font);
        backicon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Each id must exist in activity_products as a TextView; a missing one makes findViewById
        // return null and the setTypeface call below throws a NullPointerException.
        int[] titles = {R.id.listTitleQRCode, R.id.listTitleProgDign, R.id.listTitleDocumentazione,
                R.id.listTitleCataloghi, R.id.listTitleVideo, R.id.listTitleNews, R.id.listTitleInterventi,
                R.id.listTitleRadio, R.id.listTitleContatti, R.id.listTitleGestProf, R.id.listTitleDemo};
        // Both icon sets, with and without the Pr infix, take the same icon font; iconQRCode and
        // iconDemo are left out because they take fontIcon below.
        int[] icons = {R.id.iconProgDign, R.id.iconRubrica, R.id.iconDocumentazione, R.id.iconCataloghi,
                R.id.iconVideo, R.id.iconNews, R.id.iconInterventi, R.id.iconRadio, R.id.iconContatti,
                R.id.iconGestProf,
                R.id.iconPrQRCode, R.id.iconPrProgDign, R.id.iconPrDocumentazione, R.id.iconPrCataloghi,
                R.id.iconPrVideo, R.id.iconPrNews, R.id.iconPrInterventi, R.id.iconPrRadio,
                R.id.iconPrContatti, R.id.iconPrGestProf, R.id.iconPrDemo};
        for (int id : titles)
            ((TextView) findViewById(id)).setTypeface(custom_font);
        for (int id : icons)
            ((TextView) findViewById(id)).setTypeface(font);
        // The hub and demo entries use the app's own glyphs.
        ((TextView) findViewById(R.id.iconQRCode)).setTypeface(fontIcon);
        ((TextView) findViewById(R.id.iconDemo)).setTypeface(fontIcon);
    }
}
