/*
 * Holds one side's game state: tower and wall heights, stocks of brick, magic and zoo with their
 * per-turn gains, the hand of cards, and win statistics. The hand in card feeds the affordability
 * checks, removal by internal number, display and the text form, while increaseResources,
 * setMinimal and playerWin act on the stocks. serialize and unserialize share a text format of
 * comma-separated parts with colon-separated values, and unserialize also sets the player type
 * from the win statistics. The two transient fields are left out of Java serialization.
 */
package ru.calvalin.logic;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class Player implements GameObject, Cloneable, Serializable{
	private int tower;
	private int wall;
	/**
	 * This is the hand. The getter returns this same list, and unserialize appends to it.
	 */
	private LinkedList<Card> card = new LinkedList<Card>();
	
	/**
	 * unserialize always overwrites this from the win ratio, so "neutral" holds only until then.
	 */
	private String type = "neutral";	
	private String name;
	private String towerName;
	private String wallName;
	
	private int brick;
	private int magic;
	private int zoo;
	
	private int brickPerTurn;
	private int magicPerTurn;
	private int zooPerTurn;
	
	private int id;
	
	/**
	 * Transient fields are skipped by Java serialization and field initializers do not run on
	 * deserialization, so a deserialized player has null here instead of an empty collection.
	 */
	private transient HashMap playerCards = new HashMap();
	private transient LinkedList<Card> played = new LinkedList<Card>();
	
	private int winCount;
	private int towerDestructionCount;
	private int gamesCount;
	
	private boolean playAgain;
	private boolean owner;
	private boolean isAI;
	
	private Strategy strategy;
	
	
	public int getTower() {
		return tower;
	}
	public void setTower(int tower) {
		this.tower = tower;
	}
	public int getWall() {
		return wall;
	}
	public void setWall(int wall) {
		this.wall = wall;
	}
	public int getMagic() {
		return magic;
	}
	public void setMagic(int magic) {
		this.magic = magic;
	}
	public int getZoo() {
		return zoo;
	}
	public void setZoo(int zoo) {
		this.zoo = zoo;
	}
	public int getBrick() {
		return brick;
	}
	public void setBrick(int brick) {
		this.brick = brick;
	}
	public int getMagicPerTurn() {
		return magicPerTurn;
	}
	public void setMagicPerTurn(int magicPerTurn) {
		this.magicPerTurn = magicPerTurn;
	}
	public int getZooPerTurn() {
		return zooPerTurn;
	}
	public void setZooPerTurn(int zooPerTurn) {
		this.zooPerTurn = zooPerTurn;
	}
	public int getBrickPerTurn() {
		return brickPerTurn;
	}
	public void setBrickPerTurn(int brickPerTurn) {
		this.brickPerTurn = brickPerTurn;
	}
	public LinkedList<Card> getCard() {
		return card;
	}
	public void setCard(LinkedList<Card> card) {
		this.card = card;
	}
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	@Override
	public String toString() {
		return "Player{" +
				"name='" + name + "'" +
				", T=" + tower +
				", W=" + wall +
				", M=" + magic +
				", Z=" + zoo +
				", B=" + brick +
				", MT=" + magicPerTurn +
				", ZT=" + zooPerTurn +
				", BT=" + brickPerTurn+
				", cards=" + card +
				"}";

	}
	
	/**
	 * With simple set, each card is written as id:internal name, so id 5, internal 2 and name X
	 * give "5:2 X ". Otherwise the card's toString is used. Every card is followed by one space.
	 */
	public String getCardsToString(boolean simple){
		StringBuffer sb = new StringBuffer();
		for (int i=0; i < card.size(); i++) {
            Card c = card.get(i);
            if (simple){
            	sb.append(c.getId());
            	sb.append(":");
            	sb.append(c.getInternal());
            	sb.append(" ");
            	sb.append(c.getName());
            }
            else sb.append(c);
            sb.append(" ");	            
		}
		return sb.toString();		
	}
	
	/**
	 * Returns, in hand order, the cards whose three costs are each within the current stock, using
	 * the same test as isResourcesEnouph; a cost exactly equal to the stock counts as affordable.
	 */
	public List getAvailableCards(){
		List list = new ArrayList();
        for (int i=0; i < card.size(); i++) {
            Card cardForApplied = card.get(i);
            if (cardForApplied.getBrickCost() <= getBrick() && cardForApplied.getZooCost() <= getZoo() && cardForApplied.getMagicCost() <= getMagic())
                list.add(cardForApplied);
        }
        return list;
	}
	
	public void setPlayAgain(boolean playAgain) {
		this.playAgain = playAgain;
	}
	public boolean isPlayAgain() {
		return playAgain;
	}
	public boolean isOwner() {
		return owner;
	}
	public void setOwner(boolean owner) {
		this.owner = owner;
	}
	public HashMap getPlayerCards() {
		return playerCards;
	}
	public void setPlayerCards(HashMap playerCards) {
		this.playerCards = playerCards;
	}
	public boolean isResourcesEnouph(Card card) {
        return brick >=  card.getBrickCost() &&
               zoo  >=  card.getZooCost() &&
               magic  >= card.getMagicCost();
	}
	public boolean isAI() {
		return isAI;
	}
	public void setAI(boolean AI) {
		isAI = AI;
	}
	/**
	 * Adds each per-turn gain to its stock once. Nothing here clamps the result, so a negative
	 * gain lowers the stock.
	 */
	public void increaseResources() {
		setMagic(getMagic() + getMagicPerTurn());
		setZoo(getZoo() + getZooPerTurn());
		setBrick(getBrick() + getBrickPerTurn());
		
		
	}
	/**
	 * Object.clone copies fields shallowly, so the copy shares the hand list and the collections
	 * with this player. Because Player implements Cloneable, super.clone does not throw here.
	 */
	@Override
	public Object clone() {
        Object o = null;

        try {
            o = super.clone();
        } catch (Exception e) {
        }

        return o;
	}
	/**
	 * Expects the format serialize writes: id:name:towerName:wins:towerDestructions:wallName, then
	 * tower:wall, then brick:magic:zoo, then brickPT:magicPT:zooPT, then an optional cards part.
	 * With fewer than four parts no field is changed, but the type is still recomputed.
	 */
	public void unserialize(String data) {
		String port[] = data.split(",");
		if (port.length > 3){
			String playerInfo[] = port[0].split(":");
			String gameInfo[] = port[1].split(":");
			String resourceInfo[] = port[2].split(":");
			String resourcePerTurnInfo[] = port[3].split(":");
			// serialize ends with "," even when the hand is empty, and split drops that trailing
			// empty part, so port has 4 entries and this block is skipped. Cards "5-1:7-2:" split
			// into two entries, since the trailing ":" leaves no empty one. Cards are added to the
			// current hand, not put in place of it.
			if (port.length > 4){
				String cardsInfo[] = port[4].split(":");
				for (int i = 0; i < cardsInfo.length; i++) {
					String s = cardsInfo[i];
					Card card = new Card();
					card.setId(Integer.parseInt(s.split("-")[0]));
					card.setInternal(Integer.parseInt(s.split("-")[1]));					
					getCard().add(card);
				}
			}
			setId(Integer.parseInt(playerInfo[0]));
			setName(playerInfo[1]);
			setTowerName(playerInfo[2]);
            setWinCount(Integer.parseInt(playerInfo[3]));
            setTowerDestructionCount(Integer.parseInt(playerInfo[4]));
            setWallName(playerInfo[5]);
			setTower(Integer.parseInt(gameInfo[0]));
			setWall(Integer.parseInt(gameInfo[1]));
			setBrick(Integer.parseInt(resourceInfo[0]));
			setMagic(Integer.parseInt(resourceInfo[1]));
			setZoo(Integer.parseInt(resourceInfo[2]));
			setBrickPerTurn(Integer.parseInt(resourcePerTurnInfo[0]));
			setMagicPerTurn(Integer.parseInt(resourcePerTurnInfo[1]));
			setZooPerTurn(Integer.parseInt(resourcePerTurnInfo[2]));				
		}
		
		// The type comes from the share of wins that were by tower destruction. With 10 wins, 7 by
		// tower gives t = 70 and "destroyer", 3 gives 30 and "towerbulder", and 5 gives 50 and
		// "neutral". With no wins t stays 50.
		int wins = getWinCount();
		int winsByTower = getTowerDestructionCount();
		float t = 50;
		if (wins > 0){
			t = (winsByTower * 100f)/(float)wins;
		}
		if (t <= 40) setType("towerbulder");
		if (t >= 60) setType("destroyer");
		if (40 < t && t < 60 ) setType("neutral");
	}
	/**
	 * Writes the format unserialize reads. Each card is written as id-internal followed by ":", so
	 * a non-empty hand ends in ":" and an empty one leaves the string ending in ",".
	 */
	public String serialize() {
		StringBuffer sb = new StringBuffer();
		sb.append(getId());
		sb.append(":");
		// Colons and commas are removed from the name because ":" separates the player fields
		// and "," separates the parts.
		sb.append(getName().replaceAll("[:,]",""));
		sb.append(":");
		// This writes the result of getTowerName, so a stored name that is null or "blue" is
		// written as "red" or "blue" depending on owner.
		sb.append(getTowerName());
		sb.append(":");
		sb.append(getWinCount());
		sb.append(":");
		sb.append(getTowerDestructionCount());
		sb.append(":");
		sb.append(getWallName());
		sb.append(",");		
		sb.append(getTower());
		sb.append(":");
		sb.append(getWall());
		sb.append(",");		
		sb.append(getBrick());
		sb.append(":");
		sb.append(getMagic());
		sb.append(":");
		sb.append(getZoo());		
		sb.append(",");
		sb.append(getBrickPerTurn());
		sb.append(":");
		sb.append(getMagicPerTurn());
		sb.append(":");
		sb.append(getZooPerTurn());
		sb.append(",");
		for (int i = 0; i < getCard().size(); i++) {
            Card card = getCard().get(i);
            sb.append(card.getId());
            sb.append("-");
            sb.append(card.getInternal());
            sb.append(":");
        }
		return sb.toString();
	}	
	public String toShortString() {
		return "" + getName() + " T=" +getTower() +" W=" + getWall() + " B=" +getBrick() +" BT="+ getBrickPerTurn() + " M=" +getMagic() +" MT="+ getMagicPerTurn()+ " Z=" +getZoo() +" ZT="+ getZooPerTurn();
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public LinkedList<Card> getPlayed() {
		return played;
	}
	public void setPlayed(LinkedList<Card> played) {
		this.played = played;
	}
	/**
	 * Removes and returns the first card in the hand whose internal number matches, or returns
	 * null when none does. Only that first match is removed.
	 */
	public Card removeCard(int internal) {
		for (int i = 0; i < card.size(); i++) {
			Card match = card.get(i);
			if (match.getInternal() == internal){
				card.remove(match);
				return match;
			}
		}
		return null;
	}
	/**
	 * Starts from 0, so if every stock is negative the result is 0 and not the largest negative
	 * value.
	 */
	public int getMaxResource() {
		int result = 0;
		if (getMagic() > result) result = getMagic();
		if (getBrick() > result) result = getBrick();
		if (getZoo() > result) result = getZoo();		
		return result;
	}
	/**
	 * Starts from brick and keeps the smaller of the other two, so the result can be negative.
	 */
	public int getMinResource() {
		int result = getBrick();
		if (getMagic() < result) result = getMagic();
		if (getZoo() < result) result = getZoo();		
		return result;
	}

	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public int getWinCount() {
		return winCount;
	}
	public void setWinCount(int winCount) {
		this.winCount = winCount;
	}
	public int getGamesCount() {
		return gamesCount;
	}
	public void setGamesCount(int gamesCount) {
		this.gamesCount = gamesCount;
	}
	public int getTowerDestructionCount() {
		return towerDestructionCount;
	}
	public void setTowerDestructionCount(int towerDestructionCount) {
		this.towerDestructionCount = towerDestructionCount;
	}
	
	/**
	 * A missing or "blue" name is resolved by ownership: the owner gets "red" and anyone else
	 * "blue". Any other stored name is returned as it is.
	 */
	public String getTowerName() {
        if (this.towerName == null || this.towerName.equals("blue")){
            return isOwner() ? "red" : "blue";            
        }  
        else
          return this.towerName;
	}
	public void setTowerName(String towerName) {
		this.towerName = towerName;
	}
	/**
	 * Raises stocks and wall to at least 0 and per-turn gains to at least 1. The tower is not
	 * touched, so it can stay negative.
	 */
	public void setMinimal() {
		if (getMagic()<0) setMagic(0);
    	if (getBrick()<0) setBrick(0);		    	
    	if (getZoo()<0) setZoo(0);
    	if (getMagicPerTurn()<1) setMagicPerTurn(1);
    	if (getBrickPerTurn()<1) setBrickPerTurn(1);
    	if (getZooPerTurn()<1) setZooPerTurn(1);
    	if (getWall()<0) setWall(0);	      
	}
	public String getWallName() {
		return wallName;
	}
	public void setWallName(String wallName) {
		this.wallName = wallName;
	}
	/**
	 * True when the tower reaches towerGoal, or when the largest stock reaches resourceGoal, but
	 * only if resourceGoal is positive; 0 or less turns the resource win off. For example, goals
	 * 50 and 100 with tower 30 and magic 100 give true.
	 */
	public boolean playerWin(int towerGoal, int resourceGoal) {
		if (tower >= towerGoal) return true;
		if (resourceGoal > 0){
			if (getMaxResource() >= resourceGoal){
				return true;
			}
		}
		return false;
	}
}
