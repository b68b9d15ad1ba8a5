/*
 * Holds one installation within a plant: server and local ids for itself and its plant, a PLIT id,
 * PLIN_IdHBorMG, a name, a serial, a note, a date kept as an unparsed string and a sync marker.
 * Plant keeps lists of these and Intervento refers to one. Like them, it is compared and hashed on
 * its server id alone.
 */
package it.gread.installer.mybeninca.Pojo;

public class PlantInstallation {

    long PLIN_Id;
    long PLIN_IdLocal;
    long PLIN_PLIT_Id;
    long PLIN_IdHBorMG;
    long PLIN_PLAN_Id;
    long PLIN_PLAN_IdLocal;
    String PLIN_Name;
    String PLIN_Serial;
    String PLIN_Note;
    /**
     * Unlike Intervento, no parsing is offered here, and the string is returned exactly as set.
     */
    String PLIN_Date;
    int sync;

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

    public long getPLIN_IdHBorMG() {
        return PLIN_IdHBorMG;
    }

    public void setPLIN_IdHBorMG(long PLIN_IdHBorMG) {
        this.PLIN_IdHBorMG = PLIN_IdHBorMG;
    }

    public long getPLIN_PLAN_Id() {
        return PLIN_PLAN_Id;
    }

    public void setPLIN_PLAN_Id(long PLIN_PLAN_Id) {
        this.PLIN_PLAN_Id = PLIN_PLAN_Id;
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

    public long getPLIN_PLAN_IdLocal() {
        return PLIN_PLAN_IdLocal;
    }

    public void setPLIN_PLAN_IdLocal(long PLIN_PLAN_IdLocal) {
        this.PLIN_PLAN_IdLocal = PLIN_PLAN_IdLocal;
    }

    public long getPLIN_IdLocal() {
        return PLIN_IdLocal;
    }

    public void setPLIN_IdLocal(long PLIN_IdLocal) {
        this.PLIN_IdLocal = PLIN_IdLocal;
    }

    public int getSync() {
        return sync;
    }

    public void setSync(int sync) {
        this.sync = sync;
    }

    @Override
    public boolean equals(Object obj) {
        // Only PLIN_Id decides equality, so installations whose PLIN_Id is 0 all compare equal,
        // whatever their local ids.
        if(obj instanceof PlantInstallation && ((PlantInstallation)obj).getPLIN_Id()==this.PLIN_Id)
            return true;
        else
            return false;
    }

    @Override
    public int hashCode() {
        // Matches Long.hashCode, keeping hash and equals consistent. For example, id 2^32 + 3
        // folds to 1 ^ 3 = 2.
        return (int) (PLIN_Id ^ (PLIN_Id >>> 32));
    }

}
