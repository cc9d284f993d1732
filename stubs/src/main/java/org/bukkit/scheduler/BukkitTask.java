// Stand-in for Paper's org.bukkit.scheduler.BukkitTask (see README: stubs/).
package org.bukkit.scheduler;

/** A scheduled task. */
public interface BukkitTask {

    void cancel();

    boolean isCancelled();
}
