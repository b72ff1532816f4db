// Stand-in for the Paper server API: plain in-memory version, no game engine.
package org.bukkit.block.data;

import org.bukkit.Material;

/** Dati di un blocco: il materiale e, per alcuni, una proprieta'. */
public class BlockData implements Cloneable {
    private final Material material;
    protected BlockData(Material material) { this.material = material; }
    public static BlockData of(Material m) {
        if (m == Material.NETHER_PORTAL) return new Orientable(m);
        if (m == Material.CHEST || m == Material.TRAPPED_CHEST) return new org.bukkit.block.data.type.Chest(m);
        if (m.name().endsWith("_DOOR")) return new org.bukkit.block.data.type.Door(m);
        return new BlockData(m);
    }
    public Material getMaterial() { return material; }
    @Override public BlockData clone() {
        try { return (BlockData) super.clone(); } catch (CloneNotSupportedException e) { throw new IllegalStateException(e); }
    }
    @Override public boolean equals(Object o) { return o instanceof BlockData d && d.getAsString().equals(getAsString()); }
    @Override public int hashCode() { return getAsString().hashCode(); }
    public String getAsString() { return "minecraft:" + material.name().toLowerCase(java.util.Locale.ROOT); }
}
