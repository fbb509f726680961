/*
 * Map overlay item that carries only a position, with empty title and snippet strings.
 */
package jp.gr.bio.aed.map;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;

public class PinOverlayItem extends OverlayItem{

    public PinOverlayItem(GeoPoint point) {
        super(point, "", "");
    }
    
}
