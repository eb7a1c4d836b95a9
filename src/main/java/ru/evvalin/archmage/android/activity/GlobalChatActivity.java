/*
 * Shows a chat log in a scrolling text view, fetched from the server and drawn with sender
 * colours, smile images and highlights. On resume it sends the action() request with the newest
 * known message id and the time zone. postHttpMessage turns the returned JSON array into
 * TextMessage objects, stores them through addMessage and redraws with updateView. Sending posts
 * typed text to "/text/send", apart from two local commands; an "ok" reply clears the input and
 * signals "nm" over the socket. Subclasses swap the message store, layout and action through the
 * protected hooks getMessages, addMessage, setLayout, action and getLastMessageId.
 */
package ru.evvalin.archmage.android.activity;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.evvalin.archmage.android.app.ArchmageApplication;
import ru.evvalin.archmage.android.app.Request;
import ru.evvalin.archmage.android.app.Response;
import ru.evvalin.archmage.android.listener.ActionMessage;
import ru.evvalin.archmage.android.adapter.SmileSelectorAdapter;
import ru.evvalin.archmage.model.TextMessage;
import ru.evvalin.lite.R;

/**
 * Chat activity
 *
 */
public class GlobalChatActivity extends NetBaseActivity implements AdListener {
	/**
	 * Set layout & keep screen always on for this window
	 */
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// setLayout must run before any findViewById call; subclasses override it to choose their
		// own layout.
		setLayout();
		getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	/**
	 * Call setContentView() for this activity
	 */
	protected void setLayout(){
		setContentView(R.layout.globalchat);
	}

	/**
	 * Send chat message (via HTTP). Process "/debug" & "/property" chat commands
	 */
	public void sendMessage(View v) {
		String methodName = this.getClass().getSimpleName() + ".sendMessage";
		if(ArchmageApplication.isDebug()) Log.d(ArchmageApplication.APPLICATION_TAG, " > " + methodName);

		try {
			EditText outText = (EditText) this.findViewById(R.id.edit_text_out);
			String text = outText.getText().toString().trim();
			// Input is trimmed first, so whitespace-only text is ignored like empty text. For
			// "/property,key,value" the second and third comma-separated parts become key and
			// value; fewer parts throw, and the catch below only logs it.
			if(text.length()==0){
				// Ignore empty message
			} else if(text.equals("/debug")) {
				// Change debug mode
				ArchmageApplication.setDebug(!ArchmageApplication.isDebug());
			} else if(text.startsWith("/property")) {
				// Set application property
				application.setProperty(text.split(",")[1], text.split(",")[2]);
			} else {
				// Send request for put message on WEB-server
				Request request = new Request("/text/send");
				request.getParameters().put("text", text);
				sendRequest(request);
				// The reply is handled in postHttpMessage under the "/text/send" action.
				showProgressDialog(null);
			}
		} catch (Exception e) {
			Log.e(ArchmageApplication.APPLICATION_TAG, methodName + " " + e.getMessage(), e);
		} finally {
			if(ArchmageApplication.isDebug()) Log.d(ArchmageApplication.APPLICATION_TAG, " < " + methodName);
		}
	}

	/**
	 * Parse HTTP response. Update chat list
	 */
	public void postHttpMessage(Response message) {
		String methodName = this.getClass().getSimpleName() + ".postHttpMessage";
		if(ArchmageApplication.isDebug()) Log.d(ArchmageApplication.APPLICATION_TAG, " > " + methodName);
		try {
			// Both the global and the game message actions are parsed here, so a subclass only
			// changes action() and the store; any other action goes to the superclass.
			if("/text/messages".equalsIgnoreCase(message.getAction()) || "/text/gameMessages".equalsIgnoreCase(message.getAction())) {
				// List messages for chat window
				JSONArray jsonArray = new JSONArray(message.getResponse());

				// Each element must carry id, color, login, text, time and pm. A missing key
				// throws and skips the remaining elements and the redraw, though messages already
				// added stay stored. "lc" is optional and left unset when absent or null.
				for (int cnt = 0; cnt < jsonArray.length(); cnt++) {
					JSONObject jsonObject = jsonArray.getJSONObject(cnt);
					// Create TextMessage object & put object in messages queue
					TextMessage textMessage = new TextMessage();
					textMessage.setId(jsonObject.getInt("id"));
					textMessage.setColor(jsonObject.getString("color"));
					textMessage.setLogin(jsonObject.getString("login"));
					textMessage.setText(jsonObject.getString("text"));
					textMessage.setTime(jsonObject.getString("time"));
					if(!jsonObject.isNull("lc")) textMessage.setLc(jsonObject.getString("lc"));
					textMessage.setPm(jsonObject.getBoolean("pm"));
					addMessage(textMessage);
				}
				// The view is redrawn once after the whole batch, not per message.
				updateView();
			} else if("/text/send".equalsIgnoreCase(message.getAction())) {
				// Parse response message
				sendTextResponse(message);
			} else super.postHttpMessage(message);
		} catch (Exception e) {
			Log.e(ArchmageApplication.APPLICATION_TAG, methodName + " " + e.getMessage(), e);
		} finally {
			if(ArchmageApplication.isDebug()) Log.d(ArchmageApplication.APPLICATION_TAG, " < " + methodName);
		}
	}

