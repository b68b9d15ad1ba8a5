/*
 * Stand-in for the gateway device (MiniGW / ProUp), which can't be had here: a TCP server on loopback
 * (MGMySocket.ip/porta point at it) speaking what MGMySocket and MGCmd/Cmd speak. Requests are JSON
 * text ended by a NUL byte on one connection, replies likewise; while a connection has asked for the
 * status stream, frames with "tag":0 carrying the control unit's status are pushed on it. Every
 * gateway answers from a memory of its own (serial, pin, the networks it sees, the network it was
 * given, a log, its local and serial devices, the firmware pushed to it) and from the memory of the
 * control unit behind it, reached with "bridge" frames (hex "00" + command byte + data). The server
 * answers as the gateway whose access point the phone is on (near); the web service stand-in
 * (Gateways) hands online commands to any gateway by serial through answer().
 * Later parts extend the control unit by putting handlers into ControlUnit.frames.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

public class Gateway {
    public static final String HOST = "127.0.0.2";
    public static final int PORT = 1234;
    /** Wrong pins in a row after which the gateway refuses every pin. */
    public static final int PIN_TRIES = 3;

    /** Every gateway known, by serial (without the "MG" the web service puts in front). */
    public static final Map<String, Gateway> all = new ConcurrentHashMap<>();
    /** The gateway whose access point the phone is on: the TCP server answers as this one. */
    public static volatile Gateway near;

    private static ServerSocket server;
    private static final java.util.Set<Socket> open = ConcurrentHashMap.newKeySet();

    /** A Wi-Fi network the gateway sees or was given. sec: 0 open, otherwise secured. */
    public static class Network {
        public String ssid;
        public int sec;
        public String password;

        public Network(String ssid, int sec) {
            this.ssid = ssid;
            this.sec = sec;
        }
    }

    /** A device of the gateway: local (type_dev 0, id 50/51) or on the control unit's serial line (type_dev 4, id 1..5). */
    public static class Device {
        public int id;
        public String name;
        public int typeDev;
        public int type;
        public int time;
        public int category;
        public int channel;
        public int state;
    }

    // ---------------------------------------------------------------- memory

    public String serial;
    public String fw = "2.0.23";
    public String name;
    public int type = 4;
    public int icon;
    /** Empty: no pin asked. */
    public String pin = "";
    public int wrongPins;
    public boolean ethernet;
    public final List<Network> visible = new ArrayList<>();
    /** What config_mg gave it: the network (null when on ethernet), the cable choice and its name. */
    public Network network;
    public int eth;
    public boolean configured;
    public boolean logOn;
    public long logStart;
    /** Log records, 42 hex each: 8 bytes epoch ms little-endian, then 13 bytes of control unit status. */
    public final List<String> log = new ArrayList<>();
    public final TreeMap<Integer, Device> devices = new TreeMap<>();
    public final ByteArrayOutputStream firmware = new ByteArrayOutputStream();
    /** Bytes of firmware its flash holds: a chunk beyond them is refused, the gateway restarts and is off the air until started again. */
    public int flash = Integer.MAX_VALUE;
    public final ControlUnit cu = new ControlUnit();

    public Gateway(String serial) {
        this.serial = serial;
        this.name = "proUP_" + serial;
    }

    /** Adds a gateway to the memory and puts the phone on its access point. */
    public static Gateway add(String serial) {
        Gateway g = new Gateway(serial);
        all.put(serial, g);
        near = g;
        return g;
    }

    public static Gateway find(String serial) {
        if (serial == null) {
            return null;
        }
        return all.get(serial.startsWith("MG") ? serial.substring(2) : serial);
    }

    /** Forgets every gateway. */
    public static void clear() {
        all.clear();
        near = null;
    }

    // ---------------------------------------------------------------- the control unit behind it

    /**
     * The control unit on the gateway's serial line. A bridge frame "00" + CC + data is handed to the
     * handler registered for CC (two hex digits, upper case), which returns the reply payload in hex or
     * null to refuse it.
     */
    public static class ControlUnit {
        public String name = "BRAINY24";
        public String version = "01.05";
        /** The password the board asks for (000B, the four digits as they are); empty: none. */
        public String password = "";
        /** Inputs present (000A): b0 0x80 open, 0x40 close, 0x20 start, 0x10 pedestrian; b2 0x80 stop. */
        public int[] inputs = {0xF0, 0x00, 0x80, 0x00};
        /** Live status, 13 bytes (0008 and the pushed frames). */
        public int[] status = new int[13];
        public long manoeuvres;
        /** Menu entries by their number (000D01nnnn), each in hex; bytes 0-1 are the entry's id. */
        public final TreeMap<Integer, String> menu = new TreeMap<>();
        /** Phone (transmitter) entries by slot (000D02nnnn), in hex. */
        public final TreeMap<Integer, String> phones = new TreeMap<>();
        public int phoneSlots = 100;
        public final Map<String, Function<String, String>> frames = new ConcurrentHashMap<>();

        public ControlUnit() {
            Configs.frames(this);
            frames.put("07", d -> ascii(fixed(name, 16)) + ascii(version));
            frames.put("0B", d -> password.isEmpty() ? "0000" : password);
            frames.put("0A", d -> hex(inputs));
            frames.put("08", d -> hex(status));
            frames.put("04", d -> String.format("%08X", manoeuvres));
            frames.put("0D", this::read);
            frames.put("8D", this::write);
            ControlUnitPanel.register(this);
        }

        /** 0D81FFFF / 0D82FFFF: how many menu entries / phone slots used and free; 0D01nnnn / 0D02nnnn: one entry. */
        synchronized String read(String d) {
            if (d.length() < 6) {
                return null;
            }
            String what = d.substring(0, 2);
            int n = Integer.parseInt(d.substring(2, 6), 16);
            if (what.equals("81")) {
                return String.format("%04X%04X", menu.size(), 0);
            }
            if (what.equals("82")) {
                return String.format("%04X%04X", phones.size(), Math.max(0, phoneSlots - phones.size()));
            }
            TreeMap<Integer, String> table = what.equals("01") ? menu : what.equals("02") ? phones : null;
            if (table == null || n >= table.size()) {
                return null;
            }
            return new ArrayList<>(table.values()).get(n);
        }

        /**
         * 8D01<entry>: writes a menu entry (keyed by its id); 8D02<entry>: a phone entry (keyed by its first two bytes);
         * 8D0209<serial 4><channels 4><flags 1>: a radio, into the slot holding its serial or else the first free one
         * (8D04: no slot free).
         */
        synchronized String write(String d) {
            if (d.length() < 6) {
                return null;
            }
            String entry = d.substring(2);
            int key = Integer.parseInt(entry.substring(0, 4), 16);
            boolean radio = d.startsWith("0209") && d.length() == 22;
            if (radio) {
                key = 1;
                while (phones.containsKey(key) && !phones.get(key).startsWith(entry.substring(0, 10))) {
                    key++;
                }
            }
            if (d.startsWith("01")) {
                menu.put(key, entry);
            } else if (d.startsWith("02")) {
                if (!phones.containsKey(key) && phones.size() >= phoneSlots) {
                    return radio ? "8D04" : "8D00";
                }
                phones.put(key, entry);
            } else {
                return null;
            }
            return "8D01";
        }

        String frame(String p) {
            if (p == null || p.length() < 4 || !p.startsWith("00")) {
                return null;
            }
            Function<String, String> h = frames.get(p.substring(2, 4).toUpperCase());
            return h == null ? null : h.apply(p.substring(4).toUpperCase());
        }
    }

    // ---------------------------------------------------------------- commands

    /** State reported by info: 2 when a pin is asked. */
    public int state() {
        return pin.isEmpty() ? 0 : 2;
    }

    /** Answers one request (the JSON text without its NUL); null when the gateway does not answer. */
    public synchronized String answer(String request) {
        if (GatewayScreens.isOff(this)) {
            return null;
        }
        JsonObject q;
        try {
            q = JsonParser.parseString(request).getAsJsonObject();
        } catch (Exception e) {
            return null;
        }
        String c = str(q, "c");
        JsonObject r = new JsonObject();
        r.addProperty("c", c);
        int tag = q.has("tag") ? q.get("tag").getAsInt() : 0;
        // Replies carry the request's tag; tag 0 is kept for the pushed status frames.
        if (tag != 0) {
            r.addProperty("tag", tag);
        }
        switch (c) {
            case "info":
                r.addProperty("res", 1);
                r.addProperty("ser", serial);
                r.addProperty("type", type);
                r.addProperty("state", state());
                r.addProperty("fw_ver", fw);
                r.addProperty("name", name);
                r.addProperty("icon", icon);
                break;
            case "check_pin":
                r.addProperty("res", checkPin(str(q, "pin")));
                break;
            case "scan_wifi":
                JsonArray aps = new JsonArray();
                for (Network n : visible) {
                    JsonObject ap = new JsonObject();
                    ap.addProperty("id", n.ssid);
                    ap.addProperty("sec", n.sec);
                    aps.add(ap);
                }
                r.addProperty("eth", ethernet ? "1" : "0");
                r.add("aps", aps);
                break;
            case "config_mg":
                if (!pinOk(str(q, "pin"))) {
                    r.addProperty("res", 6);
                    break;
                }
                eth = q.has("eth") ? q.get("eth").getAsInt() : 0;
                network = null;
                if (eth == 0) {
                    network = new Network(str(q, "wifi_ssid"), q.has("wifi_sec") ? q.get("wifi_sec").getAsInt() : 0);
                    network.password = str(q, "wifi_pwd");
                }
                if (q.has("name")) {
                    name = str(q, "name");
                }
                configured = true;
                r.addProperty("res", 1);
                break;
            case "stato_log":
                r.addProperty("is_on", logOn ? 1 : 0);
                break;
            case "log":
                logOn = q.has("is_on") && q.get("is_on").getAsInt() == 1;
                if (logOn) {
                    logStart = q.has("start_time") ? q.get("start_time").getAsLong() : System.currentTimeMillis();
                    record();
                }
                r.addProperty("res", 1);
                break;
            case "num_log":
                r.addProperty("res", 1);
                r.addProperty("records", log.size());
                r.addProperty("start_time", logStart);
                break;
            case "get_log":
                StringBuilder p = new StringBuilder();
                long first = q.has("first") ? q.get("first").getAsLong() : 0;
                long num = q.has("num") ? q.get("num").getAsLong() : 0;
                for (long i = first; i < first + num && i < log.size(); i++) {
                    p.append(log.get((int) i));
                }
                r.addProperty("res", 1);
                r.addProperty("p", p.toString());
                break;
            case "stream_status":
                r.addProperty("res", 1);
                break;
            case "push_fw_mg":
                byte[] chunk = bytes(str(q, "chunk"));
                if (chunk == null) {
                    r.addProperty("res", 0);
                    break;
                }
                if (q.has("num_chunk") && q.get("num_chunk").getAsInt() == 0) {
                    firmware.reset();
                }
                if (firmware.size() + chunk.length > flash) {
                    restart();
                    return null;
                }
                firmware.write(chunk, 0, chunk.length);
                r.addProperty("res", 1);
                break;
            case "bridge":
                String out = cu.frame(str(q, "p"));
                if (out == null) {
                    r.addProperty("res", 0);
                } else {
                    r.addProperty("res", 1);
                    r.addProperty("p", out);
                }
                break;
            case "serial_disp":
                r.addProperty("res", "1");
                r.addProperty("p", hex(cu.inputs));
                break;
            case "list_dev":
                if (!pinOk(str(q, "pin"))) {
                    r.addProperty("res", 2);
                    break;
                }
                JsonArray ids = new JsonArray();
                for (Integer id : devices.keySet()) {
                    ids.add(id);
                }
                r.addProperty("res", 1);
                r.add("devs", ids);
                break;
            case "get_dev":
                Device d = devices.get(num(q, "id_dev"));
                if (d == null) {
                    r.addProperty("res", 0);
                    break;
                }
                r.addProperty("res", 1);
                r.addProperty("id_dev", d.id);
                r.addProperty("name", d.name);
                r.addProperty("type_dev", d.typeDev);
                r.addProperty("type", d.type);
                r.addProperty("time", d.time);
                r.addProperty("cat", d.category);
                r.addProperty("channel", d.channel);
                break;
            case "get_states":
                JsonArray states = new JsonArray();
                for (Device dv : devices.values()) {
                    JsonObject s = new JsonObject();
                    s.addProperty("id_dev", dv.id);
                    s.addProperty("state", dv.state);
                    states.add(s);
                }
                r.addProperty("res", 1);
                r.add("states", states);
                break;
            case "save_local":
                saveLocal(q, r);
                break;
            case "test_local":
                r.addProperty("res", supported(num(q, "id_dev")) ? 1 : 9);
                break;
            case "delete_dev":
                r.addProperty("res", devices.remove(num(q, "id_dev")) != null ? 1 : 0);
                break;
            default:
                if (!ControlUnitPanel.answer(this, c, q, r) && !GatewayScreens.answer(this, c, q, r)) {
                    r.addProperty("res", 0);
                }
        }
        return r.toString();
    }

    int checkPin(String typed) {
        if (wrongPins >= PIN_TRIES) {
            return 8;
        }
        if (pin.equals(typed)) {
            wrongPins = 0;
            return 1;
        }
        wrongPins++;
        return wrongPins >= PIN_TRIES ? 8 : 2;
    }

    boolean pinOk(String given) {
        return pin.isEmpty() || pin.equals(given);
    }

    /** Local devices are 50 and 51; serial devices are the control unit's inputs 1..5 (pp, open, close, pedestrian, stop). */
    boolean supported(int id) {
        if (id == 50 || id == 51) {
            return true;
        }
        int[] bit = {0, 0x20, 0x80, 0x40, 0x10};
        if (id >= 1 && id <= 4) {
            return (cu.inputs[0] & bit[id]) != 0;
        }
        return id == 5 && (cu.inputs[2] & 0x80) != 0;
    }

    /** Stores channel 1 (and channel 2 when it has a device id) under the device id given. */
    void saveLocal(JsonObject q, JsonObject r) {
        int id1 = num(q, "id_dev_c1");
        int id2 = num(q, "id_dev_c2");
        if (!supported(id1) || (id2 >= 0 && !supported(id2))) {
            r.addProperty("res", 9);
            return;
        }
        r.addProperty("res", 1);
        r.addProperty("id_dev_1", store(id1, str(q, "name_c1"), num(q, "type_c1"), num(q, "time_c1"), num(q, "cat_c1"), 1));
        if (id2 >= 0) {
            r.addProperty("id_dev_2", store(id2, str(q, "name_c2"), num(q, "type_c2"), num(q, "time_c2"), num(q, "cat_c2"), 2));
        }
    }

    int store(int id, String name, int type, int time, int category, int channel) {
        Device d = new Device();
        d.id = id;
        d.name = name;
        d.typeDev = id >= 50 ? 0 : 4;
        d.type = type;
        d.time = time;
        d.category = category;
        d.channel = channel;
        devices.put(id, d);
        return id;
    }

    /** Appends a log record of the control unit's status now, when the log is on. */
    public synchronized void record() {
        if (!logOn) {
            return;
        }
        long t = System.currentTimeMillis();
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            b.append(String.format("%02X", (t >> (8 * i)) & 0xFF));
        }
        log.add(b + hex(cu.status));
    }

    /** The pushed status frame. */
    public synchronized String statusFrame() {
        JsonObject o = new JsonObject();
        o.addProperty("tag", 0);
        o.addProperty("p", hex(cu.status));
        return o.toString();
    }

    // ---------------------------------------------------------------- server

    /** Starts the server once; returns the address it listens on. */
    public static synchronized String start() {
        if (server == null) {
            try {
                server = new ServerSocket(PORT, 50, InetAddress.getByName(HOST));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            ServerSocket ss = server;
            Thread t = new Thread(() -> acceptLoop(ss), "gateway-standin");
            t.setDaemon(true);
            t.start();
        }
        return HOST;
    }

    /** The gateway restarts: its connections are dropped (reset) and it takes none until started again. */
    static synchronized void restart() {
        try {
            if (server != null) {
                server.close();
            }
        } catch (IOException e) {
            // closed already
        }
        server = null;
        for (Socket s : open) {
            try {
                s.setSoLinger(true, 0);
                s.close();
            } catch (IOException e) {
                // gone already
            }
        }
        open.clear();
    }

    private static void acceptLoop(ServerSocket ss) {
        while (true) {
            try {
                Socket s = ss.accept();
                synchronized (Gateway.class) {
                    // a connection let in while a restart was closing the server is dropped as the others were
                    if (ss != server) {
                        s.setSoLinger(true, 0);
                        s.close();
                        return;
                    }
                    open.add(s);
                }
                Thread t = new Thread(() -> serve(s), "gateway-standin-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private static void serve(Socket s) {
        Thread streamer = null;
        final boolean[] streaming = {false};
        try (Socket sock = s) {
            InputStream in = sock.getInputStream();
            OutputStream out = sock.getOutputStream();
            ByteArrayOutputStream frame = new ByteArrayOutputStream();
            int b;
            while ((b = in.read()) != -1) {
                if (b != 0) {
                    frame.write(b);
                    continue;
                }
                String request = new String(frame.toByteArray(), StandardCharsets.UTF_8);
                frame.reset();
                Gateway g = near;
                if (g == null) {
                    continue;
                }
                String reply = g.answer(request);
                if (reply == null) {
                    continue;
                }
                send(out, reply);
                JsonObject q = JsonParser.parseString(request).getAsJsonObject();
                if ("stream_status".equals(str(q, "c"))) {
                    streaming[0] = q.has("enable") && q.get("enable").getAsInt() == 1;
                    if (streaming[0] && streamer == null) {
                        streamer = new Thread(() -> {
                            try {
                                while (streaming[0] && !sock.isClosed()) {
                                    Gateway n = near;
                                    if (n != null) {
                                        send(out, n.statusFrame());
                                    }
                                    Thread.sleep(1000);
                                }
                            } catch (Exception e) {
                                // connection gone
                            }
                        }, "gateway-standin-stream");
                        streamer.setDaemon(true);
                        streamer.start();
                    } else if (!streaming[0]) {
                        streamer = null;
                    }
                }
            }
        } catch (Exception e) {
            // connection closed by the app
        } finally {
            streaming[0] = false;
            open.remove(s);
        }
    }

    private static void send(OutputStream out, String text) throws IOException {
        synchronized (out) {
            out.write((text + "\0").getBytes(StandardCharsets.UTF_8));
            out.flush();
        }
    }

    // ---------------------------------------------------------------- helpers

    static String str(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }

    static int num(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsInt() : -1;
    }

    static String hex(int[] bytes) {
        StringBuilder b = new StringBuilder();
        for (int x : bytes) {
            b.append(String.format("%02X", x & 0xFF));
        }
        return b.toString();
    }

    static String ascii(String s) {
        StringBuilder b = new StringBuilder();
        for (byte x : s.getBytes(StandardCharsets.US_ASCII)) {
            b.append(String.format("%02X", x));
        }
        return b.toString();
    }

    static String fixed(String s, int len) {
        StringBuilder b = new StringBuilder(s.length() > len ? s.substring(0, len) : s);
        while (b.length() < len) {
            b.append(' ');
        }
        return b.toString();
    }

    static byte[] bytes(String hex) {
        if (hex == null || hex.length() % 2 != 0) {
            return null;
        }
        try {
            byte[] out = new byte[hex.length() / 2];
            for (int i = 0; i < out.length; i++) {
                out[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            }
            return out;
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
