/*
 * Renders the battle screen from the shared NetworkGame: walls, towers, name panels and resource
 * counters for owner and enemy, plus the player's hand through a DeckController. The constructor
 * wires the game controller and the deck to each other. initScreen then sizes the hand and
 * background, shifts the tower and wall layouts, and fills every view once with animations off
 * before dealing the cards. Later calls to updateGameState redraw the same views, and each wall,
 * tower or per-turn value whose shown text differs from the model gets a sound, a floating +/-
 * number and, for walls and towers, a particle burst. Previous values are parsed back from the
 * text views, so those texts are the remembered state between updates.
 */
package ru.evvalin.archmage.android.activity.game;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.plattysoft.leonids.ParticleSystem;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import ru.evvalin.archmage.android.activity.game.animation.TowerWallAnimation;
import ru.evvalin.archmage.android.app.ArchmageApplication;
import ru.evvalin.archmage.android.app.ArchmageClientApplication;
import ru.evvalin.archmage.android.util.ArchmageUtil;
import ru.evvalin.archmage.android.util.PlayerPanelUtils;
import ru.evvalin.archmage.android.util.SoundUtil;
import ru.evvalin.archmage.android.util.view.CircleImageCallback;
import ru.evvalin.archmage.android.util.view.ViewGroupUtils;
import ru.evvalin.archmage.helper.GameUtil;
import ru.evvalin.archmage.model.Card;
import ru.evvalin.archmage.model.NetworkGame;
import ru.evvalin.archmage.model.PlayerCard;
import ru.evvalin.archmage.model.game.GameResourceType;
import ru.evvalin.archmage.model.game.PlayerInfo;
import ru.evvalin.components.deck.DeckController;
import ru.evvalin.lite.R;

public class BattleViewHolder {

    private NetworkGame game;
    private GameController gameController;
    /**
     * Height of the first wall image seen, captured lazily and 0 until a laid-out wall image
     * reports it. It also sets how far floating numbers rise and how far above a tower or wall
     * they start.
     */
    private int wallImageHeight = 0;
    /**
     * Pool of floating-number views added to the root layout; a view with GONE visibility is free
     * for reuse.
     */
    private List<AppCompatTextView> animationText = new ArrayList<>();
    private BattleActivity context;
    private DeckController deckController;
    /**
     * Stays true until updateGameStateInital has filled every view once, so the first fill writes
     * values without sound or animation.
     */
    private boolean lockTextAnim = true;
    /**
     * Amount by which drawPlayerResources lifts the tower and wall layouts; as a float field it
     * starts at 0.
     */
    private float deckHeight;
    /**
     * Last result of determineCardSize, shared by all instances because it is static.
     */
    private static Point cardSize;

    /**
     * setContentView must run first because every findViewById below depends on the layout.
     * deckController is still null when the controller is built, so the deck is handed over
     * afterwards through setDeckController. The deck is built after the controller because it
     * takes the controller as its listener.
     */
    BattleViewHolder(BattleActivity battleActivity) {
        battleActivity.setContentView(R.layout.gamesurface);
        context = battleActivity;

        final ArchmageClientApplication application = (ArchmageClientApplication) context.getApplication();
        game = application.getNetGame();
        gameController = game.isNetwork() ? new NetworkController(context, deckController) :
                new GameController(context, deckController);

        deckController = new DeckController((ViewGroup) context.findViewById(R.id.playerHand), gameController);
        deckController.setDeckListener(gameController);
        gameController.setDeckController(deckController);
        gameController.setViewHolder(this);
    }

