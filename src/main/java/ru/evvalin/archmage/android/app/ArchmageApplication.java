/*
 * Process-wide application object that other code reaches through the static
 * getArchmageApplication. onCreate builds one Picasso instance with an LRU memory cache and an
 * OkHttp disk cache, and installs it as Picasso's singleton. Settings live in two Properties
 * layers, with user values over defaults: loadUserProperties fills the user layer from
 * SharedPreferences, setProperty changes it in memory only, and storeInSharedPreferences writes a
 * given layer back. It also keeps an ordered message list free of duplicates, card localization
 * tables per locale, the card collection and a device id. setApplicationVersion must run before
 * initCardsCollecton, which reads the version name.
 */
package ru.evvalin.archmage.android.app;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.multidex.MultiDexApplication;

import com.jakewharton.picasso.OkHttp3Downloader;
import com.squareup.picasso.LruCache;
import com.squareup.picasso.Picasso;

import java.net.URI;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.UUID;

import ru.evvalin.archmage.android.listener.ArchmageActivityLifecycleCallbacks;
import lombok.Getter;
import lombok.Setter;
import ru.evvalin.archmage.helper.CardsCollection;
import ru.evvalin.archmage.model.Card;
import ru.evvalin.archmage.model.Game;
import ru.evvalin.archmage.model.TextMessage;
import ru.evvalin.archmage.model.message.Message;

public class ArchmageApplication extends MultiDexApplication {

    /**
     * Name of the SharedPreferences file that holds the user property layer.
     */
    public static String SHARED_PROPERTY = "archmage";

    /**
     * Name of the SharedPreferences file read into cardsProperties.
     */
    public static String CARDS_PROPERTY = "cards.property";

    public static String APPLICATION_TAG = "Archmage";

    /**
     * Static, so the collection set by initCardsCollecton is shared by every instance.
     */
    private static CardsCollection cards;

    /**
     * The first instance constructed, unless replaced through setArchmageApplication.
     */
    private static ArchmageApplication instance;

    private static boolean debug;

    public static final String GOOGLE_PUBLIC_KEY =
            "YOUR_GOOGLE_PLAY_PUBLIC_KEY";

    /**
     * Messages in arrival order, without equal duplicates, as kept by addMessages.
     */
    private LinkedList<Message> messages = new LinkedList<Message>();

    /**
     * Lookups check userProperties first and fall back to defaultProperties.
     */
    protected Properties defaultProperties = new Properties();
    protected Properties userProperties = new Properties();

    private Properties cardsProperties = new Properties();
    protected int minCards = 70;

    /**
     * Keyed by locale, then by an integer key, each holding an array of strings.
     */
    private HashMap<String, HashMap<Integer, String[]>> localization = new HashMap<>();

    /**
     * Created in onCreate; clearPicassoCache needs it set.
     */
    private LruCache cache;

    private ApplicationMetadata metadata;
    private Picasso picasso;

    // For the older screens: their games, chat lines, cache and drawing sizes.
    @Getter @Setter
    private Game networkGame;
    @Getter @Setter
    private Game standaloneGame;
    @Getter
    private final List<TextMessage> textMessages = new ArrayList<>();
    private static final SimpleCacheImplementation simpleCache = new SimpleCacheImplementation();
    @Getter
    private final GraphicsData graphicsData = new GraphicsData();
    @Getter @Setter
    private boolean onPause;

    /**
     * Clears only the in-memory image cache; files in the OkHttp disk cache stay.
     */
    public final synchronized void clearPicassoCache(String code) {

        cache.clear();

    }

    @Override
    public void onCreate() {
        super.onCreate();

        Picasso.Builder builder = new Picasso.Builder(this);
        cache = new LruCache(this);
        // The disk cache size cap is Integer.MAX_VALUE bytes, about 2 GB.
        builder.downloader(new OkHttp3Downloader(this, Integer.MAX_VALUE));
        builder.memoryCache(cache);
        Picasso p = builder.build();

        boolean debuggable = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        // In debuggable builds Picasso marks each image with a colored corner showing whether it
        // came from memory, disk or network.
        p.setIndicatorsEnabled(debuggable);
        // Picasso allows one singleton and throws on a second set, so this must run once and
        // before any code obtains the default Picasso instance.
        Picasso.setSingletonInstance(p);

        picasso = p;

        picasso.setLoggingEnabled(debuggable);

        registerActivityLifecycleCallbacks(new ArchmageActivityLifecycleCallbacks());
    }


