/*
 * Feeds a grid with one square image view per avatar, reusing recycled views and loading each
 * avatar's picture from the assets by its path.
 */
package ru.evvalin.archmage.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import java.util.List;

import ru.evvalin.archmage.android.util.ResourcesUtils;
import ru.evvalin.archmage.model.avatar.AvatarImage;
import ru.evvalin.lite.R;

/**
 * The avatar grid: one image of the assets for each AvatarImage.
 */
public class AvatarsAdapter extends BaseListAdapter {

	public AvatarsAdapter(Context context, List<AvatarImage> data) {
		super(context, data);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView image = (ImageView) convertView;
		// A recycled view is reused as it is: size and scale type are set only when a new view is
		// made, so per position only the drawable changes.
		if (image == null) {
			// getDimension gives pixels as a float and the cast truncates it, e.g. 72.5 becomes
			// 72.
			int size = (int) context.getResources().getDimension(R.dimen.bot_selection_icon);
			image = new ImageView(context);
			image.setLayoutParams(new AbsListView.LayoutParams(size, size));
			image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		}
		AvatarImage avatar = (AvatarImage) getItem(position);
		image.setImageDrawable(ResourcesUtils.getImageFromAsset(context.getResources(), avatar.getPath()));
		return image;
	}
}
