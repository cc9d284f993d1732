// Stand-in for WildStacker's com.bgsoftware.wildstacker.api.handlers.SystemManager (see README: stubs/).
package com.bgsoftware.wildstacker.api.handlers;

import com.bgsoftware.wildstacker.api.objects.StackedItem;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;

import standin.plugins.WildStackerPlugin;

public final class SystemManager {

    private final WildStackerPlugin plugin;

    public SystemManager(WildStackerPlugin plugin) {
        this.plugin = plugin;
    }

    /** The stack of an item entity, or null for any other entity. */
    public StackedItem getStackedItem(Entity entity) {
        if (!(entity instanceof Item item)) return null;
        return new StackedItem(plugin.stackAmount(item));
    }
}
