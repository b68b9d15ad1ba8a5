/*
 * Part of the web service stand-in (see WebService): the installers' radio lists and the radios in them, kept in
 * memory per installer, and the radio types with their pictures. Serves the paths of R.string.uri_GetRadioList,
 * uri_PostRadioList, uri_DeleteRadioList, uri_GetRadioInfoList, uri_DeleteRadioInfo, uri_CheckRadioSerial,
 * uri_AddRadioSerial, uri_UpdateRadioSerial and uri_GetRadioTypeList. A radio recorded without a list belongs to
 * the gateway ("proup") it was written into.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

/**
 * Keeps all its state in static fields that every request shares: per-installer lists, radios
 * written into gateways, the radio types built once in the static block with generated pictures,
 * and the list and radio id counters. clear() empties the lists and gateways but not the counters,
 * so ids keep rising across clears. Changes and most reads lock on Radios.class. A route without a
 * session answers ResCode 13, and a list or radio not found answers -1. Radios added with qty over
 * 1 get consecutive hex serials, and the first keeps its text as given: "0000000F" with qty 3
 * gives "0000000F", "00000010" and "00000011". A radio whose encoding differs from its list's
 * answers -1 with "-2".
 */
public class Radios {
    /** One radio, under the names the app reads. */
    public static class Radio {
        public long MGRI_Id;
        public long MGRI_MGRL_Id;
        public long MGRI_MGRD_Id;
        public String MGRD_Serial_Str;
        public String MGRD_Name = "";
        public String MGRD_Rif = "";
        public String MGRD_Note = "";
        public int MGRD_Encoding;
        public int MGRD_Type = 1;
        public boolean MGRI_Enable = true;
        public boolean MGRI_Sync = true;
        public String MGRI_Channel1, MGRI_Channel2, MGRI_Channel3, MGRI_Channel4;
        /** The gateway a radio without a list was written into. */
        public transient String proup;
    }

    /** One list of radios; MGRL_Encoding is -1 until the first radio sets it. */
    public static class RadioList {
        public long MGRL_Id;
        public long MGRL_ITAN_Id;
        public String MGRL_Name;
        public int MGRL_Encoding = -1;
        public int NumRadio;
        public transient List<Radio> radios = new ArrayList<>();
    }

    /** One radio type: MGRT_NumKey buttons, a text and a PNG picture in Base64. */
    public static class RadioType {
        public long MGRT_Id;
        public String MGRT_Descr;
        public String LGTR_Text;
        public String MGRT_Image;
        public int MGRT_NumKey;
    }

    /** Lists by installer id. */
    public static final Map<Integer, List<RadioList>> lists = new ConcurrentHashMap<>();
    /** Radios written into a gateway without a list, by installer id. */
    public static final Map<Integer, List<Radio>> gateways = new ConcurrentHashMap<>();
    public static final List<RadioType> types = new ArrayList<>();
    private static long nextList = 1, nextRadio = 1;

    static {
        addType(1, "4 keys", 4);
        addType(2, "2 keys", 2);
        addType(3, "4 keys, slim", 4);
        addType(4, "4 keys, cross", 4);
        addType(5, "2 keys, slim", 2);
    }

    public static synchronized void clear() {
        lists.clear();
        gateways.clear();
    }

    public static List<RadioList> of(Accounts.Installer i) {
        return lists.computeIfAbsent(i.id, k -> new ArrayList<>());
    }

    public static synchronized RadioList addList(Accounts.Installer i, String name) {
        RadioList l = new RadioList();
        l.MGRL_Id = nextList++;
        l.MGRL_ITAN_Id = i.id;
        l.MGRL_Name = name;
        of(i).add(l);
        return l;
    }

    public static RadioList list(Accounts.Installer i, long id) {
        for (RadioList l : of(i)) {
            if (l.MGRL_Id == id) {
                return l;
            }
        }
        return null;
    }

    /** Adds qty radios with consecutive serials from the given one, copying the other fields of from. */
    public static synchronized List<Radio> addRadios(RadioList l, Radio from, int qty) {
        List<Radio> added = new ArrayList<>();
        for (String serial : serials(from.MGRD_Serial_Str, qty)) {
            Radio r = WebService.GSON.fromJson(WebService.GSON.toJson(from), Radio.class);
            r.MGRI_Id = nextRadio++;
            r.MGRI_MGRD_Id = r.MGRI_Id;
            r.MGRI_MGRL_Id = l == null ? -1 : l.MGRL_Id;
            r.MGRD_Serial_Str = serial;
            r.proup = from.proup;
            if (l != null) {
                l.radios.add(r);
            }
            added.add(r);
        }
        return added;
    }

    static List<String> serials(String first, int qty) {
        List<String> out = new ArrayList<>();
        long start = Long.parseLong(first, 16);
        for (int n = 0; n < qty; n++) {
            out.add(n == 0 ? first : String.format("%08X", start + n));
        }
        return out;
    }

