/*
 * Renders a two-player card-game board onto Android canvases: a background with history cards,
 * each player's resource panel, name, tower and wall, the description bar with counters, and the
 * cards in hand. Layout sizes such as WIDTH, HEIGHT, DESC_HEIGHT and CARD_WIDTH come from the
 * shared GameConstants store, and several draw methods write measured positions back into it for
 * other code to read. createBackDesc sets the layer order and calls drawResource before the tower,
 * wall and name methods, because drawResource stores RESOURCE_WIDTH, which they read. Card faces
 * are built by initCardBitmap and kept in a small insertion-ordered cache, which clearCardCache
 * and clearCache recycle.
 */
package ru.evvalin.util.paint;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

import ru.calvalin.logic.Card;
import ru.calvalin.logic.CardStatus;
import ru.calvalin.logic.Player;
import ru.calvalin.util.GameConstants;
import ru.evvalin.util.Constant;

public class PaintHelper {

	/**
	 * Asset path that createBackDesc uses when the settings give no background.
	 */
	private static final String DEFAULT_BACKGROUND = "background/castle_2.jpg";
	/**
	 * Reference screen height for tower sizes, which are scaled by actual height / 480; for
	 * example, a 720 px canvas gives a scale of 1.5, so the head is 102 x 141.
	 */
	private static int DEFAULT_HEIGHT = 480;//default screen height
	private static int DEFAULT_TOWER_WIDTH = 68;//default battlement width on 480px screen
	private static int DEFAULT_TOWER_HEIGHT = 94;//default battlement height on 480px screen
	/**
	 * Starts at 15, but drawWall overwrites it with the width of the wall bitmap it builds, and
	 * drawCounter uses it for the wall counter box, so drawWall should run first, as it does in
	 * createBackDesc.
	 */
	protected static int WALL_WIDTH = 15;
	
	/**
	 * Left at its defaults and used for plain bitmap copies of towers and walls.
	 */
	private static Paint defaultPaint = new Paint();
	/**
	 * Black at alpha 120 of 255 (about 47%), used to dim inactive and discarded cards and to draw
	 * history cards translucently.
	 */
	private static Paint notActivePaint = new Paint();
	/**
	 * cardText, cardCostText and cardDescText are static, so any change to them, such as
	 * setCardFont, affects every card face built afterwards.
	 */
	public static Paint cardText = new Paint();
	public static Paint cardCostText = new Paint();
	public static Paint cardDescText = new Paint();
	
	/**
	 * Card faces keyed by card id. Insertion order makes the first key the oldest, which
	 * initCardBitmap evicts and recycles once there are more than 13 entries, so callers must not
	 * keep a returned face across later builds or cache clears.
	 */
	private static LinkedHashMap<Integer, Bitmap> cardBitmapCache = new LinkedHashMap<Integer, Bitmap>();
	/**
	 * Totem template bitmaps keyed by totem name; nothing here evicts or recycles them.
	 */
	private static HashMap<String, Bitmap> totemCache = new HashMap<String, Bitmap>();
			
	private static Paint discardPaint = new Paint();
	private int DEFAULT_WIDTH = 800;//default screen width
	
	static {
		notActivePaint.setARGB(120, 0, 0, 0);
		
		discardPaint.setFakeBoldText(true);
		discardPaint.setTextSize(12);
		discardPaint.setColor(Color.RED);
		discardPaint.setTextAlign(Align.CENTER);

		cardText.setTextSize(12.2f);
		cardText.setColor(Color.BLACK);
		cardCostText.setTextSize(11.5f);
		cardCostText.setStrokeWidth(-2.0f);
		cardCostText.setColor(Color.BLACK);
		cardCostText.setStyle(Paint.Style.FILL_AND_STROKE);
		cardDescText.setTextSize(12.5f);
		cardDescText.setColor(Color.BLACK);
		cardDescText.setAntiAlias(true);
		cardDescText.setDither(true);
		cardDescText.setFilterBitmap(true);
		cardDescText.setLinearText(true);
	}

