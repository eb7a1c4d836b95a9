/*
 * Supplies a GridView with network card images, reusing views and recycling each view's old bitmap
 * once it has been replaced, keyed by view id. Each call draws a new card bitmap and dims it when
 * the card id is listed in the "netcards" setting or appears as a key in cardsForBuy. clearCache
 * recycles every bitmap still tracked.
 */
package ru.evvalin.view;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

import ru.calvalin.logic.Card;
import ru.calvalin.util.GameConstants;
import ru.evvalin.util.Constant;
import ru.evvalin.util.paint.PaintFactory;

public class NetworkCardsViewAdapter extends BaseAdapter {
    /**
     * Last bitmap seen on each reused view, keyed by view id, and emptied only by clearCache.
     */
    private HashMap<Integer, Bitmap> forRecycle = new HashMap<Integer, Bitmap>();

    public NetworkCardsViewAdapter(Context context, List<Card> cards,HashMap<Integer,Integer> buyCards) {
        this.context = context;
        this.cards = cards;
        this.cardsForBuy = buyCards;
    }

    private List<Card> cards;

    private Context context;



    /**
     * Keys are card ids; any card present here is drawn dimmed, and the values are not read in
     * this file.
     */
    private HashMap<Integer,Integer> cardsForBuy;

    @Override
    public int getCount() {
        return cards == null ? 0 : cards.size();
    }

    @Override
    public Object getItem(int position) {
        return cards == null ? null : cards.get(position);
    }

    @Override
    public long getItemId(int position) {
        return cards == null ? 0 : cards.get(position).getInternal();
    }

    public List<Card> getCards() {
        return cards;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        Card card = cards.get(position);
        if (view == null || (((RecycleSafeImageView) view).getDrawable() == null)) {


        } else {
            // Records the bitmap now shown and recycles the one recorded earlier for this id if
            // the view has since received a new bitmap, e.g. A recorded, B set, A recycled on next
            // reuse.
            Drawable dr = (((RecycleSafeImageView) view).getDrawable());
            if (forRecycle.containsKey(view.getId())) {
                Bitmap bmp = forRecycle.get(view.getId());
                if (bmp != ((BitmapDrawable) dr).getBitmap()) //view shows a newer bitmap, release the old one
                {
                    bmp.recycle();
                    forRecycle.remove(view.getId());
                }
            }
            forRecycle.put(view.getId(), ((BitmapDrawable) dr).getBitmap());
        }


        if (view == null) {
            view = new RecycleSafeImageView(context);
            // Cell size and column width come from CARD_WIDTH and CARD_HEIGHT, set once per new
            // view.
            view.setLayoutParams(new GridView.LayoutParams((int) GameConstants.getConstant(Constant.CARD_WIDTH), (int) GameConstants.getConstant(Constant.CARD_HEIGHT)));
            ((RecycleSafeImageView) view).setScaleType(ImageView.ScaleType.FIT_XY);
            ((GridView) parent).setColumnWidth((int) GameConstants.getConstant(Constant.CARD_WIDTH));
        }


        try {

            Bitmap bp = PaintFactory.getPaintHelper().initCardBitmap(card, ((RecycleSafeImageView) view).getResources().getAssets(), false);
            boolean canUse = false;
            // A null property leaves every card allowed; empty entries are skipped, so with "4,9"
            // card 9 is dimmed and card 5 stays usable.
            String arrs = GameConstants.getSettings().getPropertyByName("netcards");
            canUse = true;
            if(arrs != null) {
                String[] notCanBeUsed = arrs.split(",");
                for (String s : notCanBeUsed) {
                    if (s.length() > 0)
                    if (card.getId() == Integer.parseInt(s)) {
                        canUse = false;
                        break;
                    }
                }
            }
            // Even a card allowed by the setting is dimmed while it is listed in cardsForBuy.
            canUse = canUse && (!cardsForBuy.containsKey(card.getId()));
            if (!canUse) {
                Canvas cc = new Canvas(bp);
                // Black at alpha 120 of 255 is painted directly onto the card bitmap.
                cc.drawARGB(120, 0, 0, 0);

            }

            (((RecycleSafeImageView) view)).setImageBitmap(bp);
        } catch (Exception e) {

        }
        return view;
    }

    /**
     * Opens and decodes the asset at the given path, returning null when opening fails; the stream
     * is closed in finally.
     */
    public static Bitmap loadBitmap(String card, AssetManager asset) {
        Bitmap bp = null;
        InputStream in = null;
        try {
            in = asset.open(card);
            bp = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
        return bp;
    }


    /**
     * getView reads this list on every call, so later calls use the new list.
     */
    public void setCards(List<Card> cards) {
        this.cards = cards;
    }

    public HashMap<Integer,Integer> getCardsForBuy() {
        return cardsForBuy;
    }

    public void clearCache() {
        // Uses a fresh iterator each pass, so removing a key never disturbs an iteration in
        // progress.
        while (forRecycle.size() > 0) {
            Integer key = forRecycle.keySet().iterator().next();
            Bitmap bmp = forRecycle.get(key);
            bmp.recycle();
            forRecycle.remove(key);
        }
    }
}
