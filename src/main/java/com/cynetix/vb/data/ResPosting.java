/*
 * Plain holder filled by XmlUtil from a server reply and passed through ServerRequest.read. read
 * copies the result code and message into the request before Sucess or Error is chosen. The same
 * type serves posting replies, short URL replies and public list items, so a field that a given
 * reply lacks stays null.
 */
package com.cynetix.vb.data;

import java.util.ArrayList;

/**
 * A posting as the server describes it: the reply to a posting or short URL request, or one item
 * of the public list.
 */
public class ResPosting {
	/**
	 * Compared with VBConst.RESULT_SUCCESS after read(); any other value, null included, sends the
	 * listener to Error.
	 */
	private String resultCode;		//처리결과 Code
	private String resultMessage;	//처리결과 Message
	private String pid;
	private String content;
	private String shortUrl;
	private String streamUrl;
	private String locationX;		//경도
	private String locationY;		//위도
	private String regDate;			//등록시간(yyyyMMddHHmmss, GMT)
	/**
	 * Stays null until setAccList is called; nothing here creates an empty list.
	 */
	private ArrayList<Account> accList;

	public String getResultCode() {
		return resultCode;
	}

	public void setResultCode(String resultCode) {
		this.resultCode = resultCode;
	}

	public String getResultMessage() {
		return resultMessage;
	}

	public void setResultMessage(String resultMessage) {
		this.resultMessage = resultMessage;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getShortUrl() {
		return shortUrl;
	}

	public void setShortUrl(String shortUrl) {
		this.shortUrl = shortUrl;
	}

	public String getStreamUrl() {
		return streamUrl;
	}

	public void setStreamUrl(String streamUrl) {
		this.streamUrl = streamUrl;
	}

	public void setLocationX(String locationX) {
		this.locationX = locationX;
	}

	public void setLocationY(String locationY) {
		this.locationY = locationY;
	}

	public String getRegDate() {
		return regDate;
	}

	public void setRegDate(String regDate) {
		this.regDate = regDate;
	}

	public ArrayList<Account> getAccList() {
		return accList;
	}

	public void setAccList(ArrayList<Account> accList) {
		this.accList = accList;
	}
}
