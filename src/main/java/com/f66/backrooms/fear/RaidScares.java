package com.f66.backrooms.fear;

import com.f66.backrooms.BackroomsPlugin;
import com.f66.backrooms.world.BlockLedger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.SoundCategory;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.Bisected;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.type.Door;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.util.BoundingBox;
import org.bukkit.util.Vector;

/**
 * Spaventi del raid: piccoli cambi di blocchi vicino al giocatore, registrati
 * e rimessi a posto quando nessuno è vicino e nessuno guarda.
 */
public final class RaidScares {

    /** Chi manda ondate di mostri (il raid); null = niente agguati. */
    public static Waves waves;

    public interface Waves {
        int wave(Player p, int count, double dMin, double dMax);
    }

    /** Sezione aperta di un corridoio: cella di base, celle libere a sinistra/destra, altezza libera. */
    public record Plane(int x, int y, int z, int left, int right, int height) {
    }

    /** Un insieme di blocchi cambiati, con le regole per rimetterli. */
    static class Change {
        final World world;
        final Map<Location, BlockData> blocks = new LinkedHashMap<>();
        boolean guard = true;                  // i giocatori non possono romperli
        long notBefore;                        // tick: non prima
        long capAt = Long.MAX_VALUE;           // tick: comunque, a quest'ora
        double far;                            // solo con tutti i giocatori più lontani di così
        Location look;                         // solo se nessuno guarda qui
        Location center;
        Runnable onRestore;

        Change(World world) {
            this.world = world;
        }
    }

    private static final BlockFace[] SIDES = {BlockFace.NORTH, BlockFace.EAST, BlockFace.SOUTH, BlockFace.WEST};
    private static final int STAYS = 30;       // secondi minimi di uno spavento
    private static final double LOOK = 0.9;    // coseno: circa 25 gradi dal centro dello sguardo

    private final BackroomsPlugin core;
    private final List<Change> live = new ArrayList<>();
    private final BukkitTask task;

    RaidScares(BackroomsPlugin core) {
        this.core = core;
        task = Bukkit.getScheduler().runTaskTimer(core.getJavaPlugin(), this::pass, 20L, 20L);
    }

    /** Registra il blocco originale e piazza data; rifiuta un blocco già tenuto da un altro effetto. */
    static boolean set(Change c, Block b, BlockData data) {
        if (BlockLedger.has(b)) return false;
        c.blocks.put(b.getLocation(), b.getBlockData());
        BlockLedger.hold(b);
        b.setBlockData(data, false);
        return true;
    }

    static boolean occupied(World world, BoundingBox box) {
        return !world.getNearbyEntities(box).isEmpty();
    }

    /** Vero se un blocco è di una modifica viva protetta. */
    boolean guarded(Block b) {
        for (Change c : live) if (c.guard && c.blocks.containsKey(b.getLocation())) return true;
        return false;
    }

    /**
     * La sezione del corridoio perpendicolare a face nella cella data: la cella
     * deve essere libera su pavimento, con pareti ai lati e soffitto entro 8; null se no.
     */
    Plane plane(World world, int x, int y, int z, BlockFace face) {
        if (!FearPlaces.open(world.getType(x, y, z)) || !world.getType(x, y - 1, z).isSolid()) return null;
        int sx = -face.getModZ();
        int sz = face.getModX();
        int left = reach(world, x, y, z, -sx, -sz);
        int right = reach(world, x, y, z, sx, sz);
        int height = 0;
        while (height <= 8 && FearPlaces.open(world.getType(x, y + height, z))) height++;
        return left < 0 || right < 0 || height > 8 ? null : new Plane(x, y, z, left, right, height);
    }

    /** Celle libere di fila in direzione (dx, dz) prima della parete; -1 se entro 8 non c'è parete. */
    private static int reach(World world, int x, int y, int z, int dx, int dz) {
        for (int k = 1; k <= 8; k++) {
            if (!FearPlaces.open(world.getType(x + dx * k, y, z + dz * k))) return k - 1;
        }
        return -1;
    }

    void add(Change c) {
        live.add(c);
    }

    /** Rimette la modifica fra ticks, guardata o no. */
    void soon(Change c, int ticks) {
        c.notBefore = Bukkit.getCurrentTick() + ticks;
        c.capAt = c.notBefore;
    }

    /** Una volta al secondo: rimette ciò che è scaduto, lontano da tutti e non guardato. */
    private void pass() {
        long now = Bukkit.getCurrentTick();
        for (Iterator<Change> it = live.iterator(); it.hasNext(); ) {
            Change c = it.next();
            if (now < c.capAt && (now < c.notBefore || near(c) || watched(c))) continue;
            it.remove();
            restore(c);
        }
    }

