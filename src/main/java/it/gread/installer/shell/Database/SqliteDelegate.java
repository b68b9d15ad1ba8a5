/*
 * Keeps a local SQLite store of contacts, the plants linked to each contact and the installations
 * in each plant, plus a queue of operation log records, built on Android's SQLiteOpenHelper.
 * PLANT_CONTACT, PLANT and INSTALLATION form a chain joined by local ids (PLCN_ID links a plant to
 * its contact, PLAN_ID links an installation to its plant). Each row also holds a server id and an
 * IS_SAVED flag of 0 or 1, which the "unsync"/"sync" queries read and the update methods rewrite.
 * Many contact queries filter on the shared static ConstantsGlobal.userId, so that value must be
 * set before they run. The logs table acts as a queue: saveLogs appends, getLogFIFO reads the
 * lowest id, and deleteLogFromId removes it.
 */
package it.gread.installer.shell.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import it.gread.installer.mybeninca.Pojo.LogsObj;
import it.gread.installer.mybeninca.Pojo.Plant;
import it.gread.installer.mybeninca.Pojo.PlantContact;
import it.gread.installer.mybeninca.Pojo.PlantInstallation;
import it.gread.installer.mybeninca.Pojo.PlantWithInst;
import it.gread.installer.shell.Utils.ConstantsGlobal;
import it.gread.installer.shell.Utils.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Opens DataAccess.db at schema version DB_VERSION. onCreate and onUpgrade both build the schema
 * through setUpDb, and every query method below gets its own connection from getReadableDatabase
 * or getWritableDatabase.
 */
