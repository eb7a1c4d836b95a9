/*
 * Shows the player's improvements in a list and lets the player buy one or switch the active
 * tower. The list is rebuilt from the profile's improvements when a SHOW_VIEW event names
 * "viewImprovements" or when the screen resumes with a loaded profile; any other SHOW_VIEW message
 * hides it. A tap on an inactive tower with a buy price of 0 switches towers locally and reports
 * the switch to the server. Any other tap opens a market dialogue, whose buy button either sends a
 * buy request behind a progress dialogue or opens the donation panel when coins fall short.
 */
package ru.evvalin.archmage.android.view.controller;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.evvalin.archmage.android.activity.BaseActivity;
import ru.evvalin.archmage.android.adapter.ImprovementsAdapter;
import ru.evvalin.archmage.android.app.ArchmageApplication;
import ru.evvalin.archmage.android.app.ArchmageClientApplication;
import ru.evvalin.archmage.android.listener.retrofit.BuyImprovementListener;
import ru.evvalin.archmage.android.util.PlayerPanelUtils;
import ru.evvalin.archmage.android.view.dialogue.DialogueBuilder;
import ru.evvalin.archmage.android.view.toast.ToastManager;
import ru.evvalin.archmage.model.ImprovementView;
import ru.evvalin.archmage.model.PlayerProfile;
import ru.evvalin.archmage.model.events.MessageEvent;
import ru.evvalin.archmage.model.events.MessageEventEnum;
import ru.evvalin.lite.R;

/**
 * Data binder controller for list view. Use adapter from data.
 */
public class ImprListController extends BasicController implements AdapterView.OnItemClickListener, Callback {

	/**
	 * Class for making toasts
	 */
	protected ToastManager toastManager;
	/**
	 * Created by updateView and replaced on each update; item clicks and changeTower read it, so
	 * updateView must have run before either.
	 */
	private ImprovementsAdapter adapter;

	@Override
	public void onCreate(Activity activity, View view) {
		super.onCreate(activity, view);
		Log.d(ArchmageApplication.APPLICATION_TAG, "Init gamesView list");
		this.toastManager = new ToastManager(activity);
	}

