/*
 * Holds an error code and message as strings, stored by key name and read back through getCode and
 * getMsg.
 */
package com.jay.openapi.network.response;

import java.io.Serializable;

public class CloudErrResponse extends BasicResponse implements Serializable {

    public enum DataElement {
        code,
        message;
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

        // Keys must match the constant names exactly, case included, or valueOf throws and
        // BasicResponse.setValue drops the value.
        return DataElement.valueOf(key).ordinal();
    }

    public CloudErrResponse(){
        super();
    }

    public String getCode() {

        return getValue(DataElement.code.name());

    }

    public String getMsg() {
        return getValue(DataElement.message.name());

    }

}
