/*
 * Builds JSON request bodies as strings: a posting with content, location, visibility and each
 * account's credentials and recipients, and a smaller object holding only content and location.
 */
package com.cynetix.vb.util;

import com.cynetix.vb.data.HistoryAccountRel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

	public static String createPostingJson(String content,
			String locX, String locY, String publicYn,
			ArrayList<HistoryAccountRel> accountList) {
		JSONObject json = new JSONObject();
		try {
			JSONArray accList = new JSONArray();
			for (HistoryAccountRel har : accountList) {
				JSONArray friendIds = new JSONArray();
				// recvDmList is a comma-separated list of ids: "a,b" becomes
				// [{"friend_id":"a"},{"friend_id":"b"}], while null or empty gives an empty
				// friend_list.
				if (har.getRecvDmList() != null && !"".equals(har.getRecvDmList())) {
					String[] dmList = har.getRecvDmList().split(",");
					for (String friendId : dmList) {
						friendIds.put(new JSONObject().put("friend_id", friendId));
					}
				}
				accList.put(new JSONObject().put("user_id", har.getUserid())
						.put("user_name", har.getUsername())
						.put("sns_type", har.getSnsType())
						.put("post_type", har.getPostType())
						.put("token", har.getToken())
						.put("secret", har.getSecret())
						.put("friend_list", friendIds));
			}
			// json is replaced only after every put has succeeded, so a JSONException anywhere
			// returns "{}".
			json = new JSONObject().put("content", content)
					.put("location_x", locX).put("location_y", locY)
					.put("public_yn", publicYn).put("acc_list", accList);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}
	
	public static String createShortURLJson(String content,
			String locX, String locY) {
		JSONObject json = null; 
		try {
			json = new JSONObject().put("content", content)
					.put("location_x", locX).put("location_y", locY);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}
}
