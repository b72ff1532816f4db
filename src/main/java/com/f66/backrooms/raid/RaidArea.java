package com.f66.backrooms.raid;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;

/** Il posto di una corsa, o della lobby: un mondo del plug-in con un pavimento attorno all'arrivo. */
final class RaidArea {

    /** Una porta d'uscita dell'area. */
    static final class Door {
    }

    final World world;
    final Location spawn;

    RaidArea(World world, int radius) {
        this.world = world;
        this.spawn = new Location(world, 0.5, 65, 0.5);
        for (int x = -radius; x <= radius; x++)
            for (int z = -radius; z <= radius; z++)
                world.getBlockAt(x, 64, z).setType(Material.STONE);
    }
}
