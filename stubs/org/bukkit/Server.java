// Stand-in for the Paper server API: plain in-memory version, no game engine.
package org.bukkit;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerPortalEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

/** Il server sostituto: mondi, giocatori, tick e plug-in, tutto in memoria. L'host lo guida. */
public class Server {
    int currentTick;
    final BukkitScheduler scheduler = new BukkitScheduler();
    final Logger logger = Logger.getLogger("Server");
    final Map<String, World> worlds = new LinkedHashMap<>();
    final com.destroystokyo.paper.entity.ai.MobGoals goals = new com.destroystokyo.paper.entity.ai.MobGoals();
    private final PluginManager plugins = new PluginManager();
    private final List<Player> players = new ArrayList<>();
    private final Map<Player, Boolean> inPortal = new java.util.HashMap<>();

    /** Un server nuovo e vuoto, che diventa quello di Bukkit. */
    public static Server boot() { Server s = new Server(); Bukkit.server = s; return s; }
    public PluginManager getPluginManager() { return plugins; }
    public Logger getLogger() { return logger; }
    public World createWorld(WorldCreator c) { return worlds.computeIfAbsent(c.name(), World::new); }

    List<Player> online() {
        List<Player> out = new ArrayList<>();
        for (Player p : players) if (p.isOnline()) out.add(p);
        return out;
    }
    /**
     * join and quit have no Bukkit counterpart, since there Server is an interface; here they play
     * a client connecting and leaving.
     */
    public Player join(String name, Location at) {
        Player p = new Player(name);
        p.place(at.clone());
        at.getWorld().addEntity(p);
        players.add(p);
        plugins.callEvent(new PlayerJoinEvent(p));
        return p;
    }
    public void quit(Player p) {
        plugins.callEvent(new PlayerQuitEvent(p));
        p.setOnline(false);
        p.getWorld().removeEntity(p);
    }
    public void ticks(int n) { for (int i = 0; i < n; i++) tick(); }
    /** Un tick: compiti dovuti, durata degli effetti, passaggio nei portali. */
    public void tick() {
        currentTick++;
        scheduler.tick(currentTick);
        for (Player p : online()) {
            p.tickEffects();
            boolean in = p.getLocation().getBlock().getType() == Material.NETHER_PORTAL;
            if (in && !inPortal.getOrDefault(p, false)) {
                // The event carries no destination, so the player moves only if a listener sets
                // one; a Paper server fills in the linked portal's location itself.
                PlayerPortalEvent e = new PlayerPortalEvent(p, p.getLocation(), null, PlayerTeleportEvent.TeleportCause.NETHER_PORTAL);
                plugins.callEvent(e);
                if (!e.isCancelled() && e.getTo() != null) p.teleport(e.getTo());
                in = p.getLocation().getBlock().getType() == Material.NETHER_PORTAL;
            }
            inPortal.put(p, in);
        }
    }
    /** Legge plugin.yml dal class path e crea la classe principale, con cartella, nome e log. */
    public JavaPlugin load(File dataFolder) {
        try (InputStream in = Server.class.getClassLoader().getResourceAsStream("plugin.yml")) {
            YamlConfiguration desc = YamlConfiguration.loadConfiguration(new InputStreamReader(in, StandardCharsets.UTF_8));
            JavaPlugin p = (JavaPlugin) Class.forName(desc.getString("main")).getDeclaredConstructor().newInstance();
            p.init(desc.getString("name"), dataFolder);
            return p;
        } catch (Exception e) {
            throw new IllegalStateException("plugin.yml", e);
        }
    }
}
