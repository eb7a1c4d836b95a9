/*
 * Runs the battle screen of a two-player card game. It takes action messages, applies played or
 * discarded cards to the game model, and answers with sounds, spark effects, enemy moves and an
 * end screen. A card's action goes through postMessage(ActionMessage, Object) or the applyDiscard
 * methods, which apply it through GameUtil, play one sound, queue sparks and update the turn
 * state. animationEnd then checks whether the game is over, posting SHOW_WIN, or whether the other
 * side is to move, posting CREATE_ENEMY_MOVE, which asks the AI for a card and animates it. A
 * static SoundManager is shared by all instances, and each help dialog is shown once, tracked
 * through application properties.
 */
package ru.evvalin.archmage.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import ru.evvalin.archmage.android.app.ArchmageApplication;
import ru.evvalin.archmage.android.app.EnemyAsyncTask;
import ru.evvalin.archmage.android.app.SoundManager;
import ru.evvalin.archmage.android.listener.ActionMessage;
import ru.evvalin.archmage.android.util.Counter;
import ru.evvalin.archmage.android.util.ResourcesPaintHelper;
import ru.evvalin.archmage.android.util.TowerWallPaintHelper;
import ru.evvalin.archmage.android.view.Explosion;
import ru.evvalin.archmage.android.view.paint.PaintHelper;
import ru.evvalin.archmage.android.view.surface.GameSurface;
import ru.evvalin.archmage.model.Card;
import ru.evvalin.archmage.model.Game;
import ru.evvalin.archmage.model.GameMove;
import ru.evvalin.archmage.model.Player;
import ru.evvalin.archmage.model.PlayerCard;
import ru.evvalin.archmage.model.helper.AIUtil;
import ru.evvalin.archmage.model.helper.ApplyCardResult;
import ru.evvalin.archmage.model.helper.CardsCollection;
import ru.evvalin.archmage.model.helper.GameUtil;
import ru.evvalin.archmage.model.helper.IOUtils;
import ru.evvalin.archmage.model.helper.TowerProcessing;
import ru.evvalin.lite.R;

/**
 * Handles ActionMessage values itself and passes the two-argument postMessage on to BaseActivity
 * after cards are applied; NetworkBattleScreen reuses these methods and is told apart by
 * instanceof checks.
 */
public class BattleScreen extends BaseActivity implements GameMessageHandler {

	/**
	 * Static, so one set of loaded sounds serves every BattleScreen instance; onCreate loads it
	 * only when it is null and onDestroy sets it back to null, so the next activity loads the
	 * eight clips again.
	 */
	private static SoundManager soundManager;

