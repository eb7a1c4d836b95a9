package ru.evvalin.archmage.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A card of the player's network collection: whether it is in the deck, and its price in coins
 * while it is not bought yet (0 or null once bought).
 */
@Data
@NoArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class CardInfo implements Serializable {
    private Integer id;
    /**
     * Null until set when made by the no-argument constructor.
     */
    private Boolean selected;
    private Integer cost;
    private Integer costInitial;

    /**
     * An unselected card; the list adapters use negative ids for placeholder cells.
     */
    public CardInfo(Integer id) {
        this(id, false);
    }

    public CardInfo(Integer id, boolean selected) {
        this.id = id;
        this.selected = selected;
    }
}
