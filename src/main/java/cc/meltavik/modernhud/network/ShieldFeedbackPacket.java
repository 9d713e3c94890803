/*
 * Network payload with two flags, whether the shield fully broke and whether the receiver was the
 * attacker. These are encoded as two booleans in field order. On receipt, handle queues a call to
 * ClientFeedback.handle with both flags on the game's main thread.
 */
package cc.meltavik.modernhud.network;

import cc.meltavik.modernhud.client.ClientFeedback;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record ShieldFeedbackPacket(boolean fullyBroken, boolean recipientIsAttacker) implements CustomPacketPayload {
    /**
     * The identifier modernhud:shield_feedback is what links this payload type to its
     * registration.
     */
    public static final CustomPacketPayload.Type<ShieldFeedbackPacket> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("modernhud", "shield_feedback")
    );

    /**
     * Writes fullyBroken then recipientIsAttacker, and decodes into the constructor in that same
     * order; reordering the pairs swaps the flags on the wire.
     */
    public static final StreamCodec<ByteBuf, ShieldFeedbackPacket> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.BOOL, ShieldFeedbackPacket::fullyBroken,
            ByteBufCodecs.BOOL, ShieldFeedbackPacket::recipientIsAttacker,
            ShieldFeedbackPacket::new
    );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(ShieldFeedbackPacket packet, IPayloadContext context) {
        // enqueueWork defers the client feedback to the main thread instead of running it on the
        // network thread.
        context.enqueueWork(() ->
                ClientFeedback.handle(packet.fullyBroken(), packet.recipientIsAttacker()));
    }
}
