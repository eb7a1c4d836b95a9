/*
 * Draws the animated main-menu background while game data is prepared on another thread. Each
 * onDraw stores the view size and a derived description height in GameConstants, then draws the
 * next of 20 frames with the title over it. Until loading is complete it shows a loading image and
 * starts run on a new thread; once complete, it calls hideView on the menu buttons and schedules
 * the next frame. run builds the resource text paints, loads and localizes the card list, marks
 * disabled cards, applies saved properties, and last sets the flag that onDraw checks.
 */
package ru.evvalin.view;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.Properties;

import ru.calvalin.logic.Card;
import ru.calvalin.util.GameConstants;
import ru.evvalin.R;
import ru.evvalin.activity.MainMenuActivity;
import ru.evvalin.util.CardUtil;
import ru.evvalin.util.Constant;
import ru.evvalin.util.Utility;

/**
 * Menu background. Each draw shows the next animation frame. Until loading completes, a draw
 * also starts a loader thread running run() unless one is already running.
 */
public class AnimationBackground extends View implements Runnable
{
    /**
     * Current frame number, cycling from 1 to 20.
     */
    private int pointer = 1;

    /**
     * Volatile because run clears it on the loader thread while onDraw reads and sets it on the UI
     * thread; it keeps a second loader from starting while one is in progress.
     */
    private volatile boolean loaderRunning = false;

    public AnimationBackground(Context context)
    {
        super(context);
        init();
    }

