// Stand-in for the Paper server API: plain in-memory version, no game engine.
package org.bukkit.entity;

public class Zombie extends Mob {
    private boolean adult = true, burns = true;
    private int conversion = -1;
    public void setAdult() { adult = true; }
    public boolean isAdult() { return adult; }
    public void setShouldBurnInDay(boolean b) { burns = b; }
    public boolean shouldBurnInDay() { return burns; }
    public boolean isConverting() { return conversion >= 0; }
    public void setConversionTime(int t) { conversion = t; }
}
