package com.f66.backrooms.world;

import java.util.HashSet;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.block.Block;

/** I blocchi cambiati ora da un effetto: finché la modifica vive, nessun altro li tocca. */
public final class BlockLedger {

    private static final Set<Location> HELD = new HashSet<>();

    private BlockLedger() {
    }

    public static boolean has(Block b) {
        return HELD.contains(b.getLocation());
    }

    public static void hold(Block b) {
        HELD.add(b.getLocation());
    }

    public static void free(Block b) {
        HELD.remove(b.getLocation());
    }
}
