/*
 * Stands in for org.apache.pivot.wtk.content.ListViewIndexBindMapping, a class of a newer Apache
 * Pivot that no registry serves (Pivot 2.0.5 has none); written from the project's callers.
 */
package org.apache.pivot.wtk.content;

import org.apache.pivot.collections.List;
import org.apache.pivot.wtk.ListView;

/**
 * Bind mapping that loads and stores the selected index (an Integer) instead of the selected item.
 */
public class ListViewIndexBindMapping implements ListView.ItemBindMapping {
    @Override
    public int indexOf(List<?> listData, Object value) {
        return (Integer) value;
    }

    @Override
    public Object get(List<?> listData, int index) {
        return index;
    }
}
