package com.f66.backrooms.raid;

import com.f66.backrooms.fear.FearPlaces;
import com.f66.backrooms.fear.RaidScares;
import com.f66.backrooms.hunt.Segugio;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Sound;
import org.bukkit.SoundCategory;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.AbstractSkeleton;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Mob;
import org.bukkit.entity.Player;
import org.bukkit.entity.Spider;
import org.bukkit.entity.Zombie;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityTargetEvent;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * Enemy mobs spawned for the raid near each raider and paced by the run's clock. Each one is tagged
 * with the raider it was spawned for, aims at that raider only, and is removed when it gets old and
 * strays from its owner, when no raider is left to take it over, or when the run closes.
 */
final class RaidMobs implements Listener {
    /** Marks a raidmob with the UUID of the player it was spawned for. */
    static final NamespacedKey MOB = NamespacedKey.fromString("backrooms:raid-mob");
    /** Server tick at spawn, used to tell how old a raidmob is. */
    static final NamespacedKey BORN = NamespacedKey.fromString("backrooms:raid-mob-born");
    private final Raid raid;

    // tunables, overridable from the config section
    private boolean enabled = true;
    private int[]    every = {120, 240};
    private int[]    solo = {1, 3};
    private int[]    group = {2, 3};
    private int      firstAfter = 120;
    private int      maxAlive = 4;
    private double[] distance = {20, 30};
    private List<EntityType> types = List.of(EntityType.ZOMBIE, EntityType.SKELETON, EntityType.SPIDER);

    // squad size, gear progression and surround waves
    private int      extraPerPlayerMax = 3;
    private int      ironAfter = 8, diamondAfter = 16;
    private int      surroundAfter = 5, surroundEvery = 3, surroundBase = 4, surroundMax = 6;
    private double[] surroundDistance = {12, 18};

    RaidMobs(Raid raid) {
        this.raid = raid;
        // lets the scares spawn raidmobs through the same wave path
        RaidScares.waves = this::eventWave;
    }

    void loadConfig(ConfigurationSection cfg) {
        if (cfg == null) return;
        enabled = cfg.getBoolean("enabled", true);
        every = range(cfg, "every_seconds", every);
        solo = range(cfg, "per_wave_alone", solo);
        group = range(cfg, "per_wave_each", group);
        firstAfter = Math.max(0, cfg.getInt("first_after_seconds", firstAfter));
        maxAlive = Math.max(1, cfg.getInt("max_alive_each", maxAlive));

        extraPerPlayerMax = Math.max(0, cfg.getInt("extra_per_player_max", extraPerPlayerMax));
        ironAfter = Math.max(0, cfg.getInt("gear.iron_after_minutes", ironAfter));
        // Kept no lower than ironAfter so the tiers stay in order; surroundMax below is held at or
        // above surroundBase the same way.
        diamondAfter = Math.max(ironAfter, cfg.getInt("gear.diamond_after_minutes", diamondAfter));
        surroundAfter = Math.max(0, cfg.getInt("surround.after_minutes", surroundAfter));
        surroundEvery = Math.max(0, cfg.getInt("surround.every_waves", surroundEvery));
        surroundBase = Math.max(1, cfg.getInt("surround.zombies", surroundBase));
        surroundMax = Math.max(surroundBase, cfg.getInt("surround.max", surroundMax));
        List<Integer> sd = cfg.getIntegerList("surround.distance");
        if (sd.size() == 2) surroundDistance = new double[]{Math.min(sd.get(0), sd.get(1)), Math.max(sd.get(0), sd.get(1))};
        List<Integer> d = cfg.getIntegerList("distance");
        if (d.size() == 2) distance = new double[]{Math.min(d.get(0), d.get(1)), Math.max(d.get(0), d.get(1))};
        if (cfg.isList("types")) {
            List<EntityType> ok = new ArrayList<>();
            for (String name : cfg.getStringList("types"))
                try {
                    EntityType t = EntityType.valueOf(name.toUpperCase(Locale.ROOT));
                    // Only types whose class is a Mob are kept, since spawning and targeting rely
                    // on Mob; unknown names are skipped.
                    if (t.getEntityClass() != null && Mob.class.isAssignableFrom(t.getEntityClass())) ok.add(t);
                } catch (IllegalArgumentException ignored) {}
            // An empty or fully invalid list keeps the types already set.
            if (!ok.isEmpty()) types = List.copyOf(ok);
        }
    }

