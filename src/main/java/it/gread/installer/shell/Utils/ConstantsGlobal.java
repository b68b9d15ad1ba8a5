package it.gread.installer.shell.Utils;

import java.util.Arrays;
import java.util.List;

import it.gread.installer.mybeninca.Commands.MGCmd;

/**
 * Session values shared by every screen: set at login (token, userId, user, country, sede),
 * at the start (android_id) and by the screens that switch modes (demo, userIdForReq, mginfo).
 */
public class ConstantsGlobal {
    public static String android_id = "";
    public static String token = "";
    public static int userId = 0;
    public static int userIdForReq = -1;
    public static String user = "";
    public static String cUser = "";
    public static String country = "";
    public static String sede = "";
    // Headquarters, in the order of R.array.contatti_info1.
    public static List<String> sedi = Arrays.asList("Italy", "France", "Spain", "Germany", "Belgium");
    public static boolean demo = false;
    public static boolean _LOG = false;
    public static MGCmd.Info mginfo;
}
