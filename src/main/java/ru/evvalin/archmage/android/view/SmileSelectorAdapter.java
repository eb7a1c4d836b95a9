/*
 * Lists every drawable resource whose field name starts with "smile_" and shows each one as a
 * square image in a grid. The constructor gathers the names once by reflection over R.drawable, in
 * the order getFields returns them. getView resolves each name back to its resource id by
 * reflection on every bind.
 */
package ru.evvalin.archmage.android.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import ru.evvalin.archmage.android.app.ArchmageApplication;
import ru.evvalin.lite.R;

public class SmileSelectorAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    /**
     * Holds the field names only; their resource ids are looked up again in getView.
     */
    private List smiles = new ArrayList();

	public SmileSelectorAdapter(Context c) {
	    mInflater = LayoutInflater.from(c);
	    Field[] fields = R.drawable.class.getFields();
	    for (int i = 0; i < fields.length; i++) {
	    	Field field = fields[i];
	    	if (field.getName().startsWith("smile_")) {
	    		smiles.add(field.getName());
	    	}
	    }
	}

	@Override
	public int getCount() {
		return smiles.size();
	}

	@Override
	public Object getItem(int i) {
		return smiles.get(i);
	}

	@Override
	public long getItemId(int i) {
		// The position doubles as the id because the list does not change after construction.
		return i;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		String smile = (String)smiles.get(position);
		try {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.smileitem, null);
				// Cells are 50 px square, or 30 px when the resolution is below 2.
				int dimension = 50;
				if (ArchmageApplication.getArchmageApplication().getGraphicsData().getResolution() < 2) {
					dimension = 30;
				}
				AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(dimension, dimension);
				convertView.setLayoutParams(layoutParams);
				convertView.setTag(smile);
			}
			// Both branches resolve the image from the name through R.drawable; only the else
			// branch stores the name as the tag.
			if (convertView.getTag() != null && (""+position).equals(convertView.getTag().toString())) {
				((ImageView)convertView).setImageResource(R.drawable.class.getField(smile).getInt(null));
			} else {
				((ImageView)convertView).setImageResource(R.drawable.class.getField(smile).getInt(null));
				convertView.setTag(smile);
			}
		} catch (Exception e) {
			// drawable not found by name: the view is returned as it is
		}
		return convertView;
	}
}
