// Stand-in for NeoForge's ClientChatReceivedEvent: posted by ClientPacketListener when a chat/system message arrives.
package net.neoforged.neoforge.client.event;

import java.util.UUID;
import net.minecraft.Util;
import net.minecraft.network.chat.Component;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public class ClientChatReceivedEvent extends Event implements ICancellableEvent {
    private Component message;
    private final boolean system;

    public ClientChatReceivedEvent(Component message, UUID sender) {
        this.message = message;
        this.system = sender.equals(Util.NIL_UUID);
    }

    public Component getMessage() { return message; }
    public void setMessage(Component message) { this.message = message; }
    public boolean isSystem() { return system; }

    public static class System extends ClientChatReceivedEvent {
        private final boolean overlay;

        public System(Component message, boolean overlay) {
            super(message, Util.NIL_UUID);
            this.overlay = overlay;
        }

        public boolean isOverlay() { return overlay; }
    }
}
