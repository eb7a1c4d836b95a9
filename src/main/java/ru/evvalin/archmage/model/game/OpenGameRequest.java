/*
 * Names a game by id together with a list of integer card values; Lombok generates its accessors
 * and constructors.
 */
package ru.evvalin.archmage.model.game;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class OpenGameRequest {
    private String gameId;
    private List<Integer> cards;
}