    /**
     * Redraws everything from the model in the same order as updateGameStateInital, but leaves
     * lockTextAnim as it is, so changes are animated.
     */
    public void updateGameState() {
        RelativeLayout enemyWallLayout = (RelativeLayout) context.findViewById(R.id.enemyWall);
        RelativeLayout playerWallLayout = (RelativeLayout) context.findViewById(R.id.playerWall);

        RelativeLayout enemyTowerLayout = (RelativeLayout) context.findViewById(R.id.enemyTower);
        RelativeLayout playerTowerLayout = (RelativeLayout) context.findViewById(R.id.playerTower);

        updateWall(enemyWallLayout, game.getEnemy());
        updateWall(playerWallLayout, game.getOwner());

        updateTower(game, enemyTowerLayout, game.getEnemy());
        updateTower(game, playerTowerLayout, game.getOwner());

        updatePanel((ViewGroup) context.findViewById(R.id.enemyPanel), game.getEnemy());
        updatePanel((ViewGroup) context.findViewById(R.id.playerPanel), game.getOwner());

        updateResources((ViewGroup) context.findViewById(R.id.playerResources), game.getOwner());
        updateResources((ViewGroup) context.findViewById(R.id.enemyResources), game.getEnemy());
    }

    /**
     * Relies on child order in the resource group: amount groups at indexes 0, 2 and 4, per-turn
     * texts at 1, 3 and 5, for bricks, magic and recruits in that order.
     */
    private void updateResources(ViewGroup group, PlayerInfo playerInfo) {
        updateResource((ViewGroup) group.getChildAt(0), playerInfo.getResource(GameResourceType.BRICKS).getAmount(), playerInfo.getResource(GameResourceType.BRICKS).getPerTurn());
        updatePerTurn((AppCompatTextView) group.getChildAt(1), playerInfo.getResource(GameResourceType.BRICKS).getPerTurn());

        updateResource((ViewGroup) group.getChildAt(2), playerInfo.getResource(GameResourceType.MAGIC).getAmount(), playerInfo.getResource(GameResourceType.MAGIC).getPerTurn());
        updatePerTurn((AppCompatTextView) group.getChildAt(3), playerInfo.getResource(GameResourceType.MAGIC).getPerTurn());

        updateResource((ViewGroup) group.getChildAt(4), playerInfo.getResource(GameResourceType.RECRUITS).getAmount(), playerInfo.getResource(GameResourceType.RECRUITS).getPerTurn());
        updatePerTurn((AppCompatTextView) group.getChildAt(5), playerInfo.getResource(GameResourceType.RECRUITS).getPerTurn());
    }

    /**
     * The per-turn text is stored with a trailing space, so the comparison appends one and the
     * parse trims it. Example: shown "3 " and pt 5 gives diff 2, the "ress_up" sound and a
     * floating "+2"; pt 1 gives diff -2 and the other sound.
     */
    private void updatePerTurn(AppCompatTextView perTurnView, int pt) {
        perTurnView.setTypeface(ArchmageClientApplication.getArchmageApplication().getTypeface("kaushanscript"));
        String textText = perTurnView.getText().toString();
        if (!textText.equals(pt + " ") && !lockTextAnim) {
            int diff = pt - Integer.valueOf(textText.trim());

            String resSoundName = diff > 0 ? "ress_up" : "resb_down";
            SoundUtil.getInstance(context).play(ArchmageUtil.getRIndex(resSoundName, "raw", context));

            createTextAnimation(diff, perTurnView, 0);
        }
        perTurnView.setText(pt + " ");
    }

    /**
     * Only the amount is written, into the second child of the group's second child.
     */
    private void updateResource(ViewGroup group, int amount, int perTurn) {
        AppCompatTextView resourceView = (AppCompatTextView) ((ViewGroup) group.getChildAt(1)).getChildAt(1);
        resourceView.setText("" + amount);
    }

    /**
     * The image view's tag holds the last loaded URL, so Picasso loads again only when the
     * player's image URL changes; a null image shows the noface drawable.
     */
    private void updatePanel(ViewGroup panelViewGroup, PlayerInfo player) {
        AppCompatImageView img = (AppCompatImageView) panelViewGroup.getChildAt(0);
        if (player.getImg() == null) {
            img.setImageResource(R.drawable.noface);
        } else if (img.getTag() == null || !img.getTag().equals(player.getImg())) {
            ArchmageClientApplication.getArchmageApplication()
                    .getPicasso()
                    .load(player.getImg())
                    .into(img, new CircleImageCallback(img, R.drawable.noface));
            img.setTag(player.getImg());
        }

        // The same method serves both panels, so the name view is looked up by the player id first
        // and the enemy id second.
        AppCompatTextView name = (AppCompatTextView) panelViewGroup.findViewById(R.id.playerName);
        if (name == null) {
            name = (AppCompatTextView) panelViewGroup.findViewById(R.id.enemyName);
        }
        if (name.getText() == null || !player.getName().equals(name.getText().toString())) {
            name.setText(PlayerPanelUtils.wrapName(player.getName(), 11));
            name.setTypeface(ArchmageClientApplication.getArchmageApplication().getTypeface("toxia"));
        }
    }

