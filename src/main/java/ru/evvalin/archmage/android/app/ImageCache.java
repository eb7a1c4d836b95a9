/*
 * Caches bitmaps in two static tiers, regular and permanent, each capped at ten entries with
 * first-in first-out eviction. Every map has a parallel list that keeps insertion order, and the
 * oldest entry is recycled when a full tier takes a new id. Lookups check the regular tier first
 * and drop recycled bitmaps from all four collections. The asset loader decodes a file by path and
 * caches it in the regular tier. release recycles and clears everything.
 */
package ru.evvalin.archmage.android.app;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class ImageCache {
	private static final int CACHE_SIZE = 10;
	/**
	 * Raw maps with Object keys, so Integer ids and String asset paths share the same tiers.
	 */
	private static HashMap images = new HashMap();
	private static HashMap permanentImages = new HashMap();
	
	private static ArrayList ids = new ArrayList();
	private static ArrayList permanentIds = new ArrayList();
	
	/**
	 * An id already present is ignored and the new bitmap is not stored. With ten ids stored,
	 * adding an eleventh removes and recycles the oldest.
	 */
	public static synchronized void addPermanentImage(Object pId, Bitmap image) {
		if (!permanentImages.containsKey(pId)) {
			if (permanentIds.size()>=CACHE_SIZE) {
				Bitmap bmp = (Bitmap) permanentImages.remove(permanentIds.remove(0));
				bmp.recycle();
			}
			permanentImages.put(pId, image);
			permanentIds.add(pId);
		}
	}
	
	public static synchronized void addImage(Object pId, Bitmap image) {
		if (!images.containsKey(pId)) {
			if (ids.size()>=CACHE_SIZE) {
				Bitmap bmp = (Bitmap) images.remove(ids.remove(0));
				bmp.recycle();
			}
			images.put(pId, image);
			ids.add(pId);
		}
				
		if (ArchmageApplication.isDebug()) {
			Log.d(ArchmageApplication.APPLICATION_TAG,"ImageCache images:"+images.size()+" ids:"+ids.size());
		} 	
	}

	public static synchronized boolean contains(Object pId) {
		return images.containsKey(pId) || permanentImages.containsKey(pId);
	}
	
	/**
	 * A recycled bitmap, such as one evicted under another path, is purged and null is returned so
	 * the caller reloads it.
	 */
	public static synchronized Bitmap getImage(Object pId) {

		Bitmap bmp = (Bitmap) images.get(pId);
		if (bmp==null) {
			bmp = (Bitmap) permanentImages.get(pId);
		}
		if (bmp!=null && bmp.isRecycled()) {
			permanentImages.remove(pId);
			images.remove(pId);
			ids.remove(pId);
			permanentIds.remove(pId);
			bmp = null; 
		}
		return bmp;
	}

	public static Bitmap getPermanentImage(Object id) {
		return (Bitmap) permanentImages.get(id);
	}

	/**
	 * Bitmaps handed out earlier become unusable after this, since each one is recycled.
	 */
	public static synchronized void release() {
		Iterator it = images.keySet().iterator();
		while (it.hasNext()) {
			Bitmap b = (Bitmap) images.get(it.next());
			if (!b.isRecycled()) {
				b.recycle();
			}
		}
		it = permanentImages.keySet().iterator();
		while (it.hasNext()) {
			Bitmap b = (Bitmap) permanentImages.get(it.next());
			if (!b.isRecycled()) {
				b.recycle();
			}
		}
		permanentImages.clear();
		images.clear();
		permanentIds.clear();
		ids.clear();
	}

	/**
	 * The int is boxed so it matches ids that were added as Integer. The removed bitmap is
	 * returned without being recycled.
	 */
	public static Bitmap removePermanentImage(int id) {
		Bitmap b = (Bitmap) permanentImages.remove(new Integer(id));
		permanentIds.remove(new Integer(id));
		return b;
	}
	
	/**
	 * Returns the cached bitmap for an asset path, or decodes and caches it. On IOException or a
	 * failed decode it returns null and caches nothing.
	 */
	public static Bitmap getImage(String resource,AssetManager assetManager) {
		Bitmap image = null;
		if (images.containsKey(resource)) {
			return (Bitmap) images.get(resource);
		}
		InputStream in = null;
		try {
			in = assetManager.open(resource);
			image = BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			Log.d(ArchmageApplication.APPLICATION_TAG,e.getMessage(),e);
			
		} finally {
			try {
				if (in!=null) {
					in.close();
				}
			}catch (IOException e) {
			}
		}
		if (image!=null) {
				addImage(resource, image);
		}
		return image;
	}
 
}
