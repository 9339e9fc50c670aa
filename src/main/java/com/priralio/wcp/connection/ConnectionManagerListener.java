/*
 * Callbacks that report the results of login, logout and token requests, each with a success flag
 * and an error code.
 */
package com.priralio.wcp.connection;

public interface ConnectionManagerListener {
    public void resultLogin(boolean result, String log, int errorCode, String recvData);
    public void resultLogout(boolean result, String recvData, int errorCode);
    public void resultGetToken(boolean result, String token, String refreshToken, String mac1, String region, String env, String id, int errorCode);
}
