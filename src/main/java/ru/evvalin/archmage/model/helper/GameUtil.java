/*
 * Static helpers run one turn of a two-player card game. applyCard snapshots both players, passes
 * each applicable card effect to CardUtil, and tags what changed by comparing the live players
 * with the snapshots. It then charges the card's cost and returns the tags and a weight.
 * updateGameState decides who moves next, records discarded and applied cards as GameMove entries
 * in the game's move list, and refills both hands through getNewCardsForPlayer. checkGameStatus
 * sets a GameEnd from the game's limits. playAgain, awaitDiscard and the card draw all read the
 * same move list.
 */
package ru.evvalin.archmage.model.helper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import ru.evvalin.archmage.model.Card;
import ru.evvalin.archmage.model.CardEffect;
import ru.evvalin.archmage.model.Game;
import ru.evvalin.archmage.model.GameEnd;
import ru.evvalin.archmage.model.GameMove;
import ru.evvalin.archmage.model.GameType;
import ru.evvalin.archmage.model.Player;
import ru.evvalin.archmage.model.PlayerCard;
import ru.evvalin.archmage.model.PlayerCardAction;
import ru.evvalin.archmage.model.WinCondition;

public class GameUtil {

	/**
	 * The current player keeps the turn in two cases: this card is applied and has a PLAY_AGAIN
	 * effect, or the last recorded move was an applied card with DISCARD_CARD_FOR_ANOTHER.
	 */
	public static boolean playAgain(PlayerCard playerCard, Card forApply, Game game, CardsCollection cards) {
		boolean result = false;
		if (forApply.getEffect("PLAY_AGAIN") != null && PlayerCardAction.APPLY == playerCard.getAction()) {
			result = true;
		}
		if (!result) {
			if (game.getMove() != null && !game.getMove().isEmpty()) {
				GameMove gameMove = game.getMove().get(game.getMove().size() - 1);
				if (gameMove.isApplied()) {
					if (cards.getCardById(gameMove.getCardId()).getEffect("DISCARD_CARD_FOR_ANOTHER") != null) {
						result = true;
					}
				}
			}
		}
		return result;
	}

	/**
	 * @return game move for applied card
	 */
	public static GameMove updateGameState(PlayerCard playerCard, Game game, CardsCollection cards,
			Player originalOwner, Player originalEnemy) throws CloneNotSupportedException {
		// Live state comes from the game's own players, looked up by id; originalOwner and
		// originalEnemy are only stored on the recorded moves.
		Card forApply = cards.getCardById(playerCard.getCardId());

		Player player = game.getPlayer(originalOwner.getId());
		if (player == null) {
			System.out.println("player is null for originalOwner:" + originalOwner.getId() + " game:" + game);
		}
		Player enemy = game.getOppositePlayer(player.getId());

		// This must run before any move for this card is added; otherwise an applied
		// DISCARD_CARD_FOR_ANOTHER card would itself be the last move and keep the turn. Resources
		// grow only when the turn passes to the enemy.
		if (!playAgain(playerCard, forApply, game, cards)) {
			game.increaseResources(player);
			game.setWaitId(enemy.getId());
		} else {
			game.setWaitId(player.getId());
		}

		// Each DISCARD card in the hand becomes a move with applied false and is collected.
		// Removal waits until after the loop so the index walk is not shifted.
		List<PlayerCard> forRemove = new ArrayList<PlayerCard>();
		for (int i = 0; i < player.getCards().size(); i++) {
			PlayerCard plCard = player.getCards().get(i);
			if (plCard.getAction() == PlayerCardAction.DISCARD) {
				GameMove gm = new GameMove();
				gm.setCardId(plCard.getCardId());
				gm.setCardUniqId(plCard.getUniqId());
				gm.setApplied(plCard.getAction() == PlayerCardAction.APPLY);
				gm.setPlayer(originalOwner);
				gm.setCanBeUsed(plCard.isCanBeUsed());
				gm.setEnemy(originalEnemy);
				gm.setPlayerId(player.getId());
				gm.setArrived(new Date());
				gm.setId(game.getNextMoveId());
				game.getMove().add(gm);

				forRemove.add(plCard);
			}
		}
		player.getCards().removeAll(forRemove);
		forRemove.clear();

		// Same pass for the enemy's hand, with owner and enemy swapped on the move.
		for (int i = 0; i < enemy.getCards().size(); i++) {
			PlayerCard plCard = enemy.getCards().get(i);
			if (plCard.getAction() == PlayerCardAction.DISCARD) {
				GameMove gm = new GameMove();
				gm.setCardId(plCard.getCardId());
				gm.setCardUniqId(plCard.getUniqId());
				gm.setApplied(plCard.getAction() == PlayerCardAction.APPLY);
				gm.setPlayer(originalEnemy);
				gm.setCanBeUsed(plCard.isCanBeUsed());
				gm.setEnemy(originalOwner);
				gm.setId(game.getNextMoveId());
				gm.setPlayerId(enemy.getId());
				gm.setArrived(new Date());
				game.getMove().add(gm);

				forRemove.add(plCard);
			}
		}
		enemy.getCards().removeAll(forRemove);
		forRemove.clear();

		// Only an applied card gets its own move, so a discard returns null.
		GameMove gameMove = null;
		if(playerCard.getAction()==PlayerCardAction.APPLY){
			gameMove = new GameMove();
			gameMove.setCardId(playerCard.getCardId());
			gameMove.setCardUniqId(playerCard.getUniqId());
			gameMove.setApplied(playerCard.getAction() == PlayerCardAction.APPLY);
			gameMove.setCanBeUsed(playerCard.isCanBeUsed());
			gameMove.setPlayer(originalOwner);
			gameMove.setEnemy(originalEnemy);
			gameMove.setArrived(new Date());
			gameMove.setId(game.getNextMoveId());
			gameMove.setPlayerId(player.getId());
			game.getMove().add(gameMove);
		}

		// Takes the played card out if it is still held; a discarded one already left with the
		// loop above.
		player.getCards().remove(playerCard);

		// Both hands are refilled because either side may have discarded, and the played card is
		// kept out of both draws.
		getNewCardsForPlayer(forApply, player, game, cards);
		getNewCardsForPlayer(forApply, enemy, game, cards);
		
		return gameMove;
	}

