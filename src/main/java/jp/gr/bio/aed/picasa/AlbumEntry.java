package jp.gr.bio.aed.picasa;

import com.google.api.client.util.Key;

/**
 * One album of the user feed.
 */
public class AlbumEntry {
	@Key
	public String title;

	@Key("gphoto:id")
	public String id;
}
