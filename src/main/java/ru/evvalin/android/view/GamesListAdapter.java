/*
 * Adapts the application's games map to a list by keeping a snapshot of its keys, so positions
 * stay fixed between refreshes. Each row is drawn by the supplied ViewAdapterWrapper;
 * notifyDataSetChanged rebuilds the key list before the base class redraws.
 */
package ru.evvalin.android.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map.Entry;

import ru.evvalin.archmage.android.app.ArchmageClientApplication;
import ru.evvalin.archmage.model.GameInfo;

public class GamesListAdapter extends BaseAdapter {

	private ArchmageClientApplication application;

	private ViewAdapterWrapper viewWrapper;
	
	private List<String> gamesNames = new ArrayList<String>(); 
	
	public GamesListAdapter(ArchmageClientApplication application, ViewAdapterWrapper viewWrapper) {
		this.application = application;
		this.viewWrapper = viewWrapper;
		buildNames();
	}	
	
	@Override
	public int getCount() {
		// This is the key snapshot size, which stays in step with getItem and getView until
		// notifyDataSetChanged rebuilds it.
		return gamesNames.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null if the key left the map since the last rebuild.
		return application.getGames().get(gamesNames.get(position));
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// A position past the snapshot, or a key whose game is gone, returns the given view
		// unchanged, which is null for a fresh row.
		if(position >= gamesNames.size()) {
			return view;
		}
		GameInfo game = application.getGames().get(gamesNames.get(position));
		if(game != null) {
			view = viewWrapper.wrapView(game, view, parent);
		}
		
		return view;
	}
	
	@Override
	public void notifyDataSetChanged() {
		buildNames();
		super.notifyDataSetChanged();
	}
	
	private void buildNames() {
		gamesNames.clear();
		for(Entry<String, GameInfo> ev:application.getGames().entrySet()) {
			gamesNames.add(ev.getKey());
		}
	}
}
