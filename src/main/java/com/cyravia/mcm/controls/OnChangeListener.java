/*
 * Gets a collection's size after it changes.
 */
package com.cyravia.mcm.controls;

public interface OnChangeListener {
    void onChange(int itemCount);
}
