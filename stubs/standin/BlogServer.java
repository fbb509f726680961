/*
 * Stand-in for a blog's XML-RPC endpoint, since no blog server can be had here. It runs on xmlrpc
 * 2.0.1's WebServer: blogger.getUsersBlogs checks the account and returns its blogid,
 * metaWeblog.newPost checks it too, stores the post and returns its numeric id.
 */
package standin;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.apache.xmlrpc.WebServer;
import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.XmlRpcHandler;

public class BlogServer implements XmlRpcHandler {
	private static final String BLOG_ID = "1";

	private final String user;
	private final String password;
	private final int port;
	private final WebServer server;
	/** The posts, as the "title" and "description" that newPost received. */
	public final List<Hashtable<?, ?>> posts = Collections.synchronizedList(new ArrayList<Hashtable<?, ?>>());

	public BlogServer(int port, String user, String password) throws Exception {
		this.port = port;
		this.user = user;
		this.password = password;
		server = new WebServer(port, InetAddress.getByName("127.0.0.1"));
		server.addHandler("blogger", this);
		server.addHandler("metaWeblog", this);
		server.start();
	}

	public String getUrl() {
		return "http://127.0.0.1:" + port + "/xmlrpc";
	}

	public void shutdown() {
		server.shutdown();
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public Object execute(String method, Vector params) throws Exception {
		if (!user.equals(params.get(1)) || !password.equals(params.get(2))) {
			throw new XmlRpcException(403, "login refused");
		}
		if ("blogger.getUsersBlogs".equals(method)) {
			Hashtable blog = new Hashtable();
			blog.put("blogid", BLOG_ID);
			blog.put("blogName", user);
			blog.put("url", "http://127.0.0.1:" + port + "/");
			Vector blogs = new Vector();
			blogs.add(blog);
			return blogs;
		}
		if ("metaWeblog.newPost".equals(method)) {
			if (!BLOG_ID.equals(params.get(0))) {
				throw new XmlRpcException(404, "no blog " + params.get(0));
			}
			posts.add((Hashtable) params.get(3));
			return String.valueOf(posts.size());
		}
		throw new XmlRpcException(400, "unknown method " + method);
	}
}
