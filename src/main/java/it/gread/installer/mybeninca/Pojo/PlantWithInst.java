/*
 * Holds one flat record made of PLIN_ fields and PLAN_ fields. Each field has a getter and setter
 * that only read or assign it, with no checks or conversion. No code ties the two groups together,
 * so whoever fills the object must keep PLIN_ and PLAN_ values consistent.
 */
package it.gread.installer.mybeninca.Pojo;

public class PlantWithInst {
    /**
     * Fields have package access, so code in the same package can read or write them directly and
     * skip the accessors; long fields that are never set stay 0.
     */
    long PLIN_Id;
    long PLIN_PLIT_Id;
    /**
     * Each group keeps both an Id and an IdLocal, and the class never derives one from the other,
     * so each must be set on its own.
     */
    long PLIN_IdLocal;
    /**
     * String fields start as null until a setter assigns them, and their getters then return null,
     * not an empty string.
     */
    String PLIN_Name;
    String PLIN_Serial;
    String PLIN_Note;
    /**
     * Kept as plain text: nothing here parses or checks a date format, so the value is whatever
     * the caller stored.
     */
    String PLIN_Date;
    long PLAN_Id;
    long PLAN_ITAN_Id;
    long PLAN_PLCN_Id;
    long PLAN_IdLocal;
    long PLAN_PLCN_IdLocal;
    String PLAN_Name;
    String PLAN_Address;
    /**
     * Coordinates are one String, not separate numbers; any splitting or parsing is up to the
     * callers.
     */
    String PLAN_Coords;

    public long getPLIN_Id() {
        return PLIN_Id;
    }

    public void setPLIN_Id(long PLIN_Id) {
        this.PLIN_Id = PLIN_Id;
    }

    public long getPLIN_PLIT_Id() {
        return PLIN_PLIT_Id;
    }

    public void setPLIN_PLIT_Id(long PLIN_PLIT_Id) {
        this.PLIN_PLIT_Id = PLIN_PLIT_Id;
    }

    public long getPLIN_IdLocal() {
        return PLIN_IdLocal;
    }

    public void setPLIN_IdLocal(long PLIN_IdLocal) {
        this.PLIN_IdLocal = PLIN_IdLocal;
    }

    public String getPLIN_Name() {
        return PLIN_Name;
    }

    public void setPLIN_Name(String PLIN_Name) {
        this.PLIN_Name = PLIN_Name;
    }

    public String getPLIN_Serial() {
        return PLIN_Serial;
    }

    public void setPLIN_Serial(String PLIN_Serial) {
        this.PLIN_Serial = PLIN_Serial;
    }

    public String getPLIN_Note() {
        return PLIN_Note;
    }

    public void setPLIN_Note(String PLIN_Note) {
        this.PLIN_Note = PLIN_Note;
    }

    public String getPLIN_Date() {
        return PLIN_Date;
    }

    public void setPLIN_Date(String PLIN_Date) {
        this.PLIN_Date = PLIN_Date;
    }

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

    public String getPLAN_Name() {
        return PLAN_Name;
    }

    public void setPLAN_Name(String PLAN_Name) {
        this.PLAN_Name = PLAN_Name;
    }

    public String getPLAN_Address() {
        return PLAN_Address;
    }

    public void setPLAN_Address(String PLAN_Address) {
        this.PLAN_Address = PLAN_Address;
    }

    public String getPLAN_Coords() {
        return PLAN_Coords;
    }

    public void setPLAN_Coords(String PLAN_Coords) {
        this.PLAN_Coords = PLAN_Coords;
    }
}
