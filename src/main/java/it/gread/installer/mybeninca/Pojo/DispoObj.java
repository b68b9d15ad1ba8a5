package it.gread.installer.mybeninca.Pojo;

/**
 * A device learnt by a hub.
 * serial: the device's serial (for 433 devices the slot 1..8); canale: its channel (1 or 2 for
 * 868 devices, 0 for 433); type: the kind of device (1 = 433, 2 = 868, 4 = serial/wired);
 * param1: the 433 coding or the 868 mode; param2: the timing, negative for none;
 * stateOpenClose: one of Constants.StatesDevice.
 * Two objects are equal when they have the same device id and channel, so both channels of one
 * device are kept apart.
 */
public class DispoObj {

    private int idDevice;
    private String name;
    private long serial;
    private int canale;
    private int category;
    private int type;
    private int param1;
    private int param2;
    private int stateOpenClose;

    public DispoObj(int idDevice, String name, long serial, int canale, int category, int type,
                    int param1, int param2, int stateOpenClose) {
        this.idDevice = idDevice;
        this.name = name;
        this.serial = serial;
        this.canale = canale;
        this.category = category;
        this.type = type;
        this.param1 = param1;
        this.param2 = param2;
        this.stateOpenClose = stateOpenClose;
    }

    public int getIdDevice() {
        return idDevice;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getSerial() {
        return serial;
    }

    public int getCanale() {
        return canale;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public int getType() {
        return type;
    }

    public int getParam1() {
        return param1;
    }

    public int getParam2() {
        return param2;
    }

    public int getStateOpenClose() {
        return stateOpenClose;
    }

    public void setStateOpenClose(int stateOpenClose) {
        this.stateOpenClose = stateOpenClose;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DispoObj)) return false;
        DispoObj other = (DispoObj) o;
        return idDevice == other.idDevice && canale == other.canale;
    }

    @Override
    public int hashCode() {
        return 31 * idDevice + canale;
    }
}
