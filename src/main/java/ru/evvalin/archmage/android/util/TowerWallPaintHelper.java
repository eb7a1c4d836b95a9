/*
 * Draws both players' towers and walls between the two resource panels, down to a shared baseline,
 * then each one's height counter. drawTowers sets the static baseline bar and towerWidth.
 * drawWalls reads both to place walls beside the towers, so drawTowers must run first in a frame.
 * Each tower or wall draw records a Counter in a static list, replacing any with the same type and
 * side, and drawCounters paints that list. init builds the paints only once, for the first index
 * it gets.
 */
package ru.evvalin.archmage.android.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import ru.evvalin.archmage.android.app.ArchmageApplication;
import ru.evvalin.archmage.android.view.paint.PaintHelper;
import ru.evvalin.archmage.model.Game;
import ru.evvalin.archmage.model.Player;

public class TowerWallPaintHelper extends AbstractPaintHelper {
    protected static final String DEFAULT_WALL_NAME = "wall";

    /**
     * Null until init runs, so init must precede drawing counters.
     */
    private static Paint defaulPaint;

    /**
     * y coordinate of the shared baseline, set in drawTowers and used to place towers, walls and
     * counters.
     */
    private static int bar;

    /**
     * Set by each tower draw. The owner's tower is drawn first, so the enemy position and
     * drawWalls use its width.
     */
    private static int towerWidth;

    /**
     * Set by the owner's wall draw and used to mirror the enemy wall's position in the same
     * drawWalls call.
     */
    private static int wallWidth;

    private static Paint counerPaint;

    /**
     * Holds at most one entry per type and side pair, because addCounter replaces matches; type 1
     * is a tower and type 2 a wall.
     */
    private static List<Counter> counters = new ArrayList<Counter>();

    /**
     * Translucent black fill behind counter text, colored in init.
     */
    private static Paint alpha = new Paint();

    public static void drawTowers(Canvas canvas, int res, final Game game, Resources resources) {

        final Player owner = game.getDeviceOwner();
        final Player enemy = game.getOppositePlayer(owner.getId());

        // The second comma-separated item of card.size.<res> is read as a height. bar sits that
        // height plus 2+2*res above the clip bottom. Example: bottom 480, height 100 and res 1
        // give 480-104=376.
        String [] sizes = ArchmageApplication.getArchmageApplication().getProperty("card.size." + res).split(",");
        bar = canvas.getClipBounds().bottom - (Integer.parseInt(sizes[1]) + 2 + res * 2);

        // Starts the owner's tower just past the resource box. Example: res 1 gives 74+5+15=94.
        int offsetX = ResourcesPaintHelper.getResourcesDimention(res)[0] + 5 + res * 15;
        drawTower(canvas, owner.getTowerName(), owner.getTower(), offsetX, res, resources);

        // Mirrors the owner's margin from the right clip edge, using the towerWidth the owner's
        // draw just measured.
        offsetX = canvas.getClipBounds().right - (ResourcesPaintHelper.getResourcesDimention(res)[0] + 5 + res * 15 + towerWidth);
        drawTower(canvas, enemy.getTowerName(), enemy.getTower(), offsetX, res, resources);
    }

    private static synchronized void drawTower(Canvas canvas, String towerName, int towerHeight, int offsetX, int res, Resources resources) {
        try {
            int top;
            String towerHeadName = "tower_head_" + towerName;
            String towerHeadNameBroken = "tower_head_" + towerName + "_broken";
            String tower = "tower";

            // Blue and red share the plain base image; any other name picks tower_<name>.
            if ( !towerName.equals("blue") && !towerName.equals("red") ) {
                tower = "tower_" + towerName;
            }

            Bitmap towerHead;
            // Below height 15 the broken head image is drawn.
            if ( towerHeight >= 15 ) {
                towerHead = PaintHelper.getBitmap("tower/" + towerHeadName + ".png", resources.getAssets(), false);
            } else {
                towerHead = PaintHelper.getBitmap("tower/" + towerHeadNameBroken + ".png", resources.getAssets(), false);
            }
            Bitmap towerFundationImg = PaintHelper.getBitmap("tower/" + tower + ".png", resources.getAssets(), false);


            // Scale is relative to an 800 px wide canvas, so a 1200 px canvas gives 1.5.
            float scale = (canvas.getWidth() / 800f);
            Rect src = new Rect(0, 0, towerHead.getWidth(), towerHead.getHeight());
            towerWidth = (int) (towerHead.getWidth() * scale);
            Rect dst = new Rect(0, 0, towerWidth, (int) (towerHead.getHeight() * scale));

            // The head rises from bar by its own height plus towerHeight percent of the remaining
            // height. Example: bar 376, scaled head 60 and height 50 give 376-60-(316/100*50)=158.
            // It is clamped to stay at or below y=6.
            int offsetY = (int) (bar - (int) (towerHead.getHeight() * scale) - ((bar - towerHead.getHeight() * scale) / 100 * towerHeight));

            if (offsetY < 6) {
                offsetY = 6;
            }

            dst.offsetTo(offsetX, offsetY);
            canvas.drawBitmap(towerHead, src, dst, defaulPaint);

            int bottom;
            Rect src1 = new Rect(0, 0, towerFundationImg.getWidth(), towerFundationImg.getHeight());
            // The base image goes right under the head and is repeated once if its bottom is still
            // above bar, so at most two copies are stacked.
            top = dst.bottom;
            Rect dst1 = new Rect(0, 0, (int) (towerFundationImg.getWidth() * scale), (int) (towerFundationImg.getHeight() * scale));
            dst1.offsetTo(offsetX, top);
            canvas.drawBitmap(towerFundationImg, src1, dst1, defaulPaint);

            top = dst1.bottom;
            if (top < bar) {
                dst1.offsetTo(offsetX, top);
                canvas.drawBitmap(towerFundationImg, src1, dst1, defaulPaint);
            }
            bottom = dst1.bottom;

            towerFundationImg.recycle();
            towerHead.recycle();

            // The counter box is the base width less 3*res, 17+2*res high, with its bottom on bar.
            // Its left edge is shifted right by 2*res.
            Rect rect = new Rect(0, 0, dst1.right - dst1.left - res * 3, res * 2 + 17);
            rect.offsetTo(dst1.centerX() - (dst1.right - dst1.left) / 2 + res * 2, bar - rect.bottom);
            // The owner flag is true when the base's center lies in the left half of the canvas.
            Counter counter = new Counter(rect, towerHeight, 1, dst1.centerX() < canvas.getWidth() /2 );
            addCounter(counter);

        } catch (Exception e) {
            // Any failure skips the remaining steps, so this tower's counter keeps its previous
            // values.
            Log.e("", e.getMessage(), e);
        }
    }