	/**
	 * Parse response for sended message & clear field in UI
	 *
	 * @param message
	 */
	private void sendTextResponse(Response message) {
		// A reply starting with "server" is added as a local chat line with id 0 and login SERVER.
		// substring(7) drops the first seven characters, e.g. "server Muted" becomes "Muted".
		EditText outText = (EditText) this.findViewById(R.id.edit_text_out);
		// Process server's message
		if(message.getResponse().startsWith("server")) {
			// Clear message
			outText.setText("");
			// Create message object
			TextMessage tm = new TextMessage();
			tm.setId(0);
			tm.setColor("#FFFFFF");
			tm.setLogin("SERVER");
			tm.setText(message.getResponse().substring(7));
			tm.setTime("");
			tm.setPm(false);
			// Add "server" message to list
			addMessage(tm);
		}
		// Any reply other than "ok" (case-insensitive), including the server replies above, is
		// also shown as a toast. Only "ok" clears the input here and sends "nm" through
		// postSocketMessage.
		if(!"ok".equalsIgnoreCase(message.getResponse())) {
			showToast(message.getResponse(), "", 1, 1);
		} else {
			// Clear message
			outText.setText("");
			// Initiate update game/chat
			postSocketMessage("nm");
		}
	}

	/**
	 * Add chat message to list
	 *
	 * @param textMessage - chat message
	 */
	protected void addMessage(TextMessage textMessage) {
		// Stores into the application-wide list; GameChatActivity overrides this and getMessages
		// to use the game's list instead.
		application.addMessage(textMessage);
	}

	protected List<TextMessage> getMessages() {
		return application.getTextMessages();
	}

