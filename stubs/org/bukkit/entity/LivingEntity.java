// Stand-in for the Paper server API: plain in-memory version, no game engine.
package org.bukkit.entity;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;

/** Vita, danni, effetti, attributi ed equipaggiamento. */
public class LivingEntity extends Entity {
    private double health = 20;
    private Entity lastDamager;
    private final Map<PotionEffectType, PotionEffect> effects = new HashMap<>();
    private final Map<Attribute, AttributeInstance> attributes = new EnumMap<>(Attribute.class);
    private final EntityEquipment equipment = new EntityEquipment();
    private boolean removeWhenFarAway = true, collidable = true, canPickupItems;

    public double getHealth() { return health; }
    /**
     * There is no range check and no death at zero here, while Bukkit throws for values outside
     * zero to max health.
     */
    public void setHealth(double h) { health = h; }
    public void damage(double amount) { damage(amount, null); }
    public void damage(double amount, Entity by) {
        if (isDead() || isInvulnerable()) return;
        lastDamager = by;
        // The raw amount is taken off with no event, armour or effects, unlike Bukkit.
        health = Math.max(0, health - amount);
        if (health == 0) die();
    }
    public Entity getLastDamager() { return lastDamager; }
    protected void die() { remove(); }

    public boolean addPotionEffect(PotionEffect e) { effects.put(e.getType(), e); return true; }
    public PotionEffect getPotionEffect(PotionEffectType t) { return effects.get(t); }
    public boolean hasPotionEffect(PotionEffectType t) { return effects.containsKey(t); }
    public void removePotionEffect(PotionEffectType t) { effects.remove(t); }
    /** Un tick: gli effetti si accorciano e scadono. */
    public void tickEffects() {
        effects.replaceAll((t, e) -> new PotionEffect(t, e.getDuration() - 1, e.getAmplifier()));
        effects.values().removeIf(e -> e.getDuration() <= 0);
    }

    public AttributeInstance getAttribute(Attribute a) {
        // Never null here, while Bukkit returns null for an attribute the entity lacks.
        return attributes.computeIfAbsent(a, k -> new AttributeInstance(k.base(this instanceof HumanEntity)));
    }
    public EntityEquipment getEquipment() { return equipment; }
    /**
     * These heights are fixed, while in Bukkit zombies and skeletons have eyes higher than 1.62.
     */
    public double getEyeHeight() { return this instanceof Spider ? 0.65 : 1.62; }
    public Location getEyeLocation() { return getLocation().add(0, getEyeHeight(), 0); }
    /** Linea di vista: nessun blocco opaco fra gli occhi dei due. */
    public boolean hasLineOfSight(Entity other) {
        if (other.getWorld() != getWorld()) return false;
        Location from = getEyeLocation();
        Location to = other instanceof LivingEntity l ? l.getEyeLocation() : other.getLocation();
        Vector step = to.toVector().subtract(from.toVector());
        int n = (int) Math.ceil(step.length() / 0.1);
        for (int i = 1; i < n; i++) {
            Location at = from.clone().add(step.clone().multiply((double) i / n));
            if (at.getBlock().getType().isOccluding()) return false;
        }
        return true;
    }
    public boolean isInWater() { return getLocation().getBlock().getType() == Material.WATER; }
    public boolean isUnderWater() { return getEyeLocation().getBlock().getType() == Material.WATER; }
    public void setRemoveWhenFarAway(boolean b) { removeWhenFarAway = b; }
    public boolean getRemoveWhenFarAway() { return removeWhenFarAway; }
    public void setCollidable(boolean b) { collidable = b; }
    public boolean isCollidable() { return collidable; }
    public void setCanPickupItems(boolean b) { canPickupItems = b; }
    public boolean getCanPickupItems() { return canPickupItems; }
}
