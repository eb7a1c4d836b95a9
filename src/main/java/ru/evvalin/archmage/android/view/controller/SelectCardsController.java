/*
 * Shows the network deck-selection grid when a SHOW_VIEW event carries "selectNetCards", and hides
 * it and its side panels for any other SHOW_VIEW message. On show, updateView binds the grid to a
 * CardsListAdapter over the profile's cards, adds totem filter icons and refreshes the
 * selected/minimum counter. Tapping a card with a positive cost opens a purchase dialog if the
 * player has enough coins, and the donation prompt if not. Tapping any other card toggles its
 * selection. Each change is applied locally first and then sent through the cards service with the
 * activity cast to a Retrofit Callback. onCreate must run before events arrive, since it sets
 * cardGridView.
 */
package ru.evvalin.archmage.android.view.controller;

import android.app.Activity;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Callback;

import ru.evvalin.archmage.android.activity.BaseActivity;
import ru.evvalin.archmage.android.adapter.CardsImageAdapter;
import ru.evvalin.archmage.android.adapter.CardsListAdapter;
import ru.evvalin.archmage.android.app.ArchmageApplication;
import ru.evvalin.archmage.android.app.ArchmageClientApplication;
import ru.evvalin.archmage.android.util.ArchmageUtil;
import ru.evvalin.archmage.android.util.AssetUtil;
import ru.evvalin.archmage.android.util.PlayerPanelUtils;
import ru.evvalin.archmage.android.util.ResourcesUtils;
import ru.evvalin.archmage.android.view.CardView;
import ru.evvalin.archmage.helper.CardsCollection;
import ru.evvalin.archmage.model.Card;
import ru.evvalin.archmage.model.CardInfo;
import ru.evvalin.archmage.model.events.MessageEvent;
import ru.evvalin.archmage.model.events.MessageEventEnum;
import ru.evvalin.lite.R;

/**
 * Controller for the grid view; it registers itself as the grid's item click listener each time
 * the view is rebuilt.
 */
