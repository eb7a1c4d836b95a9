package ru.evvalin.archmage.android.app;

import java.io.Serializable;

/**
 * Serializable result carried in broadcast intents: the action that produced it, the response body
 * and, optionally, the originating request.
 */
public class Response implements Serializable {
	private String action;
	private String response;
	/**
	 * Null when built with the two-argument constructor, as for uploads and 450 replies.
	 */
	private Object request;

	public Response(String action, String result) {
		this.action = action;
		this.response = result;
	}

	public Response(String action, String result, Object request) {
		this(action, result);
		this.request = request;
	}

	public String getAction() {
		return action;
	}

	public String getResponse() {
		return response;
	}

	public Object getRequest() {
		return request;
	}

	@Override
	public String toString() {
		return "Response{action='" + action + "', response='" + response + '\'' + ", request=" + request + '}';
	}
}
