/*
 * Part of the web service stand-in (see WebService): the installers' gateways (MiniGW / ProUp) and their
 * saved configurations, kept in memory, and the online way to a gateway: commands posted to uri_Bridge,
 * uri_SendMQTTCmd, uri_StartLog... ({"Serial":"MG<serial>","Command":"<device JSON>"}) are handed to
 * the gateway stand-in (Gateway) of that serial and its reply comes back as ResDescr.
 * A gateway record is the JSON the app's MiniGW reads (Name, Seriale, Id, Auth, NomeProp, PLAN_Name...);
 * each installer has a list of its own, with Auth 1 where the installer is authorised. A saved record (uri_Config,
 * uri_Update) puts its owner, plant and installation among the installer's customers (Customers), as getRubrica
 * then returns them.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Gateways {
    /** Gateway records by installer (user name, lower case). */
    public static final Map<String, List<JsonObject>> lists = new ConcurrentHashMap<>();
    /** Saved configurations by installer: {Id, Name, Path, ITAN_Id, IsToDelete, FileVr}. */
    public static final Map<String, List<JsonObject>> configs = new ConcurrentHashMap<>();
    /** Configuration file texts by path. */
    public static final Map<String, String> files = new ConcurrentHashMap<>();
    /** Authorisation requests: {Seriale, User, Mail, IdAuthDuration}. */
    public static final List<JsonObject> authRequests = new ArrayList<>();
    private static long nextId = 1;

    public static synchronized List<JsonObject> of(String user) {
        return lists.computeIfAbsent(user.toLowerCase(), k -> new ArrayList<>());
    }

    public static synchronized List<JsonObject> configsOf(String user) {
        return configs.computeIfAbsent(user.toLowerCase(), k -> new ArrayList<>());
    }

    /** Adds a gateway record to an installer's list; serial with "MG" in front, as the web service keeps it. */
    public static synchronized JsonObject add(String user, String serial, String name, String owner, int auth) {
        JsonObject g = new JsonObject();
        g.addProperty("Id", nextId++);
        g.addProperty("Seriale", serial);
        g.addProperty("Name", name);
        g.addProperty("NomeProp", owner);
        g.addProperty("Auth", auth);
        of(user).add(g);
        return g;
    }

    public static synchronized JsonObject find(String user, String serial) {
        for (JsonObject g : of(user)) {
            if (serial.equals(g.get("Seriale").getAsString())) {
                return g;
            }
        }
        return null;
    }

    public static synchronized void clear() {
        lists.clear();
        configs.clear();
        files.clear();
        authRequests.clear();
    }

    static WebService.Reply reply(int code, String descr) {
        JsonObject o = new JsonObject();
        o.addProperty("ResCode", code);
        if (descr != null) {
            o.addProperty("ResDescr", descr);
        }
        return WebService.Reply.json(o);
    }

    static WebService.Reply unauthorised() {
        return new WebService.Reply(401, new byte[0], "text/plain");
    }

    static boolean matches(JsonObject g, String filter) {
        String f = filter.toLowerCase();
        for (String k : new String[]{"Name", "Seriale", "NomeProp", "PLAN_Name", "PLIN_Name", "Indirizzo"}) {
            JsonElement v = g.get(k);
            if (v != null && !v.isJsonNull() && v.getAsString().toLowerCase().contains(f)) {
                return true;
            }
        }
        return false;
    }

    static String text(JsonObject b, String key) {
        return b.has(key) && !b.get(key).isJsonNull() ? b.get(key).getAsString() : "";
    }

    static long id(JsonObject b, String key) {
        return b.has(key) && !b.get(key).isJsonNull() ? b.get(key).getAsLong() : -1;
    }

    /**
     * The customer, plant and installation (a ProUP, type 2) of a saved gateway record: the ones its ids name
     * where the installer sees them, new ones from its names otherwise; the record keeps their ids.
     */
    static void link(Accounts.Installer i, JsonObject g) {
        synchronized (Customers.class) {
            Customers.Installation inst = Customers.findInstallation(i, id(g, "IdPlantInst"));
            Customers.Plant p = inst != null ? inst.plant : Customers.findPlant(id(g, "IdPlant"));
            Customers.Contact c = p != null ? p.contact : Customers.contacts.get(id(g, "IdContact"));
            if (c == null || !Customers.sees(i, c)) {
                c = Customers.contact(i, text(g, "NomeProp"), "", text(g, "Mail"));
            }
            if (p == null || p.contact != c) {
                p = Customers.plant(c, text(g, "PLAN_Name"), text(g, "Indirizzo"));
                p.coords = text(g, "Coordinate");
            }
            // the installation keeps the serial as the app does, without "MG"
            String serial = text(g, "Seriale").replace("MG", "");
            if (inst == null || inst.plant != p) {
                inst = Customers.installation(p, 2, text(g, "PLIN_Name"), serial);
            }
            inst.type = 2;
            inst.name = text(g, "PLIN_Name");
            inst.serial = serial;
            g.addProperty("IdContact", c.id);
            g.addProperty("IdPlant", p.id);
            g.addProperty("IdPlantInst", inst.id);
        }
    }

    /** Hands the command of a MiniGWCmd body to the gateway of its serial. */
    static WebService.Reply toGateway(WebService.Request r) {
        if (Accounts.session(r) == null) {
            return unauthorised();
        }
        JsonObject b = r.json();
        Gateway g = Gateway.find(b.has("Serial") ? b.get("Serial").getAsString() : null);
        if (g == null) {
            return reply(2, null);
        }
        String out = g.answer(b.has("Command") ? b.get("Command").getAsString() : "");
        return out == null ? reply(2, null) : reply(0, out);
    }

    public static void register(WebService ws) {
        ws.route("/api/GetListMG", r -> {
            Accounts.Installer i = Accounts.session(r);
            if (i == null) {
                return unauthorised();
            }
            String filter = r.query.get("filtro");
            JsonArray out = new JsonArray();
            synchronized (Gateways.class) {
                for (JsonObject g : of(i.username)) {
                    if (filter == null || matches(g, filter)) {
                        out.add(g);
                    }
                }
            }
            return reply(0, out.toString());
        });
        ws.route("/api/DeleteMGWFromUser", r -> {
            Accounts.Installer i = Accounts.session(r);
            if (i == null) {
                return unauthorised();
            }
            synchronized (Gateways.class) {
                JsonObject g = find(i.username, r.query.getOrDefault("serial", ""));
                if (g == null) {
                    return reply(1, null);
                }
                of(i.username).remove(g);
            }
            return reply(0, null);
        });
        // The request goes by mail to the gateway's owner: the record of the installer the gateway is not
        // marked "(*)" for. No owner: the gateway is unknown to the service (14); no valid mail: 5.
        ws.route("/api/AuthMGBeMove", r -> {
            Accounts.Installer i = Accounts.session(r);
            if (i == null) {
                return unauthorised();
            }
            String serial = r.query.getOrDefault("serial", "");
            synchronized (Gateways.class) {
                JsonObject owned = null;
                for (List<JsonObject> l : lists.values()) {
                    for (JsonObject g : l) {
                        if (serial.equals(g.get("Seriale").getAsString()) && !(g.has("NomeProp") && g.get("NomeProp").getAsString().endsWith("(*)"))) {
                            owned = g;
                        }
                    }
                }
                if (owned == null) {
                    return reply(14, null);
                }
                String mail = owned.has("Mail") ? owned.get("Mail").getAsString() : "";
                if (!mail.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                    return reply(5, null);
                }
                JsonObject a = new JsonObject();
                a.addProperty("Seriale", serial);
                a.addProperty("User", i.username);
                a.addProperty("Mail", mail);
                a.addProperty("IdAuthDuration", Integer.parseInt(r.query.getOrDefault("idAuthDuration", "0")));
                authRequests.add(a);
                return reply(0, mail);
            }
        });
        ws.route("/api/GetConfigList", r -> {
            Accounts.Installer i = Accounts.session(r);
            if (i == null) {
                return unauthorised();
            }
            JsonArray out = new JsonArray();
            synchronized (Gateways.class) {
                for (JsonObject c : configsOf(i.username)) {
                    out.add(c);
                }
            }
            return reply(0, out.toString());
        });
        ws.route("/api/DownloadConfig", r -> {
            if (Accounts.session(r) == null) {
                return unauthorised();
            }
            String text = files.get(r.query.getOrDefault("path", ""));
            if (text == null) {
                return reply(1, null);
            }
            return new WebService.Reply(200, text.getBytes(StandardCharsets.UTF_8), "text/plain");
        });
        // A new gateway set up by the installer (IdState 3) joins the installer's list, authorised.
        ws.route("/api/Config", r -> {
            Accounts.Installer i = Accounts.session(r);
            if (i == null) {
                return unauthorised();
            }
            JsonObject b = r.json();
            synchronized (Gateways.class) {
                JsonObject old = find(i.username, b.get("Seriale").getAsString());
                if (old != null) {
                    of(i.username).remove(old);
                }
                b.addProperty("Id", old != null ? old.get("Id").getAsLong() : nextId++);
                b.addProperty("Auth", 1);
                of(i.username).add(b);
                link(i, b);
            }
            return reply(0, null);
        });
        ws.route("/api/Update", r -> {
            Accounts.Installer i = Accounts.session(r);
            if (i == null) {
                return unauthorised();
            }
            JsonObject b = r.json();
            synchronized (Gateways.class) {
                JsonObject old = find(i.username, b.get("Seriale").getAsString());
                if (old == null) {
                    return reply(1, null);
                }
                if (old.has("NomeProp") && old.get("NomeProp").getAsString().endsWith("(*)")) {
                    return reply(13, null);
                }
                for (Map.Entry<String, JsonElement> e : b.entrySet()) {
                    if (!e.getKey().equals("Id") && !e.getKey().equals("Auth")) {
                        old.add(e.getKey(), e.getValue());
                    }
                }
                link(i, old);
            }
            return reply(0, null);
        });
        for (String path : new String[]{"/api/Bridge", "/api/SendMQTTCmd", "/api/StartLog", "/api/TurnOffMGW"}) {
            ws.route(path, Gateways::toGateway);
        }
    }
}
