/*
 * Callbacks marking when a wheel view starts and stops scrolling.
 */
package com.cymevel.gmobile.view.wheel;

public interface OnWheelScrollListener {
    void onScrollingStarted(WheelView wheel);
    void onScrollingFinished(WheelView wheel);
}
