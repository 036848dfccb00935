// Stand-in for the Paper API: a task run once, or every period ticks until cancelled.
package org.bukkit.scheduler;

public class BukkitTask {

    private final Runnable task;
    private final long period;
    private long next;
    private boolean cancelled;

    public BukkitTask(Runnable task, long next, long period) {
        this.task = task;
        this.next = next;
        this.period = period;
    }

    public void cancel() {
        cancelled = true;
    }

    // True once the task is done.
    public boolean tick(long now) {
        if (!cancelled && now >= next) {
            task.run();
            next = now + period;
            cancelled |= period <= 0;
        }
        return cancelled;
    }
}
