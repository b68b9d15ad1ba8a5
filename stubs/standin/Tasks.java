/*
 * Part of the web service stand-in (see WebService): the installers' tasks (interventions) on their customers'
 * installations, kept in memory per installer, with the lookup lists of task types, states and priorities, and
 * the endpoints InterventiActivity and InterventoDetailActivity call: GetTasksList, AddTask, UpdateTask, DeleteTask.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds the tasks of all installers in one static map keyed by id, and each route filters by the
 * session's installer. UpdateTask and DeleteTask answer ResCode 1 for a task that is absent or
 * belongs to another installer. read() runs every check before it assigns any field, so a refused
 * update leaves the task as it was. It answers 3 for an empty name, 4 for an installation the
 * installer doesn't have, and 5 for a type, state or priority outside 1 to the length of its
 * lookup list. Lookup ids are 1-based array positions, so state 2 is "In progress". GetTasksList
 * keeps tasks from the start day through the end of the end day and sorts them by their date
 * strings.
 */
public class Tasks {
    public static class Task {
        public long id;
        public int installer;
        public long installation;
        public String name, date, note;
        public long minutes, type, state, priority;
    }

    /** Lookup lists: id and text. */
    public static final String[] TYPES = {"Installation", "Maintenance", "Repair"};
    public static final String[] STATES = {"Open", "In progress", "Closed"};
    public static final String[] PRIORITIES = {"Normal", "High", "Low"};

    public static final Map<Long, Task> tasks = new ConcurrentHashMap<>();
    private static long nextId = 1;

    public static synchronized void clear() {
        tasks.clear();
    }

    public static synchronized Task add(Accounts.Installer who, Customers.Installation at, String name, String date,
                                        long minutes, long type, long state, long priority, String note) {
        Task t = new Task();
        t.id = nextId++;
        t.installer = who.id;
        t.installation = at.id;
        t.name = name;
        t.date = date;
        t.minutes = minutes;
        t.type = type;
        t.state = state;
        t.priority = priority;
        t.note = note;
        tasks.put(t.id, t);
        return t;
    }

    /** Tasks go with the installations they were on. */
    static void dropAt(List<Customers.Installation> gone) {
        for (Customers.Installation i : gone)
            tasks.values().removeIf(t -> t.installation == i.id);
    }

    static JsonArray lookup(String idName, String[] texts) {
        JsonArray a = new JsonArray();
        for (int i = 0; i < texts.length; i++) {
            JsonObject o = new JsonObject();
            o.addProperty(idName, i + 1);
            o.addProperty("LGTR_Text", texts[i]);
            a.add(o);
        }
        return a;
    }

    static boolean inLookup(long id, String[] texts) {
        return id >= 1 && id <= texts.length;
    }

    static JsonObject json(Task t) {
        JsonObject o = new JsonObject();
        o.addProperty("TKAN_Id", t.id);
        o.addProperty("TKAN_PLIN_Id", t.installation);
        o.addProperty("TKAN_Name", t.name);
        o.addProperty("TKAN_Date", t.date);
        o.addProperty("TKAN_Minutes", t.minutes);
        o.addProperty("TKAN_TKTP_Id", t.type);
        o.addProperty("TKLG_TKST_Id", t.state);
        o.addProperty("TKAN_TKPR_Id", t.priority);
        o.addProperty("TKAN_Note", t.note);
        return o;
    }

    static boolean contains(String text, String part) {
        return text != null && text.toLowerCase().contains(part.toLowerCase());
    }

