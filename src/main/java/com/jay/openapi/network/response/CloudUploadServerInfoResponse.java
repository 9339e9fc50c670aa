/*
 * Holds one upload server URL in a single slot, stored under the key uploadServerUrl and read back
 * with getUploadServerUrl.
 */
package com.jay.openapi.network.response;

import java.io.Serializable;

public class CloudUploadServerInfoResponse extends BasicResponse implements Serializable {

    public enum DataElement {
        uploadServerUrl;	// 업로드 서버 URL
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

        // Any key other than uploadServerUrl throws, so its value is discarded by
        // BasicResponse.setValue.
        return DataElement.valueOf(key).ordinal();
    }

    public CloudUploadServerInfoResponse(){
        super();
    }

    public String getUploadServerUrl() {

        return getValue(DataElement.uploadServerUrl.name());

    }

}
