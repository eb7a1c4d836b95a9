/*
 * Options screen that shows the shared Settings from GameConstants and writes each change back at
 * once, calling save after every edit. onCreate fills the labels, five numeric fields, two
 * checkboxes, a card-language spinner and a background spinner built from the assets folder
 * "background". It attaches each listener only after the widget's stored value is set. The
 * activity itself is the TextWatcher for all five numeric fields and the SeekBar listener. Because
 * afterTextChanged cannot tell which field changed, it re-reads and stores all five. The language
 * listener also rebuilds the card list stored under Constant.CARDS through CardUtil.
 */
package ru.evvalin.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.LinkedList;

import ru.calvalin.util.GameConstants;
import ru.evvalin.R;
import ru.evvalin.service.ToastManager;
import ru.evvalin.util.CardUtil;
import ru.evvalin.util.Constant;
import ru.evvalin.util.Utility;

public class GameOptionActivity extends Activity implements SeekBar.OnSeekBarChangeListener, TextWatcher {
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gameoption);
        TextView towerPositionText = (TextView) findViewById(R.id.towerPosition);
        towerPositionText.setText(getString(R.string.tower_start_position));
        TextView wallPositionText = (TextView) findViewById(R.id.wallPosition);
        wallPositionText.setText(getString(R.string.wall_start_position));
        TextView resourcesPositionText = (TextView) findViewById(R.id.resourcesPosition);
        resourcesPositionText.setText(getString(R.string.resources_start_position));
        TextView towerEndPositionText = (TextView) findViewById(R.id.towerEndPosition);
        towerEndPositionText.setText(getString(R.string.tower_end_position));
        TextView resourcesEndPositionText = (TextView) findViewById(R.id.resourcesEndPosition);
        resourcesEndPositionText.setText(getString(R.string.resources_end_position));

        // Each field receives its stored value before the watcher is attached, so filling it here
        // does not run afterTextChanged or save the settings.
        EditText towerStartEdit = (EditText) findViewById(R.id.towerStartSeekBar);
        towerStartEdit.setText("" + GameConstants.getSettings().getTowerStart());
        towerStartEdit.addTextChangedListener(this);
        EditText wallStartEdit = (EditText) findViewById(R.id.wallStartSeekBar);
        wallStartEdit.setText("" + GameConstants.getSettings().getWallStart());
        wallStartEdit.addTextChangedListener(this);
        EditText resourcesStartEdit = (EditText) findViewById(R.id.resourcesStartSeekBar);
        resourcesStartEdit.setText("" + GameConstants.getSettings().getResourcesStart());
        resourcesStartEdit.addTextChangedListener(this);

        EditText towerEndEdit = (EditText) findViewById(R.id.towerEndSeekBar);
        towerEndEdit.setText("" + GameConstants.getSettings().getTowerEnd());
        towerEndEdit.addTextChangedListener(this);
        EditText resourcesEndEdit = (EditText) findViewById(R.id.resourcesEndSeekBar);
        resourcesEndEdit.setText("" + GameConstants.getSettings().getResourcesEnd());
        resourcesEndEdit.addTextChangedListener(this);

        CheckBox vibration = (CheckBox) findViewById(R.id.toggleVibration);
        CheckBox sparks = (CheckBox) findViewById(R.id.toggleSparks);
        // Both boxes are set before their listeners are attached, so restoring the stored state
        // does not trigger a save.
        if (GameConstants.getSettings().isSparksEnable())
            sparks.setChecked(true);
        else sparks.setChecked(false);
        if (GameConstants.getSettings().isVibrationEnable())
            vibration.setChecked(true);
        else
            vibration.setChecked(false);
        // Each toggle is written to Settings and saved as soon as it changes; there is no separate
        // confirm step.
        vibration.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                GameConstants.getSettings().setVibrationEnable(isChecked);
                GameConstants.getSettings().save(GameOptionActivity.this);
            }
        });
        sparks.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                GameConstants.getSettings().setSparksEnable(isChecked);
                GameConstants.getSettings().save(GameOptionActivity.this);
            }
        });
        Spinner languageSpinner = (Spinner) findViewById(R.id.languageSelect);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.language_prompt_array, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        languageSpinner.setAdapter(adapter);
        if (languageSpinner != null) {
            String cardLanguage = GameConstants.getSettings().getCardLanguage();
            // Position 1 is the fallback for any stored language other than "ru" or "it". This
            // matches the listener below, which stores "en" for every position except 0 and 2.
            languageSpinner.setSelection(1);
            if (cardLanguage.equals("ru"))
                languageSpinner.setSelection(0);
            if (cardLanguage.equals("it"))
                languageSpinner.setSelection(2);
        }

        Spinner backgroundSelect = (Spinner) findViewById(R.id.backgroundSelect);
        try {
            // Lists the file names in the assets folder "background". An IOException skips
            // everything below and hides the spinner's parent row, which must be a LinearLayout
            // for that cast.
            String[] list = getAssets().list("background");
            ArrayAdapter<CharSequence> backgroundSelectAdapter = new ArrayAdapter(this,
                    android.R.layout.simple_spinner_item, list);
            // The second entry is selected when nothing stored matches, including when no
            // background has been saved yet.
            int selectionPos = 1;
            for (int i = 0; i < list.length; i++) {
                String s = list[i];
                // The stored value has the form "background/<name>", so a substring test finds the
                // matching entry; e.g. a stored "background/wood.png" selects the index of
                // "wood.png". The first entry contained in the stored path wins.
                if (GameConstants.getSettings().getBackground() != null &&
                        GameConstants.getSettings().getBackground().contains(s)) {
                    selectionPos = i;
                    break;
                }
            }
            backgroundSelect.setAdapter(backgroundSelectAdapter);
            backgroundSelect.setSelection(selectionPos);
            backgroundSelect.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(
                        AdapterView<?> parent, View view, int position, long id) {
                    String backgroundImage = parent.getItemAtPosition(position).toString();
                    // Stores the folder prefix with the name, the form the matching loop above
                    // expects when the screen opens again.
                    GameConstants.getSettings().setBackground("background/" + backgroundImage);
                    GameConstants.getSettings().save(parent.getContext());
                }

                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        } catch (IOException e) {
            ((LinearLayout) backgroundSelect.getParent()).setVisibility(View.GONE);
        }
        languageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(
                    AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Position 0 selects Russian and 2 selects Italian. Every other position stores
                    // "en" and calls the load methods instead of the replace methods.
                    switch (position) {
                        case 0:
                        case 2:
                            GameConstants.getSettings().setCardLanguage(position == 0 ? "ru" : "it");
                            // Both replace methods receive the newly stored language code and the
                            // same list object that GameConstants holds under Constant.CARDS.
                            CardUtil.replaceBaseCards(GameConstants.getSettings().getCardLanguage(),
                                    (LinkedList) GameConstants.getConstant(Constant.CARDS),
                                    getResources());
                            CardUtil.replaceAdditionalCards(GameConstants.getSettings().getCardLanguage(),
                                    (LinkedList) GameConstants.getConstant(Constant.CARDS),
                                    getResources());
                            break;
                        default:
                            GameConstants.getSettings().setCardLanguage("en");
                            // For English, the load methods are called with the card list and
                            // resources only, without a language code.
                            CardUtil.loadBaseCards((LinkedList) GameConstants.getConstant(Constant.CARDS),
                                    getResources());
                            CardUtil.loadAdditionalCards((LinkedList) GameConstants.getConstant(Constant.CARDS),
                                    getResources());
                            break;
                    }
                    // Reached only when every CardUtil call succeeds. If one throws, the new
                    // language is already set in memory but not saved, and a short "Error" toast
                    // is shown.
                    GameConstants.getSettings().save(parent.getContext());
                } catch (Exception e) {
                    ToastManager.getInstance().createToastAndShow(view.getContext(), "Error", Toast.LENGTH_SHORT);
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    private void initSeekBar(int textId, int seekId, int textStringId, int startPosition, int max) {
        TextView textView = (TextView) findViewById(textId);
        SeekBar seekBar = (SeekBar) findViewById(seekId);
        seekBar.setProgress(startPosition);
        seekBar.setSecondaryProgress(startPosition);
        seekBar.setMax(max);
        textView.setText(getString(textStringId) + startPosition);
        seekBar.setOnSeekBarChangeListener(this);
    }

    /**
     * Only the bar with id towerStartSeekBar is handled. A value below 1 is pushed back to 1,
     * which runs this callback again with 1; any other value is appended to the tower label, e.g.
     * 7 shows the tower_start_position text followed by 7.
     */
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {
        seekBar.setProgress(progress);
        switch (seekBar.getId()) {
            case R.id.towerStartSeekBar:
                if (progress < 1) {
                    seekBar.setProgress(1);
                } else {
                    TextView textView = (TextView) findViewById(R.id.towerPosition);
                    textView.setText(getString(R.string.tower_start_position) + progress);
                }
                break;
            default:
                break;
        }
    }

    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    public void onStopTrackingTouch(SeekBar seekBar) {
        // Only the tower and wall start values are stored from bars, but save runs whenever any
        // bar ends a drag, even one not matched here.
        switch (seekBar.getId()) {
            case R.id.towerStartSeekBar:
                GameConstants.getSettings().setTowerStart(seekBar.getProgress());
                break;
            case R.id.wallStartSeekBar:
                GameConstants.getSettings().setWallStart(seekBar.getProgress());
                break;
            default:
                break;
        }
        GameConstants.getSettings().save(this);
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    public void afterTextChanged(Editable editable) {
        // Empty text is skipped entirely, so clearing a field saves nothing until a character is
        // typed.
        if (editable != null && editable.toString().length() > 0) {
            try {
                // A negative number becomes "0". Text that is not an int, such as a lone "-" or a
                // value past Integer.MAX_VALUE, becomes "1". Editing the Editable here runs
                // afterTextChanged again with the new text before this call continues, so one
                // correction can save the settings twice.
                int value = Integer.parseInt(editable.toString());
                if (value < 0) {
                    editable.clear();
                    editable.append('0');
                }
            } catch (Exception e) {
                editable.clear();
                editable.append('1');
            }
            // All five fields are read again and the whole settings object is saved, even when
            // only one value changed.
            EditText towerStartEdit = (EditText) findViewById(R.id.towerStartSeekBar);
            GameConstants.getSettings().setTowerStart(Utility.convertToInt(towerStartEdit.getText().toString(), 0));
            EditText wallStartEdit = (EditText) findViewById(R.id.wallStartSeekBar);
            GameConstants.getSettings().setWallStart(Utility.convertToInt(wallStartEdit.getText().toString(), 0));
            EditText resourcesStartEdit = (EditText) findViewById(R.id.resourcesStartSeekBar);
            GameConstants.getSettings().setResourcesStart(Utility.convertToInt(resourcesStartEdit.getText().toString(), 0));

            EditText towerEndEdit = (EditText) findViewById(R.id.towerEndSeekBar);
            GameConstants.getSettings().setTowerEnd(Utility.convertToInt(towerEndEdit.getText().toString(), 0));
            EditText resourcesEndEdit = (EditText) findViewById(R.id.resourcesEndSeekBar);
            GameConstants.getSettings().setResourcesEnd(Utility.convertToInt(resourcesEndEdit.getText().toString(), 0));

            GameConstants.getSettings().save(this);
        }
    }
}
