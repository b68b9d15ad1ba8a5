/*
 * Static helpers with no shared state: date arithmetic, merging a server list of customers, plants
 * and installations into the local SQLite store, checking whether a serial is numeric, country
 * lists from platform locale data, network and Wi-Fi checks, dp to pixel conversion, stream
 * reading, and a delimited list of hub serials in preferences. The sync routine is the only one
 * with a required order: it updates and inserts first and deletes afterwards.
 */
package it.gread.installer.mybeninca.Utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;

import it.gread.installer.mybeninca.Pojo.Plant;
import it.gread.installer.mybeninca.Pojo.PlantContact;
import it.gread.installer.mybeninca.Pojo.PlantInstallation;
import it.gread.installer.shell.Database.SqliteDelegate;
import it.gread.installer.shell.Utils.ConstantsGlobal;
import it.gread.installer.shell.Utils.SavePreferences;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class UtilFunctions {



    /**
     * The minutes are cast to int before Calendar.add, so values beyond the int range wrap;
     * negative values move the date back.
     */
    public static Date addMinutes(Date date, long minutes) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.MINUTE, (int)minutes);
        return calendar.getTime();
    }


    /**
     * Walks the server tree of customers, their plants and each plant's installations, and matches
     * each item to a local row through the equals of its class. A match copies the local id onto
     * the server object and updates the row; a miss inserts the item with sync flag 1 and stores
     * the new local id. Afterwards it deletes local synced rows that the server list no longer
     * holds.
     */
    public static void sync_rubrica_from_server(List<PlantContact> ple, SqliteDelegate sqliteDelegate){
        // Read before any inserts, so customers added in this call are never considered in the
        // delete pass below.
        List<PlantContact> rubrica = sqliteDelegate.getRubrica();
        List<Long> plidlist = new ArrayList<>();
        List<Long> plincidlist = new ArrayList<>();
        if (ple!=null) {
            for (int i = 0; i < ple.size(); i++) {
                int indexOf=-1;
                if(rubrica!=null)
                    indexOf = rubrica.indexOf(ple.get(i));


                if (indexOf >= 0) {
                    ple.get(i).setPLCN_IdLocal(rubrica.get(indexOf).getPLCN_IdLocal());
                    sqliteDelegate.updateCustomer(ple.get(i),1,ple.get(i).getPLCN_Id());
                }
                else{
                    long r = sqliteDelegate.saveCustomer(ple.get(i), 1);
                    // A failed insert (-1) skips the rest of this customer, including its plants,
                    // so none of their ids go into plidlist.
                    if(r==-1)continue;
                    ple.get(i).setPLCN_IdLocal(r);
                }
                if(ple.get(i).getPlants()!=null) {

                    List<Plant> plantLocal = null;

                    // Local plants are looked up only for a customer that already existed; a newly
                    // inserted customer has none to match.
                    if (indexOf >= 0)
                        plantLocal = sqliteDelegate.getPlantByIdCustomer(ple.get(i).getPLCN_IdLocal());

                    for (int j = 0; j < ple.get(i).getPlants().size(); j++) {

                        int indexOf1 = -1;
                        if (plantLocal != null)
                            indexOf1 = plantLocal.indexOf(ple.get(i).getPlants().get(j));

                        ple.get(i).getPlants().get(j).setPLAN_PLCN_IdLocal(ple.get(i).getPLCN_IdLocal());
                        // The server id is recorded before the save is tried, so it counts as
                        // present in the delete pass even when its insert fails.
                        plidlist.add(ple.get(i).getPlants().get(j).getPLAN_Id());

                        if (indexOf1 >= 0) {
                            ple.get(i).getPlants().get(j).setPLAN_IdLocal(plantLocal.get(indexOf1).getPLAN_IdLocal());
                            sqliteDelegate.updatePlant (ple.get(i).getPlants().get(j),1,ple.get(i).getPlants().get(j).getPLAN_Id());
                        }
                        else {
                            long r1 = sqliteDelegate.savePlant(ple.get(i).getPlants().get(j), 1);
                            if(r1==-1)continue;
                            ple.get(i).getPlants().get(j).setPLAN_IdLocal(r1);
                        }
                        if(ple.get(i).getPlants().get(j).getInstallations()!=null) {

                            List<PlantInstallation> plantInsLocal = null;

                            if (indexOf1 >= 0) {
                                plantInsLocal = sqliteDelegate.getPlantInstByIdPlant(ple.get(i).getPlants().get(j).getPLAN_IdLocal());
                            }
                            // Installations follow the same pattern one level down, matched only
                            // against the installations of a plant that already existed locally.
                            for (int z = 0; z < ple.get(i).getPlants().get(j).getInstallations().size(); z++) {
                                plincidlist.add(ple.get(i).getPlants().get(j).getInstallations().get(z).getPLIN_Id());
                                int indexOf2 =-1;
                                if(plantInsLocal!=null)
                                    indexOf2 = plantInsLocal.indexOf(ple.get(i).getPlants().get(j).getInstallations().get(z));

                                ple.get(i).getPlants().get(j).getInstallations().get(z).setPLIN_PLAN_IdLocal(ple.get(i).getPlants().get(j).getPLAN_IdLocal());
                                if (indexOf2 >= 0) {
                                    ple.get(i).getPlants().get(j).getInstallations().get(z).setPLIN_IdLocal(plantInsLocal.get(indexOf2).getPLIN_IdLocal());
                                    sqliteDelegate.updatePlantInst(ple.get(i).getPlants().get(j).getInstallations().get(z),1,ple.get(i).getPlants().get(j).getInstallations().get(z).getPLIN_Id());
                                } else {
                                    long r3 = sqliteDelegate.savePlantInst(ple.get(i).getPlants().get(j).getInstallations().get(z),1);
                                    if(r3==-1)continue;
                                    ple.get(i).getPlants().get(j).getInstallations().get(z).setPLIN_IdLocal(r3);
                                }
                            }
                        }
                    }
                }
            }



        }
        //CANCELLO TUTTI I RECORD CHE SONO STATI CANCELLATI DA UN ALTRO INSTALLER
        if(rubrica!=null)
            for (int i=0;i<rubrica.size();i++){
                boolean b=true;
                // Only rows with sync flag 1 are candidates; rows with other values are kept. When
                // ple is null, b stays true and every synced customer is deleted.
                if(rubrica.get(i).getSync()==1) {
                    if (ple != null)
                        b = !ple.contains(rubrica.get(i));

                    if (b) {
                        //ELIMINO IL CUSTOMER
                        sqliteDelegate.deleteCustomer(rubrica.get(i));
                    }
                }
            }
        List<Plant> allSyncPlantAsList = sqliteDelegate.getSyncPlant();
        if(allSyncPlantAsList!=null)
            for(int i=0;i<allSyncPlantAsList.size();i++){
                // Plants and installations are compared by server id against the lists gathered
                // above, then deleted by local id.
                if(!plidlist.contains(allSyncPlantAsList.get(i).getPLAN_Id()))
                    sqliteDelegate.deletePlant(allSyncPlantAsList.get(i).getPLAN_IdLocal());
            }
        List<PlantInstallation> allSyncPlInstAsList = sqliteDelegate.getPlantInstSyc();
        if(allSyncPlInstAsList!=null)
            for(int i=0;i<allSyncPlInstAsList.size();i++){
                if(!plincidlist.contains(allSyncPlInstAsList.get(i).getPLIN_Id()))
                    sqliteDelegate.deletePlantInst(allSyncPlInstAsList.get(i).getPLIN_IdLocal());
            }


        // A failure in this final cleanup is swallowed and leaves the earlier changes in place.
        try{
            sqliteDelegate.deleteNonUserData();
        }catch(Exception ee){}
    }


    /**
     * Returns false only when the serial parses as a long: "12345" gives false, while "AB12", an
     * empty string or null all throw and give true.
     */
    public static boolean isMG(String serial){

        try{
             Long.parseLong(serial);

            return false;

        }catch(Exception ee){
            return true;
        }
    }
    /**
     * Produces the sorted, duplicate-free country names of all available locales in the default
     * display language, skipping locales with no country.
     */
    public static ArrayList<String> getLocale_(){
        Locale[] locale = Locale.getAvailableLocales();
        ArrayList<String> countries = new ArrayList<String>();
        for( Locale loc : locale ){
            try {
                String country = loc.getDisplayCountry();
                if( country.trim().length() == 0 )continue;
                if( countries.contains(country) ) continue;

                countries.add( country );

            }catch(Exception ee){}
        }
        Collections.sort(countries);
        return countries;
    }

    /**
     * Returns two lists of equal length: sorted country display names at index 0 and, at index 1,
     * the ISO code for each name at the same position. If two codes share a display name, the map
     * keeps the later code, so both entries get it.
     */
    public static List<List<String>> getLocale(){
        List<List<String>> result = new ArrayList<>();
        List<String> cities = new ArrayList<String>();
        Map<String, String> countriesMap = new HashMap<String, String>();
        List<String> listContries = new ArrayList<>();
        for (String countryCode : Locale.getISOCountries())
        {
            // Country-only locale built with a blank language
            Locale obj = new Locale("", countryCode);
            countriesMap.put(obj.getDisplayCountry(), countryCode);
            listContries.add(obj.getDisplayCountry());

        }

        Collections.sort(listContries);
        for (int i = 0; i < listContries.size(); i++) {
            cities.add(countriesMap.get(listContries.get(i)));
        }

        result.add(listContries);
        result.add(cities);

        return result;
   }


    /**
     * Returns true when the current network name, with quotes removed, differs from serial. On API
     * 28 and later the name is the SSID from WifiManager, which the platform wraps in quotes; on
     * older versions it is the extra info of the active network. If no name can be read, the name
     * is left empty.
     */
    public static boolean isNetworkDiversoDa(String serial,  Activity act)  {


        ConnectivityManager cm = (ConnectivityManager) act.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();


        String extraInfo="";
            if(android.os.Build.VERSION.SDK_INT> Build.VERSION_CODES.O_MR1) {

                try {
                    WifiManager wifiMgr = (WifiManager) act.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                    WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
                    String name = wifiInfo.getSSID();

                    extraInfo = wifiInfo.getSSID();
                }catch(Exception ee){extraInfo="";}
            }
            else {
                if (activeNetwork != null && activeNetwork.getExtraInfo() != null)
                    extraInfo = activeNetwork.getExtraInfo();
            }

        extraInfo = extraInfo.replace("\"","");
        return !extraInfo.equals(serial);

    }


    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
       // Returns true only if a network is connected and the host lookup in isConecctedToInternet
       // succeeds.
       return activeNetworkInfo != null && activeNetworkInfo.isConnected()?isConecctedToInternet():false;
    }

    /**
     * The result depends only on whether resolving the host throws: an InetAddress never equals a
     * String, so b is always false and any resolved lookup gives true. On the main thread Android
     * throws NetworkOnMainThreadException, which is caught here and gives false.
     */
    public static boolean isConecctedToInternet() {
        String host = "google.com";
        try {
            boolean b = InetAddress.getByName(host).equals("");
            return !b;
        } catch (Exception ex) {
            return false;
        }
    }

    // Converts a dp value to pixels using the horizontal dpi
    public static int dpToPx(int dp, Context mContext) {
        // Scales by the screen's measured horizontal dpi against the 160 dpi baseline: with xdpi
        // 320, 10 dp gives 10 * 2 = 20 px.
        float px = dp * (mContext.getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT);
        return Math.round(px);
    }

    public static String streamToString(InputStream inputStream) throws IOException {
        StringBuilder textBuilder = new StringBuilder();
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        String s;
        // readLine drops line terminators, so the lines are joined with no separator; the stream
        // is read to its end but not closed here.
        while ((s=reader.readLine()) != null) {
            textBuilder.append(s);
        }
        return textBuilder.toString();
    }


    public static int getApiLevelVersion(){
        int apiVersion = 0;
        try {
             apiVersion = android.os.Build.VERSION.SDK_INT;



        }catch(Exception ee){
            if(ConstantsGlobal._LOG)
                Log.d("beninca",ee.toString());
        }
        return apiVersion;
    }
    public static void addHubToPref(SavePreferences sp,String s){
        String olds = sp.getString("SERIALS");
        if(olds==null||olds.isEmpty())
            sp.save("SERIALS",s);
        else{

            List<String> stringList = Arrays.asList(olds.split("@#@"));
            if(!stringList.contains(s)){
                olds+="@#@"+s;
                sp.save("SERIALS",olds);
            }
        }
    }

    public static void netBinding(Context context){}

    public static void netUnbinding(Context context){}
}
