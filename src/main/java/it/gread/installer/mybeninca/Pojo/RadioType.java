/*
 * Describes one radio type with plain accessors. A static listTypes field is shared by all
 * instances.
 */
package it.gread.installer.mybeninca.Pojo;

import java.util.List;

public class RadioType {

    private long MGRT_Id;
    private String MGRT_Descr;
    private String LGTR_Text;
    private String MGRT_Image;
    private int    MGRT_NumKey;

    public long getMGRT_Id() {
        return MGRT_Id;
    }

    public void setMGRT_Id(long MGRT_Id) {
        this.MGRT_Id = MGRT_Id;
    }

    public String getMGRT_Descr() {
        return MGRT_Descr;
    }

    public void setMGRT_Descr(String MGRT_Descr) {
        this.MGRT_Descr = MGRT_Descr;
    }

    public String getLGTR_Text() {
        return LGTR_Text;
    }

    public void setLGTR_Text(String LGTR_Text) {
        this.LGTR_Text = LGTR_Text;
    }

    public String getMGRT_Image() {
        return MGRT_Image;
    }

    public void setMGRT_Image(String MGRT_Image) {
        this.MGRT_Image = MGRT_Image;
    }

    public int getMGRT_NumKey() {
        return MGRT_NumKey;
    }

    public void setMGRT_NumKey(int MGRTNumKey) {
        MGRT_NumKey = MGRTNumKey;
    }

    /**
     * Public and static, so one list is shared across the process; it stays null until some code
     * assigns it, and this class never fills it.
     */
    public static List<RadioType> listTypes;

}
