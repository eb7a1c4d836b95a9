/*
 * Holds the base layout for the game screen: per-player tower and wall drawing and a latest-move
 * card, which HighResPaint reuses. Tower and wall images are scaled by screen height / 480 and
 * raised in proportion to the player's values. Each drawing method returns a Counter whose box
 * straddles the top edge of the bottom card strip, so callers can later print the value there.
 * createBackGround with a List<Card> returns null here.
 */
package ru.evvalin.archmage.android.view.paint;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;

import java.io.IOException;
import java.util.List;

import ru.evvalin.archmage.android.app.ArchmageApplication;
import ru.evvalin.archmage.android.app.ImageCache;
import ru.evvalin.archmage.model.Card;
import ru.evvalin.archmage.model.Game;
import ru.evvalin.archmage.model.GameMove;
import ru.evvalin.archmage.model.Player;
import ru.evvalin.archmage.model.helper.CardsCollection;

public class LowResPaint extends PaintHelper {

	public LowResPaint(int height, int width) {
		super(height, width);
	}

	@Override
	public Bitmap createBackGround(Bitmap backGround, Game game,
			Resources res, List<Card> cards) throws IOException {
		return null;
	}

	protected Counter drawPlayerTower(Player pl, boolean isOwner,
			Canvas canvas, int fromLeft, AssetManager asset, Paint countPaint)
					throws IOException {
		int h = getCardHeight(height);
		int tower = pl.getTower();
		String towerTop = "tower_head_" + pl.getTowerName(), towerTopBroken = "tower_head_"
				+ pl.getTowerName() + "_broken", towerBottom = "tower";
		if (!pl.getTowerName().equals("blue") && !pl.getTowerName().equals("red")) {
			towerBottom = "tower_" + pl.getTowerName();
		}
		String resPath;
		// A tower below 15 uses the broken head image; blue and red share the plain foundation
		// image, other colours use their own.
		if (pl.getTower() >= 15) {
			resPath = "tower/" + towerTop + ".png";
		} else {
			resPath = "tower/" + towerTopBroken + ".png";
		}
		Bitmap towerHeadImg = getBitmap(resPath, asset, false);
		// Images are sized for a 480 px tall screen; e.g. height 720 scales them by 1.5.
		float scale = ((float) height) / 480f;
		int towerHW = (int)(towerHeadImg.getWidth() * scale);
		int towerHH = (int)(towerHeadImg.getHeight() * scale);
		// Subtracting the head height keeps the head's bottom no lower than the card strip when
		// the tower is 0.
		int baseH = (height - h - towerHH);
		int hy = 0;
		if (tower < 100) {
			// Integer math: baseH 300 and tower 50 give hy 150; at 100 or more the head stays at
			// the top.
			hy = (baseH - (baseH * tower / 100));
		}
		if (!isOwner) {
			// For the opponent fromLeft is measured from the right edge instead.
			fromLeft = width - fromLeft - towerHW;
		}
		canvas.drawBitmap(towerHeadImg, new Rect(0, 0, towerHeadImg.getWidth(),
				towerHeadImg.getHeight()),
				new Rect(fromLeft, hy,
						fromLeft + towerHW,
						hy + towerHH), null);
		resPath = "tower/" + towerBottom + ".png";
		Bitmap towerFundationImg = getBitmap(resPath, asset, false);
		int towerFundationW = (int)(towerFundationImg.getWidth() * scale);
		int towerFundationH = (int)(towerFundationImg.getHeight() * scale);
		Rect towerFundationSrcRect = new Rect(0, 0, towerFundationImg.getWidth(),
				towerFundationImg.getHeight());
		Rect towerFundationDstRect = new Rect(fromLeft, hy + towerHH,
				fromLeft + towerFundationW, hy + towerHH
						+ towerFundationH);
		canvas.drawBitmap(towerFundationImg, towerFundationSrcRect,
				towerFundationDstRect, null);
		// A second foundation segment is drawn only when the first ends above baseH.
		if (hy + towerHH + towerFundationH < baseH) {
			towerFundationDstRect = new Rect(fromLeft, hy + towerHH
					+ towerFundationH, fromLeft + towerFundationW, hy
							+ towerHH + towerFundationH * 2);
			canvas.drawBitmap(towerFundationImg, towerFundationSrcRect,
					towerFundationDstRect, null);
		}
		// The counter box is centred on the card strip's top edge and is as wide as the
		// foundation.
		Rect towerValueRect = new Rect(fromLeft, height - h
				- getCounterHalfHeight(), fromLeft + towerFundationW,
				height - h + getCounterHalfHeight());
		towerHeadImg.recycle();
		return new Counter(String.valueOf(pl.getTower()), towerValueRect,
				isOwner ? "PLAYER_TOWER" : "ENEMY_TOWER");
	}

