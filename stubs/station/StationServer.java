/*
 * Station stand-in: a small local HTTP server that stands in for the radio station's web service,
 * which can't be had here. It answers the calls HTTPManager makes (init, login, shows, events,
 * nowplaying, time, request) with the JSON fields ModelMapper reads, from its own data files and
 * clock, and serves the images its answers link to and the news RSS feed. Used by the tests and
 * the start harness only; the app's *_url strings point at it on this machine.
 */
package station;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

public class StationServer {

	public static final int PORT = 18765;
	public static final String BASE = "http://localhost:" + PORT;

	private final Properties settings = new Properties();
	private final List<String[]> shows = readData("shows.txt");
	private final List<String[]> events = readData("events.txt");
	private final List<String[]> playlist = readData("playlist.txt");
	private final List<String[]> news = readData("news.txt");
	private final Set<String> tokens = ConcurrentHashMap.newKeySet();
	/** Listeners by Facebook id, each with the tnl_id handed out at login. */
	private final Map<String, String> listeners = new ConcurrentHashMap<String, String>();
	/** Stored song requests: tnl_id, requester, song, artist, dedication. */
	public final List<String[]> requests = new CopyOnWriteArrayList<String[]>();
	/** Every path asked for, in order. */
	public final List<String> log = new CopyOnWriteArrayList<String>();
	private HttpServer server;

