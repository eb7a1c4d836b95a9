/*
 * Process-wide store shared across screens. One instance, created when the class loads, holds a
 * map from Constant keys to arbitrary objects and a map from names to Bitmaps. Static fields hold
 * two flags and one Settings object. Every static accessor goes through getInstance, so all
 * callers read and write the same maps. The class also answers environment questions from the
 * resource package name and the default locale.
 */
package ru.calvalin.util;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Locale;

import ru.evvalin.lite.R;
import ru.evvalin.service.Settings;
import ru.evvalin.util.Constant;

public class GameConstants {
    private static GameConstants ourInstance = new GameConstants();
    /**
     * A raw HashMap, so values are untyped and callers cast what getConstant returns, as the
     * option screen does with the card list.
     */
    private HashMap constants = new HashMap();
    private HashMap<String,Bitmap> bitmaps = new HashMap<String, Bitmap>();
    private static boolean loadingCompleted = false;
    private static boolean gameActive = false;
    /**
     * Created when the class loads, so getSettings never returns null. Screens change this object
     * and then call save with a Context.
     */
    private static Settings settings = new Settings();

    public static GameConstants getInstance() {
        return ourInstance;
    }

    private GameConstants() {
    }

    public static void putConstant(Constant type, Object data){
        getInstance().getConstants().put(type, data);
    }

    public static Object getConstant(Constant type){
        return getInstance().getConstants().get(type);
    }

    public static boolean contains(Constant type){
        // A key stored with a null value counts as missing. HashMap accepts null values, so
        // containsKey alone would report true for such a key.
        return getInstance().getConstants().containsKey(type)&&getInstance().getConstants().get(type)!=null;
    }

    /**
     * Package-private, so code outside this package reaches the map only through the static
     * methods.
     */
    HashMap getConstants() {
        return constants;
    }

    public static void addBitmap(String fieldName, Bitmap bitmap)    {
        getInstance().getBitmaps().put(fieldName, bitmap);
    }

    private HashMap<String, Bitmap> getBitmaps() {
        return bitmaps;
    }

    public static Bitmap getBitmap(String fieldName) {
        return getInstance().getBitmaps().get(fieldName);
    }

    public static void remove(Constant type){
        getInstance().getConstants().remove(type);
    }

    public static boolean isLoadingCompleted() {
        return loadingCompleted;
    }

    public static void setLoadingCompleted(boolean loadingCompleted) {
        GameConstants.loadingCompleted = loadingCompleted;
    }

    public static boolean isGameActive() {
        return gameActive;
    }

    public static void setGameActive(boolean gameActive) {
        GameConstants.gameActive = gameActive;
    }

    public static Settings getSettings() {
        return settings;
    }

    public static boolean isDonated(){
        // Donation status depends only on whether the settings hold a non-null "donation"
        // property, not on its value.
        return getSettings().getPropertyByName("donation")!=null;
    }

    public static boolean isLightPackage(){
        // indexOf must be above 0, so "lite" has to appear after the first character. E.g.
        // "ru.evvalin.lite" gives 12.
        return R.class.getPackage().getName().indexOf("lite")>0;
    }

    public static boolean isLight() {
    // Repeats the isLightPackage test and also requires that the default locale's language code,
    // compared case-insensitively, is none of the four listed codes.
    return R.class.getPackage().getName().indexOf("lite")>0 &&
            !Locale.getDefault().getLanguage().equalsIgnoreCase("RU") &&
            !Locale.getDefault().getLanguage().equalsIgnoreCase("BY") &&
            !Locale.getDefault().getLanguage().equalsIgnoreCase("UA") &&
            !Locale.getDefault().getLanguage().equalsIgnoreCase("KZ") ;
    }

    public static boolean isRU() {
        return Locale.getDefault().getLanguage().equalsIgnoreCase("RU");
    }
}
