/*
 * Pulls dropped item entities within a configured radius into each collector chest's cached
 * inventory on a repeating task. register hooks ConfiguredChestListener and, when auto-pickup is
 * enabled or no config section exists, schedules onPickupTick for every chest of this type at a
 * fixed interval; unregister cancels it. An entity taken in whole is removed and counted in the
 * chest's totals, last-action time and the owner's recap; one taken in part stays on the ground
 * holding what did not fit.
 */
package hu.evvovo.pixelchests.module.collector;

import hu.evvovo.pixelchests.PixelChests;
import hu.evvovo.pixelchests.chest.PlacedChest;
import hu.evvovo.pixelchests.module.ChestModule;
import hu.evvovo.pixelchests.module.ConfiguredChestGui;
import hu.evvovo.pixelchests.module.ConfiguredChestListener;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitTask;

/**
 * CollectorChestModule – modulként (ChestModule) csatlakozik a bővíthető rendszerhez.
 *
 *   - onPickupTick felszedi a közeli tárgyakat a láda raktárába
 *   - onSellTick üres, mert ez nem eladó ládatípus
 *   - onOpen megnyitja a ConfiguredChestGui-t
 */
public class CollectorChestModule extends ChestModule {

    /**
     * Format of the time stored as the chest's last action after a pickup.
     */
    private static final DateTimeFormatter TS_FMT =
            DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /**
     * Stays null when auto-pickup is disabled at registration, and after unregister.
     */
    private BukkitTask pickupTask;

    public CollectorChestModule(PixelChests plugin) {
        this(plugin, "collector");
    }

    public CollectorChestModule(PixelChests plugin, String typeId) {
        super(plugin, typeId);
    }

    @Override
    public void onOpen(Player player, PlacedChest chest) {
        new ConfiguredChestGui(plugin, player, chest).open();
    }

    @Override
    public void onSellTick(PlacedChest chest) {
        // Ez a ládatípus nem ad el; intentional no-op
    }

    // ── Pick-up tick ────────────────────────────────────────────────────

    @Override
    public void onPickupTick(PlacedChest chest) {
        if (chest.getCachedInventory() == null) return;
        // No pickup runs while the chest's GUI is open, so its contents do not change under the
        // viewer.
        if (plugin.getChestManager().isOpen(chest.getUuid())) return;

        ConfigurationSection config = getConfigSection();
        // With no config section the tick does nothing, so config is non-null on the lines that
        // follow.
        boolean autoPickup = config != null && config.getBoolean("auto_pickup.enabled", true);
        if (!autoPickup) return;

        double radius = config.getDouble("auto_pickup.radius", 8.0);
        boolean wildstacker = config.getBoolean("wildstacker_stack_size", true);
        String particleName = config.getString("pickup_particle", "END_ROD");
        // An unknown particle name falls back to END_ROD.
        Particle particle = particle(particleName, Particle.END_ROD);

        Location center = chest.getLocation().clone().add(0.5, 0.5, 0.5);

        // Kérdezd le a közeli tárgyakat.
        chest.getLocation().getWorld().getNearbyEntities(
                center, radius, radius, radius,
                entity -> entity instanceof Item
        ).forEach(entity -> {
            Item dropped = (Item) entity;
            ItemStack stack = dropped.getItemStack().clone();
            // The hook manager supplies the count used in place of the entity stack's own amount,
            // with the wildstacker_stack_size flag passed through.
            int stackSize = plugin.getHookManager().getStackSize(dropped, wildstacker);

            int remaining = stackSize;
            // The count is split into chunks of the material's max stack size. Example: 150 at max
            // 64 → 64, 64, 22; if only 30 of the second chunk fits, remaining is 150 - 64 - 30 =
            // 56 and the loop stops.
            while (remaining > 0) {
                int maxStack = stack.getType().getMaxStackSize();
                int thisStack = Math.min(remaining, maxStack);
                ItemStack split = stack.clone();
                split.setAmount(thisStack);

                Map<Integer, ItemStack> leftover = chest.getCachedInventory().addItem(split);
                int actuallyAdded = thisStack - leftover.values().stream()
                        .mapToInt(ItemStack::getAmount).sum();
                remaining -= actuallyAdded;
                if (!leftover.isEmpty()) {
                    break; // raktár tele
                }
            }

            // Only fully absorbed entities are removed and counted; the total is added through
            // addItemsSold even though nothing is sold.
            if (remaining <= 0) {
                dropped.remove();

                chest.addItemsSold(stackSize);
                chest.setLastSell(LocalDateTime.now().format(TS_FMT));
                plugin.getChestManager().saveChest(chest);
                plugin.getRecapManager().trackPickedUp(
                        chest.getOwnerUuid(),
                        stack.getType(),
                        stackSize
                );

                chest.getLocation().getWorld().spawnParticle(
                        particle,
                        chest.getLocation().clone().add(0.5, 1.0, 0.5),
                        5, 0.3, 0.3, 0.3, 0.0);
            } else {
                // The clone is written back with the leftover amount, so the ground entity keeps
                // exactly what did not fit.
                stack.setAmount(remaining);
                dropped.setItemStack(stack);
            }
        });
    }

    // ── Register / unregister ───────────────────────────────────────────

    @Override
    public void register() {
        plugin.getServer().getPluginManager().registerEvents(
                new ConfiguredChestListener(plugin, this), plugin);

        ConfigurationSection config = getConfigSection();
        // Interval defaults to 60 ticks and serves as both the first delay and the period.
        long pickupInterval = config != null
                ? config.getLong("auto_pickup.interval_ticks", 60L)
                : 60L;
        if (config == null || config.getBoolean("auto_pickup.enabled", true)) {
            pickupTask = Bukkit.getScheduler().runTaskTimer(
                    plugin,
                    () -> plugin.getChestManager().getChestsOfType(typeId)
                            .forEach(this::onPickupTick),
                    pickupInterval, pickupInterval);
        }

        plugin.getLogger().info("CollectorChestModule registered: " + typeId);
    }

    @Override
    public void unregister() {
        if (pickupTask != null) { pickupTask.cancel(); pickupTask = null; }
    }

    private Particle particle(String name, Particle fallback) {
        try {
            // Looks up the particle by enum name, returning the fallback when no constant matches.
            return Particle.valueOf(name);
        } catch (IllegalArgumentException ex) {
            return fallback;
        }
    }
}
