// Stand-in for the Paper server API: plain in-memory version, no game engine.
package org.bukkit.block.data;

public interface Bisected {
    enum Half { TOP, BOTTOM, UPPER, LOWER }
    Half getHalf();
    void setHalf(Half h);
}
