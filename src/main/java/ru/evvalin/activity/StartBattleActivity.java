/*
 * Collects the settings for a network battle request, restores earlier choices from saved
 * settings, and sends a ReadyForBattle. onCreate fills the spinners from string-array resources
 * and preselects stored positions. sendRequestForBattle stores the new positions and turns them
 * into the request's allowed cards, game type and power. It sends the request only when a game
 * name is given, then writes the properties through Utility.writeToFile and closes the activity.
 */
package ru.evvalin.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import java.io.File;
import java.util.LinkedList;

import ru.calvalin.logic.Card;
import ru.calvalin.model.ReadyForBattle;
import ru.calvalin.util.GameConstants;
import ru.evvalin.R;
import ru.evvalin.service.ArchmageApplication;
import ru.evvalin.service.ToastManager;
import ru.evvalin.util.Constant;
import ru.evvalin.util.Utility;

public class StartBattleActivity extends NetworkHelperActivity
{

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ArchmageApplication applicationContext = (ArchmageApplication) this
                .getApplicationContext();

        setContentView(R.layout.readyforbattle);
        Spinner spinner = (Spinner) findViewById(R.id.cardsForBattle);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.cards_prompt_array, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        EditText editText = (EditText)findViewById(R.id.gameName);
        if (editText != null) {
            // The name field starts with the saved user name, which each successful send
            // overwrites.
            editText.setText(GameConstants.getSettings().getUserName());
        }
        Spinner cardsForBattle = (Spinner) findViewById(R.id.cardsForBattle);
        String loaded = GameConstants.getSettings().getPropertyByName("netnotifier4");
        String loaded2 = GameConstants.getSettings().getPropertyByName("netnotifier5");
        // When neither "netnotifier4" nor "netnotifier5" is stored, the card-set spinner is
        // disabled and left at its default position.
        if (loaded == null && loaded2 == null) {
            cardsForBattle.setEnabled(false);
        } else if (cardsForBattle != null) {
            String cardsForBattleValue = GameConstants.getSettings().getPropertyByName("cardsForBattle");
            // Only positions 0 and 1 are kept: a missing value, or one of 2 or more, is reset to 0
            // and saved at once, e.g. a stored "3" becomes "0".
            if (cardsForBattleValue == null || Integer.parseInt(cardsForBattleValue) >= 2) {
                GameConstants.getSettings().setPropertyByName("cardsForBattle", "0");
                cardsForBattleValue = "0";
                GameConstants.getSettings().save(this);
            }
            if (cardsForBattleValue != null) {
                cardsForBattle.setSelection(Integer.parseInt(cardsForBattleValue));
            }
        }
        Spinner gameType = (Spinner) findViewById(R.id.gameType);
        if (gameType != null) {
            // Create an ArrayAdapter using the string array and a default
            // spinner layout
            ArrayAdapter<CharSequence> gameTypeAdapter = ArrayAdapter.createFromResource(this,
                    R.array.game_type_prompt_array, android.R.layout.simple_spinner_item);
            // Specify the layout to use when the list of choices appears
            gameTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // Apply the adapter to the spinner
            gameType.setAdapter(gameTypeAdapter);
            // Restores the last sent game type position, or the first entry if none is stored.
            int gameTypePreSelected = Integer.parseInt(GameConstants.getSettings()
                    .getPropertyByName("gameType", "0"));
            gameType.setSelection(gameTypePreSelected);
        }
        Spinner powerType = (Spinner) findViewById(R.id.enemyPowerType);
        if (powerType != null) {
            // Create an ArrayAdapter using the string array and a default
            // spinner layout
            ArrayAdapter<CharSequence> gameTypeAdapter = ArrayAdapter.createFromResource(this,
                    R.array.enemy_power_prompt_array, android.R.layout.simple_spinner_item);
            // Specify the layout to use when the list of choices appears
            gameTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // Apply the adapter to the spinner
            powerType.setAdapter(gameTypeAdapter);
            // Restores the last sent power position, or the first entry if none is stored.
            int powerPreSelected = Integer.parseInt(GameConstants.getSettings()
                    .getPropertyByName("power", "0"));
            powerType.setSelection(powerPreSelected);
        }
    }
    /**
     * Called from the checkbox: the password field is editable only while the box is checked.
     */
    public void usePasswordForGame(View checkBox) {
        View editText = findViewById(R.id.gamePassword);
        if(editText != null && ((CheckBox)checkBox).isChecked()) {
            editText.setEnabled(true);
        } else {
            editText.setEnabled(false);
        }
    }
    public void sendRequestForBattle(View view)
    {
        ReadyForBattle readyForBattle = new ReadyForBattle();
        StringBuffer sb = new StringBuffer();
        LinkedList<Card> cards = (LinkedList<Card>) GameConstants.getConstant(Constant.CARDS);
        Spinner cardsSpinner = (Spinner) findViewById(R.id.cardsForBattle);
        Spinner gameTypeSpinner = (Spinner) findViewById(R.id.gameType);
        // The card choice is saved at once, while gameType and power, set below, reach storage
        // only through the save that follows a valid name.
        GameConstants.getSettings().setPropertyByName("cardsForBattle", ""+cardsSpinner.getSelectedItemPosition());
        GameConstants.getSettings().save(this);
        readyForBattle.setGameType(gameTypeSpinner.getSelectedItemPosition());
        GameConstants.getSettings().setPropertyByName("gameType", ""+gameTypeSpinner.getSelectedItemPosition());
        // Position 1 sends the ids of all cards marked external as a comma list with a trailing
        // comma, e.g. "4,8,"; any other position sends the player's "netcards" value.
        switch (cardsSpinner.getSelectedItemPosition()) {
        case 1:
            for (int i = 0; i < cards.size(); i++)
            {
                Card card = cards.get(i);
                if (card.isExternal())
                {
                    sb.append(card.getId());
                    sb.append(",");
                }
            }
            readyForBattle.setAllowedCards(sb.toString());
            break;
        default:
            readyForBattle.setAllowedCards(GameConstants.getSettings().getPropertyByName(
                    "netcards"));
            break;
        }
        Spinner enemyPower = (Spinner) findViewById(R.id.enemyPowerType);
        if (enemyPower != null) {
            GameConstants.getSettings().setPropertyByName("power", ""+enemyPower.getSelectedItemPosition());
            // Positions 1 to 5 send powers 50 to 1000, positions 6 to 8 send -300 to -1000, and
            // position 0 leaves the request's power unset.
            switch (enemyPower.getSelectedItemPosition()) {
            case 1:
                readyForBattle.setPower(50);
                break;
            case 2:
                readyForBattle.setPower(100);
                break;
            case 3:
                readyForBattle.setPower(300);
                break;
            case 4:
                readyForBattle.setPower(600);
                break;
            case 5:
                readyForBattle.setPower(1000);
                break;
            case 6:
                readyForBattle.setPower(-300);
                break;
            case 7:
                readyForBattle.setPower(-600);
                break;
            case 8:
                readyForBattle.setPower(-1000);
                break;
            default:
            }
        }
        EditText gameName = (EditText)findViewById(R.id.gameName);
        if (gameName != null && gameName.getText()!=null) {
            readyForBattle.setName(gameName.getText().toString().trim());
        }

        EditText gamePassword = (EditText)findViewById(R.id.gamePassword);
        CheckBox usePassword = (CheckBox)findViewById(R.id.usePassword);
        // A password is sent only when text is present and the box is checked; otherwise none is
        // set.
        if (gamePassword != null && gamePassword.getText()!=null
                && gamePassword.getText().toString().length() > 0
                && usePassword.isChecked()) {
            readyForBattle.setPassword(gamePassword.getText().toString());
        }
        // An empty name after trimming stops the send with a toast and keeps the screen open.
        if (readyForBattle.getName().length()<=0) {
            ToastManager.getInstance().createToastAndShow(this, getResources().getText(R.string.namemustbeprovided), Toast.LENGTH_SHORT);
        } else {
            GameConstants.getSettings().setUserName(readyForBattle.getName());
            GameConstants.getSettings().save(this);
            try {
                // A failed version lookup leaves the version unset, but the request is still sent.
                PackageInfo pinfo = getPackageManager().getPackageInfo(this.getPackageName(), 0);
                readyForBattle.setVersion(pinfo.versionName);
            } catch (PackageManager.NameNotFoundException e) {
            }
            sendMessage(readyForBattle);
            // Runs only on the successful path, just before the activity closes.
            Utility.writeToFile("Archmage"+File.separator+"default.properties", GameConstants
                    .getSettings().getProperties());
            finish();
        }
    }

    /**
     * Any result returned to this activity closes it, whatever the request or result code.
     */
    @Override
    public void onActivityResult(int ret, int retcode, Intent d)
    {
        finish();
    }

}
