/*
 * Keeps the client-side state of a two-sided networked card game: the owner and enemy players, the
 * owner's hand, the cards each side has just played, a four-card history and a cached desk bitmap.
 * updateGameState builds this state once from the first GameDesk. playCard then animates each
 * incoming Move and records it, and updateCardDescByMove applies that move's serialized state,
 * reconciles the hand, fires effect sounds and explosions, redraws the desk and unlocks input. The
 * renderer polls isNeedUpdate and takes the bitmap through getDeskBitmap, which clears the flag.
 * Exceptions in the main entry points are sent through the activity as user-error messages instead
 * of being thrown.
 */
package ru.evvalin.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import ru.calvalin.logic.Card;
import ru.calvalin.logic.CardStatus;
import ru.calvalin.logic.EffectEnum;
import ru.calvalin.logic.Player;
import ru.calvalin.model.GameDesk;
import ru.calvalin.model.Move;
import ru.calvalin.model.NoMove;
import ru.calvalin.model.TextMessage;
import ru.calvalin.util.GameConstants;
import ru.evvalin.activity.NetworkHelperActivity;
import ru.evvalin.util.CardUtil;
import ru.evvalin.util.Constant;
import ru.evvalin.util.paint.HiResPaintHelper;
import ru.evvalin.util.paint.PaintFactory;
import ru.evvalin.util.paint.PaintHelper;

public class NetworkGame extends AbstractGame {

    /**
     * Holds at most four cards; addToHistory drops the oldest once a fifth arrives.
     */
    private LinkedList<Card> history = new LinkedList<Card>();

    /**
     * The owner's cards played or discarded since the enemy last moved; they move into history
     * when the enemy's next move arrives.
     */
    private LinkedList<Card> played = new LinkedList<Card>();

    /**
     * The enemy's cards since the owner last moved; they move into history when the owner plays.
     */
    private LinkedList<Card> enemyPlayed = new LinkedList<Card>();

    private Player owner;

    private Player enemy;

    private Bitmap deskBitmap;

    private NetworkHelperActivity context;

    /**
     * Set whenever deskBitmap is rebuilt and cleared by getDeskBitmap.
     */
    private boolean needUpdate;

    /**
     * Assigned only by the first updateGameState call; later desks are ignored there.
     */
    private GameDesk currentGameDesk;

    /**
     * Written by playCard and read later by updateCardDescByMove, so a move must be played before
     * its state is applied.
     */
    private Move lastMoveArrived;

    private LinkedList<TextMessage> messages = new LinkedList<TextMessage>();

    /**
     * Starts true, so playerCanMove stays false until updateCardDescByMove unlocks it.
     */
    private boolean lock = true;

    /**
     * The context must be a NetworkHelperActivity, or the cast throws; a failure to load sounds is
     * reported as a message and the game is still built.
     */
    public NetworkGame(Context context) {
        this.context = (NetworkHelperActivity) context;
        try {
            initSounds(context);
        }catch (Exception e){
            // The stack trace is written into a string so the whole trace reaches the error
            // message text.
            ByteArrayOutputStream bais = new ByteArrayOutputStream();
            PrintWriter writer = new PrintWriter(bais);
            e.printStackTrace(writer);
            writer.flush();
            TextMessage tx = new TextMessage();
            tx.setText(e.getMessage()+" "+bais.toString());
            tx.setType(TextMessage.MESSAGE_TYPE_USER_ERROR);

            this.context.sendMessage(tx);
        }
    }

