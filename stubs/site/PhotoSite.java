/*
 * Stand-in of the photo site for tests and the start command: not the site itself.
 * A small HTTP server on 127.0.0.1 at a free port that answers the API calls of
 * pl.renlabex.api (http://api.renlabex.pl/module/action.json) and the photo check of
 * PhotoChecker (http://www.renlabex.pl/ajax_action/sprawdz_fotki). Callers reach it through
 * the JVM's http.proxyHost/http.proxyPort, so the hosts in the code stay as written.
 * Its store lives in memory, seeded from stubs/site.json; every answer is computed from
 * the request and that store.
 */
package site;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhotoSite {

	/** An answer of the site's error form. */
	static class SiteError extends Exception {
		final int code;

		SiteError(int code, String reason) {
			super(reason);
			this.code = code;
		}
	}

	static final int PAGE_SIZE = 10;

	private final HttpServer server;
	private final List<JSONObject> users = new ArrayList<>();
	private final Map<String, JSONObject> sessions = new HashMap<>();
	private final List<JSONObject> messages = new ArrayList<>();
	/** queue number of an upload -> the stored photo */
	private final Map<Long, JSONObject> queue = new HashMap<>();
	private int nextId = 1000;

	/** Starts the stand-in and points the JVM's HTTP proxy settings at it. */
	public static PhotoSite start() throws Exception {
		PhotoSite site = new PhotoSite(new JSONObject(
				new String(Files.readAllBytes(Paths.get("stubs", "site.json")), StandardCharsets.UTF_8)));
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(site.server.getAddress().getPort()));
		return site;
	}

	PhotoSite(JSONObject seed) throws Exception {
		users.addAll(list(seed.getJSONArray("users")));
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		byte[] body = ex.getRequestBody().readAllBytes();
		String path = ex.getRequestURI().getPath();
		Map<String, String> q = params(ex.getRequestURI().getRawQuery());
		String answer;
		if (path.equals("/ajax_action/sprawdz_fotki")) {
			answer = checkPhotos(new String(body, StandardCharsets.UTF_8));
		} else {
			JSONObject json = new JSONObject();
			try {
				String[] call = path.substring(1).replace(".json", "").split("/");
				Object data = call(call[0] + "/" + call[1], q, body, ex.getRequestHeaders().getFirst("Content-Type"));
				json.put("status", "ok");
				if (data != null)
					json.put("data", data);
			} catch (SiteError e) {
				json = error(e.code, e.getMessage());
			} catch (Exception e) {
				json = error(1, "Niepoprawne zapytanie: " + e.getMessage());
			}
			answer = json.toString();
		}
		byte[] out = answer.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(200, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	private static JSONObject error(int code, String reason) {
		try {
			return new JSONObject().put("status", "error").put("error_code", code).put("reason", reason);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Map<String, String> params(String raw) {
		Map<String, String> q = new HashMap<>();
		if (raw != null)
			for (String pair : raw.split("&"))
				if (pair.contains("="))
					q.put(decode(pair.substring(0, pair.indexOf('='))), decode(pair.substring(pair.indexOf('=') + 1)));
		return q;
	}

	private static String decode(String s) {
		return URLDecoder.decode(s, StandardCharsets.UTF_8);
	}

	private synchronized Object call(String action, Map<String, String> q, byte[] body, String contentType)
			throws Exception {
		JSONObject me = actingUser(q);
		switch (action) {
		case "users/hash_get": {
			String[] identity = new String(Base64.getDecoder().decode(q.get("identity")), StandardCharsets.UTF_8)
					.split(":", 2);
			return new JSONObject().put("hash", hash(checkPassword(identity[0], identity[1])));
		}
		case "site/login": {
			String sid = UUID.randomUUID().toString();
			sessions.put(sid, checkPassword(q.get("login"), q.get("password")));
			return new JSONObject().put("sid", sid);
		}
		case "site/logout":
			signedIn(me);
			sessions.remove(q.get("sid"));
			return null;
		case "users/details_get":
			return details(q.containsKey("login") ? userByLogin(q.get("login")) : user(q.get("id")));
		case "users/about_get": {
			JSONObject user = user(q.get("user_id"));
			return new JSONObject().put("user_id", user.getInt("id")).put("about", user.optString("about"));
		}
		case "users/search": {
			JSONArray found = new JSONArray();
			for (JSONObject user : users)
				if (user.getString("login").toLowerCase().contains(q.get("login").toLowerCase()))
					found.put(new JSONObject().put("id", user.getInt("id")).put("login", user.getString("login")));
			return new JSONObject().put("users", found);
		}
		case "albums/get": {
			JSONObject user = user(q.get("owner_id"));
			JSONObject albums = new JSONObject();
			for (JSONObject album : list(user.getJSONArray("albums")))
				albums.put(String.valueOf(album.getInt("album_nr")), album(user, album));
			return new JSONObject().put("liczba", albums.length()).put("albums", albums);
		}
		case "albums/add": {
			JSONObject owner = user(q.get("owner_id"));
			if (me != owner)
				throw new SiteError(3, "Brak uprawnień do albumów tego użytkownika");
			JSONArray list = owner.getJSONArray("albums");
			JSONObject album = new JSONObject().put("album_nr", list.length() + 1).put("nazwa", q.get("nazwa"))
					.put("typ", q.get("typ")).put("photos", new JSONArray());
			list.put(album);
			return new JSONObject().put("album_nr", album.getInt("album_nr"));
		}
		case "albums/photos_get": {
			JSONObject owner = user(q.get("owner_id"));
			JSONArray fotki = new JSONArray();
			for (JSONObject photo : list(albumOf(owner, q.get("album_nr")).getJSONArray("photos")))
				fotki.put(photo(owner, photo));
			return new JSONObject().put("fotki", fotki);
		}
		case "upload/put":
			return upload(me, q, body, contentType);
		case "users/entries_get": {
			JSONObject owner = user(q.get("user_id"));
			List<JSONObject> entries = list(owner.getJSONArray("entries"));
			JSONArray page = new JSONArray();
			for (JSONObject entry : page(entries, q, PAGE_SIZE)) {
				JSONObject author = user(String.valueOf(entry.getInt("user_id")));
				page.put(new JSONObject(entry, new String[] { "id", "user_id", "content", "datetime_str" })
						.put("login", author.getString("login"))
						.put("av_url_48", "http://www.renlabex.pl/av/" + author.getInt("id") + "_48.jpg"));
			}
			return new JSONObject().put("total_count", entries.size()).put("count", page.length()).put("entries", page);
		}
		case "users/entry_add": {
			JSONObject entry = new JSONObject().put("id", nextId++).put("user_id", signedIn(me).getInt("id"))
					.put("content", q.get("content")).put("datetime_str", "przed chwilą");
			user(q.get("user_id")).getJSONArray("entries").put(entry);
			return new JSONObject().put("entry_id", entry.getInt("id"));
		}
		case "users/entry_del":
			return removeEntry(me, q.get("entry_id"), null);
		case "users/comments_del":
			return removeEntry(me, q.get("comment_id"), q.get("user_id"));
		case "users/friends_get": {
			String filter = q.getOrDefault("filter", "all");
			List<JSONObject> friends = new ArrayList<>();
			for (JSONObject friend : list(user(q.get("user_id")).getJSONArray("friends")))
				if (filter.equals("all") || filter.equals(friend.getString("kind")))
					friends.add(details(user(String.valueOf(friend.getInt("id")))).put("kind", friend.getString("kind")));
			return new JSONObject().put("count", friends.size()).put("friends", new JSONArray(page(friends, q, 20)));
		}
		case "users/presents_get": {
			List<JSONObject> presents = new ArrayList<>();
			for (JSONObject present : list(user(q.get("user_id")).getJSONArray("presents")))
				presents.add(new JSONObject().put("nazwa", present.getString("nazwa")).put("from_id", present.getInt("from"))
						.put("from_login", user(String.valueOf(present.getInt("from"))).getString("login")));
			return new JSONObject().put("count", presents.size()).put("presents", new JSONArray(page(presents, q, PAGE_SIZE)));
		}
		case "pw/message_send": {
			JSONObject to = user(q.get("user_id_relacja"));
			JSONObject message = new JSONObject().put("id", nextId++).put("from_id", signedIn(me).getInt("id"))
					.put("to_id", to.getInt("id")).put("tresc", q.get("tresc"));
			messages.add(message);
			return new JSONObject().put("message_id", message.getInt("id"));
		}
		case "pw/box_get": {
			String box = q.getOrDefault("box", "all");
			int id = signedIn(me).getInt("id");
			List<JSONObject> found = new ArrayList<>();
			for (JSONObject m : messages)
				if ((!box.equals("out") && m.getInt("to_id") == id) || (!box.equals("in") && m.getInt("from_id") == id))
					found.add(m);
			return new JSONObject().put("count", found.size()).put("messages", new JSONArray(page(found, q, PAGE_SIZE)));
		}
		case "pw/talk_get": {
			int id = signedIn(me).getInt("id"), other = user(q.get("user_id_relacja")).getInt("id");
			List<JSONObject> talk = new ArrayList<>();
			for (JSONObject m : messages)
				if ((m.getInt("from_id") == id && m.getInt("to_id") == other)
						|| (m.getInt("from_id") == other && m.getInt("to_id") == id))
					talk.add(m);
			return new JSONObject().put("count", talk.size()).put("messages", new JSONArray(page(talk, q, PAGE_SIZE)));
		}
		case "users/photo_vote_add": {
			signedIn(me);
			for (JSONObject album : list(user(q.get("user_id")).getJSONArray("albums")))
				for (JSONObject photo : list(album.getJSONArray("photos")))
					if (String.valueOf(photo.getLong("id")).equals(q.get("zdjecie_id"))) {
						photo.put("votes", photo.getInt("votes") + 1);
						return new JSONObject().put("zdjecie_id", photo.getLong("id")).put("votes", photo.getInt("votes"));
					}
			throw new SiteError(8, "Nie ma zdjęcia " + q.get("zdjecie_id"));
		}
		case "site/ranking_get": {
			// age: the age group's decade (2 is 20 to 29), 0 every age
			int decade = Integer.parseInt(q.getOrDefault("age", "0"));
			List<JSONObject> ranked = new ArrayList<>();
			for (JSONObject user : users)
				if (user.getString("gender").equals(q.get("gender")) && (decade == 0 || user.getInt("age") / 10 == decade)) {
					int votes = 0;
					for (JSONObject album : list(user.getJSONArray("albums")))
						for (JSONObject photo : list(album.getJSONArray("photos")))
							votes += photo.getInt("votes");
					ranked.add(new JSONObject().put("id", user.getInt("id")).put("login", user.getString("login"))
							.put("votes", votes));
				}
			ranked.sort((a, b) -> b.optInt("votes") - a.optInt("votes"));
			return new JSONObject().put("count", ranked.size()).put("ranking", new JSONArray(page(ranked, q, PAGE_SIZE)));
		}
		case "users/nearbyme_get": {
			signedIn(me).put("lat", Double.parseDouble(q.get("lat"))).put("long", Double.parseDouble(q.get("long")));
			List<JSONObject> near = new ArrayList<>();
			for (JSONObject user : users) {
				double km = distance(me, user);
				if (user != me && km <= NEARBY_KM)
					near.add(new JSONObject().put("id", user.getInt("id")).put("login", user.getString("login"))
							.put("distance", Math.round(km * 10) / 10.0));
			}
			near.sort((a, b) -> Double.compare(a.optDouble("distance"), b.optDouble("distance")));
			return new JSONObject().put("users", new JSONArray(near));
		}
		default:
			throw new SiteError(404, "Nieznana metoda " + action);
		}
	}

	/** Takes away an entry of any profile: its author or the profile's owner may; authorId, if given, must be the author. */
	private JSONObject removeEntry(JSONObject me, String id, String authorId) throws Exception {
		signedIn(me);
		for (JSONObject owner : users) {
			JSONArray entries = owner.getJSONArray("entries");
			for (int i = 0; i < entries.length(); i++) {
				JSONObject entry = entries.getJSONObject(i);
				if (String.valueOf(entry.getInt("id")).equals(id)
						&& (authorId == null || String.valueOf(entry.getInt("user_id")).equals(authorId))) {
					if (me != owner && me.getInt("id") != entry.getInt("user_id"))
						throw new SiteError(3, "Brak uprawnień do wpisu " + id);
					entries.remove(i);
					return new JSONObject().put("entry_id", entry.getInt("id"));
				}
			}
		}
		throw new SiteError(7, "Nie ma wpisu " + id);
	}

	private static List<JSONObject> list(JSONArray array) throws JSONException {
		List<JSONObject> list = new ArrayList<>();
		for (int i = 0; i < array.length(); i++)
			list.add(array.getJSONObject(i));
		return list;
	}

	/** The page'th (from 1) run of "limit" items, limit as given or the default. */
	private static List<JSONObject> page(List<JSONObject> all, Map<String, String> q, int limit) {
		limit = Integer.parseInt(q.getOrDefault("limit", String.valueOf(limit)));
		int from = Math.max(0, Integer.parseInt(q.getOrDefault("page", "1")) - 1) * limit;
		return all.subList(Math.min(from, all.size()), Math.min(from + limit, all.size()));
	}

	static final double NEARBY_KM = 50;

	private static double distance(JSONObject a, JSONObject b) throws JSONException {
		double lat1 = Math.toRadians(a.getDouble("lat")), lat2 = Math.toRadians(b.getDouble("lat"));
		double dLong = Math.toRadians(b.getDouble("long") - a.getDouble("long"));
		return 6371 * Math.acos(Math.min(1, Math.sin(lat1) * Math.sin(lat2) + Math.cos(lat1) * Math.cos(lat2) * Math.cos(dLong)));
	}

	private JSONObject actingUser(Map<String, String> q) throws Exception {
		String method = q.get("api.auth_method");
		if ("hash".equals(method)) {
			for (JSONObject user : users)
				if (hash(user).equals(q.get("hash")))
					return user;
			throw new SiteError(2, "Niepoprawny hash");
		}
		if ("sid".equals(method)) {
			if (!sessions.containsKey(q.get("sid")))
				throw new SiteError(2, "Sesja wygasła");
			return sessions.get(q.get("sid"));
		}
		return null;
	}

	private static JSONObject signedIn(JSONObject me) throws SiteError {
		if (me == null)
			throw new SiteError(2, "Wymagane zalogowanie");
		return me;
	}

	private JSONObject checkPassword(String loginOrEmail, String password) throws Exception {
		for (JSONObject user : users)
			if ((user.getString("login").equals(loginOrEmail) || user.optString("email").equals(loginOrEmail))
					&& user.getString("password").equals(password))
				return user;
		throw new SiteError(2, "Niepoprawny login lub hasło");
	}

	static String hash(JSONObject user) throws Exception {
		byte[] digest = MessageDigest.getInstance("SHA-1")
				.digest((user.getString("login") + ":" + user.getString("password")).getBytes(StandardCharsets.UTF_8));
		StringBuilder hex = new StringBuilder();
		for (byte b : digest)
			hex.append(String.format("%02x", b));
		return hex.toString();
	}

	JSONObject user(String id) throws Exception {
		for (JSONObject user : users)
			if (String.valueOf(user.getInt("id")).equals(id))
				return user;
		throw new SiteError(4, "Nie ma użytkownika " + id);
	}

	private JSONObject userByLogin(String login) throws Exception {
		for (JSONObject user : users)
			if (user.getString("login").equals(login))
				return user;
		throw new SiteError(4, "Nie ma użytkownika " + login);
	}

	/** The profile fields of users/details_get: the seed's user less its secrets and collections. */
	private static JSONObject details(JSONObject user) throws JSONException {
		JSONObject details = new JSONObject();
		for (String field : new String[] { "id", "login", "gender", "created", "av_url_32", "av_url_64", "av_url",
				"ratings_given", "ratings_avarage", "setup", "login_color", "relationship" })
			if (user.has(field))
				details.put(field, user.get(field));
		return details;
	}

	private static JSONObject albumOf(JSONObject owner, String albumNr) throws Exception {
		for (JSONObject album : list(owner.getJSONArray("albums")))
			if (String.valueOf(album.getInt("album_nr")).equals(albumNr))
				return album;
		throw new SiteError(5, "Nie ma albumu " + albumNr);
	}

	private static JSONObject album(JSONObject owner, JSONObject album) throws JSONException {
		return new JSONObject(album, new String[] { "album_nr", "nazwa", "typ", "comments" })
				.put("liczba", album.getJSONArray("photos").length())
				.put("url", "/profil/" + owner.getString("login") + "/albumy/" + album.getInt("album_nr"));
	}

	private static JSONObject photo(JSONObject owner, JSONObject photo) throws JSONException {
		String url = "http://www.renlabex.pl/zdjecia/" + owner.getInt("id") + "/" + photo.getLong("id");
		return new JSONObject(photo, new String[] { "id", "podpis", "width", "height" })
				.put("src", new JSONObject().put("url_96_t", url + "_96_t.jpg").put("url_500", url + "_500.jpg"));
	}

	private Object upload(JSONObject me, Map<String, String> q, byte[] body, String contentType) throws Exception {
		JSONObject album = albumOf(signedIn(me), q.get("album_nr"));
		String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
		String text = new String(body, StandardCharsets.ISO_8859_1);
		int start = text.indexOf("\r\n\r\n", text.indexOf(boundary)) + 4;
		int end = text.lastIndexOf("\r\n" + boundary + "--");
		BufferedImage image = start < 4 || end < start ? null
				: ImageIO.read(new ByteArrayInputStream(body, start, end - start));
		if (image == null)
			throw new SiteError(6, "Plik nie jest zdjęciem");
		JSONObject photo = new JSONObject().put("id", nextId++).put("podpis", q.getOrDefault("description", ""))
				.put("width", image.getWidth()).put("height", image.getHeight()).put("votes", 0);
		album.getJSONArray("photos").put(photo);
		long number = queue.size() + 1;
		queue.put(number, photo.put("album_nr", album.getInt("album_nr")).put("owner_id", me.getInt("id")));
		return number;
	}

	/** PhotoChecker's form: val={"ids":[...],"owner_id":N}; answers each queued photo that is in its album. */
	private synchronized String checkPhotos(String form) {
		try {
			JSONObject val = new JSONObject(decode(form.substring(form.indexOf("val=") + 4)));
			JSONObject url = new JSONObject(), podpis = new JSONObject(), id = new JSONObject();
			JSONArray ids = val.getJSONArray("ids");
			for (int i = 0; i < ids.length(); i++) {
				JSONObject photo = queue.get(ids.getLong(i));
				if (photo != null && photo.getInt("owner_id") == val.getInt("owner_id")) {
					String key = String.valueOf(ids.getLong(i));
					url.put(key, "/profil/" + user(String.valueOf(photo.getInt("owner_id"))).getString("login")
							+ "/albumy/" + photo.getInt("album_nr") + "/" + photo.getLong("id"));
					podpis.put(key, photo.getString("podpis"));
					id.put(key, String.valueOf(photo.getLong("id")));
				}
			}
			JSONObject data = new JSONObject();
			if (url.length() > 0)
				data.put("url", url).put("podpis", podpis).put("id", id);
			return new JSONObject().put("status", "OK").put("data", data).toString();
		} catch (Exception e) {
			return error(1, "Niepoprawne zapytanie").toString();
		}
	}
}
