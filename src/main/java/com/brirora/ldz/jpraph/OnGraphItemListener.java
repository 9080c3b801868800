/*
 * Callback receiving the position of a clicked graph item.
 */
package com.brirora.ldz.jpraph;

/**
 * 点击事件
 */

public interface OnGraphItemListener {
    void onItemClick(int position);
}