	/**
	 * Shuffles the given list in place and adds cards from its front until the hand reaches
	 * getCardsInHands(); a zero or negative gap adds nothing.
	 */
	private static void getNewCards(Card forApply, Player player, Game game, List<Card> cards) {
		Collections.shuffle(cards);
		int newCards = player.getCardsInHands() - player.getCardsCountInHand();
		for (int added = 0; added < newCards; added++) {
			player.getCards().add(new PlayerCard(cards.get(added).getId(), game.getNextCardId()));
		}
	}

	/**
	 * @return effects, card weight and effect count
	 */
	public static ApplyCardResult applyCard(PlayerCard playerCard, Game game, CardsCollection cards) throws Exception {
		// The owner is found by the card's unique id, so the card must still be in a hand. The
		// clones hold the state before any effect and are what applicability is checked against.
		Card forApply = cards.getCardById(playerCard.getCardId());

		Player player = game.findPlayerByCardUniqId(playerCard.getUniqId());
		Player enemy = game.getOppositePlayer(player.getId());

		Player clonedPlayer = (Player) player.clone();
		Player clonedEnemy = (Player) enemy.clone();

		// Sums the weight returned by each applied effect; the cost weight, zero or negative, is
		// added at the end.
		float cardWeight = 0;
		List<CardEffect> effectList = forApply.getEffect();
		for (int i = 0; i < effectList.size(); i++) {
			CardEffect cardEffect = effectList.get(i);
			if (CardUtil.isEffectCanBeApplied(cardEffect, clonedPlayer, clonedEnemy, cards)) {
				cardWeight += CardUtil.applyCardEffect(cardEffect, game, player, enemy, clonedPlayer, clonedEnemy,
						cards);
			}
		}

		// Tags are taken before the cost is paid, so paying for the card is not reported as a
		// resource drop.
		ArrayList<String> effects = calculateEffects(game, player, clonedPlayer, enemy, clonedEnemy);

		player.setBrick(player.getBrick() - forApply.getBrick());
		player.setMagic(player.getMagic() - forApply.getMagic());
		player.setZoo(player.getZoo() - forApply.getZoo());

		// don't allow negative values for resources
		if (player.getBrick() < 0)
			player.setBrick(0);
		if (player.getMagic() < 0)
			player.setMagic(0);
		if (player.getZoo() < 0)
			player.setZoo(0);

		// don't allow negative values for pt
		if (player.getBrickPT() < 0)
			player.setBrickPT(1);
		if (player.getMagicPT() < 0)
			player.setMagicPT(1);

		if (player.getZooPT() < 0)
			player.setZooPT(1);

		// Uses the clone, so the cost is judged against stock and production from before the card.
		cardWeight += calculateCardCostWeight(clonedPlayer, forApply);

		// The count is every effect on the card, including ones that were not applicable.
		return new ApplyCardResult(effects, cardWeight, effectList.size());
	}

