/*
 * Renders leaderboard rows from comma-separated strings, reusing rows when they are given. Field 0
 * is the position, field 1 the user id, field 2 wins, field 3 games and field 6 the name. The name
 * is red when field 1 matches the logged-in user's id and white otherwise.
 */
package ru.evvalin.archmage.android.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import ru.evvalin.archmage.android.app.ArchmageApplication;
import ru.evvalin.lite.R;

public class TopItemAdapter extends BaseListAdapter {

	public TopItemAdapter(Context context, List data) {
		super(context, data);
	}

	@Override
    public View getView(final int index, View convertView, final ViewGroup parent) {
		// The parent's context must be an Activity whose application is ArchmageApplication.
		Activity activity = (Activity)parent.getContext();
		ArchmageApplication application = ((ArchmageApplication)activity.getApplication());
		View vi=convertView;
        // Example: "1,42,10,15,x,y,Bob" shows position 1, name Bob, 15 games and 10 wins, and id
        // 42 is compared with the user's id.
        String[] recordData =  ((String)data.get(index)).split(",");
        if (ArchmageApplication.isDebug()) Log.d(ArchmageApplication.APPLICATION_TAG, "show line " + data.get(index));
        if(vi==null)
            vi = inflater.inflate(R.layout.topitem, null);

		// A line with fewer than seven fields throws on indexing; the error is logged and the row
		// is returned partly filled.
		try {
			
	        TextView position = (TextView)vi.findViewById(R.id.position);
	        position.setText(recordData[0]);
	
	        TextView name = (TextView)vi.findViewById(R.id.name);        
	        name.setText(recordData[6]);
	        
	        TextView games = (TextView)vi.findViewById(R.id.games);        
	        games.setText(recordData[3]);
	
	        TextView wins = (TextView)vi.findViewById(R.id.wins);        
	        wins.setText(recordData[2]);
	        
	        // A user id of 0 or below never matches, so in that case every name is white.
	        if (application.getUserId() > 0 && recordData[1].equals(""+application.getUserId())) {
	        	name.setTextColor(Color.RED);
	        } else {
	        	name.setTextColor(Color.WHITE);
	        }

		} catch (Exception e) {
			Log.e(ArchmageApplication.APPLICATION_TAG, e.getMessage(), e);
		}
        return vi;

	}

}
