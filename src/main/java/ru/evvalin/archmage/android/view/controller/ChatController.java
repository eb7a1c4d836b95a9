/*
 * Shows the chat history in a text view and sends what the user types in the input field. Messages
 * are fetched through the application's message service and merged into the application's shared
 * list with addMessages; only the list that call returns is drawn. Each line is drawn with an
 * HH:mm time and a sender header, colored by whether the current profile wrote it. Socket pushes
 * of the form "nt.<id>" arrive on a background thread and become an UPDATE_CHAT bus event, which
 * starts a fetch on the main thread. Smile markup becomes image spans whose bitmaps are cached by
 * name and recycled in onDestroy.
 */
package ru.evvalin.archmage.android.view.controller;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.evvalin.archmage.android.adapter.SmileSelectorAdapter;
import ru.evvalin.archmage.android.app.ArchmageApplication;
import ru.evvalin.archmage.android.app.ArchmageClientApplication;
import ru.evvalin.archmage.android.listener.retrofit.MessageListener;
import ru.evvalin.archmage.android.view.ArchmageImageSpan;
import ru.evvalin.archmage.android.view.toast.ToastManager;
import ru.evvalin.archmage.model.events.MessageEvent;
import ru.evvalin.archmage.model.events.MessageEventEnum;
import ru.evvalin.archmage.model.events.SocketEvent;
import ru.evvalin.archmage.model.message.Message;
import ru.evvalin.lite.R;

public class ChatController extends BasicController implements AdapterView.OnItemClickListener {
    private TextView textView;
    private ScrollView scrollView;
    private ImageButton showSmiles;
    private ImageButton buttonSend;
    /**
     * Cache of smile bitmaps keyed by smile name, each already scaled to the height in size when
     * stored; a missing or recycled entry is loaded again from assets on next use.
     */
    private HashMap<String, Bitmap> smiles = new HashMap<>();
    protected ToastManager toastManager;
    /**
     * Target pixel height for smile images; starts at 20 and is reset by updateView to 1.5 times
     * the chat text size, so smiles loaded before the first render use 20.
     */
    private int size = 20;

    @Override
    public void onCreate(Activity a, View v) {
        super.onCreate(a, v);
        final EditText editMessage = (EditText) a.findViewById(R.id.edit_text_out);
        editMessage.setOnEditorActionListener((textView, i, keyEvent) -> {
            // Only editor action code 6 sends; returning false leaves the event to the default
            // handling as well.
            if (i == 6)
                sendMessage(editMessage);
            return false;
        });
        // onCreate can run more than once for the same controller, and EventBus refuses to
        // register a subscriber twice, so registration is checked first.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

        toastManager = new ToastManager(activity);
        textView = (TextView) a.findViewById(R.id.in);
        scrollView = (ScrollView) a.findViewById(R.id.scrollbar);
        showSmiles = (ImageButton) a.findViewById(R.id.button_smile);
        buttonSend = (ImageButton) a.findViewById(R.id.button_send);
        showSmiles.setOnClickListener(this::showSmiles);
        buttonSend.setOnClickListener(this::sendMessage);
    }

