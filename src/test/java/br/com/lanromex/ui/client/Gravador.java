package br.com.lanromex.ui.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.common.NeoForge;

/** GuiGraphics that keeps the text drawn (the stand-in's draws nothing), to see what the HUD or a screen shows. */
final class Gravador extends GuiGraphics {
    final List<String> textos = new ArrayList<>();

    Gravador() {
        // Keeps the real client buffers, so drawing goes on as normal besides being recorded.
        super(Minecraft.getInstance(), Minecraft.getInstance().renderBuffers().bufferSource());
    }

    @Override
    public int drawString(Font font, String text, float x, float y, int color, boolean shadow) {
        // Only the String overload guards against null.
        if (text != null) textos.add(text);
        return super.drawString(font, text, x, y, color, shadow);
    }

    @Override
    public int drawString(Font font, Component text, int x, int y, int color, boolean shadow) {
        textos.add(text.getString());
        return super.drawString(font, text, x, y, color, shadow);
    }

    boolean tem(String parte) {
        return textos.stream().anyMatch(t -> t.contains(parte));
    }

    /** The HUD of one frame as Minecraft.renderFrame draws it: the layers, then RenderGuiEvent.Post. */
    static Gravador hud() {
        Gravador g = new Gravador();
        // A cancelled Pre skips the layers and Post, as in a real frame.
        if (!NeoForge.EVENT_BUS.post(new RenderGuiEvent.Pre(g, DeltaTracker.ONE)).isCanceled()) {
            Minecraft.getInstance().getGuiLayers().render(g, DeltaTracker.ONE);
            NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(g, DeltaTracker.ONE));
        }
        return g;
    }

    /** The open screen, drawn once. */
    static Gravador tela() {
        Gravador g = new Gravador();
        // Mouse at (0, 0) so nothing is hovered; partial tick 1.
        Minecraft.getInstance().screen.render(g, 0, 0, 1f);
        return g;
    }
}
