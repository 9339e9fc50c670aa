/*
 * Plain record for one family list entry; getFamilyList fills its public fields by position, with
 * userFlag taken before memberStatus.
 */
package com.jay.openapi.network.response;

import java.io.Serializable;

public class UserCertifyResponseDataList implements Serializable {
	public String familyKey;
	public String familyName;
	public String familyID;
	public String familyImoryID;
	public String groupKey;
	public String groupName;
	public String groupType;
	public String userKey;
	public String userID;
	public String userImoryID;
	public String memberStatus;
	public String userFlag;
}
