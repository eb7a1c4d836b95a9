/*
 * Lets the player join an existing game by its id, taken from the launching intent's "gid" extra.
 * Each resume asks the server for that game's info and fills the deck spinner from saved
 * properties. When the reply arrives, updateGameInfo reads a semicolon-separated string and sets
 * up the game type, password field, resource buttons and enemy images. joinBattle then sends the
 * join request with the name, password and chosen cards, and saves the name and password for next
 * time. The password checkbox calls toggleUsePassword to turn the password field on or off.
 */
package ru.evvalin.archmage.android.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import ru.evvalin.archmage.android.app.ArchmageApplication;
import ru.evvalin.archmage.android.app.Request;
import ru.evvalin.archmage.android.app.Response;
import ru.evvalin.archmage.model.GameType;
import ru.evvalin.lite.R;

public class JoinBattleActivity extends NetBaseActivity {

    public JoinBattleActivity() {
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.joinbattle);
    }

    public void joinBattle(final View view) {
        String methodName = getClass().getSimpleName() + ".joinBattle";
        if (ArchmageApplication.isDebug())
            Log.d(ArchmageApplication.APPLICATION_TAG, " > " + methodName);
        try {
            EditText nameText = (EditText) findViewById(R.id.name);
            // The empty check uses the raw text, so a name of only spaces passes here and is later
            // trimmed to nothing and left out of the request.
            if (nameText.getText().length() == 0) {
                showToast(getText(R.string.providename).toString(), null, 2, 0);
                return;
            }
            Request joinBattle = new Request("/game/joinGame");
            EditText passwordText = (EditText) findViewById(R.id.password);
            joinBattle.getParameters().put("password", passwordText.getText().toString());
            // The cards parameter comes from extractCards, which is given the deck chosen in the
            // cards spinner.
            joinBattle.getParameters().put("cards", extractCards());
            joinBattle.setType(2);
            // The game id comes from the launching intent; without a "gid" extra it falls back to
            // 0.
            int gameId = this.getIntent().getIntExtra("gid", 0);
            joinBattle.getParameters().put("gid", "" + gameId);

            String password = passwordText.getText().toString();
            // Only a non-empty password is saved, so joining with the field cleared keeps the
            // previously stored password.
            if (password != null && password.length() > 0) {
                application.setProperty("password", password);
            }
            // Trims the name and strips CRLF pairs, so the stored and sent name is a single line.
            String name = nameText.getText().toString().trim().replaceAll("\r\n", "");
            if (name != null && name.length() > 0) {
                application.setProperty("name", name);
                joinBattle.getParameters().put("name", name);
            }
            sendRequest(joinBattle);
            showProgressDialog(null);
            // Saving the user properties after sending keeps the saved name and password for later
            // screens and future runs.
            application.saveUserProperties(this);
        } catch (final Exception ex) {
            Log.e(ArchmageApplication.APPLICATION_TAG, methodName + " " + ex.getMessage(), ex);
        } finally {
            if (ArchmageApplication.isDebug())
                Log.d(ArchmageApplication.APPLICATION_TAG, " < " + methodName);
        }
    }

    @Override
    public void postHttpMessage(Response response) {
        String methodName = getClass().getSimpleName() + ".postHttpMessage";
        if (ArchmageApplication.isDebug())
            Log.d(ArchmageApplication.APPLICATION_TAG, " > " + methodName);
        try {
            // Only the game info reply is handled here; the join reply and any other action go to
            // the base class.
            if ("/game/gameInfo".equalsIgnoreCase(response.getAction())) {
                updateGameInfo(response);
            } else {
                super.postHttpMessage(response);
            }
        } catch (Exception ex) {
            Log.e(ArchmageApplication.APPLICATION_TAG, methodName + " " + ex.getMessage(), ex);
        } finally {
            if (ArchmageApplication.isDebug())
                Log.d(ArchmageApplication.APPLICATION_TAG, " < " + methodName);
        }
    }

    private void updateGameInfo(final Response response) {
        String methodName = getClass().getSimpleName() + ".updateGameInfo";
        if (ArchmageApplication.isDebug())
            Log.d(ArchmageApplication.APPLICATION_TAG, " > " + methodName);
        try {
            // semicolon-separated game info; part 0 holds an error description if any
            String gameInfo = response.getResponse();
            // String.split drops trailing empty fields, so the array can be shorter than the full
            // layout. That is why the image indexes 10 and 11 are checked against the length.
            // Fields 1 to 8 are read without a check, so a short reply throws and skips the rest
            // of the setup.
            String[] gameInfoParts = gameInfo.split(";");

            // A non-empty field 0 means an error. The join button then becomes a back button that
            // closes this screen and shows a warning icon with the error text.
            if (gameInfoParts[0].length() > 0) {
                Button btn = (Button) findViewById(R.id.buttonJoin);
                btn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        JoinBattleActivity.this.finish();
                    }
                });
                btn.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.warning), null, null, null);
                if ("incompatible.client.version".equalsIgnoreCase(gameInfoParts[0])) {
                    btn.setText(R.string.incompatibleclientversion);
                } else {
                    btn.setText("Error! Press for back.");
                }
            }

            ImageView icon = (ImageView) findViewById(R.id.gameIcon);
            TextView gameTypeDescription = (TextView) findViewById(R.id.gameTypeDescription);
            // Field 1 is the game type number. A type not listed here leaves the icon and
            // description as they were in the layout.
            switch (GameType.valueOf(Integer.parseInt(gameInfoParts[1]))) {
                case DEFAULT: {
                    icon.setImageDrawable(getResources().getDrawable(R.drawable.battleb));
                    gameTypeDescription.setText(getText(R.string.regularBattle));
                    break;
                }
                case TOWERBUILD: {
                    icon.setImageDrawable(getResources().getDrawable(R.drawable.towerbulder));
                    gameTypeDescription.setText(getText(R.string.towerbulderBattle));
                    break;
                }
                case DEATHMATCH: {
                    icon.setImageDrawable(getResources().getDrawable(R.drawable.destroyer));
                    gameTypeDescription.setText(getText(R.string.destroyerBattle));
                    break;
                }
                // Challenge games hide the deck selector, since a deck is not chosen for them.
                case CHELLENGE: {
                    View deckSelector = findViewById(R.id.linear3);
                    deckSelector.setVisibility(View.GONE);
                    icon.setImageDrawable(getResources().getDrawable(R.drawable.chellenge));
                    gameTypeDescription.setText(getText(R.string.chellengeBattle));
                    break;
                }
            }
            gameTypeDescription.setVisibility(View.VISIBLE);

            View needPasswordLayout = findViewById(R.id.needPassword);
            // Field 2 equal to "1" means the game has a password, so the password row is shown;
            // any other value hides it.
            if ("1".equalsIgnoreCase(gameInfoParts[2])) {
                needPasswordLayout.setVisibility(View.VISIBLE);
            } else {
                needPasswordLayout.setVisibility(View.GONE);
            }

            // Fields 4 to 8 are shown as the tower, wall, bricks, magic and zoo values on their
            // buttons.
            Button button = (Button) findViewById(R.id.tower);
            button.setText(gameInfoParts[4]);
            button = (Button) findViewById(R.id.wall);
            button.setText(gameInfoParts[5]);
            button = (Button) findViewById(R.id.bricks);
            button.setText(gameInfoParts[6]);
            button = (Button) findViewById(R.id.magic);
            button.setText(gameInfoParts[7]);
            button = (Button) findViewById(R.id.zoo);
            button.setText(gameInfoParts[8]);

            try {
                // Enemy images are loaded only at resolution 1 or above. Each image path is joined
                // to the saved host and port to make an http URL.
                if (this.application.getGraphicsData().getResolution() >= 1) {
                    if (gameInfoParts.length > 10 && gameInfoParts[10] != null) {
                        String enemyImage = "http://" + this.application.getProperty("host") + ":" + this.application.getProperty("port") + gameInfoParts[10];
                        imageLoader.queuePhoto(enemyImage, this);
                    }
                    if (gameInfoParts.length > 11 && gameInfoParts[11] != null) {
                        String enemyImage = "http://" + this.application.getProperty("host") + ":" + this.application.getProperty("port") + gameInfoParts[11];
                        imageLoader.queuePhoto(enemyImage, this);
                    }
                }
            } catch (Exception ex) {
                Log.e(ArchmageApplication.APPLICATION_TAG, ex.getMessage() + "gameInfoParts:\r\n" + Arrays.toString(gameInfoParts), ex);
            }
        } catch (Exception ex) {
            Log.e(ArchmageApplication.APPLICATION_TAG, methodName + " " + ex.getMessage(), ex);
        } finally {
            if (ArchmageApplication.isDebug())
                Log.d(ArchmageApplication.APPLICATION_TAG, " < " + methodName);
        }
    }

    protected void onPostResume() {
        super.onPostResume();
        String methodName = getClass().getSimpleName() + ".onPostResume";
        if (ArchmageApplication.isDebug())
            Log.d(ArchmageApplication.APPLICATION_TAG, " > " + methodName);
        try {
            Request request = new Request("/game/gameInfo");
            // The info request uses the same gid extra that joinBattle sends later, so both refer
            // to the same game.
            request.getParameters().put("gid", this.getIntent().getIntExtra("gid", 0));
            sendRequest(request);

            ArrayList<CharSequence> cards = new ArrayList<CharSequence>();
            cards.add(getText(R.string.defaultCards));
            // The built-in default deck always comes first, followed by each saved property name
            // with the "cards." prefix.
            cards.addAll(this.application.getPropertiesNames("cards."));
            int defaultPos = 0;
            String defaultDeckName = this.application.getProperty("selected.cards");
            // Picks the position of the deck named by "selected.cards". With no such property or
            // no match, the default deck at position 0 stays selected.
            for (int i = 0; i < cards.size(); i++) {
                String cname = (String) cards.get(i);
                if (cname.equalsIgnoreCase(defaultDeckName)) {
                    defaultPos = i;
                    break;
                }
            }

            EditText nameText = (EditText) findViewById(R.id.name);
            if (nameText != null) {
                nameText.setText(this.application.getProperty("name", "Player"));
            }

            final Spinner cardsSpinner = (Spinner) findViewById(R.id.cards);
            ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_item, cards);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            cardsSpinner.setAdapter(adapter);
            cardsSpinner.setSelection(defaultPos);

            // A deck saved under "selectedForJoinDeck" takes precedence over "selected.cards" when
            // its name is in the spinner.
            String selectedDeck = this.application.getProperty("selectedForJoinDeck");
            if (selectedDeck != null) {
                int count = cardsSpinner.getAdapter().getCount();
                for (int i = 0; i < count; i++) {
                    if (selectedDeck.equalsIgnoreCase(cardsSpinner.getItemAtPosition(i).toString())) {
                        cardsSpinner.setSelection(i);
                        break;
                    }
                }
            }

            // The progress dialog stays up until the game info reply arrives.
            showProgressDialog(null);
        } catch (final Exception ex) {
            Log.e(ArchmageApplication.APPLICATION_TAG, methodName + " " + ex.getMessage(), ex);
        } finally {
            if (ArchmageApplication.isDebug())
                Log.d(ArchmageApplication.APPLICATION_TAG, " < " + methodName);
        }
    }

    public void toggleUsePassword(final View view) {
        String methodName = getClass().getSimpleName() + ".toggleUsePassword";
        if (ArchmageApplication.isDebug())
            Log.d(ArchmageApplication.APPLICATION_TAG, " > " + methodName);
        try {
            CheckBox check = (CheckBox) view;
            EditText password = (EditText) findViewById(R.id.password);
            if (check.isChecked()) {
                password.setEnabled(true);
            } else {
                // Unchecking clears the field as well as turning it off, so the join request then
                // sends an empty password and does not overwrite the stored one.
                password.setEnabled(false);
                password.setText("");
            }
        } catch (final Exception ex) {
            Log.e(ArchmageApplication.APPLICATION_TAG, methodName + " " + ex.getMessage(), ex);
        } finally {
            if (ArchmageApplication.isDebug())
                Log.d(ArchmageApplication.APPLICATION_TAG, " < " + methodName);
        }
    }
}
