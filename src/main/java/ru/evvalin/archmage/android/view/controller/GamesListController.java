/*
 * Lets the user pick a game from a grid and join it. A click passes the join rule in
 * checkIfAbleToJoin, the locked flag and a check that the game is not the user's own, then
 * openGame checks the selected card count and the password before open sends the request. open
 * sets locked, and it stays set until a RELEASE_GAME_LOCK event arrives, so further clicks are
 * ignored meanwhile. Bus events set the grid's visibility and refresh its adapter.
 */
package ru.evvalin.archmage.android.view.controller;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.AppCompatTextView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;

import ru.evvalin.android.view.GameToViewWrapper;
import ru.evvalin.android.view.GamesListAdapter;
import ru.evvalin.archmage.android.activity.BaseActivity;
import ru.evvalin.archmage.android.app.ArchmageClientApplication;
import ru.evvalin.archmage.android.listener.retrofit.OpenGameListener;
import ru.evvalin.archmage.android.util.ArchmageUtil;
import ru.evvalin.archmage.android.util.Chiper;
import ru.evvalin.archmage.android.view.dialogue.DialogueBuilder;
import ru.evvalin.archmage.android.view.toast.ToastManager;
import ru.evvalin.archmage.model.CardInfo;
import ru.evvalin.archmage.model.GameInfo;
import ru.evvalin.archmage.model.NetworkGame;
import ru.evvalin.archmage.model.events.MessageEvent;
import ru.evvalin.archmage.model.events.MessageEventEnum;
import ru.evvalin.archmage.model.game.OpenGameRequest;
import ru.evvalin.lite.R;

public class GamesListController extends BasicController {
    protected ToastManager toastManager;
    private ProgressDialog progressDialog;
    /**
     * True from the moment a join request is sent until RELEASE_GAME_LOCK arrives; while true,
     * grid clicks do not open games.
     */
    private boolean locked = false;

    @Override
    public void onCreate(Activity a, View v) {
        super.onCreate(a, v);
        toastManager = new ToastManager(a);
        initViewOnCreate((GridView) v);
    }

    public void openGame(GameInfo game) {
        ArchmageClientApplication application = (ArchmageClientApplication) activity.getApplication();
        // Fewer selected cards than the application minimum shows a dialog instead of joining.
        if (ArchmageUtil.countSelected(application.getProfile().getCards()) < application.getMinCards()) {
            showNeedMoreCardsDialogue();
            return;
        }
        // The game holds an MD5 hash of its password; the saved password is hashed and compared,
        // so a match or a game without a password opens at once, and otherwise the user is asked.
        if (game.getPassword() != null && !game.getPassword().equals(Chiper.MD5(application.getProperty("password")))) {
            requestForPassword(game);
        } else {
            open(game);
        }
    }

    protected List<Integer> getPlayerCards() {
        ArchmageClientApplication application = (ArchmageClientApplication) activity.getApplication();
        // Only the ids of selected cards are sent; capacity is sized to all cards so the list
        // never grows.
        List<Integer> cardIds = new ArrayList<>(application.getProfile().getCards().size());
        for (CardInfo card : application.getProfile().getCards()) {
            if (card.getSelected()) {
                cardIds.add(card.getId());
            }
        }
        return cardIds;
    }

    private void open(GameInfo game) {
        // The lock is set before anything else, so a second click during the request is ignored.
        locked = true;
        ArchmageClientApplication application = (ArchmageClientApplication) activity.getApplication();
        EventBus.getDefault().post(new MessageEvent(null, MessageEventEnum.SHOW_PROGRESS_DIALOGUE, null));

        OpenGameRequest openGameRequest = new OpenGameRequest(game.getGameId(), getPlayerCards());
        Call openGame = application.getServiceHandler().getGamesService().open(openGameRequest);
        // The network game is recorded with this game id before the server has replied.
        application.setNetGame(new NetworkGame(game.getGameId()));
        openGame.enqueue(new OpenGameListener<>((BaseActivity) activity));
    }

    public void showNeedMoreCardsDialogue() {
        ArchmageClientApplication application = (ArchmageClientApplication) activity.getApplication();
        Dialog dlg = DialogueBuilder.buildDialogueFromAsset(activity, "morecards");
        if (dlg != null) {
            AppCompatTextView text = (AppCompatTextView) dlg.findViewById(R.id.text);
            if (text != null && application.getProfile() != null) {
                // The "XXX" placeholder in the asset text is replaced by the profile's minimum
                // card count; the dialog is shown only if the text view and the profile both
                // exist.
                text.setText(text.getText().toString().replace("XXX", "" + application.getProfile().getMinCards()));
                dlg.show();
            }
        }

    }

