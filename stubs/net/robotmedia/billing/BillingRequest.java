package net.robotmedia.billing;

/**
 * Stand-in for robotmedia billing's request (see BillingController): only its answer codes.
 */
public class BillingRequest {
	public enum ResponseCode {
		RESULT_OK, RESULT_USER_CANCELED, RESULT_BILLING_UNAVAILABLE, RESULT_ERROR
	}
}
