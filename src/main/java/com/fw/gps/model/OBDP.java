/*
 * Holds three public strings, title, value and key, with no behavior.
 */
package com.fw.gps.model;

public class OBDP {
	public String title;
	public String value;
	public String key;
}
