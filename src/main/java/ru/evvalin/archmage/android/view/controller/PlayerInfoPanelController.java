/*
 * Keeps the small player panel (name, games, wins, coins, avatar) in step with the profile held by
 * the application. The panel is filled at once in onCreate only in standalone mode. Otherwise it
 * is filled on resume when a profile exists, and on event-bus messages delivered on the main
 * thread. Every path goes through updatePlayerInfoPanel, which reads the profile afresh each time.
 * The inited flag, set on the first login success, gates the coin sound.
 */
package ru.evvalin.archmage.android.view.controller;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ru.evvalin.archmage.android.activity.BaseActivity;
import ru.evvalin.archmage.android.app.ArchmageApplication;
import ru.evvalin.archmage.android.app.ArchmageClientApplication;
import ru.evvalin.archmage.android.util.PlayerPanelUtils;
import ru.evvalin.archmage.android.util.ResourcesUtils;
import ru.evvalin.archmage.android.util.view.CircleImageCallback;
import ru.evvalin.archmage.model.PlayerProfile;
import ru.evvalin.archmage.model.events.MessageEvent;
import ru.evvalin.archmage.model.events.MessageEventEnum;
import ru.evvalin.lite.R;

public class PlayerInfoPanelController extends BasicController implements View.OnClickListener {

    /**
     * False until the first SERVER_LOGIN_SUCCESS; while false, a coin change never plays the coin
     * sound.
     */
    private boolean inited = false;
    public PlayerInfoPanelController() {
    }

    public void onCreate(Activity activity, final View panel) {
        super.onCreate(activity, panel);
        Log.d(ArchmageApplication.APPLICATION_TAG, "Init gamesView list");

        // The controller is the panel's own click handler; see onClick for when a click does
        // anything.
        panel.setOnClickListener(this);

        // In standalone mode show panel immediately,
        // otherwise show panel only if the authorization will be successful
        if (extra!=null && extra.containsKey("standalone")) {
            updatePlayerInfoPanel();
        }
    }



    /**
     * The event argument is not read; the profile is looked up on the application singleton, so
     * nothing is drawn before registration.
     */
    @Override
    public void updateViewOnResume(MessageEvent event) {
        // update view if user is logged in already (registration is done)
        if (ArchmageClientApplication.getArchmageApplication().getProfile()!=null)
            updatePlayerInfoPanel();

    }

    /**
     * Show player infopanel on login success
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent state) {
        // Event types other than these three reach only the superclass handler, which is called
        // after the switch for every event.
        switch (state.getEvent()) {
            case SHOW_VIEW:
                // These three view names hide the panel, compared case-insensitively; INVISIBLE
                // keeps its layout space. Any other SHOW_VIEW name shows and refreshes it. Because
                // onClick posts "viewProfile", clicking the panel hides it.
                if ("viewTopPlayers".equalsIgnoreCase(state.getMessage())
                        || "viewProfile".equalsIgnoreCase(state.getMessage())
                        || "viewUserPic".equalsIgnoreCase(state.getMessage())) {
                    view.setVisibility(View.INVISIBLE);
                } else {
                    view.setVisibility(View.VISIBLE);
                    updatePlayerInfoPanel();
                }
                break;
            // The panel is filled before inited becomes true, so the fill made at login never
            // plays the coin sound.
            case SERVER_LOGIN_SUCCESS:
                updatePlayerInfoPanel();
                view.setVisibility(View.VISIBLE);
                inited = true;
                break;

            case UPDATE_PLAYER_PANEL:
                // Update info panel after the games played
                updatePlayerInfoPanel();
                break;
        }
        super.onMessageEvent(state);
    }

    /**
     * Show the ModelData from player profile
     */
    private void updatePlayerInfoPanel() {
        // The cast requires the activity's application to be an ArchmageClientApplication.
        ArchmageClientApplication application = (ArchmageClientApplication) activity.getApplication();
        TextView view = this.view.findViewById(R.id.playerName);

        PlayerProfile profile = application.getProfile();

        if (profile != null) {
            // With null extras neither this block nor the standalone block runs, so only the
            // avatar can change.
            if (extra!=null && !extra.containsKey("standalone")) {
                view.setText(PlayerPanelUtils.wrapName(profile.getName(), 11));
                ((TextView) this.view.findViewById(R.id.playerGames)).setText("" + PlayerPanelUtils.wrapToK(profile.getGames().intValue(), 10000));
                ((TextView) this.view.findViewById(R.id.playerWins)).setText("" + PlayerPanelUtils.wrapToK(profile.getWins().intValue(), 10000));

                //noinspection SetTextI18n
                view = this.view.findViewById(R.id.playerCoins);
                view.setText("" + profile.getCoins());

                // Play coins sound when they are changed
                String coins = view.getText().toString();
                //noinspection SetTextI18n
                view.setText("" + PlayerPanelUtils.wrapToK(application.getProfile().getCoins().intValue(), 10000));

                // The sound needs inited to be true, a non-empty captured text, and a captured
                // text that differs from the profile's current coin value.
                if (inited && coins!=null && coins.length()!=0 && !coins.equals(profile.getCoins().toString()))
                    ((BaseActivity) activity).playMediaSound("coindrop");
            }

            String userImg = profile.getImg();
            ImageView playerImage = this.view.findViewById(R.id.playerImage);

            // The image source is kept as the view tag, so a refresh with the same value skips
            // reloading. A null value leaves the current image in place.
            if (userImg!=null && (playerImage.getTag()==null || !userImg.equals(playerImage.getTag().toString()))) {
                playerImage.setTag(userImg);
                // http and file: sources load through Picasso with a circular callback that falls
                // back to the noface drawable. Any other value is read as an asset file name under
                // "avatar".
                if (userImg!=null && (userImg.startsWith("http") || userImg.startsWith("file:"))) {
                    // Load remote image
                    ArchmageClientApplication.getArchmageApplication().getPicasso()
                            .load(userImg)
                            .into(playerImage, new CircleImageCallback(playerImage, R.drawable.noface));
                }
                else {
                    Drawable drawable = ResourcesUtils.getImageFromAsset(activity.getResources(), "avatar", profile.getImg());
                    if (drawable != null) {
                        playerImage.setImageDrawable(drawable);
                    }
                }
            }
        }
        // Runs even when the profile is null: the stats are hidden and the name comes from the
        // player configuration, not the profile.
        if (extra!=null && extra.containsKey("standalone")) {
            // Hide stats in standalone mode
            this.view.findViewById(R.id.stats).setVisibility(View.INVISIBLE);
            view.setText(PlayerPanelUtils.wrapName(application.getPlayerConfiguration().getPlayer().getName(), 11));
        }

    }

    @Override
    public void onClick(View v) {
        // With null extras a click also posts nothing.
        if (extra!=null && !extra.containsKey("standalone"))
            // Suppress switching to profiles in standalone mode
            EventBus.getDefault().post(new MessageEvent("viewProfile", MessageEventEnum.SHOW_VIEW, null));
    }

}
