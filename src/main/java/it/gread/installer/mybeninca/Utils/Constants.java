/*
 * Holds app-wide values as static members: twelve role lists, state and setting codes, database
 * column names, request codes, parameter key templates, JSON keys, and mutable shared state such
 * as a User, connection address and port, paired command flags and the last clicked hub. Grouped
 * constants live in nested final classes whose private constructors prevent instances, so they are
 * read only through the class name. The non-final statics are plain global variables that any
 * class can read or overwrite, with no synchronisation around them.
 */
package it.gread.installer.mybeninca.Utils;

import android.app.Activity;

import it.gread.installer.mybeninca.Pojo.User;

public final class Constants {
    /**
     * A jagged table of twelve int rows of different lengths, every one starting with 0; both the
     * array reference and its contents can be changed at run time.
     */
    public static int[][] companyRoles= {
            {0},
            {0,12,4,3,2,11},
            {0,12,4,7,10,5,6,8,11},
            {0,12,7,10,5,6,9,11},
            {0,12,7,10,5,6,9,11},//installer
            {0,12,7,10,5,6,9,11},//reripartitori
            {0,12,7,10,5,6,9,11},
            {0,12,4,7,10,5,6,9,8},
            {0,12,4,7,10,5,6,9,8,11},//SPT
            {0,12,4,7,10,5,6,9,8,11},//SPG
            {0,12,4,7,10,5,6,9,11},//INS
            {0,1},//MANU
    };

    /**
     * One User shared through this static field; it is null until some code assigns it.
     */
    public static User infouser;

    //classe contenente stati
    public final class StatesDevice {
        /**
         * These are inner, not static nested, classes; they may still declare static fields
         * because each one is a compile-time constant.
         */
        public static final int STATE_UNKNOWN = 0;
        public static final int STATE_CLOSED= 1;
        public static final int STATE_OPEN = 2;
        public static final int STATE_OPENING = 3;
        public static final int STATE_CLOSING = 4;

        private StatesDevice() {}
    }

    //classe contenente parametri generici operativi
    public final class ConstantSettingValue{

        // time out ritardo risposta/chiusura connessione verso hub

        // 3 secondi
        public static final  int TIMER_GETSTATE_MILLIS =  3000;

        //suffisso preference IP porta
        public static final String PREF_SUFF_IP = "IP";
        public static final String PREF_SUFF_PORTA = "PORT";
        //modalità di funzionamento
        //OFFLINE MODE url + porta
        // offline mode: url e porta scelti tramite preference

        public static final int OFFLINE_MODE = 0;

        // open mode: vengono scelte la gateway, il web server e la porta
        public static final int OPEN_MODE = 1;

        public static final int SECURITY_MODE = 2;


        //format date tramite json
        public static final String dateformat = "yyyy-MM-dd'T'HH:mm:ss";

        //Parametri per attivazioni giornaliere
        public static final String PREF_SUFF_PIN = "PIN";
        //numero massimo di canali 433 possibili in priorità
        public static final int MAX_CHANNELS_433 = 8;

        //posizione canale temporizzato
        public static final int POS_TEMPORIZZATO = 0;

        //variabile rappresentante lo stato di abilitazione di un Hub
        public static final int HUB_STATE_CONFIGURED = 2;

        private ConstantSettingValue() {}
    }

    //classe ritornante log possibili
    public final class Logs {
        public static final int InstNewHub = 11;

        private Logs() {}
    }

    // classe ritornante nomi colonne DB su profilo utente
    public final class UserColumnName {
        /**
         * Column classes reuse names with different values: COL_ID is "userId" here but "id" in
         * LogsColumnName and ProductsColumnName, and COL_FWVER is "fwver" here but "fWVer" in
         * LogsColumnName.
         */
        public static final String COL_ID = "userId";
        public static final String COL_NAME = "name";
        public static final String COL_PHONE = "phone";
        public static final String COL_SERIAL = "serial";
        public static final String COL_EMAIL = "email";
        public static final String COL_HUB= "hubName";
        public static final String COL_ADDRESS= "address";
        public static final String COL_IDTYPE = "idType";
        public static final String COL_IDSTATE = "idState";
        public static final String COL_M868 = "m868";
        public static final String COL_FWVER = "fwver";
        public static final String COL_IDSERVER = "idServer";
        public static final String COL_SAVED = "saved";

        private UserColumnName() {}
    }
    //classe ritornante nomi colonne DB su stati
    public final class LogsColumnName {
        public static final String COL_ID = "id";
        public static final String COL_STATE = "state";
        public static final String COL_TYPE = "type";
        public static final String COL_TYPE_LOG = "typehub";
        public static final String COL_NAMEHUB = "nameHub";
        public static final String COL_SERIALHUB = "SerialHub";
        public static final String COL_TIMEZONE = "timeZone";
        public static final String COL_OPERATIONDATE = "operationDate";
        public static final String COL_FWVER = "fWVer";

