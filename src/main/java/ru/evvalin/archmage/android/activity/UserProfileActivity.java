/*
 * Shows a player profile, either the user's own or another player's when the launching intent
 * carries an "id" extra. Each resume picks one of these modes. Another player's profile is fetched
 * from the user service. The own profile is taken from the application, and its achievements come
 * from a cache or a request. Network calls are enqueued with the activity itself as the Retrofit
 * callback, so every reply arrives in onResponse, which sorts it by body type. A name change runs
 * through a dialog whose reply is handled by UpdateNameListener.
 */
package ru.evvalin.archmage.android.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Properties;

import retrofit2.Call;
import retrofit2.Response;

import ru.evvalin.archmage.android.app.ArchmageApplication;
import ru.evvalin.archmage.android.app.ArchmageClientApplication;
import ru.evvalin.archmage.android.listener.retrofit.UpdateNameListener;
import ru.evvalin.archmage.android.util.EmailUtil;
import ru.evvalin.archmage.android.util.ResourcesUtils;
import ru.evvalin.archmage.android.util.view.CircleImageCallback;
import ru.evvalin.archmage.android.view.dialogue.DialogueBuilder;
import ru.evvalin.archmage.android.view.dialogue.PrivateChatDialogueBuilder;
import ru.evvalin.archmage.helper.UIHelper;
import ru.evvalin.archmage.model.AchievementItem;
import ru.evvalin.archmage.model.PlayerProfile;
import ru.evvalin.archmage.model.user.UpdateNameRequest;
import ru.evvalin.archmage.model.user.UpdateNameResponse;
import ru.evvalin.archmage.model.user.UserProfileResponse;
import ru.evvalin.lite.R;

@Deprecated
public class UserProfileActivity extends NetBaseActivity {

