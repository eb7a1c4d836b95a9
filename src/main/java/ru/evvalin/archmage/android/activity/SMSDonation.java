/*
 * Shows a screen for buying coins or donating, with SMS, in-app Market billing and PayPal checkout
 * as the payment routes. On each resume it fills the coin-amount spinner, registers a billing
 * observer whose callbacks forward to this activity, checks billing support (restoring past
 * transactions when supported) and adds two PayPal checkout buttons. Every purchase path reads the
 * spinner's selected position: position 0 means 100 coins and position 1 means 50 coins. PayPal
 * results come back through onActivityResult, which builds a "/user/market" request for
 * sendRequest.
 */
package ru.evvalin.archmage.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.paypal.android.MEP.CheckoutButton;
import com.paypal.android.MEP.PayPal;
import com.paypal.android.MEP.PayPalPayment;

import java.math.BigDecimal;
import java.util.Currency;

import net.robotmedia.billing.BillingController;
import net.robotmedia.billing.BillingRequest;
import net.robotmedia.billing.helper.AbstractBillingObserver;
import net.robotmedia.billing.model.Transaction;

import ru.evvalin.archmage.android.app.ArchmageApplication;
import ru.evvalin.archmage.android.app.Request;
import ru.evvalin.archmage.android.listener.ActionMessage;
import ru.evvalin.lite.R;

/**
 * Implements View.OnClickListener so the activity itself can handle clicks on the PayPal purchase
 * button added in initPayPalButton.
 */
public class SMSDonation extends NetBaseActivity implements View.OnClickListener {

    /**
     * Product ids passed to BillingController.requestPurchase: the first is used for spinner
     * position 0 and the second for position 1.
     */
    private static final String PRODUCT_GOLD_COIN_ID = "coins_100";
    private static final String PRODUCT_FIVE_SILVER_COINS_ID = "coins_50";
    private static final String TEST_COIN_ID = "test_coint_s";
    private static final String PAYPAL_APP_ID = "YOUR_PAYPAL_APP_ID";
    private static final String PAYPAL_RECIPIENT = "merchant@payments.example";

    /**
     * Dialog id passed to showDialog(int) when the billing check reports no support.
     */
    private static final int DIALOG_BILLING_NOT_SUPPORTED_ID = 2;
    /**
     * Observer that tracks Market Billing requests and responses
     */
    private AbstractBillingObserver mBillingObserver;

