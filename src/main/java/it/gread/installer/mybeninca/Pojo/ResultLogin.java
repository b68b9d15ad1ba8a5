package it.gread.installer.mybeninca.Pojo;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of the login and change-password calls: result code, installer id and session token,
 * the installer's country and headquarter, whether the profile must be completed first, the
 * installer's profile, and the minutes to wait after too many attempts (ResCode 13).
 */
public class ResultLogin {

    @SerializedName("ResCode")
    private int resCode;
    @SerializedName("Id")
    private int id;
    @SerializedName("token")
    private String token;
    @SerializedName("country")
    private String country;
    @SerializedName("headquarter")
    private String headquarter;
    @SerializedName("toRedirect")
    private boolean toRedirect;
    @SerializedName("installer")
    private User installer;
    @SerializedName("minToWait")
    private double minToWait;

    public ResultLogin() {
    }

    public int getResCode() {
        return resCode;
    }

    public int getId() {
        return id;
    }

    public String getToken() {
        return token;
    }

    public String getCountry() {
        return country;
    }

    public String getHeadquarter() {
        return headquarter;
    }

    public boolean isToRedirect() {
        return toRedirect;
    }

    public User getInstaller() {
        return installer;
    }

    public double getMinToWait() {
        return minToWait;
    }
}
