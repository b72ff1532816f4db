package com.f66.backrooms.hunt;

import com.f66.backrooms.BackroomsPlugin;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.type.Door;
import org.bukkit.entity.Mob;
import org.bukkit.entity.Player;

/**
 * Gli armadi: una nicchia di un blocco chiusa da una porta. Chi ci sta dentro
 * con la porta chiusa non si vede; se il cacciatore l'ha visto entrare, lo sa.
 */
public final class Hiding {

    private static final BlockFace[] SIDES = {BlockFace.NORTH, BlockFace.EAST, BlockFace.SOUTH, BlockFace.WEST};
    /** Visto entro tanti tick prima di chiudersi dentro: il cacciatore ha sentito la porta. */
    private static final int HEARD_TICKS = 40;
    /** Da quanto lontano il cacciatore sente la porta. */
    private static final double HEAR = 16.0;

    private static final class Sighting {
        Location at;
        int tick;
    }

    private static final class Inside {
        Block door;
        int since;
    }

    private final Map<UUID, Sighting> sightings = new HashMap<>();
    private final Map<UUID, Inside> inside = new HashMap<>();

    public Hiding(BackroomsPlugin core) {
    }

    /** La porta chiusa dell'armadio in cui sta il giocatore, altrimenti null. */
    public Block closetDoor(Player p) {
        Block feet = p.getLocation().getBlock();
        Block door = null;
        for (BlockFace f : SIDES) {
            Block b = feet.getRelative(f);
            if (b.getBlockData() instanceof Door d) {
                // una porta sola, e chiusa
                if (door != null || d.isOpen()) return null;
                door = b;
            } else if (!b.getType().isOccluding() || !b.getRelative(BlockFace.UP).getType().isOccluding()) {
                return null; // la nicchia ha un lato aperto
            }
        }
        return door;
    }

    /** 0 allo scoperto, 1 nascosto, 2 nascosto ma questo cacciatore l'ha visto entrare. */
    int state(Player p, Mob hunter) {
        Block door = closetDoor(p);
        if (door == null) {
            inside.remove(p.getUniqueId());
            return 0;
        }
        Inside in = inside.get(p.getUniqueId());
        if (in == null || !in.door.equals(door)) {
            in = new Inside();
            in.door = door;
            in.since = Bukkit.getCurrentTick();
            inside.put(p.getUniqueId(), in);
        }
        Sighting s = sightings.get(p.getUniqueId());
        boolean heard = s != null && s.tick >= in.since - HEARD_TICKS
                && hunter.getWorld() == door.getWorld()
                && hunter.getLocation().distanceSquared(door.getLocation()) <= HEAR * HEAR;
        return heard ? 2 : 1;
    }

    /** Il cacciatore vede il giocatore: linea di vista, mai attraverso la porta chiusa dell'armadio. */
    boolean sees(Mob hunter, Player p) {
        if (closetDoor(p) != null || !hunter.hasLineOfSight(p)) return false;
        seen(p);
        return true;
    }

    void seen(Player p) {
        Sighting s = sightings.computeIfAbsent(p.getUniqueId(), k -> new Sighting());
        s.at = p.getLocation();
        s.tick = Bukkit.getCurrentTick();
    }

    Location lastSeen(Player p) {
        Sighting s = sightings.get(p.getUniqueId());
        return s == null ? null : s.at.clone();
    }

    /** Il blocco davanti alla porta dell'armadio, fuori, all'altezza dei piedi. */
    Location doorFront(Player p) {
        Block door = closetDoor(p);
        if (door == null) return null;
        Block feet = p.getLocation().getBlock();
        Block out = door.getRelative(door.getX() - feet.getX(), 0, door.getZ() - feet.getZ());
        return out.getLocation().add(0.5, 0, 0.5);
    }

    /** Apre la porta: il giocatore è di nuovo allo scoperto. */
    void eject(Player p) {
        Block door = closetDoor(p);
        if (door == null) return;
        Door d = (Door) door.getBlockData();
        d.setOpen(true);
        door.setBlockData(d);
        inside.remove(p.getUniqueId());
    }
}
