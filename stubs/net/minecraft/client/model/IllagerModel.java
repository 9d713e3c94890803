// Stand-in for Minecraft's IllagerModel: illager parts; the hat starts hidden.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.monster.AbstractIllager;

public class IllagerModel<T extends AbstractIllager> extends EntityModel<T> {
    private final ModelPart root, hat;

    public IllagerModel(ModelPart root) {
        this.root = root;
        this.hat = root.getChild("head").getChild("hat");
        this.hat.visible = false;
    }

    public ModelPart getHat() { return hat; }

    @Override
    public void renderToBuffer(PoseStack pose, VertexConsumer buffer, int light, int overlay, int color) {
        root.render(pose, buffer, light, overlay, color);
    }
}
