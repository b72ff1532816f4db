package com.f66.backrooms.raid;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.Bisected;

/**
 * Il posto di una corsa, o della lobby: un mondo del plug-in con un pavimento attorno all'arrivo.
 * Quello di una corsa è fatto di stanze 8x8 fra pavimento e soffitto spessi due blocchi,
 * con due varchi per parete (uno con una porta) e una torcia.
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
                world.getBlockAt(x, 63, z).setType(Material.STONE);
                world.getBlockAt(x, 68, z).setType(Material.STONE);
                world.getBlockAt(x, 69, z).setType(Material.STONE);
                int mx = Math.floorMod(x, 8), mz = Math.floorMod(z, 8);
                boolean wall = (mx == 4 && mz > 1) || (mz == 4 && mx > 1) || Math.abs(x) == radius || Math.abs(z) == radius;
                for (int y = 65; y <= 67; y++) if (wall) world.getBlockAt(x, y, z).setType(Material.STONE);
                if (mx == 2 && mz == 2) world.getBlockAt(x, 65, z).setType(Material.TORCH);
                if (mx == 4 && mz == 0 && !wall) {
                    for (Bisected.Half half : new Bisected.Half[]{Bisected.Half.LOWER, Bisected.Half.UPPER}) {
                        org.bukkit.block.data.type.Door door = (org.bukkit.block.data.type.Door) Material.OAK_DOOR.createBlockData();
                        door.setFacing(BlockFace.EAST);
                        door.setHalf(half);
                        world.getBlockAt(x, half == Bisected.Half.LOWER ? 65 : 66, z).setBlockData(door);
                    }
                }
            }
    }
}
