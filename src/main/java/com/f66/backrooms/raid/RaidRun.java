/*
 * Holds the mutable state of one raid run: its raiders, keyed by player UUID, plus the run's
 * guards, tracked blocks, stolen items and counters. Each Raider records its own outcome, and the
 * run as a whole counts as occupied while any raider is still INSIDE.
 */
package com.f66.backrooms.raid;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.bossbar.BossBar;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.Mob;
import org.bukkit.inventory.ItemStack;

/** Una corsa in corso: i raider e lo stato della partita. */
final class RaidRun {
    /**
     * Any value other than INSIDE takes a raider out of the run, because inside() tests only for
     * INSIDE.
     */
    enum Outcome { INSIDE, EXTRACTED, DEAD, EXPIRED, COMBATLOG, LOST, SERVER, LEFT }

    final int id;
    final RaidArea area;
    final boolean pvp;
    /**
     * Wall-clock milliseconds, taken once when the run object is constructed.
     */
    final long startedAt = System.currentTimeMillis();

    /**
     * A LinkedHashMap, so iterating the raiders follows the order in which they were added.
     */
    final Map<UUID, Raider> raiders = new LinkedHashMap<>();
    final List<Entity> guards = new ArrayList<>();
    final Map<Long, UUID> kits = new HashMap<>();
    final Map<Long, Block> torches = new HashMap<>();
    final RaidThief.State thief = new RaidThief.State();
    final List<ItemStack> stolen = new ArrayList<>();
    int seconds;
    int boarding;
    boolean hintsSaid;
    boolean closed;

    RaidRun(int id, RaidArea area, boolean pvp) {
        this.id = id;
        this.area = area;
        this.pvp = pvp;
    }

    /**
     * Returns false when there are no raiders. The online flag plays no part in the result.
     */
    boolean anyInside() {
        for (Raider r : raiders.values()) if (r.inside()) return true;
        return false;
    }

    static final class Raider {
        final UUID id;
        final String name;
        Location back;          // dove torna all'uscita
        GameMode mode;
        ItemStack[] entry;      // lo zaino d'ingresso
        boolean insured;
        long lastPvp;           // ultimo scontro pvp
        boolean online = true;
        /**
         * Every new raider starts out INSIDE.
         */
        Outcome outcome = Outcome.INSIDE;
        // canalizzazione dell'uscita
        RaidArea.Door channel;
        int channelLeft;
        int clueUntil;
        BossBar bar;
        int darkSeconds;
        Item darkGift;
        final List<Mob> mobs = new ArrayList<>();
        int nextMobsAt;
        int downs;
        int waves;
        boolean wasDown;

        Raider(UUID id, String name) {
            this.id = id;
            this.name = name;
        }

        boolean inside() {
            return outcome == Outcome.INSIDE;
        }
    }
}
