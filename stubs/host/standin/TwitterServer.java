/*
 * Stand-in for Twitter, a sign-in service, kept plain: what twitter4j asks of it on twitter.com and
 * api.twitter.com (stubs/hosts), over http on port 80. OAuth 1.0a sign-in: /oauth/request_token
 * gives a new request token bound to its oauth_callback; /oauth/authorize shows a login form where
 * a screen name signs in and is sent to the callback with oauth_token and oauth_verifier (cancel
 * sends it with denied); /oauth/access_token trades a verified request token for a new access
 * token. /1/statuses/followers.json lists the followers of the user whose access token signs the
 * call, PAGE at a time, by cursor; /1/users/profile_image/<screen name> is a user's picture. Every
 * call is signed with HMAC-SHA1 (consumer secret and token secret); one that does not verify gets
 * 401. Apps, users, who follows whom and access given earlier are read from stubs/data; tokens it
 * gives out are kept in memory.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TwitterServer {
	static final String DATA = "stubs/data/twitter_users.txt";
	/** Followers per page: twitter4j 2.1 sends no count. */
	static final int PAGE = 10;

	static class User {
		String id, screenName, created;
		List<String> follows;
	}

	/** A token given out: its secret, the app and, once signed in, the user. */
	static class Token {
		String secret, consumer, callback, verifier;
		User user;
	}

	private static final Map<String, String> apps = new HashMap<String, String>();
	private static final List<User> users = new ArrayList<User>();
	private static final Map<String, Token> requestTokens = new HashMap<String, Token>();
	private static final Map<String, Token> accessTokens = new HashMap<String, Token>();
	private static final SecureRandom random = new SecureRandom();

	static void register(HttpServer server) throws IOException {
		load();
		server.createContext("/oauth/request_token", TwitterServer::requestToken);
		server.createContext("/oauth/authorize", TwitterServer::authorize);
		server.createContext("/oauth/access_token", TwitterServer::accessToken);
		server.createContext("/1/statuses/followers.json", TwitterServer::followers);
		server.createContext("/1/users/profile_image/", TwitterServer::profileImage);
	}

	static synchronized void load() throws IOException {
		apps.clear();
		users.clear();
		for (String line : Files.readAllLines(Paths.get(DATA))) {
			String[] f = line.trim().split("\\s+");
			if (f[0].equals("app")) {
				apps.put(f[1], f[2]);
			} else if (f[0].equals("user")) {
				User u = new User();
				u.id = f[1];
				u.screenName = f[2];
				u.created = f[3];
				u.follows = f[4].equals("-") ? new ArrayList<String>() : Arrays.asList(f[4].split(","));
				users.add(u);
			} else if (f[0].equals("grant")) {
				Token t = new Token();
				t.user = user(f[1]);
				t.consumer = f[2];
				t.secret = f[4];
				accessTokens.put(f[3], t);
			}
		}
	}

	static User user(String screenName) {
		for (User u : users)
			if (u.screenName.equals(screenName))
				return u;
		return null;
	}

	static synchronized void requestToken(HttpExchange ex) throws IOException {
		Map<String, String> params = params(ex);
		if (!verified(ex, params, null)) {
			StandIns.reply(ex, 401, "text/plain", "Failed to validate oauth signature and token");
			return;
		}
		Token t = new Token();
		t.secret = newToken();
		t.consumer = params.get("oauth_consumer_key");
		t.callback = params.get("oauth_callback");
		String token = newToken();
		requestTokens.put(token, t);
		StandIns.reply(ex, 200, "text/plain", "oauth_token=" + token + "&oauth_token_secret=" + t.secret
				+ "&oauth_callback_confirmed=true");
	}

	/** The login page (GET) and its form (POST). */
	static synchronized void authorize(HttpExchange ex) throws IOException {
		Map<String, String> params = params(ex);
		String token = params.get("oauth_token");
		Token t = token == null ? null : requestTokens.get(token);
		if (t == null || t.verifier != null) {
			StandIns.reply(ex, 403, "text/html", "<html><body>This page is no longer valid.</body></html>");
			return;
		}
		String error = "";
		if (ex.getRequestMethod().equals("POST")) {
			if (params.containsKey("cancel")) {
				requestTokens.remove(token);
				StandIns.redirect(ex, t.callback + "?denied=" + token);
				return;
			}
			// Only a screen name is asked for, so any listed user signs in with no password,
			// unlike on Twitter's login form.
			t.user = user(params.get("screen_name"));
			if (t.user != null) {
				t.verifier = newToken();
				StandIns.redirect(ex, t.callback + "?oauth_token=" + token + "&oauth_verifier=" + t.verifier);
				return;
			}
			error = "<p>No such user.</p>";
		}
		StandIns.reply(ex, 200, "text/html", "<html><body><h1>Sign in to Twitter</h1>" + error
				+ "<form action=\"/oauth/authorize\" method=\"post\">"
				+ "<input type=\"hidden\" name=\"oauth_token\" value=\"" + token + "\">"
				+ "<input type=\"text\" name=\"screen_name\">"
				+ "<input type=\"submit\" name=\"allow\" value=\"Sign in\">"
				+ "<input type=\"submit\" name=\"cancel\" value=\"Cancel\">"
				+ "</form></body></html>");
	}

	static synchronized void accessToken(HttpExchange ex) throws IOException {
		Map<String, String> params = params(ex);
		Token t = requestTokens.get(params.get("oauth_token"));
		if (t == null || t.verifier == null || !t.verifier.equals(params.get("oauth_verifier"))
				|| !verified(ex, params, t)) {
			StandIns.reply(ex, 401, "text/plain", "Invalid / expired Token");
			return;
		}
		requestTokens.remove(params.get("oauth_token"));
		Token access = new Token();
		access.secret = newToken();
		access.consumer = t.consumer;
		access.user = t.user;
		String token = t.user.id + "-" + newToken();
		accessTokens.put(token, access);
		StandIns.reply(ex, 200, "text/plain", "oauth_token=" + token + "&oauth_token_secret=" + access.secret
				+ "&user_id=" + t.user.id + "&screen_name=" + t.user.screenName);
	}

	static synchronized void followers(HttpExchange ex) throws IOException {
		Map<String, String> params = params(ex);
		Token t = accessTokens.get(params.get("oauth_token"));
		if (t == null || !verified(ex, params, t)) {
			StandIns.reply(ex, 401, "application/json", "{\"error\":\"Could not authenticate you.\"}");
			return;
		}
		List<User> followers = new ArrayList<User>();
		for (User u : users)
			if (u.follows.contains(t.user.screenName))
				followers.add(u);
		// A cursor is the position of the page's first follower; -1 is the first page.
		long cursor = Long.parseLong(params.getOrDefault("cursor", "-1"));
		// Cursors here are plain positions in the follower list, whereas Twitter's cursors are
		// opaque values, not indexes.
		int start = cursor == -1 ? 0 : (int) cursor;
		int end = Math.min(start + PAGE, followers.size());
		try {
			JSONArray list = new JSONArray();
			for (User u : followers.subList(Math.min(start, end), end))
				list.put(json(u, ex));
			JSONObject page = new JSONObject().put("users", list)
					.put("next_cursor", end < followers.size() ? end : 0)
					.put("previous_cursor", start == 0 ? 0 : start > PAGE ? start - PAGE : -1);
			StandIns.reply(ex, 200, "application/json", page.toString());
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	static JSONObject json(User u, HttpExchange ex) throws JSONException {
		String created;
		try {
			SimpleDateFormat twitter = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH);
			SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
			twitter.setTimeZone(TimeZone.getTimeZone("UTC"));
			day.setTimeZone(TimeZone.getTimeZone("UTC"));
			created = twitter.format(day.parse(u.created));
		} catch (java.text.ParseException e) {
			throw new JSONException(e.getMessage());
		}
		// The user object has only these fields, and favourites_count is always 0, whereas
		// Twitter's user object has many more, such as name and followers_count.
		return new JSONObject().put("id", Long.parseLong(u.id)).put("screen_name", u.screenName)
				.put("profile_image_url", "http://" + host(ex) + "/1/users/profile_image/" + u.screenName)
				.put("created_at", created).put("friends_count", u.follows.size()).put("favourites_count", 0);
	}

	/** A 48x48 PNG in a colour of the user's own. */
	static void profileImage(HttpExchange ex) throws IOException {
		User u;
		synchronized (TwitterServer.class) {
			u = user(ex.getRequestURI().getPath().substring("/1/users/profile_image/".length()));
		}
		if (u == null) {
			StandIns.reply(ex, 404, "text/plain", "Not found");
			return;
		}
		BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
		int rgb = new Color(Long.valueOf(u.id).hashCode() * 0x9E3779B1).getRGB();
		for (int y = 0; y < 48; y++)
			for (int x = 0; x < 48; x++)
				image.setRGB(x, y, rgb);
		// A plain square of one colour takes the place of the user's uploaded picture.
		StandIns.reply(ex, 200, "image/png", StandIns.png(image));
	}

	/**
	 * Checks the call's oauth_signature: HMAC-SHA1 over the method, the URL and every parameter
	 * (header, query and form), keyed with the app's secret and the secret of the token, which must
	 * be the app's.
	 */
	static boolean verified(HttpExchange ex, Map<String, String> params, Token token) {
		String consumerSecret = apps.get(params.get("oauth_consumer_key"));
		String signature = params.get("oauth_signature");
		if (consumerSecret == null || signature == null || !"HMAC-SHA1".equals(params.get("oauth_signature_method"))
				|| token != null && !token.consumer.equals(params.get("oauth_consumer_key")))
			return false;
		List<String[]> pairs = new ArrayList<String[]>();
		for (Map.Entry<String, String> p : params.entrySet())
			if (!p.getKey().equals("oauth_signature"))
				pairs.add(new String[] { encode(p.getKey()), encode(p.getValue()) });
		pairs.sort(Comparator.comparing((String[] p) -> p[0]).thenComparing(p -> p[1]));
		StringBuilder normalized = new StringBuilder();
		for (String[] p : pairs)
			normalized.append(normalized.length() == 0 ? "" : "&").append(p[0]).append('=').append(p[1]);
		// The nonce and the timestamp are not checked here, so a repeated or old signed request
		// passes, where Twitter rejects it.
		String base = ex.getRequestMethod() + "&" + encode("http://" + host(ex) + ex.getRequestURI().getPath())
				+ "&" + encode(normalized.toString());
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			String key = encode(consumerSecret) + "&" + (token == null ? "" : encode(token.secret));
			mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
			byte[] expected = mac.doFinal(base.getBytes(StandardCharsets.UTF_8));
			return Base64.getEncoder().encodeToString(expected).equals(signature);
		} catch (Exception e) {
			return false;
		}
	}

	/** The parameters of the Authorization header, the query and a form body. */
	static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		String auth = ex.getRequestHeaders().getFirst("Authorization");
		if (auth != null && auth.startsWith("OAuth "))
			for (String p : auth.substring(6).split(",")) {
				String[] kv = p.trim().split("=", 2);
				if (kv.length == 2)
					params.put(decode(kv[0]), decode(kv[1].replace("\"", "")));
			}
		params.putAll(StandIns.form(ex.getRequestURI().getRawQuery()));
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("application/x-www-form-urlencoded"))
			params.putAll(StandIns.form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
		return params;
	}

	static String host(HttpExchange ex) {
		return ex.getRequestHeaders().getFirst("Host").toLowerCase(Locale.ROOT).replaceFirst(":80$", "");
	}

	static String newToken() {
		byte[] b = new byte[16];
		random.nextBytes(b);
		StringBuilder s = new StringBuilder();
		for (byte x : b)
			s.append(String.format("%02x", x));
		return s.toString();
	}

	static String encode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
		} catch (UnsupportedEncodingException e) {
			throw new AssertionError(e);
		}
	}

	static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new AssertionError(e);
		}
	}
}
