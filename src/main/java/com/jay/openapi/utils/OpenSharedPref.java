/*
 * Stores the access and refresh tokens and two root folder ids as strings in the
 * OPEN_API_PREFERENCE file through the OpenBasePref helpers. Setters drop the commit result, and
 * getters return null when nothing is stored.
 */
package com.jay.openapi.utils;

import android.content.Context;

import com.jay.openapi.network.OpenRequestURL;

/**
 * Class: OpenSharedPref
 * Desc 데이터들을 쉐어드 프리퍼어런스에 쓰거나 읽기.
 *
 */
public class OpenSharedPref extends OpenBasePref {

	/**
	 * File name shared by every read and write in this class; the four keys below are entries in
	 * it.
	 */
	public static final String PREFERENCE_NAME = "OPEN_API_PREFERENCE";

	public static final String KEY_ACCESS_TOKEN = "KEY_ACCESS_TOKEN";
	public static final String KEY_REFRESH_TOKEN = "KEY_REFRESH_TOKEN";

	public static final String KEY_ROOT_PHOTO_ID = "KEY_ROOT_PHOTO_ID";
	public static final String KEY_ROOT_MOVIE_ID = "KEY_ROOT_MOVIE_ID";

	public static void setAccessToken(Context context, String accessToken) {
		// Passing null removes the stored token, since putString hands the null to the editor.
		putString(context, PREFERENCE_NAME, KEY_ACCESS_TOKEN, accessToken);
	}

	public static void setRefreshToken(Context context, String refreshToken) {
		putString(context, PREFERENCE_NAME, KEY_REFRESH_TOKEN, refreshToken);
	}

	public static String getAccessToken(Context context) {
		// When OpenRequestURL.openseverMode is 1, the fixed literal is returned and the stored
		// token is not read; any other mode reads the preferences.
		if(OpenRequestURL.openseverMode == 1){
			return "YOUR_ACCESS_TOKEN";
		}else{
			String ret = getString(context, PREFERENCE_NAME, KEY_ACCESS_TOKEN, null);
			return ret;
		}
	}

	public static String getKeyRefreshToken(Context context) {
		// Reads the value written by setRefreshToken; the getter's name differs from the setter's,
		// but both use the same key.
		return getString(context, PREFERENCE_NAME, KEY_REFRESH_TOKEN, null);
	}

	public static void setKeyRootPhotoId(Context context, String id) {
		putString(context, PREFERENCE_NAME, KEY_ROOT_PHOTO_ID, id);
	}

	public static String getKeyRootPhotoId(Context context) {
		return getString(context, PREFERENCE_NAME, KEY_ROOT_PHOTO_ID, null);
	}

	public static void setKeyRootMovieId(Context context, String id) {
		putString(context, PREFERENCE_NAME, KEY_ROOT_MOVIE_ID, id);
	}

	public static String getKeyRootMovieId(Context context) {
		return getString(context, PREFERENCE_NAME, KEY_ROOT_MOVIE_ID, null);
	}
}
