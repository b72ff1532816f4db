/*
 * Runs one hunter per player: a zombie that appears out of the player's sight, circles a shrinking
 * zone around them, chases on sight, searches when it loses them, and eventually leaves. second()
 * is called with a player and level, counts that player's unpaused seconds and calls start() when
 * nextAt is reached; start() spawns the body and lazily starts a repeating task that runs tick()
 * every STEP server ticks. tick() drives each non-QUIET Hunt's phase machine through path(),
 * unstick(), search(), spotted(), goAway(), caught() and leave(). caught() damages, steals, hands
 * the body to a nearby player via turnTo() and drags the victim back. All state lives in the hunts
 * map keyed by player UUID, and the task cancels itself once no hunt is active.
 */
package com.f66.backrooms.hunt;

import com.destroystokyo.paper.entity.Pathfinder;
import com.f66.backrooms.BackroomsPlugin;
import com.f66.backrooms.chat.Notices;
import com.f66.backrooms.entity.EntitySpawner;
import com.f66.backrooms.entity.EntityUtil;
import com.f66.backrooms.fear.Director;
import com.f66.backrooms.fear.FearPlaces;
import com.f66.backrooms.fear.Gaze;
import com.f66.backrooms.lang.Lang;
import com.f66.backrooms.raid.RaidItems;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.Predicate;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import net.kyori.adventure.title.Title;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.Color;
import org.bukkit.FluidCollisionMode;
import org.bukkit.GameMode;
import org.bukkit.HeightMap;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Sound;
import org.bukkit.SoundCategory;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.entity.Zombie;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.LeatherArmorMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.util.Vector;

/**
 * Il Segugio: uno zombie nero e muto che appare fuori vista e dà la caccia:
 * gira attorno al giocatore, lo insegue quando lo vede, lo cerca quando lo perde.
 */
public final class Segugio {

    /**
     * Persistent per-player flag: once hint() has set it, the explanatory notice is never shown to
     * that player again, across hunts and restarts.
     */
    private static final NamespacedKey HINT = NamespacedKey.fromString("backrooms:segugio_hint");

    /**
     * Also the amount added to torchTicks and threat on each task run, so those counters measure
     * real server ticks rather than runs.
     */
    private static final int STEP = 2; // tick tra i controlli
    /** Skin fissa della testa. */
    private static final String SKIN = "https://textures.minecraft.net/texture/1a3ff7558569a21e1d6bc1f586b0edc05c03289791025408653dd4b0bc92010a";

    /**
     * QUIET is the only phase with no body in the world; tick() skips QUIET hunts, and active()
     * reports true for every other phase.
     */
    enum Phase {
        /** Non c'è: attende il prossimo arrivo. */
        QUIET,
        /** Vicino: gira nella zona attorno al giocatore. */
        NEAR,
        /** Ti ha visto: ti corre dietro. */
        CHASE,
        /** Ti ha perso: ti cerca dove ti ha visto l'ultima volta. */
        SEARCH,
        /** Se ne sta andando. */
        LEAVE
    }

    /**
     * Per-player hunt state, one per UUID in hunts. Fields ending in At/Until/Since/Tick that hold
     * ticks compare against Bukkit.getCurrentTick(), while seconds and nextAt count calls to
     * second(). The body is moved between Hunt objects by turnTo(), so at most one Hunt holds a
     * given zombie.
     */
    private static final class Hunt {
        Phase phase = Phase.QUIET;
        String level;
        /**
         * seconds is the count of unpaused calls to second(); nextAt is the value of seconds at
         * which the next start() is attempted.
         */
        int seconds, nextAt;
        Zombie body;
        /**
         * started is the spawn tick used for the maxSeconds limit; lastSeenTick starts far in the
         * past meaning never seen; searchUntil ends SEARCH; nextPath is the earliest tick path()
         * may compute again.
         */
        int started, lastSeenTick, searchUntil, nextPath;
        /**
         * torchTicks accumulates continuous beam exposure and resets on any run without it;
         * stuckCheck is the next tick at which unstick() evaluates progress.
         */
        int stunUntil, torchTicks, nextSound, stuckCheck;
        /**
         * Tick at which the body started heading for a closet door in state 2; -1 whenever it is
         * not doing so.
         */
        int doorSince = -1;
        /**
         * Distance at the last stuck check; starting at MAX_VALUE means the first forced check can
         * never count as lack of progress.
         */
        double stuckDist = Double.MAX_VALUE;
        /**
         * Set by path() when the last found path ends more than 2.5 blocks from its target, and by
         * unstick() when no relocation reached the player; in NEAR it forces a new zone.
         */
        boolean unreachable;
        /**
         * pathTo is the last target path() computed for, kept so small target moves reuse the
         * path; heard is a noise position consumed by the SEARCH phase; zone is the NEAR wandering
         * target.
         */
        Location searchAt, pathTo, heard, zone;
        Location leaveTo;
        double zoneRadius;
        /**
         * threat grows by STEP per run while the body lurks within threatRadius without seeing the
         * player; reaching threatAt (in ticks) sends it away through goAway().
         */
        int zoneUntil, threat, threatAt, leaveUntil;
        /**
         * Keys from key(Block) of closet doors the player escaped from; leave() never clears this
         * set, so remembered doors persist for the player's later hunts too.
         */
        final Set<Long> saved = new HashSet<>(); // armadi da cui il giocatore è scampato
        int saves;
        /**
         * key() of one closet door chosen to be checked on the next approach, or 0 when none.
         */
        long checkCloset;
        /**
         * Earliest tick at which tick() looks for a better target via rialzato() or nearer().
         */
        int retargetAt;
        /** Giocatori già presi in questa caccia: non tornano bersagli di nearer. */
        Set<UUID> victims = new HashSet<>();
        /**
         * Tick the body entered water, -1 while dry; after 100 ticks in water it is teleported
         * out.
         */
        int wetSince = -1;
        /** Perché l'ha tirato fuori dall'armadio (rumore, stessa porta, controllo): da dire al giocatore. */
        int whyDoor = -1;
    }

    /**
     * Persistent BYTE flag on the player marking them as downed: start() refuses such players,
     * tick() switches target or leaves, and caught() uses it to choose between a short pause and a
     * full catch.
     */
    private static final NamespacedKey DOWNED = NamespacedKey.fromString("assedio:a-terra");

    private final BackroomsPlugin core;
    private final Map<UUID, Hunt> hunts = new HashMap<>();
    /**
     * The single shared timer; null while no hunt is active, recreated by start().
     */
    private BukkitTask task;

    // ── config ───────────────────────────────────────────────────────────
    private boolean enabled = true;
    /**
     * Level ids, as returned by core.getApi().levelOf, where hunts may run; a config list replaces
     * the whole set.
     */
    private Set<String> levels = Set.of("level_1", "level_2", "level_3", "level_4", "level_5",
            "level_7", "level_37", "level_84", "level_101", "level_64637");
    /**
     * Each [min, max] pair is in seconds and drawn inclusively by between(int[]): first is the
     * delay after entering a level, between the wait after a hunt ends, search the SEARCH
     * duration.
     */
    private int[] first = {60, 120};
    private int[] between = {90, 180};
    private int[] search = {15, 25};
    /**
     * Compared against ticks since started (maxSeconds × 20); reaching it ends the hunt as an
     * escape.
     */
    private int maxSeconds = 120; // dopo tanto se ne va comunque
    /**
     * A noise while QUIET pulls nextAt to at most seconds + alertSeconds.
     */
    private int alertSeconds = 8;
    /**
     * Ticks without sight after which CHASE turns into SEARCH.
     */
    private int loseTicks = 60;
    /** Secondi di anticipo sul prossimo arrivo per ogni salto nei raid. */
    private int jumpSeconds = 2;
    /**
     * chaseSpeed is the base turned into the movement attribute by Ombra.speedAttribute; nearSpeed
     * is only used as the pathfinder multiplier sqrt(nearSpeed / chaseSpeed), e.g. sqrt(3 / 5) ≈
     * 0.77.
     */
    private double chaseSpeed = 5.0;
    private double nearSpeed = 3.0;
    /**
     * Horizontal ring, measured from the player's eye, in which start() looks for a hidden spawn
     * point.
     */
    private double spawnMin = 35.0, spawnMax = 50.0;
    /**
     * A straight 3D distance; reachesUp() adds a second catch case for players slightly above the
     * body.
     */
    private double catchDistance = 1.5;
    /** Quanto più in alto di lui ti prende ancora. */
    private double catchAbove = 2.5;
    /** Secondi di velocità ai giocatori vicini quando ruggisce. */
    private int roarSpeedSeconds = 5;
    /**
     * Players within this many blocks of the spotted player also get the Speed effect from the
     * roar.
     */
    private double roarSpeedRadius = 20.0;
    /** Nessun altro Segugio parte entro questo raggio da uno già in giro. */
    private double groupRadius = 64.0;
    /** Range del pathfinder (follow range). */
    private int pathRange = 64;
    /**
     * Base damage per catch, multiplied by 1 plus the raid damage bonus from spinta().
     */
    private double damage = 12.0;
    // ── la torcia lo stordisce ───────────────────────────────────────────
    private int darknessSeconds = 5;
    private int stunTicks = 40; // 2 secondi fermo sotto la luce
    /**
     * With STEP 2 the default of 20 needs ten consecutive runs in the beam before the stun.
     */
    private int torchToStun = 20; // tick di luce su di lui prima dello stordimento
    /** Livello → blocchi di cui ti trascina indietro quando ti prende. */
    private Map<String, Integer> dragBack = Map.of("level_4", 150);
    // ── la zona: gira attorno al giocatore e stringe il cerchio ──
    private int[] zoneStart = {12, 20};
    /**
     * Range in seconds, turned into ticks (×20) for threatAt at start and on each turnTo.
     */
    private int[] threatSeconds = {40, 60};
    /**
     * Each new zone radius is the previous one times zoneShrink, floored at zoneMin: 16 → 11.2 →
     * 7.84 → 5.49 → 4.0.
     */
    private double zoneShrink = 0.7, zoneMin = 4.0;
    /** Raggio in cui sente chi fa rumore. */
    private double hearRadius = 16.0;
    /** Entro questo raggio, senza vederti, accumula minaccia e poi se ne va. */
    private double threatRadius = 15.0;
    /** Probabilità di controllare l'armadio dove ti ha perso. */
    private double closetCheckChance = 0.5;
    /** Salvataggi in armadio prima che inizi a controllarli. */
    private int closetSaves = 2;
    /** Raggio per passare a un altro giocatore quando uno è a terra. */
    private double teamRadius = 32.0;
    // ── il furto ──
    private boolean steal = true;
    /**
     * Outside raids, the chance that the stolen item is dropped nearby rather than lost; inside
     * raids it is passed on to hideStolen.
     */
    private double stealChance = 0.3;
    /** Ruba anche l'armatura indossata. */
    private boolean stealArmor = true;
    // ── più siete, più corre ─────────────────────────────────────────────
    /** +5% velocità per ogni compagno nei 64 blocchi, e il tetto. */
    private double speedPerPlayer = 0.05, speedPerPlayerMax = 0.2;
    /**
     * Skull with the fixed skin, built once in the constructor and cloned for every body.
     */
    private final ItemStack head;