	/**
	 * Update UI chat list
	 */
	public void updateView() {
		String methodName = this.getClass().getSimpleName() + ".updateView";
		try {
			// The whole text view is cleared and rebuilt from the stored list on every call.
			TextView textView = (TextView) this.findViewById(R.id.in);
			textView.setText("");
			// An Integer tag on the text view acts as a lower id bound, so messages with smaller
			// ids are skipped; a null tag means no bound. Follow mode is on when the text bottom
			// is within 40 pixels of the visible bottom. For example, bottom 1000, height 500 and
			// scrollY 470 give 30, which is under 40. The clear above does not relayout at once,
			// so this still measures the old content.
			ScrollView scroll = (ScrollView) findViewById(R.id.scrollbar);
			// Save last messages id - if it displayed on chat
			Integer saveLastId =(Integer) textView.getTag();
			// Save scroll position
			int y1 = scroll.getScrollY();
			// text is at the bottom of the scroll view ?
			boolean flag = (textView.getBottom() - (scroll.getHeight() + scroll.getScrollY())) < 40;
			View langView = findViewById(R.id.button_lang);
			// The language filter comes from the language button's tag; a missing button or tag
			// means "all".
			String tag = langView != null && langView.getTag() != null?langView.getTag().toString():"all";
			String name = application.getProperty("name");
			List<TextMessage> messages = getMessages();
			if (messages != null && !messages.isEmpty()) {
				int msgCount = messages.size();
				for (int x = 0; x < msgCount; x++) {
					TextMessage bean = messages.get(x);
					// Skip server messages (id=0) unless last; show messages with id >= last id
					if (!(bean.getId() == 0 && x < messages.size() - 1) &&
										(saveLastId == null || (saveLastId != null && saveLastId.intValue() <= bean.getId())) &&
										("all".equals(tag) || tag.equals(bean.getLc()))) {
						// The prefix is the time, then the login in angle brackets, e.g. "12:01
						// <bob>"; only this prefix gets the sender colour. An empty or null colour
						// means white. A colour string parseColor rejects throws into the outer
						// catch, ending the redraw before the scroll is restored.
						String prefixStr = bean.getTime() + " <" + bean.getLogin() + ">";
						int clr = bean.getColor() != null && bean.getColor().length() > 0?Color.parseColor(bean.getColor()):Color.WHITE;
						SpannableStringBuilder spanniedEditable = new SpannableStringBuilder(prefixStr + bean.getText().trim() + "\r\n");
						// The private red span is set after the prefix colour span and covers the
						// whole line, prefix included.
						wrapTextWithColor(spanniedEditable, clr, prefixStr.length());
						wrapTextWithSmiles(spanniedEditable);
						wrapTextWithPrivate(spanniedEditable, bean.isPm());
						wrapTextWithName(spanniedEditable, name);
						if(spanniedEditable != null) try {
							textView.append(spanniedEditable);
						} catch(Exception e) {
							Log.e(ArchmageApplication.APPLICATION_TAG, methodName + " " + e.getMessage(), e);
						}
					}
				}
			}
			// When following, the scroll to the bottom is deferred through postMessage; otherwise
			// the saved offset from before the rebuild is restored.
			scroll.computeScroll();
			// Scroll the chat down or leave in current position
			if(flag) {
				postMessage(ActionMessage.MAXIMIZE_SCROLL, null);
			} else {
				scroll.scrollTo(0, y1);
			}

		} catch (Exception exception) {
			Log.e(ArchmageApplication.APPLICATION_TAG, methodName + " " + exception.getMessage(), exception);
		} finally {
			if(ArchmageApplication.isDebug()) Log.d(ArchmageApplication.APPLICATION_TAG, " < " + methodName);
		}
	}

	@Override
	protected String action() {
		return "/text/messages";
	}

	public void changeChatLang(View view) {
		String methodName = this.getClass().getSimpleName() + ".changeChatLang";
		if(ArchmageApplication.isDebug()) Log.d(ArchmageApplication.APPLICATION_TAG, " > " + methodName);
		try {
			// Toggles between "all" and the device language code, e.g. "ru" with label "RU". The
			// code is kept in the button tag that updateView and filterChat read, then the log is
			// redrawn.
			String tag = view.getTag() != null?view.getTag().toString():"all";
			if("all".equalsIgnoreCase(tag)) {
				view.setTag(Locale.getDefault().getLanguage());
				((Button)view).setText(Locale.getDefault().getLanguage().toUpperCase());
			} else {
				((Button)view).setText("All");
				view.setTag("all");
			}
			filterChat();
		} catch (Exception e) {
			Log.e(ArchmageApplication.APPLICATION_TAG, methodName + " " + e.getMessage(), e);
		} finally {
			if(ArchmageApplication.isDebug()) Log.d(ArchmageApplication.APPLICATION_TAG, " < " + methodName);
		}
	}

