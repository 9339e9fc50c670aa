/*
 * Holds the result of an OAuth sign-on as twelve named string slots, covering tokens, ids, expiry
 * values, a redirect URL, a cancel flag and a code and message, each stored by its constant name.
 * With no declared constructor, the implicit one calls BasicResponse to size the slot array to
 * twelve.
 */
package com.jay.openapi.network.response;

import java.io.Serializable;

public class OAuthSSOResponse extends BasicResponse implements Serializable {

    public enum DataElement {
        accessToken,
        userId,
        authId,
        tokenType,
        refreshToken,
        exPireTimeStamp,
        expireDate,
        expireln,
        redirectUrl,
        cancel,
        code,
        message;
    }

    @Override
    public Enum[] getElementList() {

        return DataElement.values();
    }

    @Override
    public int getElementIndex(String key) {

        // Keys are case-sensitive: the expiry timestamp must arrive as exPireTimeStamp to be
        // stored.
        return DataElement.valueOf(key).ordinal();
    }

    public String getAccessToken() {
        return getValue(DataElement.accessToken.name());
    }

    public String getUserId() {
        return getValue(DataElement.userId.name());
    }

    public String getAuthId() {
        return getValue(DataElement.authId.name());
    }

    public String getTokenType() {
        return getValue(DataElement.tokenType.name());
    }

    public String getRefreshToken() {
        return getValue(DataElement.refreshToken.name());
    }

    public String getExpireTimeStamp() {
        // Reads the exPireTimeStamp slot, spelled as in the enum.
        return getValue(DataElement.exPireTimeStamp.name());
    }

    public String getExpireDate() {
        return getValue(DataElement.expireDate.name());
    }

    public String getRedirectUrl() {
        return getValue(DataElement.redirectUrl.name());
    }

    public String getCancel() {
        return getValue(DataElement.cancel.name());
    }

}
