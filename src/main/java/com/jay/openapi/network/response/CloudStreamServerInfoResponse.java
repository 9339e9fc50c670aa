/*
 * Holds a streaming server URL and a nonce, stored by key name; the implicit constructor still
 * sizes the slot array through BasicResponse.
 */
package com.jay.openapi.network.response;

import java.io.Serializable;

public class CloudStreamServerInfoResponse extends BasicResponse implements Serializable {

    public enum DataElement {
        streamingServerUrl,	// 스트리밍 서버 URL
        nonce;
    }

    @Override
    public Enum[] getElementList() {

        return DataElement.values();
    }

    @Override
    public int getElementIndex(String key) {

        // Unknown keys throw IllegalArgumentException.
        return DataElement.valueOf(key).ordinal();
    }



    public String getStreamingServerUrl() {
        return getValue(DataElement.streamingServerUrl.name());

    }

    public String getNonce() {
        return getValue(DataElement.nonce.name());
    }
}
