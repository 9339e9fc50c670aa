/*
 * Holds the id and name of an uploaded file, stored by key name through setValue and read back
 * through getFileId and getFileName.
 */
package com.jay.openapi.network.response;

import java.io.Serializable;

public class CloudUploadResponse extends BasicResponse implements Serializable {

    public enum DataElement {
        fileId,
        fileName;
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

        // fileId maps to slot 0 and fileName to slot 1; other keys throw.
        return DataElement.valueOf(key).ordinal();
    }

    public CloudUploadResponse(){
        super();
    }

    public String getFileId() {

        return getValue(DataElement.fileId.name());

    }

    public String getFileName() {
        return getValue(DataElement.fileName.name());

    }




}
