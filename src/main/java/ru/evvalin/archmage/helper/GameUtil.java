/*
 * Runs the turn logic of a two-player card duel held in a NetworkGame. applyCardFromUI and
 * discardCard start a move: each takes the card out of its holder's hand. For a played card,
 * applyCard then resolves its effects, cost and tower bonuses. postAction records a
 * PlayerMoveResponse snapshot, refills both hands through getNewPlayerCard, grants per-turn income
 * and sets who is waited on next. The last recorded move is shared state: removeFromLastMove,
 * discardCard and awaitDiscard read it to narrow the draw pool or to decide whether the same
 * player moves again. checkGameStatus writes any GameEnd onto that last move, so it belongs after
 * a move is recorded.
 */
package ru.evvalin.archmage.helper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.evvalin.archmage.android.app.ArchmageApplication;
import ru.evvalin.archmage.model.Card;
import ru.evvalin.archmage.model.CardEffect;
import ru.evvalin.archmage.model.NetworkGame;
import ru.evvalin.archmage.model.PlayerCard;
import ru.evvalin.archmage.model.PlayerCardAction;
import ru.evvalin.archmage.model.PlayerConfiguration;
import ru.evvalin.archmage.model.WinCondition;
import ru.evvalin.archmage.model.game.GameEnd;
import ru.evvalin.archmage.model.game.GameResource;
import ru.evvalin.archmage.model.game.GameResourceType;
import ru.evvalin.archmage.model.game.PlayerInfo;
import ru.evvalin.archmage.model.game.PlayerMoveResponse;

public class GameUtil {
    /**
     * Floor for the draw pool in removeFromLastMove: effect-based removals only happen while the
     * pool holds more than this many ids, so they never take it below ten.
     */
    private static final int MINIMUM_AVAILABLE_CARDS = 10;

    /**
     * Plays card c for the player whose id it carries and returns a weight plus the effect count.
     * Both players are cloned before any change, so hypoteticOwner and hypoteticEnemy keep the
     * pre-move state that the effects and TowerProcessing compare against. Any exception is
     * printed and turned into a zero-weight result, and changes already made to the players stay
     * in place.
     */
    public static ApplyCardResult applyCard(PlayerCard c, NetworkGame game, CardsCollection cards) {
        try {
            Card card = cards.getCardById(c.getCardId());
            PlayerInfo owner = isOwnerCard(c, game) ? game.getOwner() : game.getEnemy();
            PlayerInfo enemy = isOwnerCard(c, game) ? game.getEnemy() : game.getOwner();
            PlayerInfo hypoteticOwner = owner.clone();
            PlayerInfo hypoteticEnemy = enemy.clone();

            List<CardEffect> effect = card.getEffect();
            float weigth = 0;
            for (int i = 0; i < effect.size(); i++) {
                CardEffect ef = effect.get(i);
                // Effects whose condition fails against the snapshots are skipped and add nothing
                // to the weight.
                if (CardUtil.isEffectCanBeApplied(ef, hypoteticOwner, hypoteticEnemy, cards)) {
                    weigth += CardUtil.applyCardEffect(ef, game, owner, enemy, hypoteticOwner, hypoteticEnemy, cards);
                }
            }
            // The cost is charged to the real owner only after all effects, so the effects see the
            // owner's resources as they were before payment.
            owner.getResource(GameResourceType.BRICKS).add(-card.getBrick());
            owner.getResource(GameResourceType.MAGIC).add(-card.getMagic());
            owner.getResource(GameResourceType.RECRUITS).add(-card.getZoo());
            applyTower(owner, enemy, hypoteticOwner, hypoteticEnemy, card);

            // Clamps tower and wall into 0..max only after both the effects and the tower bonuses
            // have run; resources are not bounded here.
            setMinimumMaximum(owner);
            setMinimumMaximum(enemy);

            // Receives hypoteticOwner, so the penalty reads that copy rather than the owner who
            // was just charged.
            weigth += calculateCardCostWeight(hypoteticOwner, card);
            return new ApplyCardResult(new ArrayList<>(), weigth, effect.size());

        } catch (Exception ex) {
            ex.printStackTrace();
            return new ApplyCardResult(new ArrayList<>(), 0, 0);
        }
    }

