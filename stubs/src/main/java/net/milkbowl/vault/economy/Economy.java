// Stand-in for Vault's net.milkbowl.vault.economy.Economy (see README: stubs/).
package net.milkbowl.vault.economy;

import org.bukkit.OfflinePlayer;

/**
 * Declares only four of the many methods in Vault's Economy interface.
 */
public interface Economy {

    boolean has(OfflinePlayer player, double amount);

    EconomyResponse depositPlayer(OfflinePlayer player, double amount);

    EconomyResponse withdrawPlayer(OfflinePlayer player, double amount);

    String currencyNamePlural();
}
