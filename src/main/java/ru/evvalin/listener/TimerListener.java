/*
 * Receives timer values through publishTime and supplies a Handler to callers.
 */
package ru.evvalin.listener;

import android.os.Handler;

public interface TimerListener {

	public void publishTime(Object object);
	
	public Handler getHandler();
}
