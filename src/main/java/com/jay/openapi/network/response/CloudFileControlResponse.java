package com.jay.openapi.network.response;

import java.io.Serializable;

/**
 * fileIds is kept as one unparsed string, and duplicateCount stays text, so callers must convert
 * it themselves.
 */
public class CloudFileControlResponse extends BasicResponse implements Serializable {

    public enum DataElement {
        fileIds,	// 이동 or 복사된 파일 id List
        duplicateCount; // 대상폴더에 이동/복사 된 파일명이 이미 존재하여 중복된 경우 중복 이름 계수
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

        // A key that is not one of the two enum names throws here; setValue catches it and drops
        // the value.
        return DataElement.valueOf(key).ordinal();
    }

    public CloudFileControlResponse(){
        super();
    }

    public String getFileIds() {

        return getValue(DataElement.fileIds.name());

    }

    public String getDuplicateCount() {
        return getValue(DataElement.duplicateCount.name());

    }

}
