/*
 * Base activity for the network game screens: it sends outgoing messages to the server and handles
 * incoming server objects, and it drives a turn countdown bar. sendMessage stamps each message
 * with locale, game, user and device identity before passing it to NetworkService. publish sorts
 * incoming objects by type: it shows dialogs, updates the shared game held by ArchmageApplication,
 * opens NetworkGameActivity for a new game desk, or applies moves. showWaitDialog starts
 * TimerService and registers this activity; after that, publishTime feeds elapsed time to the bar.
 * When the time runs out while the other player is due, it offers to keep waiting or to claim a
 * win by time. Exceptions in onCreate and publish are reported back to the server as user-error
 * TextMessages.
 */
package ru.evvalin.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Locale;

import ru.calvalin.model.GameDesk;
import ru.calvalin.model.GetGameList;
import ru.calvalin.model.Message;
import ru.calvalin.model.Move;
import ru.calvalin.model.NoMove;
import ru.calvalin.model.PlayerLeftGame;
import ru.calvalin.model.ReadyForBattle;
import ru.calvalin.model.RegistryOnWeb;
import ru.calvalin.model.ResetPlayer;
import ru.calvalin.model.TextMessage;
import ru.calvalin.model.WinByTime;
import ru.calvalin.util.GameConstants;
import ru.evvalin.R;
import ru.evvalin.listener.TimerListener;
import ru.evvalin.network.NetworkListenerActivity;
import ru.evvalin.network.NetworkService;
import ru.evvalin.service.ArchmageApplication;
import ru.evvalin.service.SoundManager;
import ru.evvalin.service.TimerService;
import ru.evvalin.service.ToastManager;
import ru.evvalin.view.TextProgressBar;

public abstract class NetworkHelperActivity extends NetworkListenerActivity implements TimerListener{

	private SoundManager soundManager = new SoundManager();

