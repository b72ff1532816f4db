/*
 * Six raid traps (gas cloud, torch blackout, landslide wall, trap chest, alarm bells, ambush) each
 * return false when the spot around the player does not suit them and true once the effect has
 * started. Block edits are gathered in a RaidScares.Change whose timing fields are set here before
 * the change goes to scares.add. Visual cues are tied to Gaze tickets that are passed to
 * scares.watch or marked missed. Repeating effects run through every(), which records them in
 * running so that stop() can cancel them. Trap chests stay in the chests map until opened() or
 * their restore callback removes them.
 */
package com.f66.backrooms.fear;

import com.f66.backrooms.BackroomsPlugin;
import com.f66.backrooms.hunt.Segugio;
import com.f66.backrooms.world.BlockLedger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.Predicate;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.SoundCategory;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.Container;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.type.Chest;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.util.BoundingBox;
import org.bukkit.util.Vector;

/**
 * Trappole del raid costruite sugli stessi mattoni di {@link RaidScares}
 * (registrazione dei blocchi cambiati, spunto di Gaze, Waves per le entità).
 */
final class RaidTraps {

    /**
     * Filled by name lookup: names that this server's Material enum does not know return null and
     * are skipped, so the set holds only the torch types that exist here. blackout uses it to find
     * lights.
     */
    private static final Set<Material> TORCHES = new HashSet<>();

    static {
        for (String name : new String[]{"TORCH", "WALL_TORCH", "SOUL_TORCH",
                "SOUL_WALL_TORCH", "COPPER_TORCH", "COPPER_WALL_TORCH"}) {
            Material m = Material.matchMaterial(name);
            if (m != null) {
                TORCHES.add(m);
            }
        }
    }

    /**
     * The four horizontal faces, used when orienting a trap chest and when checking for
     * neighbouring chests.
     */
    private static final BlockFace[] SIDES = {
            BlockFace.NORTH, BlockFace.EAST, BlockFace.SOUTH, BlockFace.WEST};
    /**
     * Gas particles alternate between this colour and YELLOW according to the parity of the
     * particle index.
     */
    private static final Particle.DustOptions GREEN =
            new Particle.DustOptions(Color.fromRGB(110, 170, 40), 1.8f);
    private static final Particle.DustOptions YELLOW =
            new Particle.DustOptions(Color.fromRGB(200, 190, 60), 1.6f);

    private final BackroomsPlugin core;
    private final RaidScares scares;
    /** Casse-trappola piazzate e non ancora aperte. */
    private final Map<Block, RaidScares.Change> chests = new HashMap<>();
    /**
     * Tasks started by every(); each one removes itself when it ends on its own.
     */
    private final Set<BukkitTask> running = new HashSet<>();

    /**
     * These defaults are used until loadConfig replaces them; two-element arrays are {min, max}
     * pairs.
     */
    private int[] gasDistance = {3, 6};
    private int gasSeconds = 10;
    private int gasParticles = 6;
    private int blackoutRadius = 7;
    private int blackoutSeconds = 25;
    private int blackoutDarkness = 4;
    private int[] slideDistance = {3, 5};
    private int slideMaxWidth = 5;
    private int slideMaxHeight = 4;
    private int slideAheadFree = 6;
    private int slideStays = 60;
    private int[] chestDistance = {3, 6};
    private int chestStays = 90;
    private int chestAfterOpen = 5;
    private double[] chestMobDistance = {10, 18};
    private int[] alarmDistance = {10, 20};
    private int alarmSeconds = 5;
    private double alarmHeard = 48;
    private int[] ambushCount = {2, 3};
    private double[] ambushDistance = {6, 10};

    RaidTraps(final BackroomsPlugin core, final RaidScares scares) {
        this.core = core;
        this.scares = scares;
    }

