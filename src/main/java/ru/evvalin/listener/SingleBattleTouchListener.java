/*
 * Lets the player drag cards in the single-player game. A press selects the card under the finger,
 * vertical moves shift it within limits, and release discards or plays it on the Game object
 * directly and counts a move. Touches are ignored when there is no game, a card is moving, or the
 * game is locked. onTouch is overridden without calling the parent, so moveScreenTouch is not used
 * here. Every path returns false.
 */
package ru.evvalin.listener;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import java.util.LinkedList;

import ru.calvalin.logic.Card;
import ru.calvalin.util.GameConstants;
import ru.evvalin.service.Game;
import ru.evvalin.util.CardUtil;
import ru.evvalin.util.Constant;

public class SingleBattleTouchListener extends MoveScreenListener {

	private Point down;
	private Card selectedCard;
    
	/**
	 * Same height rules as the network listener: resting 5, discard below -25, play above 30, drag
	 * clamped to -45 to 55.
	 */
	private int DISCARD_POSITION_Y = -25;
	private int PLAY_POSITION_Y = 30;
	private int MAX_Y = 55;
    private int MIN_Y = -45;
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		GameConstants.getInstance();
		Game game = (Game)GameConstants.getConstant(Constant.GAME);
		
		if(game == null || game.isCardMoved()) {
			return false;
		}
		
		// The lock is set at release below, so touches stay ignored until the game clears it.
		if(game.isLock()) {
			return false;
		}
		int action = event.getAction();
		int touchedX = (int)event.getX();
		int touchedY = (int)event.getY();
		int deltaX = 0;
		int deltaY = 0;
		
		if(down != null) {
			deltaX = down.x - touchedX;
			// Finger moving up gives a positive deltaY, which raises the card's height.
			deltaY = down.y - touchedY;
		}
		switch(action) {
		case MotionEvent.ACTION_DOWN:
			down = new Point(touchedX, touchedY);
			
			setNoSelected();
			
			selectedCard = findCard(down.x, down.y);
			if(selectedCard == null) {
				return false;
			} else {
				// Unlike the network listener, other cards are only deselected here and are not
				// animated back to their start height.
				selectedCard.setSelected(true);
                v.invalidate();
			}
			
			return false;
		case MotionEvent.ACTION_UP:
			if(selectedCard == null) {
				v.invalidate();
				return false;
			}
			Point position = (Point)selectedCard.getCurrentPosition();
			if(position.y < DISCARD_POSITION_Y) {
				// The lock is set before the game acts on the card, so touches that arrive
				// meanwhile are ignored.
				game.setLock(true);
				game.discardCard(selectedCard);
				// Each play or discard counts one move; a card dropped between the limits does
				// not.
				game.setMovesCount(game.getMovesCount() + 1);
			} else if(position.y > PLAY_POSITION_Y) {
				game.setLock(true);
				game.playCard(selectedCard);
				game.setMovesCount(game.getMovesCount() + 1);
			} else {
				// Only this card is animated back. It stays selected so OnLongClick can zoom it.
				returnCardToStartPosition(selectedCard);
				selectedCard.setSelected(true);
			}
			
			selectedCard = null;
			break;
		case MotionEvent.ACTION_MOVE:
			if(selectedCard == null) {
				v.invalidate();
				return false;
			}
			position = (Point)selectedCard.getCurrentPosition();
			// A card that can't be discarded can't be pulled down. For example, deltaY -10 becomes
			// 0.
			if(!selectedCard.canBeDiscarded() && deltaY < 0) {
				deltaY = 0;
			}
			position.offset(0, deltaY);
			if(position.y > MAX_Y) {
				position.y = MAX_Y;
			}
			if(position.y < MIN_Y) {
				position.y = MIN_Y;
			}
			// An inactive card, or a turn where the last card was a discard for another, is capped
			// at height 5. It can't be played but can still be discarded.
			if((!selectedCard.isActive() || game.isLastCardIsDiscardForAnother()) && position.y > 5) {
				position.y = 5;
			}
			
			// Resetting the anchor makes the next delta relative to this point.
			down = new Point(touchedX, touchedY);
			
			break;
		}
		v.invalidate();
		return false;
	}

	private void setNoSelected() {
		GameConstants.getInstance();
		Game game = (Game)GameConstants.getConstant(Constant.GAME);
		
		LinkedList<Card> cards = game.getOwner().getCard();
		for(int j = 0; j < cards.size(); j++) {
			Card card = cards.get(j);
			card.setSelected(false);
		}
	}

	private Card findCard(float x, float y) {
		Card selectedCard = null;
		GameConstants.getInstance();
		Game game = (Game)GameConstants.getConstant(Constant.GAME);
		float H = (Integer)GameConstants.getConstant(Constant.HEIGHT);
		float CARD_HEIGHT = (Integer)GameConstants.getConstant(Constant.CARD_HEIGHT);
		float CARD_WIDTH = (Integer)GameConstants.getConstant(Constant.CARD_WIDTH);
		
		LinkedList<Card> cardsOnScreen = game.getOwner().getCard();
		for(int j = 0; j < cardsOnScreen.size(); j++) {
			Card card = cardsOnScreen.get(j);
			Point position = (Point)card.getCurrentPosition();
			// Cards without a position are skipped before the rectangle is built.
			if(card.getCurrentPosition() == null) {
				continue;
			}
			// The rectangle spans screen rows H - CARD_HEIGHT - y to H - y. For example, H 800, a
			// card height of 150 and y 5 give 645 to 795.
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
		// Target keeps the current x and uses the resting height of 5.
		CardUtil.createCardAnimation(selectedCard, new Point((int)((Point)selectedCard.getCurrentPosition()).x, 5));
	}
}
