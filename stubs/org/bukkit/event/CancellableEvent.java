// Stand-in for the Paper server API: plain in-memory version, no game engine.
package org.bukkit.event;

/** Base comune degli eventi annullabili del sostituto. */
public abstract class CancellableEvent extends Event implements Cancellable {
    private boolean cancelled;
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { cancelled = cancel; }
}
