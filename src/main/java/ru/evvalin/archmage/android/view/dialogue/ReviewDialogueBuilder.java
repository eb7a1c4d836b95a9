/*
 * Shows a one-time dialog built from the likeit layout, whose button opens the app's store page
 * through a market URI. show keeps its progress in the "review" user property. It saves 1 before
 * building the dialog and 1000 after showing it, and it returns early while the value is 1000 or 1
 * or the level is 100 or lower. The builder is also the button's click listener, so onClick uses
 * the Activity given to the constructor.
 */
package ru.evvalin.archmage.android.view.dialogue;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;

import ru.evvalin.archmage.android.app.ArchmageClientApplication;
import ru.evvalin.lite.R;

public class ReviewDialogueBuilder implements View.OnClickListener {

    private Activity context;

    public ReviewDialogueBuilder(Activity context) {
        this.context = context;
    }

    public void show(int level) {
        ArchmageClientApplication archmageApplication = ArchmageClientApplication.getArchmageApplication();
        int reviewState = archmageApplication.getIntProperty("review", -1);

        // 1000 means the review dialog was already shown
        if (reviewState == 1000) {
            return;
        }
        // A stored 1 means an earlier call saved the first mark but never reached the 1000 mark,
        // and that call is not repeated. Example: level 150 with no stored value (default -1) goes
        // on, and level 100 returns here.
        if (level <= 100 || reviewState == 1) {
            return;
        }

        // Saved before the dialog is built, so an exception while building it leaves 1 stored and
        // stops later calls at the check above.
        archmageApplication.setProperty("review", 1);
        archmageApplication.saveUserProperties(context);

        final Dialog ad = DialogueBuilder.buildDialogue(context, R.layout.likeit, context.getText(R.string.like_it).toString(), null);

        AppCompatButton b1 = (AppCompatButton) ad.findViewById(R.id.openMarket);
        AppCompatTextView textView = (AppCompatTextView) ad.findViewById(R.id.text);
        textView.setTypeface(archmageApplication.getTypeface("toxia"));

        b1.setOnClickListener(this);

        ad.show();

        archmageApplication.setProperty("review", 1000);
        archmageApplication.saveUserProperties(context);
    }

    @Override
    public void onClick(View v) {
        Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // If no installed app handles the market scheme, the click does nothing.
        try {
            context.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
        }
    }
}
