/*
 * Binds an ArrayList of SearchListInflater items to rows of the list_search layout. Each row shows
 * the item's name in black. Its background alternates between Aed.LIST_BG_COLOR_ODD and
 * LIST_BG_COLOR_EVEN, chosen by the parity of the position stored in the item. getCount and
 * getItem read the list directly, and the item id is the row index.
 */
package jp.gr.bio.aed.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import jp.gr.bio.aed.R;
import jp.gr.bio.aed.util.Aed;

/**
 *  検索結果リストアダプタAdapter
 */
public class SearchListAdapter extends BaseAdapter {

	/** ViewInflate. */
	private LayoutInflater layoutInflater = null;

	/** 検索リスト */
	private ArrayList<SearchListInflater> searchListInflaterList = null;

	/** コンテキスト */
	private Context context = null;

	/**
	 *  コンストラクタ
	 *
	 *  @param _Context
	 *  @param _SearchListInflaterList
	 */
	public SearchListAdapter(Context _Context, ArrayList<SearchListInflater> _SearchListInflaterList) {

		// The adapter keeps the caller's list reference, so each call reads whatever that list
		// holds at that moment.
		layoutInflater = (LayoutInflater) _Context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		searchListInflaterList = _SearchListInflaterList;
		context = _Context;
	}

	/**
	 *  View
	 *  @param  Position
	 *  @param  ConvertView
	 *  @param  ViewGroup
	 *  @return View
	 */
	@Override
	public View getView(int Position, View ConvertView, ViewGroup ViewGroup) {

		View rowView = ConvertView;

		// A recycled row is reused as is; a new row is inflated only when none is passed in.
		if (ConvertView == null) {
			rowView = layoutInflater.inflate(R.layout.list_search, null);
		}

		SearchListInflater searchListInflater = searchListInflaterList.get(Position);

		// Shading uses the position stored in the item, not the adapter index: index 0 holding an
		// item with position 3 gets the odd colour.
		int position = searchListInflater.getPosition();

		TextView textViewName = (TextView) rowView.findViewById(R.id.TextViewName);
		textViewName.setText(searchListInflater.getName());
		textViewName.setTextColor(Color.BLACK);

		if ( (position % 2) != 0 ) {
			rowView.setBackgroundColor(Color.parseColor(Aed.LIST_BG_COLOR_ODD));

		} else {
			rowView.setBackgroundColor(Color.parseColor(Aed.LIST_BG_COLOR_EVEN));
		}

		return rowView;
	}

	/**
	 * リスト数取得
	 *
	 *  @return count 個数を返す
	 */
	@Override
	public int getCount() {
		return searchListInflaterList.size();
	}

	/**
	 * リスト取得
	 *
	 *  @param Position
	 *
	 *  @return リスト
	 */
	@Override
	public Object getItem(int Position) {
		return searchListInflaterList.get(Position);
	}

	/**
	 * ItemId取得
	 *
	 *  @param Position
	 *
	 *  @return ItemId
	 */
	@Override
	public long getItemId(int Position) {
		// The id is the row index, so it changes when items shift in the list.
		return Position;
	}
}