	/**
	 * Copies the panel image into an RGB_565 bitmap and writes brick, magic and zoo (per turn and
	 * in stock) at fixed pixel offsets of the unscaled image. It then scales the copy to height
	 * HEIGHT - DESC_HEIGHT, keeping the aspect ratio. The owner's panel is drawn at the left edge
	 * and the other player's at the right edge. RESOURCE_WIDTH and RESOURCE_HEIGHT are stored as
	 * Float. With a null player nothing is drawn or stored.
	 */
	public void drawResource(Bitmap resourceBitmap, Canvas canvas, Player player) {
		Paint p = new Paint();
		Bitmap resources = Bitmap.createBitmap(resourceBitmap.getWidth(), resourceBitmap.getHeight(), Config.RGB_565); 
		Paint resourcePerTurn = (Paint)GameConstants.getConstant(Constant.RESOURCE_PER_TURN);
		Paint resource = (Paint)GameConstants.getConstant(Constant.RESOURCE_COUNT);
		int resourceTop = (Integer)GameConstants.getConstant(Constant.RESOURCE_TOP);
		float width = (Integer)GameConstants.getConstant(Constant.WIDTH);
		// Center alignment is set on the Paint objects returned by GameConstants, so the x offsets
		// below are text centers.
		resourcePerTurn.setTextAlign(Align.CENTER);
		resource.setTextAlign(Align.CENTER);
		Canvas resourcesCanvas = new Canvas(resources);
		resourcesCanvas.drawBitmap(resourceBitmap, 0, 0, p);
		if(player != null) {
			// drawText takes a baseline, so adding the text size puts the glyphs just below each
			// offset in the panel art.
			resourcesCanvas.drawText("" + player.getBrickPerTurn(), 16, 26 + resourcePerTurn.getTextSize(), resourcePerTurn);
			resourcesCanvas.drawText("" + player.getBrick(), 22, 57 + resource.getTextSize(), resource);
			resourcesCanvas.drawText("" + player.getMagicPerTurn(), 16, 102 + resourcePerTurn.getTextSize(), resourcePerTurn);
			resourcesCanvas.drawText("" + player.getMagic(), 22, 130 + resource.getTextSize(), resource);
			resourcesCanvas.drawText("" + player.getZooPerTurn(), 16, 174 + resourcePerTurn.getTextSize(), resourcePerTurn);
			resourcesCanvas.drawText("" + player.getZoo(), 22, 201 + resource.getTextSize(), resource);
			float height = (Integer)GameConstants.getConstant(Constant.HEIGHT);
			float descHeight = (Integer)GameConstants.getConstant(Constant.DESC_HEIGHT);
			float h = height - descHeight;
			// Example: HEIGHT 480 and DESC_HEIGHT 130 give h = 350; a 100x250 panel image gives
			// scale 250/350 ≈ 0.714 and w = 140.
			float scale = resourceBitmap.getHeight() / h;
			float w = resourceBitmap.getWidth() / scale;
			int pos = (int)descHeight;
			
			GameConstants.putConstant(Constant.RESOURCE_WIDTH, w);
			GameConstants.putConstant(Constant.RESOURCE_HEIGHT, h);
			
			Bitmap scaled = Bitmap.createScaledBitmap(resources, (int)(w), (int)(h), true);
			// createScaledBitmap can return its input when the size already matches, and recycling
			// it then would destroy the bitmap about to be drawn.
			if(scaled != resources) {
				resources.recycle();
			}
			resources = scaled;
			
			if(player.isOwner()) {
				canvas.drawBitmap(resources, 0, 0, p);
			} else {
				canvas.drawBitmap(resources, width -  resources.getWidth(), 0, p);
			}
			
			// The scaled panel is already painted onto the canvas, so this per-call copy can be
			// freed.
			resources.recycle();
		}
	}
	
	/**
	 * Draws a <b>Bitmap</b> on the <b>Canvas</b> with <code>y</code> counted from the bottom of the game area.
	 * With <code>invertImgH</code> the image is additionally shifted up by its own height.
	 */
	public static void drawBitmap(Canvas canvas, Bitmap img, float x, float y, boolean invertImgH, Paint paint) {
		// canvas.getHeight() - y - (canvas.getHeight() - height) reduces to height - y, so y is
		// measured up from the bottom of the HEIGHT-tall area whatever the canvas size; for
		// example, HEIGHT 480, y 10 and a 120 px image with invertImgH give a top of 350.
		float height = (Integer)GameConstants.getConstant(Constant.HEIGHT);
		if(invertImgH) {
			canvas.drawBitmap(img, x, canvas.getHeight() - img.getHeight() - y - (canvas.getHeight() - height), paint);
		} else {
			canvas.drawBitmap(img, x, canvas.getHeight() - y - (canvas.getHeight() - height), paint);
		}
	}
	
	/**
	 * Maps the tower value 0..100 onto the track between the canvas top and the description bar
	 * less the head height, so 100 puts the head at the top and 0 puts it just above the bar.
	 * Values below 15 use the broken head image. The x position is stored as OWNER_TOWER_X or
	 * ENEMY_TOWER_X.
	 */
	public static void drawTower(Canvas canvas, Player player, AssetManager asset) {
		float resourceWidth = (Float)GameConstants.getConstant(Constant.RESOURCE_WIDTH);
		float width = (Integer)GameConstants.getConstant(Constant.WIDTH);
		float height = (Integer)GameConstants.getConstant(Constant.HEIGHT);
		float descHeight = (Integer)GameConstants.getConstant(Constant.DESC_HEIGHT);
		float towerHeadHeight = getTowerDefaultHeight(canvas.getHeight());
		// The 25 px gap separates the tower from the resource panel; the other player's x mirrors
		// it from the right edge.
		float xR = resourceWidth + 25;
		// Example: canvas and HEIGHT 480, DESC_HEIGHT 130, head 94 give PP = 2.56; tower 50 gives
		// y = 480 - 130 - 94 - 128 = 128.
		float PP =(height - descHeight - towerHeadHeight) / 100.0f;
		float y = canvas.getHeight() - descHeight - towerHeadHeight - player.getTower() * PP;
		
		// Values of 100 or more are pinned to the top, and values of 0 or less are pinned to 256
		// in the example above; the clamp uses HEIGHT while the formula uses the canvas height,
		// and the two agree when the canvas is HEIGHT tall.
		if(player.getTower() >= 100) {
			y = 0;
		}
		if(player.getTower() <= 0) {
			y = height - descHeight - towerHeadHeight;
		}
		boolean brokenTower = player.getTower() < 15;
		float x;
		Bitmap tower = createTower(player, asset, brokenTower);
		if(player.isOwner()) {
			x = xR;
			GameConstants.putConstant(Constant.OWNER_TOWER_X, x);
		} else {
			x = width - resourceWidth - 25 - tower.getWidth();
			GameConstants.putConstant(Constant.ENEMY_TOWER_X, x);
		}
		canvas.drawBitmap(tower, x, y, defaultPaint);
		
		// createTower builds a new bitmap on every call, so it is freed once drawn.
		tower.recycle();
		
	}
	