    public Segugio(BackroomsPlugin core) {
        this.core = core;
        // Times the head build and the warm-up for the log line below.
        long t0 = System.nanoTime();
        head = new ItemStack(Material.PLAYER_HEAD);
        head.editMeta(SkullMeta.class, meta -> meta.setPlayerProfile(EntityUtil.buildProfileFromUrl(SKIN)));
        // riscaldamento: crea (senza spawnarlo) uno zombie vestito e con la sua velocità
        try {
            // Uses the first loaded world; with no world loaded the warm-up is skipped and only
            // the head is built.
            World world = Bukkit.getWorlds().isEmpty() ? null : Bukkit.getWorlds().get(0);
            if (world != null) {
                // createEntity builds a zombie without adding it to the world, so dressing it and
                // setting its speed exercises those code paths with nothing spawned.
                Zombie z = world.createEntity(new Location(world, 0.0, world.getMinHeight(), 0.0), Zombie.class);
                dress(z, head.clone());
                AttributeInstance speed = z.getAttribute(Attribute.MOVEMENT_SPEED);
                if (speed != null) speed.setBaseValue(Ombra.speedAttribute(chaseSpeed));
            }
        } catch (RuntimeException | LinkageError e) {
            // LinkageError is caught as well, so a failing warm-up only logs a warning and
            // construction still completes.
            core.getJavaPlugin().getLogger().warning("backrooms: the Hound's warm-up: " + e);
        }
        core.getJavaPlugin().getLogger().info(String.format(Locale.ROOT,
                "backrooms: the Hound ready in %.1f ms", (System.nanoTime() - t0) / 1E06));
    }

    /**
     * A null section leaves every current value. Most keys default to the current field, so absent
     * keys keep earlier values; lose_seconds instead defaults to 3.0 s. Every value is clamped
     * into a usable range.
     */
    public void loadConfig(ConfigurationSection cfg) {
        if (cfg == null) return;
        enabled = cfg.getBoolean("enabled", true);
        if (cfg.isList("levels")) levels = Set.copyOf(cfg.getStringList("levels"));
        first = range(cfg, "first_seconds", first);
        between = range(cfg, "between_seconds", between);
        search = range(cfg, "search_seconds", search);
        maxSeconds = Math.max(20, cfg.getInt("max_seconds", maxSeconds));
        alertSeconds = Math.max(1, cfg.getInt("lever_alert_seconds", alertSeconds));
        jumpSeconds = Math.max(0, cfg.getInt("jump_seconds", jumpSeconds));
        // Seconds to ticks, rounded, floored at 10: 2.4 s → 48 ticks, 0.2 s → 10.
        loseTicks = Math.max(10, (int) Math.round(cfg.getDouble("lose_seconds", 3.0) * 20));
        chaseSpeed = Math.max(1.0, cfg.getDouble("chase_speed", chaseSpeed));
        // Clamped to at most chaseSpeed so the sqrt(nearSpeed / chaseSpeed) multiplier never
        // exceeds 1; chaseSpeed must be read first for this bound to use the new value.
        nearSpeed = Math.max(0.5, Math.min(chaseSpeed, cfg.getDouble("near_speed", nearSpeed)));
        List<Integer> sd = cfg.getIntegerList("spawn_distance");
        // Only a two-entry list is used; the entries are sorted, the minimum floored at 8 and the
        // maximum kept at least 2 above it: [50, 30] → 30..50, [5, 6] → 8..10.
        if (sd.size() == 2) {
            spawnMin = Math.max(8, Math.min(sd.get(0), sd.get(1)));
            spawnMax = Math.max(spawnMin + 2, Math.max(sd.get(0), sd.get(1)));
        }
        catchDistance = Math.max(0.8, cfg.getDouble("catch_distance", catchDistance));
        catchAbove = Math.max(0.0, cfg.getDouble("catch_above", catchAbove));
        roarSpeedSeconds = Math.max(0, cfg.getInt("roar_speed_seconds", roarSpeedSeconds));
        roarSpeedRadius = Math.max(0, cfg.getDouble("roar_speed_radius", roarSpeedRadius));
        damage = Math.max(0.0, cfg.getDouble("damage", damage));
        darknessSeconds = Math.max(0, cfg.getInt("darkness_seconds", darknessSeconds));
        groupRadius = Math.max(0, cfg.getDouble("group_radius", groupRadius));
        // The follow range is held between 16 and 128 blocks.
        pathRange = Math.max(16, Math.min(128, cfg.getInt("path_range", pathRange)));
        stunTicks = Math.max(0, cfg.getInt("stun_ticks", stunTicks));
        torchToStun = Math.max(1, cfg.getInt("torch_ticks_to_stun", torchToStun));
        zoneStart = range(cfg, "zone_start", zoneStart);
        zoneShrink = Math.max(0.1, Math.min(1.0, cfg.getDouble("zone_shrink", zoneShrink)));
        zoneMin = Math.max(1, cfg.getDouble("zone_min", zoneMin));
        hearRadius = Math.max(0, cfg.getDouble("hear_radius", hearRadius));
        threatRadius = Math.max(0, cfg.getDouble("threat_radius", threatRadius));
        threatSeconds = range(cfg, "threat_seconds", threatSeconds);
        closetSaves = Math.max(0, cfg.getInt("closet_saves", closetSaves));
        closetCheckChance = Math.max(0, Math.min(1, cfg.getDouble("closet_check_chance", closetCheckChance)));
        teamRadius = Math.max(0, cfg.getDouble("team_radius", teamRadius));
        steal = cfg.getBoolean("steal.enabled", steal);
        stealChance = Math.max(0, Math.min(1, cfg.getDouble("steal.chest_chance", stealChance)));
        stealArmor = cfg.getBoolean("steal.worn_armor", stealArmor);
        speedPerPlayer = Math.max(0, cfg.getDouble("speed_per_player", speedPerPlayer));
        speedPerPlayerMax = Math.max(0, cfg.getDouble("speed_per_player_max", speedPerPlayerMax));
        // A drag_back section replaces the whole map, with negative values raised to 0; without
        // the section the previous map stays.
        var dd = cfg.getConfigurationSection("drag_back");
        if (dd != null) {
            Map<String, Integer> m = new HashMap<>();
            for (String k : dd.getKeys(false)) m.put(k, Math.max(0, dd.getInt(k)));
            dragBack = Map.copyOf(m);
        }
    }

    /**
     * Reads a two-entry list as a sorted range with negatives raised to 0, e.g. [25, -3] → {0,
     * 25}; any other size keeps def. The sorting guarantees r[0] ≤ r[1], which between(int[])
     * relies on.
     */
    private static int[] range(ConfigurationSection c, String key, int[] def) {
        List<Integer> l = c.getIntegerList(key);
        return l.size() == 2
                ? new int[]{Math.max(0, Math.min(l.get(0), l.get(1))), Math.max(0, Math.max(l.get(0), l.get(1)))}
                : def;
    }

    /**
     * Uniform over both ends inclusive: {60, 120} yields 60..120. The bound r[1] - r[0] + 1 is at
     * least 1 because range() keeps the pair ordered.
     */
    private static int between(int[] r) {
        return r[0] + ThreadLocalRandom.current().nextInt(r[1] - r[0] + 1);
    }

    /**
     * False when disabled, when the world has no level id, or when the level is not listed.
     */
    public boolean allowedIn(String level) {
        return enabled && level != null && levels.contains(level);
    }

    /** Il Segugio è in giro per questo giocatore. */
    public boolean active(Player player) {
        // True for NEAR, CHASE, SEARCH and LEAVE; false for QUIET or a player with no Hunt.
        Hunt h = hunts.get(player.getUniqueId());
        return h != null && h.phase != Phase.QUIET;
    }

    public String describe(Player p) {
        // Status text such as "quiet in 42s" or "chase threat 3/50s"; threat and threatAt are
        // ticks, shown as whole seconds through integer division by 20.
        Hunt h = hunts.get(p.getUniqueId());
        if (h == null) return "none";
        return h.phase.name().toLowerCase()
                + (h.phase == Phase.QUIET
                ? " in " + Math.max(0, h.nextAt - h.seconds) + "s"
                : " threat " + h.threat / 20 + "/" + h.threatAt / 20 + "s")
                + (h.saves > 0 ? " closets " + h.saves : "");
    }

    /** Fa partire subito la caccia, se può. */
    public boolean soon(Player p) {
        // Starts at once regardless of nextAt. A Hunt created here has nextAt 0, so if start()
        // refuses, the next second() call for the same level tries again immediately.
        if (!allowedIn(core.getApi().levelOf(p.getWorld())) || p.isDead()) return false;
        Hunt h = hunts.computeIfAbsent(p.getUniqueId(), k -> new Hunt());
        if (h.phase != Phase.QUIET) return false;
        if (h.level == null) h.level = core.getApi().levelOf(p.getWorld());
        return start(p, h);
    }

    /** Lo manda via, se è in giro. */
    public boolean retreat(Player p) {
        // Only an active hunt with a body and not already leaving can be sent away.
        Hunt h = hunts.get(p.getUniqueId());
        if (h == null || h.phase == Phase.QUIET || h.phase == Phase.LEAVE || h.body == null) return false;
        goAway(p, h, Bukkit.getCurrentTick());
        return true;
    }

