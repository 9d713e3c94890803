// Stand-in for NeoForge's RenderGuiEvent: posted by Minecraft.renderFrame around the whole HUD.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphics;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class RenderGuiEvent extends Event {
    private final GuiGraphics guiGraphics;

    /**
     * Drops partialTick; NeoForge keeps it in getPartialTick.
     */
    protected RenderGuiEvent(GuiGraphics guiGraphics, DeltaTracker partialTick) {
        this.guiGraphics = guiGraphics;
    }

    public GuiGraphics getGuiGraphics() { return guiGraphics; }

    public static class Pre extends RenderGuiEvent implements ICancellableEvent {
        public Pre(GuiGraphics g, DeltaTracker partialTick) { super(g, partialTick); }
    }

    public static class Post extends RenderGuiEvent {
        public Post(GuiGraphics g, DeltaTracker partialTick) { super(g, partialTick); }
    }
}
