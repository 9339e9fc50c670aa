/*
 * Groups three string fields into one Serializable item, each null until set.
 */
package com.priralio.ltealive.network.asmanager;

import java.io.Serializable;

public class AsItem implements Serializable{
	public String familyAppInfo;
	
	public String desc;
	
	public String vn;
	
}
