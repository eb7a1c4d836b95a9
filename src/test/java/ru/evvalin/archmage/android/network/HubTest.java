/*
 * Covers what a logged-in player can do in the network hub against the running test server: the
 * global and private chats, the top list, the profile with rename and avatar, buying and
 * activating towers, buying and toggling network cards, and buying coins, plus the options' market
 * links. Most tests register accounts with Hub.Player, change their server profiles directly, log
 * in through the private login helper, and open a hub page by the tag of its menu button. Other
 * players act through a MessageService built with their token, and results are read both from the
 * client's application state and from the server profile.
 */
package ru.evvalin.archmage.android.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;
import ru.evvalin.archmage.android.AppStart;
import ru.evvalin.archmage.android.activity.NetworkViewActivity;
import ru.evvalin.archmage.android.activity.UserProfileActivity;
import ru.evvalin.archmage.android.app.ArchmageClientApplication;
import ru.evvalin.archmage.android.view.ArchmageImageSpan;
import ru.evvalin.archmage.model.CardInfo;
import ru.evvalin.archmage.model.PlayerProfile;
import ru.evvalin.archmage.model.message.Message;
import ru.evvalin.archmage.model.statistic.TopPlayer;
import ru.evvalin.archmage.service.MessageService;
import ru.evvalin.lite.R;

