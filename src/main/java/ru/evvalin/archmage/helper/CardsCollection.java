/*
 * Indexes a card list by id, splits it into visible cards and hidden ids, and marks which cards
 * can be selected. Ids in the comma-separated "for.ignore" config entry are not marked selectable,
 * and without that entry every card is marked. Lookups by id fall back to the card with id 0. Cost
 * filtering reads the visible list, and totem counting reads the map.
 */
package ru.evvalin.archmage.helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import ru.evvalin.archmage.model.Card;
import ru.evvalin.archmage.model.game.PlayerInfo;

public class CardsCollection {
    private HashMap<Integer, Card> cardsMap;

    private List<Card> cardsList;
    private List<Card> cardsTotalList;
    private List<Integer> hidden;
    private String version;

    public CardsCollection(List<Card> list, Properties config, String version){
        cardsMap = new HashMap<Integer, Card>();
        cardsList = new ArrayList<Card>();
        cardsTotalList = new ArrayList<Card>();
        hidden = new ArrayList<Integer>();
        // Keeps the caller's list itself, so getTotalList and toString reflect later changes to
        // it.
        cardsTotalList = list;
        this.version = version;

        String cards[] = null;

        if(config != null && config.containsKey("for.ignore")){
            cards = config.getProperty("for.ignore","").split(",");
        }

        for(int i=0; i<list.size();i++){
            Card card = list.get(i);
            if(cards != null){
                // Ignored cards are left as they were, not set to false.
                if(cardNotIn(card.getId(), cards)){
                    card.setCanBeSelected(true);
                }
            }else{
                card.setCanBeSelected(true);
            }
            if(card.isVisible()){
                cardsList.add(card);
            }else{
                hidden.add(card.getId());
            }
            // With a duplicate id the later card replaces the earlier one in the map, but both
            // stay in the visible list or hidden ids.
            cardsMap.put(card.getId(), card);
        }

    }

    public List<Integer> getHidden() {
        return hidden;
    }

    public String getVersion() {
        return version;
    }

    /**
     * Blank entries are skipped, and entries are trimmed before parsing, so a non-numeric entry
     * throws NumberFormatException. Example: "3, 7," returns false for 7 and true for 5.
     */
    private boolean cardNotIn(int id, String cards[]){
        if(cards!=null || cards.length > 0){
            for(int i=0; i<cards.length;i++){
                if(cards[i].trim().length() > 0){
                    if(id == Integer.parseInt(cards[i].trim())){
                        return false;
                    }
                }
            }
        }
        return true;
    }

    public Card getCardById(int id){
        Card card = cardsMap.get(id);
        // An unknown id yields card 0, or null when card 0 is absent too.
        return card != null?card:cardsMap.get(0);
    }

    public List<Card> getCardsByCost(int cost){
        return getCardsByCost(cardsList,cost);
    }

    public List<Card> getCardsByCost(List<Card> list, int cost){
        List<Card> resultList = new ArrayList<Card>();
        for(int i=0; i<list.size(); i++){
            Card card = list.get(i);
            // Keeps cards whose maximum cost reaches the given cost. Example: for cost 5, max 7 is
            // kept and max 4 is dropped.
            if(card.getMaxCost() >= cost){
                resultList.add(card);
            }
        }
        return resultList;
    }

    public List<Card> getCards(){
        return cardsList;
    }

    /**
     * Counts the player's cards whose totem matches, ignoring case, and returns 0 when the card
     * list is null. An unknown id is counted by card 0's totem through getCardById.
     */
    public int getCardsCountByTotem(String totem, PlayerInfo info){
        if(info.getCards() == null){
            return 0;
        }
        int result = 0;
        for(int i=0; i<info.getCards().size();i++){
            Card card = getCardById(info.getCards().get(i).getCardId());
            if(totem.equalsIgnoreCase(card.getTotem())){
                result++;
            }
        }
        return result;
    }

    @Override
    public String toString() {
        return "CardsCollection{" +
                "size:" + cardsTotalList.size()+
                '}';
    }

    public List<Card> getTotalList() {
        return cardsTotalList;
    }
}