    public Picasso getPicasso() {
        return picasso;
    }

    public ArchmageApplication() {
        super();
        if (instance == null)
            instance = this;
    }



    public void setCardsLocalization(String locale, HashMap<Integer, String[]> localization) {
        this.localization.put(locale, localization);
    }

    public HashMap<Integer, String[]> getCardsLocalization(String locale) {
        return this.localization.get(locale);
    }


    /**
     * The cast fails unless the running application object is an ArchmageClientApplication.
     */
    public static ArchmageClientApplication getArchmageApplication() {
        return (ArchmageClientApplication)instance;
    }

    public static synchronized void setArchmageApplication(ArchmageApplication instance) {
        ArchmageApplication.instance = instance;
    }

    public LinkedList<Message> getMessages() {
        return messages;
    }

    /**
     * Returns only the messages actually added, in input order. equals decides duplicates against
     * the stored list and earlier inputs, e.g. stored A,B with input B,C,C gives result C and
     * stored A,B,C.
     */
    public synchronized List<Message> addMessages(List<Message> messages) {
        List<Message> result = new ArrayList<Message>();
        if (this.messages == null) this.messages = new LinkedList<>();
        for (Message message : messages) {
            if( ! this.messages.contains(message) ) {
                this.messages.addLast(message);
                result.add(message);
            }
        }
        return result;
    }

    public CardsCollection getCards() {
        return cards;
    }

    /**
     * Assigns the static collection from a merged copy of the properties; getMetadata is null
     * until setApplicationVersion succeeds, so that must run first.
     */
    public void initCardsCollecton(List<Card> cards) {
        this.cards = new CardsCollection(cards, getApplicationProperties(), getMetadata().getVersionName());
    }


    public boolean isRussian() {

        String language = Locale.getDefault().getLanguage();
        return "ru".equalsIgnoreCase(language) || "by".equalsIgnoreCase(language) || "ua".equalsIgnoreCase(language);
    }

    public boolean isLite() {

        return getPackageName().contains("lite") && !isRussian();
    }

    public static boolean isDebug() {
        return debug;
    }

    public String getProperty(String key) {

        // A key in the user layer wins even when the default differs.
        if (userProperties.containsKey(key))
            return userProperties.getProperty(key);
        else
            return defaultProperties.getProperty(key);

    }

    public int getIntProperty(String key, int def) {

        String val = getProperty(key);

        // A non-numeric value makes parseInt throw NumberFormatException to the caller.
        if (val == null) return def;
        else return Integer.parseInt(val);

    }

    public String getProperty(String key, String def) {

        // With def null the plain default lookup is used; otherwise def is returned when neither
        // layer has the key.
        return userProperties.containsKey(key) ? userProperties.getProperty(key) : (def == null ? defaultProperties.getProperty(key) : defaultProperties.getProperty(key, def));

    }

    public void setProperty(String key, int val) {
        try {
            if (key != null)
                userProperties.setProperty(key, Integer.toString(val));
        } catch (Exception ignore) {
        }
    }

    /**
     * Changes stay in memory until storeInSharedPreferences writes them out.
     */
    public synchronized void setProperty(String key, String val) {

        if(userProperties == null) userProperties = new Properties();
        if (key != null) {
            if (val == null) {
                userProperties.remove(key);
            } else {
                userProperties.setProperty(key, val);
            }
        }

        // A null value removes the key from both layers, so later lookups give null or the
        // caller's default.
        if (val == null) {
            userProperties.remove(key);
            defaultProperties.remove(key);
        }

    }

    public synchronized Properties getApplicationProperties() {
        // A fresh copy in which user values overwrite defaults with the same key; edits to it do
        // not reach the application.
        Properties applicationProperties = new Properties();
        applicationProperties.putAll(defaultProperties);
        applicationProperties.putAll(userProperties);

        return applicationProperties;
    }

    public void loadUserProperties(Context context) {

        // Merges saved values over what is loaded, and keys absent from preferences keep their
        // values. Only values saved as strings are visible through getProperty, since
        // Properties.getProperty ignores non-String values.
        loadFromSharedPreferences(SHARED_PROPERTY, context, userProperties);
        loadFromSharedPreferences(CARDS_PROPERTY, context, cardsProperties);

    }


