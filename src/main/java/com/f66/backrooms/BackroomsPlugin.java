/*
 * Sets the plugin up on enable: it writes the default config, lets ConfigUpgrade update it, copies
 * the bundled level files if they are missing, and then builds every component once in a fixed
 * order. After that, a repeating task calls the Segugio and the Director for each online player,
 * and then the raid. Quit, jump and lever events go to the same components. Components reach each
 * other through the getters, so every field is assigned only in onEnable. onDisable stops the
 * three scheduled components.
 */
package com.f66.backrooms;

import java.io.File;
import java.util.UUID;

import com.destroystokyo.paper.event.player.PlayerJumpEvent;
import com.f66.backrooms.chat.Notices;
import com.f66.backrooms.entity.EntitySpawner;
import com.f66.backrooms.fear.Director;
import com.f66.backrooms.fear.Mind;
import com.f66.backrooms.hunt.Hiding;
import com.f66.backrooms.hunt.Loop;
import com.f66.backrooms.hunt.Ombra;
import com.f66.backrooms.hunt.Segugio;
import com.f66.backrooms.hunt.Smiler;
import com.f66.backrooms.hunt.Stamina;
import com.f66.backrooms.hunt.Torch;
import com.f66.backrooms.hunt.Visor;
import com.f66.backrooms.raid.Raid;
import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;

/** Il plug-in: crea le parti una volta all'avvio, le fa girare ogni secondo e le ferma alla chiusura. */
public final class BackroomsPlugin extends JavaPlugin implements Listener {

    private Timers timers;
    private Api api;
    private Notices notices;
    private Mind mind;
    private Torch torch;
    private Stamina stamina;
    private Visor visor;
    private Smiler smiler;
    private Loop loop;
    private Hiding hiding;
    private Ombra ombra;
    private EntitySpawner entitySpawner;
    private Director director;
    private Raid raid;
    private Segugio segugio;

    @Override
    public void onEnable() {
        saveDefaultConfig();
        // The config is written back only when upgrade returns true, so an unchanged file is left
        // untouched.
        if (ConfigUpgrade.upgrade(getConfig(), ConfigUpgrade.jarDefaults(this))) {
            saveConfig();
            getLogger().info("backrooms: config.yml upgraded to schema " + ConfigUpgrade.VERSION);
        }
        // Each file is copied only when it is missing, so any edits made on the server survive a
        // restart.
        for (String rel : new String[] {"levels/level_0.yml", "levels/it/level_0.yml"}) {
            if (!new File(getDataFolder(), rel).isFile()) saveResource(rel, false);
        }
        ConfigUpgrade.attackersFromStart(this);

        FileConfiguration cfg = getConfig();
        timers = new Timers();
        api = new Api();
        notices = new Notices(this);
        mind = new Mind(this);
        torch = new Torch(this);
        stamina = new Stamina(this);
        visor = new Visor(this);
        smiler = new Smiler(this);
        loop = new Loop(this);
        hiding = new Hiding(this);
        ombra = new Ombra(this);
        entitySpawner = new EntitySpawner(this);
        director = new Director(this);
        // These three components get their own config sections right after they are built. A
        // section missing from config.yml reaches loadConfig as null.
        director.loadConfig(cfg.getConfigurationSection("raid_scares"));
        raid = new Raid(this);
        raid.loadConfig(cfg.getConfigurationSection("raid"));
        segugio = new Segugio(this);
        segugio.loadConfig(cfg.getConfigurationSection("segugio"));

        Bukkit.getPluginManager().registerEvents(this, this);
        // The first run comes after 20 ticks, then one every 20 ticks, which is once a second at
        // the normal tick rate.
        Bukkit.getScheduler().runTaskTimer(this, this::second, 20L, 20L);
    }

    /** Il giro di ogni secondo: Segugio ed eventi del raid per ogni giocatore, poi le partite del raid. */
    private void second() {
        for (Player p : Bukkit.getOnlinePlayers()) {
            // levelOf gives the level part of a world name (bkrms_raid_0_7 gives raid_0), or null
            // for worlds outside the plugin, and the Segugio receives that null.
            segugio.second(p, api.levelOf(p.getWorld()));
            director.second(p);
        }
        // The raid runs once per second, after every player has had their Segugio and Director
        // step.
        raid.second();
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent e) {
        // The Segugio and the Director keep per-player state under the UUID, so it is dropped
        // here. The raid receives the whole player instead.
        UUID id = e.getPlayer().getUniqueId();
        segugio.forget(id);
        director.forget(id);
        raid.quit(e.getPlayer());
    }

    @EventHandler
    public void onJump(PlayerJumpEvent e) {
        segugio.jumped(e.getPlayer());
    }

    /** Una leva è rumore: il Segugio arriva prima o cerca lì. */
    @EventHandler(ignoreCancelled = true)
    public void onLever(PlayerInteractEvent e) {
        if (e.getAction() == Action.RIGHT_CLICK_BLOCK && e.getClickedBlock() != null
                && e.getClickedBlock().getType() == Material.LEVER) {
            segugio.alert(e.getPlayer(), e.getClickedBlock().getLocation());
        }
    }

    @Override
    public void onDisable() {
        // Each field is null-checked because onEnable may have stopped before assigning it.
        if (segugio != null) segugio.stop();
        if (director != null) director.stop();
        if (raid != null) raid.stop();
    }

    /**
     * Components take the JavaPlugin from here for scheduling and logging.
     */
    public JavaPlugin getJavaPlugin() { return this; }
    public Timers getTimers() { return timers; }
    public Api getApi() { return api; }
    public Notices getNotices() { return notices; }
    public Mind getMind() { return mind; }
    public Torch getTorch() { return torch; }
    public Stamina getStamina() { return stamina; }
    public Visor getVisor() { return visor; }
    public Smiler getSmiler() { return smiler; }
    public Loop getLoop() { return loop; }
    public Hiding getHiding() { return hiding; }
    public Ombra getOmbra() { return ombra; }
    public EntitySpawner getEntitySpawner() { return entitySpawner; }
    public Director getDirector() { return director; }
    public Raid getRaid() { return raid; }
    public Segugio getSegugio() { return segugio; }
}
