package it.gread.installer.mybeninca.Commands;

import android.util.Log;

import it.gread.installer.mybeninca.List.ExpandableListDataHubHome;
import it.gread.installer.mybeninca.Pojo.DispoObj;
import it.gread.installer.mybeninca.Pojo.HubObj;
import it.gread.installer.mybeninca.Utils.Constants;
import it.gread.installer.shell.Utils.ConstantsGlobal;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the info reply of a hub into a HubObj with its devices and stores it in
 * ExpandableListDataHubHome. The devices are read from the hub with list_dev (ids) and one get_dev
 * per id. A list_dev reply with res 1 marks the pin as verified; any other reply (2 = wrong pin)
 * leaves the hub unverified and without devices. Blocking: call it off the UI thread when possible.
 */
public class Protocols {

    public static void readDevList(Cmd.RInfo info, String pin) {
        if (info == null || info.seriale == null) return;
        HubObj hub = newHub(info.seriale, info.name, info.type, info.icon, info.versione, pin);
        hub.setBoot_ver(info.boot_ver);

        Cmd.RListDev list = MySocket.getListDevice(info.seriale, -1, pin);
        List<DispoObj> dispositivi = new ArrayList<>();
        if (list != null && list.res == 1) {
            hub.setPinVerified(true);
            if (list.id_devices != null) {
                for (int id : list.id_devices) {
                    DispoObj d = toDispo(MySocket.getSingleDevice(info.seriale, -1, pin, id));
                    if (d != null) dispositivi.add(d);
                }
            }
        }
        hub.setDispositivi(dispositivi);
        store(hub);
    }

    public static void readDevList(MGCmd.Info info, String pin) {
        if (info == null || info.seriale == null) return;
        HubObj hub = newHub(info.seriale, info.name, info.type, info.icon, info.versione, pin);

        Cmd.RListDev list = MGMySocket.getListDevice(info.seriale, MGMySocket.porta, pin);
        List<DispoObj> dispositivi = new ArrayList<>();
        if (list != null && list.res == 1) {
            hub.setPinVerified(true);
            if (list.id_devices != null) {
                for (int id : list.id_devices) {
                    DispoObj d = toDispo(MGMySocket.getSingleDevice(info.seriale, MGMySocket.porta, pin, id));
                    if (d != null) dispositivi.add(d);
                }
            }
        }
        hub.setDispositivi(dispositivi);
        store(hub);
    }

    private static HubObj newHub(String serial, String name, int type, int icon, String fw, String pin) {
        HubObj hub = new HubObj();
        hub.setSerial(serial);
        hub.setNameHub(name);
        hub.setTypeHub(type);
        hub.setIconHub(icon);
        hub.setFw_ver(fw);
        hub.setPin(pin);
        hub.setLocal(true);
        hub.setPinVerified(false);
        return hub;
    }

    /**
     * get_dev fields to DispoObj: type_dev is the device kind (Constants.TYPE_*), type the 1-based
     * coding/mode (param1), time the timing value (param2). The state stays unknown until
     * get_states. Returns null for a missing or failed reply.
     */
    private static DispoObj toDispo(Cmd.RDevice rd) {
        if (rd == null || rd.res != 1) {
            if (ConstantsGlobal._LOG) Log.d("beninca", "get_dev failed");
            return null;
        }
        return new DispoObj(rd.idDevice, rd.name, rd.serialDevice, rd.channel, rd.category,
                rd.typeDev, rd.type, rd.time, Constants.StatesDevice.STATE_UNKNOWN);
    }

    private static void store(HubObj hub) {
        ExpandableListDataHubHome.getData();
        ExpandableListDataHubHome.addHub(hub);
    }
}
