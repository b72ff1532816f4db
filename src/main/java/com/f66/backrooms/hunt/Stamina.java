package com.f66.backrooms.hunt;

import com.f66.backrooms.BackroomsPlugin;

import org.bukkit.entity.Player;

/** Il fiato: chi corre fa rumore. */
public final class Stamina {

    public Stamina(BackroomsPlugin core) {
    }

    public boolean noisy(Player p) {
        return p.isSprinting();
    }
}
