/*
 * Builds request URLs for the photo album service's data API by prefixing a relative path with one
 * fixed root.
 */
package jp.gr.bio.aed.picasa;

import com.google.api.client.googleapis.GoogleUrl;

public class PicasaUrl extends GoogleUrl {

	public static final String ROOT_URL = "https://picasaweb.google.com/data/";

	public PicasaUrl(String url) {
		super(url);
	}

	/**
	 * e.g. "feed/api/user/default" gives https://picasaweb.google.com/data/feed/api/user/default.
	 */
	public static PicasaUrl relativeToRoot(String relativePath) {
		// Plain concatenation: a relative path that starts with a slash gives a double slash after
		// "data".
		return new PicasaUrl(ROOT_URL + relativePath);
	}
}
