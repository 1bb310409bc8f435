/*
 * Stand-in for Facebook (graph.facebook.com), a sign-in service: a plain stand-in that lets the
 * app's code run, not a copy of Facebook. It serves the OAuth dialog (a login form for the users
 * in stubs/data/facebook_users.txt; a signed-in user is sent to the redirect URI with
 * #access_token=..., a cancel with error=access_denied), /me, /me/friends with offset and limit
 * paging, and each user's picture (a disc of the user's own colour). Tokens are made at sign-in
 * and kept while the server runs; an unknown one gets Graph's OAuthException with a 400.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookServer {
	private static final String GRAPH = "http://graph.facebook.com";
	private static final Map<String, String[]> users = new LinkedHashMap<>();	// id -> id, e-mail, password, name
	private static final Map<String, List<String>> friends = new HashMap<>();
	private static final Map<String, String> tokens = new ConcurrentHashMap<>();	// token -> id

	static void register(HttpServer server) {
		users.clear();
		friends.clear();
		try {
			for (String line : Files.readAllLines(Paths.get("stubs/data/facebook_users.txt"))) {
				if (line.startsWith("#") || line.isEmpty())
					continue;
				String[] f = line.split("\t");
				user(f[0]);
				users.put(f[0], f);
				for (String range : f.length > 4 ? f[4].split(",") : new String[0]) {
					String[] ab = range.split("-");
					for (long id = Long.parseLong(ab[0]); id <= Long.parseLong(ab[ab.length - 1]); id++) {
						user(String.valueOf(id));
						friends.get(f[0]).add(String.valueOf(id));
						friends.get(String.valueOf(id)).add(f[0]);
					}
				}
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		server.createContext("/dialog/oauth", FacebookServer::dialog);
		server.createContext("/me", FacebookServer::me);
		for (String id : users.keySet())
			server.createContext("/" + id + "/picture", FacebookServer::picture);
	}

	/** The user of an id, made as "Friend <id>" when no line names it first. */
	private static String[] user(String id) {
		friends.computeIfAbsent(id, k -> new ArrayList<>());
		return users.computeIfAbsent(id, k -> new String[] { id, "", "", "Friend " + id });
	}

	/** GET: the login form. POST: the form sent back, answered with the redirect. */
	private static void dialog(HttpExchange ex) throws IOException {
		Map<String, String> p = StandIns.form(ex.getRequestURI().getRawQuery());
		if ("POST".equals(ex.getRequestMethod()))
			p = StandIns.form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		String redirect = p.get("redirect_uri");
		// Any client_id is accepted here, whereas Facebook's dialog refuses an app id it does not
		// know.
		if (p.get("client_id") == null || redirect == null) {
			StandIns.reply(ex, 400, "text/plain", "client_id and redirect_uri are required");
			return;
		}
		String error = "";
		if ("POST".equals(ex.getRequestMethod())) {
			if (p.containsKey("cancel")) {
				StandIns.redirect(ex, redirect + "?error_reason=user_denied&error=access_denied");
				return;
			}
			for (String[] u : users.values()) {
				if (!u[1].isEmpty() && u[1].equals(p.get("email")) && u[2].equals(p.get("pass"))) {
					String token = UUID.randomUUID().toString().replace("-", "");
					tokens.put(token, u[0]);
					StandIns.redirect(ex, redirect + "#access_token=" + token + "&expires_in=0");
					return;
				}
			}
			error = "<p>Incorrect email or password.</p>";
		}
		StandIns.reply(ex, 200, "text/html", "<html><body>" + error + "<form method=\"post\" action=\"/dialog/oauth\">"
				+ "<input type=\"hidden\" name=\"client_id\" value=\"" + p.get("client_id") + "\">"
				+ "<input type=\"hidden\" name=\"redirect_uri\" value=\"" + redirect + "\">"
				+ "<input name=\"email\"><input type=\"password\" name=\"pass\">"
				+ "<input type=\"submit\" name=\"login\" value=\"Log In\"><input type=\"submit\" name=\"cancel\" value=\"Cancel\">"
				+ "</form></body></html>");
	}

	/** /me and /me/friends of the token's user. */
	private static void me(HttpExchange ex) throws IOException {
		Map<String, String> p = StandIns.form(ex.getRequestURI().getRawQuery());
		String path = ex.getRequestURI().getPath();
		String id = p.get("access_token") == null ? null : tokens.get(p.get("access_token"));
		try {
			if (id == null) {
				StandIns.reply(ex, 400, "application/json", new JSONObject().put("error", new JSONObject()
						.put("type", "OAuthException").put("message", "Invalid OAuth access token.")).toString());
			} else if (path.equals("/me")) {
				// /me gives only id and name, whereas Facebook's answer carries more fields of the
				// user.
				StandIns.reply(ex, 200, "application/json", new JSONObject().put("id", id).put("name", users.get(id)[3]).toString());
			} else if (path.equals("/me/friends")) {
				List<String> all = friends.get(id);
				int offset = Integer.parseInt(p.getOrDefault("offset", "0"));
				int limit = Integer.parseInt(p.getOrDefault("limit", "5000"));
				JSONArray data = new JSONArray();
				for (String f : all.subList(Math.min(offset, all.size()), Math.min(offset + limit, all.size())))
					data.put(new JSONObject().put("id", f).put("name", users.get(f)[3]).put("picture", GRAPH + "/" + f + "/picture"));
				JSONObject paging = new JSONObject();
				if (offset + limit < all.size())
					paging.put("next", GRAPH + "/me/friends?access_token=" + p.get("access_token")
							+ "&offset=" + (offset + limit) + "&limit=" + limit);
				StandIns.reply(ex, 200, "application/json", new JSONObject().put("data", data).put("paging", paging).toString());
			} else {
				// Every other path under /me, such as another edge of the user, is answered as
				// unknown, though Graph serves many.
				StandIns.reply(ex, 404, "application/json", "{\"error\":{\"type\":\"GraphMethodException\",\"message\":\"Unknown path\"}}");
			}
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	/** A 50x50 PNG: a disc in a colour made from the user's id. */
	private static void picture(HttpExchange ex) throws IOException {
		String id = ex.getRequestURI().getPath().split("/")[1];
		BufferedImage image = new BufferedImage(50, 50, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 50, 50);
		g.setColor(new Color(id.hashCode() * 0x9E3779B1 & 0xFFFFFF));
		g.fillOval(5, 5, 40, 40);
		g.dispose();
		// The image is sent directly, whereas Graph's picture call by default answers with a
		// redirect to the image.
		StandIns.reply(ex, 200, "image/png", StandIns.png(image));
	}
}
