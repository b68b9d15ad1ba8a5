/*
 * Lets the installer pick a stored firmware image for the board and push it to a gateway. When the
 * gateway is online it goes through a web service; otherwise it is sent chunk by chunk over a
 * direct socket. onCreate loads the firmware catalogue from shared preferences, and setFWsToShow
 * filters it by the cmd7 prefix into the parallel paths and names lists behind the spinner. The
 * button resolves the chosen path inside the FWScheda directory. The online path starts an upload
 * request through ThreadMG and polls the state every five seconds, while the offline path
 * hex-encodes the file, sends every chunk and polls the socket every two seconds on a worker
 * thread.
 */
package it.gread.installer.mybeninca.Activity.MiniGW;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;

import mellebex.benincaInstaller.R;

import it.gread.installer.mybeninca.Commands.MGCmd;
import it.gread.installer.mybeninca.Commands.MGMySocket;
import it.gread.installer.mybeninca.Pojo.MiniGWCmd;
import it.gread.installer.mybeninca.Pojo.StatoMG;
import it.gread.installer.mybeninca.Utils.Constants;
import it.gread.installer.mybeninca.Utils.DataClass;
import it.gread.installer.shell.Pojo.Conf_Menu;
import it.gread.installer.shell.RestConsumer.ThreadMG;
import it.gread.installer.shell.Utils.ConstantsGlobal;
import it.gread.installer.shell.Utils.Functions;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * State here is shared between the UI thread and worker or timer threads: progress, Fw, timesko
 * and the views are all touched from background code, with view changes posted through
 * runOnUiThread.
 */
public class FwFragment extends BaseFragment {
    TabActivity activity;
    ProgressBar progressBar;
    Spinner spinner_fw;
    TextView lblmsg,lblinfo;
    /**
     * Gateway address and port for the offline socket transfer, copied from MGMySocket's static
     * constants.
     */
    public  static final String ip = MGMySocket.ip;
    public  static final int porta = MGMySocket.porta;
    /**
     * Chunk index the offline worker last reached; the posted UI runnable reads the field when it
     * runs, so the bar can show a later index than the one that posted it.
     */
    int progress;
    Button btfw;
    //array contenente le path per localizzare i fw
    List<String> paths;
    //array di nomi da mostrare nella spinner
    List<String> names;
    /**
     * Set on each button press: filename holds the catalogue Path entry, and selectedfile resolves
     * it against fwDir. selectedfile stays null until the first press, which both send methods
     * check.
     */
    File selectedfile;
    String filename;
    /**
     * Private app directory named FWScheda, created in onCreate, against which every firmware path
     * is resolved.
     */
    File fwDir;

    /**
     * Retry budget for online status polling; timesko holds what is left of it.
     */
    int MAXTIMESKO = 5;
    int timesko;
    /**
     * Board identifier prefix used to filter the catalogue; null shows every entry.
     */
    String cmd7=null;
    /**
     * Hex strings of the file's chunks for the offline transfer, in file order.
     */
    List<String> Fw;

    /**
     * Firmware catalogue of JSON objects with Cmd7, Path and FullName keys; stays null if the
     * stored preference cannot be parsed.
     */
    JSONArray fws;

    public String getCmd7() {
        return cmd7;
    }

    public void setCmd7(String cmd7) {
        this.cmd7 = cmd7;
    }

