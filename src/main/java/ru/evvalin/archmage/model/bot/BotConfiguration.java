package ru.evvalin.archmage.model.bot;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A computer opponent of bots.json. Beating it count times opens the bot nextBotId; a paid bot is
 * locked in the lite build.
 */
@Data
@NoArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class BotConfiguration implements Serializable {
    private String id;
    private String playerImg;
    private int count;
    private String nextBotId;
    private boolean paid;
}
