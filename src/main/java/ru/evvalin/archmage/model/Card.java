/*
 * Card is a serializable card definition read from JSON, with three resource costs (magic, brick,
 * zoo), flags, and a list of CardEffect entries. The cost helpers resolve the price at a 1-based
 * cost position. They use the costChars letters when those are set, and otherwise the sum of the
 * three costs. The effect helpers scan the effect list in order and test each action string by
 * exact match, by prefix or by substring to classify the card. Equality and hashing use the id
 * alone, so a card with the same id is the same card in sets and maps.
 */
package ru.evvalin.archmage.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Unknown JSON properties are skipped on read, so extra fields in card data do not make
 * deserialization fail.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Card implements Serializable, Cloneable {
    private int id;
    private String title;
    private String totem;
    private String description;
    private String image;
    private boolean available;
    /**
     * Only this flag starts true; available and canBeSelected start false.
     */
    private boolean visible = true;
    private boolean canBeSelected;
    private int magic;
    private int brick;
    private int zoo;
    private int coinsCost;
    /**
     * Each character names the resource charged at that 1-based position: 'M' is magic, 'B' is
     * brick and 'Z' is zoo. When it is null, the card has one cost, the sum of all three.
     */
    private String costChars;
    /**
     * getEffect and isAttackCard accept a null list, while canBeDiscarded, getEffectLike and
     * isBuildCard expect it to be set.
     */
    private ArrayList<CardEffect> effect;
    /**
     * Raw image bytes, left out of toString.
     */
    private byte[] img;

    public Card() {
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTotem() {
        return totem;
    }

    public void setTotem(String totem) {
        this.totem = totem;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public int getMagic() {
        return magic;
    }

    public void setMagic(int magic) {
        this.magic = magic;
    }

    public int getBrick() {
        return brick;
    }

    public void setBrick(int brick) {
        this.brick = brick;
    }

    public int getZoo() {
        return zoo;
    }

    public void setZoo(int zoo) {
        this.zoo = zoo;
    }

    public ArrayList<CardEffect> getEffect() {
        return effect;
    }

    public void setEffect(ArrayList<CardEffect> effect) {
        this.effect = effect;
    }


    public String getCostChars() {
        return costChars;
    }

    public void setCostChars(String costChars) {
        this.costChars = costChars;
    }

    @Override
    public String toString() {
        // The trailing CRLF puts each card on its own line when several are printed in a row.
        return "Card{" +
                "id=" + id +
                ", title='" + title + '\'' +
                ", totem='" + totem + '\'' +
                ", description='" + description + '\'' +
                ", image='" + image + '\'' +
                ", available=" + available +
                ", magic=" + magic +
                ", brick=" + brick +
                ", zoo=" + zoo +
                ", costChars='" + costChars + '\'' +
                ", effect=" + effect +
                '}'+"\r\n";
    }

    public String toShortString() {
        return "Card{" +
                "id=" + id +
                ", title='" + title + '\'' +
                ", available=" + available +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Card card = (Card) o;
        // Only the id counts, and hashCode returns the same id so the two stay consistent.
        return id == card.id;
    }

    @Override
    public int hashCode() {
        return id;
    }

    public int getCoinsCost() {
        return coinsCost;
    }

    public void setCoinsCost(int coinsCost) {
        this.coinsCost = coinsCost;
    }

    /**
     * Example: magic 2, brick 3, zoo 0 gives 5; coinsCost is not included.
     */
    public int getTotalCost() {
        return zoo + brick + magic;
    }

    public int getMaxCost() {
        // Starts from zoo and replaces it with any larger value; for example zoo 1, brick 4, magic
        // 4 gives 4.
        int r = zoo;
        if (brick > r) {
            r = brick;
        }
        if (magic > r) {
            r = magic;
        }
        return r;
    }

    /**
     * pos is 1-based. Example: costChars "MZ", magic 3, zoo 6 at pos 2 reads 'Z' and returns "6".
     * A null costChars gives the total at any position, any other letter gives "-1", and a pos
     * past the string's end throws StringIndexOutOfBoundsException.
     */
    public String getCostAtPosition(int pos) {
        if (costChars == null) {
            return "" + getTotalCost();
        }
        if (costChars.charAt(pos - 1) == 'M') {
            //magic card
            return "" + magic;
        }
        if (costChars.charAt(pos - 1) == 'B') {
            //basic card
            return "" + brick;
        }
        if (costChars.charAt(pos - 1) == 'Z') {
            //basic card
            return "" + zoo;
        }
        return "-1";
    }

    /**
     * The checks run in order, so a null costChars at pos 2 returns -1 even when all three costs
     * are positive. After that check, the all-three rule overrides the letters. Example: magic 2,
     * brick 3, zoo 4, costChars "BZ", pos 2 returns 2, not 4.
     */
    public int getCostAt(int pos) {
        if (pos > 1 && costChars == null) {
            //нельзя играть вторым наборм
            return -1;
        }
        if (magic > 0 && brick > 0 && zoo > 0) {
            //если в карте все три ресурса, берётся стоимость магии
            return magic;
        }
        if (costChars == null) {
            return getTotalCost();
        }
        if (costChars.charAt(pos - 1) == 'M') {
            //magic card
            return magic;
        }
        if (costChars.charAt(pos - 1) == 'B') {
            //basic card
            return brick;
        }
        if (costChars.charAt(pos - 1) == 'Z') {
            //basic card
            return zoo;
        }
        return -1;
    }


    public boolean canBeDiscarded() {
        for (int i = 0; i < effect.size(); i++) {
            final CardEffect e = effect.get(i);
            // The match ignores case; one matching effect is enough to block discarding.
            if ("CANT_DISCARDED".equalsIgnoreCase(e.getAction())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the first effect whose action equals the argument, ignoring case, or null when the
     * list is null, empty or has no match.
     */
    public CardEffect getEffect(String action) {
        if (effect != null && !effect.isEmpty()) {
            for (int i = 0; i < effect.size(); i++) {
                final CardEffect e = effect.get(i);
                if (action.equalsIgnoreCase(e.getAction())) {
                    return e;
                }
            }
        }
        return null;
    }

    public CardEffect getEffectLike(String action) {
        for (int i = 0; i < effect.size(); i++) {
            final CardEffect e = effect.get(i);
            // The test is reversed from getEffect: it matches when the argument contains the
            // effect's action as a case-sensitive substring, so a short action can match many
            // longer arguments.
            if (action.contains(e.getAction())) {
                return e;
            }
        }
        return null;
    }

    public boolean isAttackCard() {
        if (effect == null) return false;
        for (int i = 0; i < effect.size(); i++) {
            CardEffect e = effect.get(i);
            // The prefix test is case-sensitive, and an action that contains OWN, MAGIC, BRICK or
            // ZOO anywhere is excluded.
            if ( e.getAction().startsWith("ATTACK") && !e.getAction().contains("OWN") && !e.getAction().contains("MAGIC") && !e.getAction().contains("BRICK") && !e.getAction().contains("ZOO") ) {
                return true;
            }
        }
        return false;
    }

    public boolean isBuildCard() {
        for (int i = 0; i < effect.size(); i++) {
            CardEffect e = effect.get(i);
            // Any effect whose action starts with this prefix counts, whatever follows it.
            if ( e.getAction().startsWith("GRAIN_OWN_TOWER") ) {
                return true;
            }
        }
        return false;
    }

    public boolean isMultiCost() {
        // A case-insensitive match on any of the three totem names; totem must be non-null.
        return  totem.equalsIgnoreCase("death") ||  totem.equalsIgnoreCase("life") ||  totem.equalsIgnoreCase("treasure");

    }

    public boolean isCanBeSelected() {
        return canBeSelected;
    }

    public void setCanBeSelected(boolean canBeSelected) {
        this.canBeSelected = canBeSelected;
    }

    public byte[] getImg() {
        return img;
    }

    public void setImg(byte[] img) {
        this.img = img;
    }
}
