/*
 * Sends JSON commands to a device over TCP and turns its JSON replies into Cmd response objects.
 * Each command method fills a Cmd request object, serializes it with Gson and passes it to
 * sendAndReceive or sendAndReceiveOneTime. Those methods log the command with the pin masked, run
 * a MySocketReadAndWrite task on the AsyncTask thread pool and block until it finishes. The task
 * connects with connectWithSocket, writes with sendDataToSocket and reads until end of stream with
 * receiveDataFromSocket, reconnecting while the reply is still empty. A reply that is empty or
 * fails to parse gives null, and all state is static: getInfo needs initInstance to have created
 * pref, and tobindnet, when set, supplies the sockets.
 */
package it.gread.installer.mybeninca.Commands;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import mellebex.benincaInstaller.R;

import it.gread.installer.mybeninca.Utils.Constants;
import it.gread.installer.shell.Utils.ConstantsGlobal;
import it.gread.installer.shell.Utils.Logger;
import it.gread.installer.shell.Utils.SavePreferences;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Date;
import java.util.concurrent.ExecutionException;

import javax.net.SocketFactory;

import static it.gread.installer.shell.Utils.ConstantsGlobal._LOG;

/**
 * Has only static state; the private constructor and the instance field serve initInstance in
 * deciding whether to rebuild the shared context and preferences.
 */
public class MySocket {
    private static MySocket instance = null;
    /**
     * When non-null, every outgoing socket is created by this factory; connectWithSocket uses a
     * plain Socket while it is null or when creating a socket from it throws.
     */
    public static SocketFactory tobindnet = null;
    public static Context mcon;
    /**
     * Created by initInstance; getInfo writes through it, so it stays null until initInstance has
     * been called.
     */
    private static SavePreferences pref;
    static Logger logger;
    /**
     * Milliseconds, used both as the connect timeout in connectWithSocket and as the per-read
     * timeout in receiveDataFromSocket.
     */
    public static final int SOCKET_TIMEOUT = 1000;
    /**
     * Default number of connect-send-receive attempts per command; sendAndReceiveOneTime passes 1
     * instead.
     */
    public static final int SOCKET_TIMES = 6;

    /**
     * Chars per read call; a longer reply is still received whole, because reads repeat until end
     * of stream.
     */
    public static final int BUFFER_SIZE = 2*1024;

    /**
     * With all false, only the first call has an effect; with all true, the instance is rebuilt
     * and the stored context and preferences are replaced by ones built from con.
     */
    public static void initInstance(Context con, boolean all) {
        if(instance == null || all) {
            instance = new MySocket();
            mcon=con;
            pref = new SavePreferences(con, con.getString(R.string.PrefsName));
        }
    }
    private MySocket() {
    }

    /**
     * Reports whether ip:port accepts a TCP connection within SOCKET_TIMEOUT and closes it at
     * once. Any failure, such as an unresolvable host, a refused connect or a timed-out connect,
     * is logged and yields false; only the close in the finally block can still throw IOException.
     */
    public static boolean tryConnectWithSocket(String ip, int port) throws IOException {
        Socket socket = new Socket();
        boolean connected = false;
        try
        {
            InetAddress.getByName(ip);
            Logger.addRecordToLog(new Date().toString()+" - Try to connect by socket");
            // If this throws, socket still holds the unconnected Socket created above, and the
            // finally block closes it.
            socket = connectWithSocket(ip, port);
            Logger.addRecordToLog(new Date().toString()+" - CHECK IF IS CONNECTED");
            if(socket != null && socket.isConnected()) {
                connected = true;
                Logger.addRecordToLog(new Date().toString()+" - CONNECTED");
                socket.close();
            }
        }
        catch (Exception e)
        {
            connected = false;
            if(_LOG)Log.d("beninca - socket", e.toString());
            Logger.addRecordToLog(new Date().toString()+" - ERROR, "+ e.toString());
        } finally{
            if(socket!=null && !socket.isClosed()){
                socket.close();
            }
            Logger.addRecordToLog(new Date().toString()+" - socket chiusa");
            if(_LOG)Log.d("beninca - socket", "socket chiusa");
        }
        return connected;
    }

