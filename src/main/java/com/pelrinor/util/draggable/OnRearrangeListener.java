/*
 * Callback that reports an item moving from one index to another.
 */
package com.pelrinor.util.draggable;

public interface OnRearrangeListener {
    void onRearrange(int fromIndex, int toIndex);
}