	public static StationServer start() throws IOException {
		StationServer s = new StationServer();
		s.settings.load(resource("station.properties"));
		s.server = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
		s.server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "station-stand-in");
			t.setDaemon(true);
			return t;
		}));
		s.server.createContext("/", s::handle);
		s.server.start();
		return s;
	}

	public void stop() {
		server.stop(0);
	}

	public String setting(String key) {
		return settings.getProperty(key);
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		log.add(path);
		try {
			if (path.startsWith("/images/")) {
				InputStream in = resource("images/" + path.substring(8));
				send(ex, in == null ? 404 : 200, "image/png", in == null ? new byte[0] : in.readAllBytes());
				return;
			}
			if (path.equals("/news.rss")) {
				send(ex, 200, "application/rss+xml; charset=UTF-8", rss().getBytes(StandardCharsets.UTF_8));
				return;
			}
			Map<String, String> form = parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			String json;
			switch (path) {
			case "/init": json = init(form); break;
			case "/time": json = time(); break;
			case "/shows": json = known(form) ? "{\"shows\":" + showsJson() + "}" : refused(); break;
			case "/events": json = known(form) ? "{\"events\":" + eventsJson() + "}" : refused(); break;
			case "/nowplaying": json = known(form) ? nowPlaying() : refused(); break;
			case "/login": json = known(form) ? login(form) : refused(); break;
			case "/request": json = request(form); break;
			default:
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
				return;
			}
			send(ex, 200, "application/json; charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private String init(Map<String, String> form) {
		if (!settings.getProperty("api_key").equals(form.get("api_key"))) {
			return "{\"message\":\"Unknown api key\"}";
		}
		String token = UUID.randomUUID().toString();
		tokens.add(token);
		int version = Integer.parseInt(settings.getProperty("data_version"));
		int client;
		try {
			client = Integer.parseInt(form.get("data_ver"));
		} catch (NumberFormatException e) {
			client = 0;
		}
		String update = client < version ? "1" : "0";
		LocalDate today = LocalDate.now();
		return "{\"token\":" + q(token) + ",\"server_time\":" + q(String.valueOf(version))
				+ ",\"update\":{\"stream\":" + q(update) + ",\"show\":" + q(update) + ",\"event\":" + q(update) + "}"
				+ ",\"stream\":{\"sd\":" + q(settings.getProperty("stream_sd")) + ",\"hd\":" + q(settings.getProperty("stream_hd")) + "}"
				+ ",\"server_date\":{\"day\":" + q(today.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.ENGLISH))
				+ ",\"date\":" + q(String.valueOf(today.getDayOfMonth())) + ",\"month\":" + q(String.valueOf(today.getMonthValue()))
				+ ",\"year\":" + q(String.valueOf(today.getYear())) + "}}";
	}

	private static String time() {
		LocalTime now = LocalTime.now();
		return "{\"server_time\":{\"hours\":" + q(String.format("%02d", now.getHour())) + ",\"mins\":"
				+ q(String.format("%02d", now.getMinute())) + "}}";
	}

	private String showsJson() {
		List<String> items = new ArrayList<String>();
		for (String[] s : shows) {
			List<String> days = new ArrayList<String>();
			for (char c : s[2].toCharArray()) {
				days.add(q(String.valueOf(c)));
			}
			items.add("{\"showname\":" + q(s[0]) + ",\"rpname\":" + q(s[1]) + ",\"showday\":" + days
					+ ",\"showtime\":[" + q(s[3]) + "," + q(s[4]) + "],\"imagelink\":" + q(image(s[5]))
					+ ",\"backgroundlink\":" + q(image(s[6])) + ",\"weblink\":" + q(s[7]) + "}");
		}
		return items.toString();
	}

	private String eventsJson() {
		List<String> items = new ArrayList<String>();
		for (String[] e : events) {
			items.add("{\"name\":" + q(e[0]) + ",\"venue\":" + q(e[1]) + ",\"date\":" + q(e[2]) + ",\"time\":" + q(e[3])
					+ ",\"imagelink\":" + q(image(e[4])) + ",\"weblink\":" + q(e[5]) + "}");
		}
		return items.toString();
	}

	/** The song of the looping playlist that plays at this second of the day. */
	public String[] songNow() {
		int total = 0;
		for (String[] s : playlist) {
			total += Integer.parseInt(s[2]);
		}
		int at = LocalTime.now().toSecondOfDay() % total;
		for (String[] s : playlist) {
			at -= Integer.parseInt(s[2]);
			if (at < 0) {
				return s;
			}
		}
		return playlist.get(0);
	}

	private String nowPlaying() {
		String[] s = songNow();
		return "{\"songname\":" + q(s[0]) + ",\"artistname\":" + q(s[1]) + ",\"songduration\":" + q(s[2])
				+ ",\"imagelink\":" + q(image(s[3])) + "}";
	}

	private String login(Map<String, String> form) {
		String fbId = form.getOrDefault("fb_id", "");
		if (fbId.isEmpty()) {
			return "{\"message\":\"Facebook id missing\"}";
		}
		String tnlId = listeners.computeIfAbsent(fbId, k -> String.valueOf(1000 + listeners.size()));
		return "{\"tnl_id\":" + q(tnlId) + "}";
	}

	private String request(Map<String, String> form) {
		if (!known(form)) {
			return "{\"message\":\"Session expired, please restart the app\"}";
		}
		if (!listeners.containsValue(form.getOrDefault("tnl_id", ""))) {
			return "{\"message\":\"Listener not registered\"}";
		}
		String[] fields = { "requester_name", "song_name", "song_artist", "dedication" };
		for (String f : fields) {
			if (form.getOrDefault(f, "").trim().isEmpty()) {
				return "{\"message\":" + q("Missing " + f.replace('_', ' ')) + "}";
			}
		}
		requests.add(new String[] { form.get("tnl_id"), form.get("requester_name"), form.get("song_name"),
				form.get("song_artist"), form.get("dedication") });
		return "{\"message\":\"Request sent\"}";
	}

	private boolean known(Map<String, String> form) {
		return tokens.contains(form.getOrDefault("access_token", ""));
	}

	private static String refused() {
		return "{\"message\":\"Unknown token\"}";
	}

	private String rss() {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\"><channel>"
				+ "<title>Station news</title><link>" + BASE + "/news</link><description>News</description>\n");
		for (String[] n : news) {
			sb.append("<item><title>").append(xml(n[0])).append("</title><link>").append(xml(n[2]))
					.append("</link><category>").append(xml(n[1])).append("</category><description><![CDATA[<img src=\"")
					.append(image(n[3])).append("\"/>").append(n[4]).append("]]></description></item>\n");
		}
		return sb.append("</channel></rss>\n").toString();
	}

	private static String image(String name) {
		return name.isEmpty() ? "" : BASE + "/images/" + name;
	}

	private static Map<String, String> parseForm(String body) {
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return form;
	}

	private static String q(String s) {
		StringBuilder sb = new StringBuilder("\"");
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\') {
				sb.append('\\');
			}
			sb.append(c);
		}
		return sb.append('"').toString();
	}

	private static String xml(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private static InputStream resource(String name) {
		return StationServer.class.getResourceAsStream("/station/" + name);
	}

	private static List<String[]> readData(String name) {
		List<String[]> rows = new ArrayList<String[]>();
		try (InputStream in = resource(name)) {
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			in.transferTo(buf);
			for (String line : buf.toString(StandardCharsets.UTF_8).split("\n")) {
				if (!line.isBlank() && !line.startsWith("#")) {
					rows.add(line.split("\\|", -1));
				}
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return rows;
	}
}
