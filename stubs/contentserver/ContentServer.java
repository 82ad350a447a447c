/*
 * Stand-in for the app's content server (which cannot be reached here): a small HTTP server on
 * 127.0.0.1 that answers the app's calls synchronize, data, ads, image, video and notification
 * from a content folder. The folder holds tables/<table>.json (arrays of rows; each row's "time" is
 * the server's change time and is not sent), ads.json, notification.json, images/ and videos/.
 */
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContentServer {
	private final File mFolder;
	private final HttpServer mServer;
	/** Tables the app asks for with the data call alone, never in synchronize. */
	private static final List<String> DATA_ONLY = Arrays.asList("recipe_tag");

	public ContentServer(File folder) throws IOException {
		mFolder = folder;
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mServer.createContext("/", this::handle);
		mServer.start();
	}

	/** The base URL the app's DataUtils.API_URL is set to. */
	public String url() {
		return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
	}

	public void stop() {
		mServer.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		byte[] body;
		int status = 200;
		try {
			String action = exchange.getRequestURI().getPath().replace("/", "");
			Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
			if ("image".equals(action)) {
				body = Files.readAllBytes(new File(mFolder, "images/" + new File(query.get("image")).getName()).toPath());
			} else if ("video".equals(action)) {
				body = Files.readAllBytes(new File(mFolder, "videos/" + new File(query.get("filename")).getName()).toPath());
			} else {
				body = answer(action, query).toString().getBytes("UTF-8");
			}
		} catch (Exception e) {
			status = 404;
			body = String.valueOf(e).getBytes("UTF-8");
		}
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private JSONObject answer(String action, Map<String, String> query) throws IOException, JSONException {
		if ("synchronize".equals(action)) {
			return synchronize(Integer.parseInt(query.get("time")), Integer.parseInt(query.get("length")));
		} else if ("data".equals(action)) {
			JSONArray rows = new JSONArray();
			List<String> values = query.containsKey("column") ? Arrays.asList(query.get("values").split(",")) : null;
			for (JSONObject row : rows(query.get("table"))) {
				if (values == null || values.contains(row.optString(query.get("column")))) {
					rows.put(row);
				}
			}
			return new JSONObject().put("data", rows);
		} else if ("ads".equals(action) || "notification".equals(action)) {
			return new JSONObject().put("data", new JSONObject(read(action + ".json")));
		}
		throw new IOException("unknown call " + action);
	}

	/**
	 * The rows changed at or after time, oldest first: whole_count counts them all, data holds the
	 * first length of them by table, and last_time is the change time of the last one sent.
	 */
	private JSONObject synchronize(int time, int length) throws IOException, JSONException {
		final Map<JSONObject, String> changed = new HashMap<JSONObject, String>();
		for (String name : new File(mFolder, "tables").list()) {
			String table = name.replace(".json", "");
			if (DATA_ONLY.contains(table)) {
				continue;
			}
			JSONArray rows = new JSONArray(read("tables/" + name));
			for (int i = 0; i < rows.length(); i++) {
				JSONObject row = rows.getJSONObject(i);
				if (row.getInt("time") >= time) {
					changed.put(row, table);
				}
			}
		}
		List<JSONObject> order = new ArrayList<JSONObject>(changed.keySet());
		Collections.sort(order, Comparator.comparingInt((JSONObject row) -> row.optInt("time")));
		JSONObject data = new JSONObject();
		int lastTime = time;
		for (JSONObject row : order.subList(0, Math.min(length, order.size()))) {
			String table = changed.get(row);
			if (!data.has(table)) {
				data.put(table, new JSONArray());
			}
			lastTime = (Integer) row.remove("time");
			data.getJSONArray(table).put(row);
		}
		return new JSONObject().put("whole_count", order.size()).put("last_time", lastTime).put("data", data);
	}

	private List<JSONObject> rows(String table) throws IOException, JSONException {
		List<JSONObject> result = new ArrayList<JSONObject>();
		File file = new File(mFolder, "tables/" + table + ".json");
		JSONArray rows = file.exists() ? new JSONArray(read("tables/" + table + ".json")) : new JSONArray();
		for (int i = 0; i < rows.length(); i++) {
			JSONObject row = rows.getJSONObject(i);
			row.remove("time");
			result.add(row);
		}
		return result;
	}

	private String read(String name) throws IOException {
		return new String(Files.readAllBytes(new File(mFolder, name).toPath()), "UTF-8");
	}

	private static Map<String, String> query(String raw) throws IOException {
		Map<String, String> query = new HashMap<String, String>();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			String[] kv = pair.split("=", 2);
			query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
		}
		return query;
	}
}
