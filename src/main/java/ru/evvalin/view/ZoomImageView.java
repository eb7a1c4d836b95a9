/*
 * Builds an enlarged view of a card as an 800 by 480 bitmap and shows it as this ImageView's
 * image. setCard creates both text paints and stretches an aged-paper asset over the whole bitmap.
 * It then draws the card name, face, totem frame, card picture, description text, cost and the
 * three resource costs at fixed pixel positions. The description helpers use those paints, so
 * setCard must create them before the helpers can be called. A failure while loading or drawing is
 * logged and leaves the previous image in place.
 */
package ru.evvalin.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import ru.calvalin.logic.Card;

public class ZoomImageView extends ImageView {
    /**
     * Paint for text inside the card frame: the description lines and the cost, at 26 pixels.
     */
    private Paint cardDescText;
    /**
     * Paint for the large text beside the card: 40 pixels for the description, then 45 for the
     * resource costs.
     */
    private Paint cardOutDescText;

    public ZoomImageView(Context context) {
        super(context);
        init();
    }

    private void init() {

    }

    /**
     * Opens an asset by path and decodes it, closing the stream even when decoding throws.
     */
    private Bitmap decodeAsset(String path) throws IOException {
        InputStream in = getResources().getAssets().open(path);
        try {
            return BitmapFactory.decodeStream(in);
        } finally {
            in.close();
        }
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Centers the lines vertically in the band from y 259 to 385 and horizontally between x 36 and
     * 246. Example: 3 lines at 26 pixels fill 78 of the 126-pixel band, so the first line starts
     * at 259 + 24 = 283 and each later line is 26 lower.
     */
    public void drawCardDescriptionInCard(Canvas canvas, String[] data) {
        // cardDescText gets its typeface here, not in setCard, so the cost text drawn afterwards
        // also uses this font.
        cardDescText.setTypeface(Typeface.createFromAsset(getResources().getAssets(), "ARIALNBI.TTF"));

        int startY = 259;
        int endY = 385;
        int height = endY - startY;
        int y1 = startY + (int) ((height - data.length * cardDescText.getTextSize()) / 2);
        for (String s : data) {
            drawTextOnCenter(canvas, s, 36, y1, 246, (int) (y1 + cardDescText.getTextSize()), cardDescText);
            y1 = (int) (y1 + cardDescText.getTextSize());
        }

    }

    /**
     * Centers the same way in the band from 80 to 390, between x 250 and 630, with trimmed lines;
     * 4 lines at 40 pixels start at 80 + (310 - 160) / 2 = 155.
     */
    public void drawCardDescriptionAboutCard(Canvas canvas, String[] data) {
        int startY = 80;
        int endY = 390;
        int height = endY - startY;
        int y1 = startY + (int) ((height - data.length * cardOutDescText.getTextSize()) / 2);
        for (String s : data) {
            drawTextOnCenter(canvas, s.trim(), 250, y1, 630, (int) (y1 + cardOutDescText.getTextSize()), cardOutDescText);
            y1 = (int) (y1 + cardOutDescText.getTextSize());
        }
    }

    /**
     * Centers the measured width on the rectangle and puts the baseline half the text size below
     * the center, less 2 pixels. For a box from 0,0 to 100,100, text 40 pixels wide at size 20
     * starts at x 30 with its baseline at 58.
     */
    public static void drawTextOnCenter(Canvas canvas, String text, int x1, int y1, int x2, int y2, Paint paint) {
        Rect rec = new Rect(x1, y1, x2, y2);
        float width = paint.measureText(text);

        canvas.drawText(text, rec.centerX() - width / 2, rec.centerY() + paint.getTextSize() / 2 - 2, paint);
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
            cardOutDescText.setTypeface(Typeface.createFromAsset(getResources().getAssets(), "ARIALNBI.TTF"));

            InputStream is = getResources().getAssets().open("old_paper.png");

            Bitmap img;
            try {
                img = BitmapFactory.decodeStream(is);
            } finally {
                is.close();
            }
            // All coordinates below assume this fixed 800 by 480 canvas, whatever the size of the
            // view.
            Bitmap zoomBmp = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(zoomBmp);
            canvas.drawBitmap(img, new Rect(0, 0, img.getWidth(), img.getHeight()), new Rect(0, 0, 800, 480), new Paint());
            // The decoded source is recycled once it is copied into zoomBmp; each later asset is
            // handled the same way.
            img.recycle();

            final String cardName = card.getName();

            final Rect cardnameRect = new Rect(10, 20, 640, 60);
            final Paint cardNamePaint = new Paint();
            cardNamePaint.setTextSize(60);
            cardNamePaint.setTypeface(Typeface.createFromAsset(getResources().getAssets(), "ARIALNBI.TTF"));
            cardNamePaint.setARGB(255, 40, 40, 40);
            // Title at 60 pixels, centered across x 10 to 640, with its baseline at the rectangle
            // center plus half the text size.
            canvas.drawText(cardName, cardnameRect.centerX() - cardNamePaint.measureText(cardName) / 2, cardnameRect.centerY() + cardNamePaint.getTextSize() / 2, cardNamePaint);

            // ставим лицо
            Bitmap img2 = decodeAsset("faces" + File.separator + card.getTotem() + "_face.png");
            // Only the top-left 58 by 58 pixels of the face asset are scaled into the 140 by 140
            // box.
            canvas.drawBitmap(img2, new Rect(0, 0, 58, 58), new Rect(650, 10, 790, 150), new Paint());
            img2.recycle();

            // тотем
            String totem = "totem" + card.getTotem() + ".png";
            img2 = decodeAsset("totem" + File.separator + totem);
            // The 94 by 126 source area of the totem is stretched into a 224 by 300 frame on the
            // left; the picture, name and text are drawn over it afterwards.
            canvas.drawBitmap(img2, new Rect(0, 0, 94, 126), new Rect(30, 90, 254, 390), new Paint());
            img2.recycle();
            // ставим рисунок
            img2 = decodeAsset(card.getImgName());
            canvas.drawBitmap(img2, new Rect(0, 0, img2.getWidth(), img2.getHeight()), new Rect(37, 134, 247, 259), new Paint());
            img2.recycle();

            // ставим название
            cardNamePaint.setTextSize(27);
            // The title paint is reused at 27 pixels for the name inside the frame, 6 pixels above
            // the plain centering formula.
            cardNamePaint.setTypeface(Typeface.createFromAsset(getResources().getAssets(), "ARIALNBI.TTF"));
            cardNamePaint.setARGB(255, 40, 40, 40);
            Rect nameRect = new Rect(36, 97, 246, 127);
            canvas.drawText(cardName, (int) (nameRect.centerX() - cardNamePaint.measureText(cardName) / 2), nameRect.centerY() + cardNamePaint.getTextSize() / 2 - 6, cardNamePaint);

            // The same description lines are drawn twice: small inside the card and large beside
            // it.
            drawCardDescriptionInCard(canvas, card.getDescriptionStrings());
            drawCardDescriptionAboutCard(canvas, card.getDescriptionStrings());

            Rect rec = new Rect(210, 340, 254, 385);
            // A single-resource card shows one cost in the lower right corner of the frame. A
            // two-resource card shows getCost(1) there and getCost(0) in the lower left corner.
            if (!card.isTwoResources()) {
                canvas.drawText("" + card.getCost(), rec.centerX() - cardDescText.measureText("" + card.getCost()) / 2, rec.centerY() + (cardDescText.getTextSize() / 2), cardDescText);
            } else {
                Rect rec1 = new Rect(210, 340, 254, 385);
                float textWidth = cardDescText.measureText("" + card.getCost(1));
                canvas.drawText("" + card.getCost(1), rec1.centerX() - textWidth / 2, rec1.centerY() + (cardDescText.getTextSize() / 2), cardDescText);

                Rect rec2 = new Rect(30, 340, 74, 385);
                textWidth = cardDescText.measureText("" + card.getCost(0));
                canvas.drawText("" + card.getCost(0), rec2.centerX() - textWidth / 2, rec2.centerY() + (cardDescText.getTextSize() / 2), cardDescText);
            }

            int quarryCost = card.getBrickCost();
            int magicCost = card.getMagicCost();
            int zooCost = card.getZooCost();

            // ставим каменоломню
            img2 = decodeAsset("resources" + File.separator + "quarry.png");
            canvas.drawBitmap(img2, new Rect(0, 0, img2.getWidth(), img2.getHeight()), new Rect(650, 150, 720, 220), new Paint());
            img2.recycle();
            // Raised to 45 after the description is drawn; each call to setCard builds a new paint
            // at 40, so the next description is not affected.
            cardOutDescText.setTextSize(45);
            // Each resource icon is 70 pixels square in the right column, at y 150, 230 and 310.
            // Its number is drawn at x 726 with the baseline 50 pixels below the top of the icon.
            canvas.drawText(new StringBuffer().append("").append(quarryCost).toString(), 726, 200, cardOutDescText);

            // ставим магию
            img2 = decodeAsset("resources" + File.separator + "magic.png");
            canvas.drawBitmap(img2, new Rect(0, 0, img2.getWidth(), img2.getHeight()), new Rect(650, 230, 720, 300), new Paint());
            img2.recycle();
            canvas.drawText(new StringBuffer().append("").append(magicCost).toString(), 726, 280, cardOutDescText);

            // ставим рекрутов
            img2 = decodeAsset("resources" + File.separator + "recruits.png");
            canvas.drawBitmap(img2, new Rect(0, 0, img2.getWidth(), img2.getHeight()), new Rect(650, 310, 720, 380), new Paint());
            img2.recycle();
            canvas.drawText(new StringBuffer().append("").append(zooCost).toString(), 726, 360, cardOutDescText);

            // Shown only after every layer is drawn; an exception earlier skips this line and
            // leaves the old image.
            setImageBitmap(zoomBmp);

        } catch (Exception e) {
            Log.e("Archmage", e.getMessage(), e);
        }
    }
}
