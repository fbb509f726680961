/*
 * Stand-in for Google's ClientLogin and Picasa Web Albums, which are gone: sign-in and photo
 * hosting are not rebuilt, this plain server lets the app's upload run. HTTPS on 127.0.0.1:443;
 * the app's fixed host names reach it through the JVM's hosts file and trust store (see pom.xml).
 * - POST /accounts/ClientLogin answers Auth=... only for the account it was started with.
 * - GET /data/feed/api/user/default lists that account's albums as Atom entries (title, gphoto:id),
 *   one album a page, as a long list comes in pages: start-index picks it, a next link follows it.
 * - POST of a JPEG to /data/feed/api/user/default/albumid/ID stores the bytes and answers an Atom
 *   entry whose content url points at the stored photo, which GET /photos/N.jpg serves.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class PicasaServer {
	private static final String HOST = "https://picasaweb.google.com";

	private final String user;
	private final String password;
	private final String token = UUID.randomUUID().toString();
	private final List<String> albums = new ArrayList<String>();
	private final HttpsServer server;
	/** The uploaded photos, in order; photo N is served as /photos/N.jpg. */
	public final List<byte[]> photos = Collections.synchronizedList(new ArrayList<byte[]>());

	public PicasaServer(String keyStore, String keyStorePassword, String user, String password, String... albums) throws Exception {
		this.user = user;
		this.password = password;
		Collections.addAll(this.albums, albums);

		KeyStore keys = KeyStore.getInstance(KeyStore.getDefaultType());
		try (InputStream in = new FileInputStream(keyStore)) {
			keys.load(in, keyStorePassword.toCharArray());
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
		keyManagers.init(keys, keyStorePassword.toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
		ssl.init(keyManagers.getKeyManagers(), null, null);

		server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/", this::handle);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	/** The URL of the Nth photo (from 0). */
	public String photoUrl(int n) {
		return HOST + "/photos/" + n + ".jpg";
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] body = exchange.getRequestBody().readAllBytes();
		boolean signedIn = ("GoogleLogin auth=" + token).equals(exchange.getRequestHeaders().getFirst("Authorization"));
		if (path.equals("/accounts/ClientLogin")) {
			Map<String, String> form = form(new String(body, StandardCharsets.UTF_8));
			if (user.equals(form.get("Email")) && password.equals(form.get("Passwd"))) {
				send(exchange, 200, "text/plain", "SID=" + token + "\nLSID=" + token + "\nAuth=" + token + "\n");
			} else {
				send(exchange, 403, "text/plain", "Error=BadAuthentication\n");
			}
		} else if (path.startsWith("/photos/") && "GET".equals(exchange.getRequestMethod())) {
			int n = Integer.parseInt(path.substring(8, path.length() - 4));
			byte[] photo = n < photos.size() ? photos.get(n) : null;
			exchange.getResponseHeaders().set("Content-Type", "image/jpeg");
			exchange.sendResponseHeaders(photo == null ? 404 : 200, photo == null ? -1 : photo.length);
			try (OutputStream out = exchange.getResponseBody()) {
				if (photo != null) {
					out.write(photo);
				}
			}
		} else if (!signedIn) {
			send(exchange, 401, "text/plain", "Token invalid");
		} else if (path.equals("/data/feed/api/user/default") && "GET".equals(exchange.getRequestMethod())) {
			StringBuilder feed = new StringBuilder("<?xml version='1.0' encoding='UTF-8'?>"
					+ "<feed xmlns='http://www.w3.org/2005/Atom' xmlns:gphoto='http://schemas.google.com/photos/2007'><title>" + user + "</title>");
			String start = form(String.valueOf(exchange.getRequestURI().getQuery())).get("start-index");
			int i = start == null ? 0 : Integer.parseInt(start) - 1;
			if (i + 1 < albums.size()) {
				feed.append("<link rel='next' href='").append(HOST).append(path).append("?start-index=").append(i + 2).append("'/>");
			}
			if (i < albums.size()) {
				feed.append("<entry><title>").append(albums.get(i)).append("</title><gphoto:id>").append(i + 1).append("</gphoto:id></entry>");
			}
			send(exchange, 200, "application/atom+xml", feed.append("</feed>").toString());
		} else if (path.startsWith("/data/feed/api/user/default/albumid/") && "POST".equals(exchange.getRequestMethod())) {
			int album = Integer.parseInt(path.substring(path.lastIndexOf('/') + 1));
			if (album < 1 || album > albums.size() || !"image/jpeg".equals(exchange.getRequestHeaders().getFirst("Content-Type"))) {
				send(exchange, 400, "text/plain", "Bad request");
				return;
			}
			photos.add(body);
			String url = photoUrl(photos.size() - 1);
			send(exchange, 201, "application/atom+xml", "<?xml version='1.0' encoding='UTF-8'?>"
					+ "<entry xmlns='http://www.w3.org/2005/Atom' xmlns:media='http://search.yahoo.com/mrss/'>"
					+ "<title>" + exchange.getRequestHeaders().getFirst("Slug") + "</title>"
					+ "<content type='image/jpeg' src='" + url + "'/>"
					+ "<media:group><media:content url='" + url + "' type='image/jpeg' medium='image'/></media:group></entry>");
		} else {
			send(exchange, 404, "text/plain", "Not found");
		}
	}

	private static Map<String, String> form(String body) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			String[] keyValue = pair.split("=", 2);
			form.put(URLDecoder.decode(keyValue[0], "UTF-8"), keyValue.length > 1 ? URLDecoder.decode(keyValue[1], "UTF-8") : "");
		}
		return form;
	}

	private static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
