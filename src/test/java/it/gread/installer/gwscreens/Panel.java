package it.gread.installer.gwscreens;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;


import it.gread.installer.AppStart;
import it.gread.installer.mybeninca.Activity.MiniGW.TabActivity;
import mellebex.benincaInstaller.R;
import it.gread.installer.shell.Utils.Functions;
import standin.Accounts;
import standin.Gateway;
import standin.Gateways;

/** Shared steps of the gateway screen tests: the gateway's screens opened on its Wi-Fi or through the web service (waiting and toasts are the gateway tests'). */
public class Panel extends it.gread.installer.gateways.Steps {
    public static final String USER = "gino@install.it";
    /** The gateway screen of the running test. */
    static TabActivity current;

    /** Leaves the gateway as the drawer's logout does (status polling stopped, socket closed), so nothing runs on into the next test. */
    public static void leave() {
        if (current != null) {
            try {
                java.lang.reflect.Method stop = TabActivity.class.getDeclaredMethod("stopRichiestaStato");
                stop.setAccessible(true);
                stop.invoke(current);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            // the stream's stop reaches the gateway before the socket closes
            waitFor(() -> false, 1000);
            current.chiudisocket();
            current.finish();
            current = null;
        }
        // the gateway stays near, so a request still on its way gets its answer and closes nothing of the next test
        // the web calls still on their way end before the next screen opens (their answers go to the screen of the moment)
        waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof it.gread.installer.shell.RestConsumer.ThreadMG && t.isAlive()), 20000);
        waitFor(() -> false, 1000);
    }

    /** The installer logs in, opens the gateway list and taps the gateway of that serial (authorised): TabActivity online. */
    public static TabActivity online(Gateway g) {
        TabActivity tab = tap(gatewayList(g));
        TextView name = tab.findViewById(R.id.lblNomeCValueBold);
        if (!waitFor(() -> name.getText().toString().contains(g.cu.name), 15000)) {
            throw new AssertionError("control unit not read: " + name.getText());
        }
        return tab;
    }

    /** The installer logs in and opens the gateway list, which shows the gateway of that serial (authorised). */
    static Activity gatewayList(Gateway g) {
        AppStart.host();
        // the phone is not on the gateway's Wi-Fi
        Gateway.near = null;
        Gateways.clear();
        if (Accounts.find(USER) == null) {
            Accounts.add(USER, "Secret-1");
        }
        Gateways.add(USER, "MG" + g.serial, "Gate " + g.serial, "Mario Rossi", 1).addProperty("LogAccess", true);
        Activity products = login(USER, "Secret-1");
        products.findViewById(R.id.llyProgDign).performClick();
        Activity list = AppStart.follow(products, 0);
        ListView lv = list.findViewById(R.id.lv_Mgw);
        if (!waitFor(() -> lv.getChildCount() == 1, 10000)) {
            throw new AssertionError("gateway list not shown");
        }
        return list;
    }

    /** Taps the list's gateway: its screens. */
    static TabActivity tap(Activity list) {
        ListView lv = list.findViewById(R.id.lv_Mgw);
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        return current = (TabActivity) AppStart.follow(list, 0);
    }

    /** The phone on the gateway's access point (as QrCodeView leaves it): TabActivity offline, its start-up chain done. */
    public static TabActivity offline(Gateway g) {
        AppStart.host();
        Gateway.near = g;
        // a connection error left by an earlier screen closes the gateway screen at once
        Functions.errorcollegamento = false;
        // the phone is on the gateway's Wi-Fi: a plain socket
        it.gread.installer.mybeninca.Commands.MGMySocket.tobindnet = null;
        Intent i = new Intent(RuntimeEnvironment.getApplication(), TabActivity.class);
        i.putExtra("gotoboot", false);
        TabActivity tab = current = Robolectric.buildActivity(TabActivity.class, i).setup().get();
        TextView name = tab.findViewById(R.id.lblNomeCValueBold);
        if (!waitFor(() -> name.getText().toString().contains(g.cu.name), 15000)) {
            throw new AssertionError("control unit not read: " + name.getText() + " " + tab.isFinishing());
        }
        return tab;
    }
}
