/*
 * Checks raid travel and runs on the in-memory server. A lit crying-obsidian frame fills with
 * portal blocks and links the main world and bkrms_lobby both ways. A raider's run sends mobs at
 * that raider and closes when the raider logs out. RaidRules.portal finds a frame's interior along
 * X or Z.
 */
package com.f66.backrooms.raid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import com.f66.backrooms.Host;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Mob;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RaidTest {

    @TempDir
    Path dir;

    /** Acciarino sul telaio: il portale si riempie; attraversato porta nella lobby e dalla lobby di nuovo fuori. */
    @Test
    void portalLightsAndCrosses() {
        Host h = new Host(dir);
        Player p = h.server.join("Steve", new Location(h.world, 0.5, 64, 2.5));
        h.frame(Material.CRYING_OBSIDIAN, -1, 2, 63, 67);
        h.light(p);
        // The lit interior is 2 wide (x 0..1) and 3 high (y 64..66) at z 0.
        for (int x = 0; x <= 1; x++)
            for (int y = 64; y <= 66; y++) assertEquals(Material.NETHER_PORTAL, h.world.getBlockAt(x, y, 0).getType());

        p.teleport(new Location(h.world, 0.5, 64, 0.5));
        // The server raises the portal event on the first tick a player stands in a portal block.
        h.server.tick();
        assertEquals("bkrms_lobby", p.getWorld().getName());

        // This lobby spot must hold a portal block, since a tick changes worlds only through one.
        p.teleport(new Location(p.getWorld(), 0.5, 65, 4.5));
        h.server.tick();
        assertEquals(h.world, p.getWorld());
        // The player comes out beside the portal block, not in it, with z between -1.5 and 1.5.
        assertNotEquals(Material.NETHER_PORTAL, p.getLocation().getBlock().getType());
        assertEquals(0.5, Math.abs(p.getLocation().getZ()), 1.0);
    }

    /** Dalla lobby si sale su una corsa; i mob arrivano per quel raider soltanto e se ne vanno quando la corsa chiude. */
    @Test
    void runSendsMobsAndCloses() {
        Host h = new Host(dir);
        Player p = h.raider("Steve");
        Raid raid = h.plugin.getRaid();
        assertTrue(p.getWorld().getName().startsWith("bkrms_raid_0_"));
        RaidRun run = raid.runOf(p.getUniqueId());
        RaidRun.Raider rd = run.raiders.get(p.getUniqueId());
        for (int s = 0; s < 400 && rd.mobs.isEmpty(); s++) h.server.ticks(20);
        assertFalse(rd.mobs.isEmpty());
        // Copied so the mobs can still be checked after the run closes.
        List<Mob> mobs = new ArrayList<>(rd.mobs);
        for (Mob m : mobs) assertEquals(p, m.getTarget());

        h.server.quit(p);
        // Quitting mid-run marks a combat log at once; the run then closes and leaves raid.runs
        // within a second.
        assertEquals(RaidRun.Outcome.COMBATLOG, rd.outcome);
        h.server.ticks(20);
        assertTrue(run.closed);
        assertTrue(raid.runs.isEmpty());
        for (Mob m : mobs) assertTrue(m.isDead());
    }

    /** Il telaio chiuso lungo X o lungo Z dà l'interno; aperto o troppo grande, niente. */
    @Test
    void portalRule() {
        // telaio lungo X: x -1..2, y 0..4 a z = 0; interno x 0..1, y 1..3
        RaidRules.Cell frameX = (x, y, z) -> z == 0 && (x == -1 || x == 2 || y == 0 || y == 4) && x >= -1 && x <= 2 && y >= 0 && y <= 4;
        // Every cell that is not frame counts as empty, including cells outside the frame.
        RaidRules.Cell emptyX = (x, y, z) -> !frameX.test(x, y, z);
        // The search starts from interior cell (1, 3, 0). The Shape begins at the interior's low
        // corner (0, 1, 0) and ends in true for X, where the Z frame below gives false.
        assertEquals(new RaidRules.Shape(0, 1, 0, 2, 3, true), RaidRules.portal(frameX, emptyX, 1, 3, 0, 10));
        RaidRules.Cell frameZ = (x, y, z) -> frameX.test(z, y, x);
        RaidRules.Cell emptyZ = (x, y, z) -> !frameZ.test(x, y, z);
        assertEquals(new RaidRules.Shape(0, 1, 0, 2, 3, false), RaidRules.portal(frameZ, emptyZ, 0, 1, 1, 10));
        // A gap at x 2, y 2 opens the right post.
        RaidRules.Cell open = (x, y, z) -> frameX.test(x, y, z) && !(x == 2 && y == 2);
        assertNull(RaidRules.portal(open, (x, y, z) -> !open.test(x, y, z), 0, 1, 0, 10));
        // With a last argument of 2 instead of 10, the 3-high interior is too big.
        assertNull(RaidRules.portal(frameX, emptyX, 0, 1, 0, 2));
    }
}