    // ── il tempo ─────────────────────────────────────────────────────────
    public void second(Player player, String level) {
        // seconds counts calls to this method, and nextAt is compared against that count, so the
        // timings assume one call per second for each player.
        if (!allowedIn(level) || player.isDead()) return;
        Hunt h = hunts.get(player.getUniqueId());
        // cambio di livello mentre non c'è: riparte il conto
        if (h == null || (h.phase == Phase.QUIET && !level.equals(h.level))) {
            // Fresh state both for a new player and for a level change while QUIET; during an
            // active hunt a level change keeps the hunt running.
            h = new Hunt();
            h.level = level;
            h.nextAt = between(first);
            hunts.put(player.getUniqueId(), h);
        }
        // While the director pauses this player the counter stops, so paused time never brings the
        // next arrival closer.
        if (core.getDirector().paused(player)) return;
        h.seconds++;

        if (h.phase == Phase.QUIET && h.seconds >= h.nextAt) {
            long t0 = core.getTimers().start();
            // A refused start leaves the hunt QUIET and retries five counted seconds later.
            if (!start(player, h)) h.nextAt = h.seconds + 5; // non è partito: ritenta tra poco
            core.getTimers().stop("segugio-start", t0);
        }
    }

    /** Nei raid ogni salto anticipa il prossimo arrivo di jumpSeconds. */
    public void jumped(Player player) {
        // Only QUIET hunts in levels whose id starts with "raid_" are brought forward, and only
        // while that level is still allowed.
        if (jumpSeconds <= 0) return;
        Hunt h = hunts.get(player.getUniqueId());
        if (h == null || h.phase != Phase.QUIET || h.level == null) return;
        if (!h.level.startsWith("raid_") || !allowedIn(h.level)) return;
        h.nextAt = jumpNext(h.seconds, h.nextAt, jumpSeconds);
    }

    /** Sei poco più in alto di lui e a portata in orizzontale. */
    public static boolean reachesUp(double dx, double dy, double dz, double radius, double above) {
        // Horizontal reach plus a small height window above the body: dx = 1, dz = 1, dy = 2 with
        // radius 1.5 and above 2.5 gives 2 ≤ 2.25 and 0 < 2 ≤ 2.5, so true; dy = 0 is excluded
        // because the plain distance check covers it.
        return dy > 0 && dy <= above && dx * dx + dz * dz <= radius * radius;
    }

    /** Anticipa nextAt di jumpSeconds, ma lascia almeno 5 secondi. */
    public static int jumpNext(int seconds, int nextAt, int jumpSeconds) {
        // With seconds 100: nextAt 130 and jump 2 → 128; nextAt 106 and jump 10 → max(105, 96) =
        // 105; nextAt 103 is only 3 away and stays.
        return (nextAt - seconds) > 5 ? Math.max(seconds + 5, nextAt - jumpSeconds) : nextAt;
    }

    /** Un rumore del giocatore: lo fa arrivare prima, o lo guida nella ricerca. */
    public void alert(Player player, Location at) {
        // heard is stored in every phase and consumed later by SEARCH; start() does not clear it,
        // so a noise heard while QUIET can steer a later search.
        if (!allowedIn(core.getApi().levelOf(player.getWorld()))) return;
        Hunt h = hunts.get(player.getUniqueId());
        if (h == null) return;
        h.heard = at.clone();
        if (h.phase == Phase.QUIET) {
            h.nextAt = Math.min(h.nextAt, h.seconds + alertSeconds);
        } else if (h.phase == Phase.SEARCH) {
            // In SEARCH the noise becomes the search centre and guarantees at least search[0] more
            // seconds of searching.
            h.searchAt = at.clone();
            h.searchUntil = Math.max(h.searchUntil, Bukkit.getCurrentTick() + 20 * search[0]);
        }
    }

    // ── l'apparizione ────────────────────────────────────────────────────
    /** Filtro esterno: a chi può dare la caccia. */
    private Predicate<Player> mayHunt = p -> true;
    /** Il giocatore che il Segugio sta colpendo in questo momento. */
    private static UUID hitting;
    /**
     * Cap shared by all hunts on path computations per server tick, enforced by pathBudget().
     */
    private static final int PATHS_PER_TICK = 3;

    public void setMayHunt(Predicate<Player> predicate) {
        // Null restores the default filter that accepts everyone.
        mayHunt = predicate == null ? p -> true : predicate;
    }

    /** Vero mentre il Segugio sta colpendo quel giocatore. */
    public static boolean hitting(UUID player) {
        // True only during the p.damage call inside caught(), and only for the player being hit.
        return player != null && player.equals(hitting);
    }

    /**
     * Refuses when the filter rejects the player, when they are downed, when another threat is
     * already on them, or when another live body in the same world is within groupRadius of them.
     * Otherwise it spawns the body out of sight, resets the hunt for NEAR and starts the task if
     * needed.
     */
    private boolean start(Player p, Hunt h) {
        if (!mayHunt.test(p)) return false;
        if (p.getPersistentDataContainer().has(DOWNED, PersistentDataType.BYTE)) return false;
        // uno alla volta
        if ((core.getOmbra() != null && core.getOmbra().active(p))
                || (core.getSmiler() != null && core.getSmiler().active(p))
                || core.getDirector().held(p) || core.getEntitySpawner().hunted(p)
                || (core.getLoop() != null && core.getLoop().in(p))) return false;
        // niente due Segugi vicini
        for (var e : hunts.entrySet()) {
            // Compares other bodies with the player's position, not with the new spawn point; the
            // current hunt and dead or removed bodies are skipped.
            Hunt other = e.getValue();
            if (other == h || other.body == null || !other.body.isValid()) continue;
            if (other.body.getWorld() != p.getWorld()) continue;
            if (other.body.getLocation().distanceSquared(p.getLocation()) < groupRadius * groupRadius) return false;
        }
        // First a point whose head position the player cannot see, then points behind the player
        // at the far and near spawn distances.
        Location at = hidden(p, spawnMin, spawnMax, 24);
        if (at == null) at = FearPlaces.behind(p, spawnMax);
        if (at == null) at = FearPlaces.behind(p, spawnMin);
        if (at == null) return false; // nessun posto: prova più tardi

        // The consumer runs before the zombie is added to the world, so every setting is in place
        // before its first tick.
        Zombie body = at.getWorld().spawn(at, Zombie.class, z -> {
            z.setAdult();
            z.setSilent(true);
            // Invulnerable, not saved with the chunk, never despawned for distance, never burning,
            // picking nothing up and pushing no one.
            z.setInvulnerable(true);
            z.setPersistent(false);
            z.setRemoveWhenFarAway(false);
            z.setShouldBurnInDay(false);
            z.setCanPickupItems(false);
            z.setCollidable(false);
            dress(z, head.clone());
            var speed = z.getAttribute(Attribute.MOVEMENT_SPEED);
            // Speed depends on nearby companions and raid bonuses at spawn time; turnTo()
            // recomputes it for a new target.
            if (speed != null) speed.setBaseValue(Ombra.speedAttribute(velocita(p)));
            var follow = z.getAttribute(Attribute.FOLLOW_RANGE);
            if (follow != null) follow.setBaseValue(pathRange);
            var kb = z.getAttribute(Attribute.KNOCKBACK_RESISTANCE);
            if (kb != null) kb.setBaseValue(1.0);
            // Duration -1 is infinite; ambient, particles and icon are all off.
            z.addPotionEffect(new PotionEffect(PotionEffectType.FIRE_RESISTANCE, -1, 0, false, false, false));
        });
        // niente goal vanilla: lo muove solo il pathfinder
        Bukkit.getMobGoals().removeAllGoals(body);
        body.getPathfinder().setCanFloat(true);
        EntitySpawner.tagEntity(body, "segugio");

        h.body = body;
        h.phase = Phase.NEAR;
        h.started = Bukkit.getCurrentTick();
        // Far in the past, meaning not yet seen.
        h.lastSeenTick = -1_000_000;
        h.nextPath = 0;
        h.pathTo = null;
        // First stuck check 200 ticks after spawning.
        h.stuckCheck = h.started + 200; // primo controllo blocco dopo 10 secondi
        h.stuckDist = Double.MAX_VALUE;
        // Five-second grace before looking for victims or closer players.
        h.retargetAt = h.started + 100;
        // With zone null, newZone() draws a fresh radius from zoneStart instead of shrinking the
        // last hunt's.
        h.zone = null;
        h.threat = 0;
        // threatAt in ticks: a draw of 50 s gives 1000 ticks of lurking nearby unseen before
        // leaving.
        h.threatAt = between(threatSeconds) * 20;
        h.checkCloset = 0;
        newZone(p, h, h.started);
        // The sniff plays at the spawn point and only this player hears it.
        p.playSound(at, Sound.ENTITY_WARDEN_SNIFF, SoundCategory.HOSTILE, 2f, 0.6f);
        hint(p);
        core.getDirector().silence(p, maxSeconds + 30); // niente altri spaventi durante la caccia
        // Lazily started; tick() cancels it once every hunt is QUIET.
        if (task == null) task = Bukkit.getScheduler().runTaskTimer(core.getJavaPlugin(), this::tick, STEP, STEP);
        core.getJavaPlugin().getLogger().info(String.format(Locale.ROOT,
                "backrooms: the Hound hunts %s (%.0f blocks away)", p.getName(), at.distance(p.getLocation())));
        return true;
    }

    /** Testa con la skin, il resto in cuoio nero. */
    private static void dress(Zombie body, ItemStack head) {
        // Clearing first drops anything the zombie had; drop chances of 0 mean the armour and head
        // are never dropped.
        EntityEquipment eq = body.getEquipment();
        eq.clear();
        eq.setHelmet(head);
        eq.setChestplate(black(Material.LEATHER_CHESTPLATE));
        eq.setLeggings(black(Material.LEATHER_LEGGINGS));
        eq.setBoots(black(Material.LEATHER_BOOTS));
        eq.setHelmetDropChance(0f);
        eq.setChestplateDropChance(0f);
        eq.setLeggingsDropChance(0f);
        eq.setBootsDropChance(0f);
    }

