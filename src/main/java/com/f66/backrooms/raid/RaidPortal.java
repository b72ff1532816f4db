package com.f66.backrooms.raid;

import com.f66.backrooms.fear.FearPlaces;

import java.util.Locale;

import org.bukkit.Axis;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.SoundCategory;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.data.Orientable;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockIgniteEvent;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.EntityPortalEvent;
import org.bukkit.event.player.PlayerPortalEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.util.Vector;

/**
 * Il portale del raid: un telaio di raid.frame acceso con l'acciarino (o una
 * palla di fuoco) nel mondo normale si riempie di portale. Attraversarlo porta
 * nella lobby del raid; dalla lobby lo stesso portale riporta fuori.
 */
final class RaidPortal implements Listener {

    private final Raid raid;

    RaidPortal(Raid raid) {
        this.raid = raid;
    }

    // ---- accensione -----------------------------------------------------

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onIgnite(BlockIgniteEvent e) {
        // The portal lights only from flint and steel or a fireball, only in a normal-environment
        // world whose name does not start with "bkrms_", and only when the block under the new
        // fire is the raid frame.
        if (!raid.enabled()) return;
        if (e.getCause() != BlockIgniteEvent.IgniteCause.FLINT_AND_STEEL
                && e.getCause() != BlockIgniteEvent.IgniteCause.FIREBALL)
            return;
        Block fire = e.getBlock();
        World world = fire.getWorld();
        if (world.getEnvironment() != World.Environment.NORMAL) return;
        if (world.getName().startsWith("bkrms_")) return;
        if (fire.getRelative(0, -1, 0).getType() != raid.frame) return;
        RaidRules.Shape shape = shape(world, fire.getX(), fire.getY(), fire.getZ());
        // A null shape means no closed frame of raid.frame surrounds the fire within
        // raid.portalMax, so nothing is filled.
        if (shape == null) return;
        // runTask: a MONITOR l'evento e' ancora in corso, si riempie al tick dopo.
        Bukkit.getScheduler().runTask(raid.plugin(),
                () -> fill(world, shape));
    }

    /** La forma del portale dentro il telaio attorno al punto dato, o null. */
    RaidRules.Shape shape(World world, int fx, int fy, int fz) {
        return RaidRules.portal(
                (x, y, z) -> world.getBlockAt(x, y, z).getType() == raid.frame,
                (x, y, z) -> {
                    Material m = world.getBlockAt(x, y, z).getType();
                    // Fire counts as empty interior, so the cell that was just lit is part of the
                    // portal.
                    return m.isAir() || m == Material.FIRE || m == Material.SOUL_FIRE;
                },
                fx, fy, fz, raid.portalMax);
    }

    private void fill(World world, RaidRules.Shape shape) {
        Orientable portal = (Orientable) Material.NETHER_PORTAL.createBlockData();
        portal.setAxis(shape.alongX() ? Axis.X : Axis.Z);
        for (int dx = 0; dx < shape.width(); dx++)
            for (int y = 0; y < shape.height(); y++) {
                int x = shape.x0() + (shape.alongX() ? dx : 0);
                int z = shape.z0() + (shape.alongX() ? 0 : dx);
                // Placed without physics, so neighbour updates do not run on the new portal blocks
                // while they sit in a frame that is not obsidian.
                world.getBlockAt(x, shape.y0() + y, z).setBlockData(portal, false);
            }
        Location center = center(world, shape);
        world.playSound(center, Sound.BLOCK_END_PORTAL_SPAWN, SoundCategory.BLOCKS, 0.6f, 1.4f);
        // Particles spread along the portal's width and only 0.2 across its thin side.
        world.spawnParticle(Particle.SOUL, center, 30,
                shape.alongX() ? shape.width() / 2.0 : 0.2, shape.height() / 2.0,
                shape.alongX() ? 0.2 : shape.width() / 2.0, 0.02);
        raid.plugin().getLogger().info(String.format(Locale.ROOT,
                "backrooms: raid portal lit at %s %d %d %d (%dx%d)",
                world.getName(), shape.x0(), shape.y0(), shape.z0(), shape.width(), shape.height()));
    }

    /**
     * For example, x0=10, width 3, along X gives centre x 11.5 and z0+0.5; y is always the middle
     * of the height.
     */
    static Location center(World world, RaidRules.Shape shape) {
        return new Location(world,
                shape.x0() + (shape.alongX() ? shape.width() / 2.0 : 0.5),
                shape.y0() + shape.height() / 2.0,
                shape.z0() + (shape.alongX() ? 0.5 : shape.width() / 2.0));
    }

    // ---- attraversamento ------------------------------------------------

    /** Il portale e' nostro se sotto la sua colonna di lastre c'e' il telaio del raid. */
    boolean ours(Location at) {
        Block b = portalBlock(at);
        if (b == null) return false;
        // Walks down through at most portalMax+1 portal blocks, so the loop is bounded; the first
        // block below the column must be the frame.
        for (int i = 0; i < raid.portalMax + 1 && b.getType() == Material.NETHER_PORTAL; i++)
            b = b.getRelative(0, -1, 0);
        return b.getType() == raid.frame;
    }

    /** La lastra dove sei: nella tua cella o in una accanto in orizzontale. */
    private static Block portalBlock(Location at) {
        Block b = at.getBlock();
        if (b.getType() == Material.NETHER_PORTAL) return b;
        // Checks +X, -X, +Z, then -Z; the first portal block found wins.
        for (int[] d : new int[][]{{1, 0}, {-1, 0}, {0, 1}, {0, -1}}) {
            Block nb = b.getRelative(d[0], 0, d[1]);
            if (nb.getType() == Material.NETHER_PORTAL) return nb;
        }
        return null;
    }

