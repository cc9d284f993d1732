package hu.evvovo.pixelchests.hooks.stacker;

import org.bukkit.entity.Item;

/**
 * Stacker bővítmények közös absztrakciója
 */
public interface StackerHook {

    /**
     * HookManager keeps a stacker hook only if this returns true during init.
     */
    boolean isAvailable();

    /**
     * @return az item stack mérete
     */
    int getStackSize(Item item);
}
