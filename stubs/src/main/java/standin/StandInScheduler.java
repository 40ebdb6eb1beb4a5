// Stand-in for the Spigot server's scheduler (not the real one): time moves only when told to tick.
package standin;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

final class StandInScheduler implements BukkitScheduler {
    private final List<Task> tasks = new ArrayList<>();
    private long currentTick;

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable runnable, long delay, long period) {
        Task task = new Task(plugin, runnable, currentTick + Math.max(1, delay), period);
        tasks.add(task);
        return task;
    }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable runnable, long delay) {
        return runTaskTimer(plugin, runnable, delay, 0);
    }

    /** Runs the tasks that fall due in each of the next count ticks. */
    void tick(int count) {
        for (int done = 0; done < count; done++) {
            currentTick++;
            tasks.removeIf(task -> task.cancelled);
            for (Task task : List.copyOf(tasks)) {
                if (task.cancelled || task.due > currentTick) continue;
                if (task.period > 0) task.due += task.period; else tasks.remove(task);
                // A task's exception leaves tick at once and skips the remaining tasks, while
                // Bukkit logs it and runs the rest.
                task.runnable.run();
            }
        }
    }

    void cancelTasks(Plugin plugin) {
        tasks.stream().filter(task -> task.plugin == plugin).forEach(Task::cancel);
    }

    private static final class Task implements BukkitTask {
        private final Plugin plugin;
        private final Runnable runnable;
        private final long period;
        private long due;
        private boolean cancelled;

        Task(Plugin plugin, Runnable runnable, long due, long period) {
            this.plugin = plugin;
            this.runnable = runnable;
            this.due = due;
            this.period = period;
        }

        @Override
        public void cancel() { cancelled = true; }

        @Override
        public boolean isCancelled() { return cancelled; }
    }
}