	/**
	 * Draws black boxes with white tower and wall numbers across the top edge of the description
	 * bar, at x positions that mirror drawTower and drawWall. Box centers are stored as Points
	 * under OWNER_TOWER/OWNER_WALL or ENEMY_TOWER/ENEMY_WALL. Example: a 480 px canvas gives
	 * fontsize 20 and half 10, so each box runs from bar - 13 to bar + 13.
	 */
	public void drawCounter(Canvas canvas, Player player) {
		float resourceWidth = (Float)GameConstants.getConstant(Constant.RESOURCE_WIDTH);
		float towerWidth = getTowerDefaultWidth(canvas.getHeight());
		float width = (Integer)GameConstants.getConstant(Constant.WIDTH);
		float descHeight = (Integer)GameConstants.getConstant(Constant.DESC_HEIGHT);
		float xR = resourceWidth + 25;
		float xB = width - resourceWidth - 25 - towerWidth;
		// The extra 10 px is the gap between tower and wall, matching drawWall's offsets.
		float xWR = resourceWidth + 25 + 10 + towerWidth;
		float xWB = width - resourceWidth - 25 - 10 - towerWidth - WALL_WIDTH;
		int fontsize = (int) (canvas.getHeight() / 23);
		int fontsizehalf = (int) (canvas.getHeight() / 46);
		Paint countPaint = new Paint();
		countPaint.setColor(Color.WHITE);
		countPaint.setStyle(Paint.Style.FILL);
		countPaint.setFakeBoldText(false);
		countPaint.setTextSize(fontsize);
		countPaint.setTextAlign(Align.CENTER);
		
		// A default Paint fills in opaque black, which gives the box background.
		Paint black = new Paint();
		countPaint.setColor(Color.BLACK);
		
		if(player.isOwner()) {
			Rect rect = new Rect((int)xR , (int)(canvas.getHeight() - descHeight - fontsizehalf - 3), (int)(xR + towerWidth),(int)(canvas.getHeight() - descHeight + fontsizehalf + 3));
			canvas.drawRect(rect, black);
			Rect rectWall = new Rect((int)xWR, (int)(canvas.getHeight() - descHeight - fontsizehalf - 3), (int)(xWR + WALL_WIDTH), (int)(canvas.getHeight() - descHeight + fontsizehalf + 3));
			canvas.drawRect(rectWall, black);
			countPaint.setColor(Color.WHITE);
			// The baseline is the box center plus half the font size, which places the digits
			// roughly in the middle of the box.
			canvas.drawText("" + player.getTower(), rect.centerX(), rect.centerY() + fontsizehalf, countPaint);
			canvas.drawText("" + player.getWall(), rectWall.centerX(), rectWall.centerY() + fontsizehalf, countPaint);
			GameConstants.putConstant(Constant.OWNER_TOWER, new Point(rect.centerX(), rect.centerY()));
			GameConstants.putConstant(Constant.OWNER_WALL, new Point(rectWall.centerX(), rectWall.centerY()));
		} else {
			Rect rect = new Rect((int)xB, (int)(canvas.getHeight() - descHeight - fontsizehalf - 3), (int)(xB + towerWidth),(int)(canvas.getHeight() - descHeight + fontsizehalf + 3));
			canvas.drawRect(rect, black);
			Rect rectWall = new Rect((int)xWB, (int)(canvas.getHeight() - descHeight - fontsizehalf - 3), (int)(xWB + WALL_WIDTH), (int)(canvas.getHeight() - descHeight + fontsizehalf + 3));
			canvas.drawRect(rectWall, black);
			countPaint.setColor(Color.WHITE);
			canvas.drawText(String.valueOf(player.getTower()), rect.centerX(), rect.centerY() + fontsizehalf, countPaint);
			canvas.drawText(String.valueOf(player.getWall()), rectWall.centerX(), rectWall.centerY() + fontsizehalf, countPaint);
			GameConstants.putConstant(Constant.ENEMY_TOWER, new Point(rect.centerX(), rect.centerY()));
			GameConstants.putConstant(Constant.ENEMY_WALL, new Point(rectWall.centerX(), rectWall.centerY()));
		}
	}
	
	/**
	 * The float cast keeps the scale fractional; for example, 600 / 480 = 1.25 gives 68 * 1.25 =
	 * 85.
	 */
	protected float getTowerDefaultWidth(int screenSize){
		float scale = screenSize / (float)DEFAULT_HEIGHT;
		float w = scale * DEFAULT_TOWER_WIDTH;
		return w;
	}
	   
	/**
	 * Same scaling as the width, applied to the head height of 94.
	 */
	private static float getTowerDefaultHeight(int screenSize){
		float scale = screenSize / (float)DEFAULT_HEIGHT; 
		float w = scale * DEFAULT_TOWER_HEIGHT;
		return w;
	}
	
