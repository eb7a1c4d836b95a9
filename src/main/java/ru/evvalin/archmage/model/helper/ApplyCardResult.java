/*
 * Immutable holder for a card simulation's effect strings, weight and effect count, all fixed at
 * construction.
 */
package ru.evvalin.archmage.model.helper;

import java.util.List;

public class ApplyCardResult {
	private List<String> effects = null;
	private float weight = 0;
	/**
	 * Kept apart from effects, so it need not equal effects.size().
	 */
	private int effectsCount;
	public ApplyCardResult(List<String> effects, float weight, int count){
		this.effects = effects;
		this.weight = weight;
		effectsCount = count;
	}

	public List<String> getEffects(){
		return effects;
	}
	
	public float getWeight(){
		return weight;
	}

	public int getEffectsCount() {
		return effectsCount;
	}

}
