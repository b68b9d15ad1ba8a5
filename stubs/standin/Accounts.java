/*
 * Part of the web service stand-in (see WebService): the installers' accounts and sessions, kept in memory,
 * and the account endpoints (log in, forgotten and changed password, e-mail and VAT checks, registration,
 * consent renewal, profile, account deletion, the consent pages). Passwords arrive AES-encrypted with the key the app builds
 * from the device id (first 8 characters) and a suffix that differs by call; tokens are issued and checked
 * in the form Functions.calcNewToken reads: AES("<value>_<counter>") under the device id's first 8
 * characters + "87kzrw15".
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import it.gread.installer.shell.Utils.AESCrypt;

public class Accounts {
    /** Wrong passwords in a row that lock an account, and for how long. */
    public static final int MAX_FAILED_LOGINS = 3;
    public static final long LOCK_MILLIS = 15 * 60 * 1000L;

    /** One installer account. */
    public static class Installer {
        public int id;
        public String username;
        public String password;
        public boolean confirmed = true;
        public boolean blocked;
        /** New consent conditions to accept (login code 10), or the consent has expired (code 11). */
        public boolean consentToRenew;
        public boolean consentExpired;
        public boolean mustChangePassword;
        public int failedLogins;
        public long lockedUntil;
        public String country = "IT";
        public String headquarter = "Italy";
        public JsonObject profile = new JsonObject();
        public JsonObject consent = new JsonObject();
        /** The session: the token's value part and the device whose id keys it. */
        public String tokenValue;
        public String deviceId;
    }

    /** A company known to the VAT register. */
    public static class Company {
        public String name, address, city, cap;

        public Company(String name, String address, String city, String cap) {
            this.name = name;
            this.address = address;
            this.city = city;
            this.cap = cap;
        }
    }

    /** A mail the service sent: to whom and why. */
    public static class Mail {
        public final String to, kind;

        Mail(String to, String kind) {
            this.to = to;
            this.kind = kind;
        }
    }

    public static final Map<String, Installer> installers = new ConcurrentHashMap<>();
    /** The VAT register the VAT check reads, by upper-case VAT number. */
    public static final Map<String, Company> vatRegister = new ConcurrentHashMap<>();
    public static final List<Mail> mails = Collections.synchronizedList(new ArrayList<>());
    /** The consent pages, by name ("termofuse", "gdpr"). */
    public static final Map<String, String> pages = new ConcurrentHashMap<>();
    /** Set when the service no longer accepts this version of the app (login code 12). */
    public static volatile boolean updateRequired;
    private static int nextId = 1;

    static {
        vatRegister.put("IT01234567890", new Company("Automazioni Rossi Srl", "Via Roma 10", "Vicenza", "36100"));
        vatRegister.put("FR12345678901", new Company("Portails Martin SARL", "Rue de Lyon 5", "Paris", "75012"));
        pages.put("termofuse", "<html><body><h1>Terms of use</h1><p>The installer uses the service for the plants of his customers.</p></body></html>");
        pages.put("gdpr", "<html><body><h1>Privacy</h1><p>The service keeps the installer's account and profile data.</p></body></html>");
    }

    /** Forgets every account and mail (the registers stay), for a fresh start. */
    public static synchronized void reset() {
        installers.clear();
        mails.clear();
        updateRequired = false;
        Groups.reset();
    }

    /** A confirmed account with a complete profile, as after sign-up and profile completion. */
    public static synchronized Installer add(String username, String password) {
        Installer i = addBare(username, password);
        i.profile.addProperty("country", "Italy");
        i.profile.addProperty("countryCode", "IT");
        i.profile.addProperty("name", "Mario");
        i.profile.addProperty("surname", "Bianchi");
        i.profile.addProperty("company", "Impianti Bianchi");
        i.profile.addProperty("VAT", "IT09876543210");
        i.profile.addProperty("postalCode", "36100");
        i.profile.addProperty("city", "Vicenza");
        i.profile.addProperty("companyAddress", "Via Verdi 1");
        i.profile.addProperty("phone", "+39 0444 123456");
        i.profile.addProperty("job", 0);
        i.profile.addProperty("companyType", 4);
        i.profile.addProperty("companyRole", 12);
        return i;
    }

    /** An account with no profile yet. */
    public static synchronized Installer addBare(String username, String password) {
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

    public static Installer byId(long id) {
        for (Installer i : installers.values()) {
            if (i.id == id) {
                return i;
            }
        }
        return null;
    }

    static String decryptPassword(String deviceId, String suffix, String encrypted) throws Exception {
        return new AESCrypt(deviceId.substring(0, 8) + suffix).decrypt(encrypted);
    }

    /** The installer whose session token the request carries ("Token" and "User" headers), or null. */
    public static Installer session(WebService.Request r) {
        return session(r, r.headers.get("user"));
    }

    /** The installer named, if the request's token is that installer's session token; else null. */
    static Installer session(WebService.Request r, String username) {
        Installer i = find(username);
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

    static JsonObject code(int resCode, String descr) {
        JsonObject o = code(resCode);
        o.addProperty("ResDescr", descr);
        return o;
    }

    static WebService.Reply notLoggedIn() {
        return new WebService.Reply(401, new byte[0], "text/plain");
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    /** A new session for the installer on that device: the login reply with the token and profile. */
    static JsonObject startSession(Installer i, String deviceId, int resCode) throws Exception {
        i.tokenValue = UUID.randomUUID().toString().replace("-", "");
        i.deviceId = deviceId;
        JsonObject o = code(resCode);
        o.addProperty("Id", i.id);
        o.addProperty("token", new AESCrypt(deviceId.substring(0, 8) + "87kzrw15").encrypt(i.tokenValue + "_0"));
        o.addProperty("country", i.country);
        o.addProperty("headquarter", i.headquarter);
        o.addProperty("toRedirect", !i.profile.has("name") || !i.profile.has("company"));
        o.add("installer", i.profile);
        o.addProperty("minToWait", 0);
        return o;
    }

    static JsonObject login(JsonObject b) throws Exception {
        if (updateRequired) {
            return code(12);
        }
        Installer i = find(str(b, "Username"));
        String deviceId = str(b, "DeviceId");
        if (i == null) {
            return code(1);
        }
        long now = System.currentTimeMillis();
        if (i.lockedUntil > now) {
            JsonObject o = code(13);
            o.addProperty("minToWait", (i.lockedUntil - now) / 60000.0);
            return o;
        }
        if (!i.password.equals(decryptPassword(deviceId, "KEY_PART", str(b, "Password")))) {
            if (++i.failedLogins >= MAX_FAILED_LOGINS) {
                i.failedLogins = 0;
                i.lockedUntil = now + LOCK_MILLIS;
            }
            return code(4);
        }
        i.failedLogins = 0;
        if (i.blocked) {
            return code(3);
        }
        if (!i.confirmed) {
            return code(2);
        }
        if (i.mustChangePassword) {
            return code(6);
        }
        return startSession(i, deviceId, i.consentExpired ? 11 : i.consentToRenew ? 10 : 0);
    }

    static JsonObject changePassword(JsonObject b) throws Exception {
        Installer i = find(str(b, "Username"));
        String deviceId = str(b, "DeviceId");
        if (i == null) {
            return code(1);
        }
        if (!i.password.equals(decryptPassword(deviceId, "XXXXXXXX", str(b, "OldPassword")))) {
            return code(4);
        }
        i.password = decryptPassword(deviceId, "XXXXXXXX", str(b, "Password"));
        i.mustChangePassword = false;
        i.failedLogins = 0;
        return startSession(i, deviceId, 0);
    }

    static JsonObject forgotPassword(WebService.Request r) {
        Installer i = find(r.headers.get("user"));
        if (i == null) {
            return code(1);
        }
        if (i.blocked) {
            return code(3);
        }
        if (!i.confirmed) {
            return code(2);
        }
        mails.add(new Mail(i.username, "password reset"));
        return code(0);
    }

    static JsonObject vatCheck(String vat) {
        JsonObject result = new JsonObject();
        Company c = vat == null ? null : vatRegister.get(vat.toUpperCase());
        result.addProperty("vatOK", c != null);
        if (c != null) {
            result.addProperty("name", c.name);
            result.addProperty("address", c.address);
            result.addProperty("city", c.city);
            result.addProperty("cap", c.cap);
        }
        return code(0, result.toString());
    }

    static final String[] PROFILE_FIELDS = {"country", "countryCode", "postalCode", "company", "VAT", "name",
            "surname", "job", "companyAddress", "city", "phone", "companyType", "companyRole"};
    static final String[] CONSENT_FIELDS = {"flagMarketing", "flagNewslwtter", "flagParter", "flagProfiliazione"};

    static void copy(JsonObject from, JsonObject to, String[] fields) {
        for (String f : fields) {
            if (from.has(f)) {
                to.add(f, from.get(f));
            }
        }
    }

    static JsonObject register(JsonObject b) throws Exception {
        String username = str(b, "username");
        if (username == null || str(b, "password") == null) {
            return code(-1);
        }
        if (find(username) != null) {
            return code(9);
        }
        Installer i = addBare(username, decryptPassword(str(b, "deviceId"), "SECRET00", str(b, "password")));
        copy(b, i.profile, PROFILE_FIELDS);
        copy(b, i.consent, CONSENT_FIELDS);
        if (str(b, "countryCode") != null) {
            i.country = str(b, "countryCode");
        }
        mails.add(new Mail(username, "confirm registration"));
        return code(0);
    }

    public static void register(WebService ws) {
        ws.route("/api/Login", r -> WebService.Reply.json(login(r.json())));
        ws.route("/api/ChangePwd", r -> WebService.Reply.json(changePassword(r.json())));
        ws.route("/api/ForgotPwd", r -> WebService.Reply.json(forgotPassword(r)));
        ws.route("/api/CheckEmail", r -> WebService.Reply.json(code(find(r.query.get("email")) != null ? 9 : 0)));
        ws.route("/api/AuthCheckVat", r -> WebService.Reply.json(vatCheck(r.query.get("vat"))));
        ws.route("/api/RegisterUser", r -> WebService.Reply.json(register(r.json())));
        ws.route("/api/RenewGDPR", r -> {
            JsonObject b = r.json();
            Installer i = session(r, str(b, "username"));
            if (i == null) {
                return notLoggedIn();
            }
            copy(b, i.consent, CONSENT_FIELDS);
            i.consentToRenew = false;
            i.consentExpired = false;
            return WebService.Reply.json(code(0));
        });
        ws.route("/api/PostInstaller", r -> {
            Installer i = session(r);
            if (i == null) {
                return notLoggedIn();
            }
            JsonObject b = r.json();
            if (b.get("id").getAsLong() != i.id) {
                return WebService.Reply.json(code(1));
            }
            copy(b, i.profile, PROFILE_FIELDS);
            return WebService.Reply.json(code(0));
        });
        ws.route("/api/DelInstaller", r -> {
            Installer i = session(r);
            if (i == null) {
                return notLoggedIn();
            }
            if (!String.valueOf(i.id).equals(r.query.get("instId"))) {
                return WebService.Reply.json(code(1));
            }
            installers.remove(i.username.toLowerCase());
            Groups.forget(i);
            return WebService.Reply.json(code(0));
        });
        ws.route("/api/termofuse_page", r -> page("termofuse"));
        ws.route("/api/gdpr_page", r -> page("gdpr"));
    }

    static WebService.Reply page(String name) {
        return new WebService.Reply(200, pages.get(name).getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
    }
}
