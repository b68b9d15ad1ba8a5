/*
 * Holds one radio entry in MGRD_, MGRL_ and MGRI_ fields and turns them into the hex command
 * string that getCmdAddRadio returns. Both constructors run setDef, which enables the entry,
 * derives the sync flag from the encoding and fills default channel strings by type. The channel
 * strings are read by getInt_ChannelN, which parse them leniently to 0, and by getCmdAddRadio,
 * which writes each channel as stored or as 0F. The serial and encoding getters normalise on read:
 * the serial is zero-padded to eight characters and an encoding of 3 or more reads as -1.
 */
package it.gread.installer.mybeninca.Pojo;

import java.io.Serializable;

public class RadioFull implements Serializable {

    String MGRD_Rif;
    String MGRD_Name;
    String MGRD_Serial_Str;
    String MGRD_Note;
    int MGRD_Encoding;
    Integer MGRD_Type;

    long MGRL_ITAN_Id;

    long MGRI_Id;
    long MGRI_MGRD_Id;
    long MGRI_MGRL_Id;
    boolean MGRI_Enable;
    boolean MGRI_Sync;
    String MGRI_Channel1;
    String MGRI_Channel2;
    String MGRI_Channel3;
    String MGRI_Channel4;

    public RadioFull(){
        setDef(0, 1);
    }

    public RadioFull(int encoding, int typefiller){
        setDef(encoding, typefiller);
    }

    /**
     * Sync is true only for encoding 0 or 1, so new RadioFull() gets sync true and new
     * RadioFull(2, 1) gets sync false. Types 2 and 5 get empty channels 3 and 4, which parse to 0
     * and are later sent as 0F. Every other type gets "03" and "04".
     */
    private void setDef(int encoding, int typefiller){
        MGRI_Enable = true;
        MGRI_Sync = encoding < 2;
        MGRI_Channel1 = "01";
        MGRI_Channel2 = "02";
        if (typefiller == 2 || typefiller ==5) {
            MGRI_Channel3 = "";
            MGRI_Channel4 = "";
        } else {
            MGRI_Channel3 = "03";
            MGRI_Channel4 = "04";
        }

        // Integer field; the no-arg constructor stores 1, the same value getMGRD_Type returns for
        // null.
        MGRD_Type = typefiller;
        MGRD_Note = "";
        MGRD_Rif = "";
        MGRD_Name = "";
        MGRD_Encoding = encoding;
    }

    /**
     * Appends the padded serial, four channel fields and one flags byte. A channel that is null,
     * empty, non-numeric or 0 or less is written as 0F; any other channel is copied as stored, so
     * channels must be two characters to keep fixed widths. Example: serial "1A2B", channels
     * "01","02","","", encoding 1, sync on, enabled gives "00001A2B" + "0102" + "0F0F" + "01".
     */
    public String getCmdAddRadio(){
        String ret = getMGRD_Serial_Str();
        if (getInt_Channel1() > 0) ret+= getMGRI_Channel1();
        else
            ret +="0F";
        if (getInt_Channel2() > 0) ret+= getMGRI_Channel2();
        else
            ret +="0F";
        if (getInt_Channel3() > 0) ret+= getMGRI_Channel3();
        else
            ret +="0F";
        if (getInt_Channel4() > 0) ret+= getMGRI_Channel4();
        else
            ret +="0F";

        // Masking keeps the encoding in 0..63, so adding 64 for sync off and 128 for disabled
        // never overlaps it. A stored encoding of 3 or more reads as -1, and -1 & 0x3F is 63.
        // Example: encoding 2, sync off, enabled gives 2+64=66, written "42".
        int _enc = getMGRD_Encoding() & 0x3F;

        if (!isMGRI_Sync())
            _enc += 64;
        if (!isMGRI_Enable())
            _enc += 128;

        // _enc is at most 63+64+128=255, so %02X always gives exactly two uppercase hex digits.
        ret += String.format("%02X", _enc);

        return ret;
    }

    /**
     * Stored values below 3, negatives included, pass through unchanged.
     */
    public int getMGRD_Encoding(){
        if (MGRD_Encoding < 3)
            return MGRD_Encoding; else return -1;
    }

    public void setMGRD_Encoding(int mgrd_Encoding) {
        MGRD_Encoding = mgrd_Encoding;
    }

    /**
     * Left-pads with zeros to eight characters, e.g. "1A2B" becomes "00001A2B". A serial of eight
     * or more characters comes back unchanged, and null gives "00000000".
     */
    public String getMGRD_Serial_Str() {
        if (MGRD_Serial_Str == null) return "00000000";
        int len = MGRD_Serial_Str.length();
        String _tmp = "";
        for (int i = len; i < 8; i++){
            _tmp = "0"+_tmp;
        }
        return _tmp+MGRD_Serial_Str;
    }

    /**
     * Pads on write too, so the stored serial is already at least eight characters; a null
     * argument throws NullPointerException at length().
     */
    public void setMGRD_Serial_Str(String mgrd_Serial) {
        int len = mgrd_Serial.length();
        String _tmp = "";
        for (int i = len; i < 8; i++){
            _tmp = "0"+_tmp;
        }

        MGRD_Serial_Str = _tmp+mgrd_Serial;
    }

    public String getMGRD_Name() {
        return MGRD_Name;
    }

