package it.gread.installer.mybeninca.Utils;

import android.content.Context;

/**
 * File helper bound to the screen that creates it. Its only caller (MGConfigActivity) creates it
 * and uses no member.
 */
public class FileUtils {

    private Context context;

    public FileUtils(Context context) {
        this.context = context;
    }
}