    /**
     * A negative tower or wall becomes 0, and a value above the player's own maximum is cut down
     * to it.
     */
    private static void setMinimumMaximum(PlayerInfo player) {
        if (player.getTower() < 0) player.setTower(0);
        if (player.getWall() < 0) player.setWall(0);
        if (player.getTower() > player.getMaxTower()) player.setTower(player.getMaxTower());
        if (player.getWall() > player.getMaxWall()) player.setWall(player.getMaxWall());
    }

    private static void applyTower(PlayerInfo owner, PlayerInfo enemy, PlayerInfo hypoteticOwner, PlayerInfo hypoteticEnemy, Card card) {
        TowerProcessing.applyMove(card, owner, enemy, hypoteticOwner, hypoteticEnemy);
    }

    /**
     * A card belongs to the owner when its player id equals the owner's id; any other id is
     * treated as the enemy's.
     */
    private static boolean isOwnerCard(PlayerCard c, NetworkGame game) {
        return game.getOwner().getId() == c.getPlayerId();
    }

    /**
     * Returns a penalty of zero or less for the card's three costs. For each resource, a cost
     * above 3 paired with income under 5 is judged by current stock: below RESOURCE_MIN / 2 it
     * subtracts half the cost, below RESOURCE_MIN a quarter, otherwise nothing. Every other case
     * subtracts an eighth. Example: 6 recruits at 3 per turn gives -3 on low stock, -1.5 on
     * moderate stock and 0 on ample stock, while 4 recruits at income 5 gives -0.5.
     */
    private static float calculateCardCostWeight(PlayerInfo owner, Card card) {
        GameResource bricksResource = owner.getResource(GameResourceType.BRICKS);
        GameResource magicResource = owner.getResource(GameResourceType.MAGIC);
        GameResource recruitsResource = owner.getResource(GameResourceType.RECRUITS);
        float result = 0;

        if ((card.getZoo() > 3 && (recruitsResource.getPerTurn() < 5))) {
            if (recruitsResource.getAmount() < CardUtil.RESOURCE_MIN / 2) {
                result -= card.getZoo() / 2f;
            } else if (recruitsResource.getAmount() < CardUtil.RESOURCE_MIN) {
                result -= card.getZoo() / 4f;
            }
        } else {
            result -= card.getZoo() / 8f;
        }

        if ((card.getBrick() > 3 && (bricksResource.getPerTurn() < 5))) {
            if (bricksResource.getAmount() < CardUtil.RESOURCE_MIN / 2) {
                result -= card.getBrick() / 2f;
            } else if (bricksResource.getAmount() < CardUtil.RESOURCE_MIN) {
                result -= card.getBrick() / 4f;
            }
        } else {
            result -= card.getBrick() / 8f;
        }

        if ((card.getMagic() > 3 && (magicResource.getPerTurn() < 5))) {
            if (magicResource.getAmount() < CardUtil.RESOURCE_MIN / 2) {
                result -= card.getMagic() / 2f;
            } else if (magicResource.getAmount() < CardUtil.RESOURCE_MIN) {
                result -= card.getMagic() / 4f;
            }
        } else {
            result -= card.getMagic() / 8f;
        }
        return result;

    }

    /**
     * Evaluates both players and writes a GameEnd onto the last move, returning true when that
     * move carries one. When both players reach a condition the result is PARITY, with no winner
     * id or move count. Only an owner win sets the winner flag. getLast is called in every case,
     * so at least one move must already be recorded.
     */
    public static boolean checkGameStatus(NetworkGame game) {
        PlayerInfo owner = game.getOwner();
        PlayerInfo enemy = game.getEnemy();

        WinCondition ownerCondition = reachWinCondition(owner, enemy, game);
        WinCondition enemyWinCondition = reachWinCondition(enemy, owner, game);

        if (ownerCondition != WinCondition.NO && enemyWinCondition != WinCondition.NO) {
            GameEnd end = new GameEnd();
            end.setWinCondition(WinCondition.PARITY);
            game.getMoves().getLast().setGameEnd(end);
        } else if (ownerCondition != WinCondition.NO) {
            GameEnd end = new GameEnd();
            end.setWinner(true);
            end.setWinPlayerId(owner.getId());
            end.setWinCondition(ownerCondition);
            end.setMovesCount(game.getMoves().size());
            game.getMoves().getLast().setGameEnd(end);
        } else if (enemyWinCondition != WinCondition.NO) {
            GameEnd end = new GameEnd();
            end.setWinCondition(enemyWinCondition);
            end.setWinPlayerId(enemy.getId());
            end.setMovesCount(game.getMoves().size());
            game.getMoves().getLast().setGameEnd(end);
        }

        return game.getMoves().getLast().getGameEnd() != null;
    }

