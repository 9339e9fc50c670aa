/*
 * Models an incoming Jingle session-initiate request and builds the XMPP iq stanzas used to answer
 * it: acknowledgement, ringing, several forms of accept, reject, hangup, ICE status and message
 * relay. Call setup fields are stored through setters, and most stanzas reply from `to` to `from`
 * carrying the shared sid. cameraExists and callType are each paired with a has-flag that records
 * whether the last setter call received a value, because a null input leaves the old value in
 * place. Every interpolated string value passes through escapeXml.
 */
package com.priralio.wcp.common.model;

public class SessionInitiateModel {
    private String from;
    private String id;
    private String to;
    private String sid;
    private String busy;
    private String busyUsers;
    private String createOffer,ownerId, calleeId;
    /**
     * hasCameraExists tells whether setCameraExists last received a non-null value. Without it, a
     * false cameraExists could mean either no camera or never reported.
     */
    private boolean cameraExists, hasCameraExists = false;
    private String callType;
    private boolean hasCallType = false;
    /**
     * Sender and recipient addresses used only by sendMessageUsingIqStanza.
     */
    private String fromMessage;
    private String toMessage;

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getBusy() {
        return busy;
    }

    public void setBusy(String busy) {
        this.busy = busy;
    }

    public String getBusyUsers() {
        return busyUsers;
    }

    public void setBusyUsers(String busyUsers) {
        this.busyUsers = busyUsers;
    }

    public String getCreateOffer() {
        return createOffer;
    }

    public void setCreateOffer(String createOffer) {
        this.createOffer = createOffer;
    }


    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public String getCalleeId() {
        return calleeId;
    }

    public void setCalleeId(String calleeId) {
        this.calleeId = calleeId;
    }


    public boolean hasCameraExists() {
        return hasCameraExists;
    }

    public boolean getCameraExists() {
        return cameraExists;
    }

    /**
     * Null clears the flag but keeps the earlier value. Any non-null text sets the flag: "TRUE"
     * parses to true and "yes" parses to false, because Boolean.valueOf accepts only true in any
     * letter case.
     */
    public void setCameraExists(String cameraExists) {
        if (cameraExists == null) {
            hasCameraExists = false;
            return;
        }
        this.cameraExists = Boolean.valueOf(cameraExists);
        hasCameraExists = true;
    }

    public boolean hasCallType() {
        return hasCallType;
    }

    public String getCallType() {
        return callType;
    }

    /**
     * Same pattern as setCameraExists: null clears hasCallType and leaves callType as it was, so
     * check hasCallType before relying on getCallType.
     */
    public void setCallType(String callType) {
        if (callType == null) {
            hasCallType = false;
            return;
        }
        this.callType = callType;
        this.hasCallType = true;
    }

    public String getFromMessage() {
        return fromMessage;
    }

    public void setFromMessage(String fromMessage) {
        this.fromMessage = fromMessage;
    }

    public String getToMessage() {
        return toMessage;
    }

    public void setToMessage(String toMessage) {
        this.toMessage = toMessage;
    }

    /**
     * Result iq that echoes the request id and is addressed back to the sender.
     */
    public String getCallInviteACK() {
        return "<iq from='" + escapeXml(to) + "' id='" + escapeXml(id) + "' to='" + escapeXml(from) + "' type='result'/>";
    }

    /**
     * Uses a fixed iq id rather than the request id; the ringing element sits in the RTP info
     * namespace inside a session-info action.
     */
    public String getRingingStanza() {
        return "<iq from='" + escapeXml(to) + "' id='session-info-call-ringing' to='" + escapeXml(from) + "' type='set'><jingle xmlns='urn:xmpp:jingle:1' action='session-info' sid='" + escapeXml(sid) + "'><ringing xmlns='urn:xmpp:jingle:apps:rtp:1:info'/></jingle></iq>";
    }

    /**
     * Names the original sender as initiator and this side as responder.
     */
    public String getCallAcceptStanza() {
        return "<iq from='" + escapeXml(to) + "' id='session-accept-call-accept' to='" + escapeXml(from) + "' type='set'><jingle xmlns='urn:xmpp:jingle:1' action='session-accept' initiator='" + escapeXml(from) + "' responder='" + escapeXml(to) + "' sid='" + escapeXml(sid) + "'/></iq>";
    }