	/**
	 * Rebuilds the log like updateView, but without the last-id bound and always scrolls to the
	 * bottom. Message text is not trimmed here, and an append failure ends the whole redraw.
	 */
	private void filterChat() {
		String methodName = this.getClass().getSimpleName() + ".filterChat";
		if(ArchmageApplication.isDebug()) Log.d(ArchmageApplication.APPLICATION_TAG, " > " + methodName);

		try {
			View view = findViewById(R.id.button_lang);
			String tag = view.getTag() != null?view.getTag().toString():"all";

			ScrollView scroll = (ScrollView) findViewById(R.id.scrollbar);
			TextView textView = (TextView) this.findViewById(R.id.in);
			textView.setText("");

			String name = application.getProperty("name");
			List<TextMessage> messages = getMessages();
			if (messages != null && !messages.isEmpty()) {
				int msgCount = messages.size();
				for (int x = 0; x < msgCount; x++) {
					TextMessage bean = messages.get(x);
					// Skip server messages (id=0) unless last; show messages of the selected language
					if (!(bean.getId() == 0 && x < messages.size() - 1)) {
						if("all".equals(tag) || tag.equals(bean.getLc())) {
							String prefixStr = bean.getTime() + " <" + bean.getLogin() + ">";
							int clr = bean.getColor() != null && bean.getColor().length() > 0?Color.parseColor(bean.getColor()):Color.WHITE;
							SpannableStringBuilder spanniedEditable = new SpannableStringBuilder(prefixStr + bean.getText() + "\r\n");
							wrapTextWithColor(spanniedEditable, clr, prefixStr.length());
							wrapTextWithSmiles(spanniedEditable);
							wrapTextWithPrivate(spanniedEditable, bean.isPm());
							wrapTextWithName(spanniedEditable, name);
							if(spanniedEditable != null)
								textView.append(spanniedEditable);
						}
					}
				}
			}
			scroll.computeScroll();
			postMessage(ActionMessage.MAXIMIZE_SCROLL, null);
		} catch (Exception e) {
			Log.e(ArchmageApplication.APPLICATION_TAG, methodName + " " + e.getMessage(), e);
		} finally {
			if(ArchmageApplication.isDebug()) Log.d(ArchmageApplication.APPLICATION_TAG, " < " + methodName);
		}
	}

	/**
	 * Turns each ":smile_<name>:" token into the drawable of that name. The closing colon must be
	 * at most 15 characters after the opening one, e.g. ":smile_welcome:" has colons at 0 and 14;
	 * otherwise the search restarts 15 characters on. Names with no drawable (id 0) stay as text.
	 * Indices come from a snapshot string, which stays valid because spans do not change the text.
	 */
	private void wrapTextWithSmiles(SpannableStringBuilder ssb) {
		String text = ssb.toString();
		int idx = text.indexOf(":smile_", 0);
		while(idx >= 0 && idx < text.length()) {
			// :smile_welcome:
			int idx2 = text.indexOf(":", idx + 1);
			if(idx2 >= 0 && idx2 - idx <= 15) {
				String smileType = text.substring(idx + 1, idx2);
				int resId = getResourceId(smileType);
				if(resId > 0) {
					ssb.setSpan(new ImageSpan(this, resId, ImageSpan.ALIGN_BOTTOM), idx, idx2 + 1, SpannableStringBuilder.SPAN_INCLUSIVE_INCLUSIVE);
				}
				// Searching resumes at the closing colon, so it can also open an adjacent token,
				// as in ":smile_a:smile_b:".
				idx = text.indexOf(":smile_", idx2);
			} else
				idx = text.indexOf(":smile_", idx + 15);
		}
	}

	/**
	 * Colours characters 0 to len, which callers set to the time and login prefix.
	 */
	private void wrapTextWithColor(SpannableStringBuilder sSB, int color, int len) {
		ForegroundColorSpan span = new ForegroundColorSpan(color);
		sSB.setSpan(span, 0, len, SpannableStringBuilder.SPAN_INCLUSIVE_INCLUSIVE);
	}

	private void wrapTextWithPrivate(SpannableStringBuilder sSB, boolean pm) {
		if(pm) {
			ForegroundColorSpan span = new ForegroundColorSpan(Color.RED);
			sSB.setSpan(span, 0, sSB.length(), SpannableStringBuilder.SPAN_INCLUSIVE_EXCLUSIVE);
		}
	}

	/**
	 * Gives the message body a translucent grey background when the user's name appears after the
	 * first ">". For example, "12:01 <bob>hi alice" with name alice is highlighted. lastIndexOf is
	 * used so that a match only inside the login, before the ">", does not count.
	 */
	private void wrapTextWithName(SpannableStringBuilder sSB, String name) {
		int pos = sSB.toString().indexOf(">");
		if(name != null && pos > 0 && sSB.toString().lastIndexOf(name) > pos) {
			sSB.setSpan(new BackgroundColorSpan(Color.argb(80, 150, 150, 150)), pos + 1, sSB.length(), SpannableStringBuilder.SPAN_INCLUSIVE_EXCLUSIVE);
		}
	}

