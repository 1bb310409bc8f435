/*
 * Plain value holder whose empty constructor and setters let a parser fill it field by field;
 * ResPosting keeps a list of these as the accounts a posting went to.
 */
package com.cynetix.vb.data;

/**
 * An account named in a posting: the user name and its SNS type ("T", "F", or "N" for none).
 */
public class Account {
	private String userName;	//사용자명
	private String snsType;		//SNS 유형

	public Account() {
	}

	public Account(String userName, String snsType) {
		this.userName = userName;
		this.snsType = snsType;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getSnsType() {
		return snsType;
	}

	public void setSnsType(String snsType) {
		this.snsType = snsType;
	}
}
