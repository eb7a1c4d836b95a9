/*
 * Runs the main menu and the entry into standalone battles. On resume it goes back to
 * LoadingActivity when the application or its metadata is missing. Otherwise it adapts the buttons
 * to portrait mode, shows the version, sets the sound icon and shows the change log once per
 * version. startBattle asks whether to continue a saved game, and createStandaloneGame either
 * resumes it or shows a bot picker. startBotBattle builds a fresh game against the chosen bot, and
 * onActivityResult restarts one when the battle asks for a replay. The back key saves user
 * properties and ends the process.
 */
package ru.evvalin.archmage.android.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Locale;

import ru.evvalin.android.view.BotImageView;
import ru.evvalin.archmage.android.activity.game.BattleActivity;
import ru.evvalin.archmage.android.adapter.BotsAdapter;
import ru.evvalin.archmage.android.app.ArchmageApplication;
import ru.evvalin.archmage.android.util.GameRepository;
import ru.evvalin.archmage.android.view.dialogue.DialogueBuilder;
import ru.evvalin.archmage.helper.GameUtil;
import ru.evvalin.archmage.model.NetworkGame;
import ru.evvalin.archmage.model.PlayerConfiguration;
import ru.evvalin.archmage.model.bot.BotConfiguration;
import ru.evvalin.archmage.model.game.PlayerInfo;
import ru.evvalin.lite.R;

/**
 * Главное меню игры.
 */
public class MainMenuActivity extends BaseActivity {

	@Override
	protected int getContentId() {
		return R.layout.mainmenulayout;
	}
	
	@Override
	protected void onPostResume() {
		if(ArchmageApplication.isDebug()) Log.d(ArchmageApplication.APPLICATION_TAG, "onPostResume > ");
		super.onPostResume();
		
		// The loading screen starts this menu again once loading completes.
		if(application == null || application.getMetadata() == null){
			Intent loading = new Intent(this, LoadingActivity.class);
			startActivity(loading);
			finish();
		} else {
			Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay(); 
			// Portrait orientation (width less than height) stacks the buttons vertically and
			// clears their backgrounds.
			if (display.getWidth() < display.getHeight()) {
				LinearLayout buttons = (LinearLayout) findViewById(R.id.buttonsPanel);
				buttons.setOrientation(LinearLayout.VERTICAL);

				int childs = buttons.getChildCount();
				for(int i = 0; i < childs; i++){
					View button = buttons.getChildAt(i);
					button.setBackgroundColor(Color.TRANSPARENT);
				}
			}
			TextView version = (TextView) findViewById(R.id.version);
			
			// For example, "v1.2-15"; unlike the loading screen, there is no dot after the v.
			version.setText("v"+application.getMetadata().getVersionName()+"-"+application.getMetadata().getVersionCode());
			initSoundButton();
			showChangesDialog();
		}
	}
	
	private void initSoundButton(){
		ImageButton sound = (ImageButton)findViewById(R.id.toggleSound);
		// The "sound" property defaults to "true"; any other stored string parses as false and
		// shows the mute icon.
		sound.setImageResource(Boolean.parseBoolean(application.getProperty("sound", "true")) ? R.drawable.sound : R.drawable.sound_mute);
	}
	
	public void showTutorial(View view) {
		Intent intent = new Intent(this, TutorialActivity.class);
		startActivity(intent);	
	}
	
