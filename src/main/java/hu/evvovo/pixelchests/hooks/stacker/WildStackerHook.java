/*
 * Reads WildStacker's stacked-item count through a reflection chain: the API singleton, then its
 * system manager, then the stacked item for the entity, then its amount. When the stacked item is
 * null, the amount isn't a Number, or any step throws, the vanilla ItemStack amount is returned
 * instead.
 */
package hu.evvovo.pixelchests.hooks.stacker;

import hu.evvovo.pixelchests.PixelChests;

import org.bukkit.Bukkit;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;

/**
 * WildStacker hook – reflection-nel hívja a WildStacker API-t:
 * WildStackerAPI.getWildStacker().getSystemManager().getStackedItem(Entity).getStackAmount()
 */
public class WildStackerHook implements StackerHook {

    /**
     * Makes the failure warning appear once per hook instance rather than on every call.
     */
    private boolean warned = false;

    @Override
    public boolean isAvailable() {
        return Bukkit.getPluginManager().isPluginEnabled("WildStacker");
    }

    @Override
    public int getStackSize(Item item) {
        try {
            Class<?> apiClass = Class.forName("com.bgsoftware.wildstacker.api.WildStackerAPI");
            Object wildStacker = apiClass.getMethod("getWildStacker").invoke(null);

            Object systemManager = wildStacker.getClass()
                    .getMethod("getSystemManager").invoke(wildStacker);

            Object stackedItem = systemManager.getClass()
                    .getMethod("getStackedItem", Entity.class)
                    .invoke(systemManager, item);

            // A null stacked item falls through to the vanilla amount without logging a warning.
            if (stackedItem != null) {
                Object amt = stackedItem.getClass()
                        .getMethod("getStackAmount").invoke(stackedItem);
                if (amt instanceof Number n) return n.intValue();
            }
        } catch (Exception e) {
            // Hiba esetén vanilla mennyiséget adjuk, csak egyszer figyelmeztetünk
            if (!warned) {
                PixelChests.getInstance().getLogger().warning(
                        "WildStacker getStackSize hiba (fallback vanilla mennyiségre): " + e.getClass().getSimpleName()
                );
                warned = true;
            }
        }
        return item.getItemStack().getAmount();
    }
}