    /**
     * Checks in priority order: enemy tower at or below zero gives DESTROY, the player's tower at
     * the owner's maximum gives TOWER, and any single resource at 400 or more gives RESOURCE. The
     * tower limit is read from game.getOwner() for both players.
     */
    private static WinCondition reachWinCondition(PlayerInfo player, PlayerInfo enemy, NetworkGame game) {
        WinCondition winCondition = WinCondition.NO;
        GameResource bricks = player.getResource(GameResourceType.BRICKS);
        GameResource magic = player.getResource(GameResourceType.MAGIC);
        GameResource recruits = player.getResource(GameResourceType.RECRUITS);

        if (enemy.getTower() <= 0) {
            winCondition = WinCondition.DESTROY;
        } else if (player.getTower() >= (game.getOwner().getMaxTower())) {
            winCondition = WinCondition.TOWER;
        } else if (bricks.getAmount() >= 400 || magic.getAmount() >= 400 || recruits.getAmount() >= 400) {
            winCondition = WinCondition.RESOURCE;
        }


        return winCondition;
    }

    /**
     * True when each of the three costs is at most the matching stock; an equal amount counts as
     * affordable.
     */
    public static boolean isCardCanBeUsedByPlayer(PlayerInfo player, Card card) {
        return !(card.getBrick() > player.getResource(GameResourceType.BRICKS).getAmount() ||
                card.getZoo() > player.getResource(GameResourceType.RECRUITS).getAmount() ||
                card.getMagic() > player.getResource(GameResourceType.MAGIC).getAmount());
    }

    /**
     * Builds a six-card hand for playerId from random ids. The caller's list is shuffled in place
     * and must hold at least six ids, or get(i) throws; duplicate ids in it can yield duplicate
     * cards. Each card gets a fresh unique id from game.getNextCardId().
     */
    public static List<PlayerCard> getNewCards(NetworkGame game, List<Integer> ids, Integer playerId) {
        Collections.shuffle(ids);
        List<PlayerCard> result = new ArrayList<PlayerCard>();
        for (int i = 0; i < 6; i++) {
            PlayerCard card = new PlayerCard(ids.get(i), game.getNextCardId());
            card.setPlayerId(playerId);
            result.add(card);
        }
        return result;
    }

    /**
     * Discards c without playing it. The holder is found by looking c up in the owner's hand,
     * whereas applyCardFromUI uses the card's player id. The same player keeps the turn only when
     * the previous move applied a card with DISCARD_CARD_FOR_ANOTHER.
     */
    public static void discardCard(PlayerCard c, NetworkGame game, PlayerConfiguration conf, CardsCollection cards) {
        PlayerInfo owner = (game.getOwner().getCards().contains(c)) ? game.getOwner() : game.getEnemy();
        PlayerInfo enemy = (game.getOwner().getCards().contains(c)) ? game.getEnemy() : game.getOwner();
        owner.getCards().remove(c);
        boolean playerIsOwner = false;
        if (!game.getMoves().isEmpty()) {
            playerIsOwner = game.getMoves().getLast().getAction() == 1 && cards.getCardById(game.getMoves().getLast().getCardId()).getEffect("DISCARD_CARD_FOR_ANOTHER") != null;
        }
        postAction(playerIsOwner, owner, enemy, c, game);
    }

    /**
     * The card leaves the hand before applyCard, so the refill in postAction replaces it; a card
     * with PLAY_AGAIN leaves the turn with its player.
     */
    public static void applyCardFromUI(PlayerCard c, NetworkGame game, CardsCollection cards) {
        PlayerInfo owner = (isOwnerCard(c, game)) ? game.getOwner() : game.getEnemy();
        PlayerInfo enemy = (isOwnerCard(c, game)) ? game.getEnemy() : game.getOwner();
        owner.getCards().remove(c);
        boolean playerIsOwner = cards.getCardById(c.getCardId()).getEffect("PLAY_AGAIN") != null;
        GameUtil.applyCard(c, game, cards);
        postAction(playerIsOwner, owner, enemy, c, game);
    }

