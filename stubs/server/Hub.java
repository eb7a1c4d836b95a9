// Part of the stand-in game server (GameServer): the paths of the multiplayer hub (chat, private messages,
// top list, profile, improvements, network deck, coins).
package server;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import ru.evvalin.archmage.android.util.billing.Purchase;
import ru.evvalin.archmage.model.AchievementItem;
import ru.evvalin.archmage.model.CardInfo;
import ru.evvalin.archmage.model.ImprovementView;
import ru.evvalin.archmage.model.PlayerProfile;
import ru.evvalin.archmage.model.avatar.UpdateUserAvatarRequest;
import ru.evvalin.archmage.model.avatar.UpdateUserAvatarResponse;
import ru.evvalin.archmage.model.game.PlayerInfo;
import ru.evvalin.archmage.model.message.Message;
import ru.evvalin.archmage.model.statistic.TopPlayer;
import ru.evvalin.archmage.model.user.UpdateNameRequest;
import ru.evvalin.archmage.model.user.UpdateNameResponse;

/**
 * Keeps the chat and private messages and the wins each player had when the week began; everything
 * else lives in the profiles of GameServer. Runs under GameServer's lock.
 */
class Hub {
    private static final long WEEK = 7 * 24 * 3600 * 1000L;
    /** The client drops a socket line it has had before: message ids are unique in the process, as GameServer's game ids. */
    private static final AtomicInteger TEXT_IDS = new AtomicInteger();
    private static final String[][] TOWERS = {{"Blue tower", "0"}, {"Fortress", "300"}, {"Barracks", "600"}, {"Archmage tower", "1000"}};
    /** Achievements: id, title, text, and the wins that reach it. */
    private static final String[][] ACHIEVEMENTS = {{"1", "First blood", "Win a network battle", "1"},
            {"2", "Veteran", "Win 10 network battles", "10"}, {"3", "Champion", "Win 50 network battles", "50"},
            {"4", "Legend", "Win 200 network battles", "200"}};

    private final GameServer server;
    private final ObjectMapper json = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    private final List<Message> texts = new ArrayList<>();
    private final Set<Integer> unread = new HashSet<>();
    private final Map<Integer, int[]> weekStart = new HashMap<>();
    private long weekBegin = System.currentTimeMillis();

    Hub(GameServer server) {
        this.server = server;
    }

    /** A new player owns the first tower; the cards outside the deck cost their coinsCost; achievements come by user/achievementsList. */
    void newUser(GameServer.User u) {
        u.profile.setImprovements(new ArrayList<>());
        for (int i = 0; i < TOWERS.length; i++) {
            ImprovementView tower = new ImprovementView();
            tower.setId(i + 1);
            tower.setType("tower");
            tower.setTitle(TOWERS[i][0]);
            tower.setDesc(TOWERS[i][0]);
            tower.setBuy(Integer.parseInt(TOWERS[i][1]));
            tower.setCount(i == 0 ? 1 : 0);
            tower.setMax(1);
            tower.setActive(i == 0);
            u.profile.getImprovements().add(tower);
        }
        u.profile.setAchievementItems(null);
        for (CardInfo c : u.profile.getCards()) {
            int cost = server.cards.getCardById(c.getId()).getCoinsCost();
            if (!c.getSelected() && cost > 0) {
                c.setCost(cost);
            }
        }
    }

