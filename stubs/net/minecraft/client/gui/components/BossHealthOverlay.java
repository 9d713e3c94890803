// Stand-in for Minecraft's BossHealthOverlay: the client's boss bars by id (field name `events` is read by reflection).
package net.minecraft.client.gui.components;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.neoforged.neoforge.client.event.CustomizeGuiOverlayEvent;
import net.neoforged.neoforge.common.NeoForge;

public class BossHealthOverlay {
    private final Map<UUID, LerpingBossEvent> events = new LinkedHashMap<>();

    /** Stand-in for the boss-event packet handling: adds or replaces a bar. */
    public void add(LerpingBossEvent event) { events.put(event.getId(), event); }

    /** Lays the bars out top-down like vanilla, posting NeoForge's BossEventProgress for each; nothing is drawn. */
    public void render(GuiGraphics g) {
        int x = g.guiWidth() / 2 - 91, y = 12;
        for (LerpingBossEvent ignored : events.values()) {
            var event = NeoForge.EVENT_BUS.post(new CustomizeGuiOverlayEvent.BossEventProgress(g, x, y, 10 + Minecraft.getInstance().font.lineHeight));
            y += event.getIncrement();
            if (y >= g.guiHeight() / 3) break;
        }
    }
}
