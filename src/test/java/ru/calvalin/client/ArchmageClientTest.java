package ru.calvalin.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;

import org.junit.Test;

import ru.calvalin.model.GetLastMove;
import ru.calvalin.model.Message;
import ru.calvalin.model.RequestBattle;
import server.SocketGameServer;

/** Two clients, run by their own code against the stand-in socket server on this machine. */
public class ArchmageClientTest {

    /** Each client reads a desk that names its user id and prints its players. */
    @Test
    public void clientsReadDesksNamingThem() throws Exception {
        ServerSocket server = new ServerSocket(0);
        start(() -> {
            try {
                SocketGameServer.serve(server);
            } catch (Exception e) {
                // closed at the end of the test
            }
        });
        PrintStream console = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        ArchmageClient[] clients = {new ArchmageClient(server.getLocalPort(), 0), new ArchmageClient(server.getLocalPort(), 1000)};
        Thread[] threads = {start(clients[0]), start(clients[1])};
        try {
            for (ArchmageClient client : clients) {
                Field userId = ArchmageClient.class.getDeclaredField("userId");
                userId.setAccessible(true);
                boolean named = false;
                for (long end = System.currentTimeMillis() + 15000; !named && System.currentTimeMillis() < end; Thread.sleep(200)) {
                    // a desk's players, as GameDesk.getPlayersJSON prints them: "id:name:...;id:name:...;"
                    named = ("\n" + printed).replace(";", "\n").contains("\n" + userId.getInt(client) + ":player");
                }
                assertTrue(printed.toString(), named);
            }
        } finally {
            System.setOut(console);
            threads[0].interrupt();
            threads[1].interrupt();
            server.close();
        }
    }

    /** A join request's password with a quote, and a last-move request, are read back as written. */
    @Test
    public void requestsReadBackAsWritten() throws Exception {
        RequestBattle request = new RequestBattle(7, 3);
        request.setPassword("it's");
        assertEquals("it's", ((RequestBattle) Message.unSerializable(request.toJSONString())).getPassword());
        assertTrue(Message.unSerializable(new GetLastMove(5).toJSONString()) instanceof GetLastMove);
    }

    private static Thread start(Runnable runnable) {
        Thread thread = new Thread(runnable);
        thread.setDaemon(true);
        thread.start();
        return thread;
    }
}