    MockResponse answer(GameServer.User u, RecordedRequest r, String body, String[] p) throws Exception {
        PlayerProfile me = u.profile;
        String path = String.join("/", p);
        if (path.equals("text") && r.getMethod().equals("POST")) {
            return send(me, json.readValue(body, Message.class));
        } else if (path.equals("text")) {
            String after = r.getRequestUrl().queryParameter("after");
            List<Message> list = new ArrayList<>();
            for (Message m : texts) {
                if (m.getRecipientId() == null && (after == null || m.getId() > Integer.parseInt(after))) {
                    list.add(m);
                }
            }
            return server.ok(after == null ? list.subList(Math.max(0, list.size() - 50), list.size()) : list);
        } else if (path.equals("text/privatePlayers")) {
            return server.ok(privatePlayers(me.getUserId()));
        } else if (p[0].equals("text") && p[1].equals("private")) {
            int other = Integer.parseInt(p[2]);
            List<Message> list = new ArrayList<>();
            for (Message m : texts) {
                if (m.getRecipientId() != null && between(m, me.getUserId(), other)) {
                    list.add(m);
                    if (m.getRecipientId() == (int) me.getUserId()) {
                        unread.remove(m.getId());
                    }
                }
            }
            return server.ok(list);
        } else if (p[0].equals("text")) {
            return server.ok(texts.stream().filter(m -> m.getId() == Integer.parseInt(p[1])).findFirst().orElse(null));
        } else if (p[0].equals("stat")) {
            return server.ok(top(p[1].equals("week")));
        } else if (path.equals("user/achievementsList")) {
            List<AchievementItem> list = new ArrayList<>();
            for (String[] a : ACHIEVEMENTS) {
                AchievementItem item = new AchievementItem();
                item.setAcivId(a[0]);
                item.setTitle(a[1]);
                item.setText(a[2]);
                item.setIcon(a[0] + ".png");
                item.setCount(me.getWins() >= Integer.parseInt(a[3]) ? 1 : 0);
                list.add(item);
            }
            return server.ok(list);
        } else if (path.equals("user/name")) {
            String name = json.readValue(body, UpdateNameRequest.class).getName();
            for (GameServer.User other : server.usersById.values()) {
                if (other != u && name.equalsIgnoreCase(other.profile.getName())) {
                    return GameServer.error("notUniqName");
                }
            }
            me.setName(name);
            UpdateNameResponse answer = new UpdateNameResponse();
            answer.setName(name);
            return server.ok(answer);
        } else if (path.equals("user/avatar")) {
            me.setImg(json.readValue(body, UpdateUserAvatarRequest.class).getPath());
            UpdateUserAvatarResponse answer = new UpdateUserAvatarResponse();
            answer.setPath(me.getImg());
            return server.ok(answer);
        } else if (path.equals("user/market")) {
            // the client has counted the purchase's coins itself: the answer is the coins added beyond them
            Purchase purchase = json.readValue(body, Purchase.class);
            me.setCoins(me.getCoins() + Integer.parseInt(purchase.getSku().replace("coins", "")));
            server.send(me.getUserId(), "up." + System.nanoTime());
            return server.ok(0);
        } else if (p[0].equals("cards")) {
            CardInfo request = json.readValue(body, CardInfo.class);
            CardInfo card = null;
            for (CardInfo c : me.getCards()) {
                card = c.getId().equals(request.getId()) ? c : card;
            }
            boolean priced = card.getCost() != null && card.getCost() > 0;
            if (p[1].equals("buy") && priced) {
                if (me.getCoins() < card.getCost()) {
                    return GameServer.error("NOT_ENOUGH_COINS");
                }
                me.setCoins(me.getCoins() - card.getCost());
                card.setCost(0);
                card.setSelected(true);
            } else if (p[1].equals("toggle") && !priced) {
                card.setSelected(request.getSelected());
            }
            return new MockResponse();
        } else if (p[0].equals("improvement")) {
            ImprovementView impr = me.getImprovements().get(Integer.parseInt(p[2]) - 1);
            if (p[1].equals("activate") && impr.getCount() > 0) {
                for (ImprovementView i : me.getImprovements()) {
                    i.setActive(i == impr);
                }
                return new MockResponse();
            } else if (p[1].equals("buy") && impr.getCount() < impr.getMax() && me.getCoins() >= impr.getBuy()) {
                me.setCoins(me.getCoins() - impr.getBuy());
                impr.setCount(impr.getCount() + 1);
                impr.setBuy(0);
                return server.ok(me);
            }
            return GameServer.error("NOT_ENOUGH_COINS");
        }
        return new MockResponse().setResponseCode(404);
    }

    /** Stores a message of the player; a global one is told to every other player, a private one to its recipient. */
    private MockResponse send(PlayerProfile me, Message m) throws Exception {
        m.setId(TEXT_IDS.incrementAndGet());
        m.setUserId(me.getUserId());
        m.setTitle(me.getName());
        m.setLastModify(new Date());
        texts.add(m);
        if (m.getRecipientId() != null) {
            unread.add(m.getId());
            server.send(m.getRecipientId(), "nt." + m.getId());
        } else {
            for (Integer other : server.usersById.keySet()) {
                if (!other.equals(me.getUserId())) {
                    server.send(other, "nt." + m.getId());
                }
            }
        }
        return server.ok(m);
    }

    private static boolean between(Message m, int a, int b) {
        return (m.getUserId() == a && m.getRecipientId() == b) || (m.getUserId() == b && m.getRecipientId() == a);
    }

    /** The players the user has private messages with, each with the count of unread ones from that player. */
    private List<PlayerInfo> privatePlayers(int me) {
        Map<Integer, PlayerInfo> players = new HashMap<>();
        for (Message m : texts) {
            if (m.getRecipientId() != null && (m.getUserId() == me || m.getRecipientId() == me)) {
                int other = m.getUserId() == me ? m.getRecipientId() : m.getUserId();
                PlayerProfile profile = server.usersById.get(other).profile;
                PlayerInfo player = players.computeIfAbsent(other, id -> new PlayerInfo());
                player.setId(other);
                player.setName(profile.getName());
                player.setImg(profile.getImg());
                player.setWins(profile.getWins());
                player.setMessages(player.getMessages() + (unread.contains(m.getId()) && m.getUserId() == other ? 1 : 0));
            }
        }
        return new ArrayList<>(players.values());
    }

    /** Players by wins: all of them, or those of the week (wins and games since the player was first counted this week). */
    private List<TopPlayer> top(boolean week) {
        if (System.currentTimeMillis() - weekBegin > WEEK) {
            weekStart.clear();
            weekBegin = System.currentTimeMillis();
        }
        List<TopPlayer> list = new ArrayList<>();
        for (GameServer.User u : server.usersById.values()) {
            PlayerProfile profile = u.profile;
            int[] start = weekStart.computeIfAbsent(profile.getUserId(), id -> new int[] {profile.getWins(), profile.getGames()});
            TopPlayer player = new TopPlayer();
            player.setName(profile.getName());
            player.setImage(profile.getImg());
            player.setWins(profile.getWins() - (week ? start[0] : 0));
            player.setGames(profile.getGames() - (week ? start[1] : 0));
            list.add(player);
        }
        list.sort((a, b) -> b.getWins() - a.getWins());
        return list;
    }
}
