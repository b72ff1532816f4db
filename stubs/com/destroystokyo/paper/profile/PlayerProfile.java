// Stand-in for the Paper server API: plain in-memory version, no game engine.
package com.destroystokyo.paper.profile;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class PlayerProfile {
    private final UUID id;
    private final String name;
    private final Map<String, ProfileProperty> properties = new HashMap<>();
    public PlayerProfile(UUID id, String name) { this.id = id; this.name = name; }
    public UUID getId() { return id; }
    public String getName() { return name; }
    public void setProperty(ProfileProperty p) { properties.put(p.getName(), p); }
    public ProfileProperty getProperty(String name) { return properties.get(name); }
}
