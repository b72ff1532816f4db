// Stand-in for the Paper server API: plain in-memory version, no game engine.
package org.bukkit.potion;

public enum PotionEffectType { BLINDNESS, DARKNESS, FIRE_RESISTANCE, NAUSEA, POISON, SLOWNESS, SPEED, STRENGTH }
