// Stand-in for the WheelView library of Android-PickerView (com.contrarywind:wheelview), which no
// registry here serves: only the members this app calls.
package com.contrarywind.adapter;

/** The items a WheelView shows. */
public interface WheelAdapter<T> {

    int getItemsCount();

    T getItem(int index);
}
