/*
 * Keeps one shared SoundUtil whose SoundManager is created lazily, and plays sounds only while the
 * "sound" property, "true" by default, is true.
 */
package ru.evvalin.archmage.android.util;

import android.app.Activity;

import ru.evvalin.archmage.android.app.ArchmageClientApplication;
import ru.evvalin.archmage.android.app.SoundManager;
import ru.evvalin.lite.R;

public class SoundUtil {

    private static SoundUtil soundUtil;
    private SoundManager soundManager;

    public synchronized static SoundUtil getInstance(Activity activity){
        if (soundUtil == null){
            soundUtil = new SoundUtil();
        }

        // The manager is created and its nine sounds preloaded only on the first call made while
        // sound is on; it then stays even if sound is turned off later.
        if(Boolean.parseBoolean(((ArchmageClientApplication) activity.getApplication()).getProperty("sound", "true"))) {
            if (soundUtil.soundManager == null) {
                soundUtil.soundManager = new SoundManager(activity);
                soundUtil.soundManager.load(R.raw.resb_down);
                soundUtil.soundManager.load(R.raw.resb_downa);
                soundUtil.soundManager.load(R.raw.deal);
                soundUtil.soundManager.load(R.raw.damage);
                soundUtil.soundManager.load(R.raw.multipleeffect);
                soundUtil.soundManager.load(R.raw.towerwall);
                soundUtil.soundManager.load(R.raw.ress_up);
                soundUtil.soundManager.load(R.raw.cashier);
                soundUtil.soundManager.load(R.raw.win);
            }
        }

        return soundUtil;
    }

    /**
     * Checks the "sound" property on every call and does nothing when sound is off or no manager
     * was ever created.
     */
    public void play(int resId){
        if(Boolean.parseBoolean(ArchmageClientApplication.getArchmageApplication().getProperty("sound", "true"))) {
            if (soundUtil != null && soundUtil.soundManager != null) {
                soundUtil.soundManager.play(resId);
            }
        }
    }
}
