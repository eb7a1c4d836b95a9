package com.google.ads;

/**
 * Stand-in for the old AdMob SDK's ad view (see Ad): it keeps its listener and loads no ad.
 */
public class AdView {
	private AdListener listener;
	private int visibility;

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void stopLoading() {
	}

	public void setVisibility(int visibility) {
		this.visibility = visibility;
	}
}
