/*
 * Shows a splash screen while the application loads in the background, then opens the main menu.
 * onCreate builds one LoadingView and onPostResume sets it as the content. Its first draw decodes
 * the background and blink images from assets, reads the package metadata and registers the
 * application. It then starts a single thread that listens for a local broadcast, enqueues the
 * loader worker and toggles a blink flag with partial repaints. When the completion message
 * arrives, the thread unregisters the listener and starts MainMenuActivity in a new task.
 */
package ru.evvalin.archmage.android.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import java.io.InputStream;

import ru.evvalin.archmage.android.activity.menu.ApplicationLoaderWorker;
import ru.evvalin.archmage.android.app.ApplicationMetadata;
import ru.evvalin.archmage.android.app.ArchmageApplication;

/** Экран загрузки игры
 */
public class LoadingActivity extends Activity {

	/**
	 * Created once in onCreate; every resume sets this same instance as the content again.
	 */
	private LoadingView loadingView = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);        
		loadingView = new LoadingView(this, null);
	}
	
	@Override
	public void onPostResume(){
		super.onPostResume();
		setContentView(loadingView);
	}
	
	/**
	 * Gets application verison.
	 * 
	 * @return application version, or null if it could not be read
	 */
	public ApplicationMetadata getApplicationVersion(){
		// Stays null when the package lookup throws; the exception is only logged.
		ApplicationMetadata result = null;
		try {
			PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
			int versionCode = pinfo.versionCode;
			String versionName = pinfo.versionName;
			String packageName = pinfo.packageName;
			// The device's SDK level, not the package's target level.
			int sdkVersion = Build.VERSION.SDK_INT;
			result = new ApplicationMetadata(versionCode, versionName, packageName, sdkVersion);
		} catch (Exception e) {
			Log.e(ArchmageApplication.APPLICATION_TAG, e.getMessage(), e);
		}
		return result;
	}
	
	class LoadingView extends View implements Runnable{

		/**
		 * Half of the blink period: the loading image is shown for 300 ms, then hidden for 300 ms.
		 */
		private static final int LOADING_BLINK_PAUSE_MS = 300;
		private static final String BG_IMAGE = "anim/background.jpg";
		private static final String LOADING_IMAGE = "images/loading.png";
		
		private Bitmap background = null;
		private Bitmap logo = null;
		private Bitmap loading = null;

		private Rect bgrSrc = null;
		private Rect bgrDst = null;
		private Rect logoSrc = null;
		private Rect logoDst = null;
		
		private Paint defaultPaint = new Paint();
		private Paint alphaPaint = new Paint();
		
		private Thread thread = null;
		
		private ApplicationMetadata metadata = null;
		
		private Rect boundsText = new Rect();
		
		/**
		 * Flipped by the background thread and read by onDraw on the UI thread.
		 */
		private boolean showLoadingFlag = false; 
		/**
		 * Volatile because the receiver callback writes it while the loop on the worker thread
		 * polls it.
		 */
		private volatile boolean loadComplete = false; 
		
		public LoadingView(Context context) {
			super(context);
		}
		public LoadingView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}
		public LoadingView(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
		}
		
		/** 
		 *  Переходим к экрану выбора режима игры. 
		 */
		private void showBattleSelector(){
			// Started from the application context rather than an activity, which Android only
			// allows with FLAG_ACTIVITY_NEW_TASK set.
			Intent nextIntent = new Intent(LoadingActivity.this.getApplicationContext(), MainMenuActivity.class);
			nextIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			LoadingActivity.this.getApplicationContext().startActivity(nextIntent);
		}
		
		@Override
		public void onDraw(Canvas canvas) {
			System.currentTimeMillis();
			try{
				// A null background marks the first draw, so loading and setup happen once.
				// Because clear() nulls the bitmaps, a later draw after detaching reloads them.
				if(background == null){
					InputStream is = null;
					try{
						is = getAssets().open(BG_IMAGE);
						background = BitmapFactory.decodeStream(is);
					} finally {
						if(is != null){
							is.close();
						}
					}
					try{
						is = getAssets().open(LOADING_IMAGE);
						loading = BitmapFactory.decodeStream(is);
					} finally {
						if(is != null){
							is.close();
						}
					}
					if(is != null){
						is.close();
					}
					defaultPaint.setStyle(Paint.Style.FILL_AND_STROKE);
					defaultPaint.setFakeBoldText(true);
					
					alphaPaint.setColor(Color.GRAY);
					alphaPaint.setAlpha(100);
					
					metadata = getApplicationVersion();
					ArchmageApplication application = (ArchmageApplication) getApplication();
					// The application is registered statically and given its version before the
					// loader worker is enqueued further down.
					ArchmageApplication.setArchmageApplication(application);
					application.setApplicationVersion();
				}
				if(bgrSrc == null){
					// Source and destination rects are built once, so the image is stretched to
					// the canvas size seen on the first draw.
					bgrSrc = new Rect(0, 0, background.getWidth(), background.getHeight());
				}
				if(bgrDst == null){
					bgrDst = new Rect(0, 0, canvas.getWidth(), canvas.getHeight());
				}
				canvas.drawBitmap(background, bgrSrc, bgrDst, defaultPaint);
				
				// For example, name "1.2" and code 15 give "v.1.2-15".
				String version = "v."+metadata.getVersionName()+"-"+metadata.getVersionCode();
				defaultPaint.getTextBounds(version, 0, version.length(), boundsText);
				// Centred horizontally, with the baseline four text heights above the bottom. On
				// an 800x480 canvas with 100x20 text bounds, x is 350 and y is 400.
				int textX = (canvas.getWidth() - boundsText.width())/2;
				int textY = canvas.getHeight() - boundsText.height()*4;
				// A translucent grey box (alpha 100 of 255) padded by 3 px around the text bounds.
				canvas.drawRect(new Rect(textX-3, textY - boundsText.height()-3, textX+boundsText.width()+3, textY+3), alphaPaint);
				canvas.drawText(version, textX, textY, defaultPaint);
				
				if(showLoadingFlag){
					// The loading image is centred horizontally, with its top two image heights
					// above the text baseline.
					canvas.drawBitmap(loading, (canvas.getWidth()-loading.getWidth())/2, textY-loading.getHeight()*2,  defaultPaint);		
				}
					
				// Only one loader thread is ever started, however often the view redraws.
				if(thread == null){
					thread = new Thread(this);
					thread.start();
				}
			} catch (Exception e){
				Log.e(ArchmageApplication.APPLICATION_TAG, e.getMessage(), e);
			}
		}
		
		@Override
		public void onDetachedFromWindow() {
			clear();
		}
		
		@Override
		public void finalize() {
			clear();
		}
		
		/**
		 * Bitmaps are recycled and nulled only if not already recycled, so repeated calls from
		 * detach and finalize do no harm.
		 */
		private void clear(){
			if(background != null && !background.isRecycled()){
				background.recycle();
				background = null;
			}
			if(logo != null && !logo.isRecycled()){
				logo.recycle();
				logo = null;
			}
			if(loading != null && !loading.isRecycled()){
				loading.recycle();
				loading = null;
			}
		}
		
		@Override
		public void run() {
			// The loader worker broadcasts "archmagemessage" with "loadingcompleted" when all is loaded.
			BroadcastReceiver receiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					// The flag is overwritten on every message rather than latched, so any message
					// other than "loadingcompleted" sets it back to false.
					loadComplete = "loadingcompleted".equals(intent.getStringExtra("message"));
				}
			};
			// The receiver is registered before the worker is enqueued, so the completion
			// broadcast can't arrive unheard.
			LocalBroadcastManager.getInstance(getContext()).registerReceiver(receiver, new IntentFilter("archmagemessage"));
			WorkManager.getInstance(getContext()).enqueue(OneTimeWorkRequest.from(ApplicationLoaderWorker.class));
			
			while(!loadComplete){
				showLoadingFlag = !showLoadingFlag;
				try {
					// An interrupt is only logged; the loop keeps polling.
					Thread.sleep(LOADING_BLINK_PAUSE_MS);
				} catch (InterruptedException e) {
					Log.e(ArchmageApplication.APPLICATION_TAG, e.getMessage(), e);
				}
				// Only the lower half of the view is repainted on each tick.
				postInvalidate(0, getHeight()/2, getWidth(), getHeight() );
			}
			
			LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
			// Reached only once loadComplete is true, after the receiver has been removed.
			showBattleSelector();
		}
	}
}
