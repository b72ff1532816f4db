package com.f66.backrooms.raid;

import com.f66.backrooms.BackroomsPlugin;
import com.f66.backrooms.fear.Gaze;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.Axis;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.WorldCreator;
import org.bukkit.block.data.Orientable;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Il raid: il portale porta nella lobby, dalla lobby si sale su una corsa in un mondo
 * tutto suo, e ogni secondo la corsa va avanti con i suoi mob.
 */
public final class Raid implements Listener {

    /** A terra: lo stesso segno che leggono gli eventi e il Segugio. */
    private static final NamespacedKey DOWNED = NamespacedKey.fromString("assedio:a-terra");
    /** Chi ha questo permesso è intoccabile: niente eventi e niente ondate. */
    private static final String STAFF = "backrooms.raid.staff";
    /** Secondi di attesa nella lobby prima che la corsa parta. */
    private static final int BOARDING = 10;
    private static final int AREA_RADIUS = 48;

    private final BackroomsPlugin core;
    private final RaidMobs mobs;
    private boolean enabled = true;
    Material frame = Material.CRYING_OBSIDIAN;
    int portalMax = 10;
    final Map<Integer, RaidRun> runs = new LinkedHashMap<>();
    private Lobby lobby;
    /** La prossima corsa, in attesa nella lobby. */
    private RaidRun boarding;
    private int nextId;

    /** La lobby: un'area del plug-in con un portale nel telaio del raid che riporta fuori. */
    final class Lobby {
        final RaidArea area;
        final Map<UUID, Location> back = new HashMap<>();

        Lobby() {
            area = new RaidArea(Bukkit.createWorld(new WorldCreator("bkrms_lobby")), 8, false);
            World w = area.world;
            // telaio 4x5 lungo X a z = 4, interno 2x3
            for (int x = -1; x <= 2; x++)
                for (int y = 64; y <= 68; y++) w.getBlockAt(x, y, 4).setType(frame);
            Orientable portal = (Orientable) Material.NETHER_PORTAL.createBlockData();
            portal.setAxis(Axis.X);
            for (int x = 0; x <= 1; x++)
                for (int y = 65; y <= 67; y++) w.getBlockAt(x, y, 4).setBlockData(portal, false);
        }

        boolean in(Player p) {
            return p.getWorld() == area.world && back.containsKey(p.getUniqueId());
        }
    }

    public Raid(BackroomsPlugin core) {
        this.core = core;
        this.mobs = new RaidMobs(this);
        Bukkit.getPluginManager().registerEvents(new RaidPortal(this), core);
        Bukkit.getPluginManager().registerEvents(mobs, core);
        Bukkit.getPluginManager().registerEvents(this, core);
    }

    public void loadConfig(ConfigurationSection cfg) {
        if (cfg == null) return;
        enabled = cfg.getBoolean("enabled", true);
        Material m = Material.matchMaterial(cfg.getString("frame", frame.name()));
        if (m != null && m.isBlock()) frame = m;
        portalMax = Math.max(1, cfg.getInt("portal_max", portalMax));
        mobs.loadConfig(cfg.getConfigurationSection("mobs"));
    }

    boolean enabled() { return enabled; }
    JavaPlugin plugin() { return core.getJavaPlugin(); }
    BackroomsPlugin core() { return core; }

    Lobby lobby() {
        if (lobby == null) lobby = new Lobby();
        return lobby;
    }

    void enterLobby(Player p, Location back) {
        lobby().back.put(p.getUniqueId(), back);
        p.teleport(lobby.area.spawn);
    }

    void leaveLobby(Player p) {
        Location to = RaidPortal.ritorno(lobby().back.remove(p.getUniqueId()));
        p.teleport(to != null ? to : Bukkit.getWorlds().get(0).getSpawnLocation());
    }

    public static boolean downed(Player p) {
        return p.getPersistentDataContainer().has(DOWNED, PersistentDataType.BYTE);
    }

    public static boolean staffFree(Player p) {
        return p.hasPermission(STAFF);
    }

    RaidRun runOf(UUID id) {
        for (RaidRun run : runs.values()) {
            RaidRun.Raider rd = run.raiders.get(id);
            if (rd != null && rd.inside()) return run;
        }
        return null;
    }

    public boolean inRaid(Player p) {
        return runOf(p.getUniqueId()) != null;
    }

    // ---- il giro di ogni secondo ----------------------------------------

