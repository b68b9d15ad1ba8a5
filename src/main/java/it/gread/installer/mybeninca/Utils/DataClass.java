/*
 * Lazily creates one shared instance on the first getInstance call, with an empty list for
 * firmware byte chunks that every caller then shares.
 */
package it.gread.installer.mybeninca.Utils;

import android.content.Context;

import java.util.ArrayList;

public class DataClass {
    public ArrayList<byte []> firmware_chunk_list;
    public static DataClass istance;


    public static DataClass getInstance(Context context){
        if(istance==null){
            istance=new DataClass();
            istance.firmware_chunk_list=new ArrayList<byte[]>();
        }
        return istance;
    }
}