    @Override
    public void updateViewOnResume(MessageEvent eventData) {
        // Messages are fetched only once a profile exists, because rendering compares each sender
        // with the profile's user id.
        ArchmageClientApplication application = ArchmageApplication.getArchmageApplication();
        if (application.getProfile() != null)
            requestForMessages();
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent eventData) {
        switch (eventData.getEvent()) {
            case SHOW_VIEW: {
                // SHOW_VIEW names which screen to show; only "viewGlobalChat", in any letter case,
                // makes this view visible and starts a fetch, and any other name hides it.
                if ("viewGlobalChat".equalsIgnoreCase(eventData.getMessage())) {
                    view.setVisibility(View.VISIBLE);
                    updateChatScreen();
                } else {
                    view.setVisibility(View.INVISIBLE);
                }
                break;
            }
            case UPDATE_CHAT: {
                requestForMessages();
                break;
            }
        }
        // Every event, handled here or not, is also passed on to the base controller.
        super.onMessageEvent(eventData);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onSocketMessage(SocketEvent eventData) {
        switch (eventData.getType()) {
            case MESSAGE: {
                // Push text has the form "nt.<id>"; for "nt. 42" the prefix is removed, " 42" is
                // trimmed to "42" and parsed as 42, and non-numeric text makes parseInt throw.
                if (eventData.getMessage().startsWith("nt.")) {
                    int newMessageId = Integer.parseInt(eventData.getMessage().replace("nt.", "").trim());
                    Log.d(ArchmageApplication.APPLICATION_TAG, "new text message incoming: " + newMessageId);
                    // UPDATE_CHAT is posted only when no message in the shared list has that id,
                    // so pushes for messages already held cause no fetch; it is handled on the
                    // main thread by onMessageEvent, which ignores the text passed with it.
                    if (!ArchmageClientApplication.getArchmageApplication().getMessages().stream().anyMatch(message -> message.getId() == newMessageId)) {
                        EventBus.getDefault().post(new MessageEvent(eventData.getMessage().substring(3), MessageEventEnum.UPDATE_CHAT, null));
                    }
                }
                break;
            }
        }
    }

    private void updateChatScreen() {
        requestForMessages();
    }

    private void requestForMessages() {
        ArchmageClientApplication application = ArchmageApplication.getArchmageApplication();
        // The progress dialog is shown only for the first load, when the shared list is empty; any
        // error while showing it is logged and the fetch goes on.
        if (application.getMessages().isEmpty()) {
            try {
                showProgressDialog();
            } catch (Exception e) {
                Log.d(ArchmageClientApplication.APPLICATION_TAG, e.getMessage());
            }
        }

        // The id of the last element of the shared list is the point to continue from; it is 0
        // when the list is empty.
        int lastId = application.getMessages().isEmpty() ? 0 : application.getMessages().getLast().getId();
        // With 0 the service is asked for messages before 0; otherwise, for a last id of 57, it is
        // asked for messages after 57.
        Call<List<Message>> callable = lastId == 0 ?
                application.getServiceHandler().getMessageService().getMessagesBefore(lastId) :
                application.getServiceHandler().getMessageService().getMessagesAfter(lastId);

        callable.enqueue(new Callback<List<Message>>() {
            @Override
            public void onResponse(Call<List<Message>> call, Response<List<Message>> response) {
                try {
                    List<Message> messages = response.body();
                    // What gets drawn is the list returned by addMessages, not the raw response,
                    // and nothing is drawn when that list is empty or the body is null.
                    if (messages != null && !(messages = application.addMessages(messages)).isEmpty()) {
                        updateView(messages);
                    }
                } catch (Exception e) {
                    Log.e(ArchmageApplication.APPLICATION_TAG, e.getMessage(), e);
                }
                // The dialog is hidden after both success and a caught exception, since the catch
                // block swallows the error.
                hideProgressDialog();
            }

            @Override
            public void onFailure(Call<List<Message>> call, Throwable t) {
                // A failed request also hides the dialog so it does not stay on screen.
                hideProgressDialog();
                Log.e(ArchmageApplication.APPLICATION_TAG, t.getMessage(), t);
            }
        });
    }

    public void sendMessage(View v) {
        // The view passed in must belong to an Activity; both the send button and the input field
        // do.
        final Activity a = (Activity) v.getContext();
        final ArchmageClientApplication application = ArchmageApplication.getArchmageApplication();
        final EditText editMessageText = (EditText) a.findViewById(R.id.edit_text_out);
        if (editMessageText.getText() == null) return;
        String message = editMessageText.getText().toString().trim();
        if (message.isEmpty()) return;
        // Text is trimmed before the length limit, so 300 typed characters send the first 250.
        if (message.length() > 250) {
            message = message.substring(0, 250);
        }
        // lines starting with "/" set a local property: "/key==value"
        if (message.startsWith("/")) {
            // Command lines are never sent to the server; the input is cleared and nothing else
            // happens.
            applySpecCommand(message);
            editMessageText.setText("");
            return;
        }
        Message mess = new Message();
        mess.setMessage(message);
        // The profile must be set here, since its user id and name fill the outgoing message.
        mess.setUserId(application.getProfile().getUserId());
        mess.setTitle(application.getProfile().getName());
        editMessageText.setText("");
        // The reply is handled by MessageListener under the tag "sendMsg"; this method does not
        // add the message to the shared list itself.
        application.getServiceHandler().getMessageService().send(mess)
                .enqueue(new MessageListener<>(a, this, "sendMsg", mess));
        scrollView.invalidate();
        // The scroll to the bottom is posted 100 ms later instead of being done at once, so it
        // runs after the view has been invalidated.
        scrollView.postDelayed(() -> scrollView.fullScroll(View.FOCUS_DOWN),
            100L);
    }

    private void applySpecCommand(String message) {
        ArchmageClientApplication application = ArchmageApplication.getArchmageApplication();
        // A command without "==" is dropped silently; because the text starts with "/", the check
        // is true whenever "==" appears at all.
        if (message.indexOf("==") > 0) {
            String key = message.substring(1, message.indexOf("=="));
            // Only the first "==" splits the line, so "/a==b==c" sets key "a" to "b==c".
            String value = message.substring(message.indexOf("==") + 2, message.length());
            application.setProperty(key, value);
        }
    }

    /**
     * Draws the whole shared list, subject to the same tag filter as any other list.
     */
    public void updateView() {
        ArchmageClientApplication application = ArchmageApplication.getArchmageApplication();
        updateView(application.getMessages());
    }

    public void updateView(List<Message> messages) {
        try {
            final TextView chatHistoryView = (TextView) activity.findViewById(R.id.in);
            // A text size of 30 px gives smiles a height of 45 px.
            size = (int) (chatHistoryView.getTextSize() * 1.5f);
            final ScrollView sw = (ScrollView) activity.findViewById(R.id.scrollbar);
            // The tag, when set, is the lowest message id to draw; messages with a smaller id are
            // skipped, and a null tag draws them all.
            Integer tag = (Integer) chatHistoryView.getTag();
            // Gap between the bottom of the text and the bottom of the visible area; auto-scroll
            // happens only when this is under 40 px, so a user reading older lines is not pulled
            // down. For example, a bottom of 2000, a height of 800 and a scroll of 1180 give 20,
            // so it scrolls.
            int scrollY = chatHistoryView.getBottom() - (sw.getHeight() + sw.getScrollY());
            boolean needToScroll = scrollY < 40;
            int count;
            if (!messages.isEmpty()) {
                // Sorts the given list in place by id, so when called from updateView() it
                // reorders the application's shared list.
                messages.sort(Comparator.comparing(Message::getId));
                count = messages.size();
                SpannableStringBuilder appender = new SpannableStringBuilder();
                for (int i = 0; i < count; i++) {
                    Message message = messages.get(i);
                    if (tag == null || tag <= message.getId()) {
                        appender.append(appendMessage(message, chatHistoryView));
                    }
                }
                // The whole batch is built first and appended to the view in one call.
                chatHistoryView.append(appender);
            }
            sw.invalidate();
            if (needToScroll)
                sw.postDelayed(() -> sw.fullScroll(View.FOCUS_DOWN),
                    400L);
        } catch (Exception e) {
            Log.e(ArchmageApplication.APPLICATION_TAG, e.getMessage());
        }
    }

    private SpannableStringBuilder appendMessage(Message message, TextView chatHistoryView) {
        final ArchmageClientApplication application = ArchmageApplication.getArchmageApplication();
        String header = getDateAsString(message.getLastModify()) + (message.getTitle() != null ? (" <" + message.getTitle() + ">") : " >");
        // Messages whose user id equals the profile's get the gray-green color, all others white;
        // the message's user id must be non-null.
        int color = message.getUserId().equals(application.getProfile().getUserId()) ? Color.parseColor("#FF8AAAAA") : Color.WHITE;
        SpannableStringBuilder appender = new SpannableStringBuilder(header + message.getMessage().trim() + "\r\n");
        wrapTextWithSmiles(appender);
        // Smile spans are set first, then the color span over the header characters only.
        wrapTextWithColor(appender, color, header.length());
        return appender;
    }

    private void addSingleMessage(Message message, TextView chatHistoryView) {
        final ArchmageClientApplication application = ArchmageApplication.getArchmageApplication();
        String header = getDateAsString(message.getLastModify()) + (message.getTitle() != null ? (" <" + message.getTitle() + ">") : " >");
        int color = message.getUserId().equals(application.getProfile().getUserId()) ? Color.parseColor("#FF8AAAAA") : Color.WHITE;
        SpannableStringBuilder appender = new SpannableStringBuilder(header + message.getMessage().trim() + "\r\n");
        wrapTextWithSmiles(appender);
        wrapTextWithColor(appender, color, header.length());
        chatHistoryView.append(appender);
    }

    private String getDateAsString(Date lastModify) {
        if (lastModify == null) {
            // A message with no date is shown with the current time.
            lastModify = new Date();
        }
        return new SimpleDateFormat("HH:mm").format(lastModify);
    }

    // replaces every <smile>name</smile> with an image span scaled to the text size
    private void wrapTextWithSmiles(SpannableStringBuilder appender) {
        String message = appender.toString();
        // Positions are searched in a plain copy of the text; setting spans does not change the
        // characters, so these indices stay valid for the builder.
        int index = message.indexOf("<smile>");
        while (index >= 0) {
            int start = index;
            int end = message.indexOf("</smile>", start);
            // The fallback name is used when there is no closing tag; it is still loaded into the
            // cache, but no span is set for it.
            String smileName = "019-happy-7";
            // indexOf returns -1 when "</smile>" is missing, which fails this test and keeps the
            // fallback name.
            if (end > 1) {
                try {
                    smileName = message.substring(start + "<smile>".length(), end);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            Bitmap bitmap = smiles.get(smileName);
            if (bitmap == null || bitmap.isRecycled()) {
                // Loaded from assets at smiles/base/<name>.png; if opening fails nothing is
                // cached, and if decoding gives null, null is cached and loading is tried again
                // next time.
                try (InputStream in = this.activity.getAssets().open("smiles/base/" + smileName + ".png")) {
                    final Bitmap img = BitmapFactory.decodeStream(in);
                    if (img != null) {
                        // Scales to height size while keeping the aspect ratio: a 64x48 image with
                        // size 24 gives factor 2 and a 32x24 bitmap.
                        float factor = (float) img.getHeight() / size;
                        bitmap = Bitmap.createScaledBitmap(img, (int) (img.getWidth() / factor), size, true);
                        // createScaledBitmap may return the same object when no scaling is needed,
                        // so the source is recycled only when a new bitmap was made.
                        if (bitmap != img)
                            img.recycle();
                    }
                    smiles.put(smileName, bitmap);
                } catch (Exception e) {
                    Log.e(ArchmageApplication.APPLICATION_TAG, e.getMessage());
                }
            }
            if (bitmap != null && end > 1) {
                // The span covers the whole "<smile>name</smile>" run, so the markup is drawn as a
                // single image.
                appender.setSpan(new ArchmageImageSpan(activity, bitmap, 0), start, end + "</smile>".length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            }
            // Searching from index + 1 moves on to the next opening tag.
            index = message.indexOf("<smile>", index + 1);
        }
    }

    private void wrapTextWithColor(SpannableStringBuilder appender, int color, int headerLength) {
        appender.setSpan(new ForegroundColorSpan(color), 0, headerLength, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
    }

    public void showSmiles(View v) {
        final String where = this.getClass().getSimpleName() + ".showSmiles";
        if (ArchmageApplication.isDebug()) {
            Log.d(ArchmageApplication.APPLICATION_TAG, " > " + where);
        }
        try {
            LayoutInflater inflater = (LayoutInflater)
                activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.smileselector,
                (ViewGroup) activity.findViewById(R.id.layout_root));

            GridView grid1 = layout.findViewById(R.id.gridview);
            grid1.setAdapter(new SmileSelectorAdapter(activity));

            AlertDialog.Builder builder = new AlertDialog.Builder(
                new ContextThemeWrapper(activity, androidx.appcompat.R.style.Theme_AppCompat));
            builder.setView(layout);
            AlertDialog dialog = builder.create();
            // The item's tag holds the smile name; the markup is added to the input with an image
            // span for display, and only its plain text is read when the message is sent.
            grid1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View item, int position, long id) {
                    EditText et = (EditText) activity.findViewById(R.id.edit_text_out);
                    SpannableStringBuilder spb = new SpannableStringBuilder("<smile>" + ((String) item.getTag()) + "</smile>");
                    wrapTextWithSmiles(spb);
                    et.append(spb);
                    dialog.dismiss();
                }
            });
            ImageView x = layout.findViewById(R.id.close);
            x.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        } catch (Exception e) {
            // Any error while building or showing the selector is logged with the method name and
            // not rethrown.
            Log.e(ArchmageApplication.APPLICATION_TAG, where + " " + e.getMessage(), e);
        } finally {
            if (ArchmageApplication.isDebug()) {
                Log.d(ArchmageApplication.APPLICATION_TAG, " < " + where);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * Recycles every cached bitmap and empties the map; later renders load the smiles from assets
     * again.
     */
    public void onDestroy() {
        for (Bitmap b : smiles.values()) {
            if (b != null && !b.isRecycled())
                b.recycle();
        }
        smiles.clear();
    }
}