	/**
	 * Resolution index read once when the activity object is built; createSparksEffects uses it to
	 * look up the resource panel's dimensions.
	 */
	private int resolution = ArchmageApplication.getArchmageApplication().getGraphicsData().getResolution();

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView();
		// disable status bar
		if (Boolean.parseBoolean(application.getProperty("fullscreen." + application.getGraphicsData().getResolution(), "true"))) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		// Loads only when no shared manager exists yet, so a second BattleScreen created before
		// the first is destroyed reuses the clips already loaded.
		if (soundManager == null) {
			soundManager = new SoundManager(this);
			soundManager.load(R.raw.resb_down);
			soundManager.load(R.raw.resb_downa);
			soundManager.load(R.raw.deal);
			soundManager.load(R.raw.damage);
			soundManager.load(R.raw.multipleeffect);
			soundManager.load(R.raw.towerwall);
			soundManager.load(R.raw.ress_up);
			soundManager.load(R.raw.ress_upa);
		}
	}

	protected void onDestroy() {
		super.onDestroy();
		// Releasing and nulling the static manager makes the next onCreate rebuild it from
		// scratch.
		if (soundManager != null) {
		    soundManager.unloadAll();
		    soundManager = null;
		}
		((GameSurface) findViewById(R.id.surface)).startAnimationThread(-1);
	}


	protected void setContentView() {
		setContentView(R.layout.battlescreen);
	}

	@Override
	public void postMessage(Object message) {
		String method = "postMessage";
		if (ArchmageApplication.isDebug()) {
			Log.d(ArchmageApplication.APPLICATION_TAG, method + " <");
		}
		try {
			Game game = application.getStandaloneGame();
			// The subclass check swaps in the network game; showWinActivity,
			// postMessage(ActionMessage, Object) and onPostResume use the same switch.
			if (this instanceof NetworkBattleScreen) {
				game = application.getNetworkGame();
			}
			if (message instanceof ActionMessage) {
				ActionMessage actionMessage = (ActionMessage) message;
				switch (actionMessage) {
					case PLAY_DEAL_SOUND: {
						playSound(R.raw.deal);
						break;
					}
					case GAME_TIMER: {
						// Timer ticks are not handled here and go to BaseActivity's handler.
						super.postMessage(message);
						break;
					}
					case SHOW_WIN: {
						showWinActivity(this, game);
						break;
					}
					case ANIMATION_END: {
						// animationEnd never reads its view argument, so passing null is enough.
						View view = null;
						animationEnd(view);
						break;
					}
					case CREATE_ENEMY_MOVE: {
						try {

							// Finds out whether the side to move must discard instead of play, so
							// the AI picks a card to throw away in that case.
							boolean forDiscard = GameUtil.awaitDiscard(game, application.getCards());

							// The AI plays for the opponent of the device owner at the level set
							// by the ai.level property; if that value is not a number, parseInt
							// throws and the catch below only logs it.
							PlayerCard playerCard = AIUtil.getNextCardForApply(Integer.parseInt(application.getProperty("ai.level")),
									game.getOppositePlayer(game.getDeviceOwner().getId()), game.getDeviceOwner(), forDiscard, game, application.getCards());

							if (ArchmageApplication.isDebug()) {
								Log.d(ArchmageApplication.APPLICATION_TAG, GameUtil.dump(playerCard, application.getCards(), game));
							}
							// Sets up the chosen card's animation on the surface, then plays the
							// deal sound and starts the animation thread, in that order.
							GameSurface surface = (GameSurface) findViewById(R.id.surface);
							surface.createCardAnimation(playerCard);
							if (ArchmageApplication.isDebug()) {
								Log.d(ArchmageApplication.APPLICATION_TAG, "playerCard:" + playerCard);
							}
							playSound(R.raw.deal);
							surface.startAnimationThread(2);

						} catch (Exception e) {
							// Any failure while choosing or animating the enemy card is logged and
							// swallowed, so no enemy card is shown for this message.
							Log.e(ArchmageApplication.APPLICATION_TAG, e.getMessage(), e);
						}
						break;
					}
					default: {
						break;
					}
				}
			}
		} finally {
			if (ArchmageApplication.isDebug()) {
				Log.d(ArchmageApplication.APPLICATION_TAG, method + " >");
			}
		}
	}

	/**
	 * Runs after a card animation to decide what happens next, always reading the standalone game.
	 * The follow-up work is posted through mHandler and not run inline, so it happens after the
	 * current call returns.
	 */
	public void animationEnd(View v) {
		String method = "animationEnd";
		if (ArchmageApplication.isDebug()) {
			Log.d(ArchmageApplication.APPLICATION_TAG, method + " <");
		}
		try {
			Game game = application.getStandaloneGame();
			// A true status means the game has ended, so the win screen is requested with a
			// SHOW_WIN message.
			if (GameUtil.checkGameStatus(game)) {
				// create win screen
				mHandler.post(new Runnable() {
					public void run() {
						postMessage(ActionMessage.SHOW_WIN);
					}
				});
			} else {
				// When the game waits on a player other than the device owner, the opponent has to
				// move next.
				if (game.getWaitId() != game.getDeviceOwnerId()) {
					// enemy move
					mHandler.post(new Runnable() {
						public void run() {
							try {
								// Pauses 500 ms on the handler's thread before asking for the
								// enemy move; an interrupt just cuts the pause short.
								Thread.sleep(500);
							} catch (InterruptedException e) {
							}
							if (ArchmageApplication.isDebug()) {
								Log.d(ArchmageApplication.APPLICATION_TAG, "postMessage ActionMessage.CREATE_ENEMY_MOVE");
							}
							postMessage(ActionMessage.CREATE_ENEMY_MOVE);
						}
					});
				} else {
					// The device owner is to move, so the method only logs and waits for the
					// player's input.
					if (ArchmageApplication.isDebug()) {
						Log.d(ArchmageApplication.APPLICATION_TAG, method + " game.getWaitId:" + game.getWaitId() + " game.getDeviceOwnerId: "+ game.getDeviceOwnerId());
					}
				}
			}
		} catch (Exception e) {
			Log.e(ArchmageApplication.APPLICATION_TAG, e.getMessage(), e);
		} finally {
			if (ArchmageApplication.isDebug()) {
				Log.d(ArchmageApplication.APPLICATION_TAG, method + " >");
			}
		}
	}

	/**
	 * Opens the end screen once per game. Synchronized together with the ready flag, so a repeated
	 * SHOW_WIN closes this activity and does not open a second end screen or count the game twice
	 * in the statistics.
	 */
	protected synchronized void showWinActivity(Activity activity, Game game) {

		// A game already marked not ready has had its end handled, so the screen just finishes.
		if (!game.isReady()) {
			finish();
			return;
		}
		game.setReady(false);
		Intent intent = new Intent(activity, EndScreenActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The defaults describe a standalone game that returns to the menu; the network branch
		// below overrides both extras.
		intent.putExtra("standalone", Boolean.TRUE);
		intent.putExtra("redirect", "menu");

		boolean singleGame = true;

		if (this instanceof NetworkBattleScreen) {
			game = application.getNetworkGame();
			intent.putExtra("redirect", "network");
			intent.putExtra("standalone", Boolean.FALSE);
			singleGame = false;
		}

		// store game statistic on non-network game end
		String packedString = updateStatistic(game);
		if (singleGame){
		    game.getGameEnd().setStatistic(packedString);
		    application.saveUserProperties(this);
		}

		// Starts the end screen with request code 10000, so any onActivityResult handling is keyed
		// to that value.
		startActivityForResult(intent, 10000);

	}

	/**
	 * Increments the per-game-class counters kept as "total,wins,losses" under statistic.<simple
	 * class name>, starting from "0,0,0". A stored "3,2,1" followed by a device-owner win becomes
	 * "4,3,1". Any result where the winner id differs from the device owner counts as a loss.
	 */
	private String updateStatistic(Game game) {
		// update games, wins and losses counters
		String packedString = getText(R.string.score).toString();
		String statistic = application.getProperty("statistic." + game.getClass().getSimpleName(), "0,0,0");
		String[] strings = statistic.split(",");
		int total = Integer.parseInt(strings[0]);
		int wins = Integer.parseInt(strings[1]);
		int losses = Integer.parseInt(strings[2]);
		total++;
		if (game.getGameEnd().getWinPlayerId() == game.getDeviceOwnerId()) {
			wins++;
		} else {
			losses++;
		}
		application.setProperty("statistic." + game.getClass().getSimpleName(), total + "," + wins + "," + losses);
		// The score text is used as a MessageFormat pattern whose arguments 0, 1 and 2 receive
		// total, wins and losses.
		packedString = MessageFormat.format(packedString, total, wins, losses);
		return packedString;
	}

	/**
	 * Applies the card from a finished animation to the current game, then always forwards the
	 * message to BaseActivity, including messages not handled here.
	 */
	public void postMessage(ActionMessage message, Object object) {
		CardsCollection cardsCollection = application.getCards();
		Game oldGame = application.getStandaloneGame();

		if (this instanceof NetworkBattleScreen) {
			oldGame = application.getNetworkGame();
		}
		switch (message) {
			case ANIMATION_END: {
				try {
					// Player and enemy are looked up in a clone taken before the card is applied,
					// while applyCard, discardCard and updateGameState work on the application's
					// game.
					Game game = (Game) oldGame.clone();
					PlayerCard playerCard = (PlayerCard) object;
					Card card = cardsCollection.getCardById(playerCard.getCardId());
					Player player = game.findPlayerByCardUniqId(playerCard.getUniqId());
					Player enemy = game.getOppositePlayer(player.getId());
					// Checked against the card's definition from the collection before the action
					// runs.
					playerCard.setCanBeUsed(player.cardCanBeUsed(card));
					switch (playerCard.getAction()) {
						case APPLY: {
							// Applying a card yields its effect list, which selects one sound and
							// the spark positions.
							ApplyCardResult gameResult = GameUtil.applyCard(playerCard, oldGame, application.getCards());
							createSoundEffects(gameResult);
							createSparksEffects(gameResult);
						}
						break;
						case DISCARD: {
							GameUtil.discardCard(playerCard, oldGame, cardsCollection);
							break;
						}
						default: {
							break;
						}
					}
					// Updates the turn state after the action; a null GameMove is skipped,
					// otherwise it is tagged with the player and enemy taken from the clone.
					GameMove gameMove = GameUtil.updateGameState(playerCard, oldGame, application.getCards(), player, enemy);
					if (gameMove != null) {
						gameMove.setPlayer(player);
						gameMove.setEnemy(enemy);
					}
				} catch (Exception e) {
					Log.e(ArchmageApplication.APPLICATION_TAG, e.getMessage(), e);
				}
				break;
			}
			case ENEMY_ANIMATION_END: {
				try {
					// Same steps as ANIMATION_END for an enemy card, with an extra debug dump of
					// the game after the action.
					Game game = (Game) oldGame.clone();
					PlayerCard enemyCard = (PlayerCard) object;
					Player player = game.findPlayerByCardUniqId(enemyCard.getUniqId());
					Player enemy = game.getOppositePlayer(player.getId());
					enemyCard.setCanBeUsed(player.cardCanBeUsed(cardsCollection.getCardById(enemyCard.getCardId())));
					switch (enemyCard.getAction()) {
						case APPLY: {
							ApplyCardResult gameResult = GameUtil.applyCard(enemyCard, oldGame, application.getCards());
							createSoundEffects(gameResult);
							createSparksEffects(gameResult);
						}
						break;
						case DISCARD: {
							GameUtil.discardCard(enemyCard, oldGame, application.getCards());
							break;
						}
						default: {
							break;
						}
					}
					if (ArchmageApplication.isDebug()) {
						Log.d(ArchmageApplication.APPLICATION_TAG, "apply " + enemyCard + " game:" + oldGame);
					}
					GameMove gameMove = GameUtil.updateGameState(enemyCard, oldGame, application.getCards(), player, enemy);
					if (gameMove != null) {
						gameMove.setPlayer(player);
						gameMove.setEnemy(enemy);
					}
				} catch (Exception e) {
					Log.e(ArchmageApplication.APPLICATION_TAG, e.getMessage(), e);
				}
				break;
			}
			default: {
				break;
			}
		}
		super.postMessage(message, object);
	}

	/**
	 * Plays exactly one sound, picked in order of priority: damage, resource up, resource down,
	 * tower up, and the multiple-effect clip for anything else, including an empty effect list.
	 * Effects with both RESOURCE_UP and TOWER_UP play only the resource sound.
	 */
	protected void createSoundEffects(ApplyCardResult gameResult) {
        if (gameResult.getEffects().contains("DAMAGE")){
            playSound(R.raw.damage);
        } else
        if (gameResult.getEffects().contains("RESOURCE_UP")){
            playSound(R.raw.ress_upa);
        } else
        if (gameResult.getEffects().contains("RESOURCE_DOWN")){
            playSound(R.raw.resb_downa);
        } else
        if (gameResult.getEffects().contains("TOWER_UP")){
            playSound(R.raw.towerwall);
        } else {
            playSound(R.raw.multipleeffect);
        }
    }

    protected void createSparksEffects(ApplyCardResult gameResult) {
        // Sparks are off unless the sparks property is "true".
        if (Boolean.parseBoolean(application.getProperty("sparks", "false"))){
            ArrayList<Explosion> explotions = new ArrayList<Explosion>();

            // Smaller burst radius when the low-resolution paint helper is active.
            int radius = PaintHelper.isLowResPaintHelper() ? 40:60;

            // Horizontal centre of the player's resource panel: half of the panel's first
            // dimension. The enemy panel mirrors it at screenWidth - s.
            int s = ResourcesPaintHelper.getResourcesDimention(resolution)[0] / 2;
            // Three times the panel's second dimension, the height spanned by the three resource
            // rows. If that dimension is 100, e is 300, and bricks, magic and zoo are centred at
            // 50, 150 and 250 plus the top offset.
            int e = ResourcesPaintHelper.getResourcesDimention(resolution)[1] * 3;

            int offsetDX = 0;
            int offsetDY = ResourcesPaintHelper.getOffsetTop();

            int screenWidth = getResources().getDisplayMetrics().widthPixels;

            // Each effect adds its own burst, so one card can queue several: green for a rise, red
            // for a fall.
            if (gameResult.getEffects().contains("PLAYER_BRICK_UP")){
                Explosion explosion = new Explosion(radius, s + offsetDX, e / 6 + offsetDY, Color.GREEN);
                explotions.add(explosion);
            }
            if (gameResult.getEffects().contains("PLAYER_BRICK_DOWN")){
                Explosion explosion = new Explosion(radius, s + offsetDX, e / 6 + offsetDY, Color.RED);
                explotions.add(explosion);
            }

            if (gameResult.getEffects().contains("PLAYER_MAGIC_UP")){
                Explosion explosion = new Explosion(radius, s + offsetDX, e / 2 + offsetDY, Color.GREEN);
                explotions.add(explosion);
            }
            if (gameResult.getEffects().contains("PLAYER_MAGIC_DOWN")){
                Explosion explosion = new Explosion(radius, s + offsetDX, e / 2 + offsetDY, Color.RED);
                explotions.add(explosion);
            }

            if (gameResult.getEffects().contains("PLAYER_ZOO_UP")){
                Explosion explosion = new Explosion(radius, s + offsetDX, (e - e / 6) + offsetDY, Color.GREEN);
                explotions.add(explosion);
            }
            if (gameResult.getEffects().contains("PLAYER_ZOO_DOWN")){
                Explosion explosion = new Explosion(radius, s + offsetDX, (e - e / 6) + offsetDY, Color.RED);
                explotions.add(explosion);
            }

            // Enemy bursts use the same rows, mirrored to the right edge of the screen.
            if (gameResult.getEffects().contains("ENEMY_BRICK_UP")){
                Explosion explosion = new Explosion(radius, screenWidth - s + offsetDX, e / 6 + offsetDY, Color.GREEN);
                explotions.add(explosion);
            }
            if (gameResult.getEffects().contains("ENEMY_BRICK_DOWN")){
                Explosion explosion = new Explosion(radius, screenWidth - s + offsetDX, e / 6 + offsetDY, Color.RED);
                explotions.add(explosion);
            }

            if (gameResult.getEffects().contains("ENEMY_MAGIC_UP")){
                Explosion explosion = new Explosion(radius, screenWidth - s + offsetDX, e / 2 + offsetDY, Color.GREEN);
                explotions.add(explosion);
            }
            if (gameResult.getEffects().contains("ENEMY_MAGIC_DOWN")){
                Explosion explosion = new Explosion(radius, screenWidth - s + offsetDX, e / 2 + offsetDY, Color.RED);
                explotions.add(explosion);
            }

            if (gameResult.getEffects().contains("ENEMY_ZOO_UP")){
                Explosion explosion = new Explosion(radius, screenWidth - s + offsetDX, (e - e / 6) + offsetDY, Color.GREEN);
                explotions.add(explosion);
            }
            if (gameResult.getEffects().contains("ENEMY_ZOO_DOWN")){
                Explosion explosion = new Explosion(radius, screenWidth - s + offsetDX, (e - e / 6) + offsetDY, Color.RED);
                explotions.add(explosion);
            }

            // counter types: 1 - tower, 2 - wall
            if (gameResult.getEffects().contains("PLAYER_TOWER_UP")){
                // Tower and wall bursts sit 15 px above the centre of the counter's destination
                // rectangle; true selects the player's counter and false the enemy's.
                Counter towerCounter = TowerWallPaintHelper.getCounterFor(1, true);
                Explosion explosion = new Explosion(radius, towerCounter.getDst().centerX(), towerCounter.getDst().centerY() - 15, Color.GREEN);
                explotions.add(explosion);
            }
            if (gameResult.getEffects().contains("PLAYER_TOWER_DOWN")){
                Counter towerCounter = TowerWallPaintHelper.getCounterFor(1, true);
                Explosion explosion = new Explosion(radius, towerCounter.getDst().centerX(), towerCounter.getDst().centerY() - 15, Color.RED);
                explotions.add(explosion);
            }

            if (gameResult.getEffects().contains("PLAYER_WALL_UP")){
                Counter wallCounter = TowerWallPaintHelper.getCounterFor(2, true);
                Explosion explosion = new Explosion(radius, wallCounter.getDst().centerX(), wallCounter.getDst().centerY() - 15, Color.GREEN);
                explotions.add(explosion);
            }
            if (gameResult.getEffects().contains("PLAYER_WALL_DOWN")){
                Counter wallCounter = TowerWallPaintHelper.getCounterFor(2, true);
                Explosion explosion = new Explosion(radius, wallCounter.getDst().centerX(), wallCounter.getDst().centerY() - 15, Color.RED);
                explotions.add(explosion);
            }

            if (gameResult.getEffects().contains("ENEMY_TOWER_UP")){
                Counter towerCounter = TowerWallPaintHelper.getCounterFor(1, false);
                Explosion explosion = new Explosion(radius, towerCounter.getDst().centerX(), towerCounter.getDst().centerY() - 15, Color.GREEN);
                explotions.add(explosion);
            }
            if (gameResult.getEffects().contains("ENEMY_TOWER_DOWN")){
                Counter towerCounter = TowerWallPaintHelper.getCounterFor(1, false);
                Explosion explosion = new Explosion(radius, towerCounter.getDst().centerX(), towerCounter.getDst().centerY() - 15, Color.RED);
                explotions.add(explosion);
            }

            if (gameResult.getEffects().contains("ENEMY_WALL_UP")){
                Counter wallCounter = TowerWallPaintHelper.getCounterFor(2, false);
                Explosion explosion = new Explosion(radius, wallCounter.getDst().centerX(), wallCounter.getDst().centerY() - 15, Color.GREEN);
                explotions.add(explosion);
            }
            if (gameResult.getEffects().contains("ENEMY_WALL_DOWN")){
                Counter wallCounter = TowerWallPaintHelper.getCounterFor(2, false);
                Explosion explosion = new Explosion(radius, wallCounter.getDst().centerX(), wallCounter.getDst().centerY() - 15, Color.RED);
                explotions.add(explosion);
            }
            // Queued bursts are appended to the sparks list kept in the application's graphics
            // data.
            if (!explotions.isEmpty()){
                application.getGraphicsData().getSparks().addAll(explotions);
            }
        }
    }

	/**
	 * Reads dialog/<name>.txt and, for a non-English locale with a matching
	 * dialog/<name>_<lang>.txt, uses that file instead. Returns a title and body pair, or null
	 * when reading fails.
	 */
	private String[] loadDialogMessage(String resourceName) {
		String message = null;
		String[] messages = null;
		try {
			message = IOUtils.readStream(getAssets().open("dialog/" + resourceName + ".txt"));
			// assetExist checks the listing first, so a missing translation falls back to the
			// default text and does not throw.
			if (!Locale.getDefault().getLanguage().equalsIgnoreCase("en") && assetExist("dialog/" + resourceName + "_" + Locale.getDefault().getLanguage() + ".txt")){
				message = IOUtils.readStream(getAssets().open("dialog/" + resourceName + "_" + Locale.getDefault().getLanguage() + ".txt"));
			}
		} catch (Exception e) {
			Log.e(ArchmageApplication.APPLICATION_TAG, e.getMessage(), e);
		}
		if (message != null){
			// The first CRLF-separated line is the title and the rest are joined with no
			// separator: "Title\r\nA\r\nB" gives {"Title", "AB"}.
			String[] lines = message.split("\r\n");
			StringBuffer sb = new StringBuffer();
			for (int i = 1; i < lines.length; i++) {
				sb.append(lines[i]);
			}
			messages = new String[]{lines[0], sb.toString()};
		}
		return messages;
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		createHelpDialog();
	}

	/**
	 * Shows the first dialog from the comma-separated welcome.dialogs list that is not yet marked
	 * shown. Its Next button then shows the next unmarked one, so the list is walked one dialog at
	 * a time.
	 */
	protected void createHelpDialog() {
		String[] resourceNameList = application.getProperty("welcome.dialogs", "").split(",");
		String langSufix = "";
		// Only a Russian locale gets the "_ru" suffix; every other language uses no suffix.
		if (Locale.getDefault().getLanguage().equalsIgnoreCase("ru")){
			langSufix = "_ru";
		}
		for (int i = 0; i < resourceNameList.length; i++) {
			String resourceName = resourceNameList[i];
			if (Boolean.parseBoolean(application.getProperty("dialogs.shown." + resourceName, "false"))) {
				continue;
			}
			// Marked as shown before it is displayed, so closing the app mid-dialog still counts
			// it as seen.
			application.setProperty("dialogs.shown." + resourceName, "true");

			final AlertDialog.Builder builder = new AlertDialog.Builder(this);

			builder.setNeutralButton(R.string.close, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
				}
			});
			final String fLangSufix = langSufix;
			// Reads the list again at click time and shows the next unmarked dialog from the same
			// builder, so each new dialog keeps both buttons.
			builder.setPositiveButton(R.string.next, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					String[] resourceNameList = application.getProperty("welcome.dialogs", "").split(",");
					for (int i = 0; i < resourceNameList.length; i++) {
						String resourceName = resourceNameList[i];
						if (Boolean.parseBoolean(application.getProperty("dialogs.shown." + resourceName, "false"))) {
							continue;
						}
						application.setProperty("dialogs.shown." + resourceName, "true");

						AlertDialog alertDialog = builder.create();
						alertDialog.setIcon(R.drawable.icon);

						prepareDialog(resourceName, fLangSufix, alertDialog);

						alertDialog.show();
						break;
					}
				}
			});

			AlertDialog alertDialog = builder.create();
			prepareDialog(resourceName, langSufix, alertDialog);

			alertDialog.setIcon(R.drawable.icon);
			alertDialog.show();
			// Stops after the first unshown dialog; the rest wait for the Next button.
			break;
		}
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		try {
			PaintHelper paintHelper = PaintHelper.getPaintHelperInstance();
			Game game = application.getStandaloneGame();
			if (this instanceof NetworkBattleScreen) {
				game = application.getNetworkGame();
			} else {
				if (game == null) {
					finish();
					return;
				}
				if (game.getWaitId() != game.getDeviceOwnerId()) {
					// enemy move
					new EnemyAsyncTask().execute(this);
				}
			}
		} catch (Exception e) {
			Log.e(ArchmageApplication.APPLICATION_TAG, e.getMessage(), e);
		}
	}

	/**
	 * Compares only the file-name part of resName with the entries of the dialog asset folder; any
	 * listing error is logged and treated as absent.
	 */
	private boolean assetExist(String resName){
		try {
			Log.d(ArchmageApplication.APPLICATION_TAG, "try open file: " + resName);
			String[] list = getResources().getAssets().list("dialog");
			if (Arrays.asList(list).contains(new File(resName).getName())) {
				return true;
			}
		} catch (Exception e){
			Log.d(ArchmageApplication.APPLICATION_TAG, e.getMessage(), e);
		}
		return false;
	}

	/**
	 * Finds the first card in the device owner's hand that has an action, applies or discards it,
	 * updates turn state, then redraws and restarts the surface animation. Only that one card is
	 * handled per call; with no card marked, nothing changes.
	 */
	public void applyDiscardPlayerCard(){
		long start = System.currentTimeMillis();
		if (ArchmageApplication.isDebug()) {
			Log.d(ArchmageApplication.APPLICATION_TAG, "applyPlayerCard < ");
		}
		try {
			Game game = application.getStandaloneGame();
			List<PlayerCard> playerCards = game.getDeviceOwner().getCards();
			for (int i = 0; i < playerCards.size(); i++) {
				PlayerCard playerCard = playerCards.get(i);
				if (playerCard.getAction() != null){
					// A clone taken before the move supplies player and enemy and is passed to
					// TowerProcessing along with the live game.
					Game oldGame = (Game) game.clone();
					Player player = oldGame.findPlayerByCardUniqId(playerCard.getUniqId());
					Player enemy = oldGame.getOppositePlayer(player.getId());

					Card card = application.getCards().getCardById(playerCard.getCardId());
					playerCard.setCanBeUsed(game.getDeviceOwner().cardCanBeUsed(card));

					switch (playerCard.getAction()) {
						case APPLY: {
							ApplyCardResult gameResult = GameUtil.applyCard(playerCard, game, application.getCards());
							// Runs after applyCard, so it gets both the earlier clone and the
							// changed game.
							TowerProcessing.applyMove(playerCard, oldGame, game, application.getCards());
							createSoundEffects(gameResult);
							createSparksEffects(gameResult);
						}
						break;
						case DISCARD: {
							GameUtil.discardCard(playerCard, game, application.getCards());
							break;
						}
						default: {
							break;
						}
					}
					GameMove gameMove = GameUtil.updateGameState(playerCard, game, application.getCards(), player, enemy);
					if (gameMove != null) {
						gameMove.setPlayer(player);
						gameMove.setEnemy(enemy);
					}
					// Redraws the background, clears the card animation and restarts the thread
					// with 0 before returning.
					GameSurface gameSurface = (GameSurface) findViewById(R.id.surface);
					gameSurface.drawBack();
					gameSurface.createCardAnimation(null);
					gameSurface.startAnimationThread(0);
					return;
				}
			}
		} catch (Exception e) {
			Log.e(ArchmageApplication.APPLICATION_TAG, e.getMessage(), e);
		} finally {
			if (ArchmageApplication.isDebug()) {
				Log.d(ArchmageApplication.APPLICATION_TAG, "applyPlayerCard > " +(System.currentTimeMillis() - start));
			}
		}
	}

	/**
	 * Same steps as applyDiscardPlayerCard, taken for the first card with an action in the hand of
	 * the device owner's opponent.
	 */
	public void applyDiscardEnemyCard(){
		long start = System.currentTimeMillis();
		if (ArchmageApplication.isDebug()) {
			Log.d(ArchmageApplication.APPLICATION_TAG, "applyDiscardEnemyCard < ");
		}
		try {
			// Takes the game through the overridable getGame, where applyDiscardPlayerCard reads
			// the standalone game directly.
			Game game = getGame();
			Player enemyPlayer = game.getOppositePlayer(game.getDeviceOwnerId());
			List<PlayerCard> playerCards = enemyPlayer.getCards();
			for (int i = 0; i < playerCards.size(); i++) {
				PlayerCard enemyCard = playerCards.get(i);
				if (enemyCard.getAction() != null){
					Game oldGame = (Game) game.clone();
					Player player = oldGame.findPlayerByCardUniqId(enemyCard.getUniqId());
					Player enemy = oldGame.getOppositePlayer(player.getId());
					Card card = application.getCards().getCardById(enemyCard.getCardId());
					enemyCard.setCanBeUsed(enemyPlayer.cardCanBeUsed(card));
					switch (enemyCard.getAction()) {
						case APPLY: {
							ApplyCardResult gameResult = GameUtil.applyCard(enemyCard, game, application.getCards());
							TowerProcessing.applyMove(enemyCard, oldGame, game, application.getCards());
							createSoundEffects(gameResult);
							createSparksEffects(gameResult);
						}
						break;
						case DISCARD: {
							GameUtil.discardCard(enemyCard, game, application.getCards());
							break;
						}
						default: {
							break;
						}
					}
					GameMove gameMove = GameUtil.updateGameState(enemyCard, game, application.getCards(), player, enemy);
					if (gameMove != null) {
						gameMove.setPlayer(player);
						gameMove.setEnemy(enemy);
					}
					GameSurface gameSurface = (GameSurface) findViewById(R.id.surface);
					gameSurface.drawBack();
					gameSurface.createCardAnimation(null);
					gameSurface.startAnimationThread(0);
					return;
				}
			}
		} catch (Exception e) {
			Log.e(ArchmageApplication.APPLICATION_TAG, e.getMessage(), e);
		} finally {
			if (ArchmageApplication.isDebug()) {
				Log.d(ArchmageApplication.APPLICATION_TAG, "applyDiscardEnemyCard > " +(System.currentTimeMillis() - start));
			}
		}
	}

	/**
	 * Returns the standalone game; protected, so a subclass can supply another game to
	 * applyDiscardEnemyCard.
	 */
	protected Game getGame(){
		Game game = application.getStandaloneGame();
		return game;
	}

	public void playSound(int id) {
		// With the sound property set to anything but "true" (default "true"), only the id is
		// logged and nothing plays.
		if (!Boolean.parseBoolean(ArchmageApplication.getArchmageApplication().getProperty("sound", "true"))) {
			Log.d(ArchmageApplication.APPLICATION_TAG, "play " + id);
			return;
		}
		soundManager.play(id);
	}

}
