package ru.evvalin.archmage.android.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;

/**
 * An image button that keeps a selected state: the battle type buttons of the older create screen
 * select one of them through setSelected.
 */
public class ToggleImageButton extends AppCompatImageButton {

	public ToggleImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
