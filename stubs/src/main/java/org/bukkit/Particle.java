// Stand-in for Paper's org.bukkit.Particle (see README: stubs/).
package org.bukkit;

public enum Particle {
    HAPPY_VILLAGER, WITCH, END_ROD, COMPOSTER, FLAME
}
