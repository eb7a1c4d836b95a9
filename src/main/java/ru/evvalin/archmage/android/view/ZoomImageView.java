/*
 * Paints a zoomed card into one 800x480 bitmap and shows it as this view's image. setCard creates
 * both text paints, then draws in order: a scaled paper background, a title header, the totem
 * face, the totem card frame, the card picture, the title and description inside the frame, the
 * description again to the right, the cost, and the brick, magic and zoo values beside their
 * icons. Both description methods use the paints that setCard creates, so they need setCard to
 * have run first. If any asset fails to load, the exception is logged and the image is not
 * replaced.
 */
package ru.evvalin.archmage.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.InputStream;

import ru.evvalin.archmage.android.app.ArchmageApplication;
import ru.evvalin.archmage.android.view.paint.PaintHelper;
import ru.evvalin.archmage.model.Card;

public class ZoomImageView extends ImageView {

    /**
     * Paint for text inside the card frame, size 26. It is created in setCard and also used for
     * the cost digits.
     */
    private Paint cardDescText;


    public ZoomImageView(Context context) {
        super(context);
        init();
    }


    private void init() {
    }


    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    /**
     * Centers the lines vertically in the band from y 259 to 385 (126 px) and horizontally between
     * x 36 and 246. For example, 3 lines at size 26 take 78 px, so the first line's top is 259 +
     * 24 = 283, and the next lines follow at 309 and 335.
     */
    public void drawCardDescriptionInCard(Canvas c, String text[]) {

        cardDescText.setTypeface(PaintHelper.getCardTypeface());

        int startY = 259;
        int endY = 385;

        int height = endY - startY;

        // The cast applies to the float difference, then integer division halves it.
        int y1 = startY + (int) (height - text.length * cardDescText.getTextSize()) / 2;

        for (String s : text) {
            drawTextOnCenter(c, s, 36, y1, 246, (int) (y1 + cardDescText.getTextSize()), cardDescText);
            y1 += cardDescText.getTextSize();
        }
    }

    /**
     * Paint for the description drawn beside the card, size 40. setCard later raises it to 45 for
     * the resource numbers.
     */
    private Paint cardOutDescText;


    /**
     * The band here runs from y 80 to 390 (310 px) between x 250 and 630. For example, 2 lines at
     * size 40 give (310 - 80) / 2 = 115, so the first top is at 195. Each line is trimmed first,
     * so spaces around the ':' separators do not shift the centering.
     */
    public void drawCardDescriptionAboutCard(Canvas c, String text[]) {
        int startY = 80;
        int endY = 390;

        int height = endY - startY;

        int y1 = startY + (int) (height - text.length * cardOutDescText.getTextSize()) / 2;

        for (String s : text) {
            s = s.trim();
            drawTextOnCenter(c, s, 250, y1, 630, (int) (y1 + cardOutDescText.getTextSize()), cardOutDescText);
            y1 += cardOutDescText.getTextSize();
        }
    }


    /**
     * The x position is the rectangle's center minus half the measured width. For a rectangle from
     * 36 to 246 and text 100 px wide, x = 141 - 50 = 91. The baseline is the vertical center plus
     * half the text size, minus 2 px.
     */
    public static void drawTextOnCenter(Canvas canvas, final String text, final int x1, final int y1, final int x2,
            final int y2, final Paint paint) {
        Rect rec = new Rect(x1, y1, x2, y2);
        float wid = paint.measureText(text);
        canvas.drawText(text, rec.centerX() - wid / 2, rec.centerY() + paint.getTextSize() / 2 - 2, paint);
    }