public class SqliteDelegate extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "DataAccess.db";

    /**
     * setUpDb creates only the logs table from these four names. The users, products and timezones
     * names appear only in the DROP statements run during upgrades.
     */
    public static final String CONTACTS_TABLE_NAME_USERS = "users";
    public static final String CONTACTS_TABLE_NAME_PRODUCTS = "products";
    public static final String CONTACTS_TABLE_NAME_TIMEZONE = "timezones";
    public static final String CONTACTS_TABLE_NAME_OPERATION_LOG = "logs";

    /**
     * When this number is raised, SQLiteOpenHelper calls onUpgrade on existing installs and passes
     * the stored version as oldVersion. onUpgrade only handles the 3→4 and 5→6 steps explicitly.
     */
    private static final int DB_VERSION = 6;
    private static String DB_PATH = "";
    private final Context mCon;
    Logger logger;

    /**
     * The null factory means default cursors are used. The database file is opened lazily on the
     * first getReadableDatabase or getWritableDatabase call, not in this constructor.
     */
    public SqliteDelegate(Context currentActivity) {
        super(currentActivity, DATABASE_NAME, null, DB_VERSION);
        if (ConstantsGlobal._LOG)
            Log.d("DB", DB_PATH);
        mCon = currentActivity;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // onCreate runs only when the database file does not exist yet. Because setUpDb uses
        // CREATE TABLE IF NOT EXISTS, onUpgrade can call it again without failing on tables that
        // are still present.
        setUpDb(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Trace for 3→4: logs is dropped, then the else branch runs deleteDB, which drops users,
        // timezones, logs and products. For 5→6: logs, users and products are dropped and
        // timezones is kept. Any other jump, such as 4→6, runs deleteDB. PLANT_CONTACT, PLANT and
        // INSTALLATION are never dropped, so their rows survive every upgrade, and CREATE IF NOT
        // EXISTS leaves their existing columns as they were.
        if (oldVersion < newVersion) {
            if (oldVersion == 3 && newVersion == 4)
                deleteTable(db, CONTACTS_TABLE_NAME_OPERATION_LOG);
            // This else pairs only with the 5→6 test, so every upgrade except 5→6 falls through to
            // deleteDB, including 3→4.
            if (oldVersion == 5 && newVersion == 6) {
                try {
                    db.execSQL("DROP TABLE IF EXISTS " + CONTACTS_TABLE_NAME_OPERATION_LOG);
                    db.execSQL("DROP TABLE IF EXISTS " + CONTACTS_TABLE_NAME_USERS);
                    db.execSQL("DROP TABLE IF EXISTS " + CONTACTS_TABLE_NAME_PRODUCTS);
                } catch (Exception eEx) {
                    System.out.println(eEx);
                    logger.addRecordToLog(new Date().toString() + " - ERROR, DELETEDB, " + eEx.toString());
                }
            } else {
                deleteDB(db);
            }
            // Recreates the logs table after the drops above. The three data tables already exist
            // and are left untouched.
            setUpDb(db);
        }
    }

    /**
     * Empties the four data tables and keeps their schema. It removes rows of every installer, not
     * only ConstantsGlobal.userId. SQLite table names ignore case, so LOGS refers to the logs
     * table. AUTOINCREMENT counters are not reset by DELETE, so new ids continue after the
     * previous maximum.
     */
    public void delete_from_tables() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DELETE FROM PLANT_CONTACT");
        db.execSQL("DELETE FROM PLANT");
        db.execSQL("DELETE FROM INSTALLATION");
        db.execSQL("DELETE FROM LOGS");
    }

    /**
     * All four drops share one try block, so the first statement that throws skips the rest. IF
     * EXISTS keeps names that were never created from raising an error.
     */
    public void deleteDB(SQLiteDatabase db) {
        try {
            db.execSQL("DROP TABLE IF EXISTS " + CONTACTS_TABLE_NAME_USERS);
            db.execSQL("DROP TABLE IF EXISTS " + CONTACTS_TABLE_NAME_TIMEZONE);
            db.execSQL("DROP TABLE IF EXISTS " + CONTACTS_TABLE_NAME_OPERATION_LOG);
            db.execSQL("DROP TABLE IF EXISTS " + CONTACTS_TABLE_NAME_PRODUCTS);
        } catch (Exception eEx) {
            System.out.println(eEx);
            logger.addRecordToLog(new Date().toString() + " - ERROR, DELETEDB, " + eEx.toString());
        }
    }

    /**
     * The name is concatenated straight into the SQL. The only shown caller passes the logs table
     * constant.
     */
    public void deleteTable(SQLiteDatabase db, String name) {
        try {
            db.execSQL("DROP TABLE IF EXISTS " + name);
        } catch (Exception eEx) {
            System.out.println(eEx);
            logger.addRecordToLog(new Date().toString() + " - ERROR, DELETEDB, " + eEx.toString());
        }
    }

    /**
     * If one CREATE statement throws, the statements after it in this try block are skipped. No
     * foreign keys are declared, so child rows are removed only by the explicit delete methods
     * below.
     */
    private void setUpDb(SQLiteDatabase db) {
        try {
            // IS_SAVED has a CHECK constraint, so inserting or updating with any value other than
            // 0 or 1 makes the statement fail. The save and update methods catch that failure and
            // return -1 or false.
            String sql = "CREATE TABLE IF NOT EXISTS PLANT_CONTACT ( " +
                    " PLCN_ID INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
                    " PLCN_ID_SERVER INTEGER, " +
                    " PLCN_NAME TEXT, " +
                    " PLCN_PHONE TEXT, " +
                    " PLCN_EMAIL TEXT, " +
                    " IS_SAVED BOOLEAN NOT NULL CHECK (IS_SAVED IN (0,1)), " +
                    " ID_INSTALLER INTEGER NOT NULL)";
            db.execSQL(sql);

            // PLCN_ID here holds the local id of the owning PLANT_CONTACT row, not its server id.
            // getPlantByIdCustomer and the joins below depend on that.
            sql = "CREATE TABLE IF NOT EXISTS PLANT ( " +
                    " PLAN_ID INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    " PLAN_ID_SERVER INTEGER, " +
                    " PLAN_NAME TEXT, " +
                    " ID_INSTALLER INTEGER NOT NULL, " +
                    " PLAN_ADDRESS TEXT, " +
                    " PLAN_COORDS TEXT, " +
                    " PLCN_ID INTEGER, " +
                    " IS_SAVED BOOLEAN NOT NULL CHECK (IS_SAVED IN (0,1)))";
            db.execSQL(sql);

            // PLAN_ID here is the local id of the parent PLANT row. There is no ID_INSTALLER
            // column, so installations reach an installer only through their plant.
            sql = "CREATE TABLE IF NOT EXISTS INSTALLATION ( " +
                    " PLIN_ID INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    " PLIN_ID_SERVER INTEGER, " +
                    " PLIN_ID_TYPE INTEGER, " +
                    " PLIN_NAME TEXT, " +
                    " PLIN_SERIAL TEXT, " +
                    " PLAN_ID INTEGER, " +
                    " IS_SAVED BOOLEAN NOT NULL CHECK (IS_SAVED IN (0,1)))";
            db.execSQL(sql);


            // SQLite accepts NVARCHAR(n) with text affinity and does not enforce the length.
            // SerialHub, state, type, typehub and operationDate are NOT NULL, so saveLogs fails
            // when any of them is missing.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + CONTACTS_TABLE_NAME_OPERATION_LOG + " (id INTEGER  NOT NULL PRIMARY KEY AUTOINCREMENT," +
                    "SerialHub NVARCHAR(50)  NOT NULL," +
                    "state INTEGER  NOT NULL," +
                    "type INTEGER  NOT NULL," +
                    "typehub INTEGER  NOT NULL," +
                    "fWVer NVARCHAR(100)  NULL," +
                    "nameHub NVARCHAR(100)  NULL," +
                    "timeZone NVARCHAR(200)  NULL," +
                    "operationDate NVARCHAR(50)  NOT NULL)");

        } catch (Exception eEx) {
            System.out.println(eEx);
            logger.addRecordToLog(new Date().toString() + " - ERROR CREATEDB, " + eEx.toString());
        }
    }

    /**
     * SQLite's last_insert_rowid() is tracked per connection. It must run on the same db that did
     * the INSERT, right after it, because execSQL returns no row id. SQLite returns 0 when this
     * connection has made no insert. The method returns -1 only when the cursor is null or the
     * read throws.
     */
    public long getLastId(SQLiteDatabase db) {
        long lastRowId = -1;
        String getLastId = "SELECT last_insert_rowid()";
        Cursor res = db.rawQuery(getLastId, null);
        if (res != null) {
            while (res.moveToNext()) {
                try {
                    lastRowId = res.getLong(0);
                } catch (Exception eEx) {
                    logger.addRecordToLog(new Date().toString() + " - ERROR GETROWTOUPDATE , " + eEx.toString());
                }
            }
            res.close();
        }
        return lastRowId;
    }


    /****************************** Saving data ****************************/

    public long saveCustomer(PlantContact item, int isSaved) {
        // Returns the new local PLCN_ID, or -1 if anything throws, since the exception is
        // swallowed. The item's getPLCN_Id value is stored in PLCN_ID_SERVER. The row is always
        // tagged with the current ConstantsGlobal.userId.
        long returnedID = -1;
        try {
            String sqlMap = "INSERT INTO PLANT_CONTACT ( PLCN_ID_SERVER, PLCN_NAME, PLCN_PHONE, PLCN_EMAIL, IS_SAVED, ID_INSTALLER) " +
                    " VALUES(?, ?, ?, ?, ?, ?)";
            // String.valueOf stores missing values as the text "null"
            Object[] args = new Object[]{
                    item.getPLCN_Id(),
                    String.valueOf(item.getPLCN_NameProp()),
                    String.valueOf(item.getPLCN_Phone()),
                    String.valueOf(item.getPLCN_Mail()),
                    isSaved,
                    ConstantsGlobal.userId
            };
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL(sqlMap, args);

            // Reads the row id on the same connection that ran the insert, so it returns this
            // contact's new PLCN_ID.
            returnedID = this.getLastId(db);
        } catch (Exception eEx) {
        }

        return returnedID;
    }

    /**
     * Finds the row by the item's local id but takes the server id from the serverId argument, not
     * from the item. ID_INSTALLER is not changed. It returns false only when an exception is
     * thrown; an update that matches no row still returns true.
     */
    public boolean updateCustomer(PlantContact item, int isSaved, long serverId) {
        try {
            String sqlMap = "UPDATE PLANT_CONTACT SET " +
                    " PLCN_ID_SERVER = ?, " +
                    " PLCN_NAME = ?, " +
                    " PLCN_PHONE = ?, " +
                    " PLCN_EMAIL = ?, " +
                    " IS_SAVED = ? " +
                    " WHERE PLCN_ID = ?";
            Object[] args = new Object[]{
                    serverId,
                    String.valueOf(item.getPLCN_NameProp()),
                    String.valueOf(item.getPLCN_Phone()),
                    String.valueOf(item.getPLCN_Mail()),
                    isSaved,
                    item.getPLCN_IdLocal()};

            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL(sqlMap, args);
        } catch (Exception eEx) {
            return false;
        }
        return true;
    }

    /**
     * Collects the local ids of contacts owned by other installers, then removes each one together
     * with its plants and installations through deleteCustomer. The cursor is read to the end and
     * closed before any delete runs. The method returns true whatever each deleteCustomer call
     * returns.
     */
    public boolean deleteNonUserData() {
        String sql = "SELECT * " +
                "FROM PLANT_CONTACT WHERE ID_INSTALLER <> " + ConstantsGlobal.userId;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery(sql, null);

        List<Long> lst = new ArrayList<>();
        if (res != null) {
            while (res.moveToNext()) {
                try {
                    lst.add(res.getLong(res.getColumnIndex("PLCN_ID")));
                } catch (Exception eEx) {
                    logger.addRecordToLog(new Date().toString() + " - ERROR GETROWTOUPDATE , " + eEx.toString());
                }
            }
            res.close();
        }
        for (int i = 0; i < lst.size(); i++) {
            deleteCustomer(lst.get(i));
        }
        return true;
    }

    /**
     * Any exception, including one thrown while reading the id from the item, makes this overload
     * return false.
     */
    public boolean deleteCustomer(PlantContact item) {
        try {
            return this.deleteCustomer(item.getPLCN_IdLocal());
        } catch (Exception eEx) {
        }
        return false;
    }


    /**
     * Deletes bottom-up: installations are found through a subquery on PLANT, so PLANT rows must
     * still exist when the first statement runs. The three statements are not in a transaction, so
     * a failure partway leaves the earlier deletes in place and returns false.
     */
    public boolean deleteCustomer(long idLocal) {
        try {
            String sqlMap = "DELETE FROM INSTALLATION " +
                    " WHERE PLAN_ID  IN (SELECT PLAN_ID FROM PLANT WHERE PLCN_ID = " + idLocal + " )";
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL(sqlMap);

            sqlMap = "DELETE FROM PLANT WHERE PLCN_ID = " + idLocal;
            db.execSQL(sqlMap);

            sqlMap = "DELETE FROM PLANT_CONTACT WHERE PLCN_ID = " + idLocal;
            db.execSQL(sqlMap);
        } catch (Exception eEx) {
            return false;
        }
        return true;
    }

    /**
     * Returns every contact of the current installer, or an empty list when there are none. If
     * mapping any row throws, the cursor is closed and null is returned instead of a partial list.
     */
    public List<PlantContact> getRubrica() {
        String sql = "SELECT * from PLANT_CONTACT WHERE " +

                "ID_INSTALLER = " + ConstantsGlobal.userId;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery(sql, null);

        List<PlantContact> lst = new ArrayList<PlantContact>();
        if (res != null) {
            while (res.moveToNext()) {
                try {
                    PlantContact item = new PlantContact();
                    item.setPLCN_IdLocal(res.getLong(res.getColumnIndex("PLCN_ID")));
                    item.setPLCN_Id(res.getLong(res.getColumnIndex("PLCN_ID_SERVER")));
                    item.setPLCN_NameProp(res.getString(res.getColumnIndex("PLCN_NAME")));
                    item.setPLCN_Phone(res.getString(res.getColumnIndex("PLCN_PHONE")));
                    item.setPLCN_Mail(res.getString(res.getColumnIndex("PLCN_EMAIL")));
                    item.setSync(res.getInt(res.getColumnIndex("IS_SAVED")));
                    lst.add(item);
                } catch (Exception eEx) {
                    logger.addRecordToLog(new Date().toString() + " - ERROR GETROWTOUPDATE , " + eEx.toString());
                    res.close();
                    return null;
                }
            }
            res.close();
        }
        return lst;
    }

    /**
     * No installer filter is applied, so this returns unsynced contacts of every installer stored
     * on the device. A row that fails to map makes the whole call return null.
     */
    public List<PlantContact> getUnsyncRubrica() {
        String sql = "SELECT * from PLANT_CONTACT WHERE " +

                "IS_SAVED = 0 ";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery(sql, null);

        List<PlantContact> lst = new ArrayList<PlantContact>();
        if (res != null) {
            while (res.moveToNext()) {
                try {
                    PlantContact item = new PlantContact();
                    item.setPLCN_IdLocal(res.getLong(res.getColumnIndex("PLCN_ID")));
                    item.setPLCN_Id(res.getLong(res.getColumnIndex("PLCN_ID_SERVER")));
                    item.setPLCN_NameProp(res.getString(res.getColumnIndex("PLCN_NAME")));
                    item.setPLCN_Phone(res.getString(res.getColumnIndex("PLCN_PHONE")));
                    item.setPLCN_Mail(res.getString(res.getColumnIndex("PLCN_EMAIL")));
                    item.setSync(res.getInt(res.getColumnIndex("IS_SAVED")));
                    lst.add(item);
                } catch (Exception eEx) {
                    logger.addRecordToLog(new Date().toString() + " - ERROR GETROWTOUPDATE , " + eEx.toString());
                    return null;
                }
            }
        }

        return lst;
    }


    /**
     * The LEFT JOIN keeps contacts that have no plant. GROUP BY collapses the one-row-per-plant
     * join back to one row per contact. The filter is wrapped in % on both sides, so "gar" becomes
     * "%gar%" and matches a contact field or any plant named "Garage". Wildcards typed by the user
     * (% and _) are not escaped. An empty filter skips the condition, and a null filter throws at
     * isEmpty.
     */
    public List<PlantContact> getRubrica(String filter) {
        String sql = "SELECT A.* " +
                " FROM PLANT_CONTACT AS A" +
                " LEFT JOIN PLANT AS B ON A.PLCN_ID = B.PLCN_ID " +
                " WHERE A.ID_INSTALLER = " + ConstantsGlobal.userId;

        String[] args = null;
        if (!filter.isEmpty()) {
            sql += " AND  (PLCN_NAME LIKE ? " +
                    " OR  PLCN_PHONE LIKE ? " +
                    " OR  PLCN_EMAIL LIKE ? " +
                    " OR  PLAN_NAME LIKE ? " +
                    " OR  PLAN_NAME LIKE ?)";
            String like = "%" + filter + "%";
            // The array needs one entry per ? above, which is five. PLAN_NAME is listed twice in
            // the condition, so it also receives two of these values.
            args = new String[]{like, like, like, like, like};
        }

        sql += " GROUP BY A.PLCN_ID,A.PLCN_ID_SERVER,A.PLCN_NAME,A.PLCN_PHONE,A.PLCN_EMAIL,A.IS_SAVED";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery(sql, args);

        List<PlantContact> lst = new ArrayList<PlantContact>();
        if (res != null) {
            while (res.moveToNext()) {
                try {
                    PlantContact item = new PlantContact();
                    item.setPLCN_IdLocal(res.getLong(res.getColumnIndex("PLCN_ID")));
                    item.setPLCN_Id(res.getLong(res.getColumnIndex("PLCN_ID_SERVER")));
                    item.setPLCN_NameProp(res.getString(res.getColumnIndex("PLCN_NAME")));
                    item.setPLCN_Phone(res.getString(res.getColumnIndex("PLCN_PHONE")));
                    item.setPLCN_Mail(res.getString(res.getColumnIndex("PLCN_EMAIL")));
                    item.setSync(res.getInt(res.getColumnIndex("IS_SAVED")));
                    lst.add(item);
                } catch (Exception eEx) {
                    logger.addRecordToLog(new Date().toString() + " - ERROR GETROWTOUPDATE , " + eEx.toString());
                    res.close();
                    return null;
                }
            }
            res.close();
        }
        return lst;
    }

    /**
     * get a contatto
     */
    public PlantContact getContatto(long idCustomer) {

        // Restricted to the current installer. PLCN_ID is the primary key, so the loop finds at
        // most one row. The method returns null when no row matches or when mapping the row
        // throws.
        String sql = "SELECT * FROM PLANT_CONTACT" +
                " WHERE ID_INSTALLER = " + ConstantsGlobal.userId +
                " AND PLCN_ID = " + idCustomer;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery(sql, null);

        PlantContact item = null;
        if (res != null) {
            while (res.moveToNext()) {
                try {
                    item = new PlantContact();
                    item.setPLCN_IdLocal(res.getLong(res.getColumnIndex("PLCN_ID")));
                    item.setPLCN_Id(res.getLong(res.getColumnIndex("PLCN_ID_SERVER")));
                    item.setPLCN_NameProp(res.getString(res.getColumnIndex("PLCN_NAME")));
                    item.setPLCN_Phone(res.getString(res.getColumnIndex("PLCN_PHONE")));
                    item.setPLCN_Mail(res.getString(res.getColumnIndex("PLCN_EMAIL")));
                    item.setSync(res.getInt(res.getColumnIndex("IS_SAVED")));
                } catch (Exception eEx) {
                    logger.addRecordToLog(new Date().toString() + " - ERROR GETROWTOUPDATE , " + eEx.toString());
                    return null;
                }
            }
        }
        return item;
    }

    public PlantContact getContatto(String mail) {

        // String.valueOf turns a null mail into the text "null". saveCustomer stores a missing
        // email the same way, so a null argument matches those rows. When several contacts share
        // an email, the last row in cursor order is returned.
        String sql = "SELECT * FROM PLANT_CONTACT" +
                " WHERE ID_INSTALLER = " + ConstantsGlobal.userId +
                " AND PLCN_EMAIL = ?";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery(sql, new String[]{String.valueOf(mail)});

        PlantContact item = null;
        if (res != null) {
            while (res.moveToNext()) {
                try {
                    item = new PlantContact();
                    item.setPLCN_IdLocal(res.getLong(res.getColumnIndex("PLCN_ID")));
                    item.setPLCN_Id(res.getLong(res.getColumnIndex("PLCN_ID_SERVER")));
                    item.setPLCN_NameProp(res.getString(res.getColumnIndex("PLCN_NAME")));
                    item.setPLCN_Phone(res.getString(res.getColumnIndex("PLCN_PHONE")));
                    item.setPLCN_Mail(res.getString(res.getColumnIndex("PLCN_EMAIL")));
                    item.setSync(res.getInt(res.getColumnIndex("IS_SAVED")));
                } catch (Exception eEx) {
                    logger.addRecordToLog(new Date().toString() + " - ERROR GETROWTOUPDATE , " + eEx.toString());
                    return null;
                }
            }
        }
        return item;
    }

    public PlantContact getContattoByIdServer(long idServer) {

        // Matches on the server id within the current installer. If several local rows carry the
        // same server id, the last one read is returned.
        String sql = "SELECT * FROM PLANT_CONTACT" +
                " WHERE ID_INSTALLER = " + ConstantsGlobal.userId +
                " AND PLCN_ID_SERVER = " + idServer;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery(sql, null);

        PlantContact item = null;
        if (res != null) {
            while (res.moveToNext()) {
                try {
                    item = new PlantContact();
                    item.setPLCN_IdLocal(res.getLong(res.getColumnIndex("PLCN_ID")));
                    item.setPLCN_Id(res.getLong(res.getColumnIndex("PLCN_ID_SERVER")));
                    item.setPLCN_NameProp(res.getString(res.getColumnIndex("PLCN_NAME")));
                    item.setPLCN_Phone(res.getString(res.getColumnIndex("PLCN_PHONE")));
                    item.setPLCN_Mail(res.getString(res.getColumnIndex("PLCN_EMAIL")));
                    item.setSync(res.getInt(res.getColumnIndex("IS_SAVED")));
                } catch (Exception eEx) {
                    logger.addRecordToLog(new Date().toString() + " - ERROR GETROWTOUPDATE , " + eEx.toString());
                    return null;
                }
            }
        }
        return item;
    }

    /**
     * Marks the contact as synced and records the server id the server assigned. It returns true
     * even when the update throws, so callers cannot detect a failure from the return value.
     */
    public boolean setCustomerSync(long idLocal, long idServer) {
        try {
            String sql = "UPDATE PLANT_CONTACT SET " +
                    " IS_SAVED = 1, " +
                    " PLCN_ID_SERVER = " + idServer +
                    " WHERE PLCN_ID = " + idLocal;

            SQLiteDatabase db = this.getReadableDatabase();
            db.execSQL(sql);
        } catch (Exception eEx) {
        }
        return true;
    }


    /**
     * A leading "MG" is stripped before the lookup, so "MG1234" searches installations with
     * PLIN_SERIAL "1234". The installer is taken from idInstall, not from ConstantsGlobal.userId.
     * When the serial belongs to several plants of different contacts, the last contact read is
     * returned.
     */
    public PlantContact getContactByHubSerial(String serial, long idInstall) {

        if (serial == null)
            return null;

        if (serial.startsWith("MG"))
            serial = serial.substring(2);

        String sql = "SELECT * " +
                "FROM PLANT_CONTACT " +
                "WHERE PLCN_ID IN (" +
                "SELECT PLCN_ID FROM PLANT " +
                "INNER JOIN INSTALLATION ON PLANT.PLAN_ID = INSTALLATION.PLAN_ID " +
                " WHERE PLIN_SERIAL = ?) AND ID_INSTALLER = " + idInstall;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery(sql, new String[]{serial});

        PlantContact item = null;
        if (res != null) {
            while (res.moveToNext()) {
                try {
                    item = new PlantContact();
                    item.setPLCN_IdLocal(res.getLong(res.getColumnIndex("PLCN_ID")));
                    item.setPLCN_Id(res.getLong(res.getColumnIndex("PLCN_ID_SERVER")));
                    item.setPLCN_NameProp(res.getString(res.getColumnIndex("PLCN_NAME")));
                    item.setPLCN_Phone(res.getString(res.getColumnIndex("PLCN_PHONE")));
                    item.setPLCN_Mail(res.getString(res.getColumnIndex("PLCN_EMAIL")));
                    item.setSync(res.getInt(res.getColumnIndex("IS_SAVED")));
                } catch (Exception eEx) {
                    logger.addRecordToLog(new Date().toString() + " - ERROR GETROW , " + eEx.toString());
                    res.close();
                    return null;
                }
            }
            res.close();
        }

        return item;
    }


    /***************************** Plant ****************************************/

    public long savePlant(Plant item, int isSaved) {
        // PLCN_ID is filled from the item's local contact id, so the contact must already have
        // been stored with saveCustomer and given a local id. Returns the new PLAN_ID, or -1 if
        // the insert throws.
        long returnedID = -1;
        try {
            String sqlMap = "INSERT INTO PLANT ( PLAN_ID_SERVER, PLCN_ID,  PLAN_NAME, PLAN_ADDRESS, PLAN_COORDS, IS_SAVED, ID_INSTALLER) " +
                    "VALUES(?,?, ?, ?, ?, ? , ?)";
            Object[] args = new Object[]{
                    item.getPLAN_Id(),
                    item.getPLAN_PLCN_IdLocal(),
                    String.valueOf(item.getPLAN_Name()),
                    String.valueOf(item.getPLAN_Address()),
                    String.valueOf(item.getPLAN_Coords()),
                    isSaved,
                    ConstantsGlobal.userId
            };
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL(sqlMap, args);
            returnedID = this.getLastId(db);
        } catch (Exception eEx) {
        }

        return returnedID;
    }

    /**
     * Matches on PLAN_ID_SERVER, so every local plant carrying that server id is updated. The
     * parent contact (PLCN_ID) and the server id itself stay as they are.
     */
    public boolean updatePlant(Plant item, int isSaved, long serverId) {
        try {
            String sqlMap = "UPDATE PLANT SET " +
                    " PLAN_NAME =  ?, " +
                    " PLAN_ADDRESS = ?, " +
                    " PLAN_COORDS = ?, " +
                    " IS_SAVED = ? " +
                    " WHERE PLAN_ID_SERVER = ?";
            Object[] args = new Object[]{
                    String.valueOf(item.getPLAN_Name()),
                    String.valueOf(item.getPLAN_Address()),
                    String.valueOf(item.getPLAN_Coords()),
                    isSaved,
                    serverId
            };
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL(sqlMap, args);
        } catch (Exception eEx) {
            return false;
        }
        return true;
    }

    /**
     * Matches on the local PLAN_ID and copies the server id and sync flag from the item. getSync()
     * must return 0 or 1, or the CHECK constraint rejects the update and false is returned.
     */
    public boolean updatePlant(Plant item) {
        try {
            String sqlMap = "UPDATE PLANT SET " +
                    " PLAN_NAME =  ?, " +
                    " PLAN_ID_SERVER = ?, " +
                    " IS_SAVED = ? " +
                    " WHERE PLAN_ID = ?";
            Object[] args = new Object[]{
                    String.valueOf(item.getPLAN_Name()),
                    item.getPLAN_Id(),
                    item.getSync(),
                    item.getPLAN_IdLocal()
            };
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL(sqlMap, args);
        } catch (Exception eEx) {
            return false;
        }
        return true;
    }

    /**
     * Reads only the PLANT table, so the contact's server id (PLAN_PLCN_Id) is not filled in,
     * unlike in getPlantByIdCustomer.
     */
    public Plant getPlant(long idLocal) {
        String sql = "SELECT * from PLANT WHERE PLAN_ID = " + idLocal;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery(sql, null);

        Plant item = null;
        if (res != null) {
            while (res.moveToNext()) {
                try {
                    item = new Plant();
                    item.setPLAN_IdLocal(res.getLong(res.getColumnIndex("PLAN_ID")));
                    item.setPLAN_Id(res.getLong(res.getColumnIndex("PLAN_ID_SERVER")));
                    item.setPLAN_PLCN_IdLocal(res.getLong(res.getColumnIndex("PLCN_ID")));
                    item.setPLAN_Name(res.getString(res.getColumnIndex("PLAN_NAME")));
                    item.setPLAN_Address(res.getString(res.getColumnIndex("PLAN_ADDRESS")));
                    item.setPLAN_Coords(res.getString(res.getColumnIndex("PLAN_COORDS")));
                    item.setPLAN_ITAN_Id(res.getLong(res.getColumnIndex("ID_INSTALLER")));
                    item.setSync(res.getInt(res.getColumnIndex("IS_SAVED")));
                } catch (Exception eEx) {
                    logger.addRecordToLog(new Date().toString() + " - ERROR GETROWTOUPDATE , " + eEx.toString());
                    return null;
                }
            }
        }

        return item;
    }

    /**
     * Removes the plant's installations first, then the plant, as two separate statements. If the
     * second statement fails, the installations are already gone and false is returned.
     */
    public boolean deletePlant(long idLocal) {
        try {
            String sqlMap = "DELETE FROM INSTALLATION " +
                    " WHERE PLAN_ID = " + idLocal;
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL(sqlMap);

            sqlMap = "DELETE FROM PLANT WHERE PLAN_ID = " + idLocal;
            db.execSQL(sqlMap);
        } catch (Exception eEx) {
            return false;
        }
        return true;
    }


    /**
     * No installer filter is applied. When several local rows share the server id, the last one
     * read is returned.
     */
    public Plant getPlantByIdServer(long idPlant) {
        String sql = "SELECT * from PLANT WHERE PLAN_ID_SERVER = " + idPlant;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery(sql, null);

        Plant item = null;
        if (res != null) {
            while (res.moveToNext()) {
                try {
                    item = new Plant();
                    item.setPLAN_IdLocal(res.getLong(res.getColumnIndex("PLAN_ID")));
                    item.setPLAN_Id(res.getLong(res.getColumnIndex("PLAN_ID_SERVER")));
                    item.setPLAN_PLCN_IdLocal(res.getLong(res.getColumnIndex("PLCN_ID")));
                    item.setPLAN_Name(res.getString(res.getColumnIndex("PLAN_NAME")));
                    item.setPLAN_Address(res.getString(res.getColumnIndex("PLAN_ADDRESS")));
                    item.setPLAN_Coords(res.getString(res.getColumnIndex("PLAN_COORDS")));
                    item.setPLAN_ITAN_Id(res.getLong(res.getColumnIndex("ID_INSTALLER")));
                    item.setSync(res.getInt(res.getColumnIndex("IS_SAVED")));
                } catch (Exception eEx) {
                    logger.addRecordToLog(new Date().toString() + " - ERROR GETROWTOUPDATE , " + eEx.toString());
                    return null;
                }
            }
        }

        return item;
    }

    /**
     * The INNER JOIN adds the owning contact's server id, and it drops plants whose contact row no
     * longer exists. A row that fails to map makes the call return null.
     */
    public List<Plant> getPlantByIdCustomer(long idCustomer) {
        String sql = "SELECT A.*, B.PLCN_ID_SERVER from PLANT AS A" +
                " INNER JOIN PLANT_CONTACT AS B ON A.PLCN_ID = B.PLCN_ID" +
                " WHERE A.PLCN_ID = " + idCustomer;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery(sql, null);

        List<Plant> lst = new ArrayList<Plant>();
        if (res != null) {
            while (res.moveToNext()) {
                try {
                    Plant item = new Plant();
                    item.setPLAN_IdLocal(res.getLong(res.getColumnIndex("PLAN_ID")));
                    item.setPLAN_Id(res.getLong(res.getColumnIndex("PLAN_ID_SERVER")));
                    item.setPLAN_PLCN_Id(res.getLong(res.getColumnIndex("PLCN_ID_SERVER")));
                    item.setPLAN_PLCN_IdLocal(res.getLong(res.getColumnIndex("PLCN_ID")));
                    item.setPLAN_Name(res.getString(res.getColumnIndex("PLAN_NAME")));
                    item.setPLAN_Address(res.getString(res.getColumnIndex("PLAN_ADDRESS")));
                    item.setPLAN_Coords(res.getString(res.getColumnIndex("PLAN_COORDS")));
                    item.setPLAN_ITAN_Id(res.getLong(res.getColumnIndex("ID_INSTALLER")));
                    item.setSync(res.getInt(res.getColumnIndex("IS_SAVED")));
                    lst.add(item);
                } catch (Exception eEx) {
                    logger.addRecordToLog(new Date().toString() + " - ERROR GETROWTOUPDATE , " + eEx.toString());
                    return null;
                }
            }
        }

        return lst;
    }

    /**
     * Selects plants with IS_SAVED = 0 across all installers. The contact's PLCN_ID_SERVER is read
     * as stored, whether or not the contact has been synced itself.
     */
    public List<Plant> getUnsyncPlant() {
        String sql = "SELECT A.*, B.PLCN_ID_SERVER from PLANT AS A" +
                " INNER JOIN PLANT_CONTACT AS B ON A.PLCN_ID = B.PLCN_ID" +
                " WHERE A.IS_SAVED = 0 ";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery(sql, null);

        List<Plant> lst = new ArrayList<Plant>();
        if (res != null) {
            while (res.moveToNext()) {
                try {
                    Plant item = new Plant();
                    item.setPLAN_IdLocal(res.getLong(res.getColumnIndex("PLAN_ID")));
                    item.setPLAN_Id(res.getLong(res.getColumnIndex("PLAN_ID_SERVER")));
                    item.setPLAN_PLCN_Id(res.getLong(res.getColumnIndex("PLCN_ID_SERVER")));
                    item.setPLAN_PLCN_IdLocal(res.getLong(res.getColumnIndex("PLCN_ID")));
                    item.setPLAN_Name(res.getString(res.getColumnIndex("PLAN_NAME")));
                    item.setPLAN_Address(res.getString(res.getColumnIndex("PLAN_ADDRESS")));
                    item.setPLAN_Coords(res.getString(res.getColumnIndex("PLAN_COORDS")));
                    item.setPLAN_ITAN_Id(res.getLong(res.getColumnIndex("ID_INSTALLER")));
                    item.setSync(res.getInt(res.getColumnIndex("IS_SAVED")));
                    lst.add(item);
                } catch (Exception eEx) {
                    logger.addRecordToLog(new Date().toString() + " - ERROR GETROWTOUPDATE , " + eEx.toString());
                    return null;
                }
            }
        }

        return lst;
    }

    /**
     * Same mapping as getUnsyncPlant, but for plants already flagged as synced (IS_SAVED = 1).
     */
    public List<Plant> getSyncPlant() {
        String sql = "SELECT A.*, B.PLCN_ID_SERVER from PLANT AS A" +
                " INNER JOIN PLANT_CONTACT AS B ON A.PLCN_ID = B.PLCN_ID" +
                " WHERE A.IS_SAVED = 1";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery(sql, null);

        List<Plant> lst = new ArrayList<Plant>();
        if (res != null) {
            while (res.moveToNext()) {
                try {
                    Plant item = new Plant();
                    item.setPLAN_IdLocal(res.getLong(res.getColumnIndex("PLAN_ID")));
                    item.setPLAN_Id(res.getLong(res.getColumnIndex("PLAN_ID_SERVER")));
                    item.setPLAN_PLCN_Id(res.getLong(res.getColumnIndex("PLCN_ID_SERVER")));
                    item.setPLAN_PLCN_IdLocal(res.getLong(res.getColumnIndex("PLCN_ID")));
                    item.setPLAN_Name(res.getString(res.getColumnIndex("PLAN_NAME")));
                    item.setPLAN_Address(res.getString(res.getColumnIndex("PLAN_ADDRESS")));
                    item.setPLAN_Coords(res.getString(res.getColumnIndex("PLAN_COORDS")));
                    item.setPLAN_ITAN_Id(res.getLong(res.getColumnIndex("ID_INSTALLER")));
                    item.setSync(res.getInt(res.getColumnIndex("IS_SAVED")));
                    lst.add(item);
                } catch (Exception eEx) {
                    logger.addRecordToLog(new Date().toString() + " - ERROR GETROWTOUPDATE , " + eEx.toString());
                    return null;
                }
            }
        }

        return lst;
    }

    /**
     * The first SELECT yields one header row per plant, with PLIN_ID -1 and empty installation
     * fields. The second yields one row per matching installation. With idProduct -1 every
     * installation type passes; with idProduct 2 only types 2 and 3 pass. Sorting by PLAN_ID and
     * then PLIN_ID puts each plant's -1 header before its installations. UNION pairs columns by
     * position, so both SELECTs must keep the same column list.
     */
    public List<PlantWithInst> getPlantByIdCustomerWithInst(long idCustomer, long idProduct) {
        String sql = String.format("SELECT A.*, B.PLCN_ID_SERVER, -1 AS PLIN_ID, '' AS PLIN_NAME, '' AS PLIN_SERIAL , -1 AS PLIN_ID_SERVER, -1 AS PLIN_ID_TYPE from PLANT AS A" +
                " INNER JOIN PLANT_CONTACT AS B ON A.PLCN_ID = B.PLCN_ID" +
                " WHERE A.PLCN_ID = %s " +
                " UNION " +
                " SELECT A.*, B.PLCN_ID_SERVER, C.PLIN_ID, C.PLIN_NAME, C.PLIN_SERIAL, C.PLIN_ID_SERVER, PLIN_ID_TYPE from PLANT AS A" +
                " INNER JOIN PLANT_CONTACT AS B ON A.PLCN_ID = B.PLCN_ID" +
                " INNER JOIN INSTALLATION AS C ON A.PLAN_ID = C.PLAN_ID" +
                " WHERE A.PLCN_ID = %s AND (%s = -1 OR C.PLIN_ID_TYPE = %s OR C.PLIN_ID_TYPE = 3) "+
                " ORDER BY PLAN_ID, PLIN_ID", idCustomer, idCustomer, idProduct, idProduct);

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery(sql, null);

        List<PlantWithInst> lst = new ArrayList<PlantWithInst>();
        if (res != null) {
            while (res.moveToNext()) {
                try {
                    PlantWithInst item = new PlantWithInst();
                    item.setPLAN_IdLocal(res.getLong(res.getColumnIndex("PLAN_ID")));
                    item.setPLAN_Id(res.getLong(res.getColumnIndex("PLAN_ID_SERVER")));
                    item.setPLAN_PLCN_Id(res.getLong(res.getColumnIndex("PLCN_ID_SERVER")));
                    item.setPLAN_PLCN_IdLocal(res.getLong(res.getColumnIndex("PLCN_ID")));
                    item.setPLAN_Name(res.getString(res.getColumnIndex("PLAN_NAME")));
                    item.setPLAN_Address(res.getString(res.getColumnIndex("PLAN_ADDRESS")));
                    item.setPLAN_Coords(res.getString(res.getColumnIndex("PLAN_COORDS")));
                    item.setPLAN_ITAN_Id(res.getLong(res.getColumnIndex("ID_INSTALLER")));

                    // On a header row these are the placeholder values, so PLIN_IdLocal is -1 and
                    // the name and serial are empty.
                    item.setPLIN_IdLocal(res.getLong(res.getColumnIndex("PLIN_ID")));
                    item.setPLIN_Id(res.getLong(res.getColumnIndex("PLIN_ID_SERVER")));
                    item.setPLIN_Serial(res.getString(res.getColumnIndex("PLIN_SERIAL")));
                    item.setPLIN_Name(res.getString(res.getColumnIndex("PLIN_NAME")));
                    item.setPLIN_PLIT_Id(res.getLong(res.getColumnIndex("PLIN_ID_TYPE")));
                    lst.add(item);
                } catch (Exception eEx) {
                    logger.addRecordToLog(new Date().toString() + " - ERROR GETROWTOUPDATE , " + eEx.toString());
                    res.close();
                    return null;
                }
            }
            res.close();
        }

        return lst;
    }


    /***************************** Installation ****************************************/

    public long savePlantInst(PlantInstallation item, int isSaved) {
        // PLAN_ID is taken from the item's local plant id, so the plant must already be stored
        // with savePlant. Returns the new PLIN_ID, or -1 if the insert throws.
        long returnedID = -1;
        try {
            String sqlMap = "INSERT INTO INSTALLATION ( PLIN_ID_SERVER, PLIN_ID_TYPE, PLIN_NAME, PLIN_SERIAL, PLAN_ID, IS_SAVED) " +
                    " VALUES(?, ?, ?, ?, ?, ?)";
            Object[] args = new Object[]{
                    item.getPLIN_Id(),
                    item.getPLIN_PLIT_Id(),
                    String.valueOf(item.getPLIN_Name()),
                    String.valueOf(item.getPLIN_Serial()),
                    item.getPLIN_PLAN_IdLocal(),
                    isSaved
            };
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL(sqlMap, args);

            returnedID = this.getLastId(db);
        } catch (Exception eEx) {
        }

        return returnedID;
    }

    /**
     * Reads only the INSTALLATION table, so the plant's server id (PLIN_PLAN_Id) is not filled in,
     * unlike in getPlantInstByIdPlant.
     */
    public PlantInstallation getPlantInst(long idLocal) {
        String sql = "SELECT * from INSTALLATION WHERE PLIN_ID = " + idLocal;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery(sql, null);

        PlantInstallation item = null;
        if (res != null) {
            while (res.moveToNext()) {
                try {
                    item = new PlantInstallation();
                    item.setPLIN_IdLocal(res.getLong(res.getColumnIndex("PLIN_ID")));
                    item.setPLIN_Id(res.getLong(res.getColumnIndex("PLIN_ID_SERVER")));
                    item.setPLIN_PLIT_Id(res.getLong(res.getColumnIndex("PLIN_ID_TYPE")));
                    item.setPLIN_PLAN_IdLocal(res.getLong(res.getColumnIndex("PLAN_ID")));
                    item.setPLIN_Name(res.getString(res.getColumnIndex("PLIN_NAME")));
                    item.setPLIN_Serial(res.getString(res.getColumnIndex("PLIN_SERIAL")));
                    item.setSync(res.getInt(res.getColumnIndex("IS_SAVED")));
                } catch (Exception eEx) {
                    logger.addRecordToLog(new Date().toString() + " - ERROR GETROWTOUPDATE , " + eEx.toString());
                    return null;
                }
            }
        }

        return item;
    }


    /**
     * Removes a single installation by its local id. It returns true even when no row matched.
     */
    public boolean deletePlantInst(long idLocal) {
        try {
            String sqlMap = "DELETE FROM INSTALLATION " +
                    " WHERE PLIN_ID = " + idLocal;
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL(sqlMap);
        } catch (Exception eEx) {
            return false;
        }
        return true;
    }

    /**
     * No installer or plant filter is applied. When several rows share the server id, the last one
     * read is returned.
     */
    public PlantInstallation getPlantInstByIdServer(long idInst) {
        String sql = "SELECT * from INSTALLATION WHERE PLIN_ID_SERVER = " + idInst;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery(sql, null);

        PlantInstallation item = null;
        if (res != null) {
            while (res.moveToNext()) {
                try {
                    item = new PlantInstallation();
                    item.setPLIN_IdLocal(res.getLong(res.getColumnIndex("PLIN_ID")));
                    item.setPLIN_Id(res.getLong(res.getColumnIndex("PLIN_ID_SERVER")));
                    item.setPLIN_PLIT_Id(res.getLong(res.getColumnIndex("PLIN_ID_TYPE")));
                    item.setPLIN_PLAN_IdLocal(res.getLong(res.getColumnIndex("PLAN_ID")));
                    item.setPLIN_Name(res.getString(res.getColumnIndex("PLIN_NAME")));
                    item.setPLIN_Serial(res.getString(res.getColumnIndex("PLIN_SERIAL")));
                    item.setSync(res.getInt(res.getColumnIndex("IS_SAVED")));
                } catch (Exception eEx) {
                    logger.addRecordToLog(new Date().toString() + " - ERROR GETROWTOUPDATE , " + eEx.toString());
                    return null;
                }
            }
        }

        return item;
    }

    /**
     * Matches on PLIN_ID_SERVER and updates name, serial, type and flag. The parent plant
     * (PLAN_ID) is not changed.
     */
    public boolean updatePlantInst(PlantInstallation item, int isSaved, long serverId) {
        try {
            String sqlMap = "UPDATE INSTALLATION SET " +
                    " PLIN_NAME =  ?," +
                    " PLIN_SERIAL = ?, " +
                    " PLIN_ID_TYPE = ?," +
                    " IS_SAVED = ?" +
                    " WHERE PLIN_ID_SERVER = ?";
            Object[] args = new Object[]{
                    String.valueOf(item.getPLIN_Name()),
                    String.valueOf(item.getPLIN_Serial()),
                    item.getPLIN_PLIT_Id(),
                    isSaved,
                    serverId
            };
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL(sqlMap, args);
        } catch (Exception eEx) {
            return false;
        }
        return true;
    }

    /**
     * Matches on the local PLIN_ID and copies the server id and flag from the item. getSync() must
     * be 0 or 1 to pass the CHECK constraint.
     */
    public boolean updatePlantInst(PlantInstallation item) {
        try {
            String sqlMap = "UPDATE INSTALLATION SET " +
                    " PLIN_NAME =  ?," +
                    " PLIN_SERIAL = ?, " +
                    " PLIN_ID_SERVER = ?," +
                    " PLIN_ID_TYPE = ?," +
                    " IS_SAVED = ? " +
                    " WHERE PLIN_ID = ?";

            Object[] args = new Object[]{
                    String.valueOf(item.getPLIN_Name()),
                    String.valueOf(item.getPLIN_Serial()),
                    item.getPLIN_Id(),
                    item.getPLIN_PLIT_Id(),
                    item.getSync(),
                    item.getPLIN_IdLocal()
            };
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL(sqlMap, args);
        } catch (Exception eEx) {
            return false;
        }
        return true;
    }

    /**
     * idPlant is the local PLAN_ID. The join adds the plant's server id to each installation.
     */
    public List<PlantInstallation> getPlantInstByIdPlant(long idPlant) {
        String sql = "SELECT A.*, B.PLAN_ID_SERVER from INSTALLATION AS A" +
                " INNER JOIN PLANT AS  B ON A.PLAN_ID = B.PLAN_ID" +
                " WHERE A.PLAN_ID = " + idPlant;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery(sql, null);

        List<PlantInstallation> lst = new ArrayList<PlantInstallation>();
        if (res != null) {
            while (res.moveToNext()) {
                try {
                    PlantInstallation item = new PlantInstallation();
                    item.setPLIN_IdLocal(res.getLong(res.getColumnIndex("PLIN_ID")));
                    item.setPLIN_Id(res.getLong(res.getColumnIndex("PLIN_ID_SERVER")));
                    item.setPLIN_PLIT_Id(res.getLong(res.getColumnIndex("PLIN_ID_TYPE")));
                    item.setPLIN_PLAN_Id(res.getLong(res.getColumnIndex("PLAN_ID_SERVER")));
                    item.setPLIN_PLAN_IdLocal(res.getLong(res.getColumnIndex("PLAN_ID")));
                    item.setPLIN_Name(res.getString(res.getColumnIndex("PLIN_NAME")));
                    item.setPLIN_Serial(res.getString(res.getColumnIndex("PLIN_SERIAL")));
                    item.setSync(res.getInt(res.getColumnIndex("IS_SAVED")));
                    lst.add(item);
                } catch (Exception eEx) {
                    logger.addRecordToLog(new Date().toString() + " - ERROR GETROWTOUPDATE , " + eEx.toString());
                    return null;
                }
            }
        }
        return lst;
    }

    /**
     * Selects unsynced installations across all plants. The INNER JOIN omits installations whose
     * plant row no longer exists.
     */
    public List<PlantInstallation> getPlantInstUnsyc() {
        String sql = "SELECT A.*, B.PLAN_ID_SERVER from INSTALLATION AS A" +
                " INNER JOIN PLANT AS  B ON A.PLAN_ID = B.PLAN_ID" +
                " WHERE A.IS_SAVED = 0";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery(sql, null);

        List<PlantInstallation> lst = new ArrayList<PlantInstallation>();
        if (res != null) {
            while (res.moveToNext()) {
                try {
                    PlantInstallation item = new PlantInstallation();
                    item.setPLIN_IdLocal(res.getLong(res.getColumnIndex("PLIN_ID")));
                    item.setPLIN_Id(res.getLong(res.getColumnIndex("PLIN_ID_SERVER")));
                    item.setPLIN_PLIT_Id(res.getLong(res.getColumnIndex("PLIN_ID_TYPE")));
                    item.setPLIN_PLAN_Id(res.getLong(res.getColumnIndex("PLAN_ID_SERVER")));
                    item.setPLIN_PLAN_IdLocal(res.getLong(res.getColumnIndex("PLAN_ID")));
                    item.setPLIN_Name(res.getString(res.getColumnIndex("PLIN_NAME")));
                    item.setPLIN_Serial(res.getString(res.getColumnIndex("PLIN_SERIAL")));
                    item.setSync(res.getInt(res.getColumnIndex("IS_SAVED")));
                    lst.add(item);
                } catch (Exception eEx) {
                    logger.addRecordToLog(new Date().toString() + " - ERROR GETROWTOUPDATE , " + eEx.toString());
                    return null;
                }
            }
        }
        return lst;
    }

    /**
     * Same mapping as getPlantInstUnsyc, but for installations flagged as synced.
     */
    public List<PlantInstallation> getPlantInstSyc() {
        String sql = "SELECT A.*, B.PLAN_ID_SERVER from INSTALLATION AS A" +
                " INNER JOIN PLANT AS  B ON A.PLAN_ID = B.PLAN_ID" +
                " WHERE A.IS_SAVED = 1";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery(sql, null);

        List<PlantInstallation> lst = new ArrayList<PlantInstallation>();
        if (res != null) {
            while (res.moveToNext()) {
                try {
                    PlantInstallation item = new PlantInstallation();
                    item.setPLIN_IdLocal(res.getLong(res.getColumnIndex("PLIN_ID")));
                    item.setPLIN_Id(res.getLong(res.getColumnIndex("PLIN_ID_SERVER")));
                    item.setPLIN_PLIT_Id(res.getLong(res.getColumnIndex("PLIN_ID_TYPE")));
                    item.setPLIN_PLAN_Id(res.getLong(res.getColumnIndex("PLAN_ID_SERVER")));
                    item.setPLIN_PLAN_IdLocal(res.getLong(res.getColumnIndex("PLAN_ID")));
                    item.setPLIN_Name(res.getString(res.getColumnIndex("PLIN_NAME")));
                    item.setPLIN_Serial(res.getString(res.getColumnIndex("PLIN_SERIAL")));
                    item.setSync(res.getInt(res.getColumnIndex("IS_SAVED")));
                    lst.add(item);
                } catch (Exception eEx) {
                    logger.addRecordToLog(new Date().toString() + " - ERROR GETROWTOUPDATE , " + eEx.toString());
                    return null;
                }
            }
        }
        return lst;
    }

    /**
     * The serial is compared exactly, with no "MG" stripping as in getContactByHubSerial. The
     * installer filter is on the plant's ID_INSTALLER. A row that fails to map is logged and
     * skipped rather than ending the call. The method returns the object built from the last row
     * read, or null when nothing matches.
     */
    public PlantWithInst getPlantAndInstByHubSerial(String serial, long idInst) {
        PlantWithInst item = null;
        String sql = "SELECT A.*, B.PLCN_ID_SERVER, C.PLIN_ID, C.PLIN_NAME, C.PLIN_SERIAL, C.PLIN_ID_SERVER , PLIN_ID_TYPE from PLANT AS A" +
                " INNER JOIN PLANT_CONTACT AS B ON A.PLCN_ID = B.PLCN_ID" +
                " INNER JOIN INSTALLATION AS C ON A.PLAN_ID = C.PLAN_ID" +
                " WHERE C.PLIN_SERIAL = ? AND A.ID_INSTALLER = " + idInst;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery(sql, new String[]{String.valueOf(serial)});
        List<PlantWithInst> lst = new ArrayList<PlantWithInst>();
        if (res != null) {
            while (res.moveToNext()) {
                try {
                    item = new PlantWithInst();
                    item.setPLAN_IdLocal(res.getLong(res.getColumnIndex("PLAN_ID")));
                    item.setPLAN_Id(res.getLong(res.getColumnIndex("PLAN_ID_SERVER")));
                    item.setPLAN_PLCN_Id(res.getLong(res.getColumnIndex("PLCN_ID_SERVER")));
                    item.setPLAN_PLCN_IdLocal(res.getLong(res.getColumnIndex("PLCN_ID")));
                    item.setPLAN_Name(res.getString(res.getColumnIndex("PLAN_NAME")));
                    item.setPLAN_Address(res.getString(res.getColumnIndex("PLAN_ADDRESS")));
                    item.setPLAN_Coords(res.getString(res.getColumnIndex("PLAN_COORDS")));
                    item.setPLAN_ITAN_Id(res.getLong(res.getColumnIndex("ID_INSTALLER")));

                    item.setPLIN_IdLocal(res.getLong(res.getColumnIndex("PLIN_ID")));
                    item.setPLIN_Id(res.getLong(res.getColumnIndex("PLIN_ID_SERVER")));
                    item.setPLIN_Serial(res.getString(res.getColumnIndex("PLIN_SERIAL")));
                    item.setPLIN_Name(res.getString(res.getColumnIndex("PLIN_NAME")));
                    item.setPLIN_PLIT_Id(res.getLong(res.getColumnIndex("PLIN_ID_TYPE")));

                    lst.add(item);
                } catch (Exception eEx) {
                    logger.addRecordToLog(new Date().toString() + " - ERROR GETROWTOUPDATE , " + eEx.toString());
                }
            }
            res.close();
        }

        return item;
    }

    /**
     * Stamps the operation date with the device's local time, formatted as year-month-day, the
     * letter T, then hour:minute:second with no zone. It also writes that date back into op, so
     * the caller sees it. The single insert runs inside a transaction. When insert reports -1, the
     * transaction ends without being marked successful, so it is rolled back and false is
     * returned.
     */
    public boolean saveLogs(LogsObj op) {
        SQLiteDatabase database = this.getWritableDatabase();
        database.beginTransaction();
        ContentValues Values = new ContentValues();

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        String currentDateandTime = sdf.format(new Date());

        op.setOperationDate(currentDateandTime);

        try {
            Values.put("SerialHub", op.getSerial());
            Values.put("state", op.getState());
            Values.put("type", op.getType());
            Values.put("fWVer", op.getFirmware());
            Values.put("nameHub", op.getHubName());
            Values.put("timeZone", op.getTimeZone());
            Values.put("operationDate", op.getOperationDate());
            // The getTypeLog value goes into the typehub column. getLogFIFO reads it back from the
            // same column into setTypeLog.
            Values.put("typehub", op.getTypeLog());
            if (database.insert(CONTACTS_TABLE_NAME_OPERATION_LOG, null, Values) == -1) {
                database.endTransaction();
                return false;
            }
        } catch (Exception ex) {
            return false;
        }

        database.setTransactionSuccessful();
        database.endTransaction();

        return true;
    }

    /**
     * The lowest id is the oldest queued record, because AUTOINCREMENT ids only grow. The record
     * stays in the table until deleteLogFromId removes it, so repeated calls return the same
     * record. Returns null when the table is empty or the read fails.
     */
    public LogsObj getLogFIFO() {
        LogsObj lObj = null;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = null;
        try {
            String sql;
            sql = "SELECT * FROM " + CONTACTS_TABLE_NAME_OPERATION_LOG + " order by id limit 1";
            res = db.rawQuery(sql, null);
            if (res == null)
                return null;
            if (!res.moveToNext()) {
                res.close();
                return null;
            }
        } catch (Exception eEx) {
            Log.d("beninca", eEx.toString());
            if (res != null)
                res.close();
            return null;
        }

        try {
            lObj = new LogsObj();
            // The id is read as a string so it can be passed straight to deleteLogFromId.
            lObj.setId(res.getString(res.getColumnIndex("id")));
            lObj.setSerial(res.getString(res.getColumnIndex("SerialHub")));
            lObj.setState(res.getInt(res.getColumnIndex("state")));
            lObj.setType(res.getInt(res.getColumnIndex("type")));
            lObj.setFirmware(res.getString(res.getColumnIndex("fWVer")));
            lObj.setHubName(res.getString(res.getColumnIndex("nameHub")));
            lObj.setTimeZone(res.getString(res.getColumnIndex("timeZone")));
            lObj.setOperationDate(res.getString(res.getColumnIndex("operationDate")));
            lObj.setTypeLog(res.getInt(res.getColumnIndex("typehub")));
        } catch (Exception eEx) {
            if (ConstantsGlobal._LOG)
                Log.d("beninca", eEx.toString());
            return null;
        } finally {
            // This runs on both the success path and the mapping-error path, so the cursor opened
            // above is always closed once a row was found.
            res.close();
        }
        return lObj;
    }

    /**
     * The text id is bound as a parameter and compared against the INTEGER column; SQLite converts
     * it to a number, so "5" matches id 5. An id with no match deletes nothing and raises no
     * error. Closing the helper's connection afterwards means the next getReadableDatabase or
     * getWritableDatabase call reopens it.
     */
    public void deleteLogFromId(String id) {
        SQLiteDatabase db = null;
        try {
            db = this.getWritableDatabase();
            db.delete(CONTACTS_TABLE_NAME_OPERATION_LOG, "id = ?", new String[]{id});
        } catch (Exception eEx) {
            Log.d("beninca", eEx.toString());
        } finally {
            if (db != null)
                db.close();
        }
    }

}
