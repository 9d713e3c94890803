// Stand-in for Minecraft's Camera: first-person eye position and view rotation of the camera entity.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.Vec3;
import org.joml.Quaternionf;

public class Camera {
    private final Quaternionf rotation = new Quaternionf();
    private Vec3 position = Vec3.ZERO;

    /** Places the camera at the entity's eyes, looking where it looks (view forward is -Z in camera space). */
    public void setup(BlockGetter level, Entity entity, boolean detached, boolean mirror, float partialTick) {
        float yRot = entity.getViewYRot(partialTick), xRot = entity.getViewXRot(partialTick);
        rotation.rotationYXZ((float) Math.PI - yRot * ((float) Math.PI / 180f), -xRot * ((float) Math.PI / 180f), 0f);
        position = entity.getEyePosition(partialTick);
    }

    public Quaternionf rotation() { return rotation; }
    public Vec3 getPosition() { return position; }
}
