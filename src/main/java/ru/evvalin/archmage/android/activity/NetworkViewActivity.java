/*
 * Games-list screen that ties login, the socket worker and game resumption together. On create it
 * registers on the event bus, starts the socket worker as unique work and reopens BattleActivity
 * with request code 10000 when a stored network game is recent. onResume either forwards a pending
 * login or restarts one from the stored account, then may reopen the game. onActivityResult sets
 * the flags that steer the next onResume. A back press asks the server to leave all games and
 * drops the player's own game from the local list.
 */
package ru.evvalin.archmage.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;

import java.util.Properties;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.evvalin.android.service.SocketService;
import ru.evvalin.archmage.android.activity.game.BattleActivity;
import ru.evvalin.archmage.android.app.ArchmageApplication;
import ru.evvalin.archmage.android.app.ArchmageClientApplication;
import ru.evvalin.archmage.android.util.Consts;
import ru.evvalin.archmage.helper.UIHelper;
import ru.evvalin.archmage.model.GameInfo;
import ru.evvalin.archmage.model.NetworkGame;
import ru.evvalin.archmage.model.events.MessageEvent;
import ru.evvalin.archmage.model.events.MessageEventEnum;
import ru.evvalin.archmage.model.events.SocketEvent;
import ru.evvalin.archmage.model.events.ViewDestroyEvent;
import ru.evvalin.lite.R;

public class NetworkViewActivity extends NetBaseActivity implements Callback {
    /**
     * Set by every activity result and by a login restarted in onResume; once it is set, each
     * resume posts ON_RESUME instead of starting another login.
     */
    private boolean loginProcessInitiated = false;

    /**
     * Set when BattleActivity was just launched or has just returned, so the next onResume does not
     * open it again.
     */
    private boolean skipNetGameReopen = false;

    @Override
    protected int getContentId() {
        return R.layout.gameslist;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initOnCreate();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (loginProcessInitiated) {
            MessageEvent gl = new MessageEvent("", MessageEventEnum.ON_RESUME, null);
            EventBus.getDefault().post(gl);
        } else if (application.getProfile() == null && application.getAccountId() != null) {
            Log.w(ArchmageApplication.APPLICATION_TAG, "Resume activity with empty profile but login on account");
            showProgressDialog();
            MessageEvent gl = new MessageEvent("Google login", MessageEventEnum.GOOGLE_LOGIN_SUCCESS, null);
            gl.getData().put("accountId", application.getAccountId());
            gl.getData().put("email", application.getEmail());
            EventBus.getDefault().post(gl);
            loginProcessInitiated = true;
        }
        // This check is separate from the login branches. A stored network game within the
        // timeout reopens BattleActivity on resume, with request code 10000, unless it was just
        // launched or has just returned.
        if (skipNetGameReopen) {
            skipNetGameReopen = false;
        } else if (application.getNetGame() != null && application.getNetGame().isNetwork() && isNetGameRecent()) {
            Log.i(ArchmageApplication.APPLICATION_TAG, "trying to reopen left game with id: " + application.getNetGame());
            Intent intent = new Intent(this, BattleActivity.class);
            startActivityForResult(intent, 10000);
        }
    }

    /**
     * Timeout in seconds, default 30. It gets 5 more when the waited-for player is not the owner.
     * With a 35 s timeout, the game counts as recent only if the last move was under 35 s ago.
     */
    private boolean isNetGameRecent() {
        NetworkGame networkGame = application.getNetGame();
        int timeout = ArchmageClientApplication.getArchmageApplication().getIntProperty("timeout", 30);
        timeout += (networkGame.getOwner().getId() == networkGame.getWaitPlayerId().intValue()) ? 0 : 5;
        // timeout * 1000 turns seconds into milliseconds to match System.currentTimeMillis.
        return networkGame.getLastMoveDate() > System.currentTimeMillis() - timeout * 1000;
    }

