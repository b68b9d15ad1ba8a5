/*
 * Declares Gson message holders for gateway and hub commands; each type extending BaseCmd
 * serializes "c", "tag", "u" and "pin" alongside its own keys. BaseCmd copies the user id from
 * ConstantsGlobal.userIdForReq and the PIN from the static pinToUse when an object is built. Both
 * must therefore be set before a command is constructed, and later changes do not reach objects
 * already made. Subclasses with their own constructor set tag to 1 after those field initializers
 * run; the others keep tag 0 unless the caller sets it.
 */
package it.gread.installer.mybeninca.Commands;

import com.google.gson.annotations.SerializedName;

import it.gread.installer.shell.Utils.ConstantsGlobal;

public class MGCmd {
    public class BaseCmd {
        //Request: base request class
        @SerializedName("c")
        public String command;
        @SerializedName("tag")
        public int tag;
        @SerializedName("u")
        public int userID=ConstantsGlobal.userIdForReq;

        @SerializedName("pin")
        public String pin=pinToUse;

    }
    /**
     * Static, so every BaseCmd built afterwards copies the current value: setting a new PIN and
     * then building a ConfigHub sends that PIN, while a GetWifi built earlier keeps the old one.
     */
    public static String pinToUse="";

    //Request: Stop/Start log m2m gateway & Get number of lines
    public class StatusCmd extends BaseCmd{
        /**
         * StatusCmd and NumLog define no constructor, so their tag stays 0 unless set.
         */
        @SerializedName("enable")
        public int enable;
    }
    public class  NumLog extends BaseCmd {
        @SerializedName("timestamp")
        public long timestamp;
    }
    public class Info {
        @SerializedName("c")
        public String command;
        @SerializedName("res")
        public int res;
        @SerializedName("ser")
        public String seriale;
        @SerializedName("type")
        public int type;
        @SerializedName("state")
        public int state;
        @SerializedName("fw_ver")
        public String versione;
        @SerializedName("name")
        public String name;
        @SerializedName("icon")
        public int icon;
        /**
         * Starts at 1, but a "tag" key in the JSON replaces it.
         */
        @SerializedName("tag")
        public int tag=1;
    }

    public class BridgeCmd extends BaseCmd{

        @SerializedName("force")
        public int force;
        @SerializedName("p")
        public String par;

        public BridgeCmd()
        {
            // Runs after BaseCmd's initializers, so tag becomes 1 while u and pin keep their
            // copied values.
            tag=1;
        }
    }
    public class GetWifi extends BaseCmd{
        public GetWifi()
        {
            tag=1;
        }
    }
    public class RGetWifi
    {
        @SerializedName("c")
        public String command;
        @SerializedName("eth")
        public String eth;
        /**
         * One entry per access point with its id and numeric security type; null when "aps" is
         * absent.
         */
        @SerializedName("aps")
        public ApsElem[] aps;
    }

    public class ApsElem
    {
        @SerializedName("id")
        public String id;
        @SerializedName("sec")
        public int sec;
    }
    public class ConfigHub extends BaseCmd{
        @SerializedName("eth")
        public int eth;
        @SerializedName("wifi_ssid")
        public String wifiSSID;
        @SerializedName("wifi_pwd")
        public String wifiPwd;
        @SerializedName("wifi_sec")
        public int wifiSecurity;
        @SerializedName("name")
        public String nameHub;
        @SerializedName("type")
        public int type;
        @SerializedName("icon")
        public int idIcon;
        @SerializedName("fw_ver")
        public String fw_ver;
        @SerializedName("boot_ver")
        public String boot_ver;
        /**
         * Sent as "set_pin", a separate key from the inherited "pin".
         */
        @SerializedName("set_pin")
        public String setPin;

        public ConfigHub()
        {
            tag=1;
        }
    }

    public class ConfigMgw extends BaseCmd{
        @SerializedName("eth")
        public int eth;
        @SerializedName("wifi_ssid")
        public String wifiSSID;
        @SerializedName("wifi_pwd")
        public String wifiPwd;
        @SerializedName("wifi_sec")
        public int wifiSecurity;
        @SerializedName("name")
        public String nameHub;
        /**
         * The default of 4 is written unless the caller changes it, whereas ConfigHub's type
         * starts at 0.
         */
        @SerializedName("type")
        public int type=4;

        public ConfigMgw()
        {
            tag=1;
        }
    }

    public class StartStopLogCmd extends BaseCmd{
        @SerializedName("is_on")
        public int inon;
        @SerializedName("start_time")
        public long start_time;

        public StartStopLogCmd()
        {
            tag=1;
        }
    }
    public class GetLogCmd extends BaseCmd{
        @SerializedName("first")
        public long first;
        @SerializedName("num")
        public long num;

        public GetLogCmd()
        {
            tag=1;
        }
    }

    public class MGBootL extends BaseCmd{
        /**
         * Each request carries one chunk string with its index and the total count, so a payload
         * split into ten chunks goes out as ten MGBootL objects sharing tot_chunk 10.
         */
        @SerializedName("chunk")
        public String chunk;
        @SerializedName("num_chunk")
        public int num_chunk;
        @SerializedName("tot_chunk")
        public int tot_chunk;

        public MGBootL()
        {
            tag=1;
        }
    }

    /**
     * Same keys as Cmd.BaseResponseCommand but a separate type, so the two cannot be used in place
     * of each other.
     */
    public class BaseResponseCommand {
        @SerializedName("c")
        public String command;
        @SerializedName("res")
        public int result;
    }
}
