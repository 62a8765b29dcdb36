package com.garbenex.night;

public final class TripleItemGroup extends ItemGroup {

    @Override
    public final void setItemValues(Item... paramVarArgs) {
        for (int i = 0; i < paramVarArgs.length; i++) {
            paramVarArgs[i].value = (i + 1) * 200;
        }
    }

    @Override
    public final Item[] createItems() {
        return new Item[]{new DefaultItem(), new DefaultItem(), new DefaultItem()};
    }
}
