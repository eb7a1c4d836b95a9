/*
 * Runs one battle screen: it takes each card the deck UI reports as played or discarded, applies
 * it to the game model held by the application, rebuilds the owner's hand views, and then either
 * schedules the computer's reply, re-enables touch, or shows the end-of-game dialog. A finished
 * deck animation reaches animationEnd, which posts AnimationEndDelay, which calls applyCard;
 * requestEnemyMove then hands the computer's card to the deck controller. The game, card
 * collection and player configuration are read from the application once, in the constructor. The
 * battle view holder is a static field shared by every instance, so setViewHolder must run before
 * deckInitializationComplete or before any card is applied. One off-screen bitmap is reused for
 * drawing every card.
 */
package ru.evvalin.archmage.android.activity.game;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.plattysoft.leonids.ParticleSystem;

import java.util.ArrayList;
import java.util.List;

import ru.evvalin.archmage.android.app.ArchmageApplication;
import ru.evvalin.archmage.android.app.ArchmageClientApplication;
import ru.evvalin.archmage.android.util.AppUtils;
import ru.evvalin.archmage.android.util.ArchmageUtil;
import ru.evvalin.archmage.android.util.BitmapUtils;
import ru.evvalin.archmage.android.util.CardPaintHelper;
import ru.evvalin.archmage.android.util.GameRepository;
import ru.evvalin.archmage.android.util.SoundUtil;
import ru.evvalin.archmage.android.util.view.CircleImageCallback;
import ru.evvalin.archmage.android.view.dialogue.CloseActivityListener;
import ru.evvalin.archmage.android.view.dialogue.DialogueBuilder;
import ru.evvalin.archmage.helper.AIUtil;
import ru.evvalin.archmage.helper.CardsCollection;
import ru.evvalin.archmage.helper.GameUtil;
import ru.evvalin.archmage.model.Card;
import ru.evvalin.archmage.model.NetworkGame;
import ru.evvalin.archmage.model.PlayerCard;
import ru.evvalin.archmage.model.PlayerCardAction;
import ru.evvalin.archmage.model.PlayerConfiguration;
import ru.evvalin.archmage.model.game.GameEnd;
import ru.evvalin.archmage.model.game.PlayerInfo;
import ru.evvalin.components.deck.DeckController;
import ru.evvalin.components.deck.DeckListener;
import ru.evvalin.lite.R;

public class GameController implements DeckListener {
    /**
     * Static, so every GameController reads the same holder; setViewHolder writes it, and
     * AnimationEndDelay reads it when it applies a card.
     */
    protected static BattleViewHolder viewHolder;
    protected final CardsCollection cardsCollection;
    protected Activity context;
    protected DeckController controller;
    protected NetworkGame game;
    protected Handler handler;
    private PlayerConfiguration playerConfiguration;
    /**
     * Created once from the card.width and card.height properties and painted over by each
     * drawCardToView call; Bitmap.createBitmap rejects a zero size, so both properties must be set
     * to positive values.
     */
    private Bitmap tempBitmap;


    public GameController(Activity context, DeckController controller) {
        this.context = context;
        this.controller = controller;

        ArchmageClientApplication application = ((ArchmageClientApplication) context.getApplication());
        this.game = application.getNetGame();
        this.cardsCollection = application.getCards();
        this.playerConfiguration = application.getPlayerConfiguration();
        this.tempBitmap = Bitmap.createBitmap(application.getIntProperty("card.width", 0),
                application.getIntProperty("card.height", 0), Bitmap.Config.RGB_565);
        handler = new Handler();
    }

    public void setDeckController(DeckController controller) {
        this.controller = controller;
    }