	public void toggleSound(View view) {
		// Flips the stored value and saves it at once; for example, "true" becomes "false".
		boolean soundValue = !Boolean.parseBoolean(application.getProperty("sound", "true"));
		application.setProperty("sound", ""+soundValue);
		application.saveUserProperties(this);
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
	
	public void startBattle(View view) {
		application.setNetGame(new NetworkGame("standalone_battle"));
		// Only an unfinished saved game triggers the continue question; Yes keeps it, No builds a
		// new one. A finished game is cleared from the repository by the end dialog.
		if(new GameRepository().restore(this)){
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
			createStandaloneGame(false);
		}
	}
	
	protected void createStandaloneGame(boolean continueGame){
		if(continueGame){
			// The request code 10000 is not checked on return; onActivityResult tests only the
			// result code.
			startActivityForResult(new Intent(this, BattleActivity.class), 10000);
			return;
		}
		// Shows a grid of the application's bots; the dialog stays open until an available bot is
		// picked.
		final Dialog dialog = DialogueBuilder.buildDialogue(this, R.layout.bots_selector, R.string.select_bots, 0);
		GridView grid = dialog.findViewById(R.id.grid);
		grid.setAdapter(new BotsAdapter(this, application.getBots()));
		grid.setOnItemClickListener((parent, item, position, id) -> {
			BotConfiguration bot = (BotConfiguration) parent.getItemAtPosition(position);
			BotImageView botImage = item.findViewById(R.id.bot_image);
			// A locked bot, and a paid one in the lite version, can't be played.
			if(!botImage.isBotAvailable(bot) || (bot.isPaid() && application.isLite())){
				Toast.makeText(this, R.string.bot_not_available, Toast.LENGTH_SHORT).show();
			} else {
				dialog.dismiss();
				startBotBattle(bot);
			}
		});
		dialog.show();
	}

	/**
	 * A new game against the bot: both sides start from the player's configuration, the player with
	 * its deck, the bot (negative id) with the computer's deck, each with six cards dealt.
	 */
	protected void startBotBattle(BotConfiguration bot){
		GameRepository repository = new GameRepository();
		application.setNetGame(new NetworkGame("standalone_battle"));
		// Clears the saved game, so the new one replaces it.
		repository.clear(this);
		PlayerConfiguration configuration = application.getPlayerConfiguration();
		NetworkGame game = new NetworkGame("standalone_battle");
		// Both sides start as clones of the configured player, so the enemy inherits every field
		// that is not overwritten below.
		PlayerInfo owner = configuration.getPlayer().clone();
		PlayerInfo enemy = configuration.getPlayer().clone();
		// The bot's id string is parsed and negated, so "3" gives -3; a non-numeric id throws
		// NumberFormatException.
		enemy.setId(-Integer.parseInt(bot.getId()));
		enemy.setName(getString(R.string.computer));
		enemy.setImg(bot.getPlayerImg());
		// Copied lists keep the game's card lists apart from the configuration's lists.
		owner.setAvailable(new ArrayList<>(configuration.getPlayerCards()));
		enemy.setAvailable(new ArrayList<>(configuration.getComputerCards()));
		game.setOwner(owner);
		game.setEnemy(enemy);
		owner.setCards(GameUtil.getNewCards(game, new ArrayList<>(owner.getAvailable()), owner.getId()));
		enemy.setCards(GameUtil.getNewCards(game, new ArrayList<>(enemy.getAvailable()), enemy.getId()));
		// The owner moves first.
		game.setWaitPlayerId(owner.getId());
		application.setNetGame(game);
		startActivityForResult(new Intent(this, BattleActivity.class), 10000);
	}

	/**
	 * The end dialog's replay closes the battle with result 10000 and the bot's id.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both result code 10000 and a "replay" extra are required; anything else returns quietly
		// to the menu.
		if(resultCode == 10000 && data != null && data.getStringExtra("replay") != null){
			// The loop doesn't stop at the first match, so a bot id listed twice would start two
			// battles.
			for(BotConfiguration bot : application.getBots()){
				if(bot.getId().equals(data.getStringExtra("replay"))){
					startBotBattle(bot);
				}
			}
		}
	}
	
	/** Показываем диалог с информацией об изменениях, если это ещё не сделано
	 */
	protected void showChangesDialog(){
		try{
			// The flag key is "changes_" plus the version name, such as "changes_1.2"; once it is
			// "true", nothing is shown.
			if(!Boolean.parseBoolean(application.getProperty("changes_"+application.getMetadata().getVersionName(), "false"))){
				String[] list = getAssets().list("changes");
				String changeFile = null;
				for(int i = 0; i < list.length; i++){
					String fileName = list[i];
					
					// The first file whose name contains the version name is kept as a fallback.
					if(fileName != null && changeFile == null && fileName.contains(""+application.getMetadata().getVersionName())) {
						changeFile = fileName;
					}
					
					// A file whose name also contains "_" plus the device language, such as "_ru",
					// overrides the fallback; if several match, the last one wins.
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
						// Lines are joined with CRLF, with no trailing separator.
						if(sb.length() > 0){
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

				// Set even when no change file matched, so the lookup is not repeated for this
				// version.
				application.setProperty("changes_"+application.getMetadata().getVersionName(), "true");
			}
		} catch(IOException e){
			Log.e(ArchmageApplication.APPLICATION_TAG, e.getMessage(), e);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// After saving and moving the task back, System.exit(0) ends the process, so the return
		// below is never reached for this key.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			Log.d(getClass().getName(), "back button pressed");
			try{
				application.saveUserProperties(this);
				moveTaskToBack(true);
			} catch(Exception e){
				Log.e(ArchmageApplication.APPLICATION_TAG, e.getMessage(), e);
			}
			System.exit(0);
		}
		return super.onKeyDown(keyCode, event);
	}
}
