// Stand-in for Minecraft's ClickEvent: what clicking a piece of chat text does.
package net.minecraft.network.chat;

public record ClickEvent(ClickEvent.Action getAction, String getValue) {
    /**
     * Minecraft's ClickEvent also has OPEN_FILE and CHANGE_PAGE actions, which this stub lacks.
     */
    public enum Action { OPEN_URL, RUN_COMMAND, SUGGEST_COMMAND, COPY_TO_CLIPBOARD }
}
