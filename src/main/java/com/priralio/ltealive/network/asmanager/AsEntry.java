/*
 * Holds one entry record as public string fields, all null until assigned; it is the element type
 * of the entries list in AsBody and implements Serializable.
 */
package com.priralio.ltealive.network.asmanager;

import java.io.Serializable;

public class AsEntry implements Serializable{

    public String status;

    public String text23;

    public String serviceId;

    public String nickname;

    public String vn;

    public String requestTime;

    public String callAvailable;

    public String said;

    public String vcallAvailable;

    public String portable;
    
    public String text31;
    
    public String requestType;
    
    public String text33;

    public String mac;

    public String regId;
}
