package ru.evvalin.archmage.android;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.impl.WorkManagerImpl;

import com.squareup.picasso.Picasso;

import ru.evvalin.archmage.android.util.HttpUtils;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A test that starts the program. Robolectric runs every test in one process, but each test gets a new
 * Application. Picasso (set in Application.onCreate, which throws when one is set), WorkManager,
 * LocalBroadcastManager and the Retrofit client keep an earlier test's. Subclasses create their Application
 * lazily ({@code @LazyApplication(LazyLoad.ON)}); these are dropped before and after each test, so each
 * start builds them anew.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    @After
    public void resetSingletons() throws Exception {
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
