/*
 * Edits a deck stored in the player configuration, without any server call. The intent's "type"
 * extra picks the computer's deck for "enemy" and the player's deck otherwise. onCreate registers
 * for events, takes the GridView and builds the view at once. The grid lists every visible card,
 * marked selected if its id is in the deck. A tap toggles the id in that deck list, saves the user
 * properties, flips the cell's flag and redraws the counter, which shows a toast while the deck is
 * below the minimum.
 */
package ru.evvalin.archmage.android.view.controller;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ru.evvalin.archmage.android.activity.BaseActivity;
import ru.evvalin.archmage.android.adapter.CardsImageAdapter;
import ru.evvalin.archmage.android.adapter.CardsListAdapter;
import ru.evvalin.archmage.android.app.ArchmageApplication;
import ru.evvalin.archmage.android.app.ArchmageClientApplication;
import ru.evvalin.archmage.android.util.AssetUtil;
import ru.evvalin.archmage.android.util.ResourcesUtils;
import ru.evvalin.archmage.android.view.CardView;
import ru.evvalin.archmage.model.Card;
import ru.evvalin.archmage.model.CardInfo;
import ru.evvalin.archmage.model.events.MessageEvent;
import ru.evvalin.lite.R;

/**
 * Offline counterpart of the network card selection controller.
 */
