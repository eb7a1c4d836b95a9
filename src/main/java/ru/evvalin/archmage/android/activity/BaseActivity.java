/*
 * Base activity for the game's screens. Creating or resuming a screen first checks that the
 * application holds a service handler with a games service; if not, the activity finishes at once,
 * otherwise it calls the activityOnCreate / activityOnResume hooks that subclasses override. It is
 * the Retrofit callback for shared endpoints, showing progress and error dialogs from the
 * responses. It also plays sounds, opens other screens and the store, and calls methods by name
 * through reflection. getBillingClient drives Google Play Billing: it connects one reused client,
 * reports and consumes outstanding and new purchases, then starts the purchase flow for a product.
 * postMessage moves socket and HTTP results onto the main-thread handler before they touch dialogs
 * or views.
 */
package ru.evvalin.archmage.android.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ScrollView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;

import com.android.billingclient.api.BillingClient;
import com.fedorvlasov.lazylist.ImageLoader;
import com.google.ads.AdView;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.evvalin.archmage.android.app.ArchmageApplication;
import ru.evvalin.archmage.android.app.ArchmageClientApplication;
import ru.evvalin.archmage.android.app.HttpRequestTask;
import ru.evvalin.archmage.android.app.NetworkBroadcastReceiver;
import ru.evvalin.archmage.android.app.Request;
import ru.evvalin.archmage.android.listener.ActionMessage;
import ru.evvalin.archmage.android.listener.retrofit.BuyCoinsListener;
import ru.evvalin.archmage.android.util.AppUtils;
import ru.evvalin.archmage.android.util.ArchmageUtil;
import ru.evvalin.archmage.android.util.ResponseRunnable;
import ru.evvalin.archmage.android.util.billing.Purchase;
import ru.evvalin.archmage.android.view.dialogue.DialogueBuilder;
import ru.evvalin.archmage.android.view.dialogue.PrivateDialogBuilder;
import ru.evvalin.archmage.android.view.toast.ToastManager;
import ru.evvalin.archmage.helper.CardsCollection;
import ru.evvalin.archmage.model.Card;
import ru.evvalin.archmage.model.NetworkException;
import ru.evvalin.archmage.model.message.Message;
import ru.evvalin.lite.R;

public class BaseActivity extends Activity implements DialogInterface.OnClickListener, View.OnClickListener, Callback, GameMessageHandler {

    /**
     * Static and mutable, so one list of language codes is shared by every activity in the
     * process.
     */
    public static List<String> supportedLanguages = new ArrayList<>(Arrays.asList("en", "ru", "es"));

    final int RC_REQUEST = 10001;

    /**
     * Static, so this is one flag for all screens rather than one per activity; onResume of any
     * subclass sets it to true.
     */
    protected static boolean isVisible = false;

    /**
     * At most one progress dialog is kept: showProgressDialog dismisses the previous one before it
     * makes a new one.
     */
    protected ProgressDialog progressDialog = null;

    /**
     * Dismissed in onResume when it is still showing, so an error left from before the screen was
     * paused does not stay on top.
     */
    protected AlertDialog errorDialog = null;

    protected ArchmageClientApplication application;

    protected ToastManager toastManager;

    /**
     * Built lazily by getBillingClient and reused by later calls on this activity; the consume
     * steps check it for null before use.
     */
    protected BillingClient billingClient = null;

    // For the older screens: HTTP requests (HttpRequestTask), whose answers come back through
    // networkBroadcastReceiver and postMessage, images by URL, and an ad view no ad fills.
    protected final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Static, so one image loader and its cache serve every activity.
     */
    protected static ImageLoader imageLoader = new ImageLoader();
    protected NetworkBroadcastReceiver networkBroadcastReceiver = new NetworkBroadcastReceiver(this);
    protected AdView adView;

    @Override
    protected void onResume() {
        // The application is fetched again here because onResume can run on an instance whose
        // onCreate finished early. When the service handler or games service is missing, the
        // activity finishes instead of running subclass code that needs them.
        super.onResume();
        application = (ArchmageClientApplication) getApplication();
        if (application.getServiceHandler() == null || application.getServiceHandler().getGamesService() == null) {
            Log.d(ArchmageApplication.APPLICATION_TAG, "recreate activities due to lack of application info");
            finish();
        } else {
            AppUtils.gc();
            // The hardware volume keys then change the music stream rather than the ringer while
            // this screen is shown.
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            isVisible = true;
            // The stale error dialog is closed before the subclass hook runs, so any dialog the
            // hook shows stays visible.
            if (errorDialog != null && errorDialog.isShowing()) {
                errorDialog.dismiss();
            }
            activityOnResume();
        }
    }

