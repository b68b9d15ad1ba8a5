/*
 * Part of the web service stand-in (see WebService): the installers' customers (contacts), their plants and the
 * installations in them, kept in memory, and the endpoints the address book, CustomerDetails and ImpInstActivity
 * call: getRubrica, PostPlantContact, DeletePlantContact, DeletePlant, DeletePlantInst. A customer belongs to the
 * installer who created it; another installer it is shared with sees it read-only, its name ending in "(*)".
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class Customers {
    /** The mark the app reads on a customer that belongs to another installer. */
    public static final String NOT_MINE = " (*)";

    public static class Contact {
        public long id;
        public int owner;
        public String name, phone, mail;
        public final Set<Integer> sharedWith = new HashSet<>();
        public final List<Plant> plants = new ArrayList<>();
    }

    public static class Plant {
        public long id;
        public Contact contact;
        public String name, address = "", coords = "";
        public final List<Installation> installations = new ArrayList<>();
    }

    public static class Installation {
        public long id;
        public Plant plant;
        /** 1 hub, 2 ProUP, 3 not connected. */
        public int type;
        public String name, serial;
    }

    public static final Map<Long, Contact> contacts = new ConcurrentHashMap<>();
    private static long nextId = 100;

    public static synchronized void clear() {
        contacts.clear();
    }

    public static synchronized Contact contact(Accounts.Installer owner, String name, String phone, String mail) {
        Contact c = new Contact();
        c.id = nextId++;
        c.owner = owner.id;
        c.name = name;
        c.phone = phone;
        c.mail = mail;
        contacts.put(c.id, c);
        return c;
    }

    public static synchronized Plant plant(Contact c, String name, String address) {
        Plant p = new Plant();
        p.id = nextId++;
        p.contact = c;
        p.name = name;
        p.address = address;
        c.plants.add(p);
        return p;
    }

    public static synchronized Installation installation(Plant p, int type, String name, String serial) {
        Installation i = new Installation();
        i.id = nextId++;
        i.plant = p;
        i.type = type;
        i.name = name;
        i.serial = serial;
        p.installations.add(i);
        return i;
    }

    static boolean sees(Accounts.Installer who, Contact c) {
        return c.owner == who.id || c.sharedWith.contains(who.id);
    }

    static Plant findPlant(long id) {
        for (Contact c : contacts.values())
            for (Plant p : c.plants)
                if (p.id == id)
                    return p;
        return null;
    }

    /** An installation the installer can see, or null. */
    public static Installation findInstallation(Accounts.Installer who, long id) {
        for (Contact c : contacts.values())
            if (sees(who, c))
                for (Plant p : c.plants)
                    for (Installation i : p.installations)
                        if (i.id == id)
                            return i;
        return null;
    }

    /** The customers the installer sees, with their plants and installations, in the app's PlantContact form. */
    public static JsonArray rubrica(Accounts.Installer who) {
        JsonArray list = new JsonArray();
        for (Contact c : contacts.values()) {
            if (!sees(who, c))
                continue;
            JsonObject o = new JsonObject();
            o.addProperty("PLCN_Id", c.id);
            o.addProperty("PLCN_ITAN_Id", c.owner);
            o.addProperty("PLCN_NameProp", c.owner == who.id ? c.name : c.name + NOT_MINE);
            o.addProperty("PLCN_Phone", c.phone);
            o.addProperty("PLCN_Mail", c.mail);
            JsonArray plants = new JsonArray();
            for (Plant p : c.plants) {
                JsonObject po = new JsonObject();
                po.addProperty("PLAN_Id", p.id);
                po.addProperty("PLAN_ITAN_Id", c.owner);
                po.addProperty("PLAN_PLCN_Id", c.id);
                po.addProperty("PLAN_Name", p.name);
                po.addProperty("PLAN_Address", p.address);
                po.addProperty("PLAN_Coords", p.coords);
                JsonArray insts = new JsonArray();
                for (Installation i : p.installations) {
                    JsonObject io = new JsonObject();
                    io.addProperty("PLIN_Id", i.id);
                    io.addProperty("PLIN_PLIT_Id", i.type);
                    io.addProperty("PLIN_PLAN_Id", p.id);
                    io.addProperty("PLIN_Name", i.name);
                    io.addProperty("PLIN_Serial", i.serial);
                    insts.add(io);
                }
                po.add("Installations", insts);
                plants.add(po);
            }
            o.add("Plants", plants);
            list.add(o);
        }
        return list;
    }

    /** The reply to a call without a valid session. */
    static WebService.Reply unauthorized() {
        return new WebService.Reply(401, WebService.GSON.toJson(Accounts.code(-1)).getBytes(), "application/json");
    }

    static long key(WebService.Request r) {
        return Long.parseLong(r.query.get("key"));
    }

    public static void register(WebService ws) {
        ws.route("/api/getRubrica", r -> {
            Accounts.Installer who = Accounts.session(r);
            if (who == null)
                return unauthorized();
            JsonObject o = Accounts.code(0);
            o.addProperty("ResDescr", rubrica(who).toString());
            return WebService.Reply.json(o);
        });
        ws.route("/api/PostPlantContact", r -> {
            Accounts.Installer who = Accounts.session(r);
            if (who == null)
                return unauthorized();
            JsonObject b = r.json();
            String name = b.has("PLCN_NameProp") ? b.get("PLCN_NameProp").getAsString() : "";
            if (name.isEmpty())
                return WebService.Reply.json(Accounts.code(3));
            long id = b.has("PLCN_Id") ? b.get("PLCN_Id").getAsLong() : 0;
            Contact c;
            synchronized (Customers.class) {
                if (id <= 0) {
                    c = contact(who, name, null, null);
                } else {
                    c = contacts.get(id);
                    if (c == null)
                        return WebService.Reply.json(Accounts.code(1));
                    if (c.owner != who.id)
                        return WebService.Reply.json(Accounts.code(2));
                    c.name = name;
                }
                c.phone = b.has("PLCN_Phone") ? b.get("PLCN_Phone").getAsString() : null;
                c.mail = b.has("PLCN_Mail") ? b.get("PLCN_Mail").getAsString() : null;
            }
            JsonObject o = Accounts.code(0);
            o.addProperty("Id", c.id);
            return WebService.Reply.json(o);
        });
        ws.route("/api/DeletePlantContact", r -> {
            Accounts.Installer who = Accounts.session(r);
            if (who == null)
                return unauthorized();
            Contact c = contacts.get(key(r));
            if (c == null)
                return WebService.Reply.json(Accounts.code(1));
            if (c.owner != who.id)
                return WebService.Reply.json(Accounts.code(2));
            contacts.remove(c.id);
            for (Plant p : c.plants)
                Tasks.dropAt(p.installations);
            return WebService.Reply.json(Accounts.code(0));
        });
        ws.route("/api/DeletePlant", r -> {
            Accounts.Installer who = Accounts.session(r);
            if (who == null)
                return unauthorized();
            synchronized (Customers.class) {
                Plant p = findPlant(key(r));
                if (p == null)
                    return WebService.Reply.json(Accounts.code(1));
                if (p.contact.owner != who.id)
                    return WebService.Reply.json(Accounts.code(2));
                p.contact.plants.remove(p);
                Tasks.dropAt(p.installations);
            }
            return WebService.Reply.json(Accounts.code(0));
        });
        ws.route("/api/DeletePlantInst", r -> {
            Accounts.Installer who = Accounts.session(r);
            if (who == null)
                return unauthorized();
            synchronized (Customers.class) {
                Installation i = findInstallation(who, key(r));
                if (i == null)
                    return WebService.Reply.json(Accounts.code(1));
                if (i.plant.contact.owner != who.id)
                    return WebService.Reply.json(Accounts.code(2));
                i.plant.installations.remove(i);
                Tasks.dropAt(java.util.Collections.singletonList(i));
            }
            return WebService.Reply.json(Accounts.code(0));
        });
    }
}
