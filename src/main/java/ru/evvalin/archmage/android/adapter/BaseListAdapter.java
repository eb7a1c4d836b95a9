/*
 * List adapter over a raw List that shows each row as an inflated listitem layout without binding
 * any data to it. The inflater is static, and every constructor replaces it with one from its own
 * context.
 */
package ru.evvalin.archmage.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.fedorvlasov.lazylist.ImageLoader;

import java.util.List;

import ru.evvalin.lite.R;

public class BaseListAdapter extends BaseAdapter {

	protected static LayoutInflater inflater;
	// Loads images by URL for the older list rows.
	protected static ImageLoader imageLoader = new ImageLoader();
	protected List data;
	protected Context context;

	public BaseListAdapter(Context context, List data) {
		this.data = data;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	/**
	 * Empties the caller's list in place, since data is the list that was passed in; a null list
	 * is left alone.
	 */
	public void clear() {
		if (data != null && !data.isEmpty()) {
			data.clear();
		}
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		if (convertView == null)
			vi = inflater.inflate(R.layout.listitem, null);
		return vi;
	}

	/**
	 * Swaps the backing list without notifying observers, so the view refreshes only when notified
	 * elsewhere.
	 */
	public void setData(List data) {
		this.data = data;
	}
}
