// Stand-in for the game's ranking server, which cannot be had here: a small HTTP server on
// loopback, for the tests and the start command. It hands out the parameters in params.txt and
// the house-ad images in images/ad, and keeps names and best scores in memory.
package rankingserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RankingServer {
	private final HttpServer server;
	private final File dir;
	private final String salt;
	private final Map<String, String> names = new HashMap<String, String>();
	private final Map<String, Map<String, Score>> stages = new HashMap<String, Map<String, Score>>();

	static class Score {
		String sid;
		String time;
		int score;
		int steps;

		boolean beats(Score other) {
			return score > other.score || (score == other.score && steps < other.steps);
		}
	}

	/** dir holds params.txt and images/ad; salt is what the app appends to a score before its md5. */
	public RankingServer(File dir, String salt) throws IOException {
		this.dir = dir;
		this.salt = salt;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			try {
				handle(exchange);
			} finally {
				exchange.close();
			}
		});
		server.start();
	}

	public String baseUrl() {
		InetSocketAddress address = server.getAddress();
		return "http://" + address.getHostString() + ":" + address.getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String query = exchange.getRequestURI().getRawQuery();
		Map<String, String> p = parse(query);
		if (path.equals("/getparam9.cgi")) {
			String text = new String(Files.readAllBytes(new File(dir, "params.txt").toPath()), StandardCharsets.UTF_8);
			String name = names.get(p.get("sid"));
			reply(exchange, 200, name == null ? text : text + "nickname=" + name + "\n");
		} else if (path.equals("/entryname.cgi")) {
			String name = p.get("name");
			if (name == null || name.isEmpty()) {
				reply(exchange, 200, "NG empty name\n");
			} else {
				names.put(p.get("sid"), name);
				reply(exchange, 200, "OK\n");
			}
		} else if (path.equals("/entryScore9.cgi")) {
			int at = query == null ? -1 : query.indexOf("&md5=");
			if (at < 0 || !md5(query.substring(0, at) + salt).equals(p.get("md5"))) {
				reply(exchange, 200, "NG md5\n");
				return;
			}
			Score s = new Score();
			s.sid = p.get("sid");
			s.time = new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new Date());
			s.score = Integer.parseInt(p.get("score"));
			s.steps = Integer.parseInt(p.get("score2"));
			Map<String, Score> stage = stages.computeIfAbsent(p.get("stage"), k -> new HashMap<String, Score>());
			Score old = stage.get(s.sid);
			if (old == null || s.beats(old)) {
				stage.put(s.sid, s);
			}
			reply(exchange, 200, "OK\n");
		} else if (path.matches("/android/[^/]+/getranking9\\.cgi")) {
			List<Score> list = new ArrayList<Score>(stages.getOrDefault(p.get("stage"), new HashMap<String, Score>()).values());
			list.sort((a, b) -> a.beats(b) ? -1 : b.beats(a) ? 1 : 0);
			StringBuilder out = new StringBuilder();
			int order = 0;
			for (int i = 0; i < list.size(); i++) {
				Score s = list.get(i);
				if (i == 0 || list.get(i - 1).beats(s)) {
					order = i + 1;
				}
				out.append(order).append('\t').append(s.sid.equals(p.get("sid")) ? 1 : 0).append('\t')
						.append(names.getOrDefault(s.sid, "")).append('\t').append(s.time).append('\t')
						.append(s.score).append('\t').append(s.steps).append('\n');
			}
			reply(exchange, 200, out.toString());
		} else if (path.startsWith("/android/images/ad/")) {
			File image = new File(new File(dir, "images/ad"), new File(path).getName());
			if (!image.isFile()) {
				reply(exchange, 404, "Not found\n");
				return;
			}
			byte[] bytes = Files.readAllBytes(image.toPath());
			exchange.sendResponseHeaders(200, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		} else {
			reply(exchange, 404, "Not found\n");
		}
	}

	private static Map<String, String> parse(String query) {
		Map<String, String> p = new HashMap<String, String>();
		if (query != null) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					p.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return p;
	}

	private static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void reply(HttpExchange exchange, int status, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
