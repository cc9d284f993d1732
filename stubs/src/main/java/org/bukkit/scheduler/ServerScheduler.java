// Stand-in for the Paper server's scheduler behind org.bukkit.scheduler.BukkitScheduler (see README: stubs/).
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Level;

import org.bukkit.plugin.IllegalPluginAccessException;
import org.bukkit.plugin.Plugin;

/** Keeps the tasks and runs the due ones each time the server ticks. */
public final class ServerScheduler implements BukkitScheduler {

    private final List<Task> tasks = new ArrayList<>();
    private int currentTick;
    private int nextId = 1;

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        // A negative period repeats every tick here, while CraftBukkit's scheduler runs such a
        // task once; a zero period becomes one tick in both.
        return schedule(plugin, task, delay, period <= 0 ? 1 : period);
    }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return schedule(plugin, task, delay, 0);
    }

    private BukkitTask schedule(Plugin plugin, Runnable runnable, long delay, long period) {
        if (plugin == null || runnable == null) {
            throw new IllegalArgumentException("Plugin and task cannot be null");
        }
        if (!plugin.isEnabled()) {
            throw new IllegalPluginAccessException("Plugin attempted to register task while disabled");
        }
        Task task = new Task(nextId++, plugin, runnable, period);
        task.nextRun = currentTick + Math.max(0, delay);
        tasks.add(task);
        return task;
    }

    @Override
    public void cancelTasks(Plugin plugin) {
        for (Task task : new ArrayList<>(tasks)) {
            if (task.owner == plugin) {
                task.cancel();
            }
        }
    }

    /** Runs, in order of due tick then id, every task due by this tick; tasks added meanwhile wait a tick. */
    public void heartbeat(int tick) {
        currentTick = tick;
        List<Task> due = new ArrayList<>();
        for (Task task : tasks) {
            if (!task.cancelled && task.nextRun <= tick) {
                due.add(task);
            }
        }
        due.sort(Comparator.comparingLong((Task t) -> t.nextRun).thenComparingInt(t -> t.id));
        for (Task task : due) {
            if (task.cancelled) {
                continue;
            }
            if (task.period > 0) {
                task.nextRun = tick + task.period;
            } else {
                tasks.remove(task);
            }
            try {
                task.runnable.run();
            } catch (Throwable ex) {
                task.owner.getLogger().log(Level.WARNING, "Task #" + task.id + " for "
                        + task.owner.getName() + " generated an exception", ex);
            }
        }
    }

    private final class Task implements BukkitTask {

        private final int id;
        private final Plugin owner;
        private final Runnable runnable;
        private final long period;
        private long nextRun;
        private boolean cancelled;

        Task(int id, Plugin owner, Runnable runnable, long period) {
            this.id = id;
            this.owner = owner;
            this.runnable = runnable;
            this.period = period;
        }

        @Override
        public void cancel() {
            cancelled = true;
            tasks.remove(this);
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }
    }
}
