/*
 * Builds the card list from .card asset files and computes the per-frame paths that cards follow
 * on screen. The load methods parse semicolon-separated lines from the base and additional asset
 * folders into Card objects. The replace methods read locale-specific folders to overwrite card
 * text. All four pass each parsed card through updateCard, which keeps one card per id.
 * loadBaseCards and replaceBaseCards also derive the card size and store it in GameConstants,
 * where initPlayerCardsCoords reads CARD_WIDTH back to lay out a hand. An animation is a list of
 * Points stored on the card: createCardAnimation fills it, addPauseAnimation extends it and
 * hasAnimation reports whether any card still has frames.
 */
package ru.evvalin.util;

import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.LinkedList;
import java.util.List;

import ru.calvalin.logic.Card;
import ru.calvalin.logic.CardEffect;
import ru.calvalin.logic.EffectEnum;
import ru.calvalin.logic.EqualType;
import ru.calvalin.logic.Resource;
import ru.calvalin.util.GameConstants;

public class CardUtil {

    /**
     * create animation to move card to selected position
     * 
     * @param card card that will be moved
     * @param stop last point
     */
    public static void createCardAnimation(Card card, Point stop) {
        // getAnimation() must already return a list. It is emptied first so that a new path
        // replaces any unfinished one instead of extending it.
        card.getAnimation().clear();

        // 15 interpolated frames plus the exact stop point give 16 frames per move.
        int steps = 15;
        Point current = (Point) card.getCurrentPosition();
        // The per-frame offset is kept as a float so short moves still advance. For example, from
        // (0,0) to (150,30) gives dx=10 and dy=2, and a 7 px move gives about 0.47 px per frame.
        float dx = (stop.x - current.x) / (float) steps;
        float dy = (stop.y - current.y) / (float) steps;

        // The card is already at its destination, so the animation is left empty and hasAnimation
        // treats the card as idle.
        if (dx == 0 && dy == 0) {
            if (!card.getAnimation().isEmpty()) {
                card.getAnimation().clear();
            }
            return;
        }
        LinkedList<Point> animation = new LinkedList<Point>();

        if (!card.getAnimation().isEmpty()) {
            card.getAnimation().clear();
        }

        // create animation points
        for (int j = 0; j < steps; j++) {
            Point currentPoisition = (Point) card.getCurrentPosition();
            // Frame j is the current position plus j offsets, truncated to int, so frame 0 is the
            // start itself. With the example above, the frames run (0,0), (10,2) ... (140,28).
            Point point = new Point((int) (currentPoisition.x + j * dx), (int) (currentPoisition.y + j * dy));
            animation.add(point);
        }

        // The exact stop point is appended last, so truncation in the interpolated frames cannot
        // leave the card short of its target.
        animation.add(stop);

        card.setAnimation(animation);
    }

    /**
     * Card j targets slot j+startPos, and each slot is one sixth of the screen width. When the
     * card has no position yet, or recreateCurrentPos is set, it starts add+1 slots further right
     * and is animated from there to its slot. CARD_WIDTH is the value that loadBaseCards or
     * replaceBaseCards store.
     */
    public static void initPlayerCardsCoords(List<Card> cards, int startPos, int add, boolean recreateCurrentPos) {
        // init card paint position
        float width = ((Integer) GameConstants.getConstant(Constant.WIDTH)).intValue();
        float cardWidth = ((Integer) GameConstants.getConstant(Constant.CARD_WIDTH)).intValue();

        float height = ((Integer) GameConstants.getConstant(Constant.HEIGHT)).intValue();
        float descHeight = ((Integer) GameConstants.getConstant(Constant.DESC_HEIGHT)).intValue();

        float pos = width / 6.0f;
        int y1 = (int) (height - descHeight);
        int y2 = (int) (height);

        for (int j = 0; j < cards.size(); j++) {
            Card card = cards.get(j);

            // position in hand
            Rect rect = new Rect((int) ((j + startPos) * pos), y1, (int) ((j + startPos) * pos + pos), y2);
            int cx = rect.centerX();
            int cy = rect.centerY();
            cx = (int) (cx - cardWidth / 2.0f);
            // Both points use y 5 whatever the rectangle's vertical extent.
            int cy2 = 5;
            Point stopPoint = new Point(cx, cy2);

            // move to your hand
            rect = new Rect((int) ((j + add + startPos) * pos), y1, (int) ((j + add + startPos) * pos + pos), y2);
            cx = rect.centerX();
            cy = rect.centerY();
            cx = (int) (cx - cardWidth / 2.0f);
            cy2 = 5;
            Point currentPoint = new Point(cx, cy2);

            if (recreateCurrentPos || card.getCurrentPosition() == null) {
                // Shifted one more slot, to 320 in the example, so the card slides 300 px left to
                // x=20 at dx=-20 per frame.
                currentPoint.x += pos;
                card.setCurrentPosition(currentPoint);
            }

            Point currentPosition = (Point) card.getCurrentPosition();

            // Cards already sitting exactly at their slot keep their current animation untouched.
            // Point.equals compares both coordinates.
            if ((currentPosition != null) && (!currentPosition.equals(stopPoint))) {
                createCardAnimation(card, stopPoint);
            }
        }
    }

