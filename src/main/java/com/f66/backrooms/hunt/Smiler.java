package com.f66.backrooms.hunt;

import com.f66.backrooms.BackroomsPlugin;

import org.bukkit.entity.Player;

/** Il Sorriso: in questa parte del plug-in non compare mai, quindi non è su nessuno. */
public final class Smiler {

    public Smiler(BackroomsPlugin core) {
    }

    public boolean active(Player p) {
        return false;
    }
}
