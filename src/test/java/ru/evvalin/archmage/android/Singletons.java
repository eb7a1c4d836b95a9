package ru.evvalin.archmage.android;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.impl.WorkManagerImpl;

import com.squareup.picasso.Picasso;

import ru.evvalin.archmage.android.util.HttpUtils;

import java.lang.reflect.Field;

/**
 * Robolectric runs every test in one process, but each test gets a new Application. Picasso (set in
 * Application.onCreate, which throws when one is set), WorkManager and LocalBroadcastManager keep an earlier
 * test's. A test class that starts the program creates its Application lazily
 * ({@code @LazyApplication(LazyLoad.ON)}) and drops them before
 * and after each test ({@code @Before @After}), so each start builds them anew.
 */
public final class Singletons {

    private Singletons() {
    }

    public static void reset() throws Exception {
        for (Field field : new Field[] {Picasso.class.getDeclaredField("singleton"),
                LocalBroadcastManager.class.getDeclaredField("mInstance"),
                WorkManagerImpl.class.getDeclaredField("sDefaultInstance"),
                WorkManagerImpl.class.getDeclaredField("sDelegatedInstance"),
                // the Retrofit client reads the token of the application it was made with
                HttpUtils.class.getDeclaredField("retrofit")}) {
            field.setAccessible(true);
            field.set(null, null);
        }
    }
}
