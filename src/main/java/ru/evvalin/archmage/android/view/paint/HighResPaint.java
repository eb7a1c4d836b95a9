/*
 * Renders the game screen for larger displays on top of the lower-resolution layout it extends.
 * getResourceBitmap builds one player's resource panel by writing six numbers onto a copy of an
 * asset image. createBackGround composes the frame in a fixed order: backdrop, card moves, each
 * player's panel, icon, name, tower and wall, then the bottom card strip and finally the counter
 * boxes gathered in countersList. drawGameMoves reads the panel width saved by setResourceW, and
 * createBackGround calls it before its own loop saves a new width, so it uses the value stored by
 * an earlier call.
 */
package ru.evvalin.archmage.android.view.paint;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;

import java.io.IOException;

import ru.evvalin.archmage.android.app.ArchmageApplication;
import ru.evvalin.archmage.android.app.ImageCache;
import ru.evvalin.archmage.model.Card;
import ru.evvalin.archmage.model.Game;
import ru.evvalin.archmage.model.GameMove;
import ru.evvalin.archmage.model.Player;
import ru.evvalin.archmage.model.helper.CardsCollection;

public class HighResPaint extends LowResPaint {

	public HighResPaint(int height, int width) {
		super(height, width);
	}

	@Override
	protected Bitmap getResourceBitmap(Player player, AssetManager asset) throws IOException {
		Bitmap mBMP = getBitmap("images/resources.jpg", asset, true);
		// The loaded image is copied into a freshly created bitmap of the same size so that a
		// Canvas can draw text into it.
		Bitmap bmp = Bitmap.createBitmap(mBMP.getWidth(), mBMP.getHeight(), Config.RGB_565);
		Canvas cnv = new Canvas(bmp);
		cnv.drawBitmap(mBMP, 0, 0, null);

		Paint pfont = new Paint();
		pfont.setColor(Color.YELLOW);
		pfont.setAlpha(200);

		pfont.setStyle(Paint.Style.FILL);
		pfont.setFakeBoldText(false);
		pfont.setAntiAlias(true);
		pfont.setDither(true);
		pfont.setTextAlign(Paint.Align.CENTER);
		pfont.setTextSize(24);

		Paint p = new Paint();
		p.setColor(Color.BLACK);

		p.setStyle(Paint.Style.FILL_AND_STROKE);
		p.setFakeBoldText(true);
		p.setAntiAlias(true);
		p.setDither(true);
		p.setTextAlign(Paint.Align.CENTER);
		p.setTypeface(getCardTypeface());
		p.setTextSize(14);

		// Coordinates are in the panel image's own pixels, since the canvas matches its size; each
		// resource gets a yellow PT value above its black count, and each pair sits 72 px below
		// the previous one (59, 131, 203).
		drawTextOnCenter(cnv, String.valueOf(player.getBrick()),
			2, 59, 46, 72, p);
		drawTextOnCenter(cnv, String.valueOf(player.getBrickPT()),
			4, 16, 44, 40, pfont);
		drawTextOnCenter(cnv, String.valueOf(player.getMagic()),
			2, 131, 46, 144, p);
		drawTextOnCenter(cnv, String.valueOf(player.getMagicPT()),
			4, 88, 44, 112, pfont);
		drawTextOnCenter(cnv, String.valueOf(player.getZoo()),
			2, 203, 46, 216, p);
		drawTextOnCenter(cnv, String.valueOf(player.getZooPT()),
			4, 160, 44, 184, pfont);
		bmp.prepareToDraw();

		return bmp;
	}

