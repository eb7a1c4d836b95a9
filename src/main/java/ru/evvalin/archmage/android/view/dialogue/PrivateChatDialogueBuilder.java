/*
 * Shows a private chat window with one player and keeps its text in step with the server. show
 * builds the dialog through DialogueBuilder, which registers it as the application's current
 * dialog. It then requests the message history with this object as the Retrofit callback, and
 * wires the send button and the keyboard Done action. History replies and each sent message go
 * into one list, and every change redraws the whole list through updateView, which finds its views
 * through that current dialog rather than a stored reference. appendMessage turns each message
 * into one coloured line in which :smile_name: tokens become image spans from a shared bitmap
 * cache.
 */
package ru.evvalin.archmage.android.view.dialogue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import ru.evvalin.archmage.android.app.ArchmageApplication;
import ru.evvalin.archmage.android.app.ArchmageClientApplication;
import ru.evvalin.archmage.android.util.view.CircleImageCallback;
import ru.evvalin.archmage.android.view.ArchmageImageSpan;
import ru.evvalin.archmage.model.PlayerProfile;
import ru.evvalin.archmage.model.game.PlayerInfo;
import ru.evvalin.archmage.model.message.Message;
import ru.evvalin.lite.R;

public class PrivateChatDialogueBuilder implements retrofit2.Callback<List<Message>>
{
    private Activity context;
    private PlayerProfile playerProfile;
    private PlayerInfo playerInfo;
    /**
     * Scaled smile bitmaps keyed by the token text between the colons, such as smile_grin, and
     * shared by all instances. A name whose asset could not be loaded is stored as null, so
     * loading is tried again the next time it appears.
     */
    private static HashMap<String, Bitmap> smiles = new HashMap<String, Bitmap>();
    /**
     * Overwritten on each updateView with 1.5 times the chat text size.
     */
    private int size = 20;
    /**
     * Used for lines whose sender id equals the logged-in profile's user id; all other lines are
     * white.
     */
    private static final int OWN_MESSAGES_COLOR = Color.parseColor("#895c01");
    /**
     * Grows with every history reply and every sent message and is never trimmed; updateView
     * redraws from it in full.
     */
    private List<Message> messages = new ArrayList<Message>();

    public PrivateChatDialogueBuilder(Activity context, PlayerProfile playerProfile) {
        this.context = context;
        this.playerProfile = playerProfile;
    }

    public PrivateChatDialogueBuilder(Activity context, PlayerInfo playerInfo) {
        this.context = context;
        this.playerInfo = playerInfo;
    }

    public void show(){
        // When only a profile was given, a PlayerInfo is built from it by copying name, image and
        // user id. show therefore needs the constructor argument to be non-null.
        if(this.playerInfo == null && this.playerProfile != null){
            this.playerInfo = new PlayerInfo();
            this.playerInfo.setName(this.playerProfile.getName());
            this.playerInfo.setImg(this.playerProfile.getImg());
            this.playerInfo.setId(this.playerProfile.getUserId());
        }

        // The cast selects the String-image overload, so no icon is loaded and the owner activity
        // is found by unwrapping the context.
        final Dialog dialog = DialogueBuilder.buildDialogue(context, R.layout.private_chat, this.playerInfo.getName(), (String) null);

        // Requested before the window is shown; the reply arrives through onResponse below.
        ArchmageApplication.getArchmageApplication().getServiceHandler().getMessageService().getPrivateMessages(playerInfo.getId()).enqueue(this);

        Window window = dialog.getWindow();
        // Sizes the window to its content and centres it, overriding the theme's layout.
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);

        dialog.show();
        final AppCompatTextView incomingView = (AppCompatTextView) dialog.findViewById(R.id.title);
        incomingView.setTag(String.valueOf(playerInfo.getId()));
        AppCompatImageView img = (AppCompatImageView) dialog.findViewById(R.id.playerImage);
        // Only http or file images are loaded; CircleImageCallback is also given the noface
        // drawable.
        if(playerInfo.getImg() != null && (playerInfo.getImg().startsWith("http") || playerInfo.getImg().startsWith("file"))){
            ArchmageClientApplication.getArchmageApplication().getPicasso().load(playerInfo.getImg()).into(img, new CircleImageCallback(img, R.drawable.noface));
        }

