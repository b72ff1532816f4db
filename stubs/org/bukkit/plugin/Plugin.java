// Stand-in for the Paper server API: plain in-memory version, no game engine.
package org.bukkit.plugin;

import java.util.logging.Logger;

public interface Plugin {
    String getName();
    Logger getLogger();
    boolean isEnabled();
}
