package it.gread.installer.configs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import androidx.fragment.app.DialogFragment;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import it.gread.installer.AppStart;
import it.gread.installer.mybeninca.Activity.BaseActivity;
import it.gread.installer.mybeninca.Activity.MiniGW.Configs.ConfigListActivity;
import it.gread.installer.mybeninca.Activity.MiniGW.ConnectWifiActivity;
import it.gread.installer.mybeninca.Activity.MiniGW.MGListActivity;
import it.gread.installer.mybeninca.Activity.MiniGW.TabActivity;
import com.google.android.material.navigation.NavigationView;
import mellebex.benincaInstaller.R;
import standin.Configs;
import standin.Gateway;
import standin.Gateways;

/** Shared steps of the configuration tests: a logged-in installer, configurations kept, the list reached. */
class Steps extends it.gread.installer.gateways.Steps {
    static final String USER = "rita@install.it";
    /** The 0007 reply of the stand-in's control unit as first made: its name in 16 characters and its version, in hex. */
    static final String CU7 = hex("BRAINY24        01.05");

    static String hex(String s) {
        StringBuilder b = new StringBuilder();
        for (byte x : s.getBytes(StandardCharsets.US_ASCII)) {
            b.append(String.format("%02X", x));
        }
        return b.toString();
    }

    /** Starts the host with empty memories and logs USER in; returns the main menu. */
    static Activity login() {
        AppStart.host();
        Gateway.clear();
        Gateways.clear();
        Configs.clear();
        ConfigListActivity.lsConfigs = null;
        return login(USER, "Secret-2");
    }

    /** After a test: the screens it opened are not reopened by the next test's start (BaseActivity keeps the last one). */
    static void leave() {
        BaseActivity.ActivityToOpen = null;
    }

    /** A gateway of the installer's (authorised), reachable online, with two menu entries and two phones on its control unit. */
    static Gateway board(String serial) {
        Gateways.add(USER, "MG" + serial, "Cancello", "Mario Rossi", 1);
        Gateway g = Gateway.add(serial);
        g.cu.menu.put(1, "000101020304050607");
        g.cu.menu.put(2, "000211121314151617");
        g.cu.phones.put(1, "0001A1B2C3D40001");
        g.cu.phones.put(2, "0002E5F6A7B80001");
        return g;
    }

    /** A configuration the installer keeps on the server. */
    static void serverConfig(String name, String path, String text) {
        JsonObject c = new JsonObject();
        c.addProperty("Id", path.hashCode());
        c.addProperty("Name", name);
        c.addProperty("Path", path);
        c.addProperty("IsToDelete", false);
        c.addProperty("FileVr", 0);
        Gateways.configsOf(USER).add(c);
        Gateways.files.put(path, text);
    }

    /** A configuration file kept on the phone only. */
    static File localConfig(Activity a, String path, String text) throws Exception {
        File dir = new File(a.getFilesDir(), "ConfDir");
        dir.mkdirs();
        File f = new File(dir, path);
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    /** From the main menu: the gateway list (which syncs the configurations), then its configurations button. */
    static ConfigListActivity configList(Activity products) {
        products.findViewById(R.id.llyProgDign).performClick();
        MGListActivity gateways = (MGListActivity) AppStart.follow(products, 0);
        assertTrue(waitFor(() -> MGListActivity.gotcnfs, 10000));
        gateways.findViewById(R.id.button3).performClick();
        return (ConfigListActivity) AppStart.follow(gateways, 0);
    }

    /**
     * From the main menu: the gateway list, a tap on the installer's authorised gateway (online), its screens,
     * then the configurations item of their menu; returns the configuration list opened from there.
     */
    static ConfigListActivity boardConfigList(Activity products, String serial) {
        products.findViewById(R.id.llyProgDign).performClick();
        MGListActivity gateways = (MGListActivity) AppStart.follow(products, 0);
        ListView lv = gateways.findViewById(R.id.lv_Mgw);
        assertTrue(waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0 && MGListActivity.gotcnfs, 10000));
        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
        Activity tab = AppStart.follow(gateways, 0);
        assertEquals(TabActivity.class, tab.getClass());
        waitFor(() -> false, 500);
        NavigationView nav = tab.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(R.id.nav_Conf_list, 0);
        return (ConfigListActivity) AppStart.follow(tab, 0);
    }

    /**
     * From the main menu, near a new gateway: the gateway list's "+", connect by serial over the gateway's Wi-Fi
     * (the system grants location, the scan and the network), its screens offline, then their configurations item.
     */
    static ConfigListActivity nearBoardConfigList(Activity products, String serial) {
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Shadows.shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        products.findViewById(R.id.llyProgDign).performClick();
        MGListActivity gateways = (MGListActivity) AppStart.follow(products, 0);
        assertTrue(waitFor(() -> MGListActivity.gotcnfs, 10000));
        gateways.findViewById(R.id.txPlus).performClick();
        waitFor(() -> false, 300);
        DialogFragment dialog = (DialogFragment) gateways.getSupportFragmentManager().findFragmentByTag("fragment_instructions");
        dialog.getDialog().findViewById(R.id.connect).performClick();
        Activity qr = AppStart.follow(gateways, 0);
        ((EditText) qr.findViewById(R.id.editSeriale)).setText(serial);
        qr.findViewById(R.id.btnSeriale).performClick();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        ConnectivityManager.NetworkCallback before = ConnectWifiActivity.networkCallback;
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        assertTrue(waitFor(() -> ConnectWifiActivity.networkCallback != before && Shadows.shadowOf(cm).getNetworkCallbacks().contains(ConnectWifiActivity.networkCallback), 5000));
        ConnectivityManager.NetworkCallback callback = ConnectWifiActivity.networkCallback;
        new Thread(() -> callback.onAvailable(ShadowNetwork.newInstance(100))).start();
        Activity tab = AppStart.await(qr, 15000);
        assertEquals(TabActivity.class, tab.getClass());
        // the phone stays on the gateway's network: the screens opened later find it there
        WifiInfo info = ShadowWifiInfo.newInstance();
        Shadows.shadowOf(info).setSSID("\"" + ConnectWifiActivity.toConnSid + "\"");
        Shadows.shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        waitFor(() -> false, 1000);
        NavigationView nav = tab.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(R.id.nav_Conf_list, 0);
        return (ConfigListActivity) AppStart.follow(tab, 0);
    }
}
