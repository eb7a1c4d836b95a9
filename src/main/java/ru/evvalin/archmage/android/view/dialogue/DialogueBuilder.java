/*
 * Builds the game's styled dialog windows from a layout or from a JSON description stored in
 * assets, and chains click handlers onto their views. The builders wrap the context in a dialog
 * theme looked up by name, register the new dialog with the application object, set the layout,
 * and paint its root view with a shared paper bitmap. They then fill the title, icon and close
 * button when the layout has them. The close button gets a DialogueOnClickListener whose first
 * entry dismisses the dialog, and addListener later appends to that same composite. Built dialogs
 * are returned without being shown; showErrorDialog is the one method here that calls show.
 */
package ru.evvalin.archmage.android.view.dialogue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import java.io.IOException;
import java.lang.reflect.Field;

import ru.evvalin.archmage.android.app.ArchmageClientApplication;
import ru.evvalin.archmage.android.util.BitmapUtils;
import ru.evvalin.archmage.android.util.FileUtils;
import ru.evvalin.archmage.android.util.view.CircleImageCallback;
import ru.evvalin.archmage.model.dialog.ArchmageDialog;
import ru.evvalin.lite.R;

public class DialogueBuilder {

    /**
     * Decoded once and reused as the background of every dialog until it is recycled. It is
     * static, so it outlives any single dialog or activity.
     */
    private static Bitmap bmpDialogueBackground;

    /**
     * Adds a click handler to the view with the given id without dropping the one already set, and
     * does nothing if the layout has no such view. Handlers run in the order they were added, so
     * on a close button built here dismiss runs before any handler added through this method.
     */
    public static void addListener(Dialog dialog, int id, View.OnClickListener listener){
        View view = dialog.findViewById(id);
        if(view != null){
            // Null when no listener is set or when reflection fails; in both cases a new composite
            // simply replaces whatever is on the view.
            View.OnClickListener currentListener = getOnClickListenerV14(view);
            if(currentListener == null) {
                DialogueOnClickListener dialogueOnClickListener = new DialogueOnClickListener();
                dialogueOnClickListener.add(listener);
                view.setOnClickListener(dialogueOnClickListener);
            } else if(currentListener instanceof DialogueOnClickListener){
                ((DialogueOnClickListener) currentListener).add(listener);
            } else {
                // A plain listener already on the view is wrapped and kept before the new
                // listener.
                DialogueOnClickListener dialogueOnClickListener = new DialogueOnClickListener();
                dialogueOnClickListener.add(currentListener);
                dialogueOnClickListener.add(listener);
                view.setOnClickListener(dialogueOnClickListener);
            }
        }
    }

    private static ContextThemeWrapper getContextThemeWrapper(Context context){
        // The style is resolved by name at runtime in the app's own package, so it must exist in
        // the resources under exactly this name.
        int styleId = context.getResources().getIdentifier("Theme_CustomDialog_AppCompact","style", context.getPackageName());
        return new ContextThemeWrapper(context, styleId);
    }

    private static void initBackgroundImageForDialog(Context context, View baseView){
        // The standard dialog size in pixels is only the decode target handed to BitmapUtils; each
        // dialog gets its own BitmapDrawable, but all of them share one bitmap.
        int standardWith = context.getResources().getDimensionPixelSize(R.dimen.standard_dialogue_width);
        int standardHeight = context.getResources().getDimensionPixelSize(R.dimen.standard_dialogue_height);
        if(bmpDialogueBackground == null || bmpDialogueBackground.isRecycled()) {
            bmpDialogueBackground = BitmapUtils.decodeSampledBitmapFromResource(context.getResources(), R.drawable.paper, standardWith, standardHeight);
        }
        baseView.setBackground(new BitmapDrawable(context.getResources(), bmpDialogueBackground));
    }

