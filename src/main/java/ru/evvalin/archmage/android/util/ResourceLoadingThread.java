/*
 * Runs the application's startup loading on a Runnable and then sends the given intent through
 * LocalBroadcastManager so listeners know loading has ended. It fills the shared application, kept
 * in the static AbstractPaintHelper.application, with cards and their translations, bots, fonts,
 * stored properties and the player configuration, then with Retrofit services, a temporary bitmap
 * and the chosen locale. The order matters: properties are loaded before the player configuration
 * that reads them, and card translations are loaded before setupLocale applies one of them to the
 * cards. Failures in the first loading steps are logged and the remaining steps still run.
 */
package ru.evvalin.archmage.android.util;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.LocaleList;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import retrofit2.Retrofit;

import ru.evvalin.archmage.android.app.ArchmageApplication;
import ru.evvalin.archmage.android.app.ArchmageClientApplication;
import ru.evvalin.archmage.helper.CardsCollection;
import ru.evvalin.archmage.helper.IOUtils;
import ru.evvalin.archmage.model.Card;
import ru.evvalin.archmage.model.PlayerConfiguration;
import ru.evvalin.archmage.model.bot.BotConfiguration;
import ru.evvalin.archmage.service.CardsService;
import ru.evvalin.archmage.service.GamesService;
import ru.evvalin.archmage.service.ImprovementService;
import ru.evvalin.archmage.service.MessageService;
import ru.evvalin.archmage.service.PaymentService;
import ru.evvalin.archmage.service.ServiceHandler;
import ru.evvalin.archmage.service.StatisticService;
import ru.evvalin.archmage.service.UserService;

public class ResourceLoadingThread implements Runnable {
    /**
     * Language codes the app can switch to; setupLocale falls back to "en" for any other code.
     */
    public static List<String> supportedLanguages = new ArrayList<String>(Arrays.asList("en","ru","es"));

    private ArchmageClientApplication context;
    private Intent intent;
    private ObjectMapper objectMapper = new ObjectMapper();

    public ResourceLoadingThread(ArchmageClientApplication context, Intent intent) {
        this.context = context;
        this.intent = intent;
        // The application is published in a static field here, so every later step and other
        // helpers read it from there.
        AbstractPaintHelper.application = context;
    }

    /**
     * Uses the stored "playerConfiguration" property when it has at least 10 characters, otherwise
     * parses the bundled default.json asset.
     */
    private void loadPlayerConfiguration() throws Exception {
        PlayerConfiguration configuration;
        if(AbstractPaintHelper.application.getProperty("playerConfiguration") != null && AbstractPaintHelper.application.getProperty("playerConfiguration").length() >= 10) {
            configuration = objectMapper.readValue(
                    AbstractPaintHelper.application.getProperty("playerConfiguration"), PlayerConfiguration.class);
        }else {
            String playerConfig = AssetUtil.readFileFromAsset("default.json", context);
            configuration = objectMapper.readValue(playerConfig, PlayerConfiguration.class);
        }

        // If parsing gave no configuration or no player cards, the default is reloaded and also
        // written back to the user properties, replacing the stored value.
        if (configuration == null || configuration.getPlayerCards() == null) {
            String playerConfig = AssetUtil.readFileFromAsset("default.json", context);
            configuration = objectMapper.readValue(playerConfig, PlayerConfiguration.class);
            AbstractPaintHelper.application.setProperty("playerConfiguration", objectMapper.writeValueAsString(configuration));
            AbstractPaintHelper.application.saveUserProperties(context);
        }
        AbstractPaintHelper.application.setPlayerConfiguration(configuration);
    }

    private void loadBots() throws Exception {
        String botConfig = AssetUtil.readFileFromAsset("bots.json", context);
        List<BotConfiguration> configurations = objectMapper.readValue(botConfig, new TypeReference<List<BotConfiguration>>() {});
        // Bots are kept sorted by ascending id.
        Collections.sort(configurations, (botA, botB) -> new Integer(botA.getId()).compareTo(new Integer(botB.getId())));

        AbstractPaintHelper.application.setBots(configurations);
    }

