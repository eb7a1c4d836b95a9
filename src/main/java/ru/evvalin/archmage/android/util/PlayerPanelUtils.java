/*
 * Fills the player panel of a BaseActivity from the application's current PlayerProfile and runs
 * the coin-purchase dialog that the panel opens. updatePlayerInfo hides or shows the panel, loads
 * the avatar, sets name, title, games, wins and coins in the shared "toxia" typeface, and binds
 * the coins area to showDonation. Each coin option in that dialog dismisses it and passes the
 * clicked view to buyCoins, which starts billing through the hosting BaseActivity. wrapName and
 * wrapToK shorten the name and coin count for display.
 */
package ru.evvalin.archmage.android.util;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import java.text.DecimalFormat;
import java.util.List;

import ru.evvalin.archmage.android.activity.BaseActivity;
import ru.evvalin.archmage.android.app.ArchmageApplication;
import ru.evvalin.archmage.android.app.ArchmageClientApplication;
import ru.evvalin.archmage.android.util.view.CircleImageCallback;
import ru.evvalin.archmage.android.util.view.ViewGroupUtils;
import ru.evvalin.archmage.android.view.dialogue.DialogueBuilder;
import ru.evvalin.archmage.model.PlayerProfile;
import ru.evvalin.lite.R;

public class PlayerPanelUtils {

    /**
     * Returns the name unchanged when it fits, otherwise its first maxLenght characters, e.g.
     * "Archmage Supreme" with 11 gives "Archmage Su"; a null name throws.
     */
    public static String wrapName(String name, int maxLenght){
        String wrappedName;
        if (name.length() > maxLenght) {
            if (maxLenght >=10) {
                wrappedName = name.substring(0, maxLenght);
            }else {
                wrappedName = name.substring(0, maxLenght);
            }
        }else {
            wrappedName = name;
        }
        return wrappedName;
    }

    public static void updatePlayerInfo(
            ArchmageClientApplication application, BaseActivity activity) {

        // Without a profile, both the coins area and the player info block are hidden and nothing
        // else is touched.
        if (application.getProfile() == null) {
            activity.findViewById(R.id.coinsLayout).setVisibility(View.GONE);
            activity.findViewById(R.id.playerInfo).setVisibility(View.GONE);
        } else {
            PlayerProfile profile = application.getProfile();
            activity.findViewById(R.id.coinsLayout).setVisibility(View.VISIBLE);
            // Tapping the coins area opens the purchase dialog.
            activity.findViewById(R.id.coinsLayout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showDonation(view);
                }
            });
            activity.findViewById(R.id.playerInfo).setVisibility(View.VISIBLE);

            ImageView playerImage = (ImageView) activity.findViewById(R.id.playerImg);

            // Avatar values that start with "http" or "file:" are loaded by Picasso, with
            // CircleImageCallback given the noface drawable as its fallback.
            if (profile.getImg() != null && (profile.getImg().startsWith("http")  ||
                    profile.getImg().startsWith("file:"))) {
                ArchmageClientApplication.getArchmageApplication().getPicasso().
                        load(profile.getImg()).into(
                        playerImage, new CircleImageCallback(playerImage, R.drawable.noface));
            }else {
                // Any other value, including null, is looked up by file name in the "avatar" asset
                // folder; if it is not found the image view keeps its current picture.
                Drawable avatar = ResourcesUtils.getImageFromAsset(activity.getResources(),
                        "avatar",
                        profile.getImg());

                if (avatar != null) {
                    playerImage.setImageDrawable(avatar);
                }
            }

            TextView playerName = (TextView) activity.findViewById(R.id.playerName);
            playerName.setTypeface(application.getTypeface("toxia"));
            // The displayed name is capped at 11 characters.
            playerName.setText(wrapName(profile.getName(), 11));

            TextView playerTitle = (TextView) activity.findViewById(R.id.playerTitle);
            playerTitle.setText(profile.getTitle());
            playerTitle.setTypeface(
                    (ArchmageClientApplication.getArchmageApplication().getTypeface("toxia")));

