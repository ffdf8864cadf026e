package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's server and for the promotion server, which can't be had here. Every
 * answer is computed from the folder it is given and the request:
 * <ul>
 * <li>a video is a base name, each of its files one quality, by extension (see ITAGS); its id is
 * the base name, its title the base name with spaces for underscores, its duration the size of its
 * largest file at BYTES_PER_SECOND, its thumbnail the file base.png when there is one;</li>
 * <li>promote.json is the promotion feed.</li>
 * </ul>
 * GET /song/search/KEYWORD?start=S&amp;results=N: page S..S+N of the videos whose titles hold the
 * keyword, ignoring case. GET /song/stream/ID: one stream link per quality of the video.
 * GET /media/FILE: the file's bytes, with a Content-Length. Any /promote/...: the promotion feed.
 * <p>
 * Run: java stubs/server/standin/StandInServer.java stubs/data 8917
 */
public class StandInServer {
	static final Map<String, Integer> ITAGS = Map.of("mp4", 18, "3gp", 17, "webm", 43, "flv", 34);
	static final int BYTES_PER_SECOND = 100;

	private final File folder;
	private final HttpServer server;

	public StandInServer(File folder, int port) throws IOException {
		this.folder = folder;
		server = HttpServer.create(new InetSocketAddress(port), 0);
		server.createContext("/song/search/", this::search);
		server.createContext("/song/stream/", this::streams);
		server.createContext("/media/", this::media);
		server.createContext("/promote/", this::promote);
		server.setExecutor(Executors.newCachedThreadPool());
	}

	public static void main(String[] args) throws IOException {
		new StandInServer(new File(args[0]), Integer.parseInt(args[1])).start();
		System.out.println("Stand-in server on port " + args[1] + ", serving " + args[0]);
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	/**
	 * The videos by id, each with its files.
	 */
	private TreeMap<String, List<File>> videos() {
		TreeMap<String, List<File>> videos = new TreeMap<>();
		for (File file : folder.listFiles()) {
			String name = file.getName();
			int dot = name.lastIndexOf('.');
			if (dot > 0 && ITAGS.containsKey(name.substring(dot + 1))) {
				videos.computeIfAbsent(name.substring(0, dot), id -> new ArrayList<>()).add(file);
			}
		}
		return videos;
	}

	private void search(HttpExchange exchange) throws IOException {
		String keyword = pathRest(exchange, "/song/search/").trim().toLowerCase();
		Map<String, String> query = new HashMap<>();
		String rawQuery = exchange.getRequestURI().getRawQuery();
		for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
			String[] keyValue = pair.split("=", 2);
			query.put(keyValue[0], keyValue.length > 1 ? keyValue[1] : "");
		}
		int start = Integer.parseInt(query.getOrDefault("start", "0"));
		int results = Integer.parseInt(query.getOrDefault("results", "20"));

		List<String> found = new ArrayList<>();
		TreeMap<String, List<File>> videos = videos();
		for (String id : videos.keySet()) {
			if (title(id).toLowerCase().contains(keyword)) {
				found.add(id);
			}
		}
		StringBuilder songs = new StringBuilder();
		for (int i = start; i < Math.min(start + results, found.size()); i++) {
			String id = found.get(i);
			long largest = 0;
			for (File file : videos.get(id)) {
				largest = Math.max(largest, file.length());
			}
			File thumbnail = new File(folder, id + ".png");
			songs.append(songs.length() == 0 ? "" : ",").append("{\"id\":").append(quote(id))
					.append(",\"title\":").append(quote(title(id)))
					.append(",\"duration\":").append(largest / BYTES_PER_SECOND)
					.append(",\"thumbnail\":{\"default\":")
					.append(quote(thumbnail.exists() ? mediaUrl(exchange, thumbnail) : "")).append("}}");
		}
		sendJson(exchange, ok() + ",\"start\":" + start + ",\"total\":" + found.size() + ",\"songs\":[" + songs + "]}");
	}

	private void streams(HttpExchange exchange) throws IOException {
		String id = pathRest(exchange, "/song/stream/");
		List<File> files = videos().get(id);
		if (files == null) {
			sendJson(exchange, "{\"status_code\":404,\"status_text\":" + quote("No video with id " + id) + "}");
			return;
		}
		StringBuilder streams = new StringBuilder();
		for (File file : files) {
			String name = file.getName();
			streams.append(streams.length() == 0 ? "" : ",").append("{\"itag\":")
					.append(ITAGS.get(name.substring(name.lastIndexOf('.') + 1)))
					.append(",\"url\":").append(quote(mediaUrl(exchange, file))).append("}");
		}
		sendJson(exchange, ok() + ",\"streams\":[" + streams + "]}");
	}

	private void media(HttpExchange exchange) throws IOException {
		File file = new File(folder, pathRest(exchange, "/media/"));
		if (!file.isFile() || !file.getParentFile().equals(folder)) {
			send(exchange, 404, new byte[0], "text/plain");
			return;
		}
		send(exchange, 200, Files.readAllBytes(file.toPath()), "application/octet-stream");
	}

	private void promote(HttpExchange exchange) throws IOException {
		exchange.getRequestBody().readAllBytes();
		send(exchange, 200, Files.readAllBytes(new File(folder, "promote.json").toPath()), "application/json");
	}

	private static String title(String id) {
		return id.replace('_', ' ');
	}

	private static String ok() {
		return "{\"status_code\":200,\"status_text\":\"OK\"";
	}

	private static String pathRest(HttpExchange exchange, String prefix) {
		return URLDecoder.decode(exchange.getRequestURI().getRawPath().substring(prefix.length()), StandardCharsets.UTF_8);
	}

	private static String mediaUrl(HttpExchange exchange, File file) {
		return "http://" + exchange.getRequestHeaders().getFirst("Host") + "/media/"
				+ URLEncoder.encode(file.getName(), StandardCharsets.UTF_8).replace("+", "%20");
	}

	private static String quote(String text) {
		StringBuilder quoted = new StringBuilder("\"");
		for (char c : text.toCharArray()) {
			if (c == '"' || c == '\\') {
				quoted.append('\\').append(c);
			} else if (c < ' ') {
				quoted.append(String.format("\\u%04x", (int) c));
			} else {
				quoted.append(c);
			}
		}
		return quoted.append('"').toString();
	}

	private static void sendJson(HttpExchange exchange, String json) throws IOException {
		send(exchange, 200, json.getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
	}

	private static void send(HttpExchange exchange, int status, byte[] body, String contentType) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream output = exchange.getResponseBody()) {
			output.write(body);
		}
	}
}
