/*
 * Screen that lists news items. onCreate sets up the action bar, shows a loading panel, starts a
 * ThreadDownloadNews on the news service URL and arms a 10-second timeout. If the panel is still
 * visible when the timeout fires, an error toast is shown and the screen closes; onDestroy cancels
 * that timer. ListAdampterNews renders each NewsPojo as a row with title, category, date, intro
 * and an optional image scaled to the row width, and a tap on the row opens the item's link.
 */
package it.gread.installer.mybeninca.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import mellebex.benincaInstaller.R;

import it.gread.installer.mybeninca.Utils.Constants;
import it.gread.installer.shell.Pojo.NewsPojo;
import it.gread.installer.shell.RestConsumer.AsyncRestGetNews;
import it.gread.installer.shell.RestConsumer.ThreadDownloadNews;
import it.gread.installer.shell.Utils.ConstantsGlobal;
import it.gread.installer.shell.Utils.Functions;

import java.util.List;

public class NewsActivity  extends AppCompatActivity {
    public ListView lvNews;
    public RelativeLayout loading;
    Activity activity;
    Typeface custom_font;
    TextView lblAction;
    TextView backicon;
    ActionBar actionBar;
    Handler handler;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);
        setUpGui();
        new AsyncRestGetNews(this);
        lvNews=(ListView)findViewById(R.id.an_ListNews);
        loading = (RelativeLayout)findViewById(R.id.an_loadingPanel);
        loading.setVisibility(View.VISIBLE);
        activity=this;

        handler = new Handler();
        // After 10000 ms, a loading panel that is still visible is treated as a failed fetch, so
        // the user sees an error and the activity finishes.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (loading.getVisibility()==View.VISIBLE ) {
                    Functions.sendToastError(activity, getResources().getString(R.string.prodotti_ErroreGetNews));
                    activity.finish();
                }
            }
        }, 10000);

        String lang = Functions.getLang();
        // Query values are URI-encoded, so a user value "a b" is sent as "a%20b". The language
        // comes from Functions.getLang and the user from ConstantsGlobal.cUser.
        ThreadDownloadNews t=new ThreadDownloadNews(this,Constants.newsService+"?lang="+Uri.encode(lang)+"&user="+Uri.encode(ConstantsGlobal.cUser));
        t.start();
    }
    @Override
    protected void onDestroy() {
        if (handler != null) {
            // Clearing every pending callback keeps the timeout from toasting and finishing an
            // activity that is already destroyed.
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }
    private void setUpGui(){
        actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.actionbar);
        actionBar.setHomeAsUpIndicator(R.drawable.arrowbackbeninca);
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));
        lblAction = (TextView)findViewById(R.id.action_bar_title);
        lblAction.setText(getResources().getString(R.string.prodotti_title_News));
        backicon=(TextView)findViewById(R.id.back);
        custom_font = Typeface.createFromAsset(getAssets(), "fonts/AvenirNextRegular.ttf");
        Typeface iconseton = Typeface.createFromAsset(getAssets(), "fonts/fontawesome-webfont.ttf");
        lblAction.setTypeface(custom_font);
        backicon.setTypeface(iconseton);
        backicon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    /**
     * Adapter over the list passed in; the count and items come straight from that list, and each
     * item id is its position.
     */
    public static class ListAdampterNews extends ArrayAdapter<NewsPojo> {
        List<NewsPojo> listNews;
        Context context;
        public ListAdampterNews(Activity context, List<NewsPojo> listNews) {
            super(context, R.layout.riga_news,listNews);
            this.listNews=listNews;
            this.context=context;
        }

        @Override
        public int getCount() {
            return listNews.size();
        }

        @Override
        public NewsPojo getItem(int position) {
            return listNews.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, final ViewGroup parent) {

            // All four typefaces are loaded from assets on every getView call.
            final Typeface font = Typeface.createFromAsset(parent.getContext().getAssets(), "fonts/AvenirNextRegular.ttf");
            final Typeface fontBold = Typeface.createFromAsset(parent.getContext().getAssets(), "fonts/AvenirNextBold.ttf");
            final Typeface iconseton = Typeface.createFromAsset(parent.getContext().getAssets(), "fonts/fontawesome-webfont.ttf");
            final Typeface iconsetonMy = Typeface.createFromAsset(parent.getContext().getAssets(), "fonts/iconFont.ttf");
            View v = null;
            NewsActivity.ListAdampterNews.ViewHolder viewHolder;

            // A new row creates a ViewHolder, which stores itself as the view's tag; a recycled
            // row gets it back from the tag.
            if (convertView == null) {
                LayoutInflater inflater=LayoutInflater.from(parent.getContext());
                v=inflater.inflate(R.layout.riga_news,parent,false);

                viewHolder=new NewsActivity.ListAdampterNews.ViewHolder(v);
            } else {
                viewHolder = (NewsActivity.ListAdampterNews.ViewHolder) convertView.getTag();
                v = convertView;
            }

            final NewsPojo news=getItem(position);
            viewHolder.lblTile.setText(news.getTitle());
            viewHolder.lblLogo.setText(news.getCategory());
            // Keeps only the text before the first space, so a date-and-time value shows just the
            // date; a value without a space is shown whole.
            viewHolder.lblData.setText(news.getNews_date().split(" ")[0]);
            viewHolder.lblTesto.setText(news.getIntro());
            viewHolder.lblTile.setTypeface(fontBold);
            viewHolder.lblLogo.setTypeface(font);
            viewHolder.lblData.setTypeface(font);
            viewHolder.lblTesto.setTypeface(font);
            // Rows with no bitmap hide the image view; a recycled row that showed an image is
            // hidden again the same way.
            if (news.getImage()==null)
            {
               viewHolder.imageView.setVisibility(View.GONE);
            }
            else
            {
                viewHolder.imageView.setVisibility(View.VISIBLE);
                double widthImage=news.getImage().getWidth();
                double widthRow=parent.getMeasuredWidth();
                try {
                    // Scales the height to keep the aspect ratio at the row width. For example, an
                    // 800x400 image in a 400-wide row gives 400 / (800 / 400) = 200. Exceptions in
                    // this block are ignored.
                    int heightImage=(int)(news.getImage().getHeight()/(widthImage/widthRow));
                    viewHolder.imageView.getLayoutParams().height=heightImage;
                viewHolder.imageView.setImageBitmap(news.getImage());
                }
                catch(Exception ex)
                {

                }
            }
            // The tap opens the item's link with an ACTION_VIEW intent, started from the context
            // given to the constructor.
            viewHolder.clyItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(news.getLink()));
                    context.startActivity(i);
                }
            });
            return v;
        }
        /**
         * Holds a row's child views so they are looked up only once per inflated row.
         */
        static class ViewHolder {
            TextView lblTile;
            TextView lblLogo;
            TextView lblData;
            TextView lblTesto;
            ImageView imageView;
            ConstraintLayout clyItem;

            ViewHolder(View v) {
                imageView=(ImageView)v.findViewById(R.id.rn_imageView);
                lblTile = (TextView) v.findViewById(R.id.rn_lblTitle);
                lblData = (TextView) v.findViewById(R.id.rn_lblDate);
                lblLogo=(TextView) v.findViewById(R.id.rn_lblLogo);
                lblTesto=(TextView) v.findViewById(R.id.rn_lblTesto);
                clyItem=(ConstraintLayout)v.findViewById(R.id.rn_clyNews);
                v.setTag(this);
            }
        }
    }
}
