/*
 * Runs a single-player card battle between a human owner and an AI enemy: it builds both players
 * with six-card hands, moves played or discarded cards into per-side played lists, applies their
 * effects, refills hands and decides who moves next. Cards enter played through playCard or
 * discardCard and enter enemyPlayed through doEnemyAction. applyAction then applies each side's
 * last unapplied card, and its return value plus the lock flag tell the caller whether to wait.
 * When one side starts a move, the other side's played list is pushed into a history of at most
 * four cards and cleared. Tower and resource limits from GameConstants settings decide when the
 * game ends, and the board bitmap is redrawn after every applied action.
 */
package ru.evvalin.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import ru.calvalin.logic.Card;
import ru.calvalin.logic.CardStatus;
import ru.calvalin.logic.EffectEnum;
import ru.calvalin.logic.Player;
import ru.calvalin.logic.SimpleAI;
import ru.calvalin.util.GameConstants;
import ru.evvalin.util.CardUtil;
import ru.evvalin.util.Constant;
import ru.evvalin.util.GameState;
import ru.evvalin.util.paint.HiResPaintHelper;
import ru.evvalin.util.paint.PaintFactory;
import ru.evvalin.view.SingleBattleView;

public class Game extends AbstractGame {

	/**
	 * Cards from finished moves, oldest first; addToHistory keeps at most four entries.
	 */
	private LinkedList<Card> history;
	/**
	 * Cards the AI has put down in its current move; flushed into history and cleared when the
	 * owner plays or discards.
	 */
	private LinkedList<Card> enemyPlayed;
	/**
	 * Cards the owner put down in the current move, including cards forced out by effects; flushed
	 * into history and cleared in doEnemyAction.
	 */
	private LinkedList<Card> played;
	private SimpleAI simpleAI = new SimpleAI();

	private GameState state;
	private Player owner;
	private Player enemy;

	/**
	 * Rendered board background; updateDesck records whether it changed since the last getDesc
	 * call.
	 */
	private Bitmap desc;
	private boolean updateDesck = true;
	/**
	 * Для синхронизации состояния между игроками
	 */
	private boolean lock;
	private int movesCount = 0;
	/**
	 * Running total of tower and wall points the enemy lost to owner cards, added to in
	 * applyAction.
	 */
	private int damageCount = 0;

	/**
	 * context is stored after initSounds, which receives the context as an argument instead of
	 * reading the field.
	 */
	public Game(Context context) {
		init();
		initSounds(context);
		this.context = context;
	}

	/**
	 * Resets the three card lists and sets state to INIT; players and hands are not reset here,
	 * initPlayers builds them.
	 */
	public void init() {
		history = new LinkedList<Card>();
		enemyPlayed = new LinkedList<Card>();
		played = new LinkedList<Card>();
		state = GameState.INIT;
	}

	/**
	 * Drops the oldest entry once the list passes four; e.g. adding a fifth card removes getFirst
	 * and leaves four.
	 */
	public void addToHistory(Card card) {
		history.add(card);
		if (history.size() > 4) {
			Card first = history.getFirst();
			history.remove(first);
		}
	}

	/**
	 * Adds in list order, so when more than four cards arrive the earliest ones are dropped again.
	 */
	public void addToHistory(LinkedList<Card> cards) {
		for (int i = 0; i < cards.size(); i++) {
			Card card = (Card) cards.get(i);
			addToHistory(card);
		}
	}

	public GameState getState() {
		return state;
	}

	public Player getOwner() {
		return owner;
	}

	public void setOwner(Player owner) {
		this.owner = owner;
	}

	public Player getEnemy() {
		return enemy;
	}

	public void setEnemy(Player enemy) {
		this.enemy = enemy;
	}

	/**
	 * Reading the bitmap clears the dirty flag, so isUpdateDesck stays false until the next
	 * setDesc.
	 */
	public Bitmap getDesc() {
		updateDesck = false;
		return desc;
	}

	public void setDesc(Bitmap desc) {
		updateDesck = true;
		this.desc = desc;
	}
	
	public void setUpdateDesck(boolean updateDesck) {
		this.updateDesck = updateDesck;
	}

	/**
	 * True only when a bitmap exists and has not been fetched since it was last set.
	 */
	public boolean isUpdateDesck() {
		return updateDesck && desc != null;
	}