	/**
	 * Each side's tags are prefixed by the device owner's view: PLAYER_ for the owner and ENEMY_
	 * for the other side.
	 */
	private static ArrayList<String> calculateEffects(Game game, Player player, Player clonedPlayer, Player enemy,
			Player clonedEnemy) {
		ArrayList<String> result = new ArrayList<String>();
		checkEffect(
				player,
				clonedPlayer,
				result,
				player.getId() == game.getDeviceOwnerId() ? "PLAYER_" : "ENEMY_");
		checkEffect(
				enemy,
				clonedEnemy,
				result,
				enemy.getId() == game.getDeviceOwnerId() ? "PLAYER_" : "ENEMY_");

		return result;
	}

	/**
	 * Compares the live player with the pre-move clone. A change in production overrides the stock
	 * tag for that resource. For example, with more bricks but lower brickPT, PLAYER_BRICK_UP is
	 * added, then removed for PLAYER_BRICK_DOWN, while both RESOURCE_UP and RESOURCE_DOWN remain.
	 * remove drops only the first match. The unprefixed tags can repeat across both players.
	 */
	private static void checkEffect(Player player, Player clonedPlayer, ArrayList<String> result, String prefix) {
		if (player.getBrick() < clonedPlayer.getBrick()) {
			result.add(prefix + "BRICK_DOWN");
			result.add("RESOURCE_DOWN");
		}
		if (player.getBrick() > clonedPlayer.getBrick()) {
			result.remove(prefix + "BRICK_DOWN");
			result.add(prefix + "BRICK_UP");
			result.add("RESOURCE_UP");
		}

		if (player.getBrickPT() < clonedPlayer.getBrickPT()) {
			result.remove(prefix + "BRICK_UP");
			result.add(prefix + "BRICK_DOWN");
			result.add("RESOURCE_DOWN");
		}

		if (player.getBrickPT() > clonedPlayer.getBrickPT()) {
			result.remove(prefix + "BRICK_DOWN");
			result.add(prefix + "BRICK_UP");
			result.add("RESOURCE_UP");
		}

		if (player.getMagic() < clonedPlayer.getMagic()) {
			result.add(prefix + "MAGIC_DOWN");
			result.add("RESOURCE_DOWN");
		}
		if (player.getMagic() > clonedPlayer.getMagic()) {
			result.remove(prefix + "MAGIC_DOWN");
			result.add(prefix + "MAGIC_UP");
			result.add("RESOURCE_UP");
		}

		if (player.getMagicPT() < clonedPlayer.getMagicPT()) {
			result.remove(prefix + "MAGIC_UP");
			result.add(prefix + "MAGIC_DOWN");
			result.add("RESOURCE_DOWN");
		}

		if (player.getMagicPT() > clonedPlayer.getMagicPT()) {
			result.remove(prefix + "MAGIC_DOWN");
			result.add(prefix + "MAGIC_UP");
			result.add("RESOURCE_UP");
		}

		if (player.getZoo() < clonedPlayer.getZoo()) {
			result.add(prefix + "ZOO_DOWN");
			result.add("RESOURCE_DOWN");
		}
		if (player.getZoo() > clonedPlayer.getZoo()) {
			result.remove(prefix + "ZOO_DOWN");
			result.add(prefix + "ZOO_UP");
			result.add("RESOURCE_UP");
		}

		if (player.getZooPT() < clonedPlayer.getZooPT()) {
			result.remove(prefix + "ZOO_UP");
			result.add(prefix + "ZOO_DOWN");
			result.add("RESOURCE_DOWN");
		}

		if (player.getZooPT() > clonedPlayer.getZooPT()) {
			result.remove(prefix + "ZOO_DOWN");
			result.add(prefix + "ZOO_UP");
			result.add("RESOURCE_UP");
		}

		// A rise in tower or wall maps to the shared TOWER_UP tag, and a fall maps to DAMAGE.
		if (player.getTower() > clonedPlayer.getTower()) {
			result.remove(prefix + "TOWER_DOWN");
			result.add(prefix + "TOWER_UP");
			result.add("TOWER_UP");
		}
		if (player.getTower() < clonedPlayer.getTower()) {
			result.remove(prefix + "TOWER_UP");
			result.add(prefix + "TOWER_DOWN");
			result.add("DAMAGE");
		}
		if (player.getWall() > clonedPlayer.getWall()) {
			result.remove(prefix + "WALL_DOWN");
			result.add(prefix + "WALL_UP");
			result.add("TOWER_UP");
		}

		if (player.getWall() < clonedPlayer.getWall()) {
			result.remove(prefix + "WALL_UP");
			result.add(prefix + "WALL_DOWN");
			result.add("DAMAGE");
		}
	}