    public void second() {
        board();
        for (RaidRun run : runs.values()) {
            run.seconds++;
            int squad = 0;
            for (RaidRun.Raider rd : run.raiders.values()) {
                Player p = Bukkit.getPlayer(rd.id);
                if (rd.inside() && p != null && p.getWorld() != run.area.world) end(run, rd, RaidRun.Outcome.LEFT);
                else if (rd.inside() && rd.online) squad++;
            }
            for (RaidRun.Raider rd : run.raiders.values()) {
                Player p = Bukkit.getPlayer(rd.id);
                if (rd.inside() && rd.online && p != null) mobs.second(run, p, rd, squad);
            }
            if (!run.anyInside()) {
                run.closed = true;
                mobs.close(run);
                plugin().getLogger().info("backrooms: raid #" + run.id + " closed after " + run.seconds + "s");
            }
        }
        runs.values().removeIf(run -> run.closed);
    }

    /** Chi è nella lobby sale sulla prossima corsa; dopo BOARDING secondi si parte. */
    private void board() {
        if (lobby == null) return;
        boolean waiting = false;
        for (Player p : lobby.area.world.getPlayers()) waiting |= lobby.in(p);
        if (!waiting) { boarding = null; return; }
        if (boarding == null) {
            boarding = new RaidRun(nextId++, null, false);
            boarding.boarding = BOARDING;
        }
        if (--boarding.boarding > 0) return;
        int id = boarding.id;
        RaidArea area = new RaidArea(Bukkit.createWorld(new WorldCreator("bkrms_raid_0_" + id)), AREA_RADIUS, true);
        RaidRun run = new RaidRun(id, area, false);
        boarding = null;
        for (Player p : lobby.area.world.getPlayers()) {
            if (!lobby.in(p)) continue;
            RaidRun.Raider rd = new RaidRun.Raider(p.getUniqueId(), p.getName());
            rd.back = lobby.back.remove(p.getUniqueId());
            rd.mode = p.getGameMode();
            run.raiders.put(rd.id, rd);
            p.teleport(area.spawn);
        }
        runs.put(id, run);
        plugin().getLogger().info("backrooms: raid #" + id + " started with " + run.raiders.size() + " raider(s)");
    }

    private void end(RaidRun run, RaidRun.Raider rd, RaidRun.Outcome outcome) {
        rd.outcome = outcome;
        mobs.orphans(run);
    }

    @EventHandler
    public void onDeath(PlayerDeathEvent e) {
        RaidRun run = runOf(e.getPlayer().getUniqueId());
        if (run != null) end(run, run.raiders.get(e.getPlayer().getUniqueId()), RaidRun.Outcome.DEAD);
    }

    /** Chi esce dal gioco durante la corsa la perde. */
    public void quit(Player p) {
        RaidRun run = runOf(p.getUniqueId());
        if (run == null) return;
        RaidRun.Raider rd = run.raiders.get(p.getUniqueId());
        rd.online = false;
        end(run, rd, RaidRun.Outcome.COMBATLOG);
    }

    /** Alla chiusura del server ogni raider torna da dove era entrato. */
    public void stop() {
        for (RaidRun run : runs.values()) {
            for (RaidRun.Raider rd : run.raiders.values()) {
                if (!rd.inside()) continue;
                rd.outcome = RaidRun.Outcome.SERVER;
                Player p = Bukkit.getPlayer(rd.id);
                Location to = RaidPortal.ritorno(rd.back);
                if (p != null && to != null) p.teleport(to);
            }
            mobs.close(run);
        }
        runs.clear();
    }

    // ---- il Segugio nel raid --------------------------------------------

    /** Nel raid il Segugio non ha bonus: velocità, danno e attesa restano quelli della sua sezione. */
    public double[] houndBoost(Player p) {
        return new double[]{0.0, 0.0, 1.0};
    }

    /** Fuori dal raid, lo stesso: nessun bonus col tempo della caccia. */
    public double[] houndTime(int huntSeconds) {
        return new double[]{0.0, 0.0, 1.0};
    }

    /** Nel raid si ruba solo a chi è ancora dentro una corsa. */
    public boolean stealable(Player p, int slot, ItemStack item) {
        return inRaid(p);
    }

    /**
     * Il bottino rubato resta alla corsa; con probabilità chance il Segugio lo lascia
     * nel mondo della corsa, fuori vista, da ritrovare.
     */
    public boolean hideStolen(Player p, ItemStack stolen, double chance) {
        RaidRun run = runOf(p.getUniqueId());
        if (run == null) return false;
        Location spot = ThreadLocalRandom.current().nextDouble() < chance ? Gaze.hidden(p, 15, 30, null, 0, 24) : null;
        if (spot == null) {
            run.stolen.add(stolen);
            return false;
        }
        Item item = p.getWorld().dropItem(spot, stolen);
        item.setUnlimitedLifetime(true);
        item.setGlowing(true);
        item.setPersistent(false);
        return true;
    }
}
