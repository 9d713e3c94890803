// Stand-in for NeoForge's CustomizeGuiOverlayEvent: BossEventProgress is posted for each boss bar drawn.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class CustomizeGuiOverlayEvent extends Event {
    public static class BossEventProgress extends CustomizeGuiOverlayEvent implements ICancellableEvent {
        private final int y, increment;

        /** (x, y) is the bar's top-left corner; increment is how far down the next bar goes. */
        public BossEventProgress(net.minecraft.client.gui.GuiGraphics guiGraphics, int x, int y, int increment) {
            this.y = y;
            this.increment = increment;
        }

        public int getY() { return y; }
        public int getIncrement() { return increment; }
    }
}
