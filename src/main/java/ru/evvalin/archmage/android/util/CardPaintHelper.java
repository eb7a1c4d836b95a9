/*
 * Paints one card onto a canvas with Android graphics: its size is the space right of and below
 * (x, y), and text sizes and margins are fractions of that width. The shade, strike and frame for
 * discarded, unaffordable or highlighted cards are drawn after the content so they cover it. Face
 * colour and cost label both come from the brick, magic and zoo costs.
 */
package ru.evvalin.archmage.android.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import ru.evvalin.archmage.model.Card;

/**
 * Draws a card on the canvas at (x, y), filling the canvas: a face coloured by the resource it
 * costs, the title, the costs, the picture when the card carries one and the description.
 */
public final class CardPaintHelper {

    private static final int BRICK_COLOR = Color.rgb(170, 60, 40);
    private static final int MAGIC_COLOR = Color.rgb(50, 80, 170);
    private static final int ZOO_COLOR = Color.rgb(50, 130, 60);
    private static final int SHADE_COLOR = Color.argb(150, 40, 40, 40);

    private CardPaintHelper() {
    }

    /**
     * @param discarded  the card is shown as discarded (shaded, struck through)
     * @param canBeUsed  false shades the card: the player can't afford it
     * @param highlight  draws a light frame round the card
     * @param rotation   degrees the card is turned about its centre
     */
    public static void drawCard(Canvas canvas, int x, int y, int resolution, Card card, boolean discarded,
                                boolean canBeUsed, boolean highlight, Resources resources, int rotation) {
        // The card spans from (x, y) to the canvas's bottom right corner; e.g. a 300x420 canvas
        // with x = y = 0 gives a 300x420 card.
        int width = canvas.getWidth() - x;
        int height = canvas.getHeight() - y;
        // Pairs with the restore at the end, undoing the rotation for later drawing on this
        // canvas.
        canvas.save();
        canvas.rotate(rotation, x + width / 2f, y + height / 2f);
        // Clears the whole canvas, so the corners outside the rounded face stay black.
        canvas.drawColor(Color.BLACK);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        RectF face = new RectF(x, y, x + width, y + height);
        paint.setColor(faceColor(card));
        // The corner radius is a twelfth of the width, 25 for a 300-wide card; shade and frame
        // reuse face and radius so they line up.
        canvas.drawRoundRect(face, width / 12f, width / 12f, paint);

        TextPaint text = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        text.setColor(Color.WHITE);
        text.setTextSize(width / 9f);
        text.setFakeBoldText(true);
        // Line height is 1.2 text sizes: 300 / 9 ≈ 33.3, so about 40 pixels.
        float line = text.getTextSize() * 1.2f;
        // The title is cut with an ellipsis to the width less a twentieth margin on each side.
        canvas.drawText(ellipsize(card.getTitle(), text, width - width / 10f), x + width / 20f, y + line, text);
        text.setTextAlign(Paint.Align.RIGHT);
        // The costs are right-aligned a twentieth from the right edge, a third of a line above the
        // bottom.
        canvas.drawText(costText(card), x + width - width / 20f, y + height - line / 3, text);
        text.setTextAlign(Paint.Align.LEFT);

        float top = y + line * 1.4f;
        if (card.getImg() != null) {
            // decodeByteArray gives null for bytes it can't decode; the picture is then skipped
            // and the description starts just under the title.
            Bitmap image = BitmapFactory.decodeByteArray(card.getImg(), 0, card.getImg().length);
            if (image != null) {
                // The picture is stretched into a box a tenth in from each side and 35% of the
                // card's height tall.
                Rect place = new Rect(x + width / 10, (int) top, x + width - width / 10, (int) (top + height * 0.35f));
                canvas.drawBitmap(image, null, place, paint);
                top = place.bottom + line / 3;
            }
        }
        if (card.getDescription() != null) {
            text.setFakeBoldText(false);
            text.setTextSize(width / 12f);
            // The description is wrapped to the width less both margins and centred;
            // StaticLayout.Builder needs API level 23 or higher.
            StaticLayout description = StaticLayout.Builder.obtain(card.getDescription(), 0,
                    card.getDescription().length(), text, width - width / 10).setAlignment(Layout.Alignment.ALIGN_CENTER).build();
            // The inner save and restore keep this translation from moving the overlays drawn
            // after it.
            canvas.save();
            canvas.translate(x + width / 20f, top);
            description.draw(canvas);
            canvas.restore();
        }

        // Discarded and unaffordable cards get the same half-transparent grey over the face.
        if (discarded || !canBeUsed) {
            paint.setColor(SHADE_COLOR);
            canvas.drawRoundRect(face, width / 12f, width / 12f, paint);
        }
        if (discarded) {
            paint.setColor(Color.WHITE);
            paint.setStrokeWidth(width / 30f);
            // The strike runs from the bottom left to the top right corner.
            canvas.drawLine(x, y + height, x + width, y, paint);
        }
        if (highlight) {
            // The paint turns to stroke only here, after the filled shapes, so just the frame is
            // outlined.
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(width / 25f);
            paint.setColor(Color.YELLOW);
            canvas.drawRoundRect(face, width / 12f, width / 12f, paint);
        }
        canvas.restore();
    }

    private static int faceColor(Card card) {
        // Magic wins ties and must be positive: brick 3, magic 3 gives the magic colour, while all
        // costs 0 fall through to brick.
        if (card.getMagic() >= card.getBrick() && card.getMagic() >= card.getZoo() && card.getMagic() > 0) {
            return MAGIC_COLOR;
        }
        // Zoo beats brick only when strictly greater; zoo 2, brick 2 gives the brick colour.
        return card.getZoo() > card.getBrick() ? ZOO_COLOR : BRICK_COLOR;
    }

    private static String costText(Card card) {
        StringBuilder cost = new StringBuilder();
        if (card.getBrick() > 0) cost.append(card.getBrick()).append('B').append(' ');
        if (card.getMagic() > 0) cost.append(card.getMagic()).append('M').append(' ');
        if (card.getZoo() > 0) cost.append(card.getZoo()).append('R').append(' ');
        // A card with no costs shows "0"; otherwise the trailing space is trimmed, e.g. brick 3
        // and magic 2 give "3B 2M".
        return cost.length() == 0 ? "0" : cost.toString().trim();
    }

    private static String ellipsize(String title, TextPaint paint, float width) {
        // A null title is drawn as an empty string.
        return title == null ? "" : android.text.TextUtils.ellipsize(title, paint, width, android.text.TextUtils.TruncateAt.END).toString();
    }
}
