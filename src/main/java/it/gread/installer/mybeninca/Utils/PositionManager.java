/*
 * Returns the configuration locale's country as a display name, not a geographic position.
 */
package it.gread.installer.mybeninca.Utils;

import android.content.Context;

public class PositionManager {

    public static String getLastKnownLoaction(Context context) {
        return context.getResources().getConfiguration().locale.getDisplayCountry();
    }
}