	/**
	 * Picks wall_<name>.png, or wall.png when the name is null, empty or the text "null". It
	 * stacks the image three times into a tall strip and places its top by the wall value over the
	 * full HEIGHT - DESC_HEIGHT track, since a wall has no head. Example: 480/130 gives PP = 3.5,
	 * so wall 20 gives y = 280; values of 100 or more give 0 and values of 0 or less give 350. The
	 * strip's lower part is clipped or later covered by the description bar.
	 */
	public void drawWall(Canvas canvas, Player player, AssetManager asset) {
		float resourceWidth = (Float)GameConstants.getConstant(Constant.RESOURCE_WIDTH);
		float towerWidth = this.getTowerDefaultWidth(canvas.getHeight());
		float width = (Integer)GameConstants.getConstant(Constant.WIDTH);
		float descHeight = (Integer)GameConstants.getConstant(Constant.DESC_HEIGHT);
		float height = (Integer)GameConstants.getConstant(Constant.HEIGHT);
		Bitmap wallBitmap;
		if(player.getWallName() != null && player.getWallName().length() > 0 && !player.getWallName().equals("null")) {
			wallBitmap = loadBitmap("images/wall_" + player.getWallName() + ".png", asset);
		} else {
			wallBitmap = loadBitmap("images/wall.png", asset);
		}
		Bitmap wall = createWall(wallBitmap);
		// Updates the shared WALL_WIDTH read by drawCounter.
		WALL_WIDTH = wall.getWidth();
		wallBitmap.recycle();
		float xR = resourceWidth + 25 + 10 + towerWidth;
		float xB = width - resourceWidth - 25 - 10 - towerWidth - wall.getWidth();
		
		float PP =(height - descHeight) / 100.0f;
		float y = canvas.getHeight() - descHeight - player.getWall() * PP;
		
		if(player.getWall() >= 100) {
			y = 0;
		}
		
		if(player.getWall() <= 0) {
			y = height - descHeight;
		}
		
		if(player.isOwner()) {
			canvas.drawBitmap(wall, xR, y, defaultPaint);
			GameConstants.putConstant(Constant.OWNER_WALL_X, xR);
		} else {
			canvas.drawBitmap(wall, xB, y, defaultPaint); 
			GameConstants.putConstant(Constant.ENEMY_WALL_X, xB);
		}
		wall.recycle();
	}
	
	/**
	 * Walks the list in order and skips the player's discarded cards unless drawDiscarded is set.
	 * For each card it takes one queued animation point as the current position, so an animation
	 * advances one point per frame. Once a selected card has been seen, it is drawn again after
	 * each later card.
	 */
	public static void drawCards(Canvas canvas, LinkedList<Card> cards, boolean drawDiscarded, AssetManager asset) {
		Card selected = null;
		for(int i = 0; i < cards.size(); i++) {
			Card card = cards.get(i);
			if(CardStatus.PLAYER_DISCARD == card.getCardStatus() && !drawDiscarded) {
				continue;
			}
			if(!card.getAnimation().isEmpty()) {
				Point point = card.getAnimation().getFirst();
				card.setCurrentPosition(point);
				// remove(point) removes the first equal element, which is the head just read.
				card.getAnimation().remove(point);
			}
			if(card.isSelected()) {
				selected = card;
			}
			drawCard(canvas, card, asset);
			if(selected != null) {
				drawCard(canvas, selected, asset);
			}
		}
	}
		
	/**
	 * Same steps as drawCards but from last to first, so earlier list entries are painted on top.
	 */
	public static void drawCardsReverse(Canvas canvas, LinkedList<Card> cards, boolean drawDiscarded, AssetManager asset) {
		Card selected = null;
		for(int i = cards.size() - 1; i >= 0; i--) {
			Card card = cards.get(i);
			if(CardStatus.PLAYER_DISCARD == card.getCardStatus() && !drawDiscarded) {
				continue;
			}
			if(!card.getAnimation().isEmpty()) {
				Point point = card.getAnimation().getFirst();
				card.setCurrentPosition(point);
				card.getAnimation().remove(point);
			}
			if(card.isSelected()) {
				selected = card;
			}
			drawCard(canvas, card, asset);
			if(selected != null) {
				drawCard(canvas, selected, asset);
			}
		}
	}
		
	/**
	 * Skips cards whose x is past the right edge or whose y is below -100, with y measured up from
	 * the bottom. Any exception, for example from a missing image, is logged so one bad card does
	 * not stop the rest of the frame.
	 */
	public static void drawCard(Canvas canvas, Card card, AssetManager asset) {
		try {
			Point position = card.getCurrentPosition();
			if(position.x > canvas.getWidth() || position.y < -100) {
				return;
			}
			Bitmap cardBitmap = initCardBitmap(card, asset, true);
			drawCardBitmap(canvas, card, cardBitmap, position.x, position.y);
		} catch (Exception e) {
			Log.e("archmage", e.getMessage(), e);
		}
	}

	/**
	 * Centers the description lines in the band from y 74 to 122 (48 px) of the unscaled template.
	 * Example: 3 lines at 12.5 give 48 - 37.5 = 10.5, cast to 10, halved to 5, so y1 = 79. The int
	 * y1 then takes values 91 and 103, since += truncates. Each line is centered between x 4 and
	 * 90.
	 */
	public static void drawCardDescription(Canvas cardCanvas, Card card) {
		int startY = 74;
		int endY = 122;
		int height = endY - startY; 
		String[] descRow = card.getDescriptionStrings();
		int y1 = startY + (int)(height - descRow.length * cardDescText.getTextSize()) / 2;
		for(int i = 0; i < descRow.length; i++) {
			String s = descRow[i];
			drawTextOnCenter(cardCanvas, s, 4, y1, 90, (int)(y1 + cardDescText.getTextSize()), null);
			y1 += cardDescText.getTextSize();
		}
	}

