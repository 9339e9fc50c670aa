/*
 * Repeats several JSON key names from AppConstants with the same values. The last three are typed
 * Object, so passing them to a String parameter requires a cast.
 */
package com.priralio.wcp.common.provider;

public class ResultConstants {
	// JSON Object key 
	public static final String JSON_PARSER_ROOT = "wcpdc";

	//	key
	public static final String JSON_PARSER_CODE = "code";
	public static final String JSON_PARSER_MSG = "message";
	
	//	call Api parameter
	public static final String JSON_PARSER_CALL_API_ROOMID = "roomId";
	
	public static final String JSON_PARSER_LOGIN_API_USERNAME = "username";
	public static final String JSON_PARSER_LOGIN_API_PASSWORD = "password";
	public static final String JSON_PARSER_LOGIN_API_APITOKEN = "token";
	public static final Object JSON_PARSER_LOGIN_API_DOMAIN = "domain";
	public static final Object JSON_PARSER_LOGIN_API_XMPP = "xmpp";
	public static final Object JSON_PARSER_LOGIN_API_STUN = "stun";
}