            TextView playerGames = (TextView) activity.findViewById(R.id.playerGames);
            ((View) playerGames.getParent()).setVisibility(View.VISIBLE);
            playerGames.setText(profile.getGames() + "");
            playerGames.setTypeface(
                    ArchmageClientApplication.getArchmageApplication().getTypeface("toxia"));

            TextView playerWins = (TextView)activity.findViewById(R.id.playerWins);
            playerWins.setText(profile.getWins() + "");
            playerWins.setTypeface(ArchmageClientApplication.getArchmageApplication().getTypeface(
                    "toxia"));

            AppCompatImageView coins = (AppCompatImageView)activity.findViewById((R.id.playerCoinsImage));
            // The coin icon follows the coin tiers in ResourcesUtils, e.g. 1200 coins picks the
            // second icon.
            coins.setImageResource(ResourcesUtils.setCoinsIconResourceId(profile.getCoins()));

            TextView playerCoins = (TextView)activity.findViewById(R.id.playerCoins);

            if (playerCoins != null) {
                playerCoins.setTypeface(
                        ArchmageApplication.getArchmageApplication().getTypeface("toxia"));
                // The old text is read before it is overwritten so the change can be detected
                // below.
                String currentValue = playerCoins.getText().toString();
                playerCoins.setText(wrapToK(application.getProfile().getCoins(), 10_000) + "");

                // The coin sound plays only when the view already showed non-empty text and the
                // new value differs, so a first fill into an empty view stays silent.
                if (currentValue != null && currentValue.length() != 0 &&
                        !currentValue.equals(playerCoins.getText().toString())) {
                    activity.playMediaSound("coindrop");
                }
            }
        }
    }

    /**
     * Builds the purchase dialog from the buycoins layout with the market string as its title,
     * then wires and styles the views found under its root.
     */
    public static void showDonation(View view) {
        final Dialog dialogue = DialogueBuilder.buildDialogue(view.getContext(), R.layout.buycoins,
                view.getResources().getText(R.string.market).toString(), null);

        List<AppCompatTextView> views = ViewGroupUtils.getViewsByType((ViewGroup) dialogue.findViewById(R.id.root),
                AppCompatTextView.class);

        List<RelativeLayout> coinLayouts = ViewGroupUtils.getViewsByType((ViewGroup) dialogue.findViewById(R.id.root),
                RelativeLayout.class);

        // Every RelativeLayout under the root counts as a coin option; a tap closes the dialog and
        // then starts the purchase for that option.
        for (RelativeLayout coin: coinLayouts) {
            coin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogue.dismiss();
                    buyCoins(view);
                }
            });
        }

        // All AppCompatTextViews in the dialog get the "toxia" typeface before it is shown.
        for( AppCompatTextView view1 : views){
            view1.setTypeface(ArchmageClientApplication.getArchmageApplication().getTypeface(("toxia")));
        }
        dialogue.show();
    }

    /**
     * Resolves the Activity behind the view's context; if it is not a BaseActivity, nothing
     * happens.
     */
    private static void buyCoins(View view) {
        Activity activity = AppUtils.scanForActivity(view.getContext());

        if (activity instanceof BaseActivity) {
            // The product id is "coins" plus the view's tag, e.g. tag "100" gives "coins100", so
            // each coin option needs a tag set or toString throws.
            BaseActivity actvity = ((BaseActivity) activity);
            ((BaseActivity) activity).getBillingClient(actvity, "coins" + view.getTag().toString());
        }
    }

    /**
     * Values above the threshold are shown in thousands with one decimal, e.g. 12345 with 10000
     * gives "12.3K"; a value equal to the threshold, such as 10000, stays "10000".
     */
    public static String wrapToK(int value, int threshold) {
        String result;
        if (value > threshold){
            final DecimalFormat df = new DecimalFormat("0.0K");
            result = df.format(value/1000f);
        }else {
            result = value+"";
        }
        return result;
    }
}
