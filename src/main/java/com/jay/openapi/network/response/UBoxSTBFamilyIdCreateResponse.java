/*
 * Holds a family id creation result under code, msg, familyImoryId and familyId, using the enum
 * mMemberDataElement for slot names. Each getter catches any exception from getValue, prints it
 * and returns null, so callers see null both for unset values and for failures.
 */
package com.jay.openapi.network.response;

import java.io.Serializable;

public class UBoxSTBFamilyIdCreateResponse extends BasicResponse implements Serializable{

    /**
     * Public constant, not read within this class.
     */
    public static final int SUCCESS_CODE = 10000;

    public static enum mMemberDataElement {
        code,
        msg,
        familyImoryId,
        familyId

    }

    @Override
    public void setValue(String key, String value) {
        super.setValue(key, value);
    }

    @Override
    public Enum[] getElementList() {

        return mMemberDataElement.values();

    }

    @Override
    public int getElementIndex(String key) {

        // Slots follow declaration order: code 0, msg 1, familyImoryId 2, familyId 3; other keys
        // throw.
        return mMemberDataElement.valueOf(key).ordinal();
    }

    public String getCode()
    {
        try
        {
            return getValue(mMemberDataElement.code.name());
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
            return getValue(mMemberDataElement.msg.name());
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    public String getFamilyImoryId()
    {
        try
        {
            return getValue(mMemberDataElement.familyImoryId.name());
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }
    public String getFamilyId()
    {
        try
        {
            return getValue(mMemberDataElement.familyId.name());
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }
}
