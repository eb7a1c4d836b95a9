/*
 * Handles the server's echo of a sent chat message. Only a 200 reply reaches processResponse, and
 * failures are only logged, so no progress dialog is hidden, no error dialog appears and no lock
 * is released. When an original local message was given, it receives the id the server assigned. A
 * message with no recipient, or for someone other than the current user, goes into the
 * application's message store and the chat controller. A message for the current user is appended
 * to the private chat dialog only when that dialog is open for the message's user id.
 */
package ru.evvalin.archmage.android.listener.retrofit;

import android.app.Activity;
import android.app.Dialog;
import android.util.Log;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.Arrays;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

import ru.evvalin.archmage.android.activity.BaseActivity;
import ru.evvalin.archmage.android.app.ArchmageApplication;
import ru.evvalin.archmage.android.app.ArchmageClientApplication;
import ru.evvalin.archmage.android.view.controller.ChatController;
import ru.evvalin.archmage.android.view.dialogue.PrivateChatDialogueBuilder;
import ru.evvalin.archmage.model.message.Message;
import ru.evvalin.lite.R;

public class MessageListener<T>  extends BaseListener<Message> {

    private ChatController controller;
    private String from;

    /**
     * The locally built message whose id is filled from the reply; null when the three-argument
     * constructor is used.
     */
    private Message originalMessage;

    public MessageListener(Activity context, ChatController controller, String from) {
        // The Activity must be a BaseActivity or this cast throws.
        super((BaseActivity) context);
        this.controller = controller;
        this.from = from;
    }

    public MessageListener(Activity context, ChatController controller, String from, Message originalMessage) {
        this(context, controller, from);
        this.originalMessage = originalMessage;
    }

    @Override
    public void onResponse(Call<Message> call, Response<Message> response) {
        // Replaces the base onResponse, so replies other than 200 are dropped silently.
        if (response.code() == 200) {
            processResponse(call, response);
        }
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        Log.d(ArchmageClientApplication.APPLICATION_TAG, t.getMessage() != null ? t.getMessage() : "");
    }

    @Override
    void processResponse(Call<Message> call, Response<Message> response) {
            Message responseMessage = response.body();
            if (responseMessage == null) {
                Log.d(ArchmageApplication.APPLICATION_TAG, "text message response is null");
                return;
            }
            if (originalMessage != null) {
                originalMessage.setId(responseMessage.getId());
            }
            ArchmageClientApplication application = ArchmageApplication.getArchmageApplication();
            // messages without a recipient or for another user go to the general chat
            if (responseMessage.getRecipientId() == null || !responseMessage.getRecipientId().equals(application.getProfile().getUserId())) {
                // The view is updated only with the list addMessages returns, and only when that
                // list is not empty.
                List<Message> messages = application.addMessages(Arrays.asList(responseMessage));
                if (controller != null) {
                    if (!messages.isEmpty()) {
                        controller.updateView(messages);
                    }
                }
            } else if (isPrivateDialogWithThatPlayerOpen(responseMessage.getUserId())){
                updatePrivateDialogText(responseMessage);
            }
    }

    private void updatePrivateDialogText(Message m) {
        ArchmageClientApplication application = ArchmageClientApplication.getArchmageApplication();
        if (application.getDialog() != null) {
            TextView textView = (TextView) application.getDialog().findViewById(R.id.in);
            PrivateChatDialogueBuilder.appendMessage(textView, m, true);
        }
    }

    /**
     * Returns true only when the application has a dialog with a title view whose tag string
     * equals the id string: tag 42 and id 42 compare "42" to "42" and give true; a missing dialog,
     * title, tag or id gives false.
     */
    private boolean isPrivateDialogWithThatPlayerOpen(Integer id) {
        ArchmageClientApplication application = ArchmageClientApplication.getArchmageApplication();
        Dialog dialog = application.getDialog();
        if (dialog == null) {
            return false;
        }
        // The title view must be an AppCompatTextView for this cast.
        AppCompatTextView playerName = (AppCompatTextView) application.getDialog().findViewById(R.id.title);
        if (playerName == null) {
            return false;
        }
        if (playerName.getTag() == null || id == null) {
            return false;
        }
        return playerName.getTag().toString().equals(id.toString());
    }
}
