/*
 * Shows toasts pinned near the top centre of the screen, either plain or in the inflated
 * image_toast layout, whose button carries the message in the toxia typeface. Each manager keeps
 * one toast and cancels it before making the next, so a quick second call replaces the first. An
 * image comes either from a URL loaded through Picasso, where ToastCircleImageCallback receives
 * the toast to show, or from a drawable resource shown at once.
 */
package ru.evvalin.archmage.android.view.toast;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import ru.evvalin.archmage.android.app.ArchmageClientApplication;
import ru.evvalin.archmage.android.util.ArchmageUtil;
import ru.evvalin.archmage.android.util.view.ToastCircleImageCallback;
import ru.evvalin.lite.R;

public class ToastManager {

    /**
     * Neither public overload passes SIMLPE_TOAST, so the plain path runs only when imageUrl is
     * null.
     */
    private static final int SIMLPE_TOAST = 1;
    private static final int IMAGE_TOAST = 2;

    private Toast toast;
    private Activity context;

    public ToastManager(Activity context) {
        this.context = context;
    }

    public void showToast(String message, String imageUrl, int length) {
        showToast(message, imageUrl, IMAGE_TOAST, length);
    }

    /**
     * Passes a null URL, so this always shows the plain toast from Toast.makeText.
     */
    public void showToast(String message, int length) {
        showToast(message, null, IMAGE_TOAST, length);
    }

    private void showToast(String message, String imageUrl, int toastType, int length) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(context, message, length);
        setToastDefaults(toast, length);
        // The plain toast is shown at once. On the image path it is not shown here.
        if (toastType == SIMLPE_TOAST || imageUrl == null) {
            toast.show();
        } else {
            LayoutInflater inflater = context.getLayoutInflater();

            // Layout and view ids are looked up by name at run time through ArchmageUtil.getRIndex
            // instead of fixed R fields.
            View layout = inflater.inflate(ArchmageUtil.getRIndex("image_toast", "layout", context),
                    (ViewGroup) context.findViewById(ArchmageUtil.getRIndex("toast_layout_root", "layout", context)));
            // Replacing the view drops makeText's own text view, so the message has to be set on
            // the layout's button.
            toast.setView(layout);
            ImageView image = (ImageView) layout.findViewById(ArchmageUtil.getRIndex("image", "id", context));
            Button text = (Button) layout.findViewById(ArchmageUtil.getRIndex("button", "id", context));
            text.setText(message);
            text.setTypeface(ArchmageClientApplication.getArchmageApplication().getTypeface("toxia"));
            // the callback shows the toast once the image is loaded
            ArchmageClientApplication.getArchmageApplication().getPicasso()
                    .load(imageUrl)
                    .placeholder(R.drawable.icon)
                    .error(R.drawable.icon)
                    .into(image, new ToastCircleImageCallback(image, R.drawable.noface, toast));
        }
    }

    /**
     * Same layout as the URL path, but the image is a local drawable, so the toast is shown at
     * once with no callback.
     */
    public void showToast(String message, int imageId, int length) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(context, message, length);
        setToastDefaults(toast, length);

        LayoutInflater inflater = context.getLayoutInflater();

        View layout = inflater.inflate(ArchmageUtil.getRIndex("image_toast", "layout", context),
                (ViewGroup) context.findViewById(ArchmageUtil.getRIndex("toast_layout_root", "layout", context)));
        toast.setView(layout);

        ImageView image = (ImageView) layout.findViewById(ArchmageUtil.getRIndex("image", "id", context));
        Button text = (Button) layout.findViewById(ArchmageUtil.getRIndex("button", "id", context));
        text.setText(message);
        text.setTypeface(ArchmageClientApplication.getArchmageApplication().getTypeface("toxia"));

        image.setImageResource(imageId);
        toast.show();
    }

    private void setToastDefaults(Toast toast, int length) {
        // Top centre, 20 pixels down from the top edge. The duration repeats the value already
        // passed to makeText.
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 20);
        toast.setDuration(length);
    }
}
