// Stand-in for the WheelView library of Android-PickerView (com.contrarywind:wheelview), which no
// registry here serves: only the members this app calls.
package com.contrarywind.adapter;

import java.util.List;

/** The items of a list, in order. */
public class ArrayWheelAdapter<T> implements WheelAdapter<T> {

    private final List<T> items;

    public ArrayWheelAdapter(List<T> items) {
        this.items = items;
    }

    @Override
    public int getItemsCount() {
        return items.size();
    }

    @Override
    public T getItem(int index) {
        if (index >= 0 && index < items.size()) {
            return items.get(index);
        }
        return null;
    }
}
