/*
 * Keeps the game's preferences and statistics in one java.util.Properties object that is read from
 * and written to an app-private file named "settings". load fills that object from the file when
 * it exists. The typed getters parse a key or fall back to a fixed default when the key is absent,
 * and the setters and counters change only memory, so nothing reaches the file until save runs.
 * Numbers are stored as decimal strings and the vibration and sparks toggles as "1" or "0", so
 * getters parse text on every call. The AI-disabled card list is also cached in a field as a split
 * array.
 */
package ru.evvalin.service;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;
import java.util.Properties;

import ru.calvalin.logic.Card;
import ru.calvalin.util.GameConstants;

public class Settings {
    private String FILENAME = "settings";
    private int TOWER_DEFAULT = 25;
    private int WALL_DEFAULT = 10;
    private int TOWER_END_DEFAULT = 100;
    private int RESOURCES_END_DEFAULT = 0;
    private int RESOURCES_DEFAULT = 10;
    private Properties properties = new Properties();
    /**
     * Split copy of the "aidisabledcards" value, built lazily by isCardDisabledForAI; null means
     * it has not been built yet, and setAIDisabledCards resets it to null.
     */
    private String[] aidisabled;


    public Settings() {
    }

    public void load(Context context) {
        try {

            boolean propsExist = false;
            // fileList is scanned first so that, on first run, a missing file is skipped rather
            // than opened; the name is matched ignoring case, while openFileInput below uses the
            // exact name.
            String[] files = context.fileList();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    String file = files[i];
                    if (file.equalsIgnoreCase(FILENAME))
                        propsExist = true;
                }
            }
            if (propsExist) {
                FileInputStream fis = context.openFileInput(FILENAME);
                try {
                    // Properties.load adds to the existing object, so keys set before load stay
                    // unless the file holds the same key.
                    properties.load(fis);
                } finally {
                    fis.close();
                }
            }

        } catch (IOException e) {
            // A read failure is only printed; the in-memory values stay as they were, and getters
            // fall back to their defaults for keys that are missing.
            e.printStackTrace();
        }
    }

    public void save(Context context) {
        try {
            // MODE_PRIVATE replaces any earlier file content with the full current property set.
            FileOutputStream fos = context.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            try {
                properties.store(fos, null);
            } finally {
                fos.close();
            }
        } catch (Exception e) {
            // Failures are only printed, so the caller is not told that nothing was written.
            e.printStackTrace();
        }
    }

    public boolean isSoundEnabled() {
        try {
            // An absent key means sound is on; a stored value counts as on only when it reads
            // "true" in any letter case, as Boolean.valueOf decides.
            boolean result = true;
            if (properties.containsKey("sound")) {
                result = Boolean.valueOf(properties.getProperty("sound"));
            }
            return result;
        } catch (Exception e) {
            // On an exception the flag is stored as "false" in memory and sound is reported off.
            if (properties != null) {
                properties.setProperty("sound", "false");
            }
            return false;
        }
    }

    public void useSound(boolean value) {
        properties.put("sound", String.valueOf(value));
    }

    public Integer getWinsCount() {
        if (properties.containsKey("win")) {
            // Integer.valueOf throws NumberFormatException if the stored text is not a decimal
            // integer; the other numeric getters behave the same way.
            return Integer.valueOf(properties.getProperty("win"));
        }
        return 0;
    }

    public Integer getTotalCount() {
        if (properties.containsKey("total")) {
            return Integer.valueOf(properties.getProperty("total"));
        }
        return 0;
    }

    public Integer getCardDeckArrived() {
        if (properties.containsKey("arrived")) {
            return Integer.valueOf(properties.getProperty("arrived"));
        }
        return 2;
    }

    public void setCardDeckArrived(int arrived) {
        properties.setProperty("arrived", arrived + "");
    }

    public Integer getAI() {
        if (properties.containsKey("ai")) {
            return Integer.valueOf(properties.getProperty("ai"));
        }
        return 1;
    }

    public void setAI(int x) {
        properties.setProperty("ai", x + "");
    }


    public void setUserName(String username) {
        properties.setProperty("username", username);
    }

    public String getUserName() {
        return properties.getProperty("username");
    }

    public String getUserPassword() {
        return properties.getProperty("userpassword");
    }

    public void setUserPassword(String userpassword) {
        properties.setProperty("userpassword", userpassword);
    }

    /**
     * Every finished game increments "total", but "win" grows only for a positive score, so a
     * score of 0 or below counts as played and not won. Example: with total 4 and win 2, a score
     * of 5 gives total 5 and win 3.
     */
    public void addGameScore(int score) {
        int totalCount = 0;
        int winCount = 0;
        if (properties.containsKey("total")) {
            totalCount = Integer.valueOf(properties.getProperty("total"));
        }
        if (properties.containsKey("win")) {
            winCount = Integer.valueOf(properties.getProperty("win"));
        }
        properties.setProperty("total", (totalCount + 1) + "");
        if (score > 0) {
            properties.setProperty("win", (winCount + 1) + "");
        }
    }

    /**
     * Separate counter read by getWinsByTower; it leaves "total" and "win" untouched, so a game
     * also needs addGameScore to be counted there.
     */
    public void addGameScoreDestruction() {
        int winsByTower = 0;
        if (properties.containsKey("winByTower")) {
            winsByTower = Integer.valueOf(properties.getProperty("winByTower"));
        }
        properties.setProperty("winByTower", (winsByTower + 1) + "");
    }

    public void setDisabledCards(String data) {
        properties.put("disabledcards", data);
    }

    public String getDisabledCards() {
        return (String) properties.get("disabledcards");
    }

    public void setAIDisabledCards(String data) {
        aidisabled = null;
        properties.put("aidisabledcards", data);
    }

    public boolean isCardDisabledForAI(Card c) {
        // Cards flagged not-for-lite count as disabled whenever light mode is on, before the
        // stored list is checked.
        if (c.isNotForLite() && GameConstants.isLight()) {
            return true;
        }

        // The comma-separated list is split once and reused; only setAIDisabledCards clears this
        // array, so writes through setPropertyByName or setProperties do not rebuild it.
        if (aidisabled == null) {
            aidisabled = getAIDisabledCards().split(",");
        }

        for (int i = 0; i < aidisabled.length; i++) {
            String s = aidisabled[i];
            // Ids are compared as text: with "3,17" stored, a card with id 17 matches the entry
            // "17". Entries are not trimmed, so " 17" would not match.
            if (s.equals(c.getId() + "")) {
                return true;
            }
        }
        return false;
    }

    public String getAIDisabledCards() {
        String result = (String) properties.get("aidisabledcards");
        return result == null ? "" : result;
    }


    public int getTowerStart() {
        // An absent key yields TOWER_DEFAULT (25). A stored "30" yields 30, and non-numeric text
        // makes parseInt throw. The other start and end getters follow the same pattern with their
        // own defaults.
        return properties.containsKey("towerstart") ? Integer.parseInt((String) properties.get("towerstart")) : TOWER_DEFAULT;
    }

    public void setTowerStart(int value) {
        properties.put("towerstart", value + "");
    }

    public int getWallStart() {
        return properties.containsKey("wallstart") ? Integer.parseInt((String) properties.get("wallstart")) : WALL_DEFAULT;
    }

    public void setWallStart(int value) {
        properties.put("wallstart", value + "");
    }


    public int getResourcesEnd() {
        return properties.containsKey("resourcesend") ? Integer.parseInt((String) properties.get("resourcesend")) : RESOURCES_END_DEFAULT;
    }


    public int getResourcesStart() {
        return properties.containsKey("resourcesstart") ? Integer.parseInt((String) properties.get("resourcesstart")) : RESOURCES_DEFAULT;
    }

    public void setResourcesStart(int value) {
        properties.put("resourcesstart", value + "");
    }


    public int getTowerEnd() {
        return properties.containsKey("towerend") ? Integer.parseInt((String) properties.get("towerend")) : TOWER_END_DEFAULT;
    }

    public void setTowerEnd(int value) {
        properties.put("towerend", value + "");
    }

    public void setResourcesEnd(int value) {
        properties.put("resourcesend", value + "");
    }


    public boolean isVibrationEnable() {
        // Only the exact text "1" means enabled, and an absent key also means enabled; any other
        // stored text means disabled.
        return properties.containsKey("vibrationEnable") ? (properties.getProperty("vibrationEnable").equals("1")) : true;
    }

    public void setVibrationEnable(boolean enable) {
        if (enable) {
            properties.setProperty("vibrationEnable", "1");
        } else {
            properties.setProperty("vibrationEnable", "0");
        }
    }

    public boolean isSparksEnable() {
        return properties.containsKey("sparksEnable") ? (properties.getProperty("sparksEnable").equals("1")) : true;
    }

    public void setSparksEnable(boolean enable) {
        if (enable) {
            properties.setProperty("sparksEnable", "1");
        } else {
            properties.setProperty("sparksEnable", "0");
        }
    }

    public String getCardLanguage() {
        String cardLanguage = properties.getProperty("cardLanguage");
        // Without a stored choice, the device locale decides: Russian gives "ru", Italian gives
        // "it", and any other language, German for example, gives "en". This fallback is not
        // written back into the properties.
        return cardLanguage == null ? Locale.getDefault().getLanguage().toLowerCase().equals("ru") ? "ru" : Locale.getDefault().getLanguage().toLowerCase().equals("it") ? "it" : "en"  : cardLanguage;
    }

    public void setCardLanguage(String cardLanguage) {
        properties.setProperty("cardLanguage", cardLanguage);
    }

    public String getBackground() {
        return properties.getProperty("background");
    }

    public void setBackground(String s) {
        properties.setProperty("background", s);
    }

    public boolean isPropertyExist(String property) {
        return properties.containsKey(property);
    }

    public void setPropertyByName(String name, String data) {
        properties.put(name, data);
    }

    public String getPropertyByName(String name) {
        return (String) properties.get(name);
    }

    /**
     * Unlike the one-argument overload, this returns defaultValue instead of null for a missing
     * key.
     */
    public String getPropertyByName(String name, String defaultValue) {
        if (properties.containsKey(name)) {
            if (properties.get(name) != null) {
                return (String) properties.get(name);
            } else {
                return defaultValue;
            }
        }

        return defaultValue;
    }

    public int getWinsByTower() {
        return properties.containsKey("winByTower") ? Integer.valueOf(properties.getProperty("winByTower")) : 0;
    }


    /**
     * Returns the live object, so changes made through it go straight into what the getters read
     * and what save writes.
     */
    public Properties getProperties() {
        return properties;
    }

    /**
     * Replaces the whole store that every getter reads and that save writes.
     */
    public void setProperties(Properties properties) {
        this.properties = properties;
    }
}
