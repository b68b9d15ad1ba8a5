/*
 * Holds one plant with paired server and local ids for itself and its contact, a name, an address,
 * coordinates, a sync marker and its installations list. Equality and hashing use only PLAN_Id, so
 * local ids, names and the list play no part when plants are compared or kept in sets and maps.
 */
package it.gread.installer.mybeninca.Pojo;

import java.util.List;

public class Plant {

    long PLAN_Id;
    long PLAN_IdLocal;
    long PLAN_ITAN_Id;
    long PLAN_PLCN_Id;
    long PLAN_PLCN_IdLocal;
    String PLAN_Name;
    /**
     * These start as empty strings, and the getters also turn a later null into "", so callers
     * never see null for these two.
     */
    String PLAN_Address="";
    String PLAN_Coords="";

    int sync;

    List<PlantInstallation> Installations;

    public long getPLAN_Id() {
        return PLAN_Id;
    }

    public void setPLAN_Id(long PLAN_Id) {
        this.PLAN_Id = PLAN_Id;
    }

    public long getPLAN_ITAN_Id() {
        return PLAN_ITAN_Id;
    }

    public void setPLAN_ITAN_Id(long PLAN_ITAN_Id) {
        this.PLAN_ITAN_Id = PLAN_ITAN_Id;
    }

    public long getPLAN_PLCN_Id() {
        return PLAN_PLCN_Id;
    }

    public void setPLAN_PLCN_Id(long PLAN_PLCN_Id) {
        this.PLAN_PLCN_Id = PLAN_PLCN_Id;
    }

    public String getPLAN_Name() {
        return PLAN_Name;
    }

    public void setPLAN_Name(String PLAN_Name) {
        this.PLAN_Name = PLAN_Name;
    }

    public String getPLAN_Address() {
        return PLAN_Address==null?"":PLAN_Address;
    }

    public void setPLAN_Address(String PLAN_Address) {
        this.PLAN_Address = PLAN_Address;
    }

    public String getPLAN_Coords() {
        return PLAN_Coords==null?"":PLAN_Coords;
    }

    public void setPLAN_Coords(String PLAN_Coords) {
        this.PLAN_Coords = PLAN_Coords;
    }

    public List<PlantInstallation> getInstallations() {
        return Installations;
    }

    public void setInstallations(List<PlantInstallation> installations) {
        Installations = installations;
    }

    public long getPLAN_IdLocal() {
        return PLAN_IdLocal;
    }

    public void setPLAN_IdLocal(long PLAN_IdLocal) {
        this.PLAN_IdLocal = PLAN_IdLocal;
    }

    public long getPLAN_PLCN_IdLocal() {
        return PLAN_PLCN_IdLocal;
    }

    public void setPLAN_PLCN_IdLocal(long PLAN_PLCN_IdLocal) {
        this.PLAN_PLCN_IdLocal = PLAN_PLCN_IdLocal;
    }

    public int getSync() {
        return sync;
    }

    public void setSync(int sync) {
        this.sync = sync;
    }

    @Override
    public boolean equals(Object obj) {
        // Two plants whose PLAN_Id are both 0 compare equal even if their local ids differ.
        if(obj instanceof Plant && ((Plant)obj).getPLAN_Id()==this.PLAN_Id)
            return true;
        else
            return false;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits the same way Long.hashCode does, keeping it consistent
        // with equals. For example, id 5 gives 5 and id 2^32 gives 1.
        return (int)(PLAN_Id ^ (PLAN_Id >>> 32));
    }
}