	/**
	 * Looks up a drawable by field name via reflection on R.drawable; any failure, such as an
	 * unknown name, yields 0, which callers treat as not found.
	 */
	private int getResourceId(String smileType) {
		int res = 0;
		try {
			Field field = R.drawable.class.getDeclaredField(smileType);
			// getInt(null) works because the R fields are static.
			res = field.getInt(null);
		} catch (Exception e) {
		}
		return res;
	}

	@Override
	protected void onPostResume() {
		String methodName = this.getClass().getSimpleName() + ".onPostResume";
		if(ArchmageApplication.isDebug()) Log.d(ArchmageApplication.APPLICATION_TAG, " > " + methodName);
		super.onPostResume();

		// The layout must contain button_lang, since it is used without a null check; it is shown
		// only when application.isRussian() holds.
		View view = findViewById(R.id.button_lang);
		if(application.isRussian()) view.setVisibility(View.VISIBLE); else view.setVisibility(View.GONE);
		try {
			// Send "action" request
			Request request = new Request(action(), true);
			request.getParameters().put("lmid", getLastMessageId());
			request.getParameters().put("tz", getClientTimeZone());
			sendRequest(request);
			showProgressDialog(null);
		} catch (Exception exception) {
			Log.e(ArchmageApplication.APPLICATION_TAG, methodName + " " + exception.getMessage(), exception);
		} finally {
			if(ArchmageApplication.isDebug()) Log.d(ArchmageApplication.APPLICATION_TAG, " < " + methodName);
		}
	}

	public void showSmiles(View view) {
		String methodName = this.getClass().getSimpleName() + ".showSmiles";
		if(ArchmageApplication.isDebug()) Log.d(ArchmageApplication.APPLICATION_TAG, " > " + methodName);

		try {
		// Opens a dialog with a grid of smiles. Tapping one appends the cell tag wrapped in colons
		// to the input, so the tag must be a drawable name like "smile_welcome" for
		// wrapTextWithSmiles to draw it later.
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.smileselector,
		                               (ViewGroup) findViewById(R.id.layout_root));

		final GridView gridview = (GridView) layout.findViewById(R.id.gridview);
		gridview.setAdapter(new SmileSelectorAdapter(this));

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(layout);
		// The dialog is created before the listeners are set so both listeners can capture and
		// dismiss it.
		final AlertDialog dialog = builder.create();

		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				String smile = (String) v.getTag();
				EditText outText = (EditText) GlobalChatActivity.this.findViewById(R.id.edit_text_out);
				outText.append(":" + smile + ":");
				dialog.dismiss();
			}
		});

		// The close icon dismisses the dialog without inserting anything.
		ImageView close = (ImageView) layout.findViewById(R.id.close);
		close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
		} catch (Exception e) {
			Log.e(ArchmageApplication.APPLICATION_TAG, methodName + " " + e.getMessage(), e);
		} finally {
			if(ArchmageApplication.isDebug()) Log.d(ArchmageApplication.APPLICATION_TAG, " < " + methodName);
		}
	}

	/**
	 * Called when an ad has been loaded.
	 */
	public void onReceiveAd(Ad ad) {
		// Stop listening for further ad events
		adView.setAdListener(null);

        // Because the listener was removed above, only the first loaded ad scrolls the chat to the
        // bottom.
        postMessage(ActionMessage.MAXIMIZE_SCROLL, null);
    }

	/**
	 * The remaining ad events need no handling here.
	 */
	@Override
	public void onDismissScreen(Ad ad) {
	}

	@Override
	public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) {
	}

	@Override
	public void onLeaveApplication(Ad ad) {
	}

	@Override
	public void onPresentScreen(Ad ad) {
	}

	/**
	 * The id of the newest stored message, sent as "lmid"; "0" when there is none.
	 */
	protected String getLastMessageId() {
		// Takes the last element, so the newest message must be at the end of the list.
		List<TextMessage> messages = getMessages();
		return "" + (messages == null || messages.isEmpty() ? 0 : messages.get(messages.size() - 1).getId());
	}

	/**
	 * Sent as the tz parameter with each message request.
	 */
	protected String getClientTimeZone() {
		return TimeZone.getDefault().getID();
	}
}
