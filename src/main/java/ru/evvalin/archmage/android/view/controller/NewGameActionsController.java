/*
 * Drives the buttons that start a network game: plain create, password game, challenge and
 * deathmatch. The extra buttons are unlocked by the profile's win count when the player panel
 * updates, the server login succeeds or the screen resumes. The view is shown only for a SHOW_VIEW
 * event naming "showCreateBattle". Each create request carries the ids of the player's selected
 * cards and is answered by CreateGameListener, while OPEN_GAME background events join an existing
 * game through OpenGameListener.
 */
package ru.evvalin.archmage.android.view.controller;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;

import ru.evvalin.archmage.android.activity.BaseActivity;
import ru.evvalin.archmage.android.app.ArchmageApplication;
import ru.evvalin.archmage.android.app.ArchmageClientApplication;
import ru.evvalin.archmage.android.listener.retrofit.CreateGameListener;
import ru.evvalin.archmage.android.listener.retrofit.OpenGameListener;
import ru.evvalin.archmage.model.CardInfo;
import ru.evvalin.archmage.model.CreateGameRequest;
import ru.evvalin.archmage.model.NetworkGame;
import ru.evvalin.archmage.model.events.BackgroundEvent;
import ru.evvalin.archmage.model.events.MessageEvent;
import ru.evvalin.archmage.model.events.MessageEventEnum;
import ru.evvalin.archmage.model.game.OpenGameRequest;
import ru.evvalin.lite.R;

/**
 * Controller for the new game action buttons.
 */
public class NewGameActionsController extends BasicController {

	/**
	 * Becomes true above 200 wins and nothing here sets it back. Once true, win checks stop and
	 * init shows all three extra buttons.
	 */
	private boolean unlockedFull;
	private View passwordView, deathmatchView, challengeView, createGameView;

	@Override
	public void onCreate(Activity activity, View view) {
		super.onCreate(activity, view);
		Log.d(ArchmageApplication.APPLICATION_TAG, "Init gamesView list");
		init();
	}

	@Override
	public void updateViewOnResume(MessageEvent e) {
		ArchmageClientApplication app = ArchmageClientApplication.getArchmageApplication();
		if (app.getProfile() != null) {
			// init runs again so the views and listeners are found before the unlock check uses
			// them.
			init();
			updateCreateGameActions();
		}
	}

