/*
 * Options screen that shows the player's name, picture and card count, then binds four sliders and
 * a set of checkboxes to the player configuration the application holds. activityOnCreate sets the
 * layout first, because every later step looks its views up with findViewById. Each slider takes
 * its start value from the stored player. On every change it writes the new value back, saves the
 * user properties and rewrites its label. The language, vibration and easy-mode checkboxes are
 * saved the same way, through application.saveUserProperties.
 */
package ru.evvalin.archmage.android.activity;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import io.apptik.widget.MultiSlider;

import java.util.Locale;

import ru.evvalin.archmage.android.app.ArchmageClientApplication;
import ru.evvalin.archmage.android.util.view.CircleImageCallback;
import ru.evvalin.archmage.model.PlayerConfiguration;
import ru.evvalin.archmage.model.game.GameResource;
import ru.evvalin.archmage.model.game.GameResourceType;
import ru.evvalin.lite.R;

public class BattleOptionsActivity extends BaseActivity {

    @Override
    public void activityOnCreate() {
        // The layout must be set before setPlayerPanel and setOptions run, since both find their
        // views in it; before setContentView those lookups return null.
        setContentView(R.layout.battleoptions);
        setPlayerPanel();
        setOptions();
    }

    private void setOptions() {
        // All four listeners below capture this one configuration object, so each slider edits the
        // player reached through it.
        final PlayerConfiguration playerConfiguration = application.getPlayerConfiguration();
        final AppCompatTextView towerHeghtText = (AppCompatTextView) findViewById(R.id.towerHeightText);
        towerHeghtText.setText(getText(R.string.tower_start_position).toString() + "  " + playerConfiguration.getPlayer().getTower());
        towerHeghtText.setTypeface(application.getTypeface("toxia"));
        MultiSlider towerHeight = (MultiSlider) findViewById(R.id.towerHeight);
        // The tower slider runs from 10 up to the player's max tower minus 10; with a max tower of
        // 100 the range is 10 to 90.
        towerHeight.setMax(playerConfiguration.getPlayer().getMaxTower() - 10);
        towerHeight.setMin(10);
        // The thumb starts at the stored tower value, so the slider shows the current setting
        // before any change.
        towerHeight.getThumb(0).setValue(playerConfiguration.getPlayer().getTower());
        towerHeight.setOnThumbValueChangeListener(new MultiSlider.OnThumbValueChangeListener() {
            @Override
            public void onValueChanged(MultiSlider multiSlider, MultiSlider.Thumb thumb, int thumbIndex, int value) {
                // Each move of the thumb stores the value, saves all user properties and refreshes
                // the label, so the setting persists with no separate save step.
                playerConfiguration.getPlayer().setTower(value);
                application.saveUserProperties(BattleOptionsActivity.this);
                towerHeghtText.setText(getText(R.string.tower_start_position) + "  " + playerConfiguration.getPlayer().getTower());
            }
        });
        final AppCompatTextView wallHeghtText = (AppCompatTextView) findViewById(R.id.wallHeightText);
        wallHeghtText.setText(getText(R.string.wall_start_position) + "  " + playerConfiguration.getPlayer().getWall());
        MultiSlider wallHeight = (MultiSlider) findViewById(R.id.wallHeight);
        // Unlike the tower slider, the wall slider spans the whole range from 0 to the player's
        // max wall.
        wallHeight.setMax(playerConfiguration.getPlayer().getMaxWall());
        wallHeight.setMin(0);
        wallHeight.getThumb(0).setValue(playerConfiguration.getPlayer().getWall());
        wallHeghtText.setTypeface(application.getTypeface("toxia"));
        wallHeight.setOnThumbValueChangeListener(new MultiSlider.OnThumbValueChangeListener() {
            @Override
            public void onValueChanged(MultiSlider multiSlider, MultiSlider.Thumb thumb, int thumbIndex, int value) {
                playerConfiguration.getPlayer().setWall(value);
                application.saveUserProperties(BattleOptionsActivity.this);
                wallHeghtText.setText(getText(R.string.wall_start_position) + "  " + playerConfiguration.getPlayer().getWall());
            }
        });
        final AppCompatTextView resourcesText = (AppCompatTextView) findViewById(R.id.resourcesText);
        // Only the BRICKS amount is shown, because the slider below gives every resource the same
        // value, so BRICKS stands for all of them.
        resourcesText.setText(getText(R.string.resources_start_position) + "  " + playerConfiguration.getPlayer().getResource(GameResourceType.BRICKS).getAmount());
        resourcesText.setTypeface(application.getTypeface("toxia"));
        MultiSlider resources = (MultiSlider) findViewById(R.id.resources);
        // The start amount is fixed to the range 0 to 50, whatever the player's own limits are.
        resources.setMax(50);
        resources.setMin(0);
        resources.getThumb(0).setValue(playerConfiguration.getPlayer().getResource(GameResourceType.BRICKS).getAmount());
        resources.setOnThumbValueChangeListener(new MultiSlider.OnThumbValueChangeListener() {
            @Override
            public void onValueChanged(MultiSlider multiSlider, MultiSlider.Thumb thumb, int thumbIndex, int value) {
                // Every resource gets the same start amount; a value of 20 gives each resource 20.
                for (GameResource r : playerConfiguration.getPlayer().getResources()) {
                    r.setAmount(value);
                }
                application.saveUserProperties(BattleOptionsActivity.this);
                resourcesText.setText(getText(R.string.resources_start_position) + "  " + playerConfiguration.getPlayer().getResource(GameResourceType.BRICKS).getAmount());
            }
        });
        final AppCompatTextView resourcesPerTurnText = (AppCompatTextView) findViewById(R.id.resourcesPerTurnText);
        resourcesPerTurnText.setText(getText(R.string.resources_per_start_position).toString() + "  " + playerConfiguration.getPlayer().getResource(GameResourceType.BRICKS).getPerTurn());
        resourcesPerTurnText.setTypeface(application.getTypeface("toxia"));
        MultiSlider resourcesPerTurn = (MultiSlider) findViewById(R.id.resourcesPerTurn);
        // Income per turn runs from 1 to 10, so this slider cannot set a resource to zero income.
        resourcesPerTurn.setMax(10);
        resourcesPerTurn.setMin(1);
        resourcesPerTurn.getThumb(0).setValue(playerConfiguration.getPlayer().getResource(GameResourceType.BRICKS).getPerTurn());
        resourcesPerTurn.setOnThumbValueChangeListener((multiSlider, thumb, thumbIndex, value) -> {
            // As with the amount, the per-turn value is applied to all resources at once.
            for (GameResource r : playerConfiguration.getPlayer().getResources()) {
                r.setPerTurn(value);
            }
            application.saveUserProperties(BattleOptionsActivity.this);
            resourcesPerTurnText.setText(getText(R.string.resources_per_start_position) + "  " + playerConfiguration.getPlayer().getResource(GameResourceType.BRICKS).getPerTurn());
        });
        // The language, vibration and easy-mode controls are set up after the sliders, and each
        // checks its boxes from stored values before attaching listeners.
        setupLocale();
        setupVibra();
        setupEasy();
    }