	/**
	 * Takes a CardsCollection rather than the List<Card> of the parent signature, so it overloads,
	 * not overrides, the version inherited from LowResPaint.
	 */
	@Deprecated
	public Bitmap createBackGround(Bitmap backGround, Game game,
			Resources res, CardsCollection cards) throws IOException {
		// Counters from the previous frame are dropped here; the player loop adds two per player
		// and the last loop draws them.
		countersList.clear();
		long start = System.currentTimeMillis();
		Player pl;
		Bitmap bitmap = null;
		Bitmap resource = null;
		Paint paint = new Paint();
		// A caller-supplied bitmap is drawn into in place and returned; otherwise a new width x
		// height RGB_565 bitmap is made.
		if (backGround == null) {
			bitmap = Bitmap.createBitmap(width, height, Config.RGB_565);
		} else {
			bitmap = backGround;
		}
		Canvas gameCanvasView = new Canvas(bitmap);
		String lbg;
		if (backgroundPath == null) {
			lbg = "background/castle_2.jpg";
		} else {
			lbg = backgroundPath;
		}
		if (ArchmageApplication.isDebug()) {
			Log.d(ArchmageApplication.APPLICATION_TAG, "read background from " + lbg);
		}
		// Falls back to the default backdrop both when no path is set and when loading the chosen
		// path returns null.
		Bitmap bgImg = getBitmap(lbg, res.getAssets(), true);
		if (bgImg == null) {
			if (ArchmageApplication.isDebug()) {
				Log.d(ArchmageApplication.APPLICATION_TAG, "bgImg is null, use default");
			}
			bgImg = getBitmap("background/castle_2.jpg", res.getAssets(), true);
		}
		// The backdrop is stretched to the full width x height, ignoring its aspect ratio.
		gameCanvasView.drawBitmap(bgImg,
			new Rect(0, 0, bgImg.getWidth(), bgImg.getHeight()), new Rect(0, 0, width, height), paint);
		int h = getCardHeight();
		// baseH is the area above the bottom card strip, which is h tall.
		int baseH = height - h;
		int cardOffset = 5;

		Paint countPaint = new Paint();
		countPaint.setColor(Color.WHITE);
		countPaint.setStyle(Paint.Style.FILL);
		countPaint.setFakeBoldText(false);
		countPaint.setTextAlign(Paint.Align.CENTER);
		// Moves are drawn first, so panels, towers and walls painted later cover any overlap.
		drawGameMoves(gameCanvasView, cards, game, res.getAssets());
		for (int i = 0; i < game.getPlayers().size(); i++) {
			pl = game.getPlayers().get(i);
			boolean isOwner;
			if (game.getDeviceOwnerId() == pl.getId()) {
				isOwner = true;
			} else {
				isOwner = false;
			}
			resource = getResourceBitmap(pl, res.getAssets());
			// The panel is fitted to baseH but never enlarged beyond 1.5x; e.g. baseH 400 and a
			// 230 px panel give 1.74, capped to 1.5, so newHeight 345 and stretchX (400 - 345) / 2
			// = 27 centre it vertically.
			float scale = ((float) baseH) / ((float) resource.getHeight());
			if (scale > 1.5f) {
				scale = 1.5f;
			}
			int newWidth = (int) (resource.getWidth() * scale);
			int newHeight = (int) (resource.getHeight() * scale);
			int stretchX = (baseH - newHeight) / 2;
			Rect from = new Rect(0, 0, resource.getWidth(), resource.getHeight());
			Rect to = new Rect(0, 0, newWidth, newHeight);
			// The device owner's panel goes at the left edge, the other player's is mirrored to
			// the right edge.
			if (!isOwner) {
				to.offsetTo(width - newWidth, stretchX);
			} else {
				to.offsetTo(0, stretchX);
			}
			// Stores the drawn panel size; drawGameMoves uses it to place the move history and to
			// stop it.
			setResourceH(newHeight);
			setResourceW(newWidth);
			gameCanvasView.drawBitmap(resource, from, to, paint);
			Bitmap type = getBitmap("type/" + pl.getIcon() + ".png", res.getAssets(), true);
			int x;
			// The icon sits 5 px right of the owner's panel, or mirrored so it ends 5 px left of
			// the opponent's panel.
			if (isOwner) {
				x = newWidth + 5;
			} else {
				x = width - (newWidth + 5 + type.getWidth());
			}
			TextAlign align;
			// Font size follows screen height, e.g. 480 / 23 = 20.87, truncated to 20.
			int fontsize = (int) (getHeight() / 23f);
			countPaint.setTextSize(fontsize);
			float strSize = countPaint.measureText(pl.getName());
			Rect playerNamePlace;
			// The owner's name is placed right of the icon; the opponent's name ends 5 px before
			// the icon on its left.
			if (isOwner) {
				align = TextAlign.RIGHT;
				playerNamePlace = new Rect(x + type.getWidth() + 5,
						cardOffset, (int) (x + type.getWidth() + 5 + strSize),
						type.getHeight());
			} else {
				align = TextAlign.LEFT;
				playerNamePlace = new Rect((int) (x - strSize - 10), cardOffset, x
						- 5, type.getHeight());
			}
			gameCanvasView.drawBitmap(type, x, cardOffset, paint);
			drawText(gameCanvasView, pl.getName(), playerNamePlace, countPaint, align);
			// drawPlayerTower mirrors this offset from the right edge when the player is not the
			// owner.
			int fromLeft = newWidth + 15;

			Counter playerTowerCounter;
			Counter enemyTowerCounter;

			playerTowerCounter = drawPlayerTower(pl, isOwner, gameCanvasView,
					fromLeft, res.getAssets(), countPaint);

			// Despite its name, enemyTowerCounter holds this player's wall counter; the wall goes
			// 20 px right of the owner's tower counter, or 45 px left of the opponent's.
			enemyTowerCounter = drawPlayerWall(pl, isOwner, gameCanvasView, isOwner ? playerTowerCounter
					.getPlace().right + 20
					: playerTowerCounter.getPlace().left - 45, res.getAssets(), countPaint);

			countersList.add(playerTowerCounter);
			countersList.add(enemyTowerCounter);
			// The panel bitmap is made anew on each call by getResourceBitmap, so it is released
			// once drawn.
			resource.recycle();
		}

		Bitmap body = getBitmap("images/body.jpg", res.getAssets(), true);
		Matrix m = new Matrix();
		m.reset();
		// The body image is scaled to width x h and moved down to the bottom strip, covering the
		// lower part of the backdrop.
		m.postScale(((float) width) / body.getWidth(),
				((float) h) / body.getHeight());
		m.postTranslate(0, height - h);
		gameCanvasView.drawBitmap(body, m, paint);
		// Counters are drawn last so they sit on top of the body strip; each box is filled with
		// the default black paint before its value is centred in it.
		for (int i = 0; i < countersList.size(); i++) {
			Counter counter = countersList.get(i);
			gameCanvasView.drawRect(counter.getPlace(), paint);
			drawText(gameCanvasView, counter.getValue(), counter.getPlace(), countPaint,
					TextAlign.CENTER);
		}
		if (ArchmageApplication.isDebug()) {
			Log.d(ArchmageApplication.APPLICATION_TAG, "time for update " + (System.currentTimeMillis() - start));
		}
		return bitmap;
	}

