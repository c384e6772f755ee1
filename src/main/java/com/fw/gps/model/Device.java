/*
 * Holds one device's details; DeviceDBM fills _id, name, devicetype, mobile and imei from the
 * device table.
 */
package com.fw.gps.model;

import java.io.Serializable;

public class Device implements Serializable {
	private static final long serialVersionUID = 879791L;
	public int deviceId;
	public int _id;
	public String name;
	public int devicetype;
	public String mobile;
	public String imei;
	public String model;
	public int sendtype;
	
	public Device(){}
	
	/**
	 * Sets exactly the four fields that DeviceDBM.add writes.
	 */
	public Device(String name, String imei, String mobile, int devicetype){
		this.name = name;
		this.imei = imei;
		this.mobile = mobile;
		this.devicetype = devicetype;
	}
}
