/*
 * Lets the user choose which cards are in play, for themself or for the AI, through a grid of
 * cards and a gallery of totems that filters it. Player choices live on the shared Card objects
 * from GameConstants as the canBeUsed flag and are mirrored into settings as a comma-separated id
 * string; AI choices exist only as a separate comma-separated id string in settings. The mode
 * comes from the selected state of the mode view, and each handler that changes choices saves
 * settings and refreshes the grid adapter. At least MIN_ALLOWED player cards must stay enabled
 * when a single card is switched off by tap.
 */
package ru.evvalin.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.Toast;

import java.text.MessageFormat;
import java.util.LinkedList;
import java.util.List;

import ru.calvalin.logic.Card;
import ru.calvalin.util.GameConstants;
import ru.evvalin.R;
import ru.evvalin.service.ToastManager;
import ru.evvalin.util.Constant;
import ru.evvalin.view.ImageAdapter;
import ru.evvalin.view.TotemImageAdapter;

public class SelectCardsActivity extends Activity {

	/**
	 * Lower bound on enabled player cards, checked only by checkCardsCondition after a single tap;
	 * the bulk actions below do not check it.
	 */
	private static int MIN_ALLOWED = 40;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ToastManager.getInstance().activityStart();
		setContentView(R.layout.select_cards);
		GridView g = (GridView) findViewById(R.id.gallery);
		g.setAdapter(new ImageAdapter(this, (List<Card>) GameConstants.getConstant(Constant.CARDS)));

