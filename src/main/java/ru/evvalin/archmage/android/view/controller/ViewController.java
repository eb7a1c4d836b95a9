/*
 * Contract for screen controllers: set up once with the activity and its view, take extra
 * properties, and refresh on resume from an event.
 */
package ru.evvalin.archmage.android.view.controller;

import android.app.Activity;
import android.view.View;

import java.util.Properties;

import ru.evvalin.archmage.model.events.MessageEvent;

public interface ViewController {

	/**
	 * call only for onCreate activity 
	 * @param activity
	 */
	void onCreate(Activity activity, View view);

	void setExtra(Properties extras);

	void updateViewOnResume(MessageEvent messageEvent);
}
