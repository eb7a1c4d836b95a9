package com.google.ads;

/**
 * Stand-in for the old AdMob SDK's listener (see Ad); the stand-in never calls it.
 */
public interface AdListener {
	void onReceiveAd(Ad ad);

	void onDismissScreen(Ad ad);

	void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode);

	void onLeaveApplication(Ad ad);

	void onPresentScreen(Ad ad);
}
