package com.paypal.android.MEP;

import android.content.Context;
import android.widget.Button;

/**
 * Stand-in for PayPal MEP's checkout button (see PayPal): a disabled button saying "PayPal".
 */
public class CheckoutButton extends Button {
	public CheckoutButton(Context context) {
		super(context);
		setText("PayPal");
		setEnabled(false);
	}
}
