/*
 * Gson maps the JSON array under key "timezones" into TimeZoneResponse objects; the array is null
 * when the key is absent. @Expose matters only if the Gson instance requires it.
 */
package it.gread.installer.mybeninca.Pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ResultTimeZones {

    @SerializedName("timezones")
    @Expose
    private TimeZoneResponse[] timeZones;

    /**
     * No args constructor for use in serialization
     *
     */
    public ResultTimeZones() {
    }

    public TimeZoneResponse[] getTimeZones() {
        return timeZones;
    }

    public void setTimeZones(TimeZoneResponse[] timeZones) {
        this.timeZones = timeZones;
    }
}
