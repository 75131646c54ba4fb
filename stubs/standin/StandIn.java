// What the stand-ins for outside servers (TwitterServer, GraphServer) share: reading forms and
// multipart bodies, and answering.
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class StandIn {
	static Map<String, String> formParameters(String form) {
		Map<String, String> parameters = new HashMap<String, String>();
		if (form == null) return parameters;
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) parameters.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return parameters;
	}

	static String body(HttpExchange exchange) throws IOException {
		return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
	}

	/**
	 * The parts of a multipart body by name, each read byte for byte (ISO-8859-1), or null when the
	 * body is not multipart.
	 */
	static Map<String, String> parts(HttpExchange exchange) throws IOException {
		Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type")));
		if (!boundary.find()) return null;
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
		Map<String, String> parts = new HashMap<String, String>();
		for (String part : body.split("--" + Pattern.quote(boundary.group(1)))) {
			// Headers, a blank line, then the content up to the line break before the next boundary.
			int start = part.indexOf("\r\n\r\n");
			Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
			if (start < 0 || !name.find() || name.start() > start) continue;
			String content = part.substring(start + 4);
			if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
			parts.put(name.group(1), content);
		}
		return parts;
	}

	static String utf8(String bytes) {
		return new String(bytes.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
	}

	static String json(String text) {
		return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\"";
	}

	static void answer(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
