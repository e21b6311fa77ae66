/*
 * Collects every descendant of a view in depth-first pre-order, each child directly followed by
 * its own subtree; the root itself is excluded.
 */
package system

import android.view.View
import android.view.ViewGroup

fun getAllChildren(view: View): List<View> = mutableListOf<View>().apply {
    if (view is ViewGroup) {
        for (position in 0 until view.childCount) {
            val child = view.getChildAt(position)
            add(child)
            addAll(getAllChildren(child))
        }
    }
}
