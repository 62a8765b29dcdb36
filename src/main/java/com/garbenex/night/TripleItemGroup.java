package com.garbenex.night;

public final class TripleItemGroup extends ItemGroup {

    @Override
    public final void setItemValues(Item... items) {
        for (int i = 0; i < items.length; i++) {
            items[i].value = (i + 1) * 200;
        }
    }

    @Override
    public final Item[] createItems() {
        return new Item[]{new DefaultItem(), new DefaultItem(), new DefaultItem()};
    }
}
