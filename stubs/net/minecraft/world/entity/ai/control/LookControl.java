// Stand-in for Minecraft's LookControl: turns a mob's head toward a wanted point.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

public class LookControl {
    protected final Mob mob;
    private Vec3 wanted;

    public LookControl(Mob mob) { this.mob = mob; }

    public void setLookAt(Vec3 pos) { setLookAt(pos.x, pos.y, pos.z, 10.0F, 40.0F); }
    public void setLookAt(Entity e) { setLookAt(e, 10.0F, 40.0F); }
    public void setLookAt(Entity e, float yMaxRot, float xMaxRot) {
        double y = e instanceof LivingEntity ? e.getEyeY() : (e.getBoundingBox().minY + e.getBoundingBox().maxY) / 2.0;
        setLookAt(e.getX(), y, e.getZ(), yMaxRot, xMaxRot);
    }
    /**
     * yMaxRot and xMaxRot are ignored and tick snaps the head at once, whereas Minecraft turns it
     * by at most those degrees per tick.
     */
    public void setLookAt(double x, double y, double z, float yMaxRot, float xMaxRot) { wanted = new Vec3(x, y, z); }
    public boolean isLookingAtTarget() { return wanted != null; }

    public void tick() {
        if (wanted == null) return;
        double dx = wanted.x - mob.getX(), dy = wanted.y - mob.getEyeY(), dz = wanted.z - mob.getZ();
        mob.yHeadRot = (float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0);
        mob.setXRot((float) -Math.toDegrees(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz))));
        wanted = null;
    }
}
