/*
 * Serializable holder for a callee's accept reply: a camera flag parsed from text, and a call
 * type.
 */
package com.priralio.wcp.common.model;

import java.io.Serializable;

public class CalleeAcceptModel implements Serializable {
    private boolean cameraExists = false;
    private String callType = "";

    public boolean getCameraExists() {
        return cameraExists;
    }

    public void setCameraExists(String cameraExists) {
        // Boolean.valueOf gives true only for "true" in any letter case; null or any other text
        // gives false.
        this.cameraExists = Boolean.valueOf(cameraExists);
    }

    public String getCallType() {
        return callType;
    }

    public void setCallType(String callType) {
        this.callType = callType;
    }
}
