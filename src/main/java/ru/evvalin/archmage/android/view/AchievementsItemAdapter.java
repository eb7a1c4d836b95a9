/*
 * Builds one row per achievement item for a list: it picks an icon source, sets the text, and
 * shows a count with its scale label only when the count exceeds one. Icons whose name starts with
 * "http" go straight to the shared image loader. Other names are first looked up as bitmaps in the
 * app's assets. If that lookup returns null, the name is appended to a "/res/achiv/" path on the
 * application's request host and port and loaded from there.
 */
package ru.evvalin.archmage.android.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import ru.evvalin.archmage.android.adapter.BaseListAdapter;
import ru.evvalin.archmage.android.app.ArchmageApplication;
import ru.evvalin.archmage.android.view.paint.PaintHelper;
import ru.evvalin.archmage.model.AchievementItem;
import ru.evvalin.lite.R;

public class AchievementsItemAdapter extends BaseListAdapter {
	
	private static final String ICON_FROM_EXTERNAL = "http";

	public AchievementsItemAdapter(final Context context, List data) {
		super(context, data);
	}

	@Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        AchievementItem achivementItem = (AchievementItem) data.get(position);
        // A fresh row is inflated on every call and convertView is not reused, so each row's views
        // start in their layout state.
        View vi = inflater.inflate(R.layout.achivitem, null);
        ImageView iconView = (ImageView) vi.findViewById(R.id.icon);
        String icon = achivementItem.getIcon(); 
        // The tag is cleared first so a view carries a URL only when the loader is asked to fill
        // it; both remote paths set it again.
        iconView.setTag(null);
        if (icon.startsWith(ICON_FROM_EXTERNAL)) {
        	iconView.setTag(icon);
        	imageLoader.DisplayImage(icon, (Activity) context, iconView);
        } else {
        	Bitmap bmp = PaintHelper.getBitmap(icon, parent.getResources().getAssets(), false);
        	if (bmp != null) {
	        	iconView.setTag(null);
        		iconView.setImageBitmap(bmp);
        	} else {
		        String url = "http://" + ArchmageApplication.getArchmageApplication().getRequestHost() +
		        							":" + ArchmageApplication.getArchmageApplication().getRequestPort() +
		        			"/res/achiv/" + icon;
		        iconView.setTag(url);
	        	imageLoader.DisplayImage(url, (Activity) context, iconView);
        	}
        }
        TextView text = (TextView) vi.findViewById(R.id.text);
        text.setText(achivementItem.getText());
        TextView count = (TextView) vi.findViewById(R.id.count);
        TextView scale = (TextView) vi.findViewById(R.id.scale);
        // A count of 0 or 1 hides both the number and its scale label; a count of 2 shows "2".
        if (achivementItem.getCount() > 1) {
        	count.setVisibility(View.VISIBLE);
        	scale.setVisibility(View.VISIBLE);
        	count.setText("" + achivementItem.getCount());
        } else {
        	count.setVisibility(View.GONE);
        	scale.setVisibility(View.GONE);
        }
        return vi;
	}

}