    /**
     * Either returns a socket connected to ip:port or throws; it never returns null or an
     * unconnected socket, because connect either succeeds or throws, e.g. SocketTimeoutException
     * after 1000 ms.
     */
    public static Socket connectWithSocket(String ip, int port) throws Exception{
        Socket socket = null;
        InetAddress serverAddr = InetAddress.getByName(ip);
        InetSocketAddress sockaddr = new InetSocketAddress(serverAddr, port);

        if(tobindnet != null) {
            try{
                socket = tobindnet.createSocket();
            }catch(Exception e){
                if(_LOG)Log.d("TAG", e.toString());
                socket= new Socket();
            }
        }
        else {
            socket = new Socket();
        }
        // Blocks for up to SOCKET_TIMEOUT; in MySocketReadAndWrite a refusal or a timeout thrown
        // here uses up one attempt.
        socket.connect(sockaddr,SOCKET_TIMEOUT);
        return socket;
    }

    /**
     * Does nothing for null or unconnected sockets and only logs close errors, so the retry loop
     * can call it without any checks.
     */
    public static void disconnectWithSocket(Socket socket) {
        if(socket != null && socket.isConnected()) {
            try {
                socket.close();
            }catch(IOException e){
                if(_LOG)Log.d("beninca", e.toString());
            }
        }
    }

    /**
     * Writes the text as is, with no line terminator, through a PrintWriter in the platform
     * default charset. The writer is flushed but not closed, because closing it would close the
     * socket before the reply is read. A null command is skipped, but socket itself must not be
     * null.
     */
    public static void sendDataToSocket(String dataToSend, Socket socket) throws IOException {
        if(dataToSend != null && socket.isConnected()) {
            PrintWriter output = new PrintWriter(socket.getOutputStream());
            output.write(dataToSend);
            output.flush();
        }
    }

    /**
     * Collects the whole reply by reading until the peer closes its output, when read returns -1.
     * If a single read waits longer than SOCKET_TIMEOUT, it throws SocketTimeoutException and the
     * chars gathered so far are lost. A reply therefore comes back only if the device closes the
     * connection after answering.
     */
    public static String receiveDataFromSocket(Socket socket) throws IOException {
        String res = "";
        char[] data = new char[BUFFER_SIZE];
        // Set before reading, so each read below blocks for at most 1000 ms.
        socket.setSoTimeout(SOCKET_TIMEOUT);
        BufferedReader input = new BufferedReader(new InputStreamReader(socket.getInputStream()));

        String temp = "";
        while(true)
        {
            data = new char[BUFFER_SIZE];
            int read = input.read(data, 0, BUFFER_SIZE);

            if(read == -1) //fine dello stream
            {
                break;
            }
            String str = new String(data);
            // Only the first read chars are kept; e.g. a 300-char chunk gives substring(0, 300),
            // and the rest of the 2048-char buffer is ignored.
            temp = str.substring(0, read);

            res = res + temp;
        }
        return res;
    }

    // Masks the pin value of a JSON command before it is written to the log
    private static String hidePin(String cmd) {
        if(cmd == null)
            return null;
        // Tolerates whitespace around the colon, e.g. {"pin" : "1234"} becomes {"pin":"****"}; a
        // pin written as a bare number without quotes is not matched.
        return cmd.replaceAll("\"pin\"\\s*:\\s*\"[^\"]*\"", "\"pin\":\"****\"");
    }

    // The ip argument is ignored: the command goes to Constants.ip / Constants.port
    public static String sendAndReceive(String cmd, String ip) {
        return sendAndReceive(cmd,Constants.ip, Constants.port);
    }

