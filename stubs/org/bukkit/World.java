// Stand-in for the Paper server API: plain in-memory version, no game engine.
package org.bukkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import org.bukkit.block.Block;
import org.bukkit.block.Container;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

/** Un mondo in memoria: blocchi sparsi (il resto e' aria), entita', suoni registrati. */
public class World {
    public enum Environment { NORMAL, NETHER, THE_END }
    private static final BlockData AIR = BlockData.of(Material.AIR);
    private final String name;
    private final UUID uid = UUID.randomUUID();
    private final Map<Long, BlockData> blocks = new HashMap<>();
    private final Map<Long, Container> containers = new HashMap<>();
    final List<Entity> entities = new ArrayList<>();
    private final List<String> sounds = new ArrayList<>();

    public World(String name) { this.name = name; }
    public String getName() { return name; }
    public UUID getUID() { return uid; }
    /**
     * The environment is fixed at NORMAL in this stub, while Paper returns the world's own
     * dimension.
     */
    public Environment getEnvironment() { return Environment.NORMAL; }
    public int getMinHeight() { return -64; }
    public int getMaxHeight() { return 320; }
    /**
     * Here the spawn is worked out on each call from the top solid block of column 0,0, whereas
     * Paper returns the world's stored spawn point.
     */
    public Location getSpawnLocation() { return new Location(this, 0.5, getHighestBlockYAt(0, 0) + 1, 0.5); }

    public BlockData dataAt(int x, int y, int z) { return blocks.getOrDefault(Block.getBlockKey(x, y, z), AIR); }
    public void put(int x, int y, int z, BlockData d) {
        long k = Block.getBlockKey(x, y, z);
        if (d.getMaterial().isAir()) blocks.remove(k); else blocks.put(k, d);
        if (d.getMaterial() != Material.CHEST && d.getMaterial() != Material.TRAPPED_CHEST) containers.remove(k);
    }
    public Container containerAt(Block b) {
        Material m = b.getType();
        if (m != Material.CHEST && m != Material.TRAPPED_CHEST) return null;
        return containers.computeIfAbsent(b.getBlockKey(), k -> new Container(new Inventory(27)));
    }
    public Block getBlockAt(int x, int y, int z) { return new Block(this, x, y, z); }
    public Material getType(int x, int y, int z) { return getBlockAt(x, y, z).getType(); }
    public Block getBlockAt(Location l) { return l.getBlock(); }
    /** Box pieno di un materiale (aiuto dell'host per costruire stanze). */
    public void fill(int x1, int y1, int z1, int x2, int y2, int z2, Material m) {
        for (int x = Math.min(x1, x2); x <= Math.max(x1, x2); x++)
            for (int y = Math.min(y1, y2); y <= Math.max(y1, y2); y++)
                for (int z = Math.min(z1, z2); z <= Math.max(z1, z2); z++) put(x, y, z, BlockData.of(m));
    }
    public int getHighestBlockYAt(int x, int z) {
        for (int y = getMaxHeight() - 1; y >= getMinHeight(); y--) if (dataAt(x, y, z).getMaterial().isSolid()) return y;
        return getMinHeight();
    }
    /**
     * The height map argument is ignored in this stub, whereas Paper picks the column height by
     * the given map.
     */
    public int getHighestBlockYAt(int x, int z, HeightMap map) { return getHighestBlockYAt(x, z); }
    /**
     * Every chunk counts as loaded here, unlike Paper, where this depends on the server's chunk
     * state.
     */
    public boolean isChunkLoaded(int cx, int cz) { return true; }
    public Chunk getChunkAt(int cx, int cz) { return new Chunk(this, cx, cz); }
    public CompletableFuture<Chunk> getChunkAtAsync(int cx, int cz) { return CompletableFuture.completedFuture(getChunkAt(cx, cz)); }

