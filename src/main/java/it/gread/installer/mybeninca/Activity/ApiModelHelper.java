/*
 * Groups thin static wrappers that read a color or a permission state from a given activity,
 * request permissions through it, or build a NotificationChannel or WifiNetworkSpecifier.Builder.
 * Each method forwards its arguments unchanged to one platform call or constructor and returns
 * that result. The two empty methods do nothing.
 */
package it.gread.installer.mybeninca.Activity;

import android.app.NotificationChannel;
import android.net.wifi.WifiNetworkSpecifier;

import it.gread.installer.mybeninca.Activity.MiniGW.MGConfigActivity;
import it.gread.installer.mybeninca.Activity.MiniGW.MGListActivity;

public final class ApiModelHelper {

    public static int getColor(MGConfigActivity activity, int colorId) {
        return activity.getColor(colorId);
    }

    public static int getColor(NewHubSettings activity, int colorId) {
        return activity.getColor(colorId);
    }

    public static int checkPermission(QrCodeScanner activity, String permission) {
        return activity.checkSelfPermission(permission);
    }

    /**
     * NotificationChannel exists only from Android 8.0 (API 26), and WifiNetworkSpecifier only
     * from Android 10 (API 29), so callers must check the SDK level first.
     */
    public static NotificationChannel createNotificationChannel(String id,
                                                                CharSequence name, int importance) {
        return new NotificationChannel(id, name, importance);
    }

    public static WifiNetworkSpecifier.Builder createWifiSpecifierBuilder() {
        return new WifiNetworkSpecifier.Builder();
    }

    public static void doNothing() {
    }

    public static void requestPermissions(MGListActivity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }

    public static void requestPermissions(QrCodeScanner activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }

    public static void doNothingElse() {
    }
}
