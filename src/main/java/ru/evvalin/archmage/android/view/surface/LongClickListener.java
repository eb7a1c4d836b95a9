/*
 * Shows an enlarged view of the device owner's selected card when the GameSurface is long-pressed.
 * onLongClick finds the first selected card in the hand, and if it sits near the top of the card
 * row, showDialogForCard renders it into an off-screen bitmap shown in a dialog. The dialog's
 * arrows step cyclically through the hand with getPrevCardId and getNextCardId and redraw the same
 * bitmap. The close button dismisses the dialog held in alertDialog.
 */
package ru.evvalin.archmage.android.view.surface;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import java.util.List;

import ru.evvalin.archmage.android.app.ArchmageApplication;
import ru.evvalin.archmage.android.util.CardPaintHelper;
import ru.evvalin.archmage.model.Card;
import ru.evvalin.archmage.model.Game;
import ru.evvalin.archmage.model.Player;
import ru.evvalin.archmage.model.PlayerCard;
import ru.evvalin.lite.R;

public class LongClickListener implements View.OnLongClickListener {
    private ArchmageApplication application;
	/**
	 * Last dialog shown; the close button dismisses whichever dialog this holds.
	 */
	private AlertDialog alertDialog;

    public LongClickListener(ArchmageApplication application) {
        this.application = application;
    }

    @Override
	public boolean onLongClick(View v) {
		GameSurface gameSurface = (GameSurface) v;

        // The network game takes precedence over the standalone one.
        Game game = application.getNetworkGame();
        if (game == null) {
            game = application.getStandaloneGame();
        }
		Player player = game.getDeviceOwner();

		// Y coordinate where the card row starts, measured up from the bottom of the background
		// canvas.
		int cardsTopY = application.getGraphicsData().getBackgroundCanvas().getHeight() - application.getGraphicsData().getCardsHeight();

        List<PlayerCard> cards = player.getCards();
        for(int i = 0; i < cards.size(); i++){
            PlayerCard playerCard = cards.get(i);
            if(playerCard.isSelected()){
				// Only a card resting within a quarter of a card height of the row top opens the
				// dialog: with a card height of 200, its Y must be within 50 of the row top. The
				// loop stops at the first selected card either way.
				if(Math.abs(cardsTopY - playerCard.getCurrentY()) < application.getGraphicsData().getCardsHeight()/4){
					showDialogForCard(v, player, playerCard);
                }
                break;
            }
		}
		// Reports the long press as consumed whether or not a dialog opened.
		return true;
	}

    private void showDialogForCard(View v, Player player, PlayerCard playerCard) {
        try {
            Context mContext = v.getContext();
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.cardzoomdialog,
                    (ViewGroup) v.findViewById(R.id.layout_root));


            ImageView closeDialog = (ImageView) layout.findViewById(R.id.close);
            ImageView prev = (ImageView) layout.findViewById(R.id.left);
            ImageView next = (ImageView) layout.findViewById(R.id.right);
            ImageView image = (ImageView) layout.findViewById(R.id.image);

            // Dialog resolution is the graphics resolution plus 2, capped at 3: resolution 0 gives
            // 2, and 1 or above gives 3.
            int resolution = ArchmageApplication.getArchmageApplication().getGraphicsData().getResolution() + 2;
            if(resolution > 3) resolution = 3;

            final int finalRes = resolution;


            // The card.size.<n> property holds a width and a height separated by a comma, which
            // size the RGB_565 bitmap the card is drawn into.
            String sizes[] = ArchmageApplication.getArchmageApplication().getProperty("card.size." + resolution).split(",");


            Bitmap bitmap = Bitmap.createBitmap(Integer.parseInt(sizes[0]), Integer.parseInt(sizes[1]), Bitmap.Config.RGB_565);
            final Canvas cardCanvas = new Canvas(bitmap);
			closeDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (alertDialog != null) {
                        alertDialog.dismiss();
                    }
                }
            });
			prev.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int cardId = getPrevCardId(player, v, playerCard.getCardId());
                    // Both arrows' tags hold the last card shown, so the next click of either steps
                    // on from that card rather than from the long-pressed card.
                    v.setTag(new Integer(cardId));
                    next.setTag(new Integer(cardId));
                    Card card = application.getCards().getCardById(cardId);
                    // Drawing into the shared bitmap and invalidating the ImageView updates the
                    // shown card without setting a new image.
                    CardPaintHelper.drawCard(cardCanvas, 0, 0, finalRes, card, false, true, false, v.getResources());
					image.postInvalidate();
                }
            });
			next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        int cardId = getNextCardId(player, v, playerCard.getCardId());
                        v.setTag(new Integer(cardId));
                        prev.setTag(new Integer(cardId));
                        Card card = application.getCards().getCardById(cardId);
                        CardPaintHelper.drawCard(cardCanvas, 0, 0, finalRes, card, false, true, false, v.getResources());
                        image.postInvalidate();
                    } catch (Exception e) {
                        Log.e(ArchmageApplication.APPLICATION_TAG, e.getMessage(), e);
                    }
                }
            });


            // First render of the long-pressed card, done before the dialog appears.
            Card card = application.getCards().getCardById(playerCard.getCardId());
            CardPaintHelper.drawCard(cardCanvas, 0, 0, resolution, card, false, true, false, v.getResources());
            image.setImageBitmap(bitmap);

            AlertDialog.Builder adb = new AlertDialog.Builder(mContext);
            adb.setView(layout);
            alertDialog = adb.create();
            alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            alertDialog.show();
        } catch (Exception e) {
            Log.e(ArchmageApplication.APPLICATION_TAG, e.getMessage(), e);
        }
    }
	/**
	 * Returns the id after the arrow's tagged card, or after cardId when the arrow has no tag yet,
	 * wrapping from last to first: in a hand [5, 7, 9] the card after 9 is 5. Returns 0 when the
	 * id is not in the hand.
	 */
	private int getNextCardId(Player player, View v, int cardId) {
		if (v.getTag() != null) {
			cardId = ((Integer) v.getTag()).intValue();
		}
		List<PlayerCard> list = player.getCards();
		for (int i = 0; i < list.size(); i++) {
			PlayerCard card = list.get(i);
			if (card.getCardId() == cardId) {
				if (i == list.size() - 1) {
					return list.get(0).getCardId();
				} else {
					return list.get(i + 1).getCardId();
				}
			}
		}
		return 0;
	}

	/**
	 * Same lookup stepping backwards and wrapping from first to last: before 5 in [5, 7, 9] comes
	 * 9. Returns 0 when the id is not found.
	 */
	private int getPrevCardId(Player player, View v, int cardId) {
		if (v.getTag() != null) {
			cardId = ((Integer) v.getTag()).intValue();
		}
		List<PlayerCard> list = player.getCards();
		for (int i = 0; i < list.size(); i++) {
			PlayerCard card = list.get(i);
			if (card.getCardId() == cardId) {
				if (i == 0) {
					return list.get(list.size() - 1).getCardId();
				} else {
					return list.get(i - 1).getCardId();
				}
			}
		}
		return 0;
	}
}
