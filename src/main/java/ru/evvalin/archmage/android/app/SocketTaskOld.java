/*
 * Keeps a background thread that holds one TCP connection to the application's request host and
 * port and polls it every few seconds. onStart builds the address and then starts, restarts or
 * wakes the shared SocketThread, and awaike interrupts its sleep. On each pass the thread writes
 * any queued requests, or, when none are queued, a block of tag/uid/gid/lmid lines. It then drains
 * the bytes already available, keeps only complete lines and hands them to postReadedData, which
 * broadcasts each distinct line as text or, for JSON lines, as a Response or NetworkException
 * matched by id against the sent requests. Requests written but not yet answered wait in sended,
 * and on an error they are moved back into messages so the next connection resends them.
 */
package ru.evvalin.archmage.android.app;

import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import ru.evvalin.archmage.model.NetworkException;

public class SocketTaskOld extends BaseService {

	/**
	 * Milliseconds between polling passes when not paused, and also the back-off after an error.
	 */
	private static final int WAIT = 2000;
	/**
	 * Static, so the runnable is shared across service instances; a null intent or onDestroy
	 * clears it.
	 */
	private static SocketThread st;
	private Thread th;
	private SocketAddress sa = null;
	/**
	 * Time of the last pass that received new bytes; zero means nothing has arrived since the
	 * socket was reopened, which turns the idle check off.
	 */
	private long lastDatetime = 0L;

	@Override
	public void onStart(Intent intent, int startid) {
		super.onStart(intent, startid);
		
		ArchmageApplication app = ArchmageApplication.getArchmageApplication();
		if (app == null) return;
		if (ArchmageApplication.isDebug()) Log.d(ArchmageApplication.APPLICATION_TAG, "SocketTaskOld started");

		// Read on every start, but the thread only uses a new address when it next has to create a
		// socket.
		sa = new InetSocketAddress(app.getRequestHost(), app.getRequestPort());

		if (st == null) st = new SocketThread(System.currentTimeMillis());

		// A null intent stops the runnable, including the one just created above, and starts
		// nothing.
		if (intent==null) {
			if (st!=null) st.stop();
			st = null;
		} else {
			// A "restart" extra with any non-null value closes the current socket and forces a new
			// runnable and a new Thread below.
			if ((intent.getStringExtra("restart")!=null) && (st!=null)) {
				st.stop();
				th = null;
				st = null;							
			}						
						
			// With no Thread yet, st is replaced so that the new Thread runs the current runnable.
			if (th==null) {
				st = new SocketThread(System.currentTimeMillis());
				th = new Thread(st);
			}
			// A finished Thread cannot be started again, so it is wrapped anew around the same
			// runnable; a live one is only interrupted so that it polls at once.
			if (!th.isAlive()) {
				th = new Thread(st);
				th.start();
			} else {
				awaike();
			}
						
			if (intent!=null) {
				if (st==null) return;
				if (intent.getIntExtra("user", 0)>0) if (ArchmageApplication.isDebug()) Log.d(ArchmageApplication.APPLICATION_TAG, "set userid: "+intent.getIntExtra("user", 0));
				// The thread reads the tag on every pass, so this takes effect on the next poll; a
				// missing extra sets it to null and drops the "tag:" line.
				st.setTag(intent.getStringExtra("tag"));
				service = this;
			}				
		}
	}
	
	@Override
	public void onCreate() {

		String MN = null;

		if (ArchmageApplication.isDebug()) {
			MN = getClass().getSimpleName() + ".onCreate";
			Log.d(ArchmageApplication.APPLICATION_TAG, " > "+ MN);
		}

		try {
			super.onCreate();
			// Runs before onStart, when st may still be null; such a Thread ends at once, and
			// onStart then wraps a new Thread around the runnable it creates.
			if (th==null) th = new Thread(st);
			if (!th.isAlive()) th.start();
		} catch(Exception e) {
			Log.e(ArchmageApplication.APPLICATION_TAG, MN + " " + e.getMessage(), e);
		} finally {
			if (ArchmageApplication.isDebug()) Log.d(ArchmageApplication.APPLICATION_TAG, " < "+ MN);
		}		
	}
	
