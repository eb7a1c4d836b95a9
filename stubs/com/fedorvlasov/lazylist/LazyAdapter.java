package com.fedorvlasov.lazylist;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Stand-in for LazyList's list adapter (com.fedorvlasov.lazylist, not served by any registry): a
 * list of items, each row showing the item's text.
 */
public class LazyAdapter extends BaseAdapter {
	private final Activity activity;
	private final List<?> data;

	public LazyAdapter(Activity activity, List<?> data) {
		this.activity = activity;
		this.data = data;
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		TextView row = convertView instanceof TextView ? (TextView) convertView
				: (TextView) activity.getLayoutInflater().inflate(android.R.layout.simple_list_item_1, parent, false);
		row.setText(String.valueOf(data.get(position)));
		return row;
	}
}
