/*
 * Forwards broadcasts that carry a "received" extra to a GameMessageHandler and ignores all
 * others. When the source is "http" in any letter case, a NetworkException becomes SERVER_ERROR
 * and anything else becomes HTTP_RESPONSE. Any other source, including none, is posted as
 * SOCKET_DATA.
 */
package ru.evvalin.archmage.android.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.Serializable;

import ru.evvalin.archmage.android.activity.GameMessageHandler;
import ru.evvalin.archmage.android.listener.ActionMessage;
import ru.evvalin.archmage.model.NetworkException;

public class NetworkBroadcastReceiver extends BroadcastReceiver{

	private GameMessageHandler handler;
	private String HTTP_SOURCE = "http";
	
	/**
	 * Leaves handler null; onReceive needs one for every intent that carries "received".
	 */
	public NetworkBroadcastReceiver() {
	
	}
	
	public NetworkBroadcastReceiver(GameMessageHandler handler) {
		this.handler = handler;
	}


	@Override
	public void onReceive(Context pContext, Intent pIntent) {
		if (pIntent.hasExtra("received")) {
			Serializable o = pIntent.getSerializableExtra("received");
			String source = pIntent.getStringExtra("source");
			// Calling the method on the constant makes a null source fall through to the socket
			// branch.
			if (HTTP_SOURCE.equalsIgnoreCase(source)) {
				if (ArchmageApplication.isDebug()) {
					Log.d(ArchmageApplication.APPLICATION_TAG, "proceed handler "+handler.getClass().getSimpleName()+" with data "+o);
				}
				if (o instanceof NetworkException) {
					handler.postMessage(ActionMessage.SERVER_ERROR, o);
				} else {
					handler.postMessage(ActionMessage.HTTP_RESPONSE, o);
				}
				
			} else {
				if (ArchmageApplication.isDebug()) {
					Log.d(ArchmageApplication.APPLICATION_TAG, "receive for " + handler + " data: "+o);
				}
				handler.postMessage(ActionMessage.SOCKET_DATA, o);
			}
		}
	}
	
}
