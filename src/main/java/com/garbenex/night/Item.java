/*
 * Carries one public, mutable int field, value, which is read and written directly.
 */
package com.garbenex.night;

public class Item {
    public int value;
}
