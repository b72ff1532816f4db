package com.f66.backrooms.hunt;

import com.f66.backrooms.BackroomsPlugin;

import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/** La vista disturbata: la statica sullo schermo per qualche tick. */
public final class Visor {

    public Visor(BackroomsPlugin core) {
    }

    public void statica(Player p, int ticks) {
        p.addPotionEffect(new PotionEffect(PotionEffectType.NAUSEA, ticks, 0, false, false));
    }
}
