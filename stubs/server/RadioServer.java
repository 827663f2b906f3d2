/*
 * Stand-in for the radio service's servers that the SDK's ProtocolTransactionManager names: the
 * JSON gateway (sessions, users, beacons, events, weather, settings, uploads), the OAuth service,
 * the station manager REST API (presets, widget pages, search, station detail, linked accounts,
 * nearby settings, my-config) and the image, audio and upload hosts. Users, sessions, presets,
 * likes, shouts, linked accounts and settings are kept in memory, seeded from
 * stubs/radio-data.json; every answer is computed from the request and that state. It listens on
 * 127.0.0.1 only, on the ports the code's URLs use: HTTP 80 and 4321, HTTPS 443. The code's own
 * host names reach it through the JVM's hosts file (stubs/hosts). Start: bash stubs/server/start.sh
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Every request on the three listeners goes through handle. It reads the body and query, then runs
 * route inside a block synchronized on this one server object, so route and all in-memory state
 * are reached by one request at a time. Route picks the service from the path alone and never
 * looks at the host. Gateway bodies are told apart by the first key of their JSON object, and most
 * calls need a session id found in sessions. Sessions and partner tokens are never removed, and
 * nothing is written back to the seed file.
 */
public final class RadioServer implements HttpHandler {
	static final String SM = "https://stationmanager.example/stationmanager-api/app/";
	static final String IMG = "http://images.example/img/";
	static final String MEDIA = "https://audio.example/media/";
	static final String PAGES = "https://www.radio-service.example/client_text/";
	static final String[] ACTIONS = {"OPEN:SYNC", "CLOSE:ASYNC", "LIKE:SYNC", "DISLIKE:SYNC", "NEXT_TRACK:ASYNC",
			"PREVIOUS_TRACK:ASYNC", "FINISH_TRACK:ASYNC", "PAUSE:ASYNC", "RESUME:ASYNC", "STOP:ASYNC", "TIME_SHIFT:ASYNC",
			"PLAY_POSITION:ASYNC", "MORE_DATA:SYNC"};
	static final long STATE_VER = 1;
	/** Days a new user may sign in before the e-mail address must be verified. */
	static final long VERIFY_DAYS = 7;

	static final class Station {
		String id, smId, name, category, publisher, about, nearby, cachePolicy;
		boolean featured, lbs, explicit, shouts;
		int skipsPerHour;
		List<Object> actions;
		final List<Item> content = new ArrayList<>();
	}

	static final class Item {
		String id, title, audioType, category;
		Map<String, Object> place;
		int seconds;
		long time;
		Station station;
		byte[] audio;
	}

	static final class User {
		String email, password, displayName, gender, locale = "en_US", sortType = "CUSTOM", fuel = "regular", hotelKeyword = "";
		int birthYear, region = 1;
		boolean guest, verified = true, playExplicit = true;
		long portraitId, lastPlayedDate, resetRequested, joined = System.currentTimeMillis() / 1000;
		final List<String> presets = new ArrayList<>();
		final List<String> cities = new ArrayList<>();
		final Map<String, String> likes = new HashMap<>();
		final Map<String, Integer> plays = new HashMap<>();
		final Map<String, List<Long>> skips = new HashMap<>();
		final LinkedList<String> history = new LinkedList<>();
		final Map<String, String> sso = new HashMap<>();
		final Map<String, String> linked = new LinkedHashMap<>();
		final Map<String, Map<String, Object>> stationParams = new HashMap<>();
		final Map<String, Map<String, String>> places = new HashMap<>();
		final Map<String, Boolean> filterResults = new HashMap<>();
		final List<Object> shares = new ArrayList<>();
		List<Object> myConfig;
	}

	static final class Session {
		String id;
		User user;
		final List<Object> events = new ArrayList<>();
	}

	/** A linked-account sign-in waiting for the user: OAuth device codes and PIN requests. */
	static final class Pending {
		String account, userCode, pin, secret;
		User user;
		boolean approved;
	}

	record Reply(byte[] bytes, String type) {
	}

	final Map<String, Object> data;
	final String passwordKey;
	final Map<String, Station> stations = new LinkedHashMap<>();
	final Map<String, Item> items = new HashMap<>();
	final Map<String, User> users = new LinkedHashMap<>();
	final Map<String, Session> sessions = new HashMap<>();
	final Map<String, Object[]> partnerTokens = new HashMap<>();
	final Map<String, byte[]> uploads = new HashMap<>();
	final Map<String, Pending> pending = new HashMap<>();
	final List<Object> anonymousEvents = new ArrayList<>();
	final SecureRandom random = new SecureRandom();
	long nextId = 900000;

	RadioServer(Map<String, Object> data) {
		this.data = data;
		passwordKey = Json.str(data, "passwordKey");
		for (Object o : Json.list(data.get("stations"))) {
			Map<String, Object> m = Json.map(o);
			Station x = new Station();
			x.id = Json.str(m, "id");
			x.smId = "n-" + x.id;
			x.name = Json.str(m, "name");
			x.category = Json.str(m, "category");
			x.publisher = Json.str(m, "publisher");
			x.about = Json.str(m, "about");
			x.nearby = Json.str(m, "nearby");
			x.featured = Boolean.TRUE.equals(m.get("featured"));
			x.explicit = Boolean.TRUE.equals(m.get("explicit"));
			x.shouts = Boolean.TRUE.equals(m.get("shouts"));
			x.lbs = "lbs".equals(m.get("class"));
			x.cachePolicy = Json.str(m, "cachePolicy");
			x.skipsPerHour = (int) Json.num(m, "skipsPerHour", 0);
			x.actions = Json.list(m.get("actions"));
			for (Object c : Json.list(m.get("content"))) {
				List<Object> t = Json.list(c);
				x.content.add(item(x, (String) t.get(0), (String) t.get(1), ((Number) t.get(2)).intValue()));
			}
			stations.put(x.smId, x);
		}
		for (Object o : Json.list(data.get("users"))) {
			Map<String, Object> m = Json.map(o);
			User u = newUser(Json.str(m, "email"), Json.str(m, "password"), Json.str(m, "displayName"), Json.list(m.get("presets")));
			u.gender = Json.str(m, "gender");
			u.birthYear = (int) Json.num(m, "birthYear", 0);
			u.verified = !Boolean.FALSE.equals(m.get("verified"));
			u.joined = Json.num(m, "joined", u.joined);
			Map<String, Object> sso = Json.map(m.get("sso"));
			if (sso != null) sso.forEach((k, v) -> u.sso.put(k, String.valueOf(v)));
			Map<String, Object> last = Json.map(m.get("lastPlayed"));
			if (last != null) {
				u.history.add(Json.str(last, "station"));
				u.lastPlayedDate = Json.num(last, "date", 0);
			}
		}
		for (Object o : Json.list(data.get("partnerTokens"))) {
			Map<String, Object> m = Json.map(o);
			partnerTokens.put(Json.str(m, "token"), new Object[] {Json.str(m, "partner"), users.get(Json.str(m, "user"))});
		}
	}

	Item item(Station x, String id, String title, int seconds) {
		Item it = new Item();
		it.id = id;
		it.title = title;
		it.seconds = seconds;
		it.station = x;
		// an item made anew with the same title keeps its time, so the station's content version stays
		Item old = items.get(id);
		it.time = old != null && title.equals(old.title) ? old.time : System.currentTimeMillis() / 1000;
		items.put(id, it);
		return it;
	}

	User newUser(String email, String password, String name, List<Object> presets) {
		User u = new User();
		u.email = email;
		u.password = password;
		u.displayName = name;
		for (Object p : presets) u.presets.add(String.valueOf(p));
		for (Object c : Json.list(data.get("defaultWeatherCities"))) u.cities.add(String.valueOf(c));
		u.myConfig = Json.list(Json.parse(Json.write(data.get("myConfig"))));
		users.put(email.toLowerCase(Locale.ROOT), u);
		return u;
	}

	// ---------------------------------------------------------------- HTTP

