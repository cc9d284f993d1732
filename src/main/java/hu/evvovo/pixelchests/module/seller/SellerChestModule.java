/*
 * Runs seller chests on two timers. One hands each chest to SellHelper.doSellTick; the other pulls
 * dropped item entities near each chest into its cached inventory. register registers
 * SellerChestListener and starts both tasks, and the pickup task starts only when auto-pickup is
 * enabled or the config section is missing. unregister cancels whichever tasks exist.
 */
package hu.evvovo.pixelchests.module.seller;

import hu.evvovo.pixelchests.PixelChests;
import hu.evvovo.pixelchests.chest.PlacedChest;
import hu.evvovo.pixelchests.module.ChestModule;
import hu.evvovo.pixelchests.module.ConfiguredChestGui;
import hu.evvovo.pixelchests.module.SellHelper;

import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitTask;

public class SellerChestModule extends ChestModule {

    /**
     * Both task handles are set in register and cleared in unregister.
     */
    private BukkitTask sellTask;
    private BukkitTask pickupTask;

    public SellerChestModule(PixelChests plugin) {
        this(plugin, "seller");
    }

    public SellerChestModule(PixelChests plugin, String typeId) {
        super(plugin, typeId);
    }

    @Override
    public void onOpen(Player player, PlacedChest chest) {
        new ConfiguredChestGui(plugin, player, chest).open();
    }

    @Override
    public void onSellTick(PlacedChest chest) {
        SellHelper.doSellTick(plugin, chest, typeId);
    }

    @Override
    public void onPickupTick(PlacedChest chest) {
        if (chest.getCachedInventory() == null) return;
        // Chests that are open are skipped, so the inventory isn't filled while someone is viewing
        // it.
        if (plugin.getChestManager().isOpen(chest.getUuid())) return;

        ConfigurationSection sec = getConfigSection();
        if (sec == null || !sec.getBoolean("auto_pickup.enabled", true)) return;

        double radius = sec.getDouble("auto_pickup.radius", 5.0);
        // The flag goes to the hook manager's getStackSize. Its result, not the amount on the
        // entity's ItemStack, is the count to move.
        boolean useStacker = sec.getBoolean("wildstacker_stack_size", true);
        Particle particle = particle(sec.getString("pickup_particle", "HAPPY_VILLAGER"), Particle.HAPPY_VILLAGER);

        // The search box reaches radius blocks along each axis from the block's centre, so its
        // shape is a cube.
        Location center = chest.getLocation().clone().add(0.5, 0.5, 0.5);
        chest.getLocation().getWorld()
                .getNearbyEntities(center, radius, radius, radius, e -> e instanceof Item)
                .forEach(entity -> {
                    Item dropped = (Item) entity;
                    // The stack is cloned so that batch sizes can be set without changing the
                    // entity's own stack.
                    ItemStack stack = dropped.getItemStack().clone();
                    int stackSize = plugin.getHookManager().getStackSize(dropped, useStacker);
                    int remaining = stackSize;

                    // Items move in batches of at most the material's maximum stack size. Example:
                    // 150 stone with a maximum of 64 goes in as 64, 64 and 22. Any leftover means
                    // the inventory is full, so the loop stops.
                    while (remaining > 0) {
                        int batch = Math.min(remaining, stack.getType().getMaxStackSize());
                        ItemStack toAdd = stack.clone();
                        toAdd.setAmount(batch);
                        Map<Integer, ItemStack> leftover = chest.getCachedInventory().addItem(toAdd);
                        int added = batch - leftover.values().stream().mapToInt(ItemStack::getAmount).sum();
                        remaining -= added;
                        if (!leftover.isEmpty()) {
                            break;
                        }
                    }

                    // A fully absorbed entity is removed, tracked and marked with particles.
                    // Otherwise the entity keeps only what is left; for example, 150 items with
                    // room for 100 leaves 50 on the ground.
                    if (remaining <= 0) {
                        dropped.remove();
                        plugin.getRecapManager().trackPickedUp(chest.getOwnerUuid(), stack.getType(), stackSize);
                        chest.getLocation().getWorld().spawnParticle(particle,
                                chest.getLocation().clone().add(0.5, 1.0, 0.5), 5, 0.3, 0.3, 0.3, 0.0);
                    } else {
                        stack.setAmount(remaining);
                        dropped.setItemStack(stack);
                    }
                });
    }

    @Override
    public void register() {
        plugin.getServer().getPluginManager().registerEvents(
                new SellerChestListener(plugin, this), plugin);

        ConfigurationSection sec = getConfigSection();
        // Intervals default to 6000 ticks for selling and 100 for pickup, each used as both the
        // first delay and the period.
        long sellInterval = sec != null ? sec.getLong("sell_interval_ticks", 6000L) : 6000L;
        long pickupInterval = sec != null ? sec.getLong("auto_pickup.interval_ticks", 100L) : 100L;

        sellTask = Bukkit.getScheduler().runTaskTimer(plugin, () ->
                plugin.getChestManager().getChestsOfType(typeId).forEach(this::onSellTick),
                sellInterval, sellInterval);
        // A missing section counts as enabled. onPickupTick still checks the flag on every run.
        if (sec == null || sec.getBoolean("auto_pickup.enabled", true)) {
            pickupTask = Bukkit.getScheduler().runTaskTimer(plugin, () ->
                    plugin.getChestManager().getChestsOfType(typeId).forEach(this::onPickupTick),
                    pickupInterval, pickupInterval);
        }

        plugin.getLogger().info("SellerChestModule registered: " + typeId);
    }

    @Override
    public void unregister() {
        if (sellTask != null) {
            sellTask.cancel();
            sellTask = null;
        }
        if (pickupTask != null) {
            pickupTask.cancel();
            pickupTask = null;
        }
    }

    /**
     * Names that aren't Particle constants return the given fallback.
     */
    private Particle particle(String name, Particle fallback) {
        try {
            return Particle.valueOf(name);
        } catch (IllegalArgumentException ex) {
            return fallback;
        }
    }
}
