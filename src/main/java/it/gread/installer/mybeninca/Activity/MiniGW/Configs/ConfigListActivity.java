/*
 * Lists the MiniGW configuration files saved for the current user under the app's ConfDir folder,
 * and lets the user swipe to delete, upload or share them. On create, the shared static lsConfigs
 * list is filled from files whose names start with the user id and an underscore. Each file's
 * first line becomes the entry name, and paths already in the list are skipped. onResume rebinds
 * the list adapter and swipe listener every time. Deletion and upload start ThreadMG requests and
 * remember the affected config in delcnf or updcnf, so the matching response handler can update
 * that entry on the UI thread. Sharing copies a file into ConfShareDir, and that folder is emptied
 * when the chooser returns.
 */
package it.gread.installer.mybeninca.Activity.MiniGW.Configs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.FileProvider;

import com.hudomju.swipe.SwipeToDismissTouchListener;
import com.hudomju.swipe.adapter.ListViewAdapter;

import mellebex.benincaInstaller.R;

import it.gread.installer.mybeninca.Activity.MiniGW.ConnectWifiActivity;
import it.gread.installer.mybeninca.Activity.MiniGW.MGListActivity;
import it.gread.installer.mybeninca.Pojo.MGConfig;
import it.gread.installer.mybeninca.Pojo.MiniGWCmd;
import it.gread.installer.mybeninca.Pojo.Response;
import it.gread.installer.mybeninca.Utils.Constants;
import it.gread.installer.mybeninca.Utils.MGConfigAdapter;
import it.gread.installer.shell.RestConsumer.ThreadMG;
import it.gread.installer.shell.Utils.ConstantsGlobal;
import it.gread.installer.shell.Utils.Functions;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class ConfigListActivity extends ConnectWifiActivity {

    ActionBar actionBar;
    TextView backicon, plus;
    TextView lblAction;
    ConfigListActivity activity;
    ListView lvMgw;
    /**
     * Static, so it outlives this activity and is shared by every instance; getoffline relies on
     * the path check to avoid adding the same file twice when the screen is reopened.
     */
    public static List<MGConfig> lsConfigs;
    /**
     * Each holds one request in flight: a second delete or upload started before the response
     * arrives overwrites the stored config, and the handler then acts on the newer one.
     */
    MGConfig delcnf, updcnf;
    MGConfigAdapter mgcadp;
    /**
     * Read from the "fromdig" intent extra. It is passed to every adapter built here and decides
     * whether the plus button opens a choice dialog or goes straight to import.
     */
    boolean fromdig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config_list);
        if (!MGListActivity.gotcnfs) {
            Functions.sendToastError(this, getResources().getString(R.string.config_not_sync));
            finish();
        }
        activity = this;
        // Created only on the first visit in a process; later visits keep the existing entries and
        // only add new files.
        if (lsConfigs == null)
            lsConfigs = new ArrayList<MGConfig>();
        getoffline();
        fromdig = (getIntent().getBooleanExtra("fromdig", false));
        setUpGui();

    }

    /**
     * Ensures ConfDir exists, then adds each file that belongs to the current user and is not yet
     * listed.
     */
    private void getoffline() {
        File file_directory = new File(getFilesDir(), "ConfDir");
        if (!file_directory.exists()) {
            file_directory.mkdir();
        }
        File[] list = file_directory.listFiles();
        if (list != null) {
            for (int i = 0; i < list.length; i++) {
                // s is the bare file name, the form stored as MGConfig path. For example,
                // ".../files/ConfDir/42_home" gives "42_home".
                String s = list[i].getPath().substring(list[i].getPath().lastIndexOf(File.separator) + 1);
                // Per-user filter: with userId 42, "42_home" matches but "421_home" does not,
                // because the underscore is part of the prefix.
                if (list[i].getName().startsWith(ConstantsGlobal.userId + "_")) {
                    boolean istrue = false;
                    // Linear scan over the current list comparing stored paths, so a file already
                    // listed is never added again.
                    for (int r = 0; r < lsConfigs.size(); r++) {
                        if (lsConfigs.get(r).getPath().equals(s)) {
                            istrue = true;
                            break;
                        }
                    }
                    if (!istrue) {
                        addOfflineToList(list[i]);
                    }
                }
            }
        }
    }

    /**
     * Uses only the file's first line as the display name; an empty file gives a null name. The
     * entry is marked as not from the server. Any read error drops the file from the list without
     * notice.
     */
    public void addOfflineToList(File file) {
        try {
            InputStream inputStream = getContentResolver().openInputStream(Uri.fromFile(file));
            BufferedReader r = new BufferedReader(new InputStreamReader(inputStream));
            String name = r.readLine();
            MGConfig config = new MGConfig();
            config.setPath(file.getPath().substring(file.getPath().lastIndexOf(File.separator) + 1));
            config.setName(name);
            config.setFromserver(false);
            r.close();
            inputStream.close();
            lsConfigs.add(config);
        } catch (Exception e) {

        }
    }


    /**
     * Wires swipe-to-dismiss on the given ListView and binds a new adapter over lsConfigs.
     */
    private void init(final ListView view) {

        lvMgw = (ListView) findViewById(R.id.lv_Configs);
        /* The ListViewAdapter */
        ListViewAdapter adapter = new ListViewAdapter(view);


        SwipeToDismissTouchListener<ListViewAdapter> touchListener =
                new SwipeToDismissTouchListener<>(
                        adapter,
                        new SwipeToDismissTouchListener.DismissCallbacks<ListViewAdapter>() {
                            @Override
                            public boolean canDismiss(int position) {
                                return true;
                            }

                            @Override
                            public void onDismiss(ListViewAdapter recyclerView, int position) {
                                // Names ending in Constants.suffNotMio cannot be deleted.
                                // Rebuilding and resetting the adapter makes the swiped-away row
                                // show again.
                                if (lsConfigs.get(position) != null && lsConfigs.get(position).getName() != null && lsConfigs.get(position).getName().endsWith(Constants.suffNotMio)) {
                                    Functions.sendToastNormal(activity, getResources().getString(R.string.delete_notPermitted));
                                    mgcadp = new MGConfigAdapter(activity, lsConfigs, fromdig);
                                    view.setAdapter(mgcadp);
                                } else {
                                    mgcadp.remove(position);
                                }
                            }
                        });
        view.setOnTouchListener(touchListener);
        // The swipe library also supplies a scroll listener so that it is aware of list scrolling
        // while tracking swipes.
        view.setOnScrollListener((AbsListView.OnScrollListener) touchListener.makeScrollListener());
        view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            }
        });
        // A new adapter is built on each call, so it always wraps the current contents of
        // lsConfigs.
        mgcadp = new MGConfigAdapter(this, lsConfigs, fromdig);
        view.setAdapter(mgcadp);
    }

    /**
     * The file is resolved as ConfDir plus the config's stored path. The list and adapter change
     * only if the delete succeeds, so an entry whose file is already gone stays visible.
     */
    public void deleteoffline(MGConfig config) {
        File file = new File(getFilesDir(), "ConfDir");
        File file_cnf = new File(file.getPath() + File.separator + config.getPath());
        if (file_cnf.delete()) {
            lsConfigs.remove(config);
            mgcadp.changelist(lsConfigs);
            lvMgw.setAdapter(mgcadp);
        }
    }

    /**
     * Stores the config in delcnf for parseRemoveConf, then starts request 273 with the stored
     * path as a query parameter and an empty body.
     */
    public void deleteOnline(MGConfig config) {
        delcnf = config;
        ThreadMG threadMG = new ThreadMG(this, getResources().getString(R.string.uriWebService)+getResources().getString(R.string.uri_DeleteConfigFromUser)+"?path="+config.getPath(), 273,"");
        threadMG.start();
    }

    /**
     * Deletes the local copy only if the response exists, has HTTP 200 and has body code 0. The
     * deletion is posted to the UI thread because deleteoffline updates the adapter and ListView.
     */
    public void parseRemoveConf(Response result) {
        if (result!=null && result.getHttpCode()==200 && result.getOutputBody().getCode()==0){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    deleteoffline(delcnf);
                }
            });

        }
    }

    /**
     * Shows the loading panel, reads the config file into a string, and sends it with its path as
     * MiniGWCmd JSON in request 271. updcnf is set just before the request so respSavedfile can
     * find the entry. Any failure while reading hides the panel and sends nothing.
     */
    public void saveonServer(MGConfig config) {
        try {
            findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
            File file = new File(getFilesDir(), "ConfDir");
            File file_cnf = new File(file.getPath() + File.separator + config.getPath());
            InputStream inputStream = getContentResolver().openInputStream(Uri.fromFile(file_cnf));
            int size = inputStream.available();
            BufferedReader r = new BufferedReader(new InputStreamReader(inputStream));
            byte[] buffer = new byte[size];
            inputStream.read(buffer);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            try {
                byteArrayOutputStream.write(buffer, 0, size);
            } catch (Exception e) {
            }
            String outputString = byteArrayOutputStream.toString();
            r.close();
            inputStream.close();
            updcnf = config;
            ThreadMG threadMG = new ThreadMG(this, getResources().getString(R.string.uriWebService)+getResources().getString(R.string.uri_SendConfig), 271, new MiniGWCmd(outputString, config.getPath()).getJson());
            threadMG.start();
        } catch (Exception e) {
            findViewById(R.id.loadingPanel).setVisibility(View.GONE);

        }

    }



    /**
     * Always hides the loading panel. On body code 0 it marks updcnf's entry as coming from the
     * server. Here only the body code is checked, whereas parseRemoveConf also requires HTTP 200.
     */
    public void respSavedfile(final Response result) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.loadingPanel).setVisibility(View.GONE);
                try {
                    if (result != null && result.getOutputBody().getCode() == 0) {
                        // If updcnf is no longer in the list, indexOf returns -1, get throws, and
                        // the catch leaves the list unchanged.
                        lsConfigs.get(lsConfigs.indexOf(updcnf)).setFromserver(true);
                        mgcadp.changelist(lsConfigs);
                    }
                } catch (Exception e) {

                }
            }
        });

    }

    /**
     * Copies the stored file to ConfShareDir under the config's display name with a ".becfg"
     * extension, so a config named "Home" is shared as "Home.becfg". The copy is then offered
     * through a FileProvider URI and the system chooser.
     */
    public void shareFile(MGConfig config) {
        try {
            File file = new File(getFilesDir(), "ConfDir");
            File file_cnf_share = new File(getFilesDir(), "ConfShareDir");
            File file_cnf = new File(file.getPath() + File.separator + config.getPath());
            if (!file_cnf_share.exists()) {
                file_cnf_share.mkdir();
            }
            File f_share = new File(file_cnf_share.getPath()+File.separator+config.getName()+".becfg");
            try (InputStream inputStream = new FileInputStream(file_cnf);
                 OutputStream outputStream = new FileOutputStream(f_share)) {
            // Copies in 1024-byte chunks until read returns -1.
            byte[] buffer = new byte[1024];
            int len;
            while ((len = inputStream.read(buffer))!=-1){
                outputStream.write(buffer,0,len);
            }
            inputStream.close();
            outputStream.flush();
            outputStream.close();
            }
            Intent shareIntent= new Intent(android.content.Intent.ACTION_SEND);
            shareIntent.setType("text/plain");

            String fileName = config.getName();
            // The authority string must match the FileProvider declared for the app, or
            // getUriForFile throws and the catch below only logs it.
            Uri uri = FileProvider.getUriForFile(activity, "mellebex.benincaInstaller.provider", f_share);
            shareIntent.putExtra(Intent.EXTRA_STREAM,uri);
            shareIntent.putExtra(Intent.EXTRA_TEXT,fileName);
            // Functions.CHOOSING is set before the chooser opens; request code 321 ties its return
            // to the cleanup in onActivityResult.
            Functions.CHOOSING = true;
            startActivityForResult(Intent.createChooser(shareIntent, ""), 321);

        }catch (Exception e){
            Log.e("tag",e.getMessage());

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinding on each resume means the list shows whatever lsConfigs holds at that moment.
        init((ListView) findViewById(R.id.lv_Configs));

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every file in ConfShareDir is removed once the chooser returns, whatever the result
        // code, so the copies made by shareFile do not pile up.
        if (requestCode == 321) {
            File file_cnf_share = new File(getFilesDir(), "ConfShareDir");
            if (!file_cnf_share.exists()) {
                file_cnf_share.mkdir();
            }
            File[] lsFileToDel = file_cnf_share.listFiles();
            if (lsFileToDel != null) {
                for (int i = 0; i < lsFileToDel.length; i++) {
                    lsFileToDel[i].delete();
                }
            }
        }
    }

    /**
     * Sets fonts on every TextView in the list layout based on its resource entry name, then
     * configures the custom action bar and its back and plus buttons.
     */
    private void setUpGui(){
        // apply fonts by resource entry name
        View viewConfsList = findViewById(R.id.ly_Confslist);
        Typeface myFontBold = Typeface.createFromAsset(getAssets(), "fonts/AvenirNextBold.ttf");
        Typeface myFont = Typeface.createFromAsset(getAssets(), "fonts/AvenirNextRegular.ttf");
        Typeface fontAwesome = Typeface.createFromAsset(getAssets(), "fonts/fontawesome-webfont.ttf");
        List<View> allchild = Functions.getAllChildren(viewConfsList);

        for (int i = 0; i < allchild.size(); i++) {
            Object o = allchild.get(i);
            if (o instanceof TextView) {
                TextView v = (TextView) o;
                String name = getResources().getResourceEntryName(v.getId());
                // "Icon" is checked first, so a name containing both "Icon" and "Bold" gets the
                // icon font.
                if (name.contains("Icon")) {
                    ((TextView) viewConfsList.findViewById(v.getId())).setTypeface(fontAwesome);
                } else {
                    if (name.contains("Bold")) {
                        ((TextView) viewConfsList.findViewById(v.getId())).setTypeface(myFontBold);
                    } else {
                        ((TextView) viewConfsList.findViewById(v.getId())).setTypeface(myFont);
                    }
                }
            }
        }

        actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        // DISPLAY_SHOW_CUSTOM replaces the earlier display flags, so the custom actionbar layout
        // provides the title and back arrow.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.actionbar);
        actionBar.setHomeAsUpIndicator(R.drawable.arrowbackbeninca);
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));
        lblAction = (TextView) findViewById(R.id.action_bar_title);
        lblAction.setText(getResources().getString(R.string.MGConfigListTitle));
        backicon = (TextView) findViewById(R.id.back);
        lblAction.setTypeface(myFont);
        backicon.setTypeface(fontAwesome);
        plus = (TextView) findViewById(R.id.txPlus);
        plus.setVisibility(View.VISIBLE);
        plus.setTypeface(fontAwesome);
        backicon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When opened with fromdig, the user chooses between importing and creating a
                // config; otherwise the plus button goes straight to import.
                if (fromdig) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    TextView title = new TextView(activity);
                    title.setText(getResources().getString(R.string.MGConfigList_dialogTitle));
                    title.setTypeface(myFontBold);
                    title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                    title.setPadding(60, 20, 0, 10);
                    title.setTextColor(getResources().getColor(R.color.btn_text_black));
                    builder.setCustomTitle(title);
                    builder.setMessage(getResources().getString(R.string.MGConfigList_dialog));
                    builder.setPositiveButton(getResources().getString(R.string.MGConfigList_dialogImportare), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            startActivity(new Intent(activity, it.gread.installer.mybeninca.Activity.MiniGW.Configs.ImportConfActivity.class));
                            dialogInterface.dismiss();
                        }
                    });

                    builder.setNegativeButton(getResources().getString(R.string.MGConfigList_dialogExport), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            startActivity(new Intent(activity, it.gread.installer.mybeninca.Activity.MiniGW.Configs.CreateConfigActivity.class));
                            dialogInterface.dismiss();
                        }
                    });
                    builder.setNeutralButton(getResources().getString(R.string.MGConfigList_dialogCancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
                    AlertDialog alert11 = builder.create();
                    alert11.show();
                    // The message and button views exist only after show(), so their fonts can be
                    // set only at this point. button1, button2 and button3 are the positive,
                    // negative and neutral buttons.
                    TextView messageText = (TextView) alert11.getWindow().findViewById(android.R.id.message);
                    Button nbutton = (Button) alert11.getWindow().findViewById(android.R.id.button1);
                    Button mbutton = (Button) alert11.getWindow().findViewById(android.R.id.button2);
                    Button pbutton = (Button) alert11.getWindow().findViewById(android.R.id.button3);
                    messageText.setTypeface(myFont);
                    nbutton.setTypeface(myFont);
                    mbutton.setTypeface(myFont);
                    pbutton.setTypeface(myFont);
                } else {
                    startActivity(new Intent(activity, it.gread.installer.mybeninca.Activity.MiniGW.Configs.ImportConfActivity.class));
                }
            }
        });

    }


}