    /**
     * Rebuilds paths and names in step, so spinner position i selects paths[i]. The filter is
     * upper-cased and capped at 32 characters, then matched as a case-insensitive prefix of each
     * entry's Cmd7: with a 40-character cmd7, only its first 32 characters must match.
     */
    public void setFWsToShow(String cmd7){
        paths = new ArrayList<>();
        names = new ArrayList<>();
        if(cmd7 !=null){
            cmd7 = cmd7.toUpperCase();
            if(cmd7.length()>31){
                cmd7 = cmd7.substring(0,32);
            }
        }
        if(fws!=null){
            for(int i = 0; i < fws.length(); i++){
                // An entry whose key lookup throws lands in the empty catch, and the loop carries
                // on with the next index.
                try {
                    if(cmd7!=null){
                        if(fws.getJSONObject(i).getString("Cmd7").toUpperCase().startsWith(cmd7)){
                            paths.add(fws.getJSONObject(i).getString("Path"));
                            names.add(fws.getJSONObject(i).getString("FullName"));
                        }
                    }else {
                        paths.add(fws.getJSONObject(i).getString("Path"));
                        names.add(fws.getJSONObject(i).getString("FullName"));
                    }
                } catch (Exception e) {
                }
            }
        }
        // Both the closed spinner and its dropdown rows use custom_font. The cast holds because
        // ArrayAdapter without a field id requires the row layout itself to be a TextView.
        ArrayAdapter<String> custom_dropdown_adapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_item,
                names) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                ((TextView) v).setTypeface(custom_font);
                return v;
            }

            @Override
            public View getDropDownView(int position, View convertView,
                                        ViewGroup parent) {
                View v = super.getDropDownView(position, convertView, parent);
                ((TextView) v).setTypeface(custom_font);
                return v;
            }
        };

        custom_dropdown_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_fw.setAdapter(custom_dropdown_adapter);
    }

    //quando creo il fragment raccolgo i FW precaricati, mostrati poi a schermo da setFWsToShow
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // A missing preference gives "[]", an empty catalogue. A malformed one leaves fws
            // null. Both end in an empty spinner.
            SharedPreferences fw_pref = getActivity().getSharedPreferences("PREF_SCHEDA", Context.MODE_PRIVATE);
            fws = new JSONArray(fw_pref.getString("FWSCheda","[]"));
        } catch (Exception e) {
        }
        // activity must already be set through setActivity at this point, since it is dereferenced
        // here. mkdir leaves an existing directory as it is.
        fwDir = activity.getBaseContext().getFileStreamPath("FWScheda");
        fwDir.mkdir();
    }

    @Override
    public View provideYourFragmentView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_fw,parent,false);
        // Walks every view in the inflated tree and picks a font from each TextView's resource
        // entry name: names containing Icon get the icon font, names containing Bold get the bold
        // font, and all others get custom_font. Icon is tested first, so a name containing both
        // gets the icon font.
        List<View> allChildren = Functions.getAllChildren(v);
        Typeface font_icons = Typeface.createFromAsset(getActivity().getAssets(), "fonts/fa_solid_900.ttf");
        Typeface font_bold = Typeface.createFromAsset(getActivity().getAssets(), "fonts/AvenirNextBold.ttf");
        for(int i = 0; i < allChildren.size(); i++){
            View v1 = allChildren.get(i);
            if(v1 instanceof TextView){
                if(activity.getResources().getResourceEntryName(((TextView) v1).getId()).contains("Icon")){
                    ((TextView)v.findViewById(((TextView) v1).getId())).setTypeface(font_icons);
                }else if(activity.getResources().getResourceEntryName(((TextView) v1).getId()).contains("Bold")){
                    ((TextView)v.findViewById(((TextView) v1).getId())).setTypeface(font_bold);
                }else{
                    ((TextView)v.findViewById(((TextView) v1).getId())).setTypeface(custom_font);
                }
            }
        }
        progressBar = v.findViewById(R.id.progressBarFW);

        spinner_fw = v.findViewById(R.id.spinner_FW);
        //carico in memoria il path del fw selezionato
        btfw = (Button) v.findViewById(R.id.btnFw);
        btfw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The spinner position indexes paths directly. With an empty catalogue the
                    // position is -1, get throws, and the catch ends the click with no message.
                    filename = paths.get(spinner_fw.getSelectedItemPosition());
                    selectedfile = new File(fwDir,filename);
                    // The transport is chosen on each press from the gateway's current online
                    // flag.
                    if(activity.getMiniGW().isOnline()){
                        sendFWOnline();
                    }else{
                        sendFWOffline();
                    }
                }catch (Exception e){

                }

            }
        });

        lblmsg = (TextView)v.findViewById(R.id.lblMessage);
        lblinfo = (TextView)v.findViewById(R.id.lblinfoMsg);
        lblinfo.setMovementMethod(new ScrollingMovementMethod());
        return v;
    }

    /**
     * Runs the upload request off the UI thread, with the bar's maximum set to the file size in
     * bytes. 261 and 264 are the request ids that ThreadMG is started with for the upload and for
     * the status query.
     */
    public void sendFWOnline(){
        if(selectedfile==null){
            Functions.sendToastError(activity,activity.getResources().getString(R.string.fwCancello_sceglifile));
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run(){
                try {
                    final long size = selectedfile.length();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.VISIBLE);
                            progressBar.setMax((int) size);
                            progressBar.setProgress(0);
                            lblmsg.setText(activity.getResources().getString(R.string.fwCancello_inviodatiScheda));
                            lblinfo.setVisibility(View.VISIBLE);
                            disable_btn();
                        }
                    });
                    // The retry budget is reset before each upload, so failures from an earlier
                    // run do not count against this one.
                    timesko = MAXTIMESKO;
                    JSONObject m = new JSONObject();
                    m.put("Serial",activity.miniGW.getSeriale());
                    // Only the catalogue path goes into the request, not the file bytes, and
                    // Command is left empty.
                    m.put("filename",filename);
                    m.put("Command","");
                    new ThreadMG(activity,activity.getResources().getString(R.string.uriWebService)+activity.getResources().getString(R.string.uri_SendFw),261,m.toString()).start();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }).start();

    }

    /**
     * Polling starts only when checkResp accepts the upload reply; otherwise this method does
     * nothing more.
     */
    public void fwUplded(String resp){
        if(activity.checkResp(resp)){
            chackFwStatusOnline();
        }
    }

    /**
     * Sends a single fw_state_scheda query as an MQTT command through the web service. It
     * schedules no follow-up itself; parseCheckFwStatusOnline calls it again when another poll is
     * due.
     */
    public void chackFwStatusOnline(){
        MGCmd cmdlMP = new MGCmd();
        MGCmd.BaseCmd cmdB = cmdlMP.new BaseCmd();
        cmdB.command = "fw_state_scheda";
        Gson g = new Gson();

        new ThreadMG(activity,activity.getResources().getString(R.string.uriWebService)+activity.getResources().getString(R.string.uri_SendMQTTCmd),264,new MiniGWCmd(g.toJson(cmdB)).getJson()).start();
    }

    /**
     * timesko counts the failed replies in a row. Any accepted reply resets it to MAXTIMESKO (5),
     * and polling stops, with the update told as failed, once five null or rejected replies
     * arrive back to back.
     */
    public void parseCheckFwStatusOnline(String resp){
        try {
            if(resp==null){
                timesko--;
            }else if(!activity.checkResp(resp)) {
                timesko--;
            }else{
                timesko=MAXTIMESKO;
                JSONObject object = new JSONObject(resp);
                int state = object.getInt("state");
                // State 0 is handled like STATO_AGG: p becomes the bar progress, and the message
                // switches to the gate-sending text once p is above zero.
                if(state == Constants.STATO_AGG || state==0) {
                    final int finalVal = object.getInt("p");
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(finalVal>0){
                                lblmsg.setText(activity.getResources().getString(R.string.fwCancello_inviodatiCancello));
                            }

                            progressBar.setProgress(finalVal);
                        }
                    });

                }else if(state==Constants.STATO_FATTO){
                    // On STATO_FATTO the bar is filled, and richiestaComando7(true) is posted to
                    // run ten seconds later on the UI thread. Returning here stops the polling.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setProgress(progressBar.getMax());
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    activity.richiestaComando7(true);
                                }
                            }, 10000);
                        }
                    });
                    return ;
                }else {
                    // Any other state is final: the bar is cleared, failure is reported, and no
                    // further poll is scheduled.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setProgress(0);
                        }
                    });
                    fineagg(false);
                    return ;
                }
            }
        }catch (Exception e){
            // A reply that is not JSON, or lacks state or p, ends the run as failed instead of
            // costing one retry.
            fineagg(false);
            return;
        }
        // Only STATO_AGG or 0 replies and counted failures reach this point. For example, three
        // null replies in a row leave timesko at 2, so a new poll is scheduled five seconds later;
        // a fifth one brings it to 0 and fineagg(false) runs. Each poll uses its own Timer.
        if(timesko>0){
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    chackFwStatusOnline();
                }
            }, 5 * 1000);
        }else{
            fineagg(false);
        }
    }

    /**
     * Ends an online run: re-enables the button, then shows either success, by hiding the info
     * label and relabelling the button, or failure, with a message and a toast.
     */
    public void fineagg(boolean result) {
        enable_btn();
        if(result){

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    lblinfo.setVisibility(View.GONE);
                    lblmsg.setText(activity.getResources().getString(R.string.ok_fwcancello));
                    btfw.setText(R.string.bootloader_btn_aggiornaDiNuovo);
                }
            });
        }else{
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    lblinfo.setVisibility(View.GONE);
                    lblmsg.setText(activity.getResources().getString(R.string.ko_fwCancello));
                }
            });

            Functions.sendToastError(activity,activity.getResources().getString(R.string.bootloader_message_Error));
        }
    }

    /**
     * Unlike the online path, this reads and encodes the whole file on the calling thread before
     * the worker starts, and its UI setup touches views directly. It therefore has to run on the
     * UI thread, as it does from the button listener.
     */
    public void sendFWOffline(){
        if(selectedfile==null){
            Functions.sendToastError(activity,activity.getResources().getString(R.string.fwCancello_sceglifile));
            return;
        }
        byte[] buffer = new byte[1000];
        Fw= new ArrayList<>();
        try{
            MGMySocket.initInstance(activity,false);
            InputStream fis = new FileInputStream(selectedfile);
            // tot_len is read once, before any read, and sets how many bytes each chunk keeps.
            final int tot_len = fis.available();
            BufferedReader reader = new BufferedReader(new InputStreamReader(fis));

            // The shared chunk list in DataClass is replaced with an empty one; this method fills
            // only the local Fw list.
            DataClass.getInstance(activity).firmware_chunk_list = new ArrayList<>();
            int nRead;
            // len is the byte count kept from the next read: 1000 until fewer than 1000 remain,
            // then the remainder. For a 2500-byte file the chunks keep 1000, 1000 and 500 bytes,
            // giving hex strings of 2000, 2000 and 1000 characters; after the third read
            // countChunk is 2500, len drops to 0, and read returns -1.
            int len = Math.min(1000, tot_len);
            int countChunk = 0;
            while((nRead=fis.read(buffer)) != -1) {
                try {
                    Fw.add(bytesToHex(buffer,len));
                }catch (Exception e){}
                countChunk += len;
                if (tot_len-countChunk<1000){
                    len = tot_len-countChunk;
                }
                // Zeroing the buffer keeps bytes from one read out of any later chunk.
                Arrays.fill(buffer, (byte) 0);
            }
            reader.close();
            fis.close();
            if (ConstantsGlobal._LOG){
                // With an empty file Fw is empty, so this lookup throws when logging is on, and
                // control lands in the outer catch before any UI change.
                Log.d("fwloglast",Fw.get(Fw.size()-1));
            }
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setMax(Fw.size());
            progressBar.setProgress(0);
            lblmsg.setText(activity.getResources().getString(R.string.fwCancello_inviodatiScheda));
            lblinfo.setVisibility(View.VISIBLE);
            disable_btn();
            new Thread(new Runnable() {
                @Override
                public void run(){
                    //esito dell'aggiornamento: 0 = completato
                    int esito = 1;
                    // The flag stays true for the whole offline transfer. It is set back to false
                    // whenever the worker ends.
                    TabActivity.stop_richiesta_stato = true;
                    // Pause between status polls on the socket.
                    int attesa_ms = 2000;
                    String cmd;
                    String tag;
                    MGCmd cmd_conf = new MGCmd();
                    Gson g = new Gson();
                    MGCmd.MGBootL cmdMP = cmd_conf.new MGBootL();
                    cmdMP.command = "push_fw_scheda";
                    // tot_chunk carries the last chunk index, not the count: five chunks give
                    // tot_chunk 4 and num_chunk values 0 to 4.
                    cmdMP.tag = 1;
                    cmdMP.tot_chunk = Fw.size()-1;
                    try {
                        // tag is what sendStatoFW receives later. It turns to "0" on the last
                        // chunk, so polling after a non-empty transfer uses "0", while cmdMP.tag
                        // stays 1 on every chunk.
                        tag = "1";
                        for (int i = 0;i<Fw.size();i++) {
                            progress = i;
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressBar.setProgress(progress);
                                }
                            });
                            cmdMP.num_chunk = i;
                            cmdMP.chunk = Fw.get(i);
                            cmd = g.toJson(cmdMP);
                            if(i==Fw.size()-1){
                                tag="0";
                            }
                            // Chunks go strictly in order, each waiting for its reply. A null or
                            // empty reply aborts the whole transfer with no retry.
                            String response = MGMySocket.sendChunk(ip,porta,cmd);
                            if(response == null || response.isEmpty()){
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        lblinfo.setVisibility(View.GONE);
                                        Functions.sendToastError(activity,activity.getResources().getString(R.string.ko_fwCancello));
                                        lblmsg.setText(activity.getResources().getString(R.string.ko_fwCancello));

                                        enable_btn();
                                    }
                                });
                                TabActivity.stop_richiesta_stato = false;
                                return;
                            }
                        }
                        // After the last chunk the bar is rescaled to the file size in bytes, and
                        // the gateway's p values are plotted against that maximum.
                        MGCmd.BaseCmd cmd_onoff = cmd_conf.new BaseCmd();
                        cmd_onoff.command = "fw_state_scheda";
                        cmd_onoff.tag=1;
                        cmd = g.toJson(cmd_onoff);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setMax(tot_len);
                                progressBar.setProgress(0);
                                lblmsg.setText(activity.getResources().getString(R.string.fwCancello_inviodatiCancello));
                            }
                        });
                    }
                    catch (Exception e){
                        // An exception while sending ends the worker with no message, after
                        // releasing the flag and the chunk list.
                        TabActivity.stop_richiesta_stato = false;
                        Fw.clear();
                        return;
                    }
                    // Loops again only while the gateway reports STATO_AGG. Any other outcome
                    // falls through to the result block and ends the loop: STATO_FATTO, another
                    // state, or a null, empty or unparsable reply. A single missing reply
                    // therefore counts as failure here, unlike the five-try budget online.
                    while(true){
                        //faccio un delay di 2 secondi per non stressare il cancello
                        try {
                            Thread.sleep(attesa_ms);
                        } catch (Exception e){}
                        String response;
                        try {
                            response = MGMySocket.sendStatoFW(ip,porta,cmd,tag);
                        }
                        catch (Exception e){
                            // A socket exception leaves the loop directly, skipping the result
                            // handling below.
                            break;
                        }
                        if(response!=null && !response.isEmpty()){
                            try {
                                JSONObject object = new JSONObject(response);
                                int state = object.getInt("state");
                                if(state == Constants.STATO_AGG) {
                                    final int finalVal = object.getInt("p");
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            progressBar.setProgress(finalVal);
                                        }
                                    });
                                    continue;
                                }else if(state==Constants.STATO_FATTO){
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            progressBar.setProgress(progressBar.getMax());
                                        }
                                    });
                                    esito = 0;
                                }else {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            progressBar.setProgress(0);
                                        }
                                    });
                                }
                            }catch (Exception e){

                            }
                        }
                        // esito is 0 only after STATO_FATTO; in that case, as online,
                        // richiestaComando7(true) is posted to run ten seconds later.
                        try {
                            enable_btn();
                            if(esito != 0){
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        lblinfo.setVisibility(View.GONE);
                                        lblmsg.setText(activity.getResources().getString(R.string.ko_fwCancello));
                                    }
                                });
                                break;
                            }
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            activity.richiestaComando7(true);
                                        }
                                    }, 10000);
                                }
                            });
                            break;
                        }
                        catch (Exception e){
                            break;
                        }
                    }
                    TabActivity.stop_richiesta_stato = false;
                    Fw.clear();
                }
            }).start();

        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * This method and enable_btn post to the UI thread, so worker and timer threads can call them
     * directly.
     */
    public void disable_btn(){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                btfw.setEnabled(false);
            }
        });
    }

    public void enable_btn(){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                btfw.setEnabled(true);
            }
        });
    }

    private static final char[] HEX_ARRAY = "0123456789ABCDEF".toCharArray();
    /**
     * Encodes only the first len bytes, as two upper-case hex digits each, high nibble first.
     * Masking with 0xFF maps a negative byte into 0 to 255: byte -1 becomes 255, written FF, and
     * 0x1A is written 1A. A len of 0 yields an empty string, and len must not exceed bytes.length.
     */
    public String bytesToHex(byte[] bytes,int len) {
        char[] hexChars = new char[len * 2];
        for (int j = 0; j < len; j++) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = HEX_ARRAY[v >>> 4];
            hexChars[j * 2 + 1] = HEX_ARRAY[v & 0x0F];
        }
        return new String(hexChars);
    }



    /**
     * Resets the button label to the plain update text, posted to the UI thread so any thread may
     * call it.
     */
    public void changebtnFwTextToAgg() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                btfw.setText(activity.getResources().getString(R.string.bootloader_btn_aggiorna));
            }
        });
    }

    /**
     * The status, error and save hooks do nothing in this fragment, and saveData returns null.
     */
    @Override
    public void setValues(StatoMG statoMG) {

    }

    @Override
    public void error() {

    }

    @Override
    public void saveRes(String res) {

    }

    @Override
    public Conf_Menu saveData() {
        return null;
    }

    @Override
    public void setActivity(TabActivity activity) {
        this.activity=activity;
    }

    /**
     * The spinner is rebuilt from fws with the current cmd7 on every resume, so a setCmd7 call
     * shows up on the next resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        setFWsToShow(cmd7);
    }
}
