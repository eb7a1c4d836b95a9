/*
 * CreateGameRequest carries the card ids, password and game type sent to create a game; Lombok
 * generates accessors, equality and both full and empty constructors.
 */
package ru.evvalin.archmage.model;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Contains data to create new game on server
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class CreateGameRequest implements Serializable {
    private List<Integer> cards;
    private String password;
    private String type;

    /**
     * Leaves password and type null.
     */
    public CreateGameRequest(List<Integer> cards) {
        this.cards = cards;
    }

    @Override
    public String toString() {
        return "CreateGameRequest{" +
                "cards=" + cards +
                ", password='" + password + '\'' +
                ", type='" + type + '\'' +
                '}';
    }
}
