/*
 * Holds only a result code and message, stored under RT and RT_MSG and read back through getCode
 * and getMsg.
 */
package com.jay.openapi.network.response;

import java.io.Serializable;

public class FamilyAlbumPushEndResponse extends BasicResponse implements Serializable {

    public enum DataElement {
        RT,
        RT_MSG;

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

        // RT is slot 0 and RT_MSG slot 1; any other key throws and BasicResponse.setValue drops
        // its value.
        return DataElement.valueOf(key).ordinal();
    }

    public FamilyAlbumPushEndResponse(){
        super();
    }

    public String getCode() {

        return getValue(DataElement.RT.name());

    }

    public String getMsg() {
        return getValue(DataElement.RT_MSG.name());

    }

}
