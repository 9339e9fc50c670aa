/*
 * Holds XMPP text fragments for recognising signalling messages and builds the outgoing
 * stream-open, Jingle login/logout and presence stanzas. Many constants are partial, such as one
 * attribute or an opening tag, rather than whole stanzas. The builders insert their arguments
 * verbatim inside single-quoted attributes, so arguments must not contain apostrophes, ampersands
 * or angle brackets, or the XML changes shape.
 */
package com.priralio.wcp.common.provider;

public class Stanza {

	public static final String UNAVAILABLE_STANZA = "unavailable";
	public static final String SAME_TIME_CALL_STANZA = "busy";
	public static final String SESSION_INFO_CALL_RINGING = "session-info-call-ringing";
	/**
	 * The action constants include the attribute name and double quotes, so text that puts single
	 * quotes around the action value does not contain them.
	 */
	public static final String CALLEE_BUSY_STANZA = "action=\"session-callee-busy\"";
	public static final String OWNER_TIMEOUT_STANZA = "action=\"session-timeout\"";
	public static final String SESSION_CALLING_CHANGE_STANZA = "action=\"session-calling-change\"";
	public static final String SLEEP_ON_STANZA = "sleep on";
	public static final String SDP_COMPLETE_STANZA = "on_local_description_sdp_complete";
	public static final String SDP_STANZA = "<x><sdp>";
	public static final String CANDIDATE_STANZA = "<x><candidate";
	public static final String IQ_STANZA = "<iq";
	public static final String ERROR_CALL_STANZA = "type=\"error\"";
	public static final String CREATE_OFFER_STANZA = "createOffer";
	public static final String JOIN_ROOM_STANZA = "sendOccupantsPacket";
	/**
	 * Uses double-quoted attributes, whereas getXMPPSessionInit and getRoster write single quotes,
	 * so the header those methods produce does not contain this text.
	 */
	public static final String STREAM_CONNECTED_STANZA = "<stream:stream xmlns:stream=\"http://etherx.jabber.org/streams\"";
	public static final String STREAM_DISCONNECTED_STANZA = "</stream:stream>";
	public static final String PRESENCE_STANZA = "presence";
	public static final String PRESENCE_UNAVAILABLE_STANZA = "<presence id=\"android_device_presence_unavailable\" type=\"unavailable\"/>";
	public static final String ROOM_OCCUPANTS_STANZA = "session-occupants";
	/**
	 * Occupant markers exist in single-quoted (_1_) and double-quoted (_2_) forms, so both quoting
	 * styles can be checked.
	 */
	public static final String ROOM_OCCUPANTS_IN_1_STANZA = "occupants='in'";
	public static final String ROOM_OCCUPANTS_OUT_1_STANZA = "occupants='out'";
	public static final String ROOM_OCCUPANTS_IN_2_STANZA = "occupants=\"in\"";
	public static final String ROOM_OCCUPANTS_OUT_2_STANZA = "occupants=\"out\"";
	public static final String APP_BACKGROUND_STANZA = "paused video";
	public static final String APP_FOREGROUND_STANZA = "resumed video";
	public static final String CREATE_OFFER_CALLEE_ACCEPT_STANZA = "action=\"callee-accept\"";
	public static final String CALL_INVITE_STANZA = "action=\"session-initiate\"";
	public static final String CREATE_OFFER_CALLEE_ACCEPT_CALL_TYPE_STANZA = "callType";
	public static final String MIXER_CONNECTED_STANZA = "mixer-connected";
	
	/**
	 * Returns a self-closed stream element. For example, ("chat.example.org:5222", "room7") gives
	 * to='chat.example.org:5222' and id='room7'. UrlConstants.getXmppServerUrl produces a value in
	 * this host:port form.
	 */
	public static String getXMPPSessionInit(String xmppServerUrl, String roomId) {
		return "<stream:stream to='" + xmppServerUrl + "' " +
				"xmlns='jabber:client' " +
				"xmlns:stream='http://etherx.jabber.org/streams' " +
				"version='1.0' " +
				"id='"+ roomId +"'/>";
	}

	/*
	 loginName : 로그인 ID
	 xmppServerUrl : XMPP 서버 주소 (IP 또는 도메인)
	 */
	public static String getLoginSuccessStanza(String loginName, String xmppServerUrl, String devType){
		return "<iq type=\"set\" id='android_device_login_success' "
				+ "from='" + loginName + "@" + xmppServerUrl + "/xxxx" + "' " +
						"to='" + xmppServerUrl + "'" + ">" +
							"<jingle xmlns=\"urn:xmpp:jingle:1\" action=\"session-login\" " +
								"initiator='" + xmppServerUrl + "' sid='webrtc-jingle-green' devType='" + devType + "'>" +
							"</jingle>" +
						"</iq>";
	}

	/*
	 * loginName : 로그인 ID
	 * xmppServerUrl : XMPP 서버 주소 (IP 또는 도메인)
	 */
	public static String getLogoutSuccessStanza(String loginName, String xmppServerUrl){
		// Same layout as the login stanza, but with a different id, action session-logout and no
		// devType attribute.
		return "<iq type=\"set\" id='android_device_logout_success' "
				+ "from='" + loginName + "@" + xmppServerUrl + "/xxxx" + "' " +
						"to='" + xmppServerUrl + "'" + ">" +
							"<jingle xmlns=\"urn:xmpp:jingle:1\" action=\"session-logout\" " +
								"initiator='" + xmppServerUrl + "' sid='webrtc-jingle-green'>" +
							"</jingle>" +
						"</iq>";
	}

	/*
	loginName : 로그인 ID
	xmppServerUrl : XMPP 서버 주소
	 */
	public static String getRoster(String xmppServerUrl, String loginName){
		// Takes the server before the login name, the reverse of the login and logout builders. It
		// yields the same text getXMPPSessionInit would, with the login name as the id.
		return "<stream:stream to='" + xmppServerUrl + "' " +
						"xmlns='jabber:client' " +
						"xmlns:stream='http://etherx.jabber.org/streams' " +
						"version='1.0' " +
						"id='"+ loginName +"'/>";
	}

	public static String getPresenceSetting(){
		// Fixed text with no inputs: an available presence with status online, priority 1 and show
		// chat.
		return "<presence id='android_device_presence_setting' xmlns='jabber:client'>"
						+"<status>online</status>"
						+"<priority>1</priority>"
						+"<show>chat</show>"
					+"</presence>";
	}
}
