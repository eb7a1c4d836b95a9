/*
 * Queues game requests and sends them one at a time over HTTP on a single background thread, then
 * broadcasts results and failures back to the app. The static sendHttpRequest(Object,
 * GameMessageHandler) creates the shared task and worker thread on first use and afterwards only
 * appends to the queue. addMessage interrupts the worker so it wakes from its ten-minute sleep and
 * drains the queue in processRequest. processRequest hands each request to the private
 * sendHttpRequest, which builds a GET or POST, runs it on the shared client, retries on failure
 * and passes the reply to parseResponse. Outcomes leave through postResponse as a broadcast
 * intent.
 */
package ru.evvalin.archmage.android.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.http.AndroidHttpClient;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

import ru.evvalin.archmage.android.activity.GameMessageHandler;
import ru.evvalin.archmage.android.util.Uploader;
import ru.evvalin.archmage.model.NetworkException;

public class HttpRequestTask implements Runnable {
	/**
	 * Written by stopService from another thread and read by the run loop, so it is volatile; the
	 * loop checks it only after each sleep.
	 */
	private volatile boolean stop;
	/**
	 * Milliseconds between queue drains when nothing interrupts the worker: 600000 ms is ten
	 * minutes.
	 */
	private static final int THREAD_SLEEP_TIMEOUT = 600000;
	/**
	 * One client shared by every task instance; created once and reused after stopService.
	 */
	private static HttpClient client;
	/**
	 * FIFO queue guarded by its own monitor; the head stays queued while it is being sent and is
	 * removed only afterwards.
	 */
	private LinkedList<Request> messages = new LinkedList<Request>();
	/**
	 * The single live task and its thread, managed only by the static sendHttpRequest and
	 * stopService.
	 */
	private static HttpRequestTask httpRequestTask;
	private HttpHost host;
	/**
	 * Application context taken from the first callback; postResponse drops results while it is
	 * still null.
	 */
	private static Context context;
	/**
	 * Last uid seen on any request; it is copied into later requests that carry none.
	 */
	private static String DEFAULT_UID;

	private static Thread httpThread;