    /**
     * Binds the vibration checkbox to the "vibra" property, which defaults to false when unset. On
     * a click it stores the box's new state as the string "true" or "false" and saves at once.
     */
    private void setupVibra() {
        AppCompatCheckBox checkBox = (AppCompatCheckBox) findViewById(R.id.vibra_checkbox);
        checkBox.setChecked(application.getBooleanProperty("vibra", false));
        checkBox.setOnClickListener(v -> {
            application.setProperty("vibra", "" + checkBox.isChecked());
            application.saveUserProperties(BattleOptionsActivity.this);
        });
    }

    /**
     * Same pattern as setupVibra, for the "easy" property.
     */
    private void setupEasy() {
        AppCompatCheckBox checkBox = (AppCompatCheckBox) findViewById(R.id.easy_checkbox);
        checkBox.setChecked(application.getBooleanProperty("easy", false));
        checkBox.setOnClickListener(v -> {
            application.setProperty("easy", "" + checkBox.isChecked());
            application.saveUserProperties(BattleOptionsActivity.this);
        });
    }

    /**
     * Picks the active language: the stored one if set, otherwise the device language, falling
     * back to "en" when the choice is not in supportedLanguages. For a device set to German, with
     * no stored language and no German support, the result is "en".
     */
    private void setupLocale() {
        String activeLanguage = Locale.getDefault().getLanguage();
        if (application.getPlayerConfiguration().getOriginalLng() != null) {
            activeLanguage = application.getPlayerConfiguration().getOriginalLng();
        }
        if(!supportedLanguages.contains(activeLanguage)){
            activeLanguage = "en";
        }
        // Writing the resolved language back means later calls read it instead of the device
        // default.
        application.getPlayerConfiguration().setOriginalLng(activeLanguage);
        ViewGroup langBox = findViewById(R.id.languages);
        // Only children that have a tag and are checkboxes count as language boxes, and the tag
        // holds the language code.
        for (int i = 0; i < langBox.getChildCount(); i++) {
            final View cb = langBox.getChildAt(i);
            if (cb.getTag() != null && cb instanceof AppCompatCheckBox) {
                final AppCompatCheckBox cb1 = (AppCompatCheckBox) cb;
                // The box whose tag matches the active language, ignoring case, is checked and
                // every other box is cleared, so the group acts like radio buttons.
                cb1.setChecked(activeLanguage.equalsIgnoreCase(cb.getTag().toString()));
                cb1.setOnClickListener(v -> {
                    // A click that unchecks a box is ignored. Nothing is saved and the box is
                    // checked again.
                    if (!cb1.isChecked()) {
                        cb1.setChecked(true);
                    } else {
                        application.getPlayerConfiguration().setOriginalLng(cb.getTag().toString());
                        updateResources(cb.getTag().toString());
                        application.saveUserProperties(BattleOptionsActivity.this);
                        // Running setupLocale again re-checks the boxes so only the newly chosen
                        // one stays checked, and it attaches fresh listeners to all of them.
                        setupLocale();
                    }
                });
            }
        }
        // Saves on every call, including the first setup, so the resolved language is stored even
        // if no box is clicked.
        application.saveUserProperties(this);
    }

