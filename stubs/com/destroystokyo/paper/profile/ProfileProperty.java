// Stand-in for the Paper server API: plain in-memory version, no game engine.
package com.destroystokyo.paper.profile;

public record ProfileProperty(String name, String value) {
    public String getName() { return name; }
    public String getValue() { return value; }
}
