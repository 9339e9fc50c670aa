/*
 * Turns one JSON response string into an AsEnvelope by copying known keys, always as text, into
 * the envelope and its body. Top-level keys fill scalar fields on the envelope or its body. A
 * nested "result" object supplies further scalars and five array keys, with "buddy" read twice.
 * Each array element becomes one model object that is appended to a body list in array order. A
 * null input or malformed JSON yields null, and a JSON value of the wrong type at any cast throws
 * ClassCastException to the caller.
 */
package com.priralio.ltealive.network.json;

import com.priralio.ltealive.network.asmanager.AsEntry;
import com.priralio.ltealive.network.asmanager.AsEnvelope;
import com.priralio.ltealive.network.asmanager.AsGroup;
import com.priralio.ltealive.network.asmanager.AsItem;
import com.priralio.ltealive.network.asmanager.AsPair;
import com.priralio.ltealive.network.asmanager.BuddyInfo;
import com.priralio.ltealive.network.asmanager.LoginInfo;
import com.priralio.ltealive.util.Logger;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * The only parse state is the single parser built in the constructor, and every call creates a
 * fresh AsEnvelope, so data from one response never leaks into the next.
 */
public class ResponseParser {
	
	JSONParser parser;
	ArrayList<JSONObject> jsonObjects;

	public ResponseParser()  {
		
		parser = new JSONParser();
		jsonObjects = new ArrayList<JSONObject>();
	}
	
