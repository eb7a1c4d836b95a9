package ru.evvalin.archmage.android.app;

import java.io.Serializable;
import java.util.HashMap;

import lombok.Getter;
import lombok.Setter;

/**
 * A request to the game server: its action (the path), its parameters and its method (type 1 is a
 * POST, anything else a GET). HttpRequestTask sends it retryCount times at most; one marked
 * ignoreInStack is dropped while a request with the same action is still queued.
 */
@Getter
@Setter
public class Request implements Serializable {
	private String action;
	private int type;
	private int retryCount = 1;
	private boolean ignoreInStack;
	private HashMap<String, Object> parameters = new HashMap<String, Object>();
	private static int lastId;
	private final int id = newId();

	public Request() {
	}

	public Request(boolean ignoreInStack) {
		this.ignoreInStack = ignoreInStack;
	}

	public Request(String action) {
		this.action = action;
	}

	public Request(String action, boolean ignoreInStack) {
		this.action = action;
		this.ignoreInStack = ignoreInStack;
	}

	@Override
	public String toString() {
		return "Request{action='" + action + "', type=" + type + ", parameters=" + parameters + '}';
	}

	private static synchronized int newId() {
		return ++lastId;
	}

	/**
	 * The request as the socket sends it: lines "key:value" for its id, its action and each
	 * non-null parameter, each line ending in CRLF.
	 */
	public String toSocketString() {
		StringBuilder sb = new StringBuilder();
		sb.append("id:").append(id).append("\r\n").append("action:").append(action).append("\r\n");
		for (String key : parameters.keySet()) {
			if (parameters.get(key) != null) {
				sb.append(key).append(':').append(parameters.get(key)).append("\r\n");
			}
		}
		return sb.toString();
	}
}
