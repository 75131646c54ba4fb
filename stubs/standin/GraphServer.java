// Stand-in for Facebook's Graph server, which can't be reached from here: a small HTTPS server on
// 127.0.0.1 with only POST /v2.2/me/photos. Its key is the one named by javax.net.ssl.keyStore (the
// build makes target/standin.jks, for graph.fb.test); Settings.setFacebookDomain("fb.test:" + port())
// points the Facebook SDK at it, with graph.fb.test mapped to 127.0.0.1 by a hosts file.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import static standin.StandIn.*;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class GraphServer {
	private final HttpsServer server;
	private final AtomicLong ids = new AtomicLong(100);
	/** The photos posted: each one's message, and its picture's size in bytes. */
	public final List<String> messages = Collections.synchronizedList(new ArrayList<String>());
	public final List<Integer> pictureSizes = Collections.synchronizedList(new ArrayList<Integer>());

	public GraphServer() throws Exception {
		char[] password = System.getProperty("javax.net.ssl.keyStorePassword").toCharArray();
		KeyStore keys = KeyStore.getInstance("JKS");
		try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.keyStore"))) {
			keys.load(in, password);
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509");
		keyManagers.init(keys, password);
		SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
		tls.init(keyManagers.getKeyManagers(), null, null);
		server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(tls));
		server.createContext("/v2.2/me/photos", this::photos);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void photos(HttpExchange exchange) throws IOException {
		Map<String, String> parts = parts(exchange);
		if (parts == null || parts.get("access_token") == null) {
			answer(exchange, 400, error("An active access token must be used to query information about the current user.", 2500));
		} else if (parts.get("picture") == null) {
			answer(exchange, 400, error("(#324) Requires upload file", 324));
		} else {
			messages.add(parts.get("message") == null ? "" : utf8(parts.get("message")));
			pictureSizes.add(parts.get("picture").length());
			long id = ids.incrementAndGet();
			answer(exchange, 200, "{\"id\":\"" + id + "\",\"post_id\":\"1_" + id + "\"}");
		}
	}

	private static String error(String message, int code) {
		return "{\"error\":{\"message\":" + json(message) + ",\"type\":\"OAuthException\",\"code\":" + code + "}}";
	}
}
