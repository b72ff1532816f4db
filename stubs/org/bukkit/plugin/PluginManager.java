// Stand-in for the Paper server API: plain in-memory version, no game engine.
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

/** Registra i Listener e chiama i loro @EventHandler per priorita'. */
public class PluginManager {
    private record Handler(Listener owner, Method method, EventHandler info, Plugin plugin) { }
    private final List<Handler> handlers = new ArrayList<>();

    public void registerEvents(Listener l, Plugin plugin) {
        for (Class<?> c = l.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                EventHandler h = m.getAnnotation(EventHandler.class);
                if (h == null || m.getParameterCount() != 1 || !Event.class.isAssignableFrom(m.getParameterTypes()[0])) continue;
                m.setAccessible(true);
                handlers.add(new Handler(l, m, h, plugin));
            }
        }
        handlers.sort(Comparator.comparingInt(h -> h.info().priority().ordinal()));
    }
    public void callEvent(Event e) {
        for (Handler h : new ArrayList<>(handlers)) {
            if (!h.method().getParameterTypes()[0].isInstance(e)) continue;
            if (h.info().ignoreCancelled() && e instanceof Cancellable c && c.isCancelled()) continue;
            try {
                h.method().invoke(h.owner(), e);
            } catch (ReflectiveOperationException ex) {
                // A handler's exception reaches the caller here, while Bukkit logs it and goes on
                // to the next handler.
                throw new IllegalStateException(ex.getCause() != null ? ex.getCause() : ex);
            }
        }
    }
    public void enablePlugin(Plugin p) { ((JavaPlugin) p).setEnabled(true); }
    public void disablePlugin(Plugin p) {
        ((JavaPlugin) p).setEnabled(false);
        handlers.removeIf(h -> h.plugin() == p);
        org.bukkit.Bukkit.getScheduler().cancelTasks(p);
    }
}