    /**
     * Hook for subclasses, called only after the service check in onResume passes; the default
     * just logs.
     */
    protected void activityOnResume() {
        Log.d(ArchmageApplication.APPLICATION_TAG, "activityOnResume not implemented for " + this.getClass().getSimpleName());
    }

    /**
     * Layout resource that onCreate sets as content; the default 0 means onCreate sets none and
     * the subclass sets its own view.
     */
    protected int getContentId() {
        return 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        application = (ArchmageClientApplication) getApplication();
        // Registered as the current activity and given a toast manager before the service check,
        // so both happen even for an instance that finishes at once.
        application.setCurrent(this);
        toastManager = new ToastManager(this);
        if (application.getServiceHandler() == null || application.getServiceHandler().getGamesService() == null) {
            Log.d(ArchmageApplication.APPLICATION_TAG, "recreate activities due to lack of application info");
            finish();
        } else {
            if (getContentId() > 0) {
                setContentView(getContentId());
            }
            // Window setup is wrapped so a failure is only logged and activityOnCreate still runs.
            try {
                hideProgressDialog();
                // The soft keyboard stays hidden on entry, the screen is kept on while the
                // activity is shown, and the window background is removed so only the layout
                // draws.
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                getWindow().setBackgroundDrawable(null);
            } catch (Exception e) {
                Log.e(ArchmageApplication.APPLICATION_TAG, e.getMessage(), e);
            }
            activityOnCreate();
        }
    }

    /**
     * Hook for subclasses, called only when the service check in onCreate passes; the default just
     * logs.
     */
    protected void activityOnCreate() {
        Log.d(ArchmageApplication.APPLICATION_TAG, "activityOnCreate not implemented for " + this.getClass().getSimpleName());
    }