public class SelectCardsController extends BasicController implements
		AdapterView.OnItemClickListener {

	/**
	 * The controller's root view, cast in onCreate; it stays null until then.
	 */
	private GridView cardGridView;

	/**
	 * Filled with the player configuration's card ids in updateView; the grid itself is given
	 * cardsListAdapter.
	 */
	private CardsImageAdapter cardsAdapter;

	/**
	 * Rebuilt from the profile's CardInfo list on every show; tap and filter handlers work on the
	 * grid's current adapter.
	 */
	private CardsListAdapter cardsListAdapter;

	@Override
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(MessageEvent messageEvent) {
		// Only SHOW_VIEW is handled here; every event, handled or not, is then passed to the base
		// class.
		switch (messageEvent.getEvent()) {
		case SHOW_VIEW:
			// Matched case-insensitively; a SHOW_VIEW for any other screen takes the else branch.
			if ("selectNetCards".equalsIgnoreCase(messageEvent.getMessage())) {
				view.setVisibility(View.VISIBLE);
				activity.findViewById(R.id.totem_filter).setVisibility(
						View.VISIBLE);
				activity.findViewById(R.id.selectedCardsCount).setVisibility(
						View.VISIBLE);
				activity.findViewById(R.id.deck_logo).setVisibility(
						View.VISIBLE);
				activity.findViewById(R.id.totem_filter).setVisibility(
						View.VISIBLE);
				updateView();
			} else {
				// The grid becomes INVISIBLE and keeps its layout space, while the filter, counter
				// and logo are GONE and take none.
				view.setVisibility(View.INVISIBLE);
				activity.findViewById(R.id.totem_filter).setVisibility(
						View.GONE);
				activity.findViewById(R.id.selectedCardsCount).setVisibility(
						View.GONE);
				activity.findViewById(R.id.deck_logo).setVisibility(View.GONE);
			}
			break;
		}
		super.onMessageEvent(messageEvent);
	}

	/**
	 * Rebuilds both adapters from the current application state each time the view is shown, so
	 * selections and purchases made since the last show are reflected.
	 */
	private void updateView() {
		cardGridView.setOnItemClickListener(this);
		cardsAdapter = new CardsImageAdapter(activity);
		final ArchmageClientApplication archmageApplication = ArchmageClientApplication
				.getArchmageApplication();

		cardsAdapter.setSelected(archmageApplication.getPlayerConfiguration()
				.getPlayerCards());

		cardsListAdapter = new CardsListAdapter(activity, archmageApplication,
				archmageApplication.getProfile().getCards());
		cardGridView.setAdapter(cardsListAdapter);

		initTotemFilter();

		updateCardsCount();
	}

	/**
	 * Shows "selected/minimum", with the selected number counted from the profile cards' flags,
	 * e.g. 12 flagged cards and a minimum of 30 give "12/30".
	 */
	private void updateCardsCount() {
		final ArchmageClientApplication archmageApplication = ArchmageClientApplication
				.getArchmageApplication();
		final TextView cardsCountPlace = (TextView) activity
				.findViewById(R.id.selectedCardsCount);
		cardsCountPlace
				.setText(ArchmageUtil.countSelected(archmageApplication
						.getProfile().getCards())
						+ "/"
						+ archmageApplication.getMinCards());
	}

	@Override
	public void onCreate(Activity activity, View view) {
		super.onCreate(activity, view);
		Log.d(ArchmageApplication.APPLICATION_TAG, "Init cards list");
		// EventBus throws if the same subscriber registers twice, so a repeated onCreate is
		// guarded.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}

		// The view passed in must be the GridView itself.
		cardGridView = (GridView) view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, final View view, int position,
			long id) {
		final ArchmageClientApplication archmageApplication = ArchmageClientApplication
				.getArchmageApplication();
		final CardsCollection cards = archmageApplication.getCards();

		// Each grid cell is expected to be a RelativeLayout whose first child is the CardView
		// holding the cell's CardInfo.
		final RelativeLayout semo = (RelativeLayout) view;
		final CardView cardView = (CardView) semo.getChildAt(0);
		final CardsListAdapter cardsListAdapter = (CardsListAdapter) cardGridView
				.getAdapter();
		final CardInfo cardInfo = cardView.getCardInfo();

		// Cells without a card id do nothing.
		if (cardInfo.getId() == null) {
			return;
		}

		// Paid path only for a non-null cost above zero; free cards, and bought cards whose cost
		// was reset to 0, take the toggle branch.
		if (cardInfo.getCost() != null && cardInfo.getCost() > 0) {
			// E.g. 50 coins against a cost of 80 shows the donation prompt and changes nothing.
			if (archmageApplication.getProfile().getCoins() < cardInfo.getCost()) {
				PlayerPanelUtils.showDonation(view);
			} else {
				AlertDialog.Builder descriptionBuilder = new AlertDialog.Builder(
						new ContextThemeWrapper(activity,
								androidx.appcompat.R.style.Theme_AppCompat));
				descriptionBuilder.setTitle(activity.getText(R.string.buy_cards));
				Card card = cards.getCardById(cardInfo.getId());
				// The message replaces the first "0" character of the string with the card title,
				// then the first "1" with the cost.
				descriptionBuilder
						.setMessage(activity
								.getText(R.string.buy_card_for)
								.toString()
								.replaceFirst("0", card.getTitle())
								.replaceFirst("1",
										String.valueOf(cardInfo.getCost())));
				descriptionBuilder.setPositiveButton(
						activity.getText(R.string.buyCard),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								// Buying also selects the card, and the coins are deducted locally
								// before the server is told.
								cardInfo.setSelected(true);
								archmageApplication
										.getProfile()
										.setCoins(
												archmageApplication
														.getProfile().getCoins()
														- cardInfo.getCost());
								// The price is kept in costInitial and cost is zeroed, so later
								// taps on this card take the toggle branch.
								cardInfo.setCostInitial(cardInfo.getCost());
								cardInfo.setCost(0);
								// Lets the player panel redraw the new coin balance.
								EventBus.getDefault().post(
										new MessageEvent(null,
												MessageEventEnum.UPDATE_PLAYER_PANEL,
												null));
								updateCardsCount();
								cardsListAdapter.notifyDataSetChanged();
								// send to server
								archmageApplication
										.getServiceHandler().getCardsService()
										.buyCard(cardInfo)
										.enqueue((Callback)activity);
								((BaseActivity) activity)
										.playMediaSound(R.raw.pen_clicking);

							}

						});
				descriptionBuilder.setNegativeButton(
						activity.getText(R.string.cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}

						});
				// Nothing changes until the positive button is pressed; cancel only dismisses.
				descriptionBuilder.show();
			}
		} else {
			// The flag is flipped and the count redrawn before the toggle request is sent, so the
			// screen shows the new state without waiting for the server.
			cardInfo.setSelected(!cardInfo.getSelected());
			cardsListAdapter.notifyDataSetChanged();
			updateCardsCount();
			// send to server
			archmageApplication
					.getServiceHandler().getCardsService().toggle(cardInfo).enqueue((Callback)activity);
			((BaseActivity) activity).playMediaSound(R.raw.pen_clicking);
		}
	}

	/**
	 * Adds one icon per asset in "totem_filters". Each icon is tagged with its file name before
	 * the first dot, e.g. "fire.png" gives "fire", so every file name must contain a dot. Icons
	 * whose tag already exists in the layout are skipped, so repeated shows do not duplicate them.
	 */
	protected void initTotemFilter() {
		List<String> files = AssetUtil.listOfFilesWithExt(
				activity.getResources(), "totem_filters", null);
		LinearLayout topLayout = (LinearLayout) activity
				.findViewById(R.id.totem_filter);
		// Dimensions come back in pixels and are truncated to int for the layout params.
		float standart_size = activity.getResources().getDimension(
				R.dimen.cards_totem_filer);
		float space = activity.getResources().getDimension(
				R.dimen.cards_totem_filer_space);
		for (String filer : files) {
			if (topLayout.findViewWithTag(filer.substring(0, filer.indexOf("."))) != null) {
				continue;
			}
			final ImageView imageView = new ImageView(activity);
			imageView.setImageDrawable(ResourcesUtils.getImageFromAsset(
					activity.getResources(), filer));
			imageView.setTag(filer.substring(0, filer.indexOf(".")));
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) standart_size,
					(int) standart_size);
			params.rightMargin = (int) space;
			imageView.setLayoutParams(params);
			topLayout.addView(imageView);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The icon's tag is the filter key handed to whichever adapter the grid holds.
					final String filter = (String) imageView.getTag();
					if (filter != null) {
						final ListAdapter adapter = cardGridView.getAdapter();
						// After updateView the grid holds a CardsListAdapter, which takes the else
						// branch.
						if (adapter instanceof CardsImageAdapter) {
							((CardsImageAdapter) adapter).filter(filter);
							((CardsImageAdapter) adapter)
									.notifyDataSetChanged();
						} else {
							((CardsListAdapter) adapter).filter(filter);
							((CardsListAdapter) adapter)
									.notifyDataSetChanged();
						}
					}
				}
			});
		}
	}

}
