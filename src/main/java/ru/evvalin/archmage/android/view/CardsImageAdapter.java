/*
 * Feeds card views to a grid and marks each card as hidden or shown according to a mode. The
 * constructor takes the card list from the application; if none is loaded, it first loads user
 * properties and cards. It then sorts the list by totem and then by id. getView sizes new views
 * from a "card.size.N" property and sets the hide flag. applyTotemFilter swaps the list for one
 * totem's cards or back to all cards, and applying the same totem twice toggles the filter off.
 * Callers set the mode and the paid-card map, and both are read on each getView.
 */
package ru.evvalin.archmage.android.view;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import ru.evvalin.archmage.android.app.ArchmageApplication;
import ru.evvalin.archmage.android.app.LoadingAsyncTask;
import ru.evvalin.archmage.model.Card;

public class CardsImageAdapter extends BaseAdapter {

	
	private Context context;
	private List<Card> cards;
	private ArchmageApplication application;
	/**
	 * Keys are card ids, and in any mode other than 0 and 1 a card whose id is present here is
	 * hidden. The values are never read.
	 */
	private HashMap<Integer, Integer> paidCards = new HashMap<Integer, Integer>();
	private String totemFilter = null;
	/**
	 * Modes 0 and 1 choose the selection set with that index. Any other value uses set 2 together
	 * with paidCards.
	 */
	private int mode = 0;

	public CardsImageAdapter(Context context) {
		this.context = context;
		application = ArchmageApplication.getArchmageApplication();
		// If loading throws, the list falls back to empty so the sort and the counts still work.
		// Otherwise the list is read from the application on the next line.
		if (application.getCards() == null) {
			try {
				application.loadUserProperties(context);
				new LoadingAsyncTask().loadCards(application, (Activity) context);
			} catch (Exception e) {
				Log.d(ArchmageApplication.APPLICATION_TAG, e.getMessage(), e);
				cards = new ArrayList<Card>();
			}
		}
		if (cards == null) cards = application.getCards().getCards();
		// Only the constructor sorts; lists set later by applyTotemFilter keep the order the
		// application returns.
		Collections.sort(cards, new CardTotemComparator());
		if (ArchmageApplication.isDebug()) Log.d(ArchmageApplication.APPLICATION_TAG, " sort cards for totem");
	}

	private List<Card> getAllCards() {
		return cards;
	}

	@Override
	public int getCount() {
		return getAllCards().size();
	}

	@Override
	public Object getItem(int i) {
		return getAllCards().get(i);
	}

	@Override
	public long getItemId(int i) {
		return getAllCards().get(i).getId();
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		Card card = (Card) getItem(i);
		try {
			if (view == null) {
				view = new CardView(context);
				// Resolution 0 maps to size set 1, resolution 3 to set 3, and every other value to
				// set 2.
				int resolutionForCardSelect = 2;
				if (3 == application.getGraphicsData().getResolution()) {
					resolutionForCardSelect = 3;
				}
				if (application.getGraphicsData().getResolution() == 0) {
					resolutionForCardSelect = 1;
				}
				// The property is read as "width,height": "120,160" gives a 120x160 view and a
				// column width of 125.
				String[] sizes = ArchmageApplication.getArchmageApplication().getProperty("card.size." + resolutionForCardSelect).split(",");
				AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(Integer.parseInt(sizes[0]), Integer.parseInt(sizes[1]));
				view.setLayoutParams(layoutParams);
				((GridView) viewGroup).setColumnWidth(Integer.parseInt(sizes[0]) + 5);
				// A new view takes the position as its id, while a reused view takes the card id.
				// In both cases the card and the hide flag are set below.
				view.setId(i);
				Log.d(ArchmageApplication.APPLICATION_TAG, "create view for " + card.getId());
			} else {
				if (view.getId() != card.getId()) {
					view.setId(card.getId());
				}
			}
		} catch (Throwable e) {
			// A failure while creating or sizing the view is logged, and binding continues with
			// the view as it is.
			Log.e(ArchmageApplication.APPLICATION_TAG, e.getMessage(), e);
		}
		((CardView)view).setCard(card);
		boolean hide = false;
		if (mode == 0 || mode == 1) {
			// In modes 0 and 1, a card is hidden when its id is not in that mode's selected set,
			// or when it is unavailable in the lite build.
			if (!application.getSelectedCards(mode).contains(new Integer(card.getId()))) {
				hide = true;
			}
			if (!card.isAvailable() && application.isLite()) {
				hide = true;
			}
		} else {
			// In other modes, a card is hidden when it is already in paidCards or is not in
			// selected set 2.
			if (paidCards.containsKey(card.getId()) || !application.getSelectedCards(2).contains(new Integer(card.getId()))) {
				hide = true;
			}
		};
		((CardView)view).setHide(hide);
		// invalidate makes the CardView redraw with the new card and hide flag.
		view.invalidate();
		return view;
	}

	public void applyTotemFilter(String totem) {
		// Applying the active totem again, ignoring case, clears the filter; any other totem
		// replaces it.
		if (totemFilter != null && totemFilter.equalsIgnoreCase(totem)) {
			totemFilter = null;
		} else {
			totemFilter = totem;
		}

		ArrayList<Card> resultList = new ArrayList<Card>();
		
		if (totemFilter != null) {
			cards = application.getCards().getCardsByTotem(totemFilter);
		} else {
			cards = application.getCards().getCards();
		}
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}
	
	public HashMap<Integer, Integer> getPaidCards() {
		return paidCards;
	}
	
	class CardTotemComparator implements Comparator {

		public int compare(Object o1, Object o2) {
        	Card c1 = (Card)o1;
        	Card c2 = (Card)o2;
			// Totem names compare without regard to case, and equal totems fall back to ascending
			// id, so ("Fire",3) sorts before ("fire",7).
			int result = c1.getTotem().compareToIgnoreCase(c2.getTotem());
			if (result == 0) {
				result = (new Integer(c1.getId())).compareTo(new Integer(c2.getId()));
			}
			return result;
		}
		
	}
	

}