    /**
     * Does nothing when no dialog exists or it is not showing; an exception thrown by dismiss is
     * logged, not passed on.
     */
    public void hideProgressDialog() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            Log.e(ArchmageApplication.APPLICATION_TAG, e.getMessage(), e);
        }
    }

    /**
     * Empty default for View clicks; subclasses override it for their own buttons.
     */
    @Override
    public void onClick(View v) {
    }

    /**
     * Click target that closes the current screen whatever view was pressed.
     */
    public void close(View v) {
        finish();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Log.d(ArchmageApplication.APPLICATION_TAG, "not implemented");
        try {
            dialog.dismiss();
        } catch (Exception e) {
            Log.e(ArchmageApplication.APPLICATION_TAG, e.getMessage(), e);
        }
    }

    /**
     * Empty hook that subclasses override to redraw their content.
     */
    public void updateView() {

    }

    public void playMediaSound(String name) {
        // Sound plays only when the "sound" property parses as true (case-insensitively); a
        // missing property counts as "false".
        if (Boolean.parseBoolean(application.getProperty("sound", "false"))) {
            // The raw resource is looked up by name at run time, e.g. "coindrop" finds
            // R.raw.coindrop; getIdentifier returns 0 for an unknown name, and then nothing plays.
            int resid = getResources().getIdentifier(name, "raw", this.getPackageName());
            if (resid > 0) {
                // Each call makes its own MediaPlayer, and the completion listener releases it
                // once the sound ends, so overlapping calls play at the same time.
                MediaPlayer mp = MediaPlayer.create(this, resid);
                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                    public void onCompletion(MediaPlayer mp) {
                        mp.release();
                    }
                });

                mp.start();
            }
        }
    }

    /**
     * Same as the name-based form, but the caller passes the raw resource id directly and it is
     * not checked.
     */
    public void playMediaSound(int resid) {
        if (Boolean.parseBoolean(application.getProperty("sound", "false"))) {
            MediaPlayer mp = MediaPlayer.create(this, resid);
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });

            mp.start();
        }
    }

    /**
     * Calls a no-argument public method of callee whose name matches case-insensitively; no match
     * does nothing, and any failure (including a method that needs arguments) is only logged.
     */
    public void invokeMethodOn(Object callee, String name) {
        final Method method = findMethodOn(callee, name);
        if (method != null) {
            try {
                method.invoke(callee);
            } catch (final Exception ex) {
                Log.e(ArchmageApplication.APPLICATION_TAG, ex.getMessage(), ex);
            }
        }
    }

    /**
     * Returns true only when the call completed. A method with parameters gets one null argument:
     * invokeMethod("close") matches close(View) and calls close(null), which finishes the screen.
     * A method with two or more parameters throws inside invoke, which is logged, and false is
     * returned.
     */
    public boolean invokeMethod(String name) {
        final Method method = findMethod(name);
        if (method != null) {
            try {
                if (method.getParameterTypes().length > 0) {
                    method.invoke(this, new Object[1]);
                } else {
                    method.invoke(this);
                }
                return true;
            } catch (final Exception ex) {
                Log.e(ArchmageApplication.APPLICATION_TAG, ex.getMessage(), ex);
            }
        }
        return false;
    }

    private Method findMethod(String name) {

        // getMethods lists public methods, inherited ones included, in no defined order. For
        // overloaded names such as showProgressDialog, which overload is found first is not fixed.
        final Method[] methods = this.getClass().getMethods();
        for (int i = 0; i < methods.length; ++i) {
            final Method method = methods[i];
            if (method.getName().equalsIgnoreCase(name)) {
                return method;
            }
        }
        return null;
    }

    private Method findMethodOn(final Object callee, String name) {

        // Same lookup as findMethod, but on the class of the given object.
        final Method[] methods = callee.getClass().getMethods();
        for (int i = 0; i < methods.length; ++i) {
            final Method method = methods[i];
            if (method.getName().equalsIgnoreCase(name)) {
                return method;
            }
        }
        return null;
    }

    public void openPaid(View v) {
        Intent marketIntent = new Intent(Intent.ACTION_VIEW);
        // Opens the store listing for the package name with ".lite" removed, so a name like
        // a.b.lite leads to a.b.
        marketIntent.setData(Uri.parse("market://details?id=" + application.getPackageName().replaceAll(".lite", "")));
        startActivity(marketIntent);
    }

    /**
     * Opens the store listing of this same package; openForRating below builds the identical
     * intent.
     */
    public void openForUpdate(View v) {
        Intent marketIntent = new Intent(Intent.ACTION_VIEW);
        marketIntent.setData(Uri.parse("market://details?id=" + application.getPackageName()));
        startActivity(marketIntent);
    }

    public void openForRating(View v) {
        Intent marketIntent = new Intent(Intent.ACTION_VIEW);
        marketIntent.setData(Uri.parse("market://details?id=" + application.getPackageName()));
        startActivity(marketIntent);
    }

    public void network(View v) {
        // The network screen opens only with a connected network, with request code 1; otherwise
        // an error dialog shows strings looked up by resource name.
        if (BaseActivity.haveInternet(this)) {
            startActivityForResult(new Intent(this, NetworkViewActivity.class), 1);
        } else {
            showErrorDialog(this.getText(ArchmageUtil.getRIndex("nointernettitle", "string", this)).toString(),
                this.getText(ArchmageUtil.getRIndex("nointernet", "string", this)).toString());
        }
    }

    public void showSelectCards(View v) {
        startActivity(new Intent(this, SelectCardsActivity.class));
    }

    public void showProfile(View v) {
        startActivity(new Intent(this, UserProfileActivity.class));
    }

    public void showPrivates(View v) {
        // The progress dialog stays up until onResponse or onFailure hides it; the player list is
        // handled in onResponse under the text/privatePlayers path.
        showProgressDialog();
        application.getServiceHandler().getMessageService().getPrivatePlayers().enqueue(this);
    }

    public void proceedWithGoogle(String value) {
        // Builds the payload as userId_value and the product id from value: below 500 the prefix
        // is "coinss", so "100" gives "coinss100" and "500" gives "coins500". A non-numeric value
        // throws NumberFormatException.
        String developerPayload = application.getProfile().getUserId() + "_" + value;
        String itemSku = "coins" + value;
        if (Integer.parseInt(value) < 500) {
            itemSku = "coinss" + value;
        }
    }

    public Dialog showErrorDialog(String title, String description) {
        // Uses the disappointment icon and no dismiss listener.
        return showErrorDialog(title, description, R.drawable.disappointment, null);
    }

    /**
     * The error dialog with the given icon; onDismiss, when given, runs as it closes.
     */
    public Dialog showErrorDialog(String title, String description, int iconId, DialogInterface.OnDismissListener onDismiss) {
        // Any failure while building the dialog, such as a layout without R.id.text, is logged and
        // null is returned, so callers may get null.
        try {
            Dialog dialog = DialogueBuilder.buildDialogue(this, R.layout.base_dialogue, title, iconId);
            dialog.setOnDismissListener(onDismiss);
            AppCompatTextView text = dialog.findViewById(R.id.text);
            text.setText(description);
            text.setTypeface(application.getTypeface("toxia"));
            // While the activity is finishing the dialog is built but not shown; it is still
            // returned.
            if (!isFinishing()) {
                dialog.show();
            }
            return dialog;
        } catch (Exception e) {
            Log.e(ArchmageClientApplication.APPLICATION_TAG, e.getMessage(), e);
        }
        return null;
    }

    public void showErrorDialog(String description) {
        // Title comes from R.string.error.
        showErrorDialog(this.getText(R.string.error).toString(), description);
    }

    public static boolean haveInternet(Context context) {

        // False when there is no active network or it is not connected; a true result does not
        // mean the server can be reached.
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();

        if (info == null || !info.isConnected()) {
            return false;
        }
        return true;
    }

    /**
     * t must be non-null, since its message is read for the log.
     */
    public void onBillingError(int resultCode, Throwable t) {
        showErrorDialog("Unable to process your checkout request");
        Log.e(ArchmageApplication.APPLICATION_TAG, t.getMessage(), t);
    }

    /**
     * Empty hook for subclasses.
     */
    public void onBillingInitialized() {
    }

    /**
     * Called after the backend is notified for each purchase; the default only plays the coin
     * sound, and subclasses may override it to refresh the coin count.
     */
    public void updateUIForCoins(Purchase purchase) {
        playMediaSound("coindrop");
    }

    private void notifyBackendForCoins(Purchase purchase) {
        // Products named "coinss…" are reported under the "coins…" name, e.g. "coinss100" becomes
        // "coins100", so the backend sees one naming for both price groups. BuyCoinsListener
        // handles the answer.
        if (purchase.getSku().startsWith("coinss")) {
            purchase.setSku(purchase.getSku().replace("coinss", "coins"));
        }
        application.getServiceHandler().getPaymentService().buyCoins(purchase).enqueue(new BuyCoinsListener(this));
    }

    @SuppressWarnings("unchecked")
    public void onResponse(Call arg0, Response arg1) {
        hideProgressDialog();
        // For a server error the error body is read; when it contains "needMoreCards" nothing more
        // happens, otherwise the call goes on to onFailure with the HTTP status message.
        if (arg1.code() >= 500) {
            String errorText = "";
            try {
                errorText = arg1.errorBody().string();
            } catch (IOException e) {
                Log.e(ArchmageApplication.APPLICATION_TAG, e.getMessage(), e);
            }
            if (!errorText.contains("needMoreCards")) {
                onFailure(arg0, new Throwable(arg1.message()));
            }
        } else {
            // Retrofit gives a null body for codes outside 2xx, so those skip this branch. In the
            // player-list branch below they count as an empty list.
            if (arg1.body() instanceof Message) {
                // A Message from any path containing "text" is toasted only when it has a positive
                // recipient id.
                if (arg0.request().url().encodedPath().contains("text")) {
                    Message message = (Message) arg1.body();
                    if (message.getRecipientId() != null && message.getRecipientId().intValue() > 0) {
                        toastManager.showToast(message.getMessage(), message.getImage(), 0);
                    }
                }
            }
            // This path also contains "text", but its body is a List, not a Message, so only this
            // branch acts. A non-empty list opens the private-player dialog; a null or empty one
            // shows the not_available dialog.
            if (arg0.request().url().encodedPath().contains("text/privatePlayers")) {
                List availablePlayers = (List) arg1.body();
                if (availablePlayers != null && availablePlayers.size() > 0) {
                    new PrivateDialogBuilder(this, availablePlayers).show();
                } else {
                    showErrorDialog(this.getText(R.string.not_available).toString(), this.getText(R.string.no_privates).toString());
                }
            }
        }
    }

    /**
     * Also reached from onResponse for server errors. A failed user/login call returns result code
     * 20001 to the calling activity and finishes; every other path shows the same server_error
     * dialog.
     */
    public void onFailure(Call arg0, Throwable arg1) {
        Log.e(ArchmageApplication.APPLICATION_TAG, "Call to " + arg0.request().url().encodedPath() + "  unsucessfull: " + arg1.getMessage(), arg1);
        hideProgressDialog();
        if (arg0.request().url().encodedPath().contains("games/create")) {
            showErrorDialog(this.getText(R.string.error).toString(), this.getText(R.string.server_error).toString());
        } else if (arg0.request().url().encodedPath().contains("user/login")) {
            this.setResult(20001, new Intent());
            finish();
        } else if (arg0.request().url().encodedPath().contains("games/open")) {
            showErrorDialog(this.getText(R.string.error).toString(), this.getText(R.string.server_error).toString());
        } else {
            showErrorDialog(this.getText(R.string.error).toString(), this.getText(R.string.server_error).toString());
        }
    }

    /**
     * The old dialog is dismissed first so only one shows at a time; none is created while the
     * activity is destroyed or finishing.
     */
    public void showProgressDialog() {
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            if (!isDestroyed() && !isFinishing()) {
                // Indeterminate and not cancelable, so the user cannot close it with Back; code
                // must call hideProgressDialog.
                progressDialog = ProgressDialog.show(this, "", getString(R.string.loading), true, false);
            }
        } catch (Exception e) {
            Log.d(ArchmageClientApplication.APPLICATION_TAG, e.getMessage());
        }
    }

    public ToastManager getToastManager() {
        return toastManager;
    }

    public void openActivityByTagName(View v) {
        // The view's tag holds a class simple name in this activity's package, e.g. tag
        // "UserProfileActivity" opens that class.
        String act = (String) v.getTag();
        try {
            Class<?> activityClass = Class.forName(this.getClass().getPackage().getName() + "." + act);
            // Skipped when the target is this activity's own class or one of its superclasses, so
            // a link to the current screen does nothing.
            if (!activityClass.isAssignableFrom(this.getClass())) {
                Intent intent = new Intent(this, activityClass);
                // The new screen starts with FLAG_ACTIVITY_NEW_TASK, and this one finishes so it
                // does not remain underneath.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }
        } catch (ClassNotFoundException e) {
            Log.e(ArchmageApplication.APPLICATION_TAG, "Activity for open not found ", e);
        }
    }

    public void updateResources(String lang) {
        // Locale lower-cases the language code itself, so "ru" upper-cased to "RU" still yields
        // language "ru"; setDefault changes the default for the whole process.
        Locale locale = new Locale(lang.toUpperCase());
        Locale.setDefault(locale);
        Configuration config = new Configuration(getResources().getConfiguration());
        CardsCollection cards = application.getCards();
        // The card map is keyed by card id; element 0 replaces the title and element 1, when
        // present, the description. A null or empty map leaves every card as it was.
        HashMap localization = application.getCardsLocalization(lang.toLowerCase());
        if (localization != null && !localization.isEmpty()) {
            for (Card card : cards.getCards()) {
                String[] cardLocalization = (String[]) localization.get(card.getId());
                if (cardLocalization != null) {
                    card.setTitle(cardLocalization[0]);
                    if (cardLocalization.length > 1) {
                        card.setDescription(cardLocalization[1]);
                    }
                }
            }
        }
        config.locale = locale;
        // The resource configuration changes only after the cards are relabelled; strings loaded
        // afterwards come from the new locale.
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    public void showCreateBattle(View view) {
        // Does nothing when already on the network screen; otherwise opens it and closes this one.
        if (!(this instanceof NetworkViewActivity)) {
            startActivity(new Intent(this, NetworkViewActivity.class));
            this.finish();
        }
    }

    /***
     * @noinspection deprecation
     */
    public synchronized com.android.billingclient.api.BillingClient getBillingClient(Activity activity, String SKU) {

        // Handles purchases that finish in the billing flow. On code 0 (OK) each one is copied
        // into the app's Purchase, reported to the backend, shown in the UI, then consumed so the
        // same coin product can be bought again.
        PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<com.android.billingclient.api.Purchase> list) {
                if (billingResult.getResponseCode() == 0) {
                    for (com.android.billingclient.api.Purchase purchase : list) {
                        Log.d(ArchmageApplication.APPLICATION_TAG, "Consumption successful. Provisioning.");
                        Purchase p = new Purchase();
                        p.setDeveloperPayload(purchase.getDeveloperPayload());
                        // Only the first product id of each purchase is used as the SKU.
                        p.setSku(purchase.getProducts().get(0));
                        p.setPurchaseTime(purchase.getPurchaseTime());
                        p.setOrderId(purchase.getOrderId());
                        p.setPurchaseState(purchase.getPurchaseState());
                        p.setOriginalJson(purchase.getOriginalJson());
                        p.setSignature(purchase.getSignature());
                        notifyBackendForCoins(p);
                        updateUIForCoins(p);

                        ConsumeParams consumeParams =
                            ConsumeParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();

                        ConsumeResponseListener listener = new ConsumeResponseListener() {
                            @Override
                            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                                billingResult.getResponseCode();
                            }
                        };
                        if (billingClient != null) {
                            billingClient.consumeAsync(consumeParams, listener);
                        }
                    }
                }
            }
        };

        // The client is built once per activity; later calls reuse it and only start its
        // connection again.
        if (billingClient == null) {
            billingClient = BillingClient.newBuilder(this)
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases()
                .build();
        }
        // The connection is started on every call; when setup finishes, outstanding purchases are
        // recovered and, if a SKU was given, the purchase flow begins. Both steps are
        // asynchronous.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
                // purchases left unconsumed earlier are provisioned and consumed here
                billingClient.queryPurchasesAsync(
                    QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build(), (billingResult1, purchases) -> {
                        // Acts only when the setup result is OK and at least one purchase is
                        // returned; each purchase is reported, shown and consumed the same way as
                        // in the listener above.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && !purchases.isEmpty()) {
                            for (com.android.billingclient.api.Purchase purchase : purchases) {
                                Log.d(ArchmageApplication.APPLICATION_TAG, "Consumption successful. Provisioning.");
                                Purchase p = new Purchase();
                                p.setDeveloperPayload(purchase.getDeveloperPayload());
                                p.setSku(purchase.getProducts().get(0));
                                p.setPurchaseTime(purchase.getPurchaseTime());
                                p.setOrderId(purchase.getOrderId());
                                p.setPurchaseState(purchase.getPurchaseState());
                                p.setOriginalJson(purchase.getOriginalJson());
                                p.setSignature(purchase.getSignature());
                                notifyBackendForCoins(p);
                                updateUIForCoins(p);

                                ConsumeParams consumeParams =
                                    ConsumeParams.newBuilder()
                                        .setPurchaseToken(purchase.getPurchaseToken())
                                        .build();

                                ConsumeResponseListener listener = new ConsumeResponseListener() {
                                    @Override
                                    public void onConsumeResponse(BillingResult consumeResult, String purchaseToken) {
                                        consumeResult.getResponseCode();
                                    }
                                };
                                if (billingClient != null) {
                                    billingClient.consumeAsync(consumeParams, listener);
                                }
                            }
                        }
                    });
                // With a null SKU the call only connects and recovers earlier purchases; no
                // purchase screen opens.
                if (SKU != null) {
                    productList.add(QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(SKU)
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build());
                    QueryProductDetailsParams queryProductDetailsParams =
                        QueryProductDetailsParams.newBuilder()
                            .setProductList(productList)
                            .build();

                    billingClient.queryProductDetailsAsync(
                        queryProductDetailsParams,
                        new ProductDetailsResponseListener() {
                            public void onProductDetailsResponse(BillingResult billingResult,
                                                                 List<ProductDetails> productDetails) {
                                // The flow starts only when the query succeeds and exactly one
                                // product matches the SKU; otherwise nothing is shown to the user.
                                if (billingResult.getResponseCode() == 0 && productDetails.size() == 1) {
                                    List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
                                        new ArrayList<>();
                                    productDetailsParamsList.add(
                                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                            .setProductDetails(productDetails.get(0))
                                            .build()
                                    );

                                    BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                        .setProductDetailsParamsList(productDetailsParamsList)
                                        .build();

                                    // The flow opens on the activity passed in, which may differ
                                    // from this one; its outcome arrives in
                                    // purchasesUpdatedListener.
                                    billingClient.launchBillingFlow(activity, billingFlowParams);
                                }
                            }
                        });
                }
            }

            @Override
            public void onBillingServiceDisconnected() {

            }
        });
        // Returned before setup has finished, so the client may not be connected yet when the
        // caller gets it.
        return billingClient;
    }

    public void sendRequest(Request request) {
        // HttpRequestTask receives this activity as the handler for the answer.
        HttpRequestTask.sendHttpRequest(request, this);
    }

    /**
     * An HTTP answer no screen handled: a server message (status 450) is shown, others are logged.
     */
    public void postHttpMessage(ru.evvalin.archmage.android.app.Response response) {
        // Only the "messageWithAction" action is shown, as an error dialog holding the response
        // text.
        if ("messageWithAction".equals(response.getAction())) {
            showErrorDialog(response.getResponse());
        } else {
            Log.d(ArchmageApplication.APPLICATION_TAG, "unhandled http response " + response);
        }
    }

    @Override
    public void postMessage(Object message) {
        // Treated as socket data. The two-argument form below does nothing for SOCKET_DATA, so a
        // subclass has to override one of them to use it.
        postMessage(ActionMessage.SOCKET_DATA, message);
    }

    @Override
    public void postMessage(ActionMessage message, final Object data) {
        // Work is posted to the main-looper handler because dialogs and views may only be touched
        // on the UI thread, whichever thread delivers the message.
        if (message == ActionMessage.HTTP_RESPONSE) {
            mHandler.post(new ResponseRunnable(this, (ru.evvalin.archmage.android.app.Response) data));
        } else if (message == ActionMessage.SERVER_ERROR) {
            mHandler.post(new Runnable() {
                public void run() {
                    hideProgressDialog();
                    // data must be a NetworkException here; any other type throws
                    // ClassCastException when the runnable runs.
                    showErrorDialog(((NetworkException) data).getMessage());
                }
            });
        } else if (message == ActionMessage.MAXIMIZE_SCROLL) {
            // Scrolls to the bottom only when the current layout has a view with id scrollbar.
            final ScrollView scroll = (ScrollView) findViewById(R.id.scrollbar);
            if (scroll != null) {
                mHandler.post(new Runnable() {
                    public void run() {
                        scroll.fullScroll(View.FOCUS_DOWN);
                    }
                });
            }
        }
    }

    /**
     * The progress dialog with the given text (the default one when null).
     */
    public void showProgressDialog(String message) {
        // The text is changed after the default dialog is shown.
        showProgressDialog();
        if (message != null && progressDialog != null) {
            progressDialog.setMessage(message);
        }
    }

    /**
     * Type 1 is a plain toast; otherwise the toast shows the image at imageUrl when there is one.
     */
    public void showToast(String message, String imageUrl, int type, int length) {
        // Type 1 gives a plain toast even with a URL; any other type gives a plain toast for a
        // null or empty URL and an image toast otherwise.
        if (type == 1 || imageUrl == null || imageUrl.isEmpty()) {
            toastManager.showToast(message, length);
        } else {
            toastManager.showToast(message, imageUrl, length);
        }
    }

    /**
     * No ads are served here, so no ad view is placed in the layout (nor by the three below).
     */
    protected void initGoogleAd(int parentLayout, boolean first) {
    }

    protected void initAppBrainAd(int parentLayout, boolean first) {
    }

    protected void initTapForTapAd(int parentLayout, boolean first) {
    }

    /**
     * Ignores all three arguments.
     */
    protected void initInternalPanel(String adNetwork, int parentLayout, boolean first) {
    }

    /**
     * The screen's rotation, Surface.ROTATION_0 to ROTATION_270.
     */
    protected int getDeviceOrientation() {
        return getWindowManager().getDefaultDisplay().getRotation();
    }

    /**
     * A new parameter map for a request; HttpRequestTask adds the uid itself.
     */
    protected HashMap<String, Object> getDefaultParameters() {
        // Each call returns a new mutable map, so callers can add their parameters to it.
        return new HashMap<>();
    }
}