	public void setState(GameState state) {
		this.state = state;
	}

	/**
	 * True if any card in either played list or the owner's hand still has a non-empty animation;
	 * the enemy's hand is not checked.
	 */
	public boolean isCardMoved() {
		for (int i = 0; i < played.size(); i++) {
			Card card = played.get(i);
			if (!card.getAnimation().isEmpty())
				return true;
		}
		for (int i = 0; i < enemyPlayed.size(); i++) {
			Card card = enemyPlayed.get(i);
			if (!card.getAnimation().isEmpty())
				return true;
		}
		for (int i = 0; i < owner.getCard().size(); i++) {
			Card card = owner.getCard().get(i);
			if (!card.getAnimation().isEmpty())
				return true;
		}
		return false;
	}

	public LinkedList<Card> getPlayed() {
		return played;
	}

	/**
	 * Проверка статуса игры, окончена она или нет
	 * 
	 * @return <code>true</code> - если игра окончена
	 */
	private boolean checkGameStatus() {
		// Either tower at or below zero, or at or above the tower-end setting, ends the game; e.g.
		// with towerEnd 50, a tower of exactly 50 ends it.
		if (owner.getTower() <= 0 || enemy.getTower() <= 0
				|| owner.getTower() >= GameConstants.getSettings().getTowerEnd()
				|| enemy.getTower() >= GameConstants.getSettings().getTowerEnd()) {
			setState(GameState.END);
			return true;
		} else if (GameConstants.getSettings().getResourcesEnd() > 0) {
			if (owner.getMagic() > GameConstants.getSettings().getResourcesEnd()) {
				setState(GameState.END);
				return true;
			}
			if (owner.getBrick() > GameConstants.getSettings().getResourcesEnd()) {
				setState(GameState.END);
				return true;
			}
			if (owner.getZoo() > GameConstants.getSettings().getResourcesEnd()) {
				setState(GameState.END);
				return true;
			}
			if (enemy.getMagic() > GameConstants.getSettings().getResourcesEnd()) {
				setState(GameState.END);
				return true;
			}
			if (enemy.getBrick() > GameConstants.getSettings().getResourcesEnd()) {
				setState(GameState.END);
				return true;
			}
			if (enemy.getZoo() > GameConstants.getSettings().getResourcesEnd()) {
				setState(GameState.END);
				return true;
			}
		}
		if (owner.getTower() < 0)
			owner.setTower(0);
		if (owner.getTower() > GameConstants.getSettings().getTowerEnd())
			owner.setTower(GameConstants.getSettings().getTowerEnd());
		if (enemy.getTower() < 0)
			enemy.setTower(0);
		if (enemy.getTower() > GameConstants.getSettings().getTowerEnd())
			enemy.setTower(GameConstants.getSettings().getTowerEnd());

		return false;
	}

	public LinkedList<Card> getHistory() {
		return history;
	}

	public LinkedList<Card> getEnemyPlayed() {
		return enemyPlayed;
	}

