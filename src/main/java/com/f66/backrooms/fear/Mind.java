package com.f66.backrooms.fear;

import com.f66.backrooms.BackroomsPlugin;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.entity.Player;

/** La paura accumulata da ogni giocatore: cresce a ogni spavento visto. */
public final class Mind {

    private final Map<UUID, Integer> fear = new HashMap<>();

    public Mind(BackroomsPlugin core) {
    }

    public void scare(Player p, int amount) {
        fear.merge(p.getUniqueId(), amount, Integer::sum);
    }
}
