package com.fw.gps.model;

/**
 * One alarm message row.
 */
public class Alarm {
	public int id;
	public String time;
	public String reTime;
	public String deviceName;
	public String alarmType;
	public boolean read;
}