    /** Un punto sicuro davanti alla lastra, dal lato da cui sei entrato o da quello opposto. */
    Location front(Player p) {
        Location at = p.getLocation();
        Block b = portalBlock(at);
        if (b == null) return at.clone();
        RaidRules.Shape shape = shape(b.getWorld(), b.getX(), b.getY(), b.getZ());
        Orientable data = (Orientable) b.getBlockData();
        // With no closed frame left, the block's own axis decides the orientation.
        boolean alongX = shape != null ? shape.alongX() : data.getAxis() == Axis.X;
        // Lato della lastra: dalla posizione nella cella o, se sei sul piano,
        // opposto allo sguardo.
        Vector along = alongX ? new Vector(0, 0, 1) : new Vector(1, 0, 0);
        Vector look = at.getDirection().setY(0);
        double s = (at.getX() - (b.getX() + 0.5)) * along.getX()
                + (at.getZ() - (b.getZ() + 0.5)) * along.getZ();
        // Within 0.05 of the plane the position cannot pick a side, so the look direction decides.
        double side = Math.abs(s) >= 0.05 ? Math.signum(s)
                : look.dot(along) >= 0 ? -1 : 1;
        // La y che conta e' la base della lastra.
        int floor = shape != null ? shape.y0() : b.getY();
        double cx = shape != null ? (alongX ? shape.x0() + shape.width() / 2.0 : shape.x0() + 0.5) : b.getX() + 0.5;
        double cz = shape != null ? (alongX ? shape.z0() + 0.5 : shape.z0() + shape.width() / 2.0) : b.getZ() + 0.5;
        // Tries one block out on the chosen side, then on the other; for example a portal at
        // x0=10, z0=5, width 3 along X gives centre 11.5, 5.5 and cell 11, 6 for side +1.
        for (double m : new double[]{side, -side}) {
            int x = (int) Math.floor(cx + along.getX() * m);
            int z = (int) Math.floor(cz + along.getZ() * m);
            Location ground = FearPlaces.standing(b.getWorld(), x, floor, z);
            // Ground more than one block from the portal base, or in liquid, is rejected for the
            // plain cell at the base height.
            if (ground == null || Math.abs(ground.getBlockY() - floor) > 1
                    || ground.getBlock().isLiquid()) {
                ground = new Location(b.getWorld(), x + 0.5, floor, z + 0.5);
                if (!libera(ground) || !appoggio(ground)) continue;
            }
            // Faces away from the portal.
            ground.setDirection(along.clone().multiply(m));
            return ground;
        }
        // With neither side usable the player's own position is returned.
        return at.clone();
    }

    /** Un blocco solido entro tre sotto, senza lava prima. */
    private static boolean appoggio(Location spot) {
        // Lava found before any solid block rejects the spot, and so does finding nothing solid
        // within three blocks.
        for (int i = 1; i <= 3; i++) {
            Block b = spot.getBlock().getRelative(0, -i, 0);
            if (b.getType() == Material.LAVA) return false;
            if (b.getType().isSolid()) return true;
        }
        return false;
    }

    /**
     * Il punto di ritorno se ci si puo' stare, altrimenti il suolo della sua
     * colonna; null se il mondo non e' caricato o non c'e' un posto asciutto.
     */
    static Location ritorno(Location savepoint) {
        if (savepoint == null || !savepoint.isWorldLoaded()) return null;
        if (libera(savepoint) && appoggio(savepoint)) return savepoint;
        Location ground = FearPlaces.standing(savepoint.getWorld(),
                savepoint.getBlockX(), savepoint.getBlockY(), savepoint.getBlockZ());
        if (ground == null || ground.getBlock().isLiquid()) return null;
        // The fallback keeps the savepoint's facing.
        ground.setDirection(savepoint.getDirection());
        return ground;
    }

    /** Piedi e testa liberi: niente liquidi e niente portale. */
    private static boolean libera(Location spot) {
        Block st = spot.getBlock();
        Block head = st.getRelative(0, 1, 0);
        // A portal block at feet or head level is rejected, so arriving there cannot start another
        // crossing.
        return st.isPassable() && head.isPassable()
                && !st.isLiquid() && !head.isLiquid()
                && st.getType() != Material.NETHER_PORTAL
                && head.getType() != Material.NETHER_PORTAL;
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onPortal(PlayerPortalEvent e) {
        if (e.getCause() != PlayerTeleportEvent.TeleportCause.NETHER_PORTAL) return;
        Player p = e.getPlayer();
        World world = p.getWorld();
        // Dal mondo normale si entra nella lobby, dalla lobby si esce.
        boolean lobby = raid.lobby().in(p);
        if (!lobby && (world.getEnvironment() != World.Environment.NORMAL
                || world.getName().startsWith("bkrms_"))) return;
        if (!ours(e.getFrom())) return; // i portali di vanilla non ci riguardano
        // Cancelled before the raid moves the player, so the vanilla teleport never runs.
        e.setCancelled(true);
        if (lobby) raid.leaveLobby(p);
        else raid.enterLobby(p, front(p));
    }

    /** Nessuna entita' passa dai nostri portali. */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onEntityPortal(EntityPortalEvent e) {
        // ours reads blocks from this location, so it needs a world.
        if (e.getFrom().getWorld() == null) return;
        if (ours(e.getFrom())) e.setCancelled(true);
    }

    /** Nessun mob generato da un portale sul telaio del raid. */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onSpawn(CreatureSpawnEvent e) {
        if (e.getSpawnReason() != CreatureSpawnEvent.SpawnReason.NETHER_PORTAL) return;
        // Only the block right under the spawn point is checked.
        if (e.getLocation().getBlock().getRelative(0, -1, 0).getType() == raid.frame)
            e.setCancelled(true);
    }
}
