// A stand-in for the game server: one network game, played with the project's own rules (helper/GameUtil, AIUtil).
package server;

import java.util.ArrayList;
import java.util.List;

import ru.evvalin.archmage.helper.AIUtil;
import ru.evvalin.archmage.helper.CardsCollection;
import ru.evvalin.archmage.helper.GameUtil;
import ru.evvalin.archmage.model.GameInfo;
import ru.evvalin.archmage.model.NetworkGame;
import ru.evvalin.archmage.model.PlayerCard;
import ru.evvalin.archmage.model.PlayerCardAction;
import ru.evvalin.archmage.model.game.GameEnd;
import ru.evvalin.archmage.model.game.PlayerInfo;
import ru.evvalin.archmage.model.game.PlayerMoveResponse;

/**
 * A game of the list: open until somebody joins, then a NetworkGame whose owner is the creator and
 * whose enemy is the joiner. Moves keep the players as they are after the move, the mover as owner.
 */
class Battle {
    final GameInfo info;
    final List<Integer> deck;
    NetworkGame state;
    long lastMove;
    GameEnd end;

    Battle(GameInfo info, List<Integer> deck) {
        this.info = info;
        this.deck = deck;
    }

    /** The joiner moves first; each player gets six cards of the own deck. */
    void start(PlayerInfo creator, PlayerInfo joiner, List<Integer> joinerDeck) {
        state = new NetworkGame(info.getGameId());
        state.setNetwork(true);
        state.setOwner(creator);
        state.setEnemy(joiner);
        deal(creator, deck);
        deal(joiner, joinerDeck);
        state.setWaitPlayerId(joiner.getId());
        lastMove = System.currentTimeMillis();
    }

    private void deal(PlayerInfo player, List<Integer> cards) {
        player.setAvailable(new ArrayList<>(cards));
        player.setCards(GameUtil.getNewCards(state, new ArrayList<>(cards), player.getId()));
    }

    boolean has(int id) {
        return state != null && (state.getOwner().getId() == id || state.getEnemy().getId() == id);
    }

    PlayerInfo player(int id) {
        return state.getOwner().getId() == id ? state.getOwner() : state.getEnemy();
    }

    PlayerInfo other(int id) {
        return state.getOwner().getId() == id ? state.getEnemy() : state.getOwner();
    }

    /** Applies the card of the player's hand as the standalone battle does; null when it is not the player's move. */
    PlayerMoveResponse move(int id, int cid, PlayerCardAction action, CardsCollection cards) {
        if (end != null || state.getWaitPlayerId() != id) {
            return null;
        }
        PlayerCard card = null;
        for (PlayerCard c : player(id).getCards()) {
            if (c.getUniqId() == cid) {
                card = c;
            }
        }
        if (card == null) {
            return null;
        }
        card.setAction(action);
        if (action == PlayerCardAction.APPLY) {
            GameUtil.applyCardFromUI(card, state, cards);
        } else {
            GameUtil.discardCard(card, state, null, cards);
        }
        PlayerMoveResponse move = state.getLastMove();
        move.setId(state.getMoves().size());
        move.setOwner(player(id).clone());
        move.setEnemy(other(id).clone());
        move.setWaitPlayerId(state.getWaitPlayerId());
        lastMove = System.currentTimeMillis();
        if (GameUtil.checkGameStatus(state)) {
            end = move.getGameEnd();
        }
        return move;
    }

    /** The bot's move: AIUtil chooses from the bot's hand, seen as the enemy of the other player. */
    PlayerMoveResponse botMove(CardsCollection cards) {
        int bot = info.getUserId();
        NetworkGame view = new NetworkGame(state.getGameId());
        view.setOwner(other(bot));
        view.setEnemy(player(bot));
        view.getMoves().addAll(state.getMoves());
        PlayerCard card = AIUtil.getCard(view, cards, false);
        return move(bot, card.getUniqId(), card.getAction(), cards);
    }

    /** The first move after lastMoveId, seen by the player: owner is the player. */
    PlayerMoveResponse moveAfter(int lastMoveId, int viewer) {
        for (PlayerMoveResponse m : state.getMoves()) {
            if (m.getId() > lastMoveId) {
                return view(m, viewer);
            }
        }
        return new PlayerMoveResponse();
    }

    PlayerMoveResponse view(PlayerMoveResponse m, int viewer) {
        boolean own = m.getOwner().getId() == viewer;
        return new PlayerMoveResponse(m.getId(), m.getCardId(), m.getCardUniqId(), m.getAction(), m.isMustDiscard(),
                endFor(m.getGameEnd(), viewer), m.getWaitPlayerId(), m.isHasMore(), m.isPlayer(),
                own ? m.getOwner() : m.getEnemy(), own ? m.getEnemy() : m.getOwner(), m.getMoveEffectList());
    }

    /** The end as one player sees it: winner is set for the player who won. */
    GameEnd endFor(GameEnd e, int viewer) {
        if (e == null) {
            return null;
        }
        GameEnd v = new GameEnd();
        v.setGameId(info.getGameId());
        v.setWinPlayerId(e.getWinPlayerId());
        v.setWinner(e.getWinPlayerId() == viewer);
        v.setWinCondition(e.getWinCondition());
        v.setMovesCount(e.getMovesCount());
        v.setCoins(e.getCoins());
        v.setTotalCoins(e.getTotalCoins());
        return v;
    }
}