    /**
     * Updates height and rectangle in place on a matching entry, so references returned by
     * getCounterFor see the new values; the list grows only for a new pair.
     */
    public static void addCounter(Counter pCounter) {
        boolean exist = false;
        for ( int i = 0; i < counters.size(); i++ ) {
            Counter counter = counters.get(i);
            if ( pCounter.getType() == counter.getType() && pCounter.isOwner() == counter.isOwner() ) {
                counter.setH( pCounter.getH() );
                counter.setDst( pCounter.getDst() );
                exist = true;
            }
        }
        if ( !exist ) {
            counters.add(pCounter);
        }
    }

    /**
     * Returns the last match, or null if no such counter has been drawn.
     */
    public static Counter getCounterFor ( int type, boolean owner ) {
        Counter result = null;
        for ( int i = 0; i < counters.size(); i++ ) {
            Counter counter = counters.get(i);
            if ( counter.getType() == type && counter.isOwner() == owner ) {
                result = counter;
            }
        }
        return result;
    }

    /**
     * Paints every recorded counter in list order, so it should follow the tower and wall draws of
     * the same frame.
     */
    public static void drawCounters(Canvas canvas,  int res, Resources resources) {
        for ( int i = 0; i < counters.size(); i++ ) {
            Counter counter = counters.get(i);
            // type 1 is a tower counter, anything else is a wall counter
            if ( counter.getType() == 1 ) {
                drawTowerCounter(canvas, res, counter.getH(), counter.getDst());
            } else {
                drawWallCounter(canvas, res, counter.getH(), counter.getDst());
            }
        }
    }

    /**
     * Heights up to 10 use the tower.color.less property color, and higher values are white. The
     * paint is reset to white afterwards so wall counters draw white.
     */
    private static void drawTowerCounter(Canvas canvas, int res, int towerHeight, Rect rect) {
        canvas.drawRect(rect, alpha);
        if (  towerHeight <= 10 ) {
            counerPaint.setColor(Color.parseColor(ArchmageApplication.getArchmageApplication().getProperty("tower.color.less")));
        } else if (  towerHeight <= 10 ) {
            counerPaint.setColor(Color.parseColor(ArchmageApplication.getArchmageApplication().getProperty("tower.color.more")));
        } else {
            counerPaint.setColor(Color.WHITE);
        }
        // Baseline is the box's vertical center plus half the text size, raised by res pixels, so
        // the centered digits sit roughly mid-box.
        canvas.drawText("" + towerHeight, rect.centerX(), rect.centerY() + counerPaint.getTextSize() / 2 - 1 * res, counerPaint);
        // The outline is drawn only for nonzero indexes, in the counter text color.
        if ( res != 0 ) {
            wrapRectangleByLines(canvas, rect, counerPaint);
        }
        counerPaint.setColor(Color.WHITE);
    }

    private static void drawWallCounter(Canvas canvas, int res, int wallHeight, Rect rect) {
        canvas.drawRect(rect, alpha);
        canvas.drawText("" + wallHeight, rect.centerX(), rect.centerY() + counerPaint.getTextSize() / 2 - 1 * res, counerPaint);
        if ( res != 0 ) {
            wrapRectangleByLines(canvas, rect, counerPaint);
        }
    }

