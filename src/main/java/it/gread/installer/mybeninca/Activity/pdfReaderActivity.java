/*
 * Shows a PDF file whose path and title come from the launching Intent, using PDFView, and lets
 * the user share it. onCreate checks the path, builds the custom action bar and then loads the
 * file. The activity itself receives the viewer's page-change, load and page-error callbacks, and
 * each page change rewrites the title with a page counter. When a path is present it also saves
 * the current year, month and day in the default SharedPreferences.
 */
package it.gread.installer.mybeninca.Activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;

import mellebex.benincaInstaller.R;

import it.gread.installer.shell.RestConsumer.AsyincRestDownloadPDF;
import it.gread.installer.shell.Utils.Functions;

import java.io.File;
import java.util.Calendar;

/**
 * pdfReaderActivity class
 * Activity for read PDF file
 *
 */
public class pdfReaderActivity extends AppCompatActivity implements OnPageChangeListener, OnLoadCompleteListener, OnPageErrorListener {
    public static final String SAMPLE_FILE = "sample.pdf";
    File pdf;
    PDFView pdfView;
    ActionBar actionBar;
    TextView lblAction;
    TextView plus;
    Activity activity;
    String pdfFileName;
    /**
     * Zero-based current page: it is the starting page when the file loads and is updated on each
     * page change.
     */
    int pageNumber = 0;

    /*************************************************************************************************/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_reader);
        activity = this;
        new AsyincRestDownloadPDF(this);
        Intent intent = getIntent();
        pdfFileName = intent.getStringExtra("title");
        String path = intent.getStringExtra("path");
        // Without a "path" extra the activity shows an error toast and finishes, and the return
        // skips the rest of onCreate, which needs pdf.
        if(null == path){
            Functions.sendToastError(this, getResources().getString(R.string.login_message_errorlogin));
            this.finish();
            return;
        }
        pdf = new File(path);
        // setUpGui must run before the file loads, because onPageChanged writes into lblAction,
        // which setUpGui assigns.
        setUpGui();
        pdfView = (PDFView) findViewById(R.id.apdf_pdfView);
        pdfView.setBackgroundColor(Color.LTGRAY);

        displayFromAsset(SAMPLE_FILE);

        // Today's date is stored as three ints. Calendar.MONTH is zero-based, so January is saved
        // as 0, and apply writes the values asynchronously.
        Calendar calendar = Calendar.getInstance();
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putInt("pdf_anno", calendar.get(Calendar.YEAR));
        editor.putInt("pdf_mese", calendar.get(Calendar.MONTH));
        editor.putInt("pdf_giorno", calendar.get(Calendar.DAY_OF_MONTH));

        editor.apply();
    }

    /**********************************************************************************************/
    private void displayFromAsset(String assetFileName) {
        // Opens the file held in pdf at pageNumber with annotations rendered, a scroll handle and
        // spacing 10 between pages. Page changes, load completion and page errors are routed back
        // to this activity.
        pdfView.fromFile(pdf)
                .defaultPage(pageNumber)
                .onPageChange(this)
                .enableAnnotationRendering(true)
                .onLoad(this)
                .scrollHandle(new DefaultScrollHandle(this))
                .spacing(10)
                .onPageError(this)
                .load();
    }

    /**
     * Set up header activity
     */
    private void setUpGui(){
        // The custom actionbar layout supplies the title, back and share views that are looked up
        // below.
        actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayOptions(androidx.appcompat.app.ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.actionbar);
        actionBar.setHomeAsUpIndicator(R.drawable.arrowbackbeninca);
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));

        lblAction = (TextView) findViewById(R.id.action_bar_title);
        TextView plus2 = (TextView) findViewById(R.id.back);
        Typeface nasalization = Typeface.createFromAsset(getAssets(), "fonts/AvenirNextRegular.ttf");
        Typeface icon = Typeface.createFromAsset(getAssets(), "fonts/fontawesome-webfont.ttf");
        lblAction.setTypeface(nasalization);
        plus2.setTypeface(icon);

        plus2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pdfReaderActivity.this.finish();
            }
        });
        // The title starts as the plain file name; onPageChanged replaces it with the page
        // counter.
        lblAction.setText(pdfFileName);
        plus = findViewById(R.id.txPlus);
        // The share label is an icon glyph taken from strings, so it only renders with the icon
        // typeface set below.
        String shareIcon = this.getResources().getString(R.string.icon_fa_share);
        plus.setText(shareIcon);
        plus.setVisibility(View.VISIBLE);
        plus.setTypeface(icon);
        plus.setTextSize(22);
        plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareFile();
            }
        });
    }

    /**
     * Start intent for share file
     */
    public void shareFile(){
        // The file is shared through a FileProvider content URI. The authority must match a
        // provider declared for the app and cover the file's folder, or getUriForFile throws, and
        // any exception is only logged. The chooser starts for result with request code 321.
        try{
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("application/pdf");
            String shareBody = pdfFileName;
            Uri uri = FileProvider.getUriForFile(activity, "mellebex.benincaInstaller.provider", pdf);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.putExtra(Intent.EXTRA_TEXT, shareBody);
            startActivityForResult(Intent.createChooser(intent, ""), 321);
        }catch (Exception e){
            Log.e("tag", e.getMessage());
        }
    }

/*****************************************************************************************/

    @Override
    public void loadComplete(int nbPages) {
    }

    @Override
    public void onPageChanged(int page, int pageCount) {
        // The viewer reports zero-based pages, so the title shows page + 1: on page 0 of 12 it
        // reads "<title> 1 / 12".
        pageNumber = page;
        lblAction.setText(String.format("%s %s / %s", pdfFileName, page + 1, pageCount));
    }

    @Override
    public void onPageError(int page, Throwable t) {
    }
}
