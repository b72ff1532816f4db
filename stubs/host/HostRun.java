// Stand-in for the Paper server: the host's part of a run, on the in-memory stand-in server. Not part of the plug-in.
package host;

import java.io.File;
import java.nio.file.Files;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.WorldCreator;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/** Avvia il server sostituto, carica il plug-in da plugin.yml, fa entrare un giocatore e lascia girare qualche secondo. */
public final class HostRun {

    public static void main(String[] args) throws Exception {
        int seconds = args.length > 0 ? Integer.parseInt(args[0]) : 150;
        Server server = Server.boot();
        World world = server.createWorld(new WorldCreator("bkrms_level_1"));
        // una stanza chiusa e illuminata, pavimento a y=64
        world.fill(-30, 63, -30, 30, 63, 30, Material.STONE);
        world.fill(-30, 68, -30, 30, 68, 30, Material.GLOWSTONE);
        File data = Files.createTempDirectory("backrooms").toFile();
        JavaPlugin plugin = server.load(data);
        server.getPluginManager().enablePlugin(plugin);
        Player p = server.join("Steve", new Location(world, 0.5, 64, 0.5));
        for (int s = 0; s < seconds; s++) {
            server.ticks(20);
            if (s % 10 == 9) Bukkit.getLogger().info("host: " + (s + 1) + "s, " + p.getName() + " health " + p.getHealth());
        }
        server.getPluginManager().disablePlugin(plugin);
        Bukkit.getLogger().info("host: done, data folder " + data);
    }
}
