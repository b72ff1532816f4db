// Stand-in for the Paper server API: plain in-memory version, no game engine.
package org.bukkit.util;

import org.bukkit.block.Block;

public class RayTraceResult {
    private final Vector hit; private final Block block;
    public RayTraceResult(Vector hit, Block block) { this.hit = hit; this.block = block; }
    public Vector getHitPosition() { return hit; }
    public Block getHitBlock() { return block; }
}
