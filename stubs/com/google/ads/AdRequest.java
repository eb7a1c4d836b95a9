package com.google.ads;

/**
 * Stand-in for the old AdMob SDK's request (see Ad): only its error codes.
 */
public class AdRequest {
	public enum ErrorCode {
		NO_FILL, NETWORK_ERROR, INTERNAL_ERROR, INVALID_REQUEST
	}
}
