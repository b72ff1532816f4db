package com.f66.backrooms;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Porta una config.yml vecchia alla versione di schema corrente: cambia solo i valori che sono ancora i vecchi
 * default (i valori modificati a mano si tengono), aggiunge le sezioni e le chiavi nuove prese dal jar,
 * e porta gli attaccanti del Livello 0 dal primo minuto nei file livelli.
 */
final class ConfigUpgrade {

    /** Versione di schema corrente, scritta in {@code config_version}. */
    static final int VERSION = 20;

    /** Da schema 2: {chiave, vecchio default, nuovo default}. */
    private static final Object[][] CHANGES = {
            {"backrooms.entity_spawner.max_entities_per_player", 3, 1},
            {"director.calm_seconds_min", 60, 90},
            {"director.calm_seconds_max", 90, 150},
            {"director.wait_short", List.of(15, 30), List.of(30, 60)},
            {"director.wait_medium", List.of(45, 90), List.of(75, 150)},
            {"director.wait_long", List.of(120, 240), List.of(180, 300)},
            {"director.watched_every_seconds", List.of(20, 40), List.of(45, 90)},
    };

    /** Da schema 6: spawn delle entità più vicino, tensione del DIR prima. */
    private static final Object[][] CHANGES_6 = {
            {"backrooms.entity_spawner.spawn_distance_min", 30, 12},
            {"backrooms.entity_spawner.spawn_distance_max", 60, 25},
            {"director.tense_after_seconds", 480, 240},
    };

    /** Da schema 7: dark zone, carica delle torce e rifornimenti. */
    private static final Object[][] CHANGES_7 = {
            {"dark_zones.darkness", true, false},
            {"torch.kit_charge", 0.25, 0.5},
            {"supplies.per_visit", List.of(1, 3), List.of(2, 4)},
            {"supplies.distance", List.of(40, 80), List.of(20, 50)},
            {"supplies.weights.pila", 40, 60},
            {"supplies.weights.cioccolato", 20, 13},
            {"supplies.weights.antidolorifici", 15, 10},
            {"supplies.weights.specchio", 10, 7},
            {"supplies.weights.gessetto", 15, 10},
    };

    /** Da schema 8: calma e finestre del DIR più corte, rifornimenti più vicini. */
    private static final Object[][] CHANGES_8 = {
            {"director.calm_seconds_min", 90, 60},
            {"director.calm_seconds_max", 150, 90},
            {"director.wait_short", List.of(30, 60), List.of(20, 40)},
            {"director.wait_medium", List.of(75, 150), List.of(45, 90)},
            {"director.wait_long", List.of(180, 300), List.of(90, 150)},
            {"supplies.distance", List.of(20, 50), List.of(15, 35)},
            {"supplies.weights.pila", 60, 50},
            {"supplies.weights.cioccolato", 13, 25},
            {"supplies.weights.specchio", 7, 5},
    };

    /** Da schema 9: oscurità, sanità, stretch, cartelli e luci lontane. */
    private static final Object[][] CHANGES_9 = {
            {"darkness.every_seconds", List.of(300, 900), List.of(60, 120)},
            {"darkness.every_seconds", List.of(120, 300), List.of(60, 120)},
            {"darkness.duration_seconds", List.of(6, 15), List.of(20, 45)},
            {"sanity.dark_per_second", 0.34, 0.6},
            {"stretch.wall_distance", List.of(8, 22), List.of(5, 22)},
            {"signs.distance", List.of(5, 12), List.of(3, 12)},
            {"far_lights.min_lamps", 3, 1},
    };

    /** Da schema 10: finestre del DIR. */
    private static final Object[][] CHANGES_10 = {
            {"director.wait_short", List.of(20, 40), List.of(40, 60)},
            {"director.wait_medium", List.of(45, 90), List.of(60, 90)},
            {"director.wait_long", List.of(90, 150), List.of(90, 120)},
    };

