package ru.evvalin.archmage.model.game;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;
import ru.evvalin.archmage.model.PlayerCard;

/**
 * A player in a game: tower, wall, the three resources, the hand and the ids of the cards the
 * player may draw. Ids above 0 are people, ids below 0 are bots.
 */
@Data
@NoArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class PlayerInfo implements Serializable, Cloneable {
    private int id;
    private String name;
    private String img;
    private int wins;
    /**
     * Unread private messages from this player.
     */
    private int messages;
    private String towerName;
    private String wallName;
    private int tower;
    private int wall;
    private int maxTower;
    private int maxWall;
    private List<GameResource> resources = new ArrayList<>();
    private List<PlayerCard> cards = new ArrayList<>();
    private List<Integer> available = new ArrayList<>();

    /**
     * The resource of this type, or null when the player has none.
     */
    public GameResource getResource(GameResourceType type) {
        for (GameResource resource : resources) {
            if (resource.getType() == type) {
                return resource;
            }
        }
        return null;
    }

    /**
     * A copy that later changes of this player do not reach: the resource, card and available
     * lists are new, and each resource and card is cloned.
     */
    @Override
    public PlayerInfo clone() {
        try {
            PlayerInfo copy = (PlayerInfo) super.clone();
            copy.resources = new ArrayList<>();
            for (GameResource resource : resources) {
                copy.resources.add(resource.clone());
            }
            if (cards != null) {
                copy.cards = new ArrayList<>();
                for (PlayerCard card : cards) {
                    copy.cards.add(card.clone());
                }
            }
            if (available != null) {
                copy.available = new ArrayList<>(available);
            }
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
