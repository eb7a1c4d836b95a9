/*
 * Paints a player's resource panel and tower and wall counters on high-resolution screens,
 * overriding PaintHelper. drawResource writes the six resource numbers onto a copy of the panel
 * bitmap, scales the copy, draws it at the left edge for the owner or the right edge for the
 * opponent, and stores its scaled size in GameConstants. drawCounter draws the tower and wall
 * numbers in boxes that straddle the top of the description area, and stores the box centers there
 * too. Both read the screen size, the description height and the text paints from GameConstants,
 * so those must be stored before either is called.
 */
package ru.evvalin.util.paint;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import ru.calvalin.logic.Player;
import ru.calvalin.util.GameConstants;
import ru.evvalin.util.Constant;

public class HiResPaintHelper extends PaintHelper
{
    /**
     * Gap in pixels between the drawn panel and the left or right screen edge.
     */
    private static final int RES_BORDER = 10;

    /**
     * Needs the RESOURCE_PER_TURN and RESOURCE_COUNT paints and the size constants in
     * GameConstants; with a null player nothing reaches the screen canvas.
     */
    @Override
    public void drawResource(Bitmap resourceBitmap, Canvas canvas, Player player)
    {
        Paint p2 = new Paint();
        // The panel is copied into a new RGB_565 bitmap so the numbers go on the copy, leaving
        // resourceBitmap unchanged for the next call.
        Bitmap bn = Bitmap.createBitmap(resourceBitmap.getWidth(), resourceBitmap.getHeight(), Bitmap.Config.RGB_565);
        Paint resourcePerTurn = (Paint) GameConstants.getConstant(Constant.RESOURCE_PER_TURN);
        Paint resource = (Paint) GameConstants.getConstant(Constant.RESOURCE_COUNT);
        int top = (Integer) GameConstants.getConstant(Constant.RESOURCE_TOP);
        float width = (float) (Integer) GameConstants.getConstant(Constant.WIDTH);
        // Centering makes each x coordinate below the middle of its number rather than its left
        // end.
        resourcePerTurn.setTextAlign(Paint.Align.CENTER);
        resource.setTextAlign(Paint.Align.CENTER);
        Canvas cr = new Canvas(bn);
        cr.drawBitmap(resourceBitmap, 0, 0, p2);
        if (player != null)
        {
            // The fixed coordinates are in the unscaled panel's pixels, so the numbers scale along
            // with the panel below; each y adds the text size because drawText positions the
            // baseline.
            cr.drawText("" + player.getBrickPerTurn(), 16, 26 + resourcePerTurn.getTextSize(), resourcePerTurn);
            cr.drawText("" + player.getBrick(), 22, 57 + resource.getTextSize(), resource);
            cr.drawText("" + player.getMagicPerTurn(), 16, 102 + resourcePerTurn.getTextSize(), resourcePerTurn);
            cr.drawText("" + player.getMagic(), 22, 130 + resource.getTextSize(), resource);
            cr.drawText("" + player.getZooPerTurn(), 16, 174 + resourcePerTurn.getTextSize(), resourcePerTurn);
            cr.drawText("" + player.getZoo(), 22, 201 + resource.getTextSize(), resource);
            float height = (Integer) GameConstants.getConstant(Constant.HEIGHT);
            float descHeight = (Integer) GameConstants.getConstant(Constant.DESC_HEIGHT);
            // hK starts as the height left above the description area, and k is how many times
            // taller the panel is than that space.
            float hK = height - descHeight;
            float k = (float) resourceBitmap.getHeight() / hK;
            // keep the scale within [1, 1.4]
            if (k < 1 || k > 1.4f)
            {
                // Example: a 240-pixel panel with HEIGHT 800 and DESC_HEIGHT 200 gives hK 600 and
                // k 0.4, so k becomes 1.4 and hK becomes 336; a k already within range leaves hK
                // at the available height.
                k = 1.4f;
                hK = (float) resourceBitmap.getHeight() * k;
            }
            float wK = (float) resourceBitmap.getWidth() * k;
            // drawCounter reads RESOURCE_WIDTH back, so this must have run first; both values are
            // stored as Float.
            GameConstants.putConstant(Constant.RESOURCE_WIDTH, wK);
            GameConstants.putConstant(Constant.RESOURCE_HEIGHT, hK);
            Bitmap scaled = Bitmap.createScaledBitmap(bn, (int) wK, (int) hK, true);
            // createScaledBitmap can return its input when the size already matches, and recycling
            // it then would leave nothing valid to draw.
            if (scaled != bn)
                bn.recycle();
            bn = scaled;
            int offset = (int)RES_BORDER;
            // Top edge that centers the scaled panel vertically in the space above the description
            // area, e.g. canvas height 800, DESC_HEIGHT 200 and hK 336 give 300 - 168 = 132.
            int height2Draw = (int) ((canvas.getHeight()-descHeight)/2f-hK/2f);
            // The owner's panel sits RES_BORDER from the left edge, the opponent's the same
            // distance from the right edge of WIDTH.
            if (player.isOwner())
                canvas.drawBitmap(bn, offset, height2Draw, p2);
            else
                canvas.drawBitmap(bn, width - bn.getWidth() -offset, height2Draw, p2);
            // The scaled bitmap is built anew on each call, so it is freed once drawn.
            bn.recycle();
        }
    }

