/*
 * Part of the web service stand-in (see WebService): the hub side of the server. It keeps, in memory,
 * the hub operation logs that installers' apps send (AddLogHub, session required), and
 * CheckEmailCustomer, which looks the e-mail up among the customers (Customers) the service holds
 * (ResCode 9: already a customer, 0: free).
 */
package standin;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Hubs {
    /** One hub operation log as received, with the installer that sent it. */
    public static class Log {
        public String installer;
        public JsonObject entry;
    }

    public static final List<Log> logs = new CopyOnWriteArrayList<>();

    public static void register(WebService ws) {
        ws.route("/api/AddLogHub", r -> {
            Accounts.Installer i = Accounts.session(r);
            if (i == null) {
                return new WebService.Reply(401, new byte[0], "text/plain");
            }
            Log log = new Log();
            log.installer = i.username;
            log.entry = r.json();
            logs.add(log);
            return WebService.Reply.json(Accounts.code(0));
        });
        ws.route("/api/CheckEmailCustomer", r -> {
            String email = r.query.get("email");
            boolean known = email != null && !email.isEmpty()
                    && Customers.contacts.values().stream().anyMatch(c -> email.equalsIgnoreCase(c.mail));
            return WebService.Reply.json(Accounts.code(known ? 9 : 0));
        });
    }
}
