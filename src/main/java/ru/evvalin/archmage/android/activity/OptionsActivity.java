package ru.evvalin.archmage.android.activity;

import ru.evvalin.lite.R;

/**
 * Settings menu of the main menu: battle options (opened by the view tag through
 * openActivityByTagName) and deck selection (showSelectCards).
 */
public class OptionsActivity extends BaseActivity {

    @Override
    protected int getContentId() {
        return R.layout.options;
    }
}
