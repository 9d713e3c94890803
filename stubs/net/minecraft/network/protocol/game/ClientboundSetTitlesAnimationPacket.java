// Stand-in for Minecraft's ClientboundSetTitlesAnimationPacket: title fade-in/stay/fade-out times in ticks.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

/**
 * The accessors are fadeIn(), stay() and fadeOut() here, while Minecraft has getFadeIn(),
 * getStay() and getFadeOut().
 */
public record ClientboundSetTitlesAnimationPacket(int fadeIn, int stay, int fadeOut) implements Packet<Object> {
}
