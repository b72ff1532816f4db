package com.f66.backrooms;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.World;

/** Cosa il plug-in sa dei suoi mondi. */
public final class Api {

    /** bkrms_level_1 → level_1, bkrms_raid_0_7 → raid_0. */
    private static final Pattern LEVEL = Pattern.compile("bkrms_((?:level|raid)_\\d+)(?:_.*)?");

    /** Il livello del mondo, o null se il mondo non è del plug-in. */
    public String levelOf(World world) {
        Matcher m = LEVEL.matcher(world.getName());
        return m.matches() ? m.group(1) : null;
    }
}
