// Stand-in for NeoForge's RegisterGuiLayersEvent: mods insert HUD layers into the ordered layer list.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.client.gui.GuiLayerManager;

public class RegisterGuiLayersEvent extends Event implements IModBusEvent {
    /** Inserts into the client's layer list (Minecraft.getGuiLayers()). */
    private final GuiLayerManager layers = Minecraft.getInstance().getGuiLayers();

    public void registerAboveAll(ResourceLocation id, LayeredDraw.Layer layer) { layers.insert(layers.size(), id, layer); }

    public void registerAbove(ResourceLocation other, ResourceLocation id, LayeredDraw.Layer layer) { layers.insert(layers.indexOf(other) + 1, id, layer); }
}
