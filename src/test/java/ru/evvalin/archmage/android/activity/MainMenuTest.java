package ru.evvalin.archmage.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlertDialog;

import ru.evvalin.archmage.android.AppStart;
import ru.evvalin.archmage.android.AppTest;
import ru.evvalin.lite.R;

/** The main menu's own jobs; its options entry is followed in SingleBattleTest.deckAndOptionsReachTheNextBattle. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MainMenuTest extends AppTest {

    /**
     * The first start shows the changes of this version once; the sound button flips property "sound"
     * (off in default.properties), saves it in the preferences and its icon, and a new main menu shows it.
     */
    @Test
    public void changesShownOnceAndSoundToggleKept() throws Exception {
        Activity menu = AppStart.launch();
        AlertDialog changes = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(menu.getString(R.string.changes) + " 1.0", shadowOf(changes).getTitle().toString());
        changes.dismiss();

        menu.findViewById(R.id.toggleSound).performClick();
        assertEquals("true", menu.getSharedPreferences("archmage", Context.MODE_PRIVATE).getString("sound", null));
        assertEquals(R.drawable.sound, icon(menu));
        Activity again = AppStart.start(new Intent(menu, MainMenuActivity.class));
        assertEquals(R.drawable.sound, icon(again));
        assertSame(changes, ShadowAlertDialog.getLatestAlertDialog());

        again.findViewById(R.id.toggleSound).performClick();
        assertEquals("false", menu.getSharedPreferences("archmage", Context.MODE_PRIVATE).getString("sound", null));
        assertEquals(R.drawable.sound_mute, icon(again));
    }

    /** The help button opens the tutorial, a web view with assets/tutorial/tutorial.html. */
    @Test
    public void tutorialShowsItsPage() throws Exception {
        Activity menu = AppStart.launch();
        ((ViewGroup) menu.findViewById(R.id.buttonsPanel)).getChildAt(2).performClick();
        Activity tutorial = AppStart.start(shadowOf(menu).getNextStartedActivity());
        WebView page = (WebView) ((ViewGroup) tutorial.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("file:///android_asset/tutorial/tutorial.html", shadowOf(page).getLastLoadedUrl());
        tutorial.getAssets().open("tutorial/tutorial.html").close();
    }

    private static int icon(Activity menu) {
        return shadowOf(((ImageButton) menu.findViewById(R.id.toggleSound)).getDrawable()).getCreatedFromResId();
    }
}