    /**
     * Loads the card catalog on first use into the shared GameConstants cache, using the replace
     * loaders for any language other than "en". It returns a clone, so callers can set internal
     * ids and positions without touching the cached template, and it returns null when no card has
     * the id.
     */
    private Card getCardById(int cardId) {
        LinkedList<Card> cards = (LinkedList<Card>) GameConstants.getConstant(Constant.CARDS);
        if (cards == null) {
            cards = new LinkedList<Card>();
            synchronized (cards) {

                try {
                    if (!GameConstants.getSettings().getCardLanguage().equals("en")) {
                        CardUtil.replaceBaseCards(GameConstants.getSettings().getCardLanguage(), cards, context.getResources());
                        CardUtil.replaceAdditionalCards(GameConstants.getSettings().getCardLanguage(), cards, context.getResources());
                    } else {
                        CardUtil.loadBaseCards(cards, context.getResources());
                        CardUtil.loadAdditionalCards(cards, context.getResources());
                    }
                    // The cache is stored only after both loads succeed; if one throws, nothing is
                    // cached, the next call loads again, and this call searches whatever the list
                    // holds.
                    GameConstants.putConstant(Constant.CARDS, cards);
                } catch (Exception e) {
                    Log.e("archmage", e.getMessage(), e);
                }
            }
        }
        Card result = null;

        for (int i = 0; i < cards.size(); i++) {
            Card card = cards.get(i);
            if (card.getId() == cardId) {
                result = (Card) card.clone();
                break;
            }
        }
        return result;
    }

    /**
     * Only the first desk is used. The player whose id equals the desk's user id becomes the owner
     * and the other becomes the enemy. The owner's cards are swapped for catalog clones that keep
     * their internal ids, and then the desk is drawn and the hand laid out.
     */
    public void updateGameState(GameDesk gameDesk) {
        try {
            if (currentGameDesk == null) {
                currentGameDesk = gameDesk;
                needUpdate = true;
                if (deskBitmap != null) deskBitmap.recycle();

                List<Player> players = gameDesk.getPlayers();
                for (int i = 0; i < players.size(); i++) {
                    Player player = players.get(i);
                    if (player.getId() == gameDesk.getUserId()) {
                        owner = player;
                        owner.setOwner(true);
                    } else enemy = player;
                }

                //Init players cards by caches
                for (int j = 0; j < owner.getCard().size(); j++) {
                    Card ownerCard = owner.getCard().get(j);
                    Card clonedCard = getCardById(ownerCard.getId());
                    clonedCard.setInternal(ownerCard.getInternal());
                    owner.getCard().set(j, clonedCard);
                }

                deskBitmap = PaintFactory.getPaintHelper().createBackDesc(owner, enemy, history, context.getAssets(), deskBitmap);
                //Init positions for cards
                CardUtil.initPlayerCardsCoords(owner.getCard(), 0, 6, true);
                setActiveCards();
            }
        }catch(Exception e){
            ByteArrayOutputStream bais = new ByteArrayOutputStream();
            PrintWriter writer = new PrintWriter(bais);
            e.printStackTrace(writer);
            writer.flush();
            TextMessage tx = new TextMessage();
            tx.setText(e.getMessage()+" "+bais.toString());
            tx.setType(TextMessage.MESSAGE_TYPE_USER_ERROR);

            context.sendMessage(tx);
        }
    }

    /**
     * A card is active only while the owner has enough resources to pay for it.
     */
    private void setActiveCards() {
        for (int i = 0; i < owner.getCard().size(); i++) {
            Card card = owner.getCard().get(i);
            card.setActive(owner.isResourcesEnouph(card));
        }
    }


    public boolean isNeedUpdate() {
        return needUpdate;
    }

    /**
     * Reading the bitmap clears needUpdate, so a second call reports no update until the desk is
     * rebuilt.
     */
    public Bitmap getDeskBitmap() {
        needUpdate = false;
        return deskBitmap;
    }

    public Player getOwner() {
        return owner;
    }

    public Player getEnemy() {
        return enemy;
    }

    public LinkedList<Card> getEnemyPlayed() {
        return enemyPlayed;
    }

    public LinkedList<Card> getPlayed() {
        return played;
    }

    public boolean hasAnimation() {
        // getEnemyPlayedLast also trims enemyPlayed, so checking for animation can shorten that
        // list.
        return CardUtil.hasAnimation(played) || CardUtil.hasAnimation(owner.getCard()) || CardUtil.hasAnimation(getEnemyPlayedLast());
    }

    public boolean playerCanMove() {
        // Input is allowed only after unlocking and only while the desk waits for the owner's id.
        return !lock && currentGameDesk.getWaitPlayer() == owner.getId();
    }