    /** Da schema 11: l'Ombra solo al Livello 0. */
    private static final Object[][] CHANGES_11 = {
            {"ombra.levels", List.of("level_0", "level_1", "level_2", "level_3"), List.of("level_0")},
            {"ombra.sure_levels", List.of("level_0", "level_1"), List.of("level_0")},
    };

    /** Da schema 13: testo dei cartelli luminoso. */
    private static final Object[][] CHANGES_13 = {
            {"signs.text_glowing", false, true},
    };

    /** Da schema 14: Segugio e calore anche nei livelli del raid. */
    private static final Object[][] CHANGES_14 = {
            {"segugio.levels", List.of("level_1", "level_2", "level_3", "level_4", "level_5", "level_7",
                    "level_37", "level_84", "level_101", "level_64637"),
                    List.of("level_1", "level_2", "level_3", "level_4", "level_5", "level_7", "level_37",
                            "level_84", "level_101", "level_64637", "raid_0", "raid_1", "raid_2")},
            {"heat.levels", List.of("level_2"), List.of("level_2", "raid_2")},
    };

    /** Da schema 15: indizi del raid prima, attese del DIR normali nei livelli del raid. */
    private static final Object[][] CHANGES_15 = {
            {"raid.run.hints_after_minutes", 16, 12},
            {"director.level_wait_multiplier.raid_0", 2.0, 1.0},
            {"director.level_wait_multiplier.raid_1", 2.0, 1.0},
            {"director.level_wait_multiplier.raid_2", 2.0, 1.0},
    };

    /** Da schema 16: indizi scritti sui muri più rari. */
    private static final Object[][] CHANGES_16 = {
            {"raid.clue.wall_sign_chance", 0.3, 0.05},
    };
    /** Tipo di tabella, riga vecchia, riga nuova. */
    private static final String[][] LOOT_16 = {
            {"base", "backrooms:pila 1 4", "backrooms:pila 1 8"},
            {"medium", "LIGHT 1-2 3", "backrooms:pila 1 6"},
            {"rare", "LIGHT 2-4 6", "backrooms:pila 1 4"},
    };

    /** Da schema 20: il Segugio ruba anche l'armatura indossata. */
    private static final Object[][] CHANGES_20 = {
            {"segugio.steal.worn_armor", false, true},
    };

    /** Da schema 19: Segugio perso e ricerca più lunghi, udito più ampio, mob del raid più rapidi e numerosi. */
    private static final Object[][] CHANGES_19 = {
            {"segugio.lose_seconds", 3, 15},
            {"segugio.search_seconds", List.of(15, 25), List.of(30, 45)},
            {"segugio.hear_radius", 16, 24},
            {"raid.mobs.every_seconds", List.of(120, 240), List.of(60, 120)},
            {"raid.mobs.first_after_seconds", 120, 60},
            {"raid.mobs.max_alive_each", 4, 6},
    };

    /** Da schema 18: il Segugio compare più lontano. */
    private static final Object[][] CHANGES_18 = {
            {"segugio.spawn_distance", List.of(22, 36), List.of(35, 50)},
    };

    /** Chiavi nuove da copiare dal jar se mancano. */
    static final List<String> NEW_KEYS = List.of(
            "objectives.key_sound", "objectives.key_pitch",
            "director.rarity", "darkness.figure",
            "segugio.zone_start", "segugio.zone_shrink", "segugio.zone_min",
            "segugio.hear_radius", "segugio.threat_radius", "segugio.threat_seconds",
            "segugio.closet_saves", "segugio.closet_check_chance",
            "signs.text_color", "signs.text_bold", "signs.text_glowing",
            "director.level_wait_multiplier", "supplies.levels_excluded", "director.level_max_gap", "raid.clue.wall_sign_chance",
            "raid.hunters.more_after_minutes", "raid.tnt", "raid.kit",
            "raid.kit.dark_seconds", "raid.mobs", "raid.thief",
            "segugio.jump_seconds", "raid.loot.torches", "segugio.catch_above", "raid.tnt.on_tnt",
            "segugio.roar_speed_seconds", "segugio.roar_speed_radius", "segugio.team_radius", "segugio.steal",
            "segugio.speed_per_player", "segugio.speed_per_player_max",
            "raid.mobs.extra_per_player_max", "raid.mobs.gear",
            "raid_scares.enabled", "raid_scares.every_seconds", "raid_scares.group_radius", "raid_scares.per_player_faster",
            "raid_scares.min_seconds", "raid_scares.retry_seconds", "raid_scares.no_repeat", "raid_scares.events_off",
            "raid_scares.gas", "raid_scares.blackout", "raid_scares.landslide", "raid_scares.trap_chest",
            "raid_scares.alarm", "raid_scares.ambush",
            "raid.hound", "raid.mobs.surround",
            "backrooms.entity_spawner.check_seconds", "backrooms.entity_spawner.lifetime_seconds",
            "director.group_radius", "events.interval_multiplier", "events.calm_allowed",
            "heat.warn_every_seconds", "worlds.regenerate_on_upgrade");

