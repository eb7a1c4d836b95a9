/*
 * Hosts one networked battle. onCreate restores the GameDesk passed in the starting Intent, wraps
 * it in a NetworkGame and stores that in ArchmageApplication, where publish and the back key read
 * it. publish routes server objects: texts for this game or from the server become toasts, an
 * incoming call opens a dialog, and this game's EndScreen locks the game, swaps in the result
 * layout and clears the stored game. onResume registers the screen with TimerService and primes
 * the turn progress bar. Failures in onCreate, publish and onResume are sent to the server as a
 * USER_ERROR TextMessage holding the stack trace, and the screen is closed.
 */
package ru.evvalin.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;

import ru.calvalin.model.EndScreen;
import ru.calvalin.model.GameDesk;
import ru.calvalin.model.IncomingCall;
import ru.calvalin.model.Message;
import ru.calvalin.model.PlayerLeftGame;
import ru.calvalin.model.TextMessage;
import ru.calvalin.util.GameConstants;
import ru.evvalin.R;
import ru.evvalin.service.ArchmageApplication;
import ru.evvalin.service.HTTPRequest;
import ru.evvalin.service.NetworkGame;
import ru.evvalin.service.TimerService;
import ru.evvalin.service.ToastManager;
import ru.evvalin.view.TextProgressBar;
import ru.evvalin.view.ZoomImageView;

