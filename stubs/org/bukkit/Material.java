// Stand-in for the Paper server API: plain in-memory version, no game engine.
package org.bukkit;

public enum Material {
    AIR, CAVE_AIR, VOID_AIR, STONE, GLOWSTONE, COBBLESTONE, MOSSY_COBBLESTONE, TUFF, GRAVEL, CRYING_OBSIDIAN, OBSIDIAN,
    NETHER_PORTAL, FIRE, SOUL_FIRE, LAVA, WATER, COBWEB, TORCH, WALL_TORCH, LANTERN, LEVER, CHEST, TRAPPED_CHEST, BELL,
    OAK_DOOR, IRON_DOOR, OAK_PLANKS, FLINT_AND_STEEL, BOW, ENCHANTED_BOOK, PLAYER_HEAD, BREAD,
    LEATHER_HELMET, LEATHER_CHESTPLATE, LEATHER_LEGGINGS, LEATHER_BOOTS,
    CHAINMAIL_HELMET, CHAINMAIL_CHESTPLATE, CHAINMAIL_LEGGINGS, CHAINMAIL_BOOTS,
    IRON_HELMET, IRON_CHESTPLATE, IRON_LEGGINGS, IRON_BOOTS, DIAMOND_HELMET, DIAMOND_CHESTPLATE, DIAMOND_SWORD;

    public NamespacedKey getKey() { return NamespacedKey.minecraft(name().toLowerCase(java.util.Locale.ROOT)); }
    public boolean isAir() { return this == AIR || this == CAVE_AIR || this == VOID_AIR; }
    public boolean isBlock() { return ordinal() <= BELL.ordinal() || name().endsWith("_DOOR") || this == OAK_PLANKS; }
    public boolean isSolid() {
        return isBlock() && !isAir() && switch (this) {
            case NETHER_PORTAL, FIRE, SOUL_FIRE, LAVA, WATER, COBWEB, TORCH, WALL_TORCH, LEVER -> false;
            default -> true;
        };
    }
    public boolean isOccluding() { return isSolid() && !name().endsWith("_DOOR") && this != CHEST && this != TRAPPED_CHEST
            && this != LANTERN && this != BELL && this != GLOWSTONE; }
    /**
     * Unlike Bukkit, which turns whitespace into underscores, this stub gives null for a name such
     * as "oak door".
     */
    public static Material matchMaterial(String name) {
        try { return valueOf(name.replace("minecraft:", "").toUpperCase(java.util.Locale.ROOT)); }
        catch (IllegalArgumentException e) { return null; }
    }
    public org.bukkit.block.data.BlockData createBlockData() { return org.bukkit.block.data.BlockData.of(this); }
}
