package it.gread.installer.mybeninca.Pojo;

/**
 * An operation on a hub, queued in the "logs" table and sent to the web service one at a time.
 * id is the local row id; typeLog is the kind of operation (e.g. 11 = hub set up).
 */
public class LogsObj {

    private String id;
    private String serial;
    private int state;
    private int type;
    private String firmware;
    private String hubName;
    private String timeZone;
    private String operationDate;
    private int typeLog;

    public LogsObj() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getFirmware() {
        return firmware;
    }

    public void setFirmware(String firmware) {
        this.firmware = firmware;
    }

    public String getHubName() {
        return hubName;
    }

    public void setHubName(String hubName) {
        this.hubName = hubName;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public String getOperationDate() {
        return operationDate;
    }

    public void setOperationDate(String operationDate) {
        this.operationDate = operationDate;
    }

    public int getTypeLog() {
        return typeLog;
    }

    public void setTypeLog(int typeLog) {
        this.typeLog = typeLog;
    }
}
