/*
 * Lets the user pick a file with the system chooser, checks that it looks like a MiniGW
 * configuration, and saves it under a name the user enters, both to internal storage and to a web
 * service. importConfig opens the chooser, and onActivityResult stores the chosen Uri and calls
 * readfile, which loads the text into filestring or sets it to null if the file is rejected.
 * btnImp then checks the inputs, shows the loading panel and calls savefile, which writes the
 * file, fills newmg and starts a ThreadMG request. respSavedfile or errorImp finish the flow on
 * the UI thread; respSavedfile adds newmg to ConfigListActivity.lsConfigs and closes the screen.
 */
package it.gread.installer.mybeninca.Activity.MiniGW.Configs;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.app.ActivityCompat;

import mellebex.benincaInstaller.R;

import it.gread.installer.mybeninca.Activity.MiniGW.ConnectWifiActivity;
import it.gread.installer.mybeninca.Pojo.MGConfig;
import it.gread.installer.mybeninca.Pojo.MiniGWCmd;
import it.gread.installer.mybeninca.Pojo.Response;
import it.gread.installer.shell.RestConsumer.ThreadMG;
import it.gread.installer.shell.Utils.ConstantsGlobal;
import it.gread.installer.shell.Utils.Functions;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class ImportConfActivity extends ConnectWifiActivity {

    TextView lblinfo;
    android.net.Uri selectedfile;
    ActionBar actionBar;
    /**
     * File text with carriage returns removed; null means no valid file is loaded, and checkValues
     * and savefile both test for that.
     */
    String filestring;
    TextView backicon;
    TextView lblAction;
    EditText txtName;
    EditText txtSelFile;
    TextView filename;
    int timesko;
    int MAXTIMESKO = 5;
    /**
     * Built in savefile and read in respSavedfile, so savefile must run before a response is
     * handled.
     */
    MGConfig newmg;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_import_conf);

        setUpGui();
    }





    public void importConfig(View sender) {


        // Below API 33 the read permission is needed; in that case this call only requests it
        // (request code 200) and returns without opening the chooser.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    200);
        } else {
            Intent intent = new Intent().setType("*/*").setAction(Intent.ACTION_GET_CONTENT);
            Functions.CHOOSING = true;
            ImportConfActivity.this.startActivityForResult(Intent.createChooser(intent, ""), 123);
            Functions.CHOOSING = true;
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an accepted chooser result is handled; a cancel keeps the earlier selection and
        // filestring.
        if (requestCode == 123 && resultCode == RESULT_OK) {

            selectedfile = data.getData();

            // If the display name cannot be resolved, the error is ignored so the file is still
            // read.
            try {
                txtSelFile.setText(getFileName(selectedfile));
            } catch (Exception e) {

            }
            if (ConstantsGlobal._LOG) Log.d("file_sel", selectedfile.getPath());
            readfile();

        }
    }


    public void readfile() {
        try {
            InputStream ins = this.getContentResolver().openInputStream(selectedfile);

            // available() is only an estimate of the readable bytes, so the size limit is
            // approximate.
            int size = ins.available();

            // Files of more than 2,000,000 bytes, as reported by available(), are rejected before
            // any bytes are read; otherwise the stream is read below until it ends.
            if (size > 2 * 1000 * 1000) {
                ins.close();
                Functions.sendToastNormal(this, getResources().getString(R.string.MGLoadConfig_erroreFile));
                return;
            }
            BufferedReader br = new BufferedReader(new InputStreamReader(ins));

            // Read the entire resource into a local byte buffer.
            byte[] buffer = new byte[8192];
            filestring = null;
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            try {
                int n;
                // Bytes are read straight from ins; br wraps the same stream but is only used to
                // close it.
                while ((n = ins.read(buffer)) != -1) {
                    b.write(buffer, 0, n);
                }
            } catch (Exception e) {

            }
            // Decodes with the platform default charset; removing "\r" lets CRLF files split
            // cleanly on "\n".
            filestring = b.toString().replace("\r", "");
            br.close();


            ins.close();

            try {
                // Line index 1 must be the type code and every line from index 3 must start with
                // 01–04, while index 2 is not checked; for "A\n10\nB\n01x" all checks pass, but a
                // later "05..." line rejects the file. split drops trailing empty strings, so a
                // final newline is harmless.
                String lines[] = filestring.split("\n");
                //controllo il tipo del minigw (10, 11 oppure 01)
                boolean mgtype10 = lines[1].equals("10");//seconda riga deve essere il codice tipo del minigw
                if (mgtype10 || lines[1].equals("11") || lines[1].equals("01")) {
                    for (int i = 3; i < lines.length; i++) {
                        // A line shorter than two characters, such as an empty line in the middle,
                        // makes substring throw, and the catch below rejects the file.
                        if (!lines[i].substring(0, 2).equals("01") && !lines[i].substring(0, 2).equals("02") && !lines[i].substring(0, 2).equals("03") && !lines[i].substring(0, 2).equals("04")) {

                            filestring = null;
                            txtSelFile.setText("");
                            Functions.sendToastNormal(this, getResources().getString(R.string.MGLoadConfig_erroreFile));
                            //controllo righe
                            break;
                        }
                    }
                } else {
                    filestring = null;
                    txtSelFile.setText("");
                    Functions.sendToastNormal(this, getResources().getString(R.string.MGLoadConfig_erroreFile));
                }
            } catch (Exception e) {

                // Covers fewer than two lines (index 1 out of range) and any other check failure,
                // handled the same way as a bad type code.
                filestring = null;
                txtSelFile.setText("");
                Functions.sendToastNormal(this, getResources().getString(R.string.MGLoadConfig_erroreFile));
            }

        } catch (Exception e) {

            // Failures while opening or reading the file also clear the selection.
            filestring = null;
            txtSelFile.setText("");
            Functions.sendToastNormal(this, getResources().getString(R.string.MGLoadConfig_erroreFile));
        }


    }


    public void btnImp(View sender) {


        // Returns before the loading panel is shown, so no spinner is left visible when input is
        // missing.
        if (!checkValues()) return;

        findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);


        savefile();
    }

    public void savefile() {

        if (filestring == null) {
            return;
        }


        // ConfDir under internal files is not created here; if it is missing, FileOutputStream
        // throws and errorImp runs.
        File savedFiles = new File(getFilesDir(), "ConfDir");


        try {

            OutputStream ous;



            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            newmg = new MGConfig();

            // Path is the user id, "_", and a 14-digit yyyyMMddHHmmss timestamp, so imports by the
            // same user differ by time.
            newmg.setPath(ConstantsGlobal.userId + "_" + dateFormat.format(Calendar.getInstance().getTime()));

            newmg.setName(txtName.getText().toString());
            newmg.setFromserver(false);

            // The first line is replaced by the chosen name: "old\n10\n..." with name "Gate"
            // becomes "Gate\n10\n...". With no newline, ind is -1 and substring(0) keeps the whole
            // text, so the name is only prepended.
            int ind = filestring.indexOf('\n');
            filestring = newmg.getName() + "\n" + filestring.substring(ind+1);

                ous = new FileOutputStream(savedFiles.getPath() + "/" + newmg.getPath());

            // Encoded with the platform default charset.
            ous.write(filestring.getBytes());


            ous.flush();
             ous.close();


            // Request code 271; the body is the JSON of MiniGWCmd built from the renamed text and
            // the local path.
            new ThreadMG(this, getResources().getString(R.string.uriWebService) + getResources().getString(R.string.uri_SendConfig), 271, new MiniGWCmd(filestring, newmg.getPath()).getJson()).start();


        } catch (Exception ex) {
            // Any failure during building, writing or starting the request lands here.
            errorImp();

        }
    }


    public void errorImp() {


        // The panel change is posted to the UI thread, so this method can be called from another
        // thread.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.loadingPanel).setVisibility(View.GONE);
            }
        });


        Functions.sendToastError(ImportConfActivity.this, getResources().getString(R.string.MGLoadConfig_erroreImport));


    }


    public void respSavedfile(final Response resp) {


        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Only a response with code 0 marks the config as stored on the server; a null
                    // response or any exception leaves fromserver false.
                    if (resp != null && resp.getOutputBody().getCode() == 0)
                        newmg.setFromserver(true);

                } catch (Exception e) {

                }
                // The config is added to the shared static list and the activity finishes whatever
                // the server result was.
                ConfigListActivity.lsConfigs.add(newmg);
                finish();

            }
        });


    }


    public String getFileName(Uri uri) {
        String result = null;
        // For content Uris the provider's DISPLAY_NAME column gives the visible file name.
        if (uri.getScheme().equals("content")) {
            Cursor cursor = getContentResolver().query(uri, null, null, null, null);
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                }
            } finally {
                cursor.close();
            }
        }
        if (result == null) {
            // Fallback is the last path segment, e.g. "/a/b/conf.txt" gives "conf.txt"; a path
            // without '/' is kept whole.
            result = uri.getPath();
            int cut = result.lastIndexOf('/');
            if (cut != -1) {
                result = result.substring(cut + 1);
            }
        }
        return result;
    }


    public boolean checkValues() {


        // A null filestring means no file passed readfile's checks, so nothing can be imported.
        if (filestring == null) {
            return false;
        }
        if (txtName.getText().toString().isEmpty()) {
            // An empty message still shows the field's error marker.
            txtName.setError("");
            return false;
        }
        return true;

    }


    private void setUpGui() {

        // Each TextView gets a font based on its resource entry name: names containing "Icon" get
        // the icon font (checked first), then "Bold" gets the bold font, and all others get the
        // regular one.
        View ly_cnt = findViewById(R.id.ly_impCnf);
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/AvenirNextBold.ttf");
        Typeface font2 = Typeface.createFromAsset(getAssets(), "fonts/AvenirNextRegular.ttf");
        Typeface iconFont = Typeface.createFromAsset(getAssets(), "fonts/fontawesome-webfont.ttf");
        List<View> allViews = Functions.getAllChildren(ly_cnt);
        for (int i = 0; i < allViews.size(); i++) {
            View child = allViews.get(i);
            if (child instanceof TextView) {
                TextView tv = (TextView) allViews.get(i);
                if (getResources().getResourceEntryName(tv.getId()).contains("Icon")) {
                    ((TextView) ly_cnt.findViewById(tv.getId())).setTypeface(iconFont);
                } else if (getResources().getResourceEntryName(tv.getId()).contains("Bold"))
                    ((TextView) ly_cnt.findViewById(tv.getId())).setTypeface(font);
                else
                    ((TextView) ly_cnt.findViewById(tv.getId())).setTypeface(font2);

            }
        }


        actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.actionbar);
        actionBar.setHomeAsUpIndicator(R.drawable.arrowbackbeninca);
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));
        lblAction = (TextView) findViewById(R.id.action_bar_title);
        lblAction.setText(getResources().getString(R.string.MGLoadConfigTitle));
        backicon = (TextView) findViewById(R.id.back);
        lblAction.setTypeface(font2);
        backicon.setTypeface(iconFont);
        backicon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {

                finish();
            }
        });
        // These fields are bound here from onCreate and are used by readfile, checkValues and
        // savefile.
        txtName = (EditText) findViewById(R.id.txtNameCnf);
        txtSelFile = (EditText) findViewById(R.id.txtSeleFW);


    }
}