	/**
	 * Width is measured with cardDescText and the vertical offset uses cardText's size whichever
	 * paint is passed, so centering follows those metrics; for example, rect 4..90 and 40 px of
	 * text give x = 27.
	 */
	public static void drawTextOnCenter(Canvas canvas, String text, int x1, int y1, int x2, int y2, Paint paint) {
		Rect rec = new Rect(x1, y1, x2, y2);
		float width = cardDescText.measureText(text);
		if (paint != null) {
			canvas.drawText(text, rec.centerX() - width / 2.0f, rec.centerY()
					+ cardText.getTextSize() / 2.0f - 2, paint);
		} else {
			canvas.drawText(text, rec.centerX() - width / 2.0f, rec.centerY()
					+ cardText.getTextSize() / 2.0f - 2, cardDescText);
		}
	}
	
	/**
	 * Uses the same bottom-up y as drawBitmap. A discarded card (either side) gets a red DISCARDED
	 * label at its center. Exactly one dimming overlay is drawn when a card is discarded or
	 * inactive: the first branch covers active discarded cards and the second covers every
	 * inactive card.
	 */
	private static void drawCardBitmap(Canvas canvas, Card card, Bitmap img, int x, int y) {
		if(canvas == null || img == null) {
			return;
		}
		float height = (Integer)GameConstants.getConstant(Constant.HEIGHT);
		int topY = (int)(canvas.getHeight() - img.getHeight() - y - (canvas.getHeight() - height));
		canvas.drawBitmap(img, x, topY, null);
		if(CardStatus.PLAYER_DISCARD == card.getCardStatus() || CardStatus.ENEMY_DISCARD == card.getCardStatus()) {
			Rect rec = new Rect(x, topY, img.getWidth() + x, img.getHeight() + topY);
			if(card.isActive()) {
				canvas.drawRect(x,topY,img.getWidth() + x,img.getHeight() + topY, notActivePaint);
			}
			canvas.drawText("DISCARDED", rec.centerX(), rec.centerY(), discardPaint);
		}
		if(!card.isActive()) {
			canvas.drawRect(x,topY,img.getWidth() + x,img.getHeight() + topY, notActivePaint);
		}
	}

	
	/**
	 * Paints the board into deskBitmap, or into a new RGB_565 bitmap of WIDTH x HEIGHT when none
	 * is given. Layers in order: background, optional BACKGROUND image, history, panels, names,
	 * towers, walls, description bar, counters. Any exception is logged and the bitmap drawn so
	 * far is returned, which is null only if the failure comes before it is assigned.
	 */
	public Bitmap createBackDesc(Player owner, Player enemy, LinkedList<Card> history, AssetManager assets, Bitmap deskBitmap) throws NullPointerException {
		Bitmap bitmap = null;
		try {
			float width = (Integer)GameConstants.getConstant(Constant.WIDTH);
			float height = (Integer)GameConstants.getConstant(Constant.HEIGHT);
			float descHeight = (Integer)GameConstants.getConstant(Constant.DESC_HEIGHT);
			
			if(deskBitmap != null) {
				bitmap = deskBitmap; 
			} else {
				bitmap = Bitmap.createBitmap((int)(width), (int)(height), Config.RGB_565);
			}
			Canvas canvas = new Canvas(bitmap);
			// The inner try means a missing background image only leaves that layer unpainted.
			try {
				Bitmap bg;
				if(GameConstants.getSettings().getBackground() == null) {
					bg = loadBitmap(DEFAULT_BACKGROUND, assets);
				} else {
					bg = loadBitmap(GameConstants.getSettings().getBackground(), assets);  
				}
				// Stretches the image to WIDTH x HEIGHT, ignoring its aspect ratio.
				canvas.drawBitmap(bg, new Rect(0, 0, bg.getWidth(), bg.getHeight()), new Rect(0, 0, (int)(width), (int)(height)), null);
				bg.recycle();
			} catch (Exception e) {
				Log.e("archmage", e.getMessage(), e);
			}
			Bitmap bitmapBackground = (Bitmap)GameConstants.getConstant(Constant.BACKGROUND);
			if(bitmapBackground != null) {
				canvas.drawBitmap(bitmapBackground, new Rect(0, 0, bitmapBackground.getWidth(), bitmapBackground.getHeight()), new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), null);
			}

			//history
			drawHistoryCards(canvas, history, assets);

			//draw resources
			Bitmap res = loadBitmap("images/resources.jpg", assets);
			// One panel image serves both players because drawResource draws from a copy, and it
			// must run before the calls that read RESOURCE_WIDTH.
			drawResource(res, canvas, owner);
			drawResource(res, canvas, enemy);
			res.recycle();
			//draw player name 
			drawPlayerName(canvas, owner, assets);
			drawPlayerName(canvas, enemy, assets);
			
			//draw tower
			drawTower(canvas, owner, assets);
			drawTower(canvas, enemy, assets);
			
			drawWall(canvas, owner, assets);
			drawWall(canvas, enemy, assets);

			//draw description bar
			Bitmap desc = loadBitmap("images/carddesc.png", assets);
			// The bar spans the full width and the bottom DESC_HEIGHT rows, covering the lower
			// ends of towers and walls.
			canvas.drawBitmap(desc, new Rect(0, 0, desc.getWidth(), desc.getHeight()),
					new Rect(0, (int) (height - descHeight), (int)width, (int)height), null);
			desc.recycle();
			
			//draw counter on top of the description bar
			drawCounter(canvas, owner);
			// Counters come after the bar so their boxes sit on top of it.
			drawCounter(canvas, enemy);
		} catch (Exception e) {
			Log.e("archmage", e.getMessage(), e);
		}
		return bitmap;
	}

	/**
	 * Returns null if the asset cannot be opened (the error is logged) and passes on whatever
	 * decodeStream returns; the finally block closes the stream even when decoding throws.
	 */
	public static Bitmap loadBitmap(String name, AssetManager asset) {
		Bitmap bitmap = null;
		try {
			InputStream in = asset.open(name);
			try {
				bitmap = BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			Log.e("archmage", e.getMessage(), e);
		}
		return bitmap;
	}

	/**
	 * Draws the player's name and a player/<type>.png icon near the top. For the owner the icon
	 * sits right of the left panel at y 8, with the name after it. For the other player the name
	 * ends at the right panel's left edge, with the icon to its left; AI players get neutral.png
	 * instead. Example: a 480 px canvas gives fontsize 20, so the text rect spans y 15..35 with
	 * its baseline at 25.
	 */
	private static void drawPlayerName(Canvas canvas, Player player, AssetManager asset) {
		float resourceWidth = (Float)GameConstants.getConstant(Constant.RESOURCE_WIDTH);
		float width = (Integer)GameConstants.getConstant(Constant.WIDTH);
		
		Bitmap playerType = loadBitmap("player/" + player.getType() + ".png", asset);
		
		int fontsize = (int) ((float)canvas.getHeight() / 23);
		Paint countPaint = new Paint();
		countPaint.setColor(Color.WHITE);
		countPaint.setStyle(Paint.Style.FILL);
		countPaint.setFakeBoldText(false);
		countPaint.setTextSize(fontsize);
		countPaint.setTextAlign(Align.CENTER);

		if(player == null || player.getName() == null) {
			if(playerType != null) {
				playerType.recycle();
			}
			return;
		}

		// Adds 6 px of horizontal padding around the measured name.
		float textWidth = 6 + countPaint.measureText(player.getName());
		
		if(player.isOwner()) {
			fontsize = fontsize + 15;
			Rect rect = new Rect((int)resourceWidth + 5 + playerType.getWidth(), 15 , (int) (textWidth + (int)resourceWidth + 5 + playerType.getWidth()),fontsize);
			canvas.drawText(player.getName(), rect.centerX(), rect.centerY(), countPaint);
			canvas.drawBitmap(playerType, (int)resourceWidth + 5, 8, countPaint);
		} else {
			fontsize = fontsize + 15;
			Rect rect = new Rect((int)(width - resourceWidth - textWidth), 15 , (int) (width - resourceWidth), fontsize);
			canvas.drawText(player.getName(), rect.centerX(), rect.centerY(), countPaint);
			if(player.isAI()) {
				Bitmap playerTypeNeutral = loadBitmap("player/neutral.png", asset);
				canvas.drawBitmap(playerTypeNeutral, (int)(width - resourceWidth - textWidth - 5 - playerTypeNeutral.getWidth()), 8, countPaint);
				playerTypeNeutral.recycle();
			} else {
				canvas.drawBitmap(playerType, (int)(width - resourceWidth - textWidth - 5 - playerType.getWidth()), 8, countPaint);
			}
		}
		playerType.recycle();
		
	}	

	
	/**
	 * Walks history from last to first, so the last entry fills slot 0 and getHistoryPosition
	 * gives four slots; later slots fall to (0,0). Every card is composed on one reused ARGB
	 * buffer sized from the first card. The buffer is not cleared: after each placement it is
	 * darkened with alpha-120 black, and the next card is drawn over it at alpha 120, so earlier
	 * content shows through.
	 */
	private static void drawHistoryCards(Canvas canvas, LinkedList<Card> history, AssetManager asset) {
		//history
		int cardPosition = 0;
		if(!history.isEmpty()) {
			Bitmap historyBitmap = null;
			Canvas historyBitmapCanvas = null;
			for(int i = history.size() - 1; i >= 0; i--) {
				try {
					Card card = history.get(i);
					Bitmap cardBitmap = initCardBitmap(card, asset, true);
					if(historyBitmap == null) {
						historyBitmap = Bitmap.createBitmap(cardBitmap.getWidth(), cardBitmap.getHeight(), Config.ARGB_8888);
						historyBitmapCanvas = new Canvas(historyBitmap);
					}
					historyBitmapCanvas.drawBitmap(cardBitmap, 0, 0, notActivePaint);
					if(CardStatus.ENEMY_DISCARD == card.getCardStatus() || CardStatus.PLAYER_DISCARD == card.getCardStatus()) {
						Rect rec = new Rect(0, 0, cardBitmap.getWidth(), cardBitmap.getHeight());
						
						Paint paint = new Paint();
						paint.setFakeBoldText(true);
						paint.setTextSize(12);
						paint.setColor(Color.RED);
						paint.setTextAlign(Align.CENTER);
						historyBitmapCanvas.drawText("DISCARDED", rec.centerX(), rec.centerY(), paint);
					}
					// the slot counts as used even if drawing it fails
					Point position = getHistoryPosition(cardPosition++);
					drawBitmap(canvas, historyBitmap, position.x, position.y, true, null);
					historyBitmapCanvas.drawARGB(120, 0, 0, 0);
				} catch (Exception e) {
					Log.e("archmage", e.getMessage(), e);
				}
			}
			// The buffer is only freed once every card has been placed, since all cards share it.
			if(historyBitmap != null && !historyBitmap.isRecycled()) {
				historyBitmap.recycle();
			}
		}
	}

	/**
	 * On a cache miss, builds a face the size of the totem template. The name goes centered in
	 * (3,2)-(91,15), the picture from getImgName() at (3,19) through the RESOURCES Resources, the
	 * costs in the bottom corners, then the description. The face is scaled to height DESC_HEIGHT
	 * - 20, keeping the aspect ratio. A cache hit is returned whatever useCache says. An uncached
	 * result belongs to the caller.
	 */
	public static Bitmap initCardBitmap(Card card, AssetManager asset, boolean useCache) {
		Bitmap templateScaled;
		if(cardBitmapCache.containsKey(card.getId())) {
			templateScaled = cardBitmapCache.get(card.getId());
		} else {
			float descHeight = (Integer)GameConstants.getConstant(Constant.DESC_HEIGHT);
			Bitmap totemBitmap;
			if(totemCache.containsKey(card.getTotem())) {
				totemBitmap = totemCache.get(card.getTotem());
			} else {
				totemBitmap = loadBitmap("totem/totem" + card.getTotem() + ".png", asset);
				totemCache.put(card.getTotem(), totemBitmap);
			}
			float h = descHeight - 20;
			// Example: DESC_HEIGHT 130 gives h = 110; a 95x125 totem gives w = 95 * 110 / 125 =
			// 83.6, drawn at 83.
			float w = totemBitmap.getWidth() * (h / totemBitmap.getHeight());
			Bitmap template = Bitmap.createBitmap(totemBitmap.getWidth(),
					totemBitmap.getHeight(), Bitmap.Config.RGB_565);
			Canvas cardCanvas = new Canvas(template);
			cardCanvas.drawBitmap(totemBitmap, 0, 0, null);
			Rect rec = new Rect(3, 2, 91, 15);
			
			float textWidth = cardText.measureText(card.getName());
			cardCanvas.drawText(card.getName(), rec.centerX() - textWidth / 2.0f, rec.centerY()	+ cardText.getTextSize() / 2.0f - 1, cardText);
	
			Resources res = (Resources) GameConstants.getConstant(Constant.RESOURCES);
			Bitmap img = null;
			try {
				InputStream in = res.getAssets().open(card.getImgName());
				try {
					img = BitmapFactory.decodeStream(in);
				} finally {
					in.close();
				}
			} catch (IOException e) {
				Log.e("archmage", e.getMessage(), e);
			}
			cardCanvas.drawBitmap(img, 3, 19, null);
			img.recycle();
	
			Rect costRect = new Rect(78, 108, 92, 122);
			float costWidth = cardCostText.measureText(card.getCost());
			// A single-cost card shows getCost() bottom right; a two-resource card shows cost 1
			// bottom right and cost 0 bottom left.
			if(!card.isTwoResources()) {
				cardCanvas.drawText(card.getCost(), costRect.centerX() - costWidth / 2.0f, costRect.centerY() + cardText.getTextSize() / 2.0f - 2, cardCostText);
			} else {
				Rect firstCostRect = new Rect(78, 108, 92, 122);
				float firstCostWidth = cardCostText.measureText(card.getCost(1) + "");
				cardCanvas.drawText(card.getCost(1) + "", firstCostRect.centerX() - firstCostWidth / 2.0f, firstCostRect.centerY() + cardText.getTextSize() / 2.0f - 2, cardCostText);
				
				Rect secondCostRect = new Rect(3,108, 14,122);
				float secondCostWidth = cardCostText.measureText(card.getCost(0) + "");
				cardCanvas.drawText(card.getCost(0) + "", secondCostRect.centerX() - secondCostWidth / 2.0f, secondCostRect.centerY() + cardText.getTextSize() / 2.0f - 2, cardCostText);
			}
			
			drawCardDescription(cardCanvas, card);
			
			templateScaled = Bitmap.createScaledBitmap(template, (int)w, (int)h, true);
			
			template.recycle();
			if(useCache) {
				cardBitmapCache.put(card.getId(), templateScaled);
				synchronized (cardBitmapCache) {
					// Reads do not reorder a LinkedHashMap here, so eviction is first-in
					// first-out: the 14th distinct id pushes out and recycles the earliest
					// inserted face.
					if(cardBitmapCache.size() > 13) {
						Integer forRemove = cardBitmapCache.keySet().iterator().next();
						Bitmap btm = cardBitmapCache.get(forRemove);
						btm.recycle();
						cardBitmapCache.remove(forRemove);
					}
				}
			}
		}
		return templateScaled;
	}

	/**
	 * Lays four slots in a row around the screen center, with 10 px between outer neighbours and
	 * 20 px at the center. Example: WIDTH 800 and CARD_WIDTH 80 give x = 220, 310, 410, 500. y =
	 * HEIGHT - CARD_HEIGHT - 10 is measured from the bottom, which puts the card top 10 px below
	 * the top when the image is CARD_HEIGHT tall. Other indices return (0,0).
	 */
	private static Point getHistoryPosition(int position) {
		float width = (Integer)GameConstants.getConstant(Constant.WIDTH);
		float height = (Integer)GameConstants.getConstant(Constant.HEIGHT);
		float cardWidth = (Integer)GameConstants.getConstant(Constant.CARD_WIDTH);
		float cardHeight = (Integer)GameConstants.getConstant(Constant.CARD_HEIGHT);
		
		Rect rect = new Rect(0, 0, (int)(width), (int)(height));
		int centerx = rect.centerX();
		int x = 0;
		int y = 0;
		switch (position) {
			case 0: x = (int)(centerx - 2 * cardWidth - 20);
					y = (int)(height - cardHeight - 10);
					break;
			case 1: x = (int)(x = (int)(centerx - cardWidth - 10));
					y = (int)(height - cardHeight - 10);
					break;
			case 2: x = (int)(centerx + 10);
					y = (int)(height - cardHeight - 10);
					break;
			case 3: x = (int)(centerx + cardWidth + 20);
					y = (int)(height - cardHeight - 10);
					break;
		}
		return new Point(x, y);
	}
	
	/**
	 * Builds a transparent ARGB strip 3 * HEIGHT tall with the tile at 0, h and 2h; anything below
	 * three tiles stays transparent. The caller owns the result and recycles it.
	 */
	public static Bitmap createWall(Bitmap wallBitmap) {
		float height = (Integer)GameConstants.getConstant(Constant.HEIGHT);
		Bitmap bitmap = Bitmap.createBitmap(wallBitmap.getWidth(), (int)(height) * 3, Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawBitmap(wallBitmap, 0, 0, defaultPaint);
		canvas.drawBitmap(wallBitmap, 0, wallBitmap.getHeight(), defaultPaint);
		canvas.drawBitmap(wallBitmap, 0, wallBitmap.getHeight() * 2, defaultPaint);
		
		return bitmap;	
	}
	
	/**
	 * Scales the head by HEIGHT / 480 and builds a bitmap w wide and HEIGHT tall. The head goes at
	 * the top, and the body below it is stretched to width w but keeps its own unscaled height.
	 * Example: HEIGHT 720 with a 68x94 head gives 102 x 141, matching getTowerDefaultHeight.
	 */
	public static Bitmap createTower(Bitmap towerBitmap, Bitmap towerHeadBitmap) {
		float height = (Integer)GameConstants.getConstant(Constant.HEIGHT);
		float scale = height / DEFAULT_HEIGHT; 
		float w = scale * towerHeadBitmap.getWidth();
		float h = scale * towerHeadBitmap.getHeight();
		float width = towerBitmap.getWidth() < towerHeadBitmap.getWidth() ? towerBitmap.getWidth() * scale * 1.7f : towerHeadBitmap.getWidth();
		Bitmap bitmap = Bitmap.createBitmap((int)(w), (int)(height), Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawBitmap(towerHeadBitmap, new Rect(0, 0, towerHeadBitmap.getWidth(), towerHeadBitmap.getHeight()), new Rect(0, 0, (int)w, (int)h), defaultPaint);
		canvas.drawBitmap(towerBitmap, new Rect(0, 0, towerBitmap.getWidth(), towerBitmap.getHeight()), new Rect(0, (int)h, (int)w, (int)(towerBitmap.getHeight() + h)), defaultPaint);
		return bitmap;
	}

	/**
	 * The names red and blue share images/tower.png as the body; other names use tower_<name>.png.
	 * Heads come from tower_head_<name>.png or its _broken variant. Both sources are recycled, and
	 * the caller owns the composed result.
	 */
	public static Bitmap createTower(Player player, AssetManager asset, boolean broken) {
		Bitmap tower;
		if(player.getTowerName().equals("red") || player.getTowerName().equals("blue")) {
			tower = loadBitmap("images/tower.png", asset);
		} else {
			tower = loadBitmap("images/tower_" + player.getTowerName() + ".png", asset);
		}
		Bitmap towerHead;
		if(broken) {
			towerHead = loadBitmap("images/tower_head_" + player.getTowerName() + "_broken.png", asset);
		} else {
			towerHead = loadBitmap("images/tower_head_" + player.getTowerName() + ".png", asset);
		}
		Bitmap towerReady = PaintHelper.createTower(tower, towerHead);
		tower.recycle();
		towerHead.recycle();
		return towerReady;
	}


	/**
	 * Recycles every cached face, then removes the keys in a second pass so the key iterator is
	 * not changed while in use; it locks both the class and the map.
	 */
	public static synchronized void clearCardCache() {
		synchronized (cardBitmapCache) {
			Iterator<Integer> bmpsForRemove = cardBitmapCache.keySet().iterator();
			ArrayList<Integer> forRemove = new ArrayList<Integer>();
			while(bmpsForRemove.hasNext()) {
				Integer key = bmpsForRemove.next();
				cardBitmapCache.get(key).recycle();
				forRemove.add(key);
			}
			for(int i = 0; i < forRemove.size(); i++) {
				Integer key = forRemove.get(i);
				cardBitmapCache.remove(key);
			}
		}
	}

	/**
	 * Keeps only faces whose key matches the id of a card in the list, recycling the rest, and
	 * removes them in a second pass for the same iterator reason.
	 */
	public static void clearCache(List<Card> cards) {
		Iterator<Integer> bmpsForRemove = cardBitmapCache.keySet().iterator();
		ArrayList<Integer> forRemove = new ArrayList<Integer>(); 
		while(bmpsForRemove.hasNext()) {
			Integer key = bmpsForRemove.next();
			boolean remove = true;
			for(int i = 0; i < cards.size(); i++) {
				Card card = cards.get(i);
				if(card.getId() == key) {
					remove = false;
					break;
				}
			}
			if(remove) {
				forRemove.add(key);
				cardBitmapCache.get(key).recycle();
			}
		}
		for(int i = 0; i < forRemove.size(); i++) {
			Integer key = forRemove.get(i);
			cardBitmapCache.remove(key);
		}
	}
	
	/**
	 * Changes the shared description Paint, so faces built afterwards use the new typeface, while
	 * faces already cached keep the old one until cleared.
	 */
	public void setCardFont(Typeface font) {
		cardDescText.setTypeface(font);
	}
}
