/*
 * Shows a leaderboard of players. onCreate asks for the weekly top, and the week and total
 * handlers ask for the weekly or all-time list through sendMessage. When a TopUsers reply reaches
 * publish, its comma-separated stats string fills the topPlayers list, and the youtopposition
 * button shows the owner's place. The list view gets one adapter on the first reply, and every
 * later reply reuses it.
 */
package ru.evvalin.activity;

import android.media.AudioManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;

import ru.calvalin.model.TopUsers;
import ru.calvalin.util.GameConstants;
import ru.evvalin.R;
import ru.evvalin.view.TopListAdapter;

public class TopActivity extends NetworkHelperActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.top);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		TopUsers topUsers = new TopUsers();
		// weekly top
		topUsers.setType(TopUsers.WEEK);
		sendMessage(topUsers);
	}
	
	@Override
	public void publish(Object message) {
		super.publish(message);
		if(message instanceof TopUsers) {
			TopUsers top = (TopUsers) message;
			// Each comma-separated element becomes one row. An empty stats string still gives one
			// empty row, because String.split on "" returns a single empty element.
			ArrayList<String> topUsers = new ArrayList<String>(Arrays.asList(top.getStats().split(",")));
			
			ListView topPlayersView = (ListView) findViewById(R.id.topPlayers);
			TopListAdapter topListAdapter;
			// After the first reply, switching between week and total swaps the data of the
			// existing adapter and does not create a new one. notifyDataSetChanged at the end of
			// this method redraws the list in both branches.
			if(topPlayersView.getAdapter() != null) {
				topListAdapter = (TopListAdapter)topPlayersView.getAdapter();
				topListAdapter.setList(topUsers);
			} else {
				topListAdapter = new TopListAdapter<String>(this, R.layout.toplistitem, topUsers);
				topPlayersView.setAdapter(topListAdapter);
			}
			
			Button youplace = (Button) findViewById(R.id.youtopposition);
			// A place above zero means the owner is in the list. For example, place 7 with a user
			// name set shows "7. " followed by the name. Zero or a negative place shows the
			// notintop text.
			if(top.getOwnerPlace() > 0) {
				if(GameConstants.getSettings().getUserName() != null) {
					youplace.setText(top.getOwnerPlace() + ". " + GameConstants.getSettings().getUserName());
				} else {
					youplace.setText(top.getOwnerPlace()+"");
				}
			} else {
				youplace.setText(getResources().getText(R.string.notintop));
			}
			topListAdapter.notifyDataSetChanged();
		}
	}
	
	public void week(View v) {
		if(GameConstants.getSettings().isVibrationEnable()) {
		    Vibrator vibrator = (Vibrator) this.getSystemService(VIBRATOR_SERVICE);
		    // Gives a 40 ms buzz as click feedback, only when vibration is enabled in the
		    // settings.
		    vibrator.vibrate(40);
		}
		TopUsers topUsers = new TopUsers();
		topUsers.setType(TopUsers.WEEK);
		sendMessage(topUsers);
	}
	
	public void total(View v) {
		if(GameConstants.getSettings().isVibrationEnable()) {
		    Vibrator vibrator = (Vibrator) this.getSystemService(VIBRATOR_SERVICE);
		    vibrator.vibrate(40);
		}
		TopUsers topUsers = new TopUsers();
		// all-time top
		topUsers.setType(TopUsers.TOTAL);
		sendMessage(topUsers);
	}
}
