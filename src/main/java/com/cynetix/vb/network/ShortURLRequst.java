/*
 * Sends the text, location and pitch with the audio file as a multipart upload, then parses the
 * reply XML into a ResPosting through read.
 */
package com.cynetix.vb.network;

import com.cynetix.vb.common.VBConst;
import com.cynetix.vb.util.JsonUtil;
import com.cynetix.vb.util.XmlUtil;

import java.io.File;
import java.util.HashMap;

/**
 * Uploads a recording for a short URL to share by SMS or mail; Sucess gets the server's
 * ResPosting.
 */
public class ShortURLRequst extends ServerRequest {

	public void sendRequset(String content, String audioPath, String locX, String locY, Double pitch) {
		HashMap<String, String> param = new HashMap<String, String>();
		// Unlike a posting, the location is always passed on: there is no geotagging switch and no
		// account list.
		param.put(VBConst.KEY_SERVER_POST, JsonUtil.createShortURLJson(content, locX, locY));
		param.put(VBConst.KEY_SERVER_PITCH, String.valueOf(pitch));
		send(VBConst.VOICE_BLOG_SHORT_URL_URI, new File(audioPath), param);
	}

	@Override
	Object parse(String xml) {
		return read(XmlUtil.parseShortURLListXml(xml));
	}
}
