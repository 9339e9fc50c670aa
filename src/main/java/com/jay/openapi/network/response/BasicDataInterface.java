/*
 * Contract for response objects whose string values live in enum-named slots.
 */
package com.jay.openapi.network.response;

interface BasicDataInterface {

    void setValue(String key, String val);

    String getValue(String key);

    int getElementIndex(String key);

    Enum[] getElementList();
}
