/*
 * A single no-argument callback; implementers receive no data with the onLoadMore signal.
 */
package com.gallanix.util;

public interface OnLoadMoreListener {
    void onLoadMore();
}