    /**
     * Returns true as soon as any card has a non-null, non-empty frame list. An empty list of
     * cards gives false.
     */
    public static boolean hasAnimation(LinkedList<Card> cards) {
        for (int i = 0; i < cards.size(); i++) {
            Card card = cards.get(i);
            if (card.getAnimation() != null && !card.getAnimation().isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Holds the card still for six extra frames by repeating its final point as new Point copies.
     * The animation must already contain at least one point.
     */
    public static void addPauseAnimation(Card selectedCard) {
        Point point = (Point) selectedCard.getAnimation().getLast();
        for (int i = 0; i < 6; i++) {
            selectedCard.getAnimation().add(new Point(point.x, point.y));
        }
    }

    /**
     * Reads every .card file in the additional_<locale> asset folder. Through updateCard it
     * overwrites the name and description of cards whose id is already listed. An unknown id is
     * appended as a new card that carries only totem, flags, image, id and text, with no costs or
     * effects.
     */
    public static void replaceAdditionalCards(String locale, LinkedList<Card> cards, Resources resources) {
        try {
            // each file in the additional folder is a separate card set
            String[] files = resources.getAssets().list("additional_" + locale);
            for (int i = 0; i < files.length; i++) {
                String file = files[i];
                if (!file.endsWith(".card")) {
                    continue;
                }
                InputStream is = resources.getAssets().open("additional_" + locale + "/" + file);
                BufferedReader br = new BufferedReader(new InputStreamReader(is));
                String line = br.readLine();
                while (line != null) {
                    try {
                        // The last character of every line is dropped, so each line must carry one
                        // character beyond its last field. An empty line makes substring throw,
                        // which ends reading of this file.
                        line = line.substring(0, line.length() - 1);
                        if (line.startsWith("#")) {
                            line = br.readLine();
                            continue;
                        }
                        // Field order: totem; availability flag; image name; numeric id; name;
                        // description.
                        String[] s = line.split(";");

                        Card card = new Card();

                        card.setTotem(s[0]);

                        // A flag of "0" makes the card unusable and marks it notForLite, but only
                        // while GameConstants.isLight() is true. Any other flag leaves both
                        // properties untouched.
                        if ("0".equals(s[1]) && GameConstants.isLight()) {
                            card.setCanBeUsed(false);
                            card.setNotForLite(true);
                        }
                        card.setExternal(true);

                        card.setImgName(s[2]);

                        card.setId(Integer.parseInt(s[3]));

                        card.setName(s[4]);
                        card.setDescription(s[5]);

                        updateCard(cards, card);

                        line = br.readLine();
                    } catch (Exception e) {
                        // stop reading this file on the first broken line
                        Log.e("Archmage", e.getMessage());
                        break;
                    }
                }
                // Reached both at end of file and after a broken line, because break only leaves
                // the while loop.
                br.close();

            }
        } catch (Exception e) {
            // An exception outside the per-line block, such as a failure to open a file, also
            // abandons all remaining files.
            Log.e("Archmage", e.getMessage());
        }
    }

    /**
     * Uses the same leading fields as replaceAdditionalCards, followed by costs and effects, and
     * marks cards external. Because updateCard keeps the first card with a given id, a line whose
     * id is already listed only renames that card and its costs and effects are discarded.
     */
    public static void loadAdditionalCards(LinkedList<Card> cards, Resources resources) {
        try {
            // каждый фаил в папке дополнительных карт - отдельный набор
            String[] files = resources.getAssets().list("additional");
            for (int i = 0; i < files.length; i++) {
                String file = files[i];
                if (!file.endsWith(".card")) {
                    continue;
                }
                InputStream is = resources.getAssets().open("additional/" + file);
                BufferedReader br = new BufferedReader(new InputStreamReader(is));
                String line = br.readLine();
                while (line != null) {
                    try {
                        line = line.substring(0, line.length() - 1);
                        if (line.startsWith("#")) {
                            line = br.readLine();
                            continue;
                        }

                        String[] s = line.split(";");

                        Card card = new Card();

                        card.setTotem(s[0]);

                        if ("0".equals(s[1]) && GameConstants.isLight()) {
                            card.setCanBeUsed(false);
                            card.setNotForLite(true);
                        }
                        card.setExternal(true);

                        card.setImgName(s[2]);

                        card.setId(Integer.parseInt(s[3]));

                        card.setName(s[4]);
                        card.setDescription(s[5]);

                        // Field 6 is "magic,zoo,brick" with an optional fourth value passed to
                        // setResourcePaintOrder. Fewer than three numbers throws and ends the
                        // file.
                        String[] cost = s[6].split(",");

                        card.setMagicCost(Integer.parseInt(cost[0]));
                        card.setZooCost(Integer.parseInt(cost[1]));
                        card.setBrickCost(Integer.parseInt(cost[2]));

                        if (cost.length > 3) {
                            card.setResourcePaintOrder(cost[3]);
                        }

                        LinkedList<CardEffect> effects = new LinkedList<CardEffect>();
                        // Fields 7 onward each hold one effect, either "EFFECT,amount" or
                        // "EFFECT,amount,EQUAL,OWN,ENEMY". The names must match EffectEnum,
                        // EqualType and Resource constants exactly, otherwise valueOf throws and
                        // ends the file.
                        for (int j = 7; j < s.length; j++) {
                            String[] effectString = s[j].split(",");
                            CardEffect effect = new CardEffect();
                            // "2X5" splits into count 2.0 and data "5". A plain "3" sets data "3"
                            // and count 3.0, while a non-numeric amount sets only data and leaves
                            // count as it was.
                            if (effectString[1].contains("X")) {
                                effect.setData(effectString[1].split("X")[1]);
                                effect.setCount(Float.parseFloat(effectString[1].split("X")[0]));
                            } else {
                                effect.setData(effectString[1]);
                                try {
                                    effect.setCount(Float.parseFloat(effectString[1]));
                                } catch (Exception e) {

                                }
                            }
                            effect.setEffect(EffectEnum.valueOf(effectString[0]));
                            // The comparison part needs all five fields. Three or four fields make
                            // the index 3 or 4 lookup throw.
                            if (effectString.length > 2) {
                                effect.setEqual(EqualType.valueOf(effectString[2]));
                                effect.setResourceForEqualOwn(Resource.valueOf(effectString[3]));
                                effect.setResourceForEqualEnemy(Resource.valueOf(effectString[4]));
                            }
                            effects.add(effect);
                        }
                        card.setEffects(effects);

                        updateCard(cards, card);

                        line = br.readLine();
                    } catch (Exception e) {
                        // stop reading this file on the first broken line
                        Log.e("Archmage", e.getMessage());
                        break;
                    }

                }
                br.close();

            }
        } catch (Exception e) {
            Log.e("Archmage", e.getMessage());
        }
    }

    public static void loadBaseCards(LinkedList<Card> cards, Resources resources) {
        // TODO loading config of card
        int desc_height = 110;
        try {
            desc_height = ((Integer) GameConstants.getConstant(Constant.DESC_HEIGHT)).intValue();
        } catch (Exception e) {
        }
        // Card height is the description band minus 20 px, and the width keeps a 94:126 ratio.
        // With 110 this gives h=90 and w=94*90/126≈67.1, stored as 67.
        float kx = (desc_height - 20) / 126f;

        float h = desc_height - 20;
        float w = 94f * kx;

        // initPlayerCardsCoords reads these stored sizes back as CARD_WIDTH.
        GameConstants.putConstant(Constant.CARD_WIDTH, (int) w);
        GameConstants.putConstant(Constant.CARD_HEIGHT, (int) h);

        try {
            // каждый фаил в папке базовых карт - отдельный набор
            String[] files = resources.getAssets().list("base");
            for (int i = 0; i < files.length; i++) {
                String file = files[i];
                if (!file.endsWith(".card")) {
                    continue;
                }
                InputStream is = resources.getAssets().open("base/" + file);
                BufferedReader br = new BufferedReader(new InputStreamReader(is));
                String line = br.readLine();
                while (line != null) {
                    try {
                        line = line.substring(0, line.length() - 1);
                        if (line.startsWith("#")) {
                            line = br.readLine();
                            continue;
                        }

                        String[] s = line.split(";");

                        Card card = new Card();

                        card.setTotem(s[0]);

                        if ("0".equals(s[1]) && GameConstants.isLight()) {
                            card.setCanBeUsed(false);
                            card.setNotForLite(true);
                        }

                        // Base cards are marked non-external, unlike cards from the additional
                        // folder.
                        card.setExternal(false);

                        card.setImgName(s[2]);

                        card.setId(Integer.parseInt(s[3]));

                        card.setName(s[4]);
                        card.setDescription(s[5]);

                        String[] cost = s[6].split(",");

                        card.setMagicCost(Integer.parseInt(cost[0]));
                        card.setZooCost(Integer.parseInt(cost[1]));
                        card.setBrickCost(Integer.parseInt(cost[2]));

                        if (cost.length > 3) {
                            card.setResourcePaintOrder(cost[3]);
                        }

                        LinkedList<CardEffect> effects = new LinkedList<CardEffect>();
                        for (int j = 7; j < s.length; j++) {
                            String[] effectString = s[j].split(",");
                            CardEffect effect = new CardEffect();
                            if (effectString[1].contains("X")) {
                                effect.setData(effectString[1].split("X")[1]);
                                effect.setCount(Float.parseFloat(effectString[1].split("X")[0]));
                            } else {
                                effect.setData(effectString[1]);
                                try {
                                    effect.setCount(Float.parseFloat(effectString[1]));
                                } catch (Exception e) {

                                }
                            }
                            effect.setEffect(EffectEnum.valueOf(effectString[0]));
                            if (effectString.length > 2) {
                                effect.setEqual(EqualType.valueOf(effectString[2]));
                                effect.setResourceForEqualOwn(Resource.valueOf(effectString[3]));
                                effect.setResourceForEqualEnemy(Resource.valueOf(effectString[4]));
                            }
                            effects.add(effect);
                        }
                        card.setEffects(effects);

                        // Base and additional sets share one id space. The first card loaded for
                        // an id is kept, and later lines only change its text.
                        updateCard(cards, card);

                        line = br.readLine();
                    } catch (Exception e) {
                        // stop reading this file on the first broken line
                        Log.e("Archmage", e.getMessage());
                        break;
                    }

                }
                br.close();

            }
        } catch (Exception e) {
            Log.e("Archmage", e.getMessage());
        }
    }

    /**
     * Recomputes the card size exactly as loadBaseCards does, then reads the base_<locale> folder,
     * whose lines are parsed for the first six fields only. Cards with matching ids get a new name
     * and description.
     */
    public static void replaceBaseCards(String locale, LinkedList<Card> cards, Resources resources) {
        // TODO loading config of card
        int desc_height = 110;
        try {
            desc_height = ((Integer) GameConstants.getConstant(Constant.DESC_HEIGHT)).intValue();
        } catch (Exception e) {
        }
        float kx = (desc_height - 20) / 126f;

        float h = desc_height - 20;
        float w = 94f * kx;

        GameConstants.putConstant(Constant.CARD_WIDTH, (int) w);
        GameConstants.putConstant(Constant.CARD_HEIGHT, (int) h);

        try {
            // every file from base folder contains separate cards set
            String[] files = resources.getAssets().list("base_" + locale);
            for (int i = 0; i < files.length; i++) {
                String file = files[i];
                if (!file.endsWith(".card")) {
                    continue;
                }
                InputStream is = resources.getAssets().open("base_" + locale + "/" + file);
                BufferedReader br = new BufferedReader(new InputStreamReader(is));
                String line = br.readLine();
                while (line != null) {
                    try {
                        line = line.substring(0, line.length() - 1);
                        if (line.startsWith("#")) {
                            line = br.readLine();
                            continue;
                        }

                        String[] s = line.split(";");

                        Card card = new Card();

                        card.setTotem(s[0]);

                        if ("0".equals(s[1]) && GameConstants.isLight()) {
                            card.setCanBeUsed(false);
                            card.setNotForLite(true);
                        }
                        card.setExternal(false);

                        card.setImgName(s[2]);

                        card.setId(Integer.parseInt(s[3]));

                        card.setName(s[4]);
                        card.setDescription(s[5]);

                        updateCard(cards, card);

                        line = br.readLine();
                    } catch (Exception e) {
                        // stop reading this file on the first broken line
                        Log.e("Archmage", e.getMessage());
                        break;
                    }

                }
                br.close();

            }
        } catch (Exception e) {
            Log.e("Archmage", e.getMessage());
        }
    }

    /**
     * Searches linearly by id. On the first match only name and description are copied, so every
     * other field of the listed card, such as external, costs and effects, is kept. With no match
     * the new card is appended, which keeps ids unique as long as the list started that way.
     */
    private static void updateCard(LinkedList<Card> cards, Card card) {
        for (int i = 0; i < cards.size(); i++) {
            Card cardOld = cards.get(i);
            if (cardOld.getId() == card.getId()) {
                cardOld.setName(card.getName());
                cardOld.setDescription(card.getDescription());
                return;
            }
        }
        cards.add(card);
    }

}
