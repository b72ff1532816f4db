// Stand-in for the Paper server API: plain in-memory version, no game engine.
package com.destroystokyo.paper.entity.ai;

import java.util.HashSet;
import java.util.Set;
import org.bukkit.entity.Mob;

/** Nessuna IA: ricorda soltanto i mob a cui sono stati tolti gli obiettivi. */
public class MobGoals {
    private final Set<Mob> cleared = new HashSet<>();
    public void removeAllGoals(Mob mob) { cleared.add(mob); }
    public boolean cleared(Mob mob) { return cleared.contains(mob); }
}
