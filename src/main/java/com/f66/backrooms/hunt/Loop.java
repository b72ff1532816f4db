package com.f66.backrooms.hunt;

import com.f66.backrooms.BackroomsPlugin;

import org.bukkit.entity.Player;

/** Il corridoio che si ripete: in questa parte del plug-in non chiude mai nessuno. */
public final class Loop {

    public Loop(BackroomsPlugin core) {
    }

    public boolean in(Player p) {
        return false;
    }
}
