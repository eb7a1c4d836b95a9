package ru.evvalin.archmage.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * An achievement of the player. A count of 0 means not reached yet. A local icon is the asset
 * achiv/<acivId>.png; an icon starting with http or file is loaded from there.
 */
@Data
@NoArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class AchievementItem implements Serializable {
    private String acivId;
    private String title;
    private String text;
    private String icon;
    private int count;
    /**
     * Sort key, larger first; may be null.
     */
    private Integer order;
}
