/*
 * Shows a bot's picture grayed out, with a lock icon drawn on top, while the player has not
 * unlocked that bot. A paid bot also gets the lock when the application reports lite mode. setBot
 * picks the color filter, and onDraw repeats the availability check on each draw.
 */
package ru.evvalin.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import ru.evvalin.archmage.android.app.ArchmageApplication;
import ru.evvalin.archmage.android.app.ArchmageClientApplication;
import ru.evvalin.archmage.model.PlayerConfiguration;
import ru.evvalin.archmage.model.bot.BotConfiguration;
import ru.evvalin.lite.R;

public class BotImageView extends AppCompatImageView {

	private BotConfiguration bot;

	private static Paint botPaint = new Paint();

	public BotImageView(Context context) {
		super(context);
	}

	public BotImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BotImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (bot == null) {
			return;
		}

		if (!isBotAvailable(bot) || (bot.isPaid() && ArchmageApplication.getArchmageApplication().isLite())) {
			Bitmap src = BitmapFactory.decodeResource(getResources(), R.drawable.lock);
			// The lock is decoded on every draw, scaled from a 5-pixel inset at the top-left to
			// the view's bottom-right corner, then recycled.
			canvas.drawBitmap(src, new Rect(0, 0, src.getWidth(), src.getHeight()), new Rect(5, 5, 
					getWidth(), getHeight()), botPaint);
			src.recycle();
		}
	}

	public void setBot(BotConfiguration bot) {
		this.bot = bot;
		boolean gray = !isBotAvailable(bot);
		if(!gray) {
			setColorFilter(null);
		}
		else {
			ColorMatrix matrix = new ColorMatrix();
			matrix.setSaturation(0);
			ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
			setColorFilter(filter);
		}
		invalidate();
		requestLayout();

	}

	public boolean isBotAvailable(BotConfiguration bot) {
		try {
			ArchmageClientApplication app = ArchmageClientApplication.getArchmageApplication();
			PlayerConfiguration config;
			if(app != null) {
				config = app.getPlayerConfiguration();
			}
			else {
				config = new PlayerConfiguration();
			}

			// A null bot counts as available, as does any bot once the player has 200 or more
			// wins, or a bot whose id is in the bot-wins map; 150 wins with no entry gives false.
			if (bot == null || config.getWins() >= 200 || config.getBotWins().containsKey(bot.getId()))
				return true;

			return false;
		}
		catch (Exception e) {
			// Any exception here counts as unavailable, so the bot is grayed and locked.
			return false;
		}
	}

}
