/*
 * Runs the battle screen of a networked game. Server replies reach postMessage as HTTP_RESPONSE,
 * are stored in the response field on the UI handler, and are dispatched by run() according to the
 * request action. Replies to /game/move carry the full state after the device owner's own move. A
 * new opponent move from /game/getMove goes through processNewMove, which records the move with
 * its raw JSON and animates the opponent card; applyDiscardEnemyCard later reads that stored JSON
 * to update players, history, effects and the game end. All of these read and change the one Game
 * held by the application, and the synchronized methods share this activity's lock; setResponse
 * must come before run, which clears the field when it is done.
 */
package ru.evvalin.archmage.android.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.evvalin.archmage.android.app.ArchmageApplication;
import ru.evvalin.archmage.android.app.Request;
import ru.evvalin.archmage.android.app.Response;
import ru.evvalin.archmage.android.app.SocketThread;
import ru.evvalin.archmage.android.listener.ActionMessage;
import ru.evvalin.archmage.android.util.CardPaintHelper;
import ru.evvalin.archmage.android.view.GameProgressBar;
import ru.evvalin.archmage.android.view.surface.GameSurface;
import ru.evvalin.archmage.model.Card;
import ru.evvalin.archmage.model.Game;
import ru.evvalin.archmage.model.GameEnd;
import ru.evvalin.archmage.model.GameMove;
import ru.evvalin.archmage.model.Player;
import ru.evvalin.archmage.model.PlayerCard;
import ru.evvalin.archmage.model.PlayerCardAction;
import ru.evvalin.archmage.model.TextMessage;
import ru.evvalin.archmage.model.WinCondition;
import ru.evvalin.archmage.model.helper.ApplyCardResult;
import ru.evvalin.lite.R;

/**
 * Экран битвы для сетевой игры
 *
 */
public class NetworkBattleScreen extends BattleScreen implements Runnable {

    /**
     * Read once, when the class is initialized, from the application's graphics data;
     * processNewMove adds it to the canvas width so the opponent card starts past the right edge.
     */
    private static final int cardWidth = ArchmageApplication.getArchmageApplication().getGraphicsData().getCardsWidth();

    /**
     * Used negated in processNewMove, so the opponent card starts one full card height above the
     * top of the canvas.
     */
    private static final int cardHeight = ArchmageApplication.getArchmageApplication().getGraphicsData().getCardsHeight();

    /**
     * Passed unchanged to CardPaintHelper to compute where an animated card comes to rest.
     */
    private static final int resolution = ArchmageApplication.getArchmageApplication().getGraphicsData().getResolution();

    /**
     * Ответ.
     */
    private Response response;

