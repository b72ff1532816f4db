package com.f66.backrooms;

import java.nio.file.Path;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.WorldCreator;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockIgniteEvent;

/** Per i test: il server sostituto con il plug-in acceso come lo accende il server, e un mondo con un pavimento. */
public final class Host {

    public final Server server = Server.boot();
    public final World world = server.createWorld(new WorldCreator("world"));
    public final BackroomsPlugin plugin;

    public Host(Path dir) {
        world.fill(-20, 63, -20, 20, 63, 20, Material.STONE);
        plugin = (BackroomsPlugin) server.load(dir.toFile());
        server.getPluginManager().enablePlugin(plugin);
    }

    /** Un telaio lungo X a z = 0 fra x0 e x1, y0 e y1 (interno vuoto). */
    public void frame(Material m, int x0, int x1, int y0, int y1) {
        world.fill(x0, y0, 0, x1, y1, 0, m);
        world.fill(x0 + 1, y0 + 1, 0, x1 - 1, y1 - 1, 0, Material.AIR);
    }

    /** L'acciarino sulla cella (0, 64, 0), poi un tick. */
    public void light(Player p) {
        server.getPluginManager().callEvent(new BlockIgniteEvent(world.getBlockAt(0, 64, 0),
                BlockIgniteEvent.IgniteCause.FLINT_AND_STEEL, p));
        server.tick();
    }

    /** Un giocatore che accende il portale del raid, ci entra e dalla lobby sale su una corsa. */
    public Player raider(String name) {
        Player p = server.join(name, new Location(world, 0.5, 64, 2.5));
        frame(Material.CRYING_OBSIDIAN, -1, 2, 63, 67);
        light(p);
        p.teleport(new Location(world, 0.5, 64, 0.5));
        server.ticks(20 * 12);
        return p;
    }
}
