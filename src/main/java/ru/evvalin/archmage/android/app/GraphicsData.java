package ru.evvalin.archmage.android.app;

/**
 * Resolution levels as integers; the full-HD level is the higher value.
 */
public class GraphicsData {
	public static final int HD_RES = 3;
	public static final int FHD_RES = 4;
}
