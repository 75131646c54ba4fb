// Stand-in for Twitter's server, which can't be reached from here: a small HTTP server on
// 127.0.0.1 with only what twitter4j 3.0.6 calls for the plug-in's sign-in and photo post.
// pointTwitter4jHere() sets the system properties that a new twitter4j ConfigurationBuilder reads.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import static standin.StandIn.*;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TwitterServer {
	private final HttpServer server;
	private final AtomicLong ids = new AtomicLong(1000);
	private final Map<String, String> callbacks = new ConcurrentHashMap<String, String>();
	private final Map<String, String> verifiers = new ConcurrentHashMap<String, String>();
	private final Set<String> accessTokens = ConcurrentHashMap.newKeySet();
	/** The statuses posted, and the size in bytes of each one's image. */
	public final List<String> statuses = Collections.synchronizedList(new ArrayList<String>());
	public final List<Integer> mediaSizes = Collections.synchronizedList(new ArrayList<Integer>());

	public TwitterServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/oauth/request_token", this::requestToken);
		server.createContext("/oauth/authorize", this::authorize);
		server.createContext("/oauth/access_token", this::accessToken);
		server.createContext("/1.1/statuses/update_with_media.json", this::updateWithMedia);
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void pointTwitter4jHere() {
		System.setProperty("twitter4j.restBaseURL", url() + "1.1/");
		System.setProperty("twitter4j.oauth.requestTokenURL", url() + "oauth/request_token");
		System.setProperty("twitter4j.oauth.accessTokenURL", url() + "oauth/access_token");
		System.setProperty("twitter4j.oauth.authorizationURL", url() + "oauth/authorize");
		System.setProperty("twitter4j.oauth.authenticationURL", url() + "oauth/authenticate");
	}

	public void stop() {
		server.stop(0);
	}

	private void requestToken(HttpExchange exchange) throws IOException {
		Map<String, String> oauth = oauthParameters(exchange, body(exchange));
		String token = "request-" + UUID.randomUUID();
		callbacks.put(token, oauth.get("oauth_callback"));
		answer(exchange, 200, "oauth_token=" + token + "&oauth_token_secret=" + UUID.randomUUID() + "&oauth_callback_confirmed=true");
	}

	/**
	 * Redirects straight to the callback with a verifier, with no page where the user signs in and
	 * approves; Twitter's authorize endpoint instead shows such a page and redirects only after
	 * the user acts.
	 */
	private void authorize(HttpExchange exchange) throws IOException {
		String token = formParameters(exchange.getRequestURI().getRawQuery()).get("oauth_token");
		String callback = token == null ? null : callbacks.get(token);
		if (callback == null) {
			answer(exchange, 404, "unknown request token");
			return;
		}
		String verifier = UUID.randomUUID().toString();
		verifiers.put(token, verifier);
		exchange.getResponseHeaders().add("Location", callback + (callback.contains("?") ? "&" : "?") + "oauth_token=" + token + "&oauth_verifier=" + verifier);
		answer(exchange, 302, "");
	}

	private void accessToken(HttpExchange exchange) throws IOException {
		Map<String, String> oauth = oauthParameters(exchange, body(exchange));
		String token = oauth.get("oauth_token");
		String verifier = token == null ? null : verifiers.remove(token);
		if (verifier == null || !verifier.equals(oauth.get("oauth_verifier"))) {
			answer(exchange, 401, error("Invalid request token or verifier", 89));
			return;
		}
		callbacks.remove(token);
		String accessToken = ids.incrementAndGet() + "-" + UUID.randomUUID();
		accessTokens.add(accessToken);
		answer(exchange, 200, "oauth_token=" + accessToken + "&oauth_token_secret=" + UUID.randomUUID() + "&user_id=" + ids.get() + "&screen_name=player");
	}

	private void updateWithMedia(HttpExchange exchange) throws IOException {
		// Only the token is checked: neither the OAuth signature nor the consumer key is verified
		// here, whereas Twitter rejects a request whose signature does not match.
		String token = oauthParameters(exchange, "").get("oauth_token");
		if (token == null || !accessTokens.contains(token)) {
			answer(exchange, 401, error("Invalid or expired token", 89));
			return;
		}
		Map<String, String> parts = parts(exchange);
		if (parts == null || !parts.containsKey("status") || !parts.containsKey("media[]")) {
			answer(exchange, 403, error("Missing status or media", 44));
			return;
		}
		String status = utf8(parts.get("status"));
		statuses.add(status);
		mediaSizes.add(parts.get("media[]").length());
		answer(exchange, 200, "{\"id\":" + ids.incrementAndGet() + ",\"text\":" + json(status) + "}");
	}

	/** The OAuth parameters of the Authorization header, and those of a form body. */
	private static Map<String, String> oauthParameters(HttpExchange exchange, String form) {
		Map<String, String> parameters = formParameters(form);
		String header = exchange.getRequestHeaders().getFirst("Authorization");
		if (header != null) {
			Matcher m = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(header);
			while (m.find()) parameters.put(m.group(1), URLDecoder.decode(m.group(2), StandardCharsets.UTF_8));
		}
		return parameters;
	}

	private static String error(String message, int code) {
		return "{\"errors\":[{\"message\":" + json(message) + ",\"code\":" + code + "}]}";
	}
}
