package com.jay.openapi.network.request;

import android.content.Context;

import com.jay.openapi.network.IONetworkCallback;
import com.jay.openapi.network.OpenNetworkManager;
import com.jay.openapi.network.OpenRequestURL;
import com.jay.openapi.utils.OpenSharedPref;

public class CloudThumnailDownRequest extends OpenNetworkManager {

	/**
	 * The caller chooses the server for the download; the file type is always sent as 1.
	 */
	public CloudThumnailDownRequest(Context context, String serverUrl,String itemId, IONetworkCallback callBack) {
		super(26, OpenSharedPref.getAccessToken(context), callBack);
		
		super.addParam("fileId", itemId);
		super.addParam("fileType", "1");
		
		super.requestURL(serverUrl +"/scn/open/simpledownload");
	}

	/**
	 * This replaces the constructor's server URL with the open API address, so running execute
	 * changes the target host.
	 */
	@Override
	public void execute() {
		super.requestURL(OpenRequestURL.getOpenApiAddress() +"/scn/open/simpledownload");
	}
	
	
}
