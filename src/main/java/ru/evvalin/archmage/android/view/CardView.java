/*
 * Image view that shows one card. CardPaintHelper.drawCard paints the card into the application's
 * shared temporary bitmap, and a copy of that bitmap becomes this view's image. Cards are looked
 * up by id in a static card collection, which the Context constructor overwrites from the
 * application, so all instances share it. Unselected cards and opponent cards are dimmed with a
 * grey multiply color filter. setCardInfo and setCard(Card, boolean) both redraw the image, while
 * the one-argument setCard only stores the card.
 */
package ru.evvalin.archmage.android.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;

import androidx.appcompat.widget.AppCompatImageView;

import ru.evvalin.archmage.android.app.ArchmageApplication;
import ru.evvalin.archmage.android.app.ArchmageClientApplication;
import ru.evvalin.archmage.android.util.CardPaintHelper;
import ru.evvalin.archmage.helper.CardsCollection;
import ru.evvalin.archmage.model.Card;
import ru.evvalin.archmage.model.CardInfo;

public class CardView extends AppCompatImageView{
	
	private boolean hide = false;
	private CardInfo cardInfo;
	private Card card;
	private Resources res;
	
	private static CardsCollection cards;
	/**
	 * With MULTIPLY, each color channel is scaled by 130/255, so a white pixel (255,255,255)
	 * becomes (130,130,130), about half as bright.
	 */
	private static int alpha = Color.rgb(130, 130, 130);
    private int cW;
    private int cH;
	private ArchmageClientApplication application;

	public CardView(){
		super((Context)null);
		
	}
	public CardView(Context c){
		super(c);
		res = getResources();
		application = ArchmageApplication.getArchmageApplication();
		cards = application.getCards();
		
	}
	public void setCardInfo(CardInfo card){
		this.cardInfo = card;
		// Unselected cards are dimmed, and selected ones have any filter removed.
		if(!card.getSelected()){
			setColorFilter(alpha, PorterDuff.Mode.MULTIPLY);
		}else{
			setColorFilter(null);
		}
		int id = card.getId();
		if(id > 0){
		    Card c = null;
			if(this.cardInfo == null){
			    c = this.card;
            }else{
                c = cards.getCardById(card.getId());
            }
            // This draws into the application's shared bitmap, so the result must be copied before
            // another view draws into it.
            Canvas canvas = new Canvas(application.getTempBitmap());
			CardPaintHelper.drawCard(canvas, 0, 0, 3, c, false, true,
					false, res, 0);
			// The copy is immutable and owned by this view, so later draws into the shared bitmap
			// do not change it.
			setImageBitmap(application.getTempBitmap().copy(application.getTempBitmap().getConfig(), false));
		}else{
			// An id of 0 or less shows a 1x1 alpha-only bitmap instead of a card.
			setImageBitmap(Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8));
		}
		
	}
	
	public void setHide(boolean opponent){
		if(opponent){
			setColorFilter(alpha, PorterDuff.Mode.MULTIPLY);
		}else{
			setColorFilter(null);
		}
		this.hide = opponent;
    }
	
	public void setCard(Card card, boolean op){
		this.card = card;
		// Redraws only when a card info with a positive id is already set. The image comes from
		// the card looked up by that id, while the card passed in is only stored.
		if(this.cardInfo != null && this.cardInfo.getId() != null 
				&& this.cardInfo.getId().intValue() > 0){
			Card c = null;
			if(this.cardInfo == null){
                c = this.card;
            }else{
                c = cards.getCardById(cardInfo.getId().intValue());
            }
			// op chooses the dimming the same way setHide does, but unlike setHide it leaves hide
			// unchanged.
			if(op){
				setColorFilter(alpha, PorterDuff.Mode.MULTIPLY);
			}else{
				setColorFilter(null);
			}
            Canvas cvs = new Canvas(application.getTempBitmap());
			CardPaintHelper.drawCard(cvs, 0, 0, 3, c, false, true,
					false, res, 0);
			setImageBitmap(application.getTempBitmap().copy(application.getTempBitmap().getConfig(), false));
		}
	}

	public boolean isHide() {
		return hide;
	}

	public CardInfo getCardInfo() {
		return cardInfo;
	}

	public Card getCard() {
		return card;
	}

	public void setCard(Card card) {
		this.card = card;
	}

	public Resources getRes() {
		return res;
	}

	public void setRes(Resources res) {
		this.res = res;
	}

	public static CardsCollection getCards() {
		return cards;
	}

	public static void setCards(CardsCollection cards) {
		CardView.cards = cards;
	}

	public int getcW() {
		return cW;
	}

	public void setcW(int cW) {
		this.cW = cW;
	}

	public int getcH() {
		return cH;
	}

	public void setcH(int cH) {
		this.cH = cH;
	}
	
	public ArchmageClientApplication getApplication() {
		return application;
	}
	public void setApplication(ArchmageClientApplication application) {
		this.application = application;
	}

	@Override
	public String toString() {
		return "CardView{" +
				"hide=" + hide +
				", cardInfo=" + cardInfo +
				", card=" + card +
				", res=" + res +
				", cW=" + cW +
				", cH=" + cH +
				", application=" + application +
				'}';
	}
}
