/*
 * On a long press in a network game, finds the first selected card of the owner's hand that rests
 * near its start height. It shows that card in the zoom view with its cancel button, with a 40 ms
 * vibration if enabled. The loop stops at the first match, and the method returns false so the
 * long click is not consumed.
 */
package ru.evvalin.listener;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Vibrator;
import android.view.View;
import android.view.View.OnLongClickListener;
import android.widget.ImageButton;

import java.util.LinkedList;

import ru.calvalin.logic.Card;
import ru.calvalin.util.GameConstants;
import ru.evvalin.R;
import ru.evvalin.activity.NetworkGameActivity;
import ru.evvalin.service.ArchmageApplication;
import ru.evvalin.service.NetworkGame;
import ru.evvalin.view.ZoomImageView;

public class NetworkOnLongClick implements OnLongClickListener {

	@Override
	public boolean onLongClick(View v) {
		NetworkGameActivity activity = (NetworkGameActivity)v.getContext();
		NetworkGame game = ((ArchmageApplication)activity.getApplicationContext()).getNetworkGame();
		
		LinkedList<Card> cards = game.getOwner().getCard();
		for(int i = 0; i < cards.size(); i++) {
			Card card = cards.get(i);
			if(card.isSelected()) {
				Point position = (Point)card.getCurrentPosition();
				// Accepts heights 0 to 10 around the resting 5. A card lifted to, say, 20 by a
				// drag gets no zoom.
				if(Math.abs(position.y - 5) <= 5) {
					if(GameConstants.getSettings().isVibrationEnable()) {
					    Vibrator vibrator = (Vibrator) v.getContext().getSystemService(Context.VIBRATOR_SERVICE);
					    vibrator.vibrate(40);
					}
					ZoomImageView zoom = (ZoomImageView) ((Activity)v.getContext()).findViewById(R.id.zoomView);
					ImageButton cancel = (ImageButton) ((Activity)v.getContext()).findViewById(R.id.zoomCancel);
					// Each view is shown only when findViewById returns it.
					if(zoom != null) {
						zoom.setCard(card);
						zoom.setVisibility(View.VISIBLE);
					}
					if(cancel != null)
						cancel.setVisibility(View.VISIBLE);
					break;
				}
			}
		}
		v.invalidate();
			
		return false;
	}

}
