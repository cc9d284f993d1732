// Stand-in for EconomyShopGUI's me.gypopo.economyshopgui.util.EcoType (see README: stubs/).
package me.gypopo.economyshopgui.util;

public final class EcoType {

    private final EconomyType type;

    public EcoType(EconomyType type) {
        this.type = type;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof EcoType eco && eco.type == type;
    }

    @Override
    public int hashCode() {
        return type.hashCode();
    }
}
