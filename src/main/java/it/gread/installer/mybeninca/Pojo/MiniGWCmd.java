/*
 * Wraps one command string addressed to a gateway serial and turns it into JSON with Gson. For
 * example, new MiniGWCmd("X", "123").getJson() gives {"Serial":"123","Command":"X"}.
 */
package it.gread.installer.mybeninca.Pojo;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import it.gread.installer.mybeninca.Activity.MiniGW.TabActivity;

public class MiniGWCmd {

    @Expose
    @SerializedName( "Serial" )
    private String Serial;
    @Expose
    @SerializedName( "Command" )
    private String Command;

    public MiniGWCmd(){

    }

    public MiniGWCmd(String cmd){
        this.Command=cmd;
        // Reads the serial from the gateway held in TabActivity.miniGW, so that static must be set
        // before this constructor runs.
        this.Serial=TabActivity.miniGW.getSeriale();
    }

    public MiniGWCmd(String cmd,String serial){
        this.Command=cmd;
        this.Serial=serial;

    }

    public String getJson(){
        // A plain Gson ignores @Expose, and null fields are left out of the output.
        Gson gson = new Gson();
        String result=gson.toJson(this);
        return result;
    }

    public String getSerial() {
        return Serial;
    }

    public void setSerial(String serial) {
        Serial = serial;
    }

    public String getCommand() {
        return Command;
    }

    public void setCommand(String command) {
        Command = command;
    }

}
