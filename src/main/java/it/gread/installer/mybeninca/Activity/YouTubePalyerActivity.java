package it.gread.installer.mybeninca.Activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import mellebex.benincaInstaller.R;

/**
 * Plays a video by loading its "url" extra in a WebView, with the "title" extra in the header.
 * The header is part of the layout, so the window's action bar is hidden.
 */
public class YouTubePalyerActivity extends AppCompatActivity {

    TextView lblAction, backicon;
    WebView youtubeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_you_tube_palyer);
        if (getSupportActionBar() != null)
            getSupportActionBar().hide();

        String title = getIntent().getStringExtra("title");
        String url = getIntent().getStringExtra("url");

        lblAction = (TextView) findViewById(R.id.ay_action_bar_title);
        backicon = (TextView) findViewById(R.id.ay_back);
        youtubeView = (WebView) findViewById(R.id.ay_youtubeView);

        Typeface custom_font = Typeface.createFromAsset(getAssets(), "fonts/AvenirNextRegular.ttf");
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/fontawesome-webfont.ttf");
        lblAction.setTypeface(custom_font);
        lblAction.setText(title);
        backicon.setTypeface(font);
        backicon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The player page needs JavaScript; links stay inside this WebView.
        youtubeView.getSettings().setJavaScriptEnabled(true);
        youtubeView.setWebViewClient(new WebViewClient());
        youtubeView.setWebChromeClient(new WebChromeClient());
        // Login opens this screen without extras, and then there is nothing to load.
        if (url != null)
            youtubeView.loadUrl(url);
    }

    @Override
    protected void onPause() {
        super.onPause();
        youtubeView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        youtubeView.onResume();
    }

    @Override
    protected void onDestroy() {
        youtubeView.destroy();
        super.onDestroy();
    }
}
