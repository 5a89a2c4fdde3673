// Stand-in for the maker's utility library (com.cmstopcloud.librarys): onDraggableListener, the
// adapter side of a drag-to-reorder list: swap the items at two positions.
package com.cmstopcloud.librarys.listeners;

public interface onDraggableListener {
    void swapElements(int indexOne, int indexTwo);
}
