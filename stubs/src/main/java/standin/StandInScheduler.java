// Stand-in for a Paper server (stubs/): loads Authen as Paper does so that its jobs can be run here.
package standin;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

/** A tick clock, 20 ticks to the second, that moves only when told to. */
public final class StandInScheduler implements BukkitScheduler {

    private static final class Task implements BukkitTask {

        private final Runnable runnable;
        private final long period;
        private long due;
        private boolean cancelled;

        Task(Runnable runnable, long due, long period) {
            this.runnable = runnable;
            this.due = due;
            this.period = period;
        }

        @Override
        public void cancel() {
            cancelled = true;
        }
    }

    private final List<Task> tasks = new ArrayList<>();
    private long tick;

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return runTaskTimer(plugin, task, delay, 0);
    }

    /** A period of 0 or less runs the task once. */
    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        Task scheduled = new Task(task, tick + Math.max(1, delay), period);
        tasks.add(scheduled);
        return scheduled;
    }

    /** Moves the clock on, running each task in the tick it falls due. */
    public void advance(long ticks) {
        for (long end = tick + ticks; tick < end; ) {
            tick++;
            for (Task task : List.copyOf(tasks)) {
                if (task.cancelled || task.due != tick) {
                    continue;
                }
                task.runnable.run();
                task.due += task.period;
                task.cancelled |= task.period <= 0;
            }
            tasks.removeIf(task -> task.cancelled);
        }
    }

    /** Drops every task, as Paper does when the plug-in is disabled. */
    void clear() {
        tasks.clear();
    }
}
