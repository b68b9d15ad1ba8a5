/*
 * Builds a fixed table of 25 time zones and returns it wrapped in a ResultTimeZones. Each entry
 * pairs a label that starts with its UTC or GMT offset with an id string. The table is written out
 * in code. The static field keeps the most recent result, but it is reset at the start of each
 * call, so every call builds a new array and wrapper.
 */
package it.gread.installer.mybeninca.Utils;

import it.gread.installer.mybeninca.Pojo.ResultTimeZones;
import it.gread.installer.mybeninca.Pojo.TimeZoneResponse;
import it.gread.installer.shell.Database.SqliteDelegate;

public class TimeZoneCollections {

    /**
     * Holds the object returned by the latest call and is overwritten on each call.
     */
    private static  ResultTimeZones timezones;
    /**
     * The private constructor leaves the static getTimezones as the only way in.
     */
    private TimeZoneCollections(){}

    public static ResultTimeZones getTimezones(SqliteDelegate
            sqd) {

    // Clearing the field first makes the null check below always true, so each call rebuilds the
    // list and returns a new ResultTimeZones instead of a shared one.
    timezones = null;
    if(timezones==null) {
        // The size must equal the number of entries filled in below, indices 0 to 24. An extra
        // entry without a larger array throws ArrayIndexOutOfBoundsException, and a missing one
        // leaves a null slot.
        TimeZoneResponse[] resp = new TimeZoneResponse[25];

        // A new TimeZoneResponse is made for every slot; reusing one object would leave all slots
        // pointing at the last values set.
        TimeZoneResponse t = new TimeZoneResponse();
        // Entries run in order of offset, one per whole hour, from -12:00 at index 0 to +12:00 at
        // index 24, with zero offset at index 12.
        t.setDisplayName("(UTC-12:00) Line West");
        t.setId("Dateline Standard Time");
        resp[0] = t;

        t = new TimeZoneResponse();
        t.setDisplayName("(UTC-11:00) Universal Time-11");
        t.setId("UTC-11");
        resp[1] = t;

        t = new TimeZoneResponse();
        t.setDisplayName("(UTC-10:00) Hawaii");
        t.setId("Hawaiian Standard Time");
        resp[2] = t;

        t = new TimeZoneResponse();
        t.setDisplayName("(GMT-09:00) Alaska");
        t.setId("Alaskan Standard Time");
        resp[3] = t;

        t = new TimeZoneResponse();
        t.setDisplayName("(GMT-08:00) Pacific Time");
        t.setId("Pacific Standard Time");
        resp[4] = t;

        t = new TimeZoneResponse();
        t.setDisplayName("(GMT-07:00) Arizona");
        t.setId("U.S. Mountain Standard Time");
        resp[5] = t;

        t = new TimeZoneResponse();
        t.setDisplayName("(GMT-06:00) Central America");
        t.setId("Central America Standard Time");
        resp[6] = t;

        t = new TimeZoneResponse();
        t.setDisplayName("(GMT-05:00) Indiana (East)");
        t.setId("U.S. Eastern Standard Time");
        resp[7] = t;

        t = new TimeZoneResponse();
        t.setDisplayName("(GMT-04:00) Santiago");
        t.setId("Pacific S.A. Standard Time");
        resp[8] = t;

        t = new TimeZoneResponse();
        t.setDisplayName("(GMT-03:00) Brasilia");
        t.setId("E. South America Standard Time");
        resp[9] = t;

        t = new TimeZoneResponse();
        t.setDisplayName("(GMT-02:00) Mid-Atlantic");
        t.setId("Mid-Atlantic Standard Time");
        resp[10] = t;

        t = new TimeZoneResponse();
        t.setDisplayName("(GMT-01:00) Azores");
        t.setId("Azores Standard Time");
        resp[11] = t;

        t = new TimeZoneResponse();
        t.setDisplayName("(GMT) Greenwich Mean Time");
        t.setId("GMT Standard Time");
        resp[12] = t;

        t = new TimeZoneResponse();
        t.setDisplayName("(GMT+01:00) Amsterdam, Berlin, Bern, Rome");
        t.setId("W. Europe Standard Time");
        resp[13] = t;

        t = new TimeZoneResponse();
        t.setDisplayName("(GMT+02:00) Bucharest");
        t.setId("E. Europe Standard Time");
        resp[14] = t;

        t = new TimeZoneResponse();
        t.setDisplayName("(GMT+03:00) Nairobi");
        t.setId("E. Africa Standard Time");
        resp[15] = t;

        t = new TimeZoneResponse();
        t.setDisplayName("(GMT+04:00) Abu Dhabi, Muscat");
        t.setId("Arabian Standard Time");
        resp[16] = t;

        t = new TimeZoneResponse();
        t.setDisplayName("(GMT+05:00) Islamabad, Karachi, Tashkent");
        t.setId("West Asia Standard Time");
        resp[17] = t;

        t = new TimeZoneResponse();
        t.setDisplayName("(GMT+06:00) Astana, Dhaka");
        t.setId("Central Asia Standard Time");
        resp[18] = t;

        t = new TimeZoneResponse();
        t.setDisplayName("(GMT+07:00) Bangkok, Hanoi, Jakarta");
        t.setId("S.E. Asia Standard Time");
        resp[19] = t;

        t = new TimeZoneResponse();
        t.setDisplayName("(GMT+08:00) Taipei");
        t.setId("Taipei Standard Time");
        resp[20] = t;

        t = new TimeZoneResponse();
        t.setDisplayName("(GMT+09:00) Seoul");
        t.setId("Korea Standard Time");
        resp[21] = t;

        t = new TimeZoneResponse();
        t.setDisplayName("(GMT+10:00) Hobart");
        t.setId("Tasmania Standard Time");
        resp[22] = t;

        t = new TimeZoneResponse();
        t.setDisplayName("(GMT+11:00) Magadan, Solomon Islands");
        t.setId("Central Pacific Standard Time");
        resp[23] = t;

        t = new TimeZoneResponse();
        t.setDisplayName("(GMT+12:00) Auckland, Wellington");
        t.setId("New Zealand Standard Time");
        resp[24] = t;

      ResultTimeZones obj = new ResultTimeZones();
        obj.setTimeZones(resp);
        // Stored in the static field before being returned, so the field and the return value
        // refer to the same object.
        timezones = obj;
    }
    return timezones;


    }


}