	@Override
	public int getCounterHalfHeight() {
		return (int)((new Paint()).getTextSize() / 2f + 4f);
	}

	protected Counter drawPlayerWall(Player pl, boolean isOwner,
			Canvas canvas, int fromLeft, AssetManager asset, Paint paint)
					throws IOException {
		int h = getCardHeight(height);
		int wall = pl.getWall();
		String wallName = "wall_" + pl.getWallName();
		// A null wall name falls back to the plain wall image.
		if (pl.getWallName() == null) {
			wallName = "wall";
		}
		Bitmap wallBmp = getBitmap("wall/" + wallName + ".png", asset, false);
		float scale = ((float) height) / 480f;
		int wallHW = (int)(wallBmp.getWidth() * scale);
		int wallHH = (int)(wallBmp.getHeight() * scale);
		// Unlike the tower, the image height is not subtracted, so at wall 0 the image starts at
		// the card strip's top.
		int baseH = height - h;
		int hy = 0;
		if (wall < 100) {
			hy = (baseH - (baseH * wall / 100));
		}
		Rect imgSrc = new Rect(0, 0, wallBmp.getWidth(), wallBmp.getHeight());
		Rect imgDst = new Rect(fromLeft, hy, fromLeft + wallHW, hy + wallHH);
		canvas.drawBitmap(wallBmp, imgSrc, imgDst, null);
		if (hy + wallHH < baseH) {
			imgDst = new Rect(fromLeft, hy + wallHH, fromLeft + wallHW, hy
					+ wallHH * 2);
			canvas.drawBitmap(wallBmp, imgSrc, imgDst, null);
		}
		// The wall counter box is widened 4 px left and 9 px right of the scaled image.
		Rect towerValueRect = new Rect(fromLeft - 4, height - h
				- getCounterHalfHeight(), fromLeft + wallHW + 9, height
				- h + getCounterHalfHeight());
		wallBmp.recycle();
		return new Counter(String.valueOf(pl.getWall()), towerValueRect,
				isOwner ? "PLAYER_WALL" : "ENEMY_WALL");
	}
	
	/**
	 * Draws only the latest move, centred horizontally, and logs the time taken in debug mode.
	 */
	@Deprecated
	protected void drawGameMoves(Canvas canvas,
			CardsCollection cards, Game game, AssetManager asset) {
		long start = System.currentTimeMillis();
		if (game != null && !game.getMove().isEmpty()) {
			GameMove m = game.getMove().get(game.getMove().size() - 1);
			boolean isOwner;
			if (m.getPlayerId() == game.getDeviceOwnerId()) {
				isOwner = true;
			} else {
				isOwner = false;
			}
			if (isOwner) {
				game.getDeviceOwner();
			} else {
				game.getOppositePlayer(game.getDeviceOwnerId());
			}
			Card c = cards.getCardById(m.getCardId());
			// A cached card image is reused; one built here is recycled after drawing.
			Bitmap bmp = ImageCache.getImage(Integer.valueOf(m.getCardId()));
			boolean fromCache = bmp != null;
			if (bmp == null) {
				bmp = PaintHelper.getPaintHelperInstance().createCardImage(c, asset);
			}
			// The card is shortened by a counter half-height so it does not reach the counter
			// boxes.
			int h = PaintHelper.getCardHeight(getHeight()) - PaintHelper.getPaintHelperInstance()
					.getCounterHalfHeight();
			Rect imgSource = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
			float scale = ((float) h) / ((float) bmp.getHeight());
			int width = (int)(bmp.getWidth() * scale);
			Rect imgDest = new Rect(0, 0, width, h);
			int stopX = new Rect(0, 0, this.width, this.height).centerX()
					- width / 2;
			int stopY = getCardStopY(isOwner, h);
			imgDest.offsetTo(stopX, stopY);
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setFilterBitmap(true);
			paint.setDither(true);
			canvas.drawBitmap(bmp, imgSource, imgDest, paint);
			if (!m.isCanBeUsed()) {
				Paint alpha = new Paint();
				alpha.setAlpha(70);
				canvas.drawRect(imgDest, alpha);
			}
			// A discarded move is labelled in red across the card.
			if (!m.isApplied()) {
				Paint p = new Paint();
				p.setColor(Color.RED);
				PaintHelper.drawTextOnCenter(canvas, "DISCARDED", imgDest, p);
			}
			if (!fromCache) {
				bmp.recycle();
			}
		}
		if (ArchmageApplication.isDebug()) {
			Log.d(ArchmageApplication.APPLICATION_TAG, "time for draw game moves "
					+ (System.currentTimeMillis() - start));
		}
	}
	
}