	/**
	 * Each resource adds a penalty. Take a cost over 3 with PT below 5, such as 8 zoo at zooPT 2:
	 * stock under RESOURCE_MIN / 2 gives -4, stock under RESOURCE_MIN gives -2, and higher stock
	 * gives 0. Otherwise the penalty is cost/8, e.g. 3 zoo gives -0.375.
	 */
	public static float calculateCardCostWeight(Player player, Card forApply) {
		float cardWeight = 0;
		if (forApply.getZoo() > 3 && player.getZooPT() < 5) {
			if (player.getZoo() < CardUtil.RESOURCE_MIN / 2) {
				cardWeight -= forApply.getZoo() / (float) 2;
			} else {
				if (player.getZoo() < CardUtil.RESOURCE_MIN) {
					cardWeight -= forApply.getZoo() / (float) 4;
				}
			}
		} else {
			cardWeight -= forApply.getZoo() / (float) 8;
		}

		if (forApply.getBrick() > 3 && player.getBrickPT() < 5) {
			if (player.getBrick() < CardUtil.RESOURCE_MIN / 2) {
				cardWeight -= forApply.getBrick() / (float) 2;
			} else {
				if (player.getBrick() < CardUtil.RESOURCE_MIN) {
					cardWeight -= forApply.getBrick() / (float) 4;
				}
			}
		} else {
			cardWeight -= forApply.getBrick() / (float) 8;
		}

		if (forApply.getMagic() > 3 && player.getMagicPT() < 5) {
			if (player.getMagic() < CardUtil.RESOURCE_MIN / 2) {
				cardWeight -= forApply.getMagic() / (float) 2;
			} else {
				if (player.getMagic() < CardUtil.RESOURCE_MIN) {
					cardWeight -= forApply.getMagic() / (float) 4;
				}
			}
		} else {
			cardWeight -= forApply.getMagic() / (float) 8;
		}
		return cardWeight;
	}

	public static void discardCard(PlayerCard playerCard, Game game, CardsCollection cards) {
	}

	/**
	 * Same last-move test as the second half of playAgain: true while the previous applied card
	 * has DISCARD_CARD_FOR_ANOTHER.
	 */
	public static boolean awaitDiscard(Game game, CardsCollection cards) {
		GameMove lastMove = getLastGameMove(game);
		return lastMove != null && lastMove.isApplied()
				&& cards.getCardById(lastMove.getCardId()).getEffect("DISCARD_CARD_FOR_ANOTHER") != null;
	}

	/**
	 * Matches any card in any hand whatever its action, and returns on the first hit.
	 */
	private static boolean cardInHand(int cardId, Game game) {
		boolean result = false;
		List<Player> players = game.getPlayers();
		for (int i = 0; i < players.size(); i++) {
			Player player = players.get(i);
			for (int j = 0; j < player.getCards().size(); j++) {
				PlayerCard card = player.getCards().get(j);
				if (card.getCardId() == cardId) {
					return true;
				}
			}
		}
		return result;
	}

