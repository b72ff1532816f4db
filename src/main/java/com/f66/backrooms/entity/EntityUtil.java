/*
 * Builds Paper player profiles that wear the skin at a given URL, encoded the way the "textures"
 * property expects.
 */
package com.f66.backrooms.entity;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.UUID;

import com.destroystokyo.paper.profile.PlayerProfile;
import com.destroystokyo.paper.profile.ProfileProperty;
import org.bukkit.Bukkit;

public final class EntityUtil {

    private EntityUtil() {
    }

    /** Un profilo con la pelle a quell'indirizzo, come la proprietà "textures" la vuole (JSON in Base64). */
    public static PlayerProfile buildProfileFromUrl(String url) {
        // The name-based UUID is derived from the URL's UTF-8 bytes, so the same URL always gives
        // the same profile id.
        PlayerProfile profile = Bukkit.createProfile(UUID.nameUUIDFromBytes(url.getBytes(StandardCharsets.UTF_8)), "backrooms");
        String json = "{\"textures\":{\"SKIN\":{\"url\":\"" + url + "\"}}}";
        // The property value is the JSON text encoded in standard Base64.
        profile.setProperty(new ProfileProperty("textures",
                Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8))));
        return profile;
    }
}
