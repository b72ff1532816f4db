// Stand-in for the Paper server API: plain in-memory version, no game engine.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

/**
 * This is a class here, whereas Bukkit declares BukkitTask as an interface.
 */
public class BukkitTask {
    private static int ids;
    final int id = ++ids;
    final Plugin owner;
    final Runnable body;
    long next;
    final long period;
    boolean cancelled;
    BukkitTask(Plugin owner, Runnable body, long next, long period) {
        this.owner = owner; this.body = body; this.next = next; this.period = period;
    }
    public int getTaskId() { return id; }
    public Plugin getOwner() { return owner; }
    public boolean isCancelled() { return cancelled; }
    public void cancel() { cancelled = true; }
}
