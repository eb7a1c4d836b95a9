/*
 * Runs the client side of a networked card game on top of GameController. Own moves go to the
 * server through GamesService, and server replies and socket messages drive the board. Socket text
 * arrives two ways: through onMessage and through EventBus SocketEvent posts. Either path can
 * record pending move notices, show server notices as toasts, or fetch the enemy's move. After an
 * enemy move is shown, displayEnemyMoveResult refreshes state, restarts the turn timer, checks for
 * a win, re-enables card touches when it is the owner's turn, and starts a waiter task otherwise.
 * The inherited game, handler and controller are shared by every step, and socketMessages is
 * shared by all instances.
 */
package ru.evvalin.archmage.android.activity.game;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.evvalin.android.socket.SocketListener;
import ru.evvalin.archmage.android.activity.game.listener.EnemyMoveRequestListener;
import ru.evvalin.archmage.android.activity.game.listener.PlayerMoveRequestListener;
import ru.evvalin.archmage.android.activity.game.task.EnemyMoveWaiterAsychTask;
import ru.evvalin.archmage.android.app.ArchmageApplication;
import ru.evvalin.archmage.android.app.ArchmageClientApplication;
import ru.evvalin.archmage.android.listener.retrofit.LeaveListener;
import ru.evvalin.archmage.android.util.view.CircleImageCallback;
import ru.evvalin.archmage.android.view.toast.ToastManager;
import ru.evvalin.archmage.model.NetworkGame;
import ru.evvalin.archmage.model.PlayerCard;
import ru.evvalin.archmage.model.events.SocketEvent;
import ru.evvalin.archmage.model.events.SocketEventType;
import ru.evvalin.archmage.model.game.GameEnd;
import ru.evvalin.archmage.model.game.PlayerMove;
import ru.evvalin.archmage.model.game.PlayerMoveResponse;
import ru.evvalin.archmage.model.message.Message;
import ru.evvalin.archmage.service.GamesService;
import ru.evvalin.archmage.service.MessageService;
import ru.evvalin.components.deck.DeckController;
import ru.evvalin.components.progress.ProgressBarController;
import ru.evvalin.components.progress.ProgressBarNotifier;
import ru.evvalin.lite.R;

public class NetworkController extends GameController implements SocketListener, ProgressBarNotifier {

    /**
     * Static, so one list serves every instance; the constructor clears it. Entries are
     * "nm.<gameId>.<moveId>" strings, added at most once each and removed by removeDeliveredMoves
     * once a move is in game.getMoves().
     */
    public static List<String> socketMessages = new ArrayList<>();
    private GamesService gamesService;
    private MessageService messageService;

    private EnemyMoveWaiterAsychTask enemyMoveWaiterAsychTask;
    private ProgressBarController progressController;

    private boolean isAdMobViewRewardReady = false;

    /**
     * Registers with the default EventBus so onSocketMessage receives SocketEvent posts from the
     * moment the controller exists.
     */
    public NetworkController(Activity context, DeckController controller) {
        super(context, controller);
        socketMessages.clear();
        ArchmageClientApplication application = (ArchmageClientApplication) context.getApplication();
        gamesService = application.getServiceHandler().getGamesService();
        messageService = application.getServiceHandler().getMessageService();
        progressController = new ProgressBarController(context);

        setUpAdMobVideoReward();

        EventBus.getDefault().register(this);
    }

    private void setUpAdMobVideoReward() {
        // Everything below happens only when Wi-Fi is enabled and the device is associated with an
        // access point, that is when the network id is not -1.
        WifiManager wifiService = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        ArchmageClientApplication application = (ArchmageClientApplication) context.getApplication();
        if (wifiService.isWifiEnabled()) {
            Log.d(ArchmageClientApplication.APPLICATION_TAG, "player on wifi");

            WifiInfo wiFiInfo = wifiService.getConnectionInfo();
            if (wiFiInfo != null && wiFiInfo.getNetworkId() != -1) {
                Log.d(ArchmageClientApplication.APPLICATION_TAG, "player connected to wifi access point");
                AdRequest adRequest = new AdRequest.Builder().build();
                // A package name containing "lite" selects the "adMobKey.lite" property instead of
                // "adMobKey".
                boolean lite = context.getApplicationContext().getPackageName().contains("lite");
                String adMobKey = application.getProperty(lite ? "adMobKey.lite" : "adMobKey", null);

            }
        }
    }

