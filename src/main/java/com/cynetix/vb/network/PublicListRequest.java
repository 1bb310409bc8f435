/*
 * Sends the page number and size as a plain form post with no file. It then reads the reply into a
 * map, copies the map's result code and message into the request, and returns the posting list.
 */
package com.cynetix.vb.network;

import com.cynetix.vb.common.VBConst;
import com.cynetix.vb.util.XmlUtil;

import java.util.HashMap;

/**
 * Asks for one page of the public postings; Sucess gets the page as an ArrayList of ResPosting.
 */
public class PublicListRequest extends ServerRequest {

	/**
	 * Same effect as setRequestResultListener; one of the two must be called before
	 * getPublicVPList.
	 */
	public void setListener(RequestResultListener listener) {
		mListener = listener;
	}

	/**
	 * @param pageNo	1-based page number
	 * @param pageSize	postings per page
	 */
	public void getPublicVPList(int pageNo, int pageSize) {
		HashMap<String, String> param = new HashMap<String, String>();
		// Both numbers go as decimal text, so page 2 of 10 sends "2" and "10".
		param.put(VBConst.KEY_SERVER_PAGE_NO, String.valueOf(pageNo));
		param.put(VBConst.KEY_SERVER_PAGE_SIZE, String.valueOf(pageSize));
		send(VBConst.VOICE_BLOG_PUBLIC_LIST_URI, null, param);
	}

	@Override
	Object parse(String xml) {
		HashMap<String, Object> reply = XmlUtil.parsePublicListXml(xml);
		mResultCode = (String) reply.get(VBConst.KEY_SERVER_RESULT_CODE);
		mResultMessage = (String) reply.get(VBConst.KEY_SERVER_RESULT_MESSAGE);
		return reply.get(VBConst.KEY_SERVER_PUBLIC_LIST);
	}
}
