/*
 * Plays short sound effects through one SoundPool of up to four simultaneous streams on the music
 * stream. initSounds must run first, because it creates the pool and the map that addSound fills
 * with names and the sample ids returned by SoundPool.load. Playback looks a name up in that map
 * and plays it at the device's current music volume.
 */
package ru.evvalin.service;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

import ru.calvalin.util.GameConstants;

public class SoundManager {

    private SoundPool mSoundPool;
    private HashMap mSoundPoolMap;
    private AudioManager  mAudioManager;
    private Context mContext;
    /**
     * Stream id of the latest looped playback, kept for stopLoopedSound.
     */
    private int currentPlayed;


    public void initSounds(Context theContext) {
        mContext = theContext;
        mSoundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
        mSoundPoolMap = new HashMap();
        mAudioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
    }

    public void addSound(String name,int SoundID){
        mSoundPoolMap.put(name, mSoundPool.load(mContext, SoundID, 1));
    }

    public void playSound(String name){
        try {
            if (GameConstants.getSettings().isSoundEnabled() && mSoundPool!=null) {
                float streamVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                // Turns the level into a 0 to 1 ratio; for example, level 6 of a maximum of 15
                // gives 0.4 on both channels.
                streamVolume =  streamVolume/mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                if(mSoundPool!=null && mSoundPoolMap!=null && mSoundPoolMap.get(name)!=null){
                    mSoundPool.play((Integer) mSoundPoolMap.get(name),  streamVolume, streamVolume, 1, 0, 1f);
                }
            }
        } catch (Exception e) {

        }

    }

    public void playLoopedSound(String name){
        float streamVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        streamVolume =  streamVolume/mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // A loop count of -1 repeats until the stream is stopped.
        currentPlayed = mSoundPool.play((Integer) mSoundPoolMap.get(name),  streamVolume, streamVolume, 1, -1, 1f);
    }

    public void stopLoopedSound(){
        mSoundPool.stop(currentPlayed);
        // Release frees the whole pool, so initSounds and addSound must run again before any
        // further playback.
        mSoundPool.release();
    }



}
