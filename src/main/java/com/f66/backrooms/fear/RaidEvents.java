package com.f66.backrooms.fear;

import com.f66.backrooms.BackroomsPlugin;
import com.f66.backrooms.hunt.Segugio;
import com.f66.backrooms.raid.Raid;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.Predicate;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.NamespacedKey;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.persistence.PersistentDataType;

final class RaidEvents {
    private static final NamespacedKey DOWNED = NamespacedKey.fromString("assedio:a-terra");
    private final BackroomsPlugin core;
    private final Director director;
    private final List<Ev> events = new ArrayList<>();
    private final Map<UUID, Mine> states = new HashMap<>();

    private boolean enabled = true;
    private int[] every = { 60, 120 };         // intervallo personale in secondi
    private double groupRadius = 32.0;         // gruppo = stesso mondo entro N blocchi
    private double faster = 0.10;              // accorciamento per membro extra
    private int minSeconds = 45;               // pavimento sull'intervallo accorciato
    private int retrySeconds = 8;              // riprova tra N s se nessun evento è applicabile
    private int noRepeat = 3;                  // finestra degli ultimi N eventi evitati
    private Set<String> off = Set.of();

    RaidEvents(BackroomsPlugin core, Director director, RaidScares scares, RaidTraps traps) {
        this.core = core;
        this.director = director;
        // due pool, spaventi e trappole: un evento che fallisce la prova viene saltato
        events.add(new Ev("ceiling", scares::ceiling));
        events.add(new Ev("floor", scares::floor));
        events.add(new Ev("wall-door", scares::wallDoor));
        events.add(new Ev("fire", scares::fire));
        events.add(new Ev("door-vanish", scares::doorVanish));
        events.add(new Ev("cobwebs", scares::cobwebs));
        events.add(new Ev("gas", traps::gas));
        events.add(new Ev("blackout", traps::blackout));
        events.add(new Ev("landslide", traps::landslide));
        events.add(new Ev("trap-chest", traps::trapChest));
        events.add(new Ev("alarm", traps::alarm));
        events.add(new Ev("ambush", traps::ambush));
    }

    void loadConfig(ConfigurationSection c) {
        if (c == null) return;
        enabled = c.getBoolean("enabled", true);
        List<Integer> every = c.getIntegerList("every_seconds");
        // Any order is accepted and each end is at least 5. For example, [120, 30] becomes {30,
        // 120}. Any other list size falls back to 60–120.
        this.every = every.size() == 2
                ? new int[] { Math.max(5, Math.min(every.get(0), every.get(1))),
                Math.max(5, Math.max(every.get(0), every.get(1))) }
                : new int[] { 60, 120 };
        groupRadius = Math.max(0, c.getDouble("group_radius", 32.0));
        // Capped at 0.9, so even a two-member group keeps at least 10% of the base.
        faster = Math.max(0, Math.min(0.9, c.getDouble("per_player_faster", 0.10)));
        minSeconds = Math.max(5, c.getInt("min_seconds", 45));
        retrySeconds = Math.max(2, c.getInt("retry_seconds", 8));
        noRepeat = Math.max(0, Math.min(10, c.getInt("no_repeat", 3)));
        off = c.isList("events_off") ? Set.copyOf(c.getStringList("events_off")) : Set.of();
    }

    /**
     * Scaling per gruppo: con {@code n} membri l'intervallo diventa
     * {@code base · (1 − per · (n − 1))}, pavimentato a {@code min(base, min)}.
     * Con {@code n ≤ 1} lascia {@code base} invariato. Metodo puro, testabile.
     */
    static int interval(int base, int n, double per, int min) {
        // Example: base 100, n 3, per 0.10 gives f 0.8, so 80 s. With n 10 the result is 10 s,
        // which the floor min(100, 45) raises to 45. A base under min is its own floor, so scaling
        // never lengthens it.
        double f = Math.max(0, 1.0 - per * Math.max(0, n - 1));
        return Math.max(Math.min(base, min), (int) Math.round(base * f));
    }

    private int between(int[] range) {
        // Inclusive on both ends: {60, 120} yields 60..120. Equal ends always yield range[0].
        return range[0] + (range[1] > range[0]
                ? ThreadLocalRandom.current().nextInt(range[1] - range[0] + 1) : 0);
    }

    /** Una volta per giocatore per secondo: ogni giocatore ha il proprio orologio. */
    void second(Player p) {
        if (!enabled) return;
        long tick = Bukkit.getCurrentTick();
        Mine m = states.get(p.getUniqueId());
        if (m == null) { m = new Mine(); states.put(p.getUniqueId(), m); }
        // A gap of more than 60 ticks (3 s) since the last call means the player left or paused,
        // so the clock is re-armed with a full interval. A new Mine has seenAt 0, so its first
        // call always arms it this way.
        if (tick - m.seenAt > 60) m.dueAt = tick + between(every) * 20L; // (re)ingresso nel raid: intervallo pieno
        m.seenAt = tick;
        if (tick < m.dueAt) return;

        long t = core.getTimers().start();
        try {
            fire(p, tick);
        } catch (RuntimeException ex) {
            // un'eccezione non deve propagarsi: si riprova tra poco
            m.dueAt = tick + retrySeconds * 20L;
            core.getJavaPlugin().getLogger().warning("backrooms: raid event failed for "
                    + p.getName() + ": " + ex);
        } finally {
            core.getTimers().stop("raid-events", t);
        }
    }

    /** Nel raid e non intoccabile: gli eventi valgono per chi rischia davvero. */
    private boolean playing(Player p) {
        return core.getRaid() != null && core.getRaid().inRaid(p) && !Raid.staffFree(p);
    }

