/*
 * Builds XMPP stanza strings for entering, leaving and reporting status in a multi-user chat room,
 * using addressing fields copied from an incoming request. Replies turn the request's addresses
 * around: the acknowledgement goes from `to` back to `from`, and presence stanzas are sent from
 * `to` to the occupants address. Fields have no defaults, so each field a stanza uses must be set
 * before that stanza getter runs, and every value passes through escapeXml before it is placed in
 * quotes.
 */
package com.priralio.wcp.common.model;

public class RoomEnteringRequestModel {
    private String from;
    private String id;
    private String occupantStatus;
    private String to;
    private String toOccupants;

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getId() {
        return id;
    }

    public String getOccupantStatus() {
        return occupantStatus;
    }

    public void setOccupantStatus(String occupantStatus) {
        this.occupantStatus = occupantStatus;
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

    public String getToOccupants() {
        return toOccupants;
    }

    public void setToOccupants(String toOccupants) {
        this.toOccupants = toOccupants;
    }

    /**
     * Empty result iq that reuses the request id, which lets the sender match this reply to its
     * request.
     */
    public String getRoomEnteringACK() {
        return "<iq from='" + escapeXml(to) + "' id='" + escapeXml(id) + "' to='" + escapeXml(from) + "' type='result'/>";
    }

    /**
     * Self-presence announcing the user as a participating member; in the MUC user namespace,
     * status 110 marks presence that refers to the receiving occupant itself.
     */
    public String getRoomEnteringStanza() {
        return "<presence id='" + escapeXml(id) + "' to='" + escapeXml(toOccupants) + "' from='" + escapeXml(to)
                + "'><x xmlns=\"http://jabber.org/protocol/muc#user\"><item jid='" + escapeXml(to)
                + "' affiliation=\"members\" role=\"participant\"/> <status code=\"110\"/> <status code=\"100\"/></x></presence>";
    }

    /**
     * Appends the current time in milliseconds after the escaped id, so repeated calls give
     * distinct ids; with id "r", the id reads "r" followed by the millisecond digits, which need
     * no escaping.
     */
    public String getRoomLeavingStanza() {
        return "<presence id='" + escapeXml(id) + System.currentTimeMillis() + "' to='" + escapeXml(toOccupants)
                + "' type=\"unavailable\"><x xmlns=\"http://jabber.org/protocol/muc#user\"><item affiliation=\"members\" jid='" + escapeXml(to)
                + "' role=\"none\"><reason/><actor jid=\"\"/></item><status code=\"110\"/></x></presence>";
    }

    /**
     * The three status presences differ only in their status text; each uses show online and
     * priority 2, and each is sent from `to` to the occupants address.
     */
    public String getNotiSleepOnStanza() {
        return "<presence to='" + escapeXml(toOccupants) + "' from='" + escapeXml(to) + "'><show>online</show><status>sleep on</status><priority>2</priority></presence>";
    }

    public String getAppBackgroundStanza() {
        return "<presence to='" + escapeXml(toOccupants) + "' from='" + escapeXml(to) + "'><show>online</show><status>paused video</status><priority>2</priority></presence>";
    }

    public String getAppForegroundStanza() {
        return "<presence to='" + escapeXml(toOccupants) + "' from='" + escapeXml(to) + "'><show>online</show><status>resumed video</status><priority>2</priority></presence>";
    }

    /**
     * Escapes the five XML special characters so values can sit inside single or double quoted
     * attributes and text. Null stays null, and string concatenation then writes the text "null"
     * into the stanza. Example: a'b becomes a&apos;b.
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
