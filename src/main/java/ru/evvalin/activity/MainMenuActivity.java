/*
 * Runs the main menu screen. On creation it builds the layout, shows the app version, shows a
 * changelog dialog once per installed version, and writes a device key file to external storage if
 * none exists. The button handlers open the battle, network, tutorial and settings screens, toggle
 * sound, or exit, and each can vibrate first. A Game stored in GameConstants under Constant.GAME
 * links the menu to the battle screen: startBattle either reuses it or replaces it, and the
 * lifecycle methods release its resources. A MainMenuBackgroundTask runs while the menu is shown;
 * pause, stop and destroy tell it to stop and drop it, and onResume starts a fresh one.
 */
package ru.evvalin.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.Locale;

import ru.calvalin.util.GameConstants;
import ru.evvalin.R;
import ru.evvalin.network.NetworkService;
import ru.evvalin.service.ArchmageApplication;
import ru.evvalin.service.Game;
import ru.evvalin.service.TimerService;
import ru.evvalin.service.ToastManager;
import ru.evvalin.util.Constant;
import ru.evvalin.util.GameState;
import ru.evvalin.util.paint.PaintFactory;
import ru.evvalin.view.MainMenuBackgroundTask;

public class MainMenuActivity extends MenuActivity {

	/**
	 * Set to null after it is told to stop; onResume treats null or a stopped task as the signal
	 * to create and execute a new instance.
	 */
	private MainMenuBackgroundTask mainMenuBackgroundTask = new MainMenuBackgroundTask();
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run first because it calls setContentView; before that, findViewById for the
        // version label returns null and no version is shown.
        createView();

        ArchmageApplication application = (ArchmageApplication)getApplicationContext();
        application.recycle();

		GameConstants.putConstant(Constant.RESOURCES, this.getResources());
		 
	    TextView text = (TextView)findViewById(R.id.appversion);
	    // If the layout has no appversion view, the version label is skipped silently.
	    if (text != null) {
	    	try {
	    		PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
	    		text.setText("v" + pinfo.versionName);
	    	} catch (PackageManager.NameNotFoundException e) {
	    		Log.e("Archmage", "PackageManager.NameNotFoundException" + e.getMessage(), e);
	    	}
	    }
        loadingAndChangesDialog();
        
