package com.priralio.ltealive.gallery.image.cache;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.priralio.ltealive.util.Logger;

import java.io.File;

public class ImageCache {
	/*
	  Common kilo and megabyte unit.
	 */
	private static long kiloByteUnit = 1024;
	private static long megaByteUnit = kiloByteUnit * 1024;
	
	private static final int DEFAULT_COMPRESS_QUALITY = 60;
	/**
	 * The quality value is passed with the format, though PNG compression does not use it.
	 */
	private static final Bitmap.CompressFormat DEFAULT_COMPRESS_FORMAT = Bitmap.CompressFormat.PNG;
	
	private static final String IMAGE_CACHE_DIR = "IMAGE_CACHE";

	/*
	  Member variables
	*/
	private static ImageCache instance = null;

	private LruCache<String, Bitmap> memCache;
	private DiskCache diskCache;

	/**
	  Constructor
	  Do not externally instantiate
	*/
	private ImageCache(Context context) {
		// Only the application context reaches the caches, so the singleton never holds an
		// activity.
		initCaches(context.getApplicationContext());
	}

	/**
	  Singleton static accessor
	*/
	public static ImageCache getInstance(Context context) {
		// The check is not synchronized, so two threads calling this together may each build an
		// instance.
		if (instance == null) {
			instance = new ImageCache(context);
		}
		return instance;
	}

	/**
	  Initialize caches.
	  Determine the cacheSize
	*/
	private void initCaches(Context context) {		
		// Disk cache settings
		File diskCacheDir = DiskCache.getDirectory(context, IMAGE_CACHE_DIR);
		long diskCacheSize = megaByteUnit * 16;
		diskCache = DiskCache.open(context, diskCacheDir, diskCacheSize);
		// The disk cache may fail to open; every method below then works with the memory cache
		// alone.
		if (diskCache != null) {
			diskCache.setCompressParams(DEFAULT_COMPRESS_FORMAT, DEFAULT_COMPRESS_QUALITY);
		}

		// Memory cache settings: an eighth of the memory class, in whole megabytes
		int memClass = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
		// Integer division happens first, so the size is whole megabytes rounded down: a memory
		// class of 64 gives 8 MB, while a class under 8 gives 0.
		long menCacheSize = memClass / 8L * megaByteUnit;
		memCache = new LruCache<String, Bitmap>((int) menCacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// The LruCache capacity is in bytes because each entry is weighed by its bitmap's
				// byte count.
				return value.getByteCount();
			}
		};
		Logger.d(Logger.TAG, "memCacheSize : " + menCacheSize + ", diskCacheSize : " + diskCacheSize);
	}

	/**
	  Add bitmap
	  Adding to the caches
	*/
	public void addCache(String key, Bitmap bitmap) {
		if (key != null && bitmap != null) {
			// An existing entry for the key is never replaced, so adding a new bitmap under a used
			// key has no effect.
			if (memCache != null && memCache.get(key) == null) {
				memCache.put(key, bitmap);
			}
			// The disk check is separate from the memory check, so a key already in memory can
			// still be written to disk.
			if (diskCache != null && !diskCache.containsKey(key)) {
				diskCache.put(key, bitmap);
			}
		}
	}

	/**
	  Add bitmap
	  Adding to the memcaches
	*/
	public void addMemCache(String key, Bitmap bitmap) {
		if (key != null && bitmap != null) {
			if (memCache != null && memCache.get(key) == null) {
				memCache.put(key, bitmap);
			}
		}
	}

	/**
	  Add bitmap
	  Adding to the diskcaches	 
	*/
	public void addDiskCache(String key, Bitmap bitmap) {
		if (key != null && bitmap != null) {
			if (diskCache != null && !diskCache.containsKey(key)) {
				diskCache.put(key, bitmap);
			}
		}
	}
	
	/**
	  Get bitmap from memcaches
	  Getting Pre-saved bitmap.
	*/
	public Bitmap getMemCache(String key)  {
		if (memCache != null) {
			return memCache.get(key);
		}
		return null;
	}
	
	/**
	  Get bitmap from diskcaches
	  Getting pre-saved bitmap.
	*/

	public Bitmap getDiskCache(String key)  {
		if (diskCache != null) {
			return diskCache.get(key);
		}
		return null;
	}
	
	public void clearCaches() {
		// Disk is cleared before memory; the two steps are not done as one atomic action.
		clearDiskCaches();
		clearMemCaches();
	}
	
	/**
	  Clears bitmap caches
	*/
	public void clearMemCaches() {
		if (memCache != null) {
			memCache.evictAll();
		}
	}
	
	/**
	  Clears bitmap caches
	*/
	public void clearDiskCaches() {
		if (diskCache != null) {
			diskCache.clearCache();
		}
	}
}