    protected void storeInSharedPreferences(String key, Context context, Properties userProperties) {

        try {

            SharedPreferences sharedPref = context.getSharedPreferences(key, Context.MODE_PRIVATE);

            SharedPreferences.Editor editor = sharedPref.edit();

            // Clearing first makes the preferences file mirror the given Properties exactly,
            // dropping keys removed since the last store.
            editor.clear();

            for (Enumeration<Object> e = userProperties.keys(); e.hasMoreElements(); ) {
                // A non-String key throws ClassCastException, which is logged and stops the store
                // before apply, so nothing is written.
                String code = (String) e.nextElement();
                editor.putString(code, userProperties.getProperty(code));
            }
            editor.apply();

            Log.d(APPLICATION_TAG,"store in shared properties ");

        } catch (Exception e) {
            Log.e(APPLICATION_TAG, "Could not store in SharedPreferences" + e.getMessage(), e);
        }

    }

    private void loadFromSharedPreferences(String key, Context context, Properties userProperties) {
        try {
            SharedPreferences sharedPref = context.getSharedPreferences(key, Context.MODE_PRIVATE);
            userProperties.putAll(sharedPref.getAll());

        } catch (Exception e) {
            Log.e(APPLICATION_TAG, e.getMessage(), e);
        }
    }

    public synchronized String getUniqueId() {

        String deviceId = getProperty("uid");
        // An id is generated only when uid is not yet set; otherwise the stored id is reused.
        if (deviceId == null) {

            if( ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                deviceId = UUID.randomUUID().toString();

            }
            else {

                WifiManager wifiManager = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);
                WifiInfo wInfo = wifiManager.getConnectionInfo();
                deviceId = wInfo.getMacAddress();
                // newer Android versions report a fixed placeholder MAC address
                if( "02:00:00:00:00:00".equals(deviceId) ) {
                    deviceId = "emulator_" + UUID.randomUUID().toString();
                }

            }
        }

        // Kept in memory only; it lasts across restarts only if the user layer is later written
        // with storeInSharedPreferences.
        setProperty("uid", deviceId);

        return deviceId;
    }

    public ApplicationMetadata getMetadata() {
        return metadata;
    }

    public static void setDebug(boolean debug) {
        ArchmageApplication.debug = debug;
    }


    public boolean getBooleanProperty(String key, boolean def) {

        if(getProperty(key) != null) {
            // parseBoolean gives true only for "true" in any letter case, so any other stored text
            // reads as false; def applies only when the key is absent.
            return Boolean.parseBoolean(getProperty(key));
        }

        return def;
    }

    public void setApplicationVersion() {

        try {
            PackageInfo pinfo = ArchmageApplication.this.getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
            // On failure the error is logged and metadata keeps its earlier value, null if never
            // set.
            metadata = new ApplicationMetadata(pinfo.versionCode, pinfo.versionName, pinfo.packageName, Build.VERSION.SDK_INT);
        } catch (Exception e) {
            Log.e(APPLICATION_TAG, e.getMessage(), e);
        }

    }

    public static SimpleCacheImplementation getCache() {
        return simpleCache;
    }

    public synchronized void addMessage(TextMessage message) {
        textMessages.add(message);
    }

    /**
     * Host and port of the older HTTP requests: the properties host and port, else those of app.url.
     */
    public String getRequestHost() {
        // URI.create runs before the lookup, so app.url must hold a parseable URI even when host
        // is set.
        return getProperty("host", URI.create(getProperty("app.url")).getHost());
    }

    public int getRequestPort() {
        // getPort returns -1 for a URL without an explicit port, so that is the result unless the
        // port property is set.
        return getIntProperty("port", URI.create(getProperty("app.url")).getPort());
    }

    /**
     * The names saved under the prefix, e.g. the deck names of the properties "cards.<name>".
     */
    public List<String> getPropertiesNames(String prefix) {
        // Searches both layers; e.g. prefix "cards." with keys "cards.fire" and "cards.ice" gives
        // fire and ice, in no set order.
        List<String> names = new ArrayList<>();
        for (String key : getApplicationProperties().stringPropertyNames()) {
            if (key.startsWith(prefix)) {
                names.add(key.substring(prefix.length()));
            }
        }
        return names;
    }
}
