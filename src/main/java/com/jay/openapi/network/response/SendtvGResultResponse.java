/*
 * Holds a send result under six keys, from code and msg to copy and overlap counts, stored by
 * constant name. getCode, getMsg and getAlbumId wrap getValue so that any exception becomes a
 * printed stack trace and a null return.
 */
package com.jay.openapi.network.response;

import java.io.Serializable;

public class SendtvGResultResponse extends BasicResponse implements Serializable {
    public enum Element {
        code,
        msg,
        error,
        albumid,
        copy_cnt,   // 복사 성공한 파일수 : 명(복사 성공한 파일이 0개 : 복사 미실시)
        overlap_cnt;    // 중복된 이름의 파일수 : 명(중복된 이름의 파일이 없을 시 수량:0)
    }

    /**
     * Public constant, not read within this class.
     */
    public static final int SUCCESS_CODE = 1000;
    private int mTagKind = 0;

    @Override
    public Enum[] getElementList() {

        return Element.values();
    }

    @Override
    public int getElementIndex(String key) {

        // The key albumid is all lower-case; a key spelled albumId throws here and is dropped by
        // setValue.
        return Element.valueOf(key).ordinal();
    }



    @Override
    public void setValue(String key, String value) {
        super.setValue(key, value);
    }

    public String getCode()
    {
        try
        {
            // Returns null both when the slot is unset and when getValue throws.
            return getValue(Element.code.name());
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    public String getMsg()
    {
        try
        {
            return getValue(Element.msg.name());
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    public String getAlbumId()
    {
        try
        {
            // Reads the slot stored under albumid.
            return getValue(Element.albumid.name());
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }
}
