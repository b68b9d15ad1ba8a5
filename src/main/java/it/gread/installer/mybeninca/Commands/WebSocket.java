/*
 * Keeps one connection per gateway serial: connectWebSocket builds the address from two string
 * resources around the serial, creates the client and starts it, and discSocket closes it.
 * Opening, closing and errors are only logged, and nothing reconnects after a close.
 */
package it.gread.installer.mybeninca.Commands;

import android.app.Activity;
import android.util.Log;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import mellebex.benincaInstaller.R;

import it.gread.installer.mybeninca.Activity.MiniGW.TabActivity;
import it.gread.installer.shell.Utils.ConstantsGlobal;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * Online status stream of a gateway: opens uriWebSocket + serial + uriWebSocketEnd and hands every
 * text message (the same state JSON as the "tag":0 frames of MGMySocket) to
 * TabActivity.parseGetStato, on the socket's own thread.
 */
public class WebSocket {
    Activity activity;
    String serial;
    WebSocketClient client;

    public WebSocket(Activity activity, String serial) {
        this.activity = activity;
        this.serial = serial;
    }

    public void connectWebSocket() {
        URI uri;
        try {
            // A serial that makes the address invalid is logged, and connectWebSocket returns
            // without a client, so discSocket then does nothing.
            uri = new URI(activity.getString(R.string.uriWebSocket) + serial + activity.getString(R.string.uriWebSocketEnd));
        } catch (URISyntaxException e) {
            if (ConstantsGlobal._LOG) Log.d("WEBSOCKET", e.toString());
            return;
        }
        client = new WebSocketClient(uri) {
            @Override
            public void onOpen(ServerHandshake handshakedata) {
                if (ConstantsGlobal._LOG) Log.d("WEBSOCKET", "open " + serial);
            }

            @Override
            public void onMessage(String message) {
                // Messages are dropped unless the activity is a TabActivity; parseGetStato is
                // called off the UI thread.
                if (activity instanceof TabActivity)
                    ((TabActivity) activity).parseGetStato(message);
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                if (ConstantsGlobal._LOG) Log.d("WEBSOCKET", "closed " + code + " " + reason);
            }

            @Override
            public void onError(Exception ex) {
                if (ConstantsGlobal._LOG) Log.d("WEBSOCKET", ex.toString());
            }
        };
        // connect() returns at once; the handshake runs on the client's own thread, and onOpen or
        // onError reports the outcome.
        client.connect();
    }

    public void discSocket() {
        if (client != null)
            client.close();
    }
}
