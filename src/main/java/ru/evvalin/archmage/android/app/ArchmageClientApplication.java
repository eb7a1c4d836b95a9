/*
 * Keeps the client's session state in one application-wide object: login token and account,
 * profile, known games keyed by opponent player name, bot configurations, player configuration,
 * typefaces and the dialog on screen. Lombok generates accessors for the fields, and the explicit
 * setters here replace the generated ones. Call loadProperties first: it reads the bundled
 * defaults, then the user's saved properties, and may set accountId. playerConfiguration must be
 * set before the minimum-card, bot-win and save methods run, since each one dereferences it. The
 * class also hands WorkManager its configuration.
 */
package ru.evvalin.archmage.android.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Configuration;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

import lombok.AccessLevel;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import ru.evvalin.archmage.android.util.AppUtils;
import ru.evvalin.archmage.model.GameInfo;
import ru.evvalin.archmage.model.NetworkGame;
import ru.evvalin.archmage.model.PlayerConfiguration;
import ru.evvalin.archmage.model.PlayerProfile;
import ru.evvalin.archmage.model.bot.BotConfiguration;
import ru.evvalin.archmage.service.ServiceHandler;

@Data
@EqualsAndHashCode(callSuper=true)
public class ArchmageClientApplication extends ArchmageApplication implements Configuration.Provider {
		
	public NetworkGame netGame;
	private ServiceHandler serviceHandler;
	private String token;
	private String accountId;
	private String email;
	
	private PlayerProfile profile;
	/**
	 * Keyed by player name, so each opponent holds at most one game; the concurrent map lets
	 * removeGameFromList remove entries while it iterates.
	 */
	private ConcurrentHashMap<String, GameInfo> games = new ConcurrentHashMap<>();
	private List<BotConfiguration> bots;
	public PlayerConfiguration playerConfiguration;
	private Boolean updateProfile = false;
	private long newMessagesCount;
	/**
	 * Holds a base key such as "title" and optional language variants such as "title_ru".
	 */
	private HashMap<String,Typeface> typeface = new HashMap<>();
	private List<String> played = new ArrayList<>();
	private Bitmap tempBitmap;
	private Dialog dialog;
	private boolean googlePlayServicesAvailable;
	private Activity current;

	/**
	 * Reused by saveUserProperties to serialize playerConfiguration to JSON.
	 */
	private final ObjectMapper om = new ObjectMapper();
	
	public void setUpdateProfile(Boolean updateProfile) {
		this.updateProfile = updateProfile;
	}

	/**
	 * pDialog must not be null, because its listeners are always set. The previous dialog is
	 * dismissed only when the activity owning the new dialog is not finishing, and dismiss errors
	 * are logged and swallowed. The new dialog detaches and runs gc when it is dismissed or
	 * cancelled.
	 */
	public void setDialog(Dialog pDialog) {
		if (dialog!=null) {
			if (!AppUtils.scanForActivity(pDialog.getContext()).isFinishing()) {
				try {
					dialog.dismiss();
					dialog.onDetachedFromWindow();
				} catch (Exception e) {
					Log.e(APPLICATION_TAG,e.getMessage());
				}
			}
		}
		AppUtils.gc();
		pDialog.setOnDismissListener(di -> {
			pDialog.onDetachedFromWindow();
			AppUtils.gc();
		});
		pDialog.setOnCancelListener(di -> {
			pDialog.onDetachedFromWindow();
			AppUtils.gc();
		});
		
		this.dialog = pDialog;
		
	}

	// Ids of the server messages shown in this session (each is shown once).
	private final List<Integer> sessionMessages = new ArrayList<>();
	// The user id the older games list reads from the server; getUserId() stays Android's own
	// Context method, which an Application can't take over without misleading the framework.
	@Getter(AccessLevel.NONE)
	private int userId;

	/**
	 * The server's minimum of cards in a deck, kept in the configuration that getMinCards reads.
	 */
	public void setMinCards(int minCards) {
		// Writes straight into playerConfiguration, so that object must already exist.
		playerConfiguration.setMinimum(minCards);
	}

	/**
	 * A stored minimum of 0 is replaced by 70 and saved, but a loaded profile's value wins. With
	 * minimum 0 and no profile the result is 70; with a profile holding 60 the result is 60,
	 * although the configuration now holds 70.
	 */
	public int getMinCards() {
		if (playerConfiguration.getMinimum()==0) {
			playerConfiguration.setMinimum(70);
		}
		if (profile != null) {
			return profile.getMinCards();
		}
		return playerConfiguration.getMinimum();
	}

