/*
 * Static entry points to the shared ImageCache. Each method returns early, with null or nothing,
 * when the context, key or bitmap is null, then gets the singleton through ImageCache.getInstance,
 * which builds it from the application context on first use. Reads try memory before disk, while
 * writes and clears go to the matching ImageCache method.
 */
package com.priralio.ltealive.gallery.image.cache;

import android.content.Context;
import android.graphics.Bitmap;

import java.lang.ref.WeakReference;

public class ImageCacheHelper {
	
	/**
	  clearCaches
	*/
	public static void clearCaches(Context context) {
		if (context == null) return;
		
		// Disk entries are cleared first, then memory, in the order ImageCache.clearCaches uses.
		ImageCache cache = ImageCache.getInstance(context);
		if (cache != null) {
			cache.clearCaches();
		}
	}

	/**
	  getCache
	  @param  context  Context
	  @param  key      Bitmap's key
	  @return Bitmap    Cached bitmap
	*/
	public static Bitmap getCache(Context context, String key) {
		if (context == null || key == null) return null;

		ImageCache cache = ImageCache.getInstance(context);
		if (cache != null) {
			Bitmap bitmap = null;
			// Memory is checked first; a null result falls through to the disk lookup below.
			WeakReference<Bitmap> memCache = new WeakReference<Bitmap>(cache.getMemCache(key));
			if (memCache.get() != null) {
				bitmap = memCache.get();
				return bitmap;
			}
			// ImageCache.getDiskCache returns the disk result without putting it into the memory
			// cache, so a disk hit here does not warm memory.
			WeakReference<Bitmap> diskCache = new WeakReference<Bitmap>(cache.getDiskCache(key));
			if (diskCache.get() != null) {
				bitmap = diskCache.get();
				return bitmap;
			}
		}
		// Null when neither cache holds the key.
		return null;
	}

	/**
	  getMemCache
	*/
	public static Bitmap getMemCache(Context context, String key) {
		if (context == null || key == null) return null;

		ImageCache cache = ImageCache.getInstance(context);
		if (cache != null) {
			if (cache.getMemCache(key) != null) {
				return cache.getMemCache(key);

			}
		}
		return null;
	}
	
	/**
	  getMemBitmapUnused
	*/
	public static Bitmap getMemBitmapUnused(Context context, String key) {
		if (context == null || key == null) return null;
		ImageCache cache = ImageCache.getInstance(context);
		if (cache != null) {
			// Same memory-only lookup as getMemCache; the disk cache is never consulted.
			if (cache.getMemCache(key) != null) {
				return cache.getMemCache(key);
			}
		}
		return null;
	}
	/**
	  Add bitmap
	  Adding to the caches
	*/
	public static void addCache(Context context, String key, Bitmap bitmap) {
		if (context == null || key == null || bitmap == null) return;

		ImageCache cache = ImageCache.getInstance(context);
		if (cache != null) {
			// ImageCache.addCache skips any cache that already holds the key, so an existing
			// bitmap is not replaced.
			cache.addCache(key, bitmap);
		}
	}
	
	/**
	  Add bitmap
	  Adding to the caches
	*/
	public static void addMemCache(Context context, String key, Bitmap bitmap) {
		if (context == null || key == null || bitmap == null) return;

		ImageCache cache = ImageCache.getInstance(context);
		if (cache != null) {
			cache.addMemCache(key, bitmap);
		}
	}
	
	/**
	  Add bitmap
	  Adding to the caches
	*/
	public static void addDiskCache(Context context, String key, Bitmap bitmap) {
		if (context == null || key == null || bitmap == null) return;

		ImageCache cache = ImageCache.getInstance(context);
		if (cache != null) {
			cache.addDiskCache(key, bitmap);
		}
	}
}
