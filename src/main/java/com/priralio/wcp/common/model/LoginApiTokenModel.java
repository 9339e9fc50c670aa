/*
 * Serializable result of a login API call: token, result code and message, user identity, a URI
 * list, STUN and XMPP server addresses, and TURN data. Values are stored through setters and read
 * back through getters, and nothing is parsed or checked on the way. Every string starts empty and
 * the list starts as an empty ArrayList, so a field that is never set reads as empty rather than
 * null.
 */
package com.priralio.wcp.common.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LoginApiTokenModel implements Serializable {
    private String resultToken = "";
    private String resultCode = "";
    private String resultMsg = "";
    private String resultUserName = "";
    private String resultUserId = "";
    /**
     * The getter returns this very list, and the setter stores the given reference without
     * copying, so changes made through either are seen by the model. Serializing the model also
     * needs that list to be serializable.
     */
    private List<String> resultUris = new ArrayList<String>();

    /**
     * Server addresses and ports are kept as text, so a port such as 5222 arrives as the string
     * "5222" and callers parse it themselves.
     */
    private String resultUserPassword = "";
    private String resultStunServerIP = "";
    private String resultStunServerPort = "";
    private String resultXmppServerIP = "";
    private String resultXmppServerPort = "";
    private String resultXmppDomain = "";

    /**
     * TURN fields are opaque strings passed through unchanged; the model does not interpret them.
     */
    private String resultTurnVersion = "";
    private String resultTurnData1 = "";
    private String resultTurnData2 = "";

    public String getResultToken() {
        return resultToken;
    }

    /**
     * Like every setter here, this accepts null and overwrites the empty default, so after a null
     * is set the matching getter returns null.
     */
    public void setResultToken(String resultToken) {
        this.resultToken = resultToken;
    }

    public String getResultCode() {
        return resultCode;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }


    public String getResultMsg() {
        return resultMsg;
    }

    public void setResultMsg(String resultMsg) {
        this.resultMsg = resultMsg;
    }


    public String getResultUserId() {
        return resultUserId;
    }

    public void setResultUserId(String resultUserId) {
        this.resultUserId = resultUserId;
    }


    public String getResultUserName() {
        return resultUserName;
    }

    public void setResultUserName(String resultUserName) {
        this.resultUserName = resultUserName;
    }


    public String getResultUserPassword() {
        return resultUserPassword;
    }

    public void setResultUserPassword(String resultUserPassword) {
        this.resultUserPassword = resultUserPassword;
    }


    public List<String> getResultUris() {
        return resultUris;
    }

    public void setResultUris(List<String> resultUris) {
        this.resultUris = resultUris;
    }


    public String getResultStunServerIP() {
        return resultStunServerIP;
    }

    public void setResultStunServerIP(String resultStunServerIP) {
        this.resultStunServerIP = resultStunServerIP;
    }


    public String getResultStunServerPort() {
        return resultStunServerPort;
    }

    public void setResultStunServerPort(String resultStunServerPort) {
        this.resultStunServerPort = resultStunServerPort;
    }


    public String getResultXmppServerIP() {
        return resultXmppServerIP;
    }

    public void setResultXmppServerIP(String resultXmppServerIP) {
        this.resultXmppServerIP = resultXmppServerIP;
    }


    public String getResultXmppServerPort() {
        return resultXmppServerPort;
    }

    public void setResultXmppServerPort(String resultXmppServerPort) {
        this.resultXmppServerPort = resultXmppServerPort;
    }


    public String getResultXmppDomain() {
        return resultXmppDomain;
    }

    public void setResultXmppDomain(String resultXmppDomain) {
        this.resultXmppDomain = resultXmppDomain;
    }


    public String getResultTurnVersion() {
        return resultTurnVersion;
    }

    public void setResultTurnVersion(String resultTurnVersion) {
        this.resultTurnVersion = resultTurnVersion;
    }


    public String getResultTurnData1() {
        return resultTurnData1;
    }

    public void setResultTurnData1(String resultTurnData1) {
        this.resultTurnData1 = resultTurnData1;
    }


    public String getResultTurnData2() {
        return resultTurnData2;
    }

    public void setResultTurnData2(String resultTurnData2) {
        this.resultTurnData2 = resultTurnData2;
    }


}
