/*
 * Holds total and available storage as two strings, stored by key name and read back unparsed
 * through getTotal and getAvailable.
 */
package com.jay.openapi.network.response;

import java.io.Serializable;

public class CloudStorageUsageResponse extends BasicResponse implements Serializable {

    public enum DataElement {
        total,
        available;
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

        // Only total and available are accepted; other keys throw here and setValue drops the
        // value.
        return DataElement.valueOf(key).ordinal();
    }

    public CloudStorageUsageResponse(){
        super();
    }

    public String getTotal() {

        return getValue(DataElement.total.name());

    }

    public String getAvailable() {
        return getValue(DataElement.available.name());

    }


}
