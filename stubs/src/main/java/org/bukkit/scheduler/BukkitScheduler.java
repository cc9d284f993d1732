// Stand-in for Paper's org.bukkit.scheduler.BukkitScheduler (see README: stubs/).
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

/** Runs tasks on the server's ticks. */
public interface BukkitScheduler {

    /** Runs the task after delay ticks (0 = next tick), then every period ticks. */
    BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period);

    /** Runs the task once after delay ticks (0 = next tick). */
    BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay);

    /** Cancels every task the plug-in owns. */
    void cancelTasks(Plugin plugin);
}