    /**
     * Unboxes RESOURCE_WIDTH as a Float, so drawResource must already have stored it with a
     * non-null player, or this throws.
     */
    @Override
    public void drawCounter(Canvas canvas, Player player)
    {
        float basedWight = (Float) GameConstants.getConstant(Constant.RESOURCE_WIDTH);
        float wK = getTowerDefaultWidth(canvas.getHeight());
        float width = (float) (Integer) GameConstants.getConstant(Constant.WIDTH);
        float descHeight = (Integer) GameConstants.getConstant(Constant.DESC_HEIGHT);

        float owner_wall_x = (Float) GameConstants.getConstant(Constant.OWNER_WALL_X);
        float enemy_wall_x = (Float) GameConstants.getConstant(Constant.ENEMY_WALL_X);
        float owner_tower_x = (Float) GameConstants.getConstant(Constant.OWNER_TOWER_X);
        float enemy_tower_x = (Float) GameConstants.getConstant(Constant.ENEMY_TOWER_X);

        // Text size and half size follow canvas height, e.g. a 480-pixel canvas gives 16 and 8.
        int fontsize = (int) (canvas.getHeight() / 30f);
        int fontsizehalf = (int) (canvas.getHeight() / 60f);
        Paint textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setFakeBoldText(false);
        textPaint.setTextSize(fontsize);
        textPaint.setTextAlign(Paint.Align.CENTER);
        Paint rectPaint = new Paint();
        textPaint.setColor(Color.BLACK);
        if (player.isOwner())
        {
            // The box runs from 10 pixels inside the tower's x to 10 pixels inside x plus wK, and
            // vertically from fontsizehalf plus 3 pixels above to the same below the top of the
            // description area, 22 pixels high on a 480-pixel canvas.
            Rect towerRect = new Rect((int) owner_tower_x + 10, (int) (canvas.getHeight() - descHeight - fontsizehalf - 3), (int) (owner_tower_x + wK) - 10, (int) (canvas.getHeight() - descHeight + fontsizehalf + 3));
            canvas.drawRect(towerRect, rectPaint);
            // The wall box reaches 5 pixels beyond each side of the wall's WALL_WIDTH span, in the
            // same vertical band as the tower box.
            Rect wallRect = new Rect((int) owner_wall_x - 5, (int) (canvas.getHeight() - descHeight - fontsizehalf - 3), (int) (owner_wall_x + WALL_WIDTH) + 5, (int) (canvas.getHeight() - descHeight + fontsizehalf + 3));
            canvas.drawRect(wallRect, rectPaint);
            textPaint.setColor(Color.WHITE);
            // Adding fontsizehalf to the center y lowers the baseline so the digits sit roughly
            // centered in the box.
            canvas.drawText("" + player.getTower(), towerRect.centerX(), towerRect.centerY() + fontsizehalf, textPaint);
            canvas.drawText("" + player.getWall(), wallRect.centerX(), wallRect.centerY() + fontsizehalf, textPaint);
            // Box centers are stored as Points so other code can find where the owner's counters
            // are.
            GameConstants.putConstant(Constant.OWNER_TOWER, new Point(towerRect.centerX(), towerRect.centerY()));
            GameConstants.putConstant(Constant.OWNER_WALL, new Point(wallRect.centerX(), wallRect.centerY()));
        }
        else
        {
            Rect towerRect = new Rect((int) enemy_tower_x + 10, (int) (canvas.getHeight() - descHeight - fontsizehalf - 3), (int) (enemy_tower_x + wK) - 10, (int) (canvas.getHeight() - descHeight + fontsizehalf + 3));
            canvas.drawRect(towerRect, rectPaint);
            Rect wallRect = new Rect((int) enemy_wall_x - 5, (int) (canvas.getHeight() - descHeight - fontsizehalf - 3), (int) (enemy_wall_x + WALL_WIDTH) + 5, (int) (canvas.getHeight() - descHeight + fontsizehalf + 3));
            canvas.drawRect(wallRect, rectPaint);
            textPaint.setColor(Color.WHITE);
            canvas.drawText(String.valueOf(player.getTower()), towerRect.centerX(), towerRect.centerY() + fontsizehalf, textPaint);
            canvas.drawText(String.valueOf(player.getWall()), wallRect.centerX(), wallRect.centerY() + fontsizehalf, textPaint);
            // Opponent box centers go to the ENEMY keys, mirroring the owner branch.
            GameConstants.putConstant(Constant.ENEMY_TOWER, new Point(towerRect.centerX(), towerRect.centerY()));
            GameConstants.putConstant(Constant.ENEMY_WALL, new Point(wallRect.centerX(), wallRect.centerY()));
        }
    }
}
