/*
 * Shows the application's whole card collection in a grid, sorted by a CardComparator built from a
 * fixed totem order, and lets the list be narrowed to the totems named in a filter string. Each
 * cell is a CardView sized from the grid's column width, with a CardInfo that carries the card's
 * id, its coin cost and whether the id is among the selected ones. setSelected must be called
 * before the grid draws, since getView reads that list for every cell.
 */
package ru.evvalin.archmage.android.adapter;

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
import java.util.HashMap;
import java.util.List;

import ru.evvalin.archmage.android.app.ArchmageApplication;
import ru.evvalin.archmage.android.app.ArchmageClientApplication;
import ru.evvalin.archmage.android.util.CardComparator;
import ru.evvalin.archmage.android.view.CardView;
import ru.evvalin.archmage.model.Card;
import ru.evvalin.archmage.model.CardInfo;

public class CardsImageAdapter extends BaseAdapter {

    /**
     * Static and shared by all instances; each constructor refills it with the same totem-to-index
     * pairs, quarry 0 through death 7.
     */
    private static HashMap<String, Integer> totemOrders = new HashMap<String, Integer>();
    private List<Card> cards;
    private String order = "quarry,magic,recruits,fire,nature,soul,life,death";
    private Context context;
    private ArchmageClientApplication application;
    private List<Integer> selected;

    public CardsImageAdapter(Context context) {
        super();
        this.context = context;
        application = ArchmageApplication.getArchmageApplication();
        // Without an application the activity is finished and cards stays null.
        if (application == null) {
            ((Activity) this.context).finish();
        } else {
            // A copy, so sorting and filtering never change the collection itself.
            cards = new ArrayList(application.getCards().getCards());
            String[] split = order.split(",");
            for (int i = 0; i < split.length; i++) {
                totemOrders.put(split[i], new Integer(i));
            }
            Collections.sort(cards, new CardComparator(totemOrders));
        }
    }


    /**
     * Keeps cards whose totem occurs as a substring of text, so "fire,life" keeps fire and life
     * cards; the result follows the collection's order rather than the sorted order.
     */
    public void filter(String text) {
        List<Card> allCards = application.getCards().getCards();
        cards.clear();
        for (Card c : allCards) {
            if (text.contains(c.getTotem())) {
                cards.add(c);
            }
        }
        notifyDataSetChanged();
    }

    private List<Card> getAllCards() {
        return cards;
    }

    @Override
    public int getCount() {
        return getAllCards().size();
    }

    @Override
    public Object getItem(int position) {
        return getAllCards().get(position);
    }

    @Override
    public long getItemId(int position) {
        return getAllCards().get(position).getId();
    }

    // create a new CardView for each item referenced by the Adapter
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CardView cardView = null;
        Card card = (Card) getItem(position);
        try {
            if (convertView == null) {
                cardView = new CardView(context);
                // A new view's id is its position; recycled views get the card id instead.
                cardView.setId(position);
                int w;
                int h;
                int columnWidth = ((GridView) parent).getColumnWidth();
                w = columnWidth;
                // Cells keep a 1 to 1.339 ratio: a 100 px column gives a 133 px height after
                // truncation.
                h = (int) (columnWidth * 1.339f);
                cardView.setLayoutParams(new AbsListView.LayoutParams(w, h));
            } else {
                cardView = (CardView) convertView;
                if (cardView.getId() != card.getId()) cardView.setId(card.getId());
            }
        } catch (Throwable ex) {
            Log.e(ArchmageApplication.APPLICATION_TAG, ex.getMessage(), ex);
        }
        int cardId = card.getId();
        Integer receiveInt = new Integer(cardId);
        // The CardInfo is built only when the view has none, so a recycled view keeps the info it
        // was first given.
        if (cardView.getCardInfo() == null) {
            int coinsCost = ArchmageApplication.getArchmageApplication().getCards().getCardById(receiveInt).getCoinsCost();
            CardInfo cardInfo = new CardInfo();
            cardInfo.setId(receiveInt);
            cardInfo.setSelected(selected.contains(receiveInt));
            cardInfo.setCost(coinsCost);
            cardView.setCardInfo(cardInfo);
        }
        // The second argument is true for cards that are not in the selected list.
        cardView.setCard(card, !selected.contains(receiveInt));
        return cardView;
    }

    public void setSelected(List<Integer> selected) {
        this.selected = selected;
    }
}
