package com.f66.backrooms.hunt;

import com.f66.backrooms.BackroomsPlugin;

import org.bukkit.entity.Player;

/** L'Ombra: in questa parte del plug-in non caccia; resta la conversione della velocità. */
public final class Ombra {

    /** Blocchi al secondo per ogni punto dell'attributo di velocità (0,1 → 4,317 blocchi/s a piedi). */
    private static final double BLOCKS_PER_POINT = 43.17;

    public Ombra(BackroomsPlugin core) {
    }

    public static double speedAttribute(double blocksPerSecond) {
        return blocksPerSecond / BLOCKS_PER_POINT;
    }

    public boolean active(Player p) {
        return false;
    }
}
