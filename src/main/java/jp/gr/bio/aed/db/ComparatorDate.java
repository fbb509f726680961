/*
 * Orders Item objects by their date sort key, oldest first.
 */
package jp.gr.bio.aed.db;

import java.util.Comparator;

public class ComparatorDate implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {
      return Long.compare(((Item)o1).date, ((Item)o2).date);
    }
}