    /**
     * A null section keeps the current values. Every value is clamped, for example gas.particles
     * 50 becomes 30 and blackout.radius 1 becomes 2.
     */
    void loadConfig(final ConfigurationSection raid) {
        if (raid == null) {
            return;
        }
        gasDistance = range(raid, "gas.distance", 3, 6);
        gasSeconds = Math.max(2, raid.getInt("gas.seconds", 10));
        gasParticles = Math.max(1, Math.min(30, raid.getInt("gas.particles", 6)));
        blackoutRadius = Math.max(2, Math.min(12, raid.getInt("blackout.radius", 7)));
        blackoutSeconds = Math.max(3, raid.getInt("blackout.seconds", 25));
        blackoutDarkness = Math.max(0, raid.getInt("blackout.darkness_seconds", 4));
        slideDistance = range(raid, "landslide.distance", 3, 5);
        slideMaxWidth = Math.max(1, raid.getInt("landslide.max_width", 5));
        slideMaxHeight = Math.max(2, raid.getInt("landslide.max_height", 4));
        slideAheadFree = Math.max(1, raid.getInt("landslide.ahead_free", 6));
        slideStays = Math.max(5, raid.getInt("landslide.stays_seconds", 60));
        chestDistance = range(raid, "trap_chest.distance", 3, 6);
        chestStays = Math.max(5, raid.getInt("trap_chest.stays_seconds", 90));
        chestAfterOpen = Math.max(1, raid.getInt("trap_chest.after_open_seconds", 5));
        int[] md = range(raid, "trap_chest.mob_distance", 10, 18);
        // Both ends are floored at 3, so a configured [0, 2] gives {3, 3}.
        chestMobDistance = new double[]{Math.max(3, md[0]), Math.max(3, md[1])};
        alarmDistance = range(raid, "alarm.distance", 10, 20);
        alarmSeconds = Math.max(1, raid.getInt("alarm.seconds", 5));
        alarmHeard = Math.max(8, raid.getDouble("alarm.heard", 48));
        ambushCount = range(raid, "ambush.count", 2, 3);
        int[] ad = range(raid, "ambush.distance", 6, 10);
        ambushDistance = new double[]{Math.max(3, ad[0]), Math.max(3, ad[1])};
    }

    /**
     * Only a list of exactly two integers is used; it is sorted and floored at 0, so [8, -2] gives
     * {0, 8}. A missing key or a list of any other length falls back to {min, max}.
     */
    private static int[] range(final ConfigurationSection raid, final String key,
                               final int min, final int max) {
        List<Integer> value = raid.getIntegerList(key);
        return value.size() == 2
                ? new int[]{Math.max(0, Math.min(value.get(0), value.get(1))),
                Math.max(0, Math.max(value.get(0), value.get(1)))}
                : new int[]{min, max};
    }

    /**
     * Picks a value inclusively in the range, so {2, 3} gives 2 or 3. An equal or inverted pair
     * returns range[0].
     */
    private static int between(final int[] range) {
        return range[0] + (range[1] > range[0]
                ? ThreadLocalRandom.current().nextInt(range[1] - range[0] + 1) : 0);
    }

    /**
     * Here the upper bound is exclusive (nextDouble(origin, bound)). An equal or inverted pair
     * returns range[0].
     */
    private static double between(final double[] range) {
        return range[1] > range[0] ? ThreadLocalRandom.current().nextDouble(range[0], range[1]) : range[0];
    }

    /**
     * The task receives a run counter that starts at 1 and stops the timer by returning false. The
     * one-slot holder lets the lambda reach its own BukkitTask, which is assigned before the first
     * run because the scheduler fires on a later tick. Each run is timed under "raid-events-run".
     */
    private BukkitTask every(final long period, final Predicate<Integer> task) {
        BukkitTask[] holder = new BukkitTask[1];
        int[] tick = {0};
        holder[0] = Bukkit.getScheduler().runTaskTimer(core.getJavaPlugin(), () -> {
            tick[0]++;
            long clock = core.getTimers().start();
            boolean more;
            try {
                more = task.test(tick[0]);
            } catch (RuntimeException e) { // un errore non deve lasciare l'effetto sospeso
                more = false;
            }
            core.getTimers().stop("raid-events-run", clock);
            if (!more) {
                holder[0].cancel();
                running.remove(holder[0]);
            }
        }, 0L, period);
        running.add(holder[0]);
        return holder[0];
    }