    /**
     * Reads dialogs/<fileName>.txt from assets, maps the JSON onto an ArchmageDialog with the
     * application's mapper, and fills the base layout from its title, text and image. For fileName
     * intro the path is dialogs/intro.txt. A read failure that raises IOException is logged and
     * the method returns null.
     */
    public static Dialog buildDialogueFromAsset(final Context context, String fileName){
        ArchmageClientApplication app = ArchmageClientApplication.getArchmageApplication();
        String pathToFile = "dialogs/" + fileName + ".txt";
        try {
            String jsonDialog = FileUtils.readFileAsString(pathToFile, context.getAssets());
            final ArchmageDialog archmageDialog = app.getOm().readValue(jsonDialog, ArchmageDialog.class);

            Dialog dialog = new Dialog(getContextThemeWrapper(context));
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Registering the dialog as the application's current dialog is what lets code such as
            // PrivateChatDialogueBuilder.updateView find its views later.
            app.setDialog(dialog);

            // The context must itself be an Activity or this cast throws. The String-image
            // overload of buildDialogue instead unwraps the context to find one.
            dialog.setOwnerActivity((Activity) context);
            dialog.setContentView(R.layout.base_dialogue);
            // The layout must contain a view with id root, because its background is set without
            // any check.
            initBackgroundImageForDialog(context, dialog.findViewById(R.id.root));

            AppCompatTextView titleView = (AppCompatTextView) dialog.findViewById(R.id.title);
            DialogueOnClickListener dialogueOnClickListener = new DialogueOnClickListener();
            if (titleView != null){
                titleView.setText(archmageDialog.getTitle());
                titleView.setVisibility(View.VISIBLE);
                titleView.setTypeface(app.getTypeface("toxia"));
            }

            // Text is optional; when it is absent, the text view keeps the visibility the layout
            // gives it.
            if(archmageDialog.getText() != null) {
                AppCompatTextView descView = (AppCompatTextView) dialog.findViewById(R.id.text);
                if (descView != null) {
                    descView.setText(archmageDialog.getText());
                    descView.setVisibility(View.VISIBLE);
                    descView.setTypeface(app.getTypeface("toxia"));
                }
            }

            AppCompatImageView buildingImage = (AppCompatImageView) dialog.findViewById(R.id.icon);
            if (archmageDialog.getImage() != null) {
                buildingImage.setVisibility(View.VISIBLE);
                // Values starting with http or file are loaded asynchronously by Picasso and
                // passed through CircleImageCallback. Any other value is taken as a drawable name,
                // so tower resolves to the drawable resource named tower.
                if (archmageDialog.getImage().startsWith("http") || archmageDialog.getImage().startsWith("file")) {
                    ArchmageClientApplication.getArchmageApplication().getPicasso().load(archmageDialog.getImage()).into(buildingImage, new CircleImageCallback(buildingImage));
                } else {
                    buildingImage.setImageResource(context.getResources().getIdentifier(archmageDialog.getImage(), "drawable", context.getPackageName()));
                }
            } else {
                buildingImage.setVisibility(View.GONE);
            }


            if(dialog.findViewById(R.id.close) != null) {
                // The composite is installed first and the dismiss handler is appended to it, so
                // handlers added later through addListener run after dismiss.
                dialog.findViewById(R.id.close).setOnClickListener(dialogueOnClickListener);
                dialogueOnClickListener.add(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
            }

            return dialog;
        } catch (IOException e) {
            Log.e(ArchmageClientApplication.APPLICATION_TAG, e.getMessage(), e);
            return null;
        }
    }

    public static void showErrorDialog(Activity activity, String title, String message)
    {
        try {
            // Resolves to the String-title, int-image overload, so the disappointment icon is
            // shown, and the layout's text view then receives the message.
            Dialog dialog = DialogueBuilder.buildDialogue(activity, R.layout.base_dialogue, title, R.drawable.disappointment);
            AppCompatTextView text = (AppCompatTextView)dialog.findViewById(R.id.text);
            text.setText(message);
            text.setTypeface(((ArchmageClientApplication)activity.getApplication()).getTypeface("toxia"));

            // The dialog is not shown once its owning activity is finishing. Any exception raised
            // while building is only logged and never reaches the caller.
            if(!activity.isFinishing())
                dialog.show();

        } catch (Exception e) {
            Log.e(ArchmageClientApplication.APPLICATION_TAG, e.getMessage(), e);
        }
    }

    /**
     * Builds a dialog from any layout with a title string and an optional drawable icon. A
     * resImage of 0 or less leaves the icon as the layout declares it. Unlike the asset builder, a
     * touch outside the window cancels the dialog.
     */
    public static Dialog buildDialogue(Context context, int layout, String title, int resImage)
    {
        ArchmageClientApplication app = ArchmageClientApplication.getArchmageApplication();
        Dialog dialog = new Dialog(getContextThemeWrapper(context));
        app.setDialog(dialog);
        dialog.setOwnerActivity((Activity) context);
        dialog.setContentView(layout);
        initBackgroundImageForDialog(context, dialog.findViewById(R.id.root));

        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        AppCompatTextView textView = (AppCompatTextView) dialog.findViewById(R.id.title);
        DialogueOnClickListener dialogueOnClickListener = new DialogueOnClickListener();
        if (textView != null){
            textView.setTypeface(app.getTypeface("toxia"));
            textView.setText(title);
        }

        if(dialog.findViewById(R.id.close) != null) {
            dialog.findViewById(R.id.close).setOnClickListener(dialogueOnClickListener);
            dialogueOnClickListener.add(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
        }

        if (resImage > 0)
        {
            AppCompatImageView icon = (AppCompatImageView) dialog.findViewById(R.id.icon);
            icon.setImageResource(resImage);
            icon.setVisibility(View.VISIBLE);
        }

        return dialog;
    }

    /**
     * Works like the String-title version but takes a string resource id, and returns null when no
     * application instance exists.
     */
    public static Dialog buildDialogue(Context context, int layout, int title, int resImage)
    {
        ArchmageClientApplication app = ArchmageClientApplication.getArchmageApplication();
        Dialog dialog = new Dialog(getContextThemeWrapper(context));
        if(app == null)
            return null;
        app.setDialog(dialog);
        dialog.setOwnerActivity((Activity) context);
        dialog.setContentView(layout);
        initBackgroundImageForDialog(context, dialog.findViewById(R.id.root));

        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        AppCompatTextView textView = (AppCompatTextView) dialog.findViewById(R.id.title);
        DialogueOnClickListener dialogueOnClickListener = new DialogueOnClickListener();
        if (textView != null){
            textView.setTypeface(app.getTypeface("toxia"));
            textView.setText(title);
        }

        if(dialog.findViewById(R.id.close) != null) {
            dialog.findViewById(R.id.close).setOnClickListener(dialogueOnClickListener);
            dialogueOnClickListener.add(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
        }

        if (resImage > 0)
        {
            AppCompatImageView icon = (AppCompatImageView) dialog.findViewById(R.id.icon);
            icon.setImageResource(resImage);
            icon.setVisibility(View.VISIBLE);
        }

        return dialog;
    }

    public static Dialog buildDialogue(Context context, int layout, int title, String image) {
        // Turns the title resource into text and delegates to the String-title, String-image
        // overload, so any image goes through Picasso.
        return buildDialogue(context, layout, context.getText(title).toString(), image);
    }

    /**
     * Walks the ContextWrapper chain until it reaches an Activity. A ContextThemeWrapper around an
     * activity yields that activity, while the application context yields null.
     */
    private static Activity scanForActivity(Context cont) {
        if (cont == null)
            return null;
        else if (cont instanceof Activity)
            return (Activity)cont;
        else if (cont instanceof ContextWrapper)
            return scanForActivity(((ContextWrapper)cont).getBaseContext());
        return null;
    }

    /**
     * The layout must contain a root view; the wrapper receives both the dialog and that view.
     */
    public static DialogWrapper buildDialogueWrapper(Context context, int layout, String title, String image){
        Dialog dialog = buildDialogue(context, layout, title, image);
        return new DialogWrapper(dialog, dialog.findViewById(R.id.root));
    }


    /**
     * Accepts any context that is, or wraps, an Activity, because the owner is found through
     * scanForActivity. A null image leaves the icon untouched; any other value is handed to
     * Picasso as a path or URI, with no lookup of a drawable name.
     */
    public static Dialog buildDialogue(Context context, int layout, String title, String image)
    {
        ArchmageClientApplication app = ArchmageClientApplication.getArchmageApplication();
        Dialog dialog = new Dialog(getContextThemeWrapper(context));
        app.setDialog(dialog);
        dialog.setOwnerActivity(scanForActivity(context));
        dialog.setContentView(layout);
        initBackgroundImageForDialog(context, dialog.findViewById(R.id.root));

        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        AppCompatTextView titleView = (AppCompatTextView) dialog.findViewById(R.id.title);
        DialogueOnClickListener dialogueOnClickListener = new DialogueOnClickListener();
        if (titleView != null) {
            titleView.setTypeface(app.getTypeface("toxia"));
            titleView.setText(title);
        }

        if(dialog.findViewById(R.id.close) != null) {
            dialog.findViewById(R.id.close).setOnClickListener(dialogueOnClickListener);
            dialogueOnClickListener.add(view -> dialog.dismiss());
        }

        if (image != null)
        {
            AppCompatImageView buildingImage = (AppCompatImageView) dialog.findViewById(R.id.icon);
            if (buildingImage != null) {
                buildingImage.setVisibility(View.VISIBLE);
                ArchmageClientApplication.getArchmageApplication().getPicasso().load(image).into(buildingImage, new CircleImageCallback(buildingImage));
            }
        }

        return dialog;
    }

    // Reads the click listener currently set on the view through reflection
    private static View.OnClickListener getOnClickListenerV14(View view) {
        View.OnClickListener retrievedListener = null;
        String viewStr = "android.view.View";
        String listenerInfoStr = "android.view.View$ListenerInfo";
        try {
            // Reads View's private mListenerInfo field. The name is internal to the platform, so
            // where it does not exist the lookup throws and the method returns null.
            Field listenerField = Class.forName(viewStr).getDeclaredField("mListenerInfo");
            Object listenerInfo = null;
            if (listenerField != null) {
                listenerField.setAccessible(true);
                listenerInfo = listenerField.get(view);
            }
            // The click listener sits in the holder's mOnClickListener field; when the view has no
            // holder, the result stays null.
            Field clickListenerField = Class.forName(listenerInfoStr).getDeclaredField("mOnClickListener");
            if (clickListenerField != null && listenerInfo != null) {
                retrievedListener = (View.OnClickListener) clickListenerField.get(listenerInfo);
            }
        } catch (Exception ex) {
            // Every failure, whether a missing class, a missing field or denied access, is logged
            // with the same message and reported as having no listener.
            Log.e("Reflection", "No Such Field.");
        }
        return retrievedListener;
    }
}
