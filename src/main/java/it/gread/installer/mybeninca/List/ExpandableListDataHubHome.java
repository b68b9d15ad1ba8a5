/*
 * Keeps a static in-memory registry of hubs keyed by hub serial, each holding its list of devices,
 * with lookups and edits over it. The map is created lazily by getData, replaced by clean, or
 * filled with three sample hubs by getDemo. Most other methods assume the map exists and the
 * serial is present, and throw a NullPointerException otherwise. Device edits overwrite an equal
 * device in place or append, and the free-slot helpers scan the device list for the lowest unused
 * slot or device id. chUsed is a shared static array written by both getFreeSerial433 and
 * setFreeChannels.
 */
package it.gread.installer.mybeninca.List;

import it.gread.installer.mybeninca.Pojo.DispoObj;
import it.gread.installer.mybeninca.Pojo.HubObj;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ExpandableListDataHubHome {

    /**
     * Null until getData, clean or getDemo creates it.
     */
    private static HashMap<String, HubObj> expandableListDetail;
    /**
     * Slot flags indexed 0 to 7, where 1 means used; rebuilt from scratch by every
     * getFreeSerial433 or setFreeChannels call.
     */
    public static int[] chUsed;

    public static HashMap<String, HubObj> getData() {
        if(expandableListDetail==null)
            expandableListDetail = new HashMap<String, HubObj>();
        return expandableListDetail;
    }

    /**
     * Upserts disp into the hub with this serial: an element equal to disp by DispoObj.equals is
     * overwritten at its index, otherwise disp is appended. The hub must already be registered.
     */
    public static void addHubData(String serial, DispoObj disp){
        List<DispoObj> dispositivi;
        HubObj hub;
        hub = getHub(serial);
        dispositivi = hub.getDispositivi();
        int index = dispositivi.indexOf(disp);
        if(index >= 0)
            dispositivi.set(index, disp);
        else
            dispositivi.add(disp);
        hub.setDispositivi(dispositivi);
        expandableListDetail.put(serial, hub);
    }

    public static void addHub(HubObj hub){
        expandableListDetail.put(hub.getSerial(), hub);
    }

    /**
     * Same upsert as addHubData, but it reads the map directly, so the map must exist as well.
     */
    public static void addDispositivo(DispoObj disp, String serial){
        List<DispoObj> dispositivi = new ArrayList<>();
        HubObj hub = expandableListDetail.get(serial);
        dispositivi = hub.getDispositivi();
        int index = dispositivi.indexOf(disp);
        if(index >= 0)
            dispositivi.set(index, disp);
        else
            dispositivi.add(disp);
        hub.setDispositivi(dispositivi);
        expandableListDetail.put(serial, hub);
    }

    /**
     * Removes only the first device with this id; the loop breaks right after the removal, before
     * the iterator advances again.
     */
    public static void removeDisp(String serial, int deviceID){

        List<DispoObj> dispositivi = new ArrayList<>();
        HubObj hub = expandableListDetail.get(serial);
        dispositivi = hub.getDispositivi();
        for(DispoObj dispo: dispositivi){
            if(dispo.getIdDevice()==deviceID) {
                dispositivi.remove(dispo);
                break;
            }
        }
        hub.setDispositivi(dispositivi);
    }

    public static HubObj getHub(String serial){
        if(expandableListDetail==null)
            return null;
        return expandableListDetail.get(serial);
    }

    /**
     * A null map is ignored, but an unknown serial throws when the pin is set.
     */
    public static void setPin(String serial, String pin){
        if(expandableListDetail!=null){
            HubObj hubObj = expandableListDetail.get(serial);
            hubObj.setPin(pin);
        }
    }

    public static DispoObj getDispositivoFromDevId(String serial, int deviceId){
        HubObj hub = expandableListDetail.get(serial);
        List<DispoObj> dispositivi = hub.getDispositivi();
        for(DispoObj disp: dispositivi){
            if(disp.getIdDevice()==deviceId){
                return disp;
            }
        }
        return null;
    }

    /**
     * Matches on both id and channel; the two-argument overload matches on id alone and returns
     * the first device with it.
     */
    public static DispoObj getDispositivoFromDevId(String serial, int deviceId, int channel){
        HubObj hub = expandableListDetail.get(serial);
        List<DispoObj> dispositivi = hub.getDispositivi();
        for(DispoObj disp: dispositivi){
            if(disp.getIdDevice()==deviceId && disp.getCanale()==channel){
                return disp;
            }
        }
        return null;
    }

    /**
     * Maps a list position to a hub serial by walking the HashMap keys in the HashMap's own order,
     * so a position names the same hub only while the map is unchanged; returns null past the end.
     */
    public static String getDataFromPosition(int position){
        int i = 0;
        for(String serial: expandableListDetail.keySet()){
            if(i==position)
                return serial;
            i++;
        }
        return null;
    }

    public static DispoObj getDeviceFromDevId(String serial, int deviceId){
        HubObj hub = expandableListDetail.get(serial);
        List<DispoObj> dispositivi = hub.getDispositivi();
        for(DispoObj disp: dispositivi){
            if(disp.getIdDevice()==deviceId){
                return disp;
            }
        }
        return null;
    }

    public static List<DispoObj> getDispositivi(String hubSerial){
        return expandableListDetail.get(hubSerial).getDispositivi();
    }

    /**
     * Finds another device with the same serial but a different id, e.g. serial 5 held by ids 3
     * and 4: asking with id 3 returns the device with id 4.
     */
    public static DispoObj getSibling(String hubSerial, long serial, long deviceId){
        List<DispoObj> dispositivi = expandableListDetail.get(hubSerial).getDispositivi();
        long dispSerial;
        long dispDeviceId;
        for(DispoObj disp : dispositivi){
            dispSerial = disp.getSerial();
            dispDeviceId = disp.getIdDevice();
            if(dispSerial == serial && deviceId != dispDeviceId){
                return disp;
            }
        }
        return null;

    }

    /**
     * Returns the lowest free slot 1 to 8 among type-1 devices, taking each serial as its slot
     * number. Example: serials 1, 2 and 4 mark chUsed[0], [1] and [3], so 3 is returned. All eight
     * used, an unknown hub, or a serial above 8 (index out of range, caught) gives -1; serials of
     * 0 or below are ignored.
     */
    public static int getFreeSerial433(String hubSerial){
        int max = -1;
        List<DispoObj> devices;
        try {
            devices = expandableListDetail.get(hubSerial).getDispositivi();
            chUsed = new int[]{0,0,0,0,0,0,0,0};
            if(chUsed.length==8){
                for(DispoObj disp: devices){
                    if(disp.getType()==1){
                        if(disp.getSerial()>0){
                            chUsed[(int) disp.getSerial()-1] = 1;
                        }
                    }
                }
                for(int i=0; i<chUsed.length; i++){
                    if(chUsed[i]!=1){
                        return i+1;
                    }
                }
            }

        }catch (Exception e){

        }
        return max;
    }

    /**
     * Marks the given 0-based slots as used; values outside 0 to 7 are dropped, and the next
     * getFreeSerial433 call overwrites the array.
     */
    public static void setFreeChannels(int[] usedChannels){
        chUsed = new int[]{0,0,0,0,0,0,0,0};
        for(int element:usedChannels){
            if(element>=0 && element<8){
                chUsed[element] = 1;
            }
        }

    }

    /**
     * Returns the lowest device id 1 to 128 not used in the hub, e.g. ids 1, 2 and 5 give 3. An id
     * below 1 or above 128 hits the array bounds and returns -1, as does a full table.
     */
    public static int getFreeDevId(String serial){
        List<DispoObj> devices;
        devices = expandableListDetail.get(serial).getDispositivi();
        try {
            int j = -1;
            // Integer rather than int, so unused slots stay null; both null and any value other
            // than 1 count as free.
            Integer devIds[] = new Integer[128];
            for (DispoObj dispo : devices) {
                j = dispo.getIdDevice();
                devIds[j - 1] = 1;
            }
            for (int i = 0; i < devIds.length; i++) {
                if (devIds[i] == null || devIds[i] != 1) {
                    return i + 1;
                }
            }
        }catch (Exception e){
            return -1;
        }
        return -1;
    }

    /**
     * Drops every hub by replacing the map; references obtained earlier from getData still point
     * at the old map.
     */
    public static void clean(){
        expandableListDetail = new HashMap<>();
    }

    /**
     * Builds the demo hubs only if the map is null or empty; otherwise the existing hubs are
     * returned unchanged.
     */
    public static HashMap<String, HubObj> getDemo() {
        setUpDemo();
        return expandableListDetail;
    }

    private static void setUpDemo(){
        if(expandableListDetail==null|| expandableListDetail.isEmpty()) {
            expandableListDetail = new HashMap<String, HubObj>();

            List<DispoObj> dispositiviHub1 = new ArrayList<DispoObj>();
            dispositiviHub1.add(new DispoObj(1, "Garage",1, 1, 3, 2, 0, 0, 2));
            dispositiviHub1.add(new DispoObj(2, "Luce esterna", 2, 1, 5, 2, 0,0,  1));
            dispositiviHub1.add(new DispoObj(3, "Luce ingresso", 3, 1, 5, 2, 0, 0, 1));
            dispositiviHub1.add(new DispoObj(4, "Tenda", 3, 1, 7, 2, 0, 0, 1));
            dispositiviHub1.add(new DispoObj(5, "Tapparella Cucina", 3, 1, 6, 2, 0, 0, 1));
            dispositiviHub1.add(new DispoObj(6, "Tapparella Sala", 3, 1, 6, 2, 0, 0, 1));

            HubObj hub1 = new HubObj();
            hub1.setNameHub("Casa");
            hub1.setTypeHub(0);
            hub1.setDispositivi(dispositiviHub1);
            hub1.setIconHub(0);
            hub1.setSerial("1");
            hub1.setPin("1234");
            hub1.setPinVerified(true);

            List<DispoObj> dispositiviHub5 = new ArrayList<DispoObj>();
            dispositiviHub5.add(new DispoObj(7,"Cancello ingresso", 4, 1, 1, 1, 1, 2,  0));
            dispositiviHub5.add(new DispoObj(8,"Accesso garage", 4, 1, 2, 1, 1, 2,  0));

            HubObj hub5 = new HubObj();
            hub5.setNameHub("Condominio");
            hub5.setTypeHub(0);
            hub5.setIconHub(2);
            hub5.setDispositivi(dispositiviHub5);
            hub5.setSerial("2");
            hub5.setPin("1237");
            hub5.setPinVerified(true);

            List<DispoObj> dispositiviHub6 = new ArrayList<DispoObj>();
            dispositiviHub6.add(new DispoObj(9,"Accesso via Roma", 5, 1, 1, 2, 0, 0,  2));
            dispositiviHub6.add(new DispoObj(10,"Accesso via dei Laghi", 6, 1, 4, 2, 0, 0,  1));

            HubObj hub6 = new HubObj();
            hub6.setNameHub("Azienda");
            hub6.setTypeHub(0);
            hub6.setDispositivi(dispositiviHub6);
            hub6.setSerial("3");
            hub6.setIconHub(3);
            hub6.setPin("1239");
            hub6.setPinVerified(true);

            expandableListDetail.put(hub1.getSerial(), hub1);
            expandableListDetail.put(hub5.getSerial(), hub5);
            expandableListDetail.put(hub6.getSerial(), hub6);

        }
    }
}
