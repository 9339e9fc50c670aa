/*
 * Holds the addressing and Jingle session details of a received SDP message and builds the iq
 * stanzas that send the local session description and ICE candidates back to the sender. The
 * constructor only stores the raw message; from, to, sid and initiator are filled in through
 * setters. Both replies swap the addresses, going from `to` to `from`, and share the same
 * initiator, sid and voice content wrapper.
 */
package com.priralio.wcp.common.model;

import org.webrtc.IceCandidate;

public class SDPRecvModel {
    private String from;
    private String id;
    private String sdp;
    private String to;
    private String sid;
    private String initiator;

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getInitiator() {
        return initiator;
    }

    public void setInitiator(String initiator) {
        this.initiator = initiator;
    }

    private String message;

    public SDPRecvModel(String message) {
        this.message = message;
    }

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

    public String getSdp() {
        return sdp;
    }

    public void setSdp(String sdp) {
        this.sdp = sdp;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    /**
     * The SDP text comes from the parameter, which shadows the field. It is escaped so that
     * characters such as < or & in it cannot break the XML.
     */
    public String getLocalDescriptionStanza(String sdp) {
        return "<iq type=\"set\" id='on_local_description_sdp_complete' from='" + escapeXml(to) + "' to='" + escapeXml(from) + "'><jingle xmlns=\"urn:xmpp:jingle:1\" action=\"session-sdp\" initiator='" + escapeXml(initiator) + "' sid='" + escapeXml(sid) + "'><content creator=\"initiator\" name=\"voice\" type=\"accept\"><x><sdp>" + escapeXml(sdp) + "</sdp></x></content></jingle></iq>";
    }

    /**
     * sdpMLineIndex is an int and is appended as digits without escaping. A null candidate throws
     * NullPointerException when its fields are read.
     */
    public String getIceCandidateStanza(IceCandidate candidate) {
        return "<iq type=\"set\" id='on_local_ice_candidate' from='" + escapeXml(to) + "' to='" + escapeXml(from) + "'><jingle xmlns=\"urn:xmpp:jingle:1\" action=\"session-candidate\" initiator='" + escapeXml(initiator) + "' sid='" + escapeXml(sid) + "'><content creator=\"initiator\" name=\"voice\" type=\"accept\"><x><candidate sdpMLineIndex='" + candidate.sdpMLineIndex + "' sdpMid='" + escapeXml(candidate.sdpMid) + "'>" + escapeXml(candidate.sdp) + "</candidate></x></content></jingle></iq>";
    }

    /**
     * Replaces &, <, >, double quotes and single quotes with entities, so a&b becomes a&amp;b;
     * null is returned as null.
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
