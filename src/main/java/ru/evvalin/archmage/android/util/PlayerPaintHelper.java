/*
 * Draws both players' picture and name at the top of a game canvas: the device owner on the left
 * with left-aligned text and the opponent on the right with right-aligned text. Font, text size,
 * icon width and vertical offset are chosen from resolution index 0–3 on the first call and kept
 * in static fields, so later calls with another res reuse them. A picture comes from a cached user
 * image file, the bundled default face, or a type icon named after the player's icon. If the
 * picture fails, it is skipped and the name is still drawn.
 */
package ru.evvalin.archmage.android.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;

import ru.evvalin.archmage.android.app.ArchmageApplication;
import ru.evvalin.archmage.android.view.paint.PaintHelper;
import ru.evvalin.archmage.model.Game;
import ru.evvalin.archmage.model.Player;

/**
 * Help class to draw game players info on game board
 */
public class PlayerPaintHelper extends AbstractPaintHelper {

    /**
     * Shared by every draw; its text alignment also tells drawPlayer which side it is drawing.
     */
    private static Paint playerNamePaint = null;
    private static int offsetY;
    private static int iconWidth;
    private static File cacheDir;

    static {
        // Default picture cache on external storage; drawPlayer switches to the app cache
        // directory when this one cannot be read.
        cacheDir = new File(Environment.getExternalStorageDirectory(), ArchmageApplication.APPLICATION_TAG + File.separator + "cache");
    }

    /**
     * Does its work only while the paint is null. A res outside 0–3 leaves iconWidth and offsetY
     * at 0 and the default text size.
     */
    private static void init(int res, Resources resources) {
        if (playerNamePaint == null) {
            playerNamePaint = new Paint();
            switch (res) {
                case 0:
                    initTypeface("fonts/framdcn.ttf", resources);
                    playerNamePaint.setTextSize(11f);
                    playerNamePaint.setFilterBitmap(false);
                    playerNamePaint.setAntiAlias(false);
                    iconWidth = 20;
                    offsetY = 3;
                    break;
                case 1:
                    initTypeface("fonts/arialnb.ttf", resources);
                    playerNamePaint.setFilterBitmap(true);
                    playerNamePaint.setAntiAlias(true);
                    playerNamePaint.setTextSize(13f);
                    iconWidth = 22;
                    offsetY = 4;
                    break;
                case 2:
                    initTypeface("fonts/arialnb.ttf", resources);
                    playerNamePaint.setFilterBitmap(true);
                    playerNamePaint.setAntiAlias(true);
                    playerNamePaint.setTextSize(20f);
                    iconWidth = 30;
                    offsetY = 6;
                    break;
                case 3:
                    initTypeface("fonts/arialnb.ttf", resources);
                    playerNamePaint.setFilterBitmap(true);
                    playerNamePaint.setAntiAlias(true);
                    playerNamePaint.setTextSize(25f);
                    iconWidth = 30;
                    offsetY = 6;
                    break;
            }
            playerNamePaint.setColor(Color.WHITE);
        }
    }

    public static void drawPlayers(Canvas canvas, int res, Game game, Resources resources) {
        init(res, resources);
        Player first = game.getDeviceOwner();
        Player second = game.getOppositePlayer(first.getId());
        // Left anchor: the first value from getResourcesDimention plus 5 plus res. If that value
        // is 100 and res is 2, the anchor is 107; on an 800-pixel canvas the right anchor is 800 −
        // 100 − 5 − 2 = 693.
        int offsetX = ResourcesPaintHelper.getResourcesDimention(res)[0] + 5 + res * 1;
        playerNamePaint.setTextAlign(Paint.Align.LEFT);
        drawPlayer(canvas, res, first, game, offsetX, resources);
        playerNamePaint.setTextAlign(Paint.Align.RIGHT);
        offsetX = canvas.getWidth() - ResourcesPaintHelper.getResourcesDimention(res)[0] - 5 - res * 1;
        drawPlayer(canvas, res, second, game, offsetX, resources);
    }

    private static void drawPlayer(Canvas canvas, int resolution, Player player, Game game, int offsetX, Resources resources) {
        // Fills in a default icon name on the player object itself.
        if (player.getIcon() == null) {
            player.setIcon("neutral");
        }
        try {
            boolean right = playerNamePaint.getTextAlign() == Paint.Align.RIGHT;
            float tmpIconWidth = iconWidth;
            Rect src = new Rect(), dst = new Rect();
            Bitmap background = null;
            try {
                if (game.isShowUserPic() && ArchmageApplication.getArchmageApplication().getGraphicsData().getResolution() >= 1) {
                    try {
                        if (cacheDir == null || !cacheDir.canRead()) {
                            cacheDir = ArchmageApplication.getArchmageApplication().getCacheDir();
                        }
                        if (player.getImg() != null) {
                            // Only the file name of the image path is used, looked up in cacheDir:
                            // "pics/42.png" becomes cacheDir/42.png.
                            File f = new File(player.getImg());
                            File file = new File(cacheDir, f.getName());
                            if (file.exists() && file.canRead()) {
                                FileInputStream fis = new FileInputStream(file);
                                background = BitmapFactory.decodeStream(fis);
                                fis.close();
                            }
                        }
                    } catch (Exception ex) {
                        // ignore it
                    }
                    if (background == null) {
                        background = PaintHelper.getBitmap("images/noface.jpg", resources.getAssets(), false);
                    }
                    // The icon width grows with the graphics resolution: iconWidth 22 at
                    // resolution 2 gives 44.
                    tmpIconWidth = iconWidth * ArchmageApplication.getArchmageApplication().getGraphicsData().getResolution();
                } else {
                    background = PaintHelper.getBitmap("type/" + player.getIcon() + ".png", resources.getAssets(), false);
                }
                // Scales height to keep the aspect ratio: an 88×100 bitmap drawn 44 wide gives
                // scale 0.5 and a 44×50 destination.
                float scale = tmpIconWidth / background.getWidth();
                src.set(0, 0, background.getWidth(), background.getHeight());
                dst.set(0, 0, (int) tmpIconWidth, (int) (background.getHeight() * scale));
                if (right) {
                    // On the right side the icon ends at offsetX instead of starting there.
                    dst.offsetTo(offsetX - dst.width(), offsetY);
                } else {
                    dst.offsetTo(offsetX, offsetY);
                }
                canvas.drawBitmap(background, src, dst, playerNamePaint);
            } catch (Exception ex) {
                // ignore it
            }
            // Text baseline sits one text size below the top offset, for example 4 + 13 = 17.
            int y = (int) (offsetY + playerNamePaint.getTextSize());
            int x;
            if (right) {
                // The gap between icon and name is resolution × 2 + 2 pixels, so 4 at resolution
                // 1. If the image step failed before dst was set, dst is still the empty rectangle
                // at 0, and x is measured from 0.
                x = dst.left - resolution * 2 - 2;
            } else {
                x = dst.right + resolution * 2 + 2;
            }
            canvas.drawText(player.getName(), x, y, playerNamePaint);
            if (background != null)
                background.recycle();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
