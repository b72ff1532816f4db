package com.f66.backrooms.raid;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;

/**
 * Il posto di una corsa, o della lobby: un mondo del plug-in con un pavimento attorno all'arrivo.
 * Quello di una corsa è fatto di stanze 8x8 sotto un soffitto, con due varchi per parete e una torcia.
 */
final class RaidArea {

    /** Una porta d'uscita dell'area. */
    static final class Door {
    }

    final World world;
    final Location spawn;

    RaidArea(World world, int radius, boolean rooms) {
        this.world = world;
        this.spawn = new Location(world, 0.5, 65, 0.5);
        for (int x = -radius; x <= radius; x++)
            for (int z = -radius; z <= radius; z++) {
                world.getBlockAt(x, 64, z).setType(Material.STONE);
                if (!rooms) continue;
                world.getBlockAt(x, 68, z).setType(Material.STONE);
                int mx = Math.floorMod(x, 8), mz = Math.floorMod(z, 8);
                boolean wall = (mx == 4 && mz > 1) || (mz == 4 && mx > 1) || Math.abs(x) == radius || Math.abs(z) == radius;
                for (int y = 65; y <= 67; y++) if (wall) world.getBlockAt(x, y, z).setType(Material.STONE);
                if (mx == 2 && mz == 2) world.getBlockAt(x, 65, z).setType(Material.TORCH);
            }
    }
}