	@Override
	public int getCounterHalfHeight() {
		// Half the default Paint text size plus 4 px of padding, the half-height of each counter
		// box.
		return (int)((new Paint()).getTextSize() / 2f + 4f);
	}

	@Override
	@Deprecated
	protected void drawGameMoves(Canvas canvas, CardsCollection cards, Game game,
			AssetManager asset) {
		if (game != null && !game.getMove().isEmpty()) {
			// Both the history and the latest card use the card height minus a counter
			// half-height.
			int h = PaintHelper.getCardHeight(getHeight()) - PaintHelper.getPaintHelperInstance().getCounterHalfHeight();
			if (game.getMove().size() > 1) {
				// earlier moves are drawn faded, newest first, until the row runs out of space
				Paint alpPaint = new Paint();
				alpPaint.setAntiAlias(true);
				alpPaint.setDither(true);
				alpPaint.setFilterBitmap(true);
				alpPaint.setAlpha(70);
				// History starts 40 px right of the owner's resource panel and runs rightward,
				// newest earlier move first.
				int xOffSet = getResourceW() + 40;
				int i = 0;
				for (int j = game.getMove().size() - 2; j >= 0; j--) {
					GameMove m = game.getMove().get(j);
					Card c = cards.getCardById(m.getCardId());
					Bitmap history = ImageCache.getImage(Integer.valueOf(m.getCardId()));
					// Only bitmaps built here are recycled after drawing; images taken from
					// ImageCache are left alone.
					boolean historyFromCache = history != null;
					if (history == null) {
						history = PaintHelper.getPaintHelperInstance().createCardImage(c, asset);
					}
					float scale = ((float) h) / ((float) history.getHeight());
					int width = (int)(history.getWidth() * scale);
					Rect imgSource = new Rect(0, 0, history.getWidth(), history.getHeight());
					// Each card steps by its own scaled width plus 10 px; e.g. offset 140 and 60
					// px cards give x = 140, 210, 280.
					int x = xOffSet + (width + 10) * i++;
					Rect imgDest = new Rect(0, 0, width, h);
					imgDest.offsetTo(x, 15);
					if (!m.isApplied()) {
						Paint alpPaintDiscard = new Paint();
						alpPaintDiscard.setAntiAlias(true);
						alpPaintDiscard.setDither(true);
						alpPaintDiscard.setFilterBitmap(true);
						alpPaintDiscard.setARGB(80, 255, 0, 0);
						PaintHelper.drawTextOnCenter(canvas, "DISCARDED", imgDest, alpPaintDiscard);
					}
					canvas.drawBitmap(history, imgSource, imgDest, alpPaint);
					if (!historyFromCache) {
						history.recycle();
					}
					// Checked after drawing, so the card that crosses width minus the resource
					// height is still shown before the loop stops.
					if (x > getWidth() - getResourceH()) {
						break;
					}
				}
			}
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
			Bitmap bmp = ImageCache.getImage(Integer.valueOf(m.getCardId()));
			boolean fromCache = bmp != null;
			if (bmp == null) {
				bmp = PaintHelper.getPaintHelperInstance().createCardImage(c, asset);
			}
			Rect imgSource = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
			float scale = ((float) h) / ((float) bmp.getHeight());
			int width = (int)(bmp.getWidth() * scale);
			Rect imgDest = new Rect(0, 0, width, h);
			// Centres the latest card horizontally; e.g. a screen 800 wide and a card 100 wide
			// give 400 - 50 = 350.
			int stopX = new Rect(0, 0, this.width, this.height).centerX() - width / 2;
			int stopY = getCardStopY(isOwner, h);
			imgDest.offsetTo(stopX, stopY);
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setFilterBitmap(true);
			paint.setDither(true);
			canvas.drawBitmap(bmp, imgSource, imgDest, paint);
			// A card that cannot be used gets a translucent dark layer (default black at alpha
			// 70).
			if (!m.isCanBeUsed()) {
				Paint alpha = new Paint();
				alpha.setAlpha(70);
				canvas.drawRect(imgDest, alpha);
			}
			if(!m.isApplied()) {
				Paint p = new Paint();
				p.setColor(Color.RED);
				PaintHelper.drawTextOnCenter(canvas, "DISCARDED", imgDest, p);
			}
			if (!fromCache) {
				bmp.recycle();
			}
		}
	}

	@Override
	public int getCardStopY(boolean isOwner, int h) {
		// Places the latest card two card-heights above the bottom, 15 px higher for the owner and
		// 70 px for the opponent; e.g. height 480 and h 100 give 265 or 210.
		return PaintHelper.getHeight() - h * 2 - (isOwner ? 15 : 70);
	}

}
