// Stand-in for Paper's org.bukkit.plugin.PluginBase (see README: stubs/).
package org.bukkit.plugin;

/** A plug-in's enabled state, shared by jar plug-ins and the stand-in plug-ins. */
public abstract class PluginBase implements Plugin {

    private boolean enabled;

    @Override
    public void onEnable() {
    }

    @Override
    public void onDisable() {
    }

    /** Runs onEnable or onDisable when the state changes (the PluginManager calls this). */
    public final void setEnabled(boolean enabled) {
        if (this.enabled != enabled) {
            this.enabled = enabled;
            if (enabled) {
                onEnable();
            } else {
                onDisable();
            }
        }
    }

    @Override
    public final boolean isEnabled() {
        return enabled;
    }
}
