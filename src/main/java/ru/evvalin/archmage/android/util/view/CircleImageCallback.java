/*
 * Picasso completion callback that takes the bitmap just loaded into the given ImageView and shows
 * a circular version of it instead. On failure it can show a fallback drawable resource.
 */
package ru.evvalin.archmage.android.util.view;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.squareup.picasso.Callback;

public class CircleImageCallback implements Callback {

	private ImageView image;
	private int onFailureResource;

	public CircleImageCallback(ImageView iv) {
		image = iv;
	}

	public CircleImageCallback(ImageView iv, int failureResource) {
		this(iv);
		this.onFailureResource = failureResource;
	}

	@Override
	public void onSuccess() {
		// Assumes Picasso has placed a BitmapDrawable in the view; any other drawable type makes
		// this cast throw.
		Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
		RoundedBitmapDrawable imageDrawable = RoundedBitmapDrawableFactory.create(image.getResources(), bitmap);
		// For a 200x100 bitmap this sets a radius of 100, which setCircular below then overrides.
		imageDrawable.setCornerRadius(Math.max(bitmap.getWidth(), bitmap.getHeight()) / 2.0f);
		// Circular mode comes last: setting a corner radius afterwards would turn it off. It replaces
		// the radius above with half the shorter side.
		imageDrawable.setCircular(true);
		image.setImageDrawable(imageDrawable);
	}

	@Override
	public void onError() {
		// With the one-argument constructor the resource stays 0, so a failure leaves the view
		// unchanged.
		if (onFailureResource > 0) {
			image.setImageResource(onFailureResource);
		}
	}
}