	/**
	 * Both players get the same starting resources, tower and wall, and an income of 1 per
	 * resource; each is dealt six cards, and only the owner's cards are laid out.
	 */
	public void initPlayers(String playername, String computerName) throws Exception {
		Player player = new Player();
		int startResources = GameConstants.getSettings().getResourcesStart();
		// A stored user name takes priority over the argument.
		if (GameConstants.getSettings().getUserName() != null) {
			player.setName(GameConstants.getSettings().getUserName());
		} else {
			player.setName(playername);
		}
		// Type comes from the share of wins by tower among all wins. With no wins recorded the
		// share defaults to 50, giving neutral; e.g. 3 of 5 wins by tower is 60 percent, giving
		// destroyer.
		int count = GameConstants.getSettings().getWinsCount();
		int wins = GameConstants.getSettings().getWinsByTower();
		float percent = 50;
		if (count > 0) {
			percent = wins * 100.0f / count;
		}
		// The three ranges do not overlap: at most 40, strictly between 40 and 60, and at least
		// 60.
		if (percent <= 40) {
			player.setType("towerbulder");
		}
		if (percent >= 60) {
			player.setType("destroyer");
		}
		if (40 < percent && percent < 60) {
			player.setType("neutral");
		}
		player.setBrick(startResources);
		player.setMagic(startResources);
		player.setZoo(startResources);
		player.setTower(GameConstants.getSettings().getTowerStart());
		player.setWall(GameConstants.getSettings().getWallStart());
		player.setBrickPerTurn(1);
		player.setMagicPerTurn(1);
		player.setZooPerTurn(1);
		player.setOwner(true);

		Player enemyPlayer = new Player();
		enemyPlayer.setName(computerName);
		enemyPlayer.setBrick(startResources);
		enemyPlayer.setMagic(startResources);
		enemyPlayer.setZoo(startResources);
		enemyPlayer.setTower(GameConstants.getSettings().getTowerStart());
		enemyPlayer.setWall(GameConstants.getSettings().getWallStart());
		enemyPlayer.setBrickPerTurn(1);
		enemyPlayer.setMagicPerTurn(1);
		enemyPlayer.setZooPerTurn(1);
		enemyPlayer.setOwner(false);
		enemyPlayer.setAI(true);

		// Both players must be set before dealing, because getRandomCard reads both hands through
		// isInHands and countInHands.
		setOwner(player);
		setEnemy(enemyPlayer);

		while (player.getCard().size() < 6) {
			player.getCard().add(getRandomCard(player));
		}
		while (enemyPlayer.getCard().size() < 6) {
			enemyPlayer.getCard().add(getRandomCard(enemyPlayer));
		}

		// Only the owner's hand receives coordinates here, starting at index 0 for six cards.
		CardUtil.initPlayerCardsCoords(player.getCard(), 0, 6, true);

		// Flags which starting cards the owner can already afford.
		for (int i = 0; i < player.getCard().size(); i++) {
			Card card = player.getCard().get(i);
			card.setActive(player.isResourcesEnouph(card));
		}
	}

	/**
	 * Searches the global card list by id and returns a clone rather than the shared entry, or
	 * null when no id matches.
	 */
	public static Card getCardById(int id) {
		LinkedList<Card> list = (LinkedList<Card>) GameConstants.getConstant(Constant.CARDS);
		for (int i = 0; i < list.size(); i++) {
			Card card = list.get(i);
			if (card.getId() == id) {
				return (Card) card.clone();
			}
		}
		return null;
	}

	/**
	 * Flags the card discarded and moves it from the hand to played with PLAYER_DISCARD status.
	 * The enemy's previous move is flushed into history first, because the owner's move is
	 * starting.
	 */
	public void discardCard(Card card) {
		float height = (Integer) GameConstants.getConstant(Constant.DESC_HEIGHT);
		Point point = card.getCurrentPosition();
		// Target is one board height above the current spot; e.g. y 700 with board height 400
		// targets y 300.
		Point target = new Point(point.x, (int) (point.y - height));
		CardUtil.createCardAnimation(card, target);
		card.setDiscarded(true);
		card.setCardStatus(CardStatus.PLAYER_DISCARD);
		setState(GameState.PLAY_ANIMATION);
		addToHistory(getEnemyPlayed());
		getEnemyPlayed().clear();
		getPlayed().add(card);
		getOwner().getCard().remove(card);
		playSound("deal");
	}

	/**
	 * The card leaves the hand before it is added to played, so it is never in both lists.
	 */
	public void playCard(Card card) {
		card.setCardStatus(CardStatus.PLAYER_PLAY);
		float width = (Integer) GameConstants.getConstant(Constant.CARD_WIDTH);
		float screenWidth = (Integer) GameConstants.getConstant(Constant.WIDTH);
		float screenHeight = (Integer) GameConstants.getConstant(Constant.DESC_HEIGHT);
		getOwner().getCard().remove(card);
		getPlayed().add(card);
		// Horizontally centred and 5 pixels below the board height; e.g. screen width 800 and card
		// width 100 give x 350.
		Point target = new Point((int) (screenWidth / 2.0f - width / 2.0f), (int) (5 + screenHeight));
		CardUtil.createCardAnimation(card, target);
		setState(GameState.PLAY_ANIMATION);
		addToHistory(getEnemyPlayed());
		getEnemyPlayed().clear();
		playSound("deal");
	}