	@Override
	public void updateViewOnResume(MessageEvent e) {
		ArchmageClientApplication app = ArchmageClientApplication.getArchmageApplication();
		// Without a loaded profile, updateView would fail on getImprovements, so the list is left
		// as it was.
		if (app.getProfile() != null) {
			updateView();
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	@Override
	public void onMessageEvent(MessageEvent e) {
		switch (e.getEvent()) {
			case SHOW_VIEW:
				// Case-insensitive match, so "VIEWIMPROVEMENTS" also shows the list. INVISIBLE
				// keeps the list's layout space, and other event types go straight to the base
				// handler below.
				if ("viewImprovements".equalsIgnoreCase(e.getMessage())) {
					view.setVisibility(View.VISIBLE);
					updateView();
				} else {
					view.setVisibility(View.INVISIBLE);
				}
				break;
		}
		super.onMessageEvent(e);
	}

	public void buy(ImprovementView impr) {
		ArchmageClientApplication app = (ArchmageClientApplication) activity.getApplication();
		Call<PlayerProfile> service = app.getServiceHandler().getImprovementService().buy(impr.getId());
		// The progress dialogue is requested through the event bus before the request is queued;
		// BuyImprovementListener receives the activity and handles the reply.
		EventBus.getDefault().post(new MessageEvent(null, MessageEventEnum.SHOW_PROGRESS_DIALOGUE, null));
		service.enqueue(new BuyImprovementListener((BaseActivity) activity));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ImprovementView imprView = (ImprovementView) adapter.getItem(position);
		// Only a tower that is inactive and free is switched directly; an active tower, or one
		// priced above 0, opens the buy dialogue instead.
		if ("tower".equalsIgnoreCase(imprView.getType()) && !imprView.isActive() && imprView.getBuy() == 0) {
			changeTower(imprView);
			return;
		}
		showBuyDialogue(imprView);
	}

	private boolean checkIfMoneyEnouph(ImprovementView impr) {
		ArchmageClientApplication app = (ArchmageClientApplication) activity.getApplication();
		// Equal amounts are enough: 100 coins against a price of 100 returns true.
		return app.getProfile().getCoins() >= impr.getBuy();
	}

	private void showBuyDialogue(ImprovementView impr) {
		final ArchmageClientApplication app = (ArchmageClientApplication) activity.getApplication();

		String img = impr.getImg();
		if (img == null || (!img.startsWith("http") && !img.startsWith("file"))) {
			img = "file:///android_asset/impr/" + impr.getId() + ".png";
		}
		final Dialog dialog = DialogueBuilder.buildDialogue(activity, R.layout.base_dialogue, R.string.market, img);
		AppCompatTextView header = dialog.findViewById(R.id.dialogInTitle);
		header.setVisibility(View.VISIBLE);
		header.setText(impr.getTitle());
		header.setTypeface(app.getTypeface("toxia"));

		AppCompatTextView text = dialog.findViewById(R.id.text);
		text.setVisibility(View.VISIBLE);
		// The long description is preferred; the short one is shown only when the long one is
		// null.
		if (impr.getLongDesc() != null) {
			text.setText(impr.getLongDesc());
		} else {
			text.setText(impr.getDesc());
		}
		text.setTypeface(app.getTypeface("toxia"));

		AppCompatButton cancelButton = dialog.findViewById(R.id.button);
		cancelButton.setText(R.string.buy);
		cancelButton.setTypeface(app.getTypeface("toxia"));
		// The button is hidden once count reaches max; for example, count 3 with max 3 leaves
		// nothing to buy.
		cancelButton.setVisibility(impr.getCount() >= impr.getMax() ? View.GONE : View.VISIBLE);
		View.OnClickListener okDialogeButtonListener = view -> {
			dialog.dismiss();
			// The dialogue closes first, and coins are checked at click time against the profile
			// as it is then, not as it was when the dialogue opened.
			if (checkIfMoneyEnouph(impr)) {
				buy(impr);
			} else {
				PlayerPanelUtils.showDonation(view);
			}
		};
		cancelButton.setOnClickListener(okDialogeButtonListener);

		dialog.show();
	}

	public void changeTower(ImprovementView view) {
		ArchmageClientApplication app = (ArchmageClientApplication) activity.getApplication();
		// Every improvement is marked inactive, tower or not, and then the tower whose id matches
		// the tap is marked active. The activate request is sent with this controller as callback,
		// and the adapter refreshes the rows.
		for (ImprovementView impr : app.getProfile().getImprovements()) {
			impr.setActive(false);
			if ("tower".equalsIgnoreCase(impr.getType()) && (impr.getId() == view.getId()) && !impr.isActive()) {
				impr.setActive(true);
				app.getServiceHandler().getImprovementService().activate(view.getId()).enqueue(this);
				adapter.notifyDataSetChanged();
			}
		}
	}

	public void updateView() {
		ArchmageClientApplication app = (ArchmageClientApplication) activity.getApplication();
		ListView listView = (ListView) this.view;
		// A fresh adapter over the profile's current improvements replaces the old one, so rows
		// always reflect the latest profile.
		this.adapter = new ImprovementsAdapter(activity, app.getProfile().getImprovements());
		listView.setAdapter(this.adapter);
		Drawable selectorBlue = new PaintDrawable(android.graphics.Color.BLUE);
		listView.setSelector(selectorBlue);
		listView.setClickable(true);
		// Rows do not take focus, so taps reach the item click listener set on the next line.
		listView.setItemsCanFocus(false);
		listView.setOnItemClickListener(this);
	}

	/**
	 * Callback for changeTower's activate request: neither outcome changes the local active flags.
	 */
	@Override
	public void onFailure(Call call, Throwable t) {
	}

	@Override
	public void onResponse(Call call, Response response) {
	}

}
