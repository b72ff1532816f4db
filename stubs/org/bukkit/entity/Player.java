// Stand-in for the Paper server API: plain in-memory version, no game engine.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import net.kyori.adventure.title.Title;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.SoundCategory;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerTeleportEvent;

/** Un giocatore: messaggi, titoli e suoni restano registrati per chi guida il server. */
public class Player extends HumanEntity {
    private final String name;
    private boolean online = true, sprinting;
    private Locale locale = Locale.ENGLISH;
    private final Set<String> permissions = new HashSet<>();
    private final List<String> messages = new ArrayList<>();
    private final List<Title> titles = new ArrayList<>();
    private final List<Sound> sounds = new ArrayList<>();

    public Player(String name) { this.name = name; }
    @Override public String getName() { return name; }
    public boolean isOnline() { return online; }
    public void setOnline(boolean b) { online = b; }
    public Locale locale() { return locale; }
    public void setLocale(Locale l) { locale = l; }
    /**
     * Only added strings count, while Bukkit also grants operators and default permissions.
     */
    public boolean hasPermission(String perm) { return permissions.contains(perm); }
    public void addPermission(String perm) { permissions.add(perm); }
    public void sendMessage(Component c) { messages.add(PlainTextComponentSerializer.plainText().serialize(c)); }
    public void sendMessage(String s) { messages.add(s); }
    public List<String> messages() { return messages; }
    public void showTitle(Title t) { titles.add(t); }
    public List<Title> titles() { return titles; }
    /**
     * Only the sound is kept, and place, category, volume and pitch are ignored.
     */
    public void playSound(Location at, Sound s, SoundCategory cat, float volume, float pitch) { sounds.add(s); }
    public List<Sound> sounds() { return sounds; }
    public boolean isSprinting() { return sprinting; }
    public void setSprinting(boolean b) { sprinting = b; }
    @Override public boolean teleport(Location to, PlayerTeleportEvent.TeleportCause cause) {
        PlayerTeleportEvent e = new PlayerTeleportEvent(this, getLocation(), to, cause);
        Bukkit.getPluginManager().callEvent(e);
        return !e.isCancelled() && super.teleport(e.getTo(), cause);
    }
    /** Alla morte: l'evento, poi si rinasce al punto di partenza del mondo. */
    @Override protected void die() {
        Bukkit.getPluginManager().callEvent(new PlayerDeathEvent(this));
        // The player is restored at once with no respawn event, whereas Bukkit waits for the
        // client to respawn.
        setHealth(20);
        super.teleport(getWorld().getSpawnLocation(), PlayerTeleportEvent.TeleportCause.PLUGIN);
    }
}
