package com.plugin.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stand-in for the subtitle search and video property servers, serving one folder on loopback:
 * /search.json/mname=NAME&videolength=N lists the folder's .srt files that start with NAME's base
 * name; /getinfo.json?cid=C&filesize=N says subtitle 1 when C is a line of the folder's
 * hardsub.txt; any other path is that file of the folder. The app reaches it as its HTTP proxy.
 */
public class SubtitleServer {

	public static HttpServer start(File dir, int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", x -> {
			try {
				serve(dir, x);
			} catch (Exception e) {
				send(x, 500, e.toString().getBytes(StandardCharsets.UTF_8));
			}
		});
		server.start();
		return server;
	}

	private static void serve(File dir, HttpExchange x) throws Exception {
		String path = x.getRequestURI().getPath();
		String query = x.getRequestURI().getQuery();
		if (path.startsWith("/search.json/mname=")) {
			String name = path.substring(19, path.lastIndexOf("&videolength="));
			String base = name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
			JSONArray list = new JSONArray();
			for (String f : dir.list()) {
				if (f.startsWith(base) && f.endsWith(".srt")) {
					String url = "http://" + x.getRequestHeaders().getFirst("Host") + "/"
						+ URLEncoder.encode(f, "UTF-8").replace("+", "%20");
					list.put(new JSONObject().put("url", url).put("name", f));
				}
			}
			json(x, new JSONObject().put("sublist", list));
		} else if (path.equals("/getinfo.json")) {
			String cid = query.replaceAll(".*cid=([^&]*).*", "$1");
			File hard = new File(dir, "hardsub.txt");
			boolean burned = hard.exists() && Files.readAllLines(hard.toPath()).contains(cid);
			json(x, new JSONObject().put("cid", cid).put("filesize", Long.parseLong(query.replaceAll(".*filesize=(\\d+).*", "$1")))
				.put("subtitle", burned ? 1 : 0));
		} else {
			File f = new File(dir, path);
			if (f.isFile()) send(x, 200, Files.readAllBytes(f.toPath()));
			else send(x, 404, new byte[0]);
		}
	}

	private static void json(HttpExchange x, JSONObject o) throws IOException {
		x.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
		send(x, 200, o.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange x, int code, byte[] body) throws IOException {
		x.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = x.getResponseBody()) {
			out.write(body);
		}
	}

	/** FOLDER PORT */
	public static void main(String[] args) throws IOException {
		start(new File(args[0]), Integer.parseInt(args[1]));
	}
}
