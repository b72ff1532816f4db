// Stand-in for the Paper server API: plain in-memory version, no game engine.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;

public class EntityTargetEvent extends EntityEvent {
    public enum TargetReason { CLOSEST_PLAYER, TARGET_ATTACKED_ENTITY, CUSTOM, FORGOT_TARGET }
    private Entity target; private final TargetReason reason;
    public EntityTargetEvent(Entity e, Entity target, TargetReason reason) { super(e); this.target = target; this.reason = reason; }
    public Entity getTarget() { return target; }
    public void setTarget(Entity t) { target = t; }
    public TargetReason getReason() { return reason; }
}
