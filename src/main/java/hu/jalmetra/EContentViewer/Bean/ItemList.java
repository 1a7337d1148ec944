/*
 * Names a list of Integer pairs that can be grown and shrunk in place; two lists are equal when
 * their names are equal and non-null.
 */
package hu.jalmetra.EContentViewer.Bean;

import android.support.annotation.Nullable;
import android.support.v4.util.Pair;

import hu.jalmetra.EContentViewer.db.Bean.BeanBase;

import java.util.ArrayList;
import java.util.List;

public class ItemList extends BeanBase {
    private String name;
    private List<Pair<Integer, Integer>> items;

    public ItemList() {
       this.items = new ArrayList<>();
    }

    public ItemList(String name) {
        this.name = name;
        this.items = new ArrayList<>();
    }

    public ItemList(String name, List<Pair<Integer, Integer>> items) {
        this.name = name;
        // Stores the given list itself, so a null argument makes addItem and removeItem throw
        // NullPointerException.
        this.items = items;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<Pair<Integer, Integer>> getItems() {
        return items;
    }

    public void setItems(List<Pair<Integer, Integer>> items) {
        this.items = items;
    }

    public boolean addItem(Pair<Integer, Integer> item) {
        return this.items.add(item);
    }

    public boolean removeItem(Pair<Integer, Integer> item) {
        // Removes the first element equal to the given Pair, comparing both values, and returns
        // false when none matches; the call resolves to remove(Object), not remove(int).
        return this.items.remove(item);
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (obj == null) {
            return false;
        }
        ItemList item = (ItemList) obj;
        // If either name is null the result is false, even when both names are null.
        if (item.getName() == null || this.name == null) {
            return false;
        }
        return this.name.equals(item.getName());
    }

    @Override
    public int hashCode() {
        return name == null ? 0 : name.hashCode();
    }
}
