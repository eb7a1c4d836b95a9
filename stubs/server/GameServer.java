// A stand-in for the game server: a MockWebServer dispatcher that keeps users, games and moves in memory.
package server;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.introspect.Annotated;
import com.fasterxml.jackson.databind.introspect.JacksonAnnotationIntrospector;

import java.io.File;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import ru.evvalin.archmage.android.app.ArchmageApplication;
import ru.evvalin.archmage.android.app.ArchmageClientApplication;
import ru.evvalin.archmage.android.util.Chiper;
import ru.evvalin.archmage.helper.CardsCollection;
import ru.evvalin.archmage.model.Card;
import ru.evvalin.archmage.model.CardInfo;
import ru.evvalin.archmage.model.CreateGameRequest;
import ru.evvalin.archmage.model.GameInfo;
import ru.evvalin.archmage.model.PlayerConfiguration;
import ru.evvalin.archmage.model.PlayerProfile;
import ru.evvalin.archmage.model.UserLoginRequest;
import ru.evvalin.archmage.model.UserLoginResponse;
import ru.evvalin.archmage.model.WinCondition;
import ru.evvalin.archmage.model.game.GameEnd;
import ru.evvalin.archmage.model.game.GameLeaveResponse;
import ru.evvalin.archmage.model.game.OpenGameRequest;
import ru.evvalin.archmage.model.game.OpenGameResponse;
import ru.evvalin.archmage.model.game.PlayerInfo;
import ru.evvalin.archmage.model.game.PlayerMove;
import ru.evvalin.archmage.model.game.PlayerMoveResponse;
import ru.evvalin.archmage.model.user.UserProfileResponse;

/**
 * Answers the REST paths of ru/evvalin/archmage/service with the JSON of the model classes and
 * upgrades /ws to the websocket of SocketService. Cards and the starting player come from the
 * program's assets (cards.json, default.json); a bot user always keeps one open game.
 */
public class GameServer {
    static final String ASSETS = "src/main/assets/";
    private static final AtomicInteger GAME_IDS = new AtomicInteger();
    private static final int BOT_ID = -1;

    /** Seconds a player has for a move before the other one may leave the game as its winner. */
    public int moveTimeout = 30;

    /** Writes the write-only fields of PlayerProfile too: the client reads them. */
    private final ObjectMapper json = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            .setAnnotationIntrospector(new JacksonAnnotationIntrospector() {
                @Override
                public JsonProperty.Access findPropertyAccess(Annotated m) {
                    return null;
                }
            });
    /** MockWebServer extends JUnit's ExternalResource, which the main class path lacks: it is used by reflection. */
    private final Object web = Class.forName("okhttp3.mockwebserver.MockWebServer").getConstructor().newInstance();
    private final ScheduledExecutorService botThread = Executors.newSingleThreadScheduledExecutor();
    private final Map<String, User> users = new HashMap<>();
    final Map<Integer, User> usersById = new HashMap<>();
    private final Map<String, Battle> battles = new LinkedHashMap<>();
    private final Map<Integer, WebSocket> sockets = new HashMap<>();
    final CardsCollection cards;
    private final PlayerConfiguration defaults;
    private final Hub hub = new Hub(this);

    static class User {
        String password;
        String token;
        PlayerProfile profile;
        List<Integer> deck() {
            List<Integer> deck = new ArrayList<>();
            for (CardInfo c : profile.getCards()) {
                if (Boolean.TRUE.equals(c.getSelected())) {
                    deck.add(c.getId());
                }
            }
            return deck;
        }
    }

    public GameServer() throws Exception {
        List<Card> list = json.readValue(new File(ASSETS + "cards.json"), new TypeReference<List<Card>>() {
        });
        cards = new CardsCollection(list, null, "server");
        defaults = json.readValue(new File(ASSETS + "default.json"), PlayerConfiguration.class);
        User bot = addUser(null, null, BOT_ID, "Bot", defaults.getComputerCards());
        bot.profile.setImg("file:///android_asset/avatars/extra/goblin_01.png");
    }

