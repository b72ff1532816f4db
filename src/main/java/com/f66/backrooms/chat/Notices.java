package com.f66.backrooms.chat;

import com.f66.backrooms.BackroomsPlugin;

import net.kyori.adventure.text.Component;
import org.bukkit.entity.Player;

/** I messaggi al giocatore. */
public final class Notices {

    public Notices(BackroomsPlugin core) {
    }

    /** Un consiglio, una volta sola: chi chiama tiene conto di chi l'ha già avuto. */
    public void notice(Player p, Component c) {
        say(p, c);
    }

    public static void say(Player p, Component c) {
        p.sendMessage(c);
    }
}
