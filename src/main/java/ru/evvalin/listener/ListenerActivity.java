/*
 * Contract for an activity that sends game messages and handles replies, waits and connection
 * errors.
 */
package ru.evvalin.listener;

import ru.calvalin.model.Message;

public interface ListenerActivity {

	public void sendMessage(Message message);
	public void showWaitingToast();
	public void messageReceived(Message message);
	public void connectionError(String message);
}
