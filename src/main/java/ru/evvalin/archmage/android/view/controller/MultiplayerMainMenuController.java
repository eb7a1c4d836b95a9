/*
 * Wires the multiplayer menu buttons. Each tagged direct child of the menu view gets this
 * controller as its click listener. A click on "showPrivates" requests the private players list,
 * with the activity as Retrofit callback; any other tag is posted as a SHOW_VIEW event naming the
 * panel to show.
 */
package ru.evvalin.archmage.android.view.controller;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Callback;

import ru.evvalin.archmage.android.app.ArchmageApplication;
import ru.evvalin.archmage.android.app.ArchmageClientApplication;
import ru.evvalin.archmage.model.events.MessageEvent;
import ru.evvalin.archmage.model.events.MessageEventEnum;

/**
 * Controller for the multiplayer main menu buttons
 */
public class MultiplayerMainMenuController extends BasicController implements View.OnClickListener {

	private String currentViewName = "showCreateBattle";

	/**
	 * Change view depending on view name
	 *
	 * @param view
	 *            - pushed button
	 */
	private void changeRootView(View view) {
		String viewName = (String) view.getTag();

		if (viewName.equalsIgnoreCase(currentViewName)) {
			Log.d(ArchmageClientApplication.APPLICATION_TAG, "No need to change view");
			return;
		}
		Log.d(ArchmageClientApplication.APPLICATION_TAG, "Change root view to " + viewName);
		currentViewName = viewName;
	}

	@Override
	public void onCreate(Activity activity, View view) {
		super.onCreate(activity, view);
		Log.d(ArchmageApplication.APPLICATION_TAG, "Init gamesView list");
		init();

	}

	private void init() {
		ViewGroup menu = (ViewGroup) view;
		// Only direct children are scanned; nested buttons and untagged children get no listener.
		for (int i = 0; i < menu.getChildCount(); i++) {
			View button = menu.getChildAt(i);
			if (button.getTag() != null) {
				button.setOnClickListener(this);
			}
		}
	}

	@Override
	public void onClick(View view) {
		String viewTag = "";
		if (view.getTag() != null) {
			viewTag = view.getTag().toString();
		}
		if ("showPrivates".equalsIgnoreCase(viewTag)) {
			// The activity must implement Retrofit's Callback, or this cast throws
			// ClassCastException.
			ArchmageClientApplication.getArchmageApplication().getServiceHandler().getMessageService().getPrivatePlayers().enqueue((Callback)this.activity);
		} else {
			// The tag string becomes the event message, matched by panels checking names such as
			// "showCreateBattle" or "viewImprovements".
			EventBus.getDefault().post(new MessageEvent(viewTag, MessageEventEnum.SHOW_VIEW, null));
		}
	}

}
