/*
 * Offers donations and coin purchases, either as prefilled SMS messages or through an in-app
 * billing service. onCreate builds a Handler-backed purchase observer and a BillingService given
 * this activity as context, loads a web page and fills the coin-amount spinner; onDestroy unbinds
 * that service. Button handlers either call sendDonation, which opens the messaging app with a
 * number and a body and then stores a "donation" flag in settings, or show a warning dialog when
 * GameConstants.isRU() is false or the choice has no SMS number.
 */
package ru.evvalin.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import ru.calvalin.util.GameConstants;
import ru.evvalin.R;
import ru.evvalin.service.ArchmageApplication;

public class SMSDonation extends Activity {

	private static final String TAG = "Archmage";
	private BillingService mBillingService;
	private DungeonsPurchaseObserver mDungeonsPurchaseObserver;
	private Handler mHandler;
	/**
	 * Purchase body; sendDonation appends the user id to it, so id 42 gives ".A001 SERVICE_ID
	 * uid:42".
	 */
	private String buyMessage = ".A001 SERVICE_ID uid:";
	/**
	 * Body used when sendDonation receives userId 0, as donateOne and donateTwo pass.
	 */
	private String donationMessage = ".A001 SERVICE_ID donation for archmage";
	/**
	 * Holds the payload of the latest purchase request built in buyCoinsInMarket.
	 */
	private String mPayloadContents = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.donation);

		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String countryCode = tm.getSimCountryIso();
		System.out.println(countryCode);
		   
		// A no-argument Handler binds to the creating thread's Looper, here the main thread, and
		// is handed to the observer.
		mHandler = new Handler();
		mDungeonsPurchaseObserver = new DungeonsPurchaseObserver(mHandler);
		mBillingService = new BillingService();
		// The service gets this activity as context before any requestPurchase call in
		// buyCoinsInMarket; onDestroy does the matching unbind.
		mBillingService.setContext(this);		
		
		WebView web = (WebView) findViewById(R.id.donateView);
		// The guard lets layouts without this web view still load.
		if (web != null) {
			String fileToLoad = "http://archmage.example/donation.html";
			web.loadUrl(fileToLoad);
		}
		Spinner spinner = (Spinner) findViewById(R.id.selectedCoinsAmount);
		// Create an ArrayAdapter using the string array and a default spinner layout
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
		        R.array.buy_coins_prompt_array, android.R.layout.simple_spinner_item);
		// Specify the layout to use when the list of choices appears
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Apply the adapter to the spinner
		spinner.setAdapter(adapter);

		// The SMS confirmation warning appears each time the screen is created while isRU() holds.
		if (GameConstants.isRU()) {
			showDialog(getText(R.string.warning), getText(R.string.smsconfirmation));
		}
	}

	public void cancel(View view) {
		finish();
	}

	public void donateOne(View view) {
		sendDonation("2097", 0);
	}

	public void donateTwo(View view) {
		sendDonation("3933", 0);
	}

	public void buySilver(View view) {
		// Purchases pass the real user id so the SMS body carries it, unlike the two donate
		// handlers, which pass 0.
		sendDonation("2097", ((ArchmageApplication) getApplication()).getUserId());
	}

	public void buyGold(View view) {
		sendDonation("2322", ((ArchmageApplication) getApplication()).getUserId());
	}

	public void buySMS(View view) {
		if (GameConstants.isRU()) {
			Spinner spinner = (Spinner) findViewById(R.id.selectedCoinsAmount);
			ArchmageApplication application = (ArchmageApplication) getApplication();
			// Positions 0 and 1 map to two fixed numbers; any other position, including
			// AdapterView.INVALID_POSITION (-1) when nothing is selected, falls to the no-billing
			// dialog.
			switch (spinner.getSelectedItemPosition()) {
			case 0: {
				sendDonation("2322", application.getUserId());
				break;
			}
			case 1: {
				sendDonation("4447", application.getUserId());
				break;
			}
			default: {
				showDialog(getText(R.string.warning), getText(R.string.no_billing));
				break;
			}

			}
			
		} else {
			showDialog(getText(R.string.warning), getText(R.string.no_billing));
		}
	}

	public void buyMarket(View v) {
		showDialog(getText(R.string.warning), getText(R.string.no_billing));
	}	
	
	public void sendDonation(String number, int userId) {
		Intent sendIntent = new Intent(Intent.ACTION_VIEW);
		// 0 selects the donation body; any other id, negative included, produces the purchase
		// body.
		if (userId == 0) {
			sendIntent.putExtra("sms_body", donationMessage);
		} else {
			sendIntent.putExtra("sms_body", buyMessage + userId);
		}
		sendIntent.putExtra("address", number);
		// With this MIME type ACTION_VIEW opens a messaging compose screen that reads the sms_body
		// and address extras, so nothing is sent from here.
		sendIntent.setType("vnd.android-dir/mms-sms");
		startActivity(sendIntent);
		// The flag is stored once the compose screen starts, whether or not the message is sent;
		// if no app handles the intent, startActivity throws and the flag is not saved.
		GameConstants.getSettings().setPropertyByName("donation", "1");
		GameConstants.getSettings().save(this);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Get the screen orientation from the activity.
	 * 
	 * @return The Android screen orientation constant.
	 */
	private int getScreenOrientation() {
		return this.getResources().getConfiguration().orientation;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mBillingService.unbind();
	}

	/**
	 * A {@link PurchaseObserver} is used to get callbacks when Android Market
	 * sends messages to this application.
	 */
	private class DungeonsPurchaseObserver extends PurchaseObserver {
		public DungeonsPurchaseObserver(Handler handler) {
			super(SMSDonation.this, handler);
		}

		@Override
		public void onBillingSupported(boolean supported) {
			if (!supported) {
				// This is Activity's own int-id dialog call, not the private two-argument helpers
				// below.
				showDialog(DIALOG_BILLING_NOT_SUPPORTED_ID);
			}
		}

		@Override
		public void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId, int quantity, long purchaseTime,
				String developerPayload) {
			if (purchaseState == Consts.PurchaseState.PURCHASED) {
			}
		}

		@Override
		public void onRequestPurchaseResponse(BillingService.RequestPurchase request, Consts.ResponseCode responseCode) {
			if (responseCode == Consts.ResponseCode.RESULT_OK) {
			} else if (responseCode == Consts.ResponseCode.RESULT_USER_CANCELED) {
				// The user canceled the purchase.
				// Do nothing.
			} else {
			}
		}

		@Override
		public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request, Consts.ResponseCode responseCode) {
			if (responseCode == Consts.ResponseCode.RESULT_OK) {
			} else {
			}
		}

	}

	private static final int DIALOG_CANNOT_CONNECT_ID = 1;
	private static final int DIALOG_BILLING_NOT_SUPPORTED_ID = 2;
	private static final String PRODUCT_GOLD_COIN_ID = "5";

	public void buyCoinsInMarket(View view) {
		mPayloadContents = "1 gold coins for user: " + ((ArchmageApplication) getApplication()).getUserId();
		// The payload ties the request to the current user, e.g. "1 gold coins for user: 42"; a
		// false return from requestPurchase shows the billing-not-supported dialog id.
		if (!mBillingService.requestPurchase(PRODUCT_GOLD_COIN_ID, mPayloadContents)) {
			showDialog(DIALOG_BILLING_NOT_SUPPORTED_ID);
		}
	}

	private void showDialog(CharSequence title, CharSequence message) {
		// getText returns CharSequence, so the callers above land here; both values are converted
		// and passed to the String overload.
		showDialog(title.toString(), message.toString());
	}

	private void showDialog(String title, String message) {
		// Any failure while building or showing the dialog is logged under TAG instead of reaching
		// the button handler.
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder = builder.setMessage(message).setCancelable(true).setTitle(title);
			builder.setPositiveButton(getText(R.string.close), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialogInterface, int i) {
					dialogInterface.dismiss();
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}
}
