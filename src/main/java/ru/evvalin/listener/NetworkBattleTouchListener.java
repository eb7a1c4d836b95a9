/*
 * Lets the player drag a card of their hand in a network game. A press selects the card under the
 * finger, vertical moves shift it within limits, and release sends a DISCARD or PLAY Move through
 * the activity and sets the game lock. Touches are ignored while there is no game or an animation
 * runs, and a press when the player can't move only shows a waiting toast. down and selectedCard
 * carry state between the events of one gesture.
 */
package ru.evvalin.listener;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

import java.util.LinkedList;

import ru.calvalin.logic.Card;
import ru.calvalin.model.Move;
import ru.calvalin.util.GameConstants;
import ru.evvalin.activity.NetworkGameActivity;
import ru.evvalin.service.ArchmageApplication;
import ru.evvalin.service.NetworkGame;
import ru.evvalin.util.CardUtil;
import ru.evvalin.util.Constant;

public class NetworkBattleTouchListener implements OnTouchListener {

	/**
	 * Last touch point. Deltas are measured from it, and it is reset after each move, so drags add
	 * up step by step.
	 */
	private Point down;
	private Card selectedCard;
    
	/**
	 * Card heights in card-position units, where the resting height is 5. Below -25 discards and
	 * above 30 plays, and a drag is clamped to the range -45 to 55.
	 */
	private int DISCARD_POSITION_Y = -25;
	private int PLAY_POSITION_Y = 30;
	private int MAX_Y = 55;
    private int MIN_Y = -45;
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		NetworkGameActivity activity = (NetworkGameActivity)v.getContext();
		NetworkGame game = ((ArchmageApplication)v.getContext().getApplicationContext()).getNetworkGame();
		
