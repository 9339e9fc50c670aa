/*
 * Serializable holder with one public string field, FolderId, for a folder-creation response.
 */
package com.jay.openapi.network.response.DataSet;

import java.io.Serializable;

public class UBoxCreateFolderDataSet implements Serializable{
	public String FolderId;
}
