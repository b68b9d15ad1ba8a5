/*
 * Describes one hub as the app holds it locally: identity, type and icon codes, the device list,
 * PIN state and firmware and boot version strings. Beyond plain accessors, two helpers work from
 * serial: isMG classifies it and getMGSerial normalizes it to carry the MG prefix.
 */
package it.gread.installer.mybeninca.Pojo;

import java.util.List;

public class HubObj {
    private String serial;
    private String nameHub;
    private int typeHub;
    private int iconHub;
    private int id;
    /**
     * The list is stored and returned by reference, so changes a caller makes through either
     * accessor are seen by this object.
     */
    private List<DispoObj> dispositivi;
    private boolean local;
    private String pin;
    private boolean pinVerified;

    private String fw_ver;
    private String boot_ver;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNameHub() {
        return nameHub;
    }

    public void setNameHub(String nameHub) {
        this.nameHub = nameHub;
    }

    public int getTypeHub() {
        return typeHub;
    }

    public void setTypeHub(int typeHub) {
        this.typeHub = typeHub;
    }

    public List<DispoObj> getDispositivi() {
        return dispositivi;
    }

    public void setDispositivi(List<DispoObj> dispositivi) {
        this.dispositivi = dispositivi;
    }

    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public int getIconHub() {
        return iconHub;
    }

    public void setIconHub(int iconHub) {
        this.iconHub = iconHub;
    }

    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public boolean isLocal() {
        return local;
    }

    public void setLocal(boolean local) {
        this.local = local;
    }

    public boolean isPinVerified() {
        return pinVerified;
    }

    public void setPinVerified(boolean pinVerified) {
        this.pinVerified = pinVerified;
    }

    public String getFw_ver() {
        return fw_ver;
    }

    public void setFw_ver(String fw_ver) {
        this.fw_ver = fw_ver;
    }

    public String getBoot_ver() {
        return boot_ver;
    }

    public void setBoot_ver(String boot_ver) {
        this.boot_ver = boot_ver;
    }

    public String getMGSerial() {
        // serial must be non-null here, since startsWith is called on it directly. For example,
        // "123" becomes "MG123", while "MG123" is returned unchanged.
        String s="";
        if(serial.startsWith("MG")){
            s=serial;
        }else{
            s="MG"+serial;
        }
        return s;
    }

    // A serial that is not purely numeric belongs to an MG device
    public boolean isMG() {
        // Any serial that Long.parseLong rejects counts as MG, including the empty string or
        // digits past the long range, while "-5" parses and counts as not MG. For example, "MG123"
        // gives true and "123" gives false.
        if (serial == null) {
            return false;
        } else {
            try {
                Long.parseLong(serial);
                return false;
            } catch (Exception e) {
                return true;
            }
        }
    }

}
