package com.paypal.android.MEP;

import java.math.BigDecimal;
import java.util.Currency;

import lombok.Setter;

/**
 * Stand-in for PayPal MEP's payment (see PayPal): what a screen fills in.
 */
@Setter
public class PayPalPayment {
	private Currency currencyType;
	private String recipient;
	private String memo;
	private BigDecimal subtotal;
	private String merchantName;
	private int paymentType;
}
