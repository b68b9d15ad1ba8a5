/*
 * Holds one authorization-period record as plain mutable fields: an id, a minutes value, a value
 * to show, a unit string and a visibility flag, each read and written through a matching accessor
 * with no validation.
 */
package it.gread.installer.mybeninca.Pojo;

public class AuthPeriod {
    /**
     * These fields have package access, so code in the same package can bypass the accessors.
     * Numeric fields default to 0 and the string to null.
     */
    long MGAP_Id;
    long MGAP_MinutesValue;
    long MGAP_ValToShow;
    String MGAP_UM;
    boolean MGAP_Visible;

    public long getMGAP_Id() {
        return MGAP_Id;
    }

    public void setMGAP_Id(long MGAP_Id) {
        this.MGAP_Id = MGAP_Id;
    }

    public long getMGAP_MinutesValue() {
        return MGAP_MinutesValue;
    }

    public void setMGAP_MinutesValue(long MGAP_MinutesValue) {
        this.MGAP_MinutesValue = MGAP_MinutesValue;
    }

    public long getMGAP_ValToShow() {
        return MGAP_ValToShow;
    }

    public void setMGAP_ValToShow(long MGAP_ValToShow) {
        this.MGAP_ValToShow = MGAP_ValToShow;
    }

    public String getMGAP_UM() {
        return MGAP_UM;
    }

    public void setMGAP_UM(String MGAP_UM) {
        this.MGAP_UM = MGAP_UM;
    }

    public boolean isMGAP_Visible() {
        return MGAP_Visible;
    }

    public void setMGAP_Visible(boolean MGAP_Visible) {
        this.MGAP_Visible = MGAP_Visible;
    }

}
