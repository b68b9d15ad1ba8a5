/*
 * Stand-in for the hub, a device that can't be had here: a TCP server on loopback (Constants.ip /
 * Constants.port) that answers the JSON commands of Commands/MySocket and Cmd (one request per
 * connection, the reply written and the connection closed) from a small memory of its own: a
 * serial, a PIN, the devices it has learnt and their states, which `move` changes. Radio devices
 * that are in pairing mode near the hub (the host's part) are listed in nearby868.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Hub {
    /** Device kinds (get_dev "type_dev"), as Constants.TYPE_*. */
    public static final int LOCAL = 0, RADIO_433 = 1, RADIO_868 = 2;
    /** States, as Constants.StatesDevice. */
    public static final int CLOSED = 1, OPEN = 2, OPENING = 3, CLOSING = 4;
    /** How long a gate takes to open or close after `move`. */
    public static final long TRAVEL_MILLIS = 2000;
    /** Wrong PINs in a row after which the hub blocks (check_pin answers 8). */
    public static final int MAX_WRONG_PINS = 3;

    /** A device the hub has learnt. */
    public static class Device {
        public int id;
        public long serial;
        public int kind;
        public int type;
        public int cat;
        public String name;
        public int channel;
        public int time;
        int state = CLOSED;
        long movedAt;

        /** The state now: a movement ends after TRAVEL_MILLIS. */
        public synchronized int state() {
            if ((state == OPENING || state == CLOSING) && System.currentTimeMillis() - movedAt >= TRAVEL_MILLIS) {
                state = state == OPENING ? OPEN : CLOSED;
            }
            return state;
        }

        public synchronized void move() {
            int now = state();
            state = (now == OPEN || now == OPENING) ? CLOSING : OPENING;
            movedAt = System.currentTimeMillis();
        }
    }

    private static Hub instance;

    public String serial;
    public String pin;
    public String name;
    public String fw = "1.0.0";
    public String boot = "1.0.0";
    public int type;
    public int icon;
    public int wrongPins;
    public final Map<Integer, Device> devices = new TreeMap<>();
    /** 868 (or, wired, 485) devices in pairing mode near the hub: their serials. */
    public final List<Long> nearby868 = new ArrayList<>();
    /** 433 serials (slots 1..8) being paired, with the coding they were paired with. */
    final Map<Integer, Integer> pairing433 = new TreeMap<>();
    boolean pairing868;
    private final List<String> received = new ArrayList<>();

    private Hub() {
    }

    /** Starts the hub on loopback at the given port once; later calls return the running one. */
    public static synchronized Hub start(int port) {
        if (instance == null) {
            instance = new Hub();
            try {
                ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
                Thread t = new Thread(() -> {
                    while (true) {
                        try {
                            Socket s = server.accept();
                            new Thread(() -> instance.serve(s)).start();
                        } catch (IOException e) {
                            return;
                        }
                    }
                }, "hub-standin");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return instance;
    }

    public static Hub get() {
        return instance;
    }

    /** Forgets everything and becomes a hub with this serial and PIN (null: no PIN set yet). */
    public synchronized Hub reset(String serial, String pin, String name) {
        this.serial = serial;
        this.pin = pin;
        this.name = name;
        fw = "1.0.0";
        boot = "1.0.0";
        type = 0;
        icon = 0;
        wrongPins = 0;
        devices.clear();
        nearby868.clear();
        pairing433.clear();
        pairing868 = false;
        received.clear();
        return this;
    }

    /** Learns a device directly (as if it had been saved earlier); returns it. */
    public synchronized Device add(int kind, long serial, int channel, String name, int cat, int type) {
        Device d = new Device();
        d.id = freeId();
        d.kind = kind;
        d.serial = serial;
        d.channel = channel;
        d.name = name;
        d.cat = cat;
        d.type = type;
        d.time = -1;
        devices.put(d.id, d);
        return d;
    }

    public synchronized Device device(String name) {
        for (Device d : devices.values()) {
            if (d.name.equals(name)) {
                return d;
            }
        }
        return null;
    }

    /** The commands ("c") received so far, in order. */
    public synchronized List<String> received() {
        return new ArrayList<>(received);
    }

    private void serve(Socket s) {
        try (Socket socket = s) {
            socket.setSoTimeout(5000);
            String request = readObject(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            if (request == null) {
                return;
            }
            JsonObject reply = answer(JsonParser.parseString(request).getAsJsonObject());
            OutputStream out = socket.getOutputStream();
            out.write(reply.toString().getBytes(StandardCharsets.UTF_8));
            out.flush();
        } catch (Exception e) {
            // The connection is dropped, as a device would.
        }
    }

    /** Reads one JSON object: the app sends it with no terminator and keeps the connection open. */
    static String readObject(Reader in) throws IOException {
        StringBuilder b = new StringBuilder();
        int depth = 0;
        boolean inString = false, escaped = false;
        int ch;
        while ((ch = in.read()) != -1) {
            char c = (char) ch;
            if (depth == 0 && c != '{') {
                continue;
            }
            b.append(c);
            if (inString) {
                if (escaped) {
                    escaped = false;
                } else if (c == '\\') {
                    escaped = true;
                } else if (c == '"') {
                    inString = false;
                }
            } else if (c == '"') {
                inString = true;
            } else if (c == '{') {
                depth++;
            } else if (c == '}' && --depth == 0) {
                return b.toString();
            }
        }
        return null;
    }

    synchronized JsonObject answer(JsonObject q) {
        String c = str(q, "c");
        received.add(c);
        JsonObject r = new JsonObject();
        r.addProperty("c", c);
        if ("info".equals(c)) {
            r.addProperty("res", 1);
            r.addProperty("ser", serial);
            r.addProperty("type", type);
            r.addProperty("m868", 1);
            r.addProperty("state", hasPin() ? 2 : 1);
            r.addProperty("fw_ver", fw);
            r.addProperty("boot_ver", boot);
            r.addProperty("name", name);
            r.addProperty("icon", icon);
            return r;
        }
        if ("check_pin".equals(c)) {
            if (wrongPins >= MAX_WRONG_PINS) {
                return res(r, 8);
            }
            if (!hasPin() || pin.equals(str(q, "pin"))) {
                wrongPins = 0;
                return res(r, 1);
            }
            return res(r, ++wrongPins >= MAX_WRONG_PINS ? 8 : 2);
        }
        if (hasPin() && !pin.equals(str(q, "pin"))) {
            return res(r, 2);
        }
        switch (c) {
            case "list_dev": {
                JsonArray ids = new JsonArray();
                for (int id : devices.keySet()) {
                    ids.add(id);
                }
                r.add("devs", ids);
                return res(r, 1);
            }
            case "get_dev": {
                Device d = devices.get(num(q, "id_dev"));
                if (d == null) {
                    return res(r, 0);
                }
                r.addProperty("id_dev", d.id);
                r.addProperty("ser_dev", d.serial);
                r.addProperty("type", d.type);
                r.addProperty("name", d.name);
                r.addProperty("cat", d.cat);
                r.addProperty("type_dev", d.kind);
                r.addProperty("channel", d.channel);
                r.addProperty("time", d.time);
                return res(r, 1);
            }
            case "get_states": {
                JsonArray states = new JsonArray();
                for (Device d : devices.values()) {
                    JsonObject st = new JsonObject();
                    st.addProperty("id_dev", d.id);
                    st.addProperty("state", d.state());
                    states.add(st);
                }
                r.add("states", states);
                return res(r, 1);
            }
            case "move": {
                Device d = devices.get(num(q, "id_dev"));
                if (d == null) {
                    return res(r, 0);
                }
                d.move();
                return res(r, 1);
            }
            case "get_433ch_used": {
                JsonArray used = new JsonArray();
                for (Device d : devices.values()) {
                    if (d.kind == RADIO_433) {
                        used.add(d.serial - 1);
                    }
                }
                r.add("channels", used);
                return res(r, 1);
            }
            case "acc_433": {
                int ser = num(q, "ser_dev");
                if (ser < 1 || ser > 8 || used433(ser, -1)) {
                    return res(r, 0);
                }
                pairing433.put(ser, num(q, "type"));
                return res(r, 1);
            }
            case "test_433": {
                int ser = num(q, "ser_dev");
                Integer paired = pairing433.get(ser);
                return res(r, (paired != null && paired == num(q, "type")) || used433(ser, -1) ? 1 : 0);
            }
            case "save_433": {
                int ser = num(q, "ser_dev");
                int id = num(q, "id_dev");
                if (ser < 1 || ser > 8 || used433(ser, id)) {
                    return res(r, 0);
                }
                Device d = put(id, RADIO_433, ser, 0, str(q, "name"), num(q, "cat"), num(q, "type"), -1);
                pairing433.remove(ser);
                r.addProperty("id_dev", d.id);
                return res(r, 1);
            }
            case "acc_868":
                pairing868 = true;
                return res(r, 1);
            case "get_disc_868":
                if (!pairing868 || nearby868.isEmpty()) {
                    return res(r, 0);
                }
                r.addProperty("ser_dev", nearby868.get(0));
                r.addProperty("hw_ver", 1);
                r.addProperty("fw_ver", "1.0");
                r.addProperty("boot_ver", "1.0");
                r.addProperty("868_type", 1);
                r.addProperty("ver_dev", "1.0");
                return res(r, 1);
            case "test_868": {
                long ser = q.get("ser_dev").getAsLong();
                return res(r, nearby868.contains(ser) || known(ser) ? 1 : 0);
            }
            case "test_local": {
                int ch = num(q, "channel");
                return res(r, ch == 1 || ch == 2 ? 1 : 0);
            }
            case "save_868":
            case "save_local": {
                boolean local = "save_local".equals(c);
                long ser = local ? 0 : q.get("ser_dev").getAsLong();
                if (!local && !nearby868.contains(ser) && !known(ser)) {
                    return res(r, 0);
                }
                for (int ch = 1; ch <= 2; ch++) {
                    if (!q.has("name_c" + ch)) {
                        continue;
                    }
                    Device d = put(num(q, "id_dev_c" + ch), local ? LOCAL : RADIO_868, ser, ch, str(q, "name_c" + ch),
                            num(q, "cat_c" + ch), num(q, "type_c" + ch), num(q, "time_c" + ch));
                    r.addProperty("id_dev_" + ch, d.id);
                }
                nearby868.remove(ser);
                pairing868 = false;
                return res(r, 1);
            }
            case "delete_dev":
                return res(r, devices.remove(num(q, "id_dev")) != null ? 1 : 0);
            default:
                return res(r, 0);
        }
    }

    private boolean hasPin() {
        return pin != null && !pin.isEmpty();
    }

    private boolean used433(int ser, int exceptId) {
        for (Device d : devices.values()) {
            if (d.kind == RADIO_433 && d.serial == ser && d.id != exceptId) {
                return true;
            }
        }
        return false;
    }

    private boolean known(long ser) {
        for (Device d : devices.values()) {
            if (d.kind == RADIO_868 && d.serial == ser) {
                return true;
            }
        }
        return false;
    }

    /** Saves a device: a given id (above 0) is created or updated, -1 takes the lowest free id. */
    private Device put(int id, int kind, long ser, int channel, String name, int cat, int type, int time) {
        Device d = id > 0 ? devices.get(id) : null;
        if (d == null) {
            d = new Device();
            d.id = id > 0 ? id : freeId();
            devices.put(d.id, d);
        }
        d.kind = kind;
        d.serial = ser;
        d.channel = channel;
        d.name = name;
        d.cat = cat;
        d.type = type;
        d.time = time;
        return d;
    }

    private int freeId() {
        int id = 1;
        while (devices.containsKey(id)) {
            id++;
        }
        return id;
    }

    private static JsonObject res(JsonObject r, int res) {
        r.addProperty("res", res);
        return r;
    }

    private static String str(JsonObject q, String key) {
        return q.has(key) && !q.get(key).isJsonNull() ? q.get(key).getAsString() : "";
    }

    private static int num(JsonObject q, String key) {
        return q.has(key) && !q.get(key).isJsonNull() ? q.get(key).getAsInt() : -1;
    }
}