	private void init() {
		passwordView = view.findViewById(R.id.lock);
		deathmatchView = view.findViewById(R.id.deathmatch);
		challengeView = view.findViewById(R.id.challenge);
		createGameView = view.findViewById(R.id.createGame);
		// Plain create passes a null command; challenge and deathmatch pass "CHELLENGE" and
		// "deathmatch" as they stand.
		createGameView.setOnClickListener(v -> createGame(v, null));
		passwordView.setOnClickListener(v -> createGameWithPassword(v));
		challengeView.setOnClickListener(v -> createGame(v, "CHELLENGE"));
		deathmatchView.setOnClickListener(v -> createGame(v, "deathmatch"));

		// Only a full unlock is applied here; the partial unlock above 50 wins is applied by
		// updateCreateGameActions.
		if (unlockedFull) {
			deathmatchView.setVisibility(View.VISIBLE);
			passwordView.setVisibility(View.VISIBLE);
			challengeView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(MessageEvent e) {
		switch (e.getEvent()) {
			case UPDATE_PLAYER_PANEL:
				updateCreateGameActions();
				break;
			case SERVER_LOGIN_SUCCESS:
				updateCreateGameActions();
				break;
			case SHOW_VIEW:
				// Case-insensitive match; INVISIBLE keeps the panel's layout space.
				view.setVisibility("showCreateBattle".equalsIgnoreCase(e.getMessage())
						? View.VISIBLE
						: View.INVISIBLE);
				break;
		}
		super.onMessageEvent(e);
	}

	/**
	 * Delivered on an EventBus background thread; openGame only builds and queues its request.
	 */
	@Subscribe(threadMode = ThreadMode.BACKGROUND)
	public void backgroundEvents(BackgroundEvent e) {
		switch (e.getEvent()) {
			case OPEN_GAME:
				openGame(e.getMessage());
				break;
		}
	}

	/**
	 * Update actions
	 */
	private void updateCreateGameActions() {
		if (!unlockedFull) {
			ArchmageClientApplication app = (ArchmageClientApplication) activity.getApplication();
			if (app != null) {
				// Thresholds are strict: 51 wins shows password and challenge, but 50 does not.
				// 201 wins also shows deathmatch and sets unlockedFull, after which these checks
				// are skipped.
				if (app.getProfile() != null && app.getProfile().getWins() > 50) {
					passwordView.setVisibility(View.VISIBLE);
					challengeView.setVisibility(View.VISIBLE);
				}
				if (app.getProfile() != null && app.getProfile().getWins() > 200) {
					deathmatchView.setVisibility(View.VISIBLE);
					unlockedFull = true;
				}
			}
		}
	}

	/**
	 * Create new game without password.
	 */
	public void createGame(View view, String cmd) {
		ArchmageClientApplication app = (ArchmageClientApplication) activity.getApplication();
		// Without a profile or card list, no request is sent and the activity is finished.
		if (app.getProfile() != null && app.getProfile().getCards() != null) {
			EventBus.getDefault().post(new MessageEvent(null, MessageEventEnum.SHOW_PROGRESS_DIALOGUE, null));
			app.getServiceHandler().getGamesService().create(new CreateGameRequest(getPlayerCards(app), null, cmd)).enqueue(new CreateGameListener<>((BaseActivity) activity));
		} else {
			activity.finish();
		}
	}

	/**
	 * Get list of player`s selected cards
	 */
	private List<Integer> getPlayerCards(ArchmageClientApplication app) {
		// Capacity is the full card count, but only cards whose selected flag is true are added;
		// for example, 30 cards with 12 selected give 12 ids in profile order.
		List<Integer> cards = new ArrayList<Integer>(app.getProfile().getCards().size());
		for (CardInfo cardInfo : app.getProfile().getCards()) {
			if (cardInfo.getSelected()) {
				cards.add(cardInfo.getId());
			}
		}
		return cards;
	}

	/**
	 * Try to open game with specified game id.
	 */
	public void openGame(String uri) {
		try {
			ArchmageClientApplication app = (ArchmageClientApplication) activity.getApplication();
			// The game id is the second part of the uri split on dots, so "game.42" gives "42". A
			// uri without a dot throws, and the catch below only logs it, so nothing is sent. The
			// network game is stored before any reply arrives.
			OpenGameRequest request = new OpenGameRequest(uri.split("\\.")[1], getPlayerCards(app));
			Call call = app.getServiceHandler().getGamesService().open(request);
			app.setNetGame(new NetworkGame(uri.split("\\.")[1]));
			// waiting for connect
			call.enqueue(new OpenGameListener<>((BaseActivity) activity));
		} catch (Exception e) {
			Log.e(ArchmageApplication.APPLICATION_TAG, e.getMessage(), e);
		}
	}

	/**
	 * Create game with password
	 */

	public void createGameWithPassword(View view) {
		final ArchmageClientApplication app = (ArchmageClientApplication) activity.getApplication();
		final EditText input = new EditText(activity);
		// Pre-filled with the last value stored as the "password" property; the entered value is
		// saved back before the request is sent.
		input.setText(app.getProperty("password"));
		new AlertDialog.Builder(new ContextThemeWrapper(activity, androidx.appcompat.R.style.Theme_AppCompat))
		.setTitle(R.string.use_password).setView(input)
		.setPositiveButton(R.string.ok, (dialog, which) -> {
			String pass = input.getText().toString();
			app.setProperty("password", pass);
			app.saveUserProperties(activity);
			EventBus.getDefault().post(new MessageEvent(null, MessageEventEnum.SHOW_PROGRESS_DIALOGUE, null));
			CreateGameRequest request;
			// An empty entry uses the cards-only constructor instead of passing an empty password.
			if (pass != null && pass.length() > 0) {
				request = new CreateGameRequest(getPlayerCards(app), pass, null);
			} else {
				request = new CreateGameRequest(getPlayerCards(app));
			}
			// Create new game, with password if one was entered
			app.getServiceHandler().getGamesService().create(request).enqueue(new CreateGameListener<>((BaseActivity) activity));
			dialog.dismiss();
		}).setNegativeButton(R.string.cancel, (dialog, whichButton) -> {
			dialog.dismiss();
		}).show();
	}

}
