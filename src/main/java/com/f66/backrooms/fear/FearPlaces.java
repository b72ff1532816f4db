package com.f66.backrooms.fear;

import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

/** Dove mettere le cose: posti in piedi davanti, dietro o in una colonna. */
public final class FearPlaces {

    private FearPlaces() {
    }

    /** Una cella che un corpo (o un gas) può occupare. */
    static boolean open(Material m) {
        return !m.isSolid() && m != Material.LAVA;
    }

    /** Piedi e testa liberi, pavimento solido: la y più vicina a y entro 4, centrata; null se non c'è. */
    public static Location standing(World w, int x, int y, int z) {
        for (int i = 0; i <= 8; i++) {
            // y, y-1, y+1, y-2, y+2 ...
            int fy = y + ((i & 1) == 0 ? i / 2 : -(i + 1) / 2);
            if (fy - 1 < w.getMinHeight() || fy + 1 >= w.getMaxHeight()) continue;
            if (open(w.getType(x, fy, z)) && open(w.getType(x, fy + 1, z))
                    && w.getType(x, fy - 1, z).isSolid()) return new Location(w, x + 0.5, fy, z + 0.5);
        }
        return null;
    }

    /** Un posto circa dist alle spalle del giocatore, ruotando fino a 45 gradi; null se non c'è. */
    public static Location behind(Player p, double dist) {
        Vector back = lookNow(p).multiply(-1);
        double base = Math.atan2(back.getZ(), back.getX());
        Location at = p.getLocation();
        for (int i = 0; i < 7; i++) {
            // 0, -15, +15, -30, +30, -45, +45 gradi
            double a = base + Math.toRadians(15 * ((i + 1) / 2) * (i % 2 == 0 ? 1 : -1));
            int x = (int) Math.floor(at.getX() + Math.cos(a) * dist);
            int z = (int) Math.floor(at.getZ() + Math.sin(a) * dist);
            if (!p.getWorld().isChunkLoaded(x >> 4, z >> 4)) continue;
            Location spot = standing(p.getWorld(), x, at.getBlockY(), z);
            if (spot != null) return spot;
        }
        return null;
    }

    /** Un posto visibile fra min e max blocchi davanti, entro cone gradi dallo sguardo; null se non c'è. */
    static Location ahead(Player p, int min, int max, int cone, int tries) {
        ThreadLocalRandom r = ThreadLocalRandom.current();
        Vector look = lookNow(p);
        double base = Math.atan2(look.getZ(), look.getX());
        Location at = p.getLocation();
        Location eye = p.getEyeLocation();
        for (int i = 0; i < tries; i++) {
            double a = base + Math.toRadians(cone > 0 ? r.nextDouble(-cone, cone) : 0);
            double d = max > min ? r.nextDouble(min, max + 1) : min;
            int x = (int) Math.floor(at.getX() + Math.cos(a) * d);
            int z = (int) Math.floor(at.getZ() + Math.sin(a) * d);
            if (!p.getWorld().isChunkLoaded(x >> 4, z >> 4)) continue;
            Location spot = standing(p.getWorld(), x, at.getBlockY(), z);
            if (spot == null) continue;
            Vector to = spot.clone().add(0, 1, 0).toVector().subtract(eye.toVector());
            double len = to.length();
            if (len > 0 && Gaze.clear(eye, to.multiply(1 / len), len)) return spot;
        }
        return null;
    }

    /** Lo sguardo orizzontale di adesso, lungo 1 (un vettore nuovo). */
    static Vector lookNow(Player p) {
        double yaw = Math.toRadians(p.getLocation().getYaw());
        return new Vector(-Math.sin(yaw), 0, Math.cos(yaw));
    }
}
