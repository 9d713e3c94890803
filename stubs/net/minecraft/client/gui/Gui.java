// Stand-in for Minecraft's Gui (the in-game HUD object): chat, boss bars, and the action bar and title texts shown.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.BossHealthOverlay;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.network.chat.Component;

public class Gui {
    private final ChatComponent chat = new ChatComponent();
    private final BossHealthOverlay bossOverlay = new BossHealthOverlay();
    /** Stand-in state: the last action bar text, title and subtitle received. */
    public Component overlayMessage, title, subtitle;

    public Gui(Minecraft minecraft) {}

    public ChatComponent getChat() { return chat; }

    public BossHealthOverlay getBossOverlay() { return bossOverlay; }

    public void setOverlayMessage(Component message, boolean animateColor) { overlayMessage = message; }

    public void setTitle(Component title) { this.title = title; }

    public void setSubtitle(Component subtitle) { this.subtitle = subtitle; }
}