    /**
     * Registered for call-state events in onCreate and unregistered in onDestroy. Only the ringing
     * state does anything: it sends /game/phoneCall. Off-hook and idle are ignored, and unknown
     * states are only logged.
     */
    private PhoneStateListener mPhoneListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            // Any exception from building or sending the request is logged and swallowed, so the
            // telephony callback never throws.
            try {
                switch (state) {
                    case (TelephonyManager.CALL_STATE_RINGING):
                        /**
                         * Останавливаем бой когда телефонный звонок
                         */
                        sendRequest(new Request("/game/phoneCall"));
                        break;
                    case (TelephonyManager.CALL_STATE_OFFHOOK):
                        break;
                    case (TelephonyManager.CALL_STATE_IDLE):
                        break;
                    default:
                        Log.i("Default", "Unknown phone state=" + state);
                }
            } catch (Exception e) {
                Log.i("Exception", "PhoneStateListener() e = " + e);
            }
        }
    };

    /**
     * finish() only schedules closing, so the method goes on even when there is no game or it has
     * ended. In that case reading the game's waitId throws, and the catch calls finish() again.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /**
         * Если игры нет, то закрываем бой
         */
        if (application.getNetworkGame() == null || application.getNetworkGame().getGameEnd() != null) {
            finish();
        }

        try {
            GameProgressBar progressBar = (GameProgressBar) findViewById(R.id.progress);
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);

                // A non-null start time means the bar is already running, so a screen that is
                // re-created does not restart it. The colour is green when the game's waitId
                // equals the device owner's id and red otherwise.
                if (progressBar != null && progressBar.getStartTime() == null) {
                    progressBar.start(application.getNetworkGame().getWaitId() == application.getNetworkGame().getDeviceOwnerId() ? Color.GREEN : Color.RED);
                }
            }
        } catch (Exception e) {
            finish();
        }

        // Failures to set the keep-screen-on flag or to register the broadcast receiver are
        // ignored. onPostResume registers the same receiver again.
        try {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            registerReceiver(networkBroadcastReceiver,
                    new IntentFilter("ru.evvalin.archmage.android.app.NetworkBroadcastReceiver"));
        } catch (Exception e) {
            
        }

        // Subscribes mPhoneListener to call-state changes. Any failure, such as the service being
        // unavailable, is ignored and the battle simply runs without call handling.
        try {
            TelephonyManager tm2 = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            tm2.listen(mPhoneListener, PhoneStateListener.LISTEN_CALL_STATE);
        } catch (Exception e2) {
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the call-state subscription before the activity is destroyed, so an incoming call
        // can no longer send /game/phoneCall for a screen that is gone.
        try {
            TelephonyManager tm2 = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            tm2.listen(mPhoneListener, PhoneStateListener.LISTEN_NONE);
        } catch (Exception e2) {
        }
        super.onDestroy();
    }

    /**
     * Handles only two ActionMessage values: GAME_TIMER is passed to the base screen and SHOW_WIN
     * opens the win screen with the current network game. Other values and objects of other types
     * are ignored.
     */
    @Override
    public void postMessage(Object object) {
        Game game = application.getNetworkGame();

        if (object instanceof ActionMessage) {
            switch ((ActionMessage) object) {
                case GAME_TIMER:
                    /**
                     * Циклическое сообщение
                     */
                    super.postMessage(object);
                    break;
                case SHOW_WIN:

                    showWinActivity(this, game);
                    break;
            }
        }

    }

    /**
     * Synchronized on the activity, like run and the other game-state methods here, so a message
     * cannot change the game while one of them is running. Messages not handled below go to the
     * base screen.
     */
    @Override
    public synchronized void postMessage(ActionMessage actionMessage, Object object) {
        if (ArchmageApplication.isDebug()) {
            Log.d(ArchmageApplication.APPLICATION_TAG, "postMessage: " + actionMessage);
        }

        Game game = application.getNetworkGame();
        
        switch (actionMessage) {
            case HTTP_RESPONSE: {
                // Each response is carried by its own posted task, so responses that arrive
                // before the handler runs are all processed in order.
                final Response response = (Response) object;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        setResponse(response);
                        NetworkBattleScreen.this.run();
                    }
                });
                break;
            }
            // Fires when the animation of one of the device owner's cards ends. The card's uniqId,
            // the game id and the chosen action are sent as one /game/move request.
            case ANIMATION_END:
                try {

                    PlayerCard playerCard = (PlayerCard) object;
                    // Cards flagged autoAction were moved by this code from server data
                    // (mergeCards, processNewMove), not picked by the user, so no move is sent for
                    // them.
                    if (!playerCard.isAutoAction()) {
                        Request request = new Request("/game/move");
                        request.setRetryCount(2);
                        request.getParameters().put("cid", "" + playerCard.getUniqId());
                        request.getParameters().put("gid", "" + game.getId());
                        // a is "1" only for APPLY; DISCARD and a null action both send "0".
                        request.getParameters().put("a", playerCard.getAction() == PlayerCardAction.APPLY ? "1" : "0");

                        sendRequest(request); //отправляем на сервер отправку команды

                    }


                } catch (Exception e) {
                    Log.e(ArchmageApplication.APPLICATION_TAG, e.getMessage(), e);
                }


                break;
            // Completes an opponent move once its card animation ends: the opponent's animated
            // card is taken out of their hand, and effects are replayed from the result that
            // applyDiscardEnemyCard stored on the game.
            case ENEMY_ANIMATION_END:
                try {

                    PlayerCard playerCard = (PlayerCard) object;
                    game.addMove(game.getLastMove());
                    game.getOppositePlayer(game.getDeviceOwnerId()).getCards().remove(playerCard);
                    // The result is null when the stored move JSON had no applyCardResult, and
                    // then no sound or sparks are made.
                    if (game.getApplyCardResult() != null) {
                        createSoundEffects(game.getApplyCardResult());
                        createSparksEffects(game.getApplyCardResult());
                    }

                    updateProgressbar();

                } catch (Exception e) {
                    Log.e(ArchmageApplication.APPLICATION_TAG, e.getMessage(), e);
                }


                break;
            default:
                super.postMessage(actionMessage, object);
        }


    }
    /**
     * Called after each state change (the /game/move reply, the end of an opponent animation,
     * applyDiscardEnemyCard). It restarts the turn bar with the current colour, redraws the
     * background, clears the current card animation and restarts the surface's animation thread.
     * Missing views or a null game are skipped.
     */
    private synchronized void updateProgressbar() {
        GameProgressBar progressBar = (GameProgressBar) findViewById(R.id.progress);
        Game game = getGame();
        if (progressBar != null && game != null) {
            progressBar.start(game.getWaitId() == game.getDeviceOwnerId() ? Color.GREEN : Color.RED);
        }

        GameSurface surface = (GameSurface) findViewById(R.id.surface);
        if (surface != null) {
            surface.drawBack();
            surface.createCardAnimation(null);
            surface.startAnimationThread(0);
        }
    }
    
    /**
     * Always returns null; its work is done through side effects. Inputs shorter than 2
     * characters, which covers an empty reply, are skipped before parsing. Parse errors and
     * missing required fields are caught and logged along with the raw reply.
     */
    private synchronized PlayerCard  processNewMove(String response) throws JSONException {
        try {
            if (response.length() < 2) { return null; }
            
            JSONObject moveJSON = new JSONObject(response);

            Game game = getGame();
            // A new opponent move is handled only when the move is not already in the game and no
            // card animation is running. Otherwise the reply is checked for a game end. If a new
            // move and a game end come together, the end is left in the stored JSON for
            // applyDiscardEnemyCard.
            if (!moveJSON.isNull("lastMove")) {
                GameMove move = parseGameMove(moveJSON.getJSONObject("lastMove"));

                if (!game.hasMove(move) && !game.hasCardAnimation()) {
                    
                    // A temporary value until applyDiscardEnemyCard sets waitId from the stored
                    // JSON. Each path in this class that changes waitId without server data writes
                    // its own negative constant.
                    game.setWaitId(-1001);

                    // The whole reply is attached to the move because applyDiscardEnemyCard later
                    // reads waitId, players, history, applyCardResult and gameEnd from it.
                    // animationEnd drops it again.
                    game.getMove().add(move);
                    move.setMoveJSON(moveJSON);


                    // The opponent's hand is reduced to this one card. autoAction keeps
                    // ANIMATION_END from sending a /game/move for it.
                    PlayerCard enemyCard = new PlayerCard(move.getCardId(), move.getCardUniqId());
                    enemyCard.setAutoAction(true);

                    Player enemy = game.getOppositePlayer(game.getDeviceOwnerId());
                    enemy.getCards().clear();
                    enemy.getCards().add(enemyCard);


                    if (move.isApplied()) {
                        enemyCard.setAction(PlayerCardAction.APPLY);
                    } else {
                        enemyCard.setAction(PlayerCardAction.DISCARD);
                    }

                    playSound(R.raw.deal);

                    GameSurface surface = (GameSurface) findViewById(R.id.surface);
                    if (surface != null) {

                        // The resting corner depends on whether the move's player is the device
                        // owner, so the same code places the card for either side.
                        boolean firstPlayer = move.getPlayerId() == game.getDeviceOwnerId();
                        int finalX = CardPaintHelper.getFinalX(application.getGraphicsData().getBackgroundCanvas().getWidth(), firstPlayer, resolution);
                        int finalY = CardPaintHelper.getFinalY(application.getGraphicsData().getBackgroundCanvas().getHeight(), firstPlayer, resolution);

                        // The card starts just off the canvas at the top right. For example, a
                        // canvas 800 wide with cards 100 by 150 gives a start of (900, -150).
                        enemyCard.setCurrentPosition(application.getGraphicsData().getBackgroundCanvas().getWidth() + cardWidth, -cardHeight);

                        enemyCard.setFinalPosition(finalX, finalY);
                        surface.startAnimationThread(2);
                    }


                    hideWaitDialog();

                } else if (!moveJSON.isNull("gameEnd")) {
                    /**
                     * Игра закончена
                     */

                    game.setWaitId(-1002);

                    // coins and statistic are optional. When message is present it overwrites
                    // statistic; for example statistic "A" with message "B" leaves "B".
                    // winPlayerId and winCondition are required: a missing key throws
                    // JSONException, and an unknown condition name makes valueOf throw. Either way
                    // the outer catch logs it and the game end is never set.
                    JSONObject gameEndJSON = (JSONObject) moveJSON.getJSONObject("gameEnd");
                    GameEnd gameEnd = new GameEnd();

                    if (!gameEndJSON.isNull("coins")) {
                        gameEnd.setCoins(gameEndJSON.getInt("coins"));
                    }

                    if (!gameEndJSON.isNull("statistic")) {
                        gameEnd.setStatistic(gameEndJSON.getString("statistic"));
                    }

                    if (!gameEndJSON.isNull("message")) {
                        gameEnd.setStatistic(gameEndJSON.getString("message"));
                    }


                    gameEnd.setWinPlayerId(gameEndJSON.getInt("winPlayerId"));
                    gameEnd.setWinCondition(WinCondition.valueOf(gameEndJSON.getString("winCondition")));

                    game.setGameEnd(gameEnd);

                    showWinActivity(NetworkBattleScreen.this, game);
                }


            } else if (!moveJSON.isNull("gameEnd")) {
                /**
                 * Игра закончена
                 */

                game.setWaitId(-1003);

                // The same game-end parsing as above, used when the reply has no lastMove at all.
                JSONObject gameEndJSON = (JSONObject) moveJSON.getJSONObject("gameEnd");
                GameEnd gameEnd = new GameEnd();

                if (!gameEndJSON.isNull("coins")) {
                    gameEnd.setCoins(gameEndJSON.getInt("coins"));
                }

                if (!gameEndJSON.isNull("statistic")) {
                    gameEnd.setStatistic(gameEndJSON.getString("statistic"));
                }

                if (!gameEndJSON.isNull("message")) {
                    gameEnd.setStatistic(gameEndJSON.getString("message"));
                }


                gameEnd.setWinPlayerId(gameEndJSON.getInt("winPlayerId"));
                gameEnd.setWinCondition(WinCondition.valueOf(gameEndJSON.getString("winCondition")));

                game.setGameEnd(gameEnd);

                showWinActivity(NetworkBattleScreen.this, game);
            }
        } catch (Exception e) {
            // The whole reply text is added to the log entry so that a failed parse can be traced
            // back to the payload.
            Log.e(ArchmageApplication.APPLICATION_TAG, e.getMessage()+" response: "+response, e);
        }

        return null;
    }

    /**
     * Builds a move from its JSON; each scalar field is required and a missing one throws
     * JSONException. history is optional, and when it is absent setHistory is not called. Each
     * history element is cast to String, so a non-string element throws ClassCastException, which
     * the caller's catch handles.
     */
    private GameMove parseGameMove(final JSONObject json) throws JSONException {
        GameMove move = new GameMove();
        move.setId(json.getInt("id"));
        move.setCardId(json.getInt("cardId"));
        move.setCardUniqId(json.getInt("cardUniqId"));
        move.setPlayerId(json.getInt("playerId"));
        move.setApplied(json.getBoolean("applied"));
        move.setCanBeUsed(json.getBoolean("canBeUsed"));

        if (!json.isNull("history")) {
            JSONArray historyJSON = (JSONArray) json.getJSONArray("history");

            int lenght = historyJSON.length();
            ArrayList<String> historyList = new ArrayList<String>();

            for (int i = 0; i < lenght; i++) {
                String historyRow = (String) historyJSON.get(i);
                historyList.add(historyRow);
            }
            move.setHistory(historyList);
        }

        return move;
    }

    /**
     * Parses the move and appends it unless the game's last move has the same id; in that case it
     * returns null and adds nothing. For example, with a last move of id 42, an incoming 42 is
     * dropped and an incoming 43 is appended. run ignores the return value.
     */
    private GameMove putGameMove(final Game game, final JSONObject lastMove) throws JSONException {

        GameMove move = new GameMove();
        move.setId(lastMove.getInt("id"));
        move.setCardId(lastMove.getInt("cardId"));
        move.setCardUniqId(lastMove.getInt("cardUniqId"));
        move.setPlayerId(lastMove.getInt("playerId"));
        move.setApplied(lastMove.getBoolean("applied"));
        move.setCanBeUsed(lastMove.getBoolean("canBeUsed"));

        // Only the last move is compared, so a repeat of an older move id would be appended again.
        if (!game.getMove().isEmpty() && game.getMove().get(game.getMove().size() - 1).getId() == move.getId()) {
            move = null;
        } else {
            game.getMove().add(move);
        }

        return move;
    }

    /**
     * Reconciles a player's hand with the server's list using PlayerCard's contains/equals. For
     * example, a hand [A, B] with new cards [B, C] becomes [B, C]: A is marked DISCARD and
     * autoAction and removed, C is added with autoAction, and B keeps its existing object and
     * state.
     */
    private void mergeCards(Player player, ArrayList<PlayerCard> newCards) {
        ArrayList<PlayerCard> forRemove = new ArrayList<PlayerCard>();

        for (int i = 0; i < player.getCards().size(); i++) {
            PlayerCard card = player.getCards().get(i);
            if (!newCards.contains(card)) {
                card.setAction(PlayerCardAction.DISCARD);
                card.setAutoAction(true);
                forRemove.add(card);
            }
        }
        // Removal is done after the loop because removing inside the indexed loop would shift the
        // list and skip the card after each one removed.
        player.getCards().removeAll(forRemove);

        for (int i = 0; i < newCards.size(); i++) {
            PlayerCard card = newCards.get(i);
            if (!player.getCards().contains(card)) {
                player.getCards().add(card);
                card.setAutoAction(true);
            }
        }
    }

    /**
     * Runs on every resume. It closes the screen if the game is missing or ended. Otherwise it
     * re-registers the receiver and starts the socket service on the channel named "game." plus
     * the game id.
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();

        if (application.getNetworkGame() == null || application.getNetworkGame().getGameEnd() != null) {
            finish();
        } else {
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            
            registerReceiver(networkBroadcastReceiver, new IntentFilter("ru.evvalin.archmage.android.app.NetworkBroadcastReceiver"));
            SocketThread.startService(this, "game." + application.getNetworkGame().getId());


            // When messages piled up during the session, they are cleared and the current move is
            // requested once, not replayed one by one. The last known move id goes along as lmid
            // when there is one.
            if (!application.getSessionMessages().isEmpty()) {
                application.clearSocketMessages();

                Game game = application.getNetworkGame();

                Request request = new Request("/game/getMove", true);
                if (game != null) {
                    GameMove move = game.getLastMove();

                    if (move != null) {
                        request.getParameters().put("lmid", move.getId());
                    }
                    sendRequest(request);
                }

            }
        }
    }

    /**
     * Нажатие на кнопку Back. Подтверждение выхода из игры. Удаление игры.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is intercepted only while a network game exists, and true is returned even if the
        // dialog could not be shown, so the key never reaches the base screen in that case.
        ArchmageApplication application = (ArchmageApplication) getApplicationContext();
        if (keyCode == KeyEvent.KEYCODE_BACK && application.getNetworkGame() != null) { // user
            // pressed
            // Back
            // key
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            int messageId = R.string.leavegame;
            int buttonText = R.string.yes;
            // After more than 3 moves the warning text and the button change: with 4 moves the
            // leavegamewithcoins text and the leave button are shown, with 3 or fewer the plain
            // leavegame and yes.
            if (!application.getNetworkGame().getMove().isEmpty() && application.getNetworkGame().getMove().size() > 3) {
                messageId = R.string.leavegamewithcoins;
                buttonText = R.string.leave;
            }
            builder.setMessage(messageId).setCancelable(false).setPositiveButton(buttonText,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // Sends /game/close with the game id and closes the screen at once,
                            // without waiting for the server's reply. The negative button is
                            // handled by this activity as the listener.
                            Request request = new Request("/game/close");
                            request.getParameters().put("gid", application.getNetworkGame().getId());
                            sendRequest(request);
                            finish();
                        }
                    }).setNegativeButton(R.string.no, NetworkBattleScreen.this);
            AlertDialog alert = builder.create();
            try {
                // A dialog is not shown on a finishing activity; if showing it throws, the screen
                // is closed instead.
                if (!isFinishing()) {
                    alert.show();
                }
            } catch (Exception e) {
                finish();
            }
            return true;
        }

        // Other key events go to the superclass.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the items from netgamemenu after the base screen's own items; returning true lets
        // the menu be shown.
        super.onCreateOptionsMenu(menu);

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.netgamemenu, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue = false;

        // Handle item selection
        switch (item.getItemId()) {
            // Opens the game chat; any other item is handled by the base screen.
            case R.id.chat:
                showGameChatActivity();
                returnValue = true;
                break;
            default:
                returnValue = super.onOptionsItemSelected(item);
        }

        return returnValue;
    }


    /**
     * Открываем чат игры
     */
    public void showGameChatActivity() {
        Intent intent = new Intent(this, GameChatActivity.class);
        startActivity(intent);
    }

    /**
     * Обрабатываем окончание других окон
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 10000 from any activity started from here closes this screen, whatever the
        // request code; other results go to the base screen.
        if (10000 == resultCode) {
            finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Добавляем сообщение в чат игры
     */
    protected void addMessage(TextMessage message) {
        // When there is no network game the message is dropped.
        Game game = application.getNetworkGame();
        if (game != null) {
            game.getMessages().add(message);
        }
    }

    /**
     * The chat endpoint for this screen; run handles replies to both this action and
     * /text/messages the same way.
     */
    @Override
    protected String action() {
        return "/text/gameMessages";
    }

    /**
     * Returns the id of the last stored chat message as text, or "0" when the list is null or
     * empty; for example, with a last id of 57 it returns "57". The network game itself is not
     * null-checked here.
     */
    @Override
    protected String getLastMessageId() {
        List<TextMessage> messages = application.getNetworkGame().getMessages();
        int myLastGameMessageId = 0;

        if (messages != null) {
            if (!messages.isEmpty()) {
                myLastGameMessageId = messages.get(messages.size() - 1).getId();
            }
        }

        return myLastGameMessageId + "";
    }

    @Override
    public void animationEnd(View desc) {
        // With no game the screen is closed and nothing else runs; isFinishing avoids a second
        // finish call.
        Game game = application.getNetworkGame();
        if (game == null) {
            if (!isFinishing()) {
                finish();
            }
            return;
        }

        // A null move list closes the screen, and the checks below guard against that same case,
        // since finish() does not return.
        if (game.getMove() == null) {
            finish();
        }

        // Once there are more than 2 moves, the last move's raw JSON is dropped after its
        // animation, because applyDiscardEnemyCard has already used it.
        if (game.getMove() != null && game.getMove().size() > 2) {
            game.getMove().get(game.getMove().size() - 1).setMoveJSON(null);
        }


        if (game.getGameEnd() != null) {
            // SHOW_WIN is posted to the handler with a 1500 ms delay. The win
            // screen therefore appears only after that pause.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    postMessage(ActionMessage.SHOW_WIN);
                }
            }, 1500);

        }

    }

    /**
     * Применяем свою карту
     */
    @Override
    public void applyDiscardPlayerCard() {
        // Sends the first card in the device owner's hand that has a chosen action and stops
        // there. Before sending it recomputes that card's canBeUsed from the device owner's state
        // and the card catalogue. Exceptions are logged, and in debug mode the elapsed time is
        // logged.
        long time = System.currentTimeMillis();
        if (ArchmageApplication.isDebug()) {
            Log.d(ArchmageApplication.APPLICATION_TAG, "applyPlayerCard < ");
        }

        try {

            Game game = application.getNetworkGame();

            List<PlayerCard> deviceCards = game.getDeviceOwner().getCards();

            for (int i = 0; i < deviceCards.size(); i++) {
                PlayerCard card = deviceCards.get(i);

                if (card.getAction() != null) {


                    Game gameCloned = (Game) game.clone();

                    gameCloned.findPlayerByCardUniqId(card.getUniqId());
                    Card playedCard = application.getCards().getCardById(card.getCardId());

                    card.setCanBeUsed(game.getDeviceOwner().cardCanBeUsed(playedCard));



                    Request request = new Request("/game/move");
                    request.setRetryCount(2);
                    request.getParameters().put("cid", "" + card.getUniqId());
                    request.getParameters().put("gid", "" + game.getId());
                    request.getParameters().put("a", card.getAction() == PlayerCardAction.APPLY ? "1" : "0");

                    sendRequest(request);

                    break; // Применяем только первую выбранную карту
                }
            }
        } catch (Exception e) {
            Log.e(ArchmageApplication.APPLICATION_TAG, e.getMessage(), e);
        } finally {
            if (ArchmageApplication.isDebug()) {
                Log.d(ArchmageApplication.APPLICATION_TAG, "applyPlayerCard > " + (System.currentTimeMillis() - time));
            }
        }
    }

    /* (non-Javadoc)
     * @see java.lang.Runnable#run()
     */
    @Override
    public synchronized void run() {
        // Handles the reply stored by setResponse. With no stored reply, the first access throws;
        // it is logged, and finally still clears the field. The chat, private-message and getMove
        // branches exclude one another, and /game/move is checked on its own afterwards.
        try {
            Game game = application.getNetworkGame();

            if ("/text/messages".equalsIgnoreCase(response.getAction())
                    || "/text/gameMessages".equalsIgnoreCase(response.getAction())) {
                /** Сообщения чата */
                JSONArray array = new JSONArray(response.getResponse());
                // id, color, login, text, time and pm are required for each chat row and icon is
                // optional. A bad row stops the loop: rows already added stay, but no toast is
                // shown.
                int i = 0;


                for (i = 0; i < array.length(); i++) {
                    JSONObject row = array.getJSONObject(i);
                    TextMessage message = new TextMessage();
                    message.setId(row.getInt("id"));
                    message.setColor(row.getString("color"));
                    message.setLogin(row.getString("login"));
                    message.setText(row.getString("text"));
                    message.setTime(row.getString("time"));
                    message.setPm(row.getBoolean("pm"));

                    if (!row.isNull("icon")) {
                        message.setIcon(row.getString("icon"));
                    }

                    addMessage(message);
                }

                if (array.length() > 0 && !game.getMessages().isEmpty()) {
                    TextMessage lastMessage = game.getMessages().get(game.getMessages().size() - 1);
                    // The toast shows the last message in the game's whole list, only when this
                    // response added some. Text of up to 10 characters gets a short toast, longer
                    // text a long one.
                    showToast(lastMessage.getText(), lastMessage.getIcon(), 2, lastMessage.getText().length() <= 10 ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG);
                }

            } else if ("/text/pm".equalsIgnoreCase(response.getAction())) {
                /** PRIVATE сообщения в чате */
                JSONArray array = new JSONArray(response.getResponse());
                // Rows with type 50 each get a long toast. All other rows, including rows with no
                // type (treated as -1), are joined as "login:text" lines separated by CRLF and
                // shown in one dialog. For example, logins a and b with texts t1 and t2 give
                // "a:t1\r\nb:t2".
                int i = 0;

                StringBuffer buffer = new StringBuffer();

                for (i = 0; i < array.length(); i++) {
                    JSONObject row = array.getJSONObject(i);
                    int type = -1;
                    if (!row.isNull("type")) {
                        type = row.getInt("type"); //50 - обычный показ сообщения
                    }

                    if (type == 50) {
                        showToast(row.getString("text"), null, 2, Toast.LENGTH_LONG);
                    } else {
                        if (buffer.length() > 0) {
                            buffer.append("\r\n");
                        }
                        buffer.append(row.getString("login"));
                        buffer.append(':');
                        buffer.append(row.getString("text"));
                    }


                }

                if (buffer.length() > 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);

                    builder = builder.setTitle(R.string.privateMessages);
                    builder = builder.setIcon(R.drawable.offlamp64);
                    builder = builder.setMessage(buffer.toString());
                    builder = builder.setCancelable(true);
                    builder.setPositiveButton(getText(R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });

                    AlertDialog dialog = builder.create();
                    dialog.show();
                }

            } else if ("/game/getMove".equalsIgnoreCase(response.getAction())) {
                processNewMove(response.getResponse());
            }

            // A /game/move reply holds the whole state after a move. waitId, and for each player
            // the name, icon, wall, tower, resources, their per-turn values and cards, are
            // required; tower and wall names are optional.
            if ("/game/move".equalsIgnoreCase(response.getAction())) {
                String data = response.getResponse();

                JSONObject dataJSON = new JSONObject(data);

                game.setWaitId(dataJSON.getInt("waitId"));

                JSONArray playersJSON = dataJSON.getJSONArray("players");
                int i = 0;

                for (i = 0; i < playersJSON.length(); i++) {
                    JSONObject playerObject = (JSONObject) playersJSON.get(i);
                    Player player = game.getPlayer(playerObject.getInt("id"));
                    player.setName(playerObject.getString("name"));
                    player.setIcon(playerObject.getString("icon"));
                    player.setWall(playerObject.getInt("wall"));
                    player.setTower(playerObject.getInt("tower"));

                    if (!playerObject.isNull("towerName")) {
                        player.setTowerName(playerObject.getString("towerName"));
                    }

                    if (!playerObject.isNull("wallName")) {
                        player.setWallName(playerObject.getString("wallName"));
                    }

                    player.setBrick(playerObject.getInt("brick"));
                    player.setMagic(playerObject.getInt("magic"));
                    player.setZoo(playerObject.getInt("zoo"));

                    player.setBrickPT(playerObject.getInt("brickPT"));
                    player.setMagicPT(playerObject.getInt("magicPT"));
                    player.setZooPT(playerObject.getInt("zooPT"));

                    // Cards are built from cardId and uniqId only, and mergeCards keeps the
                    // existing objects for cards the hand already holds.
                    JSONArray cardsJSON = playerObject.getJSONArray("cards");
                    ArrayList<PlayerCard> newCards = new ArrayList<PlayerCard>();

                    for (int j = 0; j < cardsJSON.length(); j++) {
                        JSONObject cardJSON = (JSONObject) cardsJSON.get(j);
                        PlayerCard playerCard = new PlayerCard(cardJSON.getInt("cardId"), cardJSON.getInt("uniqId"));

                        newCards.add(playerCard);
                    }
                    mergeCards(player, newCards);
                }


                // The last move is appended only if its id differs from the game's current last
                // move.
                if (!dataJSON.isNull("lastMove")) {
                    putGameMove(game, dataJSON.getJSONObject("lastMove"));
                }

                ApplyCardResult result = null;

                // effects, effectsCount (narrowed to float) and weight are required once
                // applyCardResult is present. Unlike in applyDiscardEnemyCard, effect names are
                // not swapped and the result is not stored on the game.
                if (!dataJSON.isNull("applyCardResult")) {
                    JSONObject applyCardResultJSON = dataJSON.getJSONObject("applyCardResult");
                    JSONArray effectsJSON = applyCardResultJSON.getJSONArray("effects");

                    ArrayList<String> effects = new ArrayList<String>();

                    for (i = 0; i < effectsJSON.length(); i++) {
                        String effect = (String) effectsJSON.get(i);
                        effects.add(effect);
                    }

                    result = new ApplyCardResult(effects,
                            new Double(applyCardResultJSON.getDouble("effectsCount")).floatValue(),
                            applyCardResultJSON.getInt("weight"));
                }


                if (result != null) {
                    createSoundEffects(result);
                    createSparksEffects(result);
                }

                // With a game end, SHOW_WIN is posted right away, not delayed as in animationEnd,
                // and the turn bar is not restarted. Without one, the bar and surface are
                // refreshed.
                if (!dataJSON.isNull("gameEnd")) {
                    JSONObject gameEndJSON = (JSONObject) dataJSON.getJSONObject("gameEnd");
                    GameEnd gameEnd = new GameEnd();

                    if (!gameEndJSON.isNull("coins")) {
                        gameEnd.setCoins(gameEndJSON.getInt("coins"));
                    }

                    if (!gameEndJSON.isNull("statistic")) {
                        gameEnd.setStatistic(gameEndJSON.getString("statistic"));
                    }

                    if (!gameEndJSON.isNull("message")) {
                        gameEnd.setStatistic(gameEndJSON.getString("message"));
                    }


                    gameEnd.setWinPlayerId(gameEndJSON.getInt("winPlayerId"));
                    gameEnd.setWinCondition(WinCondition.valueOf(gameEndJSON.getString("winCondition")));

                    game.setGameEnd(gameEnd);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            postMessage(ActionMessage.SHOW_WIN);
                        }
                    });
                } else {
                    /**
                     * Обновляем progressBar со временем
                     */
                    updateProgressbar();
                }
            }
        } catch (Exception e) {
            Log.e(ArchmageApplication.APPLICATION_TAG, e.getMessage(), e);
        } finally {
            // Clearing the field means a later run() with no new setResponse cannot process the
            // same reply twice.
            setResponse(null);
        }
    }

    /**
     * @param response the response to set
     */
    public void setResponse(Response response) {
        // Must be called just before run(), which reads this field and then resets it to null.
        this.response = response;
    }

    @Override
    protected Game getGame() {
        // May return null; updateProgressbar checks for that.
        return application.getNetworkGame();
    }

    /**
     * Применяем ход соперника
     */
    @Override
    public synchronized void applyDiscardEnemyCard() {
        // Requires at least one move, and the last one must carry the JSON stored by
        // processNewMove. A missing JSON or field throws inside the try, is logged, and the rest
        // of the update is skipped, but the turn bar and surface are still refreshed at the end.
        if (ArchmageApplication.isDebug()) {
            Log.d(ArchmageApplication.APPLICATION_TAG, "applyDiscardEnemyCard < ");
        }

        hideWaitDialog();
        Game game = getGame();
        GameMove move = game.getMove().get(game.getMove().size() - 1);
        JSONObject moveJSON = (JSONObject) move.getMoveJSON();  
        
        try {
            game.setWaitId(moveJSON.getInt("waitId"));

            if (!moveJSON.isNull("discard")) {
                game.setDiscard(moveJSON.getBoolean("discard"));
            }

            JSONArray playersJSON = moveJSON.getJSONArray("players");

            // Each history entry is split on ':'. The part before the colon is the card id, and
            // the move counts as applied when the second part ends in "1": "17:1" gives card 17
            // applied, and "17:0" gives it discarded. These moves get id -100 and are appended
            // after the current move.
            if (!moveJSON.isNull("history")) {
                JSONArray historyJSON = (JSONArray) moveJSON.getJSONArray("history");

                if (historyJSON.length() > 0) {
                    for (int j = 0; j < historyJSON.length(); j++) {
                        GameMove moveFromHistory = new GameMove();
                        
                        String moveFromHistoryString = (String) historyJSON.get(j);

                        String[] parts = moveFromHistoryString.split(":");

                        moveFromHistory.setCardId(Integer.parseInt(parts[0]));
                        moveFromHistory.setApplied(parts[1].endsWith("1"));
                        moveFromHistory.setId(-100);

                        game.getMove().add(moveFromHistory);
                    }
                }
            }

            // The opponent's hand is emptied first, so mergeCards adds every server card for them
            // as new with autoAction and marks none as discarded.
            game.getOppositePlayer(game.getDeviceOwnerId()).getCards().clear();

            for (int i = 0; i < playersJSON.length(); i++) {
                JSONObject playerObject = (JSONObject) playersJSON.get(i);
                Player player = game.getPlayer(playerObject.getInt("id"));
                player.setWall(playerObject.getInt("wall"));
                player.setTower(playerObject.getInt("tower"));

                if (!playerObject.isNull("towerName")) {
                    player.setTowerName(playerObject.getString("towerName"));
                }

                if (!playerObject.isNull("wallName")) {
                    player.setWallName(playerObject.getString("wallName"));
                }

                player.setBrick(playerObject.getInt("brick"));
                player.setMagic(playerObject.getInt("magic"));
                player.setZoo(playerObject.getInt("zoo"));

                player.setBrickPT(playerObject.getInt("brickPT"));
                player.setMagicPT(playerObject.getInt("magicPT"));
                player.setZooPT(playerObject.getInt("zooPT"));

                JSONArray cardsJSON = playerObject.getJSONArray("cards");
                ArrayList<PlayerCard> newCards = new ArrayList<PlayerCard>();

                for (int j = 0; j < cardsJSON.length(); j++) {
                    JSONObject cardJSON = (JSONObject) cardsJSON.get(j);
                    PlayerCard playerCard = new PlayerCard(cardJSON.getInt("cardId"), cardJSON.getInt("uniqId"));

                    newCards.add(playerCard);
                }

                mergeCards(player, newCards);
            }




            if (!moveJSON.isNull("applyCardResult")) {
                JSONObject applyCardResultJSON = moveJSON.getJSONObject("applyCardResult");
                JSONArray effectsJSON = applyCardResultJSON.getJSONArray("effects");

                ArrayList<String> effects = new ArrayList<String>();

                // Effect names are relative to the player who moved. For an opponent move the
                // first "PLAYER_" prefix becomes "ENEMY_" (PLAYER_X becomes ENEMY_X); otherwise
                // the first "ENEMY_" becomes "PLAYER_". Names with neither are kept as they are.
                for (int i = 0; i < effectsJSON.length(); i++) {
                    String effect = (String) effectsJSON.get(i);
                    
                    if (move != null && move.getPlayerId() != game.getDeviceOwnerId()) {
                        if (effect.startsWith("PLAYER_")) {
                            effect = effect.replaceFirst("PLAYER_", "ENEMY_");
                        } else {
                            effect = effect.replaceFirst("ENEMY_", "PLAYER_");
                        }
                    }
                    
                    
                    effects.add(effect);
                }

                ApplyCardResult result = new ApplyCardResult(effects,
                                                             new Double(applyCardResultJSON.getDouble("effectsCount")).floatValue(),
                                                             applyCardResultJSON.getInt("weight"));
                // The result is stored so that ENEMY_ANIMATION_END can replay the same sound and
                // sparks. When it is absent, null is stored so an older result is not replayed.
                game.setApplyCardResult(result);
                createSoundEffects(game.getApplyCardResult());
                createSparksEffects(game.getApplyCardResult());
            } else {
                game.setApplyCardResult(null);
            }

            // The played card is added to the opponent's hand after the merge, with APPLY or
            // DISCARD taken from the move.
            PlayerCard playerCard = new PlayerCard(move.getCardId(), move.getCardUniqId());
            if (move.isApplied()) {
                playerCard.setAction(PlayerCardAction.APPLY);
            } else {
                playerCard.setAction(PlayerCardAction.DISCARD);
            }

            game.getOppositePlayer(game.getDeviceOwnerId()).getCards().add(playerCard);


            // The game end is only stored here; animationEnd is where a stored game end leads to
            // SHOW_WIN after its delay.
            if (!moveJSON.isNull("gameEnd")) {
                /**
                 * Игра закончена
                 */

                game.setWaitId(-1000);

                JSONObject gameEndJSON = (JSONObject) moveJSON.getJSONObject("gameEnd");
                GameEnd gameEnd = new GameEnd();

                if (!gameEndJSON.isNull("coins")) {
                    gameEnd.setCoins(gameEndJSON.getInt("coins"));
                }

                if (!gameEndJSON.isNull("statistic")) {
                    gameEnd.setStatistic(gameEndJSON.getString("statistic"));
                }

                if (!gameEndJSON.isNull("message")) {
                    gameEnd.setStatistic(gameEndJSON.getString("message"));
                }


                gameEnd.setWinPlayerId(gameEndJSON.getInt("winPlayerId"));
                gameEnd.setWinCondition(WinCondition.valueOf(gameEndJSON.getString("winCondition")));

                game.setGameEnd(gameEnd);
            }
                    
        } catch (Exception e) {
            Log.e(ArchmageApplication.APPLICATION_TAG, e.getMessage(), e);
        }
                
        /**
         * Обновляем progressBar со временем
         */
        updateProgressbar();
    }
}