public class NetworkGameActivity extends NetworkHelperActivity {

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);

			ArchmageApplication ctx = (ArchmageApplication) getApplicationContext();

			// Short 100 ms buzz when a battle opens, only if vibration is enabled in settings.
			if (GameConstants.getSettings().isVibrationEnable()) {
				((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(100);
			}

			// Lets the hardware volume keys control the music stream used for game sounds.
			this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

			setContentView(R.layout.networkbattlesurface);

			NetworkGame ng = new NetworkGame(this);

			// The extra key is spelled "gameDesck". A missing extra throws here and goes to the
			// catch below.
			GameDesk gd = (GameDesk) getIntent().getExtras().get("gameDesck");
			// The user id is stamped onto the desk before it is applied to the new NetworkGame.
			gd.setUserId(ctx.getUserId());
			ng.updateGameState(gd);
			// Unlocks the game; the EndScreen branch of publish locks it again.
			ng.setLock(false);

			if (ng.getCurrentGameDesk().getWaitPlayer() != ctx.getUserId()) {
				ToastManager.getInstance().createToastAndShow(this,
						getResources().getText(R.string.waitenemyturn),
						Toast.LENGTH_LONG, Gravity.TOP, 10, 10);
			}

			ctx.setNetworkGame(ng);

			// The wait dialog depends on whether the desk's waiting player is the owner's id,
			// whereas the toast above compares with the application's user id.
			if (ng.getCurrentGameDesk().getWaitPlayer() != ng.getOwner()
					.getId()) {
				showWaitDialog(true);
			} else {
				showWaitDialog(false);
			}
		} catch (Exception e) {
			// report the failure to the server and close the game screen
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			// Writes the full stack trace into a string, so it can be sent to the server as text.
			e.printStackTrace(new PrintWriter(os, true));
			TextMessage tm = new TextMessage();
			tm.setText(e.getMessage() + " " + os.toString());
			tm.setType(TextMessage.MESSAGE_TYPE_USER_ERROR);
			Log.e("Archmage", e.getMessage() + " " + tm, e);
			sendMessage(tm);
			finish();
		}
	}

	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		super.onMenuOpened(featureId, menu);
		// Returning true lets the menu open.
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.network, menu);
		return true;
	}

	@Override
	public void publish(Object data) {

		try {
			ArchmageApplication ctx = (ArchmageApplication) getApplicationContext();
			if (data instanceof TextMessage) {
				TextMessage text = (TextMessage) data;

				// Accepts texts that belong to the stored game, and server-type texts whatever
				// their game id.
				if ((ctx.getNetworkGame() != null && text.getGameId() == ctx
						.getNetworkGame().getGameId())
						|| text.getType() == TextMessage.MESSAGE_TYPE_SERVER) {
					super.publish(text);
					// Texts longer than 10 characters stay up longer. For example, "Hi" gets a
					// short toast and "Your turn now" (13) gets a long one.
					if (text.getText().length() > 10) {
						ToastManager.getInstance().createToastAndShow(this,
								text.getText(), Toast.LENGTH_LONG);
					} else {
						ToastManager.getInstance().createToastAndShow(this,
								text.getText(), Toast.LENGTH_SHORT);
					}
				}
				// Alerts are handed to the parent even when they belong to another game.
				if (text.getType() == TextMessage.MESSAGE_TYPE_ALERT) {
					super.publish(text);
				}
			} else if (data instanceof IncomingCall) {

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(R.string.incomingcall)
						.setCancelable(true)
						.setPositiveButton(R.string.cancel,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int id) {
										dialog.dismiss();
									}
								});
				AlertDialog alert = builder.create();
				// A failure to show the dialog is ignored.
				try {
					alert.show();
				} catch (Exception e) {
				}
			} else if (data instanceof EndScreen && ctx.getNetworkGame() != null
					&& ((EndScreen) data).getGameId() == ctx.getNetworkGame().getGameId()) {
				hideWaitDialog();
				// Locks the game, then waits 600 ms before the layout is replaced.
				ctx.getNetworkGame().setLock(true);
				try {
					Thread.sleep(600);
				} catch (InterruptedException e) {
				}
				EndScreen endGame = (EndScreen) data;
				setContentView(R.layout.endgame);
				TextView endBy = (TextView) findViewById(R.id.endBy);
				TextView endType = (TextView) findViewById(R.id.endType);
				TextView statistics = (TextView) findViewById(R.id.statistics);
				statistics.setVisibility(View.VISIBLE);
				statistics.setText(endGame.getStatistics());

				endBy.setText(endGame.getMsg() + "");
				if (endGame.getWinPlayerId() == ctx.getNetworkGame()
						.getOwner().getId()) {
					endType.setText(getResources().getString(R.string.win));
					ctx.getNetworkGame().playSound("victory");
					LinearLayout cardLayout = (LinearLayout) findViewById(R.id.cardSelectLayout);
					// Adds one coin image per coin won.
					for (int i = 0; i < endGame.getCoins(); i++) {
						if (cardLayout != null) {
							ImageView im = new ImageView(this);
							im.setImageResource(R.drawable.copercoin);
							cardLayout.addView(im);
						}
					}
					cardLayout.setVisibility(View.VISIBLE);
				} else {
					endType.setText(getResources()
							.getString(R.string.lose));
					ctx.getNetworkGame().playSound("evil");
				}
				// A PARITY status overwrites the win or lose text set above, and plays the evil
				// sound after the sound already chosen there.
				if (endGame.getStatus() == EndScreen.PARITY) {
					endType.setText(getResources().getString(
							R.string.parity));
					ctx.getNetworkGame().playSound("evil");
				}
				// With the stored game cleared, onKeyDown no longer shows the leave dialog.
				ctx.setNetworkGame(null);
			} else {
				super.publish(data);
			}
		} catch (Exception e) {
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			e.printStackTrace(new PrintWriter(os, true));
			TextMessage tm = new TextMessage();
			tm.setText(e.getMessage() + " " + os.toString());
			tm.setType(TextMessage.MESSAGE_TYPE_USER_ERROR);
			sendMessage(tm);
			finish();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The item id is read but ignored; every item opens the battle chat. A negative request
		// code means no result is delivered back.
		item.getItemId();

		Intent myIntent = new Intent(this, NetworkBattleChat.class);
		startActivityForResult(myIntent, -1);
		return true;
	}

	public void showWaitingToast() {
		ToastManager.getInstance().createToastAndShow(this,
				getResources().getText(R.string.waitenemyturn),
				Toast.LENGTH_LONG, Gravity.TOP, 10, 10);
	}

	/**
	 * Swaps in the game-list layout before returning to the start screen.
	 */
	public void toMainMenu(View view) {
		setContentView(R.layout.games_list);
		returnToStartActivity();
	}

	/**
	 * Back consumes the key only while a game is stored. If the history has more than 3 entries
	 * (for example 4), the dialog uses the leave-with-coins title and "leave" button.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		ArchmageApplication ctx = (ArchmageApplication) getApplicationContext();
		if (keyCode == KeyEvent.KEYCODE_BACK && ctx.getNetworkGame() != null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			int title = R.string.leavegame;
			int button = R.string.yes;
			if (ctx.getNetworkGame().getHistory() != null) {
				if (ctx.getNetworkGame().getHistory().size() > 3) {
					title = R.string.leavegamewithcoins;
					button = R.string.leave;
				}
			}
			builder.setMessage(title)
					.setCancelable(false)
					.setPositiveButton(button,
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog, int id) {
									PlayerLeftGame pleft = new PlayerLeftGame();
									// Tells the server the player left before leaving the screen.
									sendMessage(pleft);
									returnToStartActivity();
								}
							})
					.setNegativeButton(R.string.no,
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int id) {
									dialog.dismiss();
								}
							});
			AlertDialog alert = builder.create();
			try {
				alert.show();
			} catch (Exception e) {
				// If the dialog cannot be shown, the player leaves at once without a
				// PlayerLeftGame being sent.
				returnToStartActivity();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		try {
			super.onResume();
			
			// Starts the timer and registers this screen as a listener on every resume.
			TimerService.startService();
			TimerService.registryListener(this);
			
			String waitingPlayer = " ";
			ArchmageApplication ctx = (ArchmageApplication) getApplicationContext();
			TextProgressBar pr = getTextProgressBar();
			if (ctx.getNetworkGame() != null && ctx.getNetworkGame().getLastMoveArrived() != null && pr != null) {
				// the first field of the game state is the id of the player to move
				waitingPlayer = ctx.getNetworkGame().getLastMoveArrived()
						.getGameState().split(";")[0];
				// The bar's start time is the arrival time of the last move.
				pr.setStartTime(ctx.getNetworkGame().getLastMoveArrived()
						.getArrivedTime());

				// A non-numeric first field throws here and is reported through the catch below.
				if (Integer.parseInt(waitingPlayer) == ctx.getUserId()) {
					pr.setText(getString(R.string.waitturn));
				} else {
					pr.setText(getString(R.string.waitenemyturn));
				}
			}
			// Runs even when there is no last move, with the current time.
			publishTime(System.currentTimeMillis());
		} catch (Exception e) {
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			e.printStackTrace(new PrintWriter(os, true));
			TextMessage tm = new TextMessage();
			tm.setText(e.getMessage() + " " + os.toString());
			tm.setType(TextMessage.MESSAGE_TYPE_USER_ERROR);
			sendMessage(tm);
			finish();
			Log.e("archmage", e.getMessage(), e);
		}
	}

	/**
	 * Hides both the zoomed card and its close button; either may be absent from the current
	 * layout.
	 */
	public void closeZoom(View view) {
		ZoomImageView zoomView = (ZoomImageView) findViewById(R.id.zoomView);
		ImageButton imb = (ImageButton) findViewById(R.id.zoomCancel);
		if (zoomView != null) {
			zoomView.setVisibility(View.INVISIBLE);
		}
		if (imb != null) {
			imb.setVisibility(View.INVISIBLE);
		}
	}

	public void sendMessageByHTTP(Message message) {
		// Each call starts a new thread, and nothing here waits for the request to finish.
		new Thread(new HTTPRequest(message, this)).start();
	}

}
