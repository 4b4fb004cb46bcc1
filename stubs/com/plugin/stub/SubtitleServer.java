package com.plugin.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stand-in for the subtitle search and video property servers: serves a folder on loopback, its
 * .srt files as the search results and its hardsub.txt as the cids with burned-in subtitles.
 */
public class SubtitleServer {

	public static HttpServer start(File dir, int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", x -> {
			byte[] body = new byte[0];
			int code = 200;
			try {
				body = serve(dir, x);
			} catch (Exception e) {
				code = 404;
			}
			x.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
			x.getResponseBody().write(body);
			x.close();
		});
		server.start();
		return server;
	}

	private static byte[] serve(File dir, HttpExchange x) throws Exception {
		String path = x.getRequestURI().getPath();
		String query = x.getRequestURI().getQuery();
		JSONObject reply = new JSONObject();
		if (path.equals("/search.json")) {
			String name = URLDecoder.decode(x.getRequestURI().getRawQuery().replaceAll("mname=([^&]*).*", "$1"), "UTF-8");
			String base = name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
			JSONArray list = new JSONArray();
			for (String f : dir.list()) {
				if (f.startsWith(base) && f.endsWith(".srt")) {
					String url = "http://" + x.getRequestHeaders().getFirst("Host") + "/"
						+ URLEncoder.encode(f, "UTF-8").replace("+", "%20");
					list.put(new JSONObject().put("url", url).put("name", f));
				}
			}
			reply.put("sublist", list);
		} else if (path.equals("/getinfo.json")) {
			String cid = query.replaceAll(".*cid=([^&]*).*", "$1");
			File hard = new File(dir, "hardsub.txt");
			reply.put("cid", cid).put("filesize", Long.parseLong(query.replaceAll(".*filesize=(\\d+).*", "$1")))
				.put("subtitle", hard.exists() && Files.readAllLines(hard.toPath()).contains(cid) ? 1 : 0);
		} else {
			return Files.readAllBytes(new File(dir, path).toPath());
		}
		return reply.toString().getBytes(StandardCharsets.UTF_8);
	}
}