    static boolean holds(List<Radio> radios, String serial) {
        for (Radio r : radios) {
            if (r.MGRD_Serial_Str.equalsIgnoreCase(serial)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A radio as the board keeps it, after the "09" length byte (radio() reads one back): the serial in 8 hex
     * digits, the four channels ("0F" for none) and the flag byte (the encoding, +64 when not synchronised, +128
     * when disabled).
     */
    static String entry(Radio r) {
        StringBuilder e = new StringBuilder(String.format("%8s", r.MGRD_Serial_Str).replace(' ', '0'));
        for (String ch : new String[]{r.MGRI_Channel1, r.MGRI_Channel2, r.MGRI_Channel3, r.MGRI_Channel4}) {
            int n;
            try {
                n = Integer.parseInt(ch);
            } catch (NumberFormatException | NullPointerException x) {
                n = 0;
            }
            e.append(n > 0 ? ch : "0F");
        }
        return e.append(String.format("%02X", r.MGRD_Encoding + (r.MGRI_Sync ? 0 : 64) + (r.MGRI_Enable ? 0 : 128))).toString();
    }

    /** A phone entry as the app writes it (8D02): length byte, serial (4 bytes), channels 1-4, flags (encoding, 64 no sync, 128 disabled). */
    static Radio radio(String e, String serial) {
        Radio r = new Radio();
        r.MGRD_Serial_Str = e.substring(2, 10);
        String[] ch = new String[4];
        for (int k = 0; k < 4; k++) {
            String c = e.substring(10 + 2 * k, 12 + 2 * k);
            ch[k] = c.equals("0F") ? "" : c;
        }
        r.MGRI_Channel1 = ch[0];
        r.MGRI_Channel2 = ch[1];
        r.MGRI_Channel3 = ch[2];
        r.MGRI_Channel4 = ch[3];
        int flags = Integer.parseInt(e.substring(18, 20), 16);
        r.MGRD_Encoding = flags & 0x3F;
        r.MGRI_Sync = (flags & 64) == 0;
        r.MGRI_Enable = (flags & 128) == 0;
        r.MGRI_MGRL_Id = -1;
        r.proup = serial;
        return r;
    }

    static JsonObject reply(int code, String descr) {
        JsonObject o = Accounts.code(code);
        if (descr != null) {
            o.addProperty("ResDescr", descr);
        }
        return o;
    }

    static JsonObject listsJson(List<RadioList> ls) {
        JsonArray a = new JsonArray();
        for (RadioList l : ls) {
            l.NumRadio = l.radios.size();
            a.add(WebService.GSON.toJsonTree(l));
        }
        return reply(0, a.toString());
    }

    private static void addType(long id, String text, int keys) {
        RadioType t = new RadioType();
        t.MGRT_Id = id;
        t.MGRT_Descr = text;
        t.LGTR_Text = text;
        t.MGRT_NumKey = keys;
        t.MGRT_Image = picture(keys);
        types.add(t);
    }

    /** A small grey remote with one light square per key, as PNG in Base64. */
    static String picture(int keys) {
        BufferedImage img = new BufferedImage(16, 24, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.DARK_GRAY);
        g.fillRect(0, 0, 16, 24);
        g.setColor(Color.WHITE);
        for (int k = 0; k < keys; k++) {
            g.fillRect(2 + (k % 2) * 8, 4 + (k / 2) * 8, 4, 4);
        }
        g.dispose();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return Base64.getEncoder().encodeToString(out.toByteArray());
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void register(WebService ws) {
        ws.route("/api/GetRadioList", r -> {
            Accounts.Installer i = Accounts.session(r);
            if (i == null) {
                return WebService.Reply.json(reply(13, null));
            }
            String filtro = r.query.get("filtro");
            List<RadioList> found = new ArrayList<>();
            synchronized (Radios.class) {
                for (RadioList l : of(i)) {
                    if (filtro == null || holds(l.radios, filtro)) {
                        found.add(l);
                    }
                }
                return WebService.Reply.json(listsJson(found));
            }
        });
        ws.route("/api/PostRadioList", r -> {
            Accounts.Installer i = Accounts.session(r);
            if (i == null) {
                return WebService.Reply.json(reply(13, null));
            }
            RadioList l = addList(i, r.json().get("MGRL_Name").getAsString());
            return WebService.Reply.json(reply(0, String.valueOf(l.MGRL_Id)));
        });
        ws.route("/api/DeleteRadioList", r -> {
            Accounts.Installer i = Accounts.session(r);
            if (i == null) {
                return WebService.Reply.json(reply(13, null));
            }
            synchronized (Radios.class) {
                RadioList l = list(i, Long.parseLong(r.query.get("key")));
                if (l == null) {
                    return WebService.Reply.json(reply(-1, null));
                }
                of(i).remove(l);
            }
            return WebService.Reply.json(reply(0, null));
        });
        ws.route("/api/GetRadioInfoList", r -> {
            Accounts.Installer i = Accounts.session(r);
            if (i == null) {
                return WebService.Reply.json(reply(13, null));
            }
            synchronized (Radios.class) {
                RadioList l = list(i, Long.parseLong(r.query.get("idRadio")));
                if (l == null) {
                    return WebService.Reply.json(reply(-1, null));
                }
                return WebService.Reply.json(reply(0, WebService.GSON.toJson(l.radios)));
            }
        });
        ws.route("/api/DeleteRadioInfo", r -> {
            Accounts.Installer i = Accounts.session(r);
            if (i == null) {
                return WebService.Reply.json(reply(13, null));
            }
            long key = Long.parseLong(r.query.get("key"));
            synchronized (Radios.class) {
                for (RadioList l : of(i)) {
                    if (l.radios.removeIf(x -> x.MGRI_Id == key)) {
                        return WebService.Reply.json(reply(0, null));
                    }
                }
            }
            return WebService.Reply.json(reply(-1, null));
        });
        // Code 0 when no other gateway or installer holds any of the serials; otherwise -1 with
        // "gateways#installers" that do.
        ws.route("/api/CheckRadioSerial", r -> {
            Accounts.Installer i = Accounts.session(r);
            if (i == null) {
                return WebService.Reply.json(reply(13, null));
            }
            String proup = r.query.getOrDefault("proup", "");
            Set<String> plants = new LinkedHashSet<>();
            Set<String> others = new LinkedHashSet<>();
            synchronized (Radios.class) {
                for (String serial : serials(r.query.get("serial"), Integer.parseInt(r.query.get("qty")))) {
                    for (Accounts.Installer o : Accounts.installers.values()) {
                        for (Radio g : gateways.getOrDefault(o.id, new ArrayList<>())) {
                            if (g.MGRD_Serial_Str.equalsIgnoreCase(serial) && !g.proup.equals(proup)) {
                                plants.add(g.proup);
                            }
                        }
                        if (o.id == i.id) {
                            continue;
                        }
                        for (RadioList l : lists.getOrDefault(o.id, new ArrayList<>())) {
                            if (holds(l.radios, serial)) {
                                others.add(o.username);
                            }
                        }
                    }
                }
            }
            if (plants.isEmpty() && others.isEmpty()) {
                return WebService.Reply.json(reply(0, null));
            }
            return WebService.Reply.json(reply(-1, String.join(",", plants) + "#" + String.join(",", others)));
        });
        // MGRI_MGRL_Id: a list of the installer's, -2 for a new list named MGRD_Name, -1 for a radio
        // written into the gateway "proup". A list's radios share one encoding ("-2" otherwise).
        ws.route("/api/AddRadioSerial", r -> {
            Accounts.Installer i = Accounts.session(r);
            if (i == null) {
                return WebService.Reply.json(reply(13, null));
            }
            Radio radio = WebService.GSON.fromJson(r.body, Radio.class);
            radio.proup = r.query.getOrDefault("proup", "");
            int qty = Integer.parseInt(r.query.get("qty"));
            synchronized (Radios.class) {
                if (radio.MGRI_MGRL_Id == -1) {
                    gateways.computeIfAbsent(i.id, k -> new ArrayList<>()).addAll(addRadios(null, radio, qty));
                    return WebService.Reply.json(reply(0, null));
                }
                RadioList l;
                if (radio.MGRI_MGRL_Id == -2) {
                    l = addList(i, radio.MGRD_Name);
                    radio.MGRD_Name = "";
                } else {
                    l = list(i, radio.MGRI_MGRL_Id);
                }
                if (l == null) {
                    return WebService.Reply.json(reply(-1, null));
                }
                if (l.MGRL_Encoding >= 0 && l.MGRL_Encoding != radio.MGRD_Encoding) {
                    return WebService.Reply.json(reply(-1, "-2"));
                }
                l.MGRL_Encoding = radio.MGRD_Encoding;
                addRadios(l, radio, qty);
                return WebService.Reply.json(reply(0, String.valueOf(l.MGRL_Id)));
            }
        });
        ws.route("/api/UpdateRadioSerial", r -> {
            Accounts.Installer i = Accounts.session(r);
            if (i == null) {
                return WebService.Reply.json(reply(13, null));
            }
            Radio in = WebService.GSON.fromJson(r.body, Radio.class);
            synchronized (Radios.class) {
                for (RadioList l : of(i)) {
                    for (int n = 0; n < l.radios.size(); n++) {
                        Radio old = l.radios.get(n);
                        if (old.MGRI_Id == in.MGRI_Id) {
                            if (l.MGRL_Encoding >= 0 && l.MGRL_Encoding != in.MGRD_Encoding) {
                                return WebService.Reply.json(reply(-1, "-2"));
                            }
                            in.MGRI_MGRL_Id = l.MGRL_Id;
                            in.MGRD_Serial_Str = old.MGRD_Serial_Str;
                            l.radios.set(n, in);
                            return WebService.Reply.json(reply(0, null));
                        }
                    }
                }
            }
            return WebService.Reply.json(reply(-1, null));
        });
        ws.route("/api/GetRadioTypeList", r -> {
            if (Accounts.session(r) == null) {
                return WebService.Reply.json(reply(13, null));
            }
            return WebService.Reply.json(reply(0, WebService.GSON.toJson(types)));
        });
    }
}
