// Stand-in for SuperbWarfare's KillMessageOverlay: the kill-feed HUD layer (names drawn with GuiGraphics.drawString).
package com.atsuishio.superbwarfare.client.overlay;

import com.atsuishio.superbwarfare.tools.LivingKillRecord;
import java.util.ArrayDeque;
import java.util.Deque;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;

public class KillMessageOverlay implements LayeredDraw.Layer {
    /** Lines shown in the feed, newest last; each lives 100 frames-ticks. */
    public static final Deque<LivingKillRecord> QUEUE = new ArrayDeque<>();
    private static final int LIFE = 100, MAX = 5;

    @Override
    public void render(GuiGraphics graphics, DeltaTracker delta) {
        QUEUE.removeIf(r -> r.tick++ >= LIFE);
        while (QUEUE.size() > MAX) QUEUE.pollFirst();
        float top = 5;
        for (LivingKillRecord record : QUEUE) {
            renderKillMessages(record, graphics, 0f, graphics.guiWidth(), top, false, false);
            top += 10;
        }
    }

    private void renderKillMessages(LivingKillRecord record, GuiGraphics graphics, float partialTick, int width, float baseTop, boolean left, boolean bottom) {
        Font font = Minecraft.getInstance().font;
        String attacker = record.getAttacker().getName().getString(), target = record.getTarget().getName().getString();
        float right = width - 10 - font.width(target);
        graphics.drawString(font, target, right, baseTop, 0xFFFFFF, false);
        graphics.drawString(font, attacker, right - 20 - font.width(attacker), baseTop, 0xFFFFFF, false);
    }
}
