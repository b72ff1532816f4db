// Stand-in for the Paper server API: plain in-memory version, no game engine.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

/** Lo scheduler: i compiti partono quando l'host fa avanzare i tick. */
public class BukkitScheduler {
    private final List<BukkitTask> tasks = new ArrayList<>();

    private BukkitTask add(Plugin p, Runnable r, long delay, long period) {
        BukkitTask t = new BukkitTask(p, r, Bukkit.getCurrentTick() + Math.max(1, delay), period);
        tasks.add(t);
        return t;
    }
    public BukkitTask runTask(Plugin p, Runnable r) { return add(p, r, 1, -1); }
    public BukkitTask runTaskLater(Plugin p, Runnable r, long delay) { return add(p, r, delay, -1); }
    public BukkitTask runTaskTimer(Plugin p, Runnable r, long delay, long period) { return add(p, r, delay, Math.max(1, period)); }
    public void cancelTask(int id) { for (BukkitTask t : tasks) if (t.id == id) t.cancel(); }
    public void cancelTasks(Plugin p) { for (BukkitTask t : tasks) if (t.owner == p) t.cancel(); }
    public boolean isQueued(int id) { for (BukkitTask t : tasks) if (t.id == id && !t.cancelled) return true; return false; }

    /** Esegue i compiti dovuti a questo tick (lo chiama l'host). */
    public void tick(long now) {
        for (BukkitTask t : new ArrayList<>(tasks)) {
            if (t.cancelled || t.next > now) continue;
            if (t.period < 0) t.cancelled = true; else t.next = now + t.period;
            t.body.run();
        }
        tasks.removeIf(t -> t.cancelled);
    }
}
