/*
 * Jackson reads a profile response into these fields and skips JSON fields it does not know;
 * Lombok supplies the getters and setters.
 */
package ru.evvalin.archmage.model.user;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

import lombok.Getter;
import lombok.Setter;
import ru.evvalin.archmage.model.AchievementItem;
import ru.evvalin.archmage.model.PlayerProfile;

/**
 * A player's profile with that player's achievements.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@Setter
@Getter
public class UserProfileResponse {

    private PlayerProfile profile;

    /**
     * Left null when the JSON has no achievementItems field.
     */
    private List<AchievementItem> achievementItems;

}
