package ru.calvalin.client;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.Socket;

import ru.calvalin.model.GameDesk;
import ru.calvalin.model.Message;
import ru.calvalin.model.Move;
import ru.calvalin.model.NotJSONMessageException;
import ru.calvalin.model.ReadyForBattle;
import ru.calvalin.model.RequestBattle;

/**
 * Each instance opens its own socket, announces itself once, then polls the socket once a second
 * until an exception ends the thread.
 */
public class ArchmageClient implements Runnable {
	private int userId;
	private int gameId;
	private int port;

	public ArchmageClient(int port, int gameId) {
		this.gameId = gameId;
		this.port = port;
	}

	public void runClient(int port, int gameId) {
	}

	public static void main(String[] arg) {
		// Two clients on one port, the second started a second later with a different game id.
		new Thread(new ArchmageClient(9090, 0)).start();
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		new Thread(new ArchmageClient(9090, 1000)).start();
	}

	@Override
	public void run() {
		Socket socket = null;
		try {
			// Random player id in the range 0 to 999; a GameDesk whose waiting player equals it
			// marks this client's turn.
			userId = (int) (Math.random() * 1000);
			socket = new Socket(System.getProperty("archmage.host", "localhost"), port);
			// Disables Nagle batching so each short line is sent at once.
			socket.setTcpNoDelay(true);
			BufferedWriter bos = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));
			//send first message to notify about start of game
			RequestBattle rb = new RequestBattle(userId, gameId);
			bos.write(rb.toJSONString());
			bos.newLine();
			bos.flush();
			BufferedReader bis = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
			for(;;) {
				// Reset every pass, so a move is built only in the pass whose GameDesk names this
				// user.
				boolean waitMove = false;
				// The reader is read only once data is ready, so an idle socket does not
				// stall the loop.
				if (bis.ready()) {
					if (bis.ready()) {
						String data = bis.readLine();
						try {
							Message message = Message.unSerializable(data);
							//if we have noted about starting game then keep game id
							if (message instanceof ReadyForBattle) {
								// The server's game id replaces the constructor value for later
								// moves.
								gameId = message.getGameId();
							}
							//analise info about desc
							if (message instanceof GameDesk) {
								GameDesk desk = (GameDesk)message;
								if (desk.getWaitPlayer() == userId) {
									waitMove = true;
								}
								else {
									waitMove = false;
								}
								//print players to screen
								System.out.println(desk.getPlayersJSON());
							}
							if (waitMove) {
								Move playerMove = new Move();
								//set game id
								playerMove.setGameId(gameId);
								//set user id
								playerMove.setUserId(userId);
								//set action
								playerMove.setActionId(Move.PLAY);
								//set card
								playerMove.setCardId(100);
							}
						} catch (NotJSONMessageException e) {
							e.printStackTrace();
						}
					}
				}
				//wait before polling again
				Thread.sleep(1000);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (socket != null) {
				try {
					socket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
