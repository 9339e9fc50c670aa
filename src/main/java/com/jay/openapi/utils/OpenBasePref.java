/*
 * Reads and writes single values of five types in a named SharedPreferences file opened in private
 * mode. Each helper takes the Context, the file name and the key, opens the file, and then either
 * returns the stored value or writes a new one through an Editor. Setters return true only when
 * the synchronous commit succeeds and false when the context or preferences object is null.
 * Getters return the caller's default when the key is absent or no preferences object is obtained.
 */
package com.jay.openapi.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Class: OpenBasePref
 * Desc 데이터들을 쉐어드 프리퍼어런스에 쓰거나 읽기.
 * 
 */
class OpenBasePref {

	/* Sharedpreference string getter */
	protected static String getString(final Context context, final String name, final String key, final String defVal) {

		// getSharedPreferences returns a process-wide cached instance per name, so opening the
		// file on every call costs a lookup after the first load.
		final SharedPreferences pref = context.getSharedPreferences(name, Context.MODE_PRIVATE);

		if (null == pref) {
			return defVal;
		}

		// Returns defVal when the key is absent; a value stored under this key with another type
		// makes SharedPreferences throw ClassCastException.
		return pref.getString(key, defVal);
	}

	/* Sharedpreference string setter */
	protected static boolean putString(final Context context, final String name, final String key, final String value) {

		if (null == context) {
			return false;
		}

		SharedPreferences pref = context.getSharedPreferences(name, Context.MODE_PRIVATE);

		if (null == pref) {
			return false;
		}

		SharedPreferences.Editor edit = pref.edit();

		// Android treats a null value here as removing the key, so a later getString returns the
		// default.
		edit.putString(key, value);
		// commit writes to disk synchronously and reports the result, unlike apply, so it blocks
		// the calling thread until the write finishes.
		if (true == edit.commit())
			return true;

		return false;
	}

	/* Sharedpreference boolean getter */
	protected static boolean getBoolean(final Context context, final String name, final String key, final boolean defVal) {

		if (null == context) {
			return defVal;
		}

		final SharedPreferences pref = context.getSharedPreferences(name, Context.MODE_PRIVATE);

		if (null == pref) {
			return defVal;
		}

		return pref.getBoolean(key, defVal);
	}

	/* Sharedpreference boolean setter */
	protected static boolean putBoolean(final Context context, final String name, final String key,
			final boolean value) {

		if (null == context) {
			return false;
		}

		SharedPreferences pref = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		if (null == pref) {
			return false;
		}

		SharedPreferences.Editor edit = pref.edit();

		edit.putBoolean(key, value);
		if (true == edit.commit())
			return true;

		return false;
	}

	/* Sharedpreference Int setter */
	protected static boolean putInt(final Context context, final String name, final String key, final int value) {

		if (null == context) {
			return false;
		}

		SharedPreferences pref = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		if (null == pref) {
			return false;
		}

		SharedPreferences.Editor edit = pref.edit();

		edit.putInt(key, value);
		if (true == edit.commit())
			return true;

		return false;
	}

	/* Sharedpreference Int getter */
	protected static int getInt(final Context context, final String name, final String key, final int defVal) {

		if (null == context) {
			return defVal;
		}

		final SharedPreferences pref = context.getSharedPreferences(name, Context.MODE_PRIVATE);

		if (null == pref) {
			return defVal;
		}

		// Returns defVal when the key is absent; a key written by putLong or putFloat makes this
		// throw ClassCastException instead.
		return pref.getInt(key, defVal);
	}

	/* Sharedpreference Long setter */
	protected static boolean putLong(final Context context, final String name, final String key, final long value) {

		if (null == context) {
			return false;
		}

		SharedPreferences pref = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		if (null == pref) {
			return false;
		}

		SharedPreferences.Editor edit = pref.edit();

		edit.putLong(key, value);
		if (true == edit.commit())
			return true;

		return false;
	}

	/* Sharedpreference Long getter */
	protected static long getLong(final Context context, final String name, final String key, final long defVal) {

		if (null == context) {
			return defVal;
		}

		final SharedPreferences pref = context.getSharedPreferences(name, Context.MODE_PRIVATE);

		if (null == pref) {
			return defVal;
		}

		return pref.getLong(key, defVal);
	}
	
	/* Sharedpreference Float setter */
	protected static boolean putFloat(final Context context, final String name, final String key, final float value) {

		if (null == context) {
			return false;
		}

		SharedPreferences pref = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		if (null == pref) {
			return false;
		}

		SharedPreferences.Editor edit = pref.edit();

		// The value is stored as a float, so it must be read back with getFloat; getInt or getLong
		// on the same key would throw ClassCastException.
		edit.putFloat(key, value);
		if (true == edit.commit())
			return true;

		return false;
	}
	
	/* Sharedpreference Float getter */
	protected static float getFloat(final Context context, final String name, final String key, final float defVal) {

		if (null == context) {
			return defVal;
		}

		final SharedPreferences pref = context.getSharedPreferences(name, Context.MODE_PRIVATE);

		if (null == pref) {
			return defVal;
		}

		return pref.getFloat(key, defVal);
	}
}