    public AnimationBackground(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public AnimationBackground(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init();
    }

    private void init()
    {
    }


    @Override
    public void onDraw(Canvas canvas)
    {
        // Stored on every frame so other code reads the current view size.
        GameConstants.putConstant(Constant.WIDTH, getWidth());
        GameConstants.putConstant(Constant.HEIGHT, getHeight());
        GameConstants.putConstant(Constant.RESOURCE_TOP, 0);

        // Example: height 400 gives 172, and height 800 gives 344, which is capped to 200; heights
        // of 240 or less use 110.
        if (getHeight() > 240)
        {
            int height = (int) ((float) getHeight() * 0.43);
            if (height > 200) height = 200;
            GameConstants.putConstant(Constant.DESC_HEIGHT, height);
        } else
        {
            GameConstants.putConstant(Constant.DESC_HEIGHT,
                    110);
        }
        // Adding 1000 maps frames 1 to 20 to files ww1001.jpg through ww1020.jpg; after frame 20
        // the counter wraps back to 1.
        Bitmap forDraw = loadBitmap("images/anim/ww" + (pointer + 1000) + ".jpg", getResources().getAssets());
        pointer++;
        if (pointer > 20) pointer = 1;

        // The frame is stretched to fill the whole view, and the title below is stretched the same
        // way.
        canvas.drawBitmap(forDraw,
                new Rect(0, 0, forDraw.getWidth(), forDraw.getHeight()),
                new Rect(0, 0, getWidth(), getHeight()), null);

        Bitmap archmageTitle = loadBitmap("images/archmage.gif", getResources().getAssets());
        canvas.drawBitmap(archmageTitle,
                new Rect(0, 0, archmageTitle.getWidth(), archmageTitle.getHeight()),
                new Rect(0, 0, getWidth(), getHeight()), null);


        // Both bitmaps are decoded again on every draw, so they are freed right after use.
        forDraw.recycle();
        archmageTitle.recycle();


        try
        {
            // No invalidate happens in this branch, so the next draw depends on the system. A
            // draw before completion starts a loader thread unless one is already running.
            if (!GameConstants.isLoadingCompleted())
            {
                Rect center = new Rect(0, 0, canvas.getWidth(), canvas.getHeight());
                Bitmap loading = loadBitmap("images/loading.png", getResources().getAssets());
                // Centered horizontally, with its top at three quarters of the height minus 10,
                // e.g. 350 on a 480-pixel canvas.
                canvas.drawBitmap(loading, center.centerX() - loading.getWidth() / 2, center.centerY() + center.centerY() / 2 - 10, null);

                loading.recycle();
                if (!loaderRunning)
                {
                    loaderRunning = true;
                    new Thread(this).start();
                }
            } else
            {
                // Requires the view to be hosted by a MainMenuActivity; a failed cast is caught by
                // the handler below.
                MainMenuActivity activity = (MainMenuActivity) getContext();
                activity.hideView(R.id.battleButton, true);
                activity.hideView(R.id.netButton, true);
                activity.hideView(R.id.tutorialButton, true);
                activity.hideView(R.id.exitButton, true);
                activity.hideView(R.id.exitButton, true);
                activity.hideView(R.id.exitButton, true);
                activity.hideView(R.id.soundToggleButton, true);
                activity.hideView(R.id.showSettingsMenu, true);
                // The next frame is drawn 100ms later, which paces the animation to about 10
                // frames per second without blocking the UI thread.
                postInvalidateDelayed(100);
            }
        } catch (Exception e)
        {

        }
    }

    /**
     * Returns null when the asset cannot be opened or the stream does not decode to an image.
     */
    public Bitmap loadBitmap(String name, AssetManager asset)
    {
        Bitmap bitmap = null;
        try
        {
            InputStream is = asset.open(name);
            bitmap = BitmapFactory.decodeStream(is);
            is.close();

        } catch (IOException e)
        {
        }
        return bitmap;
    }


    //подготовка данных
    @Override
    public void run()
    {
        try {
        GameConstants.putConstant(Constant.UPDATE_TIME, 200);

        // This paint and the next one are what HiResPaintHelper.drawResource reads for the
        // per-turn and stock numbers.
        Paint rp = new Paint();
        rp.setColor(Color.YELLOW);
        rp.setStyle(Paint.Style.FILL);
        rp.setFakeBoldText(true);
        rp.setTextSize(23);
        GameConstants.putConstant(Constant.RESOURCE_PER_TURN, rp);

        Paint r = new Paint();
        r.setColor(Color.BLACK);
        r.setStyle(Paint.Style.FILL);
        r.setFakeBoldText(true);
        r.setTextSize(12);
        GameConstants.putConstant(Constant.RESOURCE_COUNT, r);

        // Cards are loaded in English first; for any other language their text is then replaced.
        LinkedList<Card> cards = new LinkedList<Card>();
        CardUtil.loadBaseCards(cards, getResources());
        CardUtil.loadAdditionalCards(cards, getResources());
        if (!GameConstants.getSettings().getCardLanguage().equals("en"))
        {
            CardUtil.replaceBaseCards(GameConstants.getSettings().getCardLanguage(), cards, getResources());
            CardUtil.replaceAdditionalCards(GameConstants.getSettings().getCardLanguage(), cards, getResources());
        }
        GameConstants.putConstant(Constant.CARDS, cards);
        // Disabled cards are a comma-separated id list, e.g. "3,17" marks cards 3 and 17 unusable;
        // an entry that is not a number throws, which ends loading without setting the completed
        // flag.
        String disabledCards = GameConstants.getSettings().getDisabledCards();
        if (disabledCards != null && disabledCards.length() > 0)
        {
            String[] ids = disabledCards.split(",");
            for (int i = 0; i < ids.length; i++)
            {
                String id = ids[i];
                int cardId = Integer.parseInt(id);
                for (int j = 0; j < cards.size(); j++)
                {
                    Card card = cards.get(j);
                    if (card.getId() == cardId)
                    {
                        card.setCanBeUsed(false);
                    }
                }
            }
        }
        // Saved properties replace the settings only when a non-empty Properties object comes
        // back.
        Properties props = Utility.readPropertiesFromFile("Archmage" + File.separator + "default.properties");
        if (props != null && props.size() > 0)
        {
            GameConstants.getSettings().setProperties(props);
        }
        // Set last so onDraw sees completion only after every value above has been stored.
        GameConstants.setLoadingCompleted(true);
        } catch (Exception e)
        {
            Log.e("archmage", e.getMessage(), e);
        } finally
        {
            // Cleared even after a failure, so a later draw that still finds loading incomplete
            // starts a new loader.
            loaderRunning = false;
        }
    }
}
