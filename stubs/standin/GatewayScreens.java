/*
 * Part of the web service stand-in (see WebService): what the gateway screens (TabActivity) reach online.
 * uri_CheckAuth answers from the installer's gateway records (Gateways: ResCode 0 when the record of
 * that Id has Auth 1), and the state socket (R.string.uriWebSocket + serial + uriWebSocketEnd,
 * ws://127.0.0.1:8181/ws/<serial>/state) pushes the status frames of the gateway stand-in of that
 * serial (Gateway.statusFrame) once a second to every client connected to it.
 * uri_UploadMgLog ({"c":"upload_log"} for a serial) has the gateway upload its log: the web service
 * keeps "<start time>;<records>" of that serial (ResCode 15 when the log is empty), which
 * uri_DownloadLog?Serial=MG<serial> returns as plain text.
 */
package standin;

import com.google.gson.JsonObject;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class GatewayScreens {
    public static final int WS_PORT = 8181;

    /** Connected state sockets and the serial each one asked for. */
    public static final Map<WebSocket, String> sockets = new ConcurrentHashMap<>();
    private static WebSocketServer server;
    /** Uploaded logs by serial (with "MG"): "<start time>;<records in hex>". */
    public static final Map<String, String> logs = new ConcurrentHashMap<>();

    public static void register(WebService ws) {
        ws.route("/api/CheckAuth", r -> {
            Accounts.Installer i = Accounts.session(r);
            if (i == null) {
                return Gateways.unauthorised();
            }
            String id = r.query.getOrDefault("idMG", "");
            synchronized (Gateways.class) {
                for (JsonObject g : Gateways.of(i.username)) {
                    if (g.get("Id").getAsString().equals(id)) {
                        return Gateways.reply(g.has("Auth") && g.get("Auth").getAsInt() == 1 ? 0 : 1, null);
                    }
                }
            }
            return Gateways.reply(1, null);
        });
        ws.route("/api/UploadMgLog", r -> {
            if (Accounts.session(r) == null) {
                return Gateways.unauthorised();
            }
            JsonObject b = r.json();
            String serial = b.has("Serial") ? b.get("Serial").getAsString() : "";
            Gateway g = Gateway.find(serial);
            if (g == null) {
                return Gateways.reply(2, null);
            }
            StringBuilder records = new StringBuilder();
            synchronized (g) {
                for (String rec : g.log) {
                    records.append(rec);
                }
                if (g.log.isEmpty()) {
                    return Gateways.reply(15, null);
                }
                logs.put(serial, g.logStart + ";" + records);
            }
            JsonObject res = new JsonObject();
            res.addProperty("res", 1);
            return Gateways.reply(0, res.toString());
        });
        ws.route("/api/DownloadLog", r -> {
            if (Accounts.session(r) == null) {
                return Gateways.unauthorised();
            }
            String text = logs.get(r.query.getOrDefault("Serial", ""));
            if (text == null) {
                return Gateways.reply(1, null);
            }
            return new WebService.Reply(200, text.getBytes(java.nio.charset.StandardCharsets.UTF_8), "text/plain");
        });
        startSocket();
    }

    static synchronized void startSocket() {
        if (server != null) {
            return;
        }
        server = new WebSocketServer(new InetSocketAddress(WebService.HOST, WS_PORT)) {
            @Override
            public void onOpen(WebSocket conn, ClientHandshake handshake) {
                // /ws/<serial>/state
                String[] parts = handshake.getResourceDescriptor().split("/");
                if (parts.length < 4 || !parts[1].equals("ws") || !parts[3].equals("state")) {
                    conn.close();
                    return;
                }
                sockets.put(conn, parts[2]);
            }

            @Override
            public void onClose(WebSocket conn, int code, String reason, boolean remote) {
                sockets.remove(conn);
            }

            @Override
            public void onMessage(WebSocket conn, String message) {
            }

            @Override
            public void onError(WebSocket conn, Exception ex) {
            }

            @Override
            public void onStart() {
            }
        };
        server.setReuseAddr(true);
        server.setDaemon(true);
        server.start();
        Thread pusher = new Thread(() -> {
            while (true) {
                for (Map.Entry<WebSocket, String> e : sockets.entrySet()) {
                    Gateway g = Gateway.find(e.getValue());
                    if (g != null && e.getKey().isOpen()) {
                        e.getKey().send(g.statusFrame());
                    }
                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException ex) {
                    return;
                }
            }
        }, "gateway-screens-ws");
        pusher.setDaemon(true);
        pusher.start();
    }
}
