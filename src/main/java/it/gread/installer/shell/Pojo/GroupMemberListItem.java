/*
 * One row of the groups list, used both for a group header and for a group member.
 * GroupANDMemberAdapter treats a negative ITGM_Id as a header and reads the group name and id from
 * it. Otherwise it reads the username and status fields.
 */
package it.gread.installer.shell.Pojo;

public class GroupMemberListItem {


    long ITGR_Id,ITGM_Id,ITGM_ITAN_Id;
    /**
     * On a header, true shows the update-group and add-user buttons. On a member row, it shows the
     * owner status.
     */
    boolean ITGM_IsOwner;
    String ITGR_Name;

    /**
     * The adapter reads 1 as active and any other value as waiting.
     */
    int ITGM_IsActive;
    String ITAN_Username;

    public long getITGR_Id() {
        return ITGR_Id;
    }

    public void setITGR_Id(long ITGR_Id) {
        this.ITGR_Id = ITGR_Id;
    }

    public String getITGR_Name() {
        return ITGR_Name;
    }

    public void setITGR_Name(String ITGR_Name) {
        this.ITGR_Name = ITGR_Name;
    }

    public long getITGM_Id() {
        return ITGM_Id;
    }

    public void setITGM_Id(long ITGM_Id) {
        this.ITGM_Id = ITGM_Id;
    }

    public boolean isITGM_IsOwner() {
        return ITGM_IsOwner;
    }

    public void setITGM_IsOwner(boolean ITGM_IsOwner) {
        this.ITGM_IsOwner = ITGM_IsOwner;
    }

    public long getITGM_ITAN_Id() {
        return ITGM_ITAN_Id;
    }

    public void setITGM_ITAN_Id(long ITGM_ITAN_Id) {
        this.ITGM_ITAN_Id = ITGM_ITAN_Id;
    }

    public int getITGM_IsActive() {
        return ITGM_IsActive;
    }

    public void setITGM_IsActive(int ITGM_IsActive) {
        this.ITGM_IsActive = ITGM_IsActive;
    }

    public String getITAN_Username() {
        return ITAN_Username;
    }

    public void setITAN_Username(String ITAN_Username) {
        this.ITAN_Username = ITAN_Username;
    }
}
