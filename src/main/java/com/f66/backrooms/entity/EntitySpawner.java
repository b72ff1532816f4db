package com.f66.backrooms.entity;

import com.f66.backrooms.BackroomsPlugin;

import org.bukkit.NamespacedKey;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Mob;
import org.bukkit.entity.Player;
import org.bukkit.persistence.PersistentDataType;

/** Le creature del plug-in: ognuna porta il suo tipo. */
public final class EntitySpawner {

    private static final NamespacedKey KIND = NamespacedKey.fromString("backrooms:entity");

    public EntitySpawner(BackroomsPlugin core) {
    }

    public static void tagEntity(Entity e, String kind) {
        e.getPersistentDataContainer().set(KIND, PersistentDataType.STRING, kind);
    }

    /** Vero se una creatura del plug-in, che non sia il Segugio, ha già questo giocatore come bersaglio. */
    public boolean hunted(Player p) {
        for (Mob m : p.getWorld().getEntitiesByClass(Mob.class)) {
            String kind = m.getPersistentDataContainer().get(KIND, PersistentDataType.STRING);
            if (kind != null && !kind.equals("segugio") && !m.isDead() && p.equals(m.getTarget())) return true;
        }
        return false;
    }
}
