/*
 * Part of the web service stand-in (see WebService): the installers' accounts and sessions, kept in memory,
 * and the login endpoint. Passwords arrive AES-encrypted with the key the app builds from the device id
 * (first 8 characters) and a suffix; tokens are issued and checked in the form Functions.calcNewToken reads:
 * AES("<value>_<counter>") under the device id's first 8 characters + "87kzrw15".
 */
package standin;

import com.google.gson.JsonObject;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import it.gread.installer.shell.Utils.AESCrypt;

public class Accounts {
    /** One installer account. */
    public static class Installer {
        public int id;
        public String username;
        public String password;
        public boolean confirmed = true;
        public boolean blocked;
        public boolean consentToRenew;
        public String country = "IT";
        public String headquarter = "Italy";
        public JsonObject profile = new JsonObject();
        /** The session: the token's value part and the device whose id keys it. */
        public String tokenValue;
        public String deviceId;
    }

    public static final Map<String, Installer> installers = new ConcurrentHashMap<>();
    private static int nextId = 1;

    public static synchronized Installer add(String username, String password) {
        Installer i = new Installer();
        i.id = nextId++;
        i.username = username;
        i.password = password;
        i.profile.addProperty("id", i.id);
        i.profile.addProperty("username", username);
        installers.put(username.toLowerCase(), i);
        return i;
    }

    public static Installer find(String username) {
        return username == null ? null : installers.get(username.toLowerCase());
    }

    static String decryptPassword(String deviceId, String suffix, String encrypted) throws Exception {
        return new AESCrypt(deviceId.substring(0, 8) + suffix).decrypt(encrypted);
    }

    /** The installer whose session token the request carries ("Token" and "User" headers), or null. */
    public static Installer session(WebService.Request r) {
        Installer i = find(r.headers.get("user"));
        String token = r.headers.get("token");
        if (i == null || i.tokenValue == null || token == null) {
            return null;
        }
        try {
            String plain = new AESCrypt(i.deviceId.substring(0, 8) + "87kzrw15").decrypt(token);
            return plain.startsWith(i.tokenValue + "_") ? i : null;
        } catch (Exception e) {
            return null;
        }
    }

    static JsonObject code(int resCode) {
        JsonObject o = new JsonObject();
        o.addProperty("ResCode", resCode);
        return o;
    }

    public static void register(WebService ws) {
        ws.route("/api/Login", r -> {
            JsonObject b = r.json();
            Installer i = find(b.get("Username").getAsString());
            String deviceId = b.get("DeviceId").getAsString();
            if (i == null) {
                return WebService.Reply.json(code(1));
            }
            if (!i.password.equals(decryptPassword(deviceId, "KEY_PART", b.get("Password").getAsString()))) {
                return WebService.Reply.json(code(4));
            }
            if (i.blocked) {
                return WebService.Reply.json(code(3));
            }
            if (!i.confirmed) {
                return WebService.Reply.json(code(2));
            }
            i.tokenValue = UUID.randomUUID().toString().replace("-", "");
            i.deviceId = deviceId;
            JsonObject o = code(i.consentToRenew ? 10 : 0);
            o.addProperty("Id", i.id);
            o.addProperty("token", new AESCrypt(deviceId.substring(0, 8) + "87kzrw15").encrypt(i.tokenValue + "_0"));
            o.addProperty("country", i.country);
            o.addProperty("headquarter", i.headquarter);
            o.addProperty("toRedirect", false);
            o.add("installer", i.profile);
            o.addProperty("minToWait", 0);
            return WebService.Reply.json(o);
        });
    }
}
