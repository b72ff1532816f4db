// Stand-in for the Paper server API: plain in-memory version, no game engine.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.logging.Logger;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

/** Base dei plug-in: cartella dei dati, config.yml, risorse del jar, log. */
public abstract class JavaPlugin implements Plugin {
    private String name;
    private File dataFolder;
    private Logger logger;
    private boolean enabled;
    private FileConfiguration config;

    public final void init(String name, File dataFolder) {
        this.name = name; this.dataFolder = dataFolder; this.logger = Logger.getLogger(name);
    }
    public void onEnable() { }
    public void onDisable() { }
    public final void setEnabled(boolean on) {
        if (on == enabled) return;
        enabled = on;
        if (on) onEnable(); else onDisable();
    }
    @Override public boolean isEnabled() { return enabled; }
    @Override public String getName() { return name; }
    @Override public Logger getLogger() { return logger; }
    public File getDataFolder() { return dataFolder; }
    public InputStream getResource(String path) { return getClass().getClassLoader().getResourceAsStream(path); }

    public FileConfiguration getConfig() {
        if (config == null) reloadConfig();
        return config;
    }
    public void reloadConfig() {
        config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
        InputStream in = getResource("config.yml");
        if (in != null) config.setDefaults(YamlConfiguration.loadConfiguration(new InputStreamReader(in, StandardCharsets.UTF_8)));
    }
    public void saveConfig() {
        try { getConfig().save(new File(dataFolder, "config.yml")); }
        catch (IOException e) { logger.severe("Could not save config.yml: " + e); }
    }
    public void saveDefaultConfig() { if (!new File(dataFolder, "config.yml").exists()) saveResource("config.yml", false); }
    public void saveResource(String path, boolean replace) {
        File out = new File(dataFolder, path);
        // An existing file with replace false is skipped silently here, while Paper logs a warning
        // that it already exists.
        if (out.exists() && !replace) return;
        try (InputStream in = getResource(path)) {
            if (in == null) throw new IllegalArgumentException("The embedded resource '" + path + "' cannot be found");
            out.getParentFile().mkdirs();
            Files.copy(in, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            // A failed copy throws here, while Paper logs the error at severe level and returns.
            throw new IllegalStateException(e);
        }
    }
}
