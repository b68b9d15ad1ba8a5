/*
 * Builds one news item from a JSON object and fetches its picture during construction. The
 * constructor starts DownloadImageTask and blocks on its result. It returns only after the
 * download has finished, failed or been interrupted. The bitmap can later be replaced through
 * setImage.
 */
package it.gread.installer.shell.Pojo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsPojo {

    String id,title,intro,news_date,category,link,image_url ;
    Bitmap image;

    public NewsPojo(JSONObject obj) {
        super();
        // Keys are read in order. A missing key is printed, leaves that field and the later ones
        // null, and no download is tried.
        try {
            id = obj.getString("id");
            title = obj.getString("title");
            intro = obj.getString("intro");
            news_date = obj.getString("news_date");
            category = obj.getString("category");
            link = obj.getString("link");
            image_url = obj.getString("image_url");

            // An empty image_url skips the download and leaves image null. get() waits for the
            // background task's result.
            if (!image_url.isEmpty())
                image = new DownloadImageTask().execute(image_url).get();
            else
                image = null;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getIntro() {
        return intro;
    }

    public String getNews_date() {
        return news_date;
    }

    public String getCategory() {
        return category;
    }

    public String getLink() {
        return link;
    }

    public String getImage_url() {
        return image_url;
    }

    public Bitmap getImage() {
        return image;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }

    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        /**
         * A 302 response is followed by calling this method again with the Location header. Other
         * redirects, non-200 codes and any exception, which is dropped, all give null.
         */
        private Bitmap dowload(String url){
            Bitmap mIcon11 = null;
            HttpURLConnection urlConnection = null;
            try {
                URL u = new URL(url);
                urlConnection = (HttpURLConnection) u.openConnection();
                urlConnection.setDoInput(true);
                urlConnection.connect();
                int responseCode = urlConnection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_MOVED_TEMP) {
                    String l = urlConnection.getHeaderField("Location");
                    // The finally block still disconnects this first connection after the
                    // redirected download returns.
                    return dowload(l);
                }

                if (responseCode == HttpURLConnection.HTTP_OK) {

                    InputStream in = urlConnection.getInputStream();
                    mIcon11 = BitmapFactory.decodeStream(in);
                    in.close();
                }
            } catch (Exception e) {
            } finally {
                if (urlConnection != null)
                    urlConnection.disconnect();
            }
            return mIcon11;
        }


        @Override
        protected Bitmap doInBackground(String... urls) {
            // Only the first URL is used. The constructor always passes exactly one.
            return dowload(urls[0]);
        }
    }

}
