/*
 * Holds one record of a long id, two int references and two boolean flags, read and written
 * through plain accessors that neither validate nor convert values.
 */
package it.gread.installer.mybeninca.Pojo;

public class CriticalId {

    /**
     * Unset fields keep Java defaults: 0 for the ids and false for both flags, so a fresh instance
     * reads as neither critical nor blocked.
     */
    private long MGID_Id;
    private int MGID_IdParam;
    private int MGID_IdTextAlert;
    private boolean MGID_IsCritical;
    private boolean MGID_IsBlocked;

    public long getMGID_Id() {
        return MGID_Id;
    }

    public void setMGID_Id(long MGID_Id) {
        this.MGID_Id = MGID_Id;
    }

    public int getMGID_IdParam() {
        return MGID_IdParam;
    }

    public void setMGID_IdParam(int MGID_IdParam) {
        this.MGID_IdParam = MGID_IdParam;
    }

    public int getMGID_IdTextAlert() {
        return MGID_IdTextAlert;
    }

    public void setMGID_IdTextAlert(int MGID_IdTextAlert) {
        this.MGID_IdTextAlert = MGID_IdTextAlert;
    }

    public boolean isMGID_IsCritical() {
        return MGID_IsCritical;
    }

    public void setMGID_IsCritical(boolean MGID_IsCritical) {
        this.MGID_IsCritical = MGID_IsCritical;
    }

    public boolean isMGID_IsBlocked() {
        return MGID_IsBlocked;
    }

    public void setMGID_IsBlocked(boolean MGID_IsBlocked) {
        this.MGID_IsBlocked = MGID_IsBlocked;
    }
}
