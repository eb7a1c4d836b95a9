/*
 * Base class for the menu screens. It loads the settings, sends volume keys to the music stream,
 * and notifies ToastManager on create and resume. It builds an options menu whose deck-arrival
 * items (values 1–3) and AI items (values 1–2) are checked to match the settings, and it writes
 * the selected values back. It also supplies getUniqueId, which prefers a key file in external
 * storage and otherwise derives an id from device identifiers.
 */
package ru.evvalin.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.UUID;

import ru.calvalin.util.GameConstants;
import ru.evvalin.R;
import ru.evvalin.service.ToastManager;

public abstract class MenuActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GameConstants.getSettings().load(this);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ToastManager.getInstance().activityStart();
	}
	
	/**
	 * Checks the items again on every opening, because the settings can change between openings.
	 * Values outside the cases leave the items as they are. Returns true whenever the menu is
	 * non-null.
	 */
	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		boolean result = super.onMenuOpened(featureId, menu);
	    if(menu != null) {
			switch(GameConstants.getSettings().getCardDeckArrived()) {
				case 1 : {
						MenuItem item = menu.findItem( R.id.id_deck_any );
						if ( item != null)
							item.setChecked(true);
					}
					break;
				case 2 : {
						MenuItem item = menu.findItem( R.id.id_deck_one );
						if ( item != null )
							item.setChecked(true);
					}
	
					break;
				case 3 : {
						MenuItem item = menu.findItem( R.id.id_deck_hierarchically );
						if ( item != null )
							item.setChecked(true);
					}
					break;
			}
			switch(GameConstants.getSettings().getAI()) {
				case 1 : {
						MenuItem item = menu.findItem( R.id.id_ai_smart );
						if ( item != null)
							item.setChecked(true);
					}
					break;
				case 2 : {
						MenuItem item = menu.findItem( R.id.id_ai_stupid );
						if ( item != null )
							item.setChecked(true);
					}
					break;
			}
			result = true;
	    }
		return result;
	}
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.option_menu, menu);
        
		switch(GameConstants.getSettings().getCardDeckArrived()) {
		case 1 : 
			menu.findItem( R.id.id_deck_any ).setChecked(true);
			break;
		case 2 : 
			menu.findItem( R.id.id_deck_one ).setChecked(true);
			break;
		case 3 : 
			menu.findItem( R.id.id_deck_hierarchically ).setChecked(true);
			break;
		}
		switch(GameConstants.getSettings().getAI()) {
			case 1 : 
				menu.findItem( R.id.id_ai_smart ).setChecked(true);
				break;
			case 2 : 
				menu.findItem( R.id.id_ai_stupid ).setChecked(true);
				break;
		}
        
        return true;
    }

    /**
     * Selections are handled only after loading completes; before that the method returns false.
     * Deck and AI items set their value in the first two switches and then reach the default of
     * the third switch, which saves. For example, choosing id_ai_stupid sets AI to 2, then saves.
     * select_cards and game_options open activities without saving.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean result = true;
        // Handle item selection
 	    if(GameConstants.isLoadingCompleted() ) {
 	    	switch(item.getItemId()) {
			case R.id.id_deck_any :
				GameConstants.getSettings().setCardDeckArrived(1); break;
			case R.id.id_deck_one :
				GameConstants.getSettings().setCardDeckArrived(2); break;
			case R.id.id_deck_hierarchically :
				GameConstants.getSettings().setCardDeckArrived(3); break;
			}
 	    	switch(item.getItemId()) {
 			case R.id.id_ai_smart :
 				GameConstants.getSettings().setAI(1); break;
 			case R.id.id_ai_stupid :
 				GameConstants.getSettings().setAI(2); break;
		    }
	    	switch(item.getItemId()) {
 	        case R.id.select_cards :
 	        	Intent myIntent = new Intent(this, SelectCardsActivity.class);
 	    	    startActivityForResult(myIntent, -1);
 	    	    break;
 			case R.id.game_options :
 				myIntent = new Intent(this, GameOptionActivity.class);
 	    		startActivityForResult(myIntent, -1);
 	    		break;
 			default : 
	 	    	GameConstants.getSettings().save(this);
 	    	}
 		} else { 
 			result = false;
 		}
        return result;
    }
    
    @Override
    protected void onResume() {
        super.onResume();
		ToastManager.getInstance().activityStart();
    }
    
    /**
     * Returns the first line of archmageuser.key. It returns null when storage is unreadable, when
     * the file is missing (a FileNotFoundException is an IOException), or when the file is empty.
     */
    private String readKeyFromStorage() {
    	String result = null;
		  try {

		      File root = Environment.getExternalStorageDirectory();
		      if (root.canRead()){
		        File gpxfile = new File(root, "archmageuser.key");
		    	FileReader gpxreader = new FileReader(gpxfile);
		    	BufferedReader out = new BufferedReader(gpxreader);
		        result = out.readLine();
		        out.close();
		      }
		    } catch (IOException e) {
		    }
		    return result;
    }
    
    /**
     * A stored key always wins. Otherwise the UUID's high 64 bits are the hash of the ANDROID_ID
     * string. Its low 64 bits combine the device id hash (shifted into the upper 32) with the SIM
     * serial hash. The "" + prefix turns a null identifier into "null" so hashCode cannot throw.
     * Any exception, such as no telephony service, returns the raw ANDROID_ID instead.
     */
    public String getUniqueId(){  
    	String externalKey = readKeyFromStorage();
    	if (externalKey != null) {
    		return externalKey;
    	}
    	
        final String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);  
          
        try {  
            final TelephonyManager tm = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);  
            final String tmDevice, tmSerial, androidId1;  
            tmDevice = "" + tm.getDeviceId();  
            tmSerial = "" + tm.getSimSerialNumber();  
            androidId1 = "" + android.provider.Settings.Secure.getString(getContentResolver(),  
                          android.provider.Settings.Secure.ANDROID_ID);  
          
            UUID deviceUuid = new UUID(androidId1.hashCode(), ((long)tmDevice.hashCode() << 32) | tmSerial.hashCode());  
            return deviceUuid.toString();  
        } catch (Exception e) {  
            return androidId;  
        }  
    } 
}
