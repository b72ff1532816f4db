// Stand-in for the Paper server API: plain in-memory version, no game engine.
package org.bukkit.block;

/** Lo stato di un blocco; i contenitori lo estendono. */
public class BlockState { }
