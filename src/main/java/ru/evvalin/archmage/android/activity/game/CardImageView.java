/*
 * Image view for one card in the hand that carries its Card and PlayerCard and flags for use, move
 * and discard. It greys itself when it cannot be used and draws a discard mark over itself when
 * flagged. The discard bitmap, its source rect, the paint and the target rect are static and
 * shared by all instances, loaded by the first view constructed.
 */
package ru.evvalin.archmage.android.activity.game;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import ru.evvalin.archmage.model.Card;
import ru.evvalin.archmage.model.PlayerCard;
import ru.evvalin.lite.R;

public class CardImageView extends AppCompatImageView {
    public Card card;

    private boolean canMove;
    private boolean canDiscard;
    private boolean discard = false;
    /**
     * Multiplied over the card image, this grey keeps about 160/255 of each colour channel,
     * darkening unusable cards.
     */
    private static int alpha = Color.rgb(160, 160, 160);
    private static Bitmap discardBmp;
    private static Paint paint;
    private static Rect discardBmpRec;
    private static Rect targetRect;
    private boolean canUse;

    public CardImageView(Context context) {
        super(context);
        init();
    }

    public CardImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CardImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Clears any tint, then decodes the shared discard bitmap only if no earlier instance has done
     * so.
     */
    private void init() {
        setColorFilter(null);
        if (discardBmp == null) {
            discardBmp = BitmapFactory.decodeResource(getResources(), R.drawable.discard);
            discardBmpRec = new Rect(0, 0, discardBmp.getWidth(), discardBmp.getHeight());
            paint = new Paint();
        }
    }

    public void setPlayerCard(PlayerCard playerCard) {
        this.playerCard = playerCard;
    }

    public PlayerCard getPlayerCard() {
        return playerCard;
    }

    /**
     * Redraws only when the flag actually changes, so repeated calls with the same value cost
     * nothing.
     */
    public void setDiscard(boolean discard) {
        boolean oldDiscard = this.discard;
        this.discard = discard;
        if (oldDiscard != discard) {
            invalidate();
        }
    }

    public PlayerCard playerCard;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (discard) {
            // targetRect is static too, and is resized to this card before each discard mark is
            // drawn.
            if (targetRect == null) {
                targetRect = new Rect();
            }
            targetRect.set(0, 0, getWidth(), getHeight());
            canvas.drawBitmap(discardBmp, discardBmpRec, targetRect, paint);
        }
    }

    /**
     * Setters only store flags; this call is what applies the tint, so it must follow setCanUse.
     */
    public void updateUsage() {
        if (!canUse) {
            setColorFilter(alpha, PorterDuff.Mode.MULTIPLY);
        } else {
            setColorFilter(null);
        }
    }

    public boolean isCanUse() {
        return canUse;
    }

    public void setCanUse(boolean canUse) {
        this.canUse = canUse;
    }

    public boolean isCanDiscard() {
        return canDiscard;
    }

    public void setCanDiscard(boolean canDiscard) {
        this.canDiscard = canDiscard;
    }

    public boolean isCanMove() {
        return canMove;
    }

    public void setCanMove(boolean canMove) {
        this.canMove = canMove;
    }
}