    private static final List<String> ATTACKERS = List.of("level0_attacker_player", "level0_attacker_shadow");

    /** Sezioni intere nuove: se mancano si copiano in blocco dal jar. */
    static final List<String> NEW_SECTIONS = List.of(
            "stamina", "noise", "dark_zones", "darkness", "surprise", "pack", "notices", "sanity",
            "peripherals", "ombra", "hiding", "smiler", "torch", "supplies", "heat", "stretch",
            "signs", "loop", "far_lights", "dark_threat", "segugio", "attention", "minecart",
            "raid", "raid_scares");

    private ConfigUpgrade() {
    }

    /** Applica l'upgrade sulla config in memoria. True → la config va salvata su disco. */
    static boolean upgrade(ConfigurationSection cfg) {
        // Same as passing no jar config, so new sections and keys are not copied.
        return upgrade(cfg, null);
    }

    /** Applica l'upgrade; se viene passata la config del jar (jar) copia anche sezioni e chiavi nuove. */
    static boolean upgrade(ConfigurationSection cfg, YamlConfiguration jar) {
        // A config with no config_version counts as schema 1, so every step from schema 2 onward
        // runs.
        int from = cfg.getInt("config_version", 1);
        // A config already at or past VERSION is never touched, and false tells the caller there
        // is nothing to save.
        if (from >= VERSION) {
            return false;
        }
        // Steps run in ascending schema order, and each one reads what the earlier ones wrote, so
        // a key can change more than once. For example, director.calm_seconds_min 60 becomes 90
        // here and goes back to 60 at schema 8. Likewise director.wait_short 15,30 becomes 30,60,
        // then 20,40, then 40,60. Reordering these blocks breaks such chains, while the
        // declaration order of the arrays does not matter.
        if (from < 2) {
            for (Object[] c : CHANGES) {
                // Objects.equals is type-sensitive, so an Integer 3 does not match 3.0, and lists
                // match only with the same elements in the same order. A missing key reads null
                // and matches no old default, so absent keys stay absent.
                if (Objects.equals(cfg.get((String) c[0]), c[1])) {
                    cfg.set((String) c[0], c[2]);
                }
            }
        }
        if (from < 6) {
            for (Object[] c : CHANGES_6) {
                if (Objects.equals(cfg.get((String) c[0]), c[1])) {
                    cfg.set((String) c[0], c[2]);
                }
            }
        }
        if (from < 7) {
            for (Object[] c : CHANGES_7) {
                if (Objects.equals(cfg.get((String) c[0]), c[1])) {
                    cfg.set((String) c[0], c[2]);
                }
            }
        }
        if (from < 8) {
            for (Object[] c : CHANGES_8) {
                if (Objects.equals(cfg.get((String) c[0]), c[1])) {
                    cfg.set((String) c[0], c[2]);
                }
            }
        }
        // darkness.every_seconds has two rows with different old defaults, and either ends at
        // 60,120. The result of the first row does not match the second row's old value, so the
        // key changes at most once.
        if (from < 9) {
            for (Object[] c : CHANGES_9) {
                if (Objects.equals(cfg.get((String) c[0]), c[1])) {
                    cfg.set((String) c[0], c[2]);
                }
            }
        }
        if (from < 10) {
            for (Object[] c : CHANGES_10) {
                if (Objects.equals(cfg.get((String) c[0]), c[1])) {
                    cfg.set((String) c[0], c[2]);
                }
            }
        }
        if (from < 11) {
            for (Object[] c : CHANGES_11) {
                if (Objects.equals(cfg.get((String) c[0]), c[1])) {
                    cfg.set((String) c[0], c[2]);
                }
            }
        }
        if (from < 13) {
            for (Object[] c : CHANGES_13) {
                if (Objects.equals(cfg.get((String) c[0]), c[1])) {
                    cfg.set((String) c[0], c[2]);
                }
            }
        }
        if (from < 14) {
            for (Object[] c : CHANGES_14) {
                if (Objects.equals(cfg.get((String) c[0]), c[1])) {
                    cfg.set((String) c[0], c[2]);
                }
            }
        }
        if (from < 15) {
            for (Object[] c : CHANGES_15) {
                if (Objects.equals(cfg.get((String) c[0]), c[1])) {
                    cfg.set((String) c[0], c[2]);
                }
            }
        }
        if (from < 16) {
            for (Object[] c : CHANGES_16) {
                if (Objects.equals(cfg.get((String) c[0]), c[1])) {
                    cfg.set((String) c[0], c[2]);
                }
            }
            // The loot rows are rewritten only when coming from below schema 16.
            loot16(cfg);
        }
        if (from < 18) {
            for (Object[] c : CHANGES_18) {
                if (Objects.equals(cfg.get((String) c[0]), c[1])) {
                    cfg.set((String) c[0], c[2]);
                }
            }
        }
        if (from < 19) {
            for (Object[] c : CHANGES_19) {
                if (Objects.equals(cfg.get((String) c[0]), c[1])) {
                    cfg.set((String) c[0], c[2]);
                }
            }
        }
        if (from < 20) {
            for (Object[] c : CHANGES_20) {
                if (Objects.equals(cfg.get((String) c[0]), c[1])) {
                    cfg.set((String) c[0], c[2]);
                }
            }
        }
        // Without a jar config only values change, yet the version is still raised below. A later
        // call with the jar then stops at the version check and copies nothing.
        if (jar != null) {
            for (String s : NEW_SECTIONS) {
                // contains(s, true) ignores defaults, so a section present only as a default
                // counts as missing. Sections are copied before keys, so keys inside a section
                // just copied are found present and skipped.
                if (!cfg.contains(s, true) && jar.isConfigurationSection(s)) {
                    copy(jar, cfg, s);
                    // Comments can be set only when the target is a YamlConfiguration, and a plain
                    // section gets the values alone.
                    if (cfg instanceof YamlConfiguration y) {
                        y.setComments(s, jar.getComments(s));
                    }
                }
            }
            for (String k : NEW_KEYS) {
                if (!cfg.contains(k, true) && jar.contains(k)) {
                    // A section key is copied leaf by leaf, so its nested comments come along too.
                    if (jar.isConfigurationSection(k)) {
                        copy(jar, cfg, k);
                    } else {
                        cfg.set(k, jar.get(k));
                    }
                    if (cfg instanceof YamlConfiguration y) {
                        y.setComments(k, jar.getComments(k));
                    }
                }
            }
        }
        // The version is written even when no value matched, so below VERSION the caller always
        // gets true and saves.
        cfg.set("config_version", VERSION);
        return true;
    }