    private static ItemStack black(Material type) {
        var item = new ItemStack(type);
        // Near-black dye on every leather piece.
        item.editMeta(LeatherArmorMeta.class, m -> m.setColor(Color.fromRGB(0x10, 0x10, 0x12)));
        return item;
    }

    /** Un punto a terra dove l'occhio del giocatore non vede la testa del Segugio. */
    public static Location hidden(Player p, double min, double max, int tries) {
        // Tries up to tries random points in the ring between min and max around the eye, standing
        // at the player's block height. A point is accepted only if the ray from the eye to a spot
        // 1.6 above its feet hits a block; returns null when every try fails.
        ThreadLocalRandom rnd = ThreadLocalRandom.current();
        World world = p.getWorld();
        Location eye = p.getEyeLocation();
        for (int i = 0; i < tries; i++) {
            double angle = rnd.nextDouble() * Math.PI * 2;
            double dist = min + rnd.nextDouble() * (max - min);
            int bx = (int) Math.floor(eye.getX() + Math.cos(angle) * dist);
            int bz = (int) Math.floor(eye.getZ() + Math.sin(angle) * dist);
            // Columns in unloaded chunks are skipped, so the search never loads chunks.
            if (!world.isChunkLoaded(bx >> 4, bz >> 4)) continue;
            Location feet = ground(world, bx, p.getLocation().getBlockY(), bz);
            if (feet == null) continue;
            Location head = feet.clone().add(0, 1.6, 0);
            // The length must be taken before normalize(), which changes toHead in place.
            Vector toHead = head.toVector().subtract(eye.toVector());
            // In the ray trace fluids never block and passable blocks are ignored, so only solid
            // cover hides the head.
            double d = toHead.length();
            if (world.rayTraceBlocks(eye, toHead.normalize(), d,
                    FluidCollisionMode.NEVER, true) != null) return feet;
        }
        return null;
    }

    /** Un punto dove stare in piedi: prima FearPlaces, poi il terreno sotto il cielo. */
    private static Location ground(World world, int bx, int fromY, int bz) {
        // Falls back to open ground when FearPlaces finds no standing spot.
        Location standing = FearPlaces.standing(world, bx, fromY, bz);
        if (standing != null) return standing;
        // all'aperto: in cima alla colonna, non troppo lontano in altezza
        int top = world.getHighestBlockYAt(bx, bz, HeightMap.MOTION_BLOCKING_NO_LEAVES);
        if (Math.abs(top + 1 - fromY) > 12) return null;
        if (!world.getBlockAt(bx, top, bz).getType().isSolid()) return null;
        if (!world.getBlockAt(bx, top + 1, bz).getType().isAir()
                || !world.getBlockAt(bx, top + 2, bz).getType().isAir()) return null;
        if (world.getBlockAt(bx, top + 1, bz).getLightFromSky() == 0) return null;
        return new Location(world, bx + 0.5, top + 1, bz + 0.5);
    }

    /**
     * Marks the flag before sending, so the notice goes out once per player.
     */
    private void hint(Player p) {
        PersistentDataContainer pdc = p.getPersistentDataContainer();
        if (pdc.has(HINT, PersistentDataType.BYTE)) return;
        pdc.set(HINT, PersistentDataType.BYTE, (byte) 1);
        core.getNotices().notice(p, Lang.c(p, "segugio.hint"));
    }

    // ── il battito ───────────────────────────────────────────────────────
    private void tick() {
        // One run of the timer: for each active hunt it checks whether the hunt must end, handles
        // water, retargeting, stun and hiding, then moves the body according to its phase. Most
        // branches end with continue, so each hunt takes at most one action per run.
        long t0 = core.getTimers().start();
        int now = Bukkit.getCurrentTick();
        // Iterates over a copy of the entries, so changes to hunts made by calls during the loop
        // cannot disturb the iteration.
        for (var en : new ArrayList<>(hunts.entrySet())) {
            Hunt h = en.getValue();
            if (h.phase == Phase.QUIET) continue;
            Player p = Bukkit.getPlayer(en.getKey());

            // Ends the hunt when the player is gone or dead, the body is missing, the body became
            // invalid more than 2 ticks after spawning, it is in another world, or it fell to
            // within 2 blocks of the world's bottom.
            if (p == null || !p.isOnline() || p.isDead() || h.body == null
                    || (!h.body.isValid() && now - h.started > 2) // appena spawnato può non essere ancora valido
                    || p.getWorld() != h.body.getWorld() || h.body.getLocation().getY() < p.getWorld().getMinHeight() + 2) {
                if (p != null && p.isOnline() && !p.isDead()) {
                    core.getJavaPlugin().getLogger().info("backrooms: the Hound of " + p.getName() + " is gone ("
                            + (h.body == null ? "no body"
                            : !h.body.isValid() ? "body removed"
                            : p.getWorld() != h.body.getWorld() ? "other world"
                            : "fell at y " + h.body.getLocation().getBlockY()) + ")");
                }
                // escaped is false here: no closet door is remembered and no dig sound plays.
                leave(en.getKey(), h, p, false);
                continue;
            }

            // Running past maxSeconds counts as an escape, so a closet the player is hiding in is
            // remembered.
            if (now - h.started > maxSeconds * 20) {
                leave(en.getKey(), h, p, true);
                continue;
            }

            // lo zombie non deve convertirsi
            if (h.body.isConverting()) {
                // Stops any conversion in progress, so the body stays a zombie.
                h.body.setConversionTime(-1);
            }

            // ── in acqua: nuota, e se ci resta troppo lo si rimette a terra ──
            if (h.body.isInWater()) {
                if (h.wetSince < 0) h.wetSince = now;
                swim(h, p);
                if (now - h.wetSince > 100) {
                    Location out = hidden(p, 8, 16, 24);
                    if (out == null) out = FearPlaces.behind(p, 6);
                    if (out == null) out = FearPlaces.behind(p, 3);
                    if (out != null && h.body.teleport(out)) {
                        h.wetSince = -1;
                        h.pathTo = null;
                        h.nextPath = 0;
                        core.getJavaPlugin().getLogger().info(
                                "backrooms: the Hound was stuck in the water: out again near " + p.getName());
                    }
                }
            } else h.wetSince = -1;

            Location mine = h.body.getLocation();
            double dist = mine.distance(p.getLocation());

            // ── una vittima già presa è di nuovo in piedi nel raid: torna da lei ──
            if (h.phase != Phase.LEAVE && !h.victims.isEmpty() && now >= h.retargetAt) {
                // A victim standing again in the raid takes priority over every other move this
                // run.
                Player r = rialzato(p, h, mine);
                if (r != null) {
                    h.retargetAt = now + 20;
                    turnTo(h, p, r, now);
                    continue;
                }
            }

            // ── a terra, o una volta al secondo: c'è un bersaglio migliore? ──
            boolean down = p.getPersistentDataContainer().has(DOWNED, PersistentDataType.BYTE);
            // A downed target is rechecked every run, otherwise at most once a second. With no one
            // to switch to, a downed target makes the hunter leave.
            if (h.phase != Phase.LEAVE && (down || now >= h.retargetAt)) {
                h.retargetAt = now + 20;
                Player n = nearer(p, h, mine, dist, down);
                if (n != null) { turnTo(h, p, n, now); continue; }
                if (down) { goAway(p, h, now); continue; }
            }

            // Sounds come before the stun check, so a stunned body keeps making noise.
            sounds(p, h, now, dist);
            if (now < h.stunUntil) continue; // frastornato: non si muove

            // ── la torcia lo stordisce ──
            Location chest = mine.clone().add(0, 1.2, 0);
            // Light exposure must be continuous: any run without a beam hit resets torchTicks. On
            // stun it stops moving for stunTicks and counts as having seen the player, so CHASE
            // does not lose them during the stun.
            if (core.getTorch().beamHits(p, chest, 1.4, 14.0)) {
                h.torchTicks += STEP;
                if (h.torchTicks >= torchToStun) {
                    h.torchTicks = 0;
                    h.stunUntil = now + stunTicks;
                    h.body.getPathfinder().stopPathfinding();
                    core.getHiding().seen(p);
                    h.lastSeenTick = now;
                    p.playSound(mine, Sound.ENTITY_RAVAGER_STUNNED, SoundCategory.HOSTILE, 1f, 0.6f);
                    continue;
                }
            } else {
                h.torchTicks = 0;
            }

            // LEAVE ends after leaveUntil or once the player is more than 40 blocks away; until
            // then it walks to leaveTo at the near speed.
            if (h.phase == Phase.LEAVE) {
                if (now >= h.leaveUntil || dist > 40) {
                    leave(en.getKey(), h, p, true);
                    continue;
                }
                path(h, h.leaveTo, now, Math.sqrt(nearSpeed / chaseSpeed));
                continue;
            }

            // ── nascosto ──
            Hiding hiding = core.getHiding();
            // door records why the player is pulled out; an exposed hiding spot counts as reason
            // 0.
            int state = hiding.state(p, h.body); // 0 allo scoperto, 1 nascosto, 2 scoperto nel nascondiglio
            int door = state == 2 ? 0 : -1; // -1 nessun motivo, 0 rumore, 1 stessa porta, 2 controllo
            // A hidden player within hearRadius is treated as exposed when their closet door is
            // one they escaped from before (reason 1) or the one picked for a check (reason 2).
            if (state == 1) {
                Block adj = hiding.closetDoor(p);
                if (adj != null && dist <= hearRadius && (h.saved.contains(key(adj)) || key(adj) == h.checkCloset)) {
                    state = 2;
                    door = h.saved.contains(key(adj)) ? 1 : 2;
                }
            }
            // The body must reach the door before opening it. It opens when there is no door
            // front, the player is within 2.3 blocks, the body is within 1.8 blocks of the front
            // horizontally, or it has tried for 8 seconds and is within 6 blocks.
            if (state == 2) {
                Location front = hiding.doorFront(p);
                if (h.doorSince < 0) { h.doorSince = now; h.whyDoor = door; }
                // deve arrivare alla porta prima di aprirla
                if (front == null || dist <= 2.3
                        || flat(mine, front) <= 1.8 // ci è arrivato
                        || (now - h.doorSince > 160 && dist <= 6.0)) { // ci prova da un pezzo ed è vicino
                    // Placed on the door front facing the player before the player is pulled out
                    // and caught.
                    if (front != null) h.body.teleport(front.clone()
                            .setDirection(p.getLocation().toVector().subtract(front.toVector())));
                    hiding.eject(p);
                    // The reason is captured when the approach began, so the message matches why
                    // it came to the door.
                    if (h.whyDoor >= 0) p.sendMessage(Lang.c(p,
                            h.whyDoor == 0 ? "segugio.door-noise"
                                    : h.whyDoor == 1 ? "segugio.door-same" : "segugio.door-check"));
                    h.whyDoor = -1;
                    caught(en.getKey(), h, p); // ti tira fuori e ti prende
                    continue;
                }
                // Aggressive while walking to the door, at full path speed.
                chase(h, true);
                path(h, front, now, 1.0);
                continue;
            }
            // Reset whenever there is no door to open, so the next door approach starts its timer
            // and reason afresh.
            h.doorSince = -1;

            // Only a player in the open can be caught: within catchDistance in 3D, or slightly
            // above the body within reach and in its line of sight.
            if (state == 0 && (dist <= catchDistance || (reachesUp(
                    p.getX() - mine.getX(), p.getY() - mine.getY(), p.getZ() - mine.getZ(),
                    catchDistance, catchAbove) && h.body.hasLineOfSight(p)))) {
                caught(en.getKey(), h, p); // sul punto di ghermirti
                continue;
            }

            // Sight counts only in the open; a hidden player is never seen.
            boolean sees = state == 0 && hiding.sees(h.body, p);
            if (sees) h.lastSeenTick = now;
            // chi fa rumore vicino lo sente
            boolean heard = state == 0 && !sees && dist <= hearRadius && core.getStamina().noisy(p);
            // The increment sits inside the condition, so threat grows only on runs where the body
            // does not see the player, is not chasing and is within threatRadius; threat is reset
            // only by start() and turnTo().
            if (!sees && h.phase != Phase.CHASE && dist <= threatRadius && (h.threat += STEP) >= h.threatAt) {
                goAway(p, h, now); // ha ficcato il naso lì vicino senza vederlo: basta
                continue;
            }

            // Switched on the phase as it stood before this run; LEAVE and QUIET never reach here.
            switch (h.phase) {
                case NEAR -> {
                    // A hiding player is searched for around the current zone, or around the body
                    // if there is none.
                    if (state == 1) { search(h, h.zone != null ? h.zone : mine, now); continue; } // nascosto: lo cerca
                    if (sees) { spotted(p, h); continue; }
                    // A noise pulls the zone onto the player at the smallest radius for 200 ticks.
                    if (heard) {
                        h.zone = p.getLocation();
                        h.zoneRadius = zoneMin;
                        h.zoneUntil = now + 200;
                    } else if (h.zone == null || flat(mine, h.zone) < 3.0
                            || now >= h.zoneUntil || h.unreachable) {
                        // A new, tighter zone when there is none, when the body is within 3 blocks
                        // of it horizontally, when it has expired, or when it cannot be reached.
                        newZone(p, h, now);
                    }
                    path(h, h.zone, now, Math.sqrt(nearSpeed / chaseSpeed));
                    unstick(p, h, now, dist, false);
                }
                case CHASE -> {
                    // Lost when the player hides or has been out of sight for more than loseTicks.
                    if (state == 1 || now - h.lastSeenTick > loseTicks) {
                        Location lastSeen = hiding.lastSeen(p);
                        Block closet = state == 1 ? hiding.closetDoor(p) : null;
                        // After closetSaves escapes, a closet within 10 blocks of the last
                        // sighting (100 squared) is marked for checking with chance
                        // closetCheckChance.
                        if (closet != null && h.saves >= closetSaves && lastSeen != null
                                && closet.getLocation().distanceSquared(lastSeen) < 100
                                && ThreadLocalRandom.current().nextDouble() < closetCheckChance) {
                            h.checkCloset = key(closet); // lo controlla
                        }
                        search(h, lastSeen != null ? lastSeen : mine, now); // ti ha perso
                        core.getJavaPlugin().getLogger().info("backrooms: the Hound lost " + p.getName());
                        continue;
                    }
                    // Repaths only when the player has moved more than 1.5 blocks from the last
                    // target or the path is gone, and at most every 10 ticks.
                    path(h, p.getLocation(), now, 1.0);
                    // Stuck handling only while out of sight; in sight it keeps chasing.
                    if (!sees) unstick(p, h, now, dist, false);
                }
                case SEARCH -> {
                    if (sees) { spotted(p, h); continue; }
                    // A noise during the search is remembered and extends the search; the continue
                    // means no new path this run.
                    if (heard && h.heard == null) {
                        h.heard = p.getLocation();
                        h.searchUntil = Math.max(h.searchUntil, now + 20 * search[0]);
                        continue;
                    }
                    // An unsuccessful search ends as an escape, remembering the closet the player
                    // is in, if any.
                    if (now >= h.searchUntil) { leave(en.getKey(), h, p, true); continue; }
                    // One new search point every 60 ticks. A pending noise is consumed and becomes
                    // the new centre, so the search drifts towards noises.
                    if (now < h.nextPath) continue;
                    h.nextPath = now + 60;
                    ThreadLocalRandom rnd = ThreadLocalRandom.current();
                    Location at = h.heard != null ? h.heard : h.searchAt;
                    h.heard = null;
                    h.searchAt = at;
                    // A random spot within ±5 blocks of the centre, used only if its chunk is
                    // loaded and FearPlaces finds standing room; otherwise the centre itself.
                    int bx = at.getBlockX() + rnd.nextInt(-5, 6);
                    int bz = at.getBlockZ() + rnd.nextInt(-5, 6);
                    Location spot = at.isWorldLoaded() && at.getWorld().isChunkLoaded(bx >> 4, bz >> 4)
                            ? FearPlaces.standing(at.getWorld(), bx, at.getBlockY(), bz) : null;
                    // Clearing pathTo makes path() compute afresh if the body chases again; this
                    // moveTo does not go through pathBudget.
                    h.pathTo = null;
                    h.body.getPathfinder().moveTo(spot != null ? spot : at, 0.6);
                }
                default -> { }
            }
        }
        // Cancelled once every hunt is QUIET; the next start() creates a new task.
        if (hunts.values().stream().noneMatch(h -> h.phase != Phase.QUIET) && task != null) {
            task.cancel();
            task = null;
        }
        core.getTimers().stop("segugio", t0);
    }

