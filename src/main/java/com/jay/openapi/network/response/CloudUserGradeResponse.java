/*
 * Holds a user grade string in one slot, stored under the key userGrade and returned as is by
 * getUserGrade.
 */
package com.jay.openapi.network.response;

import java.io.Serializable;

public class CloudUserGradeResponse extends BasicResponse implements Serializable {

    public enum DataElement {
        userGrade;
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

        // Other keys throw; the grade is not parsed or checked here.
        return DataElement.valueOf(key).ordinal();
    }

    public CloudUserGradeResponse(){
        super();
    }

    public String getUserGrade() {

        return getValue(DataElement.userGrade.name());

    }

}
