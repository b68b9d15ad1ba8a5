package it.gread.installer.mybeninca.Commands;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import mellebex.benincaInstaller.R;

import it.gread.installer.mybeninca.Activity.MiniGW.TabActivity;
import it.gread.installer.mybeninca.Utils.Constants;
import it.gread.installer.shell.Utils.ConstantsGlobal;
import it.gread.installer.shell.Utils.Functions;
import it.gread.installer.shell.Utils.Logger;
import it.gread.installer.shell.Utils.SavePreferences;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Date;
import java.util.concurrent.ExecutionException;

import javax.net.SocketFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class MGMySocket {
    /************************************************************************************************************************************************
     * Socket communication
     **********************************************************************************************************************************************/

    public static String ip = "192.168.4.1";
    /**
     * Port for the shared connection; together with ip it is where the reader thread reconnects
     * after a read failure, and where the helpers that ignore their own host arguments send.
     */
    public static int porta = 1234;
    /**
     * Size of the shared read buffer used by getdata and of the single read in
     * receiveDataFromSocket; a longer frame simply arrives over several reads and is joined in
     * message.
     */
    public static final int BUFFER_SIZE = 2048;
    /**
     * Short timeout in milliseconds, used both for connecting and for how long a request waits for
     * its reply.
     */
    public static final int SOCKET_TIMEOUT = 6000;
    /**
     * Long timeout in milliseconds, chosen when a request passes "2" as its timeout flag.
     */
    public static final int SOCKET_TIMEOUT_LONG = 60000;
    /**
     * Number of attempts a request gets while isbootloader is set; otherwise it gets exactly one.
     */
    public static final int SOCKET_TIMES = 6;
    public static MGCmd.ConfigHub configurationsHub;
    public static MGCmd.ConfigMgw configurationsMgw;
    /**
     * Activity that receives pushed status frames from the reader thread; they are handed on only
     * while it is a TabActivity.
     */
    public static Activity mcon;

    /**
     * When set, sockets are created through this factory; if creation fails, a plain Socket is
     * used instead.
     */
    public static SocketFactory tobindnet;
    /**
     * Set by sendChunk so that the next request may retry up to SOCKET_TIMES times;
     * MySocketReadAndWrite clears it when that request ends.
     */
    public static boolean isbootloader;
    public static Thread threadGetData;
    /**
     * Running count of characters written by sendDataToSocket, terminators included; nothing here
     * resets it.
     */
    public static long senttest;

    /**
     * Only tested for null in initInstance to decide whether setup runs again.
     */
    private static MGMySocket instance;
    /**
     * The single connection shared by every request and by the reader thread; it is null whenever
     * disconnected.
     */
    static Socket socket;
    static OutputStreamWriter out;
    static DataInputStream inputStream;
    static BufferedReader in;
    /**
     * Hand-off from the reader thread to the waiting request; volatile so the waiting loop sees
     * the reader's write.
     */
    static volatile String stringresponse;
    /**
     * Last enable value passed to streamStatus; when it is 1, the reader's recovery re-sends
     * stream_status instead of only reconnecting.
     */
    static int streaming_stato = 0;
    static byte[] buffer;
    static ByteArrayOutputStream byteArrayOutputStream;
    static OutputStream mOutputStream;
    /**
     * True while a request holds the connection; it is read and written only under the MGMySocket
     * class monitor.
     */
    static boolean writing;
    /**
     * Received text not yet split into frames; it is kept across reads so that a frame cut between
     * two reads gets joined.
     */
    static StringBuffer message;
    static String touse;
    static JSONObject jsonb;
    private static SavePreferences pref;
    static Logger logger;
    static boolean threadrunning;
    /**
     * Set by disconnectWithSocket and cleared by connectWithSocket; the reader skips recovery
     * while it is true, so a deliberate close is not followed by a reconnect.
     */
    static boolean closingsock;
    /**
     * Allows one recovery per run of failures; any successful read clears it, so a second failure
     * before new data arrives is not recovered.
     */
    static boolean retried;

    static {
        // Allocated once and filled only by the reader thread.
        buffer = new byte[BUFFER_SIZE];
    }

    /**
     * Setup runs on the first call, or on any call with tmpistance true; a later call with false
     * leaves mcon, pref and isbootloader as they were.
     */
    public static void initInstance(Activity context, boolean tmpistance) {
        if (instance == null || tmpistance) {
            instance = new MGMySocket();
            mcon = context;
            pref = new SavePreferences(mcon, mcon.getString(R.string.PrefsName));
            isbootloader = false;
        }

    }

    /**
     * Replaces the activity that gets pushed frames without repeating the setup in initInstance.
     */
    public static void setActivity(Activity a) {
        mcon = a;
    }

    /**
     * Any existing connection is dropped first, and failures while closing it are ignored. Name
     * lookup and connect both block, and connect throws if the link is not up within 60 s
     * (istimedout) or 6 s. The reader thread is not started here; callers start it with getdata.
     */
    public static void connectWithSocket(String host, int port, boolean istimedout) throws Exception {
        try {
            disconnectWithSocket();
        } catch (Exception e) {

        }
        // Must come after the disconnect, which sets it to true; left true, it would stop the
        // reader from recovering after a later failure.
        closingsock = false;
        InetAddress serverAddr = InetAddress.getByName(host);
        InetSocketAddress sockaddr = new InetSocketAddress(serverAddr, port);
        // A failure to create a socket from the factory falls back to a plain Socket, so a
        // connection is still tried.
        if (tobindnet != null) {
            try {
                socket = tobindnet.createSocket();
            } catch (Exception e) {
                if (ConstantsGlobal._LOG) Log.d("TAG", e.toString());
                socket = new Socket();
            }
        } else socket = new Socket();
        // TCP_NODELAY sends each short command frame at once instead of holding it back to batch
        // with later data.
        socket.setKeepAlive(true);
        socket.setTcpNoDelay(true);
        socket.connect(sockaddr, istimedout ? SOCKET_TIMEOUT_LONG : SOCKET_TIMEOUT);
    }

    /**
     * With no reader yet, the NullPointerException is swallowed. The reader loop never checks the
     * interrupt flag, and a blocking socket read is not ended by interrupt, so an old reader runs
     * on until its read fails or reaches end of stream.
     */
    public static void interruptGetData() {
        try {
            threadGetData.interrupt();
            threadGetData = null;
        } catch (Exception e) {

        }
    }

    /**
     * Starts a fresh reader thread for the current socket after interrupting the previous one, and
     * returns at once.
     */
    public static void getdata() {
        interruptGetData();
        threadGetData = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // With no socket, the thread ends at once without setting threadrunning.
                    if (socket == null) return;
                    threadrunning = true;
                    // Reuses an input stream already opened for this socket; disconnectWithSocket
                    // nulls it, so a new connection gets a new one.
                    if (inputStream == null)
                        inputStream = new DataInputStream(socket.getInputStream());
                    message = new StringBuffer("");
                    while (true) {
                        try {
                            // Socket.isConnected stays true after a successful connect even once
                            // the socket is closed, so this check ends the loop only when the
                            // shared socket has been set to null.
                            if (socket != null && socket.isConnected()) {
                            } else {
                                threadrunning = false;
                                break;
                            }
                        } catch (Exception e) {
                            break;
                        }
                        try {
                            int write_byte;
                            // Blocks until data arrives; connectWithSocket sets no read timeout,
                            // so an idle connection keeps this thread waiting.
                            write_byte = inputStream.read(buffer, 0, BUFFER_SIZE);

                            // End of stream means the peer closed, so the shared socket is dropped
                            // and the thread ends; the next request reconnects.
                            if (write_byte == -1) {
                                disconnectWithSocket();
                                threadrunning = false;
                                break;
                            }
                            if (write_byte != -1) {
                                retried = false;
                                // Bytes are decoded with the platform default charset and appended
                                // to the text still waiting for its terminator.
                                message.append(new String(buffer, 0, write_byte));
                                if (ConstantsGlobal._LOG)
                                    Log.d("SOCKET", "RECEIVED" + message);
                                // A terminator at the very start, left over when the last frame
                                // was followed by an extra NUL, is dropped; only one is removed
                                // per read.
                                if (message.indexOf("\0") == 0) {
                                    message.deleteCharAt(0);
                                }
                                // Example: message {"a":1}\0{"b" gives touse {"a":1}, and message
                                // keeps {"b" until the rest arrives; when the terminator is the
                                // last character, message is simply emptied.
                                if (message.indexOf("\0") > 0) {
                                    try {
                                        while (message.indexOf("\0") > 0) {
                                            touse = message.substring(0, message.indexOf("\0"));
                                            if (message.indexOf("\0") == message.length() - 1) {
                                                message = new StringBuffer("");
                                            } else {
                                                message = new StringBuffer(message.substring(message.indexOf("\0") + 1));
                                            }
                                            if (ConstantsGlobal._LOG)
                                                Log.d("SOCKET", "TO USE " + touse);
                                            try {
                                                // Text that is not a JSON object is skipped; message
                                                // has already been trimmed, so the loop moves on to
                                                // the next frame.
                                                jsonb = new JSONObject(touse);
                                            } catch (JSONException je) {
                                                continue;
                                            }
                                            // Frames with tag 0 are pushed status updates and go
                                            // straight to the activity when it is a TabActivity
                                            // (dropped while another screen is in front). Any other
                                            // frame is taken as the reply that MySocketReadAndWrite
                                            // is polling for.
                                            if (jsonb.has("tag") && jsonb.getInt("tag") == 0) {
                                                if (mcon instanceof TabActivity)
                                                    ((TabActivity) mcon).parseGetStato(touse);
                                            } else {
                                                // Only the latest non-push frame is kept; frames are
                                                // not matched to requests by tag.
                                                stringresponse = touse;
                                            }
                                        }
                                    } catch (Exception e) {
                                    }

                                }
                            }
                        } catch (Exception e) {
                            if (ConstantsGlobal._LOG)
                                Log.d("SOCKET", e.toString());
                            // Recovery happens only when the close was not deliberate and nothing
                            // has been recovered since the last successful read.
                            if (!closingsock && !retried) {
                                disconnectWithSocket();
                                retried = true;
                                // With streaming on, streamStatus re-sends stream_status through
                                // sendAndReceive, which opens the connection and starts a new
                                // reader through getdata. Otherwise the connection is reopened
                                // here, and this thread keeps reading from it.
                                if (streaming_stato == 1) {
                                    streamStatus(ip, porta, 1);
                                } else {
                                    connectWithSocket(ip, porta, false);
                                    // The disconnect inside connectWithSocket nulled inputStream,
                                    // so a stream for the new socket must be opened before the
                                    // loop reads again.
                                    inputStream = new DataInputStream(socket.getInputStream());
                                }
                            }
                        }
                    }
                } catch (Exception e) {

                }
            }

            ;
        });
        try {
            threadGetData.start();
        } catch (Exception e) {

        }
    }

    /**
     * Because isConnected stays true after close, a closed connection reads as disconnected here
     * only because disconnectWithSocket sets socket to null.
     */
    public static boolean isConnected() {
        return socket != null ? socket.isConnected() : false;
    }

    /**
     * Can be called while already disconnected; then it only resets the fields. closingsock is set
     * before closing, so the reader's read fails with closingsock already true and no reconnect
     * follows.
     */
    public static void disconnectWithSocket() {
        closingsock = true;
        if (socket != null && socket.isConnected()) {
            try {
                try {
                    // Failures from either close are ignored; if out.close throws,
                    // inputStream.close is skipped, but socket.close still closes the socket's own
                    // streams.
                    out.close();
                    inputStream.close();
                } catch (Exception e) {

                }
                socket.close();
            } catch (IOException e) {
                Log.d("beninca", e.toString());
            }
        }
        // The fields are cleared even when the socket was not connected, so the next request
        // always opens a new connection.
        socket = null;
        out = null;
        inputStream = null;
    }

    /**
     * Appends the NUL terminator that getdata splits on. Null data or an unconnected socket sends
     * nothing and raises no error, while a null socket throws NullPointerException. Example: {} is
     * sent as 3 characters, and senttest grows by 3.
     */
    public static void sendDataToSocket(String data, Socket currentsocket) throws IOException {
        if (data != null && currentsocket.isConnected()) {
            data = data + "\0";
            senttest += data.length();
            // String.getBytes uses the platform default charset, so the byte count can differ from
            // the character count added to senttest.
            currentsocket.getOutputStream().write(data.getBytes());
            currentsocket.getOutputStream().flush();
        }
    }

    /**
     * One read of up to BUFFER_SIZE characters with a 30 s read timeout, returned without any NUL
     * framing; a timeout throws SocketTimeoutException. The reader is made on first use, kept in
     * the field in, and reused on later calls.
     */
    public static String receiveDataFromSocket(Socket currentsocket) throws IOException {
        // This is Blocking operation
        char[] buffertmp = new char[BUFFER_SIZE];
        currentsocket.setSoTimeout(30000);
        if (in == null) in = new BufferedReader(new InputStreamReader(currentsocket.getInputStream()));
        StringBuffer b = new StringBuffer();
        int n = in.read(buffertmp, 0, BUFFER_SIZE);
        // End of stream is turned into an exception, so callers never get an empty string for a
        // closed connection.
        if (n == -1) throw new IOException("Connection closed by peer");
        b.append(new String(buffertmp, 0, n));
        return b.toString();
    }

    /**
     * The indirizzo argument is not read: the command goes to Constants.ip and Constants.port with
     * the short timeout, not to ip and porta.
     */
    public static String sendAndReceive(String mexsend, String indirizzo) {
        return sendAndReceive(mexsend, Constants.ip, Constants.port, false);
    }

    /**
     * Blocks the calling thread until the task ends: up to the connect time plus a 6 s or 60 s
     * reply wait for each attempt. Returns "" when no reply arrives or when the wait is
     * interrupted or fails. istimeout is sent as "2" (long) or "0" (short); the fourth parameter
     * is not read by the task.
     */
    public static String sendAndReceive(String mexsend, String indirizzo, int port, boolean istimeout) {
        String nows = "";
        try {
            String s = istimeout ? "2" : "0";
            Logger.addRecordToLog((new Date()).toString() + " - Comando socket verso ip " + indirizzo + ", porta " + port + " : " + mexsend);
            nows = (new MySocketReadAndWrite()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{mexsend, indirizzo, "" + port, "" + SOCKET_TIMES, s}).get();
            Logger.addRecordToLog((new Date()).toString() + " - risposta al comando " + mexsend + " : " + nows);

        } catch (InterruptedException e) {
            Log.d("beninca", e.toString());
        } catch (ExecutionException e) {
            Log.d("beninca", e.toString());
        }
        return nows;
    }

    /**
     * timeout is passed through unchanged; only "2" selects the long wait, and any other value,
     * including a non-number, gives the short one.
     */
    public static String sendAndReceiveBootLoader(String mexsend, String indirizzo, int port, String timeout) {
        String nows = "";
        try {
            Logger.addRecordToLog((new Date()).toString() + " - Comando socket verso ip " + indirizzo + ", porta " + port + " : " + mexsend);
            nows = (new MySocketReadAndWrite()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{mexsend, indirizzo, "" + port, "" + SOCKET_TIMES, timeout}).get();
            Logger.addRecordToLog((new Date()).toString() + " - risposta al comando " + mexsend + " : " + nows);
        } catch (InterruptedException e) {
            Log.d("beninca", e.toString());
        } catch (ExecutionException e) {
            Log.d("beninca", e.toString());
        }
        return nows;
    }

    /**
     * With only four parameters the task's read of the timeout flag fails, so the short wait is
     * used. The "1" in fourth place is not read, so the number of attempts still depends on
     * isbootloader.
     */
    public static String sendAndReceiveOneTime(String mexsend, String indirizzo, int port) {
        String nows = "";
        try {
            Logger.addRecordToLog((new Date()).toString() + " - Comando socket verso ip " + indirizzo + ", porta " + port + " : " + mexsend);
            nows = (new MySocketReadAndWrite()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{mexsend, indirizzo, "" + port, "1"}).get();
            Logger.addRecordToLog((new Date()).toString() + " - risposta al comando " + mexsend + " : " + nows);

        } catch (InterruptedException e) {
            Log.d("beninca", e.toString());
        } catch (ExecutionException e) {
            Log.d("beninca", e.toString());
        }
        return nows;
    }

    /**
     * Sends info with tag 1 to ip and porta; returns null when there is no reply, the reply is
     * empty or it cannot be parsed, or when anything throws.
     */
    public static MGCmd.Info getInfo() {
        try {
            MGCmd.Info i = null;
            Gson gson = new Gson();
            MGCmd cmd = new MGCmd();
            MGCmd.BaseCmd info = cmd.new BaseCmd();
            info.command = "info";
            info.tag = 1;
            String res = MGMySocket.sendAndReceive(gson.toJson(info), MGMySocket.ip, MGMySocket.porta, false);
            if (res == null) return null;
            if (!res.equals(""))
                try {
                    i = gson.fromJson(res, MGCmd.Info.class);
                } catch (IllegalStateException | JsonSyntaxException ex) {
                }
            return i;
        } catch (Exception ex) {
        }
        return null;
    }

    /**
     * hostname and port are not used; the command goes to ip and porta. Returns null on an empty
     * or unparseable reply.
     */
    public static Cmd.BaseResponseCommand testSerial(String hostname, int port, String pin, int iddevice) {
        Gson gson = new Gson();
        Cmd cmd = new Cmd();
        Cmd.TestLocal testLocal = cmd.new TestLocal();
        testLocal.command = "test_local";
        testLocal.pin = pin;

        testLocal.idDevice = iddevice;

        String res = MGMySocket.sendAndReceive(gson.toJson(testLocal), ip, porta, false);
        Cmd.BaseResponseCommand responseTest = null;
        if (!res.equals(""))
            try {
                responseTest = gson.fromJson(res, Cmd.BaseResponseCommand.class);
            } catch (IllegalStateException | JsonSyntaxException ex) {
            }

        return responseTest;
    }

    public static Cmd.BaseResponseCommand testLocal(String hostname, int port, String pin, int type, int step, int canale, Activity context) {
        // The device id follows the channel: channel 1 gives 50, and any other channel gives 51.
        return testLocal(hostname, port, pin, type, step, canale, canale == 1 ? 50 : 51, context);
    }

    /**
     * hostname and port are not used, since the two-argument sendAndReceive sends to Constants.ip
     * and Constants.port; step is sent as time.
     */
    public static Cmd.BaseResponseCommand testLocal(String hostname, int port, String pin, int type, int step, int canale, int iddevice, Activity context) {
        Gson gson = new Gson();
        Cmd cmd = new Cmd();
        Cmd.TestLocal testLocal = cmd.new TestLocal();
        testLocal.command = "test_local";
        testLocal.pin = pin;
        testLocal.idDevice = iddevice;
        testLocal.type = type;
        testLocal.time = step;
        testLocal.channel = canale;
        String res = MGMySocket.sendAndReceive(gson.toJson(testLocal), hostname);
        Cmd.BaseResponseCommand responseTest = null;
        if (!res.equals(""))
            try {

                responseTest = gson.fromJson(res, Cmd.BaseResponseCommand.class);
            } catch (IllegalStateException | JsonSyntaxException ex) {
            }
        return responseTest;
    }

    /**
     * Sent to ip and porta through sendAndReceiveOneTime; hostname and port are not used. Returns
     * null on an empty or unparseable reply.
     */
    public static Cmd.BaseResponseCommand deleteDev(String hostname, int port, String pin, int iddevice) {
        Gson gson = new Gson();
        Cmd cmd = new Cmd();
        Cmd.DeleteDev deleteDevice = cmd.new DeleteDev();
        deleteDevice.command = "delete_dev";
        deleteDevice.pin = pin;
        deleteDevice.idDevice = iddevice;
        String res = MGMySocket.sendAndReceiveOneTime(gson.toJson(deleteDevice), ip, porta);
        Cmd.BaseResponseCommand delete = null;
        if (!res.equals("")) {
            try {
                delete = gson.fromJson(res, Cmd.BaseResponseCommand.class);

            } catch (IllegalStateException | JsonSyntaxException ex) {
            }
        }
        return delete;
    }

    /**
     * Null or empty channel names are both sent as an empty string; sending goes through the
     * two-argument overload, so the Constants address is used.
     */
    public static Cmd.RSaveLocal saveLocal(String hostname, int port, String pin, String nameC1, String nameC2, int type1, int type2, int orario1, int orario2, int category1, int category2, int iddevice1, int iddevice2) {
        Gson gson = new Gson();
        Cmd cmd = new Cmd();
        Cmd.SaveLocal saveLocal = cmd.new SaveLocal();
        saveLocal.command = "save_local";
        saveLocal.pin = pin;
        saveLocal.nameC1 = (nameC1 == null || nameC1.isEmpty()) ? "" : nameC1;
        saveLocal.typeC1 = type1;
        saveLocal.timeC1 = orario1;
        saveLocal.catC1 = category1;
        saveLocal.idDeviceC1 = iddevice1;
        saveLocal.nameC2 = (nameC2 == null || nameC2.isEmpty()) ? "" : nameC2;
        saveLocal.typeC2 = type2;
        saveLocal.timeC2 = orario2;
        saveLocal.catC2 = category2;
        saveLocal.idDeviceC2 = iddevice2;
        String res = MGMySocket.sendAndReceive(gson.toJson(saveLocal), hostname);
        Cmd.RSaveLocal toReturn = null;
        if (!res.equals(""))
            try {
                toReturn = gson.fromJson(res, Cmd.RSaveLocal.class);
            } catch (IllegalStateException | JsonSyntaxException ex) {
            }
        return toReturn;
    }

    /**
     * The userid argument is not used; -1 is always sent. Returns null when there is no reply, the
     * result field when the reply parses, and 0 when it does not parse or anything else throws.
     */
    public static Integer checkPin(int userid, String pin) {
        Integer err = 0;
        try {
            Gson gson = new Gson();
            Cmd cmd = new Cmd();
            Cmd.CheckPin checkPin = cmd.new CheckPin();
            checkPin.command = "check_pin";
            checkPin.userID = -1;
            checkPin.pin = pin;
            String res = MGMySocket.sendAndReceive(gson.toJson(checkPin), MGMySocket.ip, MGMySocket.porta, false);
            if (res.equals("")) return null;
            try {
                err = gson.fromJson(res, Cmd.BaseResponseCommand.class).result;
            } catch (IllegalStateException | JsonSyntaxException ex) {
            }
        } catch (Exception ex) {
            err = 0;

        }
        return err;
    }

    /**
     * The reply's res and c fields are read directly with org.json instead of through Gson.
     */
    public static Cmd.BaseResponseCommand moveDev(String hostname, int port, String pin, int iddevice, int dir) {
        Gson gson = new Gson();
        Cmd cmd = new Cmd();
        Cmd.Move moveCmd = cmd.new Move();
        moveCmd.command = "move";
        moveCmd.pin = pin;
        moveCmd.idDevice = iddevice;
        moveCmd.direction = dir;
        String res = MGMySocket.sendAndReceive(gson.toJson(moveCmd), hostname);
        Cmd.BaseResponseCommand move = null;
        if (!res.equals(""))
            try {
                JSONObject j = new JSONObject(res);
                move = new Cmd().new BaseResponseCommand();
                try {
                    move.result = j.getInt("res");
                    move.command = j.getString("c");
                } catch (IllegalStateException | JsonSyntaxException | JSONException ex) {
                    try {
                        JSONObject json = new JSONObject();
                        json.put("c", res);
                        json.put("res", -1);
                        move = gson.fromJson(json.toString(), Cmd.BaseResponseCommand.class);
                    } catch (Exception e) {
                    }
                }
            } catch (IllegalStateException | JsonSyntaxException | JSONException ex) {
                try {
                    JSONObject json = new JSONObject();
                    json.put("c", res);
                    json.put("res", -1);
                    move = gson.fromJson(json.toString(), Cmd.BaseResponseCommand.class);
                } catch (Exception e) {
                }
            }
        return move;
    }

    /**
     * Uses MySocket's task instead of this class's, passes moveOffline as the fifth parameter,
     * logs nothing and returns "" on interruption or failure.
     */
    public static String sendAndReceiveMoveOffline(String mex, String indirizzo, int port) {
        String nows = "";
        try {
            nows = (new MySocket.MySocketReadAndWrite()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{mex, indirizzo, "" + port, "" + 1, "moveOffline"}).get();
        } catch (InterruptedException e) {
        } catch (ExecutionException e) {
        }
        return nows;
    }

    public static Cmd.RListDev getListDevice(String hostname, int port, String pin) {
        Gson gson = new Gson();
        Cmd cmd = new Cmd();
        Cmd.BaseRequestCommand list = cmd.new BaseRequestCommand();
        list.command = "list_dev";
        list.pin = pin;
        String res = MGMySocket.sendAndReceive(gson.toJson(list), hostname);
        Cmd.RListDev listdev = null;
        // Unlike some sibling methods, this checks for null before comparing with "".
        if (res != null && !res.equals(""))
            try {
                listdev = gson.fromJson(res, Cmd.RListDev.class);
            } catch (IllegalStateException | JsonSyntaxException ex) {
            }
        return listdev;
    }

    public static Cmd.RGetStateDev getStatesDev(String hostname, int port, String pin) {
        Gson gson = new Gson();
        Cmd cmd = new Cmd();
        Cmd.GetStatesDev states = cmd.new GetStatesDev();
        states.command = "get_states";
        states.pin = pin;
        String res = MGMySocket.sendAndReceive(gson.toJson(states), hostname);
        Cmd.RGetStateDev getState = null;
        if (res != null && !res.equals("")) {

            try {
                getState = gson.fromJson(res, Cmd.RGetStateDev.class);
            } catch (IllegalStateException | JsonSyntaxException ex) {
            }
        }
        return getState;
    }

    public static Cmd.RDevice getSingleDevice(String hostname, int port, String pin, int iddevice) {
        Gson gson = new Gson();
        Cmd cmd = new Cmd();
        Cmd.GetDev getdev = cmd.new GetDev();
        getdev.command = "get_dev";
        getdev.pin = pin;
        getdev.idDevice = iddevice;
        String res = MGMySocket.sendAndReceive(gson.toJson(getdev), hostname);
        Cmd.RDevice device = null;
        if (!res.equals(""))
            try {
                device = gson.fromJson(res, Cmd.RDevice.class);
            } catch (IllegalStateException | JsonSyntaxException ex) {
            }
        return device;
    }

    /**
     * Bridge code 0008 with force 1 and the default tag 25; returns "" with no reply, and null
     * only if building or sending throws.
     */
    public static String getStato(String ip, int porta) {
        try {
            return MGMySocket.sendAndReceive(MGMySocket.makeBridgeCommand("0008", true), ip, porta, false);
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * streaming_stato is stored before sending, even if the send then fails, so the reader's
     * recovery follows the requested state; the reply is discarded.
     */
    public static void streamStatus(String ip, int porta, int status) {
        try {

            MGMySocket.streaming_stato = status;
            Gson gson = new Gson();
            MGCmd cmd = new MGCmd();
            MGCmd.StatusCmd statusCmd = cmd.new StatusCmd();
            statusCmd.command = "stream_status";
            statusCmd.tag = 1;
            statusCmd.enable = status;
            String res = MGMySocket.sendAndReceive(gson.toJson(statusCmd), ip, porta, false);

        } catch (Exception ex) {

        }
    }

    /**
     * min is not used; bridge code 0007 with force 1.
     */
    public static String getCUInfo(String ip, int porta, boolean min) {
        try {
            return MGMySocket.sendAndReceive(MGMySocket.makeBridgeCommand("0007", true), ip, porta, false);
        } catch (Exception ex) {
            return null;
        }
    }

    public static String getPwd(String ip, int porta) {
        try {
            return MGMySocket.sendAndReceive(MGMySocket.makeBridgeCommand("000B", true), ip, porta, false);
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * serial_disp with tag 5, force 1 and userID -1, sent to ip and porta with the short timeout.
     */
    public static String getIngressiDisp(String pin) {
        Gson gson = new Gson();
        MGCmd cmd = new MGCmd();
        MGCmd.BridgeCmd serialdisp = cmd.new BridgeCmd();
        serialdisp.command = "serial_disp";
        serialdisp.tag = 5;
        serialdisp.force = 1;
        serialdisp.userID = -1;
        serialdisp.pin = pin;

        String res = MGMySocket.sendAndReceive(gson.toJson(serialdisp), MGMySocket.ip, MGMySocket.porta, false);
        return res;
    }

    public static String getIngressi(String ip, int porta) {
        try {
            return MGMySocket.sendAndReceive(MGMySocket.makeBridgeCommand("000A", true), ip, porta, false);
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * The caller's code is sent as a bridge command with force 0.
     */
    public static String getMenu(String ip, int port, String menu) {
        try {
            return MGMySocket.sendAndReceive(MGMySocket.makeBridgeCommand(menu, false), ip, port, false);
        } catch (Exception ex) {
            return null;
        }
    }

    public static String send81(String ip, int porta, String ga) {
        try {
            return MGMySocket.sendAndReceive(MGMySocket.makeBridgeCommand(ga, true), ip, porta, false);
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * The progress indicator is hidden once the reply arrives or the wait times out, whatever the
     * result; a null context throws here, and the method then returns null even though a reply was
     * read.
     */
    public static String send85(String ip, int porta, String ga, final Activity context) {
        try {
            String res = MGMySocket.sendAndReceive(MGMySocket.makeBridgeCommand(ga, false), ip, porta, false);

            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Functions.hideProgress(context, null);
                }
            });
            return res;
        } catch (Exception ex) {
            return null;
        }
    }

    public static String send82(String ip, int porta, String ga, final Activity context) {
        try {
            String res = MGMySocket.sendAndReceive(MGMySocket.makeBridgeCommand(ga, false), ip, porta, false);

            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Functions.hideProgress(context, null);
                }
            });
            return res;
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Same as send85 except that the bridge command is sent with force 1.
     */
    public static String send8B(String ip, int porta, String ga, final Activity context) {
        try {
            String res = MGMySocket.sendAndReceive(MGMySocket.makeBridgeCommand(ga, true), ip, porta, false);

            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Functions.hideProgress(context, null);
                }
            });
            return res;
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * context is not used; force 0 and no progress handling.
     */
    public static String sendBridge(String ip, int porta, String ga, final Activity context) {
        try {
            String res = MGMySocket.sendAndReceive(MGMySocket.makeBridgeCommand(ga, false), ip, porta, false);

            return res;
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Uses the long timeout, so a scan may take up to 60 s for each attempt. Returns null on an
     * empty or unparseable reply or any exception.
     */
    public static MGCmd.RGetWifi getWifi(String ip, int porta) {
        try {
            Log.e("SOCKET", "GET WIFI");
            MGCmd.RGetWifi wifi = null;
            Gson gson = new Gson();
            MGCmd cmd = new MGCmd();
            MGCmd.GetWifi scanwifi = cmd.new GetWifi();
            scanwifi.command = "scan_wifi";
            String res = MGMySocket.sendAndReceive(gson.toJson(scanwifi), ip, porta, true);

            if (!res.equals(""))
                try {
                    wifi = gson.fromJson(res, MGCmd.RGetWifi.class);
                } catch (IllegalStateException | JsonSyntaxException ex) {
                }
            return wifi;
        } catch (Exception ex) {
            Log.d("beninca - WIFI", ex.toString());
        }
        return null;
    }

    /**
     * Must run before configureHub, which writes into configurationsMgw; each call replaces the
     * earlier object with a new, empty one. It fills configurationsMgw, not configurationsHub.
     */
    public static void setUpConfHub() {
        MGCmd cmd = new MGCmd();
        configurationsMgw = cmd.new ConfigMgw();

    }


    public static String sendChunk(String ip, int porta, String data) {
        String res;
        // Setting isbootloader lets this request try up to SOCKET_TIMES times with the long wait,
        // which is up to 6 attempts of 60 s each plus connect time.
        isbootloader = true;
        res = MGMySocket.sendAndReceive(data, ip, porta, true);
        return res;
    }

    /**
     * file is not used; long wait and a single attempt unless isbootloader is already set.
     */
    public static String sendStatoFW(String ip, int porta, String data, String file) {
        String res;
        res = MGMySocket.sendAndReceive(data, ip, porta, true);

        return res;
    }

    public static String getLogIsOn(String ip, int porta) {
        String res;
        MGCmd cmd = new MGCmd();
        MGCmd.BaseCmd log = cmd.new BaseCmd();
        log.command = "stato_log";
        // stato_log is sent with tag 257 and the short timeout.
        log.tag = 257;
        Gson gson = new Gson();
        res = MGMySocket.sendAndReceive(gson.toJson(log), ip, porta, false);

        return res;
    }

    /**
     * start_time is the current time in milliseconds and inon carries the requested state; the
     * long timeout is used.
     */
    public static String ssLog(String ip, int porta, int stato) {
        String res;
        MGCmd cmd = new MGCmd();
        MGCmd.StartStopLogCmd logcmd = cmd.new StartStopLogCmd();
        logcmd.command = "log";
        logcmd.start_time = System.currentTimeMillis();
        logcmd.inon = stato;
        Gson gson = new Gson();
        res = MGMySocket.sendAndReceive(gson.toJson(logcmd), ip, porta, true);

        return res;
    }

    public static String getLogInfo(String ip, int porta) {
        String res;
        MGCmd cmd = new MGCmd();
        MGCmd.NumLog logcmd = cmd.new NumLog();
        logcmd.command = "num_log";
        logcmd.timestamp = System.currentTimeMillis();
        logcmd.tag = 1;
        Gson gson = new Gson();
        res = MGMySocket.sendAndReceive(gson.toJson(logcmd), ip, porta, false);

        return res;
    }

    /**
     * start is sent as first and end as num; the long timeout is used.
     */
    public static String getLogs(String ip, int porta, long start, long end) {
        String res;
        MGCmd cmd = new MGCmd();
        MGCmd.GetLogCmd logcmd = cmd.new GetLogCmd();
        logcmd.command = "get_log";
        logcmd.first = start;
        logcmd.num = end;
        Gson gson = new Gson();
        res = MGMySocket.sendAndReceive(gson.toJson(logcmd), ip, porta, true);

        return res;
    }

    public static String getNMan(String ip, int porta) {
        String res;
        // Bridge code 0004 with force 1; returns "" with no reply, with no exception handling
        // here.
        res = MGMySocket.sendAndReceive(MGMySocket.makeBridgeCommand("0004", true), ip, porta, false);

        return res;
    }

    public static String makeBridgeCommand(String serialcode, boolean usetag) {
        return makeBridgeCommand(serialcode, usetag, 25);

    }

    /**
     * usetag sets force (1 or 0), not whether a tag is sent: tag is always included. Example:
     * ("000A", true) gives command bridge, tag 25, par 000A and force 1.
     */
    public static String makeBridgeCommand(String serialcode, boolean usetag, int tag) {
        Gson gson = new Gson();
        MGCmd cmd = new MGCmd();
        MGCmd.BridgeCmd bridgeCmd = cmd.new BridgeCmd();
        bridgeCmd.command = "bridge";
        bridgeCmd.tag = tag;
        bridgeCmd.par = serialcode;
        bridgeCmd.force = usetag ? 1 : 0;
        return gson.toJson(bridgeCmd);
    }

    /**
     * ssid is not used. Without a prior setUpConfHub, the write to configurationsMgw throws
     * outside the try. Returns the reply's res, or -1 when the reply is empty, not JSON or lacks
     * res.
     */
    public static int configureHub(String ssid, String hostname, int port) {
        Gson gson = new Gson();
        configurationsMgw.command = "config_mg";
        String res = MGMySocket.sendAndReceive(gson.toJson(configurationsMgw), hostname, port, false);
        try {
            return new JSONObject(res).getInt("res");
        } catch (Exception ex) {
            return -1;
        }
    }

    /**
     * One request/reply exchange over the shared socket. Parameters: 0 command, 1 host, 2 port, 4
     * timeout flag; parameter 3 is not read.
     */
    static class MySocketReadAndWrite extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            // Polls every 100 ms until it can claim the writing flag under the class monitor, so
            // exchanges through this task never overlap on the shared socket.
            while (true) {
                synchronized (MGMySocket.class) {
                    if (!writing) {
                        writing = true;
                        break;
                    }
                }
                try {
                    Thread.sleep(100);
                } catch (Exception e) {

                }
            }
            String s = null;
            // The attempt count is SOCKET_TIMES only while isbootloader is set, and 1 otherwise.
            int cyclir = SOCKET_TIMES;
            try {
                cyclir = isbootloader ? cyclir : 1;
            } catch (Exception e) {

            }
            boolean istimedout = false;
            // Only the value 2 selects the long wait; a missing or non-numeric flag selects the
            // short one.
            try {
                s = params[4];
                int t = Integer.valueOf(s);
                if (t == 2) {
                    istimedout = true;
                } else {
                    istimedout = false;
                }
            } catch (Exception e) {
                istimedout = false;
            }
            String nows = "";
            // An attempt that throws, for example on a failed connect, leaves nows empty, so the
            // next attempt runs if one is left.
            while (nows.equals("") && cyclir > 0) {
                cyclir--;
                try {
                    // Connects on demand and starts a reader for the new socket before sending, so
                    // the reply can be caught.
                    if (socket == null || !socket.isConnected()) {
                        connectWithSocket(params[1],
                                Integer.parseInt(params[2]), istimedout);
                        getdata();
                    }
                    if (socket != null && socket.isConnected()) {
                        // Cleared before sending so that a frame left from an earlier exchange is
                        // not taken as this reply.
                        stringresponse = null;
                        sendDataToSocket(params[0], socket);
                        Date now = new Date();
                        int timeout = istimedout ? SOCKET_TIMEOUT_LONG : SOCKET_TIMEOUT;
                        // Busy-waits for the reader; in long mode it sleeps 10 ms between checks,
                        // while in short mode it spins without sleeping for up to 6 s.
                        while (stringresponse == null && (new Date().getTime() - now.getTime()) < timeout) {
                            if (istimedout) {
                                try {
                                    Thread.sleep(10);
                                } catch (Exception e) {
                                }
                            }
                        }
                        nows = stringresponse;
                        // A timed-out wait gives "", which makes the loop try again if attempts
                        // remain.
                        if (nows == null) nows = "";
                        logger.addRecordToLog((new Date()).toString() + " - SOCKET, #### READ: " + nows);

                    }
                } catch (Exception ex) {
                    // If the socket can't connect, try again on the next cycle.

                }

            }
            // After a failed exchange the connection is dropped, so the next request starts on a
            // new socket.
            if (nows.equals("")) {
                disconnectWithSocket();
            }
            // isbootloader lasts for one request only.
            if (isbootloader) {
                isbootloader = false;
            }
            // Releasing the flag under the monitor lets the next waiting task claim the
            // connection.
            synchronized (MGMySocket.class) {
                writing = false;
            }
            return nows;
        }
    }
}
