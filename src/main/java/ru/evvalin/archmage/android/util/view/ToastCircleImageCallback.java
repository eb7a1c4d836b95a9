/*
 * Circular image callback that also shows an optional toast when the load finishes, whether it
 * succeeded or failed. The toast appears after the parent has updated the ImageView.
 */
package ru.evvalin.archmage.android.util.view;

import android.widget.ImageView;
import android.widget.Toast;

public class ToastCircleImageCallback extends CircleImageCallback{

	public ToastCircleImageCallback(ImageView iv) {
		super(iv);
	}

	public ToastCircleImageCallback(ImageView iv, int failureResource) {
		super(iv, failureResource);
	}

	public ToastCircleImageCallback(ImageView iv, int failureResource, Toast toast) {
		super(iv, failureResource);
		this.toast = toast;
	}

	private Toast toast;

	@Override
	public void onError() {
		super.onError();
		// Only the three-argument constructor sets the toast; otherwise this adds nothing to the
		// parent's behaviour.
		if (toast != null) {
			toast.show();
		}
	}


	@Override
	public void onSuccess() {
		super.onSuccess();
		if (toast != null) {
			toast.show();
		}
	}
}
