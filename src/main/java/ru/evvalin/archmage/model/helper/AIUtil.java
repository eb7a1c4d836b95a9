/*
 * Chooses which card from a computer player's hand to play or discard. getNextCardForApply picks a
 * strategy by level, and each strategy scores cards by applying them to a fresh game clone through
 * GameUtil.applyCard. The result is marked APPLY or DISCARD. Weights, usability flags and actions
 * are written onto the hand's own PlayerCard objects.
 */
package ru.evvalin.archmage.model.helper;

import java.util.List;

import ru.evvalin.archmage.model.Card;
import ru.evvalin.archmage.model.Game;
import ru.evvalin.archmage.model.Player;
import ru.evvalin.archmage.model.PlayerCard;
import ru.evvalin.archmage.model.PlayerCardAction;

public class AIUtil {

	/**
	 * Only LEVEL_SMART is matched in getNextCardForApply; LEVEL_STUPID and any other value take
	 * the default branch.
	 */
	public static final int LEVEL_SMART = 1;
	public static final int LEVEL_STUPID = 2;
	public static final String AI_PROPERTY = "ai.level";
	
	
	/**
	 * Without forReplace, returns the first usable card in hand order, marked APPLY. Otherwise, or
	 * if none is usable, it returns the highest-weighted discardable card, marked DISCARD; a
	 * strict comparison keeps the earlier card on ties. Returns null if nothing is discardable.
	 */
	private static PlayerCard getNextCardForApplyStupid(final Player computer,final  Player player, boolean forReplace,Game game,  CardsCollection cards) throws Exception{
		PlayerCard result = null;
		List<PlayerCard> availableCards = computer.getCards();
		if(!forReplace){
			
			for(int i = 0; i < availableCards.size();i++){
			
				PlayerCard playerCard = availableCards.get(i);
				Card card = cards.getCardById(playerCard.getCardId());
				if(computer.cardCanBeUsed(card)){
					result = playerCard;
					result.setAction(PlayerCardAction.APPLY);
					result.setCanBeUsed(true);
					result = playerCard;
					break;
				}
			}
		}
		
		if(result == null){
			for(int i = 0; i < availableCards.size();i++){
			
				// A clone per card keeps each simulation independent of the previous one.
				Game gameCopy = (Game)game.clone();
				PlayerCard playerCard = availableCards.get(i);
				Card card = cards.getCardById(playerCard.getCardId());
				
				if(card.canBeDiscarded() ){
				
					float weigth = GameUtil.applyCard(playerCard,gameCopy,cards).getWeight();
					playerCard.setWeight(weigth);
					if(result == null || result.getWeight() < weigth){
						result = playerCard;
					}
				}
				
			}
			if(result !=null){
				Card card = cards.getCardById(result.getCardId());
				result.setAction(PlayerCardAction.DISCARD);
				result.setCanBeUsed(computer.cardCanBeUsed(card));
			}
		}
		return result;	
	}
	
	/**
	 * Every card is simulated, usable or not, and only usable cards can be chosen; >= lets the
	 * later card win ties. It falls back to discarding when replacing, when nothing is usable, or
	 * when the best weight is zero or less.
	 */
	private static PlayerCard getNextCardForApplySmart(final Player computer, final Player player, boolean forReplace, Game game,CardsCollection cards) throws Exception{
		PlayerCard result = null;
		List<PlayerCard> availableCards = computer.getCards();
		boolean applyMode = false;
		for(int i = 0; i < availableCards.size();i++){
			Game gameCopy = (Game)game.clone();
			PlayerCard playerCard = availableCards.get(i);
			Card card = cards.getCardById(playerCard.getCardId());
			
			boolean canBeUsed =  computer.cardCanBeUsed(card);
			playerCard.setCanBeUsed(canBeUsed);			
			// Once any card is usable, applyMode stays true for the rest of the loop.
			if(!canBeUsed && !applyMode){
				applyMode = false;
			}else{
				applyMode = true;
			}
			
			float weigth = GameUtil.applyCard(playerCard,gameCopy, cards).getWeight();
			 
			
			playerCard.setWeight(weigth);
			if(applyMode && playerCard.isCanBeUsed() && (result == null || playerCard.getWeight() >= result.getWeight())){
				result = playerCard;
			}
			
		}
		
		if(forReplace || result == null || result.getWeight() <=0 || !applyMode){
			
			PlayerCard forDiscard = null;
			for(int i = 0; i < availableCards.size();i++){
				
				PlayerCard playerCard = availableCards.get(i);
				Card card = cards.getCardById(playerCard.getCardId());
				if(card.canBeDiscarded()){
					
				
					
					// Each later discardable card replaces the candidate only if its stored weight
					// is higher, compared after the candidate may have lost 5 and/or 10 points.
					if(forDiscard == null){
						forDiscard = playerCard;
					}else{
						if(player.cardCanBeUsedOnNextMove(2, card)){
							forDiscard.setWeight(forDiscard.getWeight()-5);
						}
						if(player.cardCanBeUsedOnNextMove(4, card)){
							forDiscard.setWeight(forDiscard.getWeight()-10);
						}
						
						if(forDiscard.getWeight() < playerCard.getWeight()){
							forDiscard = playerCard;
						}
					}
				}
			}
			if(forDiscard != null){
				forDiscard.setAction(PlayerCardAction.DISCARD);
				result = forDiscard;
			}else if(!forReplace && result != null){
				result.setAction(PlayerCardAction.APPLY);
			}else{
				result = null;
			}
		}else{
			
			 result.setAction(PlayerCardAction.APPLY);
		}
		
	
		return result;
	}
	
	public static PlayerCard getNextCardForApply(int level,final Player computer,final  Player player, boolean forReplace,Game game, CardsCollection cards) throws Exception{
		
		PlayerCard result = null;
		
		switch (level) {
		case LEVEL_SMART:
			result = getNextCardForApplySmart(computer,player, forReplace,game,cards);
			break;
		default:
			result = getNextCardForApplyStupid(computer,player, forReplace,game,cards);
			break;
		}
		
		return result;
	}

		
}
