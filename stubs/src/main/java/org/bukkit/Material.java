// Stand-in for Paper's org.bukkit.Material (see README: stubs/).
package org.bukkit;

public enum Material {
    AIR, CHEST, TRAPPED_CHEST, HOPPER, PLAYER_HEAD, STONE, DIRT, COBBLESTONE, COAL, IRON_INGOT,
    GOLD_INGOT, DIAMOND, EMERALD, WHEAT, CARROT, POTATO, BOOK, BARRIER, ENDER_EYE, ENDER_PEARL(16),
    NETHER_STAR, EXPERIENCE_BOTTLE, CHEST_MINECART(1), BARREL, GRAY_STAINED_GLASS_PANE,
    YELLOW_STAINED_GLASS_PANE, TNT;

    private final int maxStackSize;

    Material() {
        this(64);
    }

    Material(int maxStackSize) {
        this.maxStackSize = maxStackSize;
    }

    /**
     * Paper also counts CAVE_AIR and VOID_AIR as air; this enum has only AIR.
     */
    public boolean isAir() {
        return this == AIR;
    }

    public int getMaxStackSize() {
        return maxStackSize;
    }
}
