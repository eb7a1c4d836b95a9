/*
 * Hosts a battle screen for the game held as the application's netGame. State is kept in a
 * GameRepository: it is restored on resume, saved on pause, and cleared when the player leaves.
 * Leaving a network game requires confirmation, while other games leave at once. Taps on the
 * player or enemy open card selection for the "standalone_battle" game, and an enemy tap can also
 * open a log email in debug mode or a private chat in networked games.
 */
package ru.evvalin.archmage.android.activity.game;

import android.app.Dialog;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;

import ru.evvalin.archmage.android.activity.SelectCardsActivity;
import ru.evvalin.archmage.android.app.ArchmageApplication;
import ru.evvalin.archmage.android.app.ArchmageClientApplication;
import ru.evvalin.archmage.android.util.AppUtils;
import ru.evvalin.archmage.android.util.EmailUtil;
import ru.evvalin.archmage.android.util.GameRepository;
import ru.evvalin.archmage.android.util.SoundUtil;
import ru.evvalin.archmage.android.view.dialogue.DialogueBuilder;
import ru.evvalin.archmage.android.view.dialogue.PrivateChatDialogueBuilder;
import ru.evvalin.archmage.model.NetworkGame;
import ru.evvalin.lite.R;

public class BattleActivity extends AppCompatActivity {

    /**
     * Static, so all instances share the repository most recently created in onCreate.
     */
    private static GameRepository gameRepository;

    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SoundUtil.getInstance(this);
        gameRepository = new GameRepository();
        // Makes the hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    public void onResume() {
        super.onResume();
        if (((ArchmageClientApplication)getApplication()).getNetGame() != null) {
            gameRepository.restore(this);
            new BattleViewHolder(this);
        } else {
            // With no current game there is nothing to show, so the screen closes.
            finish();
        }
    }

    public void onPause() {
        super.onPause();
        gameRepository.persist(this);
    }

    @Override
    public void onBackPressed() {
        final ArchmageClientApplication application = (ArchmageClientApplication) getApplication();
        // With no game the back press is consumed and nothing happens.
        if (application.getNetGame() != null) {
            if (application.getNetGame().isNetwork()) {
                final Dialog dialog = DialogueBuilder.buildDialogue(this, R.layout.base_dialogue, R.string.leave, R.drawable.disappointment);
                AppCompatTextView dialogTitle = dialog.findViewById(R.id.dialogInTitle);
                dialogTitle.setText(ru.evvalin.lite.R.string.leave);
                dialogTitle.setTypeface(application.getTypeface("toxia"));
                AppCompatTextView dialogContent = dialog.findViewById(R.id.text);
                dialogContent.setText(ru.evvalin.lite.R.string.leavegame);
                dialogContent.setTypeface(application.getTypeface("toxia"));
                dialog.show();
                final AppCompatButton button = dialog.findViewById(R.id.button);
                button.setVisibility(View.VISIBLE);
                button.setText(R.string.yes);
                button.setOnClickListener(new View.OnClickListener() {
                    public void onClick(final View v) {
                        // Confirming clears the saved state and the application's game before
                        // finishing, so a later resume cannot restore the abandoned battle.
                        gameRepository.clear(BattleActivity.this);
                        dialog.dismiss();
                        ((ArchmageClientApplication) getApplication()).setNetGame(null);
                        finish();
                    }
                });
            } else {
                gameRepository.clear(this);
                super.onBackPressed();
            }
        }
    }

    public void onPlayerClick(View v) {
        final NetworkGame netGame = ((ArchmageClientApplication) getApplication()).getNetGame();
        if (netGame != null && "standalone_battle".equalsIgnoreCase(netGame.getGameId())) {
            Intent intent = new Intent(this, SelectCardsActivity.class);
            intent.putExtra("type", "player");
            startActivity(intent);
        }
    }

    /**
     * Card selection and the messaging step are independent, so the "standalone_battle" game can
     * start selection and still reach the debug log email.
     */
    public void onEnemyClick(View v) {
        final ArchmageClientApplication application = (ArchmageClientApplication) getApplication();
        final NetworkGame netGame = ((ArchmageClientApplication) getApplication()).getNetGame();
        if (netGame == null) {
            return;
        }

        if ("standalone_battle".equalsIgnoreCase(netGame.getGameId())) {
            Intent intent = new Intent(this, SelectCardsActivity.class);
            intent.putExtra("type", "enemy");
            startActivity(intent);
        }

        //send private message/send logs
        try {
            // The debug property takes precedence and sends the application logs by email;
            // otherwise chat opens only for games not starting with "standalone" and an enemy id
            // above zero.
            if (application.getBooleanProperty("debug", false)) {
                EmailUtil.openSendEmail(this, AppUtils.readApplicationLogs());
            } else if (!application.getNetGame().getGameId().startsWith("standalone") && application.getNetGame().getEnemy().getId() > 0) {
                new PrivateChatDialogueBuilder(this, application.getNetGame().getEnemy()).show();
            }
        } catch (Exception e) {
            // Any exception from these steps is logged and swallowed, so a tap never ends the
            // activity.
            Log.e(ArchmageApplication.APPLICATION_TAG, e.getMessage(), e);
        }
    }
}
