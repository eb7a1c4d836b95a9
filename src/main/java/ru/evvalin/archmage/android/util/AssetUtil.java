/*
 * Reads asset files as UTF-8 text and lists asset folders, giving each entry as a path with the
 * folder in front.
 */
package ru.evvalin.archmage.android.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import ru.evvalin.archmage.android.app.ArchmageApplication;
import ru.evvalin.archmage.helper.IOUtils;

public final class AssetUtil {

    private AssetUtil() {
    }

    public static String readFileFromAsset(String fileName, Context context) throws IOException {
        // The stream is closed once read; an unknown file throws IOException to the caller.
        try (InputStream stream = context.getAssets().open(fileName)) {
            return IOUtils.asString(stream, "UTF-8");
        }
    }

    /**
     * A null ext lists every file of the folder; otherwise only the files ending with "." + ext.
     */
    public static List<String> listOfFilesWithExt(Resources res, String dir, String ext) {
        // With an extension the work goes to ResourcesUtils, so the rules of this method's own
        // loop hold only for a null ext.
        if (ext != null) {
            return ResourcesUtils.listOfFilesWithExt(res, dir, ext);
        }
        List<String> list = new ArrayList<>();
        try {
            for (String file : res.getAssets().list(dir)) {
                // Entries come back as "dir/name", e.g. "cards/a.png" for folder "cards".
                list.add(dir + File.separator + file);
            }
        } catch (IOException e) {
            Log.e(ArchmageApplication.APPLICATION_TAG, e.getMessage(), e);
        }
        return list;
    }
}
