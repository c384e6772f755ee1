/*
 * Plain holder for one location record, with public fields and no behavior.
 */
package com.fw.gps.model;

public class Location {
	public String name;
    public int deviceid;
    public String time;
    public boolean isStop;
    public int intStatus;
    public String strStatus;
    public double lat;
    public double lng;
    public double speed;
    public int isGPS;
    public String course;
    public String StopTime;
}
