/*
 * A plain mutable holder of ten text fields, each with a getter and a setter. Nothing is checked
 * or converted, so any field may be null and numbers such as the price and the count stay strings.
 */
package com.seldenix.bean;

/**
 * An order as the payment SDK sends it: TaskThread reads it into the server's message and sets the
 * validated order number and user id on it.
 */
public class PayBean {
	private String userId;
	private String productId;
	/**
	 * LoginActivity fills this from paramPrice in HD_pay or from singlePrice in pay, and
	 * onPayResult hands it to nativePayError when a payment fails.
	 */
	private String orderPrice;
	/**
	 * pay() puts its notify_url here, and HD_pay puts paramNoteOne here.
	 */
	private String noteOne;
	/**
	 * pay() puts the extend map's gameRoleId here.
	 */
	private String noteTwo;
	private String orderId;
	private String roleName;
	/**
	 * pay() takes this from the extend map's serverFlag key.
	 */
	private String zoneId;
	private String orderTitle;
	private String productCount;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getOrderPrice() {
		return orderPrice;
	}

	public void setOrderPrice(String orderPrice) {
		this.orderPrice = orderPrice;
	}

	public String getNoteOne() {
		return noteOne;
	}

	public void setNoteOne(String noteOne) {
		this.noteOne = noteOne;
	}

	public String getNoteTwo() {
		return noteTwo;
	}

	public void setNoteTwo(String noteTwo) {
		this.noteTwo = noteTwo;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getRoleName() {
		return roleName;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public String getZoneId() {
		return zoneId;
	}

	public void setZoneId(String zoneId) {
		this.zoneId = zoneId;
	}

	public String getOrderTitle() {
		return orderTitle;
	}

	public void setOrderTitle(String orderTitle) {
		this.orderTitle = orderTitle;
	}

	public String getProductCount() {
		return productCount;
	}

	public void setProductCount(String productCount) {
		this.productCount = productCount;
	}
}