    /**
     * Il giocatore più vicino a cui passare: se il bersaglio è a terra chiunque
     * nel raggio di squadra, altrimenti solo chi è ben più vicino, e oltre i 16
     * blocchi solo se lo vede.
     */
    private Player nearer(Player p, Hunt h, Location mine, double margin, boolean down) {
        Player best = null;
        double bestDist = Double.MAX_VALUE;
        for (Player q : p.getWorld().getPlayers()) {
            if (q == p || q.isDead() || !q.isOnline()) continue;
            GameMode m = q.getGameMode();
            if (m != GameMode.SURVIVAL && m != GameMode.ADVENTURE) continue;
            double d = mine.distance(q.getLocation());
            // Keeps the nearest candidate within 24 blocks, or within teamRadius when the target
            // is down.
            if (d >= bestDist || d > (down ? teamRadius : 24.0)) continue;
            if (h.victims.contains(q.getUniqueId())) continue; // già preso
            if (!down) {
                // Not down: a candidate must be at least 5 blocks nearer than the current target:
                // current 20, candidate 14 → 19 ≤ 20 accepted; candidate 16 → 21 rejected.
                if (d + 5 > margin) continue;
                if (d > 16 && !core.getHiding().sees(h.body, q)) continue;
            }
            Hunt th = hunts.get(q.getUniqueId());
            // The candidate needs a QUIET Hunt in the same level, so a player without a Hunt
            // record is never chosen; this also guarantees turnTo() finds one.
            if (th == null || th.phase != Phase.QUIET || h.level == null || !h.level.equals(th.level)) continue;
            if (q.getPersistentDataContainer().has(DOWNED, PersistentDataType.BYTE)) continue;
            if (core.getHiding().closetDoor(q) != null) continue; // nascosto nell'armadio
            if (core.getOmbra() != null && core.getOmbra().active(q)) continue;
            if (core.getSmiler() != null && core.getSmiler().active(q)) continue;
            if (core.getDirector().held(q) || core.getEntitySpawner().hunted(q)
                    || (core.getLoop() != null && core.getLoop().in(q))) continue;
            bestDist = d;
            best = q;
        }
        return best;
    }

    /** Passa il corpo e la caccia a un altro giocatore. */
    private void turnTo(Hunt h, Player p, Player r, int now) {
        // th is non-null because nearer() and rialzato() return only players with a Hunt. The
        // body, start tick and stun carry over, so maxSeconds still counts from the original
        // spawn.
        Hunt th = hunts.get(r.getUniqueId());
        th.body = h.body;
        th.started = h.started;
        th.stunUntil = h.stunUntil;
        th.lastSeenTick = -1_000_000;
        th.nextPath = 0;
        th.pathTo = null;
        th.stuckCheck = now + 100;
        th.stuckDist = Double.MAX_VALUE;
        th.unreachable = false;
        th.doorSince = -1;
        th.heard = null;
        th.threat = 0;
        th.threatAt = between(threatSeconds) * 20;
        th.checkCloset = 0;
        th.retargetAt = now + 20;
        // The victims set moves with the body, so players already caught stay excluded after the
        // switch.
        th.victims = h.victims; // le vittime passano al nuovo bersaglio
        h.victims = new HashSet<>();
        var speed = th.body.getAttribute(Attribute.MOVEMENT_SPEED);
        if (speed != null) speed.setBaseValue(Ombra.speedAttribute(velocita(r)));
        th.wetSince = h.wetSince;
        // The new target starts in NEAR with its zone on their own position at the smallest
        // radius.
        th.zone = r.getLocation();
        th.zoneRadius = zoneMin;
        th.zoneUntil = now + 200;
        th.phase = Phase.NEAR;

        // The old target goes QUIET with a fresh wait drawn from between, without the raid
        // multiplier that leave() applies.
        h.body = null;
        h.phase = Phase.QUIET;
        h.zone = null;
        h.checkCloset = 0;
        h.doorSince = -1;
        h.heard = null;
        h.nextAt = h.seconds + between(between);
        core.getDirector().release(p);
        core.getDirector().silence(r, maxSeconds + 30);
        hint(r);
        chase(th, false);
        core.getJavaPlugin().getLogger().info("backrooms: the Hound turns from "
                + p.getName() + " to " + r.getName());
        // If the new target is already in sight, CHASE starts immediately.
        if (core.getHiding().sees(th.body, r)) spotted(r, th);
    }

