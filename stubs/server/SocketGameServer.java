// A stand-in for the socket game server of ru/calvalin/client/ArchmageClient (port 9090, one message a line).
package server;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import ru.calvalin.logic.Player;
import ru.calvalin.model.GameDesk;
import ru.calvalin.model.Message;
import ru.calvalin.model.ReadyForBattle;
import ru.calvalin.model.RequestBattle;

/**
 * Pairs each two connections into a game: reads each one's RequestBattle line, answers it with a ReadyForBattle
 * carrying the new game id, then sends both a GameDesk of the two players every 1.5 s (the client reads one line a
 * second at most), the wait player taking turns and collecting its income. Lines are written by ru/calvalin/model.
 */
public class SocketGameServer {
    private static final AtomicInteger GAME_IDS = new AtomicInteger();

    public static void main(String[] args) throws IOException {
        serve(new ServerSocket(args.length > 0 ? Integer.parseInt(args[0]) : 9090));
    }

    /** Runs until the server socket is closed; each game on a thread of its own. */
    public static void serve(ServerSocket server) throws IOException {
        for (;;) {
            Socket first = server.accept();
            Socket second = server.accept();
            Thread game = new Thread(() -> play(first, second));
            game.setDaemon(true);
            game.start();
        }
    }

    private static void play(Socket... sockets) {
        try {
            GameDesk desk = new GameDesk();
            desk.setGameId(GAME_IDS.incrementAndGet());
            desk.setPlayers(new LinkedList<>());
            List<BufferedWriter> out = new ArrayList<>();
            for (Socket socket : sockets) {
                RequestBattle request = (RequestBattle) Message.unSerializable(
                        new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8")).readLine());
                Player player = new Player();
                player.setId(request.getUserId());
                player.setName("player" + request.getUserId());
                player.setOwner(desk.getPlayers().isEmpty());
                player.setTower(20);
                player.setWall(10);
                player.setBrick(5);
                player.setMagic(5);
                player.setZoo(5);
                player.setBrickPerTurn(1);
                player.setMagicPerTurn(1);
                player.setZooPerTurn(1);
                desk.getPlayers().add(player);
                ReadyForBattle ready = new ReadyForBattle(request.getUserId(), desk.getGameId());
                ready.setName(request.getName());
                out.add(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), "UTF-8")));
                send(out.get(out.size() - 1), ready);
            }
            for (int turn = 0; ; turn++) {
                Thread.sleep(1500);
                Player next = desk.getPlayers().get(turn % 2);
                next.increaseResources();
                desk.setWaitPlayer(next.getId());
                for (BufferedWriter writer : out) {
                    send(writer, desk);
                }
            }
        } catch (Exception e) {
            // A client left: the game ends.
        }
    }

    private static void send(BufferedWriter writer, Message message) throws IOException {
        writer.write(message.toJSONString());
        writer.newLine();
        writer.flush();
    }
}
