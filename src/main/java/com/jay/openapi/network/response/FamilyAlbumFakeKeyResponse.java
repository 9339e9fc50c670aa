/*
 * Holds a result code and message plus an STB flag and PID, stored under RT, RT_MSG, STB_FLAG and
 * PID and read through getters named differently from the keys.
 */
package com.jay.openapi.network.response;

import java.io.Serializable;

public class FamilyAlbumFakeKeyResponse extends BasicResponse implements Serializable {

    public enum DataElement {
        RT,
        RT_MSG,
        STB_FLAG,
        PID;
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

        // Slots run 0 to 3 in constant order; unknown keys throw.
        return DataElement.valueOf(key).ordinal();
    }

    public FamilyAlbumFakeKeyResponse(){
        super();
    }

    public String getCode() {

        return getValue(DataElement.RT.name());

    }

    public String getMsg() {
        return getValue(DataElement.RT_MSG.name());

    }

    public String getStbFlag() {
        return getValue(DataElement.STB_FLAG.name());

    }

    public String getStbPid() {
        // getStbPid reads the slot stored under PID.
        return getValue(DataElement.PID.name());

    }
}
