package it.gread.installer.shell.RestConsumer;

import android.content.Intent;
import android.view.View;

import mellebex.benincaInstaller.R;

import it.gread.installer.mybeninca.Activity.DocumentazioneActivity;
import it.gread.installer.mybeninca.Pojo.Response;
import it.gread.installer.shell.Utils.ConstantsGlobal;
import it.gread.installer.shell.Utils.Functions;

/**
 * Posts a documentation search (param is the JSON query) and opens the results as a
 * DocumentazioneActivity titled with the searched text, with nodenum "ricerca" and the reply in
 * the "responce" extra. On failure the loading panel is hidden and an error toast is shown.
 */
public class ThreadSearch extends Thread {

    DocumentazioneActivity activity;
    String url, value, param;

    public ThreadSearch(DocumentazioneActivity activity, String url, String value, String param) {
        this.activity = activity;
        this.url = url;
        this.value = value;
        this.param = param;
    }

    @Override
    public void run() {
        Response response = WebClientDevWrapper.getNewHttpClient(activity, url, param, "POST", "", ConstantsGlobal.user, 7, 0);

        if (response.getHttpCode() != 200 || response.getHttpResponsePayload() == null
                || response.getHttpResponsePayload().isEmpty()) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    activity.loadingLayout.setVisibility(View.GONE);
                }
            });
            Functions.sendToastError(activity, activity.getResources().getString(R.string.prodotti_ErroreGetFTPNode));
            return;
        }

        Intent intent = new Intent(activity, DocumentazioneActivity.class);
        intent.putExtra("title", value);
        intent.putExtra("nodenum", "ricerca");
        intent.putExtra("responce", response.getHttpResponsePayload());
        activity.startActivity(intent);
    }
}
