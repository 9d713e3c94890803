// Stand-in for Minecraft's ModelPart: a posed node of a model tree (no cube geometry).
package net.minecraft.client.model.geom;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.Map;
import java.util.NoSuchElementException;
import org.joml.Quaternionf;

public final class ModelPart {
    public float x, y, z, xRot, yRot, zRot;
    public boolean visible = true;
    private final float[] initial;
    private final boolean hasCube;
    private final Map<String, ModelPart> children;

    /** Stand-in constructor: the part's pivot, whether it carries a cube, and its children. */
    public ModelPart(float x, float y, float z, boolean hasCube, Map<String, ModelPart> children) {
        this.x = x; this.y = y; this.z = z;
        this.initial = new float[]{x, y, z};
        this.hasCube = hasCube;
        this.children = children;
    }

    public ModelPart getChild(String name) {
        ModelPart part = children.get(name);
        if (part == null) throw new NoSuchElementException("Can't find part " + name);
        return part;
    }

    public void resetPose() {
        x = initial[0]; y = initial[1]; z = initial[2];
        xRot = yRot = zRot = 0f;
    }

    public void copyFrom(ModelPart other) {
        x = other.x; y = other.y; z = other.z;
        xRot = other.xRot; yRot = other.yRot; zRot = other.zRot;
    }

    public void translateAndRotate(PoseStack pose) {
        pose.translate(x / 16f, y / 16f, z / 16f);
        if (xRot != 0f || yRot != 0f || zRot != 0f) pose.mulPose(new Quaternionf().rotationZYX(zRot, yRot, xRot));
    }

    /** Visible parts with a cube emit one quad at their pivot; hidden parts skip their children too. */
    public void render(PoseStack pose, VertexConsumer buffer, int light, int overlay, int color) {
        if (!visible) return;
        pose.pushPose();
        translateAndRotate(pose);
        if (hasCube) {
            for (int i = 0; i < 4; i++) {
                buffer.addVertex(pose.last(), 0f, 0f, 0f).setColor(color >> 16 & 255, color >> 8 & 255, color & 255, color >>> 24)
                        .setUv(0f, 0f).setOverlay(overlay).setLight(light).setNormal(pose.last(), 0f, 1f, 0f);
            }
        }
        for (ModelPart child : children.values()) child.render(pose, buffer, light, overlay, color);
        pose.popPose();
    }
}