    /**
     * True only when the owner's latest card in played has DISCARD_CARD_FOR_ANOTHER and was played
     * rather than discarded.
     */
    public boolean isLastCardIsDiscardForAnother() {
        boolean result = false;
        if (played != null && !played.isEmpty()) {
            Card last = played.getLast();
            result = last.hasEffect(EffectEnum.DISCARD_CARD_FOR_ANOTHER) && !last.getCardStatus().isDiscarded();
        }
        return result;
    }

    public int getGameId() {
        return currentGameDesk.getGameId();
    }

    /**
     * Owner moves are matched in the hand by internal id. A play flies to the center just below
     * the desk, and a discard rises by the desk height. Enemy moves take a fresh catalog clone by
     * card id that flies from the bottom-right corner to the bottom center. Each side's move
     * pushes the other side's last cards into history.
     */
    public void playCard(Move move) {
        try {
            // The constants are stored as Integer and widened to float, so the halving below keeps
            // its fraction until the cast to int.
            float cardWidth = (Integer) GameConstants.getConstant(Constant.CARD_WIDTH);
            float width = (Integer) GameConstants.getConstant(Constant.WIDTH);
            float height = (Integer) GameConstants.getConstant(Constant.HEIGHT);
            float descHeight = (Integer) GameConstants.getConstant(Constant.DESC_HEIGHT);
            float cardHeight = (Integer) GameConstants.getConstant(Constant.CARD_HEIGHT);
            Card selectedCard = null;
            // If several hand cards share the internal id, the last one wins; if none does,
            // selectedCard stays null and the next call throws into the catch.
            if (move.getUserId() == getOwner().getId()) {
                for (int i = 0; i < getOwner().getCard().size(); i++) {
                    Card card = getOwner().getCard().get(i);
                    if (card.getInternal() == move.getInternalCardId()) {
                        selectedCard = card;
                    }
                }
                if (Move.PLAY == move.getActionId()) {
                    selectedCard.setCardStatus(CardStatus.PLAYER_PLAY);
                    getOwner().getCard().remove(selectedCard);
                    getPlayed().add(selectedCard);
                    float centerX = width / 2;
                    // Example: width 480 and cardWidth 80 give x = 240 - 40 = 200, and y is 5 plus
                    // the desk height.
                    Point stopPoint = new Point((int) (centerX - cardWidth / 2f), (int) (5f + descHeight));
                    CardUtil.createCardAnimation(selectedCard, stopPoint);

                    //Once player moved, add enemy played cards to history, and clear last enemy played cards
                    addToHistory(getEnemyPlayed());
                    getEnemyPlayed().clear();

                } else {
                    selectedCard.setCardStatus(CardStatus.PLAYER_DISCARD);
                    selectedCard.setDiscarded(true);
                    getOwner().getCard().remove(selectedCard);
                    getPlayed().add(selectedCard);
                    Point position = (Point) selectedCard.getCurrentPosition();
                    // Example: position (100, 400) with descHeight 60 stops at (100, 340), or at
                    // (100, 240) with the hi-res helper.
                    Point stopPoint = new Point(position.x, (int) (position.y - descHeight));

                    if (PaintFactory.getPaintHelper() instanceof HiResPaintHelper) {
                        stopPoint = new Point(position.x, (int) (position.y - descHeight - 100f));
                    }
                    CardUtil.createCardAnimation(selectedCard, stopPoint);


                    // Together with the endState check further down: endState 0 gets only a pause,
                    // -1 gets only the 20 held frames, and any other value gets both.
                    if (move.getEndState() != -1) {
                        CardUtil.addPauseAnimation(selectedCard);
                    }

                    //Once player moved, add enemy played cards to history, and clear last enemy played cards
                    addToHistory(getEnemyPlayed());
                    getEnemyPlayed().clear();
                }
            } else {
                // Enemy cards are looked up by catalog id, not internal id. On null the method
                // returns before the sound, the new cards and the lastMoveArrived update, so
                // updateCardDescByMove would apply the previous move again.
                selectedCard = getCardById(move.getCardId());
                if (selectedCard == null) {
                    return; //Card could not be loaded
                }

                // The enemy card starts at the bottom-right corner of the screen.
                selectedCard.setCurrentPosition(new Point((int) width, (int) height));
                Rect rect = new Rect(0, 0, (int) width, (int) height);
                // Example: height 800 and cardHeight 120 give y = 660, or 580 with the hi-res
                // helper.
                Point stopPoint = new Point((int) (rect.centerX() - cardWidth / 2f), (int) (height - cardHeight - 20f));

                if (PaintFactory.getPaintHelper() instanceof HiResPaintHelper) {
                    stopPoint = new Point((int) (rect.centerX() - cardWidth / 2f), (int) (height - cardHeight - 100f));
                }

                CardUtil.createCardAnimation(selectedCard, stopPoint);
                if (move.getEndState() != -1) {
                    CardUtil.addPauseAnimation(selectedCard);
                }

                if (Move.PLAY == move.getActionId()) {
                    selectedCard.setPlayed(true);
                    selectedCard.setCardStatus(CardStatus.ENEMY_PLAY);
                } else {
                    selectedCard.setCardStatus(CardStatus.ENEMY_DISCARD);
                    selectedCard.setDiscarded(true);
                }
                // The flag is set only when the enemy's current resources cover the card;
                // otherwise the clone keeps its catalog value.
                if (enemy.isResourcesEnouph(selectedCard)) {
                    selectedCard.setActive(true);
                }
                // The owner's previous cards go into history first, so history alternates between
                // the two sides' turns.
                addToHistory(getPlayed());
                played.clear();
                enemyPlayed.add(selectedCard);
            }
            playSound("deal");
            if (move.getNewCard() != null && move.getNewCard().length() > 0) {
                addCard(move);
            }
            lastMoveArrived = move;

            // Appends 20 copies of the final point, which holds the card at its stop position for
            // 20 more animation frames; this assumes the animation is not empty.
            if (move.getEndState() != 0 && selectedCard != null) {
                Point p = (Point) selectedCard.getAnimation().getLast();
                for (int i = 0; i < 20; i++)  {
                    Point p1 = new Point();
                    p1.set(p.x, p.y);
                    selectedCard.getAnimation().addLast(p1);
                }
            }

        }catch(Exception e){
            ByteArrayOutputStream bais = new ByteArrayOutputStream();
            PrintWriter writer = new PrintWriter(bais);
            e.printStackTrace(writer);
            writer.flush();
            TextMessage tx = new TextMessage();
            tx.setText(e.getMessage()+" "+bais.toString());
            tx.setType(TextMessage.MESSAGE_TYPE_USER_ERROR);

            context.sendMessage(tx);
        }
    }

