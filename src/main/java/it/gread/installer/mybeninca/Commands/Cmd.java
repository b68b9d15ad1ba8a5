/*
 * Declares the JSON message shapes used with the device as plain public-field holders, which Gson
 * maps through @SerializedName to short keys such as "c", "u" and "res". Every type extending
 * BaseRequestCommand serializes the command name, user id and PIN alongside its own keys. Types
 * extending BaseResponseCommand inherit the "c" and "res" pair, while RInfo, RDevice and RListDev
 * declare those keys themselves. All nested types are inner, not static, classes, so creating one
 * needs a Cmd instance, as in new Cmd().new CheckPin().
 */
package it.gread.installer.mybeninca.Commands;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Cmd {

    /**
     * The order lists Java field names and takes effect only when Jackson writes the object; Gson
     * ignores it and writes the "c", "u" and "pin" keys. "n" is not a field here, so it only
     * orders subclasses that declare n, such as StartAccoppiamento868.
     */
    @JsonPropertyOrder({"command", "userID", "pin", "n"})
    public class BaseRequestCommand {
        // @Expose matters only to a Gson instance built to skip fields that lack it; a default
        // Gson writes every field here.
        @Expose
        @SerializedName("c")
        public String command;
        // Defaults to -1, so a request whose user is never set still sends an explicit number in
        // "u".
        @SerializedName("u")
        public int userID = -1;

        // Starts as an empty string rather than null, so a default Gson, which omits null fields,
        // always emits the "pin" key.
        @SerializedName("pin")
        public String pin = ""; //PIN
    }


    /**
     * Reply header shared by subclasses: "c" echoes the command and "res" carries the numeric
     * result code.
     */
    public class BaseResponseCommand {
        @SerializedName("c")
        public String command;
        @SerializedName("res")
        public int result;
    }


    //region INFO
    public class RInfo {
        /**
         * Serial ("ser") and the firmware and boot versions arrive as strings here, unlike the
         * numeric "ser_dev" fields elsewhere.
         */
        @SerializedName("c")
        public String command;
        @SerializedName("ser")
        public String seriale;
        @SerializedName("type")
        public int type;
        @SerializedName("m868")
        public int m868;
        @SerializedName("state")
        public int state;
        @SerializedName("fw_ver")
        public String versione;
        @SerializedName("boot_ver")
        public String boot_ver;
        @SerializedName("name")
        public String name;
        @SerializedName("icon")
        public int icon;
    }
    //endregion
    //region CHECK PIN
    public class CheckPin extends BaseRequestCommand {
    }

    //endregion
    //region GET DEV
    public class GetDev extends BaseRequestCommand {
        /**
         * Names one device by its numeric id; the inherited fields supply the command, user and
         * PIN.
         */
        @SerializedName("id_dev")
        public int idDevice;
    }

    //endregion
    //region DELETE DEV
    public class DeleteDev extends BaseRequestCommand {
        /**
         * Same keys as GetDev; only the command name set in "c" tells the two requests apart.
         */
        @SerializedName("id_dev")
        public int idDevice;
    }
    //endregion

    //region RDEVICE
    public class RDevice {
        /**
         * "ser_dev" is a long here, so a serial such as 3000000000 fits, while the int "ser_dev"
         * fields of the 433 requests stop at 2147483647.
         */
        @SerializedName("id_dev")
        public int idDevice;
        @SerializedName("ser_dev")
        public long serialDevice;
        @SerializedName("type")
        public int type;
        @SerializedName("name")
        public String name;
        @SerializedName("c")
        public String command;
        @SerializedName("res")
        public int res;
        @SerializedName("cat")
        public int category;
        @SerializedName("type_dev")
        public int typeDev;
        @SerializedName("channel")
        public int channel;
        @SerializedName("time")
        public int time;
        @SerializedName("fw_ver_str")
        public String firmW;
    }
    //endregion
    //region rListDev
    public class RListDev {
        @SerializedName("res")
        public int res;
        @SerializedName("c")
        public String command;
        /**
         * Holds only ids, in the order of the "devs" array; a reply without that key leaves the
         * field null rather than an empty array.
         */
        @SerializedName("devs")
        public int[] id_devices;
    }
    //endregion

    //region Stati Device
    public class GetStatesDev extends BaseRequestCommand {
    }

    public class RGetStateDev extends BaseResponseCommand {
        /**
         * Each element pairs a device id with its state; the field stays null if "states" is
         * absent.
         */
        @SerializedName("states")
        public StateDev[] states;
    }

    public class StateDev {
        @SerializedName("id_dev")
        public int idDev;
        @SerializedName("state")
        public int state;
    }
    //endregion

    //region MOVE
    public class Move extends BaseRequestCommand {
        /**
         * Target device id plus a numeric direction code sent as "dir".
         */
        @SerializedName("id_dev")
        public int idDevice;
        @SerializedName("dir")
        public int direction;
    }
    //endregion

    //region TEST 433
    //class per Test433
    public class Test433 extends BaseRequestCommand {
        @SerializedName("type")
        public int type;
        /**
         * An int, so a serial above 2147483647 cannot be carried here, unlike the long "ser_dev"
         * of the 868 classes.
         */
        @SerializedName("ser_dev")
        public int serialeDev;

    }

    //region Start Accoppiamento 433
    public class StartAccoppiamento433 extends BaseRequestCommand {
        @SerializedName("time")
        public int time;
        @SerializedName("type")
        public int type;
        @SerializedName("ser_dev")
        public int serialeDev;

    }
    //endregion

    //region SAVE 433
    public class Save433 extends BaseRequestCommand {
        /**
         * Carries the serial together with the id, type, category and name for one 433 entry.
         */
        @SerializedName("ser_dev")
        public int serialDevice;
        @SerializedName("id_dev")
        public int idDevice;
        @SerializedName("type")
        public int type;
        @SerializedName("cat")
        public int category;
        @SerializedName("name")
        public String name;
    }
    //endregion

    //region RSAVE 433
    public class RSave433 extends BaseResponseCommand {
        /**
         * Id returned in "id_dev" for the saved entry.
         */
        @SerializedName("id_dev")
        public int idDevice;
    }
    //endregion
    //endregion

    //region GET 433 CHANNELS USED
    public class Get433ChUsed extends BaseRequestCommand {
    }
    //endregion

    //region RGET 433 CHANNELS USED
    public class RGet433ChUsed extends BaseResponseCommand {
        /**
         * Channel numbers reported as used; null when the reply has no "channels" key.
         */
        @SerializedName("channels")
        public int[] channelsUsed;
    }
    //endregion

    //region START ACCOPPIAMENTO 868
    public class StartAccoppiamento868 extends BaseRequestCommand {
        /**
         * Written as "n", the key the base class order annotation lists last.
         */
        @SerializedName("n")
        public int n;
    }
    //endregion

    //region START ACCOPPIAMENTO 485-868
    public class StartAccopiamento485 extends  BaseRequestCommand
    {
        /**
         * Adds a numeric "wired" key to the base request keys.
         */
        @SerializedName("wired")
        public int wired;
    }
    //endregion

    //region RACC-868
    public class RAcc868 extends BaseResponseCommand {
    }
    //endregion

    public class Save868 extends BaseRequestCommand{
        /**
         * Covers both channels of one serial in a single request: keys ending in _c1 describe the
         * first channel and _c2 the second, while "ser_dev" and "n" are shared. Save868_1 and
         * Save868_2 each carry one half under the same key names, so the receiver sees identical
         * keys for that half.
         */
        @SerializedName("ser_dev")
        public long serialDevice;
        @SerializedName("id_dev_c1")
        public int idDeviceC1;
        @SerializedName("name_c1")
        public String nameC1;
        @SerializedName("type_c1")
        public int typeC1;
        @SerializedName("cat_c1")
        public int catC1;
        @SerializedName("n")
        public int n;
        @SerializedName("time_c1")
        public int timeC1;
        @SerializedName("id_dev_c2")
        public int idDeviceC2;
        @SerializedName("name_c2")
        public String nameC2;
        @SerializedName("type_c2")
        public int typeC2;
        @SerializedName("cat_c2")
        public int catC2;
        @SerializedName("time_c2")
        public int timeC2;

    }
    public class Save868_1 extends BaseRequestCommand{

        @SerializedName("ser_dev")
        public long serialDevice;
        @SerializedName("id_dev_c1")
        public int idDeviceC1;
        @SerializedName("name_c1")
        public String nameC1;
        @SerializedName("type_c1")
        public int typeC1;
        @SerializedName("cat_c1")
        public int catC1;
        @SerializedName("n")
        public int n;
        @SerializedName("time_c1")
        public int timeC1;
    }
    public class Save868_2 extends BaseRequestCommand {

        @SerializedName("ser_dev")
        public long serialDevice;
        @SerializedName("id_dev_c2")
        public int idDeviceC2;
        @SerializedName("name_c2")
        public String nameC2;
        @SerializedName("type_c2")
        public int typeC2;
        @SerializedName("cat_c2")
        public int catC2;
        @SerializedName("n")
        public int n;
        @SerializedName("time_c2")
        public int timeC2;
    }
    public class RSave868 extends BaseResponseCommand{
        /**
         * One id per channel, under "id_dev_1" and "id_dev_2".
         */
        @SerializedName("id_dev_1")
        public int idDevice1;
        @SerializedName("id_dev_2")
        public int idDevice2;
    }

    public class Test868 extends BaseRequestCommand {
        @SerializedName("type")
        public int type;
        @SerializedName("ser_dev")
        public long serialDevice;
        @SerializedName("n")
        public int n;     //numero tentativi di risposta
        @SerializedName("time")
        public int time;  //tempo tra una risposta e l'altra
        @SerializedName("channel")
        public int channel;
    }
    /**
     * Inherits every Test868 key (type, ser_dev, n, time, channel) and adds "wired", so Gson
     * writes all six plus the base c, u and pin.
     */
    public class Test485 extends Test868
    {
        @SerializedName("wired")
        public int wired;

    }

    public class GetDisc868 extends BaseRequestCommand {
        @SerializedName("n")
        public int n;     //numero tentativi di risposta

    }
    /**
     * hw_ver is numeric while fw_ver and boot_ver are strings; ser_dev is a long like
     * Save868.serialDevice, so a discovered serial can be copied across without narrowing.
     */
    public class RGetDisc868 extends  BaseResponseCommand
    {
        @SerializedName("hw_ver")
        public int hwVersion;
        @SerializedName("fw_ver")
        public String fwVersion;
        @SerializedName("boot_ver")
        public String boot_ver;
        @SerializedName("868_type")
        public int type868;
        @SerializedName("ver_dev")
        public String versionDevice;
        @SerializedName("ser_dev")
        public long serialDevice;
    }
    /**
     * Same keys as Test868 except that "ser_dev" is replaced by "id_dev", which is a long here
     * while the SaveLocal classes use int ids.
     */
    public class TestLocal extends BaseRequestCommand {
        @SerializedName("type")
        public int type;
        @SerializedName("id_dev")
        public long idDevice;
        @SerializedName("n")
        public int n;     //numero tentativi di risposta
        @SerializedName("time")
        public int time;  //tempo tra una risposta e l'altra
        @SerializedName("channel")
        public int channel;
    }

    /**
     * Per-channel keys as in Save868_1 and Save868_2, but with no "ser_dev".
     */
    public class SaveLocal_1 extends BaseRequestCommand {
        @SerializedName("id_dev_c1")
        public int idDeviceC1;
        @SerializedName("name_c1")
        public String nameC1;
        @SerializedName("type_c1")
        public int typeC1;
        @SerializedName("cat_c1")
        public int catC1;
        @SerializedName("n")
        public int n;
        @SerializedName("time_c1")
        public int timeC1;
    }
    public class SaveLocal_2 extends BaseRequestCommand {

        @SerializedName("id_dev_c2")
        public int idDeviceC2;
        @SerializedName("name_c2")
        public String nameC2;
        @SerializedName("type_c2")
        public int typeC2;
        @SerializedName("cat_c2")
        public int catC2;
        @SerializedName("n")
        public int n;
        @SerializedName("time_c2")
        public int timeC2;
    }
    /**
     * Carries both channels' keys in one request, with a single shared "n".
     */
    public class SaveLocal extends BaseRequestCommand{

        @SerializedName("id_dev_c1")
        public int idDeviceC1;
        @SerializedName("name_c1")
        public String nameC1;
        @SerializedName("type_c1")
        public int typeC1;
        @SerializedName("cat_c1")
        public int catC1;
        @SerializedName("n")
        public int n;
        @SerializedName("time_c1")
        public int timeC1;

        @SerializedName("id_dev_c2")
        public int idDeviceC2;
        @SerializedName("name_c2")
        public String nameC2;
        @SerializedName("type_c2")
        public int typeC2;
        @SerializedName("cat_c2")
        public int catC2;
        @SerializedName("time_c2")
        public int timeC2;

    }
    /**
     * Same keys as RSave868, one id per channel.
     */
    public class RSaveLocal extends BaseResponseCommand{
        @SerializedName("id_dev_1")
        public int idDevice1;
        @SerializedName("id_dev_2")
        public int idDevice2;
    }


}
