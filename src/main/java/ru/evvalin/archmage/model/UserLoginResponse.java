package ru.evvalin.archmage.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Answer to login and registry: the token sent back as "Authorization: Server <token>" and the
 * player's profile.
 */
@Data
@NoArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserLoginResponse implements Serializable {
    private String token;
    private PlayerProfile profile;
}
