/*
 * Part of the web service stand-in (see WebService): the firmware files that the app downloads after login
 * (R.string.uri_FW). GET uri_FW answers the list of files, {Version, Path, IsMG} each, as a JSON string in
 * ResDescr; GET uri_FW?path=<Path> answers that file's bytes. The control units' firmware (boards) is served the
 * same way: the list, {Cmd7, Path, FullName} each, by uri_FWListScheda, a file by uri_FWScheda?path=<Path>; Cmd7 is
 * the name of the control units it is for, as their 0007 reply gives it. All need a session. The files are kept
 * in memory;
 * s3() builds a Motorola S-record file (S0 header, S3 data records, S7 end) from an image, the form the hub's
 * bootloader is flashed from.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class Firmware {
    /** One firmware file of a list: its row as the list shows it, its path and its bytes. */
    public static class Entry {
        public final JsonObject row = new JsonObject();
        public String path;
        public byte[] file;
    }

    public static final List<Entry> files = new ArrayList<>();
    /** The control units' firmware files. */
    public static final List<Entry> boards = new ArrayList<>();

    public static synchronized Entry add(String version, String path, boolean mg, byte[] file) {
        Entry e = entry(files, path, file);
        e.row.addProperty("Version", version);
        e.row.addProperty("Path", path);
        e.row.addProperty("IsMG", mg);
        return e;
    }

    /** Adds a firmware file for the control units of that name. */
    public static synchronized Entry addBoard(String name, String path, String fullName, byte[] file) {
        Entry e = entry(boards, path, file);
        e.row.addProperty("Cmd7", Gateway.ascii(Gateway.fixed(name, 16)));
        e.row.addProperty("Path", path);
        e.row.addProperty("FullName", fullName);
        return e;
    }

    private static Entry entry(List<Entry> in, String path, byte[] file) {
        Entry e = new Entry();
        e.path = path;
        e.file = file;
        in.add(e);
        return e;
    }

    public static synchronized void clear() {
        files.clear();
        boards.clear();
    }

    static synchronized Entry find(List<Entry> in, String path) {
        for (Entry e : in) {
            if (e.path.equals(path)) {
                return e;
            }
        }
        return null;
    }

    static synchronized JsonArray list(List<Entry> in) {
        JsonArray a = new JsonArray();
        for (Entry e : in) {
            a.add(e.row);
        }
        return a;
    }

    /**
     * The image as S-records: an S0 header naming it, one S3 record (4-byte address) per recordLength bytes
     * from address on, and an S7 record giving address as the start. Lines end with CR LF.
     */
    public static byte[] s3(String name, long address, byte[] image, int recordLength) {
        StringBuilder sb = new StringBuilder();
        sb.append(record("S0", new byte[]{0, 0}, name.getBytes(StandardCharsets.US_ASCII)));
        for (int off = 0; off < image.length; off += recordLength) {
            int n = Math.min(recordLength, image.length - off);
            byte[] data = new byte[n];
            System.arraycopy(image, off, data, 0, n);
            sb.append(record("S3", address32(address + off), data));
        }
        sb.append(record("S7", address32(address), new byte[0]));
        return sb.toString().getBytes(StandardCharsets.US_ASCII);
    }

    static byte[] address32(long a) {
        return new byte[]{(byte) (a >>> 24), (byte) (a >>> 16), (byte) (a >>> 8), (byte) a};
    }

    /** Type, byte count (address + data + checksum), address, data and the checksum: the ones' complement of
     * the low byte of the sum of count, address and data bytes. */
    static String record(String type, byte[] address, byte[] data) {
        int count = address.length + data.length + 1;
        int sum = count;
        StringBuilder sb = new StringBuilder(type).append(String.format("%02X", count));
        for (byte b : address) {
            sum += b & 0xff;
            sb.append(String.format("%02X", b & 0xff));
        }
        for (byte b : data) {
            sum += b & 0xff;
            sb.append(String.format("%02X", b & 0xff));
        }
        return sb.append(String.format("%02X", ~sum & 0xff)).append("\r\n").toString();
    }

    public static void register(WebService ws) {
        ws.route("/api/FW", r -> serve(r, files));
        ws.route("/api/FWListScheda", r -> serve(r, boards));
        ws.route("/api/FWScheda", r -> serve(r, boards));
    }

    /** The list of those files, or with ?path= the bytes of one. */
    static WebService.Reply serve(WebService.Request r, List<Entry> in) {
        if (!"GET".equals(r.method)) {
            return new WebService.Reply(405, new byte[0], "text/plain");
        }
        if (Accounts.session(r) == null) {
            return new WebService.Reply(401, new byte[0], "text/plain");
        }
        String path = r.query.get("path");
        if (path == null) {
            JsonObject o = Accounts.code(0);
            o.addProperty("ResDescr", list(in).toString());
            return WebService.Reply.json(o);
        }
        Entry e = find(in, path);
        if (e == null) {
            return new WebService.Reply(404, new byte[0], "text/plain");
        }
        return new WebService.Reply(200, e.file, "application/octet-stream");
    }
}
