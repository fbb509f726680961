/*
 * Keeps a growing list of map points and serves it to the map library's itemized overlay, which
 * reads size() for the pin count and createItem(i) to build pin i.
 */
package jp.gr.bio.aed.map;

import android.graphics.drawable.Drawable;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;

import java.util.ArrayList;

/**
 * Pins drawn with one marker, its bottom centre on each point.
 */
public class PinItemizedOverlay extends ItemizedOverlay<PinOverlayItem> {

	private ArrayList<GeoPoint> points = new ArrayList<GeoPoint>();

	public PinItemizedOverlay(Drawable defaultMarker) {
		super(boundCenterBottom(defaultMarker));
	}

	public void addPoint(GeoPoint point) {
		// populate() after each add makes the overlay read size() and createItem again, so the new
		// point becomes a pin.
		points.add(point);
		populate();
	}

	@Override
	protected PinOverlayItem createItem(int i) {
		return new PinOverlayItem(points.get(i));
	}

	@Override
	public int size() {
		return points.size();
	}
}