		int action = event.getAction();
		if(game != null && !game.hasAnimation()) {
			
			int touchedX = (int)event.getX();
			int touchedY = (int)event.getY();
			int deltaX = 0;
			int deltaY = 0;
			
			if(down != null) {
				// Screen y grows downward and card y grows upward, so the delta is down minus
				// touched. For example, a finger moving from 400 to 380 gives deltaY 20 and lifts
				// a card at 5 to 25.
				deltaX = down.x - touchedX;
				deltaY = down.y - touchedY;
			}
			switch(action) {
			case MotionEvent.ACTION_DOWN:
				down = new Point(touchedX, touchedY);
				
				// All cards are deselected first, so a refused press (not the player's move)
				// leaves nothing selected.
				setNoSelected(game);
				
				selectedCard = findCard(game, down.x, down.y);
				if(selectedCard != null && !game.playerCanMove()) {
					activity.showWaitingToast();
				} else if(selectedCard != null) {
					// Every card in the hand is animated back to height 5 and deselected before
					// this one is marked. This keeps at most one card raised.
					returnNotSelectedCardsToStartPosition(game.getOwner().getCard());
					selectedCard.setSelected(true);
                    v.invalidate();
				} else {
					return false;
				}
				
				if(!game.playerCanMove()) {
					return false;
				}
				
				return false;
			case MotionEvent.ACTION_UP:
				if(selectedCard == null || !game.playerCanMove()) {
					return false;
				}
				// The height reached at release picks the action. For example, 40 plays, -30
				// discards, and 10 returns the hand.
				Point position = (Point)selectedCard.getCurrentPosition();
				if(position.y < DISCARD_POSITION_Y) {
					
					// discard the card
					Move move = new Move(game.getOwner().getId(), game.getGameId(), selectedCard.getId(), Move.DISCARD);
					move.setInternalCardId(selectedCard.getInternal());
					activity.sendMessage(move);
					game.setLock(true);
					
				} else if(position.y > PLAY_POSITION_Y) {
					
					// play the card
					Move move = new Move(game.getOwner().getId(), game.getGameId(), selectedCard.getId(), Move.PLAY);
					move.setInternalCardId(selectedCard.getInternal());
					activity.sendMessage(move);
					game.setLock(true);
					
				} else {
					// The card is dropped between the limits: the hand goes back to height 5 and
					// this card stays selected. That is the state NetworkOnLongClick checks before
					// zooming a card.
					returnNotSelectedCardsToStartPosition(game.getOwner().getCard());
					selectedCard.setSelected(true);
				}
				
				// Clearing ends the gesture, so later MOVE or UP events are ignored until a new
				// press selects a card.
				selectedCard = null;
				break;
			case MotionEvent.ACTION_MOVE:
				if(!game.playerCanMove() || selectedCard == null) {
					return false;
				}
				// A card that can't be discarded can't be pulled down. For example, deltaY -15
				// becomes 0 and the height stays put.
				if(!selectedCard.canBeDiscarded() && deltaY < 0) {
					deltaY = 0;
				}
				position = (Point)selectedCard.getCurrentPosition();
				position.offset(0, deltaY);
				if(position.y > MAX_Y) {
					position.y = MAX_Y;
				}
				if(position.y < MIN_Y) {
					position.y = MIN_Y;
				}
				// An inactive card, or a turn where the last card was a discard for another, is
				// capped at height 5. Such a card can't reach the play limit of 30 but can still
				// be discarded.
				if((!selectedCard.isActive() || game.isLastCardIsDiscardForAnother()) && position.y > 5) {
					position.y = 5;
				}
				
				down = new Point(touchedX, touchedY);
				v.invalidate();
				
				return false;
			}
			// Only UP reaches here, so the release redraws.
			v.invalidate();
		} else {
			v.invalidate();
		}
		return false;
	}

	/**
	 * The name speaks of not-selected cards, but the loop animates and deselects every card it is
	 * given.
	 */
	private void returnNotSelectedCardsToStartPosition(LinkedList<Card> cards) {
		for(int j = 0; j < cards.size(); j++) {
			Card card = cards.get(j);
			returnCardToStartPosition(card);
			card.setSelected(false);
		}
	}

	private void setNoSelected(NetworkGame game) {
		LinkedList<Card> cards = game.getOwner().getCard();
		for(int j = 0; j < cards.size(); j++) {
			Card card = cards.get(j);
			card.setSelected(false);
		}
	}

	private Card findCard(NetworkGame game, float x, float y) {
		// A card at height y covers screen rows H - CARD_HEIGHT - y to H - y. For example, with H
		// 800, a card height of 150 and y 5, that is 645 to 795. The first card in list order that
		// contains the point wins.
		float H = (Integer)GameConstants.getConstant(Constant.HEIGHT);
		float CARD_HEIGHT = (Integer)GameConstants.getConstant(Constant.CARD_HEIGHT);
		float CARD_WIDTH = (Integer)GameConstants.getConstant(Constant.CARD_WIDTH);
		Card selectedCard = null;
		
		LinkedList<Card> cardsOnScreen = game.getOwner().getCard();
		for(int j = 0; j < cardsOnScreen.size(); j++) {
			Card card = cardsOnScreen.get(j);
			Point position = (Point)card.getCurrentPosition();
			int top = (int) (H - CARD_HEIGHT - position.y);
			int bottom = (int) (H - position.y);
			Rect cardRectForTest = new Rect(position.x, top, position.x + (int)CARD_WIDTH, bottom);
			if(isPointInRect(new Point((int)x, (int)y), cardRectForTest)) {
				selectedCard = card;
				break;
			}
		}
		return selectedCard;
	}
	
	/**
	 * Rect.contains counts the left and top edges but not the right and bottom ones.
	 */
	private boolean isPointInRect(Point point, Rect cardRectForTest) {
		if(point == null || cardRectForTest == null) {
			return false;
		}
		if(cardRectForTest.contains(point.x, point.y)) {
			return true;
		}
		return false;
	}
	
	private void returnCardToStartPosition(Card selectedCard) {
		// Animates the card back to resting height 5 and keeps its current x.
		CardUtil.createCardAnimation(selectedCard, new Point((int)((Point)selectedCard.getCurrentPosition()).x, 5));
	}
}