	/**
	 * The draw pool is the player's disabledCardIds when non-empty, otherwise every card id in the
	 * collection. The boxed Integer makes remove take an object, not an index, and it drops only
	 * the first occurrence.
	 */
	public static void getNewCardsForPlayer(Card lastCard, Player player, Game game, CardsCollection cards) {
		List<Integer> availableCards = player.getDisabledCardIds();

		LinkedList<Integer> forSelect = new LinkedList<Integer>();

		if (availableCards != null && !availableCards.isEmpty()) {
			forSelect.addAll(availableCards);
		} else {
			for (int i = 0; i < cards.getCards().size(); i++) {
				Card card = cards.getCards().get(i);
				forSelect.add(new Integer(card.getId()));
			}
		}

		// remove last put card from selection
		if (lastCard != null) {
			forSelect.remove(new Integer(lastCard.getId()));
		}

		// remove cards which in hands of any players
		for (int i = 0; i < game.getPlayers().size(); i++) {
			Player pl = game.getPlayers().get(i);
			for (int j = 0; j < pl.getCards().size(); j++) {
				PlayerCard playerCard = pl.getCards().get(j);
				// Only cards with no action, still held, are excluded; cards played or discarded
				// this turn stay eligible.
				if (playerCard.getAction() == null) {
					forSelect.remove(new Integer(playerCard.getCardId()));
				}
			}
		}

		int newCards = player.getCardsInHands() - player.getCardsCountInHand();

		// remove cards of recent moves while enough cards remain for selection
		if (game.getMove() != null && (!game.getMove().isEmpty())) {
			// Walks moves from newest back to index 1 (the first move is never excluded), stopping
			// once the pool is down to newCards+1 ids. For example, with 4 ids and newCards 2, it
			// removes the newest move's card and then stops at 3.
			for (int i = game.getMove().size() - 1; i > 0; i--) {
				GameMove move = game.getMove().get(i);
				if (forSelect.size() <= newCards+1) {
					break;
				} else {
					forSelect.remove(new Integer(move.getCardId()));
				}
			}
		}

		Collections.shuffle(forSelect, new Random(System.currentTimeMillis()));
		// If still short, every collection id is appended, so ids already in the pool or in hands
		// may repeat.
		if (forSelect.size() < newCards) {
			System.out.println("ERROR need cards: " + newCards + " forSelectSize:" + forSelect.size());

			for (int i = 0; i < cards.getCards().size(); i++) {
				Card card = cards.getCards().get(i);
				forSelect.add(card.getId());
			}
		}

		// Queued ids in game.getNewCardIds() are used first, one per draw, from the front. An id
		// with no card still counts, so the hand ends one short rather than looping.
		int added = 0;
		while (added < newCards) {
			Integer cardId = forSelect.get(added);
			if (!game.getNewCardIds().isEmpty()) {
				cardId = game.getNewCardIds().remove(0);
			}
			PlayerCard playerCard = new PlayerCard(cardId, game.getNextCardId());
			Card card = cards.getCardById(playerCard.getCardId());
			if (card == null) {
				added++;
				System.out.println("ERROR! Cant find card with id: " + cardId + " " + cards.getCards());
			} else {
				playerCard.setCanBeUsed(player.cardCanBeUsed(card));
				player.getCards().add(playerCard);
				added++;
			}
		}
	}

	/**
	 * Two players, ids 0 and 1, start with the same stats. Player 0 is device owner, moves first
	 * and gets the blue tower. Both get the same bought-card list. Each hand is dealt before that
	 * player joins the game, so only earlier players' hands are excluded from the draw.
	 */
	public static Game createDummyGame(CardsCollection cards, List<Integer> playerCards, List<Integer> computerCards) {
		Game game = new Game();
		game.setWaitId(0);
		game.setDeviceOwnerId(0);

		List<Card> total = cards.getTotalList();
		List<Integer> buyed = new ArrayList<Integer>();
		for (int i = 0; i < total.size(); i++) {
			Card card = total.get(i);
			buyed.add(card.getId());
		}

		for (int i = 0; i < 2; i++) {
			Player player = new Player();
			player.setId(i);
			player.setBrick(15);
			player.setMagic(15);
			player.setZoo(15);
			player.setBrickPT(1);
			player.setMagicPT(1);
			player.setZooPT(1);
			player.setTower(25);
			player.setWall(10);
			if (i == 0) {
				player.setName("Player");
				player.setDisabledCardIds(playerCards);
			} else {
				player.setName("Computer");
				player.setDisabledCardIds(computerCards);
			}

			if (game.getDeviceOwnerId() == player.getId()) {
				player.setTowerName("blue");
			} else {
				player.setTowerName("red");
			}

			player.setBuyedCards(buyed);

			getNewCardsForPlayer(null, player, game, cards);
			game.getPlayers().add(player);
		}

		return game;
	}