    private static boolean near(Change c) {
        if (c.far <= 0 || c.center == null) return false;
        for (Player p : c.world.getPlayers()) {
            if (p.getLocation().distanceSquared(c.center) < c.far * c.far) return true;
        }
        return false;
    }

    private static boolean watched(Change c) {
        if (c.look == null) return false;
        for (Player p : c.world.getPlayers()) if (Gaze.sees(p, c.look, LOOK)) return true;
        return false;
    }

    /** Prima onRestore (la cassa si svuota mentre è ancora cassa), poi i blocchi originali. */
    private static void restore(Change c) {
        if (c.onRestore != null) c.onRestore.run();
        for (Map.Entry<Location, BlockData> e : c.blocks.entrySet()) {
            Block b = e.getKey().getBlock();
            b.setBlockData(e.getValue(), false);
            BlockLedger.free(b);
        }
    }

    /** Visto se entro ticks il giocatore guarda il punto, altrimenti mancato. */
    void watch(Player p, Location at, int ticks, Gaze.Ticket ticket) {
        BukkitTask[] holder = new BukkitTask[1];
        int[] left = {ticks};
        holder[0] = Bukkit.getScheduler().runTaskTimer(core.getJavaPlugin(), () -> {
            left[0] -= 2;
            if (Gaze.sees(p, at, LOOK)) ticket.seen();
            else if (left[0] <= 0 || !p.isOnline()) ticket.missed();
            else return;
            holder[0].cancel();
        }, 1L, 2L);
    }

    /** Alla chiusura: tutto torna com'era. */
    void stop() {
        task.cancel();
        for (Change c : live) restore(c);
        live.clear();
    }

    // --- gli spaventi ---

    /** Un buco nel soffitto davanti: solo se sopra c'è ancora pieno (niente cielo). */
    boolean ceiling(Player p) {
        Location spot = FearPlaces.ahead(p, 3, 6, 40, 6);
        if (spot == null) return false;
        for (int up = 2; up <= 5; up++) {
            Block top = spot.getBlock().getRelative(0, up, 0);
            if (FearPlaces.open(top.getType())) continue;
            if (!top.getRelative(BlockFace.UP).getType().isOccluding()) return false;
            Change c = new Change(p.getWorld());
            set(c, top, Material.AIR.createBlockData());
            return keep(p, c, top.getLocation().add(0.5, 0.5, 0.5), Sound.BLOCK_GRAVEL_BREAK);
        }
        return false;
    }

    /** Una buca profonda un blocco nel pavimento davanti. */
    boolean floor(Player p) {
        Location spot = FearPlaces.ahead(p, 3, 6, 40, 6);
        if (spot == null) return false;
        Block ground = spot.getBlock().getRelative(BlockFace.DOWN);
        if (!ground.getRelative(BlockFace.DOWN).getType().isSolid()
                || occupied(p.getWorld(), BoundingBox.of(ground.getRelative(BlockFace.UP)))) return false;
        Change c = new Change(p.getWorld());
        set(c, ground, Material.AIR.createBlockData());
        return keep(p, c, ground.getLocation().add(0.5, 0.5, 0.5), Sound.BLOCK_STONE_BREAK);
    }

    /** Una porta di ferro compare in una parete piena: non si apre, dietro c'è muro. */
    boolean wallDoor(Player p) {
        Location spot = FearPlaces.ahead(p, 2, 5, 40, 6);
        if (spot == null) return false;
        Block feet = spot.getBlock();
        for (BlockFace side : SIDES) {
            Block low = feet.getRelative(side);
            Block high = low.getRelative(BlockFace.UP);
            if (!low.getType().isOccluding() || !high.getType().isOccluding()
                    || !low.getRelative(side).getType().isOccluding() || !high.getRelative(side).getType().isOccluding()
                    || BlockLedger.has(low) || BlockLedger.has(high)) continue;
            Change c = new Change(p.getWorld());
            set(c, low, door(side.getOppositeFace(), Bisected.Half.LOWER));
            set(c, high, door(side.getOppositeFace(), Bisected.Half.UPPER));
            return keep(p, c, low.getLocation().add(0.5, 1, 0.5), Sound.BLOCK_IRON_DOOR_CLOSE);
        }
        return false;
    }

