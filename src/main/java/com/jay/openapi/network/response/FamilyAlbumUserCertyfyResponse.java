/*
 * Holds a result code and message plus a family list kept as raw text. getFamilyList splits that
 * text by hand into UserCertifyResponseDataList records, one per bracketed item, with twelve
 * quoted fields each in a fixed order.
 */
package com.jay.openapi.network.response;

import java.io.Serializable;
import java.util.ArrayList;

public class FamilyAlbumUserCertyfyResponse extends BasicResponse implements Serializable {
	
	/**
	 * Built fresh by getFamilyList whenever the stored text is longer than four characters;
	 * otherwise it keeps its previous value, null before the first such call.
	 */
	private ArrayList<UserCertifyResponseDataList> mUserCertifyResponseDataList;	
	public enum DataElement {
		RT,
		RT_MSG,
		FAMILY_LIST;
	}
	
	@Override
	public void setValue(String key, String value) {
		super.setValue(key, value);
	}
	
	
	@Override
	public Enum[] getElementList() {
		
		return DataElement.values();
	}
	
	@Override
	public int getElementIndex(String key) {
		
		return DataElement.valueOf(key).ordinal();
	}
	
	public FamilyAlbumUserCertyfyResponse(){
		super();
	}
	
	public String getCode() {
		
		return getValue(DataElement.RT.name());
		
	}
	
	public String getMsg() {
		return getValue(DataElement.RT_MSG.name());
		
	}
	
	public ArrayList<UserCertifyResponseDataList> getFamilyList(){
		 String StrFamilyList = getValue(DataElement.FAMILY_LIST.name());

		 if(StrFamilyList != null){
			 int nLength = StrFamilyList.length();
			 // Text of four characters or fewer is treated as no list, and the previous result is
			 // returned.
			 if(nLength > 4) {
			 mUserCertifyResponseDataList = new ArrayList<UserCertifyResponseDataList>();

			 // Drops two characters at each end. Example: [["a","b"],["c","d"]] becomes
			 // "a","b"],["c","d", which the next split turns into "a","b" and "c","d".
			 String StrSliptFamilyList = StrFamilyList.substring(2, nLength-2);
			 String[] StrFamilyLinst_Item_array = StrSliptFamilyList.split("\\],\\[");
			 for(String StrFamilyLinst_Item : StrFamilyLinst_Item_array){				 
				 // Splitting on "," leaves a leading quote on the first field and a trailing quote
				 // on the last; each item needs at least twelve fields, or the indexing below
				 // throws ArrayIndexOutOfBoundsException.
				 String[] StrName_Item_Options = StrFamilyLinst_Item.split("\",\"");
				 
				 UserCertifyResponseDataList mDataList = new UserCertifyResponseDataList(); 				 
				 mDataList.familyKey = StrName_Item_Options[0].substring(1, StrName_Item_Options[0].length());
				 // The pattern matches a single backslash, so all backslashes are removed from the
				 // value.
				 mDataList.familyKey = mDataList.familyKey.replaceAll("\\\\",  "");
				 mDataList.familyName = StrName_Item_Options[1];
				 mDataList.familyID = StrName_Item_Options[2];
				 mDataList.familyImoryID = StrName_Item_Options[3];
				 mDataList.familyImoryID = mDataList.familyImoryID.replaceAll("\\\\",  "");
				 mDataList.groupKey = StrName_Item_Options[4];
				 mDataList.groupKey = mDataList.groupKey.replaceAll("\\\\",  "");
				 mDataList.groupName = StrName_Item_Options[5];
				 mDataList.groupType = StrName_Item_Options[6];
				 mDataList.userKey = StrName_Item_Options[7];
				 mDataList.userKey = mDataList.userKey.replaceAll("\\\\",  "");
				 mDataList.userID = StrName_Item_Options[8];
				 mDataList.userImoryID = StrName_Item_Options[9];
				 mDataList.userImoryID = mDataList.userImoryID.replaceAll("\\\\",  "");
				 mDataList.userFlag = StrName_Item_Options[10];
				 mDataList.memberStatus = StrName_Item_Options[11];
				 // Removes the closing quote left on the last field.
				 mDataList.memberStatus = mDataList.memberStatus.substring(0, mDataList.memberStatus.length()-1);
				 
				 
				 mUserCertifyResponseDataList.add(mDataList);
			 }
			 }
		 }
		 
		 return mUserCertifyResponseDataList;
		 
	}
	
}
