/*
 * Holds one key and value pair for the pipe-separated log string, plus constants that name each
 * field CtcMonitoringAPI sends.
 */
package com.priralio.ltealive.ctc;

public class LogParam {
    protected static final String SEQ_ID = "SEQ_ID";
    protected static final String LOG_TIME = "LOG_TIME";
    protected static final String LOG_TYPE = "LOG_TYPE";
    protected static final String SID = "SID";
    protected static final String RESULT_CODE = "RESULT_CODE";
    protected static final String REQ_TIME = "REQ_TIME";
    protected static final String RSP_TIME = "RSP_TIME";
    protected static final String CLIENT_IP = "CLIENT_IP";
    protected static final String DEV_INFO = "DEV_INFO";
    protected static final String OS_INFO = "OS_INFO";
    protected static final String NW_INFO = "NW_INFO";
    protected static final String SVC_NAME = "SVC_NAME";
    protected static final String DEV_MODEL = "DEV_MODEL";
    protected static final String CARRIER_TYPE = "CARRIER_TYPE";
    protected static final String ACTION_START = "ACTION_START";
    protected static final String ACT_TARGET_DTL = "ACT_TARGET_DTL";
    protected static final String ACT_DTL1 = "ACT_DTL1";

    /**
     * Both fields are mutable through the setters, so a pair can be changed after it has been
     * added to a list.
     */
    protected String key;
    protected String value;

    LogParam(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return this.key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return this.value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Plain concatenation with no escaping: key SID and value 123 give SID=123, and a null value
     * gives SID=null.
     */
    public String getParam() {
        return key + "=" + value;
    }
}
