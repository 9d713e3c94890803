// Stand-in for Minecraft's ReceivingLevelScreen: shown while a level loads; closes once it is there (or after 30 s).
package net.minecraft.client.gui.screens;

import java.util.function.BooleanSupplier;
import net.minecraft.network.chat.Component;

public class ReceivingLevelScreen extends Screen {
    private final BooleanSupplier levelReceived;
    private final long createdAt = System.currentTimeMillis();

    public ReceivingLevelScreen(BooleanSupplier levelReceived) {
        super(Component.translatable("connect.joining"));
        this.levelReceived = levelReceived;
    }

    @Override
    public void tick() {
        if (levelReceived.getAsBoolean() || System.currentTimeMillis() > createdAt + 30000L) onClose();
    }

    @Override
    public boolean isPauseScreen() { return false; }

    @Override
    public boolean shouldCloseOnEsc() { return false; }
}
