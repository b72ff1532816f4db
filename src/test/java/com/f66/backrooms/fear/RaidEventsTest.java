/*
 * Checks the raid scare events on the in-memory server. only() writes a config that leaves a
 * single event on, and each event test waits near a raider for that event's block, then checks
 * what follows. The rules test pins RaidEvents.interval and how RaidScares claims and restores a
 * block.
 */
package com.f66.backrooms.fear;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import com.f66.backrooms.Host;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Mob;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RaidEventsTest {

    private static final String ALL = "ceiling, floor, wall-door, fire, door-vanish, cobwebs, gas, blackout, landslide, trap-chest, alarm, ambush";

    @TempDir
    Path dir;

    /** Una config di schema 20 che lascia acceso un solo evento. */
    private Host only(String id) throws Exception {
        // Removes the kept id together with one separator, whichever side it is on.
        // only("cobwebs") writes events_off: [ceiling, floor, wall-door, fire, door-vanish, gas,
        // ...], and a first or last id loses its single neighbouring comma.
        Files.writeString(dir.resolve("config.yml"), "config_version: 20\nraid_scares:\n  events_off: ["
                + ALL.replace(id + ", ", "").replace(", " + id, "") + "]\n");
        return new Host(dir);
    }

    /**
     * Scans 8 blocks to each side, 2 below and 4 above the player's block, and returns the first
     * match in x, y, z order, or null.
     */
    private static Block find(Player p, Material m) {
        Location at = p.getLocation();
        for (int x = -8; x <= 8; x++)
            for (int y = -2; y <= 4; y++)
                for (int z = -8; z <= 8; z++) {
                    Block b = at.getBlock().getRelative(x, y, z);
                    if (b.getType() == m) return b;
                }
        return null;
    }

    /** Fa passare fino a 130 secondi finché un blocco di m compare vicino al giocatore. */
    private static Block await(Host h, Player p, Material m) {
        // Each step is 20 ticks and the loop stops once the block is found, so it returns null
        // only after 130 steps with none nearby.
        for (int s = 0; s < 130 && find(p, m) == null; s++) h.server.ticks(20);
        return find(p, m);
    }

    /** L'orologio degli eventi, acceso dall'avvio: entro every_seconds uno spavento cambia i blocchi, che poi tornano. */
    @Test
    void eventClockChangesAndRestores() throws Exception {
        Host h = only("cobwebs");
        Player p = h.raider("Steve");
        Block web = await(h, p, Material.COBWEB);
        assertTrue(web != null);
        h.server.ticks(20 * 95);
        assertEquals(Material.AIR, web.getType());
    }

    /** Aprire la cassa-trappola la fa suonare e manda un'ondata; poco dopo la cassa sparisce. */
    @Test
    void trapChestRingsAndSendsWave() throws Exception {
        Host h = only("trap-chest");
        Player p = h.raider("Steve");
        Block chest = await(h, p, Material.CHEST);
        int before = p.getWorld().getEntitiesByClass(Mob.class).size();
        // The click is raised straight through the plugin manager, with no item and the chest as
        // the clicked block.
        Bukkit.getPluginManager().callEvent(new PlayerInteractEvent(p, Action.RIGHT_CLICK_BLOCK, null, chest));
        h.server.ticks(60);
        assertTrue(p.getWorld().sounds().contains("BLOCK_BELL_USE"));
        assertTrue(p.getWorld().getEntitiesByClass(Mob.class).size() > before);
        h.server.ticks(20 * 8);
        assertFalse(chest.getType() == Material.CHEST);
    }

    /** Le regole: l'intervallo di gruppo, set che rifiuta un blocco già tenuto, il restauro a capAt. */
    @Test
    void rules() throws Exception {
        // Pinned results: a second argument of 3 gives 80, and 10 stops at 45. A first argument of
        // 30, already under 45, stays 30, and 1 leaves 100 as is.
        assertEquals(80, RaidEvents.interval(100, 3, 0.10, 45));
        assertEquals(45, RaidEvents.interval(100, 10, 0.10, 45));
        assertEquals(30, RaidEvents.interval(30, 5, 0.10, 45));
        assertEquals(100, RaidEvents.interval(100, 1, 0.10, 45));

        Host h = new Host(dir);
        RaidScares scares = new RaidScares(h.plugin);
        Block b = h.world.getBlockAt(5, 64, 5);
        RaidScares.Change c = new RaidScares.Change(h.world);
        assertTrue(RaidScares.set(c, b, Material.COBWEB.createBlockData()));
        // A second Change claiming the same block is refused.
        assertFalse(RaidScares.set(new RaidScares.Change(h.world), b, Material.FIRE.createBlockData()));
        // Restore window: not before tick +40, and forced at +140.
        c.notBefore = Bukkit.getCurrentTick() + 40;
        c.capAt = c.notBefore + 100;
        c.far = 12;
        c.center = b.getLocation();
        scares.add(c);
        // Alex stands about 1.6 blocks from the block, inside far = 12.
        h.server.join("Alex", new Location(h.world, 5.5, 64, 6.5));
        // Tick +100 is past notBefore yet still before capAt.
        h.server.ticks(100);
        assertEquals(Material.COBWEB, b.getType()); // c'è qualcuno vicino
        // Tick +160 passes capAt at +140.
        h.server.ticks(60);
        assertEquals(Material.AIR, b.getType()); // capAt: comunque
        // Once restored, the block is free to be claimed again.
        assertTrue(RaidScares.set(new RaidScares.Change(h.world), b, Material.FIRE.createBlockData()));
    }
}
