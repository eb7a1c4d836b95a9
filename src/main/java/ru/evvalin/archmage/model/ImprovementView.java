package ru.evvalin.archmage.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * An improvement of the player's profile: owned count of max, the price to buy one more, and for
 * a "tower" improvement whether it is the active tower.
 */
@Data
@NoArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class ImprovementView implements Serializable {
    private int id;
    private String type;
    private String title;
    private String desc;
    private String longDesc;
    private String img;
    private int buy;
    private Integer count;
    private int max;
    private boolean active;
}
