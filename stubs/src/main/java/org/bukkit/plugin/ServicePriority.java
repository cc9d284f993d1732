// Stand-in for Paper's org.bukkit.plugin.ServicePriority (see README: stubs/).
package org.bukkit.plugin;

/** Which provider of a service wins: the highest priority. */
public enum ServicePriority {
    Lowest, Low, Normal, High, Highest
}
