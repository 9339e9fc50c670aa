/*
 * Serializable holder with two public string fields, total and available, for a storage-usage
 * response; both are kept as text.
 */
package com.jay.openapi.network.response.DataSet;

import java.io.Serializable;

public class UboxStorageUsageDataSet implements Serializable {
	public String total;
	public String available;
}
