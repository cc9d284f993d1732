/*
 * Sets up the plugin's integrations with other plugins when init() runs: Vault for paying and
 * charging players, an ordered list of price hooks, and an optional WildStacker hook for stack
 * counts. Each integration is switched by a "hooks.<key>" config boolean that defaults to true.
 * Until init runs, the Vault and stacker fields are null. In that state every method falls back:
 * the currency is "$", the vanilla item amount is used, deposits do nothing and withdrawals return
 * false.
 */
package hu.evvovo.pixelchests.hooks;

import hu.evvovo.pixelchests.PixelChests;
import hu.evvovo.pixelchests.hooks.economy.EconomyHook;
import hu.evvovo.pixelchests.hooks.economy.EconomyShopGuiHook;
import hu.evvovo.pixelchests.hooks.economy.EconomyShopGuiPremiumHook;
import hu.evvovo.pixelchests.hooks.economy.ShopGuiPlusHook;
import hu.evvovo.pixelchests.hooks.economy.VaultEconomyHook;
import hu.evvovo.pixelchests.hooks.stacker.StackerHook;
import hu.evvovo.pixelchests.hooks.stacker.WildStackerHook;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class HookManager {

    private final PixelChests plugin;
    /**
     * Created in init even when the vault key is disabled, but setup() is only called when it is
     * enabled.
     */
    private VaultEconomyHook vaultHook;
    /**
     * Insertion order is lookup priority in getSellPrice: EconomyShopGUI-Premium, then
     * ShopGUIPlus, then free EconomyShopGUI.
     */
    private final List<EconomyHook> priceHooks = new ArrayList<>();
    /**
     * Stays null unless WildStacker is both enabled in config and running, so getStackSize uses
     * vanilla amounts.
     */
    private StackerHook stackerHook;

    public HookManager(PixelChests plugin) {
        this.plugin = plugin;
    }

    public void init() {
        vaultHook = new VaultEconomyHook();
        if (!isDisabled("vault")) {
            vaultHook.setup();
            if (vaultHook.isAvailable()) plugin.getLogger().info("Vault hook: OK");
            else plugin.getLogger().warning("Vault nem elérhető – pénzbefizetés nem fog működni.");
        }

        tryAdd("economyshopguipremium", new EconomyShopGuiPremiumHook());
        tryAdd("shopguiplus",           new ShopGuiPlusHook());
        tryAdd("economyshopgui",        new EconomyShopGuiHook());

        if (!isDisabled("wildstacker")) {
            WildStackerHook h = new WildStackerHook();
            if (h.isAvailable()) { stackerHook = h; plugin.getLogger().info("WildStacker hook: OK"); }
        }
    }

    /**
     * Hooks whose plugin is not enabled are dropped without any log line; only successful
     * registrations are logged.
     */
    private void tryAdd(String key, EconomyHook hook) {
        if (isDisabled(key)) return;
        if (hook.isAvailable()) { priceHooks.add(hook); plugin.getLogger().info(key + " hook: OK"); }
    }

    /**
     * A missing key counts as enabled: with no hooks.shopguiplus entry, getBoolean returns the
     * default true, so this returns false.
     */
    private boolean isDisabled(String key) {
        return !plugin.getConfigManager().getConfig().getBoolean("hooks." + key, true);
    }

    /**
     * The first hook returning a strictly positive price wins, and zero or negative results fall
     * through to the next hook. For example, hooks answering -1 then 12.5 give 12.5. With no
     * hooks, or none positive, the caller's fallbackPrice is returned.
     */
    public double getSellPrice(ItemStack item, double fallbackPrice) {
        for (EconomyHook hook : priceHooks) {
            double price = hook.getSellPrice(item);
            if (price > 0) return price;
        }
        return fallbackPrice;
    }

    /**
     * Without Vault the amount is silently not paid, and the hook's return value is not passed
     * back.
     */
    public void deposit(Player player, double amount) {
        if (vaultHook != null && vaultHook.isAvailable()) vaultHook.deposit(player, amount);
    }

    public String getCurrencyName() {
        if (vaultHook == null || !vaultHook.isAvailable()) return "$";
        return vaultHook.getCurrencyName();
    }

    /**
     * Falls back to the entity's vanilla ItemStack amount when useStacker is false or no stacker
     * hook was registered.
     */
    public int getStackSize(Item item, boolean useStacker) {
        if (useStacker && stackerHook != null) return stackerHook.getStackSize(item);
        return item.getItemStack().getAmount();
    }

    public boolean hasVault() { return vaultHook != null && vaultHook.isAvailable(); }

    /**
     * Also returns false when Vault is absent, the same result as a refused withdrawal.
     */
    public boolean withdraw(Player player, double amount) {
        if (vaultHook != null && vaultHook.isAvailable()) return vaultHook.withdraw(player, amount);
        return false;
    }
}
