package ru.evvalin.archmage.model.statistic;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A row of the top list (stat/total or stat/week).
 */
@Data
@NoArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class TopPlayer {
    private String name;
    private String image;
    private Integer games;
    private Integer wins;
}
