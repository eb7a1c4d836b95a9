/*
 * Request body carrying a player's new name; Lombok makes its accessors and both constructors.
 */
package ru.evvalin.archmage.model.user;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class UpdateNameRequest {
    private String name;
}
