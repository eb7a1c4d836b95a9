/*
 * Checks the program's start under Robolectric. AppStart.launch runs the launcher activity and its
 * loader and returns the screen the loader opens. The test then inspects the state the loader left
 * in the application and the main menu's version label.
 */
package ru.evvalin.archmage.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import ru.evvalin.archmage.android.AppStart;
import ru.evvalin.archmage.android.AppTest;
import ru.evvalin.archmage.android.app.ArchmageClientApplication;
import ru.evvalin.lite.R;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StartTest extends AppTest {

    /** The start: the launcher loads cards, bots, properties and the server services, then shows the main menu. */
    @Test
    public void launcherLoadsAndShowsMainMenu() throws Exception {
        Activity menu = AppStart.launch();
        assertTrue(menu instanceof MainMenuActivity);
        ArchmageClientApplication app = ArchmageClientApplication.getArchmageApplication();
        // At least 30 cards and more than one bot show that the loader read its card and bot data.
        assertTrue(app.getCards().getCards().size() >= 30);
        assertTrue(app.getBots().size() > 1);
        assertNotNull(app.getServiceHandler().getGamesService());
        assertTrue(app.getProperty("app.url").endsWith("/"));
        assertEquals("v1.0-1", ((TextView) menu.findViewById(R.id.version)).getText().toString());
        // Writes target/screenshots/main-menu.png; screenshot itself asserts that the PNG was
        // written.
        AppStart.screenshot(menu, "main-menu");
    }
}
