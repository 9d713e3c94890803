// Stand-in for Minecraft's PlayerFaceRenderer: draws a skin's face (two blits, no pixels).
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.PlayerSkin;

public class PlayerFaceRenderer {
    public static void draw(GuiGraphics g, PlayerSkin skin, int x, int y, int size) {
        g.blit(skin.texture(), x, y, size, size, 8f, 8f, 8, 8, 64, 64);
        g.blit(skin.texture(), x, y, size, size, 40f, 8f, 8, 8, 64, 64);
    }
}
