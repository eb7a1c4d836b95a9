/*
 * Supplies a GridView with card images, one RecycleSafeImageView per position, each showing a
 * freshly drawn card bitmap that is darkened when the card cannot be used. When a view comes back
 * for reuse, the bitmap it shows is recorded in forRecycle under the view's id. The previously
 * recorded bitmap for that id is recycled once the view has been given a different one. Usability
 * depends on showAICards: in AI mode the card id is checked against a comma-separated settings
 * list, otherwise the card's own flag decides.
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

public class ImageAdapter extends BaseAdapter {
    /**
     * Bitmap last seen on each view, keyed by the random id given in getView, with at most one
     * entry per id, until clearCache recycles them all.
     */
    private HashMap<Integer, Bitmap> forRecycle = new HashMap<Integer, Bitmap>();
    private Context context;

    public ImageAdapter(Context context, List<Card> cards) {
        this.context = context;
        this.cards = cards;
    }

    private List<Card> cards;

    @Override
    public int getCount() {
        // A null card list acts as an empty grid, and getItemId uses the card's internal value as
        // the row id.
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

    public void reset() {
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        Card card = cards.get(position);
        if (view == null || ((RecycleSafeImageView) view).getDrawable() == null) {


        } else {
            // Example: view 7 shows bitmap A, so this reuse records A; getView then sets B, and on
            // the next reuse A differs from B, so A is recycled and B is recorded.
            Drawable dr = ((RecycleSafeImageView) view).getDrawable();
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
            // This id is the view's key in forRecycle.
            view.setId((int) (Math.random() * Integer.MAX_VALUE));
            // Cell size and grid column width come from CARD_WIDTH and CARD_HEIGHT and are set
            // only when a view is first created.
            view.setLayoutParams(new GridView.LayoutParams((int) GameConstants.getConstant(Constant.CARD_WIDTH), (int) GameConstants.getConstant(Constant.CARD_HEIGHT)));
            ((ImageView) view).setScaleType(ImageView.ScaleType.FIT_XY);
            ((GridView) parent).setColumnWidth((int) GameConstants.getConstant(Constant.CARD_WIDTH));
        }


        try {

            // A new bitmap is drawn on every call, even for reused views, which is why the old one
            // is tracked above for recycling.
            Bitmap bp = PaintFactory.getPaintHelper().initCardBitmap(card, (view).getResources().getAssets(), false);
            boolean canUse = false;
            if (showAICards) {
                canUse = isCardEnabledForAI(card.getId());
            } else canUse = card.isCanBeUsed();
            if (!canUse) {
                // Paints black at alpha 120 of 255 directly onto the card bitmap, dimming a card
                // that cannot be used.
                Canvas cc = new Canvas(bp);
                cc.drawARGB(120, 0, 0, 0);

            }

            ((ImageView) view).setImageBitmap(bp);
        } catch (Exception e) {

        }
        return view;
    }


    /**
     * Opens the asset at the given path and decodes it; returns null if opening fails, and the
     * stream is closed in finally either way.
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

    private boolean isCardEnabledForAI(int id) {
        boolean result = true;
        // Matching is an exact string comparison without trimming: with the list "3,15", id 15
        // gives false and id 5 gives true.
        String[] items = GameConstants.getSettings().getAIDisabledCards().split(",");
        for (int i = 0; i < items.length; i++) {
            String item = items[i];
            if (item.equals(id + "")) {
                result = false;
                break;
            }
        }
        return result;
    }


    private boolean showAICards;

    public void setShowAICards(boolean showAICards) {
        this.showAICards = showAICards;
    }

    public void clearCache() {
        // Takes a fresh iterator on each pass, so removing the key never disturbs an iteration in
        // progress.
        while (forRecycle.size() > 0) {
            Integer key = forRecycle.keySet().iterator().next();
            Bitmap bmp = forRecycle.get(key);
            bmp.recycle();
            forRecycle.remove(key);
        }
    }
}
