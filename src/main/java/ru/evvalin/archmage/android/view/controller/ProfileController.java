/*
 * Drives the profile screen: avatar, name, title, wins and games, a grid of achievements, and
 * buttons to rename, change the avatar, contact the admin and send a private message. A SHOW_VIEW
 * "viewProfile" event shows the screen and any other SHOW_VIEW name hides it. Achievements come
 * from the cached profile, or else from an asynchronous server call whose reply arrives in this
 * class's Retrofit callback and is cached on the profile. Renames are sent asynchronously to an
 * UpdateNameListener that is given this controller. The achievementItems field holds the last list
 * drawn, which the shared tile click listener searches by id to open a detail dialog.
 */
package ru.evvalin.archmage.android.view.controller;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.evvalin.android.view.GrayscaleImageView;
import ru.evvalin.archmage.android.app.ArchmageApplication;
import ru.evvalin.archmage.android.app.ArchmageClientApplication;
import ru.evvalin.archmage.android.listener.retrofit.UpdateNameListener;
import ru.evvalin.archmage.android.util.EmailUtil;
import ru.evvalin.archmage.android.util.ResourcesUtils;
import ru.evvalin.archmage.android.util.view.CircleImageCallback;
import ru.evvalin.archmage.android.view.dialogue.DialogueBuilder;
import ru.evvalin.archmage.android.view.dialogue.PrivateChatDialogueBuilder;
import ru.evvalin.archmage.model.AchievementItem;
import ru.evvalin.archmage.model.PlayerProfile;
import ru.evvalin.archmage.model.events.MessageEvent;
import ru.evvalin.archmage.model.events.MessageEventEnum;
import ru.evvalin.archmage.model.user.UpdateNameRequest;
import ru.evvalin.archmage.model.user.UpdateNameResponse;
import ru.evvalin.archmage.model.user.UserProfileResponse;
import ru.evvalin.lite.R;

/**
 * Profile controller
 */

public class ProfileController extends BasicController implements Callback<List<AchievementItem>> {

    /**
     * One listener instance serves every achievement tile; it finds the achievement through the id
     * stored as the tile's plain tag.
     */
    final AchievementItemClickListener clickListener = new AchievementItemClickListener();
    /**
     * The list most recently drawn; it is null until the first draw and is read by
     * AchievementItemClickListener.
     */
    private List<AchievementItem> achievementItems;

    @Override
    public void onCreate(final Activity activity, final View view) {
        super.onCreate(activity, view);
        Log.d(ArchmageApplication.APPLICATION_TAG, "Init profile controller");
        // The buttons are looked up through the activity, so its layout must already hold them
        // when onCreate runs.
        setupClickListeners();
    }

    public void sendPrivate(PlayerProfile profile) {
        new PrivateChatDialogueBuilder(activity, profile).show();
    }

