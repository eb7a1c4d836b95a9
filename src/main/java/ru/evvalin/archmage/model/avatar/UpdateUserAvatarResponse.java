package ru.evvalin.archmage.model.avatar;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Getter;
import lombok.Setter;

/**
 * The avatar the server stored for the player.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@Setter
@Getter
public class UpdateUserAvatarResponse {

    private String path;

}