    /**
     * The viewHolder parameter shadows the static field, and only the parameter is used here. The
     * order matters: the model is changed first, then the screen state is refreshed, then cards
     * flagged DISCARD are pruned, then the hand views are resynced, and only then is the next turn
     * chosen.
     */
    public void applyCard(final PlayerCard card, final BattleViewHolder viewHolder) {
        Log.d(ArchmageApplication.APPLICATION_TAG, getClass().getSimpleName() + " > "
                + Thread.currentThread().getStackTrace()[2].getMethodName());

        if (game == null) {
            return;
        }

        // Any action other than APPLY is treated as a discard.
        if (card.getAction() == PlayerCardAction.APPLY) {
            GameUtil.applyCardFromUI(card, game, cardsCollection);
        } else {
            GameUtil.discardCard(card, game, playerConfiguration, cardsCollection);
        }

        viewHolder.updateGameState();


        // Cards are pruned from both hands before updatePlayerCards compares the model with the
        // views, so a discarded card's view has no model card left and gets a removal key.
        removeCards(game.getOwner().getCards());
        removeCards(game.getEnemy().getCards());

        updatePlayerCards();

        if (GameUtil.checkGameStatus(game)) {
            GameEnd gameEnd = game.getLastMove().getGameEnd();
            showWinDialogue(gameEnd, context);

        } else if (game.getWaitPlayerId() != game.getOwner().getId()) {
            requestEnemyMove(controller, 400);
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    controller.attachTouchListeners();
                }
            }, 300);
        }
    }


    private void removeCards(List<PlayerCard> actualCards) {
        Log.d(ArchmageApplication.APPLICATION_TAG, getClass().getSimpleName() + " > "
                + Thread.currentThread().getStackTrace()[2].getMethodName());

        // Matches are collected first and removed afterwards, because removing from a list inside
        // its own for-each would throw ConcurrentModificationException.
        List<PlayerCard> discardedCards = new ArrayList<PlayerCard>();

        for (PlayerCard card : actualCards) {
            if (card.getAction() == PlayerCardAction.DISCARD) {
                discardedCards.add(card);
            }
        }

        actualCards.removeAll(discardedCards);
        discardedCards.clear();

    }

    /**
     * Returns null and changes nothing when gameEnd is null. Otherwise it marks the game as ended,
     * plays effects and sounds, records stats, and builds the dialog. The dialog is returned at
     * once but only shown a second later.
     */
    public Dialog showWinDialogue(GameEnd gameEnd, final Activity context) {

        ArchmageClientApplication application = (ArchmageClientApplication) this.context.getApplication();

        Log.d(ArchmageApplication.APPLICATION_TAG, getClass().getSimpleName() + " > "
                + Thread.currentThread().getStackTrace()[2].getMethodName() + " gameEnd:" + gameEnd);

        if (gameEnd == null) {
            return null;
        }

        // The wait id is set to -100 before anything else, so the turn check no longer points at a
        // real player while the dialog is pending.
        game.setWaitPlayerId(-100);

        gameEnd.setGameId(game.getGameId());
        boolean win = (gameEnd.getWinPlayerId() == game.getOwner().getId());

        if (win) {
            // Two Leonids emitters use 80 particles for 10 s each and emit 8 per second. They
            // mirror each other: angle 180 from the right anchor and angle 0 from the left one,
            // both with the same downward acceleration.
            int colors = 80;
            long duration = 10000;
            ParticleSystem ps =
                    new ParticleSystem(this.context, colors, R.drawable.confeti2, duration).setSpeedModuleAndAngleRange(0, 0.3f,
                            180, 180).setRotationSpeed(144).setAcceleration(0.00005f, 90);
            ps.emit(this.context.findViewById(R.id.viewKonfetti_right), 8);

            ParticleSystem ps1 =
                    new ParticleSystem(this.context, colors, R.drawable.confeti3, duration).setSpeedModuleAndAngleRange(0, 0.3f,
                            0, 0).setRotationSpeed(144).setAcceleration(0.00005f, 90);
            ps1.emit(this.context.findViewById(R.id.viewKonfetti_left), 8);

            SoundUtil.getInstance(this.context).play(ArchmageUtil.getRIndex("win", "raw", this.context));
        } else {
            // A draw above 250 plays defeat; any value of 250 or less plays evillaugh.
            int i = AppUtils.getNextIntUpTo(500);
            if (i > 250) {
                SoundUtil.getInstance(this.context).play(ArchmageUtil.getRIndex("defeat", "raw", this.context));
            } else {
                SoundUtil.getInstance(this.context).play(ArchmageUtil.getRIndex("evillaugh", "raw", this.context));
            }
        }

        // A negative enemy id marks a bot. Its win is recorded with that negative id only when
        // gameEnd reports a winner, and it is saved at once.
        if (game.getEnemy().getId() < 0 && gameEnd.isWinner()) {
            application.addBotWin(game.getEnemy().getId());
            application.saveUserProperties(context);
        }

        application.getPlayed().add(game.getGameId());
        final
        Dialog dialog = DialogueBuilder.buildDialogue(context, R.layout.endgame,
                context.getText(gameEnd.getWinPlayerId() == game.getOwner().getId() ? R.string.victory : R.string.lose)
                        .toString()
                , null);

        // When the winner id matches neither side, the game ended in a draw and the cup image is
        // swapped.
        if (gameEnd.getWinPlayerId() != game.getOwner().getId() && gameEnd.getWinPlayerId() != game.getEnemy().getId()) {
            ((ImageView) dialog.findViewById(R.id.cup)).setImageResource(R.drawable.button_start_battle_s);
        }

        if (!game.isNetwork()) {
            final AppCompatButton replay = dialog.findViewById(R.id.replay);
            replay.setVisibility(View.VISIBLE);
            // Bot ids are stored negative, so they are flipped for the replay. For example, enemy
            // id -3 gives botId 3.
            final Integer botId = game.getEnemy().getId() * -1;
            replay.setTypeface(application.getTypeface("toxia"));
            dialog.findViewById(R.id.replay).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    replay(context, botId);
                }
            });
        }

        // The winner always fills the player block and the loser the enemy block. On a draw the
        // owner check fails, so the enemy goes into the player block and the owner into the enemy
        // block.
        setPlayerInfoOnEnd((ViewGroup) dialog.findViewById(R.id.player),
                gameEnd.getWinPlayerId() == game.getOwner().getId() ? game.getOwner() : game.getEnemy());

        setPlayerInfoOnEnd((ViewGroup) dialog.findViewById(R.id.enemy),
                gameEnd.getWinPlayerId() == game.getOwner().getId() ? game.getEnemy() : game.getOwner());

        if (gameEnd.getWinPlayerId() == game.getOwner().getId() && application.getProfile() != null) {
            // Coins are replaced with the total from gameEnd, not added to the current balance.
            application.getProfile().setCoins(gameEnd.getTotalCoins());
        }

        // The network flag is cleared only after the replay check above has read it.
        game.setNetwork(false);

        DialogueBuilder.addListener(dialog, R.id.close, new CloseActivityListener(context));

        Log.d(ArchmageApplication.APPLICATION_TAG, "about to show victory, activity end: " + context.isFinishing());

        // The activity can finish during the one-second delay, so the check is repeated inside the
        // runnable. The saved game is cleared just before showing, and showing on a finished or
        // destroyed activity is skipped.
        if (!context.isFinishing()) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!context.isFinishing()) {
                        new GameRepository().clear(context);
                        if (!context.isFinishing() && !context.isDestroyed()) {
                            dialog.dismiss();
                            dialog.show();
                        }
                    }
                }
            }, 1000);
        }
        return dialog;
    }

    /**
     * The caller is told to replay through result code 10000, with the bot id passed as a string
     * in the "replay" extra; the activity then finishes.
     */
    public void replay(Activity context, Integer botId) {
        Intent intent = new Intent();
        intent.putExtra("replay", botId.toString());
        context.setResult(10000, intent);
        context.finish();
    }

    /**
     * Depends on the layout: child 0 is the face image, and child 2 is a group whose child 1 is
     * the name. Names longer than 11 characters keep only their first 11, and the face loads
     * through Picasso with noface as the fallback.
     */
    private void setPlayerInfoOnEnd(ViewGroup playerBlock, PlayerInfo playerInfo) {
        ArchmageClientApplication arch = ArchmageClientApplication.getArchmageApplication();
        AppCompatImageView faceU = (AppCompatImageView) (playerBlock.getChildAt(0));
        AppCompatTextView name = (AppCompatTextView) ((ViewGroup) playerBlock.getChildAt(2)).getChildAt(1);
        name.setText(playerInfo.getName().length() > 11 ? playerInfo.getName().substring(0, 11) : playerInfo.getName());
        name.setTypeface(arch.getTypeface("toxia"));
        arch.getPicasso()
                .load(playerInfo.getImg())
                .into(faceU, new CircleImageCallback(faceU, R.drawable.noface));
    }


    public void requestEnemyMove(final DeckController deckController, int timeout) {
        Log.d(ArchmageApplication.APPLICATION_TAG, getClass().getSimpleName() + " > "
                + Thread.currentThread().getStackTrace()[2].getMethodName());
        final ArchmageClientApplication archmageApp = ArchmageClientApplication.getArchmageApplication();
        // The AI picks its card right away, using the "easy" property; only showing it is delayed.
        final PlayerCard newEnemyCard = AIUtil.getCard(game, cardsCollection,
                archmageApp.getBooleanProperty("easy", false));

        // If the enemy made the last move, the delay is 1000 ms and timeout is ignored. Up to 300
        // ms of jitter is added on top, so a call from applyCard waits about 400 to 700 ms.
        final int t = game.getLastMove() != null && game.getLastMove().getOwner().getId() == game.getEnemy().getId() ? 1000 : timeout;

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                CardImageView cardImageView = drawCardToView(newEnemyCard,
                        deckController);
                // The enemy card is marked usable and discardable so the deck controller can play
                // it, and the discard flag follows the action the AI chose.
                cardImageView.setCanDiscard(true);
                cardImageView.setCanUse(true);
                cardImageView.updateUsage();

                if (newEnemyCard.getAction() == PlayerCardAction.DISCARD) {
                    cardImageView.setDiscard(true);
                }

                deckController.enemyMove(cardImageView);
            }
        }, t + AppUtils.getNextIntUpTo(300));


    }

    /**
     * The tag is set to the card's uniqId, and updatePlayerCards matches views to model cards by
     * that tag. Because every call paints the shared tempBitmap, calls must not overlap.
     */
    public CardImageView drawCardToView(PlayerCard newEnemyCard, DeckController deckController) {
        Card newEnemyCardCard = cardsCollection.getCardById(newEnemyCard.getCardId());

        CardImageView view = new CardImageView(context);
        view.setTag(newEnemyCard.getUniqId());
        view.setPlayerCard(newEnemyCard);

        Canvas canvas = new Canvas(tempBitmap);

        CardPaintHelper.drawCard(canvas, 0, 0, 3,
                newEnemyCardCard, false, true, false,
                context.getResources(), 0);

        // The drawing is scaled to the deck controller's current card size, so that size must be
        // known before any card is drawn.
        Bitmap scaleBitmap = BitmapUtils.scaleBitmap(tempBitmap, deckController.getCardSize().x, deckController.getCardSize().y);
        view.setImageBitmap(scaleBitmap);
        view.updateUsage();
        return view;
    }

    @Override
    public void deckInitializationComplete() {
        // Any failure here, such as a static viewHolder that was never set, is logged and closes
        // the activity instead of leaving a broken screen.
        try {
            Log.d(ArchmageApplication.APPLICATION_TAG, getClass().getSimpleName() + " > "
                    + Thread.currentThread().getStackTrace()[2].getMethodName());

            viewHolder.initScreen();

        } catch (Exception e) {
            Log.e(ArchmageApplication.APPLICATION_TAG, e.getMessage(), e);
            context.finish();
        }
    }

    public void showHelp() {
        ArchmageClientApplication archmageApp = (ArchmageClientApplication) context.getApplication();
        // Help appears only for a player with no wins who has not seen it yet. The flag is saved
        // before the dialog is shown, so it appears once. Otherwise the enemy disclaimer is tried
        // instead, and the deathmatch notice is checked in both cases.
        if (archmageApp.getPlayerConfiguration().getWins() < 1
                && !archmageApp.getBooleanProperty("help.was.shown", false)) {

            Dialog dialogue = DialogueBuilder.buildDialogue(context, R.layout.help_resources,
                    context.getText(R.string.resources).toString(), null);

            AppCompatTextView text = dialogue.findViewById(R.id.text);
            text.setTypeface(archmageApp.getTypeface("toxia"));

            archmageApp.setProperty("help.was.shown", "true");
            archmageApp.saveUserProperties(context);

            dialogue.show();
        } else {
            showEnemyDisclaimer();
        }
        showDeathmatchDisclaimer();
    }

    private void showDeathmatchDisclaimer() {
        ArchmageClientApplication archmageApp = (ArchmageClientApplication) context.getApplication();
        // Shown once, only to players with more than 100 wins who are in a deathmatch game. When
        // the dialog cannot be built, the flag stays unset and the notice is tried again next
        // time.
        if (!archmageApp.getBooleanProperty("deathmatch.was.shown", false)
                && archmageApp.getPlayerConfiguration().getPlayer().getWins() > 100
                && archmageApp.getNetGame() != null
                && "deathmatch".equalsIgnoreCase(archmageApp.getNetGame().getGameType())) {

            final Dialog dialogue = DialogueBuilder.buildDialogue(context, R.layout.base_dialogue,
                    R.string.policy, R.drawable.deathmatch);
            if (dialogue == null) {
                return;
            }
            dialogue.findViewById(R.id.title).setVisibility(View.INVISIBLE);
            AppCompatTextView text = dialogue.findViewById(R.id.text);
            text.setText(R.string.deathmatch);
            text.setTypeface(archmageApp.getTypeface("toxia"));

            AppCompatTextView dialogText = dialogue.findViewById(R.id.text);
            dialogText.setTypeface(archmageApp.getTypeface("toxia"));

            archmageApp.setProperty("deathmatch.was.shown", "true");
            archmageApp.saveUserProperties(context);
            dialogue.show();
        }
    }

    public void showEnemyDisclaimer() {
        ArchmageClientApplication archmageApp = (ArchmageClientApplication) context.getApplication();
        // Defaults to true, so it is shown on first run, and only for the standalone_battle game.
        // The flag is cleared only when the activity is still alive, and it is saved before show,
        // so a failing show still counts as shown.
        if (archmageApp.getBooleanProperty("computer.enemy.disclaimer", true)
                && "standalone_battle".equalsIgnoreCase(game.getGameId())) {

            final Dialog dialogue = DialogueBuilder.buildDialogue(context, R.layout.base_dialogue,
                    R.string.notice, "file:///android_asset/avatars/extra/joker_01 copy.png");
            if (dialogue == null) {
                return;
            }

            AppCompatTextView dialogText = dialogue.findViewById(R.id.text);
            dialogText.setText(R.string.enemy_disclaimer);
            dialogText.setTypeface(archmageApp.getTypeface("toxia"));

            if (!context.isFinishing()) {
                try {
                    archmageApp.setProperty("computer.enemy.disclaimer", "false");
                    archmageApp.saveUserProperties(context);
                    dialogue.show();
                } catch (Exception e) {
                    Log.e(ArchmageClientApplication.APPLICATION_TAG, e.getMessage(), e);
                }
            }

        }
    }

    public void updatePlayerCards() {
        List<View> addCards = new ArrayList<View>();

        // Requires a last move. If that move had action 1 and a card with
        // DISCARD_CARD_FOR_ANOTHER, then no card in the hand may be moved.
        Card lastMoveCardObj = ArchmageApplication.getArchmageApplication().getCards()
                .getCardById(game.getLastMove().getCardId());
        boolean discardForIncomingCard = game.getLastMove().getAction().intValue() == 1
                && lastMoveCardObj.getEffect("DISCARD_CARD_FOR_ANOTHER") != null;

        // First pass: every model card without a matching view gets a newly drawn view, queued for
        // addition.
        for (PlayerCard ownerCard : game.getOwner().getCards()) {
            Card card = ArchmageApplication.getArchmageApplication().getCards().getCardById(ownerCard.getCardId());

            if (!has(controller.getChild(), ownerCard)) {
                CardImageView cardView = drawCardToView(ownerCard, controller);
                cardView.setCanUse(GameUtil.isCardCanBeUsedByPlayer(game.getOwner(), card));
                cardView.setCanMove(GameUtil.isCardCanBeUsedByPlayer(game.getOwner(), card) && !discardForIncomingCard);
                cardView.setCanDiscard(card.getEffect("CANT_DISCARDED") == null);
                cardView.updateUsage();
                addCards.add(cardView);
            }

        }

        // Second pass: the use, move and discard flags are recomputed for each view already in the
        // deck, since resources may have changed.
        for (View child : controller.getChild()) {
            CardImageView cardView = ((CardImageView) child);
            PlayerCard playerCard = cardView.getPlayerCard();
            Card card = ArchmageApplication.getArchmageApplication().getCards().getCardById(playerCard.getCardId());

            cardView.setCanUse(GameUtil.isCardCanBeUsedByPlayer(game.getOwner(), card));
            cardView.setCanMove(GameUtil.isCardCanBeUsedByPlayer(game.getOwner(), card) && !discardForIncomingCard);
            cardView.setCanDiscard(card.getEffect("CANT_DISCARDED") == null);
            cardView.updateUsage();
        }


        // Third pass: views whose tag matches no card in the owner's hand are queued for removal
        // under the key "l" plus the tag. For example, tag "a7" becomes "la7".
        List<String> remove = new ArrayList<String>();
        for (View view : controller.getChild()) {
            Object viewTag = view.getTag();
            boolean found = false;
            for (PlayerCard actualCard : game.getOwner().getCards()) {
                if (actualCard.getUniqId().equals(viewTag)) {
                    found = true;
                }
            }
            if (!found) {
                remove.add("l" + viewTag.toString());
            }
        }
        controller.fillUpDeck(addCards, remove);
    }

    /**
     * Matches by uniqId, not by card id, so two copies of the same card stay separate. Every child
     * is assumed to be a CardImageView.
     */
    private boolean has(List<View> childCards, PlayerCard card) {
        for (View cardImageView : childCards) {
            PlayerCard newCard = ((CardImageView) cardImageView).getPlayerCard();
            if (newCard.getUniqId().equals(card.getUniqId())) {
                return true;
            }
        }
        return false;
    }


    @Override
    public void animationEnd(View view) {
        Log.d(ArchmageApplication.APPLICATION_TAG, getClass().getSimpleName() + " > "
                + Thread.currentThread().getStackTrace()[2].getMethodName());

        // A new runnable is made for each animation. The card is attached only when the view is a
        // CardImageView, and the runnable is posted so that applying the card happens after the
        // current callback returns.
        AnimationEndDelay delayable = new AnimationEndDelay(this);

        if (view instanceof CardImageView) {
            delayable.setView(((CardImageView) view).getPlayerCard());
        }

        handler.post(delayable);
    }

    @Override
    public void setDiscardSign(View view, boolean flag) {
        // The view must be a LinearLayout whose first child is the CardImageView.
        LinearLayout layout = (LinearLayout) view;
        ((CardImageView) layout.getChildAt(0)).setDiscard(flag);
    }

    public void setViewHolder(BattleViewHolder viewHolder) {
        // This writes the static field, so it changes the holder for every controller instance.
        GameController.viewHolder = viewHolder;
    }

    public Activity getContext() {
        return context;
    }

    public BattleViewHolder getViewHolder() {
        return viewHolder;
    }

    /**
     * Applies the card from a finished animation on the handler's thread. It reads the static
     * viewHolder at run time, not when it is created.
     */
    class AnimationEndDelay implements Runnable {
        private PlayerCard card;
        private GameController gameController;

        AnimationEndDelay(GameController controller) {
            this.gameController = controller;
        }

        public void setView(PlayerCard playerCard) {
            this.card = playerCard;
        }

        @Override
        public void run() {
            try {
                // Blocks the handler's thread for 100 ms before the card is applied.
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            gameController.applyCard(card, viewHolder);

            // The card reference is dropped after use, so running the same instance again would
            // pass null.
            card = null;
        }
    }
}