		/** Central gallery onclick (toggle card usage) */
		g.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView parent, View v, int position, long id) {
				ImageAdapter imageAdapter = (ImageAdapter) parent.getAdapter();
				Card card = (Card) imageAdapter.getItem(position);
				// In light mode, cards flagged not-for-lite cannot be toggled in either mode.
				if (GameConstants.isLight() && card.isNotForLite()) {
					ToastManager.getInstance().createToastAndShow(SelectCardsActivity.this,
									getResources().getText(R.string.not_for_lite), Toast.LENGTH_LONG);
					return;
				}
				// AI mode edits only the AI id list; player mode flips the card's own flag.
				if (isAICardsSelect()) {
					changeCardStatusForAI(card.getId());
				} else {
					card.setCanBeUsed(!card.isCanBeUsed());
					// Only a switch-off is checked: if fewer than MIN_ALLOWED cards stay enabled,
					// the flag is flipped back, leaving just the warning toast.
					if (!card.isCanBeUsed()) {
						if (!checkCardsCondition()) {
							// restore
							card.setCanBeUsed(!card.isCanBeUsed());
						}
					}
				}
				// The player list is rebuilt from the flags and saved after every tap, AI mode
				// included, and the same save stores the AI list changed above.
				GameConstants.getSettings().setDisabledCards(getDisabledCards());
				GameConstants.getSettings().save(SelectCardsActivity.this);
				imageAdapter.notifyDataSetChanged();
			}
		});
		g.setLongClickable(true);
		g.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				GridView gv = (GridView) view;
				gv.getSelectedItem();
				// Returning false leaves the long press unconsumed.
				return false;
			}
		});

		Gallery gallery = (Gallery) findViewById(R.id.totemselect);
		gallery.setAdapter(new TotemImageAdapter(this));
		// This only highlights the third totem; no click fires, so the grid keeps showing every
		// card until a totem is tapped.
		gallery.setSelection(2);
		gallery.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent, View v, int position, long id) {
				String totem = (String) parent.getItemAtPosition(position);
				invokeFilterMethod(totem, v);
			}
		});
		gallery.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
				String totem = (String) adapterView.getItemAtPosition(position);
				invokeDisableExternalMethod(totem, view);
				// Returning true marks the long press as handled.
				return true;
			}
		});
	}

	private boolean isDisableCardAction(Card card) {
		if (isAICardsSelect()) {
			// Splitting "3,17" gives "3" and "17", so card 17 yields true; outside AI mode the
			// result is just the card's canBeUsed flag.
			String[] items = GameConstants.getSettings().getAIDisabledCards().split(",");
			for (int i = 0; i < items.length; i++) {
				String item = items[i];
				if (item.equals("" + card.getId())) {
					return true;
				}
			}
			return false;
		} else {
			return card.isCanBeUsed();
		}
	}

	private void changeCardStatusForAI(int id) {
		String[] items = GameConstants.getSettings().getAIDisabledCards().split(",");
		StringBuffer sb = new StringBuffer();
		boolean found = false;
		// Rebuilds the list without the id: "3,17" with id 17 becomes "3", while id 5 is absent
		// and gets appended, giving "3,17,5". An empty setting splits into one empty entry that
		// adds nothing, so id 5 gives "5". Settings are saved by the click handler afterwards, not
		// here.
		for (int i = 0; i < items.length; i++) {
			String item = items[i];
			if (item.equals("" + id)) {
				found = true;
			} else {
				if (sb.length() > 0) {
					sb.append(",");
				}
				sb.append(item);
			}
		}
		if(!found) {
			if (sb.length() > 0) {
				sb.append(",");
			}
			sb.append(id);
		}
		GameConstants.getSettings().setAIDisabledCards(sb.toString());
	}

	private void invokeDisableExternalMethod(String totem, View view) {
		if (GameConstants.getSettings().isVibrationEnable()) {
			Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			v.vibrate(40);
		}
		GridView g = (GridView) findViewById(R.id.gallery);
		List<Card> allCards = (List<Card>) GameConstants.getConstant(Constant.CARDS);
		// Scans the full card list rather than the filtered grid, so every external card of the
		// totem is disabled, with no MIN_ALLOWED check.
		for (int i = 0; i < allCards.size(); i++) {
			Card card = allCards.get(i);
			if (totem.equals(card.getTotem()) && card.isExternal()) {
				card.setCanBeUsed(false);
			}
		}
		GridView gridView = (GridView) findViewById(R.id.gallery);
		ImageAdapter imageAdapter = (ImageAdapter) gridView.getAdapter();
		imageAdapter.notifyDataSetChanged();
		GameConstants.getSettings().setDisabledCards(getDisabledCards());
		GameConstants.getSettings().save(this);
	}

	private void invokeFilterMethod(String totem, View v) {
		if (GameConstants.getSettings().isVibrationEnable()) {
			Vibrator vv = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			vv.vibrate(40);
		}
		GridView g = (GridView) findViewById(R.id.gallery);
		// The filtered list holds the same Card objects, so toggling a card in this view changes
		// the shared list that getDisabledCards reads.
		List<Card> filteredCards = new LinkedList<Card>();
		List<Card> allCards = (List<Card>) GameConstants.getConstant(Constant.CARDS);
		// With no card list stored, the grid keeps its current adapter.
		if (allCards != null) {
			for (int i = 0; i < allCards.size(); i++) {
				Card card = allCards.get(i);
				if (totem.equals(card.getTotem())) {
					filteredCards.add(card);
				}
			}
			ImageAdapter ia = new ImageAdapter(SelectCardsActivity.this, filteredCards);
			g.setAdapter(ia);
			// A fresh adapter does not know the current mode, so it is copied onto it.
			ia.setShowAICards(isAICardsSelect());
			ia.notifyDataSetChanged();
		}
	}

	/**
	 * Each disabled id is followed by a comma, e.g. ids 3 and 17 give "3,17,", and no disabled
	 * cards give "".
	 */
	private String getDisabledCards() {
		List<Card> cards = (List<Card>) GameConstants.getConstant(Constant.CARDS);
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < cards.size(); i++) {
			Card card = cards.get(i);
			if (!card.isCanBeUsed()) {
				sb.append(card.getId());
				sb.append(",");
			}
		}
		return sb.toString();
	}

	private boolean checkCardsCondition() {
		int disabledCount = 0;
		List<Card> cards = (List<Card>) GameConstants.getConstant(Constant.CARDS);
		for (int i = 0; i < cards.size(); i++) {
			Card card = cards.get(i);
			if (!card.isCanBeUsed()) {
				disabledCount++;
			}
		}
		boolean result = true;
		// Example: 45 cards with 6 disabled leaves 39, below 40, so the toast shows the message
		// with MIN_ALLOWED filled in by MessageFormat and false is returned.
		if (cards.size() - disabledCount < MIN_ALLOWED) {
			String message = MessageFormat.format(getResources().getText(R.string.select_cards_max).toString(), MIN_ALLOWED);
			ToastManager.getInstance().createToastAndShow(this, message, Toast.LENGTH_LONG);
			result = false;
		}

		return result;
	}

	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		super.onMenuOpened(featureId, menu);
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.cards_menu, menu);
		return true;
	}

	public boolean isAICardsSelect() {
		// A layout without the mode view means player mode.
		View view = findViewById(R.id.mode);
		return view != null && view.isSelected();
	}

	/**
	 * Changes select mode
	 * 
	 * @param view view description
	 */
	public void changeSelectMode(View view) {
		ImageButton button = (ImageButton) view;
		if (GameConstants.isLight()) {
			ToastManager.getInstance().createToastAndShow(SelectCardsActivity.this,
							getResources().getText(R.string.select_ai_cards_na), Toast.LENGTH_LONG);
		} else {
			// The icon and toast describe the new mode, so they are chosen from the state before
			// the toggle: selected means AI mode is being left.
			if (button.isSelected()) {
				button.setImageResource(R.drawable.offlamp64);
				ToastManager.getInstance().createToastAndShow(SelectCardsActivity.this,
								getResources().getText(R.string.select_player_cards), Toast.LENGTH_LONG);
			} else {
				button.setImageResource(R.drawable.onlamp64);
				ToastManager.getInstance().createToastAndShow(SelectCardsActivity.this,
								getResources().getText(R.string.select_ai_cards), Toast.LENGTH_LONG);
			}
			button.setSelected(!button.isSelected());
			GridView g = (GridView) findViewById(R.id.gallery);
			ImageAdapter imageAdapter = (ImageAdapter) g.getAdapter();
			// The current adapter, filtered or not, switches its display to the new mode.
			imageAdapter.setShowAICards(button.isSelected());
			imageAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The cast needs the stored card list to be a LinkedList; with no card list the menu
		// changes nothing but still reports the item as handled.
		LinkedList<Card> allCards = (LinkedList<Card>) GameConstants.getConstant(Constant.CARDS);
		if (allCards != null) {
			switch (item.getItemId()) {
			case R.id.clear_cards_usage: {
				// Reset in AI mode only empties the AI list; in player mode every card is
				// re-enabled except not-for-lite cards in light mode, and the stored player list
				// is cleared.
				if (isAICardsSelect()) {
					GameConstants.getSettings().setAIDisabledCards("");
				} else {
					for (int i = 0; i < allCards.size(); i++) {
						Card card = allCards.get(i);
						card.setCanBeUsed(true);
						if (GameConstants.isLight()) {
							if (card.isNotForLite()) {
								card.setCanBeUsed(false);
							}
						}
					}
					GameConstants.getSettings().setDisabledCards("");
				}
				GridView g = (GridView) findViewById(R.id.gallery);
				ImageAdapter imageAdapter = (ImageAdapter) g.getAdapter();
				imageAdapter.notifyDataSetChanged();
				GameConstants.getSettings().save(this);
				break;
			}

			case R.id.select_classic: {
				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < allCards.size(); i++) {
					Card card = allCards.get(i);
					// Every external card is switched off in either mode; in AI mode the AI list
					// is also replaced by exactly those external ids.
					if(card.isExternal()) {
						boolean disableCard = true;
						if (isAICardsSelect()) {
							if (sb.length() > 0) {
								sb.append(",");
							}
							sb.append(card.getId());
						}
						card.setCanBeUsed(!disableCard);
					}
				}
				if (isAICardsSelect()) {
					GameConstants.getSettings().setAIDisabledCards(sb.toString());
				}
				GridView g = (GridView) findViewById(R.id.gallery);
				ImageAdapter imageAdapter = (ImageAdapter) g.getAdapter();
				imageAdapter.notifyDataSetChanged();
				// The player list is rebuilt from the flags after the bulk change, without a
				// MIN_ALLOWED check.
				GameConstants.getSettings().setDisabledCards(getDisabledCards());
				GameConstants.getSettings().save(this);
				break;
			}
			}
		}
		return true;
	}

	public int getDisabledCount() {
		String disabled;
		if(isAICardsSelect()) {
			disabled = GameConstants.getSettings().getAIDisabledCards();
		} else {
			disabled = GameConstants.getSettings().getDisabledCards();
		}
		// Java's split drops trailing empty strings, so "3,17," counts 2; null or empty counts 0.
		return disabled != null && disabled.length()!=0 ? disabled.split(",").length : 0;
	}

	@Override
	public void onPause() {
		super.onPause();
		// The adapter cache is released on pause and again in onDestroy.
		clearCache();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		clearCache();
	}

	protected void clearCache() {
		GridView g = (GridView) findViewById(R.id.gallery);
		ImageAdapter imageAdapter = (ImageAdapter) g.getAdapter();
		// The null check covers a grid whose adapter is not set.
		if (imageAdapter != null) {
			imageAdapter.clearCache();
		}
	}

}
