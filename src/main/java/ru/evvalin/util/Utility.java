/*
 * Static helpers that parse integers and read or write files under the external storage root. Each
 * file method resolves its name against Environment.getExternalStorageDirectory() and first checks
 * that the root is readable or writable. Every exception is caught and logged, so callers only
 * ever see null, false, an empty Properties or a write that did nothing. Writes replace any
 * existing file content.
 */
package ru.evvalin.util;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

import org.apache.commons.io.FileUtils;

public class Utility {

    /**
     * convert string to integer (@param defaultValue if data is null or parse exception occurred)
     */
    public static int convertToInt(String data, int defaultValue){
        int result = defaultValue;
        if (data!=null)
            try{
                result = Integer.parseInt(data);
            } catch (Exception ex){
            }

        return result;
    }
    
    /**
     * read from external storage card 
     * 
     * @param name file path relative to external storage
     * @return byte[] otherwise null
     */
    public static byte[] loadFromFile(String name) {
        byte[] result = null;
        try {
            File root = Environment.getExternalStorageDirectory();
            // An unreadable root returns null without logging. A missing file makes FileUtils
            // throw, which is logged and also returns null.
            if (root.canRead()) {
                File file = new File(root, name);
                result = FileUtils.readFileToByteArray(file);
            }
        } catch (Exception e) {
            Log.e("archmage", e.getMessage(), e);
        }
        return result;
    }

    public static void writeToFile(String name, byte[] data) {
        try {
            File root = Environment.getExternalStorageDirectory();
            if (root.canWrite()) {
                File file = new File(root, name);
                // A name with no directory part makes getParentFile() null, and the resulting
                // exception is only logged, so nothing is written.
                file.getParentFile().mkdirs();
                if (!file.exists()){
                	file.createNewFile();
                }
                FileUtils.writeByteArrayToFile(file, data);
            }
        } catch (Exception e) {
            Log.e("archmage", e.getMessage(), e);
        }
    }
    
    public static boolean fileExist(String name){
        try {
            File root = Environment.getExternalStorageDirectory();
                if (root.canRead()) {
                File file = new File(root, name);
                // True only when both the root and the file are readable. A directory of that name
                // also counts.
                if (file.exists() && file.canRead()){
                    return true;
                }
            }
        } catch (Exception e) {
            Log.e("archmage", e.getMessage(), e);
        }
        return false;
    }
    
    /**
     * Returns an empty Properties rather than null when the root or file cannot be read.
     */
    public static Properties readPropertiesFromFile(String name){
        Properties properties = new Properties();
        try {
            File root = Environment.getExternalStorageDirectory();
            if (root.canRead()) {
                File file = new File(root, name);
                if (file.canRead()) {
                    FileInputStream inputStream = FileUtils.openInputStream(file);
                    try {
                        properties.load(inputStream);
                    } finally {
                        // Runs in finally so the stream is closed even when load throws.
                        inputStream.close();
                    }
                }
            }
        } catch (Exception e) {
            Log.e("archmage", e.getMessage(), e);
        }
        return properties;        
    }
    
    public static void writeToFile(String name, Properties properties) {
        try {
            File root = Environment.getExternalStorageDirectory();
            if (root.canWrite()) {
                File file = new File(root, name);
                // As in the byte-array writer, a name with no directory part leaves parent null
                // and the write is abandoned with only a log entry.
                File parent = file.getParentFile();
                if (!parent.exists()){
                    parent.mkdirs();
                }
                if (!file.exists()){
                    file.createNewFile();
                }
                FileOutputStream outputStream = FileUtils.openOutputStream(file);
                try {
                    // Stored with an empty header comment. Properties.store still writes its own
                    // date comment line.
                    properties.store(outputStream, "");
                    outputStream.flush();
                } finally {
                    outputStream.close();
                }
            }
        } catch (Exception e) {
            Log.e("archmage", e.getMessage(), e);
        }
    }

}
