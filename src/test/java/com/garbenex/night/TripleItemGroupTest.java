/*
 * Checks that TripleItemGroup creates three items and that setItemValues numbers them 200, 400 and
 * 600, in order.
 */
package com.garbenex.night;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TripleItemGroupTest {

    @Test
    public void createsThreeItemsNumbered200To600() {
        ItemGroup group = new TripleItemGroup();
        Item[] items = group.createItems();
        group.setItemValues(items);
        assertEquals(3, items.length);
        assertEquals(200, items[0].value);
        assertEquals(400, items[1].value);
        assertEquals(600, items[2].value);
    }
}
