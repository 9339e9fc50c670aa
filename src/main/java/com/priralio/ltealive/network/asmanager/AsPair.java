/*
 * Holds the regDate and message strings together, both null until assigned.
 */
package com.priralio.ltealive.network.asmanager;

public class AsPair {

	public String regDate;

	public String message;
}