    /**
     * Records the move and sets the next player. When playerIsOwner is true, waitPlayerId becomes
     * the mover's id and nobody gains income. Otherwise the opponent first gains per-turn
     * resources and becomes the one waited on.
     */
    private static void postAction(boolean playerIsOwner, PlayerInfo owner, PlayerInfo enemy, PlayerCard c, NetworkGame game) {
        PlayerMoveResponse resp = new PlayerMoveResponse();
        // Clones freeze both players as they stand after the card, so later moves do not alter
        // this history entry.
        resp.setOwner(owner.clone());
        resp.setEnemy(enemy.clone());
        resp.setCardId(c.getCardId());
        resp.setCardUniqId(c.getUniqId());
        // Code 1 marks an applied card and 0 anything else; discardCard, removeFromLastMove and
        // awaitDiscard read these codes.
        resp.setAction(c.getAction().equals(PlayerCardAction.APPLY) ? 1 : 0);
        resp.setMustDiscard(ArchmageApplication.getArchmageApplication().getCards().getCardById(c.getCardId()).getEffect("DISCARD_CARD_FOR_ANOTHER") != null);
        // The move is added before the refills so removeFromLastMove sees it as the last move.
        game.getMoves().add(resp);
        getNewPlayerCard(owner, game);
        getNewPlayerCard(enemy, game);
        if (!playerIsOwner) {
            updateResources(enemy);
        }
        game.setWaitPlayerId(playerIsOwner ? owner.getId() : enemy.getId());
        // Re-stamps every card, including newly drawn ones, with its holder's id, which
        // isOwnerCard relies on.
        for (PlayerCard card : owner.getCards()) {
            card.setPlayerId(owner.getId());
        }
        for (PlayerCard card : enemy.getCards()) {
            card.setPlayerId(enemy.getId());
        }

    }


    /**
     * Counts cards whose action is still null; only those count toward the six-card hand.
     */
    private static int cardsCount(List<PlayerCard> cards) {
        int n = 0;
        for (PlayerCard card : cards) {
            if (card.getAction() == null) {
                n++;
            }
        }
        return n;
    }


    /**
     * Tops the player's hand up to six action-free cards drawn from the player's available ids.
     * The pool drops ids already in hand and ids barred by the last move. While more than 20
     * remain, it also drops card ids from the newest moves whose recorded owner matches the game
     * owner. After shuffling, cards are taken from the front; if the pool empties first, remove(0)
     * throws.
     */
    private static void getNewPlayerCard(PlayerInfo player, NetworkGame game) {
        List<Integer> availableCardsPerPlayer = new ArrayList<Integer>(player.getAvailable());
        for (PlayerCard card : player.getCards()) {
            availableCardsPerPlayer.remove(card.getCardId());
        }
        removeFromLastMove(availableCardsPerPlayer, player, game);
        if (!game.getMoves().isEmpty()) {
            // Walks moves newest first and stops as soon as the pool is down to 20 ids.
            for (int i = game.getMoves().size() - 1; i >= 0 && availableCardsPerPlayer.size() > 20; i--) {
                PlayerMoveResponse response = game.getMoves().get(i);
                if (response.getOwner().getId() == game.getOwner().getId()) {
                    availableCardsPerPlayer.remove(response.getCardId());
                }
            }
        }
        Collections.shuffle(availableCardsPerPlayer);
        while (cardsCount(player.getCards()) < 6) {
            player.getCards().add(new PlayerCard(availableCardsPerPlayer.remove(0), game.getNextCardId(), player.getId()));
        }
        availableCardsPerPlayer.clear();

    }

