/*
 * Holds a result code, result message and access token, stored under the upper-case keys RT,
 * RT_MSG and ACCTOKEN and exposed by getters named differently from those keys.
 */
package com.jay.openapi.network.response;

import java.io.Serializable;

public class FamilyAlbumAccessTokenResponse extends BasicResponse implements Serializable {

    public enum DataElement {
        RT,    // AccessToken 요청 결과
        RT_MSG,
        ACCTOKEN;
    }

    @Override
    public void setValue(String key, String value) {
        super.setValue(key, value);
    }


    @Override
    public Enum[] getElementList() {

        return DataElement.values();
    }

    @Override
    public int getElementIndex(String key) {

        // Matching is exact: a lower-case rt throws and its value is dropped.
        return DataElement.valueOf(key).ordinal();
    }

    public FamilyAlbumAccessTokenResponse(){
        super();
    }

    public String getCode() {

        // getCode reads the RT slot.
        return getValue(DataElement.RT.name());

    }

    public String getMsg() {
        return getValue(DataElement.RT_MSG.name());

    }

    public String getAccToken() {
        return getValue(DataElement.ACCTOKEN.name());

    }
}
