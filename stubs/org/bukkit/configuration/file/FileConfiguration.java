// Stand-in for the Paper server API: plain in-memory version, no game engine.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.bukkit.configuration.ConfigurationSection;

/** La radice di una config su file: i default e i commenti sopra ogni chiave (null per una riga vuota). */
public abstract class FileConfiguration extends ConfigurationSection {
    private FileConfiguration defaults;
    protected final Map<String, List<String>> comments = new HashMap<>();

    public void setDefaults(FileConfiguration d) { defaults = d; }
    public FileConfiguration getDefaults() { return defaults; }
    @Override protected ConfigurationSection getDefaultSection() { return defaults; }
    public List<String> getComments(String path) {
        List<String> c = comments.get(path);
        return c == null ? List.of() : new ArrayList<>(c);
    }
    public void setComments(String path, List<String> c) {
        if (c == null || c.isEmpty()) comments.remove(path); else comments.put(path, new ArrayList<>(c));
    }
    public abstract String saveToString();
    public void save(File f) throws IOException {
        if (f.getParentFile() != null) f.getParentFile().mkdirs();
        Files.writeString(f.toPath(), saveToString(), StandardCharsets.UTF_8);
    }
}
