// Stand-in for Minecraft's PathNavigation: walks (or flies) its mob straight toward a target point or entity.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

public class PathNavigation {
    protected final Mob mob;
    private final boolean flying;
    private Vec3 target;
    private Entity targetEntity;
    private double speedModifier;

    public PathNavigation(Mob mob, boolean flying) {
        this.mob = mob;
        this.flying = flying;
    }

    /**
     * No path is computed and the mob heads straight at the point; moveTo always returns true,
     * unlike Minecraft, which returns false when no path is found.
     */
    public boolean moveTo(double x, double y, double z, double speed) {
        target = new Vec3(x, y, z);
        targetEntity = null;
        speedModifier = speed;
        return true;
    }

    public boolean moveTo(Entity entity, double speed) {
        moveTo(entity.getX(), entity.getY(), entity.getZ(), speed);
        targetEntity = entity;
        return true;
    }

    public void stop() { target = null; targetEntity = null; }
    public boolean isDone() { return target == null; }
    public boolean isInProgress() { return target != null; }

    public void tick() {
        if (target == null) return;
        if (targetEntity != null) {
            if (targetEntity.isRemoved()) { stop(); return; }
            target = targetEntity.position();
        }
        Vec3 to = target.subtract(mob.position());
        double dist = flying ? to.length() : Math.sqrt(to.x * to.x + to.z * to.z);
        if (dist < 0.5) { stop(); return; }
        double step = Math.min(dist, mob.getSpeed() * speedModifier);
        Vec3 m = mob.getDeltaMovement();
        mob.setDeltaMovement(to.x / dist * step, flying ? to.y / dist * step : m.y, to.z / dist * step);
        mob.setYRot((float) (Math.toDegrees(Math.atan2(to.z, to.x)) - 90.0));
        mob.yBodyRot = mob.getYRot();
        if (!flying && mob.horizontalCollision && mob.onGround()) mob.getJumpControl().jump();
    }
}
