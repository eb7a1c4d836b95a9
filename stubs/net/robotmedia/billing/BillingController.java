package net.robotmedia.billing;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import net.robotmedia.billing.helper.AbstractBillingObserver;

/**
 * Stand-in for robotmedia's Android billing library (not served by any registry). It answers
 * unpaid: billing is reported as not supported, no transaction is restored and every purchase
 * request is answered as billing unavailable.
 */
public class BillingController {
	private static final List<AbstractBillingObserver> observers = new ArrayList<AbstractBillingObserver>();

	public interface IConfiguration {
		byte[] getObfuscationSalt();

		String getPublicKey();
	}

	public static void setDebug(boolean debug) {
	}

	public static synchronized void registerObserver(AbstractBillingObserver observer) {
		observers.add(observer);
	}

	public static synchronized void unregisterObserver(AbstractBillingObserver observer) {
		observers.remove(observer);
	}

	public static synchronized void checkBillingSupported(Context context) {
		for (AbstractBillingObserver observer : new ArrayList<AbstractBillingObserver>(observers)) {
			observer.onBillingChecked(false);
		}
	}

	public static void restoreTransactions(Context context) {
	}

	public static synchronized void requestPurchase(Context context, String itemId, boolean confirm, String developerPayload) {
		for (AbstractBillingObserver observer : new ArrayList<AbstractBillingObserver>(observers)) {
			observer.onRequestPurchaseResponse(itemId, BillingRequest.ResponseCode.RESULT_BILLING_UNAVAILABLE);
		}
	}
}