    /**
     * Adds the cards in list order, and each add may drop the oldest history entry.
     */
    public void addToHistory(LinkedList<Card> cards) {
        for (int i = 0; i < cards.size(); i++) {
            Card card = cards.get(i);
            addToHistory(card);
        }
    }

    private void addToHistory(Card card) {
        history.add(card);
        // Example: with four cards held, adding a fifth makes the size 5, so the first is removed
        // and four remain.
        if (history.size() > 4) {
            Card first = history.getFirst();
            history.remove(first);
        }
    }

    /**
     * The state string is "waitPlayerId;player;player…". The owner's hand is reconciled before the
     * owner object is replaced, so existing Card objects keep their positions and animations.
     * Effects come from the last non-discarded card on each side, with the enemy's card evaluated
     * as (enemy, owner) and the owner's as (owner, enemy). The desk is redrawn and input unlocked
     * even when no move has arrived.
     */
    public void updateCardDescByMove() {
        try {
            if (lastMoveArrived != null) {
                // Example: "7;…" makes player 7 the one the desk waits for, and each later field
                // is unserialized into a new Player.
                String[] gamePlayersStateData = lastMoveArrived.getGameState().split(";");

                currentGameDesk.setWaitPlayer(Integer.parseInt(gamePlayersStateData[0]));
                for (int j = 1; j < gamePlayersStateData.length; j++) {
                    Player pl = new Player();
                    pl.unserialize(gamePlayersStateData[j]);
                    if (pl.getId() == owner.getId()) {
                        updateCards(pl, owner);
                        pl.setOwner(true);
                        owner = pl;
                    } else {
                        enemy = pl;
                    }
                }
                if (!enemyPlayed.isEmpty() && !enemyPlayed.getLast().getCardStatus().isDiscarded()) {
                    LinkedList<EffectEnum> effects = enemyPlayed.getLast().getEffect(enemy, owner);
                    playSoundEffect(effects);
                    addExplosionByOwner(effects, false);

                }
                if (!played.isEmpty() && !played.getLast().getCardStatus().isDiscarded()) {
                    LinkedList<EffectEnum> effects = played.getLast().getEffect(owner, enemy);
                    playSoundEffect(effects);
                    addExplosionByOwner(effects, true);
                }
            }
            // Drops the cached renderings of the hand's cards before the desk is redrawn.
            PaintHelper.clearCache(getOwner().getCard());
            deskBitmap = PaintFactory.getPaintHelper().createBackDesc(owner, enemy, history, context.getAssets(), deskBitmap);
            setActiveCards();
            needUpdate = true;
            setLock(false);
        }catch(Exception e){
            ByteArrayOutputStream bais = new ByteArrayOutputStream();
            PrintWriter writer = new PrintWriter(bais);
            e.printStackTrace(writer);
            writer.flush();
            TextMessage tx = new TextMessage();
            tx.setText(e.getMessage()+" "+bais.toString());
            tx.setType(TextMessage.MESSAGE_TYPE_USER_ERROR);

            context.sendMessage(tx);
        }
    }

