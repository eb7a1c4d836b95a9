/*
 * Hosts the single-player battle surface. The timer service starts with the activity, and each
 * resume reuses the Game stored under Constant.GAME or creates one with player and computer names.
 * Leaving through toMainMenu removes that Game, so the next resume starts a fresh one.
 */
package ru.evvalin.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.ImageButton;

import ru.calvalin.util.GameConstants;
import ru.evvalin.R;
import ru.evvalin.service.Game;
import ru.evvalin.service.TimerService;
import ru.evvalin.util.Constant;
import ru.evvalin.view.ZoomImageView;

public class SingleBattleActivity extends MenuActivity
{

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.singlebattlesurface);
    }
    @Override
    protected void onStart()
    {
        super.onStart();
        TimerService.startService();
    }
    @Override
    protected void onResume()
    {
        super.onResume();
        View view = findViewById(R.id.surface);
        if (view != null)
        {
            GameConstants.getInstance();
            Game game = (Game) GameConstants.getConstant(Constant.GAME);
            // A stored Game outlives recreation of this activity, so only the first resume after
            // removal builds a new one; if construction throws, the activity closes.
            if (game == null){
                try
                {
                    game = new Game(this);
                    game.initPlayers(getString(R.string.player), getString(R.string.computer));
                    GameConstants.getInstance();
                    GameConstants.putConstant(Constant.GAME, game);
                }
                catch (Exception e)
                {
                    finish();
                    return;
                }
            }
            // Sets the game's update flag and invalidates the surface so it redraws.
            game.setUpdateDesck(true);
            view.invalidate();
        }
    }
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
    }

    public void toMainMenu(View view)
    {
        if (GameConstants.getSettings().isVibrationEnable()) {
            Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(40);
        }
        // Removing the Game before finishing means the next session starts a new game instead of
        // continuing this one.
        GameConstants.remove(Constant.GAME);
        finish();
    }

    /**
     * Hides the zoomed image and its cancel button; the null checks allow either to be missing
     * from the layout.
     */
    public void closeZoom(View view)
    {
        ZoomImageView image = ((ZoomImageView)findViewById(R.id.zoomView));
        ImageButton imageButton = (ImageButton)findViewById(R.id.zoomCancel);
        if (image != null)
            image.setVisibility(View.INVISIBLE);
        if (imageButton != null)
            imageButton.setVisibility(View.INVISIBLE);
    }
}
