/*
 * Shows a zoom of a selected card on a long press in the single-player game, which is read from
 * GameConstants. Only a selected card resting within 5 of height 5 qualifies. The loop does not
 * stop at a match, so every qualifying card is set into the zoom view in turn. With the hi-res
 * paint helper, the cancel button's padding is enlarged once per button instance. External cards
 * also show the can_disable toast.
 */
package ru.evvalin.listener;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnLongClickListener;
import android.widget.ImageButton;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.util.LinkedList;

import ru.calvalin.logic.Card;
import ru.calvalin.util.GameConstants;
import ru.evvalin.R;
import ru.evvalin.service.Game;
import ru.evvalin.service.ToastManager;
import ru.evvalin.util.Constant;
import ru.evvalin.util.paint.HiResPaintHelper;
import ru.evvalin.util.paint.PaintFactory;
import ru.evvalin.view.ZoomImageView;

public class OnLongClick implements OnLongClickListener {

	/**
	 * Remembers which cancel button was already padded. The weak reference does not keep a
	 * discarded view from being collected.
	 */
	private static WeakReference<View> paddedCancel;

	@Override
	public boolean onLongClick(View v) {
		GameConstants.getInstance();
		Game game = (Game)GameConstants.getConstant(Constant.GAME);
		
		LinkedList<Card> cards = game.getOwner().getCard();
		for(int i = 0; i < cards.size(); i++) {
			Card card = cards.get(i);
			if(card.isSelected()) {
				Point position = (Point)card.getCurrentPosition();
				// Heights 0 to 10 count as resting; a card still being dragged higher or lower is
				// skipped.
				if(Math.abs(position.y - 5) <= 5) {
					if(GameConstants.getSettings().isVibrationEnable()) {
					    Vibrator vibrator = (Vibrator) v.getContext().getSystemService(Context.VIBRATOR_SERVICE);
					    vibrator.vibrate(40);
					}
					ZoomImageView zoom = (ZoomImageView) ((Activity)v.getContext()).findViewById(R.id.zoomView);
					ImageButton cancel = (ImageButton) ((Activity)v.getContext()).findViewById(R.id.zoomCancel);
					if(zoom != null) {
						zoom.setCard(card);
						zoom.setVisibility(View.VISIBLE);
					}
					if(cancel != null)
						cancel.setVisibility(View.VISIBLE);
					
					// With the hi-res helper, 100 px is added once to the cancel button's
					// bottom padding.
					if(PaintFactory.getPaintHelper() instanceof HiResPaintHelper && cancel != null
							&& (paddedCancel == null || paddedCancel.get() != cancel)){
						cancel.setPadding(cancel.getPaddingLeft(), cancel.getPaddingTop(), cancel.getPaddingRight(), cancel.getPaddingBottom() + 100);
						// A new button instance, for example after the activity is recreated, does
						// not match the stored one and so is padded once again.
						paddedCancel = new WeakReference<View>(cancel);
					}
					
					if(card.isExternal()) {
						// Short toast at the top of the screen, 5 px from the edge.
						ToastManager.getInstance().createToastAndShow(v.getContext(), v.getResources().getText(R.string.can_disable), Toast.LENGTH_SHORT, Gravity.TOP, 0, 5);
					}
				}
			}
		}
		v.invalidate();
			
		return false;
	}

}
