/*
 * Holds one recharge order as five String fields, each behind a plain getter and setter. Nothing
 * is checked or converted, so a null or empty value comes back exactly as it was set, and the
 * money amount is text, not a number.
 */
package com.fw.gps.model;

/**
 * One recharge order.
 */
public class RechargeInfo {
	private String id;
	private String createTime;
	/**
	 * Kept as the String it was set with; any parsing into an amount happens outside this class.
	 */
	private String money;
	private String paymentType;
	private String sim;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getPaymentType() {
		return paymentType;
	}

	public void setPaymentType(String paymentType) {
		this.paymentType = paymentType;
	}

	public String getSim() {
		return sim;
	}

	public void setSim(String sim) {
		this.sim = sim;
	}
}
