// Stand-in for the Paper server API: plain in-memory version, no game engine.
package org.bukkit;

import java.util.Collection;
import java.util.List;
import java.util.UUID;
import java.util.logging.Logger;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

/** Accesso statico al server in corso (quello dell'ultimo Server.boot()). */
public final class Bukkit {
    static Server server;
    private Bukkit() { }
    public static Server getServer() { return server; }
    public static int getCurrentTick() { return server.currentTick; }
    public static BukkitScheduler getScheduler() { return server.scheduler; }
    public static PluginManager getPluginManager() { return server.getPluginManager(); }
    public static Logger getLogger() { return server.logger; }
    public static World getWorld(String name) { return server.worlds.get(name); }
    public static List<World> getWorlds() { return List.copyOf(server.worlds.values()); }
    public static World createWorld(WorldCreator c) { return server.createWorld(c); }
    public static Collection<Player> getOnlinePlayers() { return server.online(); }
    public static Player getPlayer(UUID id) {
        for (Player p : server.online()) if (p.getUniqueId().equals(id)) return p;
        return null;
    }
    /**
     * Only a whole name matches, ignoring case; on a Paper server a name prefix also finds the
     * player.
     */
    public static Player getPlayer(String name) {
        for (Player p : server.online()) if (p.getName().equalsIgnoreCase(name)) return p;
        return null;
    }
    public static com.destroystokyo.paper.entity.ai.MobGoals getMobGoals() { return server.goals; }
    public static com.destroystokyo.paper.profile.PlayerProfile createProfile(UUID id, String name) {
        return new com.destroystokyo.paper.profile.PlayerProfile(id, name);
    }
}
