/*
 * Base for response holders: each subclass names its fields with an enum, and values sit in a
 * String array indexed by that enum's ordinal, written by key through setValue and read by name
 * through getValue.
 */
package com.jay.openapi.network.response;

import java.io.Serializable;

public abstract class BasicResponse implements BasicDataInterface, Serializable {

    private String[] mElementSet = null;

    public void checkValue(String response)
    {

    }

    public BasicResponse() {
        // Calls the subclass override during construction, which works because each override
        // returns static enum values and needs no instance fields.
        mElementSet = new String[getElementList().length];
    }


    public void setValue(String key, String val) {
        try {
            int index = getElementIndex(key);
            // An unknown key makes getElementIndex throw; the exception is caught and printed
            // here, and the value is dropped.
            mElementSet[index] = val;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public String getValue(String key) {
        Enum[] enumList = getElementList();
        for(int i=0;i<enumList.length;i++) {
            // Position i in values() equals the ordinal, so it matches the slot setValue wrote;
            // null comes back for an unknown key or an unset slot.
            if(enumList[i].name().compareTo(key) == 0)
                return mElementSet[i];
        }

        return null;
    }

    public String toString() {
        String resultString = new String();

        Enum[] enumList = getElementList();
        for (Enum e : enumList) {
            // Unset slots print as null.
            resultString += (e.name() + " : " + mElementSet[getElementIndex(e.name())] + "\n");
        }
        return resultString;
    }

}