    public void setMGRD_Name(String MGRD_Name) {
        this.MGRD_Name = MGRD_Name;
    }

    public String getMGRD_Rif() {
        return MGRD_Rif;
    }

    public void setMGRD_Rif(String MGRD_Rif) {
        this.MGRD_Rif = MGRD_Rif;
    }

    public String getMGRD_Note() {
        return MGRD_Note;
    }

    public void setMGRD_Note(String MGRD_Note) {
        this.MGRD_Note = MGRD_Note;
    }

    public Integer getMGRD_Type() {
        if (MGRD_Type == null)
            return 1;
        else
            return MGRD_Type;
    }

    public void setMGRD_Type(Integer mgrd_Type) {
        MGRD_Type = mgrd_Type;
    }

    public long getMGRL_ITAN_Id() {
        return MGRL_ITAN_Id;
    }

    public void setMGRL_ITAN_Id(long MGRL_ITAN_Id) {
        this.MGRL_ITAN_Id = MGRL_ITAN_Id;
    }

    public long getMGRI_Id() {
        return MGRI_Id;
    }

    public void setMGRI_Id(long MGRI_Id) {
        this.MGRI_Id = MGRI_Id;
    }

    public long getMGRI_MGRD_Id() {
        return MGRI_MGRD_Id;
    }

    public void setMGRI_MGRD_Id(long MGRI_MGRD_Id) {
        this.MGRI_MGRD_Id = MGRI_MGRD_Id;
    }

    public long getMGRI_MGRL_Id() {
        return MGRI_MGRL_Id;
    }

    public void setMGRI_MGRL_Id(long MGRI_MGRL_Id) {
        this.MGRI_MGRL_Id = MGRI_MGRL_Id;
    }

    public boolean isMGRI_Enable() {
        return MGRI_Enable;
    }

    public void setMGRI_Enable(boolean MGRI_Enable) {
        this.MGRI_Enable = MGRI_Enable;
    }

    public boolean isMGRI_Sync() {
        return MGRI_Sync;
    }

    public void setMGRI_Sync(boolean MGRI_Sync) {
        this.MGRI_Sync = MGRI_Sync;
    }

    public String getMGRI_Channel1() {
        return MGRI_Channel1;
    }

    public void setMGRI_Channel1(String MGRI_Channel1) {
        this.MGRI_Channel1 = MGRI_Channel1;
    }

    /**
     * Values below 1 store "", which the int getters read as 0; values 1 to 9 become "01" to "09".
     */
    public void setMGRI_Channel1(int MGRI_Channel1) {
        if (MGRI_Channel1 < 1)
            this.MGRI_Channel1 = "";
        else this.MGRI_Channel1 = "0" + MGRI_Channel1;
    }

    public String getMGRI_Channel2() {
        return MGRI_Channel2;
    }

    public void setMGRI_Channel2(String MGRI_Channel2) {
        this.MGRI_Channel2 = MGRI_Channel2;
    }

    public void setMGRI_Channel2(int MGRI_Channel2) {
        if (MGRI_Channel2 < 1)
            this.MGRI_Channel2 = "";
        else this.MGRI_Channel2 = "0" + MGRI_Channel2;
    }

    public String getMGRI_Channel3() {
        return MGRI_Channel3;
    }

    public void setMGRI_Channel3(String MGRI_Channel3) {
        this.MGRI_Channel3 = MGRI_Channel3;
    }

    public void setMGRI_Channel3(int MGRI_Channel3) {
        if (MGRI_Channel3 < 1)
            this.MGRI_Channel3 = "";
        else this.MGRI_Channel3 = "0" + MGRI_Channel3;
    }

    public String getMGRI_Channel4() {
        return MGRI_Channel4;
    }

    public void setMGRI_Channel4(String MGRI_Channel4) {
        this.MGRI_Channel4 = MGRI_Channel4;
    }

    public void setMGRI_Channel4(int MGRI_Channel4) {
        if (MGRI_Channel4 < 1)
            this.MGRI_Channel4 = "";
        else this.MGRI_Channel4 = "0" + MGRI_Channel4;
    }

    /**
     * Parses the text as a decimal int. Null, empty or unparsable text gives 0, which
     * getCmdAddRadio treats as an unused channel. Channels 2 to 4 follow the same rule.
     */
    public int getInt_Channel1(){
        if (MGRI_Channel1 == null || MGRI_Channel1.isEmpty()) return 0;
        try {
            return Integer.parseInt(MGRI_Channel1);
        }catch (Exception e){
            return 0;
        }
    }

    public int getInt_Channel2(){
        if (MGRI_Channel2 == null || MGRI_Channel2.isEmpty()) return 0;
        try {
            return Integer.parseInt(MGRI_Channel2);
        }catch (Exception e){
            return 0;
        }
    }

    public int getInt_Channel3(){
        if (MGRI_Channel3 == null || MGRI_Channel3.isEmpty()) return 0;
        try {
            return Integer.parseInt(MGRI_Channel3);
        }catch (Exception e){
            return 0;
        }
    }

    public int getInt_Channel4(){
        if (MGRI_Channel4 == null || MGRI_Channel4.isEmpty()) return 0;
        try {
            return Integer.parseInt(MGRI_Channel4);
        }catch (Exception e){
            return 0;
        }
    }
}
