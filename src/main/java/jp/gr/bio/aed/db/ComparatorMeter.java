/*
 * Orders Item objects by meter in descending order, farthest first.
 */
package jp.gr.bio.aed.db;

import java.util.Comparator;

public class ComparatorMeter implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {
        return Double.compare(((Item)o2).meter, ((Item)o1).meter);
    }
}
