// Stand-in for the Paper server API: plain in-memory version, no game engine.
package org.bukkit.potion;

public class PotionEffect {
    private final PotionEffectType type;
    private final int duration, amplifier;
    public PotionEffect(PotionEffectType type, int duration, int amplifier) { this(type, duration, amplifier, false, false); }
    /**
     * Ambient, particle and icon flags are dropped here, while Paper keeps and returns them.
     */
    public PotionEffect(PotionEffectType type, int duration, int amplifier, boolean ambient, boolean particles) {
        this.type = type; this.duration = duration; this.amplifier = amplifier;
    }
    public PotionEffect(PotionEffectType type, int duration, int amplifier, boolean ambient, boolean particles, boolean icon) {
        this(type, duration, amplifier);
    }
    public PotionEffectType getType() { return type; }
    public int getDuration() { return duration; }
    public int getAmplifier() { return amplifier; }
}
