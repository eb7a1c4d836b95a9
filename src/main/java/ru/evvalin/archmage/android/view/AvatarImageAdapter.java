package ru.evvalin.archmage.android.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.fedorvlasov.lazylist.ImageLoader;

import java.util.List;

import ru.evvalin.archmage.android.app.ArchmageApplication;
import ru.evvalin.archmage.android.view.paint.PaintHelper;

public class AvatarImageAdapter extends BaseAdapter {
	
	private Context context;
	private List<String> data;
	private String selected;
	
	/**
	 * Because the field is static, one loader serves every instance of this adapter.
	 */
	private static ImageLoader imageLoader = new ImageLoader();

	public AvatarImageAdapter(Context context, List<String> data, String selected) {
		this.context = context;
		this.data = data;
		this.selected = selected;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int i) {
		return data.get(i);
	}

	@Override
	public long getItemId(int i) {
		// Ids come from the path's hashCode, so two equal paths share an id.
		return data.get(i).hashCode();
	}

	public List<String> getData() {
		return data;
	}


	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		String tag = (String) getItem(i);
		String url = "http://" + ArchmageApplication.getArchmageApplication().getRequestHost() +
				":" + ArchmageApplication.getArchmageApplication().getRequestPort() + tag;

		// Only a new view is sized: 80 px by default, 100 at resolution 2 and 120 at resolution 3.
		// The grid's column width and padding are set from the same size.
		if (view == null) {
			view = new ImageView(viewGroup.getContext());
			view.setTag(url);
			int baseAvatarSize = 80;
			if (ArchmageApplication.getArchmageApplication().getGraphicsData().getResolution() == 2) {
				baseAvatarSize = 100;
			}
			if (ArchmageApplication.getArchmageApplication().getGraphicsData().getResolution() == 3) {
				baseAvatarSize = 120;
			}
			
			AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(baseAvatarSize, baseAvatarSize);
			view.setLayoutParams(layoutParams);
	        ((ImageView) view).setScaleType(ImageView.ScaleType.FIT_CENTER);

	        createDrawable((ImageView)view, view.getTag().toString());

			((GridView) viewGroup).setColumnWidth(baseAvatarSize);
			viewGroup.setPadding(3, 3, 3, 3);
		}
		// A recycled view whose tag differs from this cell's URL is reloaded, and a matching tag
		// skips the reload. The cast assumes the view currently holds a BitmapDrawable.
		if (!view.getTag().equals(url)) {
			BitmapDrawable old = ((BitmapDrawable) ((ImageView) view).getDrawable());
			view.setTag(url);
			createDrawable((ImageView)view, view.getTag().toString());
			
			if (!old.getBitmap().isRecycled()) {
			}
		}
		return view;
	}

	private void createDrawable(ImageView view, String tag) {
		// The "local:" prefix is stripped and the rest is read as an asset bitmap, so
		// "local:images/a.png" reads "images/a.png". Anything else goes to the shared loader,
		// which needs the context to be an Activity.
		if (tag.startsWith("local:")) {
			view.setImageDrawable(new BitmapDrawable(PaintHelper.getBitmap(tag.substring("local:".length()), view.getContext().getAssets(), false)));
		} else {
			imageLoader.DisplayImage(tag, (Activity) context, view);
		}
	}

	/**
	 * selected is only stored and returned here; nothing in this adapter reads it while drawing.
	 */
	public String getSelected() {
		return selected;
	}

	public void setSelected(String selected) {
		this.selected = selected;
	}

	public void setData(List<String> data) {
		this.data = data;
	}

}
