package ru.evvalin.archmage.android.view.controller;

import android.app.Activity;
import android.view.View;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.Properties;

import ru.evvalin.archmage.android.activity.BaseActivity;
import ru.evvalin.archmage.model.events.MessageEvent;
import ru.evvalin.archmage.model.events.MessageEventEnum;
import ru.evvalin.archmage.model.events.ViewDestroyEvent;

/**
 * Base of the controllers that UIHelper makes from view tags: keeps the activity, the view and
 * the extras, listens to the events of the screen and stops listening when the screen is destroyed.
 */
public abstract class BasicController implements ViewController {

	protected Activity activity;
	protected View view;
	protected Properties extra;

	@Override
	public void onCreate(Activity activity, View view) {
		this.activity = activity;
		this.view = view;
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}

	@Override
	public void setExtra(Properties extra) {
		this.extra = extra;
	}

	@Override
	public void updateViewOnResume(MessageEvent messageEvent) {
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(MessageEvent messageEvent) {
		if (messageEvent.getEvent() == MessageEventEnum.ON_RESUME) {
			updateViewOnResume(messageEvent);
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onViewDestroy(ViewDestroyEvent event) {
		EventBus.getDefault().unregister(this);
	}

	protected void showProgressDialog() {
		activity.runOnUiThread(() -> ((BaseActivity) activity).showProgressDialog());
	}

	protected void hideProgressDialog() {
		activity.runOnUiThread(() -> ((BaseActivity) activity).hideProgressDialog());
	}
}
