/*
 * Turns a message key into a text component for a player: the locale picks the Italian file or
 * else English, each file is read once from the classpath and cached, and {name} placeholders are
 * filled in.
 */
package com.f66.backrooms.lang;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import net.kyori.adventure.text.Component;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

/** Le frasi nella lingua del giocatore (lang/en.yml, lang/it.yml), con i segnaposto {nome} riempiti. */
public final class Lang {

    private static final Map<String, YamlConfiguration> FILES = new HashMap<>();

    private Lang() {
    }

    public static Component c(Player p, String key, Object... nameValue) {
        String lang = p.locale().getLanguage().equals("it") ? "it" : "en";
        // A key absent in that file falls back to the English file, then to the key itself.
        String s = file(lang).getString(key, file("en").getString(key, key));
        // Arguments come as name/value pairs; an unpaired last name is ignored.
        for (int i = 0; i + 1 < nameValue.length; i += 2) {
            s = s.replace("{" + nameValue[i] + "}", String.valueOf(nameValue[i + 1]));
        }
        return Component.text(s);
    }

    private static YamlConfiguration file(String lang) {
        return FILES.computeIfAbsent(lang, l -> {
            InputStream in = Lang.class.getClassLoader().getResourceAsStream("lang/" + l + ".yml");
            return in == null ? new YamlConfiguration()
                    : YamlConfiguration.loadConfiguration(new InputStreamReader(in, StandardCharsets.UTF_8));
        });
    }
}
