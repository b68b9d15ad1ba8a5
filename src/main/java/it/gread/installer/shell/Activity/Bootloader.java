/*
 * Lets the user pick a stored firmware file, turn its S3 records into a chunk list, and erase and
 * reprogram a device over the bootloader link, then check that the device answers afterwards.
 * setUpGui fills the spinner and the parallel names list from the saved JSON catalogue. sendFW
 * reads the chosen file on the UI thread and leaves the chunk list in the shared DataClass
 * instance. It then runs the version, serial and flash calls on a worker thread and posts each
 * result back with runOnUiThread. While that thread runs, cant_back and the disabled buttons block
 * both the back key and a second start. The test button stays disabled until a flash succeeds.
 */
package it.gread.installer.shell.Activity;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import mellebex.benincaInstaller.R;

import it.gread.installer.mybeninca.Commands.Cmd;
import it.gread.installer.mybeninca.Commands.MySocket;
import it.gread.installer.mybeninca.Commands.MySocketBootloader;
import it.gread.installer.mybeninca.Utils.Constants;
import it.gread.installer.mybeninca.Utils.DataClass;
import it.gread.installer.shell.Utils.Functions;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class Bootloader extends AppCompatActivity {

    /**
     * Set to this in onCreate before setUpGui runs, because setUpGui and the worker threads use it
     * as the Context.
     */
    Bootloader activity;
    Spinner spinner_fw;
    String selected_file = "";
    /**
     * File names in the same order as the spinner's version labels, so a spinner position indexes
     * straight into this list.
     */
    List<String> names ;
    String serial;

    TextView arrowSpinnerFw;
    TextView iconFwfile;
    TextView btnAggiorna;
    TextView btnTest;
    ProgressBar progressBar;
    TextView lblAction;
    TextView backicon;
    /**
     * True while a flash is running. onBackPressed reads it to refuse leaving the screen.
     */
    boolean cant_back ;
    Typeface custom_font;

    TextView lblInfoWait;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bootloader);
        progressBar =(ProgressBar)findViewById(R.id.bl_progressBar);
        progressBar.setVisibility(View.INVISIBLE);
        activity = this;
        setUpGui();
        cant_back = false;
    }

    /**
     * Runs as the click handler for the update button. The file is parsed synchronously and only
     * the device traffic moves to a background thread.
     */
    public void sendFW(final View view){
        int position = spinner_fw.getSelectedItemPosition();
        // A position with no matching entry in names ends the call here. For example, nothing is
        // selected, or the catalogue load stopped after adding a label but before adding its path.
        if (position < 0 || position >= names.size())
            return;
        lblInfoWait.setVisibility(View.VISIBLE);
        lblInfoWait.setText(R.string.bootloader_info_message);

        try {
            String fileName = names.get(position);
            // Firmware files sit under the app-private "FWDir" directory. If the chosen file does
            // not exist, only the info label is shown and nothing else happens.
            File path = activity.getBaseContext().getFileStreamPath("FWDir");
            File file = new File(path, fileName);
            if(file.exists()) {
                InputStream is = new FileInputStream(file);
                BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                String mLine;
                DataClass dc = DataClass.getInstance(this);
                // A fresh list replaces the one from any earlier run, so chunks from a previous
                // file never carry over.
                dc.firmware_chunk_list = new ArrayList<>();

                // each S3 record's data bytes are queued five times
                try {
                while ((mLine = reader.readLine()) != null) {
                    if (mLine.startsWith("S3")) {

                        // The length guard keeps the substring range valid. At six characters or
                        // fewer, the end index len-2 would be at or below the start index 4.
                        if (mLine.length() > 6) {
                            // Drops the "S3" type and the two-digit byte count at the front and
                            // the two-digit checksum at the end. The address and data hex remain.
                            // For example, "S309" + "00001000" + "AABBCCDD" + "5E" leaves
                            // "00001000AABBCCDD".
                            byte[] firmware_chunk =
                                    MySocketBootloader.hexStringToByteArray(mLine.substring(4, mLine.length() - 2));

                            dc.firmware_chunk_list.add(firmware_chunk);
                            dc.firmware_chunk_list.add(firmware_chunk);
                            dc.firmware_chunk_list.add(firmware_chunk);
                            dc.firmware_chunk_list.add(firmware_chunk);
                            dc.firmware_chunk_list.add(firmware_chunk);
                        }
                    }
                }
                } finally {
                    reader.close();
                    is.close();
                }

                // A file with no usable S3 record is treated as invalid. It is deleted, so it
                // cannot be picked again while its path is still listed.
                if (dc.firmware_chunk_list.size() == 0) {
                    file.delete();
                    Functions.sendToastError(this, getResources().getString(R.string.bootloader_error_fileNotValid));
                } else {
                        progressBar.setVisibility(View.VISIBLE);
                        progressBar.setMax(100);
                        // Starts the bar at 5 of 100 so the user sees activity before the first
                        // device reply.
                        progressBar.setProgress(5);
                        // Must run before the thread starts, so the buttons and the back key are
                        // locked for the whole flash.
                        disablebuttons();
                        new Thread(new Runnable() {
                            public void run() {
                                byte[] version = MySocketBootloader.getBootVer();
                                byte major = 0, hw = 0, minor = 0;
                                // A reply shorter than six bytes counts as no bootloader answer.
                                // The run stops here and the UI is restored with the test button
                                // left disabled.
                                if (version.length >= 6) {
                                    major = version[3];
                                    hw = version[4];
                                    minor = version[5];
                                }
                                else {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Functions.sendToastError(activity,
                                                    getResources().getString(R.string.bootloader_message_Error));
                                            enablebuttons();
                                            progressBar.setVisibility(View.GONE);
                                            lblInfoWait.setVisibility(View.GONE);
                                            btnTest.setEnabled(false);
                                        }
                                    });
                                    return;
                                }
                                byte[] serial_array = MySocketBootloader.getSerial();
                                // Builds the serial from bytes 6 down to 3, each written as a
                                // decimal number padded to two digits. Bytes [3]=4, [4]=3, [5]=2,
                                // [6]=1 give "01020304". A byte value above 99 adds three digits.
                                // The field is written from this worker thread.
                                serial = String.format("%02d", (serial_array[6] & 0xff))
                                        + String.format("%02d", (serial_array[5] & 0xff))
                                        + String.format("%02d", (serial_array[4] & 0xff))
                                        + String.format("%02d", (serial_array[3] & 0xff));


                                // Only the boolean result of cleanFlash picks the branch: success
                                // moves the label on to the test instruction, failure hides it.
                                if (MySocketBootloader.cleanFlash(activity)) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Functions.sendToastNormal(activity, getString(R.string.bootloader_message_OK));
                                            // enablebuttons also re-enables the test button. That
                                            // is how a successful flash unlocks testing.
                                            enablebuttons();
                                            progressBar.setVisibility(View.GONE);
                                            lblInfoWait.setText(R.string.bootloader_info_message_test);
                                            }
                                    });
                                } else {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                        Functions.sendToastError(activity, getString(R.string.bootloader_message_Error));
                                        enablebuttons();
                                        progressBar.setVisibility(View.GONE);
                                        lblInfoWait.setVisibility(View.GONE);
                                        // These lines come after enablebuttons on purpose. Without
                                        // them, the test button would be re-enabled and recoloured
                                        // even though the flash failed.
                                        btnTest.setEnabled(false);
                                        btnTest.setBackgroundColor(getResources().getColor(R.color.colorDisabled));
                                        btnTest.setTextColor(getResources().getColor(R.color.colorTextDisabled));
                                    }
                                    });
                                }
                            }
                        }).start();
                }
            }
        } catch (IOException exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Posts the change to the UI thread, so any thread can call it to move the bar.
     */
    public void setProgressBar(final int progress){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setProgress(progress);
            }
        });
    }

    /**
     * Queries the device over the normal socket on a background thread, using the fixed "00000000"
     * argument and the pin, ip and port from Constants. Any reply with a non-null serial counts as
     * success. It is not compared with the serial read during flashing.
     */
    public void sendTest(View view) {
        new Thread(new Runnable() {
            public void run() {
                final Cmd.RInfo ri = MySocket.getInfo("00000000", -1, Constants.pin,Constants.ip,Constants.port);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(ri != null && ri.seriale != null) {
                            lblInfoWait.setText(R.string.bootloader_info_message_end);
                            Functions.sendToastNormal(Bootloader.this, getString(R.string.bootloader_message_OKTest));
                        }
                        else
                            Functions.sendToastError(Bootloader.this, getString(R.string.bootloader_message_Error_CheckConnectivity));
                    }
                });
            }
        }).start();
    }

    /**
     * Disable all buttons when update started
     */
    private void disablebuttons(){
        // cant_back is set before the widgets change, so a back press arriving at this point is
        // already refused.
        cant_back = true;
        backicon.setEnabled(false);
        btnAggiorna.setEnabled(false);
        btnTest.setEnabled(false);
        btnAggiorna.setBackgroundColor(getResources().getColor(R.color.colorDisabled));
        btnAggiorna.setTextColor(getResources().getColor(R.color.colorTextDisabled));
        btnTest.setBackgroundColor(getResources().getColor(R.color.colorDisabled));
        btnTest.setTextColor(getResources().getColor(R.color.colorTextDisabled));
    }
    /**
     * enabled all buttons when update finished
     */
    private void enablebuttons(){
        cant_back = false;
        backicon.setEnabled(true);
        btnAggiorna.setEnabled(true);
        btnTest.setEnabled(true);
        // Restores the selector drawable instead of a flat colour, so pressed states work again
        // after the grey disabled look.
        btnAggiorna.setBackground(getResources().getDrawable(R.drawable.btn_selector));
        btnAggiorna.setTextColor(getResources().getColor(R.color.colorBlackBeninca));
        btnTest.setBackground(getResources().getDrawable(R.drawable.btn_selector));
        btnTest.setTextColor(getResources().getColor(R.color.colorBlackBeninca));
    }

    @Override
    public void onBackPressed() {
        // Back is refused while a flash is running, and a wait message is shown instead. The back
        // icon is disabled at the same time by disablebuttons.
        if(!cant_back)
            finish();
        else
            Functions.sendToastError(this,getResources().getString(R.string.bootloader_message_wait));
    }

    ActionBar actionBar;

    /**
     * Must run after setContentView and after activity is assigned, because it looks up the views
     * and uses activity for assets and preferences.
     */
    private void setUpGui(){
        actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.actionbar);
        actionBar.setHomeAsUpIndicator(R.drawable.arrowbackbeninca);
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));

        lblAction = (TextView) findViewById(R.id.action_bar_title);
        lblAction.setText(getResources().getString(R.string.title_activity_bootloader).toString());

        backicon = (TextView) findViewById(R.id.back);

        custom_font = Typeface.createFromAsset(getAssets(), "fonts/AvenirNextRegular.ttf");
        arrowSpinnerFw = (TextView)findViewById(R.id.arrowSpinner_FW);
        iconFwfile = (TextView)findViewById(R.id.iconFwfile);
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/fontawesome-webfont.ttf");
        iconFwfile.setTypeface(font);
        arrowSpinnerFw.setTypeface(font);

        btnAggiorna = (TextView) findViewById(R.id.bl_btnAggiorna);
        btnAggiorna.setTypeface(custom_font);

        btnTest = (TextView) findViewById(R.id.bl_btnTest);
        // Testing starts locked. Only a successful flash enables it, through enablebuttons.
        btnTest.setEnabled(false);
        btnTest.setBackgroundColor(getResources().getColor(R.color.colorDisabled));
        btnTest.setTextColor(getResources().getColor(R.color.colorTextDisabled));
        btnTest.setTypeface(custom_font);

        lblInfoWait = (TextView) findViewById(R.id.lbl_infoWait);
        lblInfoWait.setTypeface(custom_font);
        lblInfoWait.setVisibility(View.INVISIBLE);
        lblInfoWait.setMovementMethod(new ScrollingMovementMethod());

        Typeface fontlblEmail = Typeface.createFromAsset(activity.getAssets(), "fonts/AvenirNextRegular.ttf");
        lblAction.setTypeface(fontlblEmail);
        backicon.setTypeface(font);

        backicon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes directly without checking cant_back. While flashing, the icon is
                // disabled, which is what keeps this from running.
                finish();
            }
        });

        spinner_fw = (Spinner) findViewById(R.id.spinner_FW);
        List<String> list = new ArrayList<String>();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);

        names = new ArrayList<>();
        try {
            // The catalogue is a JSON array saved under the key "json" in the default preferences.
            // A missing key yields an empty array and therefore an empty spinner.
            JSONArray listTmp = new JSONArray(prefs.getString("json", "[]"));
            for (int i = 0; i < listTmp.length(); i++) {
                // An entry whose IsMG flag is true is skipped. If reading the flag throws, for
                // example because the value is not a boolean, the error is swallowed and the entry
                // is kept.
                try {
                    if (listTmp.getJSONObject(i).has("IsMG") && listTmp.getJSONObject(i).getBoolean("IsMG")) {
                        continue;
                    }
                } catch (Exception e) {
                }
                // The label and the path are added in step, so the two lists stay aligned. If
                // either key is missing, the JSONException leaves this loop through the outer
                // catch, which skips every later entry.
                list.add(listTmp.getJSONObject(i).getString("Version"));
                names.add(listTmp.getJSONObject(i).getString("Path"));
            }
        } catch (JSONException exception) {
            exception.printStackTrace();
        }

        final Typeface finalCustom_font = custom_font;
        // Overrides both the closed view and the dropdown rows so they use the Avenir font. The
        // final copy lets the anonymous class capture it.
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list) {
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                ((TextView) v).setTypeface(finalCustom_font);
                return v;
            }

            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View v = super.getDropDownView(position, convertView, parent);
                ((TextView) v).setTypeface(finalCustom_font);
                return v;
            }
        };

        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinner_fw.setAdapter(dataAdapter);

        // The listener does nothing. sendFW reads the spinner position at click time instead.
        spinner_fw.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }
}
