/*
 * Shows an HTML tutorial from the app assets in a WebView that is created on resume. It loads
 * tutorial-<lang>.html when that file exists for the device language, otherwise the default
 * tutorial.html, and it destroys the WebView when the activity is destroyed.
 */
package ru.evvalin.archmage.android.activity;

import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewDatabase;

import java.util.Locale;

import ru.evvalin.archmage.android.app.ArchmageApplication;

public class TutorialActivity extends BaseActivity {

    private WebView tutorial;
    private String fileToLoad = "file:///android_asset/tutorial/tutorial.html";
    /**
     * The language is read once, when the activity is constructed, so a later change is only seen
     * after the activity is recreated.
     */
    private String lang = Locale.getDefault().getLanguage();

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        try {
            WebViewDatabase db = WebViewDatabase.getInstance(this);
            if (db != null) {
                // The WebView is kept across resumes; each resume reloads the page and sets it as
                // the content view again.
                if (tutorial == null) {
                    tutorial = new WebView(this);
                }
            } else {
                this.finish();
            }
            String[] files = this.getAssets().list("tutorial");
            for (String file : files) {
                if (file.equals("tutorial-" + lang + ".html")) {
                    fileToLoad = "file:///android_asset/tutorial/" + file;
                }
            }
            tutorial.loadUrl(fileToLoad);
            setContentView(tutorial);
        } catch (Exception e) {
            Log.e(ArchmageApplication.APPLICATION_TAG, e.getMessage(), e);
            this.finish();
        }
    }

    @Override
    protected void onDestroy() {
        if (tutorial != null) {
            tutorial.destroy();
            tutorial = null;
        }
        super.onDestroy();
    }

    protected void startServices() {

    }
}
