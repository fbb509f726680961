/*
 * A mutable holder with no logic: each setter stores its argument as given and each getter returns
 * it, so fields never set read as null strings and position 0.
 */
package jp.gr.bio.aed.adapter;

/**
 *  検索結果リストの1行分（AEDのID、名前、表示位置）
 */
public class SearchListInflater {

	private String id;

	private String name;

	private int position;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}
}