    private void startSocketService() {
        // KEEP leaves an existing "SocketService" job in place, so repeated creates do not start a
        // second socket worker.
        WorkManager.getInstance(this).enqueueUniqueWork("SocketService",
                ExistingWorkPolicy.KEEP,
                OneTimeWorkRequest.from(SocketService.class)
        );
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 10001 only refreshes purchases.
        if (requestCode == 10001) {
            updatePurchases();
        } else if (Consts.GOOGLE_SIGN_IN_RESULT.equals(requestCode)) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            MessageEvent gl = new MessageEvent("Google login", result.isSuccess() ? MessageEventEnum.GOOGLE_LOGIN_SUCCESS : MessageEventEnum.GOOGLE_LOGIN_ERROR, null);
            Log.d("result", result.toString());
            if (result.isSuccess()) {
                GoogleSignInAccount acct = result.getSignInAccount();
                gl.getData().put("accountId", acct.getId());
                gl.getData().put("email", acct.getEmail());
            }
            EventBus.getDefault().post(gl);
        }
        // This is a separate if, not an else-if: Android calls onActivityResult before onResume,
        // so this flag stops that resume from reopening the game that just returned.
        if (requestCode == 10000) {
            skipNetGameReopen = true;
        }
        loginProcessInitiated = true;
    }

    /**
     * Runs on the main thread, where the games list adapter reads the games. "gcl." is handled here
     * so the list view also gets UPDATE_GAMES_LIST; every other message goes to the base handler.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSocketMessage(SocketEvent socketEvent) {
        String message = socketEvent.getMessage();
        Log.d(ArchmageClientApplication.APPLICATION_TAG, "NetActivity Process socket message:" + message);
        if (message.startsWith("gcl.")) { // gcl - game close
            String gamePlayer = message.substring(4, message.length());
            application.removeGameFromList(gamePlayer);
            EventBus.getDefault().post(new MessageEvent("Game was closed " + gamePlayer, MessageEventEnum.UPDATE_GAMES_LIST, null));
        } else {
            super.onMessage(message);
        }
    }

    private void initOnCreate() {
        // Without the application instance the screen closes before registering anything.
        if (ArchmageClientApplication.getArchmageApplication() == null) {
            finish();
            return;
        }
        // Registering only once avoids the exception EventBus throws when the same subscriber
        // registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        UIHelper.initViewControllers(this, new Properties());
        // application is reassigned here from the static instance checked above.
        application = ArchmageClientApplication.getArchmageApplication();
        startSocketService();
        if (application.getNetGame() != null && application.getNetGame().isNetwork()) {
            if (isNetGameRecent()) {
                Intent intent = new Intent(this, BattleActivity.class);
                startActivityForResult(intent, 10000);
                // The flag keeps the onResume that follows onCreate from launching BattleActivity
                // a second time.
                skipNetGameReopen = true;
            }
        }
        // Posted after initViewControllers, so controllers set up there can receive the request to
        // show the create-battle view.
        MessageEvent be = new MessageEvent("showCreateBattle", MessageEventEnum.SHOW_VIEW, null);
        EventBus.getDefault().post(be);
    }

    public void openProfile(String playerId) {
        Intent intent = new Intent(this, UserProfileActivity.class);
        intent.putExtra("id", playerId);
        startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back still goes through super.onKeyDown at once; the leave request finishes later on
            // its own.
            application.getServiceHandler().getGamesService().leaveAll().enqueue(new Callback<Void>() {

                @Override
                public void onResponse(Call<Void> call, Response<Void> response) {
                    GameInfo forRemove = null;
                    // The loop keeps the last game whose user id matches the player's, and only
                    // that one game is removed, keyed by its player name.
                    for (GameInfo gi : application.getGames().values()) {
                        if (gi.getUserId().equals(application.getProfile().getUserId())) {
                            forRemove = gi;
                        }
                    }
                    if (forRemove != null) {
                        application.getGames().remove(forRemove.getPlayerName());
                    }
                }

                @Override
                public void onFailure(Call<Void> call, Throwable t) {

                }
            });
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Subscribers are told the activity is gone before it unregisters from the bus.
        ViewDestroyEvent vde = new ViewDestroyEvent(MessageEventEnum.ACTIVITY_DESTROYED, null);
        EventBus.getDefault().post(vde);
        EventBus.getDefault().unregister(this);
    }
}
