/*
 * Runs a login chain against a cloud album service for a UserProfile and reports the result
 * through UBoxListener. login picks user or cloud mode from the profile's remark and starts with a
 * fake key request, an access token request or an AS-server token request. Each response arrives
 * in onComplete, onHttpError or serverListener, which updates the shared boxData and sends the
 * next request by command number. In user mode the chain lists the root and then the PHOTO and
 * MOVIE folders, creating any missing folder; in cloud mode it creates one folder named from the
 * device's CTN and MEID. A cancel flag makes onComplete and onHttpError ignore later responses.
 */
package com.priralio.ltealive.ubox;

import android.content.Context;

import com.jay.openapi.Parser.JSONparser;
import com.jay.openapi.Parser.XMLParser;
import com.jay.openapi.network.FamilyAlbumCmd;
import com.jay.openapi.network.IONetworkCallback;
import com.jay.openapi.network.OpenRequestURL;
import com.jay.openapi.network.request.CloudFolderCreateRequest;
import com.jay.openapi.network.request.CloudListRequest;
import com.jay.openapi.network.request.CloudServiceJoinRequest;
import com.jay.openapi.network.request.FamilyAlbumAccessTokenRequest;
import com.jay.openapi.network.request.FamilyAlbumFakekeyRequest;
import com.jay.openapi.network.request.FamilyAlbumUserCertifyRequest;
import com.jay.openapi.network.request.UBoxSTBFamilyIdCreateRequest;
import com.jay.openapi.network.response.CloudErrResponse;
import com.jay.openapi.network.response.CloudFolderCreateResponse;
import com.jay.openapi.network.response.CloudListResponse;
import com.jay.openapi.network.response.DataSet.CloudFolderDataSet;
import com.jay.openapi.network.response.FamilyAlbumAccessTokenResponse;
import com.jay.openapi.network.response.FamilyAlbumFakeKeyResponse;
import com.jay.openapi.network.response.FamilyAlbumUserCertyfyResponse;
import com.jay.openapi.network.response.UBoxSTBFamilyIdCreateResponse;
import com.jay.openapi.network.response.UserCertifyResponseDataList;
import com.priralio.ltealive.network.AppErrorLogSender;
import com.priralio.ltealive.network.ServerResponseListener;
import com.priralio.ltealive.network.asmanager.ASManager;
import com.priralio.ltealive.network.asmanager.AsEnvelope;
import com.priralio.ltealive.network.json.ResponseParser;
import com.priralio.ltealive.ubox.data.UserProfile;
import com.priralio.ltealive.util.DeviceInfo2;
import com.priralio.ltealive.util.Logger;
import com.priralio.ltealive.util.LteAliveUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class UBoxManager implements IONetworkCallback {
	private static final String TAG = "[UBoxManager] ";
	
	/**
	 * Profile given to login; every step writes its results into it, and it is passed to the
	 * listener on both success and failure.
	 */
	private UserProfile boxData = null;
	private UBoxListener listener = null;
	/**
	 * Set by login from the profile's remark; after a token is received it selects the
	 * single-folder cloud path (command 156) over the user folder-list path.
	 */
	private boolean cloudMode = false;
	
	boolean isRunning = false;
	private Context context = null;
	
	/**
	 * Time of the latest timed request; the fake key and access token failure branches send it
	 * with the app error log.
	 */
	long lastRequestTime = 0L;
	////////////////////// AS server responses, callback methods
	ASManager serverManager = null;
	/**
	 * Reset by login and set by cancel; only the two IONetworkCallback handlers check it.
	 */
	private boolean cancelled = false;
	/**
	 * Handles the AS-server token reply that login requests when the device id is the fixed
	 * all-zero value and server mode is 4.
	 */
	ServerResponseListener serverListener = new ServerResponseListener() {
		
		@Override
		public void onServerResponseData(int gw_cmd, String jsonPlainText) {
			ResponseParser parser = new ResponseParser();
			AsEnvelope info = parser.parseResponseData(jsonPlainText);
			// An unparseable reply fails the login with "00" for both code and message.
			if (info == null) {
				listener.onLoginFail(gw_cmd, boxData, "00", "00");
				return;
			}
			
			if (gw_cmd == 34) {
				// Only the success code "22000000" proceeds. The token is stored in joinDate,
				// which later requests send as their token. The user path then goes straight to
				// the root list without the stbFlag check that command 111 makes.
				if (info.code != null && info.code.equals("22000000")) {
					if (info.body != null && info.body.accessToken != null) {
						boxData.joinDate = info.body.accessToken;
					}
					if (cloudMode) {
						Logger.d(Logger.DEBUG, TAG + "Response FAMILYALBUM_ACCESSTOKEN_REQ cloud AccToken received");
						requestCreateFolder(156, "0", DeviceInfo2.getCTN(context) + "_" + DeviceInfo2.getMEID(context));
					} else {
						Logger.d(Logger.DEBUG, TAG + "Response FAMILYALBUM_ACCESSTOKEN_REQ user AccToken received");
						requestContentList2(10, "00000", "7");
					}
				} else {
					listener.onLoginFail(gw_cmd, boxData, "00", "00");
				}
			}
		}
		
	};
	AppErrorLogSender errorLogSender;
	
	/**
	 * Creates the AS-server manager for this context and routes its replies to serverListener.
	 */
	public UBoxManager(Context context, UBoxListener listener) {
		this.context = context;
		this.listener = listener;
		if (serverManager == null) {
			serverManager = new ASManager(context);
		}
		serverManager.setServerManagerInterface(serverListener);
		errorLogSender = new AppErrorLogSender(this.context);
	}
	
	@Override
	public void onComplete(int command, String body) {
		// After cancel, late responses are dropped without reaching the listener.
		if (cancelled) {
			return;
		}
		// Command 114 returns XML, not JSON, so it is parsed separately before the JSON unwrapping
		// below; success stores the family ids and continues with the fake key request.
		if (command == 114) {
			XMLParser parser = new XMLParser(body, command);
			parser.startParsing();
			UBoxSTBFamilyIdCreateResponse dataSet = (UBoxSTBFamilyIdCreateResponse) parser.getDataSet();
			boxData.familyId = dataSet.getFamilyId();
			boxData.imoryId = dataSet.getFamilyImoryId();
			Logger.d(Logger.DEBUG, TAG + "UBOX_STB_FAMILY_ID_CREATE_REQ code : " + dataSet.getCode());
			Logger.d(Logger.DEBUG, TAG + "UBOX_STB_FAMILY_ID_CREATE_REQ msg : " + dataSet.getMsg());
			Logger.d(Logger.DEBUG, TAG + "UBOX_STB_FAMILY_ID_CREATE_REQ familyId : " + boxData.familyId);
			Logger.d(Logger.DEBUG, TAG + "UBOX_STB_FAMILY_ID_CREATE_REQ imoryId : " + boxData.imoryId);
			requestFakeKey();
			return;
		}
		
		// fake key, access token and user certify responses are wrapped: strip the 12-character prefix and the last character
		String json = command == 110 || command == 111 || command == 113 ? body.substring(12, body.length() - 1) : body;
		JSONparser parser = new JSONparser(command, json, false);
		parser.startParsing();
		
		// Command 103 needs no parsed data; success goes straight to the root folder list (command
		// 10).
		if (command == 103) {
			requestContentList2(10, "00000", "7");
		} else if (command == 113) {
			FamilyAlbumUserCertyfyResponse dataSet = (FamilyAlbumUserCertyfyResponse) parser.getDataSet();
			// When several family entries carry both keys, the last such entry in the list decides
			// userKey and familyKey. Success continues with the fake key request even when no
			// entry qualifies.
			if (dataSet.getCode().equals("0000")) {
				ArrayList<UserCertifyResponseDataList> familyList = dataSet.getFamilyList();
				if (familyList != null && familyList.size() > 0) {
					for (UserCertifyResponseDataList item : familyList) {
						if (item.familyKey != null && item.userKey != null) {
							boxData.userKey = item.userKey;
							boxData.familyKey = item.familyKey;
							Logger.d(Logger.DEBUG, "FAMILYALBUM_USER_CERTIFY  mUserKey : " + boxData.userKey);
							Logger.d(Logger.DEBUG, "FAMILYALBUM_USER_CERTIFY  mFamilyKey : " + boxData.familyKey);
						}
					}
				}
				requestFakeKey();
			} else {
				Logger.d(Logger.DEBUG, TAG + "Response FAMILYALBUM_USER_CERTIFY err : " + dataSet.getCode() + " / " + dataSet.getMsg());
				listener.onLoginFail(command, boxData, dataSet.getCode(), dataSet.getMsg());
			}
		} else if (command == 110) {
			FamilyAlbumFakeKeyResponse dataSet = (FamilyAlbumFakeKeyResponse) parser.getDataSet();
			// On code "0000" the STB flag and pid are stored; requestAccToken uses the flag to
			// choose the user path and requestCloudJoin sends the pid.
			if (dataSet.getCode().equals("0000")) {
				String stbFlag = dataSet.getStbFlag();
				String stbPid = dataSet.getStbPid();
				boxData.stbFlag = stbFlag;
				boxData.stbPid = stbPid;
				Logger.d(Logger.DEBUG, TAG + "Response FAMILYALBUM_OAUTH_FAKE_REQ stbFlag : " + stbFlag);
				requestAccToken();
			} else {
				Logger.d(Logger.DEBUG, TAG + "Response FAMILYALBUM_OAUTH_FAKE_REQ err : " + dataSet.getCode() + " / " + dataSet.getMsg());
				listener.onLoginFail(command, boxData, dataSet.getCode(), dataSet.getMsg());
				if (errorLogSender != null) {
					errorLogSender.sendAppErrorLog("MFA0001", "OauthFakeKey", lastRequestTime, "16", dataSet.getCode());
				}
			}
		} else if (command == 111) {
			FamilyAlbumAccessTokenResponse dataSet = (FamilyAlbumAccessTokenResponse) parser.getDataSet();
			// On success the token goes into joinDate. The user path lists the root directly when
			// stbFlag is "B" (any case), and otherwise joins the cloud service first, whose 103
			// reply leads to the same list.
			if (dataSet.getCode().equals("0000")) {
				String accToken = dataSet.getAccToken();
				boxData.joinDate = accToken;
				if (cloudMode) {
					Logger.d(Logger.DEBUG, TAG + "Response FAMILYALBUM_ACCESSTOKEN_REQ cloud AccToken received");
					requestCreateFolder(156, "0", DeviceInfo2.getCTN(context) + "_" + DeviceInfo2.getMEID(context));
				} else {
					Logger.d(Logger.DEBUG, TAG + "Response FAMILYALBUM_ACCESSTOKEN_REQ user AccToken received");
					if ("B".equalsIgnoreCase(boxData.stbFlag)) {
						requestContentList2(10, "00000", "7");
					} else {
						requestCloudJoin();
					}
				}
			} else {
				if (errorLogSender != null) {
					errorLogSender.sendAppErrorLog("MFA0002", "OAuthAccToken", lastRequestTime, "16", dataSet.getCode());
				}
				Logger.d(Logger.DEBUG, TAG + "Response FAMILYALBUM_ACCESSTOKEN_REQ err : " + dataSet.getCode() + " / " + dataSet.getMsg());
				listener.onLoginFail(command, boxData, dataSet.getCode(), dataSet.getMsg());
			}
		} else {
			// Folder list and folder create replies. Lists 10, 11 and 12 each record the folders
			// they find and then decide whether to create or descend. Creates 152 to 155 chain
			// PHOTO, photo sub-folder, MOVIE, movie sub-folder.
			switch (command) {
			case 10: {
				CloudListResponse dataSet = (CloudListResponse) parser.getDataSet();
				boxData.currentFolderId = dataSet.getCurrentFolderId();
				// The root id is saved before the check, because a missing PHOTO or MOVIE folder
				// is created under it.
				parseFolderList(command, dataSet);
				checkPhotoFolder();
				break;
			}
			case 11:
				parseFolderList(command, (CloudListResponse) parser.getDataSet());
				checkPhotoFamilyFolder();
				break;
			case 12:
				parseFolderList(command, (CloudListResponse) parser.getDataSet());
				checkMovieFamilyFolder();
				break;
			// A new PHOTO folder cannot already hold the sub-folder, so it is created at once
			// (154) instead of listing the new folder.
			case 152:
				applyFolderCreateResult(command, (CloudFolderCreateResponse) parser.getDataSet());
				requestCreateFolder(154, boxData.photoFolderId, "\uac00\uc871\ucc44\ub110");
				break;
			case 153:
				applyFolderCreateResult(command, (CloudFolderCreateResponse) parser.getDataSet());
				requestCreateFolder(155, boxData.movieFolderId, "\uac00\uc871\ucc44\ub110");
				break;
			case 154:
				applyFolderCreateResult(command, (CloudFolderCreateResponse) parser.getDataSet());
				checkMovieFolder();
				break;
			case 155:
			// 155 ends the user path and 156 ends the cloud path; both report success with the
			// profile as filled in.
			case 156:
				applyFolderCreateResult(command, (CloudFolderCreateResponse) parser.getDataSet());
				listener.onLoginSuccess(command, boxData);
				break;
			default:
				break;
			}
		}
	}
	
	@Override
	public void onHttpError(int command, int statusCode, String body) {
		if (cancelled) {
			return;
		}
		// A null body is taken as a connection failure and reported with the fixed code "4389".
		if (body == null) {
			listener.onLoginFail(command, boxData, "4389", "\ub124\ud2b8\uc6cc\ud06c \uc5f0\uacb0 \uc624\ub958");
			return;
		}
		// An HTTP error for command 114 is parsed as XML and always fails the login with the
		// server's code and message.
		if (command == 114) {
			XMLParser parser = new XMLParser(body, command);
			parser.startParsing();
			UBoxSTBFamilyIdCreateResponse dataSet = (UBoxSTBFamilyIdCreateResponse) parser.getDataSet();
			Logger.d(Logger.DEBUG, TAG + "UBOX_STB_FAMILY_ID_CREATE_REQ code : " + dataSet.getCode());
			Logger.d(Logger.DEBUG, TAG + "UBOX_STB_FAMILY_ID_CREATE_REQ msg : " + dataSet.getMsg());
			listener.onLoginFail(command, boxData, dataSet.getCode(), dataSet.getMsg());
			return;
		}
		
		// The third argument selects error parsing; if no error object or code results, the method
		// returns without calling the listener.
		JSONparser parser = new JSONparser(command, body, true);
		parser.startParsing();
		CloudErrResponse dataSet = (CloudErrResponse) parser.getDataSet();
		if (dataSet == null || dataSet.getCode() == null) {
			Logger.e(3, "CloudErrResponse is Null");
			return;
		}
		if (dataSet.getCode().equals("3002")) {
			// the folder already exists: read the existing folder from the body
			JSONparser folderParser = new JSONparser(command, body, false);
			folderParser.startParsing();
			// These cases mirror onComplete exactly, so an existing folder moves the chain forward
			// as a new one would.
			switch (command) {
			case 152:
				applyFolderCreateResult(command, (CloudFolderCreateResponse) folderParser.getDataSet());
				requestCreateFolder(154, boxData.photoFolderId, "\uac00\uc871\ucc44\ub110");
				break;
			case 153:
				applyFolderCreateResult(command, (CloudFolderCreateResponse) folderParser.getDataSet());
				requestCreateFolder(155, boxData.movieFolderId, "\uac00\uc871\ucc44\ub110");
				break;
			case 154:
				applyFolderCreateResult(command, (CloudFolderCreateResponse) folderParser.getDataSet());
				checkMovieFolder();
				break;
			case 155:
			case 156:
				applyFolderCreateResult(command, (CloudFolderCreateResponse) folderParser.getDataSet());
				listener.onLoginSuccess(command, boxData);
				break;
			default:
				listener.onLoginFail(command, boxData, dataSet.getCode(), dataSet.getMsg());
				break;
			}
		} else if (dataSet.getCode().equals("6204")) {
			if (command == 103) {
				requestContentList2(10, "00000", "7");
			} else {
				listener.onLoginFail(command, boxData, dataSet.getCode(), dataSet.getMsg());
			}
		} else {
			listener.onLoginFail(command, boxData, dataSet.getCode(), dataSet.getMsg());
		}
	}
	
	/**
	 * Entry point; run it again to restart the chain, which also clears an earlier cancel. Mode 1
	 * overwrites joinDate with a fixed token before any request.
	 */
	public void login(UserProfile data) {
		boxData = data;
		if (OpenRequestURL.openseverMode == 1) {
			boxData.joinDate = "YOUR_ACCESS_TOKEN";
		}
		cancelled = false;
		// remark must not be null; the exact value "user" selects user mode and any other value
		// selects cloud mode.
		if (boxData.remark.equals("user")) {
			cloudMode = false;
			// For the fixed all-zero device id, no fake key or token request is made. Mode 4 asks
			// the AS server for the token, and other modes jump straight to the folder step using
			// the existing joinDate.
			if (boxData.deviceId != null && boxData.deviceId.equals("0000.0000.0000")) {
				if (serverManager != null) {
					if (OpenRequestURL.openseverMode == 4) {
						serverManager.requestGetUboxAccToken(boxData.userId);
					} else {
						Logger.d(Logger.DEBUG, TAG + "Response FAMILYALBUM_ACCESSTOKEN_REQ user AccToken received");
						requestContentList2(10, "00000", "7");
					}
				}
			} else {
				requestFakeKey();
			}
		} else {
			cloudMode = true;
			if (boxData.deviceId != null && boxData.deviceId.equals("0000.0000.0000")) {
				if (serverManager != null) {
					if (OpenRequestURL.openseverMode == 4) {
						serverManager.requestGetUboxAccToken(boxData.userId);
					} else {
						Logger.d(Logger.DEBUG, TAG + "Response FAMILYALBUM_ACCESSTOKEN_REQ cloud AccToken received");
						requestCreateFolder(156, "0", DeviceInfo2.getCTN(context) + "_" + DeviceInfo2.getMEID(context));
					}
				}
			} else {
				requestAccToken();
			}
		}
	}
	
	/**
	 * Uses the flag set by parseFolderList for list 10; a missing PHOTO folder is created under
	 * the root, and an existing one is listed as command 11.
	 */
	private void checkPhotoFolder() {
		if (!boxData.hasPhotoFolder) {
			requestCreateFolder(152, boxData.currentFolderId, "PHOTO");
		} else {
			requestContentList2(11, boxData.photoFolderId, "7");
			lastRequestTime = System.currentTimeMillis();
		}
	}
	
	/**
	 * Runs after list 11: a found sub-folder moves on to the MOVIE checks, and a missing one is
	 * created (154) inside the PHOTO folder.
	 */
	private void checkPhotoFamilyFolder() {
		if (boxData.hasPhotoFamilyFolder) {
			checkMovieFolder();
		} else {
			requestCreateFolder(154, boxData.photoFolderId, "\uac00\uc871\ucc44\ub110");
		}
	}
	
	/**
	 * Public because the 154 paths also call it; like checkPhotoFolder, it creates MOVIE under the
	 * root (153) or lists it as command 12.
	 */
	public void checkMovieFolder() {
		if (!boxData.hasMovieFolder) {
			requestCreateFolder(153, boxData.currentFolderId, "MOVIE");
		} else {
			requestContentList2(12, boxData.movieFolderId, "7");
			lastRequestTime = System.currentTimeMillis();
		}
	}
	
	private void checkMovieFamilyFolder() {
		if (!boxData.hasMovieFamilyFolder) {
			requestCreateFolder(155, boxData.movieFolderId, "\uac00\uc871\ucc44\ub110");
		} else {
			// When every folder already exists, success is reported with status 153 and not with
			// the list command 12.
			listener.onLoginSuccess(153, boxData);
		}
	}
	
	/**
	 * Marks the PHOTO / MOVIE folders (list 10) or the family channel folder (lists 11 and 12) found in the response.
	 */
	private void parseFolderList(int command, CloudListResponse response) {
		// Raw list: each element is cast to CloudFolderDataSet. If names repeat, the last matching
		// folder's id wins.
		ArrayList folderList = response.getFolderList();
		for (int index = 0; index < folderList.size(); index++) {
			CloudFolderDataSet folder = (CloudFolderDataSet) folderList.get(index);
			// Only the root list (10) looks for PHOTO and MOVIE, and only lists 11 and 12 look for
			// the escaped sub-folder name, each setting its own flag and id.
			if (command == 10) {
				if ("PHOTO".equalsIgnoreCase(folder.getName())) {
					boxData.hasPhotoFolder = true;
					boxData.photoFolderId = folder.getId();
				}
				if ("MOVIE".equalsIgnoreCase(folder.getName())) {
					boxData.hasMovieFolder = true;
					boxData.movieFolderId = folder.getId();
				}
			} else if (command == 11) {
				if ("\uac00\uc871\ucc44\ub110".equalsIgnoreCase(folder.getName())) {
					boxData.hasPhotoFamilyFolder = true;
					boxData.photoFamilyFolderId = "" + folder.getId();
				}
			} else if (command == 12 && "\uac00\uc871\ucc44\ub110".equalsIgnoreCase(folder.getName())) {
				boxData.hasMovieFamilyFolder = true;
				boxData.movieFamilyFolderId = "" + folder.getId();
			}
			Logger.d(Logger.DEBUG, "folder name: " + folder.getName() + " id : " + folder.getId());
		}
	}
	
	/**
	 * Sends command 110, whose reply onComplete unwraps and routes to requestAccToken.
	 */
	private void requestFakeKey() {
		Logger.d(Logger.DEBUG, TAG + "requestFakeKey() start!!!");
		if (boxData.userName != null && boxData.userName.length() > 0) {
			// Each run of non-digits becomes one "9", for example "010-1234-5678" becomes
			// "0109123495678"; the result is stored back into the profile.
			boxData.userName = boxData.userName.replaceAll("[^0-9]+", "9");
		}
		if (boxData.deviceId != null && boxData.deviceId.length() > 0) {
			// The formatted MAC is written back, so a later requestAccToken formats the stored
			// value again.
			boxData.deviceId = LteAliveUtils.getFormattingMAC(boxData.deviceId);
		}
		String url = FamilyAlbumCmd.FamilyAlbumOauthFakeKeyURL(boxData.userName, boxData.deviceId);
		new FamilyAlbumFakekeyRequest(110, url, this);
		lastRequestTime = System.currentTimeMillis();
	}
	
	/**
	 * Normalises userName and deviceId the same way as requestFakeKey, because both URLs are built
	 * from them.
	 */
	private void requestAccToken() {
		Logger.d(Logger.DEBUG, TAG + "requestAccToken() start!!!");
		if (boxData.userName != null && boxData.userName.length() > 0) {
			boxData.userName = boxData.userName.replaceAll("[^0-9]+", "9");
		}
		if (boxData.deviceId != null && boxData.deviceId.length() > 0) {
			boxData.deviceId = LteAliveUtils.getFormattingMAC(boxData.deviceId);
		}
		String url = FamilyAlbumCmd.FamilyAlbumAccessTokenURL(boxData.userName, boxData.deviceId);
		// Outside server mode 4 the token request is skipped and the flow goes straight to the
		// cloud or user path, using whatever joinDate already holds.
		if (OpenRequestURL.openseverMode == 4) {
			new FamilyAlbumAccessTokenRequest(111, url, this);
		} else if (cloudMode) {
			requestCreateFolder(156, "0", DeviceInfo2.getCTN(context) + "_" + DeviceInfo2.getMEID(context));
		} else if ("B".equalsIgnoreCase(boxData.stbFlag)) {
			requestContentList2(10, "00000", "7");
		} else {
			requestCloudJoin();
		}
		// Stamped even when no token request was sent, so error logs use the time this step ran.
		lastRequestTime = System.currentTimeMillis();
	}
	
	/**
	 * Sends the stored token and STB pid; the reply handled as command 103 leads to the root
	 * folder list.
	 */
	private void requestCloudJoin() {
		Logger.d(Logger.DEBUG, TAG + "requestCloudJoin() start!!!");
		new CloudServiceJoinRequest(boxData.joinDate, boxData.stbPid, this);
		lastRequestTime = System.currentTimeMillis();
	}
	
	/**
	 * Every list call sends joinDate as its token; callers pass "00000" for the root and a folder
	 * id otherwise, always with list type "7".
	 */
	private void requestContentList2(int command, String folderId, String listType) {
		Logger.d(Logger.DEBUG, TAG + "requestContentList() start!!!");
		new CloudListRequest(command, boxData.joinDate, folderId, listType, this);
	}
	
	/**
	 * Folder names are URL-encoded as UTF-8 before being sent; Java always supports UTF-8, so the
	 * catch keeps the raw name only in theory.
	 */
	private void requestCreateFolder(int command, String parentFolderId, String folderName) {
		try {
			folderName = URLEncoder.encode(folderName, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		new CloudFolderCreateRequest(command, boxData.joinDate, parentFolderId, folderName, this);
	}
	
	/**
	 * Sends command 114 with the digit-normalised user name; its reply stores the family ids and
	 * goes on to the fake key request.
	 */
	private void requestStbFamilyIdCreate() {
		if (boxData.userName != null && boxData.userName.length() > 0) {
			boxData.userName = boxData.userName.replaceAll("[^0-9]+", "9");
		}
		new UBoxSTBFamilyIdCreateRequest(114, boxData.userName, this);
	}
	
	/**
	 * Sends command 113; onComplete takes the user and family keys from its reply and then
	 * requests the fake key.
	 */
	private void requestUserCertify(String userId, String userPwd) {
		Logger.d(Logger.DEBUG, TAG + "requestUserCertify() start!!!");
		String url = FamilyAlbumCmd.makeFamilyPackUserCertifyURL(userId, userPwd);
		new FamilyAlbumUserCertifyRequest(113, url, this);
	}
	
	/**
	 * Records each created folder's id and sets its flag, so a later check in the same run sees
	 * the folder as present.
	 */
	private void applyFolderCreateResult(int command, CloudFolderCreateResponse response) {
		switch (command) {
		case 152:
			boxData.photoFolderId = response.getFolderId();
			boxData.hasPhotoFolder = true;
			break;
		case 153:
			boxData.movieFolderId = response.getFolderId();
			boxData.hasMovieFolder = true;
			break;
		case 154:
			boxData.photoFamilyFolderId = response.getFolderId();
			boxData.hasPhotoFamilyFolder = true;
			break;
		case 155:
			boxData.movieFamilyFolderId = response.getFolderId();
			boxData.hasMovieFamilyFolder = true;
			break;
		case 156:
			// cloud mode uses the one created folder for every slot
			boxData.currentFolderId = response.getFolderId();
			boxData.photoFolderId = response.getFolderId();
			boxData.movieFolderId = response.getFolderId();
			boxData.photoFamilyFolderId = response.getFolderId();
			boxData.movieFamilyFolderId = response.getFolderId();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Only sets the flag; requests already sent still complete, but onComplete and onHttpError
	 * ignore their results.
	 */
	public void cancel () {
		
		cancelled = true;
	}
	
	@Override
	public void onErrorMsg(String message) {
	}
	
	/**
	 * Every failure path passes the command that failed, the profile and the server's code and
	 * message; success passes the final command number and the filled profile.
	 */
	public interface UBoxListener {
		public void onLoginFail(int status, UserProfile data, String procDesc, String prcessId);
		
		public void onLoginSuccess(int status, UserProfile data);
	}
	
}