    /**
     * SMS bodies: buyMessage gets the user id appended, while donationMessage is sent unchanged
     * when the user id is 0.
     */
    private String buyMessage = ".A001 10572 uid:";
    private String donationMessage = ".A001 10572 donation for archmage";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set here, because onPostResume looks up the spinner and containers by
        // id.
        setContentView(R.layout.donation);

    }

    @Override
    public void onPostResume() {
        super.onPostResume();
        // Runs after every resume, so the spinner is given a fresh adapter from the string array
        // each time.
        Spinner s = (Spinner) findViewById(R.id.selectedCoinsAmount);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                this, R.array.buy_coins_prompt_array,
                android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        s.setAdapter(adapter);
        // Russian users get the paid-SMS warning; for everyone else the paidSMS view is hidden,
        // and the null check allows a layout with no such view.
        if (application.isRussian()) {
            showDialog(getText(R.string.warning), getText(R.string.smsconfirmation));
        } else {
            View paidSMS = findViewById(R.id.paidSMS);
            if (paidSMS != null) {
                paidSMS.setVisibility(View.GONE);
            }
        }
        if (ArchmageApplication.isDebug()) {
            BillingController.setDebug(true);
        }
        // The observer is built only once per activity instance and then kept, so
        // restoreTransactions can read its isTransactionsRestored flag across resumes.
        if (mBillingObserver == null) {
            mBillingObserver = new AbstractBillingObserver(this) {

                public void onBillingChecked(boolean supported) {
                    SMSDonation.this.onBillingChecked(supported);
                }

                // Subscription support results are ignored.
                public void onSubscriptionChecked(boolean supported) {
                }

                public void onPurchaseStateChanged(String itemId, Transaction.PurchaseState state) {
                    SMSDonation.this.onPurchaseStateChanged(itemId, state);
                }

                public void onRequestPurchaseResponse(String itemId,
                                                      BillingRequest.ResponseCode response) {
                    SMSDonation.this.onRequestPurchaseResponse(itemId, response);
                }

            };
        }

        // Registering comes before checkBillingSupported so the observer is already in place to
        // receive onBillingChecked.
        BillingController.registerObserver(mBillingObserver);
        BillingController.checkBillingSupported(this);
        initPayPalButton();
        updateOwnedItems(true);
    }

    private void initPayPalButton() {
        // Setup is posted to mHandler rather than run inline; any exception is logged, and the
        // screen then carries on without the PayPal buttons.
        mHandler.post(new Runnable() {
            public void run() {
                try {
                    PayPal pp = PayPal.initWithAppID(getBaseContext(), PAYPAL_APP_ID, 1);
                    CheckoutButton launchPayPalButton = pp.getCheckoutButton(SMSDonation.this, 2, 0);
                    CheckoutButton launchPayPalDonationButton = pp.getCheckoutButton(SMSDonation.this, 2, 1);
                    // Hands the PayPal instance and both buttons to postMessage under INIT_PAY_PAL
                    // before they are placed in the layout.
                    postMessage(ActionMessage.INIT_PAY_PAL, new Object[]{pp, launchPayPalButton, launchPayPalDonationButton});
                    LinearLayout container = (LinearLayout) findViewById(R.id.bottomLayout);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.FILL_PARENT, // width
                            LinearLayout.LayoutParams.WRAP_CONTENT); // height
                    params.setMargins(5, 5, 5, 0);
                    container.addView(launchPayPalButton, params);
                    LinearLayout.LayoutParams donationParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.FILL_PARENT, // width
                            LinearLayout.LayoutParams.WRAP_CONTENT); // height
                    donationParams.setMargins(5, 5, 5, 0);
                    container.addView(launchPayPalDonationButton, donationParams);
                    // The first button uses this activity's onClick, which prices by spinner
                    // position; the second gets its own listener for a fixed 5 USD donation.
                    launchPayPalButton.setOnClickListener(SMSDonation.this);

                    launchPayPalDonationButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            PayPalPayment payment = new PayPalPayment();
                            payment.setCurrencyType(Currency.getInstance("USD"));
                            payment.setRecipient(PAYPAL_RECIPIENT);
                            StringBuffer memo = new StringBuffer();
                            BigDecimal price = new BigDecimal(5.00);
                            // The memo identifies the payer by the "name" property (with the
                            // "phone" property as the second argument) and by the unique id.
                            memo.append("Donation 5 USD by " + application.getProperty("name", application.getProperty("phone")) + " uid: " + application.getUniqueId());
                            payment.setMemo(memo.toString());
                            payment.setSubtotal(price);
                            payment.setMerchantName("Archmage");
                            payment.setPaymentType(2);

                            Intent paypalIntent = PayPal.getInstance().checkout(payment, SMSDonation.this);
                            // Uses the same request code 1 as the purchase button, so
                            // onActivityResult takes the amount from the spinner rather than from
                            // the request code.
                            startActivityForResult(paypalIntent, 1);
                        }
                    });
                } catch (Exception e) {
                    Log.e(ArchmageApplication.APPLICATION_TAG, e.getMessage(), e);
                }
            }
        });
    }

    /**
     * Builds a "/user/market" request carrying the item id and a name, and hands it to
     * sendRequest.
     */
    private void sendPaimentMessageToServer(String itemId, String name) {
        Request request = new Request("/user/market");
        request.getParameters().put("itemId", itemId);
        request.getParameters().put("name", name);
        sendRequest(request);
    }

    /**
     * Any purchase state change refreshes owned items through updateOwnedItems(true), whatever the
     * item or state.
     */
    public void onPurchaseStateChanged(String itemId, Transaction.PurchaseState state) {
        Log.i(ArchmageApplication.APPLICATION_TAG, "onPurchaseStateChanged() itemId: " + itemId);
        updateOwnedItems(true);
    }

    public void onRequestPurchaseResponse(String itemId,
                                          BillingRequest.ResponseCode response) {
    }

    /**
     * Called through the observer once checkBillingSupported completes.
     */
    public void onBillingChecked(boolean supported) {
        if (supported) {
            restoreTransactions();
        } else {
            showDialog(DIALOG_BILLING_NOT_SUPPORTED_ID);
        }
    }

    private void restoreTransactions() {
        // The observer flag limits restoring to once, and a toast tells the user it is in
        // progress.
        if (!mBillingObserver.isTransactionsRestored()) {
            BillingController.restoreTransactions(this);
            Toast.makeText(this, R.string.restoring_transactions, Toast.LENGTH_LONG).show();
        }
    }

    public void cancel(View view) {
        finish();
    }

    /**
     * buySilver and buyGold each send an SMS to a fixed recipient number, carrying the current
     * user id.
     */
    public void buySilver(View view) {
        sendDonation("2097", application.getUserId());
    }

    public void buyGold(View view) {
        sendDonation("2322", application.getUserId());
    }

    /**
     * Only Russian users get the SMS route: position 0 goes to "2322", position 1 goes to "4447",
     * and any other position shows the no-billing warning.
     */
    public void buySMS(View view) {
        if (application.isRussian()) {
            Spinner spinner = (Spinner) findViewById(R.id.selectedCoinsAmount);
            switch (spinner.getSelectedItemPosition()) {
                case 0:
                    sendDonation("2322", application.getUserId());
                    break;
                case 1:
                    sendDonation("4447", application.getUserId());
                    break;
                default:
                    showDialog(getText(R.string.warning), getText(R.string.no_billing));
            }
        } else
            showDialog(getText(R.string.warning), getText(R.string.no_billing));
    }

    public void buyMarket(View v) {
        buyCoinsInMarket(v);
    }

    public void sendDonation(String number, int userId) {
        // Opens the messaging app with the body and recipient already filled in, rather than
        // sending directly. For example, userId 42 gives the body ".A001 10572 uid:42", while
        // userId 0 gives the donation text.
        Intent sendIntent = new Intent(Intent.ACTION_VIEW);
        if (userId == 0) {
            sendIntent.putExtra("sms_body", donationMessage);
        } else {
            sendIntent.putExtra("sms_body", buyMessage + userId);
        }
        sendIntent.putExtra("address", number);
        sendIntent.setType("vnd.android-dir/mms-sms");
        startActivity(sendIntent);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private int getScreenOrientation() {
        // Returns the Configuration orientation constant for the current resources.
        return getResources().getConfiguration().orientation;
    }

    @Override
    protected void onDestroy() {
        // Removes the observer registered in onPostResume before the base class tears down.
        BillingController.unregisterObserver(mBillingObserver);
        super.onDestroy();
    }

    public void buyCoinsInMarket(View v) {
        // Position 0 maps to "coins_100" and position 1 to "coins_50"; any other position leaves
        // coinsName null and shows the warning instead of requesting a purchase.
        Spinner spinner = (Spinner) findViewById(R.id.selectedCoinsAmount);
        String coinsName = null;
        switch (spinner.getSelectedItemPosition()) {
            case 0:
                coinsName = PRODUCT_GOLD_COIN_ID;
                break;
            case 1:
                coinsName = PRODUCT_FIVE_SILVER_COINS_ID;
                break;
        }
        if (coinsName != null) {
            // The developer payload is the name property followed by the unique id in brackets, as
            // in "name [uniqueId]".
            BillingController.requestPurchase(this, coinsName, true /* confirm */, application.getProperty("name") + " [" + application.getUniqueId() + "]");
            // The "market.payment" property is set to "true" as soon as the request is made, not
            // when the purchase completes.
            ArchmageApplication.getArchmageApplication().setProperty("market.payment", "true");
        } else {
            showDialog(getText(R.string.warning), getText(R.string.no_billing));
        }
    }

    private void showDialog(CharSequence title, CharSequence message) {
        // Turns getText results into strings for the String overload.
        showDialog(title.toString(), message.toString());
    }

    private void showDialog(String title, String message) {
        // Builds a cancelable alert with a single close button; any failure while building or
        // showing it is only logged.
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder = builder.setMessage(message)
                    .setCancelable(true)
                    .setTitle(title);
            builder.setPositiveButton(getText(R.string.close),
                    new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            dialog.dismiss();
                        }
                    }
            )
                    .create()
                    .show();
        } catch (Exception e) {
            Log.e("Archmage", e.getMessage(), e);
        }

    }

    /**
     * Click handler for the PayPal purchase button. Position 0 charges 2.99 USD for 100 coins and
     * position 1 charges 1.59 USD for 50 coins; any other position warns and returns before
     * checkout, so price is always assigned when it is used.
     */
    public void onClick(View v) {
        PayPalPayment payment = new PayPalPayment();
        payment.setCurrencyType(Currency.getInstance("USD"));
        payment.setRecipient(PAYPAL_RECIPIENT);
        Spinner spinner = (Spinner) findViewById(R.id.selectedCoinsAmount);
        BigDecimal price;
        StringBuffer memo = new StringBuffer();
        switch (spinner.getSelectedItemPosition()) {
            case 0:
                price = new BigDecimal(2.99);
                memo.append("Purchase 100 coins by " + application.getProperty("name") + " uid: " + application.getUniqueId());
                break;
            case 1:
                memo.append("Purchase 50 coins by " + application.getProperty("name") + " uid: " + application.getUniqueId());
                price = new BigDecimal(1.59);
                break;
            default:
                showDialog(getText(R.string.warning), getText(R.string.no_billing));
                return;
        }
        payment.setMemo(memo.toString());
        payment.setSubtotal(price);
        payment.setPaymentType(2);
        payment.setMerchantName("Archmage");
        Intent paypalIntent = PayPal.getInstance().checkout(payment, this);
        startActivityForResult(paypalIntent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The PAYMENT_STATUS extra is stored under the name transactionID and sent as such.
        String transactionID = data.getStringExtra("com.paypal.android.PAYMENT_STATUS");
        String payKey = data.getStringExtra("com.paypal.android.PAY_KEY");
        Spinner spinner = (Spinner) findViewById(R.id.selectedCoinsAmount);

        switch (resultCode) {
            case Activity.RESULT_OK:
                Request request = new Request("/user/market");
                // Position 0 reports 2.99 and any other position reports 1.59, which matches
                // onClick's prices for positions 0 and 1 while the selection is unchanged.
                switch (spinner.getSelectedItemPosition()) {
                    case 0:
                        request.getParameters().put("amount", 2.99);
                        break;
                    default:
                        request.getParameters().put("amount", 1.59);
                        break;
                }
                request.getParameters().put("name", "paypal");
                request.getParameters().put("paymentKey", payKey);
                request.getParameters().put("transactionID", transactionID);
                sendRequest(request);
                Toast.makeText(this, "PayPal Payment Accepted", Toast.LENGTH_SHORT).show();
                break;
            case Activity.RESULT_CANCELED:
                Toast.makeText(this, "PayPal Payment Cancelled", Toast.LENGTH_SHORT).show();
                break;
            // PayPal failure result code
            case 2:
                String errorMessage = data.getStringExtra("com.paypal.android.ERROR_MESSAGE");
                Toast.makeText(this, "PayPal Payment Failure: " + errorMessage, Toast.LENGTH_SHORT).show();
                break;
            // Any other result code is ignored without a message.
            default:
                break;
        }

    }
}
