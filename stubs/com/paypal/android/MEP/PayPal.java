package com.paypal.android.MEP;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for PayPal's Mobile Express Payments library (not served by any registry). No payment
 * goes through: its checkout buttons are disabled and checkout refuses.
 */
public class PayPal {
	private static PayPal instance;

	public static PayPal initWithAppID(Context context, String appId, int environment) {
		instance = new PayPal();
		return instance;
	}

	public static PayPal getInstance() {
		return instance;
	}

	public CheckoutButton getCheckoutButton(Context context, int style, int type) {
		return new CheckoutButton(context);
	}

	public Intent checkout(PayPalPayment payment, Context context) {
		throw new IllegalStateException("PayPal payments are not available");
	}
}