    /** level_0.yml: porta min_escalation da 1 a 0 per gli attaccanti del Livello 0. */
    static void attackersFromStart(JavaPlugin plugin) {
        // Both the default and the Italian level file are checked, and a missing one is skipped.
        for (String rel : List.of("levels/level_0.yml", "levels/it/level_0.yml")) {
            File f = new File(plugin.getDataFolder(), rel);
            if (!f.isFile()) {
                continue;
            }
            try {
                YamlConfiguration y = YamlConfiguration.loadConfiguration(f);
                boolean changed = false;
                for (String id : ATTACKERS) {
                    String k = "entity_instances." + id + ".min_escalation";
                    // Only an exact 1 becomes 0. A missing key reads 0 and stays missing, and
                    // other values are kept.
                    if (y.getInt(k, 0) == 1) {
                        y.set(k, 0);
                        changed = true;
                    }
                }
                // The file is saved only on a change, so running this again leaves it untouched.
                if (changed) {
                    y.save(f);
                    plugin.getLogger().info("backrooms: " + rel + ": level 0 attackers from the first minute");
                }
            } catch (Exception e) {
                plugin.getLogger().warning("backrooms: " + rel + " not upgraded: " + e.getMessage());
            }
        }
    }

    /** Copia ricorsiva da→a della sezione path (copia anche i commenti man mano che li incontra). */
    private static void copy(ConfigurationSection from, ConfigurationSection to, String path) {
        // Leaves are set with their value, while for sections only the children are copied, so an
        // empty section creates nothing. The comments of the top path are set by the caller.
        if (from.isConfigurationSection(path)) {
            for (String child : from.getConfigurationSection(path).getKeys(false)) {
                copy(from, to, path + "." + child);
                if (to instanceof YamlConfiguration ty && from instanceof YamlConfiguration fy) {
                    ty.setComments(path + "." + child, fy.getComments(path + "." + child));
                }
            }
        } else {
            to.set(path, from.get(path));
        }
    }

