// Stand-in for Minecraft's InventoryScreen: the player's inventory, and the entity preview helpers.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.InventoryMenu;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public class InventoryScreen extends AbstractContainerScreen<InventoryMenu> {
    public InventoryScreen(Player player) {
        super(player.inventoryMenu, player.getInventory(), Component.translatable("container.crafting"));
    }

    /** Creative players get the creative inventory instead, like the real one. */
    @Override
    protected void init() {
        if (minecraft.gameMode != null && minecraft.gameMode.hasInfiniteItems())
            minecraft.setScreen(new CreativeModeInventoryScreen(minecraft.player, minecraft.player.connection.enabledFeatures(), minecraft.options.operatorItemsTab().get()));
        else super.init();
    }

    /** Turns the entity toward the mouse for one render, then puts its rotations back. */
    public static void renderEntityInInventoryFollowsMouse(GuiGraphics g, int x1, int y1, int x2, int y2, int scale,
                                                           float yOffset, float mouseX, float mouseY, LivingEntity entity) {
        float cx = (x1 + x2) / 2f, cy = (y1 + y2) / 2f;
        g.enableScissor(x1, y1, x2, y2);
        float ax = (float) Math.atan((cx - mouseX) / 40f), ay = (float) Math.atan((cy - mouseY) / 40f);
        Quaternionf pose = new Quaternionf().rotateZ((float) Math.PI);
        Quaternionf camera = new Quaternionf().rotateX(ay * 20f * ((float) Math.PI / 180f));
        pose.mul(camera);
        float body = entity.yBodyRot, yRot = entity.getYRot(), xRot = entity.getXRot(), headO = entity.yHeadRotO, head = entity.yHeadRot;
        entity.yBodyRot = 180f + ax * 20f;
        entity.setYRot(180f + ax * 40f);
        entity.setXRot(-ay * 20f);
        entity.yHeadRot = entity.getYRot();
        entity.yHeadRotO = entity.getYRot();
        float s = entity.getScale();
        Vector3f offset = new Vector3f(0f, entity.getBbHeight() / 2f + yOffset * s, 0f);
        renderEntityInInventory(g, cx, cy, scale / s, offset, pose, camera, entity);
        entity.yBodyRot = body;
        entity.setYRot(yRot);
        entity.setXRot(xRot);
        entity.yHeadRotO = headO;
        entity.yHeadRot = head;
        g.disableScissor();
    }

    /**
     * The camera argument is ignored here, and shadows and lighting are left as they are;
     * Minecraft's version overrides the dispatcher's camera orientation with it, turns shadows off
     * and sets up inventory lighting for the render.
     */
    public static void renderEntityInInventory(GuiGraphics g, float x, float y, float scale, Vector3f translate,
                                               Quaternionf pose, Quaternionf camera, LivingEntity entity) {
        g.pose().pushPose();
        g.pose().translate(x, y, 50.0);
        g.pose().scale(scale, scale, -scale);
        g.pose().translate(translate.x, translate.y, translate.z);
        g.pose().mulPose(pose);
        Minecraft.getInstance().getEntityRenderDispatcher()
                .render(entity, 0, 0, 0, 0f, 1f, g.pose(), g.bufferSource(), LightTexture.FULL_BRIGHT);
        g.flush();
        g.pose().popPose();
    }
}
