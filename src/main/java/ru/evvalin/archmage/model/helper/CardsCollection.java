/*
 * Indexes a card list by id and keeps a selectable subset that leaves out the ids listed in the
 * "cards.for.ignore" property. Lookups by id use the map, which holds every card, ignored ones
 * included. The totem, cost, base and id queries filter the selectable subset unless another list
 * is passed in.
 */
package ru.evvalin.archmage.model.helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import ru.evvalin.archmage.model.Card;
import ru.evvalin.archmage.model.Player;
import ru.evvalin.archmage.model.PlayerCard;

public class CardsCollection {
	private HashMap<Integer, Card> cardsMap = new HashMap<Integer, Card>();
	private List<Card> cardsTotalList = new ArrayList<Card>();
	private List<Card> cardsList = new ArrayList<Card>();

	public CardsCollection(List<Card> cardsList, Properties properties) {
		// The caller's list is kept by reference, not copied.
		this.cardsTotalList = cardsList;
		String cardsForIgnoreStr = properties.getProperty("cards.for.ignore","");
		// Comma-separated ids, e.g. "3,17". An empty value splits into one empty string, which
		// cardNotIn skips. Entries are trimmed; Integer.parseInt throws on non-numeric
		// entries.
		String[] cardsForIgnore = cardsForIgnoreStr.split(",");
		for(int i = 0; i < cardsList.size(); i++){
			Card card = cardsList.get(i);
			if(cardNotIn(card.getId(),cardsForIgnore)){
				// Only kept cards are flagged selectable; ignored ones keep whatever flag they
				// already had.
				card.setCanBeSelected(true);
				this.cardsList.add(card);
			}
			cardsMap.put(card.getId(), card);
		}
	}

	/**
	 * Returns false once a non-blank trimmed entry parses to id; blank entries are skipped.
	 */
	private boolean cardNotIn(int id, String[] cardsForIgnore) {
		boolean result = true;
		if (cardsForIgnore != null || cardsForIgnore.length > 0) {
			for (int i = 0; i < cardsForIgnore.length; i++)
				if(cardsForIgnore[i].trim().length() >0 && id == Integer.parseInt(cardsForIgnore[i].trim())){
					result = false;
					break;
				}
		}
		return result;
	}

	public Card getCardById(int cardId) {
		return cardsMap.get(cardId);
	}

	public List<Card> getCardsByTotem(String totem) {
		return getCardsByTotem(cardsList, totem);
	}

	public List<Card> getCardsByTotem(List<Card> cardsList, String totem) {
		List<Card> result = new ArrayList<Card>();
		for (int i = 0; i < cardsList.size(); i++) {
			Card cardNext = cardsList.get(i);
			if (cardNext.getTotem().equalsIgnoreCase(totem)) {
				result.add(cardNext);
			}
		}
		return result;
	}

	public List<Card> getCardsByCost(int cost) {
		return getCardsByCost(cardsList, cost);
	}

	/**
	 * Keeps cards whose maximum cost is at least cost: cost 5 keeps cards with maxCost 5 or 7 but
	 * not 4.
	 */
	public List<Card> getCardsByCost(List<Card> cardsList, int cost) {
		List<Card> result = new ArrayList<Card>();
		for (int i = 0; i < cardsList.size(); i++) {
			Card cardNext = cardsList.get(i);
			if (cardNext.getMaxCost() >= cost) {
				result.add(cardNext);
			}
		}

		return result;
	}

	/**
	 * Counts every selectable card unless light is set and mode is below 2. For example, mode 1
	 * with light counts only the cards that report isAvailable.
	 */
	public int getAvailableCardsCount(int mode, boolean light) {
		int result = 0;
		if (!light || mode >= 2) {
			result = cardsList.size();
		} else {
			for (int i = 0; i < cardsList.size(); i++){
				Card cardNext = cardsList.get(i);
				
				if(cardNext.isAvailable()){
					result++;
				}
			}

		}
		return result;
	}

	/**
	 * Returns the internal list itself, so changes to it change this collection.
	 */
	public List<Card> getCards() {
		return cardsList;
	}

	/**
	 * Resolves each hand card through the full map, so ignored cards are counted too; a null hand
	 * gives 0.
	 */
	public int getCardsCountByTotem(String totem, Player player) {
		int result = 0;
		if (player.getCards() != null) {
			for (int i = 0; i < player.getCards().size(); i++) {
				
				PlayerCard nextCard = player.getCards().get(i);
				if (totem.equalsIgnoreCase(getCardById(nextCard.getCardId()).getTotem())) {
					
					result++;
				}
			}
		}

		return result;
	}

	public List<Card> getBaseCards() {
		List<Card> result = new ArrayList<Card>();
		
		for(int i = 0; i < cardsList.size();i++){
			Card next = cardsList.get(i);
			if(!next.isExternal()){
				result.add(next);
			}
		}
		return result;
	}

	/**
	 * Returns selectable ids not in selectedCardIds: ids 1, 2, 3 with selection [2] give [1, 3]. A
	 * null selection returns every selectable id.
	 */
	public List<Integer> reverseCardIds(List<Integer> selectedCardIds) {
		List<Integer> availableCardIds = new ArrayList<Integer>();
		for (int i = 0; i < cardsList.size(); i++) {
			Card nextCard = cardsList.get(i);
			if(selectedCardIds == null || !selectedCardIds.contains(nextCard.getId())){
				availableCardIds.add(nextCard.getId());
			}
		}

		return availableCardIds;
	}

	@Override
	public String toString() {
		// Reports the full list size, ignored cards included.
		return "CardsCollection{size:" + cardsTotalList.size() + "}";
	}

	public List<Card> getTotalList() {
		
		return cardsTotalList;
	}

}
