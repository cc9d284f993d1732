/*
 * Defines one chest type, identified by its type id. Subclasses supply opening, sell ticks and
 * registration. Config lookups, storage inventory creation and chest item creation or matching all
 * pass the stored plugin and type id to ChestConfig. onPickupTick and unregister do nothing by
 * default, so a subclass overrides them only when it needs them.
 */
package hu.evvovo.pixelchests.module;

import hu.evvovo.pixelchests.PixelChests;
import hu.evvovo.pixelchests.chest.PlacedChest;
import hu.evvovo.pixelchests.config.ChestConfig;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public abstract class ChestModule {

    protected final PixelChests plugin;
    /**
     * The type id is the key for every ChestConfig call here, and ModuleRegistry stores the module
     * under it.
     */
    protected final String typeId;

    public ChestModule(PixelChests plugin, String typeId) {
        this.plugin  = plugin;
        this.typeId  = typeId;
    }

    public String getTypeId()                     { return typeId; }
    public ConfigurationSection getConfigSection() { return ChestConfig.section(plugin, typeId); }
    public String getBehaviorType()               { return ChestConfig.behaviorType(plugin, typeId); }

    /** A láda megnyitása a játékosnak. */
    public abstract void onOpen(Player player, PlacedChest chest);

    /** Eladási tick. */
    public abstract void onSellTick(PlacedChest chest);

    /** Felvételi tick. Alapértelmezetten üres. */
    public void onPickupTick(PlacedChest chest) {}

    /** Modul regisztrálása. */
    public abstract void register();

    /**
     * ModuleRegistry.unregisterAll calls this on each module before it clears the registry.
     */
    public void unregister() {}

    // ── Behavior-engine segédek ───────────────────────────────────────────

    public Inventory createStorageInventory() {
        return ChestConfig.createStorageInventory(plugin, typeId);
    }

    public boolean isChestItem(ItemStack item) {
        return ChestConfig.matchesChestItem(plugin, typeId, item);
    }

    public ItemStack createChestItem() {
        return ChestConfig.createChestItem(plugin, typeId);
    }
}