    /**
     * Achievements searched by AchievementItemClickListener when a tapped view's tag is matched to
     * an item, so it must be non-null before any achievement is tapped.
     */
    private List<AchievementItem> achievementItems;
    /**
     * One listener can serve every achievement view, because it reads the achievement id from the
     * clicked view's tag rather than holding it.
     */
    final AchievementItemClickListener clickListener = new AchievementItemClickListener();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile);
        setupClickListeners();
    }

    /**
     * Wires the name-change, image-change and contact buttons once per creation; resume only
     * toggles visibility, so the listeners stay attached.
     */
    private void setupClickListeners() {
        findViewById(R.id.playerNameChange).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeUserName(v);
            }
        });

        findViewById(R.id.playerImgChange).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        findViewById(R.id.contactAdmin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The body argument is null, so the email is opened without prefilled content.
                EmailUtil.openSendEmail(v.getContext(), null);
            }
        });
    }

    public void sendPrivate(PlayerProfile profile) {
        final PrivateChatDialogueBuilder privateChatDialogueBuilder = new PrivateChatDialogueBuilder(this, profile);
        privateChatDialogueBuilder.show();
    }

    /**
     * Runs on every resume, so data is reloaded or redrawn each time the screen returns to the
     * front, not only on first start.
     */
    protected void onPostResume() {
        super.onPostResume();
        UIHelper.initViewControllers(this, new Properties());
        final String profileId = getIntent().getStringExtra("id");
        // A present "id" means another player's profile: own-profile editing is hidden, messaging
        // is shown, and the whole profile is requested.
        if (profileId != null) {
            findViewById(R.id.playerImgChange).setVisibility(View.GONE);
            findViewById(R.id.playerNameChange).setVisibility(View.GONE);
            findViewById(R.id.sendPrivate).setVisibility(View.VISIBLE);
            final Call listCall = application.getServiceHandler().getUserService().getUserProfile(profileId);
            showProgressDialog();
            listCall.enqueue(this);
        } else {
            // Own profile: achievements are requested only when nothing is cached, so a second
            // resume with cached items draws them without a progress dialog.
            if (application.getProfile() == null || application.getProfile().getAchievementItems() == null) {
                final Call listCall = application.getServiceHandler().getUserService().achivementsList();
                showProgressDialog();
                listCall.enqueue(this);
            } else {
                updateAchievementsList(application.getProfile().getAchievementItems());
            }
            // Player info is drawn straight from the application's profile, independently of
            // whether the achievement request is still pending.
            if (application.getProfile() != null) {
                updatePlayerInfo(application.getProfile());
            }
        }
    }

    /**
     * Fills the header views from a profile; called on resume for the own profile and from
     * onResponse for a fetched one.
     */
    public void updatePlayerInfo(final PlayerProfile playerProfile) {
        final AppCompatImageView playerImg = findViewById(R.id.playerImg);
        // Values starting with "http" or "file:" are loaded by Picasso, with CircleImageCallback
        // given noface as its fallback; any other value, null included, is treated as an asset
        // name under "avatar".
        if (playerProfile.getImg() != null && (playerProfile.getImg().startsWith("http") || playerProfile.getImg().startsWith("file:"))) {
            final Picasso picasso = ArchmageClientApplication.getArchmageApplication().getPicasso();
            picasso.load(playerProfile.getImg()).into(playerImg, new CircleImageCallback(playerImg, R.drawable.noface));
        } else {
            final Drawable imageFromAsset = ResourcesUtils.getImageFromAsset(getResources(), "avatar", playerProfile.getImg());
            // When no asset drawable is found, the view keeps whatever image it already had.
            if (imageFromAsset != null) {
                playerImg.setImageDrawable(imageFromAsset);
            }
        }

        final TextView textViewName = findViewById(R.id.playerName);
        textViewName.setText(playerProfile.getName());
        textViewName.setTypeface(application.getTypeface("toxia"));
        final TextView textViewTitle = findViewById(R.id.playerTitle);
        textViewTitle.setText(playerProfile.getTitle());
        textViewTitle.setTypeface(application.getTypeface("toxia"));
        final TextView textViewWins = findViewById(R.id.playerWins);
        textViewWins.setText(playerProfile.getWins().toString());
        textViewWins.setTypeface(application.getTypeface("toxia"));
        final TextView textViewGames = findViewById(R.id.playerGames);
        textViewGames.setText(playerProfile.getGames().toString());
        textViewGames.setTypeface(application.getTypeface("toxia"));
        // The message button gets a handler only for someone else's profile; this comparison
        // relies on the application already holding the own profile.
        if (!playerProfile.getUserId().equals(application.getProfile().getUserId())) {
            findViewById(R.id.sendPrivate).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendPrivate(playerProfile);
                }
            });
        }
    }

    /**
     * Opens a dialog prefilled with the current name and sends an update request either from the
     * OK button or from the keyboard's Done action.
     */
    public void changeUserName(final View view) {
        final Dialog dialog = DialogueBuilder.buildDialogue(this, R.layout.customdialoginput, R.string.name, 0);
        final EditText customDialogInput = dialog.findViewById(R.id.customDialogInput);
        dialog.findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The input dialog is closed before the request is sent, so the progress dialog is
                // the only one left on screen.
                dialog.dismiss();
                final Call<UpdateNameResponse> listCall = application.getServiceHandler().getUserService().updateUserName(new UpdateNameRequest(customDialogInput.getText().toString()));
                showProgressDialog();
                listCall.enqueue(new UpdateNameListener(UserProfileActivity.this));
            }
        });
        final AppCompatTextView customDialogText = dialog.findViewById(R.id.customDialogText);
        customDialogText.setText(R.string.name_length);
        customDialogText.setTypeface(application.getTypeface("toxia"));
        customDialogInput.setText(application.getProfile().getName());
        customDialogInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    final Call<UpdateNameResponse> listCall = application.getServiceHandler().getUserService().updateUserName(new UpdateNameRequest(v.getText().toString()));
                    showProgressDialog();
                    listCall.enqueue(new UpdateNameListener(UserProfileActivity.this));
                    dialog.dismiss();
                }
                // Returning false leaves the Done action unconsumed, so the editor's default
                // handling still runs after the request is sent.
                return false;
            }
        });
        dialog.show();
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();
    }

    @Override
    public void onResponse(Call call, Response response) {
        Log.d(ArchmageApplication.APPLICATION_TAG, "response: " + response.body());
        hideProgressDialog();
        // Server errors (status 500 and above) are passed to onFailure with the HTTP message as
        // the throwable's text, instead of being parsed as a body.
        if (response.code() >= 500) {
            onFailure(call, new Throwable(response.message()));
        } else {
            // The achievements reply is recognised both by its List body and by the request path.
            // The result is cached on the own profile, when loaded, so later resumes can skip the request.
            if ((response.body() instanceof List) && call.request().url().encodedPath().contains("user/achievementsList")) {
                final List<AchievementItem> items = (List<AchievementItem>) response.body();
                if (application.getProfile() != null) {
                    application.getProfile().setAchievementItems(items);
                }
                updateAchievementsList(items);
            } else if (response.body() instanceof UserProfileResponse) {
                final UserProfileResponse userProfileResponse = (UserProfileResponse) response.body();
                updatePlayerInfo(userProfileResponse.getProfile());
                updateAchievementsList(userProfileResponse.getAchievementItems());
            } else {
                // Any other body, such as a reply to a request made by the parent class, is left
                // to the inherited handler.
                super.onResponse(call, response);
            }
        }
    }

    private void updateAchievementsList(List<AchievementItem> achievementItems) {
    }

    /**
     * Shows a dialog for the achievement whose id equals the clicked view's tag, compared without
     * regard to case; only the first match is shown.
     */
    class AchievementItemClickListener implements View.OnClickListener {
        @Override
        public void onClick(final View v) {
            final String id = v.getTag().toString();
            for (final AchievementItem ai : achievementItems) {
                if (id.equalsIgnoreCase(ai.getAcivId())) {
                    final String icon = (ai.getIcon().startsWith("http") || ai.getIcon().startsWith("file")) ? ai.getIcon() : "file:///android_asset/achiv/" + ai.getAcivId() + ".png";
                    final Dialog dialog = DialogueBuilder.buildDialogue(UserProfileActivity.this, R.layout.base_dialogue, R.string.achievement, icon);
                    AppCompatTextView dialogInTitle = dialog.findViewById(R.id.dialogInTitle);
                    dialogInTitle.setText(ai.getTitle());
                    dialogInTitle.setTypeface(application.getTypeface("toxia"));
                    AppCompatTextView dialogInText = dialog.findViewById(R.id.text);
                    // A null title, or a title containing a dot, is shown on its own; otherwise
                    // the title and the item's text are joined with a CRLF line break.
                    if (ai.getTitle() == null || ai.getTitle().contains(".")) {
                        dialogInText.setText(ai.getTitle());
                    } else {
                        dialogInText.setText(ai.getTitle() + "\r\n" + ai.getText());
                    }
                    dialogInText.setTypeface(application.getTypeface("toxia"));
                    dialog.show();
                    return;
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // When opened for another player's profile, back only finishes this screen rather than
        // going through the inherited back handling.
        if (getIntent().getStringExtra("id") == null) {
            super.onBackPressed();
        } else {
            finish();
        }
    }
}
