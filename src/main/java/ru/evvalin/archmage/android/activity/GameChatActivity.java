/*
 * Reuses the chat screen for the current network game. Messages are read from and stored in the
 * game object instead of the application-wide list. It also polls the "/text/gameMessages" action,
 * uses the plain chat layout and closes itself on Back.
 */
package ru.evvalin.archmage.android.activity;

import android.view.KeyEvent;

import java.util.List;

import ru.evvalin.archmage.model.Game;
import ru.evvalin.archmage.model.TextMessage;
import ru.evvalin.lite.R;

public class GameChatActivity extends GlobalChatActivity {
	/**
	 *
	 * @see ru.evvalin.archmage.android.activity.GlobalChatActivity#getMessages()
	 */
	@Override
	protected List<TextMessage> getMessages() {
		return application.getNetworkGame().getMessages();
	}

	@Override
	protected void addMessage(TextMessage textMessage) {
		Game game = application.getNetworkGame();
		// Incoming messages are dropped while no network game is set.
		if(game != null)
			game.getMessages().add(textMessage);
	}

	@Override
	public void setLayout() {
		setContentView(R.layout.chat);
	}

	@Override
	protected String getLastMessageId() {
		int lastId = 0;
		List<TextMessage> messages = application.getNetworkGame().getMessages();
		if(messages != null && !messages.isEmpty()) lastId = messages.get(messages.size() - 1).getId();
		return "" + lastId;
	}

	@Override
	protected String action() {
		return "/text/gameMessages";
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		// Back finishes the activity and returns false instead of passing the key to the
		// superclass; other keys go to the superclass.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			flag = false;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

}
