// Stand-in for EconomyShopGUI's me.gypopo.economyshopgui.util.EconomyType (see README: stubs/).
package me.gypopo.economyshopgui.util;

public enum EconomyType {
    VAULT
}
