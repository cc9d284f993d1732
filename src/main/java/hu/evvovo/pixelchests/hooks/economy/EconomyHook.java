package hu.evvovo.pixelchests.hooks.economy;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Minden piaci/gazdasági bővítmény közös absztrakciója
 */
public interface EconomyHook {

    /**
     * HookManager registers a price hook only when this returns true during init.
     */
    boolean isAvailable();

    /**
     * @param player  befizetési cél
     * @param amount  összeg
     */
    double deposit(Player player, double amount);

    /**
     * Egy itemstack jelenlegi eladási árát kéri le a bővítménytől.
     * Ha a bővítmény nem ismeri az itemet, negatív értéket ad vissza.
     */
    double getSellPrice(ItemStack item);

    String getCurrencyName();
}
