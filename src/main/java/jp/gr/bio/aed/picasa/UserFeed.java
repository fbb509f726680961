package jp.gr.bio.aed.picasa;

import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.util.Key;

import java.io.IOException;
import java.util.List;

/**
 * The user's album feed: its album entries and its links.
 */
public class UserFeed {
	@Key("entry")
	public List<AlbumEntry> albums;

	@Key("link")
	public List<Link> links;

	public static class Link {
		@Key("@rel")
		public String rel;

		@Key("@href")
		public String href;
	}

	public static UserFeed executeGet(HttpTransport transport, PicasaUrl url) throws IOException {
		HttpRequest request = transport.buildGetRequest();
		request.url = url;
		return request.execute().parseAs(UserFeed.class);
	}

	/**
	 * The href of the "next" link, or null on the last page.
	 */
	public String getNextLink() {
		if (links != null) {
			for (Link link : links) {
				if ("next".equals(link.rel)) {
					return link.href;
				}
			}
		}
		return null;
	}
}