    public synchronized static void drawWalls(Canvas canvas, int res, final Game game, Resources resources) {
        final Player owner = game.getDeviceOwner();
        final Player enemy = game.getOppositePlayer(owner.getId());

        // Places the owner's wall past the tower. Example: res 1 gives 74+25+15+towerWidth+6.
        int offsetX = ResourcesPaintHelper.getResourcesDimention(res)[0] + 25 + res * 15 + towerWidth + res * 6;
        drawWall(canvas, owner.getWallName(), owner.getWall(), offsetX, res, resources);

        // Mirrors from the right edge but leaves out the 6*res gap, subtracting the owner's
        // wallWidth instead.
        offsetX = canvas.getClipBounds().right - (ResourcesPaintHelper.getResourcesDimention(res)[0] + 25 + res * 15 + towerWidth + wallWidth);
        drawWall(canvas, enemy.getWallName(), enemy.getWall(), offsetX, res, resources);
    }

    private static void drawWall(Canvas canvas, String wallName, int wallHeight, int offsetX, int res, Resources resources) {
        // A null name uses the plain wall image; otherwise wall_<name> is used.
        wallName = wallName == null ? DEFAULT_WALL_NAME : "wall_" + wallName ;
        Rect src, dst;
        int wallHW;
        int wallHH;
        int offsetY;
        int top;

        try {
            Bitmap bmp = PaintHelper.getBitmap("wall/" + wallName + ".png", resources.getAssets(), true);

            float scale = (canvas.getWidth() / 800f);
            wallHW = (int) (bmp.getWidth() * scale);
            wallHH = (int) (bmp.getHeight() * scale);

            // bar/100 is integer division before the multiply, and unlike the tower the image
            // height is not subtracted. Example: bar 376 gives 3 per unit, so height 20 gives
            // 376-60=316. It is clamped at 6.
            offsetY = (int) ((float) bar - (float) ((bar / 100) * wallHeight ));
            if ( offsetY < 6 ) {
                offsetY = 6;
            }
            src = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
            dst = new Rect(0, 0, wallHW, wallHH);

            dst.offset(offsetX, offsetY);
            canvas.drawBitmap(bmp, src, dst, null);

            // Up to two more copies stack downward, each only while the previous bottom is still
            // above bar.
            top = dst.bottom;
            if ( top < bar ) {
                dst.offsetTo(offsetX, top);
                canvas.drawBitmap(bmp, src, dst, defaulPaint);
            }

            top = dst.bottom;
            if ( top < bar ) {
                dst.offsetTo(offsetX, top);
                canvas.drawBitmap(bmp, src, dst, defaulPaint);
            }
            wallWidth = dst.right - dst.left;
            // The counter box is twice the wall width less 2*res, roughly centered on the wall.
            // Example: a 30 px wall at x 200 with res 1 gives width 58 and left 215-30+2=187.
            Rect rect = new Rect(0, 0, (int)(2f * (dst.right - dst.left) - res * 2), res * 2 + 17);
            rect.offsetTo(dst.centerX() - (dst.right - dst.left) + res * 2, bar - rect.bottom);
            Counter counter = new Counter(rect, wallHeight, 2, dst.centerX() < canvas.getWidth() / 2 );
            addCounter(counter);
        } catch (Exception e) {
           e.printStackTrace();
        }
    }

    /**
     * The null check makes only the first call do anything, so later calls with another index
     * change nothing. Indexes 2 and above use size 20 and keep the anti-aliasing and filtering set
     * before the switch.
     */
    public static void init(final int res, Resources resources) {
        if (defaulPaint == null) {
            defaulPaint = new Paint();
            counerPaint = new Paint();
            defaulPaint.setFilterBitmap(true);
            defaulPaint.setAntiAlias(true);
            counerPaint.setAntiAlias(true);
            counerPaint.setFilterBitmap(true);
            alpha.setColor(Color.argb(120,0,0,0));
            switch (res) {
                case 0: {
                    initTypeface("fonts/framdcn.ttf", resources);
                    counerPaint.setTextSize(12);
                    counerPaint.setFilterBitmap(false);
                    counerPaint.setAntiAlias(false);
                    break;
                }
                case 1: {
                    initTypeface("fonts/arialnb.ttf", resources);
                    counerPaint.setTextSize(15);
                    counerPaint.setFilterBitmap(true);
                    counerPaint.setAntiAlias(true);
                    break;
                }
                default: {
                    initTypeface("fonts/arialnb.ttf", resources);
                    counerPaint.setTextSize(20);
                    break;
                }
            }
            counerPaint.setTypeface(titleTypeface);
            counerPaint.setColor(Color.WHITE);
            counerPaint.setTextAlign(Paint.Align.CENTER);
        }
    }

    /**
     * Outlines the four edges of rect using the given paint's color.
     */
    private static void wrapRectangleByLines(Canvas canvas, Rect rect, Paint paint) {
        canvas.drawLine(rect.left, rect.top, rect.right, rect.top, paint);
        canvas.drawLine(rect.left, rect.top, rect.left, rect.bottom, paint);
        canvas.drawLine(rect.left, rect.bottom, rect.right, rect.bottom, paint);
        canvas.drawLine(rect.right, rect.top, rect.right, rect.bottom, paint);
    }
    
}
