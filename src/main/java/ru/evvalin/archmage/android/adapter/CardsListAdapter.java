/*
 * Shows a grid of the player's cards with a price badge, built from the given CardInfo list minus
 * the collection's hidden ids and sorted by totem, then by id. Five short placeholder entries with
 * id -1000 head the sorted list. Each cell is a RelativeLayout that holds a CardView as child 0
 * and the inflated card_price layout as child 1, and getView relies on that order when it recycles
 * a cell. filter rebuilds the list from the unsorted original.
 */
package ru.evvalin.archmage.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import ru.evvalin.archmage.android.app.ArchmageClientApplication;
import ru.evvalin.archmage.android.util.ResourcesUtils;
import ru.evvalin.archmage.android.view.CardView;
import ru.evvalin.archmage.helper.CardsCollection;
import ru.evvalin.archmage.model.Card;
import ru.evvalin.archmage.model.CardInfo;
import ru.evvalin.lite.R;

public class CardsListAdapter extends BaseAdapter {
    private List<CardInfo> original;
    private LinkedList<CardInfo> cards;

    private Context context;

    public CardsListAdapter(Context context, ArchmageClientApplication application, List<CardInfo> cardInfos) {
        this.context = context;
        // A copy, so removing hidden cards and adding placeholders leave the caller's list
        // unchanged.
        cards = new LinkedList(cardInfos);

        List<CardInfo> toDelete = new ArrayList<>();
        for (CardInfo card : cards) {
            // Hidden ids come from the application's card collection; matches are gathered first
            // and removed after the loop, because removing from a LinkedList while iterating it
            // throws ConcurrentModificationException.
            if (application.getCards().getHidden().contains(card.getId())) {
                toDelete.add(card);
            }
        }

        cards.removeAll(toDelete);
        // original keeps every entry passed in, except hidden ones, in the caller's order.
        // filter rebuilds from it.
        original = new ArrayList<>(cards);

        // Sorting runs before the placeholders are added, so the comparator never looks up id
        // -1000.
        Collections.sort(cards, new CardTotemComparator(application.getCards()));

        // placeholder entries at the head of the list
        cards.addFirst(new CardInfo(-1000));
        cards.addFirst(new CardInfo(-1000));
        cards.addFirst(new CardInfo(-1000));
        cards.addFirst(new CardInfo(-1000));
        cards.addFirst(new CardInfo(-1000));
    }

    @Override
    public int getCount() {
        return cards.size();
    }

    @Override
    public CardInfo getItem(int position) {
        return cards.get(position);
    }

    @Override
    public long getItemId(int position) {
        return cards.get(position).getId();
    }

    /**
     * Rebuilds from original, keeping entries whose card totem occurs in text; the result keeps
     * the original order and has no placeholders.
     */
    public void filter(String text) {
        cards.clear();
        for (CardInfo c : original) {
            Card cardById = ArchmageClientApplication.getArchmageApplication().getCards().getCardById(c.getId());
            if (text.contains(cardById.getTotem())) {
                cards.add(c);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CardInfo cardInfo = getItem(position);

        if (convertView == null) {
            RelativeLayout base = new RelativeLayout(context);
            convertView = base;
            int w;
            int h;
            int columnWidth = ((GridView) parent).getColumnWidth();
            w = columnWidth;
            // A 100 px column gives a 133 px card cell, and a placeholder cell of 33 px.
            h = (int) (columnWidth * 1.339f);
            // placeholder entries get a quarter of the card height
            if (cardInfo.getId() < 0) {
                h = h / 4;
            }
            convertView.setLayoutParams(new AbsListView.LayoutParams(w, h));
            // convert in complex element. add card view and price
            CardView cardView = new CardView(context);
            cardView.setLayoutParams(new RelativeLayout.LayoutParams(w, h));
            RelativeLayout relativeLayout = (RelativeLayout) convertView;
            relativeLayout.addView(cardView);

            LayoutInflater vi = (LayoutInflater) parent.getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            // Inflating into the layout attaches card_price as child 1, the index getView later
            // reads as the price layout.
            vi.inflate(R.layout.card_price, relativeLayout);

        } else {
            int w;
            int h;
            int columnWidth = ((GridView) parent).getColumnWidth();
            w = columnWidth;
            h = (int) (columnWidth * 1.339f);
            // placeholder entries get a quarter of the card height
            if (cardInfo.getId() < 0) {
                h = h / 4;
            }
            // A recycled cell may switch between a placeholder and a card, so its size and its
            // card view's size are set again each time.
            convertView.setLayoutParams(new AbsListView.LayoutParams(w, h));
            RelativeLayout rlayout = (RelativeLayout) convertView;
            View cardView = rlayout.getChildAt(0);
            cardView.setLayoutParams(new RelativeLayout.LayoutParams(w, h));
        }

        RelativeLayout relativeLayout = (RelativeLayout) convertView;
        CardView cardView = (CardView) relativeLayout.getChildAt(0);
        cardView.setCardInfo(cardInfo);
        boolean showPrice = true;

        // The price is hidden for selected cards and for a missing, zero or negative cost;
        // INVISIBLE keeps the badge's space in the layout.
        if (cardInfo.getSelected() || cardInfo.getCost() == null || cardInfo.getCost() <= 0) {
            showPrice = false;
        }

        View priceLayout = relativeLayout.getChildAt(1);
        if (showPrice) {
            priceLayout.setVisibility(View.VISIBLE);
            AppCompatTextView coinsNum = (AppCompatTextView) convertView.findViewById(R.id.coinsNum);
            coinsNum.setText(cardInfo.getCost().toString());
            coinsNum.setTypeface(ArchmageClientApplication.getArchmageApplication().getTypeface("toxia"));
            AppCompatImageView coinsIcon = (AppCompatImageView) convertView.findViewById(R.id.coins);
            coinsIcon.setImageResource(ResourcesUtils.setCoinsIconResourceId(cardInfo.getCost()));
        } else {
            priceLayout.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    /**
     * Orders entries by the index of their card's totem in the fixed list, quarry first and death
     * last, and then by id; each card's totem has to be one of the eight listed names for the
     * lookup to yield an index.
     */
    class CardTotemComparator implements Comparator<CardInfo> {

        private HashMap<String, Integer> totemOrders = new HashMap<String, Integer>();
        private String order = "quarry,magic,recruits,fire,nature,soul,life,death";
        private CardsCollection cardsCollection;

        public CardTotemComparator(CardsCollection cardsCollection) {
            this.cardsCollection = cardsCollection;
            String[] split = order.split(",");
            for (int i = 0; i < split.length; i++) {
                totemOrders.put(split[i], new Integer(i));
            }

        }

        @Override
        public int compare(CardInfo lhs, CardInfo rhs) {
            Card el1 = cardsCollection.getCardById(lhs.getId());
            Integer integer = totemOrders.get(el1.getTotem());
            int comparator = integer.compareTo(totemOrders.get(cardsCollection.getCardById(rhs.getId()).getTotem()));
            if (comparator == 0) {
                // same totem: order by id
                return new Integer(lhs.getId()).compareTo(new Integer(rhs.getId()));
            } else {
                return comparator;
            }
        }
    }
}
