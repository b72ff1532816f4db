// Stand-in for the Paper server API: plain in-memory version, no game engine.
package org.bukkit.entity;

public enum EntityType {
    ZOMBIE(Zombie.class), SKELETON(Skeleton.class), SPIDER(Spider.class), ITEM(Item.class), PLAYER(Player.class);
    private final Class<? extends Entity> type;
    EntityType(Class<? extends Entity> type) { this.type = type; }
    public Class<? extends Entity> getEntityClass() { return type; }
    static EntityType of(Class<?> c) {
        for (EntityType t : values()) if (t.type == c) return t;
        throw new IllegalArgumentException(c.getName());
    }
}
