/*
 * Bootstraps the plugin and owns one instance of each manager that the rest of the code reaches
 * through the getters. Config is loaded first because the other managers read it during start-up:
 * the action bar refresh interval and the storage type both come from it. Per-type chest modules
 * and the protection listener are then built from the config's chest sections, and the same step
 * runs again on reload. Shutdown stops the timed managers and the modules before the chest manager
 * saves every chest and closes storage.
 */
package hu.evvovo.pixelchests;

import hu.evvovo.pixelchests.actionbar.ActionBarManager;
import hu.evvovo.pixelchests.chest.ChestManager;
import hu.evvovo.pixelchests.command.PCCommand;
import hu.evvovo.pixelchests.config.ChestConfig;
import hu.evvovo.pixelchests.config.ConfigManager;
import hu.evvovo.pixelchests.hologram.HologramManager;
import hu.evvovo.pixelchests.hooks.HookManager;
import hu.evvovo.pixelchests.listener.ChestProtectionListener;
import hu.evvovo.pixelchests.listener.HopperListener;
import hu.evvovo.pixelchests.module.ModuleRegistry;
import hu.evvovo.pixelchests.module.bulk.BulkChestModule;
import hu.evvovo.pixelchests.module.collector.CollectorChestModule;
import hu.evvovo.pixelchests.module.farmer.FarmerChestModule;
import hu.evvovo.pixelchests.module.pixel.PixelChestModule;
import hu.evvovo.pixelchests.module.quarry.QuarryChestModule;
import hu.evvovo.pixelchests.module.seller.SellerChestModule;
import hu.evvovo.pixelchests.module.upgradeable.UpgradeableChestModule;
import hu.evvovo.pixelchests.placeholder.PixelChestExpansion;
import hu.evvovo.pixelchests.recap.RecapManager;

import org.bukkit.event.HandlerList;
import org.bukkit.plugin.java.JavaPlugin;

public final class PixelChests extends JavaPlugin {

    /**
     * Static handle set at the start of onEnable, so it is null until the plugin is enabled.
     */
    private static PixelChests instance;

    private ConfigManager configManager;
    private ChestManager chestManager;
    private HookManager hookManager;
    private ModuleRegistry moduleRegistry;
    private ActionBarManager actionBarManager;
    private HologramManager hologramManager;
    private HopperListener hopperListener;
    private RecapManager recapManager;

    @Override
    public void onEnable() {
        instance = this;

        // Must run before the managers below, since their start and init methods read values from
        // this config.
        configManager = new ConfigManager(this);
        configManager.load();

        actionBarManager = new ActionBarManager(this);
        actionBarManager.start();

        // init picks the storage backend from the config and loads every saved chest into memory.
        chestManager = new ChestManager(this);
        chestManager.init();

        hookManager = new HookManager(this);
        hookManager.init();

        hologramManager = new HologramManager(this);
        hologramManager.start();

        hopperListener = new HopperListener(this);
        hopperListener.start();

        recapManager = new RecapManager(this);
        recapManager.start();

        // Runs after all managers exist, because the modules it creates receive this plugin and
        // may look them up.
        registerRuntimeListenersAndModules();

        PCCommand pcCommand = new PCCommand(this);
        getCommand("pc").setExecutor(pcCommand);
        getCommand("pc").setTabCompleter(pcCommand);

        // PlaceholderAPI kiegészítő – csak ha a plugin elérhető
        if (configManager.isHookEnabled("placeholderapi")
                && getServer().getPluginManager().getPlugin("PlaceholderAPI") != null) {
            new PixelChestExpansion(this).register();
            getLogger().info("PlaceholderAPI hook: OK");
        }

        getLogger().info("PixelChests loaded.");
    }

    @Override
    public void onDisable() {
        // Each field is null-checked because onEnable may have stopped before assigning it. Timed
        // work and modules stop first, and chests are saved and storage closed only after that.
        if (hopperListener  != null) hopperListener.stop();
        if (hologramManager != null) hologramManager.stop();
        if (recapManager    != null) recapManager.stop();
        if (moduleRegistry  != null) moduleRegistry.unregisterAll();
        if (chestManager    != null) chestManager.shutdown();
        if (actionBarManager != null) actionBarManager.stop();
        getLogger().info("PixelChests disabled.");
    }

    public static PixelChests getInstance()      { return instance; }
    public ConfigManager getConfigManager()       { return configManager; }
    public ChestManager getChestManager()          { return chestManager; }
    public HookManager getHookManager()            { return hookManager; }
    public ModuleRegistry getModuleRegistry()      { return moduleRegistry; }
    public ActionBarManager getActionBarManager()  { return actionBarManager; }
    public HologramManager getHologramManager()    { return hologramManager; }
    public HopperListener getHopperListener()      { return hopperListener; }
    public RecapManager getRecapManager()           { return recapManager; }

    /**
     * Rebuilds runtime state from a fresh config without restarting the plugin.
     */
    public void reloadRuntimeConfig() {
        if (moduleRegistry != null) moduleRegistry.unregisterAll();
        // Removes every Bukkit listener registered under this plugin, not just the module ones, so
        // the protection listener must be registered again below.
        HandlerList.unregisterAll(this);

        // The config is reloaded before the managers so that their reload methods read the new
        // values.
        configManager.reload();

        actionBarManager.reload();

        if (hologramManager != null) hologramManager.reload();
        if (hopperListener  != null) hopperListener.reload();
        if (recapManager    != null) recapManager.reload();

        registerRuntimeListenersAndModules();
    }

    private void registerRuntimeListenersAndModules() {
        // A fresh registry replaces the old one on every call, so modules from a previous load are
        // never reused.
        moduleRegistry = new ModuleRegistry();
        // Each key of the chest section is a type id. Keys that are not chest sections are
        // skipped, and the behaviour type picks the module class. For example, a key whose
        // behaviour type is "seller" gets a SellerChestModule with that key as its id.
        for (String typeId : configManager.getLadak().getKeys(false)) {
            if (!ChestConfig.isChestSection(this, typeId)) continue;
            String type = ChestConfig.behaviorType(this, typeId);
            switch (type) {
                case "seller" -> moduleRegistry.register(new SellerChestModule(this, typeId));
                case "quarry" -> moduleRegistry.register(new QuarryChestModule(this, typeId));
                case "farmer" -> moduleRegistry.register(new FarmerChestModule(this, typeId));
                case "collector" -> moduleRegistry.register(new CollectorChestModule(this, typeId));
                case "pixel" -> moduleRegistry.register(new PixelChestModule(this, typeId));
                case "upgradeable" -> moduleRegistry.register(new UpgradeableChestModule(this, typeId));
                case "bulk" -> moduleRegistry.register(new BulkChestModule(this, typeId));
                // An unknown behaviour type is only logged, so that chest type runs with no
                // module.
                default -> getLogger().warning("Unknown chest type: " + typeId);
            }
        }

        // Registered once per call; because reload unregisters all of this plugin's listeners
        // first, it is never registered twice.
        getServer().getPluginManager().registerEvents(
                new ChestProtectionListener(this), this);
    }
}
