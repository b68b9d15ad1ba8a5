package it.gread.installer.shell.Pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of the login and forgot-password calls: user name, password (AES-encrypted) and device id.
 */
public class LoginPojo {

    @Expose
    @SerializedName("Username")
    private String user;

    @Expose
    @SerializedName("Password")
    private String pwd;

    @Expose
    @SerializedName("DeviceId")
    private String deviceId;

    public void setUser(String user) {
        this.user = user;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}
