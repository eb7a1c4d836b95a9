package ru.evvalin.archmage.android.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import ru.evvalin.archmage.android.app.ArchmageApplication;
import ru.evvalin.archmage.android.app.HttpRequestTask;
import ru.evvalin.archmage.android.app.SocketThread;
import ru.evvalin.archmage.model.Game;
import ru.evvalin.archmage.model.Player;
import ru.evvalin.archmage.model.helper.GameUtil;
import ru.evvalin.lite.R;

/**
 * Главное меню игры.
 */
public class MainMenuActivity extends BaseActivity implements GameMessageHandler{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mainmenulayout);
	}
	
	@Override
	protected void onPostResume() {
		if(ArchmageApplication.isDebug()) Log.d(ArchmageApplication.APPLICATION_TAG, "onPostResume > ");
		super.onPostResume();
		
		// The HTTP task is stopped every time the menu is shown.
		HttpRequestTask.stopService();
		// Metadata is set only by the loading screen; without it, go back through loading and
		// close the menu.
		if(application == null || application.getMetadata() == null){
			Intent loading = new Intent(this, LoadingActivity.class);
			startActivity(loading);
			finish();
		} else {
			Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay(); 
			// Portrait screen: stack the buttons vertically and drop their backgrounds.
			if (display.getWidth() < display.getHeight()) {
				LinearLayout buttons = (LinearLayout) findViewById(R.id.buttons);
				buttons.setOrientation(LinearLayout.VERTICAL);

				int childs = buttons.getChildCount();
				for(int i = 0; i < childs; i++){
					View button = buttons.getChildAt(i);
					button.setBackgroundColor(Color.TRANSPARENT);
				}
			}
			TextView version = (TextView) findViewById(R.id.version);
			
			version.setText("v"+application.getMetadata().getVersionName()+"-"+application.getMetadata().getVersionCode());
			if (application.getGraphicsData() != null && application.getGraphicsData().getResolution() >= 1) {
				version.setTextColor(Color.WHITE);
			}
			initSoundButton();
			showChangesDialog();
			try{
				//Останавливаем службу для фоновой работы с сетью.
				Intent service = getSocketServiceIntent();
				stopService(service);
			} catch (Exception e){
				Log.e(ArchmageApplication.APPLICATION_TAG, e.getMessage(), e);
			}
		}
	}
	
	private void initSoundButton(){
		ImageButton sound = (ImageButton)findViewById(R.id.toggleSound);
		// Sound counts as on when the property is missing.
		sound.setImageResource(Boolean.parseBoolean(application.getProperty("sound", "true")) ? R.drawable.sound : R.drawable.sound_mute);
	}
	
	public void showTutorial(View view) {
		Intent intent = new Intent(this, TutorialActivity.class);
		startActivity(intent);	
	}
	
	public void toggleSound(View view) {
		boolean soundValue = !Boolean.parseBoolean(application.getProperty("sound", "true"));
		application.setProperty("sound", ""+soundValue);
		ImageButton imageButtonView = (ImageButton)findViewById(R.id.toggleSound);
		if(imageButtonView != null) {
			if(soundValue){
				imageButtonView.setImageResource(R.drawable.sound);
			} else {
				imageButtonView.setImageResource(R.drawable.sound_mute);
			}
		}
	}
	
	public void showSettingsMenu(View view) {
		Intent intent = new Intent(this, OptionsActivity.class);
		startActivity(intent);	
	}
	
	public void network(View view) {
		Intent intent = new Intent(this, NetworkGamesListActivity.class);
		startActivity(intent);	
	}
	

	public void startBattle(View view) {
		Game game = application.getStandaloneGame();
		// Only an unfinished saved game triggers the continue question; Yes keeps it, No builds a
		// new one.
		if(game != null && game.getGameEnd() == null){
			AlertDialog.Builder builder = new AlertDialog.Builder(this)
           .setMessage(R.string.continueGame)
           .setCancelable(true);
			
			builder = builder.setPositiveButton(getText(R.string.yes), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					createStandaloneGame(true);
				}
			});
			builder = builder.setNegativeButton(getText(R.string.no), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					createStandaloneGame(false);
				}
			});
			
			try{
				builder.create().show();
			}catch(Exception e){}
		} else {
			createStandaloneGame(true);
		}
	}
	
	protected void createStandaloneGame(boolean continueGame){
		try{
			// A new game is built when the player declines to continue or none is stored.
			if(!continueGame || application.getStandaloneGame() == null){

				Game game = GameUtil.createDummyGame(application.getCards(), application.getSelectedCards(0), application.getSelectedCards(1));
				List<Player> players = game.getPlayers();

				for(int i = 0; i < players.size(); i++){
					Player player = players.get(i);

					String playerType = "computer";
					// Player id 0 reads the extended.player.* properties; every other id reads
					// extended.computer.*.
					if(player.getId() == 0){
						playerType = "player";
					}
					// Fallbacks are 25 and 15 here, and 200 and 100 for the game limits below.
					player.setTower(convertToInt(application.getProperty("extended."+playerType+".tower"), 25));
					player.setWall(convertToInt(application.getProperty("extended."+playerType+".wall"), 15));
					player.setBrick(convertToInt(application.getProperty("extended."+playerType+".resources"), 15));
					// Brick, magic and zoo all start from the same resources property.
					player.setMagic(convertToInt(application.getProperty("extended."+playerType+".resources"), 15));
					player.setZoo(convertToInt(application.getProperty("extended."+playerType+".resources"), 15));

					setTower(playerType, player);
				}

				game.setMaxResources(convertToInt(application.getProperty("extended.max.resources"), 200));
				game.setMaxTower(convertToInt(application.getProperty("extended.max.tower"), 100));

				application.setStandaloneGame(game);
			}

			Intent intent = new Intent(this, BattleScreen.class);
			startActivity(intent);
		} catch (Exception e){
			Log.e(ArchmageApplication.APPLICATION_TAG, e.getMessage(), e);
		}
	}

	/**
	 * Устанавливаем тип башни игрока.
	 * @param type - тип игрока ("player/computer").
	 * @param player - целевая модель игрока.
	 */
	private void setTower(String type, Player player) {
		try{
			// Only the computer's tower name is chosen here; the player's is left unchanged.
			if(type.equals("computer")) {
				Integer selectedTower = Integer.parseInt(application.getProperty("computer.tower", "0"));

				// computer.tower 1 to 5 picks a fixed tower; 0, the default, or any other value
				// picks by the computer's win count.
				switch(selectedTower){
				case 1: {
					player.setTowerName("red");
					break;
				}
				case 2: {
					player.setTowerName("barraks");
					break;
				}
				case 3: {
					player.setTowerName("fortress");
					break;
				}
				case 4: {
					player.setTowerName("assasin");
					break;
				}
				case 5: {
					player.setTowerName("archmage");
					break;
				}
				default:{
					String stats = application.getProperty("statistic.Game");
					if(stats != null){
						// The third comma-separated field of statistic.Game is the computer's win
						// count. Every tower.wins.N with N at or below it overwrites the name, so
						// the last match in the collection's iteration order wins: with 7 wins and
						// keys 0, 5, 10 in that order, tower.wins.5 is used.
						int computerWins = Integer.parseInt(stats.split(",")[2]);
						Collection names = application.getPropertiesNames("tower.wins.");
						Iterator winsIterator = names.iterator();
						while(winsIterator.hasNext()){
							Integer winsCount = Integer.parseInt((String) winsIterator.next());
							if(computerWins >= winsCount){
								player.setTowerName(application.getProperty("tower.wins."+winsCount));
							}
						}
					}
				}
				}
			}
		} catch (Exception e) {
			// A short stats string or a non-numeric value lands here and leaves the tower name as
			// it was.
			Log.e(ArchmageApplication.APPLICATION_TAG, e.getMessage(), e);
		}
	}
	
	/** Показываем диалог с информацией об изменениях, если это ещё не сделано
	 */
	protected void showChangesDialog(){
		try{
			// Shown once per version name: the flag below is set even when no matching file
			// exists.
			if(!Boolean.parseBoolean(application.getProperty("changes_"+application.getMetadata().getVersionName(), "false"))){
				String[] list = getAssets().list("changes");
				String changeFile = null;
				for(int i = 0; i < list.length; i++){
					String fileName = list[i];
					
					// Example, version 1.2 and language ru: 1.2.txt is kept as the fallback, and
					// 1.2_ru.txt replaces it.
					if(fileName != null && changeFile == null && fileName.contains(""+application.getMetadata().getVersionName())) {
						changeFile = fileName;
					}
					
					if(fileName != null && application.getMetadata().getVersionName() != null
							&& fileName.contains(application.getMetadata().getVersionName()) 
							&& fileName.contains( "_"+Locale.getDefault().getLanguage()) ){
						changeFile = fileName;
					}
				}

				if(changeFile != null){
					InputStream is = getAssets().open("changes"+File.separator+changeFile);
					BufferedReader br = new BufferedReader(new InputStreamReader(is));
					StringBuffer sb = new StringBuffer();
					String line = br.readLine();
					while(line != null){
						if(sb.length() > 0){
							// Lines are rejoined with CRLF, with no trailing separator.
							sb.append("\r\n");
						}
						sb.append(line);
						line = br.readLine();
					}
					is.close();
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					String message = sb.toString();
					builder = builder.setMessage(message)
							.setCancelable(true)
							.setTitle(getString(R.string.changes)+" "+application.getMetadata().getVersionName());

					builder.setPositiveButton(getText(R.string.close), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						}
					});
					builder.create().show();
				}

				application.setProperty("changes_"+application.getMetadata().getVersionName(), "true");
			}
		} catch(IOException e){
			Log.e(ArchmageApplication.APPLICATION_TAG, e.getMessage(), e);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back saves settings, stops both network services and frees graphics, then exits the
		// process, so the return below is reached only for other keys.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			Log.d(getClass().getName(), "back button pressed");
			try{
				application.saveUserProperties(this);
				HttpRequestTask.stopService();
				SocketThread.stopService();
				moveTaskToBack(true);
				application.clearGraphicsData();
			} catch(Exception e){
				Log.e(ArchmageApplication.APPLICATION_TAG, e.getMessage(), e);
			}
			System.exit(0);
		}
		return super.onKeyDown(keyCode, event);
	}
}