    public void start(int port) throws Exception {
        Dispatcher dispatcher = new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest r) {
                return answer(r);
            }
        };
        web.getClass().getMethod("setDispatcher", Dispatcher.class).invoke(web, dispatcher);
        web.getClass().getMethod("start", InetAddress.class, int.class).invoke(web, InetAddress.getByName("127.0.0.1"), port);
        create(usersById.get(BOT_ID), new CreateGameRequest(usersById.get(BOT_ID).deck()));
    }

    public void shutdown() throws Exception {
        botThread.shutdownNow();
        web.getClass().getMethod("shutdown").invoke(web);
    }

    /** The profile the server keeps for the e-mail, null for an unknown one. */
    public synchronized PlayerProfile profile(String email) {
        return users.containsKey(email) ? users.get(email).profile : null;
    }

    private User addUser(String email, String password, int id, String name, List<Integer> deck) {
        User u = new User();
        u.password = password;
        u.token = UUID.randomUUID().toString();
        u.profile = new PlayerProfile();
        u.profile.setUserId(id);
        u.profile.setName(name);
        u.profile.setImg(defaults.getPlayer().getImg());
        u.profile.setCoins(0);
        u.profile.setWins(0);
        u.profile.setGames(0);
        u.profile.setMinCards(defaults.getMinimum());
        u.profile.setImprovements(new ArrayList<>());
        u.profile.setAchievementItems(new ArrayList<>());
        u.profile.setCards(new ArrayList<>());
        for (Card c : cards.getCards()) {
            u.profile.getCards().add(new CardInfo(c.getId(), deck.contains(c.getId())));
        }
        hub.newUser(u);
        users.put(email, u);
        usersById.put(id, u);
        return u;
    }

    private synchronized MockResponse answer(RecordedRequest r) {
        String path = r.getPath().substring(1).split("\\?")[0];
        String[] p = path.split("/");
        String auth = r.getHeader("Authorization");
        User u = null;
        for (User x : users.values()) {
            if (auth != null && auth.equals("Server " + x.token)) {
                u = x;
            }
        }
        try {
            String body = r.getBody().readUtf8();
            if (path.equals("ws")) {
                return new MockResponse().withWebSocketUpgrade(new Socket());
            } else if (path.equals("user/registry")) {
                return registry(json.readValue(body, UserLoginRequest.class));
            } else if (path.equals("user/login")) {
                return login(json.readValue(body, UserLoginRequest.class));
            } else if (u == null) {
                return error("UNAUTHORIZED");
            } else if (p[0].equals("user") && p[1].equals("profile")) {
                UserProfileResponse answer = new UserProfileResponse();
                answer.setProfile(usersById.get(Integer.valueOf(p[2])).profile);
                return ok(answer);
            } else if (path.equals("games/create")) {
                return ok(create(u, json.readValue(body, CreateGameRequest.class)));
            } else if (p[0].equals("games") && p[1].equals("info")) {
                Battle b = battles.get(p[2]);
                return b != null && b.state == null ? ok(b.info) : new MockResponse().setResponseCode(404);
            } else if (path.equals("games/open")) {
                return open(u, json.readValue(body, OpenGameRequest.class));
            } else if (path.equals("game/move") && r.getMethod().equals("PUT")) {
                return move(u, json.readValue(body, PlayerMove.class));
            } else if (p[0].equals("game") && p[1].equals("move")) {
                Battle b = battles.get(p[2]);
                return ok(b == null || b.state == null ? new PlayerMoveResponse() : b.moveAfter(Integer.parseInt(p[3]), id(u)));
            } else if (path.equals("game/leave")) {
                leaveAll(u);
                return new MockResponse();
            } else if (p[0].equals("game") && p[1].equals("leave")) {
                return leave(u, battles.get(p[2]));
            }
            return hub.answer(u, r, body, p);
        } catch (Exception e) {
            e.printStackTrace();
            return error(String.valueOf(e));
        }
    }

    private MockResponse registry(UserLoginRequest request) throws Exception {
        if (users.containsKey(request.getEmail())) {
            return error("USER_EXIST");
        }
        String name = request.getEmail().split("@")[0];
        User u = addUser(request.getEmail(), request.getPassword(), usersById.size(), name, defaults.getPlayerCards());
        return loggedIn(u);
    }

    private MockResponse login(UserLoginRequest request) throws Exception {
        User u = users.get(request.getEmail());
        if (u == null || u.password == null || !u.password.equals(request.getPassword())) {
            return error("INVALID_PASSWORD");
        }
        return loggedIn(u);
    }

    private MockResponse loggedIn(User u) throws Exception {
        UserLoginResponse answer = new UserLoginResponse();
        answer.setToken(u.token);
        answer.setProfile(u.profile);
        return ok(answer);
    }

    /** A new open game of the user; an open game the user had before is closed. */
    private GameInfo create(User u, CreateGameRequest request) {
        for (Battle b : new ArrayList<>(battles.values())) {
            if (b.state == null && b.info.getUserId() == id(u)) {
                close(b);
            }
        }
        GameInfo info = new GameInfo();
        info.setGameId("" + GAME_IDS.incrementAndGet());
        info.setUserId(id(u));
        info.setPlayerName(u.profile.getName());
        info.setImg(u.profile.getImg());
        if (request.getPassword() != null && request.getPassword().length() > 0) {
            info.setPassword(Chiper.MD5(request.getPassword()));
        }
        info.setType(request.getType());
        info.setBot(id(u) == BOT_ID);
        info.setWins(u.profile.getWins());
        info.setGames(u.profile.getGames());
        battles.put(info.getGameId(), new Battle(info, request.getCards()));
        for (Integer user : sockets.keySet()) {
            if (user != id(u)) {
                send(user, "gc." + info.getGameId());
            }
        }
        return info;
    }

    private void close(Battle b) {
        battles.remove(b.info.getGameId());
        closed(b);
    }

    private void closed(Battle b) {
        for (Integer user : sockets.keySet()) {
            send(user, "gcl." + b.info.getGameId());
        }
    }

    /** Joins an open game of another player, or gives a player the game already played. */
    private MockResponse open(User u, OpenGameRequest request) throws Exception {
        Battle b = battles.get(request.getGameId());
        if (b == null || (b.state == null && b.info.getUserId() == id(u))) {
            return error("GAME_NOT_FOUND");
        }
        if (b.state == null) {
            if (request.getCards().size() < u.profile.getMinCards()) {
                return error("needMoreCards");
            }
            User creator = usersById.get(b.info.getUserId());
            b.start(player(creator), player(u), request.getCards());
            closed(b);
            send(id(creator), "go." + b.info.getGameId());
            if (id(creator) == BOT_ID) {
                create(creator, new CreateGameRequest(creator.deck()));
            }
        } else if (!b.has(id(u))) {
            return error("GAME_NOT_FOUND");
        }
        PlayerInfo player = b.player(id(u));
        return ok(new OpenGameResponse(b.info.getGameId(), player, b.other(id(u)), b.state.getWaitPlayerId(), player.getCards(), null));
    }

    private PlayerInfo player(User u) {
        PlayerInfo p = defaults.getPlayer().clone();
        p.setId(id(u));
        p.setName(u.profile.getName());
        p.setImg(u.profile.getImg());
        p.setWins(u.profile.getWins());
        return p;
    }

    /** A move of the user; card id 0 asks how the game ended after the other player left. */
    private MockResponse move(User u, PlayerMove request) throws Exception {
        Battle b = battles.get(request.getGameId());
        if (request.getCid() == 0) {
            PlayerMoveResponse answer = new PlayerMoveResponse();
            answer.setGameEnd(b.endFor(b.end, id(u)));
            return ok(answer);
        }
        PlayerMoveResponse m = b.move(id(u), request.getCid(), request.getAction(), cards);
        if (m == null) {
            return error("WRONG_MOVE");
        }
        moved(b, m);
        return ok(b.view(m, id(u)));
    }

    private void moved(Battle b, PlayerMoveResponse m) {
        int next = b.other(m.getOwner().getId()).getId();
        send(next, "nm." + b.info.getGameId() + "." + m.getId());
        if (b.end != null) {
            finish(b);
        } else if (b.state.getWaitPlayerId() == BOT_ID) {
            botThread.schedule(() -> botTurn(b), 1, TimeUnit.SECONDS);
        }
    }

    private synchronized void botTurn(Battle b) {
        if (b.end == null && b.state.getWaitPlayerId() == BOT_ID) {
            moved(b, b.botMove(cards));
        }
    }

    /** The waiting player leaves: the winner by time once the other player's move time is over. */
    private MockResponse leave(User u, Battle b) throws Exception {
        long remain = 1;
        if (b.end == null && b.state.getWaitPlayerId() != id(u)) {
            remain = moveTimeout * 1000L - (System.currentTimeMillis() - b.lastMove);
            if (remain <= 0) {
                end(b, id(u), WinCondition.TIME);
                send(b.other(id(u)).getId(), "leave." + b.info.getGameId());
            }
        }
        remain = b.end != null ? 0 : remain;
        return ok(new GameLeaveResponse(b.info.getGameId(), b.endFor(b.end, id(u)), b.player(id(u)), remain));
    }

    /** Leaving the games list: the user's open game closes, a game in play goes to the other player. */
    private void leaveAll(User u) {
        for (Battle b : new ArrayList<>(battles.values())) {
            if (b.state == null && b.info.getUserId() == id(u)) {
                close(b);
            } else if (b.end == null && b.has(id(u))) {
                end(b, b.other(id(u)).getId(), WinCondition.CLOSE);
                send(b.other(id(u)).getId(), "leave." + b.info.getGameId());
            }
        }
    }

    private void end(Battle b, int winner, WinCondition condition) {
        b.end = new GameEnd();
        b.end.setWinPlayerId(winner);
        b.end.setWinCondition(condition);
        b.end.setMovesCount(b.state.getMoves().size());
        finish(b);
    }

    /** Counts the game in both profiles; the winner's coins go with the end. */
    private void finish(Battle b) {
        for (PlayerInfo p : new PlayerInfo[] {b.state.getOwner(), b.state.getEnemy()}) {
            PlayerProfile profile = usersById.get(p.getId()).profile;
            profile.setGames(profile.getGames() + 1);
            if (p.getId() == b.end.getWinPlayerId()) {
                profile.setWins(profile.getWins() + 1);
                b.end.setTotalCoins(profile.getCoins());
            }
            // the client drops a line it got before, and reads any line starting with "up"
            send(p.getId(), "up." + b.info.getGameId());
        }
    }

    private static int id(User u) {
        return u.profile.getUserId();
    }

    void send(int user, String line) {
        WebSocket ws = sockets.get(user);
        if (ws != null) {
            ws.send(line);
        }
    }

    MockResponse ok(Object answer) throws Exception {
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(json.writeValueAsString(answer));
    }

    static MockResponse error(String message) {
        return new MockResponse().setResponseCode(500).setBody(message);
    }

    /** The websocket: the client sends its user id, then "ack.<line>" for every line it got. */
    private class Socket extends WebSocketListener {
        @Override
        public void onMessage(WebSocket ws, String text) {
            text = text.trim();
            if (text.matches("-?\\d+")) {
                synchronized (GameServer.this) {
                    int user = Integer.parseInt(text);
                    sockets.put(user, ws);
                    ws.send("connect");
                    for (Battle b : battles.values()) {
                        if (b.state == null && b.info.getUserId() != user) {
                            ws.send("gc." + b.info.getGameId());
                        }
                    }
                }
            }
        }
    }

    /** Starts the server alone on 127.0.0.1:18080; run from the project folder (it reads src/main/assets). */
    public static void main(String[] args) throws Exception {
        GameServer server = new GameServer();
        // the rules read the cards through the application object, as in the program
        ArchmageApplication.setArchmageApplication(new ArchmageClientApplication() {
            @Override
            public CardsCollection getCards() {
                return server.cards;
            }
        });
        server.start(18080);
        System.out.println("Game server stand-in on http://127.0.0.1:18080/");
    }
}