    /** Ti ha visto: smette di vagare e ti corre dietro. */
    private void spotted(Player p, Hunt h) {
        // Called from NEAR or SEARCH, and from turnTo(); switching from NEAR adds static and a
        // heartbeat on top of the lower-pitched roar.
        h.lastSeenTick = Bukkit.getCurrentTick();
        core.getHiding().seen(p);
        boolean near = h.phase == Phase.NEAR;
        h.phase = Phase.CHASE;
        chase(h, true);
        h.nextPath = 0;
        p.playSound(h.body.getLocation(), Sound.ENTITY_RAVAGER_ROAR, SoundCategory.HOSTILE, 2f, near ? 0.5f : 0.7f);
        if (near) {
            core.getVisor().statica(p, 12);
            p.playSound(p.getLocation(), Sound.ENTITY_WARDEN_HEARTBEAT, SoundCategory.HOSTILE, 1f, 1.3f);
        }
        // L'urlo concede Velocità II al giocatore e a chi gli è vicino.
        if (roarSpeedSeconds > 0) {
            // Speed amplifier 1, i.e. Speed II, for roarSpeedSeconds. The spotted player always
            // gets it; others need to be alive, in survival or adventure and within
            // roarSpeedRadius of them.
            var boost = new PotionEffect(PotionEffectType.SPEED, roarSpeedSeconds * 20, 1);
            for (Player q : p.getWorld().getPlayers()) {
                GameMode m = q.getGameMode();
                if (q.isDead() || m != GameMode.SURVIVAL && m != GameMode.ADVENTURE) continue;
                if (q != p && q.getLocation().distanceSquared(p.getLocation()) > roarSpeedRadius * roarSpeedRadius) continue;
                q.addPotionEffect(boost);
            }
        }
        core.getJavaPlugin().getLogger().info("backrooms: the Hound saw " + p.getName());
    }

    /**
     * The first zone of a hunt draws its radius from zoneStart; each later call shrinks it, e.g.
     * 16 × 0.7 = 11.2, never below zoneMin. It lasts 240 ticks.
     */
    private void newZone(Player p, Hunt h, int now) {
        h.zoneRadius = h.zone == null
                ? zoneStart[0] + ThreadLocalRandom.current().nextDouble() * (zoneStart[1] - zoneStart[0])
                : Math.max(zoneMin, h.zoneRadius * zoneShrink);
        h.zoneUntil = now + 240;
        Location at = p.getLocation();
        ThreadLocalRandom rnd = ThreadLocalRandom.current();
        // Eight random points on the circle of that radius around the player; if none has ground,
        // the player's own position is the zone.
        for (int i = 0; i < 8; i++) {
            double angle = rnd.nextDouble() * Math.PI * 2;
            Location spot = ground(p.getWorld(),
                    (int) Math.floor(at.getX() + Math.cos(angle) * h.zoneRadius), at.getBlockY(),
                    (int) Math.floor(at.getZ() + Math.sin(angle) * h.zoneRadius));
            if (spot != null) { h.zone = spot; return; }
        }
        h.zone = at.clone();
    }

    private void goAway(Player p, Hunt h, int now) {
        h.phase = Phase.LEAVE;
        chase(h, false);
        // Direction from the player through the body, flattened; a body exactly on the player
        // falls back to +X.
        Vector away = h.body.getLocation().toVector()
                .subtract(p.getLocation().toVector()).setY(0);
        if (away.lengthSquared() < 1e-6) away = new Vector(1, 0, 0);
        Location to = Gaze.hidden(p, 28, 40, away, 50, 16);
        // Without a hidden spot, 20 blocks further from the player along that direction.
        h.leaveTo = to != null ? to : h.body.getLocation().add(away.normalize().multiply(20));
        // LEAVE lasts at most 120 ticks before the body is removed.
        h.leaveUntil = now + 120;
        h.pathTo = null;
        h.nextPath = 0;
        core.getJavaPlugin().getLogger().info("backrooms: the Hound leaves " + p.getName() + " (threat)");
    }

    private void search(Hunt h, Location at, int now) {
        h.phase = Phase.SEARCH;
        chase(h, false);
        h.searchAt = at.clone();
        // nextPath = now makes the first search move happen on the next run.
        h.searchUntil = now + 20 * between(search);
        h.nextPath = now;
    }

    /**
     * Aggressive only during CHASE and door approaches; every other phase change turns it off.
     */
    private static void chase(Hunt h, boolean on) {
        h.body.setAggressive(on);
    }

    private static void sounds(Player p, Hunt h, int now, double dist) {
        if (now < h.nextSound) return;
        Location l = h.body.getLocation();
        ThreadLocalRandom rnd = ThreadLocalRandom.current();
        switch (h.phase) {
            // Idle phases make a sound every 20–39 ticks, a sniff one time in three, otherwise a
            // step.
            case NEAR, SEARCH, LEAVE -> {
                h.nextSound = now + 20 + rnd.nextInt(20);
                if (rnd.nextInt(3) == 0) p.playSound(l, Sound.ENTITY_WARDEN_SNIFF, SoundCategory.HOSTILE, 2f, 0.7f);
                else p.playSound(l, Sound.ENTITY_RAVAGER_STEP, SoundCategory.HOSTILE, 1.6f, 0.5f);
            }
            // CHASE steps every 6 ticks.
            default -> {
                h.nextSound = now + 6;
                p.playSound(l, Sound.ENTITY_RAVAGER_STEP, SoundCategory.HOSTILE, 1.8f, 0.7f);
            }
        }
        // Runs come every 2 ticks and 30 is even, so exactly one of now % 30 = 0 or 1 falls on a
        // run: one heartbeat every 30 ticks while within 10 blocks.
        if (dist < 10 && now % 30 < 2) {
            p.playSound(p.getLocation(), Sound.ENTITY_WARDEN_HEARTBEAT, SoundCategory.HOSTILE, 0.9f, 1.0f);
        }
    }

    /**
     * Bloccato? Ogni cinque secondi: se il percorso non arriva al giocatore
     * (o, con force, non si è avvicinato di almeno un blocco e mezzo), lo si
     * rimette fuori vista più vicino, provando fino a tre distanze.
     */
    private void unstick(Player p, Hunt h, int now, double dist, boolean force) {
        // Checked every 100 ticks. With the budget used up, the check moves to the next tick
        // instead of waiting another 100.
        if (now < h.stuckCheck) return;
        // Every caller passes force false, so the decision here rests on unreachable.
        boolean bad = h.unreachable || (force && dist > h.stuckDist - 1.5);
        if (bad && !pathBudget(now)) { h.stuckCheck = now + 1; return; } // budget finito: riprova al prossimo tick
        h.stuckCheck = now + 100;
        h.stuckDist = dist;
        if (!bad) return;
        Location at = null;
        boolean reach = false;
        // Tries rings 20–30, 15–25 and 10–20 blocks, or behind the player at 20, 15 and 10,
        // stopping at the first spot from which a path reaches within 2.5 blocks of the player.
        // Each try after the first needs a budget slot of its own.
        for (int i = 0; i < 3 && !reach; i++) {
            if (i > 0 && !pathBudget(now)) break;
            Location out = hidden(p, 20 - 5 * i, 30 - 5 * i, 24);
            if (out == null) out = FearPlaces.behind(p, 20 - 5 * i);
            if (out == null || !h.body.teleport(out)) continue;
            at = out;
            Pathfinder.PathResult path = h.body.getPathfinder().findPath(p.getLocation());
            Location end = path == null ? null : path.getFinalPoint();
            reach = end != null && end.distanceSquared(p.getLocation()) <= 6.25;
        }
        // No successful teleport leaves the hunt untouched.
        if (at == null) return;
        core.getJavaPlugin().getLogger().info(String.format(Locale.ROOT,
                "backrooms: the Hound was stuck %.0f blocks from %s: out again %.0f away%s",
                dist, p.getName(), at.distance(p.getLocation()), reach ? "" : " (no way to him yet)"));
        // If no try reached the player, the hunt stays unreachable and is checked again in 100
        // ticks.
        h.unreachable = !reach;
        h.pathTo = null;
        h.nextPath = 0;
        h.stuckDist = Double.MAX_VALUE;
    }

    /**
     * Static, so the per-tick budget is shared by every hunt.
     */
    private static int pathTick = -1, pathsThisTick;

    /** Al massimo PATHS_PER_TICK calcoli di percorso per tick. */
    static boolean pathBudget(int now) {
        // Resets on a new tick; in tick 500 the first three calls return true and the fourth
        // false. Calls that return false still increment the counter.
        if (now != pathTick) {
            pathTick = now;
            pathsThisTick = 0;
        }
        return pathsThisTick++ < PATHS_PER_TICK;
    }

    private static void path(Hunt h, Location target, int now, double speed) {
        if (now < h.nextPath) return;
        // A target within 1.5 blocks (2.25 squared) of the last one reuses the current path while
        // the pathfinder still has it.
        boolean move = h.pathTo == null || h.pathTo.getWorld() != target.getWorld()
                || h.pathTo.distanceSquared(target) > 2.25;
        if (!move && h.body.getPathfinder().hasPath()) return;
        // budget finito: si riprova al prossimo giro
        if (!pathBudget(now)) return;
        // Throttles recomputation to once every 10 ticks; the target is remembered before the
        // search so a failed one is not retried at once for the same spot.
        h.nextPath = now + 10;
        h.pathTo = target.clone();
        var pf = h.body.getPathfinder();
        Pathfinder.PathResult result = pf.findPath(target);
        // se il percorso non finisce vicino alla meta, è irraggiungibile
        Location reached = result == null ? null : result.getFinalPoint();
        // No path, or one ending more than 2.5 blocks (6.25 squared) from the target, marks it
        // unreachable, which NEAR and unstick() act on.
        h.unreachable = reached == null || reached.distanceSquared(target) > 6.25;
        if (result != null) pf.moveTo(result, speed);
    }

