/*
 * Stand-in for the events web server, which can't be had. It listens on this machine only, at the
 * port of the app's SERVER setting, and answers the app's form posts from the data file it ships
 * (stubs/data/events.json): cities, sub-categories, events and comments, paged and filtered as
 * asked. Posted comments and registered devices are kept while it runs. A wrong token, an unknown
 * id or nothing found answers _resultflag "0" with a message. It also serves the events' images
 * from stubs/data/images.
 */
package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class EventsServer {

	private static final File DATA = new File("stubs/data");

	private final HttpServer server;
	private final String baseUrl;
	private final String token;
	private final JsonObject data;
	private final List<JsonElement> comments = new ArrayList<JsonElement>();
	/** Registered devices: notification token to the fields the app posted. */
	public final Map<String, Map<String, String>> devices = new HashMap<String, Map<String, String>>();

	private EventsServer(String baseUrl, String token) throws IOException {
		this.baseUrl = baseUrl;
		this.token = token;
		data = JsonParser.parseString(new String(Files.readAllBytes(new File(DATA, "events.json").toPath()),
				StandardCharsets.UTF_8)).getAsJsonObject();
		data.getAsJsonArray("comments").forEach(comments::add);
		for (JsonElement e : data.getAsJsonArray("events")) {
			JsonObject event = e.getAsJsonObject();
			JsonObject sub = find(data.getAsJsonArray("subcategories"), "id", text(event, "sub_category_id"));
			event.addProperty("category", text(sub, "category"));
			event.addProperty("subcategory", text(sub, "name"));
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(),
				URI.create(baseUrl).getPort()), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** Starts the server at the port of baseUrl (the app's SERVER), accepting the given token. */
	public static EventsServer start(String baseUrl, String token) throws IOException {
		return new EventsServer(baseUrl, token);
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().substring(1);
		if (path.startsWith("images/")) {
			File image = new File(DATA, "images/" + new File(path).getName());
			if (!image.isFile()) {
				send(exchange, 404, "text/plain", new byte[0]);
			} else {
				send(exchange, 200, "image/png", Files.readAllBytes(image.toPath()));
			}
			return;
		}
		Map<String, String> form = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		JsonObject answer;
		if (!form.containsKey("token") || !token.equals(form.get("token"))) {
			answer = failure("Invalid token.");
		} else if (path.equals("cities.json")) {
			answer = success();
			answer.add("cities", data.getAsJsonArray("cities"));
		} else if (path.equals("eventsubcategoryV1.json")) {
			answer = subCategories(form);
		} else if (path.equals("eventlistV1.json")) {
			answer = events(form);
		} else if (path.equals("eventdetailV1.json")) {
			answer = detail(form);
		} else if (path.equals("commentlist.json")) {
			answer = page(commentsOf(form.get("event_id")), form, "commentlist", "No comments yet.");
		} else if (path.equals("postcomment.json")) {
			answer = postComment(form);
		} else if (path.equals("registerdevice.json")) {
			answer = registerDevice(form);
		} else {
			send(exchange, 404, "text/plain", new byte[0]);
			return;
		}
		send(exchange, 200, "application/json; charset=utf-8",
				new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8));
	}

	/** The category's sub-categories that have events in the city ("0" or none: any city). */
	private JsonObject subCategories(Map<String, String> form) {
		JsonArray found = new JsonArray();
		for (JsonElement e : data.getAsJsonArray("subcategories")) {
			JsonObject sub = e.getAsJsonObject();
			if (!text(sub, "category").equalsIgnoreCase(value(form, "category_name"))) {
				continue;
			}
			for (JsonElement event : data.getAsJsonArray("events")) {
				if (text(event.getAsJsonObject(), "sub_category_id").equals(text(sub, "id"))
						&& inCity(event.getAsJsonObject(), value(form, "city"))) {
					JsonObject row = new JsonObject();
					row.addProperty("id", text(sub, "id"));
					row.addProperty("name", text(sub, "name"));
					found.add(row);
					break;
				}
			}
		}
		return page(found, form, "subcat_listing", "No events found in " + value(form, "category_name") + ".");
	}

	/** The events matching every filter that is given; the venue filter searches the venue text. */
	private JsonObject events(Map<String, String> form) {
		JsonArray found = new JsonArray();
		for (JsonElement e : data.getAsJsonArray("events")) {
			JsonObject event = e.getAsJsonObject();
			if (matches(value(form, "category"), text(event, "category"))
					&& matches(value(form, "sub_category"), text(event, "sub_category_id"))
					&& inCity(event, value(form, "city"))
					&& contains(text(event, "organization"), value(form, "organization"))
					&& contains(text(event, "venue"), value(form, "venue"))
					&& onDate(event, value(form, "date"))) {
				found.add(withImageUrls(event));
			}
		}
		return page(found, form, "event_list", "No events found.");
	}

	private JsonObject detail(Map<String, String> form) {
		JsonObject event = find(data.getAsJsonArray("events"), "id", value(form, "id"));
		if (event == null) {
			return failure("Event not found.");
		}
		JsonObject answer = success();
		JsonArray detail = new JsonArray();
		detail.add(withImageUrls(event));
		answer.add("event_detail", detail);
		return answer;
	}

	private JsonObject postComment(Map<String, String> form) {
		if (find(data.getAsJsonArray("events"), "id", value(form, "event_id")) == null) {
			return failure("Event not found.");
		}
		float rating;
		try {
			rating = Float.parseFloat(value(form, "rating"));
		} catch (NumberFormatException e) {
			rating = 0;
		}
		if (value(form, "name").trim().isEmpty() || value(form, "comment").trim().isEmpty() || rating <= 0) {
			return failure("Name, comment and rating are required.");
		}
		JsonObject comment = new JsonObject();
		comment.addProperty("event_id", value(form, "event_id"));
		comment.addProperty("name", value(form, "name"));
		comment.addProperty("mobile", value(form, "mobile"));
		comment.addProperty("comment", value(form, "comment"));
		comment.addProperty("rating", rating);
		comment.addProperty("device_id", value(form, "device_id"));
		synchronized (comments) {
			comments.add(0, comment);
		}
		return message("1", "Thank you, your comment has been posted.");
	}

	private JsonObject registerDevice(Map<String, String> form) {
		if (value(form, "notification_token").isEmpty()) {
			return failure("No notification token.");
		}
		synchronized (devices) {
			devices.put(value(form, "notification_token"), form);
		}
		return message("1", "Device registered.");
	}

	private JsonArray commentsOf(String eventId) {
		JsonArray found = new JsonArray();
		synchronized (comments) {
			for (JsonElement e : comments) {
				if (text(e.getAsJsonObject(), "event_id").equals(eventId)) {
					found.add(e);
				}
			}
		}
		return found;
	}

	/** Page "index" (from 0) of "totalrecord" rows, with the whole count in _totalcount. */
	private static JsonObject page(JsonArray rows, Map<String, String> form, String name, String none) {
		int size = Integer.parseInt(value(form, "totalrecord"));
		int from = Integer.parseInt(value(form, "index")) * size;
		JsonArray page = new JsonArray();
		for (int i = from; i < rows.size() && i < from + size; i++) {
			page.add(rows.get(i));
		}
		if (page.size() == 0) {
			return failure(none);
		}
		JsonObject answer = success();
		answer.addProperty("_totalcount", rows.size());
		answer.add(name, page);
		return answer;
	}

	private JsonObject withImageUrls(JsonObject event) {
		JsonObject copy = event.deepCopy();
		if (copy.has("images")) {
			JsonObject images = copy.getAsJsonObject("images");
			for (String key : images.keySet()) {
				images.addProperty(key, baseUrl + images.get(key).getAsString());
			}
		}
		return copy;
	}

	private static boolean inCity(JsonObject event, String city) {
		return city.isEmpty() || city.equals("0") || text(event, "city").equals(city);
	}

	private static boolean matches(String filter, String value) {
		return filter.isEmpty() || filter.equalsIgnoreCase(value);
	}

	private static boolean contains(String value, String filter) {
		return value.toLowerCase(Locale.US).contains(filter.trim().toLowerCase(Locale.US));
	}

	/** dd-MM-yyyy: the event runs on that day. */
	private static boolean onDate(JsonObject event, String date) {
		if (date.isEmpty()) {
			return true;
		}
		SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
		try {
			return !format.parse(date).before(format.parse(text(event, "from_date")))
					&& !format.parse(date).after(format.parse(text(event, "end_date")));
		} catch (ParseException e) {
			return false;
		}
	}

	private static JsonObject find(JsonArray rows, String key, String value) {
		for (JsonElement e : rows) {
			if (text(e.getAsJsonObject(), key).equals(value)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private static String text(JsonObject object, String key) {
		return object.has(key) ? object.get(key).getAsString() : "";
	}

	private static String value(Map<String, String> form, String key) {
		return form.containsKey(key) ? form.get(key) : "";
	}

	private static JsonObject success() {
		return message("1", "");
	}

	private static JsonObject failure(String message) {
		return message("0", message);
	}

	private static JsonObject message(String flag, String message) {
		JsonObject answer = new JsonObject();
		answer.addProperty("_resultflag", flag);
		answer.addProperty("message", message);
		return answer;
	}

	/** Values are form-decoded; one that is not valid form encoding is kept as sent. */
	private static Map<String, String> form(String body) {
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				String value = pair.substring(eq + 1);
				try {
					value = URLDecoder.decode(value, StandardCharsets.UTF_8);
				} catch (IllegalArgumentException e) {
					// kept as sent
				}
				form.put(pair.substring(0, eq), value);
			}
		}
		return form;
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