	@Override
	public void handle(HttpExchange ex) {
		int code = 200;
		byte[] body;
		String type = "application/json; charset=UTF-8";
		String path = ex.getRequestURI().getRawPath();
		try {
			byte[] in = ex.getRequestBody().readAllBytes();
			Map<String, String> q = query(ex.getRequestURI().getRawQuery());
			Object out;
			synchronized (this) {
				out = route(ex.getRequestMethod(), path, q, in, ex.getRequestHeaders().getFirst("Content-Type"));
			}
			// Any result other than a Reply or a String, maps and lists alike, is written as JSON
			// with the default type. Null means the path matched nothing, and an exception thrown
			// by route gives 500 with the exception's text.
			if (out == null) {
				code = 404;
				body = ("Not found: " + path).getBytes(StandardCharsets.UTF_8);
				type = "text/plain; charset=UTF-8";
			} else if (out instanceof Reply r) {
				body = r.bytes();
				type = r.type();
			} else if (out instanceof String s) {
				body = s.getBytes(StandardCharsets.UTF_8);
				type = "text/plain; charset=UTF-8";
			} else {
				body = Json.write(out).getBytes(StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			e.printStackTrace();
			code = 500;
			body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
			type = "text/plain; charset=UTF-8";
		}
		// Each request is logged to standard output with its Host header, path and status. The
		// query string is not part of the line, so session ids stay out of the log.
		System.out.println(ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Host") + path + " -> " + code);
		try {
			ex.getResponseHeaders().set("Content-Type", type);
			// An empty body is sent with length -1, which HttpExchange takes as no response body.
			// A length of 0 would instead mean chunked encoding.
			ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(body);
			}
		} catch (Exception e) {
			System.out.println("reply failed: " + e);
		}
	}

	static Map<String, String> query(String raw) {
		Map<String, String> q = new LinkedHashMap<>();
		if (raw == null) return q;
		for (String part : raw.split("&")) {
			int eq = part.indexOf('=');
			String k = eq < 0 ? part : part.substring(0, eq);
			String v = eq < 0 ? "" : part.substring(eq + 1);
			try {
				v = URLDecoder.decode(v, StandardCharsets.UTF_8);
			} catch (IllegalArgumentException e) {
				// an undecodable value is kept as it came
			}
			q.putIfAbsent(k, v);
		}
		return q;
	}

	static Map<String, Object> json(byte[] in) {
		String s = new String(in, StandardCharsets.UTF_8).trim();
		return s.isEmpty() ? new LinkedHashMap<>() : Json.parseObject(s);
	}

	static Map<String, Object> ok() {
		return Json.obj("type", 0, "code", 0, "msg", "");
	}

	static Map<String, Object> ok(int code, String msg) {
		return Json.obj("type", 0, "code", code, "msg", msg);
	}

	static Map<String, Object> error(int code, String msg) {
		return Json.obj("type", 2, "code", code, "msg", msg);
	}

	static Reply page(String title, String text) {
		String html = "<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1><p>" + text + "</p></body></html>";
		return new Reply(html.getBytes(StandardCharsets.UTF_8), "text/html; charset=UTF-8");
	}

	Object route(String method, String path, Map<String, String> q, byte[] in, String contentType) throws Exception {
		if (path.endsWith("/LvSpJSONServlet2")) return q.containsKey("data") ? upload(q, in) : gateway(json(in));
		if (path.endsWith("/OauthService/session")) return partnerSession(q, json(in));
		if (path.endsWith("/OauthService/create_token")) return createToken(q, json(in));
		if (path.endsWith("/webapp/site/passwordResetForm")) return passwordResetForm(method, in);
		if (path.endsWith("/stationmanager-api/PresetStation")) return presetStation(json(in));
		int app = path.indexOf("/stationmanager-api/app/");
		if (app >= 0) return stationManager(method, path.substring(app + 24), q, in);
		if (path.endsWith("/LSAudioProcessorSvc/ContentUpload")) return shoutUpload(q, in, contentType);
		if (path.endsWith("/analytics/upload")) return fileUpload(in, contentType);
		if (path.startsWith("/media/")) return media(path.substring(7).replaceAll("\\.[a-z0-9]+$", ""));
		if (path.startsWith("/portrait/")) {
			byte[] b = uploads.get(path.substring(10).replaceAll("\\.[a-z]+$", ""));
			return b == null ? null : new Reply(b, "image/jpeg");
		}
		String lower = path.toLowerCase(Locale.ROOT);
		// No images are stored. Any path ending in an image extension is drawn on the spot by
		// Media.image from the lower-cased path, so a path gives the same picture whatever its
		// case and on every request.
		if (lower.matches(".*\\.(png|jpg|jpeg|gif)$")) {
			return new Reply(Media.image(lower), lower.endsWith(".png") ? "image/png" : "image/jpeg");
		}
		// Web pages are not stored either. Every GET ending in .html, or under /web/ or /help,
		// gets the same generic page, which names only the asked path.
		if ("GET".equals(method) && (lower.endsWith(".html") || lower.contains("/web/") || lower.startsWith("/help"))) {
			return page("Radio service", "This page stands for " + path + ".");
		}
		return null;
	}

	// ---------------------------------------------------------------- JSON gateway

	Object gateway(Map<String, Object> req) {
		if (req.isEmpty()) return Json.obj("status", error(400, "Empty request"));
		String root = req.keySet().iterator().next();
		Map<String, Object> r = Json.map(req.get(root));
		if (r == null) r = new LinkedHashMap<>();
		switch (root) {
			case "sessionRequest": return login(r);
			case "tokenSessionRequest": return tokenLogin(r);
			case "userCreationRequest": return createUser(r);
			case "emailConfirmationRequest": return confirmEmail(r);
			case "event": return event(r);
			default: break;
		}
		String replyKey = switch (root) {
			case "beacon" -> "beaconResponse";
			case "weatherRequest" -> "weatherResponse";
			case "contentFeedback" -> "contentFeedback";
			case "serviceChange", "serviceActivation", "serviceDeactivation" -> "serviceResponse";
			case "share" -> "shareResponse";
			case "userSettings" -> "userSettingsResponse";
			case "availableUserRegionsRequest" -> "availableUserRegionsResponse";
			case "changeUserRegionRequest" -> "changeUserRegionResponse";
			default -> null;
		};
		if (replyKey == null) return Json.obj("status", error(400, "Unknown request " + root));
		Session s = sessions.get(Json.str(r, "sessionId"));
		if (s == null) {
			Map<String, Object> err = error(501, "Session expired");
			return Json.obj(replyKey, "contentFeedback".equals(root) ? err : Json.obj("status", err));
		}
		User u = s.user;
		switch (root) {
			case "beacon": return beacon(u, r);
			case "weatherRequest": return weather(r);
			case "contentFeedback": {
				Item it = items.get(Json.str(r, "contentId"));
				if (it == null) return Json.obj(replyKey, error(404, "Unknown content"));
				u.likes.put(it.id, Json.num(r, "rating", 0) > 0 ? "LIKE" : "DISLIKE");
				return Json.obj(replyKey, ok());
			}
			case "share": {
				u.shares.add(r);
				return Json.obj(replyKey, Json.obj("status", ok()));
			}
			case "userSettings": return Json.obj(replyKey, Json.obj("status", userSettings(u, r)));
			case "availableUserRegionsRequest": return Json.obj(replyKey, Json.obj("status", ok(), "currentUserRegionId", u.region,
					"userRegions", data.get("regions")));
			case "changeUserRegionRequest": {
				long id = Json.num(r, "userRegionId", -1);
				for (Object o : Json.list(data.get("regions"))) {
					if (Json.num(Json.map(o), "userRegionId", -2) == id) {
						u.region = (int) id;
						return Json.obj(replyKey, Json.obj("status", ok()));
					}
				}
				return Json.obj(replyKey, Json.obj("status", error(404, "Unknown region " + id)));
			}
			default: {
				Station x = station(Json.str(r, "serviceId"));
				if (x == null) return Json.obj(replyKey, Json.obj("status", error(404, "Unknown service")));
				Map<String, Object> params = u.stationParams.computeIfAbsent(x.smId, k -> new LinkedHashMap<>());
				if ("serviceChange".equals(root) && Json.map(r.get("parameters")) != null) params.putAll(Json.map(r.get("parameters")));
				if (!"serviceChange".equals(root)) params.put("active", String.valueOf("serviceActivation".equals(root)));
				return Json.obj(replyKey, Json.obj("status", ok()));
			}
		}
	}

	User findUser(String email) {
		return email == null ? null : users.get(email.toLowerCase(Locale.ROOT));
	}

	/** The SDK sends the password as typed, or on a session renew as md5(timestamp + md5(password + key) + key). */
	boolean passwordMatches(User u, String given, Object timestamp) {
		if (given == null || u.guest) return false;
		if (given.equals(u.password)) return true;
		return timestamp != null && given.equalsIgnoreCase(md5(timestamp + md5(u.password + passwordKey) + passwordKey));
	}

	static String md5(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			StringBuilder b = new StringBuilder();
			for (byte x : d) b.append(String.format("%02x", x));
			return b.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	Object login(Map<String, Object> r) {
		User u = findUser(Json.str(r, "userId"));
		if (u == null || !passwordMatches(u, Json.str(r, "password"), r.get("timestamp"))) {
			return Json.obj("sessionResponse", Json.obj("status", error(504, "Unknown user name or wrong password")));
		}
		if (!u.verified && System.currentTimeMillis() / 1000 - u.joined > VERIFY_DAYS * 86400) {
			return Json.obj("sessionResponse", Json.obj("status", error(1001, "Please verify your e-mail address first")));
		}
		return sessionResponse(u, r);
	}

	Object tokenLogin(Map<String, Object> r) {
		String type = Json.str(r, "tokenType");
		String token = Json.str(r, "token");
		if (token == null || token.isEmpty()) return Json.obj("sessionResponse", Json.obj("status", error(504, "No token")));
		if (Json.list(data.get("ssoProviders")).contains(type)) {
			for (User u : users.values()) {
				if (token.equals(u.sso.get(type))) return sessionResponse(u, r);
			}
			return Json.obj("sessionResponse", Json.obj("status", error(504, "Unknown " + type + " token")));
		}
		User g = users.get("guest:" + token);
		if (g == null) {
			g = newUser("guest:" + token, null, "Guest", Json.list(data.get("guestPresets")));
			g.guest = true;
			g.verified = false;
		}
		return sessionResponse(g, r);
	}

	Object partnerSession(Map<String, String> q, Map<String, Object> req) {
		Object[] t = partnerTokens.get(q.get("access_token"));
		if (t == null || !t[0].equals(q.get("partner_id")) || req.isEmpty()) {
			return Json.obj("sessionResponse", Json.obj("status", error(2000, "Invalid OAuth token")));
		}
		return sessionResponse((User) t[1], Json.map(req.values().iterator().next()));
	}

	Object createToken(Map<String, String> q, Map<String, Object> r) {
		User u = findUser(Json.str(r, "email"));
		String partner = q.get("partner_id");
		if (partner == null || partner.isEmpty() || u == null || !passwordMatches(u, Json.str(r, "password"), r.get("timestamp"))) {
			return Json.obj("status", error(504, "Unknown user name or wrong password"));
		}
		String token = newId();
		partnerTokens.put(token, new Object[] {partner, u});
		return Json.obj("status", ok(), "partner_id", partner, "access_token", token);
	}

	Object sessionResponse(User u, Map<String, Object> r) {
		Session s = new Session();
		s.id = newId();
		s.user = u;
		sessions.put(s.id, s);
		if (r != null && r.get("locale") != null) u.locale = Json.str(r, "locale");
		List<Object> list = new ArrayList<>();
		for (Station x : visible(u)) list.add(stationEntry(u, x, true, null));
		Station last = u.history.isEmpty() ? null : stations.get(u.history.getFirst());
		Map<String, Object> policy = null;
		if (r != null && r.get("deviceInfo") != null) {
			policy = new LinkedHashMap<>(Json.map(data.get("policy")));
			policy.put("lockImageURL", IMG + "lock.png");
			policy.put("imagePackBaseUrl", IMG + "pack/");
		}
		// activated is always true, resuming always false and serverVersion a fixed string. conVer
		// is the current time in milliseconds, so two sessions made in different milliseconds get
		// different values.
		return Json.obj("sessionResponse", Json.obj("status", ok(), "sessionId", s.id, "activated", true, "resuming", false,
				"serverVersion", "stand-in", "conVer", String.valueOf(System.currentTimeMillis()), "settings", settings(u),
				"stations", list, "policy", policy,
				"lastPlayedStation", last == null ? null : last.id, "lastPlayedStationDate", last == null ? null : u.lastPlayedDate));
	}

	Map<String, Object> settings(User u) {
		String home = SM + "sm/CategoriesPage?categoryPath=home&sessionId={SESSION_ID}";
		return Json.obj("username", u.displayName, "email", u.guest ? "" : u.email, "userRating", 0, "verified", u.verified,
				"iconVersion", "1", "playExplicit", u.playExplicit, "portraitId", u.portraitId, "locale", u.locale, "appURL", "",
				"audioServicesShoutURL", "https://audio.example/LSAudioProcessorSvc/ContentUpload?contentId={CONTENT_ID}&sessionId={SESSION_ID}",
				"initialViewURL", home, "portaitURLPattern", "http://images.example/portrait/{PORTRAIT_ID}.jpg",
				"imagePackBaseUrl", IMG + "pack/", "privacyPolicyUrl", PAGES + "privacy_policy_2.html",
				"partnersInfoUrl", PAGES + "partners.html", "termsOfServiceUrl", PAGES + "terms_of_service_2.html",
				"useInCarUrl", PAGES + "in_car.html?locale={LOCALE}", "knownIssuesUrl", "http://mobile-service.example/help/issues",
				"getSupportUrl", PAGES + "support.html", "stationManagerApiUrl", SM,
				"stationManagerAssociatedAccountsUrl", SM + "AssociatedAccountsInfoRequest?sessionId={SESSION_ID}",
				"stationManagerBrowseApiUrl", SM + "sm/", "stationManagerPresetsApiUrl", "https://stationmanager.example/stationmanager-api/PresetStation",
				"stationManagerPresetsUrl", SM + "sm/CategoriesPage?categoryPath=history&sessionId={SESSION_ID}",
				"stationManagerUrl", home, "richStationManagerBrowseApiUrl", home, "localSearchApiUrl", SM + "sm/SearchResults",
				"weatherApiUrl", "https://gateway.example/LvSpJSONGateway2/servlet/LvSpJSONServlet2",
				"defaultForegroundBeaconInterval", 15, "defaultBackgroundBeaconInterval", 120, "myAhaSMId", data.get("myStation"), "upNextSMId", "",
				"ahaLiteDiscoveryUrl", SM + "sm/CategoriesPage?categoryPath=home", "stationManagerSearchUrl",
				"SearchResults?searchTerm=%7BSEARCH_TERM%7D", "birthYear", String.valueOf(u.birthYear));
	}

	Object createUser(Map<String, Object> r) {
		String email = Json.str(r, "email");
		String password = Json.str(r, "password");
		Map<String, Object> out;
		if (email == null || !email.contains("@") || password == null || password.isEmpty()) {
			out = error(400, "An e-mail address and a password are needed");
		} else if (findUser(email) != null) {
			out = error(505, "This email address is already in use.");
		} else {
			Session guest = sessions.get(Json.str(r, "guestSessionId"));
			List<Object> presets = guest != null && guest.user.guest ? new ArrayList<>(guest.user.presets) : Json.list(data.get("newUserPresets"));
			User u = newUser(email, password, Json.str(r, "displayName") == null ? email : Json.str(r, "displayName"), presets);
			u.gender = Json.str(r, "gender");
			u.birthYear = (int) Json.num(r, "yearBorn", 0);
			u.verified = false;
			if (r.get("locale") != null) u.locale = Json.str(r, "locale");
			String type = Json.str(r, "tokenType");
			if (type != null && r.get("token") != null) u.sso.put(type, Json.str(r, "token"));
			if (guest != null && guest.user.guest) guest.user = u;
			out = ok();
		}
		return Json.obj("userCreationResponse", Json.obj("status", out));
	}

	Object confirmEmail(Map<String, Object> r) {
		User u = findUser(Json.str(r, "userId"));
		Map<String, Object> st = u != null && passwordMatches(u, Json.str(r, "password"), r.get("timestamp"))
				? ok() : error(504, "Unknown user name or wrong password");
		// No mail is sent: a confirmation request with the right password only prints the address
		// to standard output. A wrong password prints nothing and returns 504.
		if (u != null && st.get("type").equals(0)) System.out.println("verification mail to " + u.email);
		return Json.obj("emailConfirmationResponse", Json.obj("status", st));
	}

	/** A password reset for a known address: recorded on the user, and the link goes out by mail. */
	User resetPassword(String email) {
		User u = findUser(email);
		if (u == null || u.guest) return null;
		u.resetRequested = System.currentTimeMillis() / 1000;
		// Despite the method's comment, no mail goes out here. The reset is only announced on
		// standard output, and guests and unknown addresses get null without any output.
		System.out.println("password reset link to " + u.email);
		return u;
	}

	/** The forgot-password page: a form for the address, which it posts back to itself. */
	Object passwordResetForm(String method, byte[] in) {
		if (!"POST".equals(method)) {
			return page("Reset your password", "<form method=\"post\">E-mail address: <input type=\"email\" name=\"email\">"
					+ " <input type=\"submit\" value=\"Send\"></form>");
		}
		User u = resetPassword(query(new String(in, StandardCharsets.UTF_8)).get("email"));
		return page("Reset your password", u == null ? "There is no account for this address."
				: "A link to reset the password was sent to " + u.email + ".");
	}

	Object event(Map<String, Object> r) {
		String sid = Json.str(r, "sessionId");
		Session s = sid == null ? null : sessions.get(sid);
		if (sid != null && s == null) return Json.obj("eventResponse", Json.obj("status", error(501, "Session expired")));
		List<Object> log = s == null ? anonymousEvents : s.events;
		log.add(r.get("data"));
		// Each event log, the session's or the shared anonymous one, keeps at most 1000 entries.
		// Adding the 1001st removes the oldest.
		if (log.size() > 1000) log.remove(0);
		return Json.obj("eventResponse", Json.obj("status", ok()));
	}

	Map<String, Object> userSettings(User u, Map<String, Object> r) {
		if (r.containsKey("portraitId")) {
			String id = Json.str(r, "portraitId");
			if (!uploads.containsKey(id)) return error(404, "Unknown picture " + id);
			u.portraitId = Long.parseLong(id);
		}
		if (r.containsKey("playExplicit")) u.playExplicit = Boolean.parseBoolean(Json.str(r, "playExplicit"));
		if (r.containsKey("locale")) u.locale = Json.str(r, "locale");
		return ok();
	}

	Object upload(Map<String, String> q, byte[] in) {
		Map<String, Object> meta = Json.map(Json.parseObject(q.get("data")).get("clientData"));
		if (meta == null || sessions.get(Json.str(meta, "sessionId")) == null) {
			return Json.obj("clientDataResponse", Json.obj("status", error(501, "Session expired")));
		}
		if (in.length == 0) return Json.obj("clientDataResponse", Json.obj("status", error(400, "No data")));
		String id = String.valueOf(nextId++);
		uploads.put(id, in);
		return Json.obj("clientDataResponse", Json.obj("status", ok(), "binaryId", Long.parseLong(id)));
	}

	/** A head unit's files as the phone posts them (multipart/form-data), kept as one upload. */
	Object fileUpload(byte[] in, String contentType) {
		if (in.length == 0 || contentType == null || !contentType.startsWith("multipart/form-data")) {
			return Json.obj("status", error(400, "No files"));
		}
		String id = String.valueOf(nextId++);
		uploads.put(id, in);
		return Json.obj("status", ok(), "binaryId", Long.parseLong(id));
	}

	Object shoutUpload(Map<String, String> q, byte[] in, String contentType) {
		Item it = items.get(q.get("contentId"));
		if (sessions.get(q.get("sessionId")) == null || it == null || !it.station.shouts || in.length == 0) {
			return Json.obj("status", error(400, "Upload refused"));
		}
		it.audio = in;
		it.audioType = contentType == null ? "audio/3gpp" : contentType;
		return Json.obj("status", ok());
	}

	Object media(String id) {
		Item it = items.get(id);
		if (it == null) return null;
		return it.audio != null ? new Reply(it.audio, it.audioType) : new Reply(Media.tone(id, it.seconds), "audio/wav");
	}

	String newId() {
		byte[] b = new byte[12];
		random.nextBytes(b);
		return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
	}

	// ---------------------------------------------------------------- stations, content, beacons

	/** A station by smId ("n-1001"), by its id ("1001") or by the SDK's station id ("NEW1001"). */
	Station station(String id) {
		if (id == null) return null;
		if (id.startsWith("NEW")) id = id.substring(3);
		return stations.get(id.startsWith("n-") ? id : "n-" + id);
	}

	/** The stations a user's client holds: the presets in order, then the featured ones. */
	List<Station> visible(User u) {
		List<Station> l = new ArrayList<>();
		for (String p : u.presets) if (stations.containsKey(p)) l.add(stations.get(p));
		for (Station x : stations.values()) if (x.featured && !l.contains(x)) l.add(x);
		return l;
	}

	List<String> actionNames(Station x) {
		List<String> l = new ArrayList<>();
		for (String a : ACTIONS) l.add(a.substring(0, a.indexOf(':')));
		if (x.shouts) l.add("POST_AUDIO");
		for (Object a : x.actions) l.add(String.valueOf(a));
		return l;
	}

	Map<String, Object> description(User u, Station x) {
		List<Object> defs = new ArrayList<>();
		for (String a : ACTIONS) defs.add(Json.obj("actionId", a.substring(0, a.indexOf(':')), "availability", a.substring(a.indexOf(':') + 1)));
		if (x.shouts) defs.add(Json.obj("actionId", "POST_AUDIO", "availability", "ASYNC"));
		for (Object a : x.actions) defs.add(Json.obj("actionId", a, "availability", "ASYNC"));
		Map<String, Object> params = new LinkedHashMap<>();
		params.put("filestream", "true");
		if (u.stationParams.containsKey(x.smId)) params.putAll(u.stationParams.get(x.smId));
		int idx = u.presets.indexOf(x.smId);
		return Json.obj("stationId", Long.parseLong(x.id), "smId", x.smId, "descriptionVer", "1", "name", x.name, "longName", x.name,
				"presetIndex", idx >= 0 ? idx : null, "iconURL", IMG + "station/" + x.id + ".png",
				"iconURLSmall", IMG + "station/" + x.id + "_s.png", "iconURLMedium", IMG + "station/" + x.id + "_m.png",
				"iconURLLarge", IMG + "station/" + x.id + "_l.png", "contentProviderName", x.publisher,
				"contentProviderLogoURL", IMG + "provider/" + x.id + ".png", "about", x.about, "stationClass", x.lbs ? "lbs" : "regular",
				"tags", x.category + (x.explicit ? ",explicit" : ""), "featured", x.featured, "explicit", x.explicit, "cachePolicy", x.cachePolicy,
				"viewModes", List.of("LIST"), "actionDefs", defs, "customParams", params,
				"likeImageURL", IMG + "like.png", "dislikeImageURL", IMG + "dislike.png",
				"likeSelectedURL", IMG + "like_on.png", "dislikeSelectedURL", IMG + "dislike_on.png");
	}

	static Map<String, Object> stationState() {
		return Json.obj("stateVer", STATE_VER, "status", "ACTIVE");
	}

	/** What a station plays for this user; the nearby stations make theirs from the user's settings. */
	List<Item> contentOf(User u, Station x) {
		if (x.smId.equals(data.get("myStation"))) return myContent(u, x);
		if (x.nearby == null) return x.content;
		List<String> titles = new ArrayList<>();
		Map<String, String> places = new HashMap<>();
		switch (x.nearby) {
			case "weather":
				for (String code : u.cities) {
					Map<String, Object> c = city(code);
					if (c != null) titles.add(Json.str(c, "name") + ": " + Json.num(c, "temp", 0) + " degrees, " + Json.str(c, "descr"));
				}
				break;
			case "gas":
				for (Object o : Json.list(data.get("fuelTypes"))) {
					Map<String, Object> f = Json.map(o);
					if (u.fuel.equals(Json.str(f, "originalName"))) {
						double p = ((Number) f.get("price")).doubleValue();
						for (String st : List.of("Corner Station", "Highway Fuel", "Main Street Gas")) {
							titles.add(String.format(Locale.US, "%s at %s: $%.2f", Json.str(f, "displayName"), st, p));
							places.put(titles.get(titles.size() - 1), st);
							p += 0.04;
						}
					}
				}
				break;
			case "coffee":
			case "hungry": {
				Map<String, String> prefs = u.places.getOrDefault(x.nearby, Map.of());
				for (Object o : Json.list(Json.map(data.get("places")).get(x.nearby))) {
					String name = String.valueOf(o);
					String title = name + (prefs.containsKey(name) ? " (" + prefs.get(name) + " stars)" : "");
					if (prefs.isEmpty() || prefs.containsKey(name)) titles.add(title);
					places.put(title, name);
				}
				break;
			}
			default:
				String kw = u.hotelKeyword.isEmpty() ? "City" : u.hotelKeyword;
				for (String kind : List.of("Inn", "Suites", "Lodge")) {
					titles.add(kw + " " + kind);
					places.put(kw + " " + kind, kind);
				}
		}
		List<Item> l = new ArrayList<>();
		// a place's address, phone and location come from the seed's placeDetails (a hotel's by its kind)
		for (int k = 0; k < titles.size(); k++) {
			// Nearby items are rebuilt on every call. Their ids are the station id, a 9 and a
			// two-digit index; for example, the fourth title of station 1001 gets id 1001903.
			// item() replaces the earlier entry under that id and keeps its time only while the
			// title is unchanged.
			l.add(item(x, x.id + "9" + String.format("%02d", k), titles.get(k), 3));
			l.get(k).place = Json.map(Json.map(data.get("placeDetails")).get(places.get(titles.get(k))));
		}
		return l;
	}

	/** The My station plays the user's enabled my-config pages in order, each item marked with its page. */
	List<Item> myContent(User u, Station x) {
		List<Item> l = new ArrayList<>();
		for (Object o : u.myConfig) {
			Map<String, Object> e = Json.map(o);
			String page = Json.str(e, "id");
			if (Boolean.FALSE.equals(e.get("enabled"))) continue;
			List<String> titles = new ArrayList<>();
			for (Object id : Json.list(e.get("stations"))) {
				List<Item> c = contentOf(u, stations.get(String.valueOf(id)));
				if (!c.isEmpty()) titles.add(stations.get(String.valueOf(id)).name + ": " + c.get(0).title);
			}
			for (Station s : stations.values()) if (page.equals(s.nearby)) for (Item it : contentOf(u, s)) titles.add(it.title);
			if (titles.isEmpty()) titles.add(configName(e));
			for (String t : titles) {
				Item it = item(x, x.id + "9" + String.format("%02d", l.size()), t, 3);
				it.category = page;
				l.add(it);
			}
		}
		return l;
	}

	Map<String, Object> contentUpdate(User u, Station x) {
		List<Object> list = new ArrayList<>();
		for (Item it : contentOf(u, x)) {
			Map<String, Object> c = Json.obj("contentId", it.id, "title", it.title, "description1", x.name, "description2", x.publisher,
					"contentURL", MEDIA + it.id + ".wav", "imageURL", IMG + "content/" + it.id + ".png", "contentType", "audio",
					"time", it.time, "duration", it.seconds * 1000L, "explicit", x.explicit, "myAhaCategoryId", it.category,
					"likeStatus", u.likes.getOrDefault(it.id, "NEUTRAL"));
			if (it.place != null) c.putAll(it.place);
			// a station with an hourly skip limit withholds NEXT_TRACK once the user has used them up
			if (x.skipsPerHour > 0 && skipsLeft(u, x) <= 0) c.put("actionDefs", List.of(Json.obj("actionId", "NEXT_TRACK", "availability", "NA")));
			list.add(c);
		}
		// The content version is the hex hash code of the serialised list. Any change in a title,
		// like status, place detail or withheld NEXT_TRACK gives a new version, so the client is
		// sent the content again; unchanged content keeps its version.
		String ver = Integer.toHexString(Json.write(list).hashCode());
		return Json.obj("contentVer", ver, "morePrev", false, "moreNext", false,
				"instructions", List.of(Json.obj("deleteAll", true), Json.obj("update", list)));
	}

	/** A station as the session and beacon answers carry it; content only when the client's version is stale. */
	Map<String, Object> stationEntry(User u, Station x, boolean describe, Map<String, Object> asked) {
		int idx = u.presets.indexOf(x.smId);
		Map<String, Object> e = Json.obj("usrStationId", x.id, "presetIndex", idx >= 0 ? idx : null);
		if (describe) {
			e.put("description", description(u, x));
			e.put("stationState", stationState());
		} else if (Json.num(asked, "stateVer", -1) != STATE_VER) {
			e.put("stationState", stationState());
		}
		Map<String, Object> cu = contentUpdate(u, x);
		if (asked == null || !cu.get("contentVer").equals(Json.str(asked, "contentVer"))) e.put("contentUpdate", cu);
		return e;
	}

	Object beacon(User u, Map<String, Object> r) {
		boolean refresh = Boolean.TRUE.equals(r.get("refresh"));
		Map<String, Map<String, Object>> asked = new LinkedHashMap<>();
		for (Object o : Json.list(r.get("stationUpdate"))) {
			Map<String, Object> m = Json.map(o);
			if (m != null && station(Json.str(m, "usrStationId")) != null) asked.put(station(Json.str(m, "usrStationId")).smId, m);
		}
		List<Object> out = new ArrayList<>();
		for (Station x : visible(u)) {
			Map<String, Object> a = asked.remove(x.smId);
			List<Object> results = a == null ? List.of() : actions(u, x, Json.list(a.get("actionRequests")));
			Map<String, Object> e = stationEntry(u, x, refresh || a == null, refresh ? null : a);
			if (!results.isEmpty()) e.put("actionResults", results);
			out.add(e);
		}
		// stations the client holds that are no preset (any more): only their actions are answered
		for (Map<String, Object> a : asked.values()) {
			Station x = station(Json.str(a, "usrStationId"));
			List<Object> reqs = Json.list(a.get("actionRequests"));
			if (reqs.isEmpty()) continue;
			Map<String, Object> e = Json.obj("usrStationId", x.id, "actionResults", actions(u, x, reqs));
			Map<String, Object> cu = contentUpdate(u, x);
			if (!cu.get("contentVer").equals(Json.str(a, "contentVer"))) e.put("contentUpdate", cu);
			out.add(e);
		}
		long now = System.currentTimeMillis();
		return Json.obj("beaconResponse", Json.obj("status", ok(), "conVer", String.valueOf(now), "updateTime", now,
				"stations", out, "data", new ArrayList<>(), "moreData", new LinkedHashMap<>()));
	}

	List<Object> actions(User u, Station x, List<Object> reqs) {
		List<Object> results = new ArrayList<>();
		for (Object o : reqs) {
			Map<String, Object> a = Json.map(o);
			if (a == null) continue;
			Map<String, Object> res = Json.obj("trackingId", Json.str(a, "trackingId"));
			Map<String, Object> p = Json.map(a.get("parameters"));
			String err = act(u, x, Json.str(a, "actionId"), p == null ? new LinkedHashMap<>() : p, res);
			if (err != null) res.put("error", error(400, err));
			results.add(res);
		}
		return results;
	}

	/** Skips left this hour on a station with an hourly limit; a skip older than an hour no longer counts. */
	int skipsLeft(User u, Station x) {
		List<Long> l = u.skips.computeIfAbsent(x.smId, k -> new ArrayList<>());
		l.removeIf(t -> t < System.currentTimeMillis() - 3600_000L);
		return x.skipsPerHour - l.size();
	}

	String act(User u, Station x, String action, Map<String, Object> p, Map<String, Object> res) {
		if (!actionNames(x).contains(action)) return "Action " + action + " is not offered by " + x.name;
		if ("NEXT_TRACK".equals(action) && x.skipsPerHour > 0) {
			// skipsLeft first drops skips older than an hour and makes sure the list exists, so
			// the get on the next line cannot return null. With skipsPerHour 3 and three skips in
			// the last hour, a fourth is refused until the first one is an hour old.
			if (skipsLeft(u, x) <= 0) return "No skips left this hour";
			u.skips.get(x.smId).add(System.currentTimeMillis());
		}
		String cid = Json.str(p, "contentId");
		switch (action) {
			case "LIKE":
			case "DISLIKE": {
				Item it = cid == null ? null : items.get(cid);
				if (it == null || it.station != x) return "Unknown content " + cid;
				String st = p.containsKey("likeStatus") ? Json.str(p, "likeStatus") : action;
				if ("LIKE".equals(st) || "DISLIKE".equals(st)) u.likes.put(cid, st);
				else u.likes.remove(cid);
				return null;
			}
			case "OPEN":
				u.plays.merge(x.smId, 1, Integer::sum);
				u.history.remove(x.smId);
				u.history.addFirst(x.smId);
				u.lastPlayedDate = System.currentTimeMillis() / 1000;
				if (u.history.size() > 20) u.history.removeLast();
				return null;
			case "POST_AUDIO": {
				Item it = item(x, String.valueOf(nextId++), "Shout from " + u.displayName, 2);
				x.content.add(it);
				res.put("parameters", Json.obj("contentId", it.id));
				return null;
			}
			default:
				return cid != null && !items.containsKey(cid) ? "Unknown content " + cid : null;
		}
	}

	// ---------------------------------------------------------------- station manager

	static final List<String> PLAIN = List.of("addWeatherConfig", "deleteWeatherConfig", "reorderWeatherConfig", "updateGasPricesConfig",
			"addCoffeeHungryConfig", "updateCoffeeHungryConfig", "deleteCoffeeHungryConfig", "getCoffeeHungryFilterActions");

	Object stationManager(String method, String sub, Map<String, String> q, byte[] in) throws Exception {
		if (sub.equals("resetPasswordGenerateLink")) {
			User u = resetPassword(q.get("email"));
			return u == null ? Json.obj("type", 2, "code", 404, "msg", "No account for " + q.get("email"))
					: ok(200, "A link to reset the password was sent to " + u.email);
		}
		if (sub.equals("oauth2device/verify") || sub.equals("pinAuthForDevice/verify")) return verifyPage(sub, q);
		Session s = sessions.get(q.get("sessionId"));
		// The PLAIN calls are answered in bare text, the word error or success, both here without
		// a session and in nearby. All other station-manager calls get a JSON status.
		if (s == null) return PLAIN.contains(sub) ? "error" : Json.obj("status", error(501, "Session expired"));
		User u = s.user;
		if (sub.startsWith("sm/myaha/config/")) return myConfigPart(u, sub.substring(16), "POST".equals(method) ? json(in) : null);
		switch (sub) {
			case "sm/CategoriesPage": return account(q.get("categoryPath")) != null ? linkedPage(u, q) : categoriesPage(u, q.getOrDefault("categoryPath", "home"));
			case "sm/Categories": return categoryWidget(q.getOrDefault("categoryPath", "home"));
			case "sm/CategoryStations": {
				List<Station> l = inCategory(q.get("categoryPath"));
				return l.isEmpty() ? Json.obj("status", error(404, "Unknown category")) : stationList(u, q.get("categoryPath"), l,
						intParam(q, "start", 0), intParam(q, "count", 20));
			}
			case "sm/SearchResults": return searchPage(u, q.getOrDefault("searchTerm", ""));
			case "sm/AutoSuggestionResults": {
				List<Object> l = new ArrayList<>();
				for (Station x : search(q.getOrDefault("searchTerm", ""))) {
					l.add(Json.obj("name", x.name, "id", x.smId, "stationQueryString", "categoryPath=" + x.category + "&stationId=" + x.smId));
				}
				return Json.obj("searchResults", l.size() > 10 ? l.subList(0, 10) : l);
			}
			case "sm/StationPage": return stationPage(u, q);
			case "sm/stationInfo": return stationInfo(u, Json.map(json(in).get("stationInfoRequest")));
			case "sm/stationActionRequest": return stationAction(u, q, Json.map(json(in).get("actionRequest")));
			case "sm/getShortcutsConfigData": {
				List<Object> l = new ArrayList<>();
				for (Object o : Json.list(data.get("shortcuts"))) {
					String m = Json.str(Json.map(o), "oemModel");
					if (m.isEmpty() || m.equals(q.get("oemModel"))) l.add(o);
				}
				return Json.obj("type", 0, "code", 200, "msg", "", "shortcuts", l);
			}
			case "sm/myaha/configure":
			case "sm/mystream/configure": return myConfig(u, "POST".equals(method) ? json(in) : null);
			case "getSortingInfo": {
				List<Object> l = new ArrayList<>();
				String[][] types = {{"CUSTOM", "Custom order"}, {"ALPHABETICAL", "A to Z"}, {"MOST_PLAYED", "Most played"}};
				for (String[] t : types) l.add(Json.obj("sortType", t[0], "sortTypeName", t[1], "currentSetOrder", t[0].equals(u.sortType)));
				return Json.obj("status", ok(), "sortingInfo", l);
			}
			case "setPresetSortingOrder": return sortPresets(u, q.get("sortType"));
			case "deletePresetJson": return presets(u, "delete", split(q.get("stationId")));
			case "addPresetJson": return presets(u, "add", split(q.get("stationId")));
			default: break;
		}
		Object a = accounts(u, sub, q, in);
		return a != null ? a : nearby(u, sub, q);
	}

	static int intParam(Map<String, String> q, String key, int dflt) {
		try {
			return Integer.parseInt(q.get(key));
		} catch (NumberFormatException e) {
			return dflt;
		}
	}

	static List<Object> split(String list) {
		List<Object> l = new ArrayList<>();
		if (list != null) for (String x : list.split(",")) if (!x.trim().isEmpty()) l.add(x.trim());
		return l;
	}

	Object presetStation(Map<String, Object> r) {
		Session s = sessions.get(Json.str(r, "sessionId"));
		if (s == null) return Json.obj("status", error(501, "Session expired"));
		return presets(s.user, Json.str(r, "action"), Json.list(r.get("stationId")));
	}

	/** add, delete or reorder the user's presets; nothing changes unless every id is valid. */
	Object presets(User u, String action, List<Object> ids) {
		List<String> sm = new ArrayList<>();
		for (Object o : ids) {
			Station x = station(String.valueOf(o));
			if (x == null) return Json.obj("status", error(404, "Unknown station " + o));
			boolean in = u.presets.contains(x.smId);
			if ("add".equals(action) && in) return Json.obj("status", error(1002, x.name + " is already a preset"));
			if (!"add".equals(action) && !in) return Json.obj("status", error(404, x.name + " is no preset"));
			sm.add(x.smId);
		}
		switch (String.valueOf(action)) {
			case "add": u.presets.addAll(sm); break;
			case "delete": u.presets.removeAll(sm); break;
			case "reorder": {
				List<String> rest = new ArrayList<>(u.presets);
				rest.removeAll(sm);
				u.presets.clear();
				u.presets.addAll(sm);
				u.presets.addAll(rest);
				u.sortType = "CUSTOM";
				break;
			}
			default: return Json.obj("status", error(400, "Unknown action " + action));
		}
		return Json.obj("status", ok());
	}

	Object sortPresets(User u, String type) {
		Comparator<String> c;
		if ("ALPHABETICAL".equals(type)) c = Comparator.comparing(id -> stations.get(id).name);
		else if ("MOST_PLAYED".equals(type)) c = Comparator.comparing(id -> -u.plays.getOrDefault(id, 0));
		else if ("CUSTOM".equals(type)) c = null;
		else return Json.obj("status", error(400, "Unknown sort type " + type));
		if (c != null) u.presets.sort(c);
		u.sortType = type;
		return Json.obj("status", ok(), "sortType", type, "stationOrder", new ArrayList<>(u.presets));
	}

	List<Station> inCategory(String cat) {
		List<Station> l = new ArrayList<>();
		for (Station x : stations.values()) if (x.category.equals(cat)) l.add(x);
		return l;
	}

	List<Station> search(String term) {
		String t = term.toLowerCase(Locale.ROOT).trim();
		List<Station> l = new ArrayList<>();
		for (Station x : stations.values()) {
			String hay = (x.name + " " + x.about + " " + x.publisher + " " + x.category).toLowerCase(Locale.ROOT);
			if (!t.isEmpty() && hay.contains(t)) l.add(x);
		}
		return l;
	}

	String categoryName(String id) {
		for (Object o : Json.list(data.get("categories"))) if (id.equals(Json.str(Json.map(o), "id"))) return Json.str(Json.map(o), "name");
		return null;
	}

	static Map<String, Object> widget(String type, Object widgetData, String dataUrl) {
		return Json.obj("type", type, "dataURL", dataUrl, "data", widgetData);
	}

	Map<String, Object> stationItem(User u, Station x) {
		return Json.obj("name", x.name, "id", x.smId, "priority", 0, "disabled", false, "preset", u.presets.contains(x.smId),
				"explicit", x.explicit, "nearby", x.lbs ? 1 : 0, "highlight", "", "shortStationInfo", x.about,
				"stationQueryString", "categoryPath=" + x.category + "&stationId=" + x.smId, "logoSmallUrl", IMG + "station/" + x.id + "_s.png");
	}

	Map<String, Object> stationList(User u, String cat, List<Station> l, int start, int count) {
		List<Object> page = new ArrayList<>();
		for (int k = Math.max(0, start); k < l.size() && page.size() < count; k++) page.add(stationItem(u, l.get(k)));
		String name = Map.of("featured", "Featured", "history", "Recently played", "search", "Results").get(cat);
		if (name == null) name = categoryName(cat);
		return Json.obj("widgetNameId", "stations-" + cat, "subHeader", name == null ? cat : name, "baseStationUrl", "StationPage",
				"moreStationText", "More", "moreStationPageUrl", "CategoriesPage?categoryPath=" + cat,
				"moreStationDataUrl", "CategoryStations?categoryPath=" + cat + "&start=%7BSTART%7D&count=%7BCOUNT%7D",
				"totalCount", l.size(), "gridStationList", page);
	}

	Object categoryWidget(String path) {
		List<Object> subs = new ArrayList<>();
		if ("home".equals(path)) {
			for (Object o : Json.list(data.get("categories"))) {
				String id = Json.str(Json.map(o), "id");
				subs.add(Json.obj("name", Json.str(Json.map(o), "name"), "queryString", "categoryPath=" + id, "categoryImgUrl", IMG + "category/" + id + ".png"));
			}
		} else if (categoryName(path) == null) {
			return Json.obj("status", error(404, "Unknown category " + path));
		}
		return Json.obj("widgetNameId", "categories-" + path, "subHeader", "Categories", "pageBaseUrl", "CategoriesPage", "subCategories", subs);
	}

	Object categoriesPage(User u, String path) {
		List<Object> w = new ArrayList<>();
		if ("home".equals(path)) {
			List<Station> featured = new ArrayList<>();
			for (Station x : stations.values()) if (x.featured) featured.add(x);
			w.add(widget("HEADER", Json.obj("widgetNameId", "header", "headerText", "Discover"), null));
			w.add(widget("SEARCH", Json.obj("widgetNameId", "search", "searchResultsPageUrl", "SearchResults?searchTerm=%7BSEARCH_TERM%7D",
					"prefillText", "Search stations", "contextualSearchSupported", false), null));
			w.add(widget("GRID_CATEGORY", categoryWidget("home"), "Categories?categoryPath=home"));
			w.add(widget("STATION", stationList(u, "featured", featured, 0, 20), null));
		} else if ("history".equals(path)) {
			List<Station> l = new ArrayList<>();
			for (String id : u.history) l.add(stations.get(id));
			w.add(widget("HEADER", Json.obj("widgetNameId", "header", "headerText", "Recently played"), null));
			w.add(l.isEmpty() ? widget("MESSAGE", Json.obj("widgetNameId", "empty", "messageStr", "Nothing played yet"), null)
					: widget("GRID_STATION", stationList(u, "history", l, 0, 20), null));
		} else {
			List<Station> l = inCategory(path);
			if (l.isEmpty()) return Json.obj("status", error(404, "Unknown category " + path));
			w.add(widget("HEADER", Json.obj("widgetNameId", "header", "headerText", categoryName(path)), null));
			w.add(widget("GRID_STATION", stationList(u, path, l, 0, 20), "CategoryStations?categoryPath=" + path + "&start=0&count=20"));
		}
		return Json.obj("widgets", w);
	}

	/** A linked service's page: its header and a tab group, a tab for each of its "tabs", under it the stations of the asked (or first) tab. */
	Object linkedPage(User u, Map<String, String> q) {
		Map<String, Object> a = account(q.get("categoryPath"));
		List<Object> tabs = new ArrayList<>();
		Map<String, Object> active = null;
		for (Object o : Json.list(a.get("tabs"))) {
			Map<String, Object> t = Json.map(o);
			String key = Json.str(t, "name").toLowerCase(Locale.ROOT);
			if (active == null || key.equals(q.get("tab"))) active = t;
			tabs.add(Json.obj("name", t.get("name"), "queryString", "categoryPath=" + a.get("name") + "&tab=" + key));
		}
		if (active == null) return Json.obj("status", error(404, "No page for " + a.get("name")));
		List<Station> l = new ArrayList<>();
		for (Object id : Json.list(active.get("stations"))) l.add(stations.get(String.valueOf(id)));
		Map<String, Object> grid = stationList(u, Json.str(a, "name"), l, 0, l.size());
		grid.remove("moreStationDataUrl"); // the tab shows all its stations
		Map<String, Object> group = Json.obj("type", "TAB_GROUP", "data", Json.obj("tabsCount", tabs.size(), "activeTab", active.get("name"),
				"pageBaseUrl", "CategoriesPage", "tabList", tabs), "widgets", List.of(widget("GRID_STATION", grid, null)));
		return Json.obj("widgets", List.of(widget("HEADER", Json.obj("widgetNameId", "header", "headerText", a.get("displayName")), null)),
				"widgetGroups", List.of(group));
	}

	Object searchPage(User u, String term) {
		List<Station> l = search(term);
		List<Object> w = new ArrayList<>();
		w.add(widget("HEADER", Json.obj("widgetNameId", "header", "headerText", "Results for \"" + term + "\""), null));
		w.add(l.isEmpty() ? widget("MESSAGE", Json.obj("widgetNameId", "empty", "messageStr", "No station matches \"" + term + "\""), null)
				: widget("GRID_STATION", stationList(u, "search", l, 0, 50), null));
		return Json.obj("widgets", w);
	}

	Object stationPage(User u, Map<String, String> q) {
		Station x = station(q.get("stationId"));
		if (x == null) return Json.obj("status", error(404, "Unknown station " + q.get("stationId")));
		boolean preset = u.presets.contains(x.smId);
		Map<String, Object> detail = Json.obj("name", x.name, "priority", 0, "id", x.smId, "description", x.about, "explicit", x.explicit,
				"disabled", false, "subHeader", categoryName(x.category), "preset", preset,
				"categoryPath", q.getOrDefault("categoryPath", x.category), "publisher", x.publisher, "deletable", preset,
				"highlight", "", "tags", x.category, "languages", List.of("English"), "stationTitleShort", x.name,
				"logoSmallUrl", IMG + "station/" + x.id + "_s.png", "stationHomepage", PAGES + "stations/" + x.id + ".html",
				"partnerLogoUrl", IMG + "provider/" + x.id + ".png", "contentType", "audio", "stationGroup", x.category,
				"contentUrl", x.content.isEmpty() ? "" : MEDIA + x.content.get(0).id + ".wav");
		Map<String, Object> l10n = Json.obj("publisherText", "Publisher", "locationText", "Location", "languageText", "Language",
				"homepageText", "Home page", "explicitText", "Explicit", "addToPresetText", "Add to presets",
				"removeFromPresetText", "Remove from presets");
		return Json.obj("widgets", List.of(widget("STATION_DETAIL", Json.obj("stationDetail", detail, "l10NStrings", l10n), null)));
	}

	Object stationInfo(User u, Map<String, Object> r) {
		List<Object> out = new ArrayList<>();
		for (Object id : Json.list(r == null ? null : r.get("stationIds"))) {
			Station x = station(String.valueOf(id));
			if (x != null) {
				out.add(Json.obj("userStationId", x.id, "smId", x.smId, "description", description(u, x),
						"stationState", stationState(), "contentUpdate", contentUpdate(u, x)));
			}
		}
		return Json.obj("stationInfoResponse", out);
	}

	Object stationAction(User u, Map<String, String> q, Map<String, Object> r) {
		Station x = station(q.get("stationId"));
		if (x == null || r == null) return Json.obj("stationActionResponse", Json.obj("status", error(404, "Unknown station")));
		List<Object> results = actions(u, x, Json.list(r.get("actionRequests")));
		Map<String, Object> cu = contentUpdate(u, x);
		return Json.obj("stationActionResponse", Json.obj("status", ok(), "usrStationId", x.id, "actionResults", results,
				"stationState", stationState(), "contentUpdate", cu.get("contentVer").equals(Json.str(r, "contentVer")) ? null : cu));
	}

	// ---------------------------------------------------------------- my-config

	Map<String, Object> myEntry(User u, String id) {
		for (Object o : u.myConfig) if (id.equals(Json.str(Json.map(o), "id"))) return Json.map(o);
		return null;
	}

	Object myConfig(User u, Map<String, Object> post) {
		if (post != null) {
			for (Object o : Json.list(post.get("myAhaConfig"))) {
				Map<String, Object> change = Json.map(o);
				Map<String, Object> e = myEntry(u, String.valueOf(Json.str(change, "id")));
				if (e == null) return Json.obj("status", error(404, "Unknown item " + Json.str(change, "id")));
				e.put("order", Json.num(change, "order", 0));
				if (change.containsKey("enabled")) e.put("enabled", change.get("enabled"));
			}
			u.myConfig.sort(Comparator.comparing(o -> Json.num(Json.map(o), "order", 0)));
		}
		List<Object> l = new ArrayList<>();
		int order = 1;
		for (Object o : u.myConfig) {
			Map<String, Object> e = Json.map(o);
			String part = e.containsKey("stations") ? "/stations" : e.containsKey("options") ? "/upnext" : null;
			l.add(Json.obj("id", e.get("id"), "name", configName(e), "order", order++, "enabled", e.get("enabled"),
					"reorderable", e.get("reorderable"), "configUrl", part == null ? "" : SM + "sm/myaha/config/" + e.get("id") + part + "?sessionId="));
		}
		return Json.obj("status", ok(), "myAhaConfig", l);
	}

	/** An item's name as the client reads it: "Up Next: Music" for one with options, its plain name otherwise. */
	static String configName(Map<String, Object> e) {
		for (Object o : Json.list(e.get("options"))) {
			if (Json.str(Json.map(o), "id").equals(e.get("selected"))) return e.get("name") + ": " + Json.str(Json.map(o), "name");
		}
		return Json.str(e, "name");
	}

	Object myConfigPart(User u, String rest, Map<String, Object> post) {
		String[] p = rest.split("/");
		Map<String, Object> e = p.length == 2 ? myEntry(u, p[0]) : null;
		if (e == null) return Json.obj("status", error(404, "Unknown item " + rest));
		if ("upnext".equals(p[1]) && e.containsKey("options")) {
			if (post != null) {
				String id = Json.str(post, "id");
				boolean known = false;
				for (Object o : Json.list(e.get("options"))) known |= String.valueOf(id).equals(Json.str(Json.map(o), "id"));
				if (!known) return Json.obj("status", error(404, "Unknown option " + id));
				e.put("selected", id);
				return Json.obj("status", ok());
			}
			List<Object> l = new ArrayList<>();
			for (Object o : Json.list(e.get("options"))) {
				Map<String, Object> m = Json.map(o);
				l.add(Json.obj("id", m.get("id"), "name", m.get("name"), "selected", m.get("id").equals(e.get("selected"))));
			}
			return Json.obj("header", e.get("header"), "options", l);
		}
		if (!"stations".equals(p[1]) || !e.containsKey("stations")) return Json.obj("status", error(404, "Unknown item " + rest));
		List<Object> ids = Json.list(e.get("stations"));
		if (post != null) {
			List<Object> sent = new ArrayList<>();
			for (Object o : Json.list(post.get("stationIds"))) {
				Station x = station(String.valueOf(o));
				if (x == null) return Json.obj("status", error(404, "Unknown station " + o));
				sent.add(x.smId);
			}
			String action = Json.str(post, "action");
			if ("add".equals(action)) {
				for (Object id : sent) if (!ids.contains(id)) ids.add(id);
			} else if ("delete".equals(action)) {
				ids.removeAll(sent);
			} else if ("reorder".equals(action)) {
				ids.removeAll(sent);
				ids.addAll(0, sent);
			} else {
				return Json.obj("status", error(400, "Unknown action " + action));
			}
		}
		List<Object> l = new ArrayList<>();
		for (Object id : ids) {
			Station x = stations.get(String.valueOf(id));
			l.add(Json.obj("id", x.smId, "name", x.name, "order", l.size() + 1, "iconURL", IMG + "station/" + x.id + ".png"));
		}
		return Json.obj("status", ok(), "stations", l, "addMoreUrl", "CategoriesPage?categoryPath=home");
	}

	// ---------------------------------------------------------------- linked accounts

	Map<String, Object> account(String name) {
		for (Object o : Json.list(data.get("accounts"))) if (Json.str(Json.map(o), "name").equals(name)) return Json.map(o);
		return null;
	}

	static String linkState(User u, String account) {
		return u.linked.containsKey(account) ? "Linked as " + u.linked.get(account) : "Not linked";
	}

	static String param(Map<String, String> q, Map<String, Object> body, String key) {
		return q.containsKey(key) ? q.get(key) : Json.str(body, key);
	}

	Object accounts(User u, String sub, Map<String, String> q, byte[] in) {
		if (sub.equals("AssociatedAccountsInfoRequest")) {
			List<Object> l = new ArrayList<>();
			for (Object o : Json.list(data.get("accounts"))) {
				Map<String, Object> a = Json.map(o);
				String name = Json.str(a, "name");
				Map<String, Object> modes = new LinkedHashMap<>();
				for (Object m : Json.list(a.get("modes"))) modes.put(String.valueOf(m), true);
				Station x = stations.get(Json.str(a, "smid"));
				Map<String, Object> signUp = !Boolean.TRUE.equals(a.get("signUp")) ? null : Json.obj("tosPageUrl", PAGES + name + "_terms.html",
						"accountSignUpParamKeyList", List.of(
								Json.obj("paramKeyName", "email", "isMandatory", true, "regExValidation", ".+@.+", "validationCriteria", "an e-mail address", "minLength", 5, "maxLength", 80),
								Json.obj("paramKeyName", "password", "isMandatory", true, "regExValidation", ".+", "validationCriteria", "4 characters or more", "minLength", 4, "maxLength", 40)));
				l.add(Json.obj("accountName", name, "data", Json.obj("displayName", a.get("displayName"), "smid", x.smId,
						"webVerificationUrl", SM + "oauth2device/verify", "signUpSupported", a.get("signUp"), "accountSignUpInfo", signUp,
						"iconUrl", IMG + "account/" + name + ".png", "loginId", u.linked.getOrDefault(name, ""),
						"associationStatus", u.linked.containsKey(name), "description", linkState(u, name),
						"authenticationModes", modes, "pageBaseUrl", a.containsKey("tabs") ? "CategoriesPage" : "StationPage",
						"queryString", a.containsKey("tabs") ? "categoryPath=" + name : "categoryPath=" + x.category + "&stationId=" + x.smId)));
			}
			return Json.obj("status", ok(), "associatedAccountsInfo", l);
		}
		if (sub.equals("AssociatedAccounts")) {
			StringBuilder b = new StringBuilder();
			for (Object o : Json.list(data.get("accounts"))) {
				b.append(Json.str(Json.map(o), "displayName")).append(": ").append(linkState(u, Json.str(Json.map(o), "name"))).append("<br>");
			}
			return page("Associated accounts", b.toString());
		}
		Map<String, Object> body = in.length == 0 ? new LinkedHashMap<>() : json(in);
		String name = param(q, body, "accountName");
		Map<String, Object> a = account(name);
		String mode = switch (sub) {
			case "userCredential/AssociateAccount" -> "userCredential";
			case "oauth2device/GetUrlandDeviceCode", "oauth2device/GetAuthStatus" -> "oauth2Device";
			case "pinAuthForDevice/GetVerificationUrl", "pinAuthForDevice/getAuthStatus" -> "pinAuthForDevice";
			case "setToken/AssociateAccount" -> "clientToken";
			case "AccountSignUpAPI", "RemoveAccountAssociation" -> "";
			default -> null;
		};
		if (mode == null) return null;
		String wrapper = switch (sub) {
			case "userCredential/AssociateAccount" -> "userCredentialResponse";
			case "oauth2device/GetUrlandDeviceCode" -> "urlDeviceCodeResponse";
			case "pinAuthForDevice/GetVerificationUrl" -> "pinAuthCodeResponse";
			case "oauth2device/GetAuthStatus", "pinAuthForDevice/getAuthStatus" -> "authTokenResponse";
			default -> null;
		};
		if (a == null || !mode.isEmpty() && !Json.list(a.get("modes")).contains(mode)) {
			Map<String, Object> err = error(404, "Unknown account or sign-in mode: " + name);
			return wrapper == null ? err : Json.obj(wrapper, Json.obj("status", err));
		}
		switch (sub) {
			case "RemoveAccountAssociation":
				// Both outcomes carry type 0; only the code, 200 or 404, tells whether a link
				// existed.
				return u.linked.remove(name) != null ? ok(200, name + " unlinked") : ok(404, name + " was not linked");
			case "AccountSignUpAPI": {
				String email = Json.str(body, "email");
				Map<String, Object> logins = Json.map(a.get("logins"));
				if (!Boolean.TRUE.equals(a.get("signUp"))) return error(400, "No sign-up for " + name);
				if (email == null || logins.containsKey(email)) return ok(1001, "There is already an account for " + email);
				// The password is stored as decrypt returns it. Text that does not decrypt with
				// the key built from email, account name, session id and passwordKey is stored as
				// null.
				logins.put(email, decrypt(Json.str(body, "password"), email + name + q.get("sessionId") + passwordKey));
				u.linked.put(name, email);
				return ok(0, "Account made and linked");
			}
			case "userCredential/AssociateAccount": {
				String login = param(q, body, "userName");
				String password = decrypt(param(q, body, "password"), login + name + q.get("sessionId") + passwordKey);
				Object known = Json.map(a.get("logins")).get(login);
				if (known == null || !known.equals(password)) return Json.obj(wrapper, Json.obj("status", ok(401, "Wrong user name or password")));
				u.linked.put(name, login);
				return Json.obj(wrapper, Json.obj("status", ok(200, "Linked as " + login)));
			}
			case "setToken/AssociateAccount": {
				boolean token = false;
				for (String k : q.keySet()) token |= !k.equals("sessionId") && !k.equals("accountName") && !q.get(k).isEmpty();
				if (!token) return ok(400, "No token");
				u.linked.put(name, "token");
				return ok(200, "Linked");
			}
			case "oauth2device/GetUrlandDeviceCode":
			case "pinAuthForDevice/GetVerificationUrl": {
				Pending p = new Pending();
				p.account = name;
				p.user = u;
				// The code and PIN are random decimal numbers padded with zeros, to six and four
				// digits; a draw of 42 gives the code 000042 and the PIN 0042. Two different
				// random keys from newId are made: key indexes pending and is the poll code, and
				// secret must come back with a PIN answer.
				p.userCode = String.format("%06d", random.nextInt(1000000));
				p.pin = String.format("%04d", random.nextInt(10000));
				p.secret = newId();
				String key = newId();
				pending.put(key, p);
				if (sub.startsWith("oauth2device")) {
					return Json.obj(wrapper, Json.obj("status", ok(200, "Visit the page and enter the code"),
							"verificationWebURL", SM + "oauth2device/verify?code=" + p.userCode, "deviceCode", p.userCode,
							"authStatusRequestCode", key, "interval_s", 2, "expires_in_s", 600));
				}
				return Json.obj(wrapper, Json.obj("status", ok(200, "Visit the page for the PIN"),
						"verificationWebURL", SM + "pinAuthForDevice/verify?token=" + key, "oAuthReqToken", key, "oAuthReqTokenSecret", p.secret));
			}
			case "oauth2device/GetAuthStatus": {
				String key = param(q, body, "authStatusRequestCode");
				Pending p = pending.get(key);
				if (p == null || p.user != u) return Json.obj(wrapper, Json.obj("status", ok(), "authStatus", 2, "authStatusMessage", "Unknown or expired code"));
				if (!p.approved) return Json.obj(wrapper, Json.obj("status", ok(), "authStatus", 1, "authStatusMessage", "Waiting for approval"));
				pending.remove(key);
				u.linked.put(name, u.email);
				return Json.obj(wrapper, Json.obj("status", ok(), "authStatus", 0, "authStatusMessage", "Linked"));
			}
			default: {
				Pending p = pending.get(q.get("oAuthReqToken"));
				if (p == null || p.user != u || !p.secret.equals(q.get("oAuthReqTokenSecret")) || !p.pin.equals(q.get("authPinCode"))) {
					return Json.obj(wrapper, Json.obj("status", ok(), "authStatus", 1, "authStatusMessage", "Wrong PIN"));
				}
				pending.remove(q.get("oAuthReqToken"));
				u.linked.put(name, u.email);
				return Json.obj(wrapper, Json.obj("status", ok(), "authStatus", 0, "authStatusMessage", "Linked"));
			}
		}
	}

	/**
	 * Account passwords come AES-encrypted, Base64, with the first 16 characters of md5(name + account + session + key);
	 * text that does not decrypt so gives null, a password that matches none.
	 */
	static String decrypt(String enc, String keySource) {
		if (enc == null) return null;
		try {
			Cipher c = Cipher.getInstance("AES");
			c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(md5(keySource).substring(0, 16).getBytes(StandardCharsets.UTF_8), "AES"));
			return new String(c.doFinal(Base64.getMimeDecoder().decode(enc)), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}

	Object verifyPage(String sub, Map<String, String> q) {
		if (sub.startsWith("oauth2device")) {
			for (Pending p : pending.values()) {
				if (p.userCode.equals(q.get("code"))) {
					p.approved = true;
					return page("Linked", p.account + " may now be used by " + p.user.displayName + ".");
				}
			}
			return page("Link an account", "Open this page with the code the device shows.");
		}
		Pending p = pending.get(q.get("token"));
		return p == null ? page("Unknown request", "This sign-in request is unknown or expired.")
				: page("Your PIN", "Enter " + p.pin + " on the device to link " + p.account + ".");
	}

	// ---------------------------------------------------------------- nearby settings and weather

	Map<String, Object> city(String code) {
		for (Object o : Json.list(data.get("weatherCities"))) if (Json.str(Json.map(o), "cityCode").equals(code)) return Json.map(o);
		return null;
	}

	static Map<String, Object> cityJson(Map<String, Object> c) {
		return Json.obj("cityCode", c.get("cityCode"), "country", c.get("country"), "state", c.get("state"), "name", c.get("name"),
				"language", "en", "latitude", c.get("lat"), "longitude", c.get("lon"));
	}

	Object nearby(User u, String sub, Map<String, String> q) {
		Station x = station(q.get("stationId"));
		String kind = sub.contains("Weather") ? "weather" : sub.contains("Gas") ? "gas" : sub.contains("Coffee") ? "coffee"
				: sub.contains("TripAdvisor") ? "hotels" : null;
		if (kind == null) return null;
		boolean plain = PLAIN.contains(sub);
		if (x == null || x.nearby == null || !(kind.equals(x.nearby) || "coffee".equals(kind) && "hungry".equals(x.nearby))) {
			return plain ? "error" : Json.obj("status", error(404, "No " + kind + " station " + q.get("stationId")));
		}
		String sid = q.get("sessionId");
		switch (sub) {
			case "getWeatherConfig": {
				List<Object> l = new ArrayList<>();
				for (String code : u.cities) l.add(cityJson(city(code)));
				return Json.obj("stationId", x.id, "sessionId", sid, "baseUrl", SM, "weatherSettings", Json.obj("units", "metric"), "userWeatherStations", l);
			}
			case "getWeatherConfigSearch": {
				String t = q.getOrDefault("search-term", "").toLowerCase(Locale.ROOT);
				List<Object> l = new ArrayList<>();
				for (Object o : Json.list(data.get("weatherCities"))) {
					Map<String, Object> c = Json.map(o);
					if (!t.isEmpty() && Json.str(c, "name").toLowerCase(Locale.ROOT).contains(t)) {
						l.add(Json.obj("country", c.get("country"), "state", c.get("state"), "cityCode", c.get("cityCode"), "name", c.get("name"), "language", "en"));
					}
				}
				return Json.obj("weatherCityList", l);
			}
			case "addWeatherConfig": {
				String code = q.get("cityId");
				if (city(code) == null || u.cities.contains(code)) return "error";
				u.cities.add(code);
				return "success";
			}
			case "deleteWeatherConfig": {
				List<Object> codes = split(q.get("delCityList"));
				if (codes.isEmpty() || !u.cities.containsAll(codes)) return "error";
				u.cities.removeAll(codes);
				// WeatherConfigFragment takes a reply holding "Success" or "deleted" as done
				return "Success";
			}
			case "reorderWeatherConfig": {
				List<Object> codes = split(q.get("reorderedCityList"));
				if (codes.size() != u.cities.size() || !u.cities.containsAll(codes)) return "error";
				u.cities.clear();
				for (Object c : codes) u.cities.add(String.valueOf(c));
				return "success";
			}
			case "getGasPricesConfig": {
				List<Object> l = new ArrayList<>();
				for (Object o : Json.list(data.get("fuelTypes"))) {
					Map<String, Object> f = Json.map(o);
					l.add(Json.obj("id", f.get("id"), "originalName", f.get("originalName"), "displayName", f.get("displayName"),
							"selected", u.fuel.equals(f.get("originalName"))));
				}
				return Json.obj("stationId", x.id, "label", "Fuel type", "pageTitle", x.name,
						"updateUrl", SM + "updateGasPricesConfig?sessionId=", "userPreferences", l);
			}
			case "updateGasPricesConfig": {
				for (Object o : Json.list(data.get("fuelTypes"))) {
					if (Json.str(Json.map(o), "originalName").equals(q.get("originalName"))) {
						u.fuel = q.get("originalName");
						return "success";
					}
				}
				return "error";
			}
			case "getTripAdvisorConfig": {
				if (q.containsKey("keywordKey")) {
					if ("true".equals(q.get("deleteKeyword"))) u.hotelKeyword = "";
					else u.hotelKeyword = q.get("keywordKey").trim();
				}
				return Json.obj("keyword", u.hotelKeyword, "sessionId", sid, "stationId", x.id, "category", q.getOrDefault("categoryKey", "hotels"),
						"dataTheme", "light", "staticweb", "", "smGATrackingId", "", "configCategory", true, "configKeyword", true,
						"pageTitle", "Hotels", "categoryLabel", "Kind of stay", "keywordLabel", "Keyword", "buttonLabel", "Save",
						"noCategoryOption", "Any", "successTitle", "Saved", "successMessage", "Your hotel settings are saved.",
						"validatonMsg", "Enter a keyword", "keywordBlurb", "For example a hotel chain", "save", "Save",
						"deleteKeyword", false, "tripAdvisorCategories", data.get("hotelCategories"));
			}
			default:
				return coffeeHungry(u, x.nearby, sub, q);
		}
	}

	Object coffeeHungry(User u, String kind, String sub, Map<String, String> q) {
		Map<String, String> prefs = u.places.computeIfAbsent(kind, k -> new LinkedHashMap<>());
		String input = q.getOrDefault("userInput", "").replace('+', ' ').trim();
		switch (sub) {
			case "getConfigCoffeeHungry": {
				List<Object> l = new ArrayList<>();
				prefs.forEach((n, r) -> l.add(Json.obj("name", n, "isKeyword", !Json.list(Json.map(data.get("places")).get(kind)).contains(n), "rating", r)));
				return Json.obj("stationId", q.get("stationId"), "serviceCategory", kind, "configHungryPageTitle", "coffee".equals(kind) ? "Coffee" : "Hungry",
						"searchTermLabel", "Favourite places", "searchTermPlaceHolder", "Type a name", "ratingTopMessage", "Only show places rated",
						"ratingsLebel", "Rating", "ratingFilterShowAll", "Show all", "ratingFilter2Stars", "2 stars and up",
						"ratingFilter3Stars", "3 stars and up", "ratingFilter4Stars", "4 stars and up", "ratingFilter5Stars", "5 stars",
						"filterResults", u.filterResults.getOrDefault(kind, false), "onLabel", "On", "offLabel", "Off", "userName", u.displayName,
						"locale", u.locale, "baseUrl", SM, "addCoffeeUrl", SM + "addCoffeeHungryConfig?sessionId=",
						"delCoffeeUrl", SM + "deleteCoffeeHungryConfig?sessionId=", "updateCoffeeUrl", SM + "updateCoffeeHungryConfig?sessionId=",
						"suggestionsUrl", SM + "getCoffeeHungrySuggestions?sessionId=", "filterActionUrl", SM + "getCoffeeHungryFilterActions?sessionId=",
						"userPreference", l);
			}
			case "getCoffeeHungrySuggestions": {
				List<Object> l = new ArrayList<>();
				for (Object o : Json.list(Json.map(data.get("places")).get(kind))) {
					if (String.valueOf(o).toLowerCase(Locale.ROOT).contains(input.toLowerCase(Locale.ROOT))) l.add(o);
				}
				return l;
			}
			case "addCoffeeHungryConfig":
			case "updateCoffeeHungryConfig":
				if (input.isEmpty() || sub.startsWith("add") == prefs.containsKey(input)) return "error";
				prefs.put(input, q.getOrDefault("rating", "0"));
				return "success";
			case "deleteCoffeeHungryConfig":
				return prefs.remove(input) != null ? "success" : "error";
			case "getCoffeeHungryFilterActions":
				u.filterResults.put(kind, Boolean.parseBoolean(q.get("filterResults")));
				return "success";
			default:
				return null;
		}
	}

	Object weather(Map<String, Object> r) {
		// The forecast is made from the seed, not fetched, and the session's user plays no part. A
		// missing lat or lon counts as 0. The seed city with the smallest squared
		// latitude-plus-longitude difference supplies one temperature and one description, which
		// every day and segment reuses.
		double lat = Double.parseDouble(String.valueOf(r.getOrDefault("lat", "0")));
		double lon = Double.parseDouble(String.valueOf(r.getOrDefault("lon", "0")));
		Map<String, Object> best = null;
		double bestD = Double.MAX_VALUE;
		for (Object o : Json.list(data.get("weatherCities"))) {
			Map<String, Object> c = Json.map(o);
			double d = Math.pow(((Number) c.get("lat")).doubleValue() - lat, 2) + Math.pow(((Number) c.get("lon")).doubleValue() - lon, 2);
			if (d < bestD) {
				bestD = d;
				best = c;
			}
		}
		boolean us = "us".equals(r.get("measureUnits"));
		long t = Json.num(best, "temp", 0);
		String descr = Json.str(best, "descr");
		String icon = IMG + "weather/" + descr.toLowerCase(Locale.ROOT).replace(' ', '_') + ".png";
		String[] days = {"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};
		// getValue counts Monday as 1 through Sunday as 7, so the modulo 7 turns Sunday into 0 to
		// match the days array. dayOfWeek adds 1 back, so it runs 1 for Sunday to 7 for Saturday.
		int today = java.time.LocalDate.now().getDayOfWeek().getValue() % 7;
		List<Object> daily = new ArrayList<>();
		for (int d = 0; d < 5; d++) {
			List<Object> parts = new ArrayList<>();
			String[][] seg = {{"M", "Morning", "-2"}, {"A", "Afternoon", "3"}, {"E", "Evening", "0"}, {"N", "Night", "-5"}};
			for (String[] s : seg) {
				parts.add(Json.obj("segmentId", s[0], "segmentName", s[1], "temp", String.valueOf(conv(t + d % 3 + Integer.parseInt(s[2]), us)),
						"probabilityOfPrecipitation", String.valueOf(descr.contains("ain") || descr.contains("hower") ? 60 : 10), "descr", descr, "icon", icon));
			}
			// Each day shifts the seed temperature by fixed steps. With a seed of 20, day 1 has a
			// maximum of 20+3+1=24 and a minimum of 20-5+1=16. Precipitation is 60 when the
			// description contains "ain", else 10; the segments also count "hower".
			daily.add(Json.obj("day", days[(today + d) % 7], "dayOfWeek", (today + d) % 7 + 1, "maxTemp", conv(t + 3 + d % 3, us),
					"minTemp", conv(t - 5 + d % 2, us), "probabilityOfPrecipitation", descr.contains("ain") ? 60 : 10, "descr", descr,
					"icon", icon, "expandedConditions", parts));
		}
		return Json.obj("weatherResponse", Json.obj("status", ok(), "lat", best.get("lat"), "lon", best.get("lon"),
				"temp", String.valueOf(conv(t, us)), "descr", descr, "icon", icon, "providerString", "Sky Desk for " + best.get("name"),
				"providerIconURL", IMG + "weather/provider.png", "dailyReport", daily));
	}

	static long conv(long celsius, boolean us) {
		// celsius*9 is an exact long product before the division by 5.0, so only the final
		// rounding loses anything. For example, 24 gives 216/5.0+32=75.2, rounded to 75, and -5
		// gives 23.
		return us ? Math.round(celsius * 9 / 5.0 + 32) : celsius;
	}

	// ---------------------------------------------------------------- start

	public static void main(String[] args) throws Exception {
		Path dataFile = Path.of(args.length > 0 ? args[0] : "stubs/radio-data.json");
		Path keyStore = Path.of(args.length > 1 ? args[1] : "target/radio-server/server.p12");
		// The HTTPS listener takes its certificate from a PKCS12 file, opened with the third
		// argument as password or the fixed default. Without that file, main fails after the two
		// HTTP listeners have already started.
		char[] pass = (args.length > 2 ? args[2] : "changeit").toCharArray();
		RadioServer handler = new RadioServer(Json.parseObject(Files.readString(dataFile)));
		var pool = Executors.newFixedThreadPool(16);
		InetAddress lo = InetAddress.getByAddress(new byte[] {127, 0, 0, 1});
		for (int port : new int[] {80, 4321}) {
			HttpServer h = HttpServer.create(new InetSocketAddress(lo, port), 64);
			h.createContext("/", handler);
			h.setExecutor(pool);
			h.start();
		}
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = Files.newInputStream(keyStore)) {
			ks.load(in, pass);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pass);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		HttpsServer hs = HttpsServer.create(new InetSocketAddress(lo, 443), 64);
		hs.setHttpsConfigurator(new HttpsConfigurator(ssl));
		hs.createContext("/", handler);
		hs.setExecutor(pool);
		hs.start();
		System.out.println("radio service stand-in ready on 127.0.0.1 ports 80, 443, 4321 with " + handler.stations.size()
				+ " stations and " + handler.users.size() + " users from " + dataFile);
	}
}
