/*
 * Extends the server hub record with upload-only fields. Because Gson serializes inherited fields
 * too, one JSON object carries keys from both classes, such as Seriale next to FWVer and Pin.
 */
package it.gread.installer.mybeninca.Pojo;

import com.google.gson.annotations.SerializedName;

public class HubOnServerUpload extends HubOnServer {

    @SerializedName("FWVer")
    private String fwVer;
    /**
     * Kept as Integer so an unset state stays null. getIdState unboxes it, so it must be set
     * before that getter is called or a NullPointerException follows.
     */
    @SerializedName("IdState")
    private Integer idState;
    @SerializedName("Pin")
    private String pin;
    @SerializedName("TimeZone")
    private String timeZone;
    @SerializedName("SetPin")
    private String setPin;
    /**
     * Its key BootVer differs from the parent's BootVersion, so both can appear in one object
     * without a Gson name clash.
     */
    @SerializedName("BootVer")
    private String BootVer;
    @SerializedName("Descr")
    private String Descr;
    public int getIdState() {
        return idState;
    }

    public void setIdState(Integer idState) {
        this.idState = idState;
    }

    public String getFwVer() {
        return fwVer;
    }

    public void setFwVer(String fwVer) {
        this.fwVer = fwVer;
    }

    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public String getSetPin() {
        return setPin;
    }

    public void setSetPin(String setPin) {
        this.setPin = setPin;
    }

    public String getBootVer() {
        return BootVer;
    }

    public void setBootVer(String bootVer) {
        BootVer = bootVer;
    }

    public String getDescr() {
        return Descr;
    }

    public void setDescr(String descr) {
        Descr = descr;
    }

}
