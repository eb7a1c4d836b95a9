/*
 * Opens an email chooser addressed to the "admin.email" property. The subject tags the player and
 * the device, and the body is either a default greeting or the caller's text. The method finds the
 * host activity, builds a device summary from app metadata, screen size, SDK level and language,
 * then starts the chooser. Any exception along the way is logged and nothing is shown.
 */
package ru.evvalin.archmage.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;

import java.util.Locale;

import ru.evvalin.archmage.android.app.ApplicationMetadata;
import ru.evvalin.archmage.android.app.ArchmageApplication;
import ru.evvalin.archmage.android.app.ArchmageClientApplication;
import ru.evvalin.archmage.model.PlayerProfile;

public class EmailUtil {
    public static void openSendEmail(final Context context, final String textMessage) {
        try {
            // A null activity or an application of another class ends in an exception that the
            // outer catch logs.
            final Activity activity = AppUtils.scanForActivity(context);
            final ArchmageClientApplication application = ((ArchmageClientApplication) activity.getApplication());
            final Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", application.getProperty("admin.email"),
                    null));
            final ApplicationMetadata metadata = application.getMetadata();
            // For version "1.2", code 12 and a non-lite package the summary reads "1.2-12
            // 1080x1920 OS 30 en"; a package name containing "lite" gets "LITE " after the code.
            final StringBuilder screenSizeStringBuilder = new StringBuilder(metadata.getVersionName());
            screenSizeStringBuilder.append('-');
            screenSizeStringBuilder.append(metadata.getVersionCode());
            screenSizeStringBuilder.append(' ');
            if (metadata.getPackageName().contains("lite")) screenSizeStringBuilder.append("LITE ");
            screenSizeStringBuilder.append(' ');
            final DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            screenSizeStringBuilder.append(metrics.widthPixels + "x" +  metrics.heightPixels);
            screenSizeStringBuilder.append(" OS " + Build.VERSION.SDK_INT);
            screenSizeStringBuilder.append(" " + Locale.getDefault().getLanguage());
            // With a profile, its name and user id go before the device summary; without one, only
            // the summary is used.
            if (application.getProfile() != null) {
                final PlayerProfile profile = application.getProfile();
                intent.putExtra(Intent.EXTRA_SUBJECT,
                        "[Archmage] - " + profile.getName() + " - " + profile.getUserId() + " on [" + screenSizeStringBuilder.toString() + "]");
            } else {
                intent.putExtra(Intent.EXTRA_SUBJECT,
                        "[Archmage] - on [" + screenSizeStringBuilder.toString() + "]");
            }
            // Null text gets a default greeting. Longer text keeps only its last 100,000
            // characters, so a 150,000-character message becomes substring(50,000).
            if (textMessage == null) {
                intent.putExtra(Intent.EXTRA_TEXT, "Hello Archmage team. I have a problem and need yours help here: \r\n");
            } else
                intent.putExtra(Intent.EXTRA_TEXT, textMessage.length() > 100_000 ? textMessage.substring(textMessage.length() - 100_000) : textMessage);
            activity.startActivity(Intent.createChooser(intent, "Send email..."));
        } catch (final Exception e) {
            Log.e(ArchmageApplication.APPLICATION_TAG, e.getMessage(), e);
        }
    }
}