    /**
     * Narrows the pool based on the last move. Its card id is removed, and a discard (action 0)
     * stops there. For an applied card, the mover reads the DISCARD_* effects and the other player
     * reads the DISCARD_ENEMY_* ones, which can also bar PLAY_AGAIN cards. Matching ids are
     * collected first and then removed.
     */
    private static void removeFromLastMove(List<Integer> availableCardsPerPlayer, PlayerInfo player, NetworkGame game) {
        if (game.getMoves().isEmpty()) {
            return;
        }
        PlayerMoveResponse lastMove = game.getMoves().getLast();
        availableCardsPerPlayer.remove(lastMove.getCardId());
        if (lastMove.getAction() == 0) {
            return;
        }
        CardsCollection cards = ArchmageApplication.getArchmageApplication().getCards();
        Card card = cards.getCardById(lastMove.getCardId());
        List<Integer> toRemove = new ArrayList<Integer>();
        boolean isOwner = (player.getId() == lastMove.getOwner().getId());
        boolean removeAttack = false;
        boolean removeBuild = false;
        boolean playAgain = false;
        String totem = null;
        if (isOwner) {
            removeAttack = card.getEffect("DISCARD_ATTACK") != null;
            removeBuild = card.getEffect("DISCARD_BUILD") != null;
            totem = card.getEffect("DISCARD_TOTEM") != null ? card.getEffect("DISCARD_TOTEM").getData() : null;
            for (int i = 0; i < availableCardsPerPlayer.size(); i++) {
                Card c = cards.getCardById(availableCardsPerPlayer.get(i));
                // Ids with no card in the collection are skipped in the mover's branch.
                if (c != null) {
                    // Totem names are compared ignoring case.
                    if ((c.isAttackCard() && removeAttack) || (c.isBuildCard() && removeBuild) || (totem != null && c.getTotem().equalsIgnoreCase(totem))) {
                        toRemove.add(availableCardsPerPlayer.get(i));
                    }
                }

            }

        } else {
            removeAttack = card.getEffect("DISCARD_ENEMY_ATTACK") != null;
            removeBuild = card.getEffect("DISCARD_ENEMY_BUILD") != null;
            playAgain = card.getEffect("DISCARD_ENEMY_PLAYAGAIN") != null;
            totem = card.getEffect("DISCARD_ENEMY_TOTEM") != null ? card.getEffect("DISCARD_ENEMY_TOTEM").getData() : null;
            for (int i = 0; i < availableCardsPerPlayer.size(); i++) {
                Card c = cards.getCardById(availableCardsPerPlayer.get(i));
                if ((removeAttack && c.isAttackCard()) || (removeBuild && c.isBuildCard()) || (playAgain && c.getEffect("PLAY_AGAIN") != null) || (totem != null && c.getTotem().equalsIgnoreCase(totem))) {
                    toRemove.add(availableCardsPerPlayer.get(i));
                }
            }
        }
        // Removal follows toRemove order, so once the floor is reached the later matches stay
        // drawable.
        for (int i = 0; i < toRemove.size() && availableCardsPerPlayer.size() > MINIMUM_AVAILABLE_CARDS; i++) {
            availableCardsPerPlayer.remove(toRemove.get(i));

        }
    }

    /**
     * True when the last move applied a card flagged mustDiscard, so a discard is expected next;
     * false when no move exists.
     */
    public static boolean awaitDiscard(NetworkGame game) {
        if (game.getMoves().isEmpty()) return false;
        PlayerMoveResponse lastMove = game.getMoves().getLast();
        return lastMove.getAction() == 1 && lastMove.isMustDiscard();
    }

    /**
     * Adds each resource's per-turn income to its amount, with no upper bound.
     */
    private static void updateResources(PlayerInfo player) {
        for (GameResource resource : player.getResources()) {
            resource.setAmount(resource.getAmount() + resource.getPerTurn());
        }
    }

    public static void checkCards(PlayerInfo owner) {
        ArchmageApplication app = ArchmageApplication.getArchmageApplication();
        for (PlayerCard c : owner.getCards()) {
            app.getCards().getCardById(c.getCardId());
        }
    }

    public static boolean cardCanBeUsed(PlayerInfo owner, Card card) {
        return card.getBrick() <= owner.getResource(GameResourceType.BRICKS).getAmount() &&
                card.getZoo() <= owner.getResource(GameResourceType.RECRUITS).getAmount() &&
                card.getMagic() <= owner.getResource(GameResourceType.MAGIC).getAmount();
    }
}
