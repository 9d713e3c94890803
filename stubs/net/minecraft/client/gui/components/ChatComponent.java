// Stand-in for Minecraft's ChatComponent: the received chat lines and the player's sent-message history.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.util.ArrayListDeque;

public class ChatComponent {
    private static final int MAX = 100;
    /** Stand-in state: messages shown in the chat, oldest first. */
    public final List<Component> messages = new ArrayList<>();
    private final ArrayListDeque<String> recentChat = new ArrayListDeque<>(MAX);

    public void addMessage(Component message) {
        messages.add(message);
        if (messages.size() > MAX) messages.remove(0);
    }

    public ArrayListDeque<String> getRecentChat() { return recentChat; }

    public void addRecentChat(String message) {
        if (!message.equals(recentChat.peekLast())) {
            if (recentChat.size() >= MAX) recentChat.removeFirst();
            recentChat.addLast(message);
        }
    }
}