    /** Fills a task from the app's body; a ResCode other than 0 when it can't be taken. */
    static int read(Accounts.Installer who, JsonObject b, Task t) throws ParseException {
        String name = b.has("TKAN_Name") ? b.get("TKAN_Name").getAsString() : "";
        long inst = b.get("TKAN_PLIN_Id").getAsLong();
        String date = b.get("TKAN_Date").getAsString();
        new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(date);
        if (name.isEmpty())
            return 3;
        if (Customers.findInstallation(who, inst) == null)
            return 4;
        long type = b.get("TKAN_TKTP_Id").getAsLong(), state = b.get("TKLG_TKST_Id").getAsLong(),
                priority = b.get("TKAN_TKPR_Id").getAsLong();
        if (!inLookup(type, TYPES) || !inLookup(state, STATES) || !inLookup(priority, PRIORITIES))
            return 5;
        t.name = name;
        t.installation = inst;
        t.date = date;
        t.minutes = b.get("TKAN_Minutes").getAsLong();
        t.type = type;
        t.state = state;
        t.priority = priority;
        t.note = b.has("TKAN_Note") ? b.get("TKAN_Note").getAsString() : null;
        return 0;
    }

    public static void register(WebService ws) {
        ws.route("/api/GetTasksList", r -> {
            Accounts.Installer who = Accounts.session(r);
            if (who == null)
                return Customers.unauthorized();
            SimpleDateFormat day = new SimpleDateFormat("dd-MM-yyyy");
            SimpleDateFormat stamp = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            Date from = day.parse(r.query.get("dateStart"));
            // the end day is included
            Date to = new Date(day.parse(r.query.get("dateEnd")).getTime() + 24L * 3600 * 1000);
            String filter = r.query.get("filtro");
            List<Task> found = new ArrayList<>();
            for (Task t : tasks.values()) {
                if (t.installer != who.id)
                    continue;
                Date d = stamp.parse(t.date);
                if (d.before(from) || !d.before(to))
                    continue;
                Customers.Installation i = Customers.findInstallation(who, t.installation);
                if (i == null)
                    continue;
                if (filter != null && !contains(t.name, filter) && !contains(i.serial, filter) && !contains(i.name, filter))
                    continue;
                found.add(t);
            }
            found.sort((a, b) -> a.date.compareTo(b.date));
            JsonArray list = new JsonArray();
            for (Task t : found)
                list.add(json(t));
            JsonObject descr = new JsonObject();
            descr.addProperty("tasks", list.toString());
            descr.addProperty("states", lookup("TKST_Id", STATES).toString());
            descr.addProperty("priorities", lookup("TKPR_Id", PRIORITIES).toString());
            descr.addProperty("types", lookup("TKTP_Id", TYPES).toString());
            JsonObject o = Accounts.code(0);
            o.addProperty("ResDescr", descr.toString());
            return WebService.Reply.json(o);
        });
        ws.route("/api/AddTask", r -> {
            Accounts.Installer who = Accounts.session(r);
            if (who == null)
                return Customers.unauthorized();
            Task t = new Task();
            int code = read(who, r.json(), t);
            if (code != 0)
                return WebService.Reply.json(Accounts.code(code));
            synchronized (Tasks.class) {
                t.id = nextId++;
                t.installer = who.id;
                tasks.put(t.id, t);
            }
            JsonObject o = Accounts.code(0);
            o.addProperty("Id", t.id);
            return WebService.Reply.json(o);
        });
        ws.route("/api/UpdateTask", r -> {
            Accounts.Installer who = Accounts.session(r);
            if (who == null)
                return Customers.unauthorized();
            JsonObject b = r.json();
            Task t = tasks.get(b.get("TKAN_Id").getAsLong());
            if (t == null || t.installer != who.id)
                return WebService.Reply.json(Accounts.code(1));
            synchronized (Tasks.class) {
                int code = read(who, b, t);
                if (code != 0)
                    return WebService.Reply.json(Accounts.code(code));
            }
            JsonObject o = Accounts.code(0);
            o.addProperty("Id", t.id);
            return WebService.Reply.json(o);
        });
        ws.route("/api/DeleteTask", r -> {
            Accounts.Installer who = Accounts.session(r);
            if (who == null)
                return Customers.unauthorized();
            Task t = tasks.get(Customers.key(r));
            if (t == null || t.installer != who.id)
                return WebService.Reply.json(Accounts.code(1));
            tasks.remove(t.id);
            return WebService.Reply.json(Accounts.code(0));
        });
    }
}
