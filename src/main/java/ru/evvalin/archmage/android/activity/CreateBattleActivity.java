/*
 * Form for creating a battle. The user picks a game type with four toggle image buttons, an enemy
 * power limit, a card deck, an optional password and a name, and createBattle sends them as
 * "/game/createGame". onPostResume restores the last choices from application properties, and
 * createBattle writes them back and saves them right after sending. A reply whose body contains
 * "gameCreated" closes the screen; other replies go to the base class. The game-type prompt and
 * description are shown only at rotations 0 and 180.
 */
package ru.evvalin.archmage.android.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.Surface;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

import ru.evvalin.archmage.android.app.ArchmageApplication;
import ru.evvalin.archmage.android.app.Request;
import ru.evvalin.archmage.android.app.Response;
import ru.evvalin.archmage.android.view.ToggleImageButton;
import ru.evvalin.archmage.model.GameType;
import ru.evvalin.archmage.helper.CardUtil;
import ru.evvalin.lite.R;

public class CreateBattleActivity extends NetBaseActivity {

    private static final String CREATE_GAME = "/game/createGame";

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.createbattle);
        findViewById(R.id.bgLayout);
        TextView selectGameType = (TextView) findViewById(R.id.selectGameType);
        TextView gameTypeDescription = (TextView) findViewById(R.id.gameTypeDescription);

        // Both labels stay visible at rotations 0 and 180 and are hidden at any other rotation.
        switch (getDeviceOrientation()) {
            case Surface.ROTATION_0:
                selectGameType.setVisibility(View.VISIBLE);
                gameTypeDescription.setVisibility(View.VISIBLE);
                break;
            case Surface.ROTATION_180:
                selectGameType.setVisibility(View.VISIBLE);
                gameTypeDescription.setVisibility(View.VISIBLE);
                break;
            default:
                selectGameType.setVisibility(View.GONE);
                gameTypeDescription.setVisibility(View.GONE);
        }
    }

    public void createBattle(View view) {
        String methodName = getClass().getSimpleName() + ".createBattle";
        if (ArchmageApplication.isDebug()) Log.d(ArchmageApplication.APPLICATION_TAG, " > " + methodName);
        try {
            Request request = new Request(CREATE_GAME);
            EditText name = (EditText) findViewById(R.id.name);
            EditText password = (EditText) findViewById(R.id.password);
            Spinner powerRestriction = (Spinner) findViewById(R.id.enemyPowerType);

            request.getParameters().put("cards", extractCards());
            // Stored so that onPostResume can select the same button next time.
            int gameType = extractGameType();
            application.setProperty("gameType", "" + gameType);
            request.getParameters().put("type", "" + gameType);

            // The number comes from the selected spinner label via CardUtil.extractFloat.
            // Positions 6 and up are negated, so they send minWins instead of maxWins. Example: a
            // label yielding 10 at position 2 sends maxWins=10, while the same value at position 7
            // sends minWins=-10. A value of 0 sends neither, and the int cast drops any fraction.
            float restrictions = CardUtil.extractFloat(powerRestriction.getSelectedItem().toString());
            if (powerRestriction.getSelectedItemPosition() >= 6) {
                restrictions = -restrictions;
            }
            // The position, not the value, is stored, because onPostResume restores it with
            // setSelection.
            application.setProperty("enemy.power", "" + powerRestriction.getSelectedItemPosition());
            if (restrictions > 0) request.getParameters().put("maxWins", new Integer((int)restrictions));
            if (restrictions < 0) request.getParameters().put("minWins", new Integer((int)restrictions));

            // By this point gameType and enemy.power are already set in the application, but
            // nothing has been sent yet and saveUserProperties is not reached.
            if (name.getText().length() == 0) {
                showToast(getText(R.string.providename).toString(), null, 2, 0);
                return;
            }

            // The check above uses the untrimmed length, so a name of only spaces passes it, trims
            // to empty, and no name parameter is added.
            String passwd = password.getText().toString().trim();
            // Removes each CR-LF pair from the trimmed name.
            String nameValue = name.getText().toString().trim().replaceAll("\r\n", "");

            // Only a non-empty password is stored and sent; an empty one leaves any earlier stored
            // password property unchanged.
            if (passwd != null && passwd.length() > 0) {
                application.setProperty("password", passwd);
                request.getParameters().put("password", passwd);
            }

            if (nameValue != null && nameValue.length() > 0) {
                application.setProperty("name", nameValue);
                request.getParameters().put("name", nameValue);
            }
            // The request goes out first, then the progress dialog is shown, then the properties
            // set above are saved.
            sendRequest(request);
            showProgressDialog(null);
            application.saveUserProperties(this);
        } catch (Exception e) {
            Log.e(ArchmageApplication.APPLICATION_TAG, methodName + " " + e.getMessage(), e);
        } finally {
            if (ArchmageApplication.isDebug()) Log.d(ArchmageApplication.APPLICATION_TAG, " < " + methodName);
        }
    }

    /**
     * Returns the type of the first selected button among challenge, tower and destroyer, checked
     * in that order. Regular, or no selection, gives 0. The restore switch in onPostResume expects
     * DEATHMATCH, TOWERBUILD and CHELLENGE to have types 1, 2 and 3.
     */
    private int extractGameType() {
        ToggleImageButton button = (ToggleImageButton) findViewById(R.id.regularBattle);
        ToggleImageButton chellengeBattle = (ToggleImageButton) findViewById(R.id.chellengeBattle);
        ToggleImageButton towerbulderBattle = (ToggleImageButton) findViewById(R.id.towerbulderBattle);
        ToggleImageButton destroyerBattle = (ToggleImageButton) findViewById(R.id.destroyerBattle);
        return chellengeBattle.isSelected() ?  GameType.CHELLENGE.getType() :
               towerbulderBattle.isSelected() ?  GameType.TOWERBUILD.getType() :
               destroyerBattle.isSelected() ?    GameType.DEATHMATCH.getType() : 0;
    }

    @Override
    public void postHttpMessage(Response response) {
        String methodName = getClass().getSimpleName() + ".postHttpMessage";
        if (ArchmageApplication.isDebug()) Log.d(ArchmageApplication.APPLICATION_TAG, " > " + methodName);
        try {
            // Matches the marker anywhere in the body, whatever the reply's action.
            if (response.getResponse().contains("gameCreated")) {
                finish();
            } else {
                super.postHttpMessage(response);
            }
        } catch (Exception e) {
            Log.e(ArchmageApplication.APPLICATION_TAG, methodName + " " + e.getMessage(), e);
        } finally {
            if (ArchmageApplication.isDebug()) Log.d(ArchmageApplication.APPLICATION_TAG, " < " + methodName);
        }
    }

    /**
     * Unchecking both disables the field and clears it, so createBattle then sends no password
     * because it skips empty ones.
     */
    public void toggleUsePassword(View view) {
        String methodName = getClass().getSimpleName() + ".toggleUsePassword";
        if (ArchmageApplication.isDebug()) Log.d(ArchmageApplication.APPLICATION_TAG, " > " + methodName);
        try {
            CheckBox toggleUsePassword = (CheckBox)view;
            EditText password = (EditText) findViewById(R.id.password);
            if (toggleUsePassword.isChecked()) {
                password.setEnabled(true);
            } else {
                password.setEnabled(false);
                password.setText("");
            }
        } catch (Exception e) {
            Log.e(ArchmageApplication.APPLICATION_TAG, methodName + " " + e.getMessage(), e);
        } finally {
            if (ArchmageApplication.isDebug()) Log.d(ArchmageApplication.APPLICATION_TAG, " < " + methodName);
        }
    }

    /**
     * Shared click handler for the four type buttons. It selects the clicked one, clears the other
     * three and shows its description; a view with any other id changes nothing. extractGameType
     * reads this selection state.
     */
    public void setBattleType(View v) {
        String methodName = getClass().getSimpleName() + ".setBattleType";
        if (ArchmageApplication.isDebug()) Log.d(ArchmageApplication.APPLICATION_TAG, " > " + methodName);
        try {
            ToggleImageButton regularBattle =    (ToggleImageButton) findViewById(R.id.regularBattle);
            ToggleImageButton chellengeBattle =  (ToggleImageButton) findViewById(R.id.chellengeBattle);
            ToggleImageButton towerbulderBattle =(ToggleImageButton) findViewById(R.id.towerbulderBattle);
            ToggleImageButton destroyerBattle =  (ToggleImageButton) findViewById(R.id.destroyerBattle);
            TextView         gameTypeDescription = (TextView)        findViewById(R.id.gameTypeDescription);

            // R.java's ids are no constants, so no switch
            if (v.getId() == R.id.regularBattle) {
                    regularBattle.setSelected(true);
                    destroyerBattle.setSelected(false);
                    towerbulderBattle.setSelected(false);
                    chellengeBattle.setSelected(false);
                    gameTypeDescription.setText(getText(R.string.regularBattle));
            } else if (v.getId() == R.id.chellengeBattle) {
                    regularBattle.setSelected(false);
                    destroyerBattle.setSelected(false);
                    towerbulderBattle.setSelected(false);
                    chellengeBattle.setSelected(true);
                    gameTypeDescription.setText(getText(R.string.chellengeBattle));
            } else if (v.getId() == R.id.towerbulderBattle) {
                    regularBattle.setSelected(false);
                    destroyerBattle.setSelected(false);
                    towerbulderBattle.setSelected(true);
                    chellengeBattle.setSelected(false);
                    gameTypeDescription.setText(getText(R.string.towerbulderBattle));
            } else if (v.getId() == R.id.destroyerBattle) {
                    regularBattle.setSelected(false);
                    destroyerBattle.setSelected(true);
                    towerbulderBattle.setSelected(false);
                    chellengeBattle.setSelected(false);
                    gameTypeDescription.setText(getText(R.string.destroyerBattle));
            }
        } catch (Exception e) {
            Log.e(ArchmageApplication.APPLICATION_TAG, methodName + " " + e.getMessage(), e);
        } finally {
            if (ArchmageApplication.isDebug()) Log.d(ArchmageApplication.APPLICATION_TAG, " < " + methodName);
        }

    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        String methodName = getClass().getSimpleName() + ".onPostResume";
        if (ArchmageApplication.isDebug()) Log.d(ArchmageApplication.APPLICATION_TAG, " > " + methodName);
        try {
            EditText name = (EditText) findViewById(R.id.name);
            // Falls back to "Player" when no name was stored.
            name.setText(application.getProperty("name", "Player"));

            Spinner enemyPowerType = (Spinner) findViewById(R.id.enemyPowerType);
            // The spinner is rebuilt from the string-array resource on every resume. Its position
            // comes from enemy.power, defaulting to 0. A stored value that is not a number makes
            // parseInt throw, which skips the rest of this restore.
            ArrayAdapter<CharSequence> enemyPowerTypeAdapter = ArrayAdapter.createFromResource(this, R.array.enemy_power_prompt_array, android.R.layout.simple_spinner_item);
            enemyPowerTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            enemyPowerType.setAdapter(enemyPowerTypeAdapter);
            enemyPowerType.setSelection(Integer.parseInt(application.getProperty("enemy.power", "0")));
            enemyPowerType.setSelected(true);

            ToggleImageButton regularBattle =       (ToggleImageButton) findViewById(R.id.regularBattle);
            ToggleImageButton chellengeBattle =     (ToggleImageButton) findViewById(R.id.chellengeBattle);
            ToggleImageButton towerbulderBattle =   (ToggleImageButton) findViewById(R.id.towerbulderBattle);
            ToggleImageButton destroyerBattle =     (ToggleImageButton) findViewById(R.id.destroyerBattle);
            TextView         gameTypeDescription =  (TextView)          findViewById(R.id.gameTypeDescription);

            // Only the description is toggled here; the prompt's visibility is set once in
            // onCreate.
            switch (getDeviceOrientation()) {
                case Surface.ROTATION_0:
                    gameTypeDescription.setVisibility(View.VISIBLE);
                    break;
                case Surface.ROTATION_180:
                    gameTypeDescription.setVisibility(View.VISIBLE);
                    break;
                default:
                    gameTypeDescription.setVisibility(View.GONE);
            }

            // Maps the stored type back to a button: 1 destroyer, 2 tower builder, 3 challenge,
            // and 0 or any other value regular.
            switch (Integer.parseInt(application.getProperty("gameType", "0"))) {
                case 1:
                    regularBattle.setSelected(false);
                    destroyerBattle.setSelected(true);
                    towerbulderBattle.setSelected(false);
                    chellengeBattle.setSelected(false);
                    gameTypeDescription.setText(getText(R.string.destroyerBattle));
                    break;
                case 2:
                    regularBattle.setSelected(false);
                    destroyerBattle.setSelected(false);
                    towerbulderBattle.setSelected(true);
                    chellengeBattle.setSelected(false);
                    gameTypeDescription.setText(getText(R.string.towerbulderBattle));
                    break;
                case 3:
                    regularBattle.setSelected(false);
                    destroyerBattle.setSelected(false);
                    towerbulderBattle.setSelected(false);
                    chellengeBattle.setSelected(true);
                    gameTypeDescription.setText(getText(R.string.chellengeBattle));
                    break;
                default:
                    regularBattle.setSelected(true);
                    destroyerBattle.setSelected(false);
                    towerbulderBattle.setSelected(false);
                    chellengeBattle.setSelected(false);
                    gameTypeDescription.setText(getText(R.string.regularBattle));
                    break;
            }

            // Index 0 is always the default-deck label, followed by the saved deck names returned
            // for the "cards." prefix.
            ArrayList<CharSequence> names = new ArrayList<CharSequence>();
            names.add(getText(R.string.defaultCards));
            names.addAll(application.getPropertiesNames("cards."));
            // Finds the index of the name stored in selected.cards, or stays at 0 (the default
            // deck) when it is absent. Example: for [default, A, B] and "B", selected is 2.
            int i = 0;
            int selected =0;
            String selectedCardsProperty = application.getProperty("selected.cards");
            for (CharSequence cname : names) {
                if (cname.toString().equals(selectedCardsProperty)) {
                    selected = i;
                    break;
                }
                i++;
            }

            Spinner cardsSpinner = (Spinner) findViewById(R.id.cards);
            ArrayAdapter<CharSequence> cardsSpinnerAdapter = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_item, names);
            cardsSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            cardsSpinner.setAdapter(cardsSpinnerAdapter);
            cardsSpinner.setSelection(selected);
            // A stored selectedForJoinDeck overrides that choice, matched ignoring case; with no
            // match, the earlier selection stays.
            String property = application.getProperty("selectedForJoinDeck");
            if (property != null) {
                int size = cardsSpinner.getAdapter().getCount();
                for (i = 0; i < size; i++) {
                    if (property.equalsIgnoreCase(cardsSpinner.getItemAtPosition(i).toString())) {
                        cardsSpinner.setSelection(i);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            Log.e(ArchmageApplication.APPLICATION_TAG, methodName + " " + e.getMessage(), e);
        } finally {
            if (ArchmageApplication.isDebug()) Log.d(ArchmageApplication.APPLICATION_TAG, " < " + methodName);
        }
    }
}