	/**
	 * Each player's pool is every card id except 1, and no bought cards are set.
	 */
	public static Game createDummyGame(CardsCollection cards) {
		Game game = new Game();
		game.setWaitId(0);
		game.setDeviceOwnerId(0);
		for (int i = 0; i < 2; i++) {
			Player player = new Player();
			player.setId(i);
			player.setBrick(15);
			player.setBrickPT(1);
			player.setMagic(15);
			player.setMagicPT(1);
			player.setZoo(15);
			player.setZooPT(1);
			player.setTower(25);
			player.setWall(10);


			ArrayList<Integer> d = new ArrayList<Integer>();
			for (int j = 0; j < cards.getCards().size(); j++) {
				Card c = cards.getCards().get(j);
				if(c.getId()!=1) 
				d.add(new Integer(c.getId()));
			}

			player.setDisabledCardIds(d);

			player.setName("Player " + i);

			if (game.getDeviceOwnerId() == player.getId()) {
				player.setTowerName("blue");
			} else {
				player.setTowerName("red");
			}

			getNewCardsForPlayer(null, player, game, cards);
			game.getPlayers().add(player);
		}
		return game;
	}

	/**
	 * Null when the move list is null or empty.
	 */
	public static GameMove getLastGameMove(Game game) {
		return game.getMove() != null && (!game.getMove().isEmpty()) ? game.getMove().get(game.getMove().size() - 1)
				: null;
	}

	/**
	 * If both sides meet a condition, the result is PARITY with no winner or move count. A GameEnd
	 * set earlier is never cleared, so the result stays true.
	 */
	public static boolean checkGameStatus(Game game) {
		Player owner = game.getDeviceOwner();
		Player enemy = game.getOppositePlayer(owner.getId());

		WinCondition ownerWinCondition = reachWinCondition(owner, enemy, game);
		WinCondition enemyWinCondition = reachWinCondition(enemy, owner, game);

		if (ownerWinCondition != WinCondition.NO && enemyWinCondition != WinCondition.NO) {
			GameEnd gameEnd = new GameEnd();
			gameEnd.setWinCondition(WinCondition.PARITY);
			game.setGameEnd(gameEnd);
		} else {
			Player win = null;

			if (ownerWinCondition != WinCondition.NO) {
				win = owner;
				GameEnd gameEnd = new GameEnd();
				gameEnd.setWinPlayerId(win.getId());
				gameEnd.setWinCondition(ownerWinCondition);
				gameEnd.setMovesCount(game.getMove().size());
				game.setGameEnd(gameEnd);
			} else {
				if (enemyWinCondition != WinCondition.NO) {
					win = enemy;
					GameEnd gameEnd = new GameEnd();
					gameEnd.setWinCondition(enemyWinCondition);
					gameEnd.setWinPlayerId(win.getId());
					gameEnd.setMovesCount(game.getMove().size());
					game.setGameEnd(gameEnd);
				}
			}
		}

		return game.getGameEnd() != null;
	}

	/**
	 * Conditions are checked in order DESTROY, TOWER, RESOURCE and the first match wins. DESTROY
	 * is off in TOWERBUILD and TOWER is off in DEATHMATCH, e.g. enemy tower 0 in DEATHMATCH gives
	 * DESTROY.
	 */
	private static WinCondition reachWinCondition(Player owner, Player enemy, Game game) {
		WinCondition result = WinCondition.NO;

		if (enemy.getTower() <= 0 && GameType.TOWERBUILD != game.getGameType()) {
			result = WinCondition.DESTROY;
		} else if (owner.getTower() >= game.getMaxTower() && GameType.DEATHMATCH != game.getGameType()) {
			result = WinCondition.TOWER;
		} else if (owner.getMaxResource() >= game.getMaxResources()) {
			result = WinCondition.RESOURCE;
		}

		return result;
	}

	/**
	 * Builds CRLF-separated text: both players, the chosen card labelled DISCARD or otherwise
	 * APPLY with its id, title and weight, then the enemy's hand.
	 */
	public static String dump(PlayerCard playerCard, CardsCollection cards, Game game) {
		StringBuffer sb = new StringBuffer();
		sb.append(game.getDeviceOwner().getDebugString());
		sb.append("\r\n");
		Player enemy = game.getOppositePlayer(game.getDeviceOwnerId());
		sb.append(enemy.getDebugString());
		sb.append("\r\n");

		Card selected = cards.getCardById(playerCard.getCardId());
		sb.append(playerCard.getAction() == PlayerCardAction.DISCARD ? "DISCARD:" : "APPLY:");
		sb.append(" " + playerCard.getCardId() + " ");
		sb.append(selected.getTitle());
		sb.append(" " + playerCard.getWeight());
		sb.append("\r\n");

		for (int i = 0; i < enemy.getCards().size(); i++) {
			PlayerCard pl = enemy.getCards().get(i);
			Card card = cards.getCardById(pl.getCardId());
			sb.append(CardUtil.toCardDebugString(pl, card));
		}
		return sb.toString();
	}
}