    public ZoomImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }


    public void setCard(Card card) {
        try {
            cardDescText = new Paint();
            cardDescText.setTextSize(26);
            cardDescText.setAntiAlias(true);
            cardDescText.setDither(true);
            cardDescText.setFilterBitmap(true);
            cardDescText.setLinearText(true);

            cardOutDescText = new Paint();
            cardOutDescText.setTextSize(40);
            cardOutDescText.setAntiAlias(true);
            cardOutDescText.setDither(true);
            cardOutDescText.setFilterBitmap(true);
            cardOutDescText.setLinearText(true);
            cardOutDescText.setTypeface(PaintHelper.getCardTypeface());

            // The background image is stretched over the whole 800x480 bitmap.
            InputStream is = getResources().getAssets().open("images/old_paper.png");

            Bitmap b1 = BitmapFactory.decodeStream(is);
            is.close();

            Bitmap zoomBmp = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);

            Canvas c = new Canvas(zoomBmp);

            c.drawBitmap(b1, new Rect(0, 0, b1.getWidth(), b1.getHeight()), new Rect(0, 0, 800, 480), new Paint());
            // Recycled right after drawing, because its pixels are already copied into zoomBmp.
            b1.recycle();

            String cardName = card.getTitle();
            Rect r = new Rect(10, 20, 640, 60);
            Paint p1 = new Paint();
            p1.setTextSize(60);
            p1.setTypeface(PaintHelper.getCardTypeface());
            p1.setARGB(255, 40, 40, 40);
            // The header is centered across x 10 to 640. Its baseline is centerY 40 + 30 = 70.
            c.drawText(cardName, r.centerX() - p1.measureText(cardName) / 2, r.centerY() + p1.getTextSize() / 2, p1);

            is = getResources().getAssets().open("faces" + File.separator + card.getTotem() + "_face.png");
            Bitmap b = BitmapFactory.decodeStream(is);
            // A 58x58 region of the face image is scaled up to 140x140 in the top-right corner.
            c.drawBitmap(b, new Rect(0, 0, 58, 58), new Rect(650, 10, 790, 150), new Paint());
            b.recycle();
            is.close();

            cardName = card.getTotem() + ".png";
            is = getResources().getAssets().open("totem" + File.separator + cardName);
            b = BitmapFactory.decodeStream(is);
            // A 94x126 region of the totem frame is scaled to 224x300 at (30, 90). This frame
            // holds the picture, the in-card title and the description bands.
            c.drawBitmap(b, new Rect(0, 0, 94, 126), new Rect(30, 90, 30 + 224, 90 + 300), new Paint());
            b.recycle();
            is.close();

            is = getResources().getAssets().open(card.getImage());
            b = BitmapFactory.decodeStream(is);
            // The whole card picture is fitted into 210x125 at (37, 134), inside the frame.
            c.drawBitmap(b, new Rect(0, 0, b.getWidth(), b.getHeight()), new Rect(37, 134, 37 + 210, 134 + 125),
                    new Paint());
            b.recycle();
            is.close();

            cardName = card.getTitle();
            p1 = new Paint();
            p1.setTextSize(27);
            p1.setTypeface(PaintHelper.getCardTypeface());
            p1.setARGB(255, 40, 40, 40);
            Rect rec = new Rect(36, 97, 246, 127);
            // The title is drawn again inside the frame at size 27. Its baseline is 112 + 13.5 - 6
            // = 119.5, which is truncated to 119 by the int arithmetic.
            c.drawText(cardName, (int) (rec.centerX() - p1.measureText(cardName) / 2), rec.centerY() + p1.getTextSize()
                            / 2 - 6, p1);

            // The ':' character separates the description lines.
            String desc[] = card.getDescription().split(":");

            drawCardDescriptionInCard(c, desc);
            desc = card.getDescription().split(":");

            drawCardDescriptionAboutCard(c, desc);
            rec = new Rect(210, 340, 210 + 44, 340 + 45);

            // A single cost is centered in the box at x 210 to 254. With several costs, position 1
            // goes in that right box and position 0 in the left box at x 30 to 74.
            if (!card.isMultiCost()) {
                c.drawText("" + card.getTotalCost(),
                        rec.centerX() - cardDescText.measureText("" + card.getTotalCost()) / 2,
                        rec.centerY() + cardDescText.getTextSize() / 2, cardDescText);
            } else {
                rec = new Rect(210, 340, 210 + 44, 340 + 45);
                float wid = cardDescText.measureText("" + card.getCostAtPosition(1));
                c.drawText("" + card.getCostAtPosition(1), rec.centerX() - wid / 2, rec.centerY() + cardDescText.getTextSize()
                                / 2, cardDescText);
                rec = new Rect(30, 340, 30 + 44, 340 + 45);
                wid = cardDescText.measureText("" + card.getCostAtPosition(0));
                c.drawText("" + card.getCostAtPosition(0), rec.centerX() - wid / 2, rec.centerY() + cardDescText.getTextSize()
                                / 2, cardDescText);

            }

            // These three values are drawn as numbers to the right of their icons below.
            int brick = card.getBrick();
            int magic = card.getMagic();
            int zoo = card.getZoo();

            is = getResources().getAssets().open("faces" + File.separator + "quarry_face.png");
            b = BitmapFactory.decodeStream(is);
            c.drawBitmap(b, new Rect(0, 0, b.getWidth(), b.getHeight()), new Rect(650, 150, 720, 220), new Paint());
            b.recycle();
            // The size changes only after both description passes, so the numbers at 45 do not
            // affect the description layout.
            cardOutDescText.setTextSize(45);
            // The numbers start at x 726, left-aligned next to the icons. Their baselines are 200,
            // 280 and 360, each placed in its icon's 70-px-high row.
            c.drawText("" + brick, 726, 200, cardOutDescText);
            is.close();

            is = getResources().getAssets().open("faces" + File.separator + "magic_face.png");
            b = BitmapFactory.decodeStream(is);
            c.drawBitmap(b, new Rect(0, 0, b.getWidth(), b.getHeight()), new Rect(650, 230, 720, 300), new Paint());
            b.recycle();
            is.close();

            c.drawText("" + magic, 726, 280, cardOutDescText);

            is = getResources().getAssets().open("faces" + File.separator + "recruits_face.png");
            b = BitmapFactory.decodeStream(is);
            c.drawBitmap(b, new Rect(0, 0, b.getWidth(), b.getHeight()), new Rect(650, 310, 720, 380), new Paint());
            b.recycle();
            is.close();

            c.drawText("" + zoo, 726, 360, cardOutDescText);
            // This line is reached only if every asset opened and decoded.
            setImageBitmap(zoomBmp);
        } catch (Exception e) {
            Log.e(ArchmageApplication.APPLICATION_TAG, e.getMessage(), e);
        }
    }
}
