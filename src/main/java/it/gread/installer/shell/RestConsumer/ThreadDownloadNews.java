package it.gread.installer.shell.RestConsumer;

import android.util.Log;
import android.view.View;

import it.gread.installer.mybeninca.Activity.NewsActivity;
import it.gread.installer.mybeninca.Pojo.Response;
import it.gread.installer.shell.Pojo.NewsPojo;
import it.gread.installer.shell.Utils.ConstantsGlobal;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Fetches the news (a JSON array of news objects), builds the items here, where their images are
 * downloaded, then fills the screen's list and hides its loading panel on the UI thread. On any
 * failure the panel stays up and the screen's own timeout reports the error.
 */
public class ThreadDownloadNews extends Thread {

    NewsActivity activity;
    String url;

    public ThreadDownloadNews(NewsActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public void run() {
        try {
            Response resp = WebClientDevWrapper.getNewHttpClient(activity, url, null, "GET", "", ConstantsGlobal.user, 9, 0);
            if (resp.getHttpCode() != 200)
                return;
            JSONArray array = new JSONArray(resp.getHttpResponsePayload());
            final List<NewsPojo> news = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                news.add(new NewsPojo(array.getJSONObject(i)));
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.lvNews.setAdapter(new NewsActivity.ListAdampterNews(activity, news));
                    activity.loading.setVisibility(View.GONE);
                }
            });
        } catch (Exception e) {
            if (ConstantsGlobal._LOG) {
                Log.d("NEWS", e.toString());
            }
        }
    }
}
