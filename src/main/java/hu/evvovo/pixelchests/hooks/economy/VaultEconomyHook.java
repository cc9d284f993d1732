package hu.evvovo.pixelchests.hooks.economy;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.RegisteredServiceProvider;

/**
 * Vault hook – a befizetés és a levonás a Vault Economy szolgáltatóján keresztül megy.
 * Árat nem ad (a Vault nem áraz).
 */
public class VaultEconomyHook implements EconomyHook {

    private Economy economy;

    public void setup() {
        if (Bukkit.getPluginManager().getPlugin("Vault") == null) return;
        RegisteredServiceProvider<Economy> rsp = Bukkit.getServicesManager().getRegistration(Economy.class);
        if (rsp != null) economy = rsp.getProvider();
    }

    @Override
    public boolean isAvailable() {
        return economy != null;
    }

    @Override
    public double deposit(Player player, double amount) {
        if (economy == null) return 0;
        EconomyResponse response = economy.depositPlayer(player, amount);
        return response.transactionSuccess() ? response.amount : 0;
    }

    /** Csak akkor von le, ha a játékosnak megvan az összeg. */
    public boolean withdraw(Player player, double amount) {
        if (economy == null || !economy.has(player, amount)) return false;
        return economy.withdrawPlayer(player, amount).transactionSuccess();
    }

    @Override
    public double getSellPrice(ItemStack item) {
        return -1;
    }

    @Override
    public String getCurrencyName() {
        return economy != null ? economy.currencyNamePlural() : "$";
    }
}
