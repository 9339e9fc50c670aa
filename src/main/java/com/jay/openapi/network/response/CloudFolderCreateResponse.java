/*
 * Holds the id of a created folder in its single slot, set by key name and read with getFolderId.
 */
package com.jay.openapi.network.response;

import java.io.Serializable;

public class CloudFolderCreateResponse extends BasicResponse implements Serializable {

    public enum DataElement {
        folderId;	// 생성된 폴더 ID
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

        // Only the key folderId maps to a slot (index 0); any other key throws here.
        return DataElement.valueOf(key).ordinal();
    }

    public CloudFolderCreateResponse(){
        super();
    }

    public String getFolderId() {

        return getValue(DataElement.folderId.name());

    }

}
