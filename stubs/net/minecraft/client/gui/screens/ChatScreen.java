// Stand-in for Minecraft's ChatScreen: an input line; Enter sends it as chat or, with '/', as a command.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;

/**
 * Takes one line of chat input and sends it when the key is pressed. Unlike the game's chat
 * screen, it offers no command suggestions and no recall of earlier lines from the sent-message
 * history.
 */
public class ChatScreen extends Screen {
    private String initial;
    protected EditBox input;

    public ChatScreen(String initial) {
        super(Component.translatable("chat_screen.title"));
        this.initial = initial;
    }

    @Override
    protected void init() {
        input = new EditBox(font, 4, height - 12, width - 4, 12, Component.translatable("chat.editBox"));
        input.setMaxLength(256);
        input.setBordered(false);
        input.setValue(initial);
        addRenderableWidget(input);
        setFocused(input);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (super.keyPressed(keyCode, scanCode, modifiers)) return true;
        if (keyCode != 257 && keyCode != 335) return false;
        handleChatInput(input.getValue(), true);
        if (minecraft.screen == this) minecraft.setScreen(null);
        return true;
    }

    public void handleChatInput(String message, boolean addToRecentChat) {
        message = message.trim();
        if (message.isEmpty() || minecraft.player == null) return;
        if (addToRecentChat) minecraft.gui.getChat().addRecentChat(message);
        if (message.startsWith("/")) minecraft.player.connection.sendCommand(message.substring(1));
        else minecraft.player.connection.sendChat(message);
    }

    @Override
    public boolean isPauseScreen() { return false; }
}
