/*
 * Reads a text asset from the AssetManager as UTF-8 and returns its lines joined with no
 * separators, so "a\nb" comes back as "ab". On any failure the error is logged and whatever was
 * read so far is returned, which is an empty string if opening failed.
 */
package ru.evvalin.archmage.android.util;

import android.content.res.AssetManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import ru.evvalin.archmage.android.app.ArchmageClientApplication;

public class FileUtils {
    public static String readFileAsString(final String filename, final AssetManager assetManager) {
        final StringBuffer result = new StringBuffer();
        try {
            final InputStream inputStream = assetManager.open(filename);
            final InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
            final BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            String strLine;
            while ((strLine = bufferedReader.readLine()) != null) {
                result.append(strLine);
            }
            bufferedReader.close();
            inputStreamReader.close();
            inputStream.close();
        } catch (final Exception e) {
            Log.e(ArchmageClientApplication.APPLICATION_TAG, e.getMessage(), e);
        }
        return result.toString();
    }
}
