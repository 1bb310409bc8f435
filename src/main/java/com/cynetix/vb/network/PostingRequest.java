/*
 * Builds the form fields for one posting (the JSON body plus pitch, app version and OS) and sends
 * them with the audio file as a multipart upload through ServerRequest.send. The reply XML is
 * parsed into a ResPosting, whose result code decides between Sucess and Error.
 */
package com.cynetix.vb.network;

import com.cynetix.vb.common.VBConst;
import com.cynetix.vb.data.HistoryAccountRel;
import com.cynetix.vb.util.JsonUtil;
import com.cynetix.vb.util.XmlUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Uploads a recording with its text to the server, which posts it to the given accounts; Sucess
 * gets the server's ResPosting.
 */
public class PostingRequest extends ServerRequest {

	/**
	 * @param bGeoTagging	the location is sent only when set
	 * @param bOpenStream	the posting is listed publicly when set
	 */
	public void sendRequset(String content, String audioPath, String locX, String locY,
			ArrayList<HistoryAccountRel> accountList, boolean bGeoTagging, boolean bOpenStream,
			boolean bSendSMS, boolean bSendMail, Double pitch) {
		HashMap<String, String> param = new HashMap<String, String>();
		// With geotagging off, both coordinates go to JsonUtil as null; bOpenStream becomes the
		// string "Y" or "N".
		param.put(VBConst.KEY_SERVER_POST, JsonUtil.createPostingJson(content,
				bGeoTagging ? locX : null, bGeoTagging ? locY : null,
				bOpenStream ? "Y" : "N", accountList));
		// String.valueOf on a Double gives its decimal text, so 1.5 becomes "1.5", and a null
		// pitch becomes "null".
		param.put(VBConst.KEY_SERVER_PITCH, String.valueOf(pitch));
		param.put(VBConst.KEY_SERVER_VERSION, VBConst.VERSION);
		param.put(VBConst.KEY_SERVER_OS, VBConst.OS);
		send(VBConst.VOICE_BLOG_POSTING_URI, new File(audioPath), param);
	}

	@Override
	Object parse(String xml) {
		return read(XmlUtil.parsePostingXml(xml));
	}
}