	/**
	 * True when the owner's last played card carries DISCARD_CARD_FOR_ANOTHER and was not itself
	 * discarded.
	 */
	public boolean isLastCardIsDiscardForAnother() {
		if (played == null || played.isEmpty()) {
			return false;
		}
		Card card = played.getLast();
		return card.hasEffect(EffectEnum.DISCARD_CARD_FOR_ANOTHER) && !card.isDiscarded();
	}

	@SuppressWarnings("unchecked")
	private Card getRandomCard(Player player) {
		Card result = null;
		List<Card> list = (List<Card>) GameConstants.getConstant(Constant.CARDS);
		List<Card> filtered = new LinkedList<Card>();
		for (int i = 0; i < list.size(); i++) {
			Card card = list.get(i);
			if (cardCanBeSelectedForPlayer(card, player)) {
				filtered.add(card);
			}
		}
		List<Card> remove = new LinkedList<Card>();
		if (!getPlayed().isEmpty() && getPlayed().getLast().hasEffect(EffectEnum.GAIN_TOP_LEVEL)) {
			Card lastCard = getPlayed().getLast();
			for (int i = 0; i < filtered.size(); i++) {
				Card card = filtered.get(i);
				// Cost is a string parsed here; e.g. an effect count of 5 removes cards costing 0
				// to 4. A non-numeric cost throws NumberFormatException.
				if (Integer.parseInt(card.getCost()) < lastCard.getEffectCount(EffectEnum.GAIN_TOP_LEVEL)) {
					remove.add(card);
				}
			}
		}
		if (!getEnemyPlayed().isEmpty() && getEnemyPlayed().getLast().hasEffect(EffectEnum.GAIN_TOP_LEVEL)) {
			Card lastCard = getEnemyPlayed().getLast();
			for (int i = 0; i < filtered.size(); i++) {
				Card card = filtered.get(i);
				if (Integer.parseInt(card.getCost()) < lastCard.getEffectCount(EffectEnum.GAIN_TOP_LEVEL)) {
					remove.add(card);
				}
			}
		}
		filtered.removeAll(remove);
		// If the cost filter removed everything, the list is rebuilt without that filter.
		if (filtered.isEmpty()) {
			for (int i = 0; i < list.size(); i++) {
				Card card = list.get(i);
				if (cardCanBeSelectedForPlayer(card, player)) {
					filtered.add(card);
				}
			}
		}

		// pos stays in 0 to size-1 because Math.random returns values below 1.
		int pos = (int) (Math.random() * filtered.size());

		// Deck mode 1 draws freely. Mode 2 redraws while the card's id appears in history, a hand
		// or a played list. Mode 3 redraws while its copies in play reach maxCount. Both retry
		// modes stop after 100 redraws and keep the last pick.
		switch (GameConstants.getSettings().getCardDeckArrived()) {
		case 1:
			result = (Card) filtered.get(pos).clone();
			break;
		case 2:
			result = (Card) filtered.get(pos).clone();
			for (int i = 0; isInHands(result) && i < 100; i++) {
				pos = (int) (Math.random() * filtered.size());
				result = (Card) filtered.get(pos).clone();
			}
			break;
		case 3:
			result = (Card) filtered.get(pos).clone();
			for (int i = 0; maxCount(result) <= countInHands(result) && i < 100; i++) {
				pos = (int) (Math.random() * filtered.size());
				result = (Card) filtered.get(pos).clone();
			}
			break;
		}
		return result;
	}

	/**
	 * A human may draw only cards marked usable; the AI may draw any card not disabled for it in
	 * settings.
	 */
	private boolean cardCanBeSelectedForPlayer(Card card, Player player) {
		if (!player.isAI()) {
			return card.isCanBeUsed();
		} else {
			return !GameConstants.getSettings().isCardDisabledForAI(card);
		}
	}

	/**
	 * Copy limit by total cost: over 20 gives one, 11 to 20 two, 6 to 10 three, exactly 0 one, and
	 * 1 to 5 ten; e.g. a cost of 12 allows two copies.
	 */
	private int maxCount(Card card) {
		if (card.getTotalCost() > 20) {
			return 1;
		} else if (card.getTotalCost() > 10) {
			return 2;
		} else if (card.getTotalCost() > 5) {
			return 3;
		} else if (card.getTotalCost() == 0) {
			return 1;
		}
		return 10;
	}

