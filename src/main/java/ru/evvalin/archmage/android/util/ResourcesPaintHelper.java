/*
 * Draws three resource rows, each as a pair of colored boxes holding an image, a label and two
 * numbers. The device owner's values go in the box on the left canvas edge and the opponent's in
 * the box on the right edge. init sets the text paints and font for a resolution index 0..3.
 * getResourcesDimention fixes the box and image sizes for that index and caches them.
 * drawResources reads backH, imgW and offsetImg from those shared static fields, so
 * getResourcesDimention must run before the first draw.
 */
package ru.evvalin.archmage.android.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;

import java.util.Locale;

import ru.evvalin.archmage.android.app.ArchmageApplication;
import ru.evvalin.archmage.android.view.paint.PaintHelper;
import ru.evvalin.archmage.model.Game;
import ru.evvalin.archmage.model.Player;
import ru.evvalin.lite.R;

public class ResourcesPaintHelper extends AbstractPaintHelper {
    private static final String BRICKS_IMAGE = "images/res_bricks.jpg";
    private static final String MAGIC_IMAGE = "images/res_magic.jpg";
    private static final String ZOO_IMAGE = "images/res_zoo.jpg";

    /**
     * Colors come from application properties, with the given hex strings as fallbacks. They are
     * read once when the class loads, and Color.parseColor throws on a malformed value, which
     * fails class initialization.
     */
    private static final int color_brick   = Color.parseColor(ArchmageApplication.getArchmageApplication().getProperty("color.resource.brick", "#d05e53"));
    private static final int color_magic   = Color.parseColor(ArchmageApplication.getArchmageApplication().getProperty("color.resource.magic", "#7aa7c6"));
    private static final int color_zoo     = Color.parseColor(ArchmageApplication.getArchmageApplication().getProperty("color.resource.recruits", "#7aa377"));
    private static final int color_pt      = Color.parseColor(ArchmageApplication.getArchmageApplication().getProperty("color.resource.pt", "#f1bf28"));
    private static final int COLOR_RESOURCE = Color.parseColor(ArchmageApplication.getArchmageApplication().getProperty("color.resource.count", "#FFFFFF"));
	/**
	 * Height reserved for the card strip at the bottom of the canvas, read once at class load.
	 */
	private static final int CARD_HEIGHT =   ArchmageApplication.getArchmageApplication().getGraphicsData().getCardsHeight();


    /**
     * Fills both the boxes and the bitmaps. Its color is changed for each row, so it keeps the
     * color of the last row drawn.
     */
    private static final Paint paint = new Paint();
    private static final Paint resourceCount = new Paint();
    /**
     * Paint for the smaller centered number drawn above each count; its size, color and alignment
     * are set in init.
     */
    private static final Paint resourcePTCount = new Paint();

    /**
     * Top of the first row, recomputed on every drawResources call and exposed through
     * getOffsetTop.
     */
    private static int offsetTop;

    private static int canvasWidth = 0;
    private static int canvasHeight = 0;

    /**
     * imgW and imgH are the scaled image size; backW and backH are the box size; offsetImg is the
     * image inset. All are set only by getResourcesDimention.
     */
    private static int imgW;
    private static int imgH;
    private static int backW;

    private static int backH;

    private static int offsetImg;

    static  {
        paint.setFilterBitmap(true);
		resourceCount.setColor(COLOR_RESOURCE);
    }

    /**
     * Cached result of getResourcesDimention, {backW, backH}; null means it is computed on the
     * next call.
     */
    private static int[] resourceDimention = null;

	/**
	 * Lets the next getResourcesDimention call recompute for a different index. The layout fields
	 * keep their old values until then.
	 */
	public static void resetResourcesDimention() {
		resourceDimention = null;
	}

