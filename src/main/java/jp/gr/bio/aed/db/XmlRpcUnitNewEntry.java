/*
 * Posts entries to a blog through XML-RPC. The constructor calls blogger.getUsersBlogs and keeps
 * the first blog's id; NewPost then calls metaWeblog.newPost with that id and the same
 * credentials. Constructing an instance therefore already contacts the server.
 */
package jp.gr.bio.aed.db;

import java.util.Hashtable;
import java.util.Vector;

import org.apache.xmlrpc.XmlRpc;
import org.apache.xmlrpc.XmlRpcClient;

public class XmlRpcUnitNewEntry {
	private String TARGET_BLOGID = null;
	private String TARGET_USERNAME = null;
	private String TARGET_PASSWORD = null;
	private String TARGET_URL = null;
	private final static String BLOG_STRTYPE = "UTF-8";


	@SuppressWarnings("unchecked")
	public XmlRpcUnitNewEntry(String url, String userName, String password) throws Exception
	{
		TARGET_URL = url;
		TARGET_USERNAME = userName;
		TARGET_PASSWORD = password;

		Vector parameters = new Vector();
		// The default input encoding is a static setting of the library, so it applies
		// process-wide and not only to this client.
		XmlRpc.setDefaultInputEncoding(BLOG_STRTYPE);

		XmlRpcClient xmlrpc = new XmlRpcClient(TARGET_URL);

	     // プログIDを取得
	     parameters.add("appkey");
	     parameters.add(TARGET_USERNAME);
	     parameters.add(TARGET_PASSWORD);

	     Object usersBlogs = xmlrpc.execute("blogger.getUsersBlogs", parameters);
	     // A Boolean reply is treated as failure, and an empty blog list makes get(0) throw.
	     if(usersBlogs instanceof Boolean){
	    	 throw new Exception("can't get UsersBlogs");
	     }
	     Vector v_ret = (Vector)usersBlogs;
	     Hashtable blog = (Hashtable)v_ret.get(0);
	     TARGET_BLOGID = (String)blog.get("blogid");
	}

	@SuppressWarnings("unchecked")
	public String NewPost(String title,String content) throws Exception {

		String strId = null;

		XmlRpc.setDefaultInputEncoding(BLOG_STRTYPE);
		XmlRpcClient xmlrpc = new XmlRpcClient(TARGET_URL);

		Hashtable hContent = new Hashtable();
		hContent.put("title",title);
		hContent.put("description", content);

		Vector<Object> parameters = new Vector<Object>();
		parameters.add(TARGET_BLOGID);
		parameters.add(TARGET_USERNAME);
		parameters.add(TARGET_PASSWORD);
		parameters.add(hContent);
		parameters.add(Boolean.TRUE);
		Object retid = xmlrpc.execute("metaWeblog.newPost", parameters);
		// Only an all-digit id is returned; any other reply yields null.
		if (retid.toString().matches("[0-9]+"))
		{
			strId = retid.toString();
	    }
		return strId;
	}
}
