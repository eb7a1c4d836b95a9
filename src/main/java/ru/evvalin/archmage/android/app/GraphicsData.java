package ru.evvalin.archmage.android.app;

import lombok.Getter;
import lombok.Setter;

/**
 * Resolution levels as integers; the full-HD level is the higher value. Holds the resolution level
 * and the card height the older drawn screens use.
 */
@Getter
@Setter
public class GraphicsData {
	private int resolution;
	private int cardsHeight;

	public static final int HD_RES = 3;
	public static final int FHD_RES = 4;
}
