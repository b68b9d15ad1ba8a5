/*
 * Carries one MGRL_ list record, a radio count, an MGRI_ id and installer text, all through plain
 * accessors. Every field is a primitive or a String, so default Java serialization covers the
 * whole object.
 */
package it.gread.installer.mybeninca.Pojo;

import java.io.Serializable;

public class RadioList implements Serializable {

    long MGRL_Id;
    long MGRL_ITAN_Id;
    String MGRL_Name;
    String MGRL_CUMemory;
    /**
     * Only stored: nothing here counts radios, so the value is whatever the caller sets.
     */
    int NumRadio;
    int MGRL_Encoding;

    long MGRI_Id;
    String InstallerData;

    public long getMGRL_Id() {
        return MGRL_Id;
    }

    public void setMGRL_Id(long MGRL_Id) {
        this.MGRL_Id = MGRL_Id;
    }

    public long getMGRL_ITAN_Id() {
        return MGRL_ITAN_Id;
    }

    public void setMGRL_ITAN_Id(long MGRL_ITAN_Id) {
        this.MGRL_ITAN_Id = MGRL_ITAN_Id;
    }

    public String getMGRL_Name() {
        return MGRL_Name;
    }

    public void setMGRL_Name(String MGRL_Name) {
        this.MGRL_Name = MGRL_Name;
    }

    public String getMGRL_CUMemory() {
        return MGRL_CUMemory;
    }

    public void setMGRL_CUMemory(String MGRL_CUMemory) {
        this.MGRL_CUMemory = MGRL_CUMemory;
    }

    public int getNumRadio() {
        return NumRadio;
    }

    public void setNumRadio(int numRadio) {
        NumRadio = numRadio;
    }

    /**
     * The setter accepts any value, but this getter returns -1 for stored values of 3 or more and
     * passes lower values through. This is the same rule as RadioFull.getMGRD_Encoding.
     */
    public int getMGRL_Encoding() {
        if (MGRL_Encoding < 3)
            return MGRL_Encoding; else return -1;
    }

    public void setMGRL_Encoding(int MGRLEncoding) {
        MGRL_Encoding = MGRLEncoding;
    }

    public long getMGRI_Id() {
        return MGRI_Id;
    }

    public void setMGRI_Id(long MGRI_Id) {
        this.MGRI_Id = MGRI_Id;
    }

    public String getInstallerData() {
        return InstallerData;
    }

    public void setInstallerData(String installerData) {
        InstallerData = installerData;
    }
}
