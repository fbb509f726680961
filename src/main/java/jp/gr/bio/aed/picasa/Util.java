package jp.gr.bio.aed.picasa;

import com.google.api.client.xml.XmlNamespaceDictionary;

public class Util {
	/**
	 * Namespaces of the Picasa Web Albums Atom feeds: Atom as the default one, gphoto for album
	 * ids.
	 */
	public static final XmlNamespaceDictionary NAMESPACE_DICTIONARY = new XmlNamespaceDictionary();
	static {
		NAMESPACE_DICTIONARY.addNamespace("", "http://www.w3.org/2005/Atom");
		NAMESPACE_DICTIONARY.addNamespace("gphoto", "http://schemas.google.com/photos/2007");
	}
}
