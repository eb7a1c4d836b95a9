/*
 * Shows the result of a finished standalone or network game: a win or lose banner with a sound,
 * earned coins, the reason for the win, statistics and an optional message dialog. The game is
 * taken from the application according to the "standalone" intent extra, which defaults to true.
 * The screen is filled once per instance in onPostResume, guarded by endShown. Closing, including
 * with the back key, clears both stored games and finishes.
 */
package ru.evvalin.archmage.android.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.evvalin.archmage.android.app.ArchmageApplication;
import ru.evvalin.archmage.android.view.paint.PaintHelper;
import ru.evvalin.archmage.model.Game;
import ru.evvalin.archmage.model.GameEnd;
import ru.evvalin.archmage.model.WinCondition;
import ru.evvalin.lite.R;

public class EndScreenActivity extends BaseActivity {
    /**
     * Set once the game end has been displayed, so later resumes keep the existing screen.
     */
    private boolean endShown;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.endscreen);
    }

    @Override
    public void close(View view) {
        // Both games are cleared whichever one was shown, so the application holds neither after
        // the result screen.
        application.setStandaloneGame(null);
        application.setNetworkGame(null);
        finish();
    }

    @Override
    protected void onPostResume() {
        try {
            super.onPostResume();
            // A later resume, such as after the message dialog or a return to this screen, keeps
            // the views already built and adds no further coins.
            if (endShown) {
                return;
            }
            endShown = true;
            Game game;
            if (getIntent().getBooleanExtra("standalone", true)) {
                game = application.getStandaloneGame();
            } else {
                game = application.getNetworkGame();
            }

            Button imageButton = (Button) findViewById(R.id.winLogo);
            if (game != null && game.getGameEnd() != null) {
                // The winner banner appears only when the result is not PARITY and the winner id
                // equals the device owner; a draw or the other player's win shows the loser
                // banner.
                if (game.getGameEnd().getWinCondition() != WinCondition.PARITY && game.getGameEnd().getWinPlayerId() == game.getDeviceOwnerId()) {
                    imageButton.setBackgroundDrawable(new BitmapDrawable(
                            PaintHelper.getBitmap("images/data-dlgwinner.png", getAssets(), false)));
                    imageButton.setText(R.string.win);
                    playMediaSound(R.raw.defeat);
                } else {
                    imageButton.setBackgroundDrawable(new BitmapDrawable(
                            PaintHelper.getBitmap("images/data-dlglooser.png", getAssets(), false)));
                    imageButton.setText(R.string.lose);
                    playMediaSound(R.raw.evillaugh);
                }

                // Adds one 30x30 coin image per coin, only when the device owner won; zero coins
                // adds none.
                if (game.getGameEnd().getCoins() > 0 && game.getGameEnd().getWinPlayerId() == game.getDeviceOwnerId()) {
                    LinearLayout coins = (LinearLayout) findViewById(R.id.coins);
                    for (int i = 0; i < game.getGameEnd().getCoins(); i++) {
                        ImageView imageCoins = new ImageView(this);
                        imageCoins.setLayoutParams(new LinearLayout.LayoutParams(30, 30));
                        Bitmap bmp = PaintHelper.getBitmap("coins/copercoins.png", getAssets(), true);
                        imageCoins.setImageBitmap(bmp);
                        coins.addView(imageCoins);
                    }
                    coins.invalidate();
                }
                TextView statistics = (TextView) findViewById(R.id.statistics);
                TextView winBy = (TextView) findViewById(R.id.winBy);
                // TOWER, DESTROY, RESOURCE, TIME and CLOSE each get a label; any other condition,
                // PARITY included, hides the line.
                if (WinCondition.TOWER == game.getGameEnd().getWinCondition()) {
                    winBy.setText(R.string.towerbuild);
                } else if (WinCondition.DESTROY == game.getGameEnd().getWinCondition()) {
                    winBy.setText(R.string.towerdestruction);
                } else if (WinCondition.RESOURCE == game.getGameEnd().getWinCondition()) {
                    winBy.setText(R.string.resourceCollect);
                } else if (WinCondition.TIME == game.getGameEnd().getWinCondition()) {
                    winBy.setText(R.string.wintimeout);
                } else if (WinCondition.CLOSE == game.getGameEnd().getWinCondition()) {
                    winBy.setText(R.string.winbyclose);
                } else {
                    winBy.setVisibility(View.GONE);
                }

                if (game.getGameEnd().getStatistic() != null) {
                    statistics.setText(game.getGameEnd().getStatistic());
                } else {
                    statistics.setVisibility(View.GONE);
                }

                // The dialog opens only for a non-empty message.
                if (game.getGameEnd().getMessage() != null && game.getGameEnd().getMessage().length() > 0) {
                    showEndDialog(game.getGameEnd());
                }
            } else {
                // Without a game or its end there is nothing to show, so the screen closes at
                // once; any exception below also closes it.
                Log.d(ArchmageApplication.APPLICATION_TAG, "game null or game end is null");
                finish();
            }
        } catch (Exception e) {
            Log.e(ArchmageApplication.APPLICATION_TAG, e.getMessage(), e);
            finish();
        }
    }

    private void showEndDialog(GameEnd gameEnd) {
        // The message holds CR-LF separated lines: an icon asset path (empty for the app icon), a
        // title, then body lines rejoined with CR-LF. Example: "a.png\r\nT\r\nX\r\nY" gives icon
        // a.png, title T and body "X\r\nY". With fewer than three lines, the array indexing throws
        // into the caller's catch, which finishes.
        final String[] data = gameEnd.getMessage().split("\r\n");

        String icon = data[0];
        String title = data[1];
        StringBuffer body = new StringBuffer(data[2]);
        for (int i = 3; i < data.length; i++) {
            body.append("\r\n").append(data[i]);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setNeutralButton(R.string.close, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.setTitle(title);
        alertDialog.setMessage(body.toString());
        if (icon.length() > 0) {
            alertDialog.setIcon(new BitmapDrawable(PaintHelper.getBitmap(icon, getAssets(), false)));
        } else {
            alertDialog.setIcon(R.drawable.icon);
        }
        alertDialog.show();
    }

    /**
     * Back runs close, which clears the games and finishes, and then reports the key as not
     * consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean hooked;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            close(null);
            hooked = false;
        } else {
            hooked = super.onKeyDown(keyCode, event);
        }
        return hooked;
    }
}