    private static int[] range(ConfigurationSection cfg, String key, int[] fallback) {
        List<Integer> l = cfg.getIntegerList(key);
        // A list of any length other than 2 is ignored and the previous value kept; a reversed
        // pair is put in order.
        return l.size() == 2 ? new int[]{Math.min(l.get(0), l.get(1)), Math.max(l.get(0), l.get(1))} : fallback;
    }

    private static int between(int[] range) {
        // Inclusive on both ends; range() always puts the smaller value first, so the bound passed
        // to nextInt is at least 1.
        return range[0] + ThreadLocalRandom.current().nextInt(range[1] - range[0] + 1);
    }

    // --- the per-second pass, called by Raid -----------------------------------------------

    /** Keeps this raider's raidmobs on target and fires a wave when its pacing says so. */
    void second(RaidRun run, Player p, RaidRun.Raider rd, int squadInside) {
        // drop mobs that are gone
        rd.mobs.removeIf(m -> !m.isValid() || m.isDead());
        // a hidden or downed player is left alone: their mobs stand down
        boolean peaceful = hidden(p) || Raid.downed(p);
        for (Iterator<Mob> it = rd.mobs.iterator(); it.hasNext(); ) {
            Mob m = it.next();
            // A mob without a BORN tag counts as born this tick, so its age is 0 and the stray
            // check below cannot remove it.
            int age = Bukkit.getCurrentTick() - m.getPersistentDataContainer()
                    .getOrDefault(BORN, PersistentDataType.INTEGER, Bukkit.getCurrentTick());
            // Only mobs older than 90 seconds (20 ticks each) are culled, and only when they are
            // in another world or more than 24 blocks from their owner; the comparison is squared
            // to skip a square root.
            if (age > 20 * 90 && (m.getWorld() != p.getWorld()
                    || m.getLocation().distanceSquared(p.getLocation()) > 24.0 * 24.0)) {
                m.remove();
                it.remove();
                continue;
            }
            if (peaceful) {
                if (m.getTarget() == p) m.setTarget(null);
            } else if (m.getTarget() != p) {
                m.setTarget(p);
            }
        }
        if (!enabled || Raid.staffFree(p) || run.seconds < firstAfter) return;
        if (rd.nextMobsAt == 0)
            rd.nextMobsAt = firstAfter + ThreadLocalRandom.current().nextInt(every[1] - every[0] + 1);
        if (run.seconds < rd.nextMobsAt) return;
        // no wave while the Segugio is after this player or the player is downed
        Segugio segugio = raid.core().getSegugio();
        if ((segugio != null && segugio.active(p)) || Raid.downed(p)) {
            // Retrying in 15 seconds leaves the wave counter alone, so a blocked wave doesn't
            // shift the surround cadence.
            rd.nextMobsAt = run.seconds + 15; // retry shortly
            return;
        }
        rd.nextMobsAt = run.seconds + between(every);
        rd.waves++;

        // With the defaults every third wave (3, 6, 9, ...) becomes a ring once the run passes 5
        // minutes; surroundEvery 0 turns rings off.
        if (surroundEvery > 0 && run.seconds >= surroundAfter * 60 && rd.waves % surroundEvery == 0)
            surround(run, p, rd, squadInside);
        else
            wave(run, p, rd, squadInside);
    }

