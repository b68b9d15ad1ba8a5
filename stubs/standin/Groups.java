/*
 * Part of the web service stand-in (see WebService): the installers' groups and their members, kept in
 * memory. The list reply is the flat list GroupsActivity shows: each group as a row with ITGM_Id -1, followed
 * by its members. The owner may rename a group, add members by user name (they wait until they accept),
 * remove members and delete the group; a member may remove himself.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Groups {
    public static class Group {
        public long id;
        public String name;
        public List<Member> members = new ArrayList<>();

        public Member owner() {
            for (Member m : members) {
                if (m.owner) {
                    return m;
                }
            }
            return null;
        }

        public Member memberFor(Accounts.Installer i) {
            for (Member m : members) {
                if (m.installerId == i.id) {
                    return m;
                }
            }
            return null;
        }
    }

    public static class Member {
        public long id;
        public int installerId;
        public String username;
        public boolean owner;
        public boolean active;
    }

    public static final Map<Long, Group> groups = new ConcurrentHashMap<>();
    private static long nextGroupId = 1, nextMemberId = 1;

    static synchronized void reset() {
        groups.clear();
    }

    public static synchronized Group create(Accounts.Installer owner, String name) {
        Group g = new Group();
        g.id = nextGroupId++;
        g.name = name;
        Member m = join(g, owner);
        m.owner = true;
        m.active = true;
        groups.put(g.id, g);
        return g;
    }

    public static synchronized Member join(Group g, Accounts.Installer i) {
        Member m = new Member();
        m.id = nextMemberId++;
        m.installerId = i.id;
        m.username = i.username;
        g.members.add(m);
        return m;
    }

    /** Drops a deleted account: its own groups go, its memberships elsewhere too. */
    static synchronized void forget(Accounts.Installer i) {
        for (Group g : new ArrayList<>(groups.values())) {
            Member m = g.memberFor(i);
            if (m != null && m.owner) {
                groups.remove(g.id);
            } else if (m != null) {
                g.members.remove(m);
            }
        }
    }

    static synchronized JsonArray list(Accounts.Installer i) {
        JsonArray rows = new JsonArray();
        for (Group g : new java.util.TreeMap<>(groups).values()) {
            if (g.memberFor(i) == null) {
                continue;
            }
            boolean owner = g.memberFor(i).owner;
            JsonObject row = new JsonObject();
            row.addProperty("ITGR_Id", g.id);
            row.addProperty("ITGR_Name", g.name);
            row.addProperty("ITGM_Id", -1);
            row.addProperty("ITGM_IsOwner", owner);
            rows.add(row);
            for (Member m : g.members) {
                JsonObject mr = new JsonObject();
                mr.addProperty("ITGR_Id", g.id);
                mr.addProperty("ITGR_Name", g.name);
                mr.addProperty("ITGM_Id", m.id);
                mr.addProperty("ITGM_ITAN_Id", m.installerId);
                mr.addProperty("ITGM_IsOwner", m.owner);
                mr.addProperty("ITGM_IsActive", m.active ? 1 : 0);
                mr.addProperty("ITAN_Username", m.username);
                rows.add(mr);
            }
        }
        return rows;
    }

    static WebService.Reply reply(int code) {
        return WebService.Reply.json(Accounts.code(code));
    }

    static long key(WebService.Request r) {
        try {
            return Long.parseLong(r.query.get("key"));
        } catch (Exception e) {
            return -1;
        }
    }

    public static void register(WebService ws) {
        ws.route("/api/GetGroGupList", r -> {
            Accounts.Installer i = Accounts.session(r);
            if (i == null) {
                return Accounts.notLoggedIn();
            }
            return WebService.Reply.json(Accounts.code(0, list(i).toString()));
        });
        ws.route("/api/PostGroup", r -> {
            Accounts.Installer i = Accounts.session(r);
            if (i == null) {
                return Accounts.notLoggedIn();
            }
            JsonObject b = r.json();
            String name = Accounts.str(b, "groupName");
            long id = b.get("groupId").getAsLong();
            if (name == null || name.isEmpty()) {
                return reply(1);
            }
            synchronized (Groups.class) {
                if (id < 0) {
                    create(i, name);
                    return reply(0);
                }
                Group g = groups.get(id);
                if (g == null || g.memberFor(i) == null || !g.memberFor(i).owner) {
                    return reply(1);
                }
                g.name = name;
                return reply(0);
            }
        });
        ws.route("/api/AddGroupMember", r -> {
            Accounts.Installer i = Accounts.session(r);
            if (i == null) {
                return Accounts.notLoggedIn();
            }
            JsonObject b = r.json();
            synchronized (Groups.class) {
                Group g = groups.get(b.get("groupID").getAsLong());
                if (g == null || g.memberFor(i) == null || !g.memberFor(i).owner) {
                    return reply(1);
                }
                Accounts.Installer member = Accounts.find(Accounts.str(b, "memberUsername"));
                if (member == null) {
                    return reply(2);
                }
                if (g.memberFor(member) != null) {
                    return reply(3);
                }
                join(g, member);
                Accounts.mails.add(new Accounts.Mail(member.username, "group invitation"));
                return reply(0);
            }
        });
        ws.route("/api/DeleteGroup", r -> {
            Accounts.Installer i = Accounts.session(r);
            if (i == null) {
                return Accounts.notLoggedIn();
            }
            synchronized (Groups.class) {
                Group g = groups.get(key(r));
                if (g == null || g.memberFor(i) == null || !g.memberFor(i).owner) {
                    return reply(1);
                }
                groups.remove(g.id);
                return reply(0);
            }
        });
        ws.route("/api/DeleteGroupMember", r -> {
            Accounts.Installer i = Accounts.session(r);
            if (i == null) {
                return Accounts.notLoggedIn();
            }
            long key = key(r);
            synchronized (Groups.class) {
                for (Group g : groups.values()) {
                    for (Member m : g.members) {
                        if (m.id != key) {
                            continue;
                        }
                        Member me = g.memberFor(i);
                        if (m.owner || me == null || (!me.owner && me != m)) {
                            return reply(1);
                        }
                        g.members.remove(m);
                        return reply(0);
                    }
                }
            }
            return reply(1);
        });
    }
}
