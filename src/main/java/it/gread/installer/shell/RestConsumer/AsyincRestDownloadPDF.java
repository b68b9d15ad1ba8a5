/*
 * Downloads a PDF in the background and opens it in pdfReaderActivity, keeping a copy under the
 * app's PDFDir file so a later request for the same name opens from disk without a network call.
 * The task takes strings = {url, httpMethod, title}. The title with its slashes removed becomes
 * the cached file name, while the raw title is passed to the reader as an extra. A non-200 status
 * or a write failure shows an error toast and hides ad_loadingPanel on the UI thread; a success
 * starts the reader with the file path. The result is always null.
 */
package it.gread.installer.shell.RestConsumer;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.view.View;

import com.google.android.gms.common.util.IOUtils;
import com.google.gson.Gson;

import mellebex.benincaInstaller.R;

import it.gread.installer.mybeninca.Activity.pdfReaderActivity;
import it.gread.installer.mybeninca.Pojo.Response;
import it.gread.installer.shell.Utils.ConstantsGlobal;
import it.gread.installer.shell.Utils.Functions;
import it.gread.installer.shell.Utils.SavePreferences;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AsyincRestDownloadPDF extends AsyncTask<String, Void, String> {
    /**
     * Being static, this field is shared by every instance of the task and is set again on each
     * run before the token is computed.
     */
    private static SavePreferences pref;
    private Resources res;
    Activity activity;

    public AsyincRestDownloadPDF(Activity activity) {
        this.activity = activity;
    }

    @Override
    protected String doInBackground(String[] strings) {

        Response response = null;


        String url = strings[0];
        String httpMethod = strings[1];

        res = this.activity.getResources();
        pref = new SavePreferences(this.activity, this.activity.getString(R.string.PrefsName));

        String token = "";
        // With a non-empty global token, a new one is computed from the saved preferences and
        // resources; otherwise the fixed literal is sent.
        if (ConstantsGlobal.token != null &&  !ConstantsGlobal.token.isEmpty()) {
            token = Functions.calcNewToken(pref, res);
        }
        else
            token = "YOUR_API_TOKEN";

        String title = strings[2] != null ? getSavedName(strings[2]) : null;

        //cerca nella cache se è gia presente un file con quel path(int)
        File internalPDFDir = this.activity.getBaseContext().getFileStreamPath("PDFDir");
        // On a cache hit, a file named like the sanitised title already exists, so the reader
        // opens it and no request is made. A newer remote copy is therefore not fetched while that
        // file remains.
        if (internalPDFDir != null && internalPDFDir.exists()) {
            File pdfFile = new File(internalPDFDir.getPath() + "/" + title);
            if (pdfFile.exists()) {
                //PDF presente in cache
                String stringPath = pdfFile.getPath();
                //lanciare intent

                Intent intent = new Intent(activity, pdfReaderActivity.class);
                intent.putExtra("title", strings[2]);
                intent.putExtra("path", stringPath);
                activity.startActivity(intent);
                return  null;
            }

        }


        Gson gson = new Gson();
        //aggiungo al url la lingua
        url = url + "?lang=" + Functions.getLang();

        response = WebClientDevWrapper.getNewHttpClient(activity, url, null, httpMethod, token, ConstantsGlobal.user, 8,0);

        // Only 200 counts as success. Any other status ends the task before PDFDir is created or
        // written.
        if(response.getHttpCode() != 200){
            Functions.sendToastError(this.activity,this.activity.getResources().getString(R.string.prodotti_ErroreDownload));
            activity.runOnUiThread(new Runnable() {
                // Views can only be changed on the UI thread, so the panel is hidden through
                // runOnUiThread from doInBackground.
                public void run() {activity.findViewById(R.id.ad_loadingPanel).setVisibility(View.GONE);}});
            return null;
        }


        String path = null;
        FileOutputStream os = null;
        InputStream is = null;
        try {

            // Creates PDFDir when the cache check found none; mkdir does nothing if the directory
            // already exists.
            internalPDFDir.mkdir();

            os = new FileOutputStream(internalPDFDir.getPath() + "/" + title);

            is = response.getInputStream();
            int read = 0;
            byte[] bytes = new byte[1024];

            // Copies the body 1024 bytes at a time; read returns -1 at the end of the stream,
            // which ends the loop.
            while ((read = is.read(bytes)) > 0) {
                os.write(bytes, 0, read);
            }

            os.close();

            // path is set only after the whole body has been written. If writing throws, it stays
            // null and the reader is not started.
            path = internalPDFDir.getPath() + "/" + title;

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Both streams are closed even after an exception. Closing os again after the explicit
            // close above has no effect.
            IOUtils.closeQuietly(os);
            IOUtils.closeQuietly(is);
        }

        if (path == null) {
            // Removes any partly written file so the cache check cannot later open a truncated
            // PDF.
            new File(internalPDFDir.getPath() + "/" + title).delete();
            Functions.sendToastError(this.activity,this.activity.getResources().getString(R.string.prodotti_ErroreDownload));
            activity.runOnUiThread(new Runnable() {
                public void run() {activity.findViewById(R.id.ad_loadingPanel).setVisibility(View.GONE);}});
            return null;
        }

        Intent intent = new Intent(activity, pdfReaderActivity.class);
        intent.putExtra("title", strings[2]);
        intent.putExtra("path", path);
        activity.startActivity(intent);

        return null;
    }

    /**
     * Strips every '/' from the title so it stays a single name inside PDFDir. For example,
     * "Manual/v2" becomes "Manualv2".
     */
    private String getSavedName(String title) {
        while (title.contains("/")) {
            title = title.replace("/","");
        }
        return title;
    }
}
