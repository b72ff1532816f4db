package com.f66.backrooms.fear;

import java.util.concurrent.ThreadLocalRandom;
import java.util.function.Consumer;

import org.bukkit.FluidCollisionMode;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

/**
 * Lo sguardo: una finestra "è stato visto?" aperta attorno a un evento, e i
 * conti su cosa il giocatore vede.
 */
public final class Gaze {

    /** La risposta di un evento: una sola volta, visto o mancato. */
    public static final class Ticket {
        private final Consumer<Boolean> answer;
        private boolean taken;
        private boolean done;

        private Ticket(Consumer<Boolean> answer) {
            this.answer = answer;
        }

        public boolean taken() { return taken; }

        public void seen() { answer(true); }

        public void missed() { answer(false); }

        private void answer(boolean seen) {
            if (done) return;
            done = true;
            if (answer != null) answer.accept(seen);
        }
    }

    private static Ticket window;

    private Gaze() {
    }

    /** Apre la finestra dell'evento id; answer riceve la risposta, anche più tardi. */
    public static Ticket open(String id, Consumer<Boolean> answer) {
        window = new Ticket(answer);
        return window;
    }

    public static void close() {
        window = null;
    }

    /** L'evento si prende il biglietto aperto; fuori da una finestra ne riceve uno muto. */
    public static Ticket take() {
        Ticket t = window != null ? window : new Ticket(null);
        window = null;
        t.taken = true;
        return t;
    }

    /**
     * Un posto dove stare in piedi fra min e max blocchi, fuori dalla vista del
     * giocatore; con dir, entro cone gradi da quella direzione. null se non c'è.
     */
    public static Location hidden(Player p, double min, double max, Vector dir, double cone, int tries) {
        ThreadLocalRandom r = ThreadLocalRandom.current();
        World w = p.getWorld();
        Location at = p.getLocation();
        double base = dir == null ? 0 : Math.atan2(dir.getZ(), dir.getX());
        for (int i = 0; i < tries; i++) {
            double a = dir == null ? r.nextDouble(Math.PI * 2)
                    : base + Math.toRadians(cone > 0 ? r.nextDouble(-cone, cone) : 0);
            double d = max > min ? r.nextDouble(min, max) : min;
            int x = (int) Math.floor(at.getX() + Math.cos(a) * d);
            int z = (int) Math.floor(at.getZ() + Math.sin(a) * d);
            if (!w.isChunkLoaded(x >> 4, z >> 4)) continue;
            Location spot = FearPlaces.standing(w, x, at.getBlockY(), z);
            if (spot != null && !sees(p, spot.clone().add(0, 1, 0), 0.5)) return spot;
        }
        return null;
    }

    /** Il punto è entro il cono (coseno minimo cos) dello sguardo e nulla lo copre. */
    static boolean sees(Player p, Location at, double cos) {
        if (!p.isOnline() || p.getWorld() != at.getWorld()) return false;
        Location eye = p.getEyeLocation();
        Vector to = at.toVector().subtract(eye.toVector());
        double d = to.length();
        if (d > 48) return false;
        if (d < 1) return true;
        to.multiply(1 / d);
        // l'ultimo blocco, quello del punto, non conta: il punto può stare dentro un blocco cambiato
        return eye.getDirection().dot(to) >= cos && clear(eye, to, d - 1);
    }

    /** Nessun blocco lungo d dall'occhio in direzione dir. */
    static boolean clear(Location eye, Vector dir, double d) {
        return d <= 0 || eye.getWorld().rayTraceBlocks(eye, dir, d, FluidCollisionMode.NEVER, true) == null;
    }
}