    private static Door door(BlockFace facing, Bisected.Half half) {
        Door d = (Door) Material.IRON_DOOR.createBlockData();
        d.setFacing(facing);
        d.setHalf(half);
        return d;
    }

    /** Una fila di fuoco di traverso davanti, su pavimento solido e dove non c'è nessuno. */
    boolean fire(Player p) {
        Location spot = FearPlaces.ahead(p, 3, 6, 30, 6);
        if (spot == null) return false;
        Vector look = FearPlaces.lookNow(p);
        BlockFace across = Math.abs(look.getX()) > Math.abs(look.getZ()) ? BlockFace.NORTH : BlockFace.EAST;
        Block mid = spot.getBlock();
        Change c = new Change(p.getWorld());
        for (Block b : new Block[]{mid.getRelative(across.getOppositeFace()), mid, mid.getRelative(across)}) {
            if (!b.getType().isAir() || !b.getRelative(BlockFace.DOWN).getType().isSolid()
                    || occupied(p.getWorld(), BoundingBox.of(b))) continue;
            set(c, b, Material.FIRE.createBlockData());
        }
        return keep(p, c, mid.getLocation().add(0.5, 0.5, 0.5), Sound.ITEM_FIRECHARGE_USE);
    }

    /** Una porta vicina che il giocatore non sta guardando diventa muro. */
    boolean doorVanish(Player p) {
        Location at = p.getLocation();
        World w = p.getWorld();
        for (int x = at.getBlockX() - 6; x <= at.getBlockX() + 6; x++) {
            for (int z = at.getBlockZ() - 6; z <= at.getBlockZ() + 6; z++) {
                for (int y = at.getBlockY() - 2; y <= at.getBlockY() + 2; y++) {
                    Block low = w.getBlockAt(x, y, z);
                    Block high = low.getRelative(BlockFace.UP);
                    // la metà bassa: sopra la stessa porta, sotto no
                    if (!low.getType().name().endsWith("_DOOR") || high.getType() != low.getType()
                            || low.getRelative(BlockFace.DOWN).getType() == low.getType()) continue;
                    Location seen = low.getLocation().add(0.5, 1, 0.5);
                    BlockData wall = wall(low);
                    if (wall == null || Gaze.sees(p, seen, 0.5) || BlockLedger.has(low) || BlockLedger.has(high)
                            || occupied(w, BoundingBox.of(low, high))) continue;
                    Change c = new Change(w);
                    set(c, low, wall);
                    set(c, high, wall);
                    return keep(p, c, seen, Sound.BLOCK_WOODEN_DOOR_CLOSE);
                }
            }
        }
        return false;
    }

    /** Il materiale della parete accanto alla porta, o null. */
    private static BlockData wall(Block door) {
        for (BlockFace side : SIDES) {
            Block b = door.getRelative(side);
            if (b.getType().isOccluding()) return b.getBlockData();
        }
        return null;
    }

    /** Ragnatele sotto il soffitto davanti, nella cella più alta e attorno. */
    boolean cobwebs(Player p) {
        Location spot = FearPlaces.ahead(p, 2, 5, 40, 6);
        if (spot == null) return false;
        Block top = spot.getBlock().getRelative(BlockFace.UP);
        for (int i = 0; i < 4 && top.getRelative(BlockFace.UP).getType().isAir(); i++) top = top.getRelative(BlockFace.UP);
        if (!top.getRelative(BlockFace.UP).getType().isOccluding()) return false; // niente soffitto
        Change c = new Change(p.getWorld());
        BlockData web = Material.COBWEB.createBlockData();
        if (top.getType().isAir()) set(c, top, web);
        for (BlockFace side : SIDES) {
            Block b = top.getRelative(side);
            if (b.getType().isAir() && b.getRelative(BlockFace.UP).getType().isOccluding()) set(c, b, web);
        }
        return keep(p, c, top.getLocation().add(0.5, 0.5, 0.5), Sound.BLOCK_WOOL_BREAK);
    }

    /** Chiude uno spavento: tempi di restauro, suono e domanda a Gaze; false se nulla è cambiato. */
    private boolean keep(Player p, Change c, Location at, Sound sound) {
        if (c.blocks.isEmpty()) return false;
        c.notBefore = Bukkit.getCurrentTick() + STAYS * 20L;
        c.capAt = c.notBefore + STAYS * 40L;   // mai per sempre
        c.far = 12;
        c.look = at;
        c.center = at;
        add(c);
        at.getWorld().playSound(at, sound, SoundCategory.BLOCKS, 1f, 0.6f);
        watch(p, at, 100, Gaze.take());
        return true;
    }
}
