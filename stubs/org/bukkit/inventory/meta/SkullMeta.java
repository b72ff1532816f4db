// Stand-in for the Paper server API: plain in-memory version, no game engine.
package org.bukkit.inventory.meta;

import com.destroystokyo.paper.profile.PlayerProfile;

public class SkullMeta extends ItemMeta {
    private PlayerProfile profile;
    public PlayerProfile getPlayerProfile() { return profile; }
    public void setPlayerProfile(PlayerProfile p) { profile = p; }
}