    /**
     * Returns {backW, backH} and sets imgW, imgH and offsetImg as side effects. Once cached, later
     * calls return the same array whatever index they pass. An index outside 0..3 leaves the cache
     * null and returns null. Example: res 1 gives a box 70+2*2=74 wide and 47+16=63 high.
     */
    public static int[] getResourcesDimention(int res) {
        // dimensions are computed once and cached until reset
        if ( resourceDimention != null ) {
            return resourceDimention;
        }

        switch (res) {
            case 0: {
                offsetImg = 1;
                imgW = 40;
                imgH = 27;

                // Index 0 adds the inset once rather than twice, giving 41 by 36. The extra height
                // below the image holds the count text.
                backW = imgW + offsetImg;
                backH = imgH + 9;
                resourceDimention = new int[]{ backW, backH };
                break;
            }
            case 1: {
                offsetImg = 2;
                imgW = 70;
                imgH = 47;
                backW = imgW + offsetImg * 2;
                backH = imgH + 16;
                resourceDimention = new int[]{ backW, backH };
                break;
            }
            case 2: {
                offsetImg = 2;
                imgW = 88;
                imgH = 67;
                backH = imgH + 20;
                backW = imgW + offsetImg * 2;
                resourceDimention = new int[]{ backW, backH };
                break;
            }
            case 3: {
                offsetImg = 3;
                imgW = 127;
                imgH = 97;
                backH = imgH + 30;
                backW = imgW + offsetImg * 2;
                resourceDimention = new int[]{ backW, backH };
                break;
            }
        }

        return resourceDimention;
    }

    /**
     * Synchronized with drawResourceLevel because both mutate shared static paints and layout
     * fields.
     */
    public static synchronized void drawResources(final Canvas canvas, int res, final Game game, final Resources resources) {
        canvasWidth = canvas.getWidth();
        canvasHeight = canvas.getHeight();

        // Centers the three-row stack in the height above the card strip. If the free space is
        // less than one box height, the rows start at the top instead. Example: height 480, cards
        // 120, backH 63 gives 480-120-189=171, halved to 85.
        offsetTop = canvas.getHeight() - CARD_HEIGHT - backH * 3;
        if ( offsetTop < backH ) {
            offsetTop = 0;
        } else {
            offsetTop /= 2;
        }

        final Player owner = game.getDeviceOwner();
        final Player enemy = game.getOppositePlayer(owner.getId());

        // Rows 0, 1 and 2 stack downward, one box height apart.
        drawResourceLevel(canvas, res, BRICKS_IMAGE, owner.getBrick(), owner.getBrickPT(), enemy.getBrick(), enemy.getBrickPT(), 0, resources);
        drawResourceLevel(canvas, res, MAGIC_IMAGE, owner.getMagic(), owner.getMagicPT(), enemy.getMagic(), enemy.getMagicPT(), 1, resources);
        drawResourceLevel(canvas, res, ZOO_IMAGE,   owner.getZoo(),   owner.getZooPT(),   enemy.getZoo(),   enemy.getZooPT(),   2, resources);
    }

    private static synchronized void drawResourceLevel(Canvas canvas,
                                                       int res,
                                                       String type,
                                                       int count,
                                                       int countPT,
                                                       int count2,
                                                       int countPT2,
                                                       int lvl, Resources resources) {
        String text;
        Rect rectBrush = new Rect(0, 0, backW, backH);

        // Row lvl starts lvl box heights below offsetTop. Example: backH 63, lvl 2 and offsetTop
        // 85 give a top of 211.
        rectBrush.offset(0, rectBrush.bottom * lvl + offsetTop);
        // Any lvl other than 1 or 2 gets the brick color and label.
        switch (lvl) {
            case 1: {
               paint.setColor(color_magic);
               text = resources.getText(R.string.res_magic).toString();
               break;
            }
            case 2: {
               paint.setColor(color_zoo);
               text = resources.getText(R.string.res_zoo).toString();
               break;
            }
            default: {
                paint.setColor(color_brick);
                text = resources.getText(R.string.res_bricks).toString();
                break;
            }
        }
        canvas.drawRect(rectBrush, paint);
        // Moves the same rectangle so its right edge meets the canvas width. From here on
        // rectBrush describes the right-hand box, and every text position below relies on that.
        rectBrush.offset(canvasWidth - rectBrush.right, 0);
        canvas.drawRect(rectBrush, paint);

        Rect dst = new Rect(0, 0, imgW, imgH);
        try {
            // A failure to load or draw is logged and skips only the images; the boxes and text
            // are still drawn.
            final Bitmap bmp = PaintHelper.getBitmap(type, resources.getAssets(), false);
            final Rect src = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());

            // Each image sits offsetImg in from its box's top-left corner; the left and right
            // boxes share the same top.
            dst.offset(offsetImg,  offsetImg + rectBrush.top);
            canvas.drawBitmap(bmp, src, dst, paint);

            // Puts the second copy's right edge offsetImg from the canvas edge, matching the left
            // inset.
            dst.offset(canvasWidth - dst.right - offsetImg, 0);
            canvas.drawBitmap(bmp, src, dst, paint);

            bmp.recycle();
        } catch (Exception e) {
            Log.e(ArchmageApplication.APPLICATION_TAG, e.getMessage(), e);
        }