    public List<Player> getPlayers() {
        List<Player> out = new ArrayList<>();
        for (Entity e : entities) if (e instanceof Player p && p.isOnline()) out.add(p);
        return out;
    }
    public List<Entity> getEntities() { return new ArrayList<>(entities); }
    public <T extends Entity> List<T> getEntitiesByClass(Class<T> c) {
        List<T> out = new ArrayList<>();
        for (Entity e : entities) if (c.isInstance(e)) out.add(c.cast(e));
        return out;
    }
    public List<Entity> getNearbyEntities(org.bukkit.util.BoundingBox box) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : entities) if (box.contains(e.getLocation().toVector())) out.add(e);
        return out;
    }
    public List<Entity> getNearbyEntities(Location c, double x, double y, double z) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : entities) {
            Location l = e.getLocation();
            if (Math.abs(l.getX() - c.getX()) <= x && Math.abs(l.getY() - c.getY()) <= y && Math.abs(l.getZ() - c.getZ()) <= z) out.add(e);
        }
        return out;
    }
    public List<Player> getNearbyPlayers(Location c, double x, double y, double z) {
        List<Player> out = new ArrayList<>();
        for (Entity e : getNearbyEntities(c, x, y, z)) if (e instanceof Player p && p.isOnline()) out.add(p);
        return out;
    }
    public List<Player> getNearbyPlayers(Location c, double r) {
        List<Player> out = new ArrayList<>();
        for (Player p : getNearbyPlayers(c, r, r, r)) if (p.getLocation().distanceSquared(c) <= r * r) out.add(p);
        return out;
    }

    public <T extends Entity> T createEntity(Location at, Class<T> type) {
        T e = Entity.create(type);
        e.place(at.clone());
        return e;
    }
    public <T extends Entity> T spawn(Location at, Class<T> type) { return spawn(at, type, null); }
    public <T extends Entity> T spawn(Location at, Class<T> type, Consumer<? super T> setup) {
        T e = createEntity(at, type);
        if (setup != null) setup.accept(e);
        entities.add(e);
        return e;
    }
    public Entity spawnEntity(Location at, EntityType type) { return spawn(at, type.getEntityClass()); }
    public void addEntity(Entity e) { if (!entities.contains(e)) entities.add(e); }
    public void removeEntity(Entity e) { entities.remove(e); }
    public Item dropItem(Location at, ItemStack item) { return spawn(at, Item.class, i -> i.setItemStack(item)); }
    /**
     * Unlike Paper, which adds a small random offset, this drops the item exactly at the given
     * location.
     */
    public Item dropItemNaturally(Location at, ItemStack item) { return dropItem(at, item); }

    /** Suoni suonati nel mondo (nomi), per chi controlla. */
    public List<String> sounds() { return sounds; }
    /**
     * This only records the sound's name for checking and ignores location, category, volume and
     * pitch, while Paper plays the sound to nearby players.
     */
    public void playSound(Location at, Sound s, SoundCategory c, float volume, float pitch) { sounds.add(s.name()); }
    public void playSound(Location at, Sound s, float volume, float pitch) { sounds.add(s.name()); }
    /**
     * Both particle methods have empty bodies here, so nothing is shown, unlike Paper.
     */
    public void spawnParticle(Particle p, Location at, int count, Object... rest) { }
    public void spawnParticle(Particle p, double x, double y, double z, int count, Object... rest) { }

    /** Raggio a passi di 0.05 blocchi: il primo blocco solido incontrato. */
    public RayTraceResult rayTraceBlocks(Location from, Vector dir, double max, FluidCollisionMode mode, boolean ignorePassable) {
        // The fluid mode is ignored, and blocks are sampled every 0.05 blocks along the ray,
        // unlike Paper, which tests exact collision shapes.
        Vector step = dir.clone().normalize().multiply(0.05);
        Vector at = from.toVector();
        for (double d = 0; d <= max; d += 0.05, at.add(step)) {
            Block b = getBlockAt(at.getBlockX(), at.getBlockY(), at.getBlockZ());
            if (b.getType().isSolid() || (!ignorePassable && !b.getType().isAir())) return new RayTraceResult(at.clone(), b);
        }
        return null;
    }
    public RayTraceResult rayTraceBlocks(Location from, Vector dir, double max) {
        return rayTraceBlocks(from, dir, max, FluidCollisionMode.NEVER, true);
    }
}
