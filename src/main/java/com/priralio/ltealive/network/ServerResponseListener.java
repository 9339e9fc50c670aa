/*
 * Callback that takes an integer error code and a result string.
 */
package com.priralio.ltealive.network;

public abstract interface ServerResponseListener {
	void onServerResponseData(int errorCode, String result);
}
