/*
 * Turns server JSON replies into model objects: the payload under the top-level "wcpdc" object is
 * flattened by parseJSON into one key-to-string map, and each parse method then copies the keys it
 * knows into its model. Login fields are passed through Utils.Base64Dec where needed and split on
 * ':' into user id, host and port. Parse errors are caught and printed, so callers always get a
 * model object, possibly only partly filled.
 */
package com.priralio.wcp.common.parser;

import com.priralio.wcp.common.model.CallAPIModel;
import com.priralio.wcp.common.model.LoginApiTokenModel;
import com.priralio.wcp.common.util.Log;
import com.priralio.wcp.common.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONParser {

	private static final String LOG_TAG = "JSONParser";

	/**
	 * Builds the login model from the flattened "wcpdc" map. Fields are set in the order written
	 * here; an exception at any step ends parsing, and the model keeps only the fields set before
	 * it.
	 */
	public static LoginApiTokenModel parseLoginApiToken(JSONObject obj) {
		LoginApiTokenModel logInApiTokenModel = new LoginApiTokenModel();

		try {
			JSONObject rootObj = obj.getJSONObject("wcpdc");
			Map<String, String> map = new HashMap<String, String>();
			// The map is keyed by leaf name only, so nested keys share one namespace.
			map = parseJSON(rootObj, map);

			String key = "code";
			if (map.get(key) != null) {
				String value = map.get(key);
				Log.d(key + ":" + value);
				logInApiTokenModel.setResultCode(value);
			}

			key = "message";
			if (map.get(key) != null) {
				String value = map.get(key);
				Log.d(key + ":" + value);
				logInApiTokenModel.setResultMsg(value);
			}

			key = "token";
			if (map.get(key) != null) {
				String value = map.get(key);
				Log.d(key + " received");
				// The token is run through Utils.Base64Dec before it is stored, and only the words
				// "token received" are logged, not its value.
				String strAPITokenDecode = Utils.Base64Dec(value);
				logInApiTokenModel.setResultToken(strAPITokenDecode);
			}

			key = "username";
			if (map.get(key) != null) {
				String value = map.get(key);
				Log.d(key + ":" + value);				
				// The user id is the text between the first and second ':' of the username, e.g.
				// "abc:user1" gives "user1". A username with no ':' makes index 1 throw, which
				// ends parsing here.
				String strUserId = value.split("[:]")[1].toString();
				Log.d(LOG_TAG, "UserName for TURN:" + value);
				logInApiTokenModel.setResultUserName(value);
				Log.d(LOG_TAG, "UserID for XMPP:" + strUserId);
				logInApiTokenModel.setResultUserId(strUserId);
			}

			key = "password";
			if (map.get(key) != null) {
				String value = map.get(key);
				Log.d(key + " received");
				String strPassword = Utils.Base64Dec(value);
				logInApiTokenModel.setResultUserPassword(strPassword);
			}

			key = "uris";
			String result = map.get(key);
			// The "uris" value must be JSON array text. Each element is run through
			// Utils.Base64Dec and kept in array order.
			JSONArray uriss = new JSONArray(result);
			List<String> uris  = new ArrayList<String>();
			
			for(int i=0; i<uriss.length(); i++){
				uris.add(Utils.Base64Dec(uriss.getString(i)));
				Log.d(LOG_TAG, "turn server infomation : "+ Utils.Base64Dec(uriss.getString(i)));
			}
			logInApiTokenModel.setResultUris(uris);

			key = "stun";
			if (map.get(key) != null) {
				String value = map.get(key);
				Log.d("xmpp" + ":" + value);
				String strXmpp = Utils.Base64Dec(value);

				String strXmppServerIP = strXmpp.split("[:]")[0].toString();
				Log.d(LOG_TAG, "Stun IP:" + strXmppServerIP);
				logInApiTokenModel.setResultStunServerIP(strXmppServerIP);

				String strXmppServerPort = strXmpp.split("[:]")[1].toString();
				Log.d(LOG_TAG, "Stun Port:" + strXmppServerPort);
				logInApiTokenModel.setResultStunServerPort(strXmppServerPort);
			}

			key = "xmpp";
			if (map.get(key) != null) {
				String value = map.get(key);
				Log.d(key + ":" + value);
				String strXmpp = Utils.Base64Dec(value);

				String strXmppServerIP = strXmpp.split("[:]")[0].toString();
				Log.d(LOG_TAG, "Xmpp IP:" + strXmppServerIP);
				logInApiTokenModel.setResultXmppServerIP(strXmppServerIP);

				String strXmppServerPort = strXmpp.split("[:]")[1].toString();
				Log.d(LOG_TAG, "Xmpp Port:" + strXmppServerPort);
				logInApiTokenModel.setResultXmppServerPort(strXmppServerPort);
			}

			key = "domain";
			if (map.get(key) != null) {
				String value = map.get(key);
				Log.d(key + ":" + value);
				logInApiTokenModel.setResultXmppDomain(value);
			}

			key = "ver";
			if (map.get(key) != null) {
				String value = map.get(key);
				Log.d(key + ":" + value);
				logInApiTokenModel.setResultTurnVersion(value);
			}

			key = "data1";
			if (map.get(key) != null) {
				String value = map.get(key);
				Log.d(key + ":" + value);
				logInApiTokenModel.setResultTurnData1(value);
			}

			key = "data2";
			if (map.get(key) != null) {
				String value = map.get(key);
				Log.d(key + ":" + value);
				logInApiTokenModel.setResultTurnData2(value);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return logInApiTokenModel;
	}

	/**
	 * Builds the call model from the flattened "wcpdc" map. Only JSONException is caught, so other
	 * runtime exceptions reach the caller.
	 */
	public static CallAPIModel parseCallApi(JSONObject obj) {
		CallAPIModel callAPIModel = new CallAPIModel();

		try {
			JSONObject rootObj = obj.getJSONObject("wcpdc");
			Map<String, String> map = new HashMap<String, String>();

			map = parseJSON(rootObj, map);

			String key = "code";
			String strCode = null;
			if (map.get(key) != null) {
				strCode = map.get(key);
				Log.d(key + ":" + strCode);
				callAPIModel.setCode(strCode);
			}

			key = "message";
			if (map.get(key) != null) {
				String value = map.get(key);
				Log.d(key + ":" + value);
				callAPIModel.setMessage(value);
			}

			// The room id is copied only when the result code is exactly "0000". Any other or
			// missing code leaves it unset even if "roomId" is present.
			if ("0000".equals(strCode)) {
				key = "roomId";
				if (map.get(key) != null) {
					String value = map.get(key);
					Log.d(key + ":" + value);
					callAPIModel.setRoomId(value);
				}
			}
		} catch (JSONException ex) {
			ex.printStackTrace();
		}

		return callAPIModel;
	}

	/**
	 * Recursively copies every leaf value of json into out, at any depth, and returns the same
	 * map. A key seen again overwrites the earlier value, so when names repeat, the result depends
	 * on the order of json.keys().
	 */
	public static Map<String, String> parseJSON(JSONObject json,
			Map<String, String> out) throws org.json.JSONException {
		Iterator<String> iter = json.keys();
		while (iter.hasNext()) {
			String key = iter.next();
			String tempValue = null;

			// Nested objects are flattened into the same map; leaf values are stored by key
			try {
				// A key whose value is an object is recursed into, and the key itself is not
				// stored. A non-object value makes getJSONObject throw, which routes it to
				// getString.
				parseJSON(json.getJSONObject(key), out);
			} catch (Exception ex) {
				tempValue = json.getString(key);
			}

			if (tempValue != null) {
				out.put(key, tempValue);
			}
		}

		return out;
	}
}