	/**
	 * Returns null for null or unparseable input; otherwise it returns an envelope where only the
	 * fields whose keys appear in the JSON are set, and all other fields keep whatever AsEnvelope
	 * starts with.
	 */
	public AsEnvelope parseResponseData(String result) {
		if(result == null){
			 Logger.d(3,"result is Null ");
			 return null;
		}
		
		JSONObject obj;
		AsEnvelope resultEnvelope = new AsEnvelope();
		
		try {

			// The top-level value must be a JSON object: text such as "[1,2]" parses, but this
			// cast throws ClassCastException, which escapes because only ParseException is caught
			// below.
			obj = (JSONObject) (parser.parse(result));

			
			// json-simple returns null both for a missing key and for an explicit JSON null, so
			// {"code":null} leaves the field unset, just like a response with no "code" at all.
			Object code = obj.get("code");
			if (code != null ) {
				// Values are stored through toString, so {"code":200} arrives as the Long 200 and
				// is stored as the string "200"; a boolean becomes "true" or "false".
				resultEnvelope.code = code.toString();
				Logger.d(3,"result.mCode : " + resultEnvelope.code);
			}

			Object desc = obj.get("desc");
			if (desc != null ) {
				resultEnvelope.desc = desc.toString();
				Logger.d(3,"result.mDesc : " + resultEnvelope.desc);
			}

			// "msg" is read twice: here into the envelope's message and again further down into
			// body.message, so both end up holding the same text.
			Object msg = obj.get("msg");
			if (msg != null ) {
				resultEnvelope.message = msg.toString();
				Logger.d(3,"result.mMessage : " + resultEnvelope.message);
			}
			
			Object nickName = obj.get("nickname");
			if (nickName != null ) {
				resultEnvelope.nickname = nickName.toString();
				Logger.d(3,"result.mPushNickName : " + resultEnvelope.nickname);
			}
			
			Object vn = obj.get("vn");
			if (vn != null ) {
				resultEnvelope.vn = vn.toString();
				Logger.d(3,"result.mPushVn : " + resultEnvelope.vn);
			}
			
			Object enIp = obj.get("enablerip");
			if (enIp != null ) {
				resultEnvelope.enablerIp = enIp.toString();
				Logger.d(3,"result.mEnablerIP : " + resultEnvelope.enablerIp);
			}
			
			Object enPort = obj.get("enablerport");
			if (enPort != null ) {
				resultEnvelope.enablerPort = enPort.toString();
				Logger.d(3,"result.mEnablerPort : " + resultEnvelope.enablerPort);
			}
			
			
			Object flag = obj.get("flag");
			if (flag != null ) {
				resultEnvelope.flag = flag.toString();
				Logger.d(3,"result.mFlag : " + resultEnvelope.flag);
			}
			
			// From here on, top-level keys fill fields on body instead of on the envelope, but
			// they are still read from the outer object, not from "result".
			Object sucCnt= obj.get("succ_cnt");
			if (sucCnt != null ) {
				resultEnvelope.body.succCnt = sucCnt.toString();
				Logger.d(3,"result.mResult.mSuccCnt : " + resultEnvelope.body.succCnt);
			}
			Object failCnt= obj.get("fail_cnt");
			if (failCnt != null ) {
				resultEnvelope.body.failCnt = failCnt.toString();
				Logger.d(3,"result.mResult.mFailCnt : " + resultEnvelope.body.failCnt);
			}
			
			Object recordCode= obj.get("record_code");
			if (recordCode != null ) {
				resultEnvelope.body.recordCode = recordCode.toString();
				Logger.d(3,"result.mResult.mRecordCode : " + resultEnvelope.body.recordCode);
			}
			

			Object status= obj.get("status");
			if (status != null ) {
				resultEnvelope.body.status= status.toString();
				Logger.d(3,"result.mResult.mStatus : " + resultEnvelope.body.status);
			}
			
			Object receiverCnt= obj.get("receivercnt");
			if (receiverCnt != null ) {
				resultEnvelope.body.receiverCnt = receiverCnt.toString();
				Logger.d(3,"result.mResult.mReceiverCnt : " + resultEnvelope.body.receiverCnt);
			}
			Object recvSeqID= obj.get("SEQ_ID");
			if (recvSeqID != null ) {
				resultEnvelope.body.receiverSequenceId = recvSeqID.toString();
				Logger.d(3,"result.mResult.mReceiverSequenceID : " + resultEnvelope.body.receiverSequenceId);
			}
			Object sucVnCount= obj.get("succ_vn_cnt");
			if (sucVnCount != null ) {
				resultEnvelope.body.successVnCount = sucVnCount.toString();
				Logger.d(3,"result.mResult.mSuccessVNCount : " + resultEnvelope.body.successVnCount);
			}
			Object failVnCount= obj.get("fail_vn_cnt");
			if (failVnCount != null ) {
				resultEnvelope.body.failedVnCount = failVnCount.toString();
				Logger.d(3,"result.mResult.mFailedVNCount : " + resultEnvelope.body.failedVnCount);
			}
			
			Object mtitle= obj.get("title");
			if (mtitle != null ) {
				resultEnvelope.body.title = mtitle.toString();
				Logger.d(3,"result.mResult.mTitle : " + resultEnvelope.body.title);
			}
			
			Object mMsg= obj.get("msg");
			if (mMsg != null ) {
				resultEnvelope.body.message = mMsg.toString();
				Logger.d(3,"result.mResult.mMessage : " + resultEnvelope.body.message);
			}
			
			Object mTransfer= obj.get("transfer");
			if (mTransfer != null ) {
				resultEnvelope.body.transfer = mTransfer.toString();
				Logger.d(3,"result.mResult.mTransfer : " + resultEnvelope.body.transfer);
			
			}
				
			Object mBuddyKey= obj.get("buddy_key");
			if (mBuddyKey != null ) {
				resultEnvelope.body.buddyKey = mBuddyKey.toString();
				Logger.d(3,"result.mResult.mBuddyKey : " + resultEnvelope.body.buddyKey);
			
			}	
				
			Object mBuddyType= obj.get("buddy_type");
			if (mBuddyType != null ) {
				resultEnvelope.body.buddyType =mBuddyType.toString();
				Logger.d(3,"result.mResult.mBuddyType : " + resultEnvelope.body.buddyType);		
			}
			
			Object mServiceID= obj.get("service_id");
			if (mServiceID != null ) {
				resultEnvelope.body.serviceId =mServiceID.toString();
				Logger.d(3,"result.mResult.mBuddyType : " + resultEnvelope.body.serviceId);		
			}
			
			// When "result" is absent, everything inside this block is skipped and the body holds
			// only the top-level fields above; a non-object "result" makes this cast throw
			// ClassCastException.
			JSONObject resultObject =  (JSONObject)obj.get("result");
			
			if ( resultObject != null ) {
				
				Object sessionKey = resultObject.get("sessionkey");
				if (sessionKey != null ) {
					resultEnvelope.body.sessionKey = sessionKey.toString();
					// The session key and access token are logged only as "received", so their
					// values never reach the log, unlike the other fields.
					Logger.d(3,"result.mResult.mSessionKey received");
				}
				
				Object accessToken = resultObject.get("accessToken");
				if (accessToken != null ) {
					resultEnvelope.body.accessToken= accessToken.toString();
					Logger.d(3,"result.mResult.mAccessToken received");
				}
				
				Object nickname = resultObject.get("nickname");
				if (nickname != null ) {
					resultEnvelope.body.nickname= nickname.toString();
					Logger.d(3,"result.mResult.mNickName : " + resultEnvelope.body.nickname);
				}
				
				Object aggreeYn = resultObject.get("agree_yn");
				if (aggreeYn != null ) {
					resultEnvelope.body.agreeYn= aggreeYn.toString();
					Logger.d(3,"result.mResult.mAgreeYN : " + resultEnvelope.body.agreeYn);
				}
				
				Object locationYn = resultObject.get("location_yn");
				if (locationYn != null ) {
					resultEnvelope.body.locationYn= locationYn.toString();
					Logger.d(3,"result.mResult.mLocationYN : " + resultEnvelope.body.locationYn);
				}
				
				Object mIp= resultObject.get("ip");
				if (mIp != null ) {
					resultEnvelope.body.ip = mIp.toString();
					Logger.d(3,"result.mResult.mIP : " + resultEnvelope.body.ip);
				
				}
				
				Object mPort= resultObject.get("port");
				if (mPort != null ) {
					resultEnvelope.body.port= mPort.toString();
					Logger.d(3,"result.mResult.mPort : " + resultEnvelope.body.port);
				
				}
				
				Object content = resultObject.get("content");
				if (content != null ) {
					resultEnvelope.body.content = content.toString();
					Logger.d(3,"result.mResult.mContent : " + resultEnvelope.body.content);
				
				}			
				
				
				JSONArray receiver = (JSONArray) resultObject.get("receiver");
				// A missing array and an empty one are treated the same, and no objects are added;
				// every element must be a JSON object or the cast below throws.
				if (receiver != null && receiver.size() > 0) {
					
					for (Iterator it = receiver.iterator(); it.hasNext();) {
						JSONObject o = (JSONObject) it.next();
						
				
						// One BuddyInfo per element goes into body.tags, even when the element has
						// none of the three keys; for example, two receivers yield two tags in
						// array order.
						BuddyInfo buddy = new BuddyInfo();
						Object buddy_name = o.get("nickname");
					
						if (buddy_name != null) {
							buddy.mNickname = buddy_name.toString();
							Logger.d(3,"receiver.mNickname : " + buddy.mNickname);
						}

						Object buddy_vn = o.get("vn");
						if (buddy_vn != null) {						
							// The receiver's "vn" is stored in serviceId and its "response" in
							// buddyRegId.
							buddy.serviceId = buddy_vn.toString();
							Logger.d(3,"receiver.mVn : " + buddy.serviceId );
						}

						Object buddy_Response = o.get("response");
						if (buddy_Response != null) 
						{
							buddy.buddyRegId= buddy_Response.toString();
							Logger.d(3,"receiver.mResponse : " + buddy.buddyRegId);					
						}
						//receiver 저장.
						resultEnvelope.body.tags.add(buddy);
					}
				
				
				}
						
				
				// The same "buddy" array is parsed a second time further down into familyBuddies
				// as AsItem objects. Each entry therefore produces one AsEntry and one AsItem.
				JSONArray buddy = (JSONArray) resultObject.get("buddy");
				

				if (buddy != null && buddy.size() > 0) {

					JSONObject o = null;
					for (Iterator it = buddy.iterator(); it.hasNext();) {

						
						o = (JSONObject) it.next();

						AsEntry asbuddy = new AsEntry();
						Object buddy_vn = o.get("vn");
						if (buddy_vn != null ) {
							
							asbuddy.vn = buddy_vn.toString();
							
						}

						Object buddy_Nick_name = o.get("nickname");
						if (buddy_Nick_name != null ) {
							
							asbuddy.nickname = buddy_Nick_name.toString();
							
						}
						
						// "said" and "mac" fall back to fixed default strings when absent, so
						// every AsEntry built here has both set, while the other fields stay unset
						// if their keys are missing.
						Object buddy_Said = o.get("said");
						if (buddy_Said != null ) {
							asbuddy.said = buddy_Said.toString();
						} else {
							asbuddy.said = "000000000000";
						}

						Object buddy_Mac = o.get("mac");
						if (buddy_Mac != null ) {
							asbuddy.mac = buddy_Mac.toString();
						} else {
							asbuddy.mac = "0000.0000.0000";
						}

						Object buddy_regID = o.get("regid");
						if (buddy_regID != null ) {
							asbuddy.regId = buddy_regID.toString();
						}

						Object buddy_Status = o.get("status");
						if (buddy_Status != null ) {
							asbuddy.status= buddy_Status.toString();
						}

						Object buddy_requestTime = o.get("requestTime");
						if (buddy_requestTime != null ) {
							asbuddy.requestTime  = buddy_requestTime.toString();
						}

						Object buddy_callavail = o.get("call_available");
						if (buddy_callavail != null) {
							asbuddy.callAvailable = buddy_callavail.toString();
						}

						Object buddy_vcallavail = o.get("vcall_available");
						if (buddy_vcallavail != null){ 
							asbuddy.vcallAvailable = buddy_vcallavail.toString();
						}

						Object buddy_reqType = o.get("request_type");
						if ( buddy_reqType!= null){
							asbuddy.requestType  = buddy_reqType.toString();
						}
						
						Object buddy_ServiceID = o.get("service_id");
						if ( buddy_ServiceID!= null){
							asbuddy.serviceId  = buddy_ServiceID.toString();
						}
						
						Object buddy_portable = o.get("portable");
						if ( buddy_portable!= null){
							asbuddy.portable  = buddy_portable.toString();
						}
						
						// Exactly one AsEntry is appended per array element, after all of its
						// fields have been copied.
						resultEnvelope.body.entries.add(asbuddy);
					}

				}
											
				
				JSONArray notice = (JSONArray) resultObject.get("notice");
				
				// Each notice element becomes an AsPair holding only its message and regdate,
				// appended to body.pairs.
				if ( notice != null && notice.size()> 0 ) {
					
					JSONObject o=null;
					
					for (Iterator it = notice.iterator(); it.hasNext();) {

						o = (JSONObject) it.next();

						AsPair noticePromotion  = new AsPair();
						Object o_message = o.get("message");
						if ( o_message != null   ) noticePromotion.message  = o_message.toString();

						Object o_regdate = o.get("regdate");
						if ( o_regdate != null  ) noticePromotion.regDate  = o_regdate.toString();
						
						
						resultEnvelope.body.pairs.add(noticePromotion);
						
						
					}
					
				}
				

				JSONArray vnList = (JSONArray) resultObject.get("VNLIST");
				
				if ( vnList!= null && vnList.size()> 0 ) {
					
					JSONObject o=null;
					
					for (Iterator it = vnList.iterator(); it.hasNext();) {

						o = (JSONObject) it.next();

						// VNLIST fields are mapped across names: "vn" goes to serviceId, "accept"
						// to loginToken, and "nickname" to loginId.
						LoginInfo blogInfo  = new LoginInfo();
						Object o_vn = o.get("vn");
						if ( o_vn != null  ){
							blogInfo.serviceId  = o_vn.toString();
							Logger.d(3,"vnlist.mVn : " + blogInfo.serviceId);	
						}
						
						Object o_Accept = o.get("accept");
						if ( o_Accept != null  ){
							blogInfo.loginToken = o_Accept.toString();
							Logger.d(3,"vnlist.mAccept  : " + blogInfo.loginToken);
						}				
						
						Object o_nickname=o.get("nickname");
						if ( o_nickname != null  ){
							blogInfo.loginId = o_nickname.toString();
							Logger.d(3,"vnlist.mNickName  : " + blogInfo.loginId);
						}
					
						resultEnvelope.body.records.add(blogInfo);
						
						
					}
					
				}
				
				//familyApp  히스토리 읽기.
				JSONArray history = (JSONArray) resultObject.get("history");
								
				if (history != null && history.size() > 0) {
					
					JSONObject o_history = null;
				
					// Each history element becomes one AsGroup with its own start and end times
					// and its own receiver list in asgroup.tags, separate from body.tags filled
					// earlier.
					for (Iterator histories_it = history.iterator(); histories_it.hasNext();) {
						
						o_history = (JSONObject)histories_it.next();
						
						AsGroup asgroup = new AsGroup();
						
						//startime
						Object o_startTime = o_history.get("start");
						if ( o_startTime != null  ){
							asgroup.startTime = o_startTime.toString();
						}
						//endtime
						Object o_endTime = o_history.get("end");
						if ( o_endTime != null) {
							asgroup.endTime = o_endTime.toString();
						}
						//receiver
						JSONArray e_receivers = (JSONArray) o_history.get("receiver");
						
						JSONObject o_receiver = null;
						
						// Unlike the other arrays, this one has no size check: a null list is
						// skipped and an empty one loops zero times, and either way the group is
						// still added with empty tags.
						if (e_receivers != null)
						for (Iterator it = e_receivers.iterator(); it.hasNext();) {
							
							o_receiver = (JSONObject)it.next();
							
							BuddyInfo tag = new  BuddyInfo();
							Object o_receiVn= o_receiver.get("vn");
							if( o_receiVn != null ){
								tag.serviceId = o_receiVn.toString();
						
							}
							
							Object o_nickname=o_receiver.get("nickname");
							if ( o_nickname != null  ){
								tag.mNickname= o_nickname.toString();						
							}
														
							Object o_Response = o_receiver.get("response");
							if ( o_Response != null  ){
								tag.buddyRegId = o_Response.toString();
								
							}
							
							Object o_uploadSucCnt = o_receiver.get("upload_succ_cnt");
							if ( o_uploadSucCnt != null  ){
								// The upload counts are stored as text in buddyMac and buddyKey;
								// for example, "upload_succ_cnt":3 gives buddyMac "3", and
								// "upload_fail_cnt":0 gives buddyKey "0".
								tag.buddyMac = o_uploadSucCnt.toString();
								
							}
							
							Object o_uploadFailCnt = o_receiver.get("upload_fail_cnt");
							if ( o_uploadFailCnt != null  ){
								tag.buddyKey = o_uploadFailCnt.toString();
									
								
							}
							
							Object o_recordCode= o_receiver.get("record_code");
							if ( o_recordCode != null  ){
								tag.recordCode = o_recordCode.toString();
								
								
							}
							asgroup.tags.add(tag);
														
						}
						
						//history 에 asgroup 저장.
						resultEnvelope.body.groups.add(asgroup);
											
					}
				}
				
				
				// Both passes over "buddy" walk the same array in the same order and add one
				// object per element, so body.items at index i and body.entries at index i come
				// from the same element.
				JSONArray familyAppInfos = (JSONArray) resultObject.get("buddy");
				

				if (familyAppInfos != null && familyAppInfos.size() > 0) {

					JSONObject o = null;
					for (Iterator it = familyAppInfos.iterator(); it.hasNext();) {

						
						o = (JSONObject) it.next();

						AsItem item  = new AsItem();
						Object o_vn = o.get("vn");
						if ( o_vn != null ){
							item.vn = o_vn.toString();	
						}		
							
						Object o_FamilyAppInfo=o.get("family_app_info");
						if ( o_FamilyAppInfo != null  ){
							// If "family_app_info" holds a nested object or array, toString turns
							// it into JSON text, so callers receive a string that they must parse
							// again.
							item.familyAppInfo = o_FamilyAppInfo.toString();
							
						}
						Object o_desc= o.get("desc");
						if ( o_desc != null  ){
							item.desc = o_desc.toString();
						}
						
						resultEnvelope.body.items.add(item);
					}

				}
			
			}
		} catch (ParseException e) {
			// The partly filled envelope is discarded, so a caller cannot tell malformed JSON from
			// a null input by looking at the return value alone.
			e.printStackTrace();
			return null;
		}


		
		// An envelope is returned even when no known key matched; for example, "{}" gives an
		// envelope with every field left at its initial value.
		return resultEnvelope;
	
	}
}