    /** A ring of zombies around the player at {@link #surroundDistance}. */
    int surround(RaidRun run, Player p, RaidRun.Raider rd, int squadInside) {
        rd.mobs.removeIf(m -> !m.isValid() || m.isDead());
        // Each extra raider inside adds one zombie, capped at surroundMax: 3 raiders give 4 + 2 =
        // 6, 5 raiders would give 8 but are capped at 6.
        int want = Math.min(surroundMax, surroundBase + Math.max(0, squadInside - 1));
        ThreadLocalRandom rnd = ThreadLocalRandom.current();
        double base = rnd.nextDouble() * Math.PI * 2;
        List<String> spawned = new ArrayList<>();
        for (int i = 0; i < want; i++) {
            Location spot = null;
            // Up to 6 tries per slot, and only in loaded chunks, so the ring never loads chunks; a
            // slot that finds no spot is skipped and the ring comes out smaller.
            for (int t = 0; t < 6 && spot == null; t++) {
                // Slots are spread evenly from a random start angle, each jittered by up to 0.35
                // radians so the ring isn't a perfect circle.
                double a = base + (Math.PI * 2 * i) / want + rnd.nextDouble(-0.35, 0.35);
                double dist = surroundDistance[0] + rnd.nextDouble() * (surroundDistance[1] - surroundDistance[0]);
                int x = (int) Math.floor(p.getX() + Math.cos(a) * dist);
                int z = (int) Math.floor(p.getZ() + Math.sin(a) * dist);
                if (p.getWorld().isChunkLoaded(x >> 4, z >> 4))
                    spot = FearPlaces.standing(p.getWorld(), x, p.getLocation().getBlockY(), z);
            }
            if (spot == null) continue;
            Entity spawn = spot.getWorld().spawnEntity(spot, EntityType.ZOMBIE);
            if (!(spawn instanceof Mob m)) { spawn.remove(); continue; }
            // The passenger list is copied first because removing riders changes it.
            for (Entity pa : new ArrayList<>(m.getPassengers())) pa.remove(); // no riders
            // Not saved with the chunk and not despawned by distance: removal is left to the stray
            // check, orphans() and close().
            m.setPersistent(false);
            m.setRemoveWhenFarAway(false);
            if (m instanceof Zombie z) z.setAdult(); // no baby zombies
            AttributeInstance follow = m.getAttribute(Attribute.FOLLOW_RANGE);
            // Raised to at least 48 so a mob spawned 12 to 30 blocks out keeps tracking its owner;
            // a higher base value is never lowered.
            if (follow != null) follow.setBaseValue(Math.max(follow.getBaseValue(), 48.0));
            m.getPersistentDataContainer().set(MOB, PersistentDataType.STRING, p.getUniqueId().toString());
            m.getPersistentDataContainer().set(BORN, PersistentDataType.INTEGER, Bukkit.getCurrentTick());
            // Whole run minutes, rounded down, pick the gear tier.
            arma(m, run.seconds / 60);
            m.setTarget(p);
            rd.mobs.add(m);
            spawned.add("zombie");
        }
        if (!spawned.isEmpty()) {
            p.playSound(p.getLocation(), Sound.ENTITY_ZOMBIE_AMBIENT, SoundCategory.HOSTILE, 1.4f, 0.6f);
            raid.plugin().getLogger().info("backrooms: raid #" + run.id + ": " + spawned.size()
                    + " zombies surround " + p.getName());
        }
        return spawned.size();
    }