    private void caught(UUID key, Hunt h, Player p) {
        // il colpo non deve spingerlo: la velocità si ripristina dopo
        Vector kept = p.getVelocity();
        // hitting marks the damage as coming from the hunter, and finally clears it even if damage
        // throws. The velocity saved before is restored afterwards, so the hit causes no
        // knockback.
        hitting = p.getUniqueId();
        // Damage × (1 + raid damage bonus): 12 with a bonus of 0.5 gives 18.
        try { p.damage(damage * (1 + spinta(p)[1])); } finally { hitting = null; }
        p.setVelocity(kept);
        Director.darkness(p, darknessSeconds);
        core.getVisor().statica(p, 20);
        p.playSound(p.getLocation(), Sound.ENTITY_WARDEN_ROAR, SoundCategory.HOSTILE, 1f, 0.8f);
        core.getJavaPlugin().getLogger().info("backrooms: the Hound caught " + p.getName());

        // ── di quanti blocchi ti trascina indietro ──
        String level = core.getApi().levelOf(p.getWorld());
        // Blocks to drag the player back in this level, 0 when the level is not in dragBack.
        int drag = level == null ? 0 : dragBack.getOrDefault(level, 0);
        int now = Bukkit.getCurrentTick();
        boolean raid = core.getRaid() != null && core.getRaid().inRaid(p);
        boolean down = p.getPersistentDataContainer().has(DOWNED, PersistentDataType.BYTE);
        // In a raid, a player still standing only gets a 30-tick pause from the body; nothing is
        // stolen and they are not added to victims.
        if (raid && !down && !p.isDead()) {
            // nel raid, ancora in piedi: solo una breve pausa, niente furto
            h.stunUntil = now + 30;
            return;
        }
        // Theft happens only if the hit did not kill the player.
        if (!p.isDead()) ruba(p, raid);
        // Recorded so nearer() and turnTo() will not pick this player again during this hunt, and
        // so rialzato() can come back for them.
        h.victims.add(p.getUniqueId());

        // ── passa a un altro giocatore vicino, se c'è ──
        Player r = h.body != null && h.body.isValid()
                ? nearer(p, h, h.body.getLocation(), Double.MAX_VALUE, true) : null;
        // The handover uses the downed rules: anyone eligible within teamRadius. The drag runs
        // after the handover, so the teleport happens with the body already on someone else.
        if (r != null) {
            turnTo(h, p, r, now);
            if (drag > 0 && !p.isDead()) dragBack(p, drag);
            return;
        }

        // No one to hand over to: the body is removed and the hunt waits again.
        leave(key, h, p, false);
        if (p.isDead()) core.getDirector().silence(p, 20); // niente spaventi mentre è morto
        if (drag > 0 && !p.isDead()) dragBack(p, drag);
    }

    /** Bonus del raid: velocità, danno e moltiplicatore dell'attesa. */
    private double[] spinta(Player p) {
        // Returns {speed bonus, damage bonus, wait multiplier}: {0, 0, 1} without a raid module,
        // the raid's boost while in a raid, otherwise a value based on the counted seconds of the
        // player's hunt.
        return core.getRaid() == null ? new double[]{0.0, 0.0, 1.0}
                : core.getRaid().inRaid(p) ? core.getRaid().houndBoost(p)
                : core.getRaid().houndTime(hunts.get(p.getUniqueId()) == null ? 0
                        : hunts.get(p.getUniqueId()).seconds);
    }

    /** Velocità: più compagni nei 64 blocchi (fino al tetto), più i bonus del raid. */
    private double velocita(Player p) {
        // chaseSpeed 5 with 3 companions: 5 × (1 + 0.15) = 5.75; with 6 companions the bonus caps
        // at 0.2, giving 6.0.
        return chaseSpeed * (1 + Math.min(speedPerPlayerMax, speedPerPlayer * compagni(p)) + spinta(p)[0]);
    }

    private static int compagni(Player p) {
        int n = 0;
        for (Player q : p.getWorld().getPlayers()) {
            if (q == p || q.isDead()) continue;
            GameMode m = q.getGameMode();
            if (m != GameMode.SURVIVAL && m != GameMode.ADVENTURE) continue;
            // Counts living players in survival or adventure in the same world within 64 blocks
            // (4096 squared).
            if (q.getLocation().distanceSquared(p.getLocation()) <= 64.0 * 64.0) n++;
        }
        return n;
    }

    /** Una vittima già presa, di nuovo in piedi nel raid, entro il raggio di squadra. */
    private Player rialzato(Player from, Hunt h, Location at) {
        Player best = null;
        // Starts at teamRadius squared, so only victims strictly inside the team radius qualify.
        double bestDist = teamRadius * teamRadius;
        for (var vid : h.victims) {
            Player q = Bukkit.getPlayer(vid);
            if (q == null || q == from || q.isDead() || q.getWorld() != at.getWorld()) continue;
            if (core.getRaid() == null || !core.getRaid().inRaid(q)) continue;
            if (q.getPersistentDataContainer().has(DOWNED, PersistentDataType.BYTE)) continue;
            Hunt th = hunts.get(q.getUniqueId());
            // The victim must be in the raid, standing, not in a closet and have a QUIET hunt in
            // the same level; the nearest is returned.
            if (th == null || th.phase != Phase.QUIET || h.level == null || !h.level.equals(th.level)) continue;
            if (core.getHiding().closetDoor(q) != null) continue;
            double d = q.getLocation().distanceSquared(at);
            if (d < bestDist) { bestDist = d; best = q; }
        }
        return best;
    }

    /**
     * In acqua: spinge il corpo verso la meta; davanti a un bordo salibile
     * lo fa saltare, sott'acqua lo tiene a galla.
     */
    private static void swim(Hunt h, Player p) {
        Zombie z = h.body;
        Location at = z.getLocation();
        // Heads for the last path target when it is in the same world, otherwise straight at the
        // player.
        Location dest = h.pathTo != null && h.pathTo.getWorld() == at.getWorld() ? h.pathTo : p.getLocation();
        Vector push = dest.toVector().subtract(at.toVector()).setY(0);
        // Already within 0.01 blocks horizontally: no push.
        if (push.lengthSquared() < 1e-4) return;
        push.normalize();
        // A solid block 0.9 blocks ahead with two free blocks above counts as a climbable ledge
        // and triggers a 0.6 jump.
        Block ahead = at.clone().add(push.clone().multiply(0.9)).getBlock();
        boolean ledge = ahead.getType().isSolid()
                && !ahead.getRelative(BlockFace.UP).getType().isSolid()
                && !ahead.getRelative(BlockFace.UP, 2).getType().isSolid();
        // Otherwise keeps any upward motion already present, or lifts at 0.25 when fully under
        // water.
        double up = ledge ? 0.6
                : Math.max(z.getVelocity().getY(), z.isUnderWater() ? 0.25 : 0.0);
        // Horizontal speed 0.3 towards the destination.
        z.setVelocity(push.multiply(0.3).setY(up));
    }

    /**
     * Ruba l'oggetto di più valore. Nel raid decide il raid cosa si può
     * rubare e dove va a finire; fuori a volte lo nasconde lì vicino.
     */
    private void ruba(Player p, boolean raid) {
        if (!steal) return;
        PlayerInventory inv = p.getInventory();
        int best = -1;
        // valore() returns at least 1, so starting at 0 lets any item win; a tie goes to the
        // larger stack and, on equal stacks, to the lower slot.
        int bestRank = 0;
        int bestAmount = 0;
        // In Bukkit's player inventory slots 0–35 are hotbar and storage, 36–39 armour and 40 the
        // off hand, so stealArmor also covers the off hand.
        int last = stealArmor ? 40 : 35;
        for (int i = 0; i <= last; i++) {
            if (i >= 36 && i < 40 && !stealArmor) continue;
            ItemStack it = inv.getItem(i);
            if (it == null || it.isEmpty()) continue;
            if (raid && !core.getRaid().stealable(p, i, it)) continue;
            int rank = valore(it);
            if (rank > bestRank || (rank == bestRank && it.getAmount() > bestAmount)) {
                best = i;
                bestRank = rank;
                bestAmount = it.getAmount();
            }
        }
        if (best < 0) return;
        // The item is removed before placement; when it is not hidden it is gone for good.
        ItemStack stolen = inv.getItem(best).clone();
        inv.setItem(best, null);
        boolean hidden;
        // In a raid, the raid decides whether and where the item is hidden.
        if (raid) {
            hidden = core.getRaid().hideStolen(p, stolen, stealChance);
        } else {
            // a volte lo lascia lì vicino, fuori vista, da ritrovare
            hidden = ThreadLocalRandom.current().nextDouble() < stealChance;
            // A hidden spot 15–30 blocks away; without one the item is lost and no hint is given.
            Location spot = hidden ? hidden(p, 15, 30, 24) : null;
            if (spot != null) {
                Item item = p.getWorld().dropItem(spot, stolen);
                // Glowing and never expiring so it can be found, but not saved with the chunk.
                item.setUnlimitedLifetime(true);
                item.setGlowing(true);
                item.setPersistent(false);
            } else hidden = false;
        }

        // E.g. "3x golden apple", shown in the title, in chat and to nearby players.
        String name = stolen.getAmount() + "x " + nome(stolen);
        p.showTitle(Title.title(Lang.c(p, "segugio.stolen-title"),
                Lang.c(p, "segugio.stolen-subtitle", "item", name),
                Title.Times.times(Duration.ofMillis(200), Duration.ofSeconds(4), Duration.ofSeconds(1))));
        p.sendMessage(Lang.c(p, "segugio.stolen-chat", "item", name));
        if (hidden) p.sendMessage(Lang.c(p, "segugio.stolen-hint"));

        // suoni, e avviso a chi è nei 64 blocchi
        p.playSound(p.getLocation(), Sound.ENTITY_ITEM_BREAK, SoundCategory.HOSTILE, 1.5f, 0.5f);
        p.playSound(p.getLocation(), Sound.ENTITY_WITCH_CELEBRATE, SoundCategory.HOSTILE, 1.2f, 0.6f);
        // Players within 64 blocks in the same world hear about the theft.
        for (Player q : p.getWorld().getPlayers()) {
            if (q == p || q.getLocation().distanceSquared(p.getLocation()) > 64.0 * 64.0) continue;
            q.sendMessage(Lang.c(q, "segugio.stolen-others", "player", p.getName(), "item", name));
            q.playSound(q.getLocation(), Sound.ENTITY_WITCH_CELEBRATE, SoundCategory.HOSTILE, 0.8f, 0.6f);
        }
        core.getJavaPlugin().getLogger().info("backrooms: the Hound stole "
                + stolen.getType() + " x" + stolen.getAmount() + " from " + p.getName()
                + (hidden ? " (hidden)" : " (gone)"));
    }

