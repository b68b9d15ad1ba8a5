/*
 * Part of the web service stand-in (see WebService), standing in for the documentation service
 * (Constants.docService) and the news service (Constants.newsService), which can't be reached here.
 * Documentation: three trees (documentation, catalogues, videos) of folders, PDF files and videos,
 * kept in memory; a folder lists its subfolders, or else its files ({elements_type, results}); the
 * search looks for files by name below a folder. PDFs are written by code (a minimal valid PDF with
 * the asked number of pages) and a video is a small page on loopback. News: items per language with
 * a small PNG image made by code, served on loopback.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

public class Documents {
    /** Path of the documentation service on the stand-in (Constants.docService points here). */
    public static final String DOCS = "/docs";
    /** Path of the news service on the stand-in (Constants.newsService points here). */
    public static final String NEWS = "/news";
    static final String BASE = "http://" + WebService.HOST + ":" + WebService.PORT;

    /** A folder, a PDF file or a video. */
    public static class Node {
        public final int id;
        public final String name;
        /** FOLDER, FILE or VIDEO. */
        public final String kind;
        public final List<Node> children = new CopyOnWriteArrayList<>();
        byte[] pdf;
        /** How many times the file was downloaded. */
        public int downloads;

        Node(int id, String name, String kind) {
            this.id = id;
            this.name = name;
            this.kind = kind;
        }

        String url() {
            if (kind.equals("FOLDER"))
                return "/node/" + id;
            return BASE + DOCS + (kind.equals("FILE") ? "/file/" : "/watch/") + id;
        }
    }

    /** One news item. */
    public static class News {
        public int id;
        public String lang, title, category, date, intro;
        byte[] image;
    }

    static final Map<Integer, Node> nodes = new ConcurrentHashMap<>();
    public static final List<News> news = new CopyOnWriteArrayList<>();
    /** The search texts received, in order. */
    public static final List<String> searches = new CopyOnWriteArrayList<>();
    public static Node documentation, catalogues, videos;
    private static int nextId;
    private static WebService ws;

    /**
     * Empties the trees (keeping their three tops, ids 1-3, which Products opens documentation and
     * catalogues with), the news and the search log.
     */
    public static synchronized void reset() {
        nodes.clear();
        news.clear();
        searches.clear();
        nextId = 1;
        documentation = add(null, "Documentation", "FOLDER");
        catalogues = add(null, "Catalogues", "FOLDER");
        videos = add(null, "Videos", "FOLDER");
    }

    private static synchronized Node add(Node parent, String name, String kind) {
        Node n = new Node(nextId++, name, kind);
        nodes.put(n.id, n);
        if (parent != null)
            parent.children.add(n);
        // The paths carry the node's id; the routes serve whatever the memory holds under it.
        final int id = n.id;
        ws.route(DOCS + "/node/" + id, r -> list(nodes.get(id)));
        ws.route(DOCS + "/file/" + id, r -> file(nodes.get(id)));
        ws.route(DOCS + "/watch/" + id, r -> watch(nodes.get(id)));
        return n;
    }

    public static Node folder(Node parent, String name) {
        return add(parent, name, "FOLDER");
    }

    public static Node pdf(Node parent, String name, int pages) {
        Node n = add(parent, name, "FILE");
        n.pdf = makePdf(name, pages);
        return n;
    }

    public static Node video(Node parent, String name) {
        return add(parent, name, "VIDEO");
    }

    /** Takes the node, and what it holds, out of the service. */
    public static synchronized void remove(Node node) {
        for (Node n : nodes.values())
            n.children.remove(node);
        for (Node c : node.children)
            remove(c);
        nodes.remove(node.id);
    }

    public static synchronized News news(String lang, String title, String category, String date, String intro) {
        News n = new News();
        n.id = news.size() + 1;
        n.lang = lang;
        n.title = title;
        n.category = category;
        n.date = date;
        n.intro = intro;
        n.image = makePng(40, 20, new Color(40 * n.id % 256, 90, 160));
        news.add(n);
        final int id = n.id;
        ws.route(NEWS + "/img/" + id, r -> image(id));
        ws.route(NEWS + "/page/" + id, r -> page(id));
        return n;
    }

    static String link(News n) {
        return BASE + NEWS + "/page/" + n.id;
    }

    public static void register(WebService service) {
        ws = service;
        reset();
        ws.route(DOCS + "/documentazione", r -> list(documentation));
        ws.route(DOCS + "/cataloghi", r -> list(catalogues));
        ws.route(DOCS + "/video", r -> list(videos));
        ws.route(DOCS + "/search", Documents::search);
        ws.route(NEWS, r -> {
            JsonArray a = new JsonArray();
            for (News n : news) {
                if (!n.lang.equals(r.query.get("lang")))
                    continue;
                JsonObject o = new JsonObject();
                o.addProperty("id", String.valueOf(n.id));
                o.addProperty("title", n.title);
                o.addProperty("intro", n.intro);
                o.addProperty("news_date", n.date);
                o.addProperty("category", n.category);
                o.addProperty("link", link(n));
                o.addProperty("image_url", BASE + NEWS + "/img/" + n.id);
                a.add(o);
            }
            return WebService.Reply.json(a.toString());
        });
    }

    static final WebService.Reply NOT_FOUND = new WebService.Reply(404, new byte[0], "text/plain");

    static JsonObject row(Node n) {
        JsonObject o = new JsonObject();
        o.addProperty("id", String.valueOf(n.id));
        if (!n.kind.equals("FOLDER"))
            o.addProperty("item_type", n.kind);
        o.addProperty("item_name", n.name);
        o.addProperty("item_url", n.url());
        return o;
    }

    static WebService.Reply list(Node folder) {
        if (folder == null || !folder.kind.equals("FOLDER"))
            return NOT_FOUND;
        boolean folders = false;
        for (Node c : folder.children)
            folders |= c.kind.equals("FOLDER");
        JsonArray results = new JsonArray();
        for (Node c : folder.children)
            if (c.kind.equals("FOLDER") == folders)
                results.add(row(c));
        JsonObject o = new JsonObject();
        o.addProperty("elements_type", folders ? "FOLDER" : "FILE");
        o.add("results", results);
        return WebService.Reply.json(o);
    }

    static WebService.Reply search(WebService.Request r) {
        JsonObject q = r.json();
        String s = q.get("s").getAsString();
        searches.add(s);
        Node from = nodes.get(q.get("id").getAsInt());
        JsonObject o = new JsonObject();
        if (from == null || !from.kind.equals("FOLDER")) {
            o.addProperty("error", true);
            o.addProperty("msg", "Folder " + q.get("id").getAsInt() + " not found");
            return WebService.Reply.json(o);
        }
        List<Node> found = new ArrayList<>();
        collect(from, s.toLowerCase(), found);
        JsonArray results = new JsonArray();
        for (Node n : found)
            results.add(row(n));
        o.addProperty("elements_type", "FILE");
        o.add("results", results);
        return WebService.Reply.json(o);
    }

    private static void collect(Node folder, String s, List<Node> found) {
        for (Node c : folder.children) {
            if (c.kind.equals("FOLDER"))
                collect(c, s, found);
            else if (c.name.toLowerCase().contains(s))
                found.add(c);
        }
    }

    static WebService.Reply file(Node n) {
        if (n == null || n.pdf == null)
            return NOT_FOUND;
        synchronized (n) {
            n.downloads++;
        }
        return new WebService.Reply(200, n.pdf, "application/pdf");
    }

    static WebService.Reply watch(Node n) {
        if (n == null || !n.kind.equals("VIDEO"))
            return NOT_FOUND;
        return html(n.name, "<video controls width=\"100%\"></video>");
    }

    static WebService.Reply image(int id) {
        News n = id <= news.size() ? news.get(id - 1) : null;
        return n == null ? NOT_FOUND : new WebService.Reply(200, n.image, "image/png");
    }

    static WebService.Reply page(int id) {
        News n = id <= news.size() ? news.get(id - 1) : null;
        return n == null ? NOT_FOUND : html(n.title, "<p>" + escapeHtml(n.intro) + "</p>");
    }

    static WebService.Reply html(String title, String body) {
        String t = escapeHtml(title);
        String s = "<!DOCTYPE html><html><head><title>" + t + "</title></head><body><h1>" + t + "</h1>" + body + "</body></html>";
        return new WebService.Reply(200, s.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
    }

    static String escapeHtml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** A PDF of the given pages, each showing the name and its page number in Helvetica. */
    static byte[] makePdf(String name, int pages) {
        List<String> objects = new ArrayList<>();
        StringBuilder kids = new StringBuilder();
        for (int p = 0; p < pages; p++)
            kids.append(4 + 2 * p).append(" 0 R ");
        objects.add("<< /Type /Catalog /Pages 2 0 R >>");
        objects.add("<< /Type /Pages /Kids [ " + kids + "] /Count " + pages + " >>");
        objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>");
        for (int p = 0; p < pages; p++) {
            String text = (name + " - " + (p + 1) + " / " + pages).replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
            String stream = "BT /F1 18 Tf 72 760 Td (" + text + ") Tj ET";
            objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 3 0 R >> >> /Contents " + (5 + 2 * p) + " 0 R >>");
            objects.add("<< /Length " + stream.getBytes(StandardCharsets.ISO_8859_1).length + " >>\nstream\n" + stream + "\nendstream");
        }
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objects.size(); i++) {
            offsets.add(pdf.toString().getBytes(StandardCharsets.ISO_8859_1).length);
            pdf.append(i + 1).append(" 0 obj\n").append(objects.get(i)).append("\nendobj\n");
        }
        int xref = pdf.toString().getBytes(StandardCharsets.ISO_8859_1).length;
        pdf.append("xref\n0 ").append(objects.size() + 1).append("\n0000000000 65535 f \n");
        for (int off : offsets)
            pdf.append(String.format("%010d 00000 n \n", off));
        pdf.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    static byte[] makePng(int width, int height, Color color) {
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++)
            for (int y = 0; y < height; y++)
                img.setRGB(x, y, color.getRGB());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