    private boolean isGooglePlayServicesAvailable(Context context) {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int status = googleApiAvailability.isGooglePlayServicesAvailable(context);
        Log.d(ArchmageApplication.APPLICATION_TAG, "google play service available " + status);

        // Success and two further status codes all count as available.
        if(status == ConnectionResult.SUCCESS || status == 18 || status == 2) {
            return true;
        }

        return false;
    }

    /**
     * Registers the cards from cards.json with the application, then builds one id-to-{title,
     * description} map per language.
     */
    private void loadCards() throws Exception {
        AssetManager assets = context.getResources().getAssets();
        InputStream stream = assets.open("cards.json");
        String cardsConfig = IOUtils.asString(stream, "UTF-8");

        List<Card> cardList = objectMapper.readValue(cardsConfig, new TypeReference<List<Card>>() {
        });

        AbstractPaintHelper.application.initCardsCollecton(cardList);
        HashMap<Integer, String[]> cardsTranslation = new HashMap<>();

        for (Card card : AbstractPaintHelper.application.getCards().getCards()) {
            cardsTranslation.put(card.getId(), new String[]{card.getTitle(), card.getDescription()});
        }
        // The texts from cards.json are stored as the "en" translation, so switching back to
        // English restores them.
        AbstractPaintHelper.application.setCardsLocalization("en", cardsTranslation);

        String[] list = assets.list("");
        // Each root asset whose name starts with "cards_i18n" adds one language.
        for (String file: list) {
            if (file.startsWith("cards_i18n")) {
                // The language code lies between the last underscore and the first dot, e.g.
                // "cards_i18n_ru.txt" gives "ru".
                String lng = file.substring(file.lastIndexOf("_") + 1, file.indexOf("."));
                HashMap<Integer, String[]> cards = new HashMap<>();

                String c = IOUtils.asString(assets.open(file), "UTF-8");
                stream.close();

                // Records are separated by "$"; CRLF pairs inside a record are removed before
                // parsing.
                String[] lines = c.split("\\$");
                for (int i = 0; i < lines.length; i++) {
                    String line = lines[i].replaceAll("\r\n", "");

                    // A record with "#" within its first five characters is treated as a comment
                    // and skipped.
                    if (line.contains("#") && line.indexOf("#") < 5) {
                        continue;
                    }

                    String[] cardLoc = line.split(";");
                    try {
                        // Fields are "id;title;description", e.g. "12;Fire;Deals damage" maps 12
                        // to {"Fire", "Deals damage"}; a bad id or fewer than three fields is
                        // logged and that record is skipped.
                        cards.put(new Integer(cardLoc[0].trim()), new String[]{cardLoc[1], cardLoc[2]});
                    } catch (Exception e) {
                        Log.e(ArchmageApplication.APPLICATION_TAG, e.getMessage() + " " + line, e);
                    }
                }

                AbstractPaintHelper.application.setCardsLocalization(lng, cards);
            }
        }

    }