        dialog.findViewById(R.id.button_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage(dialog);
            }
        });

        EditText editText = ((EditText)dialog.findViewById(R.id.edit_text_out));
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    sendMessage(dialog);
                }
                // Returning false leaves the action to the default editor handling after the
                // message is sent.
                return false;
            }
        });
    }

    /**
     * Ignores input that is empty after trimming; otherwise posts it to the partner's id and
     * clears the field at once, without waiting for the server. When the reply has a body, the
     * stored message is added to the list and the chat is redrawn; failures are dropped silently.
     */
    private void sendMessage(final Dialog dialog){
        String messageText = ((TextView) dialog.findViewById(R.id.edit_text_out)).getText().toString().trim();
        if(messageText.length() == 0)
            return;

        final Message message = new Message();
        message.setMessage(messageText);
        message.setRecipientId(playerInfo.getId());

        ArchmageApplication.getArchmageApplication().getServiceHandler().getMessageService().send(message).enqueue(new retrofit2.Callback<Message>() {
            @Override
            public void onResponse(retrofit2.Call<Message> call, retrofit2.Response<Message> response) {
                if (response.body() != null)
                    messages.add(response.body());

                updateView(messages);
            }


            @Override
            public void onFailure(retrofit2.Call<Message> call, Throwable t) {
            }
        });

        ((TextView) dialog.findViewById(R.id.edit_text_out)).setText("");
    }

    @Override
    public void onResponse(retrofit2.Call<List<Message>> call, retrofit2.Response<List<Message>> response) {
        if (response.body() != null)
            messages.addAll(response.body());

        updateView(messages);
    }

    @Override
    public void onFailure(retrofit2.Call<List<Message>> call, Throwable t) {
    }

    /**
     * Appends one line made of a prefix, the trimmed text and CRLF. The prefix is " <title>", or "
     * >" when there is no title. For title Bob and text " hi " the line is " <Bob>hi" followed by
     * CRLF. Smiles are sized to 1.5 times the view's text size, so 20 px text gives 30 px images,
     * and the whole line takes the sender's colour.
     */
    public static void appendMessage(TextView textView, Message message, boolean scroll) {
        String addPref = message.getTitle() != null ? " <" + message.getTitle() + ">" : " >";
        int col = message.getUserId().equals(ArchmageApplication.getArchmageApplication().getProfile().getUserId()) ? OWN_MESSAGES_COLOR : Color.WHITE;
        StringBuilder sb = new StringBuilder(addPref);
        sb.append(message.getMessage().trim());
        sb.append("\r\n");
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(sb.toString());
        int size = (int) (textView.getTextSize() * 1.5F);
        wrapTextWithSmiles(textView.getContext(), size, spannableStringBuilder);
        wrapTextWithColor(spannableStringBuilder, col, sb.length());

        textView.append(spannableStringBuilder);

        if (scroll) {
            //Hack для работы скрола
            final ScrollView scrollView = ((ScrollView) textView.getParent());
            scrollView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollView.fullScroll(View.FOCUS_DOWN);
                }
            }, 500);
        }
    }

    protected void updateView(List<Message> messages)
    {
        try {
            // Views are looked up through the application's current dialog, so this draws into
            // whichever dialog DialogueBuilder built last. Any exception during the redraw is only
            // logged.
            final TextView incomingView = (TextView) ArchmageClientApplication.getArchmageApplication().getDialog().findViewById(R.id.in);
            incomingView.setTypeface(ArchmageClientApplication.getArchmageApplication().getTypeface("toxia"));
            size = (int) (incomingView.getTextSize() * 1.5F);
            incomingView.setText("");
            final ScrollView scrollView = (ScrollView) ArchmageClientApplication.getArchmageApplication().getDialog().findViewById(R.id.scrollbar);
            // If the text view's tag holds an Integer, it is the lowest message id shown; with no
            // tag every message is drawn.
            Integer oldIndex = (Integer) incomingView.getTag();
            // Measured before the text is rebuilt: true when the view's bottom lies less than 40
            // px below the visible edge. Bottom 1000, height 500 and scroll 480 give 20, so the
            // chat follows new text, while a reader scrolled further up is left in place.
            boolean scrollDown = (incomingView.getBottom() - (scrollView.getHeight() + scrollView.getScrollY())) < 40;
            if(messages != null && !messages.isEmpty()){
                // Sorted by ascending id, so history and freshly sent messages come out in one id
                // order.
                Collections.sort(messages, new Comparator<Message>() {
                    @Override
                    public int compare(Message lhs, Message rhs) {
                        return lhs.getId() - rhs.getId();
                    }
                });
                // The loop's own size shadows the field and holds the message count.
                for (int i = 0, size = messages.size(); i < size; i++) {
                    Message message = messages.get(i);
                    if (oldIndex == null || oldIndex <= message.getId())
                        appendMessage(incomingView, message, false);
                }
            }
            scrollView.invalidate();

            if (scrollDown) {
                //Hack для работы скрола
                scrollView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.fullScroll(View.FOCUS_DOWN);
                    }
                }, 500);
            }
        } catch (Exception ex) {
            Log.e(ArchmageApplication.APPLICATION_TAG, ex.getMessage(), ex);
        }
    }

    /**
     * Finds each :smile_ token and its closing colon. A token with no closing colon, or with more
     * than 15 characters between the colons, is skipped by jumping 15 characters ahead. For
     * :smile_grin: the name is smile_grin, the asset is smiles/base/grin.png, and the image span
     * covers both colons.
     */
    private static void wrapTextWithSmiles(Context context, int size, SpannableStringBuilder spannableStringBuilder) {
        String builtString = spannableStringBuilder.toString();
        int toLeft, toRight;
        int limit = 15;
        int position = builtString.indexOf(":smile_", 0);
        while (position >= 0 && position < builtString.length()) {
            toLeft = position;
            toRight = builtString.indexOf(":", toLeft + 1);
            if (toRight < 0 || toRight - toLeft > limit) {
                position = position + limit;
                position = builtString.indexOf(":smile_", position);
                continue;
            }
            String smileName = builtString.substring(toLeft + 1, toRight);

            // Замена на изображения
            Bitmap bitmap = smiles.get(smileName);
            Bitmap cover_png = null;
            if (bitmap == null || bitmap.isRecycled()) {
                try {
                    // Names containing _ext are never read from assets, so they get no image and
                    // stay as plain text.
                    if (!smileName.contains("_ext")) {
                        // The file name is everything after the first underscore.
                        String fileName = smileName.substring(smileName.indexOf("_") + 1);
                        try {
                            InputStream is = context.getAssets().open("smiles/base/" + fileName + ".png");
                            try {
                                cover_png = BitmapFactory.decodeStream(is);
                            } finally {
                                is.close();
                            }
                        }catch (Exception ex){
                            cover_png = null;
                        }
                    }
                    if (cover_png != null) {
                        // Resize the smile.. Y.. fast hack..
                        float height = cover_png.getHeight();
                        // Scales to the target height and keeps the aspect ratio: a 64x48 image
                        // with size 30 gives d = 1.6 and a 40x30 bitmap. The source is recycled
                        // unless createScaledBitmap returned that same bitmap.
                        float d = height / size;
                        bitmap = Bitmap.createScaledBitmap(cover_png, (int) (cover_png.getWidth() / d), size, true);
                        if (bitmap != cover_png)
                            cover_png.recycle();
                    }

                    smiles.put(smileName, bitmap);
                } catch (Exception ex) {
                    Log.e(ArchmageApplication.APPLICATION_TAG, ex.getMessage(), ex);
                }
            }

            if (bitmap != null) {
                ArchmageImageSpan is = new ArchmageImageSpan(context, bitmap, DynamicDrawableSpan.ALIGN_BOTTOM);
                spannableStringBuilder.setSpan(is, toLeft, toRight + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }
            // The next search starts at the closing colon of this token.
            position = builtString.indexOf(":smile_", toRight);
        }
    }

    /**
     * Colours the text from its start to toRight, which the caller passes as the length of the
     * whole line.
     */
    private static void wrapTextWithColor(SpannableStringBuilder spannableStringBuilder, int col, int toRight) {
        spannableStringBuilder.setSpan(new ForegroundColorSpan(col), 0, toRight, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
    }
}
