// Stand-in for TaCZ's GunRefitScreen: the attachment refit screen; refreshed by ServerMessageRefreshRefitScreen.
package com.tacz.guns.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class GunRefitScreen extends Screen {
    public GunRefitScreen() { super(Component.translatable("gui.tacz.gun_refit")); }

    /** Rebuilds the screen from the held gun's current state. */
    public void refresh() { init(Minecraft.getInstance(), width, height); }

    @Override public boolean isPauseScreen() { return false; }
}
