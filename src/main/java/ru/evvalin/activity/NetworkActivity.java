/*
 * Shows the list of network games received from the server and sends the user on to join, create,
 * chat, ranking, card selection and improvements screens. onCreate and onResume start
 * NetworkService and register this activity with it. onResume also asks for a fresh GetGameList.
 * publish turns that reply into list rows, refreshes the coin buttons and the stored "coins"
 * setting, and shows any pending messages and a one-time notifier dialog. The settings object from
 * GameConstants is state shared by every step: it is reloaded on create and resume, read by the
 * notifier checks and saved after each change. The back key stops the network and timer services.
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
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.io.IOUtils;

import ru.calvalin.logic.Player;
import ru.calvalin.model.GetGameList;
import ru.calvalin.util.GameConstants;
import ru.evvalin.R;
import ru.evvalin.network.NetworkService;
import ru.evvalin.service.ArchmageApplication;
import ru.evvalin.service.TimerService;
import ru.evvalin.service.ToastManager;
import ru.evvalin.util.paint.PaintHelper;
import ru.evvalin.view.GameViewDesc;
import ru.evvalin.view.GamesListAdapter;

public class NetworkActivity extends NetworkHelperActivity implements android.widget.AdapterView.OnItemClickListener {
    /**
     * Set on each list click and sent to JoinBattleActivity as the "selectedgame" extra.
     */
    private GameViewDesc selectedGame;
    /**
     * Replaced on every GetGameList; it holds an empty list when the server sends no games.
     */
    private GamesListAdapter<GameViewDesc> arrayAdapter;

    @Override
    protected void onPause() {
        super.onPause();
    }


    /**
     * Called when the Activity is created.
     */
    public void onCreate(Bundle savedInstanceState) {
        ArchmageApplication application = (ArchmageApplication) getApplicationContext();

        super.onCreate(savedInstanceState);
        setContentView(R.layout.games_list);

        setVolumeControlStream(AudioManager.STREAM_MUSIC);


        // Gives the games list focus so the soft keyboard is not opened by another view.
        findViewById(R.id.games).requestFocus();

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

     	// The service is started and this activity registered before any GetGameList is sent, so
     	// the reply reaches publish.
     	NetworkService.startService();

        NetworkService.registryListener(this);

        // Clears any game left from an earlier battle, so the application holds no current network
        // game while the list is shown.
        application.setNetworkGame(null);
        // With null the coin buttons show 0 and "0:0:0" is saved until the first list reply brings
        // real values.
        initCoinsView(null);


        initGoogleAd(R.id.bottomLayout, false);

        PaintHelper.clearCardCache();

        GameConstants.getSettings().load(this);
    }



    /**
     * Reads assets/text/<name><lang>.txt as lines, e.g. ("win", "_ru") opens text/win_ru.txt. Any
     * exception, such as a missing file, gives null, and callers then show no dialog.
     */
    private List loadNotifier(String name, String lang) {
        List lines = null;
        try {
            InputStream is = getAssets().open("text" + File.separator + name + lang + ".txt");
            lines = IOUtils.readLines(is);
            is.close();
        } catch (Exception e) {
        }
        return lines;
    }

    /**
     * Shows the dialog for a notifier id only while its "netnotifier<id>" setting is unset.
     */
    private void showNetNotifier(int notifier) {
        try {

            // The flag is read before it is set to "1" and saved. So the first call for an id may
            // show text, and every later call for that id shows nothing, even if no file was
            // found.
            String notify = GameConstants.getSettings().getPropertyByName("netnotifier" + notifier);

            GameConstants.getSettings().setPropertyByName("netnotifier" + notifier, "1");
            GameConstants.getSettings().save(this);

            String name = null;
            // Ids 4, 10 and 15 share the "newcard" text, and 5, 20 and 25 share "improvements".
            // Any other id leaves name null, so the asset path becomes text/null.txt.
            switch (notifier) {
                case 1:
                    name = "welcome";
                    break;
                case 2:
                    name ="win";
                    break;
                case 3:
                    name = "lose";
                    break;
                case 4:
                    name = "newcard";
                    break;
                case 5:
                    name = "improvements";
                    break;
                case 10:
                    name ="newcard";
                    break;
                case 15:
                    name ="newcard";
                    break;
                case 20:
                    name ="improvements";
                    break;
                case 25:
                    name ="improvements";
                    break;
                case 100:
                    name = "savekey";
                    break;
                case 150:
                    name = "menu";
                    break;
            }
            if (notify == null) {
                String lang;
                // Any Russian locale uses the "_ru" file, and every other locale uses the file
                // without a suffix.
                if (Locale.getDefault().getLanguage().equalsIgnoreCase("ru")) {
                    lang = "_ru";
                } else {
                    lang = "";
                }

                List lines = loadNotifier(name, lang);

                if (lines != null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    StringBuffer out = new StringBuffer();
                    for (int i = 1; i < lines.size(); i++) {
                        String l = (String) lines.get(i);
                        if (out.length() > 0) {
                            out.append("\r\n");
                        }
                        out.append(l);
                    }
                    String message = out.toString();

                    builder = builder.setMessage(message)
                            .setCancelable(true)
                            .setTitle((String) lines.get(0));

                    builder.setPositiveButton(getText(R.string.close), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    }).create().show();
                }
            }
        } catch (Exception e) {
            Log.e("archmage", e.getMessage(), e);
        }
    }


    /**
     * Handles only GetGameList replies. Every other object goes to the superclass.
     */
    public void publish(Object obj) {
        ArchmageApplication application = (ArchmageApplication) getApplicationContext();

        if (obj instanceof GetGameList) {
            GetGameList getGameList = (GetGameList) obj;

            // A user id of zero or below keeps the id the application already holds.
            if (getGameList.getUserId() > 0) {
                application.setUserId(getGameList.getUserId());
            }

            initCoinsView((GetGameList) obj);


            if (getGameList.getGames() == null || getGameList.getGames().length() == 0)  {

                ToastManager.getInstance().createToastAndShow(this, getResources().getText(R.string.nogames), Toast.LENGTH_LONG, Gravity.BOTTOM, 0, 30);

                arrayAdapter = new GamesListAdapter<GameViewDesc>(this, R.layout.message, new java.util.ArrayList());
            } else {
                String p = getGameList.getGames();
                String tempPath = "";

                String stats = "";
                String strGameType = "";

                String color = "#000000";

                ArrayList<GameViewDesc> pathes = new ArrayList<GameViewDesc>();
                // Games are separated by ';' and fields by ','. Field 0 is a numeric id, 2 is "1"
                // for a password game, 4 and 7 are integers, 5 is stats, 6 is a path with an
                // optional ":color", and 8 to 11 hold the player.
                String[] gamesPathes = p.split(";");

                // Carried over between entries that omit the field
                int gameType = 0;

                for (int i = 0; i < gamesPathes.length; i++) {

                	boolean needpassword = false;

                	String game = gamesPathes[i];

					String[] parser = game.split(",");

					// Entries with fewer than 12 fields are skipped silently, so every later index
					// up to 11 exists.
					if (parser.length < 12) {
						continue;
					}

					if (parser[2].equals("1")) {
						needpassword = true;
					}
					int bl = 0;
					if (parser.length > 4) {
						// A non-numeric id, field 4 or field 7 makes parseInt throw
						// NumberFormatException out of publish, because nothing here catches it.
						bl = Integer.parseInt(parser[4]);
					}

					if (parser.length > 5) {
						stats= parser[5];
					}

					if (parser.length > 6) {
						if (parser[6].contains(":")) {
							tempPath = parser[6].split(":")[0];
							// color is only overwritten when field 6 has a colon. For example, an
							// entry "a:#ff0000" followed by an entry "b" gives the second game
							// #ff0000 too.
							color = parser[6].split(":")[1];
						} else {
							tempPath = parser[6];
						}
					}

					if (parser.length > 7) {
						gameType = Integer.parseInt(parser[7]);
					}

                    GameViewDesc view = new GameViewDesc(Integer.parseInt(parser[0]), parser[1], needpassword, bl, stats, tempPath, gameType, color);


                    Player pl = new Player();
                    // Fields 8 to 11 are joined again with commas for Player.unserialize. Fields
                    // after 11 are ignored.
                    pl.unserialize(parser[8] + "," + parser[9] + "," + parser[10] + "," + parser[11]);
                    view.setPlayer(pl);

					pathes.add(view);

				}


                this.arrayAdapter = new GamesListAdapter<GameViewDesc>(this, R.layout.message, pathes);
            }

            ListView lv = (ListView) findViewById(R.id.games);
            if (lv != null) {
                // Binding here also covers a ListView recreated by toMainMenu, since that view
                // gets its adapter only when the next reply arrives.
                lv.setAdapter(arrayAdapter);
                lv.setOnItemClickListener(this);
            }

            if (getGameList.getMessages() != null && getGameList.getMessages().length() > 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);

                builder = builder.setMessage(getGameList.getMessages().replaceAll("\u0080", "\r\n"))
                        .setCancelable(true)
                        .setTitle("PM messages");

                builder.setPositiveButton(getText(R.string.close), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }).create().show();

            }


            // The notifier runs after the list and any message dialog have been set up.
            showNetNotifier(getGameList.getNotifier());

        } else {
            super.publish(obj);
        }
    }

    /**
     * Saves the coins as "copper:silver:gold", e.g. 5, 2 and 0 give "5:2:0", and writes each count
     * onto its button.
     */
    private void initCoinsView(GetGameList list) {
        int coper = 0;
        int silver = 0;
        int gold = 0;

        StringBuffer sb = new StringBuffer();

        if (list != null) {
            coper = list.getCoperCoins();
            silver = list.getSilverCoins();
            gold = list.getGoldCoins();
        }
        sb.append(coper);sb.append(":");sb.append(silver);sb.append(":");sb.append(gold);

        GameConstants.getSettings().setPropertyByName("coins", sb.toString());
        GameConstants.getSettings().save(this);

        Button copercoin = (Button) findViewById(R.id.coperCoins);
        Button silvercoin = (Button) findViewById(R.id.silverCoins);
        Button goldcoin = (Button) findViewById(R.id.goldCoins);

        copercoin.setText("" + coper);
        silvercoin.setText("" + silver);
        goldcoin.setText("" + gold);
    }



    public void startNetworkBattle(View view) {
        Intent myIntent = new Intent(this, StartBattleActivity.class);
        startActivity(myIntent);
    }

    /**
     * setContentView replaces the whole view tree. The new list stays empty until the requested
     * GetGameList is handled in publish.
     */
    public void toMainMenu(View view) {
    	setContentView(R.layout.games_list);
    	sendMessage(new GetGameList());
    	
    	TimerService.stopService();
    }

    @Override
    protected void onResume() {
        super.onResume();


        // Reloaded on each resume, so values changed since onCreate are read again.
        GameConstants.getSettings().load(this);


        ArchmageApplication application = (ArchmageApplication) getApplicationContext();

        application.setNetworkGame(null);

            NetworkService.startService();
            NetworkService.registryListener(this);

        // Move tracking starts again from 0 whenever this screen returns to the front.
        NetworkService.setLastMoveId(0);

        sendMessage(new GetGameList());

        PaintHelper.clearCardCache();
    }

	public void showTop(View view) {
		if (GameConstants.getSettings().isVibrationEnable()) {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			// A 40 ms pulse, only when vibration is enabled in settings.
			vibrator.vibrate(40);
		}

		Intent myIntent = new Intent(this, TopActivity.class);
		// startActivityIfNeeded with a negative request code asks for no result.
		startActivityIfNeeded(myIntent, -1);
	}

	public void searchGames(View view) {
    }

    /**
     * Request code -1 means no result comes back from JoinBattleActivity. The game is passed as an
     * intent extra.
     */
    public void onItemClick(android.widget.AdapterView<?> adapterView, View view, int i, long l) {

        ArchmageApplication application = (ArchmageApplication) getApplicationContext();

        selectedGame = (GameViewDesc) adapterView.getAdapter().getItem(i);
        Intent myIntent = new Intent(this, JoinBattleActivity.class);
        myIntent.putExtra("selectedgame", selectedGame);
        startActivityForResult(myIntent, -1);
    }

     public boolean onKeyDown(int keyCode, KeyEvent event) {
	    ArchmageApplication application = (ArchmageApplication) getApplicationContext();

	    // Both services are stopped before the default back handling closes the screen.
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
            NetworkService.stopService();
            TimerService.stopService();
	    }

     	return super.onKeyDown(keyCode, event);
     }





	public void selectCards(View view) {
		Intent myIntent = new Intent(this, SelectNetworkCardsActivity.class);
        startActivityForResult(myIntent, -1);
	}

	public void showChat(View view) {
		Intent myIntent = new Intent(this, NetworkChat.class);
        startActivity(myIntent);
	}

	public void showImprovements(View view) {
		// Opens improvements only after notifier 5 has been shown. Notifiers 20 and 25 use the
		// same text but set different flags, so they do not unlock this.
		String notify = GameConstants.getSettings().getPropertyByName("netnotifier5");

		if (notify == null) {
			showNotReady();
		} else {
			Intent myIntent = new Intent(this, ImprovementsActivity.class);
			startActivity(myIntent);
		}
	}

	/**
	 * Uses the same title-then-body file format as showNetNotifier, with the not_ready text.
	 */
	private void showNotReady() {
		String lang;
		if (Locale.getDefault().getLanguage().equalsIgnoreCase("RU")) {
			lang = "_ru";
		} else {
			lang = "";
		}
		List lines = loadNotifier("not_ready", lang);

		if (lines != null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			StringBuffer out = new StringBuffer();
			for (int i = 1; i < lines.size(); i++) {
					String l = (String) lines.get(i);
					if (out.length() > 0) {
					    out.append("\r\n");
					}
					out.append(l);
			}
			String message = out.toString();

			builder = builder.setMessage(message)
			        .setCancelable(true)
			        .setTitle((String) lines.get(0));

			builder.setPositiveButton(getText(R.string.close),  new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialogInterface, int i) {
			        dialogInterface.dismiss();
			    }
			  }).create().show();
		}
	}
}