    /**
     * The previous wall is parsed from the "current/max" text, so that text must already have this
     * form before the first call, or parseInt throws. Example: "12/50" gives oldWall 12; a new
     * wall of 20 gives diff 8.
     */
    private void updateWall(ViewGroup wallViewGroup, PlayerInfo player) {
        AppCompatImageView wallImage = (AppCompatImageView) wallViewGroup.getChildAt(0);
        AppCompatTextView wallTextView = (AppCompatTextView) wallViewGroup.getChildAt(1);

        int currentWall = player.getWall();
        String currentWallText = currentWall + "/" + player.getMaxWall();

        String wallUpdImgName = "wall/" + player.getWallName() + ".png";
        loadImageToView(wallImage, wallUpdImgName);

        // Height is 0 until the view is laid out, so it is read again on each call until it
        // becomes non-zero.
        if (wallImageHeight == 0) {
            wallImageHeight = wallImage.getHeight();
        }
        int oldWall = Integer.parseInt(wallTextView.getText().toString().split("/")[0].trim());

        int diff = currentWall - oldWall;

        if (!lockTextAnim && !wallTextView.getText().toString().equals(currentWallText)) {
            String soundName = diff > 0 ? "towerwall" : "damage";
            SoundUtil.getInstance(context).play(ArchmageUtil.getRIndex(soundName, "raw", context));

            createTextAnimation(diff, wallTextView, -wallImageHeight / 2);
            createExplosion(diff, wallTextView);
        }

        wallTextView.setText(currentWall + "/" + player.getMaxWall());
        // A max of 0 hides the image, and this also keeps both branches below from dividing by
        // zero.
        if (player.getMaxWall() > 0) {
            wallImage.setVisibility(View.VISIBLE);
            // Jumps of more than 5 from a positive old wall slide over 2000 ms; smaller ones, or
            // an old wall of 0, set the margin at once. Example: height 200, wall 25 of 50 gives
            // newY 200 - 200*25/50 = 100, pushing the image down by half.
            if (oldWall > 0 && Math.abs(oldWall - currentWall) > 5) {
                int newY = wallImageHeight - (wallImageHeight * currentWall / player.getMaxWall());
                wallImage.startAnimation(new TowerWallAnimation(wallViewGroup.getChildAt(0), 2000, newY));
            } else {
                setHeightMargin(wallImage, currentWall, player.getMaxWall(), wallImageHeight);
            }
        } else {
            wallImage.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Places a pooled text at the target view's screen position plus additionalYShift, then fades
     * it out while it rises by wallImageHeight over 3000 ms. A negative diff already carries its
     * minus sign, so only non-negative values get "+"; they show green, negative ones red.
     */
    private void createTextAnimation(int diff, View textView, int additionalYShift) {
        final Point viewPoint = ViewGroupUtils.getLocationOnScreen(textView);
        final AppCompatTextView textAnimTmp = getAvailableTextView();
        textAnimTmp.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        textAnimTmp.setText((diff < 0 ? "" : "+") + diff);
        textAnimTmp.setTextColor(Color.parseColor(diff < 0 ? "#e65a5a" : "#02c109"));
        textAnimTmp.setTypeface(ArchmageApplication.getArchmageApplication().getTypeface("bubble_shadow"));
        textAnimTmp.setX(viewPoint.x);
        textAnimTmp.setX(viewPoint.x);
        textAnimTmp.setY(viewPoint.y + additionalYShift);

        AnimationSet set = new AnimationSet(false);

        Animation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        set.addAnimation(alphaAnimation);

        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, -wallImageHeight);
        translateAnimation.setInterpolator(new AccelerateInterpolator());
        translateAnimation.setFillAfter(true);

        set.addAnimation(translateAnimation);
        set.setDuration(3000);
        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                textAnimTmp.setVisibility(View.GONE);
                textAnimTmp.setLayerType(View.LAYER_TYPE_NONE, null);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        textAnimTmp.setVisibility(View.VISIBLE);
        textAnimTmp.setAnimation(set);
    }

    /**
     * Returns the first GONE view from the pool, or inflates a new one and adds it to the root.
     * The pool grows to the largest number of overlapping animations and never shrinks.
     */
    private AppCompatTextView getAvailableTextView() {
        for (AppCompatTextView appCompatTextView : animationText) {
            if (appCompatTextView.getVisibility() == View.GONE) {
                return appCompatTextView;
            }
        }

        AppCompatTextView textView = (AppCompatTextView) LayoutInflater.from(context).inflate(R.layout.valuediffdext, null);
        animationText.add(textView);
        ((RelativeLayout) context.findViewById(R.id.root)).addView(textView);
        return textView;
    }

    /**
     * Deathmatch shows only the current tower, other game types show "tower/max". Nothing happens
     * while the shown text already matches the model.
     */
    private void updateTower(NetworkGame gameObj, ViewGroup panelViewGroup, PlayerInfo player) {
        AppCompatTextView towerText = (AppCompatTextView) panelViewGroup.getChildAt(1);
        String currentTowerText;
        if ("deathmatch".equalsIgnoreCase(gameObj.getGameType())) {
            currentTowerText = player.getTower() + "";
        } else {
            currentTowerText = player.getTower() + "/" + player.getMaxTower();
        }

        if (!towerText.getText().toString().equals(currentTowerText)) {
            AppCompatImageView head = (AppCompatImageView) ((ViewGroup) panelViewGroup.getChildAt(0)).getChildAt(0);
            AppCompatImageView tower = (AppCompatImageView) ((ViewGroup) panelViewGroup.getChildAt(0)).getChildAt(1);

            // A null tower name is replaced with "blue" in the player model itself.
            if (player.getTowerName() == null) {
                player.setTowerName("blue");
            }
            // The tower body loads only while its tag is null; after loadImageToView the tag holds
            // the asset path, so a later change of tower name does not reload the body. Red and
            // blue share one body image.
            if (tower.getTag() == null) {
                tower.setTag(player.getTowerName());
                if (player.getTowerName().equals("red") || player.getTowerName().equals("blue")) {
                    loadImageToView(tower, "tower/tower.png");
                } else {
                    loadImageToView(tower, "tower/tower_" + player.getTowerName() + ".png");
                }
            }

            if (player.getTowerName() != null) {
                // Below 15 the head switches to its broken image.
                if (player.getTower() < 15) {
                    loadImageToView(head, "tower/tower_head_" + player.getTowerName() + "_broken.png");
                } else {
                    loadImageToView(head, "tower/tower_head_" + player.getTowerName() + ".png");
                }
            }

            // Parsing takes the part before "/", so "30/50" and a deathmatch "30" both give 30.
            int oldTower = Integer.parseInt(towerText.getText().toString().split("/")[0].trim());

            if (!lockTextAnim) {
                int diff = player.getTower() - oldTower;

                createTextAnimation(diff, towerText, -wallImageHeight / 2);
                createExplosion(diff, towerText);

                String soundName = diff > 0 ? "towerwall" : "damage";
                SoundUtil.getInstance(context).play(ArchmageUtil.getRIndex(soundName, "raw", context));
            }

            towerText.setText(currentTowerText);

            // Example: tower height 300, tower 20 of 50 gives newY 300 - 300*20/50 = 180. The
            // whole head-and-tower group is moved, not just the tower image.
            if (oldTower > 0 && Math.abs(oldTower - player.getTower()) > 5) {
                int newY = tower.getHeight() - (tower.getHeight() * player.getTower() / player.getMaxTower());
                tower.startAnimation(new TowerWallAnimation(panelViewGroup.getChildAt(0), 2000, newY));
            } else {
                setHeightMargin(panelViewGroup.getChildAt(0), player.getTower(), player.getMaxTower(), tower.getHeight());
            }
        }
    }

    /**
     * The view's tag holds the asset path last loaded, so the same path is never decoded twice for
     * one view. On IOException the error is logged and the view keeps its previous image and tag.
     */
    private void loadImageToView(AppCompatImageView image, String path) {
        if (!path.equals(image.getTag())) {
            try (InputStream stream = context.getAssets().open(path)) {
                Bitmap bitmap = BitmapFactory.decodeStream(stream);
                image.setImageBitmap(bitmap);
                image.setTag(path);
            } catch (IOException e) {
                Log.e(ArchmageApplication.APPLICATION_TAG, e.getMessage(), e);
            }
        }
    }

    /**
     * Fires 50 particles once from the view, each living 1000 ms and fading over the last 500 ms;
     * blue stars for a gain, pink for a loss or zero.
     */
    private void createExplosion(int diff, View layout) {
        ParticleSystem explosion;

        explosion = new ParticleSystem(context, 50, diff > 0 ? R.drawable.star_blue : R.drawable.star_pink, 1000);
        explosion.setSpeedRange(0.05f, 0.1f)
                .setFadeOut(500)
                .setScaleRange(0.5f, 0.5f)
                .oneShot(layout, 50);
    }

    /**
     * The boxed values unbox to int, so the margin is computed in integer division before it
     * becomes a float. The view's layout params must be MarginLayoutParams and maxHealth must not
     * be 0. Example: height 200, health 7 of 50 gives 200 - 1400/50 = 172.
     */
    private ViewGroup.MarginLayoutParams setHeightMargin(View wall, Integer health, Integer maxHealth, Integer wallImageHeight) {
        float newYFloat = wallImageHeight - (wallImageHeight * health / maxHealth);
        ViewGroup.MarginLayoutParams wallLayoutParams = (ViewGroup.MarginLayoutParams) wall.getLayoutParams();

        wallLayoutParams.setMargins(0, (int) newYFloat, 0, 0);
        wall.setLayoutParams(wallLayoutParams);
        return wallLayoutParams;
    }

    /**
     * Same fill as updateGameState, but with lockTextAnim still true, so it only writes values;
     * the unlock at the end enables animations for every later update.
     */
    private void updateGameStateInital() {
        RelativeLayout enemyWallLayout = (RelativeLayout) context.findViewById(R.id.enemyWall);
        RelativeLayout playerWallLayout = (RelativeLayout) context.findViewById(R.id.playerWall);

        RelativeLayout enemyTowerLayout = (RelativeLayout) context.findViewById(R.id.enemyTower);
        RelativeLayout playerTowerLayout = (RelativeLayout) context.findViewById(R.id.playerTower);

        updateWall(enemyWallLayout, game.getEnemy());
        updateWall(playerWallLayout, game.getOwner());

        updateTower(game, enemyTowerLayout, game.getEnemy());
        updateTower(game, playerTowerLayout, game.getOwner());

        updatePanel((ViewGroup) context.findViewById(R.id.enemyPanel), game.getEnemy());
        updatePanel((ViewGroup) context.findViewById(R.id.playerPanel), game.getOwner());

        updateResources((ViewGroup) context.findViewById(R.id.playerResources), game.getOwner());
        updateResources((ViewGroup) context.findViewById(R.id.enemyResources), game.getEnemy());

        lockTextAnim = false;
    }

    /**
     * The order matters: the hand and card size are set first, then layouts are shifted, then
     * values are filled and cards dealt. Sizes come from view dimensions, which Android reports as
     * 0 before layout.
     */
    void initScreen() {
        changeBackGround();
        drawPlayerResources();
        updateGameStateInital();
        initCardsViews();
    }

    private void drawPlayerResources() {
        View playerTowerLayout = context.findViewById(R.id.playerTower);
        View enemyTowerLayout = context.findViewById(R.id.enemyTower);

        View playerWallLayout = context.findViewById(R.id.playerWall);
        View enemyWallLayout = context.findViewById(R.id.enemyWall);

        playerTowerLayout.setY(playerTowerLayout.getY() - deckHeight);
        enemyTowerLayout.setY(enemyTowerLayout.getY() - deckHeight);

        enemyWallLayout.setY(enemyWallLayout.getY() - deckHeight);
        playerWallLayout.setY(playerWallLayout.getY() - deckHeight);
    }

    /**
     * Example: root 1040 high with resources ending at 700 gives free space 340; the cap 1040/2.6
     * is 400, so the hand gets 340 and the background 700.
     */
    private void changeBackGround() {
        final int height = context.findViewById(R.id.root).getHeight();
        final int freeHeight = height - context.findViewById(R.id.playerResources).getBottom();

        // the hand takes the free space below the resources, capped at height / 2.6
        final int deckViewHeight = freeHeight < (height / 2.6f) ? freeHeight : (int) (height / 2.6f);

        FrameLayout frameLayout = (FrameLayout) context.findViewById(R.id.playerHand);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(frameLayout.getWidth(), deckViewHeight);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        frameLayout.setLayoutParams(layoutParams);

        AppCompatImageView backgroundView = (AppCompatImageView) context.findViewById(R.id.backgroundImg);
        ViewGroup.LayoutParams layoutParams1 = backgroundView.getLayoutParams();
        layoutParams1.height = height - deckViewHeight;
        backgroundView.setLayoutParams(layoutParams1);
        backgroundView.requestLayout();
        final Point point = determineCardSize(deckViewHeight);

        deckController.setCardSize(point);
        deckController.calcCenterPoints();
    }

    /**
     * Fits a card of the configured aspect into a sixth of the hand width and the hand height,
     * each at 98%. Example: hand 1080x340 and card 200x300 give slot 176 and height 333;
     * 176/200*300 = 264 fits, so the size is 176x264. With a hand 150 high the limit is 147, 264
     * does not fit, and the width becomes 147/300*200 = 98.
     */
    private Point determineCardSize(int padding) {
        int playerHand = (int) (context.findViewById(R.id.playerHand).getLayoutParams().height * 0.98f);
        int cardSlots = (int) ((context.findViewById(R.id.playerHand).getLayoutParams().width / 6) * 0.98f);

        int cardWidth = ArchmageApplication.getArchmageApplication().getIntProperty("card.width", 0);
        int cardHeight = ArchmageApplication.getArchmageApplication().getIntProperty("card.height", 0);

        int newYSize = (int) ((cardSlots / (float) cardWidth) * cardHeight);
        if (newYSize > playerHand) {
            cardSlots = (int) ((playerHand / (float) cardHeight) * cardWidth);
        } else {
            playerHand = newYSize;
        }

        cardSize = new Point(cardSlots, playerHand);
        return cardSize;
    }

    /**
     * Builds a view for each card in the owner's hand. Use and move both follow whether the owner
     * can afford the card, and a card with a CANT_DISCARDED effect cannot be discarded.
     * updateUsage applies the tint from those flags.
     */
    private void initCardsViews() {
        deckController.setCardSize(determineCardSize(0));  // card size is computed a second time here
        deckController.calcCenterPoints();
        List<View> views = new ArrayList<>();
        for (PlayerCard playerCard : game.getOwner().getCards()) {
            final Card card = ArchmageApplication.getArchmageApplication().getCards().getCardById(playerCard.getCardId());
            final CardImageView cardView = gameController.drawCardToView(playerCard, deckController);

            cardView.setCanUse(GameUtil.isCardCanBeUsedByPlayer(game.getOwner(), card));
            cardView.setCanMove(GameUtil.isCardCanBeUsedByPlayer(game.getOwner(), card));
            cardView.setCanDiscard(card.getEffect("CANT_DISCARDED") == null);
            cardView.updateUsage();

            views.add(cardView);
        }
        deckController.fillUpDeck(views, null);
        SoundUtil.getInstance(context).play(ArchmageUtil.getRIndex("deal", "raw", context));
        int initPause = game.isNetwork() ? 700 : 1000;
        // When the owner is not the player awaited, the enemy move is requested after a pause of
        // 700 for network games or 1000 otherwise. Touch listeners and help are set up only on the
        // owner's turn.
        if (game.getWaitPlayerId().intValue() != game.getOwner().getId()) {
            gameController.requestEnemyMove(deckController, initPause);
        } else {
            deckController.attachTouchListeners();
            gameController.showHelp();
        }
    }
}
