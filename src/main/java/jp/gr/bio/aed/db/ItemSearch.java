/*
 * Keeps one process-wide AED list together with the feed modification time it came from, and
 * serves it sorted by distance or by date. AedReader stores a fresh list with set(). getItemList()
 * sorts by the ITEM_SEARCH_SORT preference, replaces the static list with the sorted one and
 * rebuilds the recordId-to-position map that getItemForId and updateItem rely on. All state is
 * static, so every caller shares it.
 */
package jp.gr.bio.aed.db;

import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import jp.gr.bio.aed.core.util.StringModifer;
import jp.gr.bio.aed.util.Aed;
import jp.gr.bio.aed.util.AedLog;
import jp.gr.bio.aed.util.ItemSelection;

/**
 * Singleton
 *
 */
public class ItemSearch {
	// static Instance

	private static ItemSearch selfInstance = null;

	private static ArrayList<Item> itemList;

	private static ArrayList<Item> dummyItemList;

	private static HashMap<String, String> itemPositionMap;

	private static Aed aed;

	private static AedLog aedLog;

	private static ItemSelection itemSelection;

	private static StringModifer sm = new StringModifer();

    public static long lastUpdate = 0;

	private ItemSearch() {
	}

	public static ItemSearch getInstance(Aed aed) {
		ItemSearch.aed = aed;
		if (selfInstance == null){
			aedLog = new AedLog("ItemSearch");
			itemSelection = new ItemSelection(aed);
			selfInstance = new ItemSearch();
		}
		return selfInstance;
	}

	public static void set(ArrayList<Item> _itemList, long _lastUpdate) {
		itemList = _itemList;
		lastUpdate = _lastUpdate;
	}

	/**
	 * Sort value "1" (the default) gives nearest first, "2" gives date oldest first, and anything
	 * else gives date newest first. ComparatorMeter orders farthest first, so every mode except
	 * "2" reads the sorted array backwards.
	 */
	public ArrayList<Item> getItemList(double latitude, double longitude) {
		SharedPreferences sp = aed.getSharedPreferences();
 		String sort = sp.getString("ITEM_SEARCH_SORT", "1");
		aedLog.v("sort", sort);

 		boolean isNear = false;
 		boolean isAsc = false;
 		if("1".equals(sort)) {
 			isNear = true;
 		}
 		if("2".equals(sort)) {
 			isAsc = true;
 		}

		// Requires set() to have run first; until then itemList is null.
		int itemListSize = itemList.size();
		double A = 6378137.000000;
		dummyItemList = new ArrayList<Item>();
  		for(int i = 0; i < itemListSize; i++) {
  			Item item = itemList.get(i);
			if(isNear){
				double x1 = latitude;
				double y1 = longitude;
				double x2 = item.latitude;
				double y2 = item.longitude;

				x1 = Math.PI * x1 / 180;
				y1 = Math.PI * y1 / 180;
				x2 = Math.PI * x2 / 180;
				y2 = Math.PI * y2 / 180;
				// Flat approximation with A as the sphere radius, scaling the east-west difference
				// by the cosine of the caller's latitude. For example, a 0.01° latitude step gives
				// dY ≈ 1113 m. The result is written into the shared Item objects.
				double dX = (y2 - y1) * A * Math.cos(x1);
				double dY = (x2 - x1) * A;
				item.meter = Math.sqrt(dX * dX + dY * dY);
			}
	  		dummyItemList.add(item);
 		}
  		Object[] itemArray;
		if (isNear){
			itemArray = dummyItemList.toArray();
			Arrays.sort(itemArray, new ComparatorMeter());
			dummyItemList = null;
		}else{
			itemArray = itemList.toArray();
			Arrays.sort(itemArray, new ComparatorDate());
		}
		itemList = new ArrayList<Item>();
		itemPositionMap = new HashMap<String, String>();
		if (isAsc){
			for ( int i=0; i < itemArray.length ; i++ ) {
				itemList.add((Item)itemArray[i]);
				// If recordIds repeat, the map keeps the position of the last one added.
				itemPositionMap.put(((Item)itemArray[i]).recordId,i+ "");
		    }
		}else{
			int maxSize = itemArray.length - 1;
			for ( int i=0; i <= maxSize; i++ ) {
				itemList.add((Item)itemArray[maxSize-i]);
				itemPositionMap.put(((Item)itemArray[maxSize-i]).recordId,i+ "");
			}
		}
		return itemList;
	}

	public Item getItemForId(String recordId) {
		// Positions come from the latest getItemList. An unknown recordId yields null, and
		// parseInt then throws.
		return itemList.get(Integer.parseInt(itemPositionMap.get(recordId)));
	}

	public void updateItem(String recordId, Item item) {
  		int position = Integer.parseInt(itemPositionMap.get(recordId));
  		// Replaces the item in place, so every other item keeps its position and the map stays
  		// valid.
  		itemList.remove(position);
  		itemList.add(position,item);
	}
}