    // --- 1. Trappola del gas ---

    boolean gas(final Player player) {
        // A null result means no usable spot ahead, and the trap is not used.
        Location where = FearPlaces.ahead(player, gasDistance[0], gasDistance[1], 30, 8);
        if (where == null) {
            return false;
        }
        World world = player.getWorld();
        int rx = where.getBlockX();
        int ry = where.getBlockY();
        int rz = where.getBlockZ();
        // Scans a 5×5 area of columns, 3 blocks high from the chosen spot, and skips columns in
        // unloaded chunks. Open cells serve as particle anchors, and their keys form the set used
        // to test whether a player is inside the cloud.
        List<int[]> free = new ArrayList<>();
        Set<Long> cloud = new HashSet<>();
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                if (!world.isChunkLoaded((rx + dx) >> 4, (rz + dz) >> 4)) {
                    continue;
                }
                for (int dy = 0; dy <= 2; dy++) {
                    if (FearPlaces.open(world.getType(rx + dx, ry + dy, rz + dz))) {
                        free.add(new int[]{rx + dx, ry + dy, rz + dz});
                        cloud.add(Block.getBlockKey(rx + dx, ry + dy, rz + dz));
                    }
                }
            }
        }
        // At most 75 cells are scanned, so an area with fewer than 10 open cells is too cramped
        // for a cloud.
        if (free.size() < 10) {
            return false; // non è una sala
        }

        Gaze.Ticket spike = Gaze.take();
        Location vent = where.clone().add(0, 1, 0);
        world.playSound(vent, Sound.BLOCK_FIRE_EXTINGUISH, SoundCategory.BLOCKS, 1f, 0.5f);
        world.playSound(vent, Sound.BLOCK_LAVA_EXTINGUISH, SoundCategory.BLOCKS, 0.6f, 0.6f);
        // With a 5-tick period there are 4 runs per second, so the default of 10 seconds gives 40
        // runs.
        int maxTick = gasSeconds * 4; // ciclo da 5 tick
        every(5, tick -> {
            // The cloud also ends early if the spot's chunk unloads.
            if (tick > maxTick || !world.isChunkLoaded(rx >> 4, rz >> 4)) {
                return false;
            }
            ThreadLocalRandom random = ThreadLocalRandom.current();
            // Each particle lands at a random point inside a randomly chosen open cell.
            for (int p = 0; p < gasParticles; p++) {
                int[] cell = free.get(random.nextInt(free.size()));
                world.spawnParticle(Particle.DUST, cell[0] + random.nextDouble(),
                        cell[1] + random.nextDouble(), cell[2] + random.nextDouble(),
                        1, 0.2, 0.2, 0.2, 0, (p & 1) == 0 ? GREEN : YELLOW);
            }
            // Every 8 runs is every 40 ticks, so the hiss repeats every 2 seconds.
            if (tick % 8 == 0) {
                world.playSound(vent, Sound.BLOCK_FIRE_EXTINGUISH, SoundCategory.BLOCKS, 0.5f, 0.4f);
            }
            // Chi sta dentro la nube viene avvelenato (senza rinnovare un veleno
            // ancora lungo) e prende nausea.
            if (tick % 2 == 0) {
                // The box query only pre-filters; a player counts as inside only when their feet
                // block or the block above is one of the cloud cells. This check runs every 2
                // runs, which is every 10 ticks.
                for (Player near : world.getNearbyPlayers(vent, 3.5, 2.5, 3.5)) {
                    if (near.isDead() || near.getGameMode() == GameMode.SPECTATOR) {
                        continue;
                    }
                    Location feet = near.getLocation();
                    if (!cloud.contains(Block.getBlockKey(feet.getBlockX(), feet.getBlockY(), feet.getBlockZ()))
                            && !cloud.contains(Block.getBlockKey(feet.getBlockX(), feet.getBlockY() + 1, feet.getBlockZ()))) {
                        continue;
                    }
                    PotionEffect poison = near.getPotionEffect(PotionEffectType.POISON);
                    // Poison lasts 80 ticks and is reapplied only when less than 30 ticks remain.
                    // Nausea is reapplied on every check.
                    if (poison == null || poison.getDuration() < 30) {
                        near.addPotionEffect(new PotionEffect(PotionEffectType.POISON, 80, 0, false, true, true));
                    }
                    near.addPotionEffect(new PotionEffect(PotionEffectType.NAUSEA, 120, 0, false, false, false));
                }
            }
            return true;
        });
        // The watch is tied to the vent, one block above the chosen spot.
        scares.watch(player, vent, 60, spike);
        return true;
    }

    // --- 2. Oscuramento ---

    boolean blackout(final Player player) {
        World world = player.getWorld();
        // The scan is centred on the player's position at the moment of the call, and the same
        // point anchors the sounds, the darkness and the change.
        Location center = player.getLocation();
        int cx = center.getBlockX();
        int cy = center.getBlockY();
        int cz = center.getBlockZ();
        List<Block> torches = new ArrayList<>();
        for (int x = cx - blackoutRadius; x <= cx + blackoutRadius; x++) {
            for (int z = cz - blackoutRadius; z <= cz + blackoutRadius; z++) {
                // The scan covers a disc of blackoutRadius, from 2 below to 4 above the player's
                // block.
                if ((x - cx) * (x - cx) + (z - cz) * (z - cz) > blackoutRadius * blackoutRadius
                        || !world.isChunkLoaded(x >> 4, z >> 4)) {
                    continue;
                }
                // Column by column, from 2 below to 4 above the player's block.
                for (int y = cy - 2; y <= cy + 4; y++) {
                    if (TORCHES.contains(world.getType(x, y, z))) {
                        torches.add(world.getBlockAt(x, y, z));
                    }
                }
            }
        }
        if (torches.isEmpty()) {
            return false;
        }

        RaidScares.Change change = new RaidScares.Change(world);
        BlockData nothing = Material.AIR.createBlockData();
        for (Block torch : torches) {
            // Blocks that RaidScares.set does not change are skipped, so they get no smoke.
            if (!RaidScares.set(change, torch, nothing)) {
                continue;
            }
            world.spawnParticle(Particle.SMOKE, torch.getX() + 0.5, torch.getY() + 0.6,
                    torch.getZ() + 0.5, 3, 0.05, 0.05, 0.05, 0.01);
        }
        // If no torch was actually removed, nothing is registered and the trap is not used.
        if (change.blocks.isEmpty()) {
            return false;
        }
        world.playSound(center, Sound.BLOCK_LEVER_CLICK, SoundCategory.BLOCKS, 1f, 0.5f);
        world.playSound(center, Sound.BLOCK_TRIPWIRE_CLICK_OFF, SoundCategory.BLOCKS, 1f, 0.6f);
        world.playSound(center, Sound.BLOCK_FIRE_EXTINGUISH, SoundCategory.BLOCKS, 0.5f, 0.8f);
        if (blackoutDarkness > 0) {
            // Everyone within radius + 2 blocks gets darkness, the triggering player included; a
            // value of 0 turns this off. For example, 4 seconds gives 80 ticks.
            for (Player near : world.getNearbyPlayers(center, blackoutRadius + 2)) {
                near.addPotionEffect(new PotionEffect(PotionEffectType.DARKNESS,
                        blackoutDarkness * 20, 0, true, false, false));
            }
        }

        change.guard = false;
        // 25 seconds gives 500 ticks from now.
        change.notBefore = Bukkit.getCurrentTick() + blackoutSeconds * 20L;
        change.center = center.clone();
        scares.add(change);
        return true;
    }

    // --- 3. Frana ---

    boolean landslide(final Player player) {
        Vector look = FearPlaces.lookNow(player);
        // Picks the cardinal face on the look's dominant horizontal axis, for example look (0.3,
        // y, -0.9) gives NORTH. Stepping along it goes ahead of the player; stepping against it
        // goes behind.
        BlockFace back = Math.abs(look.getX()) > Math.abs(look.getZ())
                ? (look.getX() > 0 ? BlockFace.EAST : BlockFace.WEST)
                : (look.getZ() > 0 ? BlockFace.SOUTH : BlockFace.NORTH);
        World world = player.getWorld();
        Location here = player.getLocation();
        int cx = here.getBlockX();
        int cy = here.getBlockY();
        int cz = here.getBlockZ();
        // The player must stand in an open block with solid ground below.
        if (!FearPlaces.open(world.getType(cx, cy, cz))
                || !world.getType(cx, cy - 1, cz).isSolid()) {
            return false;
        }
        // Davanti deve restare libera una strada.
        int ax = back.getModX();
        int az = back.getModZ();
        // Every one of the slideAheadFree cells ahead must be in a loaded chunk, open at foot
        // level and air at head level, so the player keeps a way out.
        for (int step = 1; step <= slideAheadFree; step++) {
            int x = cx + ax * step;
            int z = cz + az * step;
            if (!world.isChunkLoaded(x >> 4, z >> 4) || !FearPlaces.open(world.getType(x, cy, z))
                    || !world.getType(x, cy + 1, z).isAir()) {
                return false;
            }
        }

        RaidScares.Plane plane = null;
        // Walks behind the player from the near distance to the far one and keeps the first plane
        // that fits. An unloaded chunk ends the search.
        for (int distance = slideDistance[0]; distance <= slideDistance[1] && plane == null; distance++) {
            int x = cx - ax * distance;
            int z = cz - az * distance;
            if (!world.isChunkLoaded(x >> 4, z >> 4)) {
                break;
            }
            plane = scares.plane(world, x, cy, z, back);
            // Width counts both sides plus the centre, so left 2 and right 1 gives 4, which passes
            // the default limit of 5.
            if (plane != null && plane.left() + plane.right() + 1 > slideMaxWidth) {
                plane = null; // troppo larga
            }
        }
        if (plane == null) {
            return false;
        }
        int sx = plane.x();
        int sy = plane.y();
        int sz = plane.z();
        int left = plane.left();
        int right = plane.right();
        int rows = Math.min(plane.height(), slideMaxHeight);
        // The side axis is the facing rotated a quarter turn; for NORTH (0, -1) it is (1, 0).
        int sidex = -az;
        int sidez = ax;
        // Spans from -left to +right along the side axis and rows blocks up. The +1 on each
        // maximum includes the far block.
        BoundingBox wall = new BoundingBox(
                Math.min(sx - sidex * left, sx + sidex * right), sy,
                Math.min(sz - sidez * left, sz + sidez * right),
                Math.max(sx - sidex * left, sx + sidex * right) + 1, sy + rows,
                Math.max(sz - sidez * left, sz + sidez * right) + 1);
        if (RaidScares.occupied(world, wall)) {
            return false;
        }

        // Sounds and falling dust come first, as a warning; the blocks are placed 15 ticks later.
        Gaze.Ticket rockfall = Gaze.take();
        Location impact = new Location(world, sx + 0.5, sy + 1, sz + 0.5);
        BlockData gravel = Material.GRAVEL.createBlockData();
        world.playSound(impact, Sound.ENTITY_GENERIC_EXPLODE, SoundCategory.BLOCKS, 0.4f, 0.5f);
        world.playSound(impact, Sound.BLOCK_DEEPSLATE_BREAK, SoundCategory.BLOCKS, 1f, 0.5f);
        // The dust falls near the top of the wall, spread over half its width and never less than
        // 0.5.
        world.spawnParticle(Particle.FALLING_DUST, impact.clone().add(0, rows - 1.2, 0),
                30, Math.max(0.5, (left + right) / 2.0), 0.1,
                Math.max(0.5, (left + right) / 2.0), 0.0, gravel);

        Bukkit.getScheduler().runTaskLater(core.getJavaPlugin(), () -> {
            // Conditions are checked again after the delay. The ticket is marked missed whenever
            // no wall is built.
            if (!world.isChunkLoaded(sx >> 4, sz >> 4) || RaidScares.occupied(world, wall)) {
                rockfall.missed();
                return;
            }
            ThreadLocalRandom random = ThreadLocalRandom.current();
            RaidScares.Change change = new RaidScares.Change(world);
            for (int offset = -left; offset <= right; offset++) {
                int x = sx + sidex * offset;
                int z = sz + sidez * offset;
                for (int row = 0; row < rows; row++) {
                    Block target = world.getBlockAt(x, sy + row, z);
                    // The bottom row may replace any open block, while higher rows fill only air.
                    if (row == 0 ? !FearPlaces.open(target.getType()) : !target.getType().isAir()) {
                        continue;
                    }
                    // Roll 3 maps to gravel, and only the bottom row's range of 0 to 3 reaches it;
                    // upper rows roll 0 to 2.
                    int roll = random.nextInt(row == 0 ? 4 : 3); // la ghiaia solo nella fila più bassa
                    RaidScares.set(change, target, (roll == 0 ? Material.COBBLESTONE
                            : roll == 1 ? Material.MOSSY_COBBLESTONE
                            : roll == 2 ? Material.TUFF : Material.GRAVEL).createBlockData());
                }
            }
            if (change.blocks.isEmpty()) { // nessun blocco piazzato
                rockfall.missed();
                return;
            }
            world.playSound(impact, Sound.BLOCK_GRAVEL_FALL, SoundCategory.BLOCKS, 1f, 0.6f);
            world.playSound(impact, Sound.BLOCK_STONE_BREAK, SoundCategory.BLOCKS, 1f, 0.5f);
            world.spawnParticle(Particle.BLOCK, impact, 40, 1, 1, 1, 0, gravel);

            // With the default 60 seconds, the earliest restore is 1200 ticks away and the cap
            // 2400 ticks away.
            change.notBefore = Bukkit.getCurrentTick() + slideStays * 20L;
            change.far = 16;
            change.look = impact;
            change.capAt = change.notBefore + slideStays * 20L; // mai deposito eterno
            change.center = impact;
            scares.add(change);
            // The watch point sits 0.6 blocks off the wall's centre, on the player's side.
            scares.watch(player, impact.clone().add(back.getModX() * 0.6, 0, back.getModZ() * 0.6),
                    100, rockfall);
        }, 15L);
        return true;
    }

    // --- 4. Trappola-cassa ---

    boolean trapChest(final Player player) {
        World world = player.getWorld();
        Vector look = FearPlaces.lookNow(player);
        // Up to 4 candidate spots are tried. A null spot ends the search at once, while a rejected
        // spot moves on to the next attempt.
        for (int attempt = 0; attempt < 4; attempt++) {
            Location where = FearPlaces.ahead(player, chestDistance[0], chestDistance[1], 35, 6);
            if (where == null) {
                return false;
            }
            Block open = where.getBlock();
            BlockFace front = facing(world, open, look);
            // A spot is rejected if it cannot be oriented, is already in BlockLedger, is occupied,
            // or touches a chest that could merge with the new one.
            if (front == null || BlockLedger.has(open)
                    || RaidScares.occupied(world, BoundingBox.of(open)) || nearChest(open)) {
                continue;
            }
            Block lamp = open.getRelative(BlockFace.UP);

            Gaze.Ticket chest = Gaze.take();
            RaidScares.Change change = new RaidScares.Change(world);
            Chest data = (Chest) Material.CHEST.createBlockData();
            data.setFacing(front);
            data.setType(Chest.Type.SINGLE); // sempre cassa singola
            // If the chest cannot be placed, the ticket is marked missed and no further spot is
            // tried.
            if (!RaidScares.set(change, open, data)) {
                chest.missed();
                return false;
            }
            // The lantern is placed only into air and is recorded in the same change, so it goes
            // away with the chest.
            if (lamp.getType().isAir()) {
                RaidScares.set(change, lamp, Material.LANTERN.createBlockData());
            }
            Location reveal = open.getLocation().add(0.5, 0.5, 0.5);
            change.notBefore = Bukkit.getCurrentTick() + chestStays * 20L;
            change.guard = false;
            change.far = 12;
            change.look = reveal;
            // The cap comes 600 ticks (30 seconds) after the earliest restore time.
            change.capAt = change.notBefore + 600;
            change.center = reveal;
            // When the change is restored, whatever is left in the chest is dropped so it does not
            // vanish with the block, and the chest stops counting as a pending trap.
            change.onRestore = () -> {
                chests.remove(open);
                empty(open); // il contenuto rimasto cade a terra
            };
            chests.put(open, change);
            scares.add(change);
            scares.watch(player, reveal.clone().add(front.getModX() * 0.6, 0, front.getModZ() * 0.6),
                    100, chest);
            return true;
        }
        return false;
    }

    /**
     * Needs an open cell on solid ground. A side qualifies when the cell in front is open with air
     * above it and both the block behind and the one above that are occluding. Among the
     * qualifying sides it picks the smallest dot product with the look, so a player looking north
     * (z -1) gets a chest facing SOUTH, toward them. Returns null if no side qualifies.
     */
    private static BlockFace facing(final World world, final Block at, final Vector look) {
        if (!FearPlaces.open(at.getType()) || !at.getRelative(BlockFace.DOWN).getType().isSolid()) {
            return null;
        }
        BlockFace best = null;
        double bestDot = Double.MAX_VALUE;
        for (BlockFace side : SIDES) {
            Block front = at.getRelative(side); // qui si apre la cassa
            Block back = at.getRelative(side.getOppositeFace());
            if (!FearPlaces.open(front.getType()) || !front.getRelative(BlockFace.UP).getType().isAir()) {
                continue;
            }
            if (!back.getType().isOccluding() || !back.getRelative(BlockFace.UP).getType().isOccluding()) {
                continue; // la cassa va appoggiata a una parete
            }
            double dot = look.getX() * side.getModX() + look.getZ() * side.getModZ();
            if (dot < bestDot) {
                bestDot = dot;
                best = side;
            }
        }
        return best;
    }

    /**
     * Only the four horizontal neighbours are checked; a chest touching another chest could join
     * it.
     */
    private static boolean nearChest(final Block at) {
        for (BlockFace side : SIDES) {
            Material type = at.getRelative(side).getType();
            if (type == Material.CHEST || type == Material.TRAPPED_CHEST) {
                return true; // niente casse accostate
            }
        }
        return false;
    }

    /**
     * Does nothing unless the chunk is loaded and the block is still a chest with a container
     * state. Viewers are closed over a copy of the list, because closing an inventory changes the
     * viewer list.
     */
    private static void empty(final Block chest) {
        if (!chest.getWorld().isChunkLoaded(chest.getX() >> 4, chest.getZ() >> 4)
                || chest.getType() != Material.CHEST
                || !(chest.getState(false) instanceof Container held)) {
            return;
        }
        Inventory inventory = held.getInventory();
        for (HumanEntity viewer : new ArrayList<>(inventory.getViewers())) {
            viewer.closeInventory();
        }
        Location drop = chest.getLocation().add(0.5, 0.5, 0.5);
        // Each non-empty stack is dropped at the block centre, and then the inventory is cleared
        // so the items are not kept twice.
        for (ItemStack item : inventory.getContents()) {
            if (item != null && !item.getType().isAir()) {
                chest.getWorld().dropItemNaturally(drop, item);
            }
        }
        inventory.clear();
    }

    /**
     * True when no trap chest is waiting to be opened.
     */
    boolean none() {
        return chests.isEmpty();
    }

    void opened(final Player player, final Block chest) {
        // The remove returns null for ordinary chests and for trap chests already triggered, so
        // the reaction runs at most once per trap.
        RaidScares.Change change = chests.remove(chest);
        if (change == null) {
            return;
        }
        World world = chest.getWorld();
        Location where = chest.getLocation().add(0.5, 0.5, 0.5);
        world.playSound(where, Sound.ITEM_GOAT_HORN_SOUND_0, SoundCategory.HOSTILE, 3.0f, 0.8f);
        // Five bell rings, one every 8 ticks, alternating between two pitches.
        every(8, tick -> {
            if (tick > 5) {
                return false;
            }
            world.playSound(where, Sound.BLOCK_BELL_USE, SoundCategory.BLOCKS,
                    3.0f, tick % 2 == 0 ? 0.7f : 1.0f);
            return true;
        });
        RaidScares.Waves waves = RaidScares.waves;
        if (waves != null) {
            waves.wave(player, 0, chestMobDistance[0], chestMobDistance[1]);
        }
        // Hands the change to scares.soon with the delay in ticks, for example 5 seconds gives 100
        // ticks.
        scares.soon(change, chestAfterOpen * 20);
        if (core.getDirector() != null) {
            core.getDirector().note(player, "raid trap-chest opened");
        }
    }

    // --- 5. Allarme ---

    boolean alarm(final Player player) {
        // A null result from Gaze.hidden means no spot was found, and the trap is not used.
        Location where = Gaze.hidden(player, alarmDistance[0], alarmDistance[1], null, 0, 16);
        if (where == null) {
            return false;
        }
        World world = where.getWorld();
        Location bell = where.clone().add(0, 1.5, 0);
        // Minecraft sounds carry about 16 blocks per unit of volume, so 48 blocks gives volume
        // 3.0.
        float volume = (float) (alarmHeard / 16.0);
        // With a 10-tick period there are 2 runs per second, so 5 seconds gives 10 runs
        // alternating between two pitches.
        int maxTick = alarmSeconds * 2; // ciclo da 10 tick
        world.playSound(bell, Sound.BLOCK_BELL_USE, SoundCategory.BLOCKS, volume, 0.6f);
        every(10, tick -> {
            if (tick > maxTick) {
                return false;
            }
            boolean high = tick % 2 == 0;
            world.playSound(bell, Sound.BLOCK_NOTE_BLOCK_BELL, SoundCategory.BLOCKS,
                    volume, high ? 1.2f : 0.8f);
            world.playSound(bell, Sound.BLOCK_NOTE_BLOCK_DIDGERIDOO, SoundCategory.BLOCKS,
                    volume, high ? 1.0f : 0.7f);
            return true;
        });
        Segugio segugio = core.getSegugio();
        if (segugio != null) {
            // Every player within hearing range of the bell is reported to Segugio together with
            // the alarm spot.
            for (Player near : world.getNearbyPlayers(bell, alarmHeard)) {
                segugio.alert(near, where);
            }
        }
        return true;
    }

    // --- 6. Imboscata ---

    boolean ambush(final Player player) {
        // Without a Waves instance no entities can be spawned, so the trap is not used.
        if (RaidScares.waves == null) {
            return false; // senza borsa di entità non c'è agguato
        }
        Location behind = FearPlaces.behind(player, 5);
        if (behind == null) {
            // If FearPlaces.behind finds nothing, the point 5 blocks back along the look direction
            // is used instead.
            behind = player.getLocation().subtract(FearPlaces.lookNow(player).multiply(5));
        }
        // These sounds play only for the target player.
        player.playSound(behind, Sound.ENTITY_WOLF_GROWL, SoundCategory.HOSTILE, 1f, 0.6f);
        player.playSound(behind, Sound.ENTITY_ZOMBIE_AMBIENT, SoundCategory.HOSTILE, 0.8f, 0.7f);
        World world = player.getWorld();
        // At least 1, drawn inclusively from ambushCount.
        int count = Math.max(1, between(ambushCount));
        Bukkit.getScheduler().runTaskLater(core.getJavaPlugin(), () -> {
            RaidScares.Waves waves = RaidScares.waves;
            // Waves is read again after the 30-tick delay, and the player must still be online,
            // alive and in the same world.
            if (waves != null && player.isOnline() && !player.isDead() && player.getWorld() == world) {
                waves.wave(player, count, ambushDistance[0], ambushDistance[1]);
            }
        }, 30L);
        return true;
    }

    void stop() {
        // Only tasks started by every() are cancelled; the one-shot delayed tasks from landslide
        // and ambush are not kept in running. The set is cleared afterwards because a cancelled
        // task never runs its own removal.
        for (BukkitTask task : running) {
            task.cancel();
        }
        running.clear();
    }
}