        saveKeyIfNotPresent();
    }

	/**
	 * Shows the bundled changelog for the installed version only once. The settings keep a
	 * property named after the version name, and after the dialog is shown it is set to "1" and
	 * saved. Later launches then find it non-null and skip the dialog. Any exception is swallowed,
	 * such as a missing asset for the current language. The flag is set only after show() returns,
	 * so after a failure the attempt repeats on the next launch.
	 */
	private void loadingAndChangesDialog() {
		try{
	    	PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
	    	String gameVersion = pinfo.versionName;
	    	GameConstants.getSettings().load(this);
	    	String loaded = GameConstants.getSettings().getPropertyByName(gameVersion);
        	// The asset name has no suffix for English and "_" plus the lowercased language code
        	// otherwise; for example, version 1.2 with language "de" opens changes1.2_de.txt.
        	if(loaded == null){
        		String lang = Locale.getDefault().getLanguage();
        		if(lang.equalsIgnoreCase("EN")){
        			lang = "";
        		}else{
        			lang = "_" + lang.toLowerCase();
        		}
            	InputStream is = getAssets().open("changes" + gameVersion + lang + ".txt");
            	BufferedReader br = new BufferedReader(new InputStreamReader(is));
            	StringBuffer sb = new StringBuffer();
            	try{
            		String line = br.readLine();
            		while(line != null){
            			// The separator goes only between lines, so the message has no trailing
            			// line break, and an empty file gives an empty message.
            			if(sb.length() > 0){
            				sb.append("\r\n");
            			}
            			sb.append(line);
            			line = br.readLine();
            		}
            	}finally{
            		br.close();
            	}
            	AlertDialog.Builder builder = new AlertDialog.Builder(this);
            	
            	String message = sb.toString();
    	        builder = builder.setMessage(message)
    	        					.setCancelable(true)
    	        					.setTitle(getString(R.string.changes) + " " + gameVersion);
    			builder.setPositiveButton(getText(R.string.close), new DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface dialog, int id) {
    					dialog.dismiss();
    				}
    	        });
    			AlertDialog alert = builder.create();
    			alert.show();
    			GameConstants.getSettings().setPropertyByName(gameVersion, "1");
    	    	GameConstants.getSettings().save(this);
        	}
    	}catch(Exception e){
    		;
    	}
	}
	
	/**
	 * Writes getUniqueId() to archmageuser.key in the external storage root, only when the root is
	 * writable and the file is absent, so an existing key is never overwritten. At this point
	 * getUniqueId cannot find the file yet: its read fails and returns null, so the id is
	 * computed. Later calls read this file back instead. Any error is only logged.
	 */
	public void saveKeyIfNotPresent() {
		//Do this only once when creating the activity
		  try {

		      File root = Environment.getExternalStorageDirectory();
		      if (root.canWrite()){
		        File gpxfile = new File(root, "archmageuser.key");
		        if(!gpxfile.exists()){
		        	FileWriter gpxwriter = new FileWriter(gpxfile);
		        	BufferedWriter out = new BufferedWriter(gpxwriter);
		        	String key = getUniqueId();
		        	try {
		        	    out.write(key);
		        	} finally {
		        	    out.close();
		        	}
		        	
		        }
		      }
		    } catch (Exception e) {
		      Log.e("archmage", "Could not write file " + e.getMessage());
		    }
	}
	
	/**
	 * Sets up PaintFactory from the display height and the card font asset before inflating the
	 * layout. The sound button icon follows the stored sound setting.
	 */
	private void createView() {
	    int defaultHeight = getWindow().getWindowManager().getDefaultDisplay().getHeight();
	    PaintFactory.init(defaultHeight);
	    PaintFactory.getPaintHelper().setCardFont( Typeface.createFromAsset( getAssets(), "ARIALNBI.TTF" ));
	    PaintFactory.init(defaultHeight);
        setContentView(R.layout.mainmenulayout);
        
		ImageButton button = (ImageButton) findViewById(R.id.soundToggleButton);
		if(button != null){
			if(GameConstants.getSettings().isSoundEnabled()){
				button.setImageResource(R.drawable.sound);
			}else{
				button.setImageResource(R.drawable.sound_mute);
			}
		}
		
		// Until loading completes, the six controls are INVISIBLE rather than GONE, so they keep
		// their place in the layout.
		if( !GameConstants.isLoadingCompleted() ){
			hideView(R.id.battleButton, false);
			hideView(R.id.netButton, false);
			hideView(R.id.tutorialButton, false);
			hideView(R.id.exitButton, false);
			hideView(R.id.soundToggleButton, false);
			hideView(R.id.showSettingsMenu, false);
		}else{
			hideView(R.id.battleButton, true);
			hideView(R.id.netButton, true);
			hideView(R.id.tutorialButton, true);
			hideView(R.id.exitButton, true);
			hideView(R.id.soundToggleButton, true);
			hideView(R.id.showSettingsMenu, true);
		}		
	    mainMenuBackgroundTask.execute(this);
	}
	
	/**
	 * Passing true makes the view VISIBLE (only if it is not visible already); passing false makes
	 * it INVISIBLE. Ids missing from the layout are ignored.
	 */
	public void hideView(int buttonId, boolean visible){
		View view = findViewById(buttonId);
		if(view != null){
			if(visible){
				if(view.getVisibility() != View.VISIBLE){
					view.setVisibility(View.VISIBLE);
				}
			}else{
				view.setVisibility(View.INVISIBLE);;
			}
		}
	}
	public void showTutorial(View view) {
	    if(GameConstants.getSettings().isVibrationEnable()){
	    	Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
	        // Vibrate for 40 milliseconds
	        v.vibrate(40);
	    }
	    
	    Intent myIntent = new Intent(this, TutorialActivity.class);
	    // A negative request code means no result is delivered back to onActivityResult.
	    startActivityForResult(myIntent, -1);
	}

	/**
	 * With no stored game, or a game without an owner, a new game starts at once. Otherwise a
	 * dialog asks whether to continue: "Yes" shows the stored game and "No" replaces it. Any
	 * exception from showing the dialog is swallowed.
	 */
	public void startBattle(View view) {
	    if(GameConstants.getSettings().isVibrationEnable()){
	    	Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
	        // Vibrate for 40 milliseconds
	        v.vibrate(40);
	    }
		
		Game game = (Game)GameConstants.getConstant( Constant.GAME );
		if(game == null || game.getOwner() == null){
			startNewGame();
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		String message = "Continue battle?";
        builder = builder.setMessage(message)
        					.setCancelable(true);
		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				showBattleScreen();
			}
        });
		builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				startNewGame();
			}
        });
		AlertDialog alert = builder.create();
		try{
			alert.show();
		}catch(Exception e){
			;
		}
	}
	
	/**
	 * Stores the new game before calling showBattleScreen, which reads it back from GameConstants.
	 * If construction or setup throws, putConstant is not reached, the previous game stays stored,
	 * and a long toast shows the message plus the full stack trace.
	 */
	private synchronized void startNewGame(){
		try{
			Game game = new Game(this);
			game.initPlayers(getResources().getString(R.string.player),
				getResources().getString(R.string.computer));
			game.setState(GameState.PLAY_ANIMATION);
			GameConstants.putConstant(Constant.GAME, game);
			showBattleScreen();
		}catch (Exception e) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			e.printStackTrace(new PrintWriter(baos, true));
			String out = new String( baos.toByteArray() );
			ToastManager.getInstance().createToastAndShow(this, e.getMessage() + " " + out, Toast.LENGTH_LONG);
		}
	}

	public void network(View view) {
	    if(GameConstants.getSettings().isVibrationEnable()){
	    	Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
	        // Vibrate for 40 milliseconds
	        v.vibrate(40);
	    }
	    Intent myIntent = new Intent(this, NetworkActivity.class);
	    // Starts NetworkActivity only if a new activity instance is needed to handle the intent.
	    startActivityIfNeeded(myIntent, -1);
	}
	
	/**
	 * Flips the sound setting, saves it immediately and swaps the icon to match. Does nothing if
	 * the toggle button is not in the layout.
	 */
	public void toggleSound(View view){
		ImageButton button = (ImageButton)findViewById(R.id.soundToggleButton);
		if(button != null){
			if(GameConstants.getSettings().isVibrationEnable()){
		    	Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		        // Vibrate for 40 milliseconds
		        v.vibrate(40);
		    }
			if(GameConstants.getSettings().isSoundEnabled()){
				GameConstants.getSettings().useSound(false);
		    	GameConstants.getSettings().save(this);
		    	button.setImageResource(R.drawable.sound_mute);
		    }else{
		    	GameConstants.getSettings().useSound(true);
		    	GameConstants.getSettings().save(this);
		    	button.setImageResource(R.drawable.sound);
		    }
		}
	}
	
	/**
	 * Releases the stored game and clears it. Errors are only logged, so finish() and
	 * System.exit(0) still end the process.
	 */
	public void exit(View view) {
		try{
			if(GameConstants.getSettings().isVibrationEnable()){
				Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		        // Vibrate for 40 milliseconds
		        v.vibrate(40);
		    }
			releaseGameResources();
			GameConstants.getInstance();
			GameConstants.putConstant(Constant.GAME, null);
			
		}catch(Exception e){
			Log.e("MainMenuActivity - exit", e.getMessage(), e);
		}
		finish();
		System.exit(0);
	}
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// At the moment stub
		super.onSaveInstanceState(savedInstanceState);
	}
	/**
	 * Rebuilds the game's back description from the owner, the enemy, the history and the previous
	 * description, then opens the battle screen. If no game is stored, the exception is logged and
	 * the battle screen is not opened.
	 */
	private void showBattleScreen(){
		try{
			Game game = (Game)GameConstants.getConstant( Constant.GAME );
			game.setDesc(PaintFactory.getPaintHelper().createBackDesc(game.getOwner(), game.getEnemy(), game.getHistory(), getAssets(), game.getDesc()));
			Intent myIntent = new Intent(this, SingleBattleActivity.class);
		    startActivityForResult(myIntent, -1);
		}catch(Exception e){
				Log.e("players a not initialized", " " + e.getMessage());
		}
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * onStop and onDestroy repeat the same cleanup, so it happens whichever of them runs. The null
	 * check makes the repeated stop harmless.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		releaseGameResources();
		if (mainMenuBackgroundTask != null) {
			mainMenuBackgroundTask.setStop(true);
			mainMenuBackgroundTask = null;
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		if (mainMenuBackgroundTask != null) {
			mainMenuBackgroundTask.setStop(true);
			mainMenuBackgroundTask = null;
		}
		releaseGameResources();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mainMenuBackgroundTask != null) {
			mainMenuBackgroundTask.setStop(true);
			mainMenuBackgroundTask = null;
		}
		// Only onDestroy also stops the timer and network services here.
		TimerService.stopService();
		NetworkService.stopService();
		releaseGameResources();
	}

	/**
	 * Releases the stored game's resources but leaves it stored, so startBattle can still offer to
	 * continue it. The return value of getInstance() is not used.
	 */
	private void releaseGameResources() {
		GameConstants.getInstance();
		Game game = (Game)GameConstants.getConstant(Constant.GAME);
		if(game != null){
			game.releaseResources();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		ArchmageApplication application = (ArchmageApplication)getApplicationContext();
        application.recycle();
        // Restart the background task if it was stopped or released
    	if(mainMenuBackgroundTask == null || mainMenuBackgroundTask.isStop()){
    		mainMenuBackgroundTask = new MainMenuBackgroundTask();
    		mainMenuBackgroundTask.execute(this);
    	}
		TimerService.stopService();
		NetworkService.stopService();
	}
	/**
	 * Opens the options menu that MenuActivity builds.
	 */
	public void showSettingsMenu(View view) {
		openOptionsMenu();

	}
}