	/**
	 * The bot id is the negated card id as text, so card -5 gives "5". The method expects bots to
	 * hold a configuration with that id. Once the win count reaches the bot's count and a next bot
	 * exists, that bot is added with 0 wins, and a next bot already present keeps its count.
	 */
	public void addBotWin(Integer cardId) {
		String botId = Integer.valueOf(-cardId).toString();
    	int count = playerConfiguration.getBotWins(botId);
    	// The pre-increment stores the new count and compares it against the bot's count: 2
    	// earlier wins stores 3.
    	playerConfiguration.getBotWins().put(botId, ++count);
    	BotConfiguration conf = getBotConfiguration(botId);
    	if (count>=conf.getCount() && conf.getNextBotId()!=null) {
    		if (!playerConfiguration.getBotWins().containsKey(conf.getNextBotId())) {
        		playerConfiguration.getBotWins().put(conf.getNextBotId(), 0);    			
    		}
    	}
		
	}

	/**
	 * Linear search over bots, which must be set. Returns null when no id matches.
	 */
	private BotConfiguration getBotConfiguration(String botId) {
		for (BotConfiguration conf:bots) {
			if (conf.getId().equals(botId)) {
				return conf;
			}
		}
		return null;
	}

	/**
	 * Both branches store under the player name, so a newer game against the same opponent
	 * replaces the older one.
	 */
	public void addGame(GameInfo info) {
		if (games.containsKey(info.getPlayerName())) {
			games.replace(info.getPlayerName(), info);
		} else {			
			games.put(info.getPlayerName(), info);
		}
	}

	/**
	 * Scans every game and removes each one whose id matches, even if several do.
	 */
	public void removeGameFromList(String gameId) {
		for (GameInfo g:games.values()) {
			if (g.getGameId().equals(gameId)) {
				games.remove(g.getPlayerName());
			}
		}
	}

	/** WorkManager starts on demand with this configuration where no initializer has run. */
	@NonNull
	@Override
	public Configuration getWorkManagerConfiguration() {
		return new Configuration.Builder().build();
	}

	/**
	 * Clears only the token; profile, games and account stay in memory.
	 */
	public void logout() {
		token = null;
	}

	/**
	 * Stores the configuration as JSON under "playerConfiguration" before persisting the whole
	 * property set. Any failure is only logged.
	 */
	public void saveUserProperties(Context context) {
    	try {
			userProperties.put("playerConfiguration", om.writeValueAsString(playerConfiguration));
			storeInSharedPreferences(SHARED_PROPERTY, context, userProperties);
		} catch (Exception e) {
			Log.e(APPLICATION_TAG,"Could not write file "+e.getMessage());
		}
		
	}

	/**
	 * A missing or unreadable asset is logged rather than thrown; only a failing close throws. An
	 * accountId in the defaults overrides any value set earlier.
	 */
	public void loadProperties(Context context) throws IOException {
		InputStream in = null;
		 try {
			AssetManager assetManager = context.getAssets();
			in = assetManager.open("default.properties");
			defaultProperties.load(in);
		} catch (Exception e) {
			Log.e(APPLICATION_TAG,e.getMessage(),e);
		} finally {
			if (in!=null) {
				in.close();
			}
		}
		loadUserProperties(context);
		if (defaultProperties.get("accountId")!=null) {
			accountId = defaultProperties.getProperty("accountId");
		}
	}
	
	/**
	 * The base key is looked up first so a missing one is logged, even when a language variant
	 * then supplies the result.
	 */
	public Typeface getTypeface(String key) {
		Typeface t = typeface.get(key);
		if (t==null) {
			Log.d(APPLICATION_TAG,"Typeface "+key+" not found");
		}
		// a variant registered for the current language takes precedence
		if (typeface.containsKey(key+"_"+Locale.getDefault().getLanguage().toLowerCase())) {
			return typeface.get(key+"_"+Locale.getDefault().getLanguage());
		}
		return t;
	}

	/**
	 * Returns the live map, so callers register typefaces by putting them into it.
	 */
	public HashMap<String, Typeface> getTypeface() {
		return typeface;		
	}


}
