// Stand-in for NeoForge's GuiLayerManager: the ordered HUD layers, drawn with RenderGuiLayerEvent.Pre/Post around each.
package net.neoforged.neoforge.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.common.NeoForge;

public class GuiLayerManager {
    public record NamedLayer(ResourceLocation name, LayeredDraw.Layer layer) {}

    private final List<NamedLayer> layers = new ArrayList<>();

    public List<NamedLayer> layers() { return layers; }

    public int size() { return layers.size(); }

    public int indexOf(ResourceLocation id) {
        for (int i = 0; i < layers.size(); i++) if (layers.get(i).name().equals(id)) return i;
        throw new IllegalArgumentException("Unknown GUI layer " + id);
    }

    public void insert(int index, ResourceLocation id, LayeredDraw.Layer layer) {
        if (layers.stream().anyMatch(l -> l.name().equals(id))) throw new IllegalArgumentException("GUI layer " + id + " is already registered");
        layers.add(index, new NamedLayer(id, layer));
    }

    /**
     * Only per-layer events are posted here; NeoForge's manager also posts RenderGuiEvent.Pre and
     * Post around the whole pass.
     */
    public void render(GuiGraphics g, DeltaTracker partialTick) {
        for (NamedLayer l : layers) {
            if (NeoForge.EVENT_BUS.post(new RenderGuiLayerEvent.Pre(g, partialTick, l.name(), l.layer())).isCanceled()) continue;
            l.layer().render(g, partialTick);
            NeoForge.EVENT_BUS.post(new RenderGuiLayerEvent.Post(g, partialTick, l.name(), l.layer()));
        }
    }
}
