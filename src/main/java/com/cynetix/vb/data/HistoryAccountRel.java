/*
 * Plain value holder for one target account of a posting: who the account is, how it is posted,
 * which friends get a direct message, and its token and secret. PostingRequest.sendRequset takes a
 * list of these and hands it unchanged to JsonUtil.createPostingJson, which builds the posting
 * body from them. Every field is a string and stays null until its setter runs.
 */
package com.cynetix.vb.data;

/**
 * An account a posting goes to: who it is, how it is posted (post type "1", "2" or "3") and the
 * comma-separated friends that get it as a direct message.
 */
public class HistoryAccountRel {
	private String userid;		//사용자ID
	private String username;	//사용자명
	private String snsType;		//SNS 유형
	private String postType;	//포스팅 유형
	private String recvDmList;	//DM 수신자 리스트
	private String token;		//Token 값
	private String secret;		//Secret Key 값

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getSnsType() {
		return snsType;
	}

	public void setSnsType(String snsType) {
		this.snsType = snsType;
	}

	public String getPostType() {
		return postType;
	}

	public void setPostType(String postType) {
		this.postType = postType;
	}

	public String getRecvDmList() {
		return recvDmList;
	}

	public void setRecvDmList(String recvDmList) {
		this.recvDmList = recvDmList;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getSecret() {
		return secret;
	}

	public void setSecret(String secret) {
		this.secret = secret;
	}
}
