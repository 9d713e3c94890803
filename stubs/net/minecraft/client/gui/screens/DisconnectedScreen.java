// Stand-in for Minecraft's DisconnectedScreen: the reason a connection ended and the screen to go back to.
package net.minecraft.client.gui.screens;

import net.minecraft.network.DisconnectionDetails;
import net.minecraft.network.chat.Component;

public class DisconnectedScreen extends Screen {
    private final Screen parent;
    private final DisconnectionDetails details;

    public DisconnectedScreen(Screen parent, Component title, Component reason) {
        this(parent, title, new DisconnectionDetails(reason));
    }

    public DisconnectedScreen(Screen parent, Component title, DisconnectionDetails details) {
        super(title);
        this.parent = parent;
        this.details = details;
    }

    @Override
    public void onClose() { minecraft.setScreen(parent); }

    @Override
    public boolean shouldCloseOnEsc() { return false; }
}
