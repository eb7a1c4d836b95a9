/*
 * Shows the player's list of open network games and keeps it in step with the server. Each return
 * to the screen sends a "/glist/games" request. The reply arrives through postHttpMessage, and
 * updateGamesList applies its ad choice, properties, coins, user id, optional message and game
 * rows. Between requests, socket messages keep the list current: "rm." plus a game id drops one
 * row, and "gl" asks for the whole list again. Tapping a row opens the join screen, long-pressing
 * a non-bot row opens a profile, and Back sends "/glist/close".
 */
package ru.evvalin.archmage.android.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.evvalin.archmage.android.app.ArchmageApplication;
import ru.evvalin.archmage.android.app.Request;
import ru.evvalin.archmage.android.app.Response;
import ru.evvalin.archmage.android.view.GamesItemAdapter;
import ru.evvalin.archmage.android.view.paint.PaintHelper;
import ru.evvalin.archmage.model.GameListItem;
import ru.evvalin.archmage.model.Message;
import ru.evvalin.lite.R;

public class NetworkGamesListActivity extends NetBaseActivity {
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.games);
		// The screen stays on while this window is shown, so the list can keep taking socket
		// updates.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

	}

	@Override
	public void postHttpMessage(Response response) {
		final String methodName = getClass().getSimpleName()
				+ ".postHttpMessage";
		if (ArchmageApplication.isDebug()) {
			Log.d(ArchmageApplication.APPLICATION_TAG, " > " + methodName);
		}
		try {
			// Only the games-list reply is handled here; every other action goes to the base
			// class. Exceptions are logged and swallowed, so a bad reply leaves the activity
			// running.
			if ("/glist/games".equalsIgnoreCase(response.getAction())) {
				updateGamesList(response.getResponse());
			} else {
				super.postHttpMessage(response);
			}
		} catch (Exception e) {
			Log.e(ArchmageApplication.APPLICATION_TAG, methodName + " "
					+ e.getMessage(), e);
		} finally {
			if (ArchmageApplication.isDebug()) {
				Log.d(ArchmageApplication.APPLICATION_TAG, " < " + methodName);
			}
		}
	}

	private void updateGamesList(final String response) {
		final String methodName = getClass().getSimpleName()
				+ ".updateGamesList";
		if (ArchmageApplication.isDebug()) {
			Log.d(ArchmageApplication.APPLICATION_TAG, " > " + methodName);
		}
		try {
			JSONObject jsonObject = new JSONObject(response);
			// This inner try keeps an ad setup failure local: it is logged, and the properties,
			// coins and game list below are still applied.
			try {
				// When "ad" is present, its value is stored per user under "not.show.ad." plus the
				// user id. The string "true" hides an existing ad view. No ad network is started
				// in this branch.
				if (!jsonObject.isNull("ad")) {
					application.setProperty("not.show.ad."
							+ application.getUserId(),
							jsonObject.getString("ad"));
					if (adView != null
							&& jsonObject.getString("ad").equalsIgnoreCase(
									"true")) {
						adView.stopLoading();
						adView.setVisibility(View.GONE);
					}
				} else {
					String adNetwork = null;
					if (!jsonObject.isNull("adNetwork")) {
						adNetwork = jsonObject.getString("adNetwork");
					}
					// A non-empty "ad.debug" property overrides whatever network the server named.
					final String adDebug = application.getProperty("ad.debug");
					if (adDebug != null && adDebug.length() > 0) {
						adNetwork = adDebug;
					}

					// A missing network falls back to the Google ad. The four names are distinct,
					// so at most one panel is started. The first three match case-insensitively,
					// but the "internal" prefix is case-sensitive and the full name is passed on.
					if (adNetwork == null
							|| "admob".equalsIgnoreCase(adNetwork)) {
						initGoogleAd(R.id.bpPannel, true);
					}
					if (adNetwork != null
							&& "brainAd".equalsIgnoreCase(adNetwork)) {
						initAppBrainAd(R.id.bpPannel, true);
					}
					if (adNetwork != null
							&& "tapfortap".equalsIgnoreCase(adNetwork)) {
						initTapForTapAd(R.id.bpPannel, true);
					}
					
					if (adNetwork != null && adNetwork.startsWith("internal")) {
						initInternalPanel(adNetwork, R.id.bpPannel, true);
					}
					
					// The chosen network, possibly null, is stored so other code can read it back.
					application.setProperty("adNetwork", adNetwork);
				}
			} catch (Exception e) {
				Log.e(ArchmageApplication.APPLICATION_TAG, e.getMessage(), e);
			}
			// Each entry must have both "name" and "value". A missing one throws into the outer
			// catch, which skips the rest of the update.
			if (!jsonObject.isNull("properties")) {
				JSONArray array = jsonObject.getJSONArray("properties");
				for (int i = 0; i < array.length(); i++) {
					JSONObject prop = array.getJSONObject(i);
					application.setProperty(prop.getString("name"),
							prop.getString("value"));
				}
			}
			// "coins", "userId", "pm" and "gamesList" are required: getInt and getJSONArray throw
			// when a key is missing, and that aborts the update after the ad and property steps
			// have already run.
			int coins = jsonObject.getInt("coins");

			if (!jsonObject.isNull("cards")) {
				int cardsCount = jsonObject.getInt("cards");
				// Only a positive card count changes the minimum; zero or a negative value keeps
				// the current one.
				if (cardsCount > 0) {
					application.setMinCards(cardsCount);
				}
			}

			int userId = jsonObject.getInt("userId");
			int pm = jsonObject.getInt("pm");
			// The message is optional. Inside it, id, text and type are required, while name and
			// iconLink are read only when present.
			if (!jsonObject.isNull("message")) {
				JSONObject msg = jsonObject.getJSONObject("message");
				Message message = new Message();
				message.setId(msg.getInt("id"));
				message.setText(msg.getString("text"));
				message.setType(msg.getInt("type"));
				if (!msg.isNull("name")) {
					message.setName(msg.getString("name"));
				}
				if (!msg.isNull("iconLink")) {
					message.setIconLink(msg.getString("iconLink"));
				}
				showMessage(message);
			}
			updateCoinsView(coins);
			// A zero or negative userId leaves the stored id as it is.
			if (userId > 0) {
				application.setUserId(userId);
			}
			final JSONArray gamesArray = jsonObject.getJSONArray("gamesList");
			ListView listGames = (ListView) findViewById(R.id.listGames);
			// The click listeners are set again on every reply, replacing the earlier ones. Each
			// listener reads its item from the adapter at the clicked position.
			listGames.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> adapterView, View view, int position,
						long id) {
					Intent intent = new Intent(NetworkGamesListActivity.this,
							JoinBattleActivity.class);
					GameListItem item = (GameListItem) ((GamesItemAdapter) adapterView.getAdapter())
							.getItem(position);
					// The game id goes to the join screen under the "gid" key.
					intent.putExtra("gid", item.getId());
					startActivity(intent);

				}
			});
			listGames.setLongClickable(true);
			listGames
					.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
						public boolean onItemLongClick(AdapterView<?> adapter,
								View view, int index, long id) {
							Intent intent = new Intent(
									NetworkGamesListActivity.this,
									UserProfileActivity.class);
							GameListItem item = (GameListItem) ((GamesItemAdapter) adapter
									.getAdapter()).getItem(index);
							// Bot rows open nothing, but the method still returns true, so the
							// long press counts as handled either way.
							if (!item.isBot()) {
								intent.putExtra("gid", item.getId());
								startActivity(intent);
							}
							return true;
						}
					});

			// The adapter is built on the first reply and reused afterwards. On reuse it is
			// cleared first. Both paths then receive the filled list through setData below.
			GamesItemAdapter adapter = (GamesItemAdapter) listGames
					.getAdapter();
			List<GameListItem> games = new ArrayList<GameListItem>();
			if (adapter == null) {
				adapter = new GamesItemAdapter(this, games);
				listGames.setAdapter(adapter);
			} else {
				adapter.clear();
			}
			for (int i = 0; i < gamesArray.length(); i++) {
				JSONObject obj = (JSONObject) gamesArray.get(i);
				// A missing "color" becomes null and a missing "bot" becomes false; all other
				// fields are required. On the reuse path a bad entry throws after the clear above,
				// so the rows shown are not refilled.
				games.add(new GameListItem(obj.getInt("id"), obj
						.getString("name"), obj.getString("icon"), obj
						.getInt("wins"), obj.getInt("games"),
						obj.isNull("color") ? null : obj.getString("color"),
						obj.getBoolean("password"), obj.isNull("bot") ? false
								: obj.getBoolean("bot")));
			}
			adapter.setData(games);
			adapter.notifyDataSetChanged();
			listGames.invalidate();

			registerReceiver(networkBroadcastReceiver, new IntentFilter(
					"ru.evvalin.archmage.android.app.NetworkBroadcastReceiver"));
			// A positive "pm" count triggers a follow-up "/text/pm" request.
			if (pm > 0) {
				sendRequest(new Request("/text/pm", true));
			}
		} catch (Exception e) {
			Log.e(ArchmageApplication.APPLICATION_TAG, methodName + " "
					+ e.getMessage(), e);
		} finally {
			if (ArchmageApplication.isDebug()) {
				Log.d(ArchmageApplication.APPLICATION_TAG, " < " + methodName);
			}
		}
	}

	@Override
	protected void postSocketMessage(String response) {
		final String methodName = getClass().getSimpleName()
				+ ".postSocketMessage";
		if (ArchmageApplication.isDebug()) {
			Log.d(ArchmageApplication.APPLICATION_TAG, " > " + methodName);
		}
		try {
			// A message such as "rm.15" parses to game id 15 and removes that row. A non-numeric
			// id throws NumberFormatException, which is logged. Before the first list reply the
			// adapter is null and the removal is skipped.
			if (response != null && response.startsWith("rm.")) {
				Integer gmId = Integer.parseInt(response.substring(response
						.indexOf("rm.") + 3));
				ListView listGames = (ListView) findViewById(R.id.listGames);
				GamesItemAdapter adapter = (GamesItemAdapter) listGames
						.getAdapter();
				if (adapter != null) {
					adapter.removeGame(gmId);
					adapter.notifyDataSetChanged();
				}
			} else if ("gl".equalsIgnoreCase(response)) {
				Request request = new Request();
				request.setAction("/glist/games");
				HashMap<String, Object> parameters = getDefaultParameters();
				request.setParameters(parameters);
				sendRequest(request);
			} else {
				super.postSocketMessage(response);
			}
		} catch (Exception e) {
			Log.e(ArchmageApplication.APPLICATION_TAG, methodName + " "
					+ e.getMessage(), e);
		} finally {
			if (ArchmageApplication.isDebug()) {
				Log.d(ArchmageApplication.APPLICATION_TAG, " < " + methodName);
			}
		}
	}

	private void showMessage(Message message) {
		final String methodName = getClass().getSimpleName() + ".showMessage";
		if (ArchmageApplication.isDebug()) {
			Log.d(ArchmageApplication.APPLICATION_TAG, " > " + methodName);
		}
		try {
			// A message id is shown at most once per session. The id is recorded before display,
			// so a failure while showing still marks it as shown.
			if (application.getSessionMessages().contains(
					Integer.valueOf(message.getId()))) {
				Log.d(ArchmageApplication.APPLICATION_TAG,
						"message already shown: " + message.toString());
				return;
			}
			application.getSessionMessages().add(message.getId());

			// Type 6 opens a closable dialog with a close button, type 7 is silently ignored, and
			// every other type becomes a toast of the text.
			switch (message.getType()) {
			case 6: {
				AlertDialog.Builder builder = new AlertDialog.Builder(this)
						.setIcon(R.drawable.offlamp64);
				builder.setTitle(message.getName());
				builder.setMessage(message.getText()).setCancelable(true);
				builder.setPositiveButton(getText(R.string.close), this)
						.create().show();
			}
				break;
			case 7:
				break;
			default: {
				showToast(message.getText(), "", 1, 1);
			}
			}
		} catch (Exception e) {
			Log.e(ArchmageApplication.APPLICATION_TAG, methodName + " "
					+ e.getMessage(), e);
		} finally {
			if (ArchmageApplication.isDebug()) {
				Log.d(ArchmageApplication.APPLICATION_TAG, " < " + methodName);
			}
		}
	}

	/**
	 * Takes a View so it can serve as a click handler; the view itself is not read.
	 */
	public void showCreateBattle(final View v) {
		final String methodName = getClass().getSimpleName()
				+ ".showCreateBattle";
		if (ArchmageApplication.isDebug()) {
			Log.d(ArchmageApplication.APPLICATION_TAG, " > " + methodName);
		}

		try {
			Intent intent = new Intent(this, CreateBattleActivity.class);
			startActivity(intent);
		} catch (Exception e) {
			Log.e(ArchmageApplication.APPLICATION_TAG, methodName + " "
					+ e.getMessage(), e);
		} finally {
			if (ArchmageApplication.isDebug()) {
				Log.d(ArchmageApplication.APPLICATION_TAG, " < " + methodName);
			}
		}
	}

	private void updateCoinsView(int coins) {
		// Splits a single coin count into three denominations of 100, 10 and 1. For example, 1234
		// coins gives gold 12, silver (1234 − 1200) / 10 = 3 and copper 1234 − 1200 − 30 = 4.
		int gold = coins / 100;
		int silver = (coins - gold * 100) / 10;
		int copper = coins - gold * 100 - silver * 10;
		Button button = (Button) findViewById(R.id.goldCoins);
		button.setText("" + gold);
		button = (Button) findViewById(R.id.silverCoins);
		button.setText("" + silver);
		button = (Button) findViewById(R.id.coperCoins);
		button.setText("" + copper);
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		// The current network game is cleared each time this screen comes back to the front.
		application.setNetworkGame(null);
		final String methodName = getClass().getSimpleName() + ".onResume";
		if (ArchmageApplication.isDebug()) {
			Log.d(ArchmageApplication.APPLICATION_TAG, " > " + methodName);
		}
		try {
			// The request goes out first. Until the reply arrives, the progress dialog is up and
			// initViewOnCreate shows all three coin counters as 0.
			sendRequest(new Request("/glist/games", true));
			showProgressDialog(null);
			initViewOnCreate();
			// Boolean.parseBoolean is true only for "true" in any case, so a missing or other
			// value skips refreshing owned items.
			if (Boolean.parseBoolean(application.getProperty("market.payment"))) {
				updateOwnedItems(false);
			}
			
		} catch (Exception e) {
			Log.e(ArchmageApplication.APPLICATION_TAG, methodName + " "
					+ e.getMessage(), e);
		} finally {
			if (ArchmageApplication.isDebug()) {
				Log.d(ArchmageApplication.APPLICATION_TAG, " < " + methodName);
			}
		}
	}

	/**
	 * Opens the global chat. The view argument is not read.
	 */
	public void showChat(final View v) {
		final String methodName = getClass().getSimpleName() + ".showChat";
		try {
			Intent intent = new Intent(this, GlobalChatActivity.class);
			startActivity(intent);
		} catch (Exception e) {
			Log.e(ArchmageApplication.APPLICATION_TAG, methodName + " "
					+ e.getMessage(), e);
		} finally {
			if (ArchmageApplication.isDebug()) {
				Log.d(ArchmageApplication.APPLICATION_TAG, " < " + methodName);
			}
		}
	}

	/**
	 * Opens the player's own profile; unlike the long-press path, no "gid" extra is passed.
	 */
	public void showProfile(final View v) {
		final String methodName = getClass().getSimpleName() + ".showProfile";
		try {
			Intent intent = new Intent(this, UserProfileActivity.class);
			startActivity(intent);
		} catch (Exception e) {
			Log.e(ArchmageApplication.APPLICATION_TAG, methodName + " "
					+ e.getMessage(), e);
		} finally {
			if (ArchmageApplication.isDebug()) {
				Log.d(ArchmageApplication.APPLICATION_TAG, " < " + methodName);
			}
		}
	}

	/**
	 * Resets the three coin counters to 0 before the server reply fills them. It also picks the
	 * button captions for the current screen.
	 */
	private void initViewOnCreate() {
		Button button = (Button) findViewById(R.id.goldCoins);
		button.setText("0");
		button = (Button) findViewById(R.id.silverCoins);
		button.setText("0");
		button = (Button) findViewById(R.id.coperCoins);
		button.setText("0");

		Button buttonDeck = (Button) findViewById(R.id.buttonDeck);
		Button buttonChat = (Button) findViewById(R.id.buttonChat);
		Button playerProfile = (Button) findViewById(R.id.playerProfile);

		if (ArchmageApplication.isDebug()) {
			Log.d(ArchmageApplication.APPLICATION_TAG, "is low res: "
					+ PaintHelper.isLowResPaintHelper() + " rotation: "
					+ getDeviceOrientation());
		}

		// button captions only fit on high-res screens in portrait
		if (PaintHelper.isLowResPaintHelper()
				|| getDeviceOrientation() == Configuration.ORIENTATION_LANDSCAPE
				|| getDeviceOrientation() == Configuration.ORIENTATION_UNDEFINED) {
			playerProfile.setText("");
			buttonChat.setText("");
			buttonDeck.setText("");
		} else {
			playerProfile.setText(getText(R.string.profile));
			buttonChat.setText(getText(R.string.chat));
			buttonDeck.setText(getText(R.string.cards));
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first tells the server the list is closing, sending the user id as "pid". Then it
		// falls through to the default Back handling. Other keys pass straight to the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Log.d(getClass().getName(), "back button pressed");
			Request redirectBack = new Request("/glist/close");
			redirectBack.getParameters().put("pid", application.getUserId());
			sendRequest(redirectBack);
		}
		return super.onKeyDown(keyCode, event);
	};
}
