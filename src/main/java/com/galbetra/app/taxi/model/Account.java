/*
 * Plain holder for a user's login state, credentials, profile, balances, prices and failure text.
 * The login screen treats a non-null Account as a success only when getLogin is true, and
 * otherwise shows getFailInfo; a successful instance is passed to GetAccount.setAccount.
 */
package com.galbetra.app.taxi.model;

public class Account {
	/**
	 * Starts false, so an Account that is never marked as logged in counts as a failed login.
	 */
	private boolean login = false;
	private String uid;
	/**
	 * Read back with getUserPsw and sent with the uid on later requests, such as the schedule
	 * query and the recharge order.
	 */
	private String userPsw;
	private String id;
	private String lastName;
	private int sex;
	private String email;
	private int type;
	private int userTypeId;
	private int score;
	private float totalAmount;
	private float availableAmount;
	private int giftAmount;
	private int giftCount;
	private int realtimePrice;
	private int schedulePrice;
	/**
	 * Shown by the login screen on failure; when it is null, a generic message is shown instead.
	 */
	private String failInfo;

	public Account() {
	}

	public boolean getLogin() {
		return login;
	}

	public String getUid() {
		return uid;
	}

	public String getUserPsw() {
		return userPsw;
	}

	public String getId() {
		return id;
	}

	public String getLastName() {
		return lastName;
	}

	public int getSex() {
		return sex;
	}

	public String getEmail() {
		return email;
	}

	public void setLogin(boolean login) {
		this.login = login;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setUserPsw(String userPsw) {
		this.userPsw = userPsw;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setUserTypeId(int userTypeId) {
		this.userTypeId = userTypeId;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public void setTotalAmount(float totalAmount) {
		this.totalAmount = totalAmount;
	}

	public void setAvailableAmount(float availableAmount) {
		this.availableAmount = availableAmount;
	}

	public void setGiftAmount(int giftAmount) {
		this.giftAmount = giftAmount;
	}

	public void setGiftCount(int giftCount) {
		this.giftCount = giftCount;
	}

	public void setRealtimePrice(int realtimePrice) {
		this.realtimePrice = realtimePrice;
	}

	public void setSchedulePrice(int schedulePrice) {
		this.schedulePrice = schedulePrice;
	}

	public String getFailInfo() {
		return failInfo;
	}

	public void setFailInfo(String failInfo) {
		this.failInfo = failInfo;
	}
}