    /** Valore di un oggetto per il furto: più è alto, prima lo prende. */
    static int valore(ItemStack item) {
        // The first matching rule wins, so an enchanted diamond sword ranks 5, not 4: netherite 6,
        // diamond 5, enchanted 4, raid items or trophies 3, ingots and some gems or blocks 2,
        // anything else 1.
        String mat = item.getType().name();
        if (mat.contains("NETHERITE")) return 6;
        if (mat.contains("DIAMOND")) return 5;
        if (!item.getEnchantments().isEmpty() || item.getType() == Material.ENCHANTED_BOOK) return 4;
        if (RaidItems.id(item) != null
                || (item.hasItemMeta() && item.getItemMeta().getPersistentDataContainer()
                .has(RaidItems.TROPHY))) return 3;
        // Matches any ingot, emerald, lapis, amethyst and echo shards, and gold, iron, emerald and
        // lapis blocks, e.g. IRON_INGOT or GOLD_BLOCK.
        if (mat.endsWith("_INGOT") || mat.equals("EMERALD") || mat.equals("LAPIS_LAZULI")
                || mat.equals("AMETHYST_SHARD") || mat.equals("ECHO_SHARD")
                || (mat.endsWith("_BLOCK") && (mat.startsWith("GOLD") || mat.startsWith("IRON")
                || mat.startsWith("EMERALD") || mat.startsWith("LAPIS")))) return 2;
        return 1;
    }

    /**
     * A custom display name as plain text, otherwise the material key.
     */
    private static String nome(ItemStack item) {
        if (item.hasItemMeta() && item.getItemMeta().hasDisplayName()) {
            return PlainTextComponentSerializer.plainText()
                    .serialize(item.getItemMeta().displayName());
        }
        // E.g. "golden_apple" becomes "golden apple".
        return item.getType().getKey().getKey().replace('_', ' ');
    }

    /**
     * Ti trascina di n blocchi verso lo spawn del mondo, sul primo terreno
     * asciutto; se lì non c'è, prova avanti e indietro a passi di 16 blocchi.
     */
    private void dragBack(Player p, int blocks) {
        // The target lies blocks towards the world spawn; slide is a 16-block step along the same
        // direction for the retries, or zero when the player already stands on the spawn.
        Location spawn = p.getWorld().getSpawnLocation();
        double[] target = dragTarget(p.getX(), p.getZ(), spawn.getX(), spawn.getZ(), blocks);
        Vector dir = new Vector(target[0] - p.getX(), 0, target[1] - p.getZ());
        Vector slide = dir.lengthSquared() < 1e-6 ? new Vector()
                : dir.normalize().multiply(16);
        dragTry(p, blocks, p.getWorld(), target[0], target[1], slide, 0);
    }

    private void dragTry(Player p, int blocks, World world, double cx, double cz, Vector slide, int attempt) {
        // After six chunk loads without dry ground it gives up with a warning and the player stays
        // where they are.
        if (attempt >= 6) {
            core.getJavaPlugin().getLogger().warning(
                    "backrooms: no dry ground to drag " + p.getName() + " back to");
            return;
        }
        int bx = (int) Math.floor(cx);
        int bz = (int) Math.floor(cz);
        // Loads the target chunk asynchronously, so the drag happens some time after the catch.
        world.getChunkAtAsync(bx >> 4, bz >> 4).whenComplete((chunk, err) -> {
            // By then the player may have left, died or changed world; in those cases nothing
            // happens.
            if (err != null || chunk == null || !p.isOnline() || p.isDead()
                    || p.getWorld() != world) return;
            // bx & 15 is the column inside the chunk even for negative coordinates: bx = -3 is
            // chunk -1 (-3 >> 4), column 13.
            Location back = dry(chunk, bx & 15, bz & 15);
            if (back == null) {
                // The retry offsets alternate sides and widen: attempts 0 to 4 move the last target
                // by +1, -2, +3, -4, +5 times the slide. With a 16-block slide the retries land
                // +16, -16, +32, -32, +48 blocks from the first target.
                double t = (attempt % 2 == 0 ? 1 : -1) * (attempt + 1);
                dragTry(p, blocks, world, cx + slide.getX() * t, cz + slide.getZ() * t,
                        slide, attempt + 1);
                return;
            }
            // Keeps the player's facing through the teleport.
            back.setYaw(p.getLocation().getYaw());
            back.setPitch(p.getLocation().getPitch());
            p.teleport(back, PlayerTeleportEvent.TeleportCause.PLUGIN);
            Notices.say(p, Lang.c(p, "segugio.dragged", "n", blocks));
            core.getJavaPlugin().getLogger().info(String.format(Locale.ROOT,
                    "backrooms: the Hound dragged %s back to %d %d %d",
                    p.getName(), back.getBlockX(), back.getBlockY(), back.getBlockZ()));
        });
    }

    private static long key(Block b) {
        // Packs a block position into a long only to compare doors in saved and checkCloset.
        return ((long) b.getX() << 38) ^ ((long) b.getZ() << 12) ^ (b.getY() & 0xFFF);
    }

    /**
     * Horizontal distance, ignoring height.
     */
    static double flat(Location a, Location b) {
        return Math.hypot(a.getX() - b.getX(), a.getZ() - b.getZ());
    }

    /** Il terreno asciutto del chunk più vicino al punto dato. */
    private static Location dry(Chunk chunk, int cx, int cz) {
        // Returns the standing spot in the chunk closest to column (cx, cz), or null when no
        // column qualifies.
        World world = chunk.getWorld();
        Location best = null;
        int bestDist = Integer.MAX_VALUE;
        for (int x = 0; x < 16; x++) {
            for (int z = 0; z < 16; z++) {
                int dist = (x - cx) * (x - cx) + (z - cz) * (z - cz);
                // Columns not closer than the current best are skipped before any block lookup.
                if (dist >= bestDist) continue;
                int gx = (chunk.getX() << 4) + x, gz = (chunk.getZ() << 4) + z;
                int gy = world.getHighestBlockYAt(gx, gz, HeightMap.MOTION_BLOCKING_NO_LEAVES);
                // The highest block must be solid with two air blocks above, so a column topped by
                // water fails the solid test and is not chosen.
                if (world.getBlockAt(gx, gy, gz).getType().isSolid()
                        && world.getBlockAt(gx, gy + 1, gz).getType().isAir()
                        && world.getBlockAt(gx, gy + 2, gz).getType().isAir()) {
                    bestDist = dist;
                    best = new Location(world, gx + 0.5, gy + 1, gz + 0.5);
                }
            }
        }
        return best;
    }

    /** Il punto a n blocchi verso la meta, o la meta stessa se è più vicina. */
    public static double[] dragTarget(double ax, double az, double tx, double tz, double n) {
        // From (0, 0) towards (300, 400): distance 500, n = 150 → (90, 120).
        double dx = tx - ax, dz = tz - az, dist = Math.sqrt(dx * dx + dz * dz);
        // A target closer than n, or on the start point, is returned as is.
        if (dist <= n || dist < 1e-6) return new double[]{tx, tz};
        return new double[]{ax + dx / dist * n, az + dz / dist * n};
    }

    /**
     * An escape while the player is in a closet remembers that door; saves grows on each such
     * escape, even for a door already in the set.
     */
    private void leave(UUID key, Hunt h, Player p, boolean escaped) {
        // scampato nell'armadio: quella porta se la ricorda
        if (escaped && p != null && p.isOnline()) {
            Block door = core.getHiding().closetDoor(p);
            if (door != null) { h.saved.add(key(door)); h.saves++; }
        }
        // The next hunt starts with a fresh zone and no closet to check.
        h.zone = null;
        h.checkCloset = 0;
        if (h.body != null) {
            if (escaped && p != null && p.isOnline() && h.body.isValid()) {
                p.playSound(h.body.getLocation(), Sound.ENTITY_WARDEN_DIG, SoundCategory.HOSTILE, 1.2f, 0.7f);
            }
            // A dig sound at the body marks an escape; the body is then removed in every case.
            h.body.remove();
        }
        h.body = null;
        h.phase = Phase.QUIET;
        h.doorSince = -1;
        h.heard = null;
        // A new set, so a set handed over earlier by turnTo() is not shared.
        h.victims = new HashSet<>();
        h.wetSince = -1;
        h.whyDoor = -1;
        // il raid può cambiare l'attesa prima del prossimo arrivo
        h.nextAt = h.seconds + (int) Math.round(between(between)
                * (p == null ? 1.0 : spinta(p)[2]));
        // The new wait is between × the raid multiplier, rounded: a draw of 120 with multiplier
        // 0.5 gives 60 counted seconds.
        if (p != null && p.isOnline()) {
            if (escaped) core.getJavaPlugin().getLogger().info("backrooms: " + p.getName() + " got away from the Hound");
            core.getDirector().release(p);
        }
    }

    /**
     * Drops the whole Hunt including remembered closets and removes its body; a running task stops
     * on its own once no hunt is active.
     */
    public void forget(UUID player) {
        Hunt h = hunts.remove(player);
        if (h != null && h.body != null) h.body.remove();
    }

    /**
     * Removes every body, forgets every hunt and stops the task; a later start() creates a new
     * one.
     */
    public void stop() {
        for (Hunt h : hunts.values()) if (h.body != null) h.body.remove();
        hunts.clear();
        if (task != null) task.cancel();
        task = null;
    }
}
