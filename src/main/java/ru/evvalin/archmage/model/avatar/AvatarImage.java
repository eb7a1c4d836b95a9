package ru.evvalin.archmage.model.avatar;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * An avatar picture of the assets: its path under assets, and whether it is one of the extra
 * (monster) avatars.
 */
@Data
@AllArgsConstructor
public class AvatarImage {
    private String path;
    private boolean selected;
    private boolean extra;
}