    /** La config del jar nella lingua del server, per prendere i default delle chiavi nuove con i commenti. */
    static YamlConfiguration jarDefaults(JavaPlugin plugin) {
        // Only "it" selects the Italian file, and any other or missing language uses config.yml.
        String name = "it".equals(plugin.getConfig().getString("language", "en")) ? "config-it.yml" : "config.yml";
        try (InputStream in = plugin.getResource(name)) {
            return in == null ? null
                    : YamlConfiguration.loadConfiguration(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (Exception e) {
            // Null, as for a missing resource, makes upgrade skip copying new sections and keys.
            return null;
        }
    }
    /** Da schema 16: sostituisce le vecchie righe di loot del raid, scarta le righe LIGHT e toglie le pile dal kit a noleggio. */
    private static void loot16(ConfigurationSection cfg) {
        // Only a tables section in the file itself counts, not one coming from defaults.
        ConfigurationSection tables = cfg.contains("raid.loot.tables", true)
                ? cfg.getConfigurationSection("raid.loot.tables") : null;
        if (tables != null) {
            for (String type : tables.getKeys(false)) {
                // Entries under tables that are not lists are left as they are.
                if (!tables.isList(type)) {
                    continue;
                }
                List<String> kept = new ArrayList<>();
                for (String line : tables.getStringList(type)) {
                    String cur = line;
                    for (String[] row : LOOT_16) {
                        // The match is on the trimmed line, case-sensitive, and only within the
                        // table of the same type, and unmatched lines keep their original text.
                        // For example, a medium "LIGHT 1-2 3" becomes "backrooms:pila 1 6" and
                        // survives the LIGHT filter below.
                        if (row[0].equals(type) && row[1].equals(line.trim())) {
                            cur = row[2]; // la riga vecchia diventa la nuova invece di sparire
                        }
                    }
                    // This check ignores case and leading spaces and needs the space after LIGHT,
                    // so a line like "LIGHTS 2" stays.
                    if (!cur.trim().toUpperCase(Locale.ROOT).startsWith("LIGHT ")) {
                        kept.add(cur); // le righe LIGHT si scartano
                    }
                }
                tables.set(type, kept);
            }
        }
        if (cfg.contains("raid.rental_kit", true) && cfg.isList("raid.rental_kit")) {
            // The prefix match ignores case and leading spaces, so every pila entry goes, whatever
            // its amount.
            List<String> kit = new ArrayList<>(cfg.getStringList("raid.rental_kit"));
            // toglie le pile dal kit a noleggio
            kit.removeIf(e -> e.trim().toLowerCase(Locale.ROOT).startsWith("backrooms:pila"));
            cfg.set("raid.rental_kit", kit);
        }
    }
}