        resourceCount.setTextAlign(Paint.Align.RIGHT);
        // These defaults apply to index 0, and indexes 1 to 3 override them. countBottom starts at
        // offsetImg and grows with the index. Example: res 2 gives countBottom 2+2=4, so the count
        // baseline sits 4 px above the box bottom.
        int countLeft = 4;
        int countPTLeft = 10;
        int countPTBottom = 17;
        int countBottom = offsetImg;
        switch (res) {
            case 1:
                countLeft = 6;
                countPTLeft = 16;
                countPTBottom = 24;
                countBottom ++;
                break;
            case 2:
                countLeft = 7;
                countPTLeft = 20;
                countPTBottom = 30;
                countBottom = countBottom + 2;
                break;
            case 3:
                countLeft = 10;
                countPTLeft = 30;
                countPTBottom = 40;
                countBottom = countBottom + 4;
                break;
        }

        // Index 0 draws no label. Otherwise a property keyed by locale language and index can
        // override the label size only. The saved size is restored afterwards, so the counts keep
        // the size set in init.
        if ( res != 0 ) {
            float size = resourceCount.getTextSize();
            String textSize = application.getProperty("text." + Locale.getDefault().getLanguage().toLowerCase() + "." + res + ".resourcestext.size");
            if ( textSize != null ) {
                resourceCount.setTextSize(Float.parseFloat(textSize));
            }
            // Right-aligned labels end just left of the image's right edge in the left box, and 2
            // px inside the right box's right edge.
            canvas.drawText(text, imgW - offsetImg, rectBrush.bottom - countBottom, resourceCount);
            canvas.drawText(text, rectBrush.right - 2, rectBrush.bottom - countBottom, resourceCount);
            resourceCount.setTextSize(size);
        }

        // Left-aligned counts go at countLeft from each box's left edge. The other numbers use the
        // centered paint and sit countPTBottom above the box bottom.
        resourceCount.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(Integer.toString(count), countLeft, rectBrush.bottom - countBottom, resourceCount);
        canvas.drawText(Integer.toString(count2), rectBrush.left + countLeft, rectBrush.bottom - countBottom, resourceCount);

        canvas.drawText(Integer.toString(countPT), countPTLeft, rectBrush.bottom - countPTBottom, resourcePTCount);
        canvas.drawText(Integer.toString(countPT2), rectBrush.left + countPTLeft, rectBrush.bottom - countPTBottom, resourcePTCount);
    }

    /**
     * Float.parseFloat throws if either size property is missing or not a number. Index 0 turns
     * anti-aliasing off. Index 1 chooses its font by whether a language-specific font.low property
     * exists.
     */
    public static void init(final int res, Resources resources) {
        resourceCount.setTextSize( Float.parseFloat(application.getProperty("text." + res + ".resources.size")) );
        resourcePTCount.setTextSize( Float.parseFloat(application.getProperty("text." + res + ".resourcesPT.size")) );
        resourceCount.setAntiAlias(true);

        switch (res) {
            case 0: {
                resourceCount.setAntiAlias(false);
                initTypeface("fonts/framdcn.ttf", resources);
                break;
            }
            case 1: {
                if ( application.getProperty("text." + Locale.getDefault().getLanguage().toLowerCase() + "." + res + ".resourcestext.font.low") != null ) {
                    initTypeface("fonts/framdcn.ttf", resources);
                } else {
                    initTypeface("fonts/arialnb.ttf", resources);
                }
                break;
            }
            case 2: {
                initTypeface("fonts/arialnb.ttf", resources);
                break;
            }
            case 3: {
                initTypeface("fonts/arialnb.ttf", resources);
                break;
            }
        }

        resourcePTCount.setAntiAlias(true);
        resourcePTCount.setFakeBoldText(true);
        resourcePTCount.setTextAlign(Paint.Align.CENTER);
        resourceCount.setTextAlign(Paint.Align.RIGHT);

        // Reads titleTypeface only after the switch has called initTypeface for the chosen font.
        resourceCount.setTypeface(titleTypeface);

        resourcePTCount.setColor(color_pt);
    }

    /**
     * Returns 0 until drawResources has run.
     */
    public static int getOffsetTop() {
        return offsetTop;
    }
}
