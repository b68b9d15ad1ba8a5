/*
 * Static helpers for a configuration app: JSON and version sorting, hex and byte conversion,
 * toasts and progress panels, confirmation dialogs before critical commands, an encrypted token
 * counter, and joining a given Wi-Fi network before running a caller's Runnable. Connection state
 * lives in static flags such as manualconn, dorun, CHOOSING, CONFIG, background and
 * errorcollegamento, which both connect methods read and clear. connectToWifi_ polls for the SSID
 * on API levels below 29 and uses a NetworkRequest with a WifiNetworkSpecifier from 29 on.
 * connectToWifiNewOld stores its arguments in instance fields and finishes in checkResult. The
 * Runnable runs at once when the device is already on the SSID, and on a later successful join
 * only while dorun is true.
 */
package it.gread.installer.shell.Utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.thanosfisherman.wifiutils.WifiUtils;
import com.thanosfisherman.wifiutils.wifiConnect.ConnectionErrorCode;
import com.thanosfisherman.wifiutils.wifiConnect.ConnectionSuccessListener;

import mellebex.benincaInstaller.R;

import it.gread.installer.mybeninca.Activity.MiniGW.TabActivity;
import it.gread.installer.mybeninca.Commands.MGMySocket;

import java.io.File;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Functions {
    /**
     * Uppercase digits indexed by a nibble value of 0 to 15; bytesToHex reads from it.
     */
    private static char[] hexArray = "0123456789ABCDEF".toCharArray();
    /**
     * Handle to the current SSID polling thread from connectToWifi_; it is volatile so the
     * 30-second timer and later calls see the newest thread.
     */
    static volatile Thread cercacentralina;
    /**
     * Set by the 30-second timer of the current polling thread; once true, that thread stops
     * waiting and opens the Wi-Fi settings.
     */
    static volatile boolean pausecercacentralina;
    /**
     * Holds the most recent toast; each toast call replaces it.
     */
    static Toast normaltoast;
    public static boolean connected = false;
    /**
     * Set on the first attempt that finds the device on another SSID; the next attempt sees it,
     * runs the Runnable without reconnecting, and clears it.
     */
    static boolean manualconn = false;
    /**
     * While true, a failed connectWith only clears this flag and does nothing else.
     */
    public static boolean CHOOSING = false;
    /**
     * While true (and CHOOSING is false), a failed connectWith unbinds the process from any
     * network instead of showing an error.
     */
    public static boolean CONFIG = false;
    /**
     * Callers set this to ask for the Runnable on a successful join; the success paths clear it,
     * so each request runs the Runnable once.
     */
    public static boolean dorun = false;
    /**
     * When true, the pre-29 poller skips the UI callbacks, and its error branch only sets
     * errorcollegamento.
     */
    static boolean background = false;
    /**
     * Cleared on each successful join and set when the API 29+ network is lost.
     */
    public static boolean errorcollegamento = false;
    /**
     * Shared by the API 29+ path so the callback can bind, and later unregister, through the same
     * manager.
     */
    public static ConnectivityManager cm;
    /**
     * Only one callback is kept; each API 29+ request unregisters the previous one before
     * replacing it.
     */
    public static ConnectivityManager.NetworkCallback networkCallback;


    /**
     * Copies the JSONObjects into a list and sorts by the "Id" long in descending order, returning
     * a new array. Example: ids 3, 7, 5 come out as 7, 5, 3. A non-object element throws
     * JSONException out of the loop.
     */
    public static JSONArray sortJsonArray(JSONArray array) throws JSONException {
        List<JSONObject> jsons = new ArrayList<JSONObject>();
        for (int i = 0; i < array.length(); i++) {
            jsons.add(array.getJSONObject(i));
        }
        // If either object lacks a numeric "Id", the pair compares as equal, so it keeps its
        // relative place in the stable sort.
        Collections.sort(jsons, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject lhs, JSONObject rhs) {
                long lid = 0;
                long rid = 0;
                try {
                    lid = lhs.getLong("Id");
                    rid = rhs.getLong("Id");
                } catch (JSONException e) {
                    e.printStackTrace();
                    return 0;
                }
                // Subtracting left from right gives the descending order: with lid 3 and rid 7 the
                // result is positive, so 7 goes first.
                return (int) (rid - lid);
            }
        });
        return new JSONArray(jsons);
    }

    /**
     * Compares dot-separated numeric versions part by part and returns -1, 0 or 1. Example: "1.2"
     * vs "1.10" compares 2 with 10 and returns -1. A part that is not an integer throws
     * NumberFormatException.
     */
    public static int compareVersionNames(String oldVersionName, String newVersionName) {
        int res = 0;

        String[] oldNumbers = oldVersionName.split("\\.");
        String[] newNumbers = newVersionName.split("\\.");

        // To avoid IndexOutOfBounds
        int maxIndex = Math.min(oldNumbers.length, newNumbers.length);
        // The first differing part decides, and the break stops the loop there; later parts are
        // not parsed.
        for (int i = 0; i < maxIndex; i++) {
            int oldVersionPart = Integer.valueOf(oldNumbers[i]);
            int newVersionPart = Integer.valueOf(newNumbers[i]);

            if (oldVersionPart < newVersionPart) {
                res = -1;
                break;
            } else if (oldVersionPart > newVersionPart) {
                res = 1;
                break;
            }
        }
        // If all shared parts match, the version with more parts counts as newer: "1.2" vs "1.2.0"
        // gives -1, even though the extra part is zero.
        if (res == 0 && oldNumbers.length != newNumbers.length) {
            res = oldNumbers.length > newNumbers.length ? 1 : -1;
        }
        return res;
    }

    /**
     * Gate for sending a parameter command: when the gateway is offline, or cmd is not in
     * TabActivity.criticalsId, the Runnable runs at once. A blocked entry shows only an OK dialog
     * and never runs it. Any other entry shows a yes/no dialog, then secondPopUp, and the Runnable
     * runs only after both are confirmed.
     */
    public static void sendCmdToCheckCritical(Activity activity, final Runnable runnable, long cmd) {
        // Offline means no warning: the Runnable runs straight away and nothing else is checked.
        if (!TabActivity.miniGW.isOnline()) {
            runnable.run();
            return;
        }
        final Typeface custom_font = Typeface.createFromAsset(activity.getAssets(), "fonts/AvenirNextRegular.ttf");
        // Only the first entry whose id equals cmd is used; the return after showing its dialog
        // ends the search.
        for (int k = 0; k < TabActivity.criticalsId.size(); k++) {
            if (TabActivity.criticalsId.get(k).getMGID_IdParam() == cmd) {
                final String message;
                if (TabActivity.criticalsId.get(k).isMGID_IsBlocked()) {
                    message = activity.getResources().getString(R.string.param_alert_0);
                } else {
                    // Picks the string resource named param_alert_ plus the entry's text-alert
                    // number, so the text depends on that resource existing in the package.
                    message = activity.getResources().getString(activity.getResources().getIdentifier("param_alert_" + TabActivity.criticalsId.get(k).getMGID_IdTextAlert(), "string", activity.getPackageName()));
                }
                String messagein = message;
                // An empty message falls back to param_alert_1; the two checks lead to the same
                // default.
                if (messagein == null) {
                    messagein = activity.getResources().getString(R.string.param_alert_1);
                }
                if (messagein.isEmpty()) {
                    messagein = activity.getResources().getString(R.string.param_alert_1);
                }
                final String finalMessagein = messagein;
                final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage(finalMessagein);
                // Blocked parameters get a single OK button that only dismisses, so the command is
                // never sent from this path.
                if (TabActivity.criticalsId.get(k).isMGID_IsBlocked()) {
                    builder.setPositiveButton(activity.getResources().getString(R.string.newcomp_btn_okPopUp), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
                } else {

                    // Yes does not run the command; it opens a second confirmation first.
                    builder.setPositiveButton(activity.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            secondPopUp(activity, runnable, custom_font);
                        }
                    });
                    builder.setNegativeButton(activity.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
                }
                // Built here, but created and shown on the UI thread. The typeface is applied
                // after show() because the message and button views exist only once the dialog is
                // shown.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AlertDialog alert = builder.create();
                        alert.show();
                        TextView textView = alert.getWindow().findViewById(android.R.id.message);
                        Button btn1 = alert.getWindow().findViewById(android.R.id.button1);
                        Button btn2 = alert.getWindow().findViewById(android.R.id.button2);
                        textView.setTypeface(custom_font);
                        btn1.setTypeface(custom_font);
                        btn2.setTypeface(custom_font);
                    }
                });
                // Returning here stops the fallback below from running the Runnable while the
                // dialog waits for an answer.
                return;
            }
        }
        //nel caso non lo abbia riconosciuto come comando critico.
        //eseguo il run padre
        runnable.run();
    }

    /**
     * Second confirmation step: only its Yes button runs the Runnable, and No just dismisses.
     */
    private static void secondPopUp(Activity activity, final Runnable runnable, final Typeface custom_font) {
        // If the confirm string cannot be loaded, the message stays empty and the dialog still
        // appears with its buttons.
        String message = "";
        try {
            message = activity.getResources().getString(R.string.param_alert_confirm);
        } catch (Exception ex) {
        }
        final String finalMessagein = message;
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(finalMessagein);
        builder.setPositiveButton(activity.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                runnable.run();
            }
        });
        builder.setNegativeButton(activity.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog alert = builder.create();
                alert.show();
                TextView textView = alert.getWindow().findViewById(android.R.id.message);
                Button btn1 = alert.getWindow().findViewById(android.R.id.button1);
                Button btn2 = alert.getWindow().findViewById(android.R.id.button2);
                textView.setTypeface(custom_font);
                btn1.setTypeface(custom_font);
                btn2.setTypeface(custom_font);
            }
        });
    }

    /**
     * Advances a counter stored inside the encrypted global token and returns the new token. The
     * plaintext must be "prefix_number". Example: "ABC_41" becomes "ABC_42", is re-encrypted,
     * saved with the counter 42, and becomes ConstantsGlobal.token. Returns null if decryption
     * fails, the text does not split into exactly two parts, or the number does not parse.
     */
    public static String calcNewToken(SavePreferences saves, Resources res) {
        AESCrypt aesCrypt = null;
        String token = "";
        try {
            // The key is the first 8 characters of android_id plus a fixed suffix; an android_id
            // shorter than 8 characters throws here, and the method returns null.
            String keyToDecode = ConstantsGlobal.android_id.substring(0, 8);
            aesCrypt = new AESCrypt(keyToDecode + "87kzrw15");
            token = aesCrypt.decrypt(ConstantsGlobal.token);
        } catch (Exception ex) {
            token = null;
            if(ConstantsGlobal._LOG){
                Log.d("appinstaller", ex.toString());
            }
        }
        // A null token here also means aesCrypt may never have been built, so the method has to
        // return before aesCrypt is used below.
        if (token == null) {
            return null;
        }
        // Exactly one underscore is needed; "A_B_3" gives three parts and yields null.
        String[] token_array = token.split("_");
        if (token_array.length == 2) {
            try {
                // A counter that is not a decimal long throws NumberFormatException, and the catch
                // below turns it into null.
                long nbytesenc = Long.parseLong(token_array[1]);
                nbytesenc++;
                ConstantsGlobal.token = aesCrypt.encrypt(token_array[0] + "_" + nbytesenc);
                // Carriage returns and line feeds are stripped from the ciphertext before it is
                // stored and returned, so the saved and returned token is a single line.
                ConstantsGlobal.token = ConstantsGlobal.token.replace("\r", "").replace("\n", "");
                saves.save(res.getString(R.string.cont_token), String.valueOf(nbytesenc));
                saves.save("TOKENVALUE", ConstantsGlobal.token);
                return ConstantsGlobal.token;
            } catch (Exception ex) {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Shows a long toast with the custom layout and font near the bottom of the screen; the catch
     * falls back to a plain toast if scheduling on the UI thread throws.
     */
    public static void sendToastError(final Activity ac, final String notificationMessage) {
        try {
            ac.runOnUiThread(new Runnable() {
                public void run() {
                    final Typeface custom_font = Typeface.createFromAsset(ac.getAssets(), "fonts/AvenirNextRegular.ttf");
                    View toastCustom = ac.getLayoutInflater().inflate(R.layout.custom_toast, (ViewGroup) ac.findViewById(R.id.custom_toast_container));
                    TextView txt = (TextView) toastCustom.findViewById(R.id.lbltoast);
                    txt.setText(notificationMessage);
                    txt.setTypeface(custom_font);
                    // Built from the application context and stored in normaltoast, replacing any
                    // earlier one.
                    normaltoast = new Toast(ac.getApplicationContext());

                    normaltoast.setGravity(Gravity.BOTTOM, 0, 65);
                    normaltoast.setDuration(Toast.LENGTH_LONG);
                    normaltoast.setView(toastCustom);
                    normaltoast.show();
                }
            });
        } catch (Exception ex) {
            sendToastNormal(ac, notificationMessage);
        }
    }

    /**
     * Plain long toast, shown on the UI thread; it also replaces normaltoast.
     */
    public static void sendToastNormal(final Activity ac, final String notificationMessage) {
        ac.runOnUiThread(new Runnable() {
            public void run() {
                normaltoast = Toast.makeText(ac, notificationMessage, Toast.LENGTH_LONG);
                normaltoast.show();
            }
        });
    }

    /**
     * Two uppercase hex digits per byte, high nibble first. Example: {0x0A, (byte)0xFF} gives
     * "0AFF"; an empty array gives "".
     */
    public static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            // Masking with 0xFF stops negative bytes from sign-extending, so (byte)0xFF becomes
            // 255 and not -1.
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * Reverse of bytesToHex; accepts either case. Example: "0aFF" gives {0x0A, (byte)0xFF}. An odd
     * length throws StringIndexOutOfBoundsException on the last pair.
     */
    public static byte[] hexToByteArray(String hexString) {
        int lunghezza = hexString.length();
        byte[] data = new byte[lunghezza / 2];
        // Each pair becomes one byte: the first digit is shifted into the high nibble and the
        // second is added into the low nibble.
        for (int i = 0; i < lunghezza; i += 2) {
            data[i / 2] = (byte) ((Character.digit(hexString.charAt(i), 16) << 4)
                    + Character.digit(hexString.charAt(i + 1), 16));
        }
        return data;
    }

    // Little-endian: bytes[0] is the least significant byte
    public static long fromByteArray(byte[] bytes) {
        // Reads only bytes 0 to 3, so fewer than four bytes throws and any extra bytes are
        // ignored. The cast to long before shifting keeps a high byte of 0x80 or more positive.
        // Example: {0x01, 0, 0, (byte)0x80} gives 2147483649.
        return (long) (bytes[3] & 0xFF) << 24 |
                (bytes[2] & 0xFF) << 16 |
                (bytes[1] & 0xFF) << 8 |
                bytes[0] & 0xFF;
    }

    /**
     * Returns the names of the files in the app-private FWDir directory, ordered by
     * InvertedFwComparator. If FWDir is not a directory, listFiles returns null and the loop
     * throws NullPointerException.
     */
    public static List<String> getFwNames(Activity current_activity) {
        //Get the files list in the directory
        File[] files = current_activity.getBaseContext().getFileStreamPath("FWDir").listFiles();
        //Just a list to save them
        List<String> filesList = new ArrayList<>();
        //Get the file name of each file in the directory FWDir
        for (File f : files) {
            //Convert the file name in a string
            filesList.add(f.getName().toString());
        }
        //Sort the list using the custom comparator (InvertedFwComparator)
        Collections.sort(filesList, new InvertedFwComparator());
        //Return the list with the firmware names
        return filesList;
    }

    /**
     * Returns the default locale's language code, except that Dutch in Belgium becomes "nl-BE" so
     * it can be told apart from plain "nl".
     */
    public static String getLang() {
        final String lang = Locale.getDefault().getLanguage();
        // The region is checked only for Dutch; any other language is returned without a country.
        if (lang.compareTo("nl") == 0) {
            final String region = Locale.getDefault().getCountry();
            if (region.compareTo("BE") == 0) {
                return lang + "-" + region;
            }
        }
        return lang;
    }

    /**
     * These five fields are set by connectToWifiNewOld so that checkResult, a callback with only a
     * boolean, can reach the target network, the Runnable and the progress view.
     */
    String toConnSid;
    String toConnPwd;
    Activity activity;
    Runnable runnable;
    View v;



    /**
     * Instance variant of the connect flow: it runs the Runnable if already on Sid, or if a
     * previous attempt left manualconn set. Otherwise it sets manualconn, stores its arguments and
     * asks WifiUtils to enable Wi-Fi, and checkResult continues from there.
     */
    public void connectToWifiNewOld(Activity activity, String Sid, String Pwd, final Runnable runnable, View v) {
        try {
            background = false;
            CHOOSING = false;
            String CenSid = "";
            ConnectivityManager cm = (ConnectivityManager) activity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            // Up to API 27 the SSID comes from NetworkInfo extra info; later levels read WifiInfo.
            // Both can return the name in quotes, which the comparison strips.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1) {
                if (netInfo != null) {
                    CenSid = netInfo.getExtraInfo();
                } else {
                    CenSid = "";
                }
            } else {
                try {
                    ConnectivityManager cm2 = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
                    WifiManager wifiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                    String ssid = wifiInfo.getSSID();
                    CenSid = wifiInfo.getSSID();
                } catch (Exception ex) {
                }
            }
            // A null SSID from extra info throws here. The outer catch then skips the manualconn
            // handling and goes straight to connecting.
            if (CenSid.replace("\"", "").equals(Sid)) {
                hideProgress(activity, v);
                errorcollegamento = false;
                runnable.run();
                manualconn = false;
                return;
            } else {
                // Second attempt while not on Sid: the Runnable runs anyway and the flag is
                // cleared, so the next call will try to connect again.
                if (manualconn) {
                    hideProgress(activity, v);
                    runnable.run();
                    manualconn = false;
                    return;
                } else {
                    manualconn = true;
                }
            }

        } catch (Exception ex) {
            // on any failure, still try to connect to the requested network
        }

        // The callback instance must hold this state before enableWifi, because checkResult reads
        // the fields when it is called.
        this.activity = activity;
        this.runnable = runnable;
        this.toConnSid = Sid;
        this.toConnPwd = Pwd;
        this.v = v;
        // Hands off to checkResult with whether Wi-Fi could be enabled; the method returns without
        // waiting.
        WifiUtils.withContext(activity.getApplicationContext())
                .enableWifi(this::checkResult);
    }

    /**
     * Continues connectToWifiNewOld. If Wi-Fi is on, it connects to the stored SSID and password
     * and handles success or failure. If Wi-Fi could not be enabled, it shows the socket error,
     * waits two seconds and opens the Wi-Fi settings.
     */
    @SuppressLint("CheckResult")
    private void checkResult(boolean isSuccess) {

        // The listener reads the instance fields, so a later connectToWifiNewOld on the same
        // object would change what these callbacks use.
        if (isSuccess) {
            WifiUtils.withContext(activity.getApplicationContext()).connectWith(toConnSid, toConnPwd)
                    .onConnectionResult(new ConnectionSuccessListener() {
                        @Override
                        public void success() {
                            hideProgress(activity, v);
                            try {
                                // Any open socket is closed on joining, so the next command has to
                                // open a new socket on the new network; a failure to close is
                                // ignored.
                                MGMySocket.disconnectWithSocket();
                            } catch (Exception ex) {

                            }

                            errorcollegamento = false;
                            manualconn = false;
                            // The Runnable runs only if a caller set dorun, and clearing it first
                            // makes a repeated success a no-op.
                            if (dorun) {
                                dorun = false;
                                runnable.run();
                            }
                        }

                        @Override
                        public void failed(@NonNull ConnectionErrorCode errorCode) {
                            // Order matters: CHOOSING is checked before CONFIG and cleared here,
                            // so a failure while choosing shows no error and opens no settings.
                            if (CHOOSING) {
                                CHOOSING = false;
                            } else {
                                // In config mode the failure releases any process binding, so
                                // later traffic goes back to the default network.
                                if (CONFIG) {

                                    try {
                                        if (Build.VERSION.SDK_INT >= 23) {
                                            ConnectivityManager connman = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
                                            // Passing null clears the process-wide network
                                            // binding.
                                            connman.bindProcessToNetwork(null);
                                        }
                                    } catch (Exception ex) {
                                    }
                                } else {
                                    // The two-second sleep gives the toast time to appear before
                                    // the settings screen covers it.
                                    hideProgress(activity, v);
                                    activity.runOnUiThread(new Runnable() {
                                        public void run() {
                                            sendToastError(activity, activity.getResources().getString(R.string.error_Socket));
                                        }
                                    });
                                    try {
                                        Thread.sleep(2000);
                                    } catch (InterruptedException ex) {
                                        ex.printStackTrace();
                                    }
                                    try {
                                        activity.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                                    } catch (Exception ex) {

                                    }
                                }
                            }
                        }
                    })
                    .start();
        } else {
            // Wi-Fi could not be enabled: same error path as a failed connect, but CHOOSING and
            // CONFIG are not consulted.
            hideProgress(activity, v);
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    sendToastError(activity, activity.getResources().getString(R.string.error_Socket));
                }
            });
            try {
                Thread.sleep(2000);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
            try {
                activity.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            } catch (Exception ex) {

            }
        }
    }

    /**
     * Static connect flow. It runs the Runnable if already on Sid, or on the second attempt, and
     * otherwise shows progress and joins Sid. Below API 29 it adds a WPA configuration and polls
     * for the SSID on a background thread. From 29 on it requests a specifier-bound network
     * through a NetworkCallback, but only when the active network is Wi-Fi.
     */
    public static void connectToWifi_(Activity activity, String Sid, String Pwd, final Runnable runnable, View v) {
        try {
            background = false;
            String CenSid = "";
            ConnectivityManager connMgr = (ConnectivityManager) activity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = connMgr.getActiveNetworkInfo();
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1) {
                if (netInfo != null) {
                    CenSid = netInfo.getExtraInfo();
                } else {
                    CenSid = "";
                }
            } else {
                try {
                    ConnectivityManager cm2 = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
                    WifiManager wifiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                    String ssid = wifiInfo.getSSID();
                    CenSid = wifiInfo.getSSID();
                } catch (Exception ex) {
                }
            }

            // Already on the target: the Runnable runs on the calling thread and no progress panel
            // is shown.
            if (CenSid.replace("\"", "").equals(Sid)) {
                errorcollegamento = false;
                runnable.run();
                manualconn = false;
            } else {
                // Unlike connectToWifiNewOld, this path does not touch CHOOSING and does not hide
                // the progress panel before running the Runnable.
                if (manualconn) {
                    runnable.run();
                    manualconn = false;
                } else {
                    manualconn = true;

                    // The panel is hidden again in every later branch: on poll success or timeout,
                    // on request, on failure, and in the outer catch.
                    showProgress(activity, v);
                    // Pre-29 path: builds a WifiConfiguration, lets the system join it, then polls
                    // until the active Wi-Fi reports Sid.
                    if (Build.VERSION.SDK_INT < 29) {
                        WifiManager wifiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                        // SSID and preSharedKey are stored with surrounding quotes, the form
                        // WifiConfiguration uses for text values; getExistingNetworkId must get
                        // the same quoted SSID.
                        WifiConfiguration conf = new WifiConfiguration();
                        conf.SSID = "\"" + Sid + "\"";
                        conf.preSharedKey = "\"" + Pwd + "\"";
                        conf.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
                        conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                        conf.status = WifiConfiguration.Status.ENABLED;
                        conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
                        conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
                        conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                        conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
                        conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
                        conf.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
                        conf.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
                        // The lock is acquired here and released only in the polling thread's
                        // finally block, so it stays held for the whole poll.
                        WifiManager.MulticastLock lock = wifiManager.createMulticastLock("Log_Tag");
                        lock.acquire();
                        wifiManager.setWifiEnabled(true);
                        int netId = wifiManager.addNetwork(conf);
                        // addNetwork returns -1 when it refuses the configuration; the existing
                        // saved network with the same quoted SSID is used instead, or -1 stays if
                        // none matches.
                        if (netId == -1) {
                            netId = getExistingNetworkId(conf.SSID, activity);
                        }
                        wifiManager.enableNetwork(netId, true);
                        wifiManager.saveConfiguration();
                        wifiManager.setWifiEnabled(true);
                        // Interrupting the old poller makes its sleep throw, so it cancels its
                        // timer and exits instead of racing the new one.
                        if (cercacentralina != null) {
                            cercacentralina.interrupt();
                        }
                        // Polling thread: it checks every 500 ms until the active Wi-Fi is Sid or
                        // the 30-second timer sets the pause flag.
                        cercacentralina = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                String CenSid = "";
                                try {
                                    // The pause flag is reset at the start of each new poll, so a
                                    // timeout from an earlier poll does not end this one.
                                    pausecercacentralina = false;
                                    final Thread self = Thread.currentThread();
                                    Timer timer = new Timer();
                                    // After 30 s the timer sets the pause flag, but only while
                                    // this thread is still the current poller; a replaced thread's
                                    // timer does nothing.
                                    timer.schedule(new TimerTask() {
                                        @Override
                                        public void run() {
                                            if (cercacentralina == self) {
                                                pausecercacentralina = true;
                                            }
                                        }
                                    }, 30000);
                                    // Example: with a join that takes 3 s, about six checks fail,
                                    // then the seventh sees Sid and breaks; after 60 checks with
                                    // no match, the timer has fired.
                                    while (true) {
                                        try {
                                            // The sleep is where an interrupt from a newer call is
                                            // seen.
                                            Thread.sleep(500);
                                        } catch (Exception ex) {
                                            timer.cancel();
                                            return;
                                        }
                                        //This method was deprecated in API level 23
                                        ConnectivityManager cm = (ConnectivityManager) activity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                                        // Polled each round because the connected state changes
                                        // while the system joins the network.
                                        NetworkInfo wifiState = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                                        boolean isConnected = wifiState.isConnected();
                                        // Only a connected Wi-Fi with a non-null active network
                                        // whose name matches Sid ends the loop; any other
                                        // network keeps the poll waiting.
                                        if ((isConnected) && (!pausecercacentralina)) {
                                            NetworkInfo netInfo = cm.getActiveNetworkInfo();
                                            if (netInfo != null) {
                                                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1) {
                                                    CenSid = netInfo.getExtraInfo();
                                                } else {
                                                    try {
                                                        ConnectivityManager cm2 = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
                                                        NetworkInfo ni = cm2.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                                                        WifiManager wifiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                                                        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                                                        String ssid = wifiInfo.getSSID();
                                                        CenSid = wifiInfo.getSSID();
                                                    } catch (Exception ex) {
                                                    }
                                                }
                                                // Only a match on Sid ends the wait; being connected
                                                // to any other network keeps polling until the
                                                // timeout.
                                                if (CenSid != null && CenSid.replace("\"", "").equals(Sid)) {
                                                    break;
                                                }
                                            } else {
                                                // Connected but with no active network yet; the loop
                                                // polls again.
                                                continue;
                                            }
                                        } else if (pausecercacentralina) {
                                            // Timeout: the panel is hidden and the Wi-Fi settings
                                            // open so the user can join by hand; the Runnable does
                                            // not run.
                                            hideProgress(activity, v);
                                            Intent intent = new Intent(Intent.ACTION_MAIN, null);
                                            intent.addCategory(Intent.CATEGORY_LAUNCHER);
                                            ComponentName cn = new ComponentName("com.android.settings", "com.android.settings.wifi.WifiSettings");
                                            intent.setComponent(cn);
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            activity.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                                            return;
                                        }
                                    }
                                    // Reached after the break, so CenSid matches Sid; the Runnable
                                    // runs on the UI thread unless the app was marked as in the
                                    // background.
                                    if (CenSid.replace("\"", "").equals(Sid)) {
                                        hideProgress(activity, v);
                                        // Flags are cleared on the UI thread just before the
                                        // Runnable, so the Runnable sees a clean state.
                                        if (!background) {
                                            activity.runOnUiThread(new Runnable() {
                                                public void run() {
                                                    errorcollegamento = false;
                                                    manualconn = false;
                                                    runnable.run();
                                                }
                                            });
                                        }
                                    } else {
                                        hideProgress(activity, v);
                                        if (!background) {
                                            activity.runOnUiThread(new Runnable() {
                                                public void run() {
                                                    sendToastError(activity, activity.getResources().getString(R.string.error_Socket));
                                                }
                                            });
                                            try {
                                                Thread.sleep(2000);
                                            } catch (InterruptedException ex) {
                                                ex.printStackTrace();
                                            }
                                            Intent intent = new Intent(Intent.ACTION_MAIN, null);
                                            intent.addCategory(Intent.CATEGORY_LAUNCHER);
                                            ComponentName cn = new ComponentName("com.android.settings", "com.android.settings.wifi.WifiSettings");
                                            intent.setComponent(cn);
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            activity.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                                        } else {
                                            errorcollegamento = true;
                                        }
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                } finally {
                                    // Released on every exit of the poller: success, timeout,
                                    // interrupt or exception.
                                    lock.release();
                                }

                            }
                        });
                        cercacentralina.start();
                    } else {
                        // API 29+ path. The result goes into the static cm so that the callback
                        // below uses the same manager.
                        cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
                        if (cm != null) {
                            // Only a current Wi-Fi transport leads to a request; no active
                            // network, mobile data or VPN all fall through to the error toast and
                            // the settings screen.
                            NetworkCapabilities capabilities = cm.getNetworkCapabilities(cm.getActiveNetwork());
                            //capabilities are null when there is no active network
                            if (capabilities != null) {
                                // The specifier asks the system to join Sid with a WPA2 passphrase
                                // for this app's request.
                                if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                                    //do something for wifi network
                                    WifiNetworkSpecifier specifier = new WifiNetworkSpecifier.Builder().setSsid(Sid).setWpa2Passphrase(Pwd).build();
                                    NetworkRequest.Builder builder = null;
                                    builder = new NetworkRequest.Builder();
                                    builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
                                    // Dropping INTERNET and the NOT_* requirements lets a local
                                    // device network without internet access, or a metered one,
                                    // satisfy the request.
                                    builder.removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                                            .addCapability(NetworkCapabilities.NET_CAPABILITY_TRUSTED)
                                            .addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED)
                                            .removeCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED)
                                            .removeCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN)
                                            .removeCapability(NetworkCapabilities.NET_CAPABILITY_FOREGROUND)
                                            .removeCapability(NetworkCapabilities.NET_CAPABILITY_NOT_CONGESTED)
                                            .removeCapability(NetworkCapabilities.NET_CAPABILITY_NOT_SUSPENDED)
                                            .removeCapability(NetworkCapabilities.NET_CAPABILITY_NOT_ROAMING);
                                    // Binds the request to Sid and its passphrase, so only that
                                    // network can satisfy it.
                                    builder.setNetworkSpecifier(specifier);
                                    NetworkRequest request = builder.build();
                                    // Each call unregisters the previous callback and builds a new
                                    // one, with the activity, runnable and view of this call.
                                    if (networkCallback != null) {
                                        // Unregistering a callback that is no longer registered
                                        // throws; that exception is ignored.
                                        try {
                                            cm.unregisterNetworkCallback(networkCallback);
                                        } catch (Exception ex) {

                                        }
                                    }
                                        // The new callback captures this call's activity, Runnable
                                        // and view.
                                        networkCallback = new ConnectivityManager.NetworkCallback() {
                                            @Override
                                            public void onAvailable(Network network) {
                                                // Binding the process sends all of this app's new
                                                // sockets over the requested network, even though it
                                                // lacks internet.
                                                cm.bindProcessToNetwork(network);
                                                try {
                                                    MGMySocket.disconnectWithSocket();
                                                } catch (Exception ex) {

                                                }
                                                errorcollegamento = false;
                                                manualconn = false;
                                                // As in the other success path, the Runnable runs
                                                // only if dorun was set, and it is cleared so it
                                                // runs once.
                                                if (dorun) {
                                                    dorun = false;
                                                    runnable.run();
                                                }

                                            }

                                            @Override
                                            public void onLost(Network network) {
                                                Log.d("WIFI_BEUP", "onLost");
                                                // Losing the network marks a connection error and
                                                // unregisters the callback; the process binding is
                                                // not cleared here.
                                                errorcollegamento = true;
                                                try {
                                                    cm.unregisterNetworkCallback(networkCallback);
                                                } catch (Exception innerex) {

                                                }
                                                activity.runOnUiThread(new Runnable() {
                                                    public void run() {
                                                        sendToastError(activity, activity.getResources().getString(R.string.error_Socket));
                                                    }
                                                });
                                                try {
                                                    Thread.sleep(2000);
                                                } catch (InterruptedException ex) {
                                                    ex.printStackTrace();
                                                }
                                                try {
                                                    activity.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                                                } catch (Exception ex) {

                                                }
                                            }


                                            @Override
                                            public void onUnavailable() {
                                                Log.d("WIFI_BEUP", "onUnavailable");
                                            }
                                        };
                                    // The panel is hidden before the request because the result
                                    // comes later, through the callback.
                                    hideProgress(activity, v);
                                    // Returning after the request skips the failure toast below;
                                    // the outcome is reported only through the callback.
                                    cm.requestNetwork(request, networkCallback);
                                    return;
                                } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                                    //for internet data network
                                } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                                    //for vpn connection
                                }
                            }
                        }
                        //ko.
                        hideProgress(activity, v);
                        // Reached when the active network is not Wi-Fi or there is none.
                        sendToastError(activity, activity.getResources().getString(R.string.error_Socket));
                        try {
                            activity.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                        } catch (Exception ex) {

                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            hideProgress(activity, v);
        }
    }

    /**
     * Builds a TLS SSLContext with no key or trust managers, which gives the platform defaults,
     * and installs its socket factory as the default for every HttpsURLConnection created later in
     * the process. Failures are only printed.
     */
    public static void disableSSLCertificateChecking() {
        try {
            // Throws NoSuchAlgorithmException if TLS is not available; it is printed and the
            // default factory stays as it was.
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, null, new SecureRandom());
            // The setting is static and process-wide; connections that already exist keep their
            // old factory.
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (KeyManagementException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the id of a saved Wi-Fi configuration by SSID and returns -1 when none matches or
     * the list is null. The SSID must be in the quoted form the configurations use.
     */
    public static int getExistingNetworkId(String SSID, Activity activity) {
        WifiManager wifiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION);
        List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
        if (configuredNetworks != null) {
            for (WifiConfiguration existingConfig : configuredNetworks) {
                // The first saved entry whose SSID equals the argument exactly wins.
                if (existingConfig.SSID.equals(SSID)) {
                    return existingConfig.networkId;
                }
            }
        }
        // -1 passed to enableNetwork, as connectToWifi_ does on a miss, refers to no network.
        return -1;
    }

    /**
     * Hides the loading panel on the UI thread, so it can be called from any thread. A missing
     * panel is ignored.
     */
    public static void hideProgress(Activity activity, View v) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    // When a view is given, the panel is looked up inside it, which suits
                    // fragments; otherwise it is looked up in the activity's content.
                    if (v == null) {
                        activity.findViewById(R.id.loadingPanel).setVisibility(View.GONE);
                    } else {
                        v.findViewById(R.id.loadingPanel).setVisibility(View.GONE);
                    }
                } catch (Exception ex) {
                }
            }
        });
    }

    /**
     * Counterpart of hideProgress: it makes the same loadingPanel visible, with the same lookup
     * and the same ignored errors.
     */
    public static void showProgress(Activity activity, View v) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    if (v == null) {
                        activity.findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
                    } else {
                        v.findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
                    }
                } catch (Exception ex) {
                }
            }
        });
    }

    /**
     * Splits input into nbit flags, least significant bit first. Example: 6 with nbit 4 gives
     * [false, true, true, false]. Bits above nbit are dropped, and nbit 0 gives an empty array.
     */
    public static boolean[] FromIntToBoolArray(int input, int nbit) {
        boolean[] out = new boolean[nbit];
        for (int i = 0; i < nbit; i++) {
            // Java's % keeps the sign, so a negative input marks its low bit and then shrinks
            // toward zero. Example: -1 with nbit 4 gives [true, false, false, false], not
            // two's-complement bits.
            out[i] = ((input % 2) != 0);
            input /= 2;
        }
        return out;
    }

    /**
     * Sets the text color to the accent color when power is true and to the disabled color
     * otherwise; any failure leaves the color unchanged.
     */
    public static void ColorIcon(Context context, TextView view, boolean power) {
        try {
            if (power) {
                view.setTextColor(context.getResources().getColor(R.color.colorAccent));
            } else {
                view.setTextColor(context.getResources().getColor(R.color.colorDisabled));
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Same choice as ColorIcon, but with color state lists, so the text color also follows the
     * pressed state.
     */
    public static void ColorIconPress(Context context, TextView view, boolean power) {
        try {
            if (power) {
                view.setTextColor(context.getResources().getColorStateList(R.color.btn_text_yellow));
            } else {
                view.setTextColor(context.getResources().getColorStateList(R.color.btn_text_grey));
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Collects the leaf views under v, depth first in child order; ViewGroups themselves are never
     * in the result.
     */
    public static List<View> getAllChildren(View v) {

        // A plain view is its own only leaf; the recursion ends here.
        if (!(v instanceof ViewGroup)) {
            ArrayList<View> viewArrayList = new ArrayList<View>();
            viewArrayList.add(v);
            return viewArrayList;
        }

        ArrayList<View> result = new ArrayList<View>();

        ViewGroup vg = (ViewGroup) v;
        // An empty ViewGroup adds nothing, so a root with no children gives an empty list.
        for (int i = 0; i < vg.getChildCount(); i++) {

            List<View> viewArrayList = getAllChildren(vg.getChildAt(i));

            result.addAll(viewArrayList);
        }
        return result;
    }
}
