/*
 * Drives the Segugio hunt and the closet hiding on hand-built worlds, and pins the static hunt
 * rules and one message's placeholders. level() builds a walled floor and hound() finds the zombie
 * tagged as segugio. The hunt tests first wait in one-second steps, up to 130, for Segugio.active.
 */
package com.f66.backrooms.hunt;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.Locale;

import com.f66.backrooms.Host;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.WorldCreator;
import org.bukkit.block.data.type.Door;
import org.bukkit.entity.Player;
import org.bukkit.entity.Zombie;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SegugioTest {

    @TempDir
    Path dir;

    /**
     * Stone floor at y 63 from -60 to 60, plus 16 walls 3 high at x = -56, -48, ... 64, each
     * spanning the whole z range.
     */
    private static World level(Host h) {
        World w = h.server.createWorld(new WorldCreator("bkrms_level_1"));
        w.fill(-60, 63, -60, 60, 63, 60, Material.STONE);
        for (int k = -60; k <= 60; k += 8) w.fill(k + 4, 64, -60, k + 4, 66, 60, Material.STONE);
        return w;
    }

    private static Zombie hound(World w) {
        NamespacedKey kind = NamespacedKey.fromString("backrooms:entity");
        for (Zombie z : w.getEntitiesByClass(Zombie.class))
            if ("segugio".equals(z.getPersistentDataContainer().get(kind, PersistentDataType.STRING))) return z;
        return null;
    }

    /** Dall'avvio: dopo first_seconds arriva, raggiunge il giocatore, lo colpisce, lo acceca, ruba e se ne va. */
    @Test
    void huntFromArrivalToCatch() {
        Host h = new Host(dir);
        World w = level(h);
        Player p = h.server.join("Mario", new Location(w, 0.5, 64, 0.5));
        p.setLocale(Locale.ITALIAN);
        p.getInventory().setItem(3, new ItemStack(Material.DIAMOND_SWORD));
        Segugio s = h.plugin.getSegugio();
        for (int i = 0; i < 130 && !s.active(p); i++) h.server.ticks(20);
        Zombie z = hound(w);
        assertNotNull(z);
        assertTrue(z.getLocation().distance(p.getLocation()) >= 30);

        // Placed beside the player so the catch happens within the next second.
        z.teleport(p.getLocation().add(1, 0, 0));
        h.server.ticks(20);
        // The asserts that follow cover the whole catch: 8.0 health left, darkness, the sword gone
        // from slot 3, and the title in Italian because the locale was set above.
        assertEquals(8.0, p.getHealth());
        assertNotNull(p.getPotionEffect(PotionEffectType.DARKNESS));
        assertEquals(null, p.getInventory().getItem(3));
        assertEquals("Il Segugio ha preso qualcosa",
                PlainTextComponentSerializer.plainText().serialize(p.titles().get(0).title()));
        assertTrue(s.describe(p).startsWith("quiet"));
        assertTrue(z.isDead());
    }

    /** Preso nel livello 4: trascinato verso lo spawn; senza terreno asciutto lì, prova 16 blocchi avanti, poi indietro. */
    @Test
    void dragBackTriesBothSides() {
        Host h = new Host(dir);
        World w = h.server.createWorld(new WorldCreator("bkrms_level_4"));
        // Main floor at z 240..360 and a one-block strip at x 0, z 160..175, with nothing between
        // them.
        w.fill(-60, 63, 240, 60, 63, 360, Material.STONE);
        w.fill(0, 63, 160, 0, 63, 175, Material.STONE);
        Player p = h.server.join("Mario", new Location(w, 0.5, 64, 300.5));
        Segugio s = h.plugin.getSegugio();
        for (int i = 0; i < 130 && !s.active(p); i++) h.server.ticks(20);
        hound(w).teleport(p.getLocation().add(1, 0, 0));
        h.server.ticks(20);
        // The expected z lies on the strip, so the catch moves the player off the main floor where
        // it took place.
        assertEquals(166.5, p.getLocation().getZ());
    }

    /** Nell'armadio con la porta chiusa non si è visti; aperta, di nuovo allo scoperto. */
    @Test
    void closetHides() {
        Host h = new Host(dir);
        World w = level(h);
        // Closet: a stone box at x -2..0, y 64..65, z 9..11 with a hollow cell at x -1, z 10. Its
        // z 11 side gets a door in the lower block only.
        w.fill(-2, 64, 9, 0, 65, 11, Material.STONE);
        w.getBlockAt(-1, 64, 10).setType(Material.AIR);
        w.getBlockAt(-1, 65, 10).setType(Material.AIR);
        w.getBlockAt(-1, 64, 11).setBlockData(Material.OAK_DOOR.createBlockData());
        w.getBlockAt(-1, 65, 11).setType(Material.AIR);
        // Luigi stands in the cell; the zombie is 4 blocks out, beyond the door.
        Player p = h.server.join("Luigi", new Location(w, -0.5, 64, 10.5));
        Zombie z = w.spawn(new Location(w, -0.5, 64, 14.5), Zombie.class);
        Hiding hiding = h.plugin.getHiding();
        assertNotNull(hiding.closetDoor(p));
        // State 1 goes with not being seen. After eject opens the door, the state is 0 and he is
        // seen again.
        assertEquals(1, hiding.state(p, z));
        assertFalse(hiding.sees(z, p));
        hiding.eject(p);
        assertTrue(((Door) w.getBlockAt(-1, 64, 11).getBlockData()).isOpen());
        assertEquals(0, hiding.state(p, z));
        assertTrue(hiding.sees(z, p));
    }

    /** Le regole statiche della caccia e i segnaposto delle frasi. */
    @Test
    void rules() {
        // reachesUp: raising the second argument from 2 to 3, or swapping the first two, turns
        // true into false with the same 0, 1.5, 2.5.
        assertTrue(Segugio.reachesUp(1, 2, 0, 1.5, 2.5));
        assertFalse(Segugio.reachesUp(1, 3, 0, 1.5, 2.5));
        assertFalse(Segugio.reachesUp(2, 1, 0, 1.5, 2.5));
        assertEquals(28, Segugio.jumpNext(10, 30, 2));
        assertEquals(15, Segugio.jumpNext(10, 16, 2));
        assertEquals(14, Segugio.jumpNext(10, 14, 2));
        // dragTarget: (300, 400) is 500 from (0, 0), so going 150 toward it covers 0.3 of the way
        // and gives (90, 120). (3, 4) is only 5 away, under 150, so it comes back unchanged.
        assertArrayEquals(new double[]{90, 120}, Segugio.dragTarget(0, 0, 300, 400, 150), 1e-9);
        assertArrayEquals(new double[]{3, 4}, Segugio.dragTarget(0, 0, 3, 4, 150), 1e-9);
        assertTrue(Segugio.valore(new ItemStack(Material.DIAMOND_SWORD)) > Segugio.valore(new ItemStack(Material.BREAD)));

        Host h = new Host(dir);
        Player p = h.server.join("Anna", new Location(h.world, 0.5, 64, 0.5));
        p.setLocale(Locale.ITALIAN);
        // Lang.c fills the player and item placeholders in the Italian text of
        // segugio.stolen-others.
        assertEquals("Il Segugio ha rubato 2x bread a Bob.", PlainTextComponentSerializer.plainText().serialize(
                com.f66.backrooms.lang.Lang.c(p, "segugio.stolen-others", "player", "Bob", "item", "2x bread")));
    }
}