	/**
	 * Builds a banner only in the light package when the user has not donated, and returns null
	 * otherwise, so callers must allow for null. When first is set and the parent is a
	 * LinearLayout, the banner goes in at index 0, above the other children; in every other case
	 * it is appended after them.
	 */
	protected AdView initGoogleAd(int parentLoyout, boolean first) {
		AdView adView = null;
		if(GameConstants.isLightPackage() && !GameConstants.isDonated()) {
		// Create the adView
	    adView = new AdView(this, AdSize.BANNER, MY_AD_UNIT_ID);
	    
	    // Lookup the parent layout the ad is placed into
	    ViewGroup layout = (ViewGroup)findViewById(parentLoyout);

	    // Add the adView to it
	    
	    if(first && layout instanceof LinearLayout) {
	       layout.addView(adView, 0);
	    } else {
	    	layout.addView(adView);
	    }

	    // Initiate a generic request to load it with an ad
	    adView.loadAd(new AdRequest());
		}
		
		return adView;
	}
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		// Any failure during setup is caught and reported to the server instead of stopping the
		// activity. The "deal" sound is registered only when sound is enabled in settings.
		try {
			super.onCreate(savedInstanceState);
			if (GameConstants.getSettings().isSoundEnabled()) {
				
				soundManager.initSounds(this);
				soundManager.addSound("deal", R.raw.deal);
			}
			
		} catch (Exception e) {
			// Writes the whole stack trace into memory so the report carries the trace as well as
			// the message.
			ByteArrayOutputStream bais = new ByteArrayOutputStream();
			e.printStackTrace(new PrintWriter(bais, true));
			TextMessage tx = new TextMessage();
			tx.setText(e.getMessage() + " " + bais.toString());
			tx.setType(TextMessage.MESSAGE_TYPE_USER_ERROR);
			sendMessage(tx);
			
		}
	}
	
	/**
	 * Fills in only the fields the caller left unset (zero or negative), so a caller can preset
	 * the game, message id or user. Example: a message built with game id 0 while game 17 is
	 * current is sent with game id 17.
	 */
	public void sendMessage(Message message) {
		message.setLocale(Locale.getDefault().getLanguage());
		ArchmageApplication application = ((ArchmageApplication)getApplicationContext());

		if (message.getGameId() <= 0 && application.getNetworkGame() != null) {
			message.setGameId(application.getNetworkGame().getGameId());
		}
		if (message.getId() <= 0) {
			// Math.random() is below 1, so the product is below Integer.MAX_VALUE and the cast
			// gives a non-negative int.
			message.setId((int) (Math.random() * Integer.MAX_VALUE));
		}
		if (message.getUserId() <= 0) {
			message.setUserId(application.getUserId());
		}
		// Prefers the id from getUniqueId as the long unique id. Only when that is null does it
		// fall back to the device ANDROID_ID, stored in the other field.
		String uniq = getUniqueId();
		if (uniq != null) {
			message.setLongUniqId(uniq);
		} else {
			message.setUniqId(android.provider.Settings.Secure.getString(getContentResolver(),
                    android.provider.Settings.Secure.ANDROID_ID));
		}

		NetworkService.sendMessage(message);
	}

	private static String seed = "" + Math.random(); 

	/**
	 * Handles each incoming object by checking its type in turn. The PlayerLeftGame,
	 * ReadyForBattle, TextMessage and GameDesk checks are separate ifs; NoMove, RegistryOnWeb and
	 * Move form one else-if chain. Any exception is reported to the server and closes this
	 * activity.
	 */
	public void publish(Object data) {
		try {
			final ArchmageApplication application = ((ArchmageApplication) getApplicationContext());
			if (data instanceof PlayerLeftGame) {
				// A leave notice when there is no game, or one for a different game, ends handling
				// at once.
				if (application.getNetworkGame() == null
						|| application.getNetworkGame().getGameId() != ((PlayerLeftGame) data).getGameId())
					return;
			
			
				hideWaitDialog();
				// Unlocks the game so the board accepts input again. The dialog is shown only when
				// the player who left is the enemy.
				application.getNetworkGame().setLock(false);
				
				PlayerLeftGame playerLeftGame = (PlayerLeftGame) data;
				if (application.getNetworkGame().getEnemy().getId() == playerLeftGame.getUserId()) {
				
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				// Replaces the literal "name" in the string resource with the enemy's name. The
				// dialog cannot be cancelled, so the player has to go back to the menu.
				builder.setMessage(getResources().getString(R.string.leftgame).replace("name", application.getNetworkGame().getEnemy().getName())).setCancelable(false)
						.setPositiveButton(getResources().getString(R.string.backtomenu), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								returnToStartActivity();
								application.recycle();
							}
						});
				AlertDialog alertDialog = builder.create();
				try {
				alertDialog.show();
				} catch(Exception e) {
					//if you leave game activity while dialog appears
					returnToStartActivity();
					application.recycle();
				}
				}
			}
			
			// Handled only outside the game and chat screens. It keeps a positive user id assigned
			// by the server, then asks for the game list.
			if (data instanceof ReadyForBattle && !(this instanceof NetworkGameActivity) && !(this instanceof NetworkBattleChat)) {
				ReadyForBattle readyForBattle = (ReadyForBattle)data;
				if(readyForBattle.getUserId() > 0) application.setUserId(readyForBattle.getUserId());
				sendMessage(new GetGameList());
			}
			
			if(data instanceof TextMessage) {
				TextMessage textMessage = (TextMessage)data;
				// A server text with no user id opens a dismissable dialog. It then still falls
				// through to be stored in the game's messages below.
				if (textMessage.getUserId() == 0 && textMessage.getType() == TextMessage.MESSAGE_TYPE_SERVER) {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setMessage(textMessage.getText()).setCancelable(true).setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						}
					});
					AlertDialog alertDialog = builder.create();
					try {
						alertDialog.show();
					} catch (Exception e) {
						Log.e("archmage", e.getMessage(), e);
					}
				}
				
				// An alert opens with the sender's name as title. The return means an alert is
				// never added to the game's message list.
				if (textMessage.getType() == TextMessage.MESSAGE_TYPE_ALERT) {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder = builder.setMessage(textMessage.getText());
					
					builder = builder.setCancelable(true).setTitle(textMessage.getUserName());
					
					builder.setPositiveButton(getText(R.string.close),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialogInterface, int i) {
									dialogInterface.dismiss();
								}
							});

					AlertDialog alert = builder.create();
					alert.show();
					return;
				}
				
				// Other texts are kept only when they belong to the current game.
				if (application.getNetworkGame() != null
						&& textMessage.getGameId() == application.getNetworkGame().getGameId()) {
					application.getNetworkGame().getMessages().add(textMessage);
				}
			}
			if (data instanceof GameDesk) {
				GameDesk gameDesk = (GameDesk) data;
				// Keeps the user id from the desk when positive. A desk that fails isDataCorrect
				// shows an error toast and opens no game.
				if(gameDesk.getUserId() > 0) application.setUserId(gameDesk.getUserId());
				if (!gameDesk.isDataCorrect()) {
					ToastManager.getInstance().createToastAndShow(this, getString(R.string.gameError), Toast.LENGTH_LONG);
					return;
				}
				soundManager.playSound("deal");
				Intent myIntent;
				myIntent = new Intent(this, NetworkGameActivity.class);
				myIntent.putExtra("gameDesck", gameDesk);
				// The desk goes in under the "gameDesck" key. Request code -1 is the same code
				// that returnToStartActivity passes to finishActivity.
				startActivityForResult(myIntent, -1);
			}

			if (data instanceof NoMove) {
				// The server refused a move: the card move is undone, the board unlocked and the
				// battle surface redrawn if this screen has one.
				NoMove move = (NoMove)data;
				if (application.getNetworkGame() == null) return;
				application.getNetworkGame().cancelCardMove(move);
				application.getNetworkGame().setLock(false);
				View v = findViewById(R.id.networkbattlesurface);
				if(v != null) v.invalidate();
			} else 
				
			if (data instanceof RegistryOnWeb) {
				ToastManager.getInstance().createToastAndShow(this, ((RegistryOnWeb)data).getMessage(), Toast.LENGTH_LONG);				
			} else 

			if (data instanceof Move) {
				Move move = (Move)data;
				// Moves for other games, or with no game, are ignored.
				if(application.getNetworkGame() != null && move.getGameId() == application.getNetworkGame().getGameId()) {
					move.setArrivedTime(System.currentTimeMillis());
					// A move with the same id as the last one that arrived is not played again,
					// but the wait bar below is still refreshed for it.
					if((application.getNetworkGame().getLastMoveArrived() == null) ||
						move.getId() != application.getNetworkGame().getLastMoveArrived().getId()) {
						application.getNetworkGame().playCard(move);
					}
					// The first ';'-separated field of the game state is the id of the player to
					// move. Example: state "42;..." with user 42 calls showWaitDialog(false) for
					// our own turn; any other id waits for the enemy. A non-numeric field throws,
					// and the catch below handles it.
					if(Integer.parseInt(move.getGameState().split(";")[0]) == application.getUserId()) {
						showWaitDialog(false);
					} else {
						showWaitDialog(true);
					}
				}
			} 
		} catch (Exception e) {
			ByteArrayOutputStream bais = new ByteArrayOutputStream();
			e.printStackTrace(new PrintWriter(bais, true));
			TextMessage tx = new TextMessage();
			tx.setText(e.getMessage() + " " + bais.toString());
			tx.setType(TextMessage.MESSAGE_TYPE_USER_ERROR);
			sendMessage(tx);
			// After reporting the failure, the activity closes instead of carrying on in an
			// unknown state.
			finish();
		}
	}
	/**
	 * Closes the child game activity started with request code -1, then this activity.
	 */
	public void returnToStartActivity() {
		 finishActivity(-1);						    
		 finish();
	}
	
	/**
	 * Registers this activity for ticks each time it is called. The bar is created the first time
	 * as child 0 of the progressBar layout and reused after that. The bar shows the layerlist
	 * drawable while waiting for the enemy and layerlistWait during our own turn. These drawables
	 * are static, so every bar in the process shares the same instances.
	 */
	public void showWaitDialog(boolean forEnemy) {
		TimerService.startService();
		TimerService.registryListener(this);
		LinearLayout ll = (LinearLayout)findViewById(R.id.progressBar);
		if(ll != null) {
		TextProgressBar progressBar = null;
			if(ll.getChildCount() == 0) {
				progressBar = new TextProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
				progressBar.setProgressDrawable(layerlist);
				progressBar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				progressBar.setProgressDrawable(layerlist);
				ll.addView(progressBar);
			} else {
				progressBar = (TextProgressBar)ll.getChildAt(0);
			}
			if(forEnemy) {
				progressBar.setText(getString(R.string.waitenemyturn));
				progressBar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				// Copies the current drawable's bounds onto the new drawable so it is drawn at the
				// same size as the one it replaces.
				Rect bounds = progressBar.getProgressDrawable().getBounds();
				progressBar.setProgressDrawable(layerlist);
				progressBar.getProgressDrawable().setBounds(bounds);
			} else {
				progressBar.setText(getString(R.string.waitturn));
				progressBar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				Rect bounds = progressBar.getProgressDrawable().getBounds();
				progressBar.setProgressDrawable(layerlistWait);
				progressBar.getProgressDrawable().setBounds(bounds);
			}
			progressBar.setVisibility(View.VISIBLE);
			progressBar.start();
			ll.invalidate();
		}
	}
	
	/**
	 * Only hides the bar, so showWaitDialog can reuse it later; the timer keeps running.
	 */
	protected void hideWaitDialog() {
		LinearLayout ll = (LinearLayout)findViewById(R.id.progressBar);
		if(ll != null && ll.getChildCount() != 0) {
			((TextProgressBar)ll.getChildAt(0)).setVisibility(View.INVISIBLE);
			ll.invalidate();
		}
	}

	/**
	 * Called by TimerService with a Long time value. The bar's dialogShown flag makes the timeout
	 * handling run only once. That handling stops the timer and works out whose turn it is: from
	 * the first state field of the last arrived move, or from the desk's wait player when no move
	 * has arrived yet. It expects a network game to be present.
	 */
	@Override
	public void publishTime(Object data) {
		LinearLayout ll = (LinearLayout)findViewById(R.id.progressBar);
		if(ll != null && ll.getChildCount() != 0) {
			TextProgressBar progressBar = (TextProgressBar)ll.getChildAt(0);
			progressBar.setTime((Long)data);
			if(progressBar.getProgress() <= 0 && !progressBar.isDialogShown()) {
				progressBar.setDialogShown(true);
				TimerService.stopService();
				final ArchmageApplication application = ((ArchmageApplication)getApplicationContext());
				int waitId;
				if(application.getNetworkGame().getLastMoveArrived() != null) {
					String waitPlayer = application.getNetworkGame().getLastMoveArrived().getGameState().split(";")[0];
					waitId = Integer.parseInt(waitPlayer);
				} else {
					waitId = application.getNetworkGame().getCurrentGameDesk().getWaitPlayer();
				}
				// A prompt appears only when another player is due. If the time ran out on our own
				// turn, nothing is shown and the timer stays stopped.
				if(waitId != application.getUserId()) {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					// Yes starts waiting for the enemy again; No sends WinByTime to the server and
					// leaves the game.
					builder.setMessage(R.string.continueWait).setCancelable(false).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
								showWaitDialog(true);
							}
						}).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int i) {
								sendMessage(new WinByTime());
								returnToStartActivity();
								dialog.dismiss();
		        			}
						});
						AlertDialog alert = builder.create();
						try{alert.show();}catch(Exception e){}
				}
			}
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
		
	/**
	 * Returns null when the layout is missing or no bar has been created yet.
	 */
	protected TextProgressBar getTextProgressBar() {
		LinearLayout ll = (LinearLayout)findViewById(R.id.progressBar);
		TextProgressBar progressBar = null;
		if(ll != null && ll.getChildCount() != 0) {
			progressBar = (TextProgressBar)ll.getChildAt(0);
		}
		return progressBar;
	}
	
	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		super.onMenuOpened(featureId, menu);
		// Returns true whatever the superclass returns.
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
			MenuInflater inflater = getMenuInflater();
		    inflater.inflate(R.menu.game_list, menu);
		    return true;
	}
	/**
	 * Ad unit id passed to each banner built by initGoogleAd.
	 */
	private static final String MY_AD_UNIT_ID = "YOUR_AD_UNIT_ID";
	/**
	 * Fill colour used while waiting for the enemy; progressWait is the fill for our own turn, and
	 * background sits behind both.
	 */
	private static ColorDrawable progress = new ColorDrawable(0xffbb0000);
	private static ColorDrawable progressWait = new ColorDrawable(0xff59c500);
	private static Drawable background = new ColorDrawable(0x66000000);
	/**
	 * Left-gravity horizontal clipping draws only the left part of the fill, in proportion to the
	 * drawable level that ProgressBar sets from progress.
	 */
	private static ClipDrawable clipProgress = new ClipDrawable(progress, Gravity.LEFT, ClipDrawable.HORIZONTAL);
	private static ClipDrawable clipProgressWait = new ClipDrawable(progressWait, Gravity.LEFT, ClipDrawable.HORIZONTAL);
	private static LayerDrawable layerlist = new LayerDrawable(new Drawable[]{background, clipProgress});
	static {
       	// ProgressBar looks up these ids in a LayerDrawable: it sets the level on the progress
       	// layer and leaves the background layer whole.
       	layerlist.setId(0, android.R.id.background);
		layerlist.setId(1, android.R.id.progress);
	}
	
	/**
	 * Shares the same background drawable instance as layerlist.
	 */
	private static LayerDrawable layerlistWait = new LayerDrawable(new Drawable[]{background, clipProgressWait});
	
	static {
		layerlistWait.setId(0, android.R.id.background);
		layerlistWait.setId(1, android.R.id.progress);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
			AlertDialog.Builder builder;
			String content;
			switch (item.getItemId()) {
				case R.id.save_key: {
			    	// Writes the key to "archmageuser.key" at the root of external storage,
			    	// replacing any earlier file. The "{0}" in the dialog text is replaced with
			    	// the key whether or not the file was written.
			    	String key = getUniqueId();
			    	try {
			            File root = Environment.getExternalStorageDirectory();
			            if (root.canWrite()){
			                File gpxfile = new File(root, "archmageuser.key");
			                FileWriter gpxwriter = new FileWriter(gpxfile);
			                BufferedWriter out = new BufferedWriter(gpxwriter);
			                try {
			                    out.write(key);
			                } finally {
			                    // Closing in finally releases the writer even when the write
			                    // throws.
			                    out.close();
			                }
			                content = getText(R.string.save_key_on_sd).toString().replace("{0}", key);
			            } else {
			            	content = getText(R.string.save_key_on_sd_failed).toString().replace("{0}", key);
			            }
			        } catch (IOException e) {
			            Log.e("archmage", "Could not write file " + e.getMessage());
			            content = getText(R.string.save_key_on_sd_failed).toString().replace("{0}", key);
			        }
			    	builder = new AlertDialog.Builder(this);
			        builder.setMessage(content).setCancelable(true).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int id) {
			            	dialog.dismiss();
			            }
			        });
			    	AlertDialog alertDialog = builder.create();
					// A failure to show the dialog is ignored.
					try {
					alertDialog.show();
					} catch (Exception e) {

					}
				}
				break;
				case R.id.send_message: {
			        // The subject carries the user name and unique id; the chooser lets the user
			        // pick a mail app.
			        Intent i = new Intent(Intent.ACTION_SEND);
			        i.setType("message/rfc822");
			        i.putExtra(Intent.EXTRA_EMAIL  , new String[]{"feedback@mail.example"});
			        i.putExtra(Intent.EXTRA_SUBJECT, "Archmage question from user " + GameConstants.getSettings().getUserName() 
			        		+ " " + getUniqueId());
			        i.putExtra(Intent.EXTRA_TEXT   , "Type you question here");
			        startActivity(Intent.createChooser(i, "Select email application."));
				}
				break;
				case R.id.send_reset:  {
					builder = new AlertDialog.Builder(this);
					content = getText(R.string.send_reset).toString();
					// Only after the user confirms does it send ResetPlayer and clear the
					// "netcards" setting.
					builder.setMessage(content).setCancelable(true).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
							sendMessage(new ResetPlayer());
							GameConstants.getSettings().setPropertyByName("netcards", "");
						}
					});
					AlertDialog alertDialog = builder.create();
					try {
					alertDialog.show();
					} catch (Exception e) {

					}
				}				
				break;
				case R.id.registry: {
	                LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
	 	            View layout = inflater.inflate(R.layout.registrydialog, (ViewGroup)findViewById(R.id.layout_root));
	                builder = new AlertDialog.Builder(this);
	                builder.setView(layout);
	                final AlertDialog alertDialog = builder.create();
	                Button cancel = (Button) layout.findViewById(R.id.registryCancel);
	                cancel.setOnClickListener(new View.OnClickListener() {
	                	@Override
						public void onClick(View view) {
	                		alertDialog.dismiss();
	                	}
	                });
	                Button ok = (Button) layout.findViewById(R.id.registryOk);
	                // Sends the nickname and password as a RegistryOnWeb. A RegistryOnWeb that
	                // arrives in publish is shown as a toast.
	                ok.setOnClickListener(new View.OnClickListener() {
	                	@Override
						public void onClick(View view) {
	                		RegistryOnWeb registryOnWeb = new RegistryOnWeb();
	                		registryOnWeb.setLogin(((EditText)alertDialog.findViewById(R.id.nickname)).getText().toString());
	                		registryOnWeb.setPassword(((EditText)alertDialog.findViewById(R.id.password)).getText().toString());
	                		sendMessage(registryOnWeb);
	                		alertDialog.dismiss();
	                	}
	                });
	                
	                try {
						alertDialog.show();
					} catch (Exception e) {				
					}

				}
				break;
			}
			return true;
    }
	
}
