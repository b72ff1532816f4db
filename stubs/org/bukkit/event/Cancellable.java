// Stand-in for the Paper server API: plain in-memory version, no game engine.
package org.bukkit.event;

public interface Cancellable {
    boolean isCancelled();
    void setCancelled(boolean cancel);
}