    @Override
    public void run() {
        // Sets the global application instance first, since later steps read it through
        // getArchmageApplication.
        ArchmageApplication.setArchmageApplication(AbstractPaintHelper.application);
        try {
            loadCards();
            loadBots();
            loadTypeFaces();
            // Properties must be loaded before loadPlayerConfiguration, which reads the
            // "playerConfiguration" property.
            AbstractPaintHelper.application.loadProperties(context);
            loadPlayerConfiguration();
            AbstractPaintHelper.application.setGooglePlayServicesAvailable(isGooglePlayServicesAvailable(context));
            // The win count against bot "1" is set to 0 on every load.
            AbstractPaintHelper.application.getPlayerConfiguration().getBotWins().put("1", 0);
        }catch (Exception e) {
            Log.e(ArchmageApplication.APPLICATION_TAG, e.getMessage(), e);
        }

        // One Retrofit client backs all service interfaces, which are shared through the
        // ServiceHandler on the application.
        ServiceHandler serviceHandler = new ServiceHandler();
        Retrofit retrofit = HttpUtils.getClient(context);

        serviceHandler.setUserService(retrofit.create(UserService.class));

        serviceHandler.setGamesService(retrofit.create(GamesService.class));
        serviceHandler.setCardsService(retrofit.create(CardsService.class));
        serviceHandler.setImprovementService(retrofit.create(ImprovementService.class));
        serviceHandler.setMessageService(retrofit.create(MessageService.class));
        serviceHandler.setStatisticService(retrofit.create(StatisticService.class));
        serviceHandler.setPaymentService(retrofit.create(PaymentService.class));
        AbstractPaintHelper.application.setServiceHandler(serviceHandler);


        // The temporary bitmap uses the card.width and card.height properties, so those properties
        // must already hold positive sizes.
        Bitmap tempImage = Bitmap.createBitmap(
                ArchmageApplication.getArchmageApplication().getIntProperty("card.width", 0),
                ArchmageApplication.getArchmageApplication().getIntProperty("card.height", 0),
                Bitmap.Config.RGB_565
        );

        AbstractPaintHelper.application.setTempBitmap(tempImage);

        // Card translations are applied here, so this must follow loadCards.
        setupLocale(AbstractPaintHelper.application);

        // The broadcast goes out last, after all shared state has been set.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Sets the JVM default locale and the locale on the resources configuration object itself,
     * without calling updateConfiguration.
     */
    public static void setLocale(Context context, String lang) {
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Resources res = context.getResources();
        Configuration conf = res.getConfiguration();
        conf.setLocale(locale);
    }

    /**
     * Picks the language: the system default, overridden by the player's originalLng when set, and
     * "en" if the result is not supported; e.g. a "de" system with no override ends as "en".
     */
    private void setupLocale(ArchmageClientApplication application) {
        String lng = Locale.getDefault().getLanguage();

        if (application.getPlayerConfiguration().getOriginalLng() != null) {
            lng = application.getPlayerConfiguration().getOriginalLng();
        }

        if (!supportedLanguages.contains(lng)) {
            lng = "en";
        }

        Locale locale = new Locale(lng);
        Locale.setDefault(locale);
        Configuration config = context.getResources().getConfiguration();
        config.setLocales(LocaleList.forLanguageTags(locale.getLanguage()));
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
        setLocale(context, lng);
        updateResources(context, lng);
    }

    /**
     * Replaces each card's title, and its description when present, with the entry for the
     * lowercase language code; cards without an entry keep their current text, and nothing changes
     * when that language has no map.
     */
    public void updateResources(Context context, String language) {
        Locale locale = new Locale(language.toUpperCase());
        Locale.setDefault(locale);
        Configuration config = new Configuration(context.getResources().getConfiguration());

        CardsCollection cards = AbstractPaintHelper.application.getCards();
        HashMap<Integer, String[]> cardsTranslation = AbstractPaintHelper.application.getCardsLocalization(language.toLowerCase());

        if (cardsTranslation != null && !cardsTranslation.isEmpty()) {
            for (Card card : cards.getCards()) {
                String[] loc = cardsTranslation.get(card.getId());
                if (loc != null) {
                    card.setTitle(loc[0]);

                    // Only arrays with a second element replace the description.
                    if (loc.length > 1) {
                        card.setDescription(loc[1]);
                    }
                }
            }
        }

        config.locale = locale;
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
    }

    /**
     * Registers three fonts from the assets in the application's shared typeface map under the
     * keys other code uses, such as "toxia".
     */
    private void loadTypeFaces() {
        HashMap<String, Typeface> typeface = AbstractPaintHelper.application.getTypeface();
        typeface.put("toxia",Typeface.createFromAsset(context.getAssets(), "fonts/toxia.otf"));
        typeface.put("bubble_shadow",Typeface.createFromAsset(context.getAssets(), "fonts/bubble_shadow.otf"));
        typeface.put("kaushanscript",Typeface.createFromAsset(context.getAssets(), "fonts/kaushanscript.otf"));
    }
}
