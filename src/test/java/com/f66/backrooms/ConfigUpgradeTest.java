/*
 * Tests the config upgrade in five ways: a full plugin enable against a schema-5 file on disk, the
 * chained in-memory steps up to schema 20, copying missing keys and comments from a jar config,
 * the schema-16 loot rewrite, and the level_0 escalation edit. Several tests run the upgrade a
 * second time to check that it then changes nothing.
 */
package com.f66.backrooms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.Server;
import org.bukkit.WorldCreator;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigUpgradeTest {

    @TempDir
    Path dir;

    /** All'avvio una config di schema 5 senza segugio viene portata a 20, salvata, con la sezione nuova e i suoi commenti. */
    @Test
    void enableUpgradesOldConfig() throws Exception {
        // The file has no segugio section, so the section, its hear_radius default and its
        // comments can only appear through the upgrade run by enabling.
        Files.writeString(dir.resolve("config.yml"),
                "config_version: 5\ndirector:\n  calm_seconds_min: 60\n  tense_after_seconds: 480\n");
        Server server = Server.boot();
        server.createWorld(new WorldCreator("world"));
        JavaPlugin plugin = server.load(dir.toFile());
        server.getPluginManager().enablePlugin(plugin);

        YamlConfiguration saved = YamlConfiguration.loadConfiguration(dir.resolve("config.yml").toFile());
        assertEquals(20, saved.getInt("config_version"));
        assertEquals(60, saved.getInt("director.calm_seconds_min"));
        // The upgrade rewrites 480 to 240 but keeps 60, so the steps change some values and not
        // others.
        assertEquals(240, saved.getInt("director.tense_after_seconds"));
        assertTrue(saved.isConfigurationSection("segugio"));
        assertEquals(24, saved.getInt("segugio.hear_radius"));
        assertFalse(saved.getComments("segugio").isEmpty());
        assertTrue(new File(dir.toFile(), "levels/it/level_0.yml").isFile());
        server.getPluginManager().disablePlugin(plugin);
    }

    /** I passi si concatenano in ordine, i valori cambiati a mano restano, e a schema 20 non si tocca nulla. */
    @Test
    void stepsChainAndKeepHandEdits() {
        YamlConfiguration cfg = new YamlConfiguration();
        cfg.set("director.calm_seconds_min", 60);
        cfg.set("director.calm_seconds_max", 100);
        cfg.set("director.wait_short", List.of(15, 30));
        cfg.set("darkness.every_seconds", List.of(300, 900));
        cfg.set("segugio.lose_seconds", 3.0);
        // No config_version is set, yet the call must return true and end at 20.
        assertTrue(ConfigUpgrade.upgrade(cfg));
        assertEquals(60, cfg.getInt("director.calm_seconds_min")); // 60 → 90 → 60
        assertEquals(100, cfg.getInt("director.calm_seconds_max"));
        // Traced values: 15,30 becomes 40,60 and 300,900 becomes 60,120, while calm_seconds_max
        // 100 stays as written.
        assertEquals(List.of(40, 60), cfg.getIntegerList("director.wait_short"));
        assertEquals(List.of(60, 120), cfg.getIntegerList("darkness.every_seconds"));
        assertEquals(3.0, cfg.getDouble("segugio.lose_seconds")); // 3.0 non è l'intero 3
        assertEquals(20, cfg.getInt("config_version"));
        // At schema 20 a second call must return false.
        assertFalse(ConfigUpgrade.upgrade(cfg));
    }

    /** Dal jar: sezioni e chiavi nuove con i commenti, quelle presenti restano; senza jar la versione sale lo stesso. */
    @Test
    void jarCopiesOnlyMissing() {
        YamlConfiguration jar = new YamlConfiguration();
        jar.set("segugio.enabled", true);
        jar.set("segugio.hear_radius", 24);
        jar.setComments("segugio", List.of("Il Segugio"));
        jar.set("raid.mobs.enabled", true);
        jar.set("raid.frame", "OBSIDIAN");
        YamlConfiguration cfg = new YamlConfiguration();
        cfg.set("config_version", 12);
        cfg.set("raid.frame", "GOLD_BLOCK");
        // The two-argument form uses the jar config as the source of missing keys and comments;
        // cfg starts at schema 12 holding only raid.frame.
        assertTrue(ConfigUpgrade.upgrade(cfg, jar));
        assertEquals(24, cfg.getInt("segugio.hear_radius"));
        assertEquals(List.of("Il Segugio"), cfg.getComments("segugio"));
        assertTrue(cfg.getBoolean("raid.mobs.enabled"));
        assertEquals("GOLD_BLOCK", cfg.getString("raid.frame"));

        YamlConfiguration old = new YamlConfiguration();
        old.set("config_version", 12);
        ConfigUpgrade.upgrade(old);
        // old is first brought to the current schema with no jar, so this call must return false
        // and copy no segugio section: once the schema is current, nothing is copied from the jar.
        assertFalse(ConfigUpgrade.upgrade(old, jar));
        assertFalse(old.contains("segugio"));
    }

    /** Schema 16: righe di loot sostituite per tipo, righe LIGHT scartate, pile tolte dal kit. */
    @Test
    void loot16() {
        YamlConfiguration cfg = new YamlConfiguration();
        cfg.set("config_version", 15);
        cfg.set("raid.loot.tables.base", List.of("backrooms:pila 1 4", "LIGHT 1-2 3", "LIGHTS 2"));
        cfg.set("raid.loot.tables.medium", List.of(" LIGHT 1-2 3", "BREAD 1 2"));
        cfg.set("raid.rental_kit", List.of("backrooms:pila 2", "BREAD 1"));
        ConfigUpgrade.upgrade(cfg);
        // In base, the pila row goes from 1 4 to 1 8 and the LIGHT row disappears. In medium, the
        // LIGHT row, leading space included, becomes a pila row 1 6 in the same place. LIGHTS 2
        // survives, so only the exact word LIGHT matches.
        assertEquals(List.of("backrooms:pila 1 8", "LIGHTS 2"), cfg.getStringList("raid.loot.tables.base"));
        assertEquals(List.of("backrooms:pila 1 6", "BREAD 1 2"), cfg.getStringList("raid.loot.tables.medium"));
        assertEquals(List.of("BREAD 1"), cfg.getStringList("raid.rental_kit"));
    }

    /** level_0.yml: solo un 1 esatto diventa 0, una seconda volta non cambia nulla. */
    @Test
    void attackersFromStart() throws Exception {
        Path f = dir.resolve("levels/level_0.yml");
        Files.createDirectories(f.getParent());
        // Only the player attacker has exactly 1; the shadow's 2 must come through untouched.
        Files.writeString(f, "entity_instances:\n  level0_attacker_player:\n    min_escalation: 1\n"
                + "  level0_attacker_shadow:\n    min_escalation: 2\n");
        Server server = Server.boot();
        JavaPlugin plugin = server.load(dir.toFile());
        ConfigUpgrade.attackersFromStart(plugin);
        YamlConfiguration y = YamlConfiguration.loadConfiguration(f.toFile());
        assertEquals(0, y.getInt("entity_instances.level0_attacker_player.min_escalation"));
        assertEquals(2, y.getInt("entity_instances.level0_attacker_shadow.min_escalation"));
        // The 20 ms pause means a second rewrite would leave a later modification time, so an
        // equal time shows the file was not written again.
        long t = Files.getLastModifiedTime(f).toMillis();
        Thread.sleep(20);
        ConfigUpgrade.attackersFromStart(plugin);
        assertEquals(t, Files.getLastModifiedTime(f).toMillis());
    }
}