	/**
	 * Applies 10 s connect and read timeouts to the shared client's parameters. Every new task
	 * reapplies them. Failures are only logged, so the client may remain null.
	 */
	public HttpRequestTask() {
		try {
			if (client == null) {
				client = AndroidHttpClient
						.newInstance(ArchmageApplication.APPLICATION_TAG);
			}
			HttpParams httpParameters = client.getParams();
			// Set the timeout in milliseconds until a connection is
			// established.
			// The default value is zero, that means the timeout is not used.
			int timeoutConnection = 10000;
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					timeoutConnection);
			// Set the default socket timeout (SO_TIMEOUT)
			// in milliseconds which is the timeout for waiting for data.
			int timeoutSocket = 10000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

		} catch (Throwable e) {
			Log.e(ArchmageApplication.APPLICATION_TAG, e.getMessage(), e);
		}
	}

	public void run() {
		if (ArchmageApplication.isDebug()) {
			Log.d(ArchmageApplication.APPLICATION_TAG, " > "
					+ HttpRequestTask.class.getSimpleName() + ".run");
		}
		try {
			while (!stop) {
				processRequest();
				try {
					// addMessage interrupts this sleep, which is how new requests get sent
					// promptly. An interrupt that arrives while requests are being processed stays
					// pending and makes this sleep return at once, so no request is left waiting
					// the full ten minutes.
					Thread.sleep(THREAD_SLEEP_TIMEOUT);
				} catch (java.lang.Exception e) {
				}
				if (ArchmageApplication.isDebug()) {
					Log.d(
							ArchmageApplication.APPLICATION_TAG,
							" > "
									+ HttpRequestTask.class.getSimpleName()
									+ ".run"
									+ " running:"
									+ Thread.currentThread().getId());
				}
			}
		} catch (java.lang.Exception e) {
			Log.e(ArchmageApplication.APPLICATION_TAG,
					HttpRequestTask.class.getSimpleName() + ".run" + " "
							+ e.getMessage(), e);
		} finally {
			if (ArchmageApplication.isDebug()) {
				Log.d(ArchmageApplication.APPLICATION_TAG, " < "
						+ HttpRequestTask.class.getSimpleName() + ".run");
			}
		}
	}

	/**
	 * Peeks at the head, sends it, then removes it. The queue lock is released during the network
	 * call so callers of addMessage are not blocked. Because the head is still queued while in
	 * flight, addMessage's duplicate check also sees it. An exception escaping the loop leaves the
	 * head queued, so it is attempted again on the next cycle.
	 */
	private synchronized void processRequest() {
		if (ArchmageApplication.isDebug()) {
			Log.d(ArchmageApplication.APPLICATION_TAG, " > "
					+ HttpRequestTask.class.getSimpleName()
					+ ".processRequest");
		}
		try {
			// The host and port come from the application settings and are read once, then kept.
			if (host == null) {
				host = new HttpHost(ArchmageApplication
						.getArchmageApplication().getRequestHost(),
						ArchmageApplication.getArchmageApplication()
								.getRequestPort());
			}
			while (true) {
				Request s;
				synchronized (messages) {
					if (messages.isEmpty())
						break;
					s = messages.getFirst();
				}
				sendHttpRequest(s);
				synchronized (messages) {
					messages.removeFirst();
				}
			}

		} catch (java.lang.Exception e) {
			Log.e(ArchmageApplication.APPLICATION_TAG,
					HttpRequestTask.class.getSimpleName() + ".processRequest"
							+ " " + e.getMessage(), e);
		} finally {
			if (ArchmageApplication.isDebug()) {
				Log.d(ArchmageApplication.APPLICATION_TAG, " < "
						+ HttpRequestTask.class.getSimpleName()
						+ ".processRequest");
			}
		}
	}

	/**
	 * Sends one request synchronously on the worker thread and retries it recursively on failure.
	 * The synchronized lock is reentrant, so the nested calls do not block.
	 */
	private synchronized void sendHttpRequest(Request request) {
		if (ArchmageApplication.isDebug()) {
			Log.d(ArchmageApplication.APPLICATION_TAG,
					" > " + HttpRequestTask.class.getSimpleName()
							+ ".sendHttpRequest send:" + request);
		}
		// A request that carries a uid makes it the new default; any other request gets the
		// default added. Example: request A with uid "u1" sets the default, and a later request B
		// without a uid is sent with uid=u1. Before any uid is seen, null is put.
		if (request != null && request.getParameters() != null && request.getParameters().containsKey("uid")) {
			DEFAULT_UID=(String) request.getParameters().get("uid");
		} else {
			request.getParameters().put("uid", DEFAULT_UID);
		}
		String url = null;
		try {
			url = request.getAction();
			String parameters;
			StringBuffer actionUrl = new StringBuffer(url);
			List<NameValuePair> nvps = new ArrayList<NameValuePair>(6);
			// Multipart requests bypass the client entirely: Uploader does the upload and an "ok"
			// Response with the action is posted.
			if (request instanceof MultipartRequest) {
				new Uploader().uploadImageData((MultipartRequest) request);
				postResponse(new Response(request.getAction(), "ok"));
			} else {
				for (final String key : request.getParameters().keySet()) {
					Object value = request.getParameters().get(key);
					// Parameters with null values are left out of both the query string and the
					// form body.
					if (value != null) {
						nvps.add(new BasicNameValuePair(key, value.toString()));
					}
				}
				HttpUriRequest httpRequest;
				// type 1 is a POST request, anything else is sent as GET
				if (request.getType() == 1) {
					HttpPost post = new HttpPost(url);

					UrlEncodedFormEntity entity = new UrlEncodedFormEntity(
							nvps, HTTP.UTF_8);
					post.setEntity(entity);
					if (ArchmageApplication.isDebug()) {
						Log.d(ArchmageApplication.APPLICATION_TAG, " > "
								+ HttpRequestTask.class.getSimpleName()
								+ ".sendHttpRequest" + " post > "
								+ request.toString());
					}
					httpRequest = post;
				} else {
					// For GET, the UTF-8-encoded pairs follow a "?", for example action "a" with
					// uid=u1 gives "a?uid=u1". With no pairs the URL still ends in "?".
					parameters = URLEncodedUtils.format(nvps, HTTP.UTF_8);

					actionUrl.append("?").append(parameters);
					url = actionUrl.toString();

					HttpGet get = new HttpGet(url);
					if (ArchmageApplication.isDebug()) {
						Log.d(ArchmageApplication.APPLICATION_TAG, " > "
								+ HttpRequestTask.class.getSimpleName()
								+ ".sendHttpRequest" + " get > "
								+ request.toString());
					}
					httpRequest = get;
				}

				// Only GET gets this header; POST takes its content type from the form entity.
				if (!(httpRequest instanceof HttpPost))
					httpRequest
							.addHeader("Content-Type", "text/xml; charset:UTF-8");

				// Forces a UTF-8 content charset and turns off Expect: 100-continue on the shared
				// client before every call.
				client.getParams().setParameter("http.protocol.content-charset",
						HTTP.UTF_8);
				HttpProtocolParams.setUseExpectContinue(client.getParams(),
						false);
				if (host == null) {
					Log.i(ArchmageApplication.APPLICATION_TAG,
							"host is null, create new one");
					host = new HttpHost(ArchmageApplication
							.getArchmageApplication().getRequestHost(),
							ArchmageApplication.getArchmageApplication()
									.getRequestPort());
				}

				// The action is resolved against the configured host, so it does not need a scheme
				// or host of its own.
				HttpResponse resp = client.execute(host, httpRequest);

				parseResponse(resp, request);
			}
		} catch (java.net.SocketTimeoutException e) {
			Log.e(ArchmageApplication.APPLICATION_TAG,
					HttpRequestTask.class.getSimpleName()
							+ ".sendHttpRequest" + " " + e.getMessage()
							+ "request:" + request, e);
			// retryCount is the number of attempts left. Example: with 3, the request fails, the
			// count is set to 2 and it is resent; it fails again, the count is set to 1 and it is
			// resent; a third failure posts a NetworkException. Each retry re-runs the uid step.
			if (request.getRetryCount() <= 1) {
				postResponse(new NetworkException(e, request,
						ArchmageApplication.getArchmageApplication()
								.getRequestHost(), ArchmageApplication
								.getArchmageApplication().getRequestPort(),
						url, "Server unavailable. Try later."));
			} else {
				request.setRetryCount(request.getRetryCount() - 1);
				sendHttpRequest(request);
			}
		} catch (java.lang.Throwable e) {
			Log.e(ArchmageApplication.APPLICATION_TAG,
					HttpRequestTask.class.getSimpleName()
							+ ".sendHttpRequest" + " " + e.getMessage()
							+ " class "
							+ e.getClass()
							+ "request:" + request, e);
			// Same retry rule for any other failure. url is still null if getAction threw, and
			// holds the full query URL for a GET.
			if (request.getRetryCount() <= 1) {
				postResponse(new NetworkException(e, request,
						ArchmageApplication.getArchmageApplication()
								.getRequestHost(), ArchmageApplication
								.getArchmageApplication().getRequestPort(),
						url, "Server unavailable. Try later."));
			} else {
				request.setRetryCount(request.getRetryCount() - 1);
				sendHttpRequest(request);
			}
		} finally {
			if (ArchmageApplication.isDebug()) {
				Log.d(ArchmageApplication.APPLICATION_TAG, " < "
						+ HttpRequestTask.class.getSimpleName()
						+ ".sendHttpRequest");
			}
			// Runs after every attempt, including each nested retry.
			try {
				client.getConnectionManager().closeExpiredConnections();
			} catch (java.lang.Exception e) {
				Log.e(ArchmageApplication.APPLICATION_TAG, e.getMessage(), e);
			}
		}
	}

	/**
	 * Turns an HTTP response into a broadcast. Errors here are posted once as a NetworkException
	 * and never retried.
	 */
	private void parseResponse(HttpResponse resp, Request request) {
		if (ArchmageApplication.isDebug()) {
			Log.d(ArchmageApplication.APPLICATION_TAG,
					" > " + HttpRequestTask.class.getSimpleName()
							+ ".parseResponse response:" + resp);
		}

		String data;
		try {
			// A 450 status posts the body as a Response with action "messageWithAction" and no
			// request attached.
			if (resp.getStatusLine().getStatusCode() == 450) {
				data = new String(EntityUtils.toByteArray(resp.getEntity()),
						HTTP.UTF_8);
				postResponse(new Response("messageWithAction", data, null));
				return;
			}
			// Any other non-200 status posts the body as the message of a NetworkException without
			// host, port or URL.
			if (resp.getStatusLine().getStatusCode() != 200) {
				data = new String(EntityUtils.toByteArray(resp.getEntity()),
						HTTP.UTF_8);
				postResponse(new NetworkException(null, request, null, 0, null,
						data));
				return;
			}
			StringBuffer sb = new StringBuffer();
			if (resp.getFirstHeader("Content-Encoding") != null
					&& resp.getFirstHeader("Content-Encoding").getValue()
							.equalsIgnoreCase("gzip")) {
				InputStream input = resp.getEntity().getContent();
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				// Gzip bodies are first read fully into memory in 10000-byte chunks and then
				// decompressed.
				byte[] buf = new byte[10000];
				do {
					int count = input.read(buf);
					if (count > 0)
						bos.write(buf, 0, count);
					if (count < 0)
						break;
				} while (true);

				GZIPInputStream gzip = new GZIPInputStream(
						new ByteArrayInputStream(bos.toByteArray()));
				BufferedReader br = new BufferedReader(new InputStreamReader(
						gzip));
				// Only the first line of the decompressed text becomes the data.
				String readed = br.readLine();
				sb.append(readed);
				data = sb.toString();
			} else {
				data = EntityUtils.toString(resp.getEntity(), HTTP.UTF_8);
			}

			// A success Response carries the original request so receivers can match it.
			postResponse(new Response(request.getAction(), data, request));

		} catch (java.lang.Exception e) {
			Log.e(ArchmageApplication.APPLICATION_TAG,
					HttpRequestTask.class.getSimpleName() + ".parseResponse"
							+ " " + e.getMessage(), e);
			postResponse(new NetworkException(e, request,
					ArchmageApplication.getArchmageApplication()
							.getRequestHost(), ArchmageApplication
							.getArchmageApplication().getRequestPort(),
					null, "Server unavailable. Try later."));
		} finally {
			if (ArchmageApplication.isDebug()) {
				Log.d(ArchmageApplication.APPLICATION_TAG, " < "
						+ HttpRequestTask.class.getSimpleName()
						+ ".parseResponse");
			}
		}
	}

	/**
	 * Res must be Serializable to travel as the "received" intent extra alongside source "http".
	 * Nothing is sent while context is null.
	 */
	private void postResponse(Serializable res) {
		if (ArchmageApplication.isDebug()) {
			Log.d(ArchmageApplication.APPLICATION_TAG, " > "
					+ HttpRequestTask.class.getSimpleName()
					+ ".postResponse data:" + res);
		}
		if (context != null) {

			try {
				Intent i = new Intent(
						"ru.evvalin.archmage.android.app.NetworkBroadcastReceiver");
				i.putExtra("source", "http");
				i.putExtra("received", res);
				context.sendBroadcast(i);

			} catch (java.lang.Exception e) {
				Log.e(ArchmageApplication.APPLICATION_TAG,
						HttpRequestTask.class.getSimpleName() + ".postResponse"
								+ " " + e.getMessage(), e);
			} finally {
				if (ArchmageApplication.isDebug()) {
					Log.d(ArchmageApplication.APPLICATION_TAG, " < "
							+ HttpRequestTask.class.getSimpleName()
							+ ".postResponse");
				}
			}
		}
	}

	/**
	 * Entry point for callers. callback must be an Activity and request a Request, since both are
	 * cast. Class-level synchronization orders it with stopService.
	 */
	public static synchronized void sendHttpRequest(Object request,
			GameMessageHandler callback) {
		if (ArchmageApplication.isDebug()) {
			Log.d(ArchmageApplication.APPLICATION_TAG, " > "
					+ HttpRequestTask.class.getSimpleName() + ".sendHttpRequest");
		}
		try {
			if (context == null && callback != null)
				context = ((Activity) callback).getApplicationContext();

			// On first use the message is queued before the thread field is set, so addMessage
			// sends no interrupt; the new worker drains the queue right after it starts.
			if (httpThread == null) {
				httpRequestTask = new HttpRequestTask();
				httpRequestTask.addMessage((Request) request);
				httpThread = new Thread(httpRequestTask);
				httpThread.start();
			} else {
				httpRequestTask.addMessage((Request) request);
			}
		} catch (java.lang.Exception e) {
			Log.e(ArchmageApplication.APPLICATION_TAG,
					HttpRequestTask.class.getSimpleName()
							+ ".sendHttpRequest" + " " + e.getMessage(), e);
		} finally {
			if (ArchmageApplication.isDebug()) {
				Log.d(ArchmageApplication.APPLICATION_TAG, " < "
						+ HttpRequestTask.class.getSimpleName() + ".sendHttpRequest");
			}
		}
	}

	private void addMessage(Request message) {
		synchronized (messages) {
			// An ignoreInStack request is dropped when any queued request, including the one in
			// flight, has the same action ignoring case. Example: with "getState" queued, a new
			// ignoreInStack "GETSTATE" is discarded and no interrupt is sent.
			if (message.isIgnoreInStack() && !messages.isEmpty()) {
				for (int i = 0; i < messages.size(); i++) {
					Request old = messages.get(i);
					if (old.getAction().equalsIgnoreCase(message.getAction())) {
						return;
					}
				}
			}
			messages.addLast(message);
		}
		// The interrupt is sent after the queue lock is released.
		if (httpThread != null) {
			httpThread.interrupt();
		}
	}

	/**
	 * Sets the stop flag and forgets the thread. The old worker exits after its current sleep
	 * ends, without draining again. The next sendHttpRequest starts a fresh task and thread. The
	 * client, context and default uid are static, so they carry over.
	 */
	public static synchronized void stopService() {
		if (ArchmageApplication.isDebug()) {
			Log.d(ArchmageApplication.APPLICATION_TAG, " > "
					+ HttpRequestTask.class.getSimpleName() + ".stopService");
		}
		try {
			if (httpThread != null && httpRequestTask != null) {
				httpRequestTask.stop();
				httpThread = null;
			}
		} catch (java.lang.Exception e) {
			Log.e(ArchmageApplication.APPLICATION_TAG,
					HttpRequestTask.class.getSimpleName() + ".stopService"
							+ " " + e.getMessage(), e);
		} finally {
			if (ArchmageApplication.isDebug()) {
				Log.d(ArchmageApplication.APPLICATION_TAG, " < "
						+ HttpRequestTask.class.getSimpleName() + ".stopService");
			}
		}
	}

	private void stop() {
		stop = true;
	}

}