    /**
     * Fills the header with the card count, the player name and the picture. Picasso loads the
     * picture into playerImg, and CircleImageCallback is given that view and R.drawable.noface.
     */
    private void setPlayerPanel() {
        updateCardsCounter();
        final AppCompatTextView playerNameText = (AppCompatTextView) findViewById(R.id.playerName);
        playerNameText.setText(application.getPlayerConfiguration().getPlayer().getName());
        playerNameText.setTypeface(application.getTypeface("toxia"));
        final AppCompatImageView playerImg = (AppCompatImageView) findViewById(R.id.playerImg);
        ArchmageClientApplication.getArchmageApplication().getPicasso()
                .load(application.getPlayerConfiguration().getPlayer().getImg())
                .into(playerImg, new CircleImageCallback(playerImg, R.drawable.noface));
    }

    private void updateCardsCounter() {
        AppCompatTextView cardsCount = (AppCompatTextView) findViewById(R.id.cardsCount);
        cardsCount.setTypeface(application.getTypeface("toxia"));
        int size = application.getPlayerConfiguration().getPlayerCards().size();
        cardsCount.setText("" + size);
        // The count is white when the player has at least "extended.minimum.cards" cards (70 if
        // unset) and red otherwise; with the default, 69 cards shows red.
        cardsCount.setTextColor(Color.parseColor(size >= Integer.parseInt(application.getProperty("extended.minimum.cards", "70")) ? "#ffffff" : "#FFC61313"));
    }
}
