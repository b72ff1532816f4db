// Stand-in for the Paper server API: plain in-memory version, no game engine.
package org.bukkit.entity;

public class AbstractSkeleton extends Mob { }
