package jp.gr.bio.aed.picasa;

/**
 * One extra request header for GoogleHttpConnection.doPut.
 */
public class KeyValue {
	public String key;
	public String value;
}
