/*
 * One row of the send table, written by SendDBM.add and filled by SendDBM.query.
 */
package com.fw.gps.model;

public class Send {
	public String imei;
	public String time;
	public int sendtype;
	public String command;
	public String description;
}
