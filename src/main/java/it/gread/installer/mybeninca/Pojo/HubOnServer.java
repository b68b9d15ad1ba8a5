/*
 * Maps a hub record exchanged with a server through Gson, binding each Java field to the JSON key
 * named in its SerializedName annotation, such as Seriale for the serial. Accessor names differ
 * from field names in places: getSerial reads seriale, and setIdType takes a parameter called
 * typeHub.
 */
package it.gread.installer.mybeninca.Pojo;

import com.google.gson.annotations.SerializedName;

public class HubOnServer {

    @SerializedName( "Name" )
    private String nameHub;
    @SerializedName( "Seriale" )
    private String seriale;
    @SerializedName( "IdType" )
    private int idType;
    /**
     * This is a boxed Boolean, so JSON without M868 leaves it null, while the int fields fall back
     * to 0 when their keys are absent.
     */
    @SerializedName( "M868" )
    private Boolean isM868;
    @SerializedName( "Icon" )
    private int iconHub;
    @SerializedName( "IdUserType" )
    private int idUserType;
    @SerializedName( "Version" )
    private String version;
    /**
     * This is kept apart from version, and the subclass adds its own FWVer and BootVer keys
     * alongside these.
     */
    @SerializedName( "BootVersion" )
    private String bootVersion;

    public String getSerial() {
        return seriale;
    }

    public void setSerial(String serial) {
        this.seriale = serial;
    }

    public int getIdType() {
        return idType;
    }

    public void setIdType(int typeHub) {
        this.idType = typeHub;
    }

    public Boolean getM868() {
        return isM868;
    }

    public void setM868(Boolean m868) {
        isM868 = m868;
    }

    public String getNameHub() {
        return nameHub;
    }

    public void setNameHub(String nameHub) {
        this.nameHub = nameHub;
    }

    public int getIconHub() {
        return iconHub;
    }

    public void setIconHub(int iconHub) {
        this.iconHub = iconHub;
    }

    public int getIdUserType() {
        return idUserType;
    }

    public void setIdUserType(int idUserType) {
        this.idUserType = idUserType;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getBootVersion() {
        return bootVersion;
    }

    public void setBootVersion(String bootVersion) {
        this.bootVersion = bootVersion;
    }

}
