// Stand-in for the Paper server API: plain in-memory version, no game engine.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.util.Vector;

/** Un'entita' con posizione e mondo; nessuna fisica. */
public class Entity {
    private final UUID id = UUID.randomUUID();
    protected Location location;
    private boolean dead;
    private Vector velocity = new Vector();
    private final List<Entity> passengers = new ArrayList<>();
    private Entity vehicle;
    private final PersistentDataContainer data = new PersistentDataContainer();
    private boolean silent, persistent = true, glowing, invulnerable;

    public static <T> T create(Class<T> type) {
        try {
            var c = type.getDeclaredConstructor();
            c.setAccessible(true);
            return c.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(type.getName(), e);
        }
    }

    public void place(Location at) { location = at.clone(); }
    public UUID getUniqueId() { return id; }
    public Location getLocation() { return location.clone(); }
    public double getX() { return location.getX(); }
    public double getY() { return location.getY(); }
    public double getZ() { return location.getZ(); }
    public World getWorld() { return location.getWorld(); }
    public void remove() { dead = true; getWorld().removeEntity(this); }
    public boolean isDead() { return dead; }
    public boolean isValid() { return !dead; }
    public boolean teleport(Location to) { return teleport(to, PlayerTeleportEvent.TeleportCause.PLUGIN); }
    public boolean teleport(Location to, PlayerTeleportEvent.TeleportCause cause) {
        if (dead) return false;
        if (to.getWorld() != getWorld()) {
            getWorld().removeEntity(this);
            to.getWorld().addEntity(this);
        }
        location = to.clone();
        return true;
    }
    public Vector getVelocity() { return velocity.clone(); }
    public void setVelocity(Vector v) { velocity = v.clone(); }
    public List<Entity> getPassengers() { return new ArrayList<>(passengers); }
    /**
     * Always returns true, and never checks for self-riding or detaches the passenger from an
     * earlier vehicle, while Bukkit can refuse.
     */
    public boolean addPassenger(Entity e) { passengers.add(e); e.vehicle = this; return true; }
    public Entity getVehicle() { return vehicle; }
    public boolean leaveVehicle() {
        if (vehicle == null) return false;
        vehicle.passengers.remove(this);
        vehicle = null;
        return true;
    }
    public PersistentDataContainer getPersistentDataContainer() { return data; }
    public void setSilent(boolean b) { silent = b; }
    public boolean isSilent() { return silent; }
    public void setPersistent(boolean b) { persistent = b; }
    public boolean isPersistent() { return persistent; }
    public void setGlowing(boolean b) { glowing = b; }
    public boolean isGlowing() { return glowing; }
    public void setInvulnerable(boolean b) { invulnerable = b; }
    public boolean isInvulnerable() { return invulnerable; }
    /**
     * Only an exact class listed in EntityType works and any other class throws, which Bukkit
     * never does.
     */
    public EntityType getType() { return EntityType.of(getClass()); }
    /**
     * Gives the lowercase constant name, such as zombie, where Bukkit gives the mob's own name,
     * such as Zombie.
     */
    public String getName() { return getType().name().toLowerCase(java.util.Locale.ROOT); }
}
