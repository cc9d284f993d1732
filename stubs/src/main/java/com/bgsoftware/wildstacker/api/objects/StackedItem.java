// Stand-in for WildStacker's com.bgsoftware.wildstacker.api.objects.StackedItem (see README: stubs/).
package com.bgsoftware.wildstacker.api.objects;

public final class StackedItem {

    private final int stackAmount;

    public StackedItem(int stackAmount) {
        this.stackAmount = stackAmount;
    }

    public int getStackAmount() {
        return stackAmount;
    }
}
