/*
 * Part of the web service stand-in (see WebService) and of the gateway stand-in (see Gateway): the
 * installers' gateway configurations. Web paths of R.string.uri_SendConfig, uri_DeleteConfigFromUser,
 * uri_GetConfByRadioList and uriLinkRadioList, kept in the memory Gateways holds for the configuration
 * list (Gateways.configsOf, Gateways.files). A configuration file is text: its name, the mode
 * (10 menus, 11 both, 01 phones), the control unit's 0007 reply, then "01" menu entries, "03" phone
 * count, "02" phone entries and an optional "04" version line. A radio list's configuration is made
 * from the radios Radios holds for it: its name, mode 01, then a "0209" phone entry per radio.
 * The control unit part (frames()) adds the 86 frame: 0086 06 starts clearing the phone entries,
 * 0086 86 polls it ("8605..01" while busy, "8604..01" when done).
 */
package standin;

import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Configs {
    /** Radio lists written to a gateway: "MG<serial>" to the list id (-1 when some radio failed). */
    public static final Map<String, Long> radioLinks = new ConcurrentHashMap<>();
    private static long nextId = 1000;

    public static void clear() {
        radioLinks.clear();
    }

    /** The file's version: its last "04" line, 0 when none. */
    static int version(String text) {
        int v = 0;
        for (String l : text.split("\n")) {
            l = l.trim();
            if (l.startsWith("04") && l.length() > 2) {
                try {
                    v = Integer.parseInt(l.substring(2));
                } catch (NumberFormatException e) {
                    // not a version
                }
            }
        }
        return v;
    }

    public static synchronized JsonObject find(String user, String path) {
        for (JsonObject c : Gateways.configsOf(user)) {
            if (path.equals(c.get("Path").getAsString())) {
                return c;
            }
        }
        return null;
    }

    public static void register(WebService ws) {
        // {"Serial": path, "Command": file text}: stored under the installer, replacing a file of that path.
        ws.route("/api/SendConfig", r -> {
            Accounts.Installer i = Accounts.session(r);
            if (i == null) {
                return Gateways.unauthorised();
            }
            JsonObject b = r.json();
            String path = b.has("Serial") ? b.get("Serial").getAsString() : "";
            String text = b.has("Command") ? b.get("Command").getAsString() : "";
            if (path.isEmpty() || text.isEmpty()) {
                return Gateways.reply(1, null);
            }
            synchronized (Configs.class) {
                JsonObject c = find(i.username, path);
                if (c == null) {
                    c = new JsonObject();
                    c.addProperty("Id", nextId++);
                    c.addProperty("Path", path);
                    Gateways.configsOf(i.username).add(c);
                }
                c.addProperty("Name", text.split("\n")[0]);
                c.addProperty("IsToDelete", false);
                c.addProperty("FileVr", version(text));
                String serial = r.query.get("mg_serial");
                if (serial != null) {
                    c.addProperty("Seriale", serial);
                }
                Gateways.files.put(path, text);
            }
            return Gateways.reply(0, null);
        });
        ws.route("/api/DeleteConfigFromUser", r -> {
            Accounts.Installer i = Accounts.session(r);
            if (i == null) {
                return Gateways.unauthorised();
            }
            String path = r.query.getOrDefault("path", "");
            synchronized (Configs.class) {
                JsonObject c = find(i.username, path);
                if (c == null) {
                    return Gateways.reply(1, null);
                }
                Gateways.configsOf(i.username).remove(c);
                Gateways.files.remove(path);
            }
            return Gateways.reply(0, null);
        });
        // an installer's radio list as a configuration: its name, mode 01 (phones), then each radio as
        // AddRadioActivity writes it into the board (0209 entries)
        ws.route("/api/GetConfByRadioList", r -> {
            Accounts.Installer i = Accounts.session(r);
            if (i == null) {
                return Gateways.unauthorised();
            }
            Radios.RadioList l = Radios.list(i, Long.parseLong(r.query.getOrDefault("idRadio", "-1")));
            if (l == null) {
                return Gateways.reply(1, null);
            }
            StringBuilder text = new StringBuilder(l.MGRL_Name).append("\n01");
            synchronized (Radios.class) {
                for (Radios.Radio radio : l.radios) {
                    text.append("\n0209").append(Radios.entry(radio));
                }
            }
            return Gateways.reply(0, text.toString());
        });
        ws.route("/api/LinkRadioList", r -> {
            if (Accounts.session(r) == null) {
                return Gateways.unauthorised();
            }
            radioLinks.put(r.query.getOrDefault("mgserial", ""), Long.parseLong(r.query.getOrDefault("idRadio", "-1")));
            return Gateways.reply(0, null);
        });
    }

    /** Per control unit: polls left before a phone clearing is done (-1: none running). */
    static final Map<Gateway.ControlUnit, int[]> clearing = Collections.synchronizedMap(new java.util.WeakHashMap<>());

    /** Adds the 86 frame (clearing the phone entries) to a control unit. */
    public static void frames(Gateway.ControlUnit cu) {
        cu.frames.put("86", d -> {
            synchronized (cu) {
                int[] left = clearing.computeIfAbsent(cu, k -> new int[]{-1});
                if (d.equals("06")) {
                    left[0] = 1;
                    return "860501";
                }
                if (!d.equals("86") || left[0] < 0) {
                    return "860000";
                }
                if (left[0] > 0) {
                    left[0]--;
                    return "860501";
                }
                cu.phones.clear();
                left[0] = -1;
                return "860401";
            }
        });
    }
}
