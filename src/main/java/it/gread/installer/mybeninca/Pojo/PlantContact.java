/*
 * Holds one plant contact with a server id, a local id, an ITAN id, name, phone and mail strings,
 * a sync marker and its list of plants. Like Plant, it compares and hashes on the server id alone.
 */
package it.gread.installer.mybeninca.Pojo;

import java.util.List;

public class PlantContact {

    long PLCN_Id;
    long PLCN_IdLocal;
    long PLCN_ITAN_Id;
    String PLCN_NameProp;
    String PLCN_Phone;
    String PLCN_Mail;


    public long getPLCN_IdLocal() {
        return PLCN_IdLocal;
    }

    public void setPLCN_IdLocal(long PLCN_IdLocal) {
        this.PLCN_IdLocal = PLCN_IdLocal;
    }

    /**
     * The list is stored and returned by reference, so a caller's changes to it are shared with
     * this object.
     */
    List<Plant> Plants;

    int sync;

    public long getPLCN_Id() {
        return PLCN_Id;
    }

    public void setPLCN_Id(long PLCN_Id) {
        this.PLCN_Id = PLCN_Id;
    }

    public long getPLCN_ITAN_Id() {
        return PLCN_ITAN_Id;
    }

    public void setPLCN_ITAN_Id(long PLCN_ITAN_Id) {
        this.PLCN_ITAN_Id = PLCN_ITAN_Id;
    }

    public String getPLCN_NameProp() {
        return PLCN_NameProp;
    }

    public void setPLCN_NameProp(String PLCN_NameProp) {
        this.PLCN_NameProp = PLCN_NameProp;
    }

    public String getPLCN_Phone() {
        return PLCN_Phone;
    }

    public void setPLCN_Phone(String PLCN_Phone) {
        this.PLCN_Phone = PLCN_Phone;
    }

    public String getPLCN_Mail() {
        return PLCN_Mail;
    }

    public void setPLCN_Mail(String PLCN_Mail) {
        this.PLCN_Mail = PLCN_Mail;
    }

    public List<Plant> getPlants() {
        return Plants;
    }

    public void setPlants(List<Plant> plants) {
        Plants = plants;
    }

    public int getSync() {
        return sync;
    }

    public void setSync(int sync) {
        this.sync = sync;
    }

    @Override
    public boolean equals(Object obj) {
        // Only PLCN_Id is compared, so two contacts both at id 0 are equal whatever their local
        // ids or names.
        if(obj instanceof PlantContact && ((PlantContact)obj).getPLCN_Id()==this.PLCN_Id)
            return true;
        else
            return false;
    }

    @Override
    public int hashCode() {
        // Uses the same fold as Long.hashCode, so equal ids give equal hashes; for example, id 7
        // hashes to 7.
        return (int) (PLCN_Id ^ (PLCN_Id >>> 32));
    }

}