	/**
	 * Counts copies by id across both hands and both played lists; unlike isInHands, history is
	 * not counted.
	 */
	private int countInHands(Card card) {
		int count = 0;
		for (int i = 0; i < getOwner().getCard().size(); i++) {
			Card hand = getOwner().getCard().get(i);
			if (hand.getId() == card.getId()) {
				count++;
			}
		}
		for (int i = 0; i < getEnemy().getCard().size(); i++) {
			Card hand = getEnemy().getCard().get(i);
			if (hand.getId() == card.getId()) {
				count++;
			}
		}
		for (int i = 0; i < played.size(); i++) {
			Card hand = played.get(i);
			if (hand.getId() == card.getId()) {
				count++;
			}
		}
		for (int i = 0; i < enemyPlayed.size(); i++) {
			Card hand = enemyPlayed.get(i);
			if (hand.getId() == card.getId()) {
				count++;
			}
		}
		return count;
	}

	/**
	 * A match by id in history, either hand or either played list returns true; the history scan
	 * stops after 20 entries.
	 */
	private boolean isInHands(Card card) {
		if (getHistory() != null && !getHistory().isEmpty()) {
			int size = getHistory().size();
			for (int i = 0; i < size && i < 20; i++) {
				Card hand = getHistory().get(i);
				if (hand.getId() == card.getId()) {
					return true;
				}
			}
		}
		for (int i = 0; i < getOwner().getCard().size(); i++) {
			Card hand = getOwner().getCard().get(i);
			if (hand.getId() == card.getId()) {
				return true;
			}
		}
		for (int i = 0; i < getEnemy().getCard().size(); i++) {
			Card hand = getEnemy().getCard().get(i);
			if (hand.getId() == card.getId()) {
				return true;
			}
		}
		for (int i = 0; i < played.size(); i++) {
			Card hand = played.get(i);
			if (hand.getId() == card.getId()) {
				return true;
			}
		}
		for (int i = 0; i < enemyPlayed.size(); i++) {
			Card hand = enemyPlayed.get(i);
			if (hand.getId() == card.getId()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void releaseResources() {
	}

	@Override
	public void updateCardDesc() {
		for (int i = 0; i < getOwner().getCard().size(); i++) {
			Card card = getOwner().getCard().get(i);
			card.setActive(getOwner().isResourcesEnouph(card));
		}
		setDesc(PaintFactory.getPaintHelper().createBackDesc(getOwner(), getEnemy(), getHistory(),
				context.getAssets(), getDesc()));
		singleBattleView.setBackgroundDrawable(new BitmapDrawable(desc));
	}

	@Override
	public void registryView(SingleBattleView singleBattleView) {
		this.singleBattleView = singleBattleView;
	}

	/**
	 * Set by registryView and read by updateCardDesc.
	 */
	private SingleBattleView singleBattleView;
	private Context context;

	/**
	 * Применение действий сыгранных карт, которые еще не применены, вся логика
	 * игры находится здесь
	 * 
	 * @return <code>true</code> - Если нужно ждать свой ход у противника или
	 *         анимация завершилась и наш ход, <code>false</code> - если это
	 *         наш ход - надо ждать принудительной карты от противника
	 */
	public boolean applyAction() {
		// The owner's side is handled before the enemy's. On each side only the last card is
		// applied, and only if it was not discarded and not applied already.
		boolean waitForAction = false;
		LinkedList<Card> playerStuff = getPlayed();
		LinkedList<Card> enemyStuff = getEnemyPlayed();
		float height = (Integer) GameConstants.getConstant(Constant.DESC_HEIGHT);
		List<Card> list = (List<Card>) GameConstants.getConstant(Constant.CARDS);
		if (!playerStuff.isEmpty()) {
			// Read before forced discards are appended to played, because isPlayAgain inspects the
			// last two entries.
			boolean playAgain = isPlayAgain(playerStuff);
			Card card = playerStuff.getLast();
			if (!card.getCardStatus().isDiscarded() && !card.isPlayed()) {
				// A clone of the enemy from before the effect lets the loss be measured; e.g.
				// tower 20 to 15 and wall 10 to 4 adds 5 plus 6, so 11. Gains are ignored.
				Player before = (Player) getEnemy().clone();
				LinkedList<EffectEnum> effects = card.applyEffect(getHistory(), getOwner(), getEnemy(), list);
				getOwner().setMinimal();
				getEnemy().setMinimal();
				
				int wallDamage = 0;
				if (before.getTower() > getEnemy().getTower())
					wallDamage += before.getTower() - getEnemy().getTower();
				if (before.getWall() > getEnemy().getWall())
					wallDamage += before.getWall() - getEnemy().getWall();
				setDamageCount(getDamageCount() + wallDamage);
				
				playSoundEffect(effects);
				addExplosionByOwner(effects, true);
			}
			// Marked even when the card was discarded, so a repeated call does not apply it again.
			card.setPlayed(true);
			List<Card> forRemove = new ArrayList<Card>();

			// Owner cards an effect left in PLAYER_DISCARD status are animated one board height
			// up, marked played and appended to played. They are collected first and removed after
			// the loop so the hand is not changed while it is being scanned.
			for (int i = 0; i < getOwner().getCard().size(); i++) {
				Card own = getOwner().getCard().get(i);
				if (CardStatus.PLAYER_DISCARD == own.getCardStatus()) {
					Point point = own.getCurrentPosition();
					Point target = new Point(point.x, (int) (point.y - height));
					// TODO: Попробовать как-нибудь улучшить способ что-бы не
					// использовать
					// такое решение
					if (PaintFactory.getPaintHelper() instanceof HiResPaintHelper) {
						// On the hi-res painter the target sits a further 100 pixels up.
						target = new Point(point.x, (int) (point.y - height - 100));
					}
					CardUtil.createCardAnimation(own, target);
					own.setPlayed(true);
					getPlayed().add(own);
					forRemove.add(own);
				}
			}
			getOwner().getCard().removeAll(forRemove);

			// Enemy discards are only marked and removed; they are not animated or added to
			// enemyPlayed.
			List<Card> forRemoveEnemy = new ArrayList<Card>();
			for (int i = 0; i < getEnemy().getCard().size(); i++) {
				Card own = getEnemy().getCard().get(i);
				if (CardStatus.PLAYER_DISCARD == own.getCardStatus()) {
					own.setPlayed(true);
					forRemoveEnemy.add(own);
				}
			}
			getEnemy().getCard().removeAll(forRemoveEnemy);

			// Both hands are refilled to six, but only the owner's gets coordinates.
			// addAnimationForNewCard then moves unplaced owner cards to the end of the hand and
			// lays them out.
			addNewCard(getOwner(), true);
			addNewCard(getEnemy(), false);
			addAnimationForNewCard(getOwner());

			// Without a repeat move, the turn passes to the AI and the caller is told to wait;
			// with one, lock is released so the owner can play again.
			if (!playAgain) {
				waitForAction = true;
			} else {
				setLock(false);
			}
		}
		// The AI's card acts with enemy as the acting player and owner as the target; no damage is
		// counted on this side.
		if (!enemyStuff.isEmpty()) {
			boolean playAgain = isPlayAgain(enemyStuff);
			Card card = enemyStuff.getLast();
			if (!card.getCardStatus().isDiscarded() && !card.isPlayed()) {
				LinkedList<EffectEnum> effects = card.applyEffect(getHistory(), getEnemy(), getOwner(),
						list);
				playSoundEffect(effects);
				addExplosionByOwner(effects, false);
				getOwner().setMinimal();
				getEnemy().setMinimal();
			}

			List<Card> forRemove = new ArrayList<Card>();
			for (int i = 0; i < getOwner().getCard().size(); i++) {
				Card own = getOwner().getCard().get(i);
				if (CardStatus.PLAYER_DISCARD == own.getCardStatus()) {
					Point point = own.getCurrentPosition();
					Point target = new Point(point.x, (int) (point.y - height));
					// TODO: Попробовать как-нибудь улучшить способ что-бы не
					// использовать
					// такое решение
					if (PaintFactory.getPaintHelper() instanceof HiResPaintHelper) {
						target = new Point(point.x, (int) (point.y - height - 100));
					}
					CardUtil.createCardAnimation(own, target);
					own.setPlayed(true);
					getPlayed().add(own);
					forRemove.add(own);
				}
			}
			getOwner().getCard().removeAll(forRemove);

			List<Card> forRemoveEnemy = new ArrayList<Card>();
			for (int i = 0; i < getEnemy().getCard().size(); i++) {
				Card own = getEnemy().getCard().get(i);
				if (CardStatus.PLAYER_DISCARD == own.getCardStatus()) {
					own.setPlayed(true);
					forRemoveEnemy.add(own);
				}
			}
			getEnemy().getCard().removeAll(forRemoveEnemy);
			addNewCard(getOwner(), true);
			addNewCard(getEnemy(), false);

			// Unlike the owner's branch, the card is marked played only after the hand cleanup.
			card.setPlayed(true);
			// When the AI's move ends, the owner is unlocked and receives income. The AI's own
			// income comes in doEnemyAction when the owner's move is flushed. If the AI plays
			// again, the caller waits for its next card.
			if (!playAgain) {
				setLock(false);
				owner.increaseResources();
			} else {
				waitForAction = true;
			}
		}
		// Any owner card still without a position is laid out before the board is redrawn.
		initCardAnimationIfNeeded(getOwner().getCard());
		updateCardDesc();
		// A finished game overrides both branches: the caller waits and lock stays set.
		if (checkGameStatus()) {
			waitForAction = true;
			setLock(true);
		}
		return waitForAction;
	}

	/**
	 * Lays out only the unplaced cards, with start index hand size minus their count; e.g. two
	 * unplaced cards in a six-card hand start at 4.
	 */
	private void initCardAnimationIfNeeded(LinkedList<Card> list) {
		LinkedList<Card> filtered = new LinkedList<Card>();
		for (int i = 0; i < list.size(); i++) {
			Card card = list.get(i);
			if (card.getCurrentPosition() == null) {
				filtered.add(card);
			}
		}
		CardUtil.initPlayerCardsCoords(filtered, getOwner().getCard().size() - filtered.size(), filtered.size(),
				true);
	}

	/**
	 * Еще раз ли игроку ходить
	 */
	private boolean isPlayAgain(LinkedList<Card> list) {
		// For a list ending with a card that has DISCARD_CARD_FOR_ANOTHER and was not discarded,
		// followed by a discarded card, the first check fails on the discarded card and the second
		// returns true.
		Card card = list.getLast();
		if (!card.getCardStatus().isDiscarded() && card.hasEffect(EffectEnum.PLAY_AGAIN)) {
			return true;
		} else if (list.size() > 1) {
			Card card2 = list.get(list.size() - 2);
			if (!card2.getCardStatus().isDiscarded() && card2.hasEffect(EffectEnum.DISCARD_CARD_FOR_ANOTHER)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Starts the AI's move. A pending owner move gives the enemy its income and is flushed into
	 * history, and the AI is told whether its own last card demands a discard.
	 */
	public void doEnemyAction() {
		if (!getPlayed().isEmpty()) {
			getEnemy().increaseResources();
			addToHistory(getPlayed());
			getPlayed().clear();
		}
		boolean enemyMoveDiscardMove = false;
		if (!getEnemyPlayed().isEmpty()) {
			Card lastEnemy = getEnemyPlayed().getLast();
			if (!lastEnemy.getCardStatus().isDiscarded() && lastEnemy.hasEffect(EffectEnum.DISCARD_CARD_FOR_ANOTHER)) {
				enemyMoveDiscardMove = true;
			}
		}
		Card card = simpleAI.getNextCard(getEnemy(), getOwner(), enemyMoveDiscardMove, getHistory());
		float width = (Integer) GameConstants.getConstant(Constant.WIDTH);
		float height = (Integer) GameConstants.getConstant(Constant.HEIGHT);
		float cardWidth = (Integer) GameConstants.getConstant(Constant.CARD_WIDTH);
		float cardHeight = (Integer) GameConstants.getConstant(Constant.CARD_HEIGHT);
		Rect rect = new Rect(0, 0, (int) width, (int) height);
		// The card starts at the bottom-right corner and animates to a centred spot 20 pixels
		// above the bottom edge, or 200 on the hi-res painter; e.g. height 480 and card height 120
		// give y 340.
		card.setCurrentPosition(new Point((int) width, (int) height));

		Point target = new Point((int) (rect.centerX() - cardWidth / 2.0f), (int) (height - cardHeight - 20));
		if (PaintFactory.getPaintHelper() instanceof HiResPaintHelper) {
			target = new Point((int) (rect.centerX() - cardWidth / 2.0f), (int) (height - cardHeight - 200));
		}
		CardUtil.createCardAnimation(card, target);
		getEnemy().getCard().remove(card);
		getEnemyPlayed().add(card);
		// Drawn after the chosen card joins enemyPlayed, so a GAIN_TOP_LEVEL card just played
		// already restricts this replacement.
		getEnemy().getCard().add(getRandomCard(getEnemy()));
		playSound("deal");
	}

	public boolean isLock() {
		return lock;
	}

	public void setLock(boolean lock) {
		this.lock = lock;
	}

	/**
	 * Надо ли нам ждать от противника действий
	 */
	public boolean isWaitAction() {
		// True while the last card of either played list has not been applied yet; the owner's
		// list is checked first.
		return !getPlayed().isEmpty() && !getPlayed().getLast().isPlayed()
				? true
				: !getEnemyPlayed().isEmpty() && !getEnemyPlayed().getLast().isPlayed();
	}

	/**
	 * Добавить новые карты для пополнения руки до 6, addAnimation - нужно ли
	 * пересчитать координаты карт для анимации
	 * 
	 * @param player
	 * @param addAnimation
	 */
	private void addNewCard(Player player, boolean addAnimation) {
		// count is how many cards bring the hand back to six; e.g. a four-card hand draws two new
		// cards at start index 4. Existing cards are laid out again with the flag false, and
		// affordability is refreshed only when cards were drawn.
		int count = 6 - player.getCard().size();
		LinkedList<Card> uncountable = new LinkedList<Card>();
		for (int i = 0; i < player.getCard().size(); i++) {
			Card card = player.getCard().get(i);
			uncountable.addLast(card);
		}
		if (addAnimation) {
			CardUtil.initPlayerCardsCoords(uncountable, 0, 0, false);
		}
		if (count != 0) {
			LinkedList<Card> countable = new LinkedList<Card>();
			for (int i = 0; i < count; i++) {
				Card newCard = getRandomCard(player);
				countable.addLast(newCard);
				player.getCard().addLast(newCard);
			}
			if (addAnimation) {
				CardUtil.initPlayerCardsCoords(countable, 6 - count, count, true);
			}
			for (int i = 0; i < player.getCard().size(); i++) {
				Card newCard = player.getCard().get(i);
				newCard.setActive(player.isResourcesEnouph(newCard));
			}
		}
	}

	/**
	 * Переместить карты без координат в конец руки и пересчитать координаты
	 * 
	 * @param player
	 */
	private void addAnimationForNewCard(Player player) {
		// Positioned cards keep their order and are laid out first. Unplaced ones are appended
		// with start index six minus their count; e.g. one such card starts at 5.
		LinkedList<Card> list = player.getCard();
		LinkedList<Card> toDel = new LinkedList<Card>();
		for (int i = 0; i < list.size(); i++) {
			Card card = list.get(i);
			if (card.getCurrentPosition() == null) {
				toDel.add(card);
			}
		}
		list.removeAll(toDel);
		if (list.size() == 6)
			return;

		LinkedList<Card> uncountable = new LinkedList<Card>();
		for (int i = 0; i < player.getCard().size(); i++) {
			Card card = player.getCard().get(i);
			uncountable.addLast(card);
		}
		for (int i = 0; i < toDel.size(); i++) {
			Card card = toDel.get(i);
			player.getCard().addLast(card);
		}
		CardUtil.initPlayerCardsCoords(uncountable, 0, 0, false);
		CardUtil.initPlayerCardsCoords(toDel, 6 - toDel.size(), toDel.size(), true);
	}

	public int getMovesCount() {
		return movesCount;
	}

	public void setMovesCount(int movesCount) {
		this.movesCount = movesCount;
	}

	public int getDamageCount() {
		return damageCount;
	}

	public void setDamageCount(int damageCount) {
		this.damageCount = damageCount;
	}

}
