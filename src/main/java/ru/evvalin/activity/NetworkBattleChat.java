/*
 * Chat screen for the current network battle. It rebuilds the whole history of the application's
 * NetworkGame into one TextView, marking each message from the owner with a red "<name>" header
 * and from the enemy with a white one. Typed text is sent as a TextMessage carrying the game id,
 * and the history is redrawn after each send and each incoming TextMessage. After a redraw an
 * "updateView" command is queued through getHandler(), and updateView scrolls to the end. A Move
 * received here shows a toast before normal handling.
 */
package ru.evvalin.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.LinkedList;

import ru.calvalin.model.Move;
import ru.calvalin.model.TextMessage;
import ru.evvalin.R;
import ru.evvalin.service.ArchmageApplication;
import ru.evvalin.service.NetworkGame;
import ru.evvalin.service.ToastManager;

public class NetworkBattleChat extends NetworkHelperActivity {
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.battlechat);

        initChatMessages();
    }

    private void initChatMessages() {
        // Cleared first because each call appends the full history again.
        TextView in = (TextView) findViewById(R.id.in);

        in.setText("");

        ArchmageApplication application = (ArchmageApplication) getApplicationContext();
        NetworkGame networkGame = application.getNetworkGame();

        // With no current game the view stays empty and no scroll is queued.
        if (networkGame != null) {
            LinkedList<TextMessage> messages = networkGame.getMessages();

            for(int i = 0; i < messages.size(); i++){

                TextMessage textMessage = messages.get(i);

                // Owner and enemy are checked separately. A message from neither user gets no
                // header, and one matching both ids gets both.
                if (networkGame.getOwner().getId() == textMessage.getUserId()) {
                    String header = "<" + networkGame.getOwner().getName() + ">";
                    SpannableStringBuilder sps = new SpannableStringBuilder(header);
                    sps.setSpan(new ForegroundColorSpan(Color.RED), 0, header.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    in.append(sps);
                }

                if (networkGame.getEnemy().getId() == textMessage.getUserId()) {
                    String header = "<" + networkGame.getEnemy().getName() + ">";
                    SpannableStringBuilder sps = new SpannableStringBuilder(header);
                    sps.setSpan(new ForegroundColorSpan(Color.WHITE), 0, header.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    in.append(sps);
                }

                in.append(textMessage.getText());
                in.append("\r\n");
            }


            getHandler().obtainMessage();
            // sendMessage on the handler queues the command, so the scroll runs after this method
            // returns rather than during the appends.
            Bundle bundle = new Bundle();
            bundle.putString("command", "updateView");
            Message msg = new Message();
            msg.setData(bundle);
            getHandler().sendMessage(msg);
        }
    }

    public ScrollView getScrollView() {
        return (ScrollView)findViewById(R.id.scrollbar);
    }



    public void updateView() {
        getScrollView().fullScroll(View.FOCUS_DOWN);
    }

    /**
     * Takes a View for a button click, and calls the inherited sendMessage(Object) to send the
     * message.
     */
    public void sendMessage(View view) {

        EditText editText = (EditText) findViewById(R.id.edit_text_out);

        // The length is checked after trimming, so whitespace-only input is not sent.
        if (editText != null && editText.getText().toString().trim().length() > 0) {

            String text = editText.getText().toString().trim();

            TextMessage textMessage = new TextMessage();
            textMessage.setText(text);

            ArchmageApplication application = (ArchmageApplication) getApplicationContext();

            if (application.getNetworkGame() != null) {
                // Without a current game the message is sent with no game id set.
                textMessage.setGameId(application.getNetworkGame().getGameId());
            }

            sendMessage(textMessage);
        }

        // The field is cleared and the history redrawn even when nothing was sent.
        editText.setText("");

        initChatMessages();

    }

    public void publish(Object obj) {
        if (obj instanceof  TextMessage) {
            // The superclass handles the message before the history is rebuilt from the game's
            // message list.
            super.publish(obj);

            initChatMessages();
        } else {
            
            if (obj instanceof Move) {
                // Tells the user the other player has moved, then passes the Move on as usual.
                ToastManager.getInstance().createToastAndShow(this, getResources().getText(R.string.playerdomove), Toast.LENGTH_SHORT, Gravity.TOP, 10, 10);
            }
            
            super.publish(obj);
        }
    }

    protected void onResume() {
        super.onResume();
    }
}