    /** Spawns a party at hidden spots around {@code p}, never past {@code maxAlive} plus the squad extra. */
    int wave(RaidRun run, Player p, RaidRun.Raider rd, int squadInside) {
        rd.mobs.removeIf(m -> !m.isValid() || m.isDead());
        int extra = Math.min(extraPerPlayerMax, Math.max(0, squadInside - 1));
        // The cap counts mobs already alive and can go to zero or below, in which case nothing
        // spawns. Solo with 3 alive and maxAlive 4: at most 1 spawns, whatever the roll.
        int want = Math.min(between(squadInside > 1 ? group : solo) + extra,
                maxAlive + extra - rd.mobs.size());
        List<String> spawned = new ArrayList<>();
        ThreadLocalRandom rnd = ThreadLocalRandom.current();
        for (int i = 0; i < want; i++) {
            Location spot = Segugio.hidden(p, distance[0], distance[1], 24);
            if (spot == null) continue;
            EntityType type = types.get(rnd.nextInt(types.size()));
            Entity spawn = spot.getWorld().spawnEntity(spot, type);
            if (!(spawn instanceof Mob m)) { spawn.remove(); continue; }
            // no mounts and no riders: a raidmob arrives alone
            for (Entity pa : new ArrayList<>(m.getPassengers())) pa.remove();
            Entity vehicle = m.getVehicle();
            if (vehicle != null) { m.leaveVehicle(); vehicle.remove(); }
            m.setPersistent(false);
            m.setRemoveWhenFarAway(false);
            AttributeInstance follow = m.getAttribute(Attribute.FOLLOW_RANGE);
            if (follow != null) follow.setBaseValue(Math.max(follow.getBaseValue(), 48.0));
            // tag with the owner and aim at them
            m.getPersistentDataContainer().set(MOB, PersistentDataType.STRING, p.getUniqueId().toString());
            m.getPersistentDataContainer().set(BORN, PersistentDataType.INTEGER, Bukkit.getCurrentTick());
            arma(m, run.seconds / 60);
            m.setTarget(p);
            rd.mobs.add(m);
            spawned.add(type.name().toLowerCase(Locale.ROOT));
        }
        if (!spawned.isEmpty())
            raid.plugin().getLogger().info("backrooms: raid #" + run.id + ": " + spawned.size()
                    + " mobs for " + p.getName() + " " + spawned);
        return spawned.size();
    }

    /**
     * The progression ladder by run minutes: mobs that can wear gear get chainmail, iron or diamond
     * armor that never drops, skeletons get a Power II bow at the diamond tier. Spiders and mobs
     * without equipment only get the potion effects.
     */
    private void arma(Mob m, int minutes) {
        EntityEquipment eq = m.getEquipment();
        if (eq == null || m instanceof Spider) {
            if (minutes >= ironAfter) forza(m, minutes >= diamondAfter ? 1 : 0, minutes >= diamondAfter);
            return;
        }
        boolean diamond = minutes >= diamondAfter;
        boolean iron = minutes >= ironAfter;
        Material[] kit = diamond
                ? new Material[]{Material.DIAMOND_HELMET, Material.DIAMOND_CHESTPLATE,
                        Material.IRON_LEGGINGS, Material.IRON_BOOTS}
                : iron
                ? new Material[]{Material.IRON_HELMET, Material.IRON_CHESTPLATE,
                        Material.IRON_LEGGINGS, Material.IRON_BOOTS}
                : new Material[]{Material.CHAINMAIL_HELMET, Material.CHAINMAIL_CHESTPLATE,
                        Material.CHAINMAIL_LEGGINGS, Material.CHAINMAIL_BOOTS};
        eq.setHelmet(new ItemStack(kit[0]));
        eq.setChestplate(new ItemStack(kit[1]));
        eq.setLeggings(new ItemStack(kit[2]));
        eq.setBoots(new ItemStack(kit[3]));
        if (m instanceof AbstractSkeleton && diamond) {
            ItemStack bow = new ItemStack(Material.BOW);
            bow.addUnsafeEnchantment(Enchantment.POWER, 2);
            eq.setItemInMainHand(bow);
        }
        // nothing the mob wears or holds drops
        for (EquipmentSlot s : EquipmentSlot.values())
            try { eq.setDropChance(s, 0f); } catch (IllegalArgumentException ignored) {}
        if (iron) forza(m, diamond ? 1 : 0, diamond);
    }

    /** Endless Strength at the given amplifier, plus Speed if asked. */
    private static void forza(Mob m, int strength, boolean speed) {
        m.addPotionEffect(new PotionEffect(PotionEffectType.STRENGTH, -1, strength, false, false));
        if (speed) m.addPotionEffect(
                new PotionEffect(PotionEffectType.SPEED, -1, 0, false, false));
    }

