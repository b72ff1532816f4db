package com.f66.backrooms.hunt;

import com.f66.backrooms.BackroomsPlugin;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

/** La torcia: una torcia accesa in mano illumina lungo lo sguardo. */
public final class Torch {

    public Torch(BackroomsPlugin core) {
    }

    /** Vero se il fascio della torcia in mano colpisce il punto: entro range, a meno di radius dall'asse, senza muri in mezzo. */
    public boolean beamHits(Player holder, Location target, double radius, double range) {
        if (holder.getInventory().getItemInMainHand().getType() != Material.TORCH
                || holder.getWorld() != target.getWorld()) return false;
        Location eye = holder.getEyeLocation();
        Vector to = target.toVector().subtract(eye.toVector());
        Vector dir = eye.getDirection().normalize();
        double along = to.dot(dir);
        if (along <= 0 || along > range) return false;
        if (to.clone().subtract(dir.clone().multiply(along)).length() > radius) return false;
        int steps = (int) Math.ceil(along / 0.25);
        for (int i = 1; i < steps; i++) {
            if (eye.clone().add(dir.clone().multiply(i * 0.25)).getBlock().getType().isOccluding()) return false;
        }
        return true;
    }
}
