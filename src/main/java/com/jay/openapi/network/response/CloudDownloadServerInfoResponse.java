/*
 * Holds a download server URL and a nonce in two slots, set by key name through the inherited
 * setValue and read back by the two getters.
 */
package com.jay.openapi.network.response;

import java.io.Serializable;

public class CloudDownloadServerInfoResponse extends BasicResponse implements Serializable {

    public enum DataElement {
        downloadServerUrl,	// 다운로드 서버 URL
        nonce;
    }

    @Override
    public Enum[] getElementList() {

        return DataElement.values();
    }

    @Override
    public int getElementIndex(String key) {

        // A key that is not a constant name throws IllegalArgumentException; the ordinal is the
        // slot index.
        return DataElement.valueOf(key).ordinal();
    }

    public CloudDownloadServerInfoResponse() {
        super();
    }

    public String getDownloadServerUrl() {
        return getValue(DataElement.downloadServerUrl.name());

    }

    public String getNonce() {
        return getValue(DataElement.nonce.name());
    }
}
