package stubs;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Part of the stand-ins (not the project's code): the HTTP answers the stand-in servers on the
 * JDK's HttpServer share (forms read, JSON, OAuth2 errors and redirects written).
 */
public class StandInExchanges {

	static private final ObjectMapper Mapper = new ObjectMapper();

	/**
	 * The fields of an application/x-www-form-urlencoded body (or query); empty for null.
	 */
	public static Map<String, String> form(String encoded) {
		Map<String, String> result = new HashMap<>();
		if (encoded != null) {
			for (String pair : encoded.split("&")) {
				int index = pair.indexOf('=');
				if (index > 0) {
					result.put(URLDecoder.decode(pair.substring(0, index), StandardCharsets.UTF_8),
							URLDecoder.decode(pair.substring(index + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return result;
	}

	public static void redirect(HttpExchange exchange, String location) throws IOException {
		exchange.getResponseHeaders().set("Location", location);
		exchange.sendResponseHeaders(302, -1);
		exchange.close();
	}

	/**
	 * An OAuth2 error object ("error", "error_description").
	 */
	public static void sendError(HttpExchange exchange, int status, String error, String description)
			throws IOException {
		ObjectNode body = Mapper.createObjectNode();
		body.put("error", error);
		body.put("error_description", description);
		send(exchange, status, body);
	}

	/**
	 * The JSON body, none for null.
	 */
	public static void send(HttpExchange exchange, int status, JsonNode body) throws IOException {
		send(exchange, status, "application/json", body == null ? new byte[0] : Mapper.writeValueAsBytes(body));
	}

	public static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		}
		exchange.close();
	}

	private StandInExchanges() {
	}
}
