package ru.evvalin.archmage.android.network;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;
import ru.evvalin.archmage.android.AppStart;
import ru.evvalin.archmage.android.activity.NetworkViewActivity;
import ru.evvalin.archmage.android.app.ArchmageClientApplication;
import ru.evvalin.archmage.android.util.HttpUtils;
import ru.evvalin.archmage.model.CardInfo;
import ru.evvalin.archmage.model.GameInfo;
import ru.evvalin.archmage.model.PlayerProfile;
import ru.evvalin.archmage.model.UserLoginRequest;
import ru.evvalin.archmage.model.UserLoginResponse;
import ru.evvalin.archmage.service.CardsService;
import ru.evvalin.archmage.service.GamesService;
import ru.evvalin.archmage.service.ImprovementService;
import ru.evvalin.archmage.service.MessageService;
import ru.evvalin.archmage.service.PaymentService;
import ru.evvalin.archmage.service.ServiceHandler;
import ru.evvalin.archmage.service.StatisticService;
import ru.evvalin.archmage.service.UserService;
import ru.evvalin.lite.R;

/** The multiplayer hub as a player reaches it: the main menu's network button, then the e-mail login dialog. */
final class Hub {
    private static final List<ActivityController<?>> started = new ArrayList<>();

    private Hub() {
    }

    /** Runs the main looper (and its clock) until the condition holds; the server and the socket run on their own threads. */
    static void until(String what, BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /**
     * On a device Retrofit answers on the main thread; on the JVM it answers on OkHttp's threads, so
     * the program's services are made again with the main looper as their callback executor.
     */
    static void answerOnMainThread() {
        ArchmageClientApplication app = ArchmageClientApplication.getArchmageApplication();
        Retrofit r = HttpUtils.getClient(app).newBuilder().callbackExecutor(new Handler(Looper.getMainLooper())::post).build();
        ServiceHandler s = app.getServiceHandler();
        s.setUserService(r.create(UserService.class));
        s.setGamesService(r.create(GamesService.class));
        s.setCardsService(r.create(CardsService.class));
        s.setImprovementService(r.create(ImprovementService.class));
        s.setMessageService(r.create(MessageService.class));
        s.setStatisticService(r.create(StatisticService.class));
        s.setPaymentService(r.create(PaymentService.class));
    }

    /** Clicks the menu's network button and starts the screen it opens. */
    static NetworkViewActivity network(Activity menu) throws Exception {
        answerOnMainThread();
        View button = find(menu.getWindow().getDecorView(), menu.getString(R.string.multiplayer));
        assertNotNull(button);
        button.performClick();
        return start(shadowOf(menu).getNextStartedActivity());
    }

    /** Starts the activity the intent names; close() destroys it. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T start(Intent intent) throws Exception {
        ActivityController<T> c = Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup();
        started.add(c);
        AppStart.idle();
        return c.get();
    }

    /** A button of the new game actions (createGame, lock, challenge, deathmatch); list items have a lock too. */
    static View action(Activity hub, int id) {
        return ((View) hub.findViewById(R.id.createGame).getParent()).findViewById(id);
    }

    /** Taps the game of the player in the games list. */
    static void click(GridView list, String player) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (player.equals(((GameInfo) list.getAdapter().getItem(i)).getPlayerName())) {
                list.performItemClick(null, i, 0);
            }
        }
        AppStart.idle();
    }

    /** Fills the shown login dialog and presses login or registry (R.id.button_login / button_registry). */
    static void login(String email, String password, int button) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.email)).setText(email);
        ((TextView) dialog.findViewById(R.id.password)).setText(password);
        dialog.findViewById(button).performClick();
    }

    /** The view showing the text, searched from the given view down. */
    static View find(View view, String text) {
        return find(view, v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()));
    }

    static View find(View view, Predicate<View> test) {
        if (test.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Destroys the screens started here, so their controllers leave the event bus. */
    static void close() {
        for (ActivityController<?> c : started) {
            c.pause().stop().destroy();
        }
        started.clear();
        AppStart.idle();
    }

    /** Another player, talking to the server through the program's own Retrofit services. */
    static class Player {
        String token;
        PlayerProfile profile;
        final UserService users;
        final GamesService games;

        Player() {
            OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> chain.proceed(token == null ? chain.request()
                    : chain.request().newBuilder().header("Authorization", "Server " + token).build())).build();
            Retrofit retrofit = new Retrofit.Builder().baseUrl("http://127.0.0.1:18080/")
                    .addConverterFactory(JacksonConverterFactory.create()).client(client).build();
            users = retrofit.create(UserService.class);
            games = retrofit.create(GamesService.class);
        }

        void register(String email, String password) throws Exception {
            UserLoginResponse answer = users.registry(new UserLoginRequest(email, null, password, null, null, null, null)).execute().body();
            token = answer.getToken();
            profile = answer.getProfile();
        }

        List<Integer> deck() {
            List<Integer> deck = new ArrayList<>();
            for (CardInfo card : profile.getCards()) {
                if (card.getSelected()) {
                    deck.add(card.getId());
                }
            }
            return deck;
        }
    }
}
