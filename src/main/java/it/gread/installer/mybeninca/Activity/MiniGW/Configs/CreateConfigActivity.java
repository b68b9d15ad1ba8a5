/*
 * Builds a configuration backup of a MiniGW device by running a chain of bridge commands, then
 * saves the result locally and uploads it. Each request method either sends its command through
 * ThreadMG to the web-service bridge when TabActivity.miniGW is online, or talks directly over
 * MGMySocket and passes the reply to its matching parse method on the same background thread. The
 * parse methods check each reply with checkResp, append lines to the shared list file, and choose
 * the next request. The order is command 0007, then the menu count and each menu, then the phone
 * count and each phone, as the checkboxes allow. fineGetConf writes the lines to a file and posts
 * them, respSavedfile records the new config in ConfigListActivity.lsConfigs, and errorConf ends a
 * failed run with a toast.
 */
package it.gread.installer.mybeninca.Activity.MiniGW.Configs;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import mellebex.benincaInstaller.R;

import it.gread.installer.mybeninca.Activity.MiniGW.ConnectWifiActivity;
import it.gread.installer.mybeninca.Activity.MiniGW.TabActivity;
import it.gread.installer.mybeninca.Commands.MGMySocket;
import it.gread.installer.mybeninca.Pojo.MGConfig;
import it.gread.installer.mybeninca.Pojo.MiniGWCmd;
import it.gread.installer.mybeninca.Pojo.Response;
import it.gread.installer.mybeninca.Utils.Constants;
import it.gread.installer.shell.RestConsumer.ThreadMG;
import it.gread.installer.shell.Utils.ConstantsGlobal;
import it.gread.installer.shell.Utils.Functions;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateConfigActivity extends ConnectWifiActivity {

    /**
     * Self-reference used inside the anonymous Runnables and when building ThreadMG, where this
     * would refer to the inner class.
     */
    CreateConfigActivity activity;

    ActionBar actionBar;

    TextView lblAction;
    TextView backicon, plus;
    EditText txtName;

    CheckBox ckMenu, ckTel;

    TextView lbllblProgresstel;
    ProgressBar progressTel;

    /**
     * Zero-based index of the menu entry being requested; it is reset to 0 when the menu count
     * arrives.
     */
    int nmenu;
    int ntel;
    /**
     * Entry counts decoded from the count replies; the fetch loops request indices 0 through
     * count-1.
     */
    int maxNMenu, maxNTel;
    /**
     * Lines of the config being built, in order: name, content flag, command 0007 payload, then
     * the menu and phone lines. fineGetConf joins them with newlines.
     */
    List<String> file;

    /**
     * Created in fineGetConf and read by respSavedfile, so it must be set before a save response
     * is handled.
     */
    MGConfig newmg;


    String toget = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_config);
        activity = this;

        setUpGui();
    }

    /**
     * Validates the name, then shows the loading panel, which stays visible until errorConf or
     * respSavedfile hides it.
     */
    public void btnSalva(View view) {

        if (!checkValues())
            return;

        findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
        getConfig();
    }

    public boolean checkValues() {

        if (txtName.getText().toString().isEmpty()) {
            // An empty error message still flags the field as invalid.
            txtName.setError("");
            return false;
        }

        return true;
    }

    public void getConfig() {
        hideProgressTel();
        // A fresh list for each run, so a retry after an error does not keep lines from the failed
        // attempt.
        file = new ArrayList<>();
        file.add(txtName.getText().toString());
        // Content flag: both boxes give "11", menus only gives "10", anything else gives "01". The
        // checkbox listeners keep at least one box checked, so "01" means phones only.
        if (ckMenu.isChecked()) {
            if (ckTel.isChecked())
                file.add("11");
            else
                file.add("10");
        } else {
            file.add("01");
        }
        richiestaComando7();
    }

    public void richiestaComando7() {

        // Runs on a new thread because the offline path does blocking socket I/O. In that mode
        // every later request and parse call chains on this same thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Online, the command goes through the web-service bridge with ThreadMG code
                    // 7. Offline, MGMySocket reads the info directly and the reply is parsed at
                    // once.
                    if (TabActivity.miniGW.isOnline()) {
                        String cmd = MGMySocket.makeBridgeCommand("0007", true);
                        ThreadMG th = new ThreadMG(activity, getResources().getString(R.string.uriWebService) + getResources().getString(R.string.uri_Bridge), 7, new MiniGWCmd(cmd).getJson());
                        th.start();
                    } else {
                        String resp = MGMySocket.getCUInfo(MGMySocket.ip, MGMySocket.porta, false);
                        parseCOmando7(resp);
                    }
                } catch (Exception ex) {
                    errorConf();
                }
            }
        }).start();
    }

    /**
     * Appends the reply's "p" payload as the third line, then starts with menus if that box is
     * checked, otherwise with phones. Any failure, including a reply rejected by checkResp, falls
     * through to errorConf.
     */
    public void parseCOmando7(String resp) throws JSONException {

        try {

            if (!checkResp(resp))
                throw new Exception();
            JSONObject jobj = new JSONObject(resp);
            String par = jobj.getString("p");


            file.add(par);
            if (ckMenu.isChecked())
                richiestaComandoQtaMenu();
            else
                richiestaComandoQtaTel();
            return;

        } catch (Exception ex) {
        }

        errorConf();

    }

    /**
     * Asks for the menu count with bridge command 000D81FFFF. Online it uses ThreadMG code 13;
     * offline it goes over the socket and is parsed inline.
     */
    public void richiestaComandoQtaMenu() {

        try {
            if (TabActivity.miniGW.isOnline()) {
                String cmd = MGMySocket.makeBridgeCommand("000D81FFFF", true);
                ThreadMG th = new ThreadMG(activity, getResources().getString(R.string.uriWebService) + getResources().getString(R.string.uri_Bridge), 13, new MiniGWCmd(cmd).getJson());
                th.start();
            } else {
                String resp = MGMySocket.sendBridge(MGMySocket.ip, MGMySocket.porta, "000D81FFFF", activity);
                parseComandoQtaMenu(resp);
            }
        } catch (Exception ex) {
            errorConf();
        }

    }

    public void parseComandoQtaMenu(String resp) {
        int[] tmp;
        try {
            if (!checkResp(resp))
                throw new Exception();
            JSONObject jobj = new JSONObject(resp);
            String par = jobj.getString("p");

            // Requires at least six hex characters, although only the first four are read.
            if (par != null && par.length() > 5) {

                // menu count: first two bytes of the payload, big-endian
                tmp = new int[]{Integer.parseInt(par.substring(0, 2), 16),
                        Integer.parseInt(par.substring(2, 4), 16)};
                // For a payload starting with "0102", tmp is {1, 2}, so maxNMenu is 1*256+2 = 258.
                maxNMenu = ((((tmp[0] & 0xff) << 8) |
                        (tmp[1] & 0xff)));

                nmenu = 0;

                if (maxNMenu > 0)
                    richiestaComandoGetMenu();
                else
                    fineGetConf();
                return;
            }

        } catch (Exception ex) {
        }
        errorConf();
    }

    public void richiestaComandoGetMenu() {

        try {
            // The index is written as four uppercase hex digits; for example, nmenu 10 gives
            // "000D01000A".
            String cmd = "000D01" + String.format("%04X", nmenu);

            if (TabActivity.miniGW.isOnline()) {
                String comm = MGMySocket.makeBridgeCommand(cmd, true);
                // Menu entries use ThreadMG code 210.
                ThreadMG th = new ThreadMG(activity, getResources().getString(R.string.uriWebService) + getResources().getString(R.string.uri_Bridge), 210, new MiniGWCmd(comm).getJson());
                th.start();
            } else {
                String resp = MGMySocket.sendBridge(MGMySocket.ip, MGMySocket.porta, cmd, activity);
                parseComandoGetMenu(resp);
            }
        } catch (Exception ex) {
            errorConf();
        }

    }

    public void parseComandoGetMenu(String resp) {
        try {
            if (!checkResp(resp))
                throw new Exception();
            JSONObject jobj = new JSONObject(resp);
            String par = jobj.getString("p");

            if (par != null) {
                // Each menu line is "01" followed by the raw payload.
                file.add("01" + par);
                // With maxNMenu 3, entries 0, 1 and 2 are fetched, and then either the phone count
                // or the finish follows.
                if (nmenu < maxNMenu - 1) {
                    nmenu++;
                    richiestaComandoGetMenu();
                } else {
                    if (ckTel.isChecked())
                        richiestaComandoQtaTel();
                    else
                        fineGetConf();
                }
                return;
            }

        } catch (Exception ex) {
        }
        errorConf();
    }

    public void richiestaComandoQtaTel() {
        try {
            if (TabActivity.miniGW.isOnline()) {
                // The phone count uses command 000D82FFFF and ThreadMG code 211.
                String cmd = MGMySocket.makeBridgeCommand("000D82FFFF", true);
                ThreadMG th = new ThreadMG(activity, getResources().getString(R.string.uriWebService) + getResources().getString(R.string.uri_Bridge), 211, new MiniGWCmd(cmd).getJson());
                th.start();
            } else {
                String resp = MGMySocket.sendBridge(MGMySocket.ip, MGMySocket.porta, "000D82FFFF", activity);
                parseComandoQtaTel(resp);
            }
        } catch (Exception ex) {
            errorConf();
        }
    }

    public void parseComandoQtaTel(String resp) {
        int[] tmp;
        try {
            if (!checkResp(resp))
                throw new Exception();
            JSONObject jobj = new JSONObject(resp);
            String par = jobj.getString("p");

            if (par != null && par.length() > 5) {

                // phone count: first two bytes of the payload, big-endian
                tmp = new int[]{Integer.parseInt(par.substring(0, 2), 16),
                        Integer.parseInt(par.substring(2, 4), 16)};
                // A payload starting with "0005" yields maxNTel 5.
                maxNTel = ((((tmp[0] & 0xff) << 8) |
                        (tmp[1] & 0xff)));
                ntel = 0;

                // Unlike the menu count, the phone count reply is stored too, as a "03" line
                // placed before the phone entries.
                file.add("03" + par);

                if (maxNTel > 0)
                    richiestaComandoGetTel();
                else
                    fineGetConf();
                return;
            }

        } catch (Exception ex) {
        }
        errorConf();
    }

    public void richiestaComandoGetTel() {
        try {
            // Uses the same index encoding as the menu fetch, under prefix 000D02 and ThreadMG
            // code 212.
            String cmd = "000D02" + String.format("%04X", ntel);

            if (TabActivity.miniGW.isOnline()) {
                String comm = MGMySocket.makeBridgeCommand(cmd, true);
                ThreadMG th = new ThreadMG(activity, getResources().getString(R.string.uriWebService) + getResources().getString(R.string.uri_Bridge), 212, new MiniGWCmd(comm).getJson());
                th.start();
            } else {
                String resp = MGMySocket.sendBridge(MGMySocket.ip, MGMySocket.porta, cmd, activity);
                parseComandoGetTel(resp);
            }
        } catch (Exception ex) {
            errorConf();
        }

    }

    public void parseComandoGetTel(String resp) {
        try {
            if (!checkResp(resp))
                throw new Exception();

            JSONObject jobj = new JSONObject(resp);
            String par = jobj.getString("p");

            if (par != null) {
                file.add("02" + par);
                // After each entry except the last, the index advances and the progress bar
                // updates. The last entry hides the bar and finishes the run.
                if (ntel < maxNTel - 1) {
                    ntel++;
                    setProgressTelProgress();
                    richiestaComandoGetTel();
                } else {
                    hideProgressTel();
                    fineGetConf();
                }
                return;
            }

        } catch (Exception ex) {
        }
        errorConf();
    }

    public void fineGetConf() {
        try {
            // Lines are joined with "\n" and no trailing newline.
            if (file != null && file.size() > 0) {
                String res = file.get(0);
                for (int i = 1; i < file.size(); i++)
                    res = res + "\n" + file.get(i);

                // Config files are stored under ConfDir in the app's private files directory.
                File dir = new File(getFilesDir(), "ConfDir");

                try {
                    SimpleDateFormat formatter2 = new SimpleDateFormat("yyyyMMddHHmmss");
                    newmg = new MGConfig();
                    // The file name is the user id, an underscore, and the current time as
                    // yyyyMMddHHmmss, so user id 42 gives "42_" followed by fourteen digits.
                    newmg.setPath(ConstantsGlobal.userId+"_"+formatter2.format(Calendar.getInstance().getTime()));
                    newmg.setName(txtName.getText().toString());
                    newmg.setFromserver(false);

                    String uri = getResources().getString(R.string.uriWebService) + getResources().getString(R.string.uri_SendConfig);
                    // The device serial is added to the upload URL only when the gateway is
                    // online.
                    if (TabActivity.miniGW != null && TabActivity.miniGW.isOnline())
                        uri += "?mg_serial=" + TabActivity.miniGW.getSeriale();

                    FileOutputStream fos = new FileOutputStream(dir.getPath() + "/" + newmg.getPath());
                    // The finally block closes the stream even if the write throws; that exception
                    // still reaches the catch below and errorConf.
                    try {
                        fos.write(res.getBytes());
                        fos.flush();
                    } finally {
                        fos.close();
                    }
                    // Uploads the config text together with its file name, using ThreadMG code
                    // 271.
                    new ThreadMG(this, uri, 271, new MiniGWCmd(res,newmg.getPath()).getJson()).start();



                } catch (Exception e) {
                    if (ConstantsGlobal._LOG)
                        Log.d("boh", e.toString());
                    errorConf();
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Hides the loading panel and, if the response code is 0, marks the config as stored on the
     * server. A null or malformed response is ignored, so the config is still added to the list as
     * local before the activity closes.
     */
    public void respSavedfile(final Response resp) {

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.loadingPanel).setVisibility(View.GONE);
            }
        });
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                try {
                    if (resp != null && resp.getOutputBody().getCode() == 0)
                    {
                        newmg.setFromserver(true);
                    }
                }catch (Exception ex)
                {

                }

                ConfigListActivity.lsConfigs.add(newmg);
                finish();

            }
        });
    }

    /**
     * Shared failure path: hides the loading panel and shows the backup error toast. It can be
     * called from the background thread.
     */
    public void errorConf() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.loadingPanel).setVisibility(View.GONE);
            }
        });

        Functions.sendToastError(this, getResources().getString(R.string.miniGW_error_Backup));
    }

    /**
     * Accepts a reply only when its "res" equals Constants.proUpOKstring. A "res" of "2" shows the
     * active-log error and returns false. A null, empty or unparsable reply, one without "res", or
     * any other value shows the generic command error instead.
     */
    public boolean checkResp(String resp) {
        try {
            if (ConstantsGlobal._LOG)
                Log.d("RespMGW", resp);

        } catch (Exception ex) {

        }
        try {
            if (resp == null || resp.isEmpty())
                throw new Exception();

            JSONObject jsonRoot = new JSONObject(resp);

            if (jsonRoot.has("res")) {
                if (jsonRoot.getString("res").equals(Constants.proUpOKstring)) {
                    return true;
                } else if (jsonRoot.getString("res").equals("2")) {

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Functions.sendToastError(activity, getResources().getString(R.string.miniGW_error_LogAttivo));
                        }
                    });

                    return false;
                } else
                    throw new Exception();
            }
        } catch (Exception ex) {

        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                Functions.sendToastError(activity, getResources().getString(R.string.commandKo));

            }
        });
        return false;
    }

    private void showProgressTel() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressTel.setVisibility(View.VISIBLE);
            }
        });
    }

    private void hideProgressTel() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressTel.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Shows how far the fetch has reached out of maxNTel: when ntel has just become 1 with maxNTel
     * 5, the bar reads 2 and the label reads "2/5".
     */
    private void setProgressTelProgress() {
        if (progressTel.getVisibility() != View.VISIBLE)
            showProgressTel();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressTel.setMax(maxNTel);
                progressTel.setProgress(ntel + 1);
                lbllblProgresstel.setText((ntel + 1) + "/" + maxNTel);
            }
        });
    }

    /**
     * Chooses fonts by resource entry name. Names containing "Icon" get the icon font, otherwise
     * names containing "Bold" get the bold face, and all others get the regular face; "Icon" is
     * tested first.
     */
    void setUpGui() {
        View contentView = findViewById(R.id.ly_create_cnf);
        Typeface iconfont = Typeface.createFromAsset(getAssets(), "fonts/AvenirNextBold.ttf");
        Typeface robotofont = Typeface.createFromAsset(getAssets(), "fonts/AvenirNextRegular.ttf");
        Typeface fontawesomefont = Typeface.createFromAsset(getAssets(), "fonts/fontawesome-webfont.ttf");

        List<View> textViews = Functions.getAllChildren(contentView);
        for (int i = 0; i < textViews.size(); i++) {
            if (textViews.get(i) instanceof TextView) {
                TextView view = (TextView) textViews.get(i);
                String res = getResources().getResourceEntryName(view.getId());
                if (res.contains("Icon")) {
                    view = contentView.findViewById(view.getId());
                    view.setTypeface(fontawesomefont);
                } else {
                    if (res.contains("Bold")) {
                        view = contentView.findViewById(view.getId());
                        view.setTypeface(iconfont);
                    } else {
                        view = contentView.findViewById(view.getId());
                        view.setTypeface(robotofont);
                    }
                }
            }
        }

        // Replaces the standard action bar with a custom layout whose back view closes the
        // activity.
        actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.actionbar);
        actionBar.setHomeAsUpIndicator(R.drawable.arrowbackbeninca);

        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));

        lblAction = (TextView) findViewById(R.id.action_bar_title);
        lblAction.setText(getResources().getString(R.string.MGNewConfigTitle));

        backicon = (TextView) findViewById(R.id.back);
        lblAction.setTypeface(robotofont);
        backicon.setTypeface(fontawesomefont);

        backicon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                finish();
            }
        });

        ckMenu = (CheckBox) findViewById(R.id.ckMenu);
        ckTel = (CheckBox) findViewById(R.id.ckTel);

        // at least one of the two checkboxes stays checked
        ckMenu.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Unchecking the last checked box checks the other one, so unchecking menus when
                // only menus are checked switches to phones.
                if (!ckMenu.isChecked() && !ckTel.isChecked())
                    ckTel.setChecked(true);
            }
        });
        ckTel.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (!ckTel.isChecked() && !ckMenu.isChecked())
                    ckMenu.setChecked(true);
            }
        });
        txtName = (EditText) findViewById(R.id.txtName);

        lbllblProgresstel = (TextView) findViewById(R.id.lblProgresstel);
        progressTel = (ProgressBar) findViewById(R.id.progressTel);

    }
}
