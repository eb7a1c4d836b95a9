/*
 * Runs the lobby chat screen outside any game. Outgoing text is sent to the server and echoed
 * straight into the view. Incoming objects arrive through publish: a single TextMessage from
 * another user outside a game is appended, and an alert-type one also opens a dialog. A
 * ChatMessages batch is cached in ArchmageApplication and drawn entry by entry. Each displayed
 * line is first built as "userId,userName,time,text" and then parsed back by addMessageToView,
 * which colours the header by sender and highlights mentions of the current user. The "lang"
 * setting in GameConstants picks the language filter sent with every refresh request.
 */
package ru.evvalin.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import ru.calvalin.model.ChatMessages;
import ru.calvalin.model.TextMessage;
import ru.calvalin.util.GameConstants;
import ru.evvalin.R;
import ru.evvalin.service.ArchmageApplication;

public class NetworkChat extends NetworkHelperActivity {

	private int lastMessageId = 0;

	/**
	 * Shared formatter used by publish to stamp incoming messages; sendMessage and
	 * addMessageToView each build their own local formatter instead.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("");

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.battlechat);
		// Keeps the soft keyboard closed when the screen opens, so the message list is not covered
		// until the user taps the input field.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		initGoogleAd(R.id.relative, false);
		ArchmageApplication ctx = (ArchmageApplication) getApplicationContext();
		// Clears the application's current network game while the chat screen is in front.
		ctx.setNetworkGame(null);
		setupLanguageButton();
		// Redraws the cached batch at once, so earlier history is visible before any reply to the
		// refresh request in onResume arrives.
		if (ctx.getChatMessages() != null) {
			publish(ctx.getChatMessages());
		}
	}

	/**
	 * A missing "lang" setting is treated as "all"; the button label is then picked from the
	 * stored value and the button is made visible.
	 */
	private void setupLanguageButton() {
		String lang = GameConstants.getSettings().getPropertyByName("lang");
		if (lang == null)
			lang = "all";
		Button langButton = (Button) findViewById(R.id.button_lang);
		if (lang == null || lang.equals("all")) {
			langButton.setText(getText(R.string.chat_all));
		}
		if (lang != null && lang.equals("")) {
			langButton.setText(getText(R.string.chat_en));
		}
		if (lang != null && lang.equals("")) {
			langButton.setText(getText(R.string.chat_ru));
		}
		if (langButton != null) {
			langButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Toggles the filter between "all" and a single language, where the exact value depends on
	 * GameConstants.isRU(), then refreshes the button label and requests messages again under the
	 * new filter.
	 */
	public void changeChatLang(View v) {
		String lang = GameConstants.getSettings().getPropertyByName("lang");
		if (lang == null || lang.equals("all")) {
			GameConstants.getSettings().setPropertyByName("lang", "");
			if (GameConstants.isRU()) {
				GameConstants.getSettings().setPropertyByName("lang", "");
			}
		} else {
			GameConstants.getSettings().setPropertyByName("lang", "all");
		}
		setupLanguageButton();
		getMessagesFromServer();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Requests messages on every resume, so whatever was posted while the screen was paused is
		// fetched.
		getMessagesFromServer();

		((ArchmageApplication) getApplicationContext()).setNetworkGame(null);
	}

	/**
	 * Builds a request ChatMessages, not a chat entry: it carries the last message id from the
	 * cached batch, if there is one, plus the "show" filter. "all" and a missing setting map to
	 * the same show value.
	 */
	public void getMessagesFromServer() {
		ArchmageApplication ctx = (ArchmageApplication) getApplicationContext();
		ChatMessages ms = ctx.getChatMessages();
		ChatMessages chm = new ChatMessages();
		if (ms != null) {
			chm.setLastMessageId(ms.getLastMessageId());
		}
		String lang = GameConstants.getSettings().getPropertyByName("lang");
		if (lang != null) {
			if (lang.equals("all")) {
				chm.setShow("");
			} else {
				chm.setShow(lang);
			}
		} else {
			chm.setShow("");
		}
		sendMessage(chm);
	}

	/**
	 * Button handler for the input field. Whitespace-only input is ignored. Game id 0 marks the
	 * text as lobby chat, matching publish, which accepts only game ids of 0 or below.
	 */
	public void sendMessage(View view) {
		ArchmageApplication ctx = (ArchmageApplication) getApplicationContext();
		EditText edit = (EditText) findViewById(R.id.edit_text_out);
		if (edit != null) {
			if (edit.getText().toString().trim().length() > 0) {
				String message = edit.getText().toString().trim();
				TextMessage txtMessage = new TextMessage();
				txtMessage.setText(message);
				txtMessage.setGameId(0);
				txtMessage.setUserId(ctx.getUserId());
				// The local echo below is needed because publish drops single messages whose user
				// id equals this user's id.
				sendMessage(txtMessage);
				int defaultOffset = Calendar.getInstance().getTimeZone()
						.getOffset(new Date().getTime());
				SimpleDateFormat sdf = new SimpleDateFormat("");
				// shift the current time back by the local zone offset
				Calendar cal = Calendar.getInstance();
				// With a lenient Calendar, setting MILLISECOND to a negative value rolls the time
				// back. For a +3 h zone the offset is 10800000, so the time becomes the start of
				// the current second minus 3 hours. addMessageToView adds the offset back.
				cal.set(Calendar.MILLISECOND, -defaultOffset);
				String userName = "Anonymous";
				if (GameConstants.getSettings().getUserName() == null) {
					userName = "Anonymous";
				} else {
					userName = GameConstants.getSettings().getUserName();
				}
				// This is the same comma layout that publish builds and that addMessageToView
				// parses; commas inside the message text are rejoined there from the fourth field
				// on.
				String txtmessage = ctx.getUserId() + "," + userName + ","
						+ sdf.format(cal.getTime()) + "," + message;
				// Clearing the input happens only after the echo, so a failed echo still leaves
				// the text in place.
				addMessageToView(txtmessage);
				edit.setText("");
			}
		}
	}

	@Override
	public void publish(Object message) {
		ArchmageApplication ctx = (ArchmageApplication) getApplicationContext();
		// Only messages from other users and outside any game (game id 0 or below) take this
		// branch; all others fall through to the last else.
		if (message instanceof TextMessage
				&& ((TextMessage) message).getUserId() != ctx.getUserId()
				&& ((TextMessage) message).getGameId() <= 0) {
			int defaultOffset = Calendar.getInstance().getTimeZone()
					.getOffset(new Date().getTime());
			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.MILLISECOND, -defaultOffset);

			String userName = (((TextMessage) message).getUserName());
			// An empty sender name is shown as "Anonymous".
			if (userName.length() <= 0) {
				userName = "Anonymous";
			}
			String messageS = "" + ((TextMessage) message).getUserId()
					+ "," + userName + "," + sdf.format(cal.getTime())
					+ "," + ((TextMessage) message).getText();
			addMessageToView(messageS);
			// Alert-type messages are still appended to the chat, and they also pop up a dialog
			// titled with the raw sender name.
			if (((TextMessage) message).getType() == TextMessage.MESSAGE_TYPE_ALERT) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder = builder.setMessage(((TextMessage) message)
						.getText());
				builder = builder.setCancelable(true).setTitle(
						((TextMessage) message).getUserName());

				builder.setPositiveButton(getText(R.string.close),
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog,
									int id) {
								dialog.dismiss();
							}
						});
				AlertDialog alert = builder.create();
				alert.show();
			}
		} else if (message instanceof ChatMessages) {
			TextView in = (TextView) findViewById(R.id.in);
			ChatMessages chm = (ChatMessages) message;
			// A new batch, meaning no cached one or a different last id, replaces the cache and
			// clears the view so it is redrawn from scratch. When the id matches the cached one,
			// the view is not cleared.
			if (ctx.getChatMessages() == null
					|| ctx.getChatMessages().getLastMessageId() != chm
							.getLastMessageId()) {
				ctx.setChatMessages(chm);
				if (in != null) {
					in.setText("");
				}
			}
			// Drops the first and last character of the messages string, then splits it into
			// entries; empty entries are skipped in the loop below.
			String[] mes = chm
					.getMessages()
					.substring(1, chm.getMessages().length() - 1)
					.split(new String(new char[] {}));
			for (int i = 0; i < mes.length; i++) {
				String m = mes[i];
				if (m.length() > 0) {
					addMessageToView(m);
				}
			}
			// Queues an "updateView" command on the inherited handler, so scrolling is handled
			// later from the message queue rather than during this append.
			Message msg = getHandler().obtainMessage();
			Bundle b = new Bundle();
			b.putString("command", "updateView");
			msg = new Message();
			msg.setData(b);
			getHandler().sendMessage(msg);
		} else {
			// Own messages, in-game texts and any other type are left to NetworkHelperActivity.
			super.publish(message);
		}
	}

	public ScrollView getScrollView() {
		return ((ScrollView) findViewById(R.id.scrollbar));
	}

	public void updateView() {
		ScrollView scrollView = getScrollView();
		// Scrolls the chat to its last line.
		scrollView.fullScroll(View.FOCUS_DOWN);
	}

	/**
	 * Appends one "userId,userName,time,text" line as a coloured header plus body. Any failure,
	 * such as fewer than three fields, is logged and the line is skipped.
	 */
	private void addMessageToView(String message) {
		ArchmageApplication ctx = (ArchmageApplication) getApplicationContext();

		ScrollView scrollView = getScrollView();
		try {
			String mes = message;
			String[] messArray = mes.split(",");
			int usId = 0;
			try {
				// An unparsable id is logged and left at 0, so that line gets the white header.
				usId = Integer.parseInt(messArray[0]);
			} catch (Exception e) {
				Log.e("archmage", e.getMessage(), e);
			}
			String userName = messArray[1];
			String time = messArray[2];
			SimpleDateFormat sdf = new SimpleDateFormat("");
			int defaultOffset = Calendar.getInstance().getTimeZone()
					.getOffset(new Date().getTime());

			TextView in = (TextView) findViewById(R.id.in);
			// scroll down only if the view is already near the bottom
			boolean makeScroll = false;
			// Measured before appending. For example, bottom 1000, height 500 and scrollY 470 give
			// a gap of 30, which is under 40, so the view follows; scrollY 300 gives 200, so the
			// reader's position is kept.
			if (in.getBottom() - (scrollView.getHeight() + scrollView.getScrollY()) < 40) {
				makeScroll = true;
			}

			try {
				// Parses the stamp, moves it onto today's date and adds the zone offset back
				// (10800000 ms for +3 h), undoing the shift made when the line was built. If
				// parsing fails, the raw string is shown.
				Date d = sdf.parse(time);
				Calendar instance = Calendar.getInstance();
				Calendar returningDate = Calendar.getInstance();
				returningDate.setTime(d);
				returningDate.set(Calendar.YEAR, instance.get(Calendar.YEAR));
				returningDate.set(Calendar.MONTH, instance.get(Calendar.MONTH));
				returningDate.set(Calendar.DAY_OF_MONTH,
						instance.get(Calendar.DAY_OF_MONTH));
				returningDate.add(Calendar.MILLISECOND, defaultOffset);
				time = sdf.format(returningDate.getTime());
			} catch (ParseException e) {
			}
			StringBuffer m = new StringBuffer();
			// Rejoins fields from index 3 with commas, restoring commas the text itself contained.
			for (int i = 3; i < messArray.length; i++) {
				if (m.length() > 0) {
					m.append(",");
				}
				String part = messArray[i];
				m.append(part);
			}
			mes = m.toString();
			// Header colour shows the sender: white for id 0, red for this user when the id is
			// positive, green for anyone else. A non-zero, non-positive own id matches none of
			// these, so no header is appended.
			if (usId == 0) {
				mes = time + " <" + userName + ">";
				SpannableStringBuilder str = new SpannableStringBuilder(mes);
				str.setSpan(new ForegroundColorSpan(Color.WHITE), 0,
						mes.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				in.append(str);
			} else if (ctx.getUserId() == usId && ctx.getUserId() > 0) {
				mes = time + " <" + userName + ">";
				SpannableStringBuilder str = new SpannableStringBuilder(mes);
				str.setSpan(new ForegroundColorSpan(Color.RED), 0,
						mes.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				in.append(str);
			} else if (ctx.getUserId() != usId) {
				mes = time + " <" + userName + ">";
				SpannableStringBuilder str = new SpannableStringBuilder(mes);
				str.setSpan(new ForegroundColorSpan(Color.GREEN), 0,
						mes.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				in.append(str);
			}
			String currentUser = GameConstants.getSettings().getUserName();
			mes = m.toString();
			// A case-insensitive match of the current user name anywhere in the body gives the
			// whole body a translucent grey background.
			if (currentUser != null && mes != null
					&& mes.toUpperCase().contains(currentUser.toUpperCase())) {
				SpannableStringBuilder str = new SpannableStringBuilder(mes);
				str.setSpan(new BackgroundColorSpan(Color.argb(80, 150, 150,
						150)), 0, mes.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				in.append(str);
			} else {
				in.append(mes);
			}
			in.append("\r\n");
			// Auto-scroll is requested only when the view was near the bottom before this append.
			if (makeScroll) {
				Message msg = getHandler().obtainMessage();
				Bundle b = new Bundle();
				b.putString("command", "updateView");
				msg = new Message();
				msg.setData(b);
				getHandler().sendMessage(msg);
			}
		} catch (Exception e) {
			Log.e("archmage", e.getMessage(), e);
		}
	}
}