    /**
     * Blocks the calling thread on get() until the task has used all its attempts or got a reply;
     * with SOCKET_TIMES at 6, a device that refuses every connection is tried six times. Returns
     * the raw reply text, or an empty string when every attempt failed, the wait was interrupted
     * or the task threw.
     */
    public static String sendAndReceive(String cmd, String ip, int port) {
        String res = "";
        try {
            Logger.addRecordToLog(new Date().toString()+" - Comando socket verso ip "+ip+ ", porta " +port+" : "+hidePin(cmd));
            // Task arguments are positional strings (command, ip, port, attempt count) and match
            // the indices read in doInBackground.
            res = new MySocketReadAndWrite().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, cmd, ip, "" + port, SOCKET_TIMES+"").get();
            Logger.addRecordToLog(new Date().toString()+" - risposta al comando "+hidePin(cmd)+" : "+res);
        } catch(InterruptedException e) {if(_LOG)Log.d("beninca", e.toString());
        } catch(ExecutionException e) {if(_LOG)Log.d("beninca", e.toString());}
        return res;
    }

    /**
     * Same as sendAndReceive but with a single attempt, so a failed connect or read returns an
     * empty string after one try instead of six; its exception logging is not gated by _LOG.
     */
    public static String sendAndReceiveOneTime(String cmd, String ip, int port) {
        String res = "";
        try {
            Logger.addRecordToLog(new Date().toString()+" - Comando socket verso ip "+ip+ ", porta " +port+" : "+hidePin(cmd));
            res = new MySocketReadAndWrite().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, cmd, ip, "" + port, "1").get();
            Logger.addRecordToLog(new Date().toString()+" - risposta al comando "+hidePin(cmd)+" : "+res);
        } catch(InterruptedException e) {Log.d("beninca", e.toString());
        } catch(ExecutionException e) {Log.d("beninca", e.toString());}
        return res;
    }

    /**
     * Sends info and returns the parsed reply, or null when the reply is empty or not valid JSON.
     * The request always carries an empty pin, and the pin argument is not read. When the reported
     * state is anything other than 2, the value saved under the key serial + "PIN" is cleared,
     * e.g. serial AB12 gives the key AB12PIN; this needs pref from initInstance.
     */
    public static Cmd.RInfo getInfo(String serial, int userId, String pin, String ip, int port){
        String jsonresponse = "";
        Cmd.RInfo cinfo = null;
        Gson gson = new Gson();
        Cmd c = new Cmd();

        Cmd.BaseRequestCommand r = c.new BaseRequestCommand();
        r.command = "info";
        r.userID = userId;
        r.pin = "";

        jsonresponse = MySocket.sendAndReceive(gson.toJson(r), ip, port);

        if(!jsonresponse.equals("")) {
            try {
                Cmd.RInfo parsed = gson.fromJson(jsonresponse, Cmd.RInfo.class);
                if(parsed.state != 2) {
                    pref.save(serial+"PIN", "");
                }
                cinfo = parsed;
            } catch (IllegalStateException e) {//E.g. Response is not JSON
                //Response is not JSON
            } catch (JsonSyntaxException e) {

            }
        }
        return cinfo;
    }

    /**
     * Sends check_pin with the given pin to ip:port and returns the parsed reply, or null on an
     * empty or unparsable reply; checkPin reads its result field.
     */
    public static Cmd.BaseResponseCommand checkPinCmd(String pin, String ip, int port, int userId) {
        String jsonresponse = "";
        Cmd.BaseResponseCommand cinfo = null;
        Gson gson = new Gson();
        Cmd c = new Cmd();

        Cmd.CheckPin r = c.new CheckPin();
        r.command = "check_pin";
        r.userID = ConstantsGlobal.userId;
        r.pin = pin;
        r.userID = userId;

        jsonresponse = MySocket.sendAndReceive(gson.toJson(r), ip, port);

        if(!jsonresponse.equals("")) {
            try {
                cinfo = gson.fromJson(jsonresponse, Cmd.BaseResponseCommand.class);
            } catch (IllegalStateException e) {//E.g. Response is not JSON
                //Response is not JSON
            } catch (JsonSyntaxException e) {

            }
        }
        return cinfo;
    }


    /**
     * Goes through the two-argument sendAndReceive with the default six attempts; an empty or
     * non-JSON reply gives null.
     */
    public static Cmd.RListDev getListDevice(String ip, int userId, String pin) {
        Cmd.RListDev ldv = null;
        Gson gson = new Gson();
        Cmd c = new Cmd();

        Cmd.BaseRequestCommand ldr = c.new BaseRequestCommand();
        ldr.command = "list_dev";
        ldr.userID = userId;
        ldr.pin = pin;

        String res = MySocket.sendAndReceive(gson.toJson(ldr), ip);
        if(res != null && !res.equals("")){
            try{
                ldv = gson.fromJson(res, Cmd.RListDev.class);
            }catch (IllegalStateException e) {//E.g. Response is not JSON
            }catch (JsonSyntaxException e) {
            }
        }
        return ldv;
    }

    /**
     * Unlike most commands here, get_states goes to the given ip and port with a single attempt
     * through sendAndReceiveOneTime, so a poll that gets no answer fails after one try and returns
     * null.
     */
    public static Cmd.RGetStateDev getStatesDev(int userId, String pin, String ip, int port) {
        Cmd.RGetStateDev rgs = null;
        Gson gson = new Gson();
        Cmd c = new Cmd();

        Cmd.GetStatesDev gsr = c.new GetStatesDev();
        gsr.command = "get_states";
        gsr.userID = userId;
        gsr.pin = pin;

        String res = MySocket.sendAndReceiveOneTime(gson.toJson(gsr), ip, port);

        if(res != null && !res.equals("")) {
            try{
                rgs = gson.fromJson(res, Cmd.RGetStateDev.class);
            }catch (IllegalStateException e) {//E.g. Response is not JSON
            }catch (JsonSyntaxException e) {
            }
        }
        return rgs;
    }

    /**
     * Requests one device; devId is sent as idDevice in the get_dev request.
     */
    public static Cmd.RDevice getSingleDevice(String ip, int userId, String pin, int devId) {
        Cmd.RDevice rd = null;
        Gson gson = new Gson();
        Cmd c = new Cmd();

        Cmd.GetDev getDev = c.new GetDev();
        getDev.command = "get_dev";
        getDev.userID = userId;
        getDev.pin = pin;
        getDev.idDevice = devId;

        String jsonresponse = MySocket.sendAndReceive(gson.toJson(getDev), ip);
        if(!jsonresponse.equals("")) {
            try {
                rd = gson.fromJson(jsonresponse, Cmd.RDevice.class);
            } catch (IllegalStateException e) {//E.g. Response is not JSON
                //Response is not JSON
            } catch (JsonSyntaxException e) {

            }
        }
        return rd;
    }

    /**
     * Sends delete_dev for devId and returns the parsed reply, or null when nothing parsable came
     * back.
     */
    public static Cmd.BaseResponseCommand deleteDev(String ip,         int userId, String pin,int devId) {
        Cmd.BaseResponseCommand r = null;
        Gson gson = new Gson();
        Cmd c = new Cmd();

        Cmd.DeleteDev deleteDev = c.new DeleteDev();
        deleteDev.command = "delete_dev";
        deleteDev.userID = userId;
        deleteDev.pin = pin;
        deleteDev.idDevice = devId;

        String jsonresponse = MySocket.sendAndReceive(gson.toJson(deleteDev), ip);
        if(!jsonresponse.equals("")) {
            try {
                r = gson.fromJson(jsonresponse, Cmd.BaseResponseCommand.class);
            } catch (IllegalStateException e) {//E.g. Response is not JSON
                //Response is not JSON
            } catch (JsonSyntaxException e) {

            }
        }
        return r;
    }

    /**
     * Sends move for devId, with dir passed unchanged as direction.
     */
    public static Cmd.BaseResponseCommand moveDev(String ip, int userId, String pin, int devId, int dir) {
        Cmd.BaseResponseCommand r = null;
        Gson gson = new Gson();
        Cmd c = new Cmd();

        Cmd.Move move = c.new Move();
        move.command = "move";
        move.userID = userId;
        move.pin = pin;
        move.idDevice = devId;
        move.direction = dir;

        String jsonresponse = MySocket.sendAndReceive(gson.toJson(move), ip);
        if(!jsonresponse.equals("")) {
            try {
                r = gson.fromJson(jsonresponse, Cmd.BaseResponseCommand.class);
            } catch (IllegalStateException e) {//E.g. Response is not JSON
                //Response is not JSON
            } catch (JsonSyntaxException e) {

            }
        }
        return r;
    }
    /**
     * Starts acc_433: serial is sent as serialeDev, time is sent as is, and dir is written into
     * the type field.
     */
    public static Cmd.BaseResponseCommand accoppia433(String ip, int userId, String pin, int serial, int time, int dir) {
        Cmd.BaseResponseCommand r = null;
        Gson gson = new Gson();
        Cmd c = new Cmd();

        Cmd.StartAccoppiamento433 start = c.new StartAccoppiamento433();
        start.command = "acc_433";
        start.userID = userId;
        start.pin = pin;
        start.serialeDev = serial;
        start.time = time;
        start.type = dir;

        String jsonresponse = MySocket.sendAndReceive(gson.toJson(start), ip);
        if(!jsonresponse.equals("")) {
            try {
                r = gson.fromJson(jsonresponse, Cmd.BaseResponseCommand.class);
            } catch (IllegalStateException e) {//E.g. Response is not JSON
                //Response is not JSON
            } catch (JsonSyntaxException e) {

            }
        }
        return r;
    }

    /**
     * Sends test_433 for the device with serial serialDevice and the given type.
     */
    public static Cmd.BaseResponseCommand test433(String ip, int userId, String pin, int serialDevice, int type) {
        Cmd.BaseResponseCommand r = null;
        Gson gson = new Gson();
        Cmd c = new Cmd();

        Cmd.Test433 test433 = c.new Test433();
        test433.command = "test_433";
        test433.userID = userId;
        test433.pin = pin;
        test433.type = type;
        test433.serialeDev = serialDevice;

        String jsonresponse = MySocket.sendAndReceive(gson.toJson(test433), ip);
        if(!jsonresponse.equals("")) {
            try {
                r = gson.fromJson(jsonresponse, Cmd.BaseResponseCommand.class);
            } catch (IllegalStateException e) {//E.g. Response is not JSON
                //Response is not JSON
            } catch (JsonSyntaxException e) {

            }
        }
        return r;
    }

    /**
     * Sends save_433; chNum is written into idDevice, and the other arguments go to fields of the
     * same name.
     */
    public static Cmd.RSave433 save433(String ip, int userId, String pin, int serialDevice, String name, int type, int category, int chNum) {
        Cmd.RSave433 r = null;
        Gson gson = new Gson();
        Cmd c = new Cmd();

        Cmd.Save433 save433 = c.new Save433();
        save433.command = "save_433";
        save433.userID = userId;
        save433.pin = pin;
        save433.serialDevice = serialDevice;
        save433.name = name;
        save433.category = category;
        save433.type = type;
        save433.idDevice = chNum;

        String jsonresponse = MySocket.sendAndReceive(gson.toJson(save433), ip);
        if(!jsonresponse.equals("")) {
            try {
                r = gson.fromJson(jsonresponse, Cmd.RSave433.class);
            } catch (IllegalStateException e) {//E.g. Response is not JSON
                //Response is not JSON
            } catch (JsonSyntaxException e) {

            }
        }
        return r;
    }

    /**
     * Sends get_433ch_used; returns the parsed RGet433ChUsed, or null.
     */
    public static Cmd.RGet433ChUsed getChannelUsed(String ip, int userId, String pin) {
        Cmd.RGet433ChUsed r = null;
        Gson gson = new Gson();
        Cmd c = new Cmd();

        Cmd.Get433ChUsed get433ChUsed = c.new Get433ChUsed();
        get433ChUsed.command = "get_433ch_used";
        get433ChUsed.userID = userId;
        get433ChUsed.pin = pin;

        String jsonresponse = MySocket.sendAndReceive(gson.toJson(get433ChUsed), ip);
        if(!jsonresponse.equals("")) {
            try {
                r = gson.fromJson(jsonresponse, Cmd.RGet433ChUsed.class);
            } catch (IllegalStateException e) {//E.g. Response is not JSON
                //Response is not JSON
            } catch (JsonSyntaxException e) {

            }
        }
        return r;
    }

    /**
     * Both branches send the command acc_868; is485 selects the StartAccopiamento485 request,
     * which adds wired = 1, and otherwise the plain 868 request is used.
     */
    public static Cmd.RAcc868 accoppia868(String ip, int userId, String pin, boolean is485){
        Cmd.RAcc868 r = null;
        Gson gson = new Gson();
        Cmd c = new Cmd();
        String cmd;

        if(is485) {
            Cmd.StartAccopiamento485 start = c.new StartAccopiamento485();
            start.command = "acc_868";
            start.userID = userId;
            start.pin = pin;
            start.wired = 1;
            cmd = gson.toJson(start);
        } else {
            Cmd.StartAccoppiamento868 start = c.new StartAccoppiamento868();
            start.command = "acc_868";
            start.userID = userId;
            start.pin = pin;
            cmd = gson.toJson(start);
        }

        String jsonresponse = MySocket.sendAndReceive(cmd, ip);
        if(!jsonresponse.equals("")) {
            try {
                r = gson.fromJson(jsonresponse, Cmd.RAcc868.class);
            } catch (IllegalStateException e) {//E.g. Response is not JSON
                //Response is not JSON
            } catch (JsonSyntaxException e) {
            }
        }
        return r;
    }


    /**
     * Sends get_disc_868 and parses the reply into RGetDisc868, or returns null.
     */
    public static Cmd.RGetDisc868 requireServDev(String ip, int userId, String pin){
        Cmd.RGetDisc868 r = null;
        Gson gson = new Gson();
        Cmd c = new Cmd();

        Cmd.GetDisc868 disc868 = c.new GetDisc868();
        disc868.command = "get_disc_868";
        disc868.userID = userId;
        disc868.pin = pin;

        String jsonresponse = MySocket.sendAndReceive(gson.toJson(disc868), ip);
        if(!jsonresponse.equals("")) {
            try {
                r = gson.fromJson(jsonresponse, Cmd.RGetDisc868.class);
            } catch (IllegalStateException e) {//E.g. Response is not JSON
                //Response is not JSON
            } catch (JsonSyntaxException e) {
            }
        }
        return r;
    }

    /**
     * Splits like accoppia868: both forms send test_868 with serial, type, time and channel, and
     * the 485 form also sends wired = 1. serialeDev is a long here, unlike the int serial used by
     * the 433 calls.
     */
    public static Cmd.BaseResponseCommand test868(String ip, int userId, String pin, long serialeDev, int type, int time, int channel, boolean is485) {
        Cmd.BaseResponseCommand r = null;
        Gson gson = new Gson();
        Cmd c = new Cmd();
        String cmd;

        if(is485) {
            Cmd.Test485 test485 = c.new Test485();
            test485.command = "test_868";
            test485.userID = userId;
            test485.pin = pin;
            test485.serialDevice = serialeDev;
            test485.type = type;
            test485.time = time;
            test485.channel = channel;
            test485.wired = 1;
            cmd = gson.toJson(test485);
        } else {
            Cmd.Test868 test868 = c.new Test868();
            test868.command = "test_868";
            test868.userID = userId;
            test868.pin = pin;
            test868.serialDevice = serialeDev;
            test868.type = type;
            test868.time = time;
            test868.channel = channel;
            cmd = gson.toJson(test868);
        }

        String jsonresponse = MySocket.sendAndReceive(cmd, ip);
        if(!jsonresponse.equals("")) {
            try {
                r = gson.fromJson(jsonresponse, Cmd.BaseResponseCommand.class);
            } catch (IllegalStateException e) {//E.g. Response is not JSON
                //Response is not JSON
            } catch (JsonSyntaxException e) {

            }
        }
        return r;
    }

    /**
     * Saves both channels of one device in one request; null or empty names are sent as empty
     * strings.
     */
    public static Cmd.RSave868 save868(String ip, int userId, String pin, long serialDevice, String n1, String n2, int t1, int t2, int time1, int time2,  int cat1, int cat2, int ch1, int ch2) {
        Cmd.RSave868 r = null;
        Gson gson = new Gson();
        Cmd c = new Cmd();

        Cmd.Save868 save868 = c.new Save868();
        // Switches to save_local when ch1 is 50 or ch2 is 51, the idDevice values testLocal uses
        // for channels 1 and 2. E.g. ch1 = 50 with ch2 = 7 gives save_local; ch1 = 3 with ch2 = 4
        // gives save_868; ch1 = 51 with ch2 = 4 gives save_868, since only ch1 is compared with
        // 50.
        save868.command = (ch1 == 50 || ch2 == 51) ? "save_local" : "save_868";
        save868.userID = userId;
        save868.pin = pin;
        save868.serialDevice = serialDevice;
        save868.nameC1= (n1!=null && !n1.isEmpty()) ? n1 : "";
        save868.typeC1= t1;
        save868.timeC1 = time1;
        save868.catC1 = cat1;
        save868.idDeviceC1 = ch1;

        save868.nameC2= (n2!=null && !n2.isEmpty()) ? n2 : "";
        save868.typeC2 = t2;
        save868.timeC2 = time2;
        save868.catC2 = cat2;
        save868.idDeviceC2 = ch2;

        String jsonresponse = MySocket.sendAndReceive(gson.toJson(save868), ip);
        if(!jsonresponse.equals("")) {
            try {
                r = gson.fromJson(jsonresponse, Cmd.RSave868.class);
            } catch (IllegalStateException e) {//E.g. Response is not JSON
                //Response is not JSON
            } catch (JsonSyntaxException e) {

            }
        }
        return r;
    }

    /**
     * Saves one channel. n = 1 fills the C1 fields of Save868_1 and n = 2 fills the C2 fields of
     * Save868_2, both from the same name1, type1, time1, cat1 and ch arguments. name1 is sent as
     * given, without the empty-string substitution that save868 applies.
     */
    public static Cmd.RSave868 save868_single(String ip,int n, int userId, String pin, long serialDevice, String name1, int type1, int time1, int cat1, int ch) {
        Cmd.RSave868 r = null;
        Gson gson = new Gson();
        Cmd c = new Cmd();
        String cmd = null;

        if(n==1){
            Cmd.Save868_1 save868 = c.new Save868_1();
            // Here the single ch is compared with both 50 and 51, e.g. ch = 51 gives save_local in
            // either slot.
            save868.command = (ch == 50 || ch == 51) ? "save_local" : "save_868";
            save868.userID = userId;
            save868.pin = pin;
            save868.serialDevice = serialDevice;
            save868.nameC1= name1;
            save868.typeC1= type1;
            save868.timeC1 = time1;
            save868.catC1 = cat1;
            save868.idDeviceC1 = ch;
            cmd = gson.toJson(save868);
        }
        else if(n==2){
            Cmd.Save868_2 save868 = c.new Save868_2();
            save868.command = (ch == 50 || ch == 51) ? "save_local" : "save_868";
            save868.userID = userId;
            save868.pin = pin;
            save868.serialDevice = serialDevice;
            save868.nameC2= name1;
            save868.typeC2= type1;
            save868.timeC2 = time1;
            save868.catC2 = cat1;
            save868.idDeviceC2 = ch;
            cmd = gson.toJson(save868);
        }

        String jsonresponse = MySocket.sendAndReceive(cmd, ip);
        if(!jsonresponse.equals("")) {
            try {
                r = gson.fromJson(jsonresponse, Cmd.RSave868.class);
            } catch (IllegalStateException e) {//E.g. Response is not JSON
                //Response is not JSON
            } catch (JsonSyntaxException e) {

            }
        }
        return r;
    }

    /**
     * Tests a local channel: ch 1 is sent with idDevice 50 and any other value with idDevice 51,
     * e.g. ch = 2 gives 51. ch itself is also sent as channel.
     */
    public static Cmd.BaseResponseCommand testLocal(String ip, int userId, String pin, int type, int time, int ch) {
        Cmd.BaseResponseCommand r = null;
        Gson gson = new Gson();
        Cmd c = new Cmd();

        Cmd.TestLocal test = c.new TestLocal();
        test.command = "test_local";
        test.userID = userId;
        test.pin = pin;
        test.idDevice = (ch==1) ? 50 : 51;
        test.type = type;
        test.time = time;
        test.channel = ch;

        String jsonresponse = MySocket.sendAndReceive(gson.toJson(test), ip);
        if(!jsonresponse.equals("")) {
            try {
                r = gson.fromJson(jsonresponse, Cmd.BaseResponseCommand.class);
            } catch (IllegalStateException e) {//E.g. Response is not JSON
                //Response is not JSON
            } catch (JsonSyntaxException e) {

            }
        }
        return r;
    }

    /**
     * Works like save868 but always uses save_local and sends no serial; null or empty names
     * become empty strings.
     */
    public static Cmd.RSaveLocal saveLocal(String ip, int userId, String pin, String n1, String n2, int t1, int t2, int time1, int time2, int cat1, int cat2, int ch1, int ch2) {
        Cmd.RSaveLocal r = null;
        Gson gson = new Gson();
        Cmd c = new Cmd();

        Cmd.SaveLocal save868 = c.new SaveLocal();
        save868.command = "save_local";
        save868.userID = userId;
        save868.pin = pin;

        save868.nameC1= (n1!=null && !n1.isEmpty()) ? n1 : "";
        save868.typeC1= t1;
        save868.timeC1 = time1;
        save868.catC1 = cat1;
        save868.idDeviceC1 = ch1;

        save868.nameC2= (n2!=null && !n2.isEmpty()) ? n2 : "";
        save868.typeC2 = t2;
        save868.timeC2 = time2;
        save868.catC2 = cat2;
        save868.idDeviceC2 = ch2;

        String jsonresponse = MySocket.sendAndReceive(gson.toJson(save868), ip);
        if(!jsonresponse.equals("")) {
            try {
                r = gson.fromJson(jsonresponse, Cmd.RSaveLocal.class);
            } catch (IllegalStateException e) {//E.g. Response is not JSON
                //Response is not JSON
            } catch (JsonSyntaxException e) {

            }
        }
        return r;
    }

    /**
     * Single-slot form of saveLocal: n = 1 writes the C1 fields and n = 2 writes the C2 fields,
     * always with save_local.
     */
    public static Cmd.RSaveLocal saveLocal_single(String ip,int n, int userId, String pin, String name1, int type1, int time1, int cat1, int ch1) {
        Cmd.RSaveLocal r = null;
        Gson gson = new Gson();
        Cmd c = new Cmd();
        String cmd = null;

        if(n==1){
            Cmd.SaveLocal_1 save868 = c.new SaveLocal_1();
            save868.command = "save_local";
            save868.userID = userId;
            save868.pin = pin;
            save868.nameC1= name1;
            save868.typeC1= type1;
            save868.timeC1 = time1;
            save868.catC1 = cat1;
            save868.idDeviceC1 = ch1;
            cmd = gson.toJson(save868);
        }
        else if(n==2){
            Cmd.SaveLocal_2 save868 = c.new SaveLocal_2();
            save868.command = "save_local";
            save868.userID = userId;
            save868.pin = pin;
            save868.nameC2= name1;
            save868.typeC2= type1;
            save868.timeC2 = time1;
            save868.catC2 = cat1;
            save868.idDeviceC2 = ch1;
            cmd = gson.toJson(save868);
        }

        String jsonresponse = MySocket.sendAndReceive(cmd, ip);
        if(!jsonresponse.equals("")) {
            try {
                r = gson.fromJson(jsonresponse, Cmd.RSaveLocal.class);
            } catch (IllegalStateException e) {//E.g. Response is not JSON
                //Response is not JSON
            } catch (JsonSyntaxException e) {

            }
        }
        return r;
    }

    /**
     * Returns the result field of the check_pin reply, or 0 when no reply was parsed or an
     * exception was caught. Its parameter order differs from checkPinCmd, which takes pin first
     * and userId last.
     */
    public static Integer checkPin(int userId, String pin, String ip, int port) {
        try {
            Log.e("SOCKET", "CHECK PIN");
            Cmd.BaseResponseCommand resp = checkPinCmd(pin, ip, port, userId);
            if(resp != null)
                return resp.result;
        } catch (Exception e) {
            Log.d("beninca",e.toString());
        }
        return 0;
    }


    /**
     * Runs the blocking network exchange on an executor thread. It takes four strings (command,
     * ip, port, attempt count) and returns the first non-empty reply, or an empty string once the
     * attempts run out.
     */
    static class MySocketReadAndWrite extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... cmd) {
            String response = "";
            int socketTimes = SOCKET_TIMES;
            try {
                // A missing or non-numeric count falls back to SOCKET_TIMES; a count of 0 or less
                // skips the loop and returns an empty string.
                socketTimes = Integer.valueOf(cmd[3]);
            } catch(Exception e) {}
            Socket socket = null;
            // An attempt is repeated when connect, send or receive throws. It is also repeated
            // when the device closes the connection without sending anything, because that leaves
            // response empty.
            while(response.equals("") && socketTimes>0) {
                socketTimes--;
                try {
                    // Each attempt closes the previous socket and opens a new connection.
                    disconnectWithSocket(socket);
                    socket = null;
                    // A non-numeric port makes parseInt throw; this is caught below and uses up
                    // one attempt, like a failed connect.
                    socket = connectWithSocket(cmd[1], Integer.parseInt(cmd[2]));
                    if(socket != null && socket.isConnected()) {
                        sendDataToSocket(cmd[0], socket);
                        response = receiveDataFromSocket(socket);
                        logger.addRecordToLog(new Date().toString() + " - SOCKET, #### READ: " + response);
                    }
                } catch(Exception e) {
                    // Resets the reply so the loop condition sees it as empty and tries again
                    // while attempts remain.
                    response = "";
                }
            }
            // Closes the last socket, whether the loop ended with a reply or ran out of attempts.
            disconnectWithSocket(socket);
            return response;
        }
    }

}
