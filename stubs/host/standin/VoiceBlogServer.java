/*
 * Stand-in for the Voice Blog server (server.voiceblog.example, port 80), the app's own server. It
 * takes the uploads of /vpv2/Posting and /vpv2/ShortURL (multipart: the JSON in "post", the pitch,
 * the WAV in "audio_file"), keeps each posting and its audio in memory with a pid, a reg_date
 * (yyyyMMddHHmmss, UTC), a stream URL that it serves and a short URL that redirects to the stream,
 * and lists the public postings (public_yn "Y") newest first, page by page, for /vpv2/PublicList.
 * Replies are the XML that the app's XmlUtil reads.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VoiceBlogServer {
	static final String URL = "http://server.voiceblog.example";
	static final String SUCCESS = "00000";
	static final String FAIL = "-1000";

	/** One stored upload: the JSON and fields that came with it, and the audio. */
	public static class Posting {
		public String pid, regDate, streamUrl, shortUrl;
		public JSONObject post;
		public Map<String, String> fields;
		public byte[] audio;
	}

	private static final List<Posting> postings = new ArrayList<Posting>();
	private static long lastPid = 0;

	/** Forgets every posting, as a new server would. */
	public static synchronized void reset() {
		postings.clear();
	}

	/** The postings stored so far, oldest first. */
	public static synchronized List<Posting> postings() {
		return new ArrayList<Posting>(postings);
	}

	/** Stores an upload and gives it its pid, date and URLs. */
	public static synchronized Posting store(JSONObject post, Map<String, String> fields, byte[] audio) {
		Posting p = new Posting();
		p.pid = String.valueOf(++lastPid);
		SimpleDateFormat utc = new SimpleDateFormat("yyyyMMddHHmmss");
		utc.setTimeZone(TimeZone.getTimeZone("UTC"));
		p.regDate = utc.format(new Date());
		p.streamUrl = URL + "/stream/" + p.pid + ".wav";
		p.shortUrl = URL + "/s/" + Long.toString(lastPid, 36);
		p.post = post;
		p.fields = fields;
		p.audio = audio;
		postings.add(p);
		return p;
	}

	static synchronized Posting find(String pid) {
		for (Posting p : postings)
			if (p.pid.equals(pid))
				return p;
		return null;
	}

	static void register(HttpServer server) {
		server.createContext("/vpv2/PublicList", VoiceBlogServer::publicList);
		server.createContext("/vpv2/Posting", VoiceBlogServer::upload);
		server.createContext("/vpv2/ShortURL", VoiceBlogServer::upload);
		server.createContext("/stream/", VoiceBlogServer::stream);
		server.createContext("/s/", VoiceBlogServer::shortUrl);
	}

	/** page_no (from 1) and page_size as a form: that page of the public postings. */
	static void publicList(HttpExchange ex) throws IOException {
		Map<String, String> form = StandIns.form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		int pageNo, pageSize;
		try {
			pageNo = Integer.parseInt(form.get("page_no"));
			pageSize = Integer.parseInt(form.get("page_size"));
		} catch (NumberFormatException e) {
			reply(ex, result(FAIL, "page_no and page_size must be numbers"));
			return;
		}
		List<Posting> open = new ArrayList<Posting>();
		for (Posting p : postings())
			if ("Y".equals(p.post.optString("public_yn")))
				open.add(0, p);
		StringBuilder xml = new StringBuilder(result(SUCCESS, "OK"));
		for (int i = Math.max(0, (pageNo - 1) * pageSize); i < Math.min(open.size(), pageNo * pageSize); i++)
			xml.append("<item>").append(describe(open.get(i))).append("</item>");
		reply(ex, xml.toString());
	}

	/** A recording with its JSON: stored, and described back with its pid and URLs. */
	static void upload(HttpExchange ex) throws IOException {
		Map<String, String> fields = new HashMap<String, String>();
		byte[] audio = null;
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.contains("boundary=")) {
			byte[] delimiter = ("\r\n--" + type.replaceAll(".*boundary=([^;]*).*", "$1")).getBytes(StandardCharsets.ISO_8859_1);
			// With a CRLF ahead of it, the body is a run of parts each after a delimiter: headers,
			// a blank line, then the content up to the next delimiter.
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			data.write('\r');
			data.write('\n');
			ex.getRequestBody().transferTo(data);
			byte[] body = data.toByteArray();
			int start = indexOf(body, delimiter, 0) + delimiter.length;
			int end;
			while (start >= delimiter.length && (end = indexOf(body, delimiter, start)) >= 0) {
				int blank = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
				String headers = new String(body, start, blank - start, StandardCharsets.UTF_8);
				String name = headers.replaceAll("(?s).*?\\bname=\"([^\"]*)\".*", "$1");
				if ("audio_file".equals(name))
					audio = Arrays.copyOfRange(body, blank + 4, end);
				else
					fields.put(name, new String(body, blank + 4, end - blank - 4, StandardCharsets.UTF_8));
				start = end + delimiter.length;
			}
		}
		if (audio == null || audio.length == 0) {
			reply(ex, result(FAIL, "No audio file"));
			return;
		}
		JSONObject post;
		try {
			post = new JSONObject(fields.get("post"));
		} catch (JSONException | NullPointerException e) {
			reply(ex, result(FAIL, "Bad post: " + e.getMessage()));
			return;
		}
		reply(ex, result(SUCCESS, "OK") + describe(store(post, fields, audio)));
	}

	/** The stream of a stored recording, as audio/x-wav. */
	static void stream(HttpExchange ex) throws IOException {
		String name = ex.getRequestURI().getPath().substring("/stream/".length());
		Posting p = find(name.replace(".wav", ""));
		if (p == null) {
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		StandIns.reply(ex, 200, "audio/x-wav", p.audio);
	}

	/** A short URL leads to its posting's stream. */
	static void shortUrl(HttpExchange ex) throws IOException {
		String code = ex.getRequestURI().getPath().substring("/s/".length());
		Posting p = null;
		try {
			p = find(String.valueOf(Long.parseLong(code, 36)));
		} catch (NumberFormatException e) {
		}
		if (p != null) {
			StandIns.redirect(ex, p.streamUrl);
		} else {
			ex.sendResponseHeaders(404, -1);
			ex.close();
		}
	}

	static String result(String code, String message) {
		return "<result_code>" + code + "</result_code><result_message>" + escape(message) + "</result_message>";
	}

	/** A posting's elements: its own, and the accounts that it named. */
	static String describe(Posting p) {
		StringBuilder xml = new StringBuilder();
		xml.append("<pid>").append(p.pid).append("</pid>")
				.append("<content>").append(escape(p.post.optString("content"))).append("</content>")
				.append("<short_url>").append(escape(p.shortUrl)).append("</short_url>")
				.append("<stream_url>").append(escape(p.streamUrl)).append("</stream_url>");
		if (p.post.has("location_x"))
			xml.append("<location_x>").append(escape(p.post.optString("location_x"))).append("</location_x>")
					.append("<location_y>").append(escape(p.post.optString("location_y"))).append("</location_y>");
		xml.append("<reg_date>").append(p.regDate).append("</reg_date><acc_list>");
		JSONArray accounts = p.post.optJSONArray("acc_list");
		for (int i = 0; accounts != null && i < accounts.length(); i++) {
			JSONObject account = accounts.optJSONObject(i);
			xml.append("<account><user_name>").append(escape(account.optString("user_name")))
					.append("</user_name><sns_type>").append(escape(account.optString("sns_type")))
					.append("</sns_type></account>");
		}
		return xml.append("</acc_list>").toString();
	}

	static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++)
				if (data[i + j] != pattern[j])
					continue outer;
			return i;
		}
		return -1;
	}

	static void reply(HttpExchange ex, String xml) throws IOException {
		StandIns.reply(ex, 200, "text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><result>" + xml + "</result>");
	}
}
