// Stand-in for Minecraft's Packet: a message sent over a connection (delivered in process here).
package net.minecraft.network.protocol;

/**
 * This stub declares no methods, while Minecraft's Packet declares type() and handle(listener).
 */
public interface Packet<T> {
}