/** The hub's jobs after the log-in and the market links of the options. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class HubTest extends ServerTest {
    /**
     * Set only by login, so it stays unset in marketLinks, which never logs in.
     */
    private ArchmageClientApplication app;

    /** The history (text?before=0), a smile, a message cut to 250 characters, another player's message on nt., a local /key==value command. */
    @Test
    public void globalChat() throws Exception {
        // bob's message is sent before ann logs in, so it can reach her only through the history
        // request.
        Hub.Player bob = player("bob@example.org");
        messages(bob).send(message(null, "hello")).execute();
        player("ann@example.org");
        NetworkViewActivity hub = login("ann@example.org");
        show(hub, "viewGlobalChat");
        TextView chat = hub.findViewById(R.id.in);
        Hub.until("the history", () -> chat.getText().toString().contains("<bob>hello"));

        EditText edit = hub.findViewById(R.id.edit_text_out);
        hub.findViewById(R.id.button_smile).performClick();
        GridView smiles = ShadowDialog.getLatestDialog().findViewById(R.id.gridview);
        // The smile's view is built straight from the adapter so its tag can form the expected
        // smile markup.
        View smile = smiles.getAdapter().getView(0, null, smiles);
        smiles.performItemClick(smile, 0, 0);
        String tag = "<smile>" + smile.getTag() + "</smile>";
        assertEquals(tag, edit.getText().toString());
        // 300 x's after the smile tag take the text well past 250 characters, so the stored
        // message must come back cut to 250.
        edit.append(new String(new char[300]).replace('\0', 'x'));
        hub.findViewById(R.id.button_send).performClick();
        // Two messages: bob's history line plus ann's own.
        Hub.until("own message", () -> app.getMessages().size() == 2);
        assertEquals(250, app.getMessages().getLast().getMessage().length());
        Hub.until("own message shown", () -> chat.getText().toString().contains("<ann>" + tag));
        // A single image span shows that the smile markup in the chat text was drawn as a picture.
        assertEquals(1, ((Spanned) chat.getText()).getSpans(0, chat.length(), ArchmageImageSpan.class).length);

        messages(bob).send(message(null, "bye")).execute();
        Hub.until("bob's message on nt.", () -> chat.getText().toString().contains("<bob>bye"));
        AppStart.screenshot(hub, "hub-chat");
        // "hello" occurs only once, so the live line for "bye" did not add the history again.
        assertEquals(chat.getText().toString().indexOf("hello"), chat.getText().toString().lastIndexOf("hello"));

        // This line is handled locally: it sets the application property, and the message count
        // stays at 3 (hello, ann's message, bye).
        edit.setText("/chat.test==on");
        hub.findViewById(R.id.button_send).performClick();
        assertEquals("on", app.getProperty("chat.test"));
        assertEquals(3, app.getMessages().size());
    }

    /**
     * No partners yet (no_privates); another player's profile (openProfile) sends a private message,
     * the answer shows as unread in showPrivates and opens the conversation.
     */
    @Test
    public void privateMessages() throws Exception {
        Hub.Player bob = player("bob@example.org");
        player("ann@example.org");
        NetworkViewActivity hub = login("ann@example.org");
        show(hub, "showPrivates");
        // With no partners yet, the privates dialog shows the no_privates text.
        Hub.until("no privates", () -> Hub.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), hub.getString(R.string.no_privates)) != null);

        // openProfile only records an intent under Robolectric, so Hub.start has to run the
        // UserProfileActivity it names.
        hub.openProfile(String.valueOf(bob.profile.getUserId()));
        UserProfileActivity profile = Hub.start(shadowOf(hub).getNextStartedActivity());
        Hub.until("bob's profile", () -> "bob".contentEquals(((TextView) profile.findViewById(R.id.playerName)).getText()));
        // The rename button is hidden because this is another player's profile.
        assertEquals(View.GONE, profile.findViewById(R.id.playerNameChange).getVisibility());
        profile.findViewById(R.id.sendPrivate).performClick();
        Dialog chat = ShadowDialog.getLatestDialog();
        ((EditText) chat.findViewById(R.id.edit_text_out)).setText("hi bob");
        chat.findViewById(R.id.button_send).performClick();
        Hub.until("sent", () -> text(chat).contains("<ann>hi bob"));

        // Giving ann's user id as recipient makes bob's answer private to her.
        messages(bob).send(message(app.getProfile().getUserId(), "hi ann")).execute();
        show(hub, "showPrivates");
        // The second showPrivates dialog has the grid only once the partners list has come back.
        Hub.until("partners", () -> ShadowDialog.getLatestDialog().findViewById(R.id.grid) != null);
        GridView players = ShadowDialog.getLatestDialog().findViewById(R.id.grid);
        View row = players.getAdapter().getView(0, null, players);
        // playerMsg visible on bob's row marks his unread answer.
        assertEquals(View.VISIBLE, row.findViewById(R.id.playerMsg).getVisibility());
        row.performClick();
        Dialog conversation = ShadowDialog.getLatestDialog();
        // The conversation holds both sides: the message ann sent from the profile and bob's
        // reply.
        Hub.until("conversation", () -> text(conversation).contains("<ann>hi bob") && text(conversation).contains("<bob>hi ann"));
    }

    /** stat/total first, the toggle asks stat/week (wins of this week only) and keeps the choice in top.active. */
    @Test
    public void topListTotalAndWeek() throws Exception {
        player("bob@example.org");
        player("ann@example.org");
        // Only bob has wins, so he heads the total list with 5.
        server.profile("bob@example.org").setWins(5);
        NetworkViewActivity hub = login("ann@example.org");
        show(hub, "viewTopPlayers");
        ListView list = hub.findViewById(R.id.topPlayers);
        Hub.until("total", () -> list.getAdapter() != null);
        assertEquals("bob", ((TopPlayer) list.getAdapter().getItem(0)).getName());
        assertEquals(5, (int) ((TopPlayer) list.getAdapter().getItem(0)).getWins());
        AppStart.screenshot(hub, "top-list");
        Button toggle = hub.findViewById(R.id.topToggle);
        // The toggle's label names the list it switches to, so it reads week while the total is
        // shown.
        assertEquals(hub.getString(R.string.week), toggle.getText().toString());

        // The current adapter is kept so the wait can tell when the week answer has replaced it.
        ListAdapter total = list.getAdapter();
        toggle.performClick();
        Hub.until("week", () -> list.getAdapter() != total);
        // The week list counts only this week's wins, and bob's 5 were set on the profile rather
        // than won, so he shows 0.
        assertEquals(0, (int) ((TopPlayer) list.getAdapter().getItem(0)).getWins());
        assertEquals(hub.getString(R.string.total), toggle.getText().toString());
        assertEquals("week", hub.getSharedPreferences("archmage", 0).getString("top.active", null));
    }

    /** Own profile with a tall avatar cut round and achievements, a rename refused (notUniqName) then done, a locked monster avatar, then an avatar chosen. */
    @Test
    public void profileNameAndAvatar() throws Exception {
        player("bob@example.org");
        player("ann@example.org");
        // One win gives the first achievement a count of 1, and the tower asset is the tall avatar
        // that must be drawn as a circle.
        server.profile("ann@example.org").setWins(1);
        server.profile("ann@example.org").setImg("file:///android_asset/tower/tower.png");
        NetworkViewActivity hub = login("ann@example.org");
        hub.findViewById(R.id.playerInfoPanel).performClick();
        ImageView face = hub.findViewById(R.id.playerProfileImg);
        Hub.until("tall avatar", () -> face.getDrawable() instanceof RoundedBitmapDrawable);
        assertTrue(((RoundedBitmapDrawable) face.getDrawable()).isCircular());
        Hub.until("achievements", () -> ((ViewGroup) hub.findViewById(R.id.achievList)).getChildCount() == 4);
        assertEquals(1, app.getProfile().getAchievementItems().get(0).getCount());
        View earned = ((ViewGroup) hub.findViewById(R.id.achievList)).getChildAt(0);
        AppStart.screenshot(hub, "profile");
        // The earned achievement cell must come out square, with equal height and width.
        assertEquals(earned.getHeight(), earned.getWidth());

        // "bob" is taken, so the rename is refused with not_uniq_name; no progress dialog may be
        // left showing, and the server name stays ann.
        rename(hub, "bob");
        assertNotNull(Hub.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), hub.getString(R.string.not_uniq_name)));
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
        assertEquals("ann", server.profile("ann@example.org").getName());
        rename(hub, "anna");
        Hub.until("renamed", () -> "anna".contentEquals(((TextView) hub.findViewById(R.id.profilePlayerName)).getText()));
        assertEquals("anna", server.profile("ann@example.org").getName());

        hub.findViewById(R.id.playerImgChange).performClick();
        GridView avatars = hub.findViewById(R.id.userPicGallery);
        // The gallery's last entry is a locked monster avatar, so the tap only shows
        // monsters_avatar_text.
        avatars.performItemClick(null, avatars.getCount() - 1, 0);
        assertNotNull(Hub.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), hub.getString(R.string.monsters_avatar_text)));
        // The first entry is the elf avatar, which the server stores and the client then copies
        // into its profile.
        avatars.performItemClick(null, 0, 0);
        Hub.until("avatar", () -> server.profile("ann@example.org").getImg().endsWith("avatars/elf_01.png"));
        Hub.until("profile shown again", () -> hub.findViewById(R.id.profileInclude).getVisibility() == View.VISIBLE);
        assertEquals(server.profile("ann@example.org").getImg(), app.getProfile().getImg());
    }

    /** A tower dearer than the coins leads to the coin shop; a cheaper one is bought, then activated. */
    @Test
    public void buyAndActivateImprovement() throws Exception {
        player("ann@example.org");
        PlayerProfile ann = server.profile("ann@example.org");
        // 400 coins: the tower at position 3 costs more, so it leads to the shop, while position 1
        // costs 300, leaving 400 − 300 = 100.
        ann.setCoins(400);
        NetworkViewActivity hub = login("ann@example.org");
        show(hub, "viewImprovements");
        ListView list = hub.findViewById(R.id.imprList);
        // Four towers are listed, so position 3 is the last and dearest.
        assertEquals(4, list.getAdapter().getCount());
        assertNotNull(shop(list));

        list.performItemClick(null, 1, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.button).performClick();
        Hub.until("bought", () -> app.getProfile().getCoins() == 100);
        assertEquals(1, (int) ann.getImprovements().get(1).getCount());
        // A second tap on the now-owned tower activates it instead of buying again, and the tower
        // at position 0 stays inactive.
        list.performItemClick(null, 1, 0);
        Hub.until("activated", () -> ann.getImprovements().get(1).isActive());
        assertTrue(!ann.getImprovements().get(0).isActive());
    }

    /** A card dearer than the coins leads to the coin shop; a priced card is bought (cards/buy); a card is toggled (cards/toggle). */
    @Test
    public void buyAndToggleNetworkCards() throws Exception {
        player("ann@example.org");
        PlayerProfile ann = server.profile("ann@example.org");
        // 200 coins: card 48 costs more, so its dialog offers the 500-coin pack, while card 24
        // costs exactly 200 and leaves 0.
        ann.setCoins(200);
        NetworkViewActivity hub = login("ann@example.org");
        show(hub, "selectNetCards");
        GridView grid = hub.findViewById(R.id.gallery);
        click(grid, 48);
        assertNotNull(ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag("500"));

        click(grid, 24);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        Hub.until("bought", () -> ann.getCoins() == 0);
        // A bought card is also selected into the deck.
        assertTrue(card(ann, 24).getSelected());
        click(grid, 1);
        // Card 1 starts selected, so the tap turns it off on the server.
        Hub.until("toggled", () -> !card(ann, 1).getSelected());
    }

    /** The coin shop answers unpaid (nothing changes); a test purchase reaches user/market, shows, is consumed, and "up" refreshes the profile. */
    @Test
    public void buyCoinsOnlyWithAPurchase() throws Exception {
        player("ann@example.org");
        PlayerProfile ann = server.profile("ann@example.org");
        NetworkViewActivity hub = login("ann@example.org");
        show(hub, "viewImprovements");
        ListView list = hub.findViewById(R.id.imprList);
        // No test purchase is queued, so the pack press stays unpaid and nothing changes; settle
        // waits a fixed second because there is no change to wait for.
        shop(list).getWindow().getDecorView().findViewWithTag("500").performClick();
        settle();
        assertEquals(0, (int) ann.getCoins());
        assertEquals(0, (int) app.getProfile().getCoins());

        // Seven wins are set on the server only, so seeing 7 in the client proves that the "up"
        // refresh reloaded the profile.
        ann.setWins(7);
        // One test purchase for coins500 is queued in the billing client and is sent to
        // user/market when the pack is pressed.
        BillingClient.setTestPurchases(Collections.singletonList(
                new Purchase("{\"productId\":\"coins500\",\"purchaseToken\":\"t1\",\"orderId\":\"o1\"}", "signature")));
        shop(list).getWindow().getDecorView().findViewWithTag("500").performClick();
        Hub.until("up", () -> app.getProfile().getWins() == 7);
        assertEquals(500, (int) ann.getCoins());
        assertEquals(500, (int) app.getProfile().getCoins());
        assertEquals("500", ((TextView) hub.findViewById(R.id.playerCoins)).getText().toString());

        // The purchase was consumed, so a third press pays nothing and the server coins stay at
        // 500.
        shop(list).getWindow().getDecorView().findViewWithTag("500").performClick();
        settle();
        assertEquals(500, (int) ann.getCoins());
    }

    /** The options' rating, update and paid-version buttons open the market. */
    @Test
    public void marketLinks() throws Exception {
        Activity menu = AppStart.launch();
        menu.findViewById(R.id.showSettingsMenu).performClick();
        Activity options = AppStart.start(shadowOf(menu).getNextStartedActivity());
        int[] buttons = {R.string.rating, R.string.update, R.string.buyfull};
        // The ids pair with the buttons by index: rating and update open the lite package, and
        // buyfull opens the other one.
        String[] ids = {"ru.evvalin.lite", "ru.evvalin.lite", "ru.evvalin"};
        for (int i = 0; i < buttons.length; i++) {
            Hub.find(options.getWindow().getDecorView(), options.getString(buttons[i])).performClick();
            Intent market = shadowOf(options).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, market.getAction());
            assertEquals("market://details?id=" + ids[i], market.getDataString());
        }
    }

    /**
     * Registers with "secret", the password that login types.
     */
    private static Hub.Player player(String email) throws Exception {
        Hub.Player player = new Hub.Player();
        player.register(email, "secret");
        return player;
    }

    /**
     * Each call launches a new menu and refreshes app before logging in through the UI.
     */
    private NetworkViewActivity login(String email) throws Exception {
        Activity menu = AppStart.launch();
        app = ArchmageClientApplication.getArchmageApplication();
        NetworkViewActivity hub = Hub.network(menu);
        Hub.login(email, "secret", R.id.button_login);
        // the socket line of the bot's open game: the server knows the player's socket
        Hub.until("login and socket", () -> app.getProfile() != null && app.getGames().containsKey("Bot"));
        return hub;
    }

    /** Presses the hub menu's button with the tag. */
    private static void show(Activity hub, String tag) {
        // findViewWithTag returns the first view with the tag under the decor view, and idle lets
        // the opened page run its main-thread work.
        hub.getWindow().getDecorView().findViewWithTag(tag).performClick();
        AppStart.idle();
    }

    /** The conversation text of a chat dialog. */
    private static String text(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.in)).getText().toString();
    }

    /**
     * A null recipient sends to the global chat, and a user id sends privately to that user.
     */
    private static Message message(Integer recipientId, String text) {
        Message m = new Message();
        m.setRecipientId(recipientId);
        m.setMessage(text);
        return m;
    }

    /** The program's MessageService as another player uses it. */
    private static MessageService messages(Hub.Player player) {
        // The header is built from the player's current token on every request, in the "Server
        // <token>" form that Hub.Player also uses.
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> chain.proceed(
                chain.request().newBuilder().header("Authorization", "Server " + player.token).build())).build();
        return new Retrofit.Builder().baseUrl("http://127.0.0.1:18080/").addConverterFactory(JacksonConverterFactory.create())
                .client(client).build().create(MessageService.class);
    }

    private static void rename(Activity hub, String name) throws Exception {
        hub.findViewById(R.id.playerNameChange).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.customDialogInput)).setText(name);
        dialog.findViewById(R.id.button_ok).performClick();
        // A refused rename changes nothing to wait for, so a fixed pause lets its answer arrive.
        settle();
    }

    /** Lets a second pass for answers that change nothing. */
    private static void settle() throws Exception {
        long end = System.currentTimeMillis() + 1000;
        // Hub.until keeps running the main looper during the second, so callbacks that arrive in
        // the meantime are still delivered.
        Hub.until("a second", () -> System.currentTimeMillis() > end);
    }

    /** Asks to buy the dearest tower, which needs more coins: the coin shop opens. */
    private static Dialog shop(ListView improvements) {
        // Position 3 is the dearest tower; pressing its dialog button with too few coins opens the
        // coin shop instead of buying.
        improvements.performItemClick(null, 3, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.button).performClick();
        AppStart.idle();
        Dialog shop = ShadowDialog.getLatestDialog();
        assertNotNull(shop.getWindow().getDecorView().findViewWithTag("500"));
        return shop;
    }

    /** Taps the card with the id in the network deck grid. */
    private static void click(GridView grid, int id) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (((CardInfo) grid.getAdapter().getItem(i)).getId() == id) {
                // The click passes the card id as the row id and a freshly built view, as a real
                // tap on that cell would.
                grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, id);
            }
        }
        AppStart.idle();
    }

    private static CardInfo card(PlayerProfile profile, int id) {
        for (CardInfo c : profile.getCards()) {
            if (c.getId() == id) {
                return c;
            }
        }
        // null when the profile holds no card with that id.
        return null;
    }
}
