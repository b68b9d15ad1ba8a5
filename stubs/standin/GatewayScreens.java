/*
 * Part of the web service stand-in (see WebService): what the gateway screens (TabActivity) reach online.
 * uri_CheckAuth answers from the installer's gateway records (Gateways: ResCode 0 when the record of
 * that Id has Auth 1), and the state socket (R.string.uriWebSocket + serial + uriWebSocketEnd,
 * ws://127.0.0.1:8181/ws/<serial>/state) pushes the status frames of the gateway stand-in of that
 * serial (Gateway.statusFrame) once a second to every client connected to it.
 * uri_UploadMgLog ({"c":"upload_log"} for a serial) has the gateway upload its log: the web service
 * keeps "<start time>;<records>" of that serial (ResCode 15 when the log is empty), which
 * uri_DownloadLog?Serial=MG<serial> returns as plain text.
 * uri_MG_GetInfo hands its command to the gateway as Gateways does with uri_Bridge, and adds the parameters
 * the web service marks critical (criticalIds; none unless a test adds some).
 * uri_SendFw ({"Serial","filename"}) has the web service push its copy of that control unit firmware file
 * (Firmware.boards) to the gateway in push_fw_scheda chunks, the gateway's reply to the last chunk coming
 * back as ResDescr; the app then follows fw_state_scheda through uri_SendMQTTCmd.
 * The status frames the control unit's last autoset went through (ControlUnitPanel) are its learnt curve,
 * which uri_SaveCurve?serial= keeps by serial (curves; ResCode 1 when no autoset done).
 * uri_UploadMgRadioList ({"c":"upload_tel"}) has the gateway read its control unit's phone (radio) entries
 * (0D82FFFF, then 0D02nnnn) one every PHONE_MILLIS and send them up; when all are in, they replace the
 * radios the web service keeps for that gateway (Radios.gateways, proup = the serial). Its GetStatus
 * answers ResDescr {"ResCode":1,"ResDescr":"<read>/<total>"} while running, with ResCode 3 when done.
 * A gateway given turn_off answers nothing any more.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

public class GatewayScreens {
    public static final int WS_PORT = 8181;

    /** Connected state sockets and the serial each one asked for. */
    public static final Map<WebSocket, String> sockets = new ConcurrentHashMap<>();
    private static WebSocketServer server;
    /** Uploaded logs by serial (with "MG"): "<start time>;<records in hex>". */
    public static final Map<String, String> logs = new ConcurrentHashMap<>();
    /** Parameters the web service marks critical: {MGID_IdParam, MGID_IsBlocked, MGID_IdTextAlert...}. */
    public static final JsonArray criticals = new JsonArray();
    /** Saved autoset curves by serial (with "MG"): the status frames, ";" between. */
    public static final Map<String, String> curves = new ConcurrentHashMap<>();
    /** Radio list uploads by serial (with "MG"). */
    public static final Map<String, Upload> uploads = new ConcurrentHashMap<>();
    /** How long a gateway takes to read and send one phone entry. */
    public static final long PHONE_MILLIS = 2000;
    static final Set<Gateway> off = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));
    /** A gateway sending its phone entries up: how many it has read of how many. */
    public static class Upload {
        public volatile int read;
        public volatile int total = -1;
        public volatile boolean failed;
    }

    public static void clear() {
        synchronized (criticals) {
            while (criticals.size() > 0) {
                criticals.remove(0);
            }
        }
        curves.clear();
        uploads.clear();
    }

    /** The gateway's commands handled here (turn_off); false when the command is none of them. */
    static boolean answer(Gateway g, String c, JsonObject q, JsonObject r) {
        if (!c.equals("turn_off")) {
            return false;
        }
        off.add(g);
        r.addProperty("res", 1);
        return true;
    }

    static boolean isOff(Gateway g) {
        return off.contains(g);
    }

    /** Reads the gateway's phone entries one by one and, when all are read, gives them to the installer's records of that gateway. */
    static void upload(Gateway g, String serial, Accounts.Installer i, Upload u) {
        List<Radios.Radio> read = new ArrayList<>();
        try {
            String count = g.cu.frame("000D82FFFF");
            u.total = Integer.parseInt(count.substring(0, 4), 16);
            for (int n = 0; n < u.total; n++) {
                Thread.sleep(PHONE_MILLIS);
                if (isOff(g)) {
                    u.failed = true;
                    return;
                }
                read.add(Radios.radio(g.cu.frame(String.format("000D02%04X", n)), serial));
                u.read = n + 1;
            }
        } catch (Exception e) {
            u.failed = true;
            return;
        }
        synchronized (Radios.class) {
            List<Radios.Radio> kept = Radios.gateways.computeIfAbsent(i.id, k -> new ArrayList<>());
            kept.removeIf(x -> serial.equals(x.proup));
            for (Radios.Radio r : read) {
                kept.addAll(Radios.addRadios(null, r, 1));
            }
        }
    }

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
        ws.route("/api/MG_GetInfo", r -> {
            if (Accounts.session(r) == null) {
                return Gateways.unauthorised();
            }
            JsonObject b = r.json();
            Gateway g = Gateway.find(Gateways.text(b, "Serial"));
            String out = g == null ? null : g.answer(Gateways.text(b, "Command"));
            if (out == null) {
                return Gateways.reply(2, null);
            }
            JsonObject o = new JsonObject();
            o.addProperty("ResCode", 0);
            o.addProperty("ResDescr", out);
            synchronized (criticals) {
                o.add("criticalIds", criticals.deepCopy());
            }
            return WebService.Reply.json(o);
        });
        ws.route("/api/SendFw", r -> {
            if (Accounts.session(r) == null) {
                return Gateways.unauthorised();
            }
            JsonObject b = r.json();
            Gateway g = Gateway.find(Gateways.text(b, "Serial"));
            Firmware.Entry fw = Firmware.find(Firmware.boards, Gateways.text(b, "filename"));
            if (fw == null) {
                return Gateways.reply(1, null);
            }
            if (g == null) {
                return Gateways.reply(2, null);
            }
            byte[] file = fw.file;
            int chunks = (file.length + 999) / 1000;
            String out = null;
            for (int n = 0; n < chunks; n++) {
                byte[] chunk = java.util.Arrays.copyOfRange(file, n * 1000, Math.min(file.length, n * 1000 + 1000));
                JsonObject q = new JsonObject();
                q.addProperty("c", "push_fw_scheda");
                q.addProperty("tag", 1);
                q.addProperty("chunk", Gateway.hex(unsigned(chunk)));
                q.addProperty("num_chunk", n);
                q.addProperty("tot_chunk", chunks - 1);
                out = g.answer(q.toString());
                if (out == null) {
                    return Gateways.reply(2, null);
                }
                if (!out.contains("\"res\":1")) {
                    break;
                }
            }
            return Gateways.reply(0, out);
        });
        ws.route("/api/SaveCurve", r -> {
            if (Accounts.session(r) == null) {
                return Gateways.unauthorised();
            }
            String serial = r.query.getOrDefault("serial", "");
            Gateway g = Gateway.find(serial);
            if (g == null || isOff(g)) {
                return Gateways.reply(2, null);
            }
            List<String> curve = ControlUnitPanel.curve(g.cu);
            if (curve == null) {
                return Gateways.reply(1, null);
            }
            curves.put(serial, String.join(";", curve));
            return Gateways.reply(0, null);
        });
        ws.route("/api/UploadMgRadioList", r -> {
            Accounts.Installer i = Accounts.session(r);
            if (i == null) {
                return Gateways.unauthorised();
            }
            JsonObject b = r.json();
            String serial = Gateways.text(b, "Serial");
            Gateway g = Gateway.find(serial);
            if (g == null || isOff(g) || !Gateways.text(b, "Command").contains("upload_tel")) {
                return Gateways.reply(2, null);
            }
            Upload u = new Upload();
            uploads.put(serial, u);
            Thread t = new Thread(() -> upload(g, serial, i, u), "radio-list-upload");
            t.setDaemon(true);
            t.start();
            return Gateways.reply(0, null);
        });
        ws.route("/api/UploadMgRadioListGetStatus", r -> {
            if (Accounts.session(r) == null) {
                return Gateways.unauthorised();
            }
            Upload u = uploads.get(Gateways.text(r.json(), "Serial"));
            if (u == null || u.failed) {
                return Gateways.reply(1, null);
            }
            JsonObject state = new JsonObject();
            boolean done = u.total >= 0 && u.read == u.total;
            state.addProperty("ResCode", done ? 3 : 1);
            state.addProperty("ResDescr", u.read + "/" + Math.max(u.total, 0));
            return Gateways.reply(0, state.toString());
        });
        startSocket();
    }

    static int[] unsigned(byte[] b) {
        int[] out = new int[b.length];
        for (int k = 0; k < b.length; k++) {
            out[k] = b[k] & 0xFF;
        }
        return out;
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
                    if (g != null && !isOff(g) && e.getKey().isOpen()) {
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
