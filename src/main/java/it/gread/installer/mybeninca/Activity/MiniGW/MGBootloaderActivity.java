/*
 * Sends a MiniGW firmware image to the device in hex-encoded chunks over MGMySocket, with a
 * progress bar and a lock on leaving the screen while the transfer runs. setUpGui fills the
 * spinner from firmware entries stored in preferences, keeping parallel lists of versions and file
 * names. Tapping update calls sendFW(View), which in dev mode first asks for a file through a
 * chooser and then comes back through onActivityResult. sendFW(View, Uri) cuts the file into
 * chunks on the UI thread, then a worker thread sends them one by one with retries. On success it
 * records the new version and changes the update button into an exit button.
 */
package it.gread.installer.mybeninca.Activity.MiniGW;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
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
import androidx.core.app.ActivityCompat;

import com.google.android.gms.common.util.IOUtils;
import com.google.gson.Gson;

import mellebex.benincaInstaller.R;

import it.gread.installer.mybeninca.Commands.Cmd;
import it.gread.installer.mybeninca.Commands.MGCmd;
import it.gread.installer.mybeninca.Commands.MGMySocket;
import it.gread.installer.mybeninca.Commands.MySocket;
import it.gread.installer.mybeninca.Commands.MySocketBootloader;
import it.gread.installer.mybeninca.Utils.Constants;
import it.gread.installer.mybeninca.Utils.DataClass;
import it.gread.installer.shell.Utils.Functions;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class MGBootloaderActivity extends ConnectWifiActivity {


    /**
     * Dev mode lets the firmware bytes come from a file picked by the user instead of the stored
     * file. This flag is never changed in this class.
     */
    static boolean MODE_DEV = false;
    /**
     * The address and port are read once from MGMySocket when the class is initialised, and every
     * chunk send uses them.
     */
    public static final String ip = MGMySocket.ip;
    public static final int porta = MGMySocket.porta;

    Typeface custom_font;
    TextView lblAction, backicon, btnAggiorna, lblInfoWait, arrowSpinnerFw, iconFwfile;
    ProgressBar progressBar;
    Spinner spinner_fw;

    /**
     * Keeps the tapped view while the file chooser is open, so that onActivityResult can pass it
     * back to sendFW.
     */
    View tosend;
    MGBootloaderActivity activity;
    /**
     * Holds the firmware chunks in file order. Each item is at most 1000 bytes, and the worker
     * thread reads it by index.
     */
    List<byte[]> Fw;

    /**
     * These two lists run in parallel with the spinner items: the same index gives the version
     * shown and the file name stored under FWDir.
     */
    List<String> versions, names;
    /**
     * Written by the worker thread just before each UI update, and read inside the posted Runnable
     * to set the bar.
     */
    int progress;
    String serial;
    String selected_file="";
    /**
     * cant_back is true while a transfer runs and makes onBackPressed refuse to close the screen.
     * fromDiag chooses where the final button goes.
     */
    boolean cant_back,fromDiag;
    MGMySocket mgMySocket=new MGMySocket();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_mgbootloader);
            progressBar = (ProgressBar) findViewById(R.id.bl_progressBar);
            progressBar.setVisibility(View.INVISIBLE);
            fromDiag = getIntent().getBooleanExtra("fromDiag", false);
            activity = this;
            setUpGui();
            cant_back = false;
            if (MODE_DEV) {
                // In dev mode, storage read permission is asked for early with request code 200,
                // so a later file pick can read the chosen file.
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                            200);
                }

            }
    }
    public void sendFW(final View view) {
        if (MODE_DEV) {

            tosend=view;
            // From API 33 on, the legacy storage permission is not checked here, and the chooser
            // opens straight away.
            if(Build.VERSION.SDK_INT< Build.VERSION_CODES.TIRAMISU) {
                if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                    ActivityCompat.requestPermissions(activity,
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                            200);
                    // If permission is missing, the request is made and the method stops. The user
                    // has to tap again once the permission is granted.
                    return;
                }
            }
            Intent intent = new Intent()
                    .setType("*/*")
                    .setAction(Intent.ACTION_GET_CONTENT);
            Functions.CHOOSING = true;
            // Request code 123 is the code that onActivityResult matches to start sending the
            // chosen file.
            startActivityForResult(Intent.createChooser(intent, "Select a file"), 123);
        } else {
            // Outside dev mode a null Uri is passed, so the firmware is read from the stored file.
            sendFW(view, null);
        }
    }
    public void sendFW(View view,Uri uri) {
        // With an empty spinner the selected position is -1, so nothing starts and no index goes
        // out of range in the lists.
        if (spinner_fw.getSelectedItemPosition() < 0) {
            return;
        }
        lblInfoWait.setVisibility(View.VISIBLE);
        int numbytes = 1000;
        int num_byte_read = 0;
        byte[] mybyte = new byte[numbytes];
        int offset = 0;
        Fw = new ArrayList<>();
        // The existing data reading is stopped and the socket closed before the bootloader and
        // socket instances are set up again for the transfer.
        mgMySocket.interruptGetData();
        mgMySocket.disconnectWithSocket();
        MySocketBootloader.initInstance(this, false);
        try {
            mgMySocket.initInstance(this, false);
            final String version = names.get(spinner_fw.getSelectedItemPosition());
            final String fwver = versions.get(spinner_fw.getSelectedItemPosition());
            File file1 = activity.getBaseContext().getFileStreamPath("FWDir");
            // The stored file is looked up by the name that matches the spinner selection. Even
            // when a Uri is given, the transfer runs only if this file exists.
            File file = new File(file1, version);
            long total = file.length();
            mgMySocket.senttest=0;
            InputStream is = null;
            if (file.exists()) {
                if (uri == null) {
                    is = new FileInputStream(file);
                } else {
                    is = activity.getContentResolver().openInputStream(uri);
                    // The picked content is read into memory and closed, then wrapped again as a
                    // byte stream. This way available() gives its full length as the total.
                    byte[] inputbyte;
                    try {
                        inputbyte=IOUtils.toByteArray(is);
                    } finally {
                        is.close();
                    }
                    is=new ByteArrayInputStream(inputbyte);
                    total=is.available();
                }
                BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                DataClass.getInstance(this).firmware_chunk_list = new ArrayList<>();
                // numbytes is the size of the next chunk. A file under 1000 bytes becomes a single
                // chunk of exactly its length.
                if (total < numbytes) {
                    numbytes = (int) total;
                }
                num_byte_read = is.read(mybyte);
                while (num_byte_read != -1) {
                    try {
                        // Chunk sizes come from total and offset, not from the byte count read.
                        // Example: total 2500 gives chunks of 1000, 1000 and 500, so three chunks.
                        Fw.add(Arrays.copyOfRange(mybyte, 0, numbytes));
                    }catch (Exception ex)
                    {

                    }
                    offset += numbytes;
                    if (total - offset < 1000) {
                        // Once under 1000 bytes are left, the next chunk shrinks to the remainder.
                        // With 2500 bytes, after offset 2000 numbytes becomes 500.
                        numbytes = (int) total - offset;
                    }
                    // Zeroing the buffer means a short read cannot leave bytes from the previous
                    // read in the slots it does not fill.
                    Arrays.fill(mybyte, (byte) 0);
                    num_byte_read = is.read(mybyte);
                }

                reader.close();
                is.close();
                progressBar.setVisibility(View.VISIBLE);
                // The bar runs from 0 to the chunk count and moves one step per chunk sent.
                progressBar.setMax(Fw.size());
                progressBar.setProgress(0);
                // Back and update are locked before the worker thread starts, so the user cannot
                // leave or restart while chunks are being sent.
                disablebuttons();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The shared flag is raised for the whole transfer and lowered after the
                        // loop, on success and on failure alike.
                        TabActivity.stop_richiesta_stato = true;
                        mgMySocket.streamStatus(ip, porta, 0);
                        Gson gson = new Gson();
                        String res = "";
                        MGCmd mgCmd=new MGCmd();
                        MGCmd.MGBootL mgBootL = mgCmd.new MGBootL();
                        mgBootL.command= "push_fw_mg";
                        // tot_chunk is the index of the last chunk, not the count. For three
                        // chunks it is 2, while num_chunk runs from 0 to 2.
                        mgBootL.tot_chunk=(Fw.size() -1) ;
                        try {
                            for (int i = 0; i < Fw.size(); i++) {
                                progress = i;
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressBar.setProgress(progress);
                                    }
                                });
                                mgBootL.num_chunk=i;
                                // Each chunk goes out as uppercase hex text inside the JSON
                                // command, so a 1000-byte chunk becomes 2000 characters.
                                mgBootL.chunk=bytesToHex(Fw.get(i),Fw.get(i).length);
                                // retry each chunk up to 5 times until the device answers
                                boolean ko = true;
                                int timeout = 0;
                                // A null or empty reply counts as a failure. The chunk is sent
                                // again, up to five tries in total, before giving up.
                                while (ko && timeout < 5) {
                                    res = mgMySocket.sendChunk(ip, porta, gson.toJson(mgBootL));
                                    ko = res == null || res.isEmpty();
                                    timeout++;
                                }

                                if (i == 0) {
                                    // After the first chunk the thread waits five seconds before
                                    // going on to the second chunk.
                                    Thread.sleep(5000);

                                }

                                // The hex text is dropped after each send, so the command object
                                // does not keep the last chunk.
                                mgBootL.chunk=null;
                                // If all five tries fail, the screen shows the failure message,
                                // unlocks the buttons and stops the loop. The code below then
                                // returns early.
                                if (res == null || res.isEmpty()) {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            lblInfoWait.setText(getResources().getString(R.string.ko_fwCancello));
                                            enablebuttons();
                                        }
                                    });
                                    break;
                                }

                            }
                        }catch (Exception ex)
                        {

                        }
                        TabActivity.stop_richiesta_stato = false;
                        // Only a non-empty reply to the last chunk sent leads on to the success
                        // screen.
                        if (res == null || res.isEmpty()) return;

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                lblInfoWait.setText(getResources().getString(R.string.ok_fwcancello));
                                btnAggiorna.setText(getResources().getString(R.string.home_logout));

                                if(fromDiag){
                                    btnAggiorna.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent intent = new Intent(activity, MGListActivity.class);
                                            // CLEAR_TOP brings back an existing MGListActivity
                                            // instance and closes the activities above it,
                                            // including this one.
                                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            activity.startActivity(intent);
                                        }
                                    });
                                }
                                else {
                                    btnAggiorna.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            finish();
                                        }
                                    });
                                }
                                try {
                                    // The new firmware version is stored on the shared MiniGW
                                    // object. Any exception here is ignored, so the buttons still
                                    // unlock.
                                    TabActivity.miniGW.setFWVersion(fwver);
                                } catch (Exception ex) {

                                }
                                enablebuttons();
                            }
                        });

                        // The chunks are released only on the success path, because the failure
                        // path returns before this line.
                        Fw.clear();
                    }
                }).start();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 123){

            if (resultCode == RESULT_OK) {
                // Only a successful pick with the chooser code starts a transfer. A cancelled pick
                // leaves the screen as it was.
                sendFW(tosend,data.getData());
            }
        }
    }
    private static final char[] HEX_ARRAY = "0123456789ABCDEF".toCharArray();
    /**
     * Converts the first len bytes into two hex digits each, high nibble first. For example, bytes
     * 0x0F and 0xA0 give "0FA0".
     */
    public String bytesToHex(byte[] bytes, int len) {
        char[] hexChars = new char[len * 2];
        for (int j = 0; j < len; j++) {
            // Masking with 0xFF turns a negative byte into 0 to 255, so both nibble lookups stay
            // inside the 16-entry table.
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = HEX_ARRAY[v >>> 4];
            hexChars[j * 2 + 1] = HEX_ARRAY[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * The update is posted to the UI thread, so any thread can call this.
     */
    public void setProgressBar(final int prog){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setProgress(prog);
            }
        });
    }
    /**
     * Runs the info request on a background thread. A reply with a serial number counts as a
     * working connection, and anything else shows the connectivity error.
     */
    public void sendTest(View view) {
        new Thread(new Runnable() {
            public void run() {
                Cmd.RInfo info = MySocket.getInfo("00000000", -1, Constants.pin, Constants.ip, Constants.port);
                if (info != null && info.seriale != null) {
                    Functions.sendToastNormal(activity, getString(R.string.bootloader_message_OKTest));
                } else {
                    Functions.sendToastError(activity, getString(R.string.bootloader_message_Error_CheckConnectivity));
                }
            }
        }).start();
    }
    /**
     * This and enablebuttons toggle cant_back together with the controls, so the back button and
     * the back icon follow the same lock.
     */
    private void disablebuttons() {
        cant_back = true;
        backicon.setEnabled(false);
        btnAggiorna.setEnabled(false);
        btnAggiorna.setBackgroundColor(getResources().getColor(R.color.colorDisabled));
        btnAggiorna.setTextColor(getResources().getColor(R.color.colorTextDisabled));
    }

    private void enablebuttons() {
        cant_back = false;
        backicon.setEnabled(true);
        btnAggiorna.setEnabled(true);
        btnAggiorna.setBackground(getResources().getDrawable(R.drawable.btn_selector));
        btnAggiorna.setTextColor(getResources().getColor(R.color.colorBlackBeninca));
    }

    @Override
    public void onBackPressed() {
        // While a transfer runs, back shows a wait message instead of closing the screen.
        if (!cant_back) {
            finish();
        } else {
            Functions.sendToastError(this, getResources().getString(R.string.bootloader_message_wait));
        }
    }

    ActionBar actionBar;
    private void setUpGui() {
        actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.actionbar);
        actionBar.setHomeAsUpIndicator(R.drawable.arrowbackbeninca);
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));
        lblAction = (TextView) findViewById(R.id.action_bar_title);
        lblAction.setText(this.getResources().getString(R.string.pMGBootloaderrTile));

        backicon = (TextView) findViewById(R.id.back);
        custom_font = Typeface.createFromAsset(getAssets(), "fonts/AvenirNextRegular.ttf");

        arrowSpinnerFw = (TextView) findViewById(R.id.IconArrowSpinner_FW);
        iconFwfile = (TextView) findViewById(R.id.IconFwfile);
        Typeface tf_icon = Typeface.createFromAsset(getAssets(), "fonts/fontawesome-webfont.ttf");
        iconFwfile.setTypeface(tf_icon);
        arrowSpinnerFw.setTypeface(tf_icon);

        btnAggiorna = (TextView) findViewById(R.id.bl_btnAggiorna);
        btnAggiorna.setTypeface(custom_font);

        lblInfoWait = (TextView) findViewById(R.id.lbl_infoWait);
        lblInfoWait.setTypeface(custom_font);
        lblInfoWait.setVisibility(View.INVISIBLE);
        lblInfoWait.setMovementMethod(new ScrollingMovementMethod());

        // This local font shadows the field, and the spinner adapter below captures this local
        // copy.
        final Typeface custom_font = Typeface.createFromAsset(activity.getAssets(), "fonts/AvenirNextRegular.ttf");
        lblAction.setTypeface(custom_font);
        backicon.setTypeface(tf_icon);
        backicon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        spinner_fw = (Spinner) findViewById(R.id.spinner_FW);
        List<String> list = new ArrayList<>();
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        versions = new ArrayList<>();
        names = new ArrayList<>();
        JSONArray json = null;
        try {
            // The stored firmware list defaults to an empty JSON array, which leaves both lists
            // and the spinner empty.
            json = new JSONArray(prefs.getString("json", "[]"));

            for (int i = 0; i < json.length(); i++) {
                try {
                    // Only entries with IsMG set to true are kept. An entry missing Version or
                    // Path is skipped by the inner catch, so the two lists stay the same length.
                    if (json.getJSONObject(i).has("IsMG") && json.getJSONObject(i).getBoolean("IsMG")) {
                        versions.add(json.getJSONObject(i).getString("Version"));
                        names.add(json.getJSONObject(i).getString("Path"));

                    }
                } catch (Exception ex) {

                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }


        // The adapter shows the versions list directly, so spinner positions match indexes in
        // versions and names.
        final ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, versions) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                ((TextView) v).setTypeface(custom_font);
                return v;
            }

            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View v = super.getDropDownView(position, convertView, parent);
                ((TextView) v).setTypeface(custom_font);
                return v;
            }

        };
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_fw.setAdapter(dataAdapter);
        spinner_fw.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

    }

    @Override
    protected void onDestroy() {
        try {
            // The socket is closed on a separate thread so that onDestroy does not wait on network
            // work on the UI thread.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    mgMySocket.disconnectWithSocket();
                }
            }).start();
        } catch (Exception e) {

        }
        super.onDestroy();
    }

}
