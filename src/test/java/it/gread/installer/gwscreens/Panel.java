package it.gread.installer.gwscreens;

import android.app.Activity;
import android.content.Intent;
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
import standin.Gateway;

/** Shared steps of the gateway screen tests: the gateway's screens opened on its Wi-Fi, waiting, toasts. */
class Panel {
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
