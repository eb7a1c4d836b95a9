/*
 * Describes a player's profile as a serializable Jackson bean whose identity is its userId alone.
 * equals and hashCode both look only at that field, so two profiles with the same id but different
 * names, coins or cards count as the same key in sets and maps. Fields marked write-only are
 * filled when JSON is read but left out when the profile is written back out.
 */
package ru.evvalin.archmage.model;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import lombok.Getter;
import lombok.Setter;

@Setter
@Getter
@JsonIgnoreProperties(ignoreUnknown = true)
public class PlayerProfile implements Serializable {

    private Integer userId;
    private boolean own;
    private Integer coins;

    private String name;
    private String title;
    private String img;

    private HashMap<String, Object> extra;

    /**
     * WRITE_ONLY means Jackson accepts this list from incoming JSON but never includes it in
     * serialized output.
     */
    @JsonProperty(access = JsonProperty.Access.WRITE_ONLY)
    private List<CardInfo> cards;

    @JsonProperty(access = JsonProperty.Access.WRITE_ONLY)
    private List<ImprovementView> improvements;

    @JsonProperty(access = JsonProperty.Access.WRITE_ONLY)
    private List<AchievementItem> achievementItems;

    @JsonProperty(access = JsonProperty.Access.WRITE_ONLY)
    private Integer games;
    @JsonProperty(access = JsonProperty.Access.WRITE_ONLY)
    public Integer wins;
    /**
     * Written and parsed as a string with milliseconds and a numeric zone offset between the date
     * and the time parts, rather than as an epoch number.
     */
    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd@HH:mm:ss.SSSZ")
    private Date lastVisit;

    private Integer minCards;
    private Integer towerHeight;
    private Integer wallHeight;
    private String towerIcon;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Comparing classes exactly means an instance of a subclass is never equal to a plain
        // PlayerProfile, even with the same userId.
        if (o != null && getClass() == o.getClass()) {
            PlayerProfile profile = (PlayerProfile) o;
            // Objects.equals makes two profiles whose userId is null equal to each other.
            return Objects.equals(userId, profile.userId);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes the same single field that equals compares, so equal profiles always share a hash
        // code.
        return Objects.hash(userId);
    }

    @Override
    public String toString() {
        return "PlayerProfile{userId=" + userId + ", own=" + own + ", coins=" + coins + ", name='" + name + "', title='"
                + title + "', img='" + img + "', extra=" + extra + ", cards=" + cards + ", improvements=" + improvements
                + ", achievementItems=" + achievementItems + ", games=" + games + ", wins=" + wins + ", lastVisit="
                + lastVisit + ", minCards=" + minCards + ", towerHeight=" + towerHeight + ", wallHeight=" + wallHeight
                + ", towerIcon='" + towerIcon + "'}";
    }

}