    /**
     * Esclude chi non può ricevere l'evento: morto, spettatore, a terra,
     * nascosto in un armadio, inseguito da Segugio, in pausa o trattenuto dal Director.
     */
    private boolean target(Player p) {
        if (p.isDead() || p.getGameMode() == GameMode.SPECTATOR) return false;
        if (p.getPersistentDataContainer().has(DOWNED, PersistentDataType.BYTE)) return false;
        if (core.getHiding() != null && core.getHiding().closetDoor(p) != null) return false;
        Segugio segugio = core.getSegugio();
        if (segugio != null && segugio.active(p)) return false;
        return !director.paused(p) && !director.held(p);
    }

    /** Raccoglie il gruppo, sceglie il bersaglio (preferendo p) e prova fino a quattro eventi. */
    private void fire(Player p, long tick) {
        Mine m = states.get(p.getUniqueId());
        // Anyone not in the raid or exempt is checked again in 5 s, without drawing an interval.
        if (!playing(p)) { m.dueAt = tick + 5 * 20L; return; }

        List<Player> group = new ArrayList<>();
        group.add(p);
        double r2 = groupRadius * groupRadius;
        for (Player a : p.getWorld().getPlayers()) {
            // Only players already ticked by second() count, so the shared clock in setDue reaches
            // every member.
            if (a == p || !states.containsKey(a.getUniqueId())) continue; // solo chi ha un orologio
            if (a.getLocation().distanceSquared(p.getLocation()) > r2) continue;
            if (!playing(a)) continue;
            group.add(a);
        }

        List<Player> targets = new ArrayList<>();
        for (Player g : group) if (target(g)) targets.add(g);
        if (targets.isEmpty()) { setDue(group, tick + 5 * 20L); return; }

        // The caller acts when eligible; otherwise a random eligible member does, while the whole
        // group shares the result.
        Player actor = targets.contains(p) ? p
                : targets.get(ThreadLocalRandom.current().nextInt(targets.size()));

        // The union of every member's recent events is avoided, so joining a group cannot bring
        // back an event that a member just saw.
        Set<String> recent = new HashSet<>();
        for (Player g : group) { Mine mg = states.get(g.getUniqueId()); if (mg != null) recent.addAll(mg.recent); }

        List<Ev> shuffled = new ArrayList<>();
        for (Ev e : events) if (!recent.contains(e.id()) && !off.contains(e.id())) shuffled.add(e);
        Collections.shuffle(shuffled);

        List<UUID> ours = new ArrayList<>();
        for (Player g : group) ours.add(g.getUniqueId());
        Ev fired = null;
        StringBuilder skipped = new StringBuilder();
        // At most four candidates are tried per call. One whose test returns false costs nothing
        // and the next is tried.
        for (int i = 0; i < shuffled.size() && i < 4; i++) {
            Ev ev = shuffled.get(i);
            // The Gaze ticket is opened before the event runs and always closed, even on an
            // exception. answer() may run later with this group's snapshot.
            Gaze.Ticket ticket = Gaze.open("raid:" + ev.id(), seen -> answer(actor, ev.id(), ours, seen));
            boolean ok;
            try { ok = ev.run().test(actor); } finally { Gaze.close(); }
            if (ok) {
                fired = ev;
                // senza risposta di Gaze l'evento si dà per visto
                if (!ticket.taken()) ticket.seen();
                break;
            }
            skipped.append(skipped.length() == 0 ? "" : " ").append(ev.id());
        }

        if (fired == null) {
            // Retrying leaves recent untouched and does not draw a new interval.
            setDue(group, tick + retrySeconds * 20L);  // riprova presto, intervallo non consumato
            director.note(actor, "raid event - no place" + (skipped.length() == 0 ? "" : ": " + skipped));
            return;
        }

        // One interval is drawn and shared by the whole group, so members do not fire separately.
        long interval = interval(between(every), group.size(), faster, minSeconds);
        setDue(group, tick + interval * 20L);
        for (Player g : group) {
            Mine mg = states.get(g.getUniqueId());
            if (mg == null) continue;
            mg.recent.addLast(fired.id());
            while (mg.recent.size() > noRepeat) mg.recent.removeFirst();
        }
        director.note(actor, "raid event " + fired.id()
                + " (group " + group.size() + ")"
                + (skipped.length() == 0 ? "" : " after no place: " + skipped));
    }

    /** Tutto il gruppo corre sullo stesso orologio. */
    private void setDue(List<Player> group, long dueAt) {
        for (Player g : group) { Mine mg = states.get(g.getUniqueId()); if (mg != null) mg.dueAt = dueAt; }
    }

    /** Risposta di Gaze. Visto: spavento tramite la mente. Mancato: l'orologio
     *  di tutto il gruppo viene anticipato al prossimo tentativo. */
    private void answer(Player actor, String id, List<UUID> ours, boolean seen) {
        director.note(actor, "raid event " + id + (seen ? " seen" : " NOT seen"));
        if (seen) {
            if (actor.isOnline() && core.getMind() != null) core.getMind().scare(actor, 2);
            return;
        }
        long retry = Bukkit.getCurrentTick() + retrySeconds * 20L;
        for (UUID member : ours) {
            Mine m = states.get(member);
            // A missed event can only bring the clock earlier. It never delays an event that is
            // already due sooner.
            if (m != null) m.dueAt = Math.min(m.dueAt, retry); // mai posticipare
        }
    }

    /**
     * Without state a player is left out of other players' groups until their next second() call.
     */
    void forget(UUID id) { states.remove(id); }

    void stop() { states.clear(); }

    private record Ev(String id, Predicate<Player> run) {}

    private static final class Mine {
        long dueAt;                                  // tick del prossimo evento (orologio personale)
        long seenAt;                                 // per accorgersi di una pausa e ri-armare
        final Deque<String> recent = new ArrayDeque<>();
    }
}