    /**
     * Raidmobs whose owner is gone, dead or out of the raid world are handed to the nearest raider
     * inside within 48 blocks; those with nobody near are removed.
     */
    void orphans(RaidRun run) {
        for (RaidRun.Raider rd : run.raiders.values()) {
            if (rd.mobs.isEmpty()) continue;
            Player owner = rd.inside() ? Bukkit.getPlayer(rd.id) : null;
            // The owner keeps their mobs only while inside the raid, online, alive and in the raid
            // world.
            if (owner != null && owner.isOnline() && !owner.isDead() && owner.getWorld() == run.area.world)
                continue;
            for (Mob m : rd.mobs) {
                if (!m.isValid()) continue;
                Player best = null; RaidRun.Raider bestRd = null;
                double bd = 48.0 * 48.0;
                for (RaidRun.Raider other : run.raiders.values()) {
                    Player op = other.inside() ? Bukkit.getPlayer(other.id) : null;
                    if (op == null || op.isDead() || op.getWorld() != m.getWorld()) continue;
                    double d = op.getLocation().distanceSquared(m.getLocation());
                    if (d < bd) { bd = d; best = op; bestRd = other; }
                }
                // Mobs with no raider within 48 blocks in their world are removed rather than left
                // without a target.
                if (best == null) { m.remove(); continue; } // nobody left to hunt for them
                m.getPersistentDataContainer().set(MOB, PersistentDataType.STRING,
                        best.getUniqueId().toString());
                m.setTarget(best);
                bestRd.mobs.add(m);
            }
            // Every mob has now been handed over or removed, so the old owner's list is emptied.
            rd.mobs.clear();
        }
    }

    /** Removes every raidmob the run still owns. */
    void close(RaidRun run) {
        for (RaidRun.Raider rd : run.raiders.values()) {
            for (Mob m : rd.mobs) if (m.isValid()) m.remove();
            rd.mobs.clear();
        }
    }

    // --- aggro scoping ----------------------------------------------------------------------

    /** A tagged raidmob in a raid world keeps its owner as target unless the owner is hidden or downed. */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onTarget(EntityTargetEvent e) {
        // Cheap exit before the persistent data read when no raid is running.
        if (raid.runs.isEmpty()) return; // no raid running, skip the PDC read
        if (!(e.getEntity() instanceof Mob m) || !m.getWorld().getName().startsWith("bkrms_raid_")) return;
        String owner = m.getPersistentDataContainer().get(MOB, PersistentDataType.STRING);
        if (owner == null) return; // not a raidmob
        Player p; try { p = Bukkit.getPlayer(UUID.fromString(owner)); } catch (IllegalArgumentException x) { return; }
        if (p == null || p.isDead() || p.getWorld() != m.getWorld()) return;
        // While the owner is hidden or downed, the event's own target is left as it is.
        if (e.getTarget() != p && !hidden(p) && !Raid.downed(p)) e.setTarget(p);
    }

    private boolean hidden(Player p) {
        // hidden while inside a closet
        return raid.core().getHiding() != null && raid.core().getHiding().closetDoor(p) != null;
    }

    // --- scare waves ------------------------------------------------------------------------

    /**
     * A one-off wave for the scares: optional count and distance override the configured ones for
     * this wave only. Returns how many mobs spawned, 0 if the player isn't inside a raid.
     */
    int eventWave(Player p, int count, double dMin, double dMax) {
        RaidRun run = raid.runOf(p.getUniqueId());
        RaidRun.Raider rd = run == null ? null : run.raiders.get(p.getUniqueId());
        if (rd == null || !rd.inside()) return 0;
        int squad = 0;
        // Only raiders who are inside and online count toward the squad size.
        for (RaidRun.Raider r : run.raiders.values()) if (r.inside() && r.online) squad++;
        // one-off knobs, then the configured ranges back
        double[] keep = distance;
        int[] keepSolo = solo, keepGroup = group;
        // The overrides swap the shared fields just for this call; finally puts the configured
        // values back even if wave() throws.
        if (dMax > 0) distance = new double[]{dMin, Math.max(dMin, dMax)};
        // Setting solo and group both makes the count apply whatever the squad size, though wave()
        // still adds the squad extra.
        if (count > 0) solo = group = new int[]{count, count};
        try { return wave(run, p, rd, squad); }
        finally { distance = keep; solo = keepSolo; group = keepGroup; }
    }
}