        private LogsColumnName() {}
    }

    //classe ritornante nomi colonne DB su prodotti
    public final class ProductsColumnName {
        public static final String COL_ID = "id";
        public static final String COL_IDPRODUCTTYPE = "idPrType";
        public static final String COL_PRODUCTNAME = "productName";
        public static final String COL_PARAMID = "paramId";
        public static final String COL_PARAMDESC = "paramDesc";
        public static final String COL_IDCUSTOMER = "customerId";
        public static final String COL_IDSERVER = "idServer";
        public static final String COL_SAVED = "saved";

        private ProductsColumnName() {}
    }

    public static final int BACK_TO_QRCODEVIEW = 10;
    public static final int QRCODE_EXIT = 5;
    public static final int ADD_LISTA_EXIT = 10;
    public static final int REQUEST_EXIT = 7;
    public static final int REQUEST_UPDATE= 9;
    public static final int REQUEST_RECON= 11;
    public static final int WIRELESS_BACK=8;
    public static final String PARAM_MGW_SERIAL="MGW_SERIAL";
    public static final String PARAM_MGW_ISON="MGW_ISONLINE";
    public static final String PARAM_ISLOGON="ISLOGON";



    /**
     * Key prefixes ending in an underscore, so a suffix can be appended to form a full key.
     */
    public static final String PARAM_NAME="param_name_";
    public static final String PARAM_SHORT_DESC="param_sdesc_";
    public static final String PARAM_LONG_DESC="param_ldesc_";
    public static final String PARAM_CRIT_MSG="param_alert_";
    /**
     * Positional format templates: String.format(PARAM_MULTI_VAL, "3", "1") gives
     * "param_multi_3val_1", and PARAM_MULTI_NAME with the same arguments gives
     * "param_multi_3name_1".
     */
    public static final String PARAM_MULTI_VAL="param_multi_%1$sval_%2$s";
    public static final String PARAM_MULTI_NAME="param_multi_%1$sname_%2$s";
    public static String suffNotMio="(*)";
    public static final String INTENT485="ISWIRED";

    public static final String SOKET_STATE="state";
    public static final String SOKET_P="p";
    public static final String FWSChedaFullName="FullName";
    public static final String FWSChedaFilePath="Path";
    public static final String FWSChedaCMD7="Cmd7";
    public static final String JS_MGW_SERIAL="Seriale";
    public static final String JS_MGW_NAME="Name";
    public static final String JS_MGW_DESCR="Descr";
    public static final String JS_MGW_LOGACC="LogAccess";
    public static final String JS_MGW_ID = "Id";

    /**
     * Mutable connection settings: pin starts empty, ip and port hold defaults, and portBootloader
     * is a separate port; any assignment changes the value for every reader.
     */
    public static String pin="";
    public static String ip="10.0.0.1";
    public static String docService="http://docservice.example";
    public static String newsService="https://newsservice.example/news";
    public static int port=1234;
    public static int portBootloader=1235;
    /**
     * FLAG and LAST fields come in matching pairs for STOP, PP, OPEN, PED and CLOSE, all starting
     * false.
     */
    public static boolean FLAGSTOP=false;
    public static boolean FLAGPP=false;
    public static boolean FLAGOPEN=false;
    public static boolean FLAGPED=false;
    public static boolean FLAGCLOSE=false;
    public static boolean LASTSTOP=false;
    public static boolean LASTPP=false;
    public static boolean LASTOPEN=false;
    public static boolean LASTPED=false;
    public static boolean LASTCLOSE=false;
    /**
     * STATO values 1, 2 and 3 are not final, so they can be reassigned at run time.
     */
    public static int STATO_AGG=1;
    public static int STATO_FATTO=2;
    public static int STATO_ERR=3;

    /**
     * Connection type codes take the values 0, 1, 2 and 4; 3 is not among them.
     */
    public static final int TYPE_CABLATO = 0;
    public static final int TYPE_433 = 1;
    public static final int TYPE_868 = 2;
    public static final int TYPE_SERIAL = 4;
    public static String serialToSetUp="";

    /**
     * The same value in string and int form, so it can be compared against either type without
     * conversion.
     */
    public static String proUpOKstring="1";
    public static int proUpOKint=1;

    /**
     * A static reference to an Activity that stays null until assigned.
     */
    public static Activity actFroBrodcastReceiver;
    public static boolean requestInterrupt=false;

    /**
     * The last clicked hub and wifi positions start at 0 and the serial starts empty.
     */
    public static int lastHubClicked;
    public static int lastWifiClicked;
    public static String lastSerialClicked="";
}
