package ru.evvalin.archmage.model.avatar;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Sets the player's avatar: path is the picture's URL (file:///android_asset/... for a bundled
 * one); image carries an uploaded picture and is null otherwise.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class UpdateUserAvatarRequest {
    private String path;
    private String image;
}