    /**
     * The view argument is not read. Posting "viewUserPic" also hides the player info panel, which
     * hides itself on that name.
     */
    public void selectUserpic(View view) {
        // show gallery and camera picker for user image
        EventBus.getDefault().post(new MessageEvent("viewUserPic", MessageEventEnum.SHOW_VIEW, null));
    }


    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        ArchmageClientApplication application = ArchmageClientApplication.getArchmageApplication();
        switch(event.getEvent()) {
            case SHOW_VIEW:
                if ("viewProfile".equalsIgnoreCase(event.getMessage())) {
                    view.setVisibility(View.VISIBLE);
                    // A cached list is drawn straight away. Otherwise a request is queued with a
                    // progress dialog, and its reply lands in onResponse, which stores the list on
                    // the profile.
                    if (application.getProfile()!=null &&
                            application.getProfile().getAchievementItems()!=null) {
                        updateAchievementsList(application.getProfile().getAchievementItems());
                    } else {
                        // load achievements list from server
                        Call<List<AchievementItem>> call = application.getServiceHandler().getUserService()
                                .achivementsList();
                        showProgressDialog();
                        call.enqueue(this);
                    }

                    // Shows the logged-in user's own profile; this fails if no profile is loaded
                    // yet.
                    updatePlayerInfo(application.getProfile());

                } else {
                    view.setVisibility(View.INVISIBLE);
                }
                break;
        }
        // The superclass handler runs for every event, after this switch.
        super.onMessageEvent(event);
    }

    private void updateAchievementsList(List<AchievementItem> achievementItems) {
        // Kept so the click listener can map a tile's id back to its item.
        this.achievementItems = achievementItems;
        GridLayout achievementsLayout = activity.findViewById(R.id.achievList);
        // The grid is cleared first so that repeated draws do not stack duplicate tiles.
        achievementsLayout.removeAllViews();
        for (final AchievementItem achievementItem : achievementItems) {
            // A count above zero means the achievement is earned and gets the active tile; zero or
            // below gets a grayscale inactive tile.
            if (achievementItem.getCount() > 0) {
                final RelativeLayout relativeLayout =
                        (RelativeLayout) activity.getLayoutInflater().inflate(R.layout.activeachiv, null);
                relativeLayout.setOnClickListener(clickListener);
                relativeLayout.setTag(achievementItem.getAcivId());

                TextView counterView = relativeLayout.findViewById(R.id.counter);
                counterView.setText(""+achievementItem.getCount());
                // The counter badge shows only from 2 upward: a count of 3 shows "3", and a count
                // of 1 hides the badge.
                if (achievementItem.getCount() == 1) {
                    counterView.setVisibility(View.GONE);
                }

                achievementsLayout.addView(relativeLayout);

                // An http icon is loaded by Picasso and set as the tile's background through a
                // Target. Otherwise the asset achiv/<id>.png is drawn into the tile's achivImage
                // child.
                if (achievementItem.getIcon() != null && achievementItem.getIcon().startsWith("http")) {
                    ArchmageClientApplication.getArchmageApplication()
                            .getPicasso()
                            .load(achievementItem.getIcon())
                            .into(holdTarget(relativeLayout, new Target() {
                                @Override
                                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                    Drawable d = new BitmapDrawable(activity.getResources(), bitmap);
                                    relativeLayout.setBackground(d);
                                }

                                @Override
                                public void onBitmapFailed(Drawable errorDrawable) {
                                    Log.d(ArchmageApplication.APPLICATION_TAG, "FAILED");
                                }

                                @Override
                                public void onPrepareLoad(Drawable placeHolderDrawable) {
                                    Log.d(ArchmageApplication.APPLICATION_TAG, "Prepare Load");
                                }
                            }));
                } else {
                    Drawable drawable = ResourcesUtils.getImageFromAsset(activity.getResources(), "achiv",
                            achievementItem.getAcivId() + ".png");

                    if (drawable != null) {
                        ((AppCompatImageView) (relativeLayout.findViewById(R.id.achivImage))).setImageDrawable(drawable);
                    }
                }
            } else {
                // Inflated against the grid only for layout parameters, because attachToRoot is
                // false; it is added explicitly below.
                GrayscaleImageView appCompatImageView = (GrayscaleImageView) activity.getLayoutInflater().inflate(R.layout.inactiveachiv, achievementsLayout, false);
                appCompatImageView.setSelected(false);
                appCompatImageView.setTag(achievementItem.getAcivId());

                appCompatImageView.setOnClickListener(clickListener);

                achievementsLayout.addView(appCompatImageView);

                // Unlike active tiles, inactive tiles let Picasso load the http icon straight into
                // the image view.
                if (achievementItem.getIcon()!=null && achievementItem.getIcon().startsWith("http"))
                    ArchmageClientApplication.getArchmageApplication()
                            .getPicasso()
                                    .load(achievementItem.getIcon())
                                    .into(appCompatImageView);
                else {
                    Drawable drawable = ResourcesUtils.getImageFromAsset(activity.getResources(), "achiv", achievementItem.getAcivId()+".png");
                    if (drawable != null) {
                        appCompatImageView.setImageDrawable(drawable);
                    }
                }
            }
        }
    }

    /**
     * Keeps a strong reference to the target on the view, as Picasso holds targets weakly.
     */
    private static Target holdTarget(View view, Target target) {
        // The keyed tag keeps the Target apart from the plain tag holding the achievement id. The
        // Target lives as long as the tile does, and removeAllViews drops both on the next redraw.
        view.setTag(R.id.achivImage, target);
        return target;
    }

    public void updatePlayerInfo(final PlayerProfile profile) {
        // Ends the loading flows that showed a progress dialog before calling here.
        hideProgressDialog();
        ArchmageClientApplication application = ArchmageClientApplication.getArchmageApplication();
        AppCompatImageView profileImage = (AppCompatImageView) activity.findViewById(R.id.playerProfileImg);
        // Same image rule as the player panel: http or file: sources are loaded round through
        // Picasso, and anything else is looked up as an asset under "avatar".
        if (profile.getImg()!=null && (profile.getImg().startsWith("http") || profile.getImg().startsWith("file:"))) {
            //Transform to round icon
            ArchmageClientApplication.getArchmageApplication()
                    .getPicasso()
                    .load(profile.getImg())
                    .into(profileImage, new CircleImageCallback(profileImage, R.drawable.noface));
        } else {
            Drawable drawable = ResourcesUtils.getImageFromAsset(activity.getResources(), "avatar", profile.getImg());
            if (drawable != null) {
                profileImage.setImageDrawable(drawable);
            }
        }

        TextView name = activity.findViewById(R.id.profilePlayerName);
        name.setText(profile.getName());
        name.setTypeface(application.getTypeface("toxia"));

        TextView title = activity.findViewById(R.id.profilePlayerTitle);
        title.setText(profile.getTitle());
        title.setTypeface(application.getTypeface("toxia"));

        TextView wins = activity.findViewById(R.id.profilePlayerWins);
        // Wins and games must be non-null here, or toString throws.
        wins.setText(profile.getWins().toString());
        wins.setTypeface(application.getTypeface("toxia"));

        TextView games = activity.findViewById(R.id.profilePlayerGames);
        games.setText(profile.getGames().toString());
        games.setTypeface(application.getTypeface("toxia"));

        // Compares against the logged-in profile, which must be loaded. On your own profile the
        // listener is cleared, so the button does nothing.
        if (!profile.getUserId().equals(application.getProfile().getUserId())) {
            // Allow user to chat with all players except self
            activity.findViewById(R.id.sendPrivate).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendPrivate(profile);
                }
            });
        } else {
            activity.findViewById(R.id.sendPrivate).setOnClickListener(null);
        }
    }

    /**
     * Setup onclick listeneres
     */
    private void setupClickListeners() {
        activity.findViewById(R.id.playerNameChange).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeUserName(v);
            }
        });

        activity.findViewById(R.id.playerImgChange).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectUserpic(v);
            }
        });

        activity.findViewById(R.id.contactAdmin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The second argument is passed as null; its meaning is up to EmailUtil.
                EmailUtil.openSendEmail(v.getContext(), null);
            }
        });

    }



    /**
     * Both submit paths, the OK button and the keyboard Done action, send the typed text as is,
     * show the progress dialog, dismiss the input dialog and queue the call with an
     * UpdateNameListener. The name-length text is only shown to the user.
     */
    public void changeUserName(View button) {
        // Show custom dialogue
        final ArchmageClientApplication application = ArchmageClientApplication.getArchmageApplication();
        final Dialog dialog = DialogueBuilder.buildDialogue(activity, R.layout.customdialoginput, R.string.name, 0);
        final EditText input = dialog.findViewById(R.id.customDialogInput);
        // Captured because inside the anonymous listeners this refers to the listener, not the
        // controller.
        final ProfileController controller = this;
        dialog.findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

                Call<UpdateNameResponse> call2 = application.getServiceHandler().getUserService()
                        .updateUserName(new UpdateNameRequest(input.getText().toString()));
                showProgressDialog();
                call2.enqueue(new UpdateNameListener(controller));
            }
        });
        AppCompatTextView text = dialog.findViewById(R.id.customDialogText);
        text.setText(R.string.name_length);
        text.setTypeface(application.getTypeface("toxia"));

        // Prefilled with the current name, so the profile must be loaded.
        input.setText(application.getProfile().getName());

        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    Call<UpdateNameResponse> call2 = application.getServiceHandler().getUserService()
                            .updateUserName(new UpdateNameRequest(v.getText().toString()));
                    showProgressDialog();
                    dialog.dismiss();
                    call2.enqueue(new UpdateNameListener(controller));
                }
                // Returning false lets the editor's default handling of the action run as well.
                return false;
            }
        });

        dialog.show();
    }


    /**
     * Returns the built dialog even when it was not shown because the activity is finishing, and
     * returns null if building or filling it threw.
     */
    public Dialog showErrorDialog(String title, String message) {
        ArchmageClientApplication application = ArchmageClientApplication.getArchmageApplication();
        Dialog dialog;
        try {
            dialog = DialogueBuilder.buildDialogue(activity, R.layout.base_dialogue, title, R.drawable.disappointment);
            AppCompatTextView text = dialog.findViewById(R.id.text);
            text.setText(message);
            text.setTypeface(application.getTypeface("toxia"));
            if (!activity.isFinishing()) {
                dialog.show();
            }
        } catch (Exception e) {
            Log.e(ArchmageClientApplication.APPLICATION_TAG, e.getMessage(), e);
            dialog = null;
        }

        return dialog;
    }

    /**
     * A status of 500 or above is passed to onFailure. Otherwise a list body from a path
     * containing "user/achievementsList" is cached on the profile and redrawn. A body that matches
     * neither branch, such as a null body from another error status, only hides the progress
     * dialog.
     */
    @Override
    public void onResponse(Call<List<AchievementItem>> call, Response<List<AchievementItem>> response) {
        ArchmageClientApplication application = ArchmageClientApplication.getArchmageApplication();

        Log.d(ArchmageApplication.APPLICATION_TAG, "response: "+response.body());
        hideProgressDialog();

        if (response.code() >= 500) {
            onFailure(call, new Throwable(response.message()));
        } else if (response.body() instanceof List && call.request().url().encodedPath().contains("user/achievementsList")) {
            List<AchievementItem> achievementItems = response.body();
            application.getProfile().setAchievementItems(achievementItems);

            updateAchievementsList(application.getProfile().getAchievementItems());

        } else if (response.body() instanceof UserProfileResponse) {


            UserProfileResponse profile = (UserProfileResponse) response.body();
            updatePlayerInfo(profile.getProfile());
            updateAchievementsList(profile.getAchievementItems());
        }
    }

    @Override
    public void onFailure(Call<List<AchievementItem>> call, Throwable t) {
        // Only the progress dialog is hidden: no message appears, and the grid keeps whatever it
        // showed before.
        hideProgressDialog();
    }

    class AchievementItemClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            ArchmageClientApplication application = ArchmageClientApplication.getArchmageApplication();

            // The tag is the id set in updateAchievementsList. It is matched case-insensitively,
            // and the first match opens a dialog and stops the loop.
            String achievementId = v.getTag().toString();

            for (AchievementItem achievementItem : achievementItems) {
                if (!achievementId.equalsIgnoreCase(achievementItem.getAcivId()))
                    continue;


                String iconUrl = achievementItem.getIcon();
                // Icons that start with neither http nor file fall back to the packaged asset URL,
                // which lets the dialog load the asset by URL.
                if (iconUrl == null || (!iconUrl.startsWith("http") && !iconUrl.startsWith("file")))
                    iconUrl = "file:///android_asset/achiv/" + achievementItem.getAcivId()+".png";

                Dialog dialog = DialogueBuilder.buildDialogue(activity, R.layout.base_dialogue, R.string.achievement, iconUrl);
                AppCompatTextView dialogInTitle = dialog.findViewById(R.id.dialogInTitle);
                dialogInTitle.setText(achievementItem.getTitle());
                dialogInTitle.setTypeface(application.getTypeface("toxia"));

                AppCompatTextView text = dialog.findViewById(R.id.text);
                // A title with no period gets the text appended after a CRLF: "First win" and "Win
                // a game" give "First win\r\nWin a game". A title containing a period, or a null
                // title, is shown alone.
                if (achievementItem.getTitle()!=null && !achievementItem.getTitle().contains("."))
                    text.setText(achievementItem.getTitle() + "\r\n" + achievementItem.getText());
                else
                    text.setText(achievementItem.getTitle());
                text.setTypeface(application.getTypeface("toxia"));

                dialog.show();
                break;
            }

        }
    }
}
