/*
 * Holds six upload session values: server URL, trace id, current file size, upload id, and a code
 * and message, each stored by constant name and returned as raw strings by its own getter.
 */
package com.jay.openapi.network.response;

import java.io.Serializable;

public class CloudNewUploadServerInfoResponse extends BasicResponse implements Serializable {

    public enum DataElement {
        uploadServerUrl,	// 업로드 서버 URL
        traceId,
        curFileSize,
        uploadId,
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

        // Keys are case-sensitive constant names; curFileSize is the stored key behind
        // getCurrentFileSize.
        return DataElement.valueOf(key).ordinal();
    }

    public CloudNewUploadServerInfoResponse(){
        super();
    }

    public String getUploadServerUrl() {

        return getValue(DataElement.uploadServerUrl.name());

    }

    public String getTraceId() {
        return getValue(DataElement.traceId.name());

    }

    public String getCurrentFileSize() {
        // Returned unparsed as text.
        return getValue(DataElement.curFileSize.name());

    }

    public String getUploadId() {
        return getValue(DataElement.uploadId.name());

    }

    public String getCode() {
        return getValue(DataElement.code.name());

    }

    public String getMessage() {
        return getValue(DataElement.message.name());

    }

}
