/*
 * Wraps SoundPool so sounds are played by raw resource id. load records each resource id at the
 * sound id SoundPool returns, and play searches for that slot. Balance and master volume combine
 * into left and right volumes, and speed is clamped.
 */
package ru.evvalin.archmage.android.app;

import android.content.Context;
import android.media.SoundPool;
import android.util.Log;

public class SoundManager {
	
	private Context pContext;
	/**
	 * The index is the SoundPool sound id and the value is the resource id, so only ids 0 to 9
	 * fit.
	 */
	private int[] values = new int[10];
	private float rate = 1.0f;
	private float masterVolume;
	private float leftVolume;
	private float rightVolume;
	private float balance;
	private SoundPool sndPool;
	
	public SoundManager(Context context) {
		this.masterVolume = 0.99f;
		this.leftVolume = 0.99f;
		this.rightVolume = 0.99f;
		this.balance = 1.0f;
		// Plays up to 16 streams at once.
		this.sndPool = new SoundPool(16, 3, 100);
		this.pContext = context;
	}
	
	/**
	 * Failures, including a sound id past 9, are logged. The caller always gets 0.
	 */
	public int load(int path) {
		try {
			int sound = sndPool.load(pContext, path, 1);
			values[sound] = path;
		} catch (Exception e) {
			Log.e(ArchmageApplication.APPLICATION_TAG,e.getMessage(),e);
		}
		return 0;
	}
	
	public void play(int rawId) {
		try {
			for (int i = 0; i < values.length; i++) {
		        if (values[i] == rawId) {
		            sndPool.play(i, leftVolume, rightVolume, 1, 0, rate);
		            return;
		        }
		    }
		} catch (Exception e) {
			Log.e(ArchmageApplication.APPLICATION_TAG,e.getMessage(),e);
		}
	}
	
	/**
	 * A balance below 1 lowers the right side and a balance above 1 lowers the left. Volume 0.8
	 * with balance 0.5 gives left 0.8 and right 0.4; balance 1.5 gives right 0.8 and left 0.4.
	 */
	public void setVolume(float masterVolume) {
		this.masterVolume = masterVolume;
		if (balance<1) {
			this.leftVolume = masterVolume;
	        this.rightVolume = masterVolume * balance;
		} else {
			this.rightVolume = masterVolume;
	        this.leftVolume = masterVolume * (2 - balance);
		}
	}
	
	 /**
	  * Clamped to 0.01–2.0, so 3.0 becomes 2.0.
	  */
	 public void setSpeed(float speed)
	 {
	     this.rate = speed;
	     if (rate < 0.01f) {
	         rate = 0.01f;
	     }
	     if (rate > 2.0f) {
	         rate = 2.0f;
	     }
	 }
	 
	 public void setBalance(float balance)
	 {
	     this.balance = balance;
	     setVolume(this.masterVolume);
	 }
	 
	 /**
	  * After release the pool cannot load or play.
	  */
	 public void unloadAll()
	 {
	     sndPool.release();
	 }

}