    public LinkedList<Card> getHistory() {
        return history;
    }

    /**
     * Returns the first card with the internal id, or null.
     */
    private Card findCard(int internal, List<Card> cards) {
        Card result = null;
        for (int i = 0; i < cards.size(); i++) {
            Card card = cards.get(i);
            if (card.getInternal() == internal) {
                result = card;
                break;
            }
        }
        return result;
    }

    /**
     * Each card in the new state takes the old Card object with the same internal id, and that
     * object is removed from the old hand; unmatched ids become catalog clones gathered in
     * newCards. Whatever stays in the old hand has left it, so it is marked discarded, animated
     * upward and added to played.
     */
    private void updateCards(Player player, Player old) {

        LinkedList<Card> playerCards = player.getCard();

        List<Card> newCards = new ArrayList<Card>();

        for (int i = 0; i < playerCards.size(); i++) {
            Card card = playerCards.get(i);
            Card oldCard = findCard(card.getInternal(), old.getCard());

            if (oldCard != null) {
                playerCards.set(i, oldCard);
                old.getCard().remove(oldCard);
            } else {
                Card newCard = getCardById(card.getId());
                newCard.setInternal(card.getInternal());
                newCards.add(newCard);
            }
        }
        for (int i = 0; i < old.getCard().size(); i++) {
            Card card = old.getCard().get(i);
            card.setCardStatus(CardStatus.PLAYER_DISCARD);
            card.setDiscarded(true);
            // Cards with no position are still discarded and added to played, but they get no
            // animation.
            float descHeight = (Integer) GameConstants.getConstant(Constant.DESC_HEIGHT);
            if (card.getCurrentPosition() != null) {
                Point position = (Point) card.getCurrentPosition();
                Point stopPoint = new Point(position.x, (int) (position.y - descHeight));
                CardUtil.createCardAnimation(card, stopPoint);
            }
        }
        getPlayed().addAll(old.getCard());
        player.getCard().removeAll(newCards);
        addNewCard(newCards, player, true);
    }

