/*
 * Plain holder with four public string fields for a content-list response; every value, including
 * the count, is kept as text.
 */
package com.jay.openapi.network.response.DataSet;

public class UBoxAllContentListDataSet {
	public String totalCnt;
	public String change;
	public String currentFolderId;
	public String currentDt;
}
