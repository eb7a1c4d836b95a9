/*
 * Holds the outcome of applying a card: the effect names, a count of effects, and a weight that
 * AIUtil stores on each card to rank it.
 */
package ru.evvalin.archmage.helper;

import java.util.List;

public class ApplyCardResult {
    private List<String> effects;
    private float weight;
    private int effectsCount;

    public ApplyCardResult(List<String> effects, float weight, int effectsCount) {
        this.effects = effects;
        this.weight = weight;
        this.effectsCount = effectsCount;
    }

    public List<String> getEffects() {
        return effects;
    }

    public float getWeight() {
        return weight;
    }

    public int getEffectsCount() {
        return effectsCount;
    }
}