    public void attachTouchListenersToCards(NetworkGame game, PlayerMoveResponse response) {

        // Touches are allowed only when the owner is the player being waited on, a response
        // exists, and the game has not ended.
        boolean attach = game.getWaitPlayerId() == game.getOwner().getId() && response != null && response.getGameEnd() == null;
        Log.d(ArchmageApplication.APPLICATION_TAG, getClass().getSimpleName() + " > " + Thread.currentThread().getStackTrace()[2].getMethodName() + " attach:" + attach);
        if (attach) {
            // Attaching is deferred by 300 ms on the shared handler rather than done immediately.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    controller.attachTouchListeners();
                }
            }, 300);
        }
    }

    public void checkAndShowWin(final PlayerMoveResponse moveResponse) {
        Log.d(ArchmageApplication.APPLICATION_TAG, getClass().getSimpleName() + " > " + Thread.currentThread().getStackTrace()[2].getMethodName());
        // The win dialog is posted 500 ms later, so it appears after touch attachment (300 ms)
        // when both are scheduled together.
        if (moveResponse != null && moveResponse.getGameEnd() != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showWinDialogue(moveResponse.getGameEnd(), context);
                }
            }, 500);
        }
    }

    /**
     * Does nothing when no game or move list is loaded. Otherwise every move already in the game
     * drops its matching "nm." notice, so only undelivered notices stay in socketMessages.
     */
    public void removeDeliveredMoves() {
        if (game == null || game.getMoves() == null) {
            return;
        }
        if (!game.getMoves().isEmpty()) {
            for (PlayerMoveResponse m : game.getMoves()) {
                Log.d(ArchmageClientApplication.APPLICATION_TAG, "remove from socket messages: nm." + game.getGameId() + "." + m.getId());
                socketMessages.remove("nm." + game.getGameId() + "." + m.getId());
            }
        }
    }

    public void startProgressBar() {
        ArchmageClientApplication app = ArchmageClientApplication.getArchmageApplication();

        // The turn limit in seconds comes from the "timeout" property, defaulting to 30.
        int timeout = app.getIntProperty("timeout", 30);
        // Remaining seconds are the limit, plus 5 when the enemy is on turn, minus seconds since
        // the last move. Example: timeout 30, enemy's turn, last move 12 s ago gives 30 + 5 - 12 =
        // 23.
        int gameDelay = (timeout + (game.getOwner().getId() == game.getWaitPlayerId() ? 0 : 5) - (int) ((System.currentTimeMillis() - game.getLastMoveDate()) / 1000));

        // A non-positive delay skips starting the bar, but the update and icon below still run.
        if (gameDelay > 0) {
            progressController.start(gameDelay, this);
        }

        // Integer arithmetic throughout. For 10 s elapsed and a gameDelay of 23, the result is 10
        // * 23 / 100 = 2.
        int current = (int) ((System.currentTimeMillis() - game.getLastMoveDate()) / 1000 * gameDelay / 100);
        progressController.update(current);
        ImageView progressBarIcon = (ImageView) this.context.findViewById(R.id.progressbar_icon);
        progressBarIcon.setVisibility(View.VISIBLE);

        String iconUrl;
        // The icon shows the enemy when the enemy is on turn, and the owner otherwise.
        if (game.getWaitPlayerId() != game.getOwner().getId()) {
            iconUrl = game.getEnemy().getImg();
        } else {
            iconUrl = game.getOwner().getImg();
        }
        // The URL is kept in the view tag, so a repeated call with the same player skips reloading
        // the image. A null URL leaves the current image in place.
        if (iconUrl != null && (progressBarIcon.getTag() == null || !iconUrl.equals(progressBarIcon.getTag()))) {
            app.getPicasso().load(iconUrl).into(progressBarIcon, new CircleImageCallback(progressBarIcon, R.drawable.noface));
            progressBarIcon.setTag(iconUrl);
        }
    }

    @Override
    public void requestEnemyMove(final DeckController deckController, int delay) {
        Log.d(ArchmageApplication.APPLICATION_TAG, "> Requesting enemy move with id: ");
        final int moveId = game.getLastMoveId();
        // The request is built immediately with one less than the last move id, so later changes
        // to the game during the delay do not alter it.
        final Call<PlayerMoveResponse> responseCall = gamesService.move(game.getGameId(), moveId - 1);
        // With a positive delay the same call is enqueued later on the handler. Either way,
        // EnemyMoveRequestListener handles the reply.
        if (delay > 0) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    responseCall.enqueue(new EnemyMoveRequestListener(NetworkController.this, game, deckController));
                }
            }, delay);
        } else {
            responseCall.enqueue(new EnemyMoveRequestListener(NetworkController.this, game, deckController));
        }
        Log.d(ArchmageApplication.APPLICATION_TAG, "< Requesting enemy move with id: " + moveId);
    }

    @Override
    public void onMessage(final String message) {
        Log.d(ArchmageApplication.APPLICATION_TAG, getClass().getSimpleName() + " > " + Thread.currentThread().getStackTrace()[2].getMethodName());
        // A "leave.<gameId>" notice for this game sends a move with card id 0 and no action. Its
        // reply goes to a listener with no deck controller.
        if (message.startsWith("leave.")) {
            String[] moveData = message.split("\\.");
            // Notices for other games are ignored here and in every branch below.
            if (game.getGameId().equals(moveData[1])) {

                gamesService.move(new PlayerMove(game.getGameId(), 0, null)).enqueue(new PlayerMoveRequestListener(this, game, null));
            }
        }
        // This is a separate if, not part of the leave check, so the chain below is tested for
        // every message.
        if (message.startsWith("nm.")) {

            String[] moveData = message.split("\\.");
            if (game.getGameId().equals(moveData[1])) {
                Log.d(ArchmageApplication.APPLICATION_TAG, "enemy make a new move with id " + moveData[1]);
                // The contains check keeps duplicate notices out, so socketMessages never holds
                // the same move twice.
                if (!socketMessages.contains(message)) {
                    socketMessages.add(message);
                }
            }
        } else if (message.startsWith("nt.")) {

            String[] moveData = message.split("\\.");
            // The text after "nt." up to the next dot must be an integer, or parseInt throws.
            int infoId = Integer.parseInt(moveData[1]);
            // The notice body is fetched asynchronously. An empty body or a failed call shows
            // nothing.
            messageService.getMessage(infoId).enqueue(new Callback<Message>() {
                @Override
                public void onResponse(Call<Message> call, Response<Message> response) {
                    Message m = response.body();
                    if (m == null) {
                        return;
                    }
                    ToastManager toastManager;
                    // A title, when present, goes on its own line above the message text.
                    if (m.getTitle() != null) {
                        toastManager = new ToastManager(context);
                        toastManager.showToast(m.getTitle() + "\r\n" + m.getMessage(), m.getImage(), Toast.LENGTH_LONG);
                    } else {
                        toastManager = new ToastManager(context);
                        toastManager.showToast(m.getMessage(), m.getImage(), Toast.LENGTH_LONG);
                    }
                }

                @Override
                public void onFailure(Call call, Throwable t) {

                }
            });
        } else if (message.startsWith("gcl.")) {

            // Split on underscores, not dots. A message with fewer than three parts is ignored,
            // and the third part must equal this game's id.
            String[] moveData = message.split("_");
            if (moveData.length > 2) {
                if (game.getGameId().equals(moveData[2])) {
                    // Uses the shared deck controller and a fixed 400 ms delay before asking the
                    // server for the enemy's move.
                    requestEnemyMove(controller, 400);
                }
            }
        }
    }

    @Override
    public void progressEnd() {
        Log.d(ArchmageApplication.APPLICATION_TAG, getClass().getSimpleName() + " > " + Thread.currentThread().getStackTrace()[2].getMethodName() + " game: " + game);
        // Acts only if the timer runs out while the enemy is on turn: it leaves the game and stops
        // waiting for the enemy.
        if (game != null && game.getWaitPlayerId() != game.getOwner().getId()) {
            gamesService.leave(game.getGameId()).enqueue(new LeaveListener(context));
            if (enemyMoveWaiterAsychTask != null) {
                enemyMoveWaiterAsychTask.cancel(true);
            }
        }
    }

    @Override
    public void applyCard(PlayerCard card, BattleViewHolder holder) {
        // A card held by the owner is sent to the server as the owner's move. Any other card is
        // treated as the enemy's and rendered from the last stored move.
        if (game.getOwner().getCards().contains(card)) {
            Log.d(ArchmageApplication.APPLICATION_TAG, "Player apply card " + card);
            final PlayerMove move = new PlayerMove(game.getGameId(), card.getUniqId(), card.getAction());
            final Call<PlayerMoveResponse> gameCall = gamesService.move(move);
            gameCall.enqueue(new PlayerMoveRequestListener(this, game, controller));
        } else {
            displayEnemyMoveResult(card);
        }
    }

    private void displayEnemyMoveResult(PlayerCard card) {
        // Assumes at least one move is stored, since getLast is called without a check.
        PlayerMoveResponse move = game.getMoves().getLast();
        Log.d(ArchmageApplication.APPLICATION_TAG, "displayEnemyMoveResult Card: " + card + " move: " + move);

        // Matches the response sides to the local player. If the response's owner is the enemy,
        // the two sides are swapped so game.getOwner() stays the local player.
        if (move.getOwner().getId() == game.getOwner().getId()) {
            game.setOwner(move.getOwner());
            game.setEnemy(move.getEnemy());
        } else {
            Log.d(ArchmageApplication.APPLICATION_TAG, "Something went wrong with response owner: " + game.getOwner() + "\r\nresponse:" + move);
            game.setOwner(move.getEnemy());
            game.setEnemy(move.getOwner());
        }
        game.setWaitPlayerId(move.getWaitPlayerId());
        // Enemy cards are cleared before the views refresh.
        game.getEnemy().setCards(null);
        viewHolder.updateGameState();
        updatePlayerCards();

        // The order matters: the timer restarts from the new state first, then a win check, then
        // touch re-enabling and waiting. Touches and waiting each act only for their own turn
        // holder.
        startProgressBar();
        checkAndShowWin(move);
        attachTouchListenersToCards(game, move);
        waitForEnemyMove();
        Log.d(ArchmageApplication.APPLICATION_TAG, "Game: " + game);
    }

    public void waitForEnemyMove() {
        Log.d(ArchmageApplication.APPLICATION_TAG, "waitForEnemyMove");
        // Nothing is scheduled once the activity is finishing.
        if (context.isFinishing()) {
            Log.d(ArchmageApplication.APPLICATION_TAG, "Game closed");
            return;
        }
        if (game != null) {
            // The waiter runs only while the enemy is on turn. Any earlier task is cancelled
            // first, so at most one waiter exists.
            if (game.getWaitPlayerId() != game.getOwner().getId()) {
                if (enemyMoveWaiterAsychTask != null) {
                    enemyMoveWaiterAsychTask.cancel(true);
                }
                enemyMoveWaiterAsychTask = new EnemyMoveWaiterAsychTask(context, this);
                enemyMoveWaiterAsychTask.execute(0);
            }
        }
    }

    public NetworkGame getNetworkGame() {
        return game;
    }

    public DeckController getDeckController() {
        return controller;
    }

    public Handler getHandler() {
        return handler;
    }

    @Override
    public Dialog showWinDialogue(GameEnd gameEnd, Activity context) {
        // The base class builds the dialog; this override also stops the timer and the enemy
        // waiter, since the game is over.
        Dialog winDialogue = super.showWinDialogue(gameEnd, context);

        progressController.hide();

        if (enemyMoveWaiterAsychTask != null) {
            enemyMoveWaiterAsychTask.cancel(true);
        }
        if (game != null && winDialogue != null) {
            // The reward step is reached only when the dialog exists and the local owner is the
            // winner.
            if (gameEnd.getWinPlayerId() == game.getOwner().getId()) {

                prepareAdMobVideoReward(gameEnd, winDialogue);
            }
        }
        return winDialogue;
    }

    private void prepareAdMobVideoReward(GameEnd gameEnd, Dialog winDialogue) {
    }

    @Override
    public void deckInitializationComplete() {
        // Once the deck is ready, the turn timer starts and an optional vibration signals the game
        // view.
        super.deckInitializationComplete();
        startProgressBar();
        playVibra();
    }

    private void playVibra() {
        // Vibration is opt-in through the "vibra" property, which defaults to off.
        boolean vibraEnabled = ((ArchmageClientApplication) context.getApplication()).getBooleanProperty("vibra", false);
        if (vibraEnabled) {
            Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            // API 26 and later use a 300 ms one-shot VibrationEffect at default amplitude; older
            // versions use the millisecond overload.
            if (Build.VERSION.SDK_INT >= 26) {
                v.vibrate(VibrationEffect.createOneShot(300, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                v.vibrate(300);
            }
        }
    }

    public void setAdMobViewRewardReady(boolean adMobViewRewardReady) {
        isAdMobViewRewardReady = adMobViewRewardReady;
    }

    /**
     * BACKGROUND mode means EventBus calls this off the main thread when the post came from the
     * main thread. Network calls here are enqueued, never run inline.
     */
    @Subscribe(
            threadMode = ThreadMode.BACKGROUND
    )
    public void onSocketMessage(SocketEvent event) {
        // Outgoing SEND and SEND_ACK events are ignored. Every other event is trimmed first, so
        // each one needs a non-null message.
        if (event.getType() == SocketEventType.SEND_ACK || event.getType() == SocketEventType.SEND) {
        } else {
            String message = event.getMessage().trim();
            Log.d(ArchmageClientApplication.APPLICATION_TAG, "NetController: Process socket message:" + message);
            //CONNECT
            if (SocketEventType.CONNECT.equals(event.getType())) {
                // After a reconnect, the enemy move is requested from the last move id itself, not
                // one less as in requestEnemyMove. The reply goes through the same listener.
                Log.i(ArchmageApplication.APPLICATION_TAG, "Reconnecting to game");
                ArchmageClientApplication.getArchmageApplication().getServiceHandler().getGamesService()
                        .move(game.getGameId(), game.getLastMoveId())
                        .enqueue(new EnemyMoveRequestListener(this, game, getDeckController()));

            } else {

                //other messages
                if (message.startsWith("leave.")) {
                    String[] moveData = message.split("\\.");
                    if (game.getGameId().equals(moveData[1])) {

                        gamesService.move(new PlayerMove(game.getGameId(), 0, null)).enqueue(new PlayerMoveRequestListener(this, game, null));
                    }
                }
                if (message.startsWith("nm.")) {

                    String[] moveData = message.split("\\.");
                    if (game.getGameId().equals(moveData[1])) {
                        Log.d(ArchmageApplication.APPLICATION_TAG, "enemy make a new move with id " + moveData[1]);
                        if (!socketMessages.contains(message)) {
                            socketMessages.add(message);
                        }
                    }
                } else if (message.startsWith("nt.")) {

                    String[] moveData = message.split("\\.");
                    int infoId = Integer.parseInt(moveData[1]);
                    messageService.getMessage(infoId).enqueue(new Callback<Message>() {
                        @Override
                        public void onResponse(Call<Message> call, Response<Message> response) {
                            Message m = response.body();
                            if (m == null) {
                                return;
                            }
                            // Messages without the popup flag are fetched but not displayed.
                            if (m.isPopup()) {
                                if (m.getTitle() != null) {
                                    new ToastManager(context).showToast(m.getTitle() + "\r\n" + m.getMessage(), m.getImage(), Toast.LENGTH_LONG);
                                } else {
                                    new ToastManager(context).showToast(m.getMessage(), m.getImage(), Toast.LENGTH_LONG);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call call, Throwable t) {
                        }
                    });
                } else if (message.startsWith("gcl.")) {

                    // Same underscore format as in onMessage: at least three parts, with the game
                    // id third.
                    String[] moveData = message.split("_");
                    if (moveData.length > 2) {
                        if (game.getGameId().equals(moveData[2])) {
                            requestEnemyMove(controller, 400);
                        }
                    }
                }
            }
        }
    }
}
