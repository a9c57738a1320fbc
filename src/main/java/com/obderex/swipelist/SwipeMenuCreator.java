/*
 * Callback that fills in the SwipeMenu passed to it.
 */
package com.obderex.swipelist;

public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