public class StandaloneSelectCardsController extends BasicController implements
		AdapterView.OnItemClickListener {

	private GridView cardGridView;

	private CardsImageAdapter cardsAdapter;

	private CardsListAdapter cardsListAdapter;

	/**
	 * Adds no handling of its own; every event goes straight to the base class.
	 */
	@Override
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(MessageEvent messageEvent) {
		super.onMessageEvent(messageEvent);
	}

	/**
	 * Shows the player panel, counter, logo and filter bar, then rebuilds the list from the full
	 * card collection instead of the profile.
	 */
	private void updateView() {
		activity.findViewById(R.id.playerInfoPanel).setVisibility(View.VISIBLE);
		activity.findViewById(R.id.selectedCardsCount).setVisibility(
				View.VISIBLE);
		activity.findViewById(R.id.deck_logo).setVisibility(View.VISIBLE);
		activity.findViewById(R.id.totem_filter).setVisibility(View.VISIBLE);
		cardGridView.setOnItemClickListener(this);
		cardsAdapter = new CardsImageAdapter(activity);
		final ArchmageClientApplication archmageApplication = ArchmageClientApplication
				.getArchmageApplication();

		// Same list object that toggleCard edits, so later counts read the live deck.
		List<Integer> playerCards = getDeck();
		cardsAdapter.setSelected(playerCards);

		// Only visible cards are listed. Each one is marked selected if its id is in the edited
		// deck.
		List<CardInfo> allCards = new ArrayList<CardInfo>();
		for (Card c : archmageApplication.getCards().getCards()) {
			if (c.isVisible()) {
				boolean contains = playerCards.contains(c.getId());
				allCards.add(new CardInfo(c.getId(), contains));
			}
		}

		cardsListAdapter = new CardsListAdapter(activity, archmageApplication,
				allCards);
		cardGridView.setAdapter(cardsListAdapter);

		initTotemFilter();

		updateCardsCount();
	}

	/**
	 * The toast text fills "{0}" from the configuration's getMinimum(), while the comparison uses
	 * getMinCards().
	 */
	private void updateCardsCount() {
		final ArchmageClientApplication archmageApplication = ArchmageClientApplication
				.getArchmageApplication();
		final TextView cardsCountPlace = (TextView) activity
				.findViewById(R.id.selectedCardsCount);
		// Here the count is the size of the deck's id list, not a count of CardInfo flags.
		int selected = getDeck().size();
		int minCards = archmageApplication.getMinCards();
		cardsCountPlace.setText(selected + "/" + minCards);
		// E.g. 12 ids against a minimum of 30 shows "12/30" and the toast, on every tap until the
		// deck reaches 30.
		if (minCards > selected) {
			((BaseActivity) activity).getToastManager().showToast(
					activity.getText(R.string.select_cards_max).toString()
							.replace("{0}", ""
									+ archmageApplication.getPlayerConfiguration().getMinimum()),
					Toast.LENGTH_SHORT);
		}
	}

	@Override
	public void onCreate(Activity activity, View view) {
		super.onCreate(activity, view);
		Log.d(ArchmageApplication.APPLICATION_TAG, "Init cards list");
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}

		cardGridView = (GridView) view;
		// Unlike the network controller, the view is built here in onCreate rather than on a
		// SHOW_VIEW event.
		updateView();
	}

	/** The deck the "type" extra names: "enemy" (the battle's enemy panel) the computer's, else the player's. */
	private List<Integer> getDeck() {
		return "enemy".equalsIgnoreCase(activity.getIntent().getStringExtra("type"))
				? ArchmageClientApplication.getArchmageApplication().getPlayerConfiguration().getComputerCards()
				: ArchmageClientApplication.getArchmageApplication().getPlayerConfiguration().getPlayerCards();
	}

	/**
	 * Removes every occurrence of the id if it is present, and otherwise appends it once, e.g. [3,
	 * 5, 3] toggled by 3 becomes [5]. A playerName other than "enemy" (case-insensitive),
	 * including null, edits the player's deck.
	 */
	public void toggleCard(Integer cardId, String playerName) {
		ArchmageClientApplication application = ArchmageClientApplication
				.getArchmageApplication();
		List<Integer> pc = null;
		if ("enemy".equalsIgnoreCase(playerName)) {
			pc = application.getPlayerConfiguration().getComputerCards();
		} else {
			pc = application.getPlayerConfiguration().getPlayerCards();
		}
		if (pc.contains(cardId)) {
			// Presized to one less than the deck, the expected size after removal.
			List<Integer> arr = new ArrayList<Integer>(pc.size() - 1);
			for (Integer i : pc) {
				if (!i.equals(cardId)) {
					arr.add(i);
				}
			}
			// Cleared and refilled in place, so the configuration keeps the same list object, now
			// edited.
			pc.clear();
			pc.addAll(arr);
		} else {
			pc.add(cardId);
		}
		Log.d(ArchmageApplication.APPLICATION_TAG, "toggle card " + cardId
				+ " result: "
				+ pc.contains(cardId));

		// Persists the user properties after every single toggle.
		application.saveUserProperties(activity);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, final View view,
			int position, long id) {

		final RelativeLayout semo = (RelativeLayout) view;
		final CardView cardView = (CardView) semo.getChildAt(0);
		final CardsListAdapter cardsListAdapter = (CardsListAdapter) cardGridView
				.getAdapter();
		final CardInfo cardInfo = cardView.getCardInfo();

		// Placeholder cells (negative ids) are no cards.
		if (cardInfo.getId() == null || cardInfo.getId() < 0) {
			return;
		}
		// The deck list changes first; the CardInfo flag is then flipped to match, and the counter
		// reads the deck, not the flags.
		toggleCard(cardInfo.getId(), activity.getIntent().getStringExtra("type"));
		cardInfo.setSelected(!cardInfo.getSelected());
		((BaseActivity) activity).playMediaSound(R.raw.pen_clicking);
		cardsListAdapter.notifyDataSetChanged();

		updateCardsCount();
	}

	/**
	 * Adds icons without checking for existing tags; here it runs from updateView, which runs once
	 * per onCreate.
	 */
	protected void initTotemFilter() {
		List<String> files = AssetUtil.listOfFilesWithExt(
				activity.getResources(), "totem_filters", null);
		LinearLayout topLayout = (LinearLayout) activity
				.findViewById(R.id.totem_filter);
		float standart_size = activity.getResources().getDimension(
				R.dimen.cards_totem_filer);
		float space = activity.getResources().getDimension(
				R.dimen.cards_totem_filer_space);
		for (String filer : files) {
			final ImageView imageView = new ImageView(activity);
			imageView.setImageDrawable(ResourcesUtils.getImageFromAsset(
					activity.getResources(), filer));
			// Tag is the file name before the first dot, so each asset name must contain one.
			imageView.setTag(filer.substring(0, filer.indexOf(".")));
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) standart_size,
					(int) standart_size);
			params.rightMargin = (int) space;
			imageView.setLayoutParams(params);
			topLayout.addView(imageView);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					final String filter = (String) imageView.getTag();
					if (filter != null) {
						final ListAdapter adapter = cardGridView.getAdapter();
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
