package it.gread.installer.gwscreens;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import it.gread.installer.AppStart;
import it.gread.installer.mybeninca.Activity.MiniGW.TabActivity;
import mellebex.benincaInstaller.R;
import it.gread.installer.shell.Activity.SplashScreen;
import standin.Accounts;
import standin.Gateway;
import standin.Gateways;

/** Shared steps of the gateway screen tests: the gateway's screens opened on its Wi-Fi, waiting, toasts. */
class Panel {
    static final String USER = "gino@install.it";

    /** The installer logs in, opens the gateway list and taps the gateway of that serial (authorised): TabActivity online. */
    static TabActivity online(Gateway g) {
        AppStart.host();
        Gateways.clear();
        if (Accounts.find(USER) == null) {
            Accounts.add(USER, "Secret-1");
        }
        Gateways.add(USER, "MG" + g.serial, "Gate " + g.serial, "Mario Rossi", 1);
        Activity login = AppStart.follow(AppStart.follow(Robolectric.buildActivity(SplashScreen.class).setup().get(), 3000), 0);
        ((EditText) login.findViewById(R.id.usrusr)).setText(USER);
        ((EditText) login.findViewById(R.id.pswrdd)).setText("Secret-1");
        login.findViewById(R.id.lin).performClick();
        Activity products = AppStart.await(login, 15000);
        products.findViewById(R.id.llyProgDign).performClick();
        Activity list = AppStart.follow(products, 0);
        ListView lv = list.findViewById(R.id.lv_Mgw);
        if (!waitFor(() -> lv.getChildCount() == 1, 10000)) {
            throw new AssertionError("gateway list not shown");
        }
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        TabActivity tab = (TabActivity) AppStart.follow(list, 0);
        TextView name = tab.findViewById(R.id.lblNomeCValueBold);
        if (!waitFor(() -> name.getText().toString().contains(g.cu.name), 15000)) {
            throw new AssertionError("control unit not read: " + name.getText());
        }
        return tab;
    }

    /** The phone on the gateway's access point (as QrCodeView leaves it): TabActivity offline, its start-up chain done. */
    static TabActivity offline(Gateway g) {
        AppStart.host();
        Gateway.near = g;
        Intent i = new Intent(RuntimeEnvironment.getApplication(), TabActivity.class);
        i.putExtra("gotoboot", false);
        TabActivity tab = Robolectric.buildActivity(TabActivity.class, i).setup().get();
        TextView name = tab.findViewById(R.id.lblNomeCValueBold);
        if (!waitFor(() -> name.getText().toString().contains(g.cu.name), 15000)) {
            throw new AssertionError("control unit not read: " + name.getText());
        }
        return tab;
    }

    static String toast() {
        Toast t = ShadowToast.getLatestToast();
        if (t == null) {
            return null;
        }
        if (t.getView() != null && t.getView().findViewById(R.id.lbltoast) != null) {
            return ((TextView) t.getView().findViewById(R.id.lbltoast)).getText().toString();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    static boolean waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        ShadowLooper.idleMainLooper();
        return condition.getAsBoolean();
    }
}
