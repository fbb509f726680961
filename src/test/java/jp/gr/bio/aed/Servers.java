/*
 * Starts and owns the local servers for the tests. Files uploaded over FTP land in a fresh
 * temporary folder, and the web server serves that same folder, so tests read back what the app
 * published. The constructor starts all four servers. clear resets their stored data between
 * tests, and stop shuts them down.
 */
package jp.gr.bio.aed;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Collections;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import standin.BlogServer;
import standin.PicasaServer;

/**
 * The servers that registration talks to: Apache FtpServer on 127.0.0.1:21 with one user whose
 * home is a temporary folder, a web server serving that folder, and the blog and Picasa stand-ins.
 */
class Servers {
	static final String FTP_USER = "aed";
	static final String FTP_PASSWORD = "ftp";
	static final String BLOG_USER = "blogger";
	static final String BLOG_PASSWORD = "blog";
	static final String PICASA_USER = "picasa@example.com";
	static final String PICASA_PASSWORD = "picasa";
	static final String ALBUM = "AED";

	final File root;
	final FtpServer ftp;
	final HttpServer web;
	final BlogServer blog;
	final PicasaServer picasa;

	Servers() throws Exception {
		root = Files.createTempDirectory("ftproot").toFile();

		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		// Port 21 is fixed because the app's FTP client connects on port 21 only, so the server
		// cannot take a free port.
		listener.setPort(21);
		factory.addListener("default", listener.createListener());
		UserManager users = new PropertiesUserManagerFactory().createUserManager();
		BaseUser user = new BaseUser();
		user.setName(FTP_USER);
		user.setPassword(FTP_PASSWORD);
		user.setHomeDirectory(root.getPath());
		// Without WritePermission the user could read but not upload or delete.
		user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
		users.save(user);
		factory.setUserManager(users);
		ftp = factory.createServer();
		ftp.start();

		// Port 0 lets the system pick a free port, which webUrl reads back.
		web = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		web.createContext("/", exchange -> {
			// The request path resolves under the FTP root; for example, /aedGeoRss.xml maps to
			// root/aedGeoRss.xml.
			File file = new File(root, exchange.getRequestURI().getPath());
			byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
			// A length of -1 sends no body. That covers a 404 and also an existing empty file,
			// which still answers 200.
			exchange.sendResponseHeaders(file.isFile() ? 200 : 404, body.length == 0 ? -1 : body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		web.start();

		blog = new BlogServer(freePort(), BLOG_USER, BLOG_PASSWORD);
		picasa = new PicasaServer(System.getProperty("javax.net.ssl.trustStore"), System.getProperty("javax.net.ssl.trustStorePassword"), PICASA_USER, PICASA_PASSWORD, "Other", ALBUM);
	}

	String webUrl() {
		return "http://127.0.0.1:" + web.getAddress().getPort();
	}

	File file(String name) {
		return new File(root, name);
	}

	/** Empties the FTP root and the blog between tests. */
	void clear() {
		// Only entries directly under the root are removed.
		for (File file : root.listFiles()) {
			file.delete();
		}
		blog.posts.clear();
		picasa.photos.clear();
	}

	void stop() {
		ftp.stop();
		web.stop(0);
		blog.shutdown();
		picasa.stop();
	}

	static int freePort() throws Exception {
		// Binding port 0 asks the system for a free port; the socket closes before the number is
		// returned.
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}
}
