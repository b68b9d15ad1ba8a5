package it.gread.installer.mybeninca.Pojo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Common body of the web service replies: the result code ("ResCode", 0 = done) and its
 * description ("ResDescr"), which often holds a JSON text to parse again. The gateway info reply
 * also carries the critical parameters ("criticalIds").
 */
public class ResultModels {

    @SerializedName("ResCode")
    private int code;
    @SerializedName("ResDescr")
    private String desc;
    @SerializedName("criticalIds")
    private List<CriticalId> criticalIds;

    public ResultModels() {
    }

    public int getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    public List<CriticalId> getCriticalIds() {
        return criticalIds;
    }
}
