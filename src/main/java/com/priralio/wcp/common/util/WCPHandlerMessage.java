/*
 * Integer message codes for a handler: websocket message, close and error are 5, 6 and 7, ping
 * start is 8, and the three connection-state change codes are 31 through 33.
 */
package com.priralio.wcp.common.util;

/**
 * <p> CallManager Handler Message values</p>
 */
public class WCPHandlerMessage {
    public static final int WEBSOCKET_ON_MESSAGE            = 5;
    public static final int WEBSOCKET_ON_CLOSE              = WEBSOCKET_ON_MESSAGE +1;
    public static final int WEBSOCKET_ON_ERROR              = WEBSOCKET_ON_CLOSE + 1;
    public static final int START_PING                      = WEBSOCKET_ON_ERROR + 1;
    /**
     * START_PING + 23 gives 31, which leaves codes 9 through 30 unassigned in this class.
     */
    public static final int ON_ICECONNECTION_CHANGE         = START_PING + 23;
    public static final int ON_SIGNALING_CHANGE             = ON_ICECONNECTION_CHANGE + 1;
    public static final int ON_ICEGATHERING_CHANGE          = ON_SIGNALING_CHANGE + 1;
}