	@Override
	public void onDestroy() {

		String MN = null;

		if (ArchmageApplication.isDebug()) {
			MN = getClass().getSimpleName() + ".onDestroy";
			Log.d(ArchmageApplication.APPLICATION_TAG, " > "+ MN);
		}

		try {
			// Closing the socket and clearing active ends the thread's loop; clearing the static
			// st makes the next start build a new runnable.
			if (st!=null) st.stop();
			st = null;
			service = null;
			super.onDestroy();
		} catch(Exception e) {
			Log.e(ArchmageApplication.APPLICATION_TAG, MN + " " + e.getMessage(), e);
		} finally {
			if (ArchmageApplication.isDebug()) Log.d(ArchmageApplication.APPLICATION_TAG, " < "+ MN);
		}		
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Splits the trimmed text on CRLF only, drops empty lines and repeats within the batch, and
	 * keeps first-seen order; for example "a\r\nb\r\na" broadcasts "a" and then "b".
	 */
	private void postReadedData(String sd) {
		String[] list = sd.trim().split("\r\n");

		ArrayList<String> send = new ArrayList<String>(3);
		String md;

		for (int i=0;i<list.length;i++) {
			md = list[i];
			if (md.length()>0) if (!send.contains(md)) send.add(md);
		}
		for (int i=0;i<send.size();i++) {
			md = send.get(i);
			Intent m = new Intent("ru.evvalin.archmage.android.app.NetworkBroadcastReceiver");
			m.putExtra("source", getClass().getSimpleName());
			// A JSON line needs id, data and status. If no sent request has that id, or parsing
			// fails, the broadcast still goes out, but without a "received" extra.
			if (md.startsWith("{")) {
				m.putExtra("source", "http");
				JSONObject j;
				try {
					j = new JSONObject(md);
					int id = j.getInt("id");
					String m1 = j.getString("data");
					Request r = getRequest(id);
					if (r!=null) {
						// If status is true, the data is wrapped in a Response with the request's
						// action; otherwise it goes into a NetworkException that carries the
						// request, its action and the data.
						if (j.getBoolean("status")) {
							m.putExtra("received", new Response(r.getAction(), m1, r));
						} else {
							m.putExtra("received", new NetworkException(null, r, null, 0, r.getAction(), m1));
						}
					}
				} catch (JSONException e) {
					Log.e(ArchmageApplication.APPLICATION_TAG, e.getMessage(), e);
				}
			} else {
				m.putExtra("received", md);
			}
			sendBroadcast(m);
		}
		send.clear();
	}
	
	/**
	 * Linear search for the first sent request with this id; removing it means each request is
	 * answered once, and a second answer with the same id gets null.
	 */
	private Request getRequest(int id) {
		Request r = null;
		for (int i=0;i<sended.size();i++) {
			r = sended.get(i);
			if (r.getId()==id) {
				sended.remove(i);
				break;
			} else r = null;
		}
		return r;
	}

	@Override
	protected void awaike() {
		// Clearing the pause flag makes the thread's next sleep use WAIT instead of the long pause
		// sleep.
		ArchmageApplication.getArchmageApplication().setOnPause(false);
		// wakes the socket thread from its sleep
		if (th!=null && th.isAlive()) th.interrupt();
	}

	class SocketThread implements Runnable {
		
		private Socket socket = null;
		/**
		 * Written by stop from the service's thread and read by the loop in run.
		 */
		private volatile boolean active;
		
		private String tag;

		// Bytes read after the last line end, kept until the rest of the line arrives.
		private final ByteArrayOutputStream readBuffer = new ByteArrayOutputStream();

		private long threadId = 0;

		public SocketThread(long ident) {
			threadId = ident;
			active = true;
		}

		/**
		 * Closing from another thread makes a blocking socket call in run throw, which sends it
		 * through the error path; active being false then ends the loop.
		 */
		public void stop() {
			active = false;
			try {
				if (socket!=null) socket.close();
				socket = null;
			} catch (IOException e) {
				Log.e(ArchmageApplication.APPLICATION_TAG, e.getMessage(), e);
			}			
		}

		/**
		 * Returns true when a check was needed (no socket, not connected, closed, or forced) and
		 * false when the open socket is reused. A forced call on an open socket creates nothing
		 * new. The connect timeout is 10000 ms, and an IOException is logged and rethrown.
		 */
		public synchronized boolean connect(boolean force) throws IOException{
			boolean connected = false;
			if ((socket==null) || (!socket.isConnected()) || (socket.isClosed()) || force) {
				try {
					if ((socket==null) ||(socket.isClosed())) {
						if (ArchmageApplication.isDebug()) {
							String MN = getClass().getSimpleName() + ".connect";
							Log.d(ArchmageApplication.APPLICATION_TAG, " > "+ MN + " create new socket");
						}
						socket = new Socket();
						socket.setKeepAlive(true);
						socket.setTcpNoDelay(true);
						socket.setReuseAddress(true);
						socket.connect(sa, 10000);
					}				
				} catch (IOException e) {
					Log.e(ArchmageApplication.APPLICATION_TAG, e.getMessage(), e);
					throw e;
				}
				connected = true;
				
			}
			return connected;
		}

		@Override
		public void run() {
			String MN = null;
			if (ArchmageApplication.isDebug()) {
				MN = getClass().getSimpleName() + ".onHandleIntent";
				Log.d(ArchmageApplication.APPLICATION_TAG, " > "+ MN);
			}

			boolean firstconnect = false;

			try {

				while (active) {
					try {
						// a failed connect goes through the error wait below and is retried
						connect(firstconnect);
						// Cleared right after connecting, so a reconnect is forced for only one
						// pass.
						firstconnect = false;

						if (socket!=null) {
							OutputStreamWriter writer = new OutputStreamWriter(socket.getOutputStream(), "UTF-8");

							// Built on every pass but written only when no queued requests were
							// sent.
							StringBuffer sb = new StringBuffer();

							if (tag!=null) {
								sb.append("tag:"+tag+"\r\n");
							}
							ArchmageApplication app = (ArchmageApplication)getApplication();

							if (app.getUserId()>0) {
								sb.append("uid:"+app.getUserId()+"\r\n");
							}
							if (app.getNetworkGame()!=null) {
								sb.append("gid:"+app.getNetworkGame().getId()+"\r\n");
								sb.append("tag:game."+app.getNetworkGame().getId()+"\r\n");
							}
							// lmid is the id of the last move in the network game, sent only when
							// at least one move exists.
							if (app.getNetworkGame()!=null) if (!app.getNetworkGame().getMove().isEmpty()) {
								sb.append("lmid:"+app.getNetworkGame().getMove().get(app.getNetworkGame().getMove().size()-1).getId()+"\r\n");
							}

							boolean send = false;

							// Each request written is moved to sended, where it waits for a JSON
							// answer carrying its id.
							while (!messages.isEmpty()) {
								Request cr = messages.remove(0);
								String w = cr.toSocketString();
								if (ArchmageApplication.isDebug()) Log.d(ArchmageApplication.APPLICATION_TAG, "send message > "+w);
								writeSocketData(w, writer);
								sended.add(cr);
								send = true;
							}

							if (!send) {
								writeSocketData(sb.toString(), writer);
							}							

							socket.setSoTimeout(TIMEOUT);

							InputStream is = socket.getInputStream();

							// Size of the leftover partial line before reading, so that growth
							// shows new bytes arrived.
							int before = readBuffer.size();
							int len;
							// Reads in chunks of up to 100 bytes only while available() reports
							// data, so a pass with nothing pending does not block.
							while (is.available()>0){
								byte[] bb=new byte[100];
								len = is.read(bb);
								if (len>0) {
									readBuffer.write(bb, 0, len);
								} else break;
							}		

							// Only whole lines are decoded; an unfinished line waits for the next pass.
							byte[] bytes = readBuffer.toByteArray();
							// Scans back to the last '\n'. For example, with "ab\r\ncd" end is 4,
							// "ab\r\n" is decoded and "cd" is kept. With no newline, end is 0 and
							// everything is kept, and a cut at a newline never splits a UTF-8
							// character.
							int end = bytes.length;
							while (end>0 && bytes[end-1]!='\n') end--;
							readBuffer.reset();
							readBuffer.write(bytes, end, bytes.length-end);
							String r5 = new String(bytes, 0, end, "UTF-8");

							// Any new bytes count as activity, even when no line is complete yet.
							if (bytes.length>before) lastDatetime = System.currentTimeMillis();

							String sd2 = r5.trim();

							if (sd2.length()>0) {
								if (ArchmageApplication.isDebug()) Log.d(ArchmageApplication.APPLICATION_TAG, "read from socket: "+sd2);

								postReadedData(sd2.trim());
							}

							// no data for longer than TIMEOUT: drop the socket and reconnect
							if ((lastDatetime>0) && (lastDatetime<(System.currentTimeMillis()-TIMEOUT))) {
								// The next connect is forced, and since the socket is null a new
								// one is created.
								firstconnect = true;
								if (socket!=null) socket.close();
								socket = null;
								lastDatetime = 0;
								readBuffer.reset();
							}
						} else Log.i(ArchmageApplication.APPLICATION_TAG, MN + " socket is null");

						// Paused, the thread sleeps 2*200000 = 400000 ms; awaike cuts this short
						// by interrupting it.
						if (ArchmageApplication.getArchmageApplication().isOnPause()) {
							Thread.sleep(2*200000);
						} else {
							Thread.sleep(WAIT);
						}							

					} catch (InterruptedException e) {
						// An interrupt only starts the next pass at once.
						if (ArchmageApplication.isDebug()) Log.d(ArchmageApplication.APPLICATION_TAG, "socket thread wait Interrupted");
					} catch (Exception e) {
						// Any other failure waits WAIT, clears the read state and appends the
						// unanswered requests after those still queued, then drops the socket.
						Log.e(ArchmageApplication.APPLICATION_TAG, MN + " " + e.getMessage());
						try {
							Thread.sleep(WAIT);
						} catch (InterruptedException ie) {
						}
						firstconnect = true;
						lastDatetime = 0;
						readBuffer.reset();
						messages.addAll(sended);
						sended.clear();
						try {
							if (socket!=null) socket.close();
						} catch (Exception e2) {
						}
						socket = null;
					}
				}
			} catch(Exception e) {
				Log.e(ArchmageApplication.APPLICATION_TAG, MN + " " + e.getMessage(), e);
			} finally {
				if (ArchmageApplication.isDebug()) Log.d(ArchmageApplication.APPLICATION_TAG, " < "+ MN);
			}		
		}

		private String getRequestHeader() {
			StringBuffer buf = new StringBuffer(512);

			buf.append("GET http://");
			buf.append(ArchmageApplication.getArchmageApplication().getRequestHost());
			buf.append(" HTTP/1.1\n");
			buf.append('\n');

			return buf.toString();
		}

		/**
		 * Each message ends with CRLF and is flushed at once; a write failure is logged and closes
		 * the socket instead of being thrown, so it shows up on a later socket call.
		 */
		private void writeSocketData(String m, Writer ow) throws IOException {
			
			String MN = null;
			
			try {
				ow.append(m);
				ow.append("\r\n");
				ow.flush();
			} catch (Exception e) {
				Log.e(ArchmageApplication.APPLICATION_TAG, MN + " " + e.getMessage());
				socket.close();
			}
		}

		/**
		 * Reads lines while the reader is ready and joins them again with CRLF; an error closes
		 * the socket and returns what was read so far.
		 */
		private String readSocketData(BufferedReader buffer) throws IOException {

			String MN = null;

			if (ArchmageApplication.isDebug()) {
				MN = getClass().getSimpleName() + ".readSocketData";
				Log.d(ArchmageApplication.APPLICATION_TAG, " > "+ MN);
			}
			
			StringBuffer sd = new StringBuffer();
			
			try {
				while(buffer.ready()) {
					sd.append(buffer.readLine());
					sd.append("\r\n");
				}
			} catch (Exception e) {
				Log.e(ArchmageApplication.APPLICATION_TAG, MN + " " + e.getMessage());
				socket.close();
			} finally {
				if (ArchmageApplication.isDebug()) {
					if (sd.length()>0) {
						Log.d(ArchmageApplication.APPLICATION_TAG, " < "+ MN + " "+sd.toString());
					} else {
						Log.d(ArchmageApplication.APPLICATION_TAG, " < "+ MN);
					}
				}				
			}
			return sd.toString();
		}	
		
		public String getTag() {
			return tag;
		}

		/**
		 * Set from the service's thread and read by the socket thread on its next pass.
		 */
		public void setTag(String d) {
			this.tag = d;
		}
	}	
}
