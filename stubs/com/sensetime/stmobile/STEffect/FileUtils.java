// Stand-in for the beauty SDK's asset helpers: no filter or sticker packs are bundled, so the lists are empty.
package com.sensetime.stmobile.STEffect;

import android.content.Context;

import java.util.ArrayList;

public class FileUtils {
    public static ArrayList<FilterItem> getFilterFiles(Context context, String dir) {
        return new ArrayList<>();
    }

    public static void copyStickerFiles(Context context, String dir) {
    }

    public static ArrayList<StickerItem> getStickerFiles(Context context, String dir) {
        return new ArrayList<>();
    }
}