    private void requestForPassword(final GameInfo game) {
        final ArchmageClientApplication application = (ArchmageClientApplication) activity.getApplication();
        final EditText editText = new EditText(activity);
        // Prefilled with the last saved password.
        editText.setText(application.getProperty("password"));
        final AlertDialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(activity, androidx.appcompat.R.style.Theme_AppCompat))
            .setTitle(R.string.use_password)
            .setView(editText)
            .setPositiveButton(R.string.ok, (dialogInterface, i) -> {
                String pass = editText.getText().toString();
                // A correct entry is stored as the password property and saved before the game is
                // opened; a wrong one only shows a toast.
                if (Chiper.MD5(pass).equals(game.getPassword())) {
                    application.setProperty("password", pass);
                    application.saveUserProperties(activity);
                    open(game);
                    dialogInterface.dismiss();
                } else {
                    toastManager.showToast(activity.getText(R.string.invalidpassword).toString(), Toast.LENGTH_SHORT);
                }
            })
            .setNegativeButton(R.string.cancel, (dialogInterface, i) -> dialogInterface.dismiss()).create();
        dialog.show();

    }

    private void initViewOnCreate(GridView gridView) {
        final ArchmageClientApplication application = (ArchmageClientApplication) activity.getApplication();
        gridView.setOnItemClickListener((parent, view, position, id) -> {
            GameInfo item = (GameInfo) parent.getItemAtPosition(position);
            // checkIfAbleToJoin runs first and can show its dialog even when the click is then
            // ignored for the lock or because the game is the user's own.
            if (checkIfAbleToJoin(item) && !locked && !item.getUserId().equals(application.getProfile().getUserId())) {
                openGame(item);
            }
        });
        GamesListAdapter gamesListAdapter = new GamesListAdapter(application, new GameToViewWrapper());
        gridView.setAdapter(gamesListAdapter);
    }

    private boolean checkIfAbleToJoin(GameInfo item) {
        ArchmageClientApplication application = (ArchmageClientApplication) (activity.getApplication());
        // Joining is allowed if any one holds: enough wins for the configured minimum, a minimum
        // of 0, a bot game, a password-protected game, or type "CHELLENGE". With a minimum of 10
        // and 3 wins on a plain game, it is refused.
        boolean result = item.getWins() >= application.getPlayerConfiguration().getMinimum()
            || (application.getPlayerConfiguration().getMinimum() == 0)
            || item.isBot()
            || item.getPassword() != null
            || "CHELLENGE".equalsIgnoreCase(item.getType());
        if (!result) {
            Dialog dialog = DialogueBuilder.buildDialogue(activity, R.layout.base_dialogue, R.string.playertostrongtitle, R.drawable.battle);
            AppCompatTextView text = (AppCompatTextView) dialog.findViewById(R.id.text);
            text.setText(activity.getText(R.string.playertostrong));
            text.setTypeface(application.getTypeface("toxia"));
            // The refusal dialog is not shown once the activity is finishing.
            if (!activity.isFinishing()) {
                dialog.show();
            }
        }
        Log.d(ArchmageClientApplication.APPLICATION_TAG, "Player can join to game " + item + " : " + result);
        return result;
    }

    @Override
    public void updateViewOnResume(MessageEvent eventData) {
        GridView gridView = (GridView) this.view;
        ArchmageClientApplication application = ArchmageClientApplication.getArchmageApplication();
        if (application.getProfile() != null) {
            GamesListAdapter adapter = (GamesListAdapter) gridView.getAdapter();
            // On resume the grid is redrawn from its adapter, but only when a profile exists.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent eventData) {
        GridView gridView = (GridView) this.view;
        switch (eventData.getEvent()) {
            case SHOW_VIEW: {
                view.setVisibility(
                    "showCreateBattle".equalsIgnoreCase(eventData.getMessage()) ? View.VISIBLE : View.INVISIBLE);
                break;
            }
            case UPDATE_GAMES_LIST: {
                GamesListAdapter adapter = (GamesListAdapter) gridView.getAdapter();
                adapter.notifyDataSetChanged();
                break;
            }
            case RELEASE_GAME_LOCK: {
                // Clears the lock set by open, so grid clicks can open games again.
                locked = false;
                break;
            }
            case SERVER_LOGIN_SUCCESS: {
                GamesListAdapter adapter = (GamesListAdapter) gridView.getAdapter();
                adapter.notifyDataSetChanged();
                break;
            }
        }
        super.onMessageEvent(eventData);
    }
}
