/*
 * Two abstract hooks: subclasses create an Item array and assign item values.
 */
package com.garbenex.night;

public abstract class ItemGroup {

    public abstract void setItemValues(Item... items);

    public abstract Item[] createItems();
}