    /**
     * Writes createOffer into both the ownerAccept and createOffer attributes, and adds the room
     * id from the caller plus the owner and callee ids from fields.
     */
    public String getCallAcceptStanzaForCreateOffer(String roomID) {
        return "<iq from='" + escapeXml(to) + "' id='session-accept-call-accept' to='" + escapeXml(from) + "' type='set'><jingle xmlns='urn:xmpp:jingle:1' action='session-accept' initiator='" + escapeXml(from) + "' responder='" + escapeXml(to) + "' sid='" + escapeXml(sid) + "' roomId='" + escapeXml(roomID) + "' ownerAccept='" + escapeXml(createOffer) + "' createOffer='" + escapeXml(createOffer) + "' ownerId='" + escapeXml(ownerId)  +"' calleeId='"+ escapeXml(calleeId) + "'/></iq>";
    }

    /**
     * The camera flag and call type come from the parameters, not from the fields; the flag is
     * written as true or false.
     */
    public String getCallAcceptStanzaForCreateOfferWithCallType(String roomID, boolean cameraExists, String callType) {
        return "<iq from='" + escapeXml(to) + "' id='session-accept-call-accept' to='" + escapeXml(from) + "' type='set'><jingle xmlns='urn:xmpp:jingle:1' action='session-accept' initiator='" + escapeXml(from) + "' responder='" + escapeXml(to) + "' sid='" + escapeXml(sid) + "' roomId='" + escapeXml(roomID) + "' ownerAccept='" + escapeXml(createOffer) + "' createOffer='" + escapeXml(createOffer) + "' ownerId='" + escapeXml(ownerId)  +"' calleeId='"+ escapeXml(calleeId) + "' cameraExists='" + (cameraExists ? "true" : "false") + "' callType='" + escapeXml(callType) +"'/></iq>";
    }

    /**
     * Compares ignoring case, so "TRUE" counts as busy. A null busy field throws
     * NullPointerException.
     */
    public boolean isBusy() {
        if (getBusy().equalsIgnoreCase("true"))
            return true;

        else
            return false;
    }

    /**
     * Reject and hangup reuse the request id and leave initiator empty; the two differ only in
     * their action.
     */
    public String getRejectStanza() {
        return "<iq type=\"set\" id='" + escapeXml(id) + "' from='" + escapeXml(to) + "' to='" + escapeXml(from) + "'><jingle xmlns=\"urn:xmpp:jingle:1\" action=\"session-reject\" initiator='' sid='" + escapeXml(sid) + "'></jingle></iq>";
    }

    public String getHangupStanza() {
        return "<iq type=\"set\" id='" + escapeXml(id) + "' from='" + escapeXml(to) + "' to='" + escapeXml(from) + "'><jingle xmlns=\"urn:xmpp:jingle:1\" action=\"session-terminate\" initiator='' sid='" + escapeXml(sid) + "'></jingle></iq>";
    }

    /**
     * Same as getHangupStanza, with an extra normal attribute set to true.
     */
    public String getHangupCreateOfferNormalStanza() {
        return "<iq type=\"set\" id='" + escapeXml(id) + "' from='" + escapeXml(to) + "' to='" + escapeXml(from) + "'><jingle xmlns=\"urn:xmpp:jingle:1\" action=\"session-terminate\" initiator='' sid='" + escapeXml(sid) + "' normal=\"true\"></jingle></iq>";
    }

    /**
     * The caller's action string is escaped into the action attribute; the iq id is fixed and
     * normal is always true.
     */
    public String getIceConnectionChangeStanza(String action) {
        return "<iq type=\"set\" id='android_ice_connection_change_status' from='" + escapeXml(to) + "' to='" + escapeXml(from) + "'><jingle xmlns=\"urn:xmpp:jingle:1\" action='" + escapeXml(action) + "' initiator='' sid='" + escapeXml(sid) + "' normal=\"true\"></jingle></iq>";
    }

    /**
     * Addresses come from fromMessage and toMessage, not from to and from, so both must be set
     * first; the message text is escaped into a message element.
     */
    public String sendMessageUsingIqStanza(String message) {
        return "<iq type=\"set\" id='send_message_timestamp' from='" + escapeXml(fromMessage) + "' to='" + escapeXml(toMessage) + "'><jingle xmlns=\"urn:xmpp:jingle:1\" action=\"session-message-using-iq\" initiator='' sid='" + escapeXml(sid) + "'><content creator=\"initiator\" name=\"voice\" type=\"accept\"><x><message>"+ escapeXml(message) + "</message></x></content></jingle></iq>" ;
    }

    /**
     * Entity-escapes &, <, >, double quotes and single quotes; null passes through as null and is
     * then concatenated as the text null.
     */
    private static String escapeXml(String value) {
        if (value == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