    /**
     * The NoMove's card id is compared with internal ids, and the last match is sent back to y = 5
     * at its current x; if nothing matches, nothing happens.
     */
    public void cancelCardMove(NoMove move) {
        Card selectedCard = null;
        for (int i = 0; i < owner.getCard().size(); i++) {
            Card card = owner.getCard().get(i);
            if (card.getInternal() == move.getCardId()) {
                selectedCard = card;
            }
        }
        if (selectedCard != null) {
            CardUtil.createCardAnimation(selectedCard, new Point(((Point) selectedCard.getCurrentPosition()).x, 5));
        }
    }

    /**
     * Entries are "cardId:internalId[:userId]" separated by ";". A full hand of six stops the
     * method and ignores the remaining entries.
     */
    public void addCard(Move move) {
        String[] newCards = move.getNewCard().split(";");
        for (int j = 0; j < newCards.length; j++) {
            String[] newCard = newCards[j].split(":");
            // && binds tighter than ||, so an entry is skipped when it has one field, or when it
            // has a third field that differs from the owner's id; for example, "12:34:7" is kept
            // for owner 7.
            if (newCard.length == 1 || newCard.length > 2 && !newCard[2].equals("" + owner.getId())) continue;
            Card clonedCard = getCardById(Integer.parseInt(newCard[0]));
            clonedCard.setInternal(Integer.parseInt(newCard[1]));
            // Example: five cards in hand give newCardsCount 1, so the new card goes into slot 5.
            int newCardsCount = 6 - owner.getCard().size();
            if (newCardsCount == 0) {
                return;
            }
            LinkedList<Card> oldCards = new LinkedList<Card>();
            for (int i = 0; i < owner.getCard().size(); i++) {
                Card card = owner.getCard().get(i);
                oldCards.addLast(card);
            }
            LinkedList<Card> addedCards = new LinkedList<Card>();
            addedCards.addLast(clonedCard);

            // Existing cards are repositioned without animation, and only the added card is
            // animated into its slot.
            CardUtil.initPlayerCardsCoords(oldCards, 0, 0, false);
            CardUtil.initPlayerCardsCoords(addedCards, 6 - newCardsCount, 1, true);
            owner.getCard().addAll(addedCards);
            for (int i = 0; i < owner.getCard().size(); i++) {
                Card card = owner.getCard().get(i);
                card.setActive(owner.isResourcesEnouph(card));
            }
        }
    }


    public boolean isLock() {
        return lock;
    }

    public void setLock(boolean lock) {
        this.lock = lock;
    }

    public boolean hasPlayedAnimation() {
        return CardUtil.hasAnimation(played) || CardUtil.hasAnimation(getEnemyPlayed());
    }

    public GameDesk getCurrentGameDesk() {
        return currentGameDesk;
    }

    public Move getLastMoveArrived() {
        return lastMoveArrived;
    }

    public LinkedList<TextMessage> getMessages() {
        return messages;
    }

    /**
     * The new cards fill the last slots of six; for example, two new cards take slots 4 and 5.
     * Every card's active flag is then recomputed against the player's resources.
     */
    private void addNewCard(List<Card> newCards, Player player, boolean addAnimation) {
        LinkedList<Card> oldCards = new LinkedList<Card>();
        for (int i = 0; i < player.getCard().size(); i++) {
            Card card = player.getCard().get(i);
            oldCards.addLast(card);
        }
        if (addAnimation) {
            CardUtil.initPlayerCardsCoords(oldCards, 0, 0, false);
            CardUtil.initPlayerCardsCoords(newCards, 6 - newCards.size(), newCards.size(), true);
        }
        player.getCard().addAll(newCards);
        for (int i = 0; i < player.getCard().size(); i++) {
            Card card = player.getCard().get(i);
            card.setActive(player.isResourcesEnouph(card));
        }
    }

    /**
     * When more than two cards are held, removes the oldest one per call and returns the same list
     * rather than a copy. For example, four cards drop to three, and repeated calls settle at two.
     */
    public LinkedList<Card> getEnemyPlayedLast() {
        if (!enemyPlayed.isEmpty() && enemyPlayed.size() > 2) {
            Card c = enemyPlayed.getFirst();
            enemyPlayed.remove(c);
            return enemyPlayed;
        }
        return enemyPlayed;
    }
}
