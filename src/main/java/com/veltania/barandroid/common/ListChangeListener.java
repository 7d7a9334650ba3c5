/*
 * Callback interface with a single method that takes no arguments and returns nothing.
 */
package com.veltania.barandroid.common;

public interface ListChangeListener {
    public void onChange();
}
