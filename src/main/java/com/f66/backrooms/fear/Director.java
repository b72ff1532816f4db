package com.f66.backrooms.fear;

import com.f66.backrooms.BackroomsPlugin;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * Il regista della paura: tiene il silenzio per giocatore (una minaccia lo
 * tiene, niente altri spaventi) e fa girare eventi e trappole del raid.
 */
public final class Director implements Listener {

    private final BackroomsPlugin core;
    private final RaidScares scares;
    private final RaidTraps traps;
    private final RaidEvents events;
    private final Map<UUID, Long> quietUntil = new HashMap<>();   // tick di fine silenzio

    public Director(BackroomsPlugin core) {
        this.core = core;
        scares = new RaidScares(core);
        traps = new RaidTraps(core, scares);
        events = new RaidEvents(core, this, scares, traps);
        Bukkit.getPluginManager().registerEvents(this, core);
    }

    public void loadConfig(ConfigurationSection c) {
        events.loadConfig(c);
        traps.loadConfig(c);
    }

    public void second(Player p) {
        events.second(p);
    }

    /** Il Director non ha altra pausa che il silenzio. */
    public boolean paused(Player p) {
        return held(p);
    }

    /** Una minaccia tiene il giocatore: il silenzio è in corso. */
    public boolean held(Player p) {
        Long until = quietUntil.get(p.getUniqueId());
        return until != null && Bukkit.getCurrentTick() < until;
    }

    /** Traccia di debug per giocatore. */
    void note(Player p, String what) {
        core.getJavaPlugin().getLogger().fine("director " + p.getName() + ": " + what);
    }

    /** Niente altri spaventi per seconds secondi (il silenzio più lungo vince). */
    public void silence(Player p, int seconds) {
        quietUntil.merge(p.getUniqueId(), Bukkit.getCurrentTick() + seconds * 20L, Math::max);
    }

    public void release(Player p) {
        quietUntil.remove(p.getUniqueId());
    }

    public static void darkness(Player p, int seconds) {
        p.addPotionEffect(new PotionEffect(PotionEffectType.DARKNESS, seconds * 20, 0, false, false, false));
    }

    public void forget(UUID id) {
        quietUntil.remove(id);
        events.forget(id);
    }

    public void stop() {
        events.stop();
        traps.stop();
        scares.stop();
    }

    /** Aprire una cassa-trappola la fa scattare. */
    @EventHandler(ignoreCancelled = true)
    public void onChest(PlayerInteractEvent e) {
        if (e.getAction() == Action.RIGHT_CLICK_BLOCK && e.getClickedBlock() != null
                && e.getClickedBlock().getType() == Material.CHEST) {
            traps.opened(e.getPlayer(), e.getClickedBlock());
        }
    }

    /** I blocchi di uno spavento protetto non si rompono. */
    @EventHandler(ignoreCancelled = true)
    public void onBreak(BlockBreakEvent e) {
        if (scares.guarded(e.getBlock())) e.setCancelled(true);
    }
}
